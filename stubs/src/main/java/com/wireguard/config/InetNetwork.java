// Stand-in for the WireGuard fork's com.wireguard.config.InetNetwork: an IP address with a prefix length.
package com.wireguard.config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

public final class InetNetwork {
    private final InetAddress address;
    private final int mask;

    private InetNetwork(final InetAddress address, final int mask) {
        this.address = address;
        this.mask = mask;
    }

    // "ip" or "ip/prefix"; a missing prefix is the full address length.
    static InetNetwork parse(final String network) {
        // Bad input surfaces here as IllegalArgumentException or NumberFormatException, while
        // WireGuard's public InetNetwork.parse reports it with its checked ParseException.
        final int slash = network.indexOf('/');
        final InetAddress address = parseAddress(slash == -1 ? network : network.substring(0, slash));
        final int maxMask = address.getAddress().length * 8;
        final int mask = slash == -1 ? maxMask : Integer.parseInt(network.substring(slash + 1));
        if (mask < 0 || mask > maxMask)
            throw new IllegalArgumentException("Bad prefix length in " + network);
        return new InetNetwork(address, mask);
    }

    // IP literals only, so no name is ever looked up.
    static InetAddress parseAddress(final String address) {
        try {
            if (address.indexOf(':') != -1) {
                // A "%zone" suffix (as getHostAddress() gives for link-local addresses) is dropped.
                if (!address.matches("[0-9a-fA-F:.]+(%[0-9A-Za-z_.-]+)?"))
                    throw new IllegalArgumentException("Not an IPv6 address: " + address);
                final int zone = address.indexOf('%');
                return InetAddress.getByName(zone == -1 ? address : address.substring(0, zone));
            }
            final String[] parts = address.split("\\.", -1);
            if (parts.length != 4)
                throw new IllegalArgumentException("Not an IPv4 address: " + address);
            final byte[] bytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                if (!parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255)
                    throw new IllegalArgumentException("Not an IPv4 address: " + address);
                bytes[i] = (byte) Integer.parseInt(parts[i]);
            }
            return InetAddress.getByAddress(bytes);
        } catch (final UnknownHostException e) {
            throw new IllegalArgumentException("Not an IP address: " + address, e);
        }
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof InetNetwork && address.equals(((InetNetwork) obj).address)
                && mask == ((InetNetwork) obj).mask;
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, mask);
    }

    @Override
    public String toString() {
        return address.getHostAddress() + '/' + mask;
    }
}
