/*
 * Serializable review entry holding text or, when is_voice is set, a voice clip's length and
 * storage paths, with its author and target item.
 */
package com.cybezo.model;

import java.io.Serializable;

public class Review implements Serializable {
    public long id;
    public boolean is_voice;
    public String voice_storage_path_ogg;//语音storage路径
    public String item_type;
    public String content;
    public int voice_length; //语音时长
    public String voice_storage_path_mp3;//语音storage路径
    public long item_id;
    public Contact user;
    public long created_at;

}
