/*
 * Stand-in for the platform's com.hp.util.ip.IpAddress, which no registry serves: it parses an
 * IPv4 or IPv6 address, prints it back in one canonical form and is equal by value.
 */
package com.hp.util.ip;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;

public final class IpAddress {
    private final InetAddress address;

    private IpAddress(InetAddress address) {
        this.address = address;
    }

    /**
     * @throws IllegalArgumentException when the text is not an IP address
     */
    public static IpAddress valueOf(String text) {
        return new IpAddress(InetAddresses.forString(text.trim()));
    }

    @Override
    public String toString() {
        return InetAddresses.toAddrString(address);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IpAddress && address.equals(((IpAddress) obj).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
