// Stands in for Cloud Firestore's DocumentSnapshot: one document as read, filled into an object through its setters.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /** A new instance with each stored field passed to its setX setter; null if the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        if (!exists()) {
            return null;
        }
        try {
            T object = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("set") && method.getParameterCount() == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    Object value = convert(data.get(Character.toLowerCase(name.charAt(3)) + name.substring(4)),
                            method.getParameterTypes()[0]);
                    // A value that does not fit the setter is skipped, and a string such as "42"
                    // is parsed into a number setter; Firestore's mapper instead throws a
                    // DatabaseException on such a type mismatch.
                    if (value != null) {
                        method.invoke(object, value);
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | NumberFormatException e) {
            throw new RuntimeException("Could not deserialize object to " + valueType.getName(), e);
        }
    }

    /** The stored value as the setter's parameter type, or null where it does not fit. */
    private static Object convert(Object value, Class<?> type) {
        boolean scalar = value instanceof String || value instanceof Number || value instanceof Boolean;
        if (!scalar) {
            return type.isInstance(value) ? value : null;
        }
        String text = value.toString().trim();
        if (type == String.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(text);
        }
        return type.isInstance(value) ? value : null;
    }
}
