/*
 * Carries one chunk of stream data for IStream.getStreamData: a byte buffer, a size, a state and a
 * mark list.
 */
package ralmevel;

import java.util.List;

public class StreamInfo
{
    private List mark;
    
    public List getMark() {
        return mark;
    }

    public void setMark(List mark) {
        this.mark = mark;
    }
    
    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * Stored apart from the buffer and never derived from its length, so callers setting one must
     * keep the other in step.
     */
    public long getBufSize() {
        return bufSize;
    }

    public void setBufSize(long bufSize) {
        this.bufSize = bufSize;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }
    private byte[] buffer = null;
    
    private long bufSize = 0;
    
    private long state = 0;
}
