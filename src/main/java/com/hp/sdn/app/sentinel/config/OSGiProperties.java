/*
 * Keeps a copy of the latest activation properties and reads ints and longs from it. It accepts
 * Number values or numeric text.
 */
package com.hp.sdn.app.sentinel.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties a component is activated with; values may be numbers or numeric strings.
 */
public class OSGiProperties implements InternalProperties {
    /**
     * The field is volatile so other threads see the map that setProperties swapped in. A
     * published map is never changed afterwards.
     */
    private volatile Map<String, Object> properties = new HashMap<>();

    public void setProperties(Map<String, Object> properties) {
        // Copying keeps later changes to the caller's map from showing here.
        this.properties = new HashMap<>(properties);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Object value = properties.get(key);
        // A Number is converted directly; other values are parsed after trimming. For example, "
        // 60 " gives 60, while "abc" throws NumberFormatException.
        return value == null ? defaultValue
                : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Object value = properties.get(key);
        return value == null ? defaultValue
                : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }
}
