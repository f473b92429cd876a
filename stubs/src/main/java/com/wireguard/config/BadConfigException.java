// Stand-in for the WireGuard fork's com.wireguard.config.BadConfigException: where and why a config is invalid.
package com.wireguard.config;

import com.wireguard.crypto.KeyFormatException;

import java.util.Locale;

public final class BadConfigException extends Exception {
    public enum Section {
        CONFIG("Config"),
        INTERFACE("Interface"),
        PEER("Peer");

        private final String name;

        Section(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Location {
        TOP_LEVEL(""),
        ADDRESS("Address"),
        ALLOWED_IPS("AllowedIPs"),
        DNS("DNS"),
        ENDPOINT("Endpoint"),
        EXCLUDED_APPLICATIONS("ExcludedApplications"),
        LISTEN_PORT("ListenPort"),
        LISTEN_ADDRESS("ListenAddress"),
        MTU("MTU"),
        PERSISTENT_KEEPALIVE("PersistentKeepalive"),
        PRIVATE_KEY("PrivateKey"),
        PUBLIC_KEY("PublicKey");

        private final String name;

        Location(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum Reason {
        INVALID_KEY,
        INVALID_NUMBER,
        INVALID_VALUE,
        MISSING_ATTRIBUTE,
        MISSING_SECTION,
        SYNTAX_ERROR,
        UNKNOWN_ATTRIBUTE,
        UNKNOWN_SECTION
    }

    private final Section section;
    private final Location location;
    private final Reason reason;
    private final CharSequence text;

    private BadConfigException(final Section section, final Location location, final Reason reason,
                               final CharSequence text, final Throwable cause) {
        // The message is spelled out here from the reason, section, location and text, so
        // INVALID_VALUE in INTERFACE at MTU with "-1" reads "Invalid value in [Interface] MTU:
        // '-1'"; the library's exception carries only its cause and leaves the wording to the app.
        super(describe(section, location, reason, text), cause);
        this.section = section;
        this.location = location;
        this.reason = reason;
        this.text = text;
    }

    public BadConfigException(final Section section, final Location location, final Reason reason,
                              final CharSequence text) {
        this(section, location, reason, text, null);
    }

    public BadConfigException(final Section section, final Location location, final KeyFormatException cause) {
        this(section, location, Reason.INVALID_KEY, null, cause);
    }

    public BadConfigException(final Section section, final Location location, final CharSequence text,
                              final NumberFormatException cause) {
        this(section, location, Reason.INVALID_NUMBER, text, cause);
    }

    private static String describe(final Section section, final Location location, final Reason reason,
                                   final CharSequence text) {
        final StringBuilder sb = new StringBuilder();
        final String words = reason.name().replace('_', ' ').toLowerCase(Locale.ENGLISH);
        sb.append(Character.toUpperCase(words.charAt(0))).append(words.substring(1))
                .append(" in [").append(section.getName()).append(']');
        if (location != Location.TOP_LEVEL)
            sb.append(' ').append(location.getName());
        if (text != null)
            sb.append(": '").append(text).append('\'');
        return sb.toString();
    }

    public Section getSection() {
        return section;
    }

    public Location getLocation() {
        return location;
    }

    public Reason getReason() {
        return reason;
    }

    public CharSequence getText() {
        return text;
    }
}
