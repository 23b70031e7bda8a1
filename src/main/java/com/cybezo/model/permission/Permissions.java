/*
 * Enum of item permissions with int codes from 0 to 14, plus item_permission_unknow at -1. Lookups
 * by name or by code return item_permission_unknow when nothing matches, so create and
 * valueOf(int) never return null.
 */
package com.cybezo.model.permission;

public enum Permissions {
    item_create_collab(0),
    item_create_comment(1),
    item_upload(2),
    item_download(3),
    item_delete(4),
    item_share(5),
    item_preview(6),
    item_restore(7),
    item_view(8),
    permanent_delete(9),
    oitem_download(10),
    edit_properties(11),
    item_create_tag(12),
    item_create_task(13),
    item_own(14),
    item_permission_unknow(-1);
    private int value = 0;

    private Permissions(int value) {
        this.value = value;
    }

    /**
     * string 转换成  Permissions 枚举变量
     */
    public static Permissions create(String permissionStr) {
        // Name matching is exact and case-sensitive; "ITEM_UPLOAD" or null gives
        // item_permission_unknow.
        for (Permissions permissionType : values()) {
            if (permissionType.name().equals(permissionStr)) {
                return permissionType;
            }
        }
        return item_permission_unknow;
    }

    /**
     * 枚举量 转换成 String
     */
    public static String value(Permissions permissionType) {
        return permissionType.name();
    }

    /**
     * Code -1 matches item_permission_unknow itself, and any unlisted code, such as 20, falls
     * through to it.
     */
    public static Permissions valueOf(int value) {
        for (Permissions c : Permissions.values()) {
            if (c.getValue() == value) {
                return c;
            }
        }
        return item_permission_unknow;
    }

    public int getValue() {
        return this.value;
    }
}
