/*
 * Bridges the internal hooks declared by okhttp3.a.a_2 to members of package types, mostly by
 * direct delegation. Its largest method fits a TLS socket to a connection spec: it narrows the
 * socket's enabled cipher suites and protocols, may add the fallback signalling suite, then writes
 * the results back onto the socket.
 */
package okhttp3;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import okhttp3.a.e_2;

final class D extends okhttp3.a.a_2 {
    @Override
    public void a(y.a_2 builder, String line) {
        builder.a(line);
    }
    
    @Override
    public void a(y.a_2 builder, String name, String value) {
        // Adds the pair straight to the builder's list: the name exactly as given and the value
        // with surrounding whitespace trimmed.
        builder.a.add(name);
        builder.a.add(value.trim());
    }

    @Override
    public void a(n connectionSpec, SSLSocket sslSocket, boolean isFallback) {
        // A null h on the spec leaves the socket's own enabled suites unchanged; the same holds
        // for i and protocols below.
        String[] cipherSuitesIntersection = connectionSpec.h != null
                ? e_2.a(j.a_5, sslSocket.getEnabledCipherSuites(), connectionSpec.h)
                : sslSocket.getEnabledCipherSuites();
        String[] tlsVersionsIntersection = connectionSpec.i != null
                ? e_2.a(e_2.o, sslSocket.getEnabledProtocols(), connectionSpec.i)
                : sslSocket.getEnabledProtocols();

        // Find out if socket supports a fallback cipher suite, and if so, add it.
        String[] allSupportedCipherSuites = sslSocket.getSupportedCipherSuites();
        // Searches all supported suites, not just the enabled ones; -1 means the socket lacks the
        // suite, and then nothing is added even when isFallback is true.
        int indexOfFallbackScsv = e_2.a(j.a_5, allSupportedCipherSuites, "TLS_FALLBACK_SCSV");
        if (isFallback && indexOfFallbackScsv != -1) {
            cipherSuitesIntersection = e_2.a(cipherSuitesIntersection, allSupportedCipherSuites[indexOfFallbackScsv]);
        }

        // Create a new spec for these intersections.
        n.a_2 specBuilder = new n.a_2(connectionSpec);
        specBuilder.a(cipherSuitesIntersection);
        specBuilder.b(tlsVersionsIntersection);
        n updatedSpec = specBuilder.a();

        // Enable exactly the cipher suites and versions specified on the new spec.

        String[] tlsVersions = updatedSpec.i;
        // A null array leaves that socket setting untouched; protocols are set before cipher
        // suites.
        if (tlsVersions != null) {
            sslSocket.setEnabledProtocols(tlsVersions);
        }
        String[] cipherSuites = updatedSpec.h;
        if (cipherSuites != null) {
            sslSocket.setEnabledCipherSuites(cipherSuites);
        }
    }

    @Override
    public boolean a(a_2 a, a_2 b) {
        return a.a(b);
    }

    @Override
    public Socket a(m connectionPool, a_2 address, okhttp3.a.b.g streamAllocation) {
        return connectionPool.a(address, streamAllocation);
    }

    @Override
    public okhttp3.a.b.c_2 a(m connectionPool, a_2 address, okhttp3.a.b.g streamAllocation,
                                          P route) {
        return connectionPool.a(address, streamAllocation, route);
    }

    @Override
    public okhttp3.a.b.d a(m pool) {
        return pool.f;
    }

    @Override
    public void b(m pool, okhttp3.a.b.c_2 connection) {
        pool.b(connection);
    }

    @Override
    public boolean a(m pool, okhttp3.a.b.c_2 connection) {
        return pool.a(connection);
    }

    @Override
    public int a(M.a_2 builder) {
        return builder.c;
    }

    @Override
    public IOException a(f call, IOException ioe) {
        // Throws ClassCastException when call is not a G.
        return ((G)call).a(ioe);
    }

}
