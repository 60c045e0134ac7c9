package com.hp.sdn.app.sentinel.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes the resource, if any, ignoring a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignored: nothing more can be done with the resource
        }
    }
}
