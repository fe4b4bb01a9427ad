/*
 * Decorates another SSLSocketFactory. Cipher suite queries go straight to the delegate, and every
 * createSocket overload delegates and then turns on SO_KEEPALIVE through keepAlive before
 * returning the socket.
 */
package jaltenix.css.oracle.cloud.environment.bi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory so that every socket it creates has TCP keep-alive on, which keeps a
 * long-running report download from being dropped by idle timeouts along the way.
 */
public class KeepAliveSSLSocketFactory extends SSLSocketFactory {

    /**
     * All TLS settings come from this delegate; this class adds only the keep-alive flag.
     */
    private final SSLSocketFactory mDelegate;

    public KeepAliveSSLSocketFactory(SSLSocketFactory pDelegate) {
        mDelegate = pDelegate;
    }

    /**
     * Sets keep-alive before the socket is handed out; a SocketException from setKeepAlive reaches
     * the caller as the declared IOException.
     */
    private Socket keepAlive(Socket pSocket) throws IOException {
        pSocket.setKeepAlive(true);
        return pSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // Covers callers that create the socket first and connect it later; the flag is set before
        // the connect.
        return keepAlive(mDelegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket pSocket, String pHost, int pPort, boolean pAutoClose) throws IOException {
        // Layers TLS over an existing socket; pAutoClose decides whether closing the TLS socket
        // also closes pSocket, and keep-alive is set on the returned layered socket.
        return keepAlive(mDelegate.createSocket(pSocket, pHost, pPort, pAutoClose));
    }

    @Override
    public Socket createSocket(String pHost, int pPort) throws IOException {
        return keepAlive(mDelegate.createSocket(pHost, pPort));
    }

    @Override
    public Socket createSocket(String pHost, int pPort, InetAddress pLocalHost, int pLocalPort) throws IOException {
        return keepAlive(mDelegate.createSocket(pHost, pPort, pLocalHost, pLocalPort));
    }

    @Override
    public Socket createSocket(InetAddress pHost, int pPort) throws IOException {
        return keepAlive(mDelegate.createSocket(pHost, pPort));
    }

    @Override
    public Socket createSocket(InetAddress pAddress, int pPort, InetAddress pLocalAddress, int pLocalPort) throws IOException {
        return keepAlive(mDelegate.createSocket(pAddress, pPort, pLocalAddress, pLocalPort));
    }
}
