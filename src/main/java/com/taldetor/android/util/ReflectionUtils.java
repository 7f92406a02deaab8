package com.taldetor.android.util;

/**
 * Reads static fields by name, giving null when the field is missing or of another type.
 */
public class ReflectionUtils {
    public static Integer getStaticFieldAsInteger(Class<?> clazz, String name) {
        Object value = getStaticField(clazz, name);
        return value instanceof Integer ? (Integer) value : null;
    }

    public static String getStaticFieldAsString(Class<?> clazz, String name) {
        Object value = getStaticField(clazz, name);
        return value instanceof String ? (String) value : null;
    }

    private static Object getStaticField(Class<?> clazz, String name) {
        try {
            return clazz.getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
