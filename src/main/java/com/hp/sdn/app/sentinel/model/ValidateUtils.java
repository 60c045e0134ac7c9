/*
 * Tests text and numbers for use as server addresses and ports. Guava's InetAddresses and
 * InternetDomainName do the parsing, and null gives false.
 */
package com.hp.sdn.app.sentinel.model;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

/**
 * Checks of address text and port numbers.
 */
public final class ValidateUtils {

    private ValidateUtils() {
    }

    public static boolean validIp(String ip) {
        return ip != null && InetAddresses.isInetAddress(ip);
    }

    public static boolean validateDomainName(String name) {
        return name != null && InternetDomainName.isValid(name);
    }

    public static boolean validPort(int port) {
        // Only 1 through 65535 pass, so port 0 is refused as well as 70000.
        return port >= 1 && port <= 65535;
    }
}
