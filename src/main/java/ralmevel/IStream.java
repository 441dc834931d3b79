/*
 * Callback that receives stream chunks as StreamInfo, with three state codes for ongoing data,
 * normal end and stop.
 */
package ralmevel;

public interface IStream
{
    public final static int STREAM_PROCESSING = 0;
    
    public final static int STREAM_END = 1;
    
    public final static int STREAM_STOP = 2;
    
    public void getStreamData(StreamInfo streamInfo);
    
    
}
