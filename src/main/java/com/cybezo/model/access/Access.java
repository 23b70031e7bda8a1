package com.cybezo.model.access;

/**
 * Who may open a shared link: everyone, or only the owner's enterprise.
 */
public enum Access {
    open, company;

    /**
     * The value the server uses: "public" for open.
     */
    public static String value(Access access) {
        // company keeps its own name. A null access would throw here.
        return access == open ? "public" : access.name();
    }
}
