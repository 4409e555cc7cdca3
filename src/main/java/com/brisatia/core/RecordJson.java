/*
 * Maps the core's record classes to and from org.json objects by reflection. To read, it builds a
 * record through its widest public constructor with placeholder arguments and then overwrites each
 * non-static, non-transient field with the JSON value found under its key. The value is converted
 * by field type, and any missing or malformed value falls back to a default. To write, it walks
 * the same fields and converts each value back to JSON types. Dates, enums, lists, maps and nested
 * records go through shared helpers, so a written record reads back to equal values, except that
 * milliseconds are dropped from dates.
 */
package com.brisatia.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads and writes the core's records (final m-prefixed fields, one full constructor) as JSON,
 * the form the API and the stored preferences use. A field mName is the JSON key "name".
 *
 * A key that is missing or null takes the record default: "" for text, 0, false, an empty list,
 * the epoch for a date, the first constant of an enum and a default record for a nested record.
 * Records therefore never hold null where the app reads them without a check. Boxed numbers and
 * booleans are the optional fields and stay null.
 */
public final class RecordJson {

    /**
     * Dates are written as UTC ISO-8601 strings; numbers are read as epoch milliseconds.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * Deep enough for every record nesting; stops a record that contains its own type.
     */
    private static final int MAX_DEPTH = 12;

    private RecordJson() {
    }

    /**
     * A null json still yields a full record with every field at its default; the top call starts
     * at depth 0, so the depth limit cannot return null here.
     */
    public static <T> T fromJson(JSONObject json, Class<T> type) {
        return type.cast(readRecord(json, type, 0));
    }

    /**
     * A null array gives an empty list; each element is converted like a field of elementType, so
     * a JSON null in a list of String reads as "".
     */
    public static <T> ArrayList<T> listFromJson(JSONArray json, Class<T> elementType) {
        ArrayList<T> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        for (int i = 0; i < json.length(); i++) {
            list.add(elementType.cast(readValue(json.opt(i), elementType, 0)));
        }
        return list;
    }

    /**
     * A null record gives {}; null fields are written as JSON null, so every field's key is
     * present in the output.
     */
    public static JSONObject toJson(Object record) {
        JSONObject json = new JSONObject();
        if (record == null) {
            return json;
        }
        try {
            for (Field field : recordFields(record.getClass())) {
                json.put(jsonKey(field), writeValue(field.get(record)));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException("Cannot write " + record.getClass().getName() + " as JSON", e);
        }
        return json;
    }

    /**
     * Uses the first pattern only, so milliseconds are dropped: a date 1500 ms after the epoch is
     * written at whole seconds and reads back as 1000 ms.
     */
    public static String formatDate(Date date) {
        return dateFormat(DATE_FORMATS[0]).format(date);
    }

    /**
     * Each nested record gets the depth of its level, so the record at depth 13 becomes null and
     * that field holds null instead of a default record.
     */
    private static Object readRecord(JSONObject json, Class<?> type, int depth) {
        if (depth > MAX_DEPTH) {
            return null;
        }
        try {
            Object record = newDefaultInstance(type);
            // The fields are final, but set once here right after construction, before the
            // record is handed to anyone.
            for (Field field : recordFields(type)) {
                // When json is null (a missing or non-object value), every field reads from null
                // and so takes its default.
                Object raw = json == null ? null : json.opt(jsonKey(field));
                field.set(record, readValue(raw, field.getGenericType(), depth + 1));
            }
            return record;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + type.getName() + " from JSON", e);
        }
    }

