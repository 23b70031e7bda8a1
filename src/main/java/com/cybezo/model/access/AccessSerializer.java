/*
 * Writes an Access value into fastjson output as the text Access.value returns for it, and writes
 * a JSON null instead when the object is null.
 */
package com.cybezo.model.access;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;

import java.lang.reflect.Type;

public class AccessSerializer implements ObjectSerializer {

    public AccessSerializer() {
        super();
    }

    @Override
    public void write(JSONSerializer serializer, Object object,
            Object fieldName, Type fieldType, int features) {
        SerializeWriter out = serializer.getWriter();

        if (object == null) {
            serializer.getWriter().writeNull();
        } else {
            out.write(Access.value((Access) object));
        }
    }

}
