/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: the data read at a path. getValue()
 * gives Firebase's plain values (Map, List, String, Long, Double, Boolean or null);
 * getValue(Class) maps an object onto a model through its public setters and public fields
 * named by the JSON keys, as Firebase does.
 */
package com.google.firebase.database;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final String TAG = "DataSnapshot";
    private static final Gson GSON = new Gson();

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    /** Never null: a missing child is a snapshot whose value is null. */
    public DataSnapshot child(String path) {
        String childKey = key;
        Object childValue = value;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            childKey = segment;
            childValue = childValue(childValue, segment);
        }
        return new DataSnapshot(childKey, childValue);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    children.add(new DataSnapshot(String.valueOf(i), list.get(i)));
                }
            }
        }
        return children;
    }

    private static Object childValue(Object parent, String segment) {
        if (parent instanceof Map) {
            return ((Map<?, ?>) parent).get(segment);
        }
        if (parent instanceof List) {
            try {
                int index = Integer.parseInt(segment);
                List<?> list = (List<?>) parent;
                return index >= 0 && index < list.size() ? list.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw) && value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    list.add(convert(item, arguments[0]));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw) && value instanceof Map) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put((String) entry.getKey(), convert(entry.getValue(), arguments[1]));
                }
                return map;
            }
        }
        if (type instanceof Class) {
            Class<?> cls = (Class<?>) type;
            if (cls.isInstance(value)) {
                return value;
            }
            if (value instanceof Map && !cls.isPrimitive() && !cls.isArray()
                    && !Map.class.isAssignableFrom(cls) && !Collection.class.isAssignableFrom(cls)
                    && !cls.getName().startsWith("java.")) {
                return toBean((Map<?, ?>) value, cls);
            }
        }
        // numbers, strings, booleans and enums convert as in JSON
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }

    private static Object toBean(Map<?, ?> map, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String name = (String) entry.getKey();
                Method setter = findSetter(cls, name);
                Field field = setter == null ? findPublicField(cls, name) : null;
                if (setter != null) {
                    Object converted = convert(entry.getValue(), setter.getGenericParameterTypes()[0]);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, converted);
                    }
                } else if (field != null) {
                    Object converted = convert(entry.getValue(), field.getGenericType());
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.set(bean, converted);
                    }
                } else {
                    Log.w(TAG, "No setter/field for " + name + " found on class " + cls.getName());
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // Failures here surface as a plain RuntimeException, while Firebase throws its
            // DatabaseException, so code that catches DatabaseException around getValue(Class)
            // will not see them with this stub.
            throw new RuntimeException("Could not deserialize object to " + cls.getName(), e);
        }
    }

    /** A public setter for the key: setSubTitle for "subTitle". */
    private static Method findSetter(Class<?> cls, String name) {
        for (Method method : cls.getMethods()) {
            if (method.getName().startsWith("set") && method.getName().length() > 3
                    && method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())
                    && (Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4)).equals(name)) {
                return method;
            }
        }
        return null;
    }

    private static Field findPublicField(Class<?> cls, String name) {
        for (Field field : cls.getFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())
                    && !Modifier.isFinal(field.getModifiers())) {
                return field;
            }
        }
        return null;
    }
}
