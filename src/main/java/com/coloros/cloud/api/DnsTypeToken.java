/*
 * Gson type token whose getType() yields GetDnsProtocol, for parsing that reply.
 */
package com.coloros.cloud.api;

import com.coloros.cloud.protocol.dns.GetDnsProtocol;
import com.google.gson.reflect.TypeToken;

final class DnsTypeToken extends TypeToken<GetDnsProtocol> {
}
