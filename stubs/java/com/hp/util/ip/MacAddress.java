/*
 * Stand-in for the platform's com.hp.util.ip.MacAddress, which no registry serves: it parses six
 * hex bytes separated all by ':' or all by '-', prints them back as lower-case hex separated by ':' and is
 * equal by value.
 */
package com.hp.util.ip;

import java.util.Locale;
import java.util.regex.Pattern;

public final class MacAddress {
    private static final Pattern MAC = Pattern.compile("[0-9a-f]{2}([:-])[0-9a-f]{2}(\\1[0-9a-f]{2}){4}");

    private final String canonical;

    private MacAddress(String canonical) {
        this.canonical = canonical;
    }

    /**
     * @throws IllegalArgumentException when the text is not a MAC address
     */
    public static MacAddress valueOf(String text) {
        String mac = text.trim().toLowerCase(Locale.ROOT);
        if (!MAC.matcher(mac).matches()) {
            throw new IllegalArgumentException("Not a MAC address: " + text);
        }
        return new MacAddress(mac.replace('-', ':'));
    }

    @Override
    public String toString() {
        return canonical;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MacAddress && canonical.equals(((MacAddress) obj).canonical);
    }

    @Override
    public int hashCode() {
        return canonical.hashCode();
    }
}
