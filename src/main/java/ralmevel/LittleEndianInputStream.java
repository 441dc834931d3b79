package ralmevel;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads 16-bit little-endian samples, as WaveformPanel takes them from PCM data.
 */
public class LittleEndianInputStream {

    private InputStream in;

    public LittleEndianInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Throws EOFException when fewer than two bytes are left.
     */
    public short readLEShort() throws IOException {
        int lo = in.read();
        int hi = in.read();
        if (lo < 0 || hi < 0)
            throw new EOFException();
        return (short) ((hi << 8) | lo);
    }

    public void close() throws IOException {
        in.close();
    }
}
