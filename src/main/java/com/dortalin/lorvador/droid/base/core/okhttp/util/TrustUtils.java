/*
 * Builds a TLS SSLContext from two optional parts and returns its socket factory. The first is a
 * trust store made in memory from X.509 certificate streams. The second is a client key store
 * loaded from a BKS stream. A missing part yields null managers, so SSLContext.init uses the
 * platform default for that side. Any failure is rethrown as IllegalStateException.
 */
package com.dortalin.lorvador.droid.base.core.okhttp.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL socket factories for custom certificates.
 */
public class TrustUtils {

    /**
     * A factory that trusts only the given X.509 certificates (or the system's when none are given)
     * and, when bksFile is given, presents the client key from that BKS key store.
     *
     * @param certificates server certificates to trust; the streams are closed
     * @param bksFile      client key store (BKS), or null
     * @param password     the key store's password, or null
     */
    public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManager[] trustManagers = prepareTrustManager(certificates);
            KeyManager[] keyManagers = prepareKeyManager(bksFile, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key or trust managers make init fall back to the installed defaults, and the
            // null SecureRandom lets the platform choose one.
            sslContext.init(keyManagers, trustManagers, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Every checked failure is wrapped, such as an unreadable certificate or a wrong key
            // store password.
            throw new IllegalStateException("can not create the SSL socket factory", e);
        }
    }

    private static TrustManager[] prepareTrustManager(InputStream... certificates) throws Exception {
        if (certificates == null || certificates.length <= 0) {
            return null;
        }
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty key store in memory, so only the certificates added below
        // are trusted, not the system ones.
        keyStore.load(null);
        int index = 0;
        for (InputStream certificate : certificates) {
            // The aliases are the positions "0", "1" and so on, which gives each certificate its
            // own entry.
            String alias = Integer.toString(index++);
            try {
                Certificate cert = certificateFactory.generateCertificate(certificate);
                keyStore.setCertificateEntry(alias, cert);
            } catch (Exception e) {
                // index has already moved past the failing stream, so this loop closes only the
                // streams not yet reached. For example, with three streams where stream 1 fails,
                // index is 2, so stream 2 is closed here. Stream 1 is closed by the finally below,
                // and stream 0 was closed in its own pass.
                for (int i = index; i < certificates.length; i++) {
                    closeQuietly(certificates[i]);
                }
                throw e;
            } finally {
                closeQuietly(certificate);
            }
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return trustManagerFactory.getTrustManagers();
    }

    private static KeyManager[] prepareKeyManager(InputStream bksFile, String password) throws Exception {
        // A client key is presented only when both a stream and a password are given.
        if (bksFile == null || password == null) {
            return null;
        }
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password unlocks both the store and the private keys in it.
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } finally {
            // The key store stream is closed whether loading succeeds or throws.
            closeQuietly(bksFile);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            // Close failures are ignored so they cannot hide the result or the original exception.
            in.close();
        } catch (IOException ignored) {
        }
    }
}
