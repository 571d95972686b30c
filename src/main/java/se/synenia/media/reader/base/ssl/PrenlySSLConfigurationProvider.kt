/*
 * Builds a TLS socket factory and its X509 trust manager from the platform's default trust store,
 * so a client can be given both as a matching pair.
 */
package se.synenia.media.reader.base.ssl

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The TLS set-up of the REST client: the platform's default trust store.
 */
class PrenlySSLConfigurationProvider {
    /**
     * Passing a null KeyStore to init loads the system default trust store; first() throws if no
     * X509 manager is returned.
     */
    val trustManager: X509TrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }
        .trustManagers.filterIsInstance<X509TrustManager>().first()

    val sslSocketFactory: SSLSocketFactory = SSLContext.getInstance("TLS")
        .apply { init(null, arrayOf(trustManager), null) }
        .socketFactory
}
