package com.cybezo.model;

import java.io.Serializable;

/**
 * Answer of the version check; update is "Yes" when a newer apk exists.
 */
public class UpdateResponse implements Serializable {
    /**
     * Compared as text; any value but "Yes" means no newer apk.
     */
    public String update;
    public String new_version;
    public String new_md5;
    public String apk_url;
    // Size of the apk in bytes, as text.
    public String target_size;
    public String update_log;
}
