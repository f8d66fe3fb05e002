/*
 * Wraps an existing SSLSocketFactory so that every socket it hands out is limited to the TLSv1.2
 * protocol. Each overridden createSocket overload passes its arguments straight to the delegate,
 * then sends the result through patch, which changes only the enabled protocols. Cipher suite
 * queries go to the delegate unchanged, so the wrapper limits the protocol version and nothing
 * else.
 */
package com.zoho.desk.image

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * A socket factory that enables TLS v1.2.
 */
internal class Tls12SocketFactory(val delegate: SSLSocketFactory) : SSLSocketFactory() {
    /**
     * Layers TLS over an already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return patch(delegate.createSocket(s, host, port, autoClose))
    }

    /**
     * Cipher suites come from the delegate as they are; only the protocol list is changed by this
     * class.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return patch(delegate.createSocket(host, port))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return patch(delegate.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return patch(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return patch(delegate.createSocket(address, port, localAddress, localPort))
    }

    /**
     * Only SSLSocket results are changed; any other socket is returned as it came. Setting
     * enabledProtocols to the one-entry array turns off every other protocol version on that
     * socket.
     */
    private fun patch(s: Socket): Socket {
        if (s is SSLSocket) {
            s.enabledProtocols = TLS_V12_ONLY
        }
        return s
    }

    companion object {
        /**
         * Shared by every patched socket; it holds exactly one entry.
         */
        private val TLS_V12_ONLY = arrayOf("TLSv1.2")
    }
}
