/*
 * Builds an object of a given class from a JSON string by reflection. The instance is created
 * through its no-argument constructor. Only fields that carry a FieldKey with a non-empty key, and
 * that have a primitive, boxed, String or List-of-String type, are filled. fromJson collects each
 * such field with its key and separator, then fillAnnotatedFields walks each key path with
 * extractValue and turns arrays into string lists. Fields marked JsonNested get a fresh mapper
 * that reads the same whole JSON string into the field's type, so nested classes use paths from
 * the top-level object.
 */
package com.cysarel.json;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * support {@link JsonNested} fields, filled by a new {@link JsonObjectMapper} from the same json.
 * support {@link FieldKey} fields, whose path is split by the separator into nested keys.
 */
public class JsonObjectMapper {
	/**
	 * Boxed primitive classes accepted as field types and as read values; String is checked apart
	 * from these in both isSimpleField and isSimpleValue.
	 */
	private static final Set<Class<?>> simpleTypes = new HashSet<>();

	static {
		simpleTypes.add(Boolean.class);
		simpleTypes.add(Character.class);
		simpleTypes.add(Byte.class);
		simpleTypes.add(Short.class);
		simpleTypes.add(Integer.class);
		simpleTypes.add(Long.class);
		simpleTypes.add(Float.class);
		simpleTypes.add(Double.class);
	}

	public <T> T fromJson(Class<T> clz, String jsonStr) throws JSONException {
		// A class without a usable no-argument constructor yields null before the JSON string is
		// parsed.
		Object instance = createInstance(clz);
		if (instance == null) {
			return null;
		}

		// Fields are later filled in HashMap order, so the order in which they are set is not
		// defined.
		Map<Field, Pair<String, String>> keyPaths = new HashMap<>();
		// Malformed JSON throws JSONException to the caller.
		JSONObject jsonObject = new JSONObject(jsonStr);
		// Only fields declared by clz itself are scanned; inherited fields are never filled.
		Field[] declaredFields = clz.getDeclaredFields();
		AccessibleObject.setAccessible(declaredFields, true);
		for (Field field : declaredFields) {
			if (field.isAnnotationPresent(JsonNested.class)) {
				JsonObjectMapper nestedMapper = new JsonObjectMapper();
				// The full jsonStr is parsed again; if the nested type cannot be constructed, the
				// field is set to null.
				Object nestedValue = nestedMapper.fromJson(field.getType(), jsonStr);
				try {
					field.set(instance, nestedValue);
				} catch (IllegalAccessException e) {
					continue;
				}
				continue;
			}
			if (isSimpleField(field)) {
				if (field.isAnnotationPresent(FieldKey.class)) {
					FieldKey fieldKey = field.getAnnotation(FieldKey.class);
					if (!TextUtils.isEmpty(fieldKey.key())) {
						// Only simple fields with a non-empty key are filled. Other fields keep
						// their constructor values.
						keyPaths.put(field, new Pair<>(fieldKey.key(), fieldKey.separator()));
					}
				}
			}
		}
		return clz.cast(fillAnnotatedFields(jsonObject, keyPaths, instance));
	}

	private Object fillAnnotatedFields(JSONObject jsonObject, Map<Field, Pair<String, String>> keyPaths, Object instance) {
		try {
			for (Map.Entry<Field, Pair<String, String>> entry : keyPaths.entrySet()) {
				Pair<String, String> pair = entry.getValue();
				Object value = extractValue(jsonObject, pair);
				// A null means the path is missing or JSON null, so the field keeps its
				// constructor value.
				if (value == null) {
					continue;
				}
				Field field = entry.getKey();
				// An array at the end of the path becomes a list of strings.
				if (value instanceof JSONArray) {
					JSONArray array = (JSONArray) value;
					Object list = buildStringList(field, array);
					if (list == null) {
						continue;
					}
					field.set(instance, list);
					continue;
				}
				// A whole number read for a Double field is widened first. Another value whose type
				// does not match exactly, such as an Integer read for a long field, would make set
				// throw. That exception ends the loop for all remaining fields.
				if (value instanceof Number && field.getType() == Double.class) {
					value = ((Number) value).doubleValue();
				}
				// Values that are neither boxed primitives nor strings, such as a JSONObject at
				// the end of the path, are skipped.
				if (isSimpleValue(value)) {
					field.set(instance, value);
				}
			}
		} catch (IllegalAccessException e) {
		}
		return instance;
	}

	private Object buildStringList(Field field, JSONArray array) {
		List<String> list = new ArrayList<>();
		// An empty list, never null, comes back when the declared type is not a one-argument list
		// of String.
		if (!isStringListType(field.getGenericType())) {
			return list;
		}
		try {
			// Items are read in order; a JSONException stops the loop, and the items read before
			// it stay in the list.
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
		}
		return list;
	}

	private Object extractValue(JSONObject object, Pair<String, String> keyPath) {
		Object value = null;
		final String fieldName = keyPath.first;
		// Pattern.quote makes the separator literal, so "." splits on dots instead of matching any
		// character.
		final String splitPattern = Pattern.quote(keyPath.second);
		final String[] paths = fieldName.split(splitPattern);
		JSONObject curObj = object;
		try {
			for (String path : paths) {
				// isNull is true both for a missing key and for a JSON null, and either ends the
				// walk with null.
				if (curObj.isNull(path)) {
					return null;
				}
				value = curObj.get(path);
				if (value instanceof JSONArray) {
					// An array descends into its first element only. Example: key
					// "data.items.name" with separator "." on
					// {"data":{"items":[{"name":"a"},{"name":"b"}]}} gives "a".
					curObj = ((JSONArray) value).getJSONObject(0);
					continue;
				}
				if (value instanceof JSONObject) {
					curObj = (JSONObject) value;
				}
			}
			return value;
		} catch (JSONException e) {
			// keep the last value read, e.g. an array whose items are not objects
			return value;
		}
	}

	private Object createInstance(Class<?> clz) {
		Object instance = null;
		Constructor<?> constructor;
		try {
			// The no-argument lookup also finds a private constructor, which setAccessible opens;
			// any failure leaves instance null, and only a missing constructor is logged.
			constructor = clz.getDeclaredConstructor();
			try {
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			} catch (InstantiationException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		} catch (NoSuchMethodException ignored) {
			Log.d("Zson", "Can't reach " + clz.getName() + "'s default constructor");
		}
		return instance;
	}

	private boolean isSimpleValue(Object value) {
		// value must be non-null; fillAnnotatedFields skips nulls before calling this.
		return simpleTypes.contains(value.getClass()) || value.getClass() == String.class;
	}

	private boolean isSimpleField(Field field) {
		return field.getType().isPrimitive() || simpleTypes.contains(field.getType()) ||
				String.class.isAssignableFrom(field.getType()) || (List.class.isAssignableFrom(field.getType()) && isStringListType(field.getGenericType()));
	}

	private boolean isStringListType(Type listType) {
		if (listType instanceof ParameterizedType) {
			ParameterizedType paramType = (ParameterizedType) listType;
			Type[] argTypes = paramType.getActualTypeArguments();
			// A raw List is not a ParameterizedType and fails; the test matches the argument's
			// type name, so List<String> passes and List<Integer> fails.
			return argTypes.length == 1 && argTypes[0].toString().contains("java.lang.String");
		}
		return false;
	}
}
