/*
 * Sends and receives UDP datagrams through a single socket bound to a chosen port. startListening
 * drops any earlier socket, binds a new one with address reuse, and starts a thread that copies
 * each datagram and passes it to the listener. stop closes the socket, which makes that thread's
 * blocking receive fail and its loop end. sendTo uses whatever socket is current, so datagrams go
 * out from the listening port.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * One UDP socket: startListening binds the local port and hands each datagram to the listener
 * on its own thread; sendTo sends from that same socket (so from the same port).
 */
public class UdpClient {

    public interface UdpListener {
        void onDataReceived(UdpClient client, byte[] data, int length);
    }

    private DatagramSocket socket = null;
    private Thread receiver = null;

    public synchronized boolean startListening(int port, final UdpListener listener) {
        // Closing any earlier socket first frees its port, so calling this twice rebinds instead
        // of leaving two sockets open.
        stop();
        try {
            // Creating the socket unbound (null address) lets address reuse be switched on before
            // bind, where it must be set to take effect.
            final DatagramSocket s = new DatagramSocket(null);
            try {
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(port));
            } catch (Exception e) {
                // A bind failure, such as a port in use, closes the new socket before rethrowing,
                // so the outer catch returns false with nothing left open.
                s.close();
                throw e;
            }
            socket = s;
            receiver = new Thread("UdpClient:" + port) {
                @Override
                public void run() {
                    // One 64 KiB buffer is reused for every receive; that is large enough for any
                    // UDP payload.
                    byte[] buf = new byte[65536];
                    while (!s.isClosed()) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        try {
                            s.receive(p);
                        } catch (java.io.IOException e) {
                            break; // closed by stop()
                        }
                        // The payload is copied to its exact length because buf is overwritten by
                        // the next receive while the listener may still hold data.
                        byte[] data = java.util.Arrays.copyOf(p.getData(), p.getLength());
                        try {
                            if (listener != null) listener.onDataReceived(UdpClient.this, data, data.length);
                        } catch (RuntimeException e) {
                            // one datagram the listener fails on does not end the reception
                            Logger.warn("UdpClient", "listener failed: %s", e);
                        }
                    }
                }
            };
            receiver.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        // The thread is not joined: it ends by itself once the closed socket makes receive throw.
        receiver = null;
    }

    public boolean sendTo(String host, int port, byte[] data) {
        try {
            // A local copy is taken because sendTo is not synchronized; a concurrent stop then
            // cannot null the field between the check and the send. Sending on a closed socket
            // throws and returns false.
            DatagramSocket s = socket;
            if (s == null) return false;
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
