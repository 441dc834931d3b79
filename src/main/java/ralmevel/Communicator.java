/*
 * Holds one TCP client socket and moves text and raw bytes over it. connect opens the socket and
 * sets both timeouts. sendMessage and receiveMessage throw a bare IOException unless state is
 * CONNECTED, and close does nothing in any other state. Reads come in four forms: one line,
 * everything up to end of stream, an exact byte count, or everything up to end of stream written
 * to a file. All four share the socket's input stream, so bytes one form consumes are gone for the
 * next.
 */
package ralmevel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Communicator {

    /**
     * The connection states are the distinct bit values 1, 2, 4 and 8. They are declared per
     * instance rather than static, and state holds exactly one of them.
     */
    public final int NOT_CONNECTED = 1;

    public final int CONNECTING = 2;

    public final int CONNECTED = 4;

    public final int CLOSING = 8;
    
    
    /**
     * Total number of zero-byte reads the readData methods accept before giving up with an
     * IOException.
     */
    public static final int INTPUTSTREAM_READ_RETRY_COUNT  = 10;

    /**
     * Chunk size in bytes for file sends and for stream reads.
     */
    public static final int MAXBUFFER = 4096;
    

    private Socket socket = null;

    private InputStream in = null;

    private OutputStream out = null;


    private int state = NOT_CONNECTED;

    Communicator() {
        super();
    }

    /**
     * Runs only from NOT_CONNECTED; in any other state the call returns without doing anything.
     * Both timeouts are given in seconds and multiplied by 1000, so 5 becomes 5000 ms, and 0 means
     * no timeout in the Socket API. A failure while connecting or configuring puts state back to
     * NOT_CONNECTED and rethrows, so a later connect can try again.
     */
    public void connect(String host, int portNo, int connection_timeout, int read_timeout) throws IOException {
        if (state == NOT_CONNECTED) {
            try {
                state = CONNECTING;

                SocketAddress socketAddress = new InetSocketAddress(host, portNo);

                socket = new Socket();
                socket.connect(socketAddress, connection_timeout * 1000);

                socket.setSoTimeout(read_timeout * 1000);

                in = socket.getInputStream();
                out = socket.getOutputStream();

                state = CONNECTED;

            } catch (IOException ex) {
                state = NOT_CONNECTED;
                throw ex;
            }
        }

    }

    /**
     * Encodes with the platform default charset, writes without flushing and adds no line end.
     */
    public void sendMessage(String msg) throws IOException {
        if (state == CONNECTED) {
            out.write(msg.getBytes());
        } else
            throw new IOException();
    }

    public void sendMessage(byte[] msg) throws IOException {
        if (state == CONNECTED) {
            out.write(msg);
        } else
            throw new IOException();
    }

    /**
     * Copies a local file to the socket in chunks of up to MAXBUFFER bytes, flushing after each
     * chunk. It does not check state and writes to out directly, so it needs a prior successful
     * connect. The local stream shadows the socket input field and is closed in finally even when
     * the copy fails.
     */
    public void sendStream(String file) throws IOException {

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));

            byte[] buf = new byte[MAXBUFFER];
            int n = 0;
            while ((n = in.read(buf, 0, MAXBUFFER)) > 0) {
                out.write(buf, 0, n);

                out.flush();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                }
        }

    }

    /**
     * Returns the next line without its line-end characters, or null once the stream has ended
     * with nothing read.
     */
    public String receiveMessage() throws IOException {

        if (state == CONNECTED) {
            
            return readLine();
        } else
            throw new IOException();
    }

    /**
     * In this do-while, continue jumps to the loop test. After '\r' or a zero byte the test b !=
     * '\n' is true and reading goes on; after '\n' it is false and the loop ends. Input "ab\r\n"
     * gives "ab", and "ab" followed by end of stream also gives "ab". Null comes back only when
     * end of stream arrives before any byte is kept.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int b;
        boolean eof = false;
        do {
            b = in.read();

            if (b == -1) {
                eof = true;
                break;
            }
            if (b == '\r') {
                continue;
            }
            if (b == '\n' || b == 0){
                continue;
            }
            bout.write((byte) b);
        } while (b != '\n');
        bout.flush();
        if (eof && bout.size() == 0)
            return null;

        // Decodes with the platform default charset.
        return bout.toString();

    }

    /**
     * Reads until the peer closes its side and returns everything received; with a read timeout
     * set, a silent peer makes the read throw instead. Zero-byte reads count toward
     * INTPUTSTREAM_READ_RETRY_COUNT, and later successful reads do not reset the count.
     */
    public byte[] readData() throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[MAXBUFFER];
        int n = 0;
        int read_retry_count = 0;
        
        while ((n = in.read(buf)) != -1) {
            if (n > 0) {
                bout.write(buf, 0, n);
            } else if (n == -1) {
                break;
            } else {
                 read_retry_count++;
                 if(read_retry_count >= INTPUTSTREAM_READ_RETRY_COUNT)
                     throw new IOException("inputstream-read-retry-count( " + INTPUTSTREAM_READ_RETRY_COUNT + ") exceed !");
            }
        }
        bout.flush();
        return bout.toByteArray();
    }
    /**
     * Reads exactly len bytes and never requests more than are still missing, so the bytes after
     * them stay in the stream. For len 10000 the requests are 4096, 4096 and 1808 when each read
     * fills its request. End of stream before len bytes throws, and a len of 0 or less returns an
     * empty array.
     */
    public byte[] readData(int len) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int bcount = 0;
        byte[] buf = new byte[MAXBUFFER];
        int n = 0;
        int tempLen = 0;
        int read_retry_count = 0;
        while (bcount < len) {
            tempLen = len - bcount < MAXBUFFER ? len - bcount: MAXBUFFER;
            n = in.read(buf, 0, tempLen );
            if (n > 0) {
                bcount += n;
                bout.write(buf, 0, n);
            } else if (n == -1) {
                throw new IOException("inputstream has returned an unexpected EOF");
            } else{
                read_retry_count++;
                if(read_retry_count >= INTPUTSTREAM_READ_RETRY_COUNT)
                    throw new IOException("inputstream-read-retry-count( " + INTPUTSTREAM_READ_RETRY_COUNT + ") exceed !");
            }
        }
        bout.flush();
        return bout.toByteArray();

    }

    /**
     * Writes everything up to end of stream into the file at path, replacing any existing content,
     * with the same zero-read limit as readData().
     */
    public void readData(String path) throws IOException {

        FileOutputStream fos = null;
        DataOutputStream dos = null;

        byte[] buf = new byte[MAXBUFFER];
        int n = 0;
        int read_retry_count = 0;
        try {

            File file = new File(path);
            fos = new FileOutputStream(file);
            dos = new DataOutputStream(fos);

            while ((n = in.read(buf)) != -1) {
               
                if (n > 0) {
                    dos.write(buf, 0, n);
                } else if (n == -1) {
                    break;
                } else {
                     read_retry_count++;
                     if(read_retry_count >= INTPUTSTREAM_READ_RETRY_COUNT)
                         throw new IOException("inputstream-read-retry-count( " + INTPUTSTREAM_READ_RETRY_COUNT + ") exceed !");
                }

            }
            // Closing here passes close failures to the caller; the finally block closes again,
            // ignores errors and covers the exception path.
            dos.close();
            fos.close();

        } catch (IOException e) {

            throw e;

        } finally {
            if (dos != null)
                try {
                    dos.close();
                } catch (Exception e) {
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                }
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Returns -1 when no socket exists, because the resulting NullPointerException is caught.
     */
    public int getLocalPort() {
        try {
            return socket.getLocalPort();
        } catch (Exception e) {
            return -1;
        }

    }

    /**
     * Only a CONNECTED instance is closed. State reads CLOSING while the streams and socket are
     * closed, and becomes NOT_CONNECTED only if none of those closes throws.
     */
    public void close() throws IOException {
        if (state == CONNECTED) {
            state = CLOSING;
            if (out != null)
                out.close();

            if (in != null)
                in.close();

            if (socket != null)
                socket.close();

            state = NOT_CONNECTED;
        }
    }

    /**
     * Closes the socket, which closes its streams, then drops the references and leaves state
     * unchanged.
     */
    public void reset() {
        if (socket != null)
            try {
                socket.close();
            } catch (IOException e) {
            }
        in = null;
        out = null;
        socket = null;
    }
}
