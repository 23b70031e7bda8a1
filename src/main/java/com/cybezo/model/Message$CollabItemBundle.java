package com.cybezo.model;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

/**
 * A parsed payload for a collaboration invitation message.
 */
public class Message$CollabItemBundle implements Serializable{

	public String item_name;

	public String sender_name;

	public String invitation_message;

	public String collab_type;

	public boolean is_department_folder;

	public String owner_enterprise_name;

	public long owner_enterprise_id;

	public long user_enterprise_id;

	public Long collab_id;

	public String group_name;

	public static Message$CollabItemBundle newInsatnce(String bundle) {
		Message$CollabItemBundle collabItemBundle = new Message$CollabItemBundle();
		JsonReader reader = new JsonReader(new StringReader(bundle));
		// Lenient mode accepts loosely formed JSON, such as unquoted names.
		reader.setLenient(true);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// Key matching ignores case, except for group_name, which must match exactly.
				if (name.equalsIgnoreCase("collab_id")) {
					// nextLong assigns into a boxed Long. A JSON null value makes it throw, and
					// that is not caught as IOException.
					collabItemBundle.collab_id = reader.nextLong();
				} else if (name.equalsIgnoreCase("item_name")) {
					collabItemBundle.item_name = reader.nextString();
				} else if (name.equalsIgnoreCase("sender_name")) {
					collabItemBundle.sender_name = reader.nextString();
				} else if (name.equalsIgnoreCase("invitation_message")) {
					collabItemBundle.invitation_message = reader.nextString();
				} else if (name.equalsIgnoreCase("collab_type")) {
					collabItemBundle.collab_type = reader.nextString();
				} else if (name.equals("group_name")) {
					collabItemBundle.group_name = reader.nextString();
				} else if (name.equalsIgnoreCase("user_enterprise_id")) {
					collabItemBundle.user_enterprise_id = reader.nextLong();
				} else if (name.equalsIgnoreCase("owner_enterprise_id")) {
					collabItemBundle.owner_enterprise_id = reader.nextLong();
				} else if (name.equalsIgnoreCase("owner_enterprise_name")) {
					collabItemBundle.owner_enterprise_name = reader.nextString();
				} else if (name.equalsIgnoreCase("is_department_folder")) {
					collabItemBundle.is_department_folder = reader.nextBoolean();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return collabItemBundle;
	}
}
