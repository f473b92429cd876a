// Stand-in for the WireGuard fork's com.wireguard.crypto.Key: a 32-byte Curve25519 key and its text forms.
package com.wireguard.crypto;

import java.util.Arrays;
import java.util.Base64;

public final class Key {
    public enum Encoding {
        BASE64(44),
        BINARY(32),
        HEX(64);

        private final int length;

        Encoding(final int length) {
            this.length = length;
        }

        public int getLength() {
            return length;
        }
    }

    private final byte[] key;

    /**
     * Public here, while WireGuard's Key keeps its constructor private and builds keys through
     * static factories such as fromBase64.
     */
    public Key(final byte[] key) {
        if (key.length != Encoding.BINARY.getLength())
            throw new IllegalArgumentException("A key is " + Encoding.BINARY.getLength() + " bytes, not " + key.length);
        this.key = key.clone();
    }

    public static Key fromBase64(final String str) throws KeyFormatException {
        if (str.length() != Encoding.BASE64.getLength() || str.charAt(str.length() - 1) != '=')
            throw new KeyFormatException("A base64 key is " + Encoding.BASE64.getLength() + " characters ending in '='");
        try {
            return new Key(Base64.getDecoder().decode(str));
        } catch (final IllegalArgumentException e) {
            throw new KeyFormatException("Not a base64 key: " + e.getMessage());
        }
    }

    /**
     * Package-private here, but public in WireGuard's Key.
     */
    byte[] getBytes() {
        return key.clone();
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(key);
    }

    public String toHex() {
        final StringBuilder sb = new StringBuilder(Encoding.HEX.getLength());
        for (final byte b : key)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Key && Arrays.equals(key, ((Key) obj).key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(key);
    }
}
