/*
 * Turns a fastjson string token into a CollaberRole by passing the lexer's current string to
 * CollaberRole.create.
 */
package com.cybezo.model.collabrole;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

public class CollaberRoleDeserializer implements ObjectDeserializer {

	@Override
	public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
		String key = parser.getLexer().stringVal();
		// Advances the lexer past the value just read, expecting a comma, so parsing resumes at
		// the next field.
		parser.getLexer().nextToken(JSONToken.COMMA);
		CollaberRole value = CollaberRole.create(key);
		return (T) value;
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}

}
