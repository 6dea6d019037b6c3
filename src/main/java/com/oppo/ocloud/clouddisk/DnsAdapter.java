package com.oppo.ocloud.clouddisk;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Host lookup of the cloud disk client: the system resolver, for the hosts that the settings and
 * PreProcessManager hand out.
 */
class DnsAdapter implements Dns {
    final CloudDiskSyncClient client;

    DnsAdapter(CloudDiskSyncClient client) {
        this.client = client;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
