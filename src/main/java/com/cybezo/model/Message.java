/*
 * Models one message entry and the payloads carried in its most_recent_message text. A Message is
 * built either field by field from an org.json JSONObject in createMessage, or by fastjson from a
 * JSON string; equality and hashing use only id. getMessageContent parses most_recent_message with
 * fastjson into a chosen bundle class, which getReviewID does with ReviewBundle. Each nested
 * bundle has newInsatnce, which streams a JSON object string with Android's JsonReader into its
 * public fields and skips keys it does not know.
 */
package com.cybezo.model;

import android.util.JsonReader;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {

	/**
	 * A fixed id keeps Java deserialization of stored instances working when compatible fields are
	 * added.
	 */
	private static final long serialVersionUID = -5888402024909096357L;

	private Long id;
	private Long modified_at;
	private String type;
	private String object_typed_id;
	private int unread_count;

	/**
	 * Raw JSON text; getMessageContent and getReviewID parse it again on each call rather than
	 * caching a result.
	 */
	public String most_recent_message;
	// 附加数据
	public int item_count;
	/**
	 * Filled from the key first_item_name inside additional_info, whose spelling differs from this
	 * field's name.
	 */
	public String frist_item_name;
	public Long review_owner_id;
	public boolean include_current_user;
	public String message_content;


	/**
	 * Sets every field except message_content, which stays null.
	 */
	public Message(Long id, Long modified_at, String type,
				   String object_typed_id, int unread_count, String most_recent_message,
				   int item_count, String frist_item_name, Long review_owner_id,
				   boolean include_current_user) {
		super();
		this.id = id;
		this.modified_at = modified_at;
		this.type = type;
		this.object_typed_id = object_typed_id;
		this.unread_count = unread_count;
		this.most_recent_message = most_recent_message;
		this.item_count = item_count;
		this.frist_item_name = frist_item_name;
		this.review_owner_id = review_owner_id;
		this.include_current_user = include_current_user;
	}

	public Message(Long id) {
		this.id = id;
	}

	public Message() {
	}

	/**
	 * Reads each key only when present, so absent keys keep their defaults: null for id and
	 * modified_at, 0 for counts, false for flags. A key that is present but holds JSON null or the
	 * wrong type throws JSONException, which is printed. The message is then returned with only
	 * the fields set before that key.
	 */
	public static Message createMessage(JSONObject object) {
		Message message = new Message();
		try {
			if (object.has("id"))
				message.setId(object.getLong("id"));
			if (object.has("modified_at"))
				message.setModified_at(object.getLong("modified_at"));
			if (object.has("type"))
				message.setType(object.getString("type"));
			if (object.has("object_typed_id"))
				message.setObject_typed_id(object.getString("object_typed_id"));
			if (object.has("most_recent_message"))
				message.setMost_recent_message(object.getString("most_recent_message"));
			if (object.has("unread_count"))
				message.setUnread_count(object.getInt("unread_count"));
			// additional_info must also be checked against JSON null, because getJSONObject throws
			// when the value is not an object.
			if (object.has("additional_info")
					&& !object.isNull("additional_info")) {

				JSONObject addtional = object.getJSONObject("additional_info");
				if (addtional != null) {
					if (addtional.has("item_count")) {
						message.setItem_count(addtional.getInt("item_count"));
					}
					if (addtional.has("first_item_name")) {
						message.setFrist_item_name(addtional
								.getString("first_item_name"));

					}

					if (addtional.has("review_owner_id")) {
						message.setReview_owner_id(addtional
								.getLong("review_owner_id"));
					}
				}

			}
			// These two keys are read after additional_info, so a failure there also leaves
			// message_content and include_current_user unset.
			if (object.has("message_content")) {
				message.setMessage_content(object.getString("message_content"));
			}

			if (object.has("include_current_user")) {
				message.setInclude_current_user(object.getBoolean("include_current_user"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	/**
	 * fastjson maps keys onto setters and fields by name, so JSON keys must match names such as
	 * modified_at and object_typed_id.
	 */
	public static Message getMessageFromString(String jsonString) {
		return JSON.parseObject(jsonString, Message.class);
	}

	/**
	 * Compares ids only, matching hashCode, which falls back to 0 when id is null.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Message && getId().equals(((Message) o).getId());
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	public String getFrist_item_name() {
		return frist_item_name;
	}

	public Long getId() {
		return id;
	}

	public int getItem_count() {
		return item_count;
	}

	/**
	 * Parses most_recent_message, not message_content, into the given class with fastjson on every
	 * call.
	 */
	public <T> T getMessageContent(Class<T> t) {
		return JSON.parseObject(most_recent_message, t);
	}

	public String getMessage_content() {
		return message_content;
	}

	public Long getModified_at() {
		return modified_at;
	}

	public String getMost_recent_message() {
		return most_recent_message;
	}

	public String getObject_typed_id() {
		return object_typed_id;
	}

	public String getRecentMessage() {
		return most_recent_message;
	}

	/**
	 * Returns -1L when there is no most_recent_message or it parses to null. A payload without
	 * review_id gives 0, the primitive default; for example, {"review_id":15} gives 15.
	 */
	public long getReviewID() {
		ReviewBundle bundle = most_recent_message != null ? getMessageContent(ReviewBundle.class) : null;
		return bundle != null ? bundle.review_id : -1L;
	}

	public Long getReview_owner_id() {
		return review_owner_id;
	}

	public String getType() {
		return type;
	}

	public int getUnread_count() {
		return unread_count;
	}

	public boolean isInclude_current_user() {
		return include_current_user;
	}


	public void setFrist_item_name(String frist_item_name) {
		this.frist_item_name = frist_item_name;
	}

	public void setId(Long id) {
		this.id = id;
	}


	public void setInclude_current_user(boolean include_current_user) {
		this.include_current_user = include_current_user;
	}


	public void setItem_count(int item_count) {
		this.item_count = item_count;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public void setModified_at(Long modified_at) {
		this.modified_at = modified_at;
	}

	public void setMost_recent_message(String most_recent_message) {
		this.most_recent_message = most_recent_message;
	}

	public void setObject_typed_id(String object_typed_id) {
		this.object_typed_id = object_typed_id;
	}

	public void setReview_owner_id(Long review_owner_id) {
		this.review_owner_id = review_owner_id;
	}


	public void setType(String type) {
		this.type = type;
	}

	public void setUnread_count(int unread_count) {
		this.unread_count = unread_count;
	}

	/**
	 * Joins id, modified_at, type, object_typed_id, the recent message and message_content with
	 * comma and quote separators; null fields print as null.
	 */
	@Override
	public String toString() {

		return id + ", '" + modified_at + "', '" + type + "', '"
				+ object_typed_id + "','" + getRecentMessage() + "','"
				+ message_content;
	}

	/**
	 * Holds fields read from a JSON object string by newInsatnce. When absent, the two enterprise
	 * ids default to 0 and collab_id to null.
	 */
	public static class CollabItemBundle implements Serializable{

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

		/**
		 * Expects a single JSON object. Names are matched ignoring case, except group_name, which
		 * must match exactly; unknown names are skipped. An IOException such as malformed JSON is
		 * printed, and the bundle is returned with whatever fields were read. Runtime errors, such
		 * as a non-numeric collab_id, are not caught, and a null string throws
		 * NullPointerException when the reader is built.
		 */
		public static CollabItemBundle newInsatnce(String bundle) {
			CollabItemBundle collabItemBundle = new CollabItemBundle();
			JsonReader reader = new JsonReader(new StringReader(bundle));
			// Lenient mode accepts relaxed syntax such as unquoted names or single-quoted strings
			// instead of failing.
			reader.setLenient(true);
			try {
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equalsIgnoreCase("collab_id")) {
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
						// Skipping the value keeps the reader positioned on the next name,
						// including past nested objects or arrays.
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

	/**
	 * Same parsing pattern as CollabItemBundle, with every name matched ignoring case; id stays
	 * null when absent.
	 */
	public static class CommentBundle implements Serializable {

		public Long id;

		public String content;

		public boolean is_voice;

		public String user_full_name;

		public String item_name;

		public static CommentBundle newInsatnce(String bundle) {
			CommentBundle commentBundle = new CommentBundle();
			JsonReader reader = new JsonReader(new StringReader(bundle));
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

	/**
	 * review_id is primitive, so a payload without it leaves 0, which getReviewID then returns.
	 */
	public static class ReviewBundle implements Serializable {

		public long review_id;

		public String content;

		public boolean is_voice;

		public String review_name;

		public String reviewer_full_name;

		public boolean is_review_invitation;

		public String review_due_time;

		/**
		 * Same streaming pattern; only IOException is caught, and the partly filled bundle is
		 * returned.
		 */
		public static ReviewBundle newInsatnce(String bundle) {
			ReviewBundle commentBundle = new ReviewBundle();
			JsonReader reader = new JsonReader(new StringReader(bundle));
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

	/**
	 * share_link_id is a boxed Long and stays null when the payload lacks it.
	 */
	public static class ShareItemBundle implements Serializable {

		public String item_name;

		public String sender_full_name;

		public String description;

		public String item_type;

		public Long share_link_id;

		public static ShareItemBundle newInsatnce(String bundle) {
			ShareItemBundle commentBundle = new ShareItemBundle();
			JsonReader reader = new JsonReader(new StringReader(bundle));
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
}
