// Stand-in for the WireGuard fork's com.wireguard.config.Attribute: one "Key = Value" line of wg-quick text.
package com.wireguard.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class Attribute {
    private final String key;
    private final String value;

    private Attribute(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Accepts any key text and an empty value; the library's line pattern wants a word-character
     * key and a non-empty value.
     */
    public static Optional<Attribute> parse(final CharSequence line) {
        final String text = line.toString();
        final int equals = text.indexOf('=');
        if (equals == -1)
            return Optional.empty();
        return Optional.of(new Attribute(text.substring(0, equals).trim(), text.substring(equals + 1).trim()));
    }

    public static String[] split(final CharSequence value) {
        final List<String> parts = new ArrayList<>();
        for (final String part : value.toString().split(",")) {
            final String trimmed = part.trim();
            if (!trimmed.isEmpty())
                parts.add(trimmed);
        }
        return parts.toArray(new String[0]);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
