// Stand-in for the WireGuard fork's com.wireguard.android.backend.GoBackend native calls: checks the UAPI
// settings and keeps tunnel handles in memory instead of bringing up a kernel/userspace tunnel.
package com.wireguard.android.backend;

import java.util.HashSet;
import java.util.Set;

public final class GoBackend {
    private static final Set<Integer> tunnels = new HashSet<>();
    private static int lastHandle;

    private GoBackend() {
    }

    // Returns a new positive handle, or -1 when the fd is invalid or the settings lack a private key or a peer.
    public static synchronized int wgTurnOn(final String ifName, final int tunFd, final String settings) {
        if (tunFd < 0)
            return -1;
        boolean privateKey = false;
        boolean publicKey = false;
        for (final String line : settings.split("\n")) {
            if (line.isEmpty())
                continue;
            final int equals = line.indexOf('=');
            if (equals <= 0)
                return -1;
            final String key = line.substring(0, equals);
            final String value = line.substring(equals + 1);
            if (key.equals("private_key") || key.equals("public_key")) {
                if (!value.matches("[0-9a-f]{64}"))
                    return -1;
                privateKey |= key.equals("private_key");
                publicKey |= key.equals("public_key");
            }
        }
        if (!privateKey || !publicKey)
            return -1;
        tunnels.add(++lastHandle);
        return lastHandle;
    }

    public static synchronized void wgTurnOff(final int handle) {
        tunnels.remove(handle);
    }
}
