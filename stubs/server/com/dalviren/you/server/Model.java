package com.dalviren.you.server;

import java.lang.reflect.Field;

/**
 * Part of the stand-in server: builds an instance of one of the app's model classes (most have
 * getters only) by setting its fields by name, so that the answers the app parses with Gson have
 * exactly the model's field names. A name the class does not declare is an error.
 */
final class Model {

    private Model() {
    }

    /** fieldsAndValues: name, value, name, value, …; a value is converted to the field's type through Gson. */
    static <T> T of(Class<T> type, Object... fieldsAndValues) {
        try {
            T model = StandInServer.GSON.fromJson("{}", type);
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                Field field = field(type, (String) fieldsAndValues[i]);
                Object value = fieldsAndValues[i + 1];
                field.setAccessible(true);
                field.set(model, value == null ? null
                        : StandInServer.GSON.fromJson(StandInServer.GSON.toJsonTree(value), field.getGenericType()));
            }
            return model;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + name);
    }
}
