// Stand-in for the WireGuard fork's com.wireguard.crypto.KeyFormatException: a key text that does not decode.
package com.wireguard.crypto;

public final class KeyFormatException extends Exception {
    public KeyFormatException(final String message) {
        super(message);
    }
}
