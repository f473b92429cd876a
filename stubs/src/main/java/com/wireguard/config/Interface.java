// Stand-in for the WireGuard fork's com.wireguard.config.Interface: the [Interface] section of a tunnel config.
package com.wireguard.config;

import com.wireguard.config.BadConfigException.Location;
import com.wireguard.config.BadConfigException.Reason;
import com.wireguard.config.BadConfigException.Section;
import com.wireguard.crypto.KeyPair;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public final class Interface {
    private final List<InetNetwork> addresses;
    private final List<InetAddress> dnsServers;
    private final List<String> excludedApplications;
    private final KeyPair keyPair;
    private final Optional<Integer> listenPort;
    private final Optional<String> listenAddress;
    private final Optional<Integer> mtu;

    private Interface(final Builder builder) {
        // These lists keep duplicates; the library holds addresses, DNS servers and excluded
        // applications as sets, so a repeated entry is kept once there.
        addresses = Collections.unmodifiableList(new ArrayList<>(builder.addresses));
        dnsServers = Collections.unmodifiableList(new ArrayList<>(builder.dnsServers));
        excludedApplications = Collections.unmodifiableList(new ArrayList<>(builder.excludedApplications));
        keyPair = builder.keyPair;
        listenPort = builder.listenPort;
        listenAddress = builder.listenAddress;
        mtu = builder.mtu;
    }

    public List<InetNetwork> getAddresses() {
        return addresses;
    }

    public List<InetAddress> getDnsServers() {
        return dnsServers;
    }

    public List<String> getExcludedApplications() {
        return excludedApplications;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public Optional<Integer> getListenPort() {
        return listenPort;
    }

    public Optional<String> getListenAddress() {
        return listenAddress;
    }

    public Optional<Integer> getMtu() {
        return mtu;
    }

    String toWgQuickString() {
        final StringBuilder sb = new StringBuilder();
        // PrivateKey is written first here; the library writes Address, DNS and the other lines
        // before the key, so the text order differs.
        sb.append("PrivateKey = ").append(keyPair.getPrivateKey().toBase64()).append('\n');
        listenPort.ifPresent(port -> sb.append("ListenPort = ").append(port).append('\n'));
        listenAddress.ifPresent(address -> sb.append("ListenAddress = ").append(address).append('\n'));
        mtu.ifPresent(value -> sb.append("MTU = ").append(value).append('\n'));
        if (!addresses.isEmpty())
            sb.append("Address = ").append(join(addresses)).append('\n');
        if (!dnsServers.isEmpty())
            sb.append("DNS = ").append(dnsServers.stream().map(InetAddress::getHostAddress)
                    .collect(Collectors.joining(", "))).append('\n');
        if (!excludedApplications.isEmpty())
            sb.append("ExcludedApplications = ").append(join(excludedApplications)).append('\n');
        return sb.toString();
    }

    static String join(final Collection<?> items) {
        return items.stream().map(Object::toString).collect(Collectors.joining(", "));
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Interface))
            return false;
        final Interface other = (Interface) obj;
        return addresses.equals(other.addresses) && dnsServers.equals(other.dnsServers)
                && excludedApplications.equals(other.excludedApplications) && keyPair.equals(other.keyPair)
                && listenPort.equals(other.listenPort) && listenAddress.equals(other.listenAddress)
                && mtu.equals(other.mtu);
    }

    @Override
    public int hashCode() {
        return Objects.hash(addresses, dnsServers, excludedApplications, keyPair, listenPort, listenAddress, mtu);
    }

    public static final class Builder {
        private final List<InetNetwork> addresses = new ArrayList<>();
        private final List<InetAddress> dnsServers = new ArrayList<>();
        private final List<String> excludedApplications = new ArrayList<>();
        private KeyPair keyPair;
        private Optional<Integer> listenPort = Optional.empty();
        private Optional<String> listenAddress = Optional.empty();
        private Optional<Integer> mtu = Optional.empty();

        public Builder parseAddresses(final CharSequence addresses) throws BadConfigException {
            for (final String address : Attribute.split(addresses)) {
                try {
                    this.addresses.add(InetNetwork.parse(address));
                } catch (final IllegalArgumentException e) {
                    throw new BadConfigException(Section.INTERFACE, Location.ADDRESS, Reason.INVALID_VALUE, address);
                }
            }
            return this;
        }

        public Builder parseDnsServers(final CharSequence dnsServers) throws BadConfigException {
            for (final String server : Attribute.split(dnsServers)) {
                try {
                    this.dnsServers.add(InetNetwork.parseAddress(server));
                } catch (final IllegalArgumentException e) {
                    throw new BadConfigException(Section.INTERFACE, Location.DNS, Reason.INVALID_VALUE, server);
                }
            }
            return this;
        }

        public Builder setListenPort(final int listenPort) throws BadConfigException {
            if (listenPort < 0 || listenPort > 65535)
                throw new BadConfigException(Section.INTERFACE, Location.LISTEN_PORT, Reason.INVALID_VALUE,
                        String.valueOf(listenPort));
            // Port 0 is kept as a set port here; the library leaves the listen port unset for 0.
            this.listenPort = Optional.of(listenPort);
            return this;
        }

        public Builder setListenAddress(final String listenAddress) throws BadConfigException {
            try {
                InetNetwork.parseAddress(listenAddress);
            } catch (final IllegalArgumentException e) {
                throw new BadConfigException(Section.INTERFACE, Location.LISTEN_ADDRESS, Reason.INVALID_VALUE,
                        listenAddress);
            }
            this.listenAddress = Optional.of(listenAddress);
            return this;
        }

        // Zero leaves the MTU unset.
        public Builder setMtu(final int mtu) throws BadConfigException {
            if (mtu < 0)
                throw new BadConfigException(Section.INTERFACE, Location.MTU, Reason.INVALID_VALUE, String.valueOf(mtu));
            this.mtu = mtu == 0 ? Optional.empty() : Optional.of(mtu);
            return this;
        }

        public Builder setKeyPair(final KeyPair keyPair) {
            this.keyPair = keyPair;
            return this;
        }

        public Builder excludeApplications(final Collection<String> applications) {
            excludedApplications.addAll(applications);
            return this;
        }

        public Interface build() throws BadConfigException {
            if (keyPair == null)
                throw new BadConfigException(Section.INTERFACE, Location.PRIVATE_KEY, Reason.MISSING_ATTRIBUTE, null);
            return new Interface(this);
        }
    }
}
