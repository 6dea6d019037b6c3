package com.qiniu.android.dns;

/**
 * Stand-in for the third-party HTTP-DNS resolver the cloud disk client can be given. The client is
 * only ever built without one (null) and resolves through the system DNS, so this type has no
 * members.
 */
public final class DnsManager {
    private DnsManager() {
    }
}
