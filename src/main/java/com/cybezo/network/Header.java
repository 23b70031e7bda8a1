package com.cybezo.network;

/**
 * A request header; one without a name or value is not valid and is not sent.
 */
public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public boolean isValid() {
        // Only null fails; an empty name or value still counts as valid.
        return name != null && value != null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
