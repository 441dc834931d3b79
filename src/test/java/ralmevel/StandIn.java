package ralmevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

/**
 * Starts a server stand-in of stubs/ as the README does, "java stubs/X.java PORT", on a free
 * loopback port, and ends it on close.
 */
class StandIn implements AutoCloseable {

    final int port;

    private final Process process;

    StandIn(String source) throws Exception {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, source, String.valueOf(port)).inheritIO().start();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    /** 16-bit little-endian mono samples of a tone: period samples a cycle, at the given amplitude. */
    static byte[] tone(int bytes, int period, int amplitude) {
        byte[] pcm = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            int s = (int) Math.round(amplitude * Math.sin(2 * Math.PI * (i % period) / period));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
