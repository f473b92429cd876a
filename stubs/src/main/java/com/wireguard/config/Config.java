// Stand-in for the WireGuard fork's com.wireguard.config.Config: an interface and its peers, as wg-quick or UAPI text.
package com.wireguard.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Config {
    private final Interface interfaze;
    private final List<Peer> peers;

    private Config(final Builder builder) {
        interfaze = builder.interfaze;
        peers = Collections.unmodifiableList(new ArrayList<>(builder.peers));
    }

    public Interface getInterface() {
        return interfaze;
    }

    public List<Peer> getPeers() {
        return peers;
    }

    public String toWgQuickString() {
        final StringBuilder sb = new StringBuilder("[Interface]\n").append(interfaze.toWgQuickString());
        for (final Peer peer : peers)
            sb.append("\n[Peer]\n").append(peer.toWgQuickString());
        return sb.toString();
    }

    // The settings text a userspace (Go) backend takes: keys in hex, one key=value a line.
    public String toWgUserspaceString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("private_key=").append(interfaze.getKeyPair().getPrivateKey().toHex()).append('\n');
        interfaze.getListenPort().ifPresent(port -> sb.append("listen_port=").append(port).append('\n'));
        // No replace_peers=true line goes ahead of the peers, unlike the library's userspace text.
        for (final Peer peer : peers)
            sb.append(peer.toWgUserspaceString());
        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Config && interfaze.equals(((Config) obj).interfaze) && peers.equals(((Config) obj).peers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(interfaze, peers);
    }

    public static final class Builder {
        private Interface interfaze;
        private final List<Peer> peers = new ArrayList<>();

        public Builder setInterface(final Interface interfaze) {
            this.interfaze = interfaze;
            return this;
        }

        public Builder addPeer(final Peer peer) {
            peers.add(peer);
            return this;
        }

        public Builder parsePeer(final Iterable<? extends CharSequence> lines) throws BadConfigException {
            return addPeer(Peer.parse(lines));
        }

        public Config build() {
            if (interfaze == null)
                throw new IllegalArgumentException("An [Interface] section is required");
            return new Config(this);
        }
    }
}
