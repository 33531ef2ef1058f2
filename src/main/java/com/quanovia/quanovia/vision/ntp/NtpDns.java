/*
 * Lazily created singleton whose construction replaces dnsjava's global default Lookup resolver.
 * The replacement is an ExtendedResolver built from the previous default plus one SimpleResolver
 * per address returned by Welrevik.getNtpDnsResolvers; addresses that fail to build a
 * SimpleResolver are dropped. lookup then resolves an NTP host name through the Address class and
 * keeps only the IPv4 results.
 */
package com.quanovia.quanovia.vision.ntp;

import com.quanovia.quanovia.utils.Welrevik;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class NtpDns {

    private static NtpDns singleton;

    private NtpDns() {
        init();
    }

    /**
     * Only the first call builds the instance and runs init, so the global resolver is replaced
     * once. Later calls reuse that instance.
     */
    public static NtpDns getInstance() {
        if (singleton == null) {
            singleton = new NtpDns();
        }
        return singleton;
    }

    /**
     * Keeps IPv4 addresses in the order getAllByName returns them. A host that has only IPv6
     * addresses yields an empty list, and resolution exceptions propagate to the caller.
     */
    public List<InetAddress> lookup(String ntpServer) throws Exception {
        List<InetAddress> addresses = new ArrayList<>();
        for (InetAddress inetAddress : Address.getAllByName(ntpServer)) {
            if (Address.familyOf(inetAddress) == Address.IPv4) addresses.add(inetAddress);
        }
        return addresses;
    }

    private void init() {
        // getResolver returns null when a SimpleResolver cannot be built, so entries may be null
        // here.
        // The fallback resolvers after the system's are a setting of the environment
        // (Welrevik.getNtpDnsResolvers).
        List<Resolver> resolvers = new ArrayList<>();
        resolvers.add(Lookup.getDefaultResolver());
        for (String ip : Welrevik.getNtpDnsResolvers()) {
            resolvers.add(getResolver(ip));
        }

        // Despite its name, badResolvers collects only the non-null resolvers, keeping the system
        // default first.
        List<Resolver> badResolvers = new ArrayList<>();
        for (Resolver resolver : resolvers) {
            if (resolver != null) badResolvers.add(resolver);
        }
        // If building the ExtendedResolver throws, the exception is ignored and the earlier
        // default resolver stays in effect.
        try {
            Lookup.setDefaultResolver(new ExtendedResolver(badResolvers.toArray(new Resolver[0])));
        } catch (Exception e) {
        }
    }

    private Resolver getResolver(String ip) {
        Resolver resolver = null;
        try {
            resolver = new SimpleResolver(ip);
        } catch (Exception e) {
        }
        return resolver;
    }
}
