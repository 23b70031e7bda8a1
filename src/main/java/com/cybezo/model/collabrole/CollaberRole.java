package com.cybezo.model.collabrole;

/**
 * Collaboration roles, from the most rights to the least.
 */
public enum CollaberRole {
    /**
     * The declared order carries meaning, so new roles must keep the ranking.
     */
    owner, coowner, editor, viewer_uploader, previewer_uploader, viewer, previewer, uploader;

    /**
     * The role named by key; an unknown or missing key gives editor.
     */
    public static CollaberRole create(String key) {
        // Matching is exact and case-sensitive. A null key matches nothing and gives editor.
        for (CollaberRole role : values()) {
            if (role.name().equals(key)) {
                return role;
            }
        }
        return editor;
    }
}
