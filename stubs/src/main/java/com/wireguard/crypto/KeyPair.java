// Stand-in for the WireGuard fork's com.wireguard.crypto.KeyPair: a private key and its Curve25519 public key (JDK X25519).
package com.wireguard.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

public final class KeyPair {
    // DER prefixes of an X25519 private key (PKCS#8) and public key (X.509); the raw 32 bytes follow.
    private static final byte[] PKCS8_PREFIX = {
            0x30, 0x2e, 0x02, 0x01, 0x00, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x04, 0x22, 0x04, 0x20};
    private static final byte[] X509_PREFIX = {
            0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x03, 0x21, 0x00};

    private final Key privateKey;
    private final Key publicKey;

    public KeyPair(final Key privateKey) {
        this.privateKey = privateKey;
        this.publicKey = derivePublicKey(privateKey);
    }

    // X25519(scalar, 9): the agreement with the base point u = 9 is the public key, little-endian.
    private static Key derivePublicKey(final Key privateKey) {
        final byte[] basePoint = new byte[Key.Encoding.BINARY.getLength()];
        basePoint[0] = 9;
        try {
            final KeyFactory factory = KeyFactory.getInstance("XDH");
            final PrivateKey scalar = factory.generatePrivate(new PKCS8EncodedKeySpec(concat(PKCS8_PREFIX, privateKey.getBytes())));
            final PublicKey base = factory.generatePublic(new X509EncodedKeySpec(concat(X509_PREFIX, basePoint)));
            final KeyAgreement agreement = KeyAgreement.getInstance("XDH");
            agreement.init(scalar);
            agreement.doPhase(base, true);
            return new Key(agreement.generateSecret());
        } catch (final GeneralSecurityException e) {
            // Where the JDK has no XDH provider, this stub fails with IllegalStateException,
            // whereas the WireGuard library computes Curve25519 in its own Java code and needs no
            // security provider.
            throw new IllegalStateException("X25519 is not available", e);
        }
    }

    private static byte[] concat(final byte[] a, final byte[] b) {
        final byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public Key getPrivateKey() {
        return privateKey;
    }

    public Key getPublicKey() {
        return publicKey;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof KeyPair && privateKey.equals(((KeyPair) obj).privateKey);
    }

    @Override
    public int hashCode() {
        return privateKey.hashCode();
    }
}
