/*
 * Enum of message categories, each with an int code, convertible from a name or a code; an
 * unmatched name, including null, or an unknown code maps to all.
 */
package com.cybezo.model.messagetype;

public enum MessageType {
    all(0),
    review(1),
    share_link(2),
    comment(3),
    collab(4);
    private int value = 0;

    private MessageType(int value) {
        this.value = value;
    }

    /**
     * string 转换成  MessageType 枚举变量
     */
    public static MessageType create(String type) {
        for (MessageType messageType : values()) {
            if (messageType.name().equals(type)) {
                return messageType;
            }
        }
        return all;
    }

    /**
     * 枚举量 转换成 String
     */
    public static String value(MessageType permissionType) {
        return permissionType.name();
    }

    /**
     * Overloads the built-in valueOf(String) and looks up by code, so 3 gives comment and 9 gives
     * all.
     */
    public static MessageType valueOf(int value) {
        for (MessageType c : MessageType.values()) {
            if (c.getValue() == value) {
                return c;
            }
        }
        return all;
    }

    public int getValue() {
        return this.value;
    }
}
