package com.cybezo.model;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

/**
 * A parsed payload for a comment message; unknown keys are skipped.
 */
public class Message$CommentBundle implements Serializable {

	public Long id;

	public String content;

	public boolean is_voice;

	public String user_full_name;

	public String item_name;

	public static Message$CommentBundle newInsatnce(String bundle) {
		Message$CommentBundle commentBundle = new Message$CommentBundle();
		JsonReader reader = new JsonReader(new StringReader(bundle));
		// Lenient mode accepts loosely formed JSON, such as unquoted names.
		reader.setLenient(true);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("id")) {
					commentBundle.id = reader.nextLong();
				} else if (name.equalsIgnoreCase("content")) {
					commentBundle.content = reader.nextString();
				} else if (name.equalsIgnoreCase("is_voice")) {
					commentBundle.is_voice = reader.nextBoolean();
				} else if (name.equalsIgnoreCase("item_name")) {
					commentBundle.item_name = reader.nextString();
				} else if (name.equalsIgnoreCase("user_full_name")) {
					commentBundle.user_full_name = reader.nextString();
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
