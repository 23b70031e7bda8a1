package com.cybezo.model;

import java.io.Serializable;

/**
 * A label set on an item on the web.
 */
public class Tag implements Serializable {
    /**
     * A tag carries only its name here, with no id.
     */
    public String name;
}
