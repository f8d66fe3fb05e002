/*
 * Wraps the platform's default TLS socket factory so that every socket it returns, whichever
 * createSocket overload is used, passes through one helper that limits SSL sockets to TLSv1.1 and
 * TLSv1.2. It also builds the default X509 trust manager for callers, and forwards cipher-suite
 * queries to the same delegate.
 */
package com.zoho.gc.gc_base

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * This class ensures every socket created by this SSLSocketFactory has the TLSv1.1 and TLSv1.2 protocols enabled.
 */
class TlsSocketFactory : SSLSocketFactory() {

    private val delegate: SSLSocketFactory
    private val trustManager: X509TrustManager

    init {
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers, trust managers and random source make the context fall back to the
        // provider defaults.
        sslContext.init(null, null, null)
        delegate = sslContext.socketFactory

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore selects the platform's default trust store; the first manager is cast to
        // X509TrustManager, and the cast throws if it is some other type.
        trustManagerFactory.init(null as KeyStore?)
        trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager
    }

    fun getTrustManager(): X509TrustManager {
        return trustManager
    }

    override fun createSocket(): Socket {
        return enableTlsProtocols(delegate.createSocket())
    }

    override fun createSocket(host: String, port: Int): Socket {
        return enableTlsProtocols(delegate.createSocket(host, port))
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTlsProtocols(delegate.createSocket(host, port))
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket{
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort))
    }

    /**
     * Layers TLS over the already open socket s; autoClose decides whether closing the returned
     * socket also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    companion object {
        private fun enableTlsProtocols(socket: Socket): Socket {
            if (socket is SSLSocket) {
                // Replaces the enabled list outright, so only these two versions can be
                // negotiated; a socket that is not an SSLSocket is returned untouched.
                socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
            }
            return socket
        }
    }
}