    /**
     * The checks run from specific types to general ones; JSONObject.NULL is mapped to null first,
     * so a JSON null and a missing key read the same way.
     */
    private static Object readValue(Object raw, Type type, int depth) {
        if (raw == JSONObject.NULL) {
            raw = null;
        }
        Class<?> rawClass = rawClass(type);
        if (rawClass == String.class) {
            // Any non-null value is turned into text, so a JSON 42 read into a String field
            // becomes "42".
            return raw == null ? "" : raw.toString();
        }
        if (rawClass == boolean.class || rawClass == Boolean.class) {
            if (raw == null) return rawClass == Boolean.class ? null : Boolean.FALSE;
            if (raw instanceof Boolean) return raw;
            // Any nonzero number is true, so 2 reads as true; a string goes through parseBoolean,
            // so "TRUE" is true and "yes" is false.
            if (raw instanceof Number) return ((Number) raw).intValue() != 0;
            return Boolean.parseBoolean(raw.toString());
        }
        if (rawClass == int.class || rawClass == Integer.class) {
            Number number = toNumber(raw);
            if (number == null) return rawClass == Integer.class ? null : 0;
            // Narrowed as a Java cast would, so 3.9 or the string "3.9" reads as 3.
            return number.intValue();
        }
        if (rawClass == long.class || rawClass == Long.class) {
            Number number = toNumber(raw);
            if (number == null) return rawClass == Long.class ? null : 0L;
            return number.longValue();
        }
        if (rawClass == float.class || rawClass == Float.class) {
            Number number = toNumber(raw);
            if (number == null) return rawClass == Float.class ? null : 0f;
            return number.floatValue();
        }
        if (rawClass == double.class || rawClass == Double.class) {
            Number number = toNumber(raw);
            if (number == null) return rawClass == Double.class ? null : 0d;
            return number.doubleValue();
        }
        if (rawClass == Date.class) {
            return toDate(raw);
        }
        if (rawClass.isEnum()) {
            return toEnum(raw, rawClass);
        }
        if (List.class.isAssignableFrom(rawClass)) {
            // A raw List with no type argument reads its elements as plain Object values.
            Type elementType = typeArgument(type, 0);
            ArrayList<Object> list = new ArrayList<>();
            // A value that is not an array yields an empty list rather than null.
            if (raw instanceof JSONArray) {
                JSONArray array = (JSONArray) raw;
                for (int i = 0; i < array.length(); i++) {
                    // The depth passed on is unchanged, so list and map layers do not count toward
                    // MAX_DEPTH.
                    list.add(readValue(array.opt(i), elementType, depth));
                }
            }
            return list;
        }
        if (Map.class.isAssignableFrom(rawClass)) {
            Type valueType = typeArgument(type, 1);
            HashMap<String, Object> map = new HashMap<>();
            // Keys are always kept as String, whatever key type the field declares; a value that
            // is not an object gives an empty map.
            if (raw instanceof JSONObject) {
                JSONObject object = (JSONObject) raw;
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, readValue(object.opt(key), valueType, depth));
                }
            }
            return map;
        }
        if (rawClass == Object.class) {
            // An Object field receives the org.json value as it is (JSONObject, JSONArray, Number
            // and so on), with JSON null already turned into null.
            return raw;
        }
        // Any other type is read as a nested record; a value that is not an object gives a record
        // with all defaults.
        return readRecord(raw instanceof JSONObject ? (JSONObject) raw : null, rawClass, depth);
    }

    private static Object writeValue(Object value) {
        if (value == null) {
            // Written as JSON null rather than left out; readValue maps it back to the field's
            // default, or to null for a boxed type.
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        if (value instanceof Date) {
            return formatDate((Date) value);
        }
        if (value instanceof Enum) {
            // Written as the constant's name, which toEnum reads back through Enum.valueOf.
            return ((Enum<?>) value).name();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object element : (List<?>) value) {
                array.put(writeValue(element));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            try {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), writeValue(entry.getValue()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException("Cannot write a map as JSON", e);
            }
            return object;
        }
        // Any other object is written as a nested record through its fields.
        return toJson(value);
    }

    /**
     * Builds the record through its widest constructor with default arguments; readRecord then
     * sets every field.
     */
    private static Object newDefaultInstance(Class<?> type) throws ReflectiveOperationException {
        // The widest constructor is chosen so that every field can be passed a placeholder; if two
        // have the same parameter count, the first one met is kept.
        Constructor<?> widest = null;
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            // A single-Parcel constructor cannot be called with a placeholder, so it is skipped;
            // the class is compared by name so no Android type needs to be on the classpath.
            if (parameters.length == 1 && parameters[0].getName().equals("android.os.Parcel")) {
                continue;
            }
            if (widest == null || parameters.length > widest.getParameterTypes().length) {
                widest = constructor;
            }
        }
        if (widest == null) {
            throw new NoSuchMethodException(type.getName() + " has no public constructor");
        }
        Class<?>[] parameters = widest.getParameterTypes();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            arguments[i] = constructorDefault(parameters[i]);
        }
        return widest.newInstance(arguments);
    }

    /**
     * These placeholders only need to get the constructor to run, because readRecord overwrites
     * every field afterwards; boxed types and nested records receive null here.
     */
    private static Object constructorDefault(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == char.class) return (char) 0;
        if (type == String.class) return "";
        if (type == Date.class) return new Date(0);
        if (List.class.isAssignableFrom(type)) return new ArrayList<>();
        if (Map.class.isAssignableFrom(type)) return new HashMap<>();
        if (type.isEnum()) return type.getEnumConstants()[0];
        return null;
    }

    /**
     * Only fields declared on the class itself are listed, not those of superclasses; transient
     * fields are never read or written and keep the value the constructor gave them.
     */
    private static List<Field> recordFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                continue;
            }
            // Needed for private and final fields, and for field.set to change a final instance
            // field after construction.
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String jsonKey(Field field) {
        String name = field.getName();
        // mName becomes "name" and mURL becomes "uRL"; mode keeps its name because the second
        // letter is not uppercase, and a one-letter name is never changed.
        if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
            return Character.toLowerCase(name.charAt(1)) + name.substring(2);
        }
        return name;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        // Wildcards and type variables fall through to Object, so such fields are read as raw
        // values.
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    /**
     * Index 0 is a List's element type and index 1 a Map's value type; a raw type or a missing
     * argument gives Object.
     */
    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) return arguments[index];
        }
        return Object.class;
    }

    private static Number toNumber(Object raw) {
        if (raw instanceof Number) return (Number) raw;
        // true counts as 1 and false as 0; a numeric string becomes a Double, so "12" yields 12.0,
        // while "" and "abc" yield null.
        if (raw instanceof Boolean) return ((Boolean) raw) ? 1 : 0;
        if (raw instanceof String && !((String) raw).isEmpty()) {
            try {
                return Double.parseDouble((String) raw);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Date toDate(Object raw) {
        if (raw instanceof Number) {
            return new Date(((Number) raw).longValue());
        }
        if (raw instanceof String) {
            // The patterns are tried from longest to shortest because parse accepts leading text:
            // with the date-only pattern first, a full timestamp would parse with its time
            // silently dropped. A string with milliseconds fails the first pattern at the "." and
            // is read by the second.
            for (String format : DATE_FORMATS) {
                try {
                    return dateFormat(format).parse((String) raw);
                } catch (ParseException e) {
                    // Tries the next format.
                }
            }
        }
        // Null, a value of another type, or a string that fits no pattern gives the epoch,
        // matching the constructor default.
        return new Date(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toEnum(Object raw, Class<?> type) {
        Object[] constants = type.getEnumConstants();
        if (raw instanceof Number) {
            int ordinal = ((Number) raw).intValue();
            return ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : constants[0];
        }
        if (raw instanceof String) {
            try {
                return Enum.valueOf((Class<Enum>) type, (String) raw);
            } catch (IllegalArgumentException e) {
                return constants[0];
            }
        }
        return constants[0];
    }

    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe and records are read
     * on worker threads.
     */
    private static SimpleDateFormat dateFormat(String pattern) {
        // Locale.US keeps the month and digit fields ASCII whatever the device locale, and UTC
        // makes the literal 'Z' in the patterns true on both write and read.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
