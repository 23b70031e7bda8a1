package com.cybezo.model;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

/**
 * A parsed payload for a shared-item message. share_link_id stays null when the key is absent.
 */
public class Message$ShareItemBundle implements Serializable {

	public String item_name;

	public String sender_full_name;

	public String description;

	public String item_type;

	public Long share_link_id;

	public static Message$ShareItemBundle newInsatnce(String bundle) {
		Message$ShareItemBundle commentBundle = new Message$ShareItemBundle();
		JsonReader reader = new JsonReader(new StringReader(bundle));
		// Lenient mode accepts loosely formed JSON, such as unquoted names.
		reader.setLenient(true);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("share_link_id")) {
					commentBundle.share_link_id = reader.nextLong();
				} else if (name.equalsIgnoreCase("item_name")) {
					commentBundle.item_name = reader.nextString();
				} else if (name.equalsIgnoreCase("sender_full_name")) {
					commentBundle.sender_full_name = reader.nextString();
				} else if (name.equalsIgnoreCase("description")) {
					commentBundle.description = reader.nextString();
				} else if (name.equalsIgnoreCase("item_type")) {
					commentBundle.item_type = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return commentBundle;
	}
}
