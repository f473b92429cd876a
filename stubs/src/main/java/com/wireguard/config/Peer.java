// Stand-in for the WireGuard fork's com.wireguard.config.Peer: one [Peer] section of a tunnel config.
package com.wireguard.config;

import com.wireguard.config.BadConfigException.Location;
import com.wireguard.config.BadConfigException.Reason;
import com.wireguard.config.BadConfigException.Section;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public final class Peer {
    private final List<InetNetwork> allowedIps;
    private final Optional<String> endpoint;
    private final Optional<Integer> persistentKeepalive;
    private final Key publicKey;

    private Peer(final Builder builder) {
        // Duplicate allowed IPs stay in this list; the library keeps them in a set.
        allowedIps = Collections.unmodifiableList(new ArrayList<>(builder.allowedIps));
        endpoint = builder.endpoint;
        persistentKeepalive = builder.persistentKeepalive;
        publicKey = builder.publicKey;
    }

    public static Peer parse(final Iterable<? extends CharSequence> lines) throws BadConfigException {
        final Builder builder = new Builder();
        for (final CharSequence line : lines) {
            final Attribute attribute = Attribute.parse(line).orElseThrow(() ->
                    new BadConfigException(Section.PEER, Location.TOP_LEVEL, Reason.SYNTAX_ERROR, line));
            switch (attribute.getKey().toLowerCase(Locale.ENGLISH)) {
                case "allowedips":
                    builder.parseAllowedIPs(attribute.getValue());
                    break;
                case "endpoint":
                    builder.parseEndpoint(attribute.getValue());
                    break;
                case "persistentkeepalive":
                    builder.parsePersistentKeepalive(attribute.getValue());
                    break;
                case "publickey":
                    builder.parsePublicKey(attribute.getValue());
                    break;
                // PresharedKey ends up here as an unknown attribute, whereas the library parses
                // it.
                default:
                    throw new BadConfigException(Section.PEER, Location.TOP_LEVEL, Reason.UNKNOWN_ATTRIBUTE,
                            attribute.getKey());
            }
        }
        return builder.build();
    }

    public List<InetNetwork> getAllowedIps() {
        return allowedIps;
    }

    public Optional<String> getEndpoint() {
        return endpoint;
    }

    public Optional<Integer> getPersistentKeepalive() {
        return persistentKeepalive;
    }

    public Key getPublicKey() {
        return publicKey;
    }

    String toWgQuickString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PublicKey = ").append(publicKey.toBase64()).append('\n');
        if (!allowedIps.isEmpty())
            sb.append("AllowedIPs = ").append(Interface.join(allowedIps)).append('\n');
        endpoint.ifPresent(value -> sb.append("Endpoint = ").append(value).append('\n'));
        persistentKeepalive.ifPresent(value -> sb.append("PersistentKeepalive = ").append(value).append('\n'));
        return sb.toString();
    }

    String toWgUserspaceString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("public_key=").append(publicKey.toHex()).append('\n');
        // The endpoint goes out as written, host name and all; the library writes the resolved
        // address.
        endpoint.ifPresent(value -> sb.append("endpoint=").append(value).append('\n'));
        persistentKeepalive.ifPresent(value -> sb.append("persistent_keepalive_interval=").append(value).append('\n'));
        for (final InetNetwork allowedIp : allowedIps)
            sb.append("allowed_ip=").append(allowedIp).append('\n');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Peer))
            return false;
        final Peer other = (Peer) obj;
        return allowedIps.equals(other.allowedIps) && endpoint.equals(other.endpoint)
                && persistentKeepalive.equals(other.persistentKeepalive) && publicKey.equals(other.publicKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(allowedIps, endpoint, persistentKeepalive, publicKey);
    }

    public static final class Builder {
        private final List<InetNetwork> allowedIps = new ArrayList<>();
        private Optional<String> endpoint = Optional.empty();
        private Optional<Integer> persistentKeepalive = Optional.empty();
        private Key publicKey;

        public Builder parseAllowedIPs(final CharSequence allowedIps) throws BadConfigException {
            for (final String allowedIp : Attribute.split(allowedIps)) {
                try {
                    this.allowedIps.add(InetNetwork.parse(allowedIp));
                } catch (final IllegalArgumentException e) {
                    throw new BadConfigException(Section.PEER, Location.ALLOWED_IPS, Reason.INVALID_VALUE, allowedIp);
                }
            }
            return this;
        }

        // "host:port", with an IPv6 host in brackets.
        public Builder parseEndpoint(final String endpoint) throws BadConfigException {
            final String value = endpoint.trim();
            final int colon = value.lastIndexOf(':');
            final String host = colon == -1 ? "" : value.substring(0, colon);
            final boolean validHost = host.startsWith("[")
                    ? host.endsWith("]") && host.length() > 2
                    : !host.isEmpty() && host.indexOf(':') == -1;
            int port = -1;
            try {
                port = Integer.parseInt(value.substring(colon + 1));
            } catch (final NumberFormatException ignored) {
            }
            if (!validHost || port < 0 || port > 65535)
                throw new BadConfigException(Section.PEER, Location.ENDPOINT, Reason.INVALID_VALUE, endpoint);
            this.endpoint = Optional.of(value);
            return this;
        }

        // "off" or 0 leaves keepalive unset.
        public Builder parsePersistentKeepalive(final String persistentKeepalive) throws BadConfigException {
            if ("off".equalsIgnoreCase(persistentKeepalive)) {
                this.persistentKeepalive = Optional.empty();
                return this;
            }
            final int seconds;
            try {
                seconds = Integer.parseInt(persistentKeepalive);
            } catch (final NumberFormatException e) {
                throw new BadConfigException(Section.PEER, Location.PERSISTENT_KEEPALIVE, persistentKeepalive, e);
            }
            if (seconds < 0 || seconds > 65535)
                throw new BadConfigException(Section.PEER, Location.PERSISTENT_KEEPALIVE, Reason.INVALID_VALUE,
                        persistentKeepalive);
            this.persistentKeepalive = seconds == 0 ? Optional.empty() : Optional.of(seconds);
            return this;
        }

        public Builder parsePublicKey(final String publicKey) throws BadConfigException {
            try {
                return setPublicKey(Key.fromBase64(publicKey));
            } catch (final KeyFormatException e) {
                throw new BadConfigException(Section.PEER, Location.PUBLIC_KEY, e);
            }
        }

        public Builder setPublicKey(final Key publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Peer build() throws BadConfigException {
            if (publicKey == null)
                throw new BadConfigException(Section.PEER, Location.PUBLIC_KEY, Reason.MISSING_ATTRIBUTE, null);
            return new Peer(this);
        }
    }
}
