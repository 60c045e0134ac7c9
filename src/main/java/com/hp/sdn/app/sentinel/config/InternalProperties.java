/*
 * Integer and long lookups by key with a caller-supplied default, as OSGiProperties implements
 * them.
 */
package com.hp.sdn.app.sentinel.config;

/**
 * Read-only settings.
 */
public interface InternalProperties {

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);
}
