package com.cybezo.model;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

/**
 * A parsed payload for a review message. review_id stays 0 when the key is absent.
 */
public class Message$ReviewBundle implements Serializable {

	public long review_id;

	public String content;

	public boolean is_voice;

	public String review_name;

	public String reviewer_full_name;

	public boolean is_review_invitation;

	public String review_due_time;

	public static Message$ReviewBundle newInsatnce(String bundle) {
		Message$ReviewBundle commentBundle = new Message$ReviewBundle();
		JsonReader reader = new JsonReader(new StringReader(bundle));
		// Lenient mode accepts loosely formed JSON, such as unquoted names.
		reader.setLenient(true);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("review_id")) {
					commentBundle.review_id = reader.nextLong();
				} else if (name.equalsIgnoreCase("content")) {
					commentBundle.content = reader.nextString();
				} else if (name.equalsIgnoreCase("is_voice")) {
					commentBundle.is_voice = reader.nextBoolean();
				} else if (name.equalsIgnoreCase("review_name")) {
					commentBundle.review_name = reader.nextString();
				} else if (name.equalsIgnoreCase("reviewer_full_name")) {
					commentBundle.reviewer_full_name = reader.nextString();
				} else if (name.equalsIgnoreCase("is_review_invitation")) {
					commentBundle.is_review_invitation = reader.nextBoolean();
				} else if (name.equalsIgnoreCase("review_due_time")) {
					// The due time is kept as a raw string, not parsed.
					commentBundle.review_due_time = reader.nextString();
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
