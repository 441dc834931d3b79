/*
 * Plays queued PCM chunks through a SourceDataLine on a background thread. The constructor opens
 * the line, and start launches run and then starts the line. push appends a chunk to the shared
 * list and wakes the thread, which takes chunks in order and writes them to the line. A null chunk
 * ends the loop, after which the line is drained and released. pause and resume stop and restart
 * the line and leave the queue alone.
 */
package ralmevel;

import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HciSoundPlayer implements Runnable {


	private static Log log = LogFactory.getLog(HciSoundPlayer.class);
	
	private boolean isPlay = true;

	private AudioFormat audioFormat;

	private SourceDataLine m_line = null;


	/**
	 * Queue of byte arrays shared by pushing callers and the playback thread, guarded by its own
	 * monitor; a null entry marks the end.
	 */
	private List pcmData = null;
	
	private Thread m_thread = null;


	/**
	 * Before start, m_thread is null; the resulting exception is caught and logged.
	 */
	public void join() {
		try {
			m_thread.join();
		} catch (Exception e) {
			log.error(e);
		}
	}

	public void setIsPlay(boolean play) {
		isPlay = play;
	}

	private HciSoundPlayer() {

		log.info("[HciSoundPlayer()]");

	}

	public HciSoundPlayer(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian) throws HciException {
		pcmData = new LinkedList();
		audioFormat = new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);



		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);

		try {
			m_line = (SourceDataLine) AudioSystem.getLine(info);
			m_line.open(audioFormat, m_line.getBufferSize());
			
		} catch (LineUnavailableException e) {
			
			log.error(e);
			throw new HciException(e);
		}catch(Exception e) {
			log.error(e);
			throw new HciException(e);
        }
	}

	public void push(byte[] in) {
		synchronized (pcmData) {
			pcmData.add(in);
			pcmData.notify();
		}
	}

	public void run() {
		byte[] data = null;
		// isPlay is checked only between entries, so setIsPlay(false) takes effect after the next
		// queued entry is handled.
		while (isPlay) {
            try {
                synchronized (pcmData) {
                    // The 30-second timeout only bounds each wait. The thread keeps waiting while
                    // the queue is empty and leaves only when an entry arrives.
                    while(pcmData.size() == 0){
                        try {
                            pcmData.wait(30000);
                        
                        } catch (InterruptedException e) {
                            
                            log.error(e);
                        }
                    }
                    data = (byte[]) pcmData.remove(0);
                }
                
                // write blocks until the line has taken the whole chunk, so while paused the
                // thread stops here once the line's buffer is full.
                if(data != null)
                    m_line.write(data, 0, data.length);
                else
                    break;
            
            } catch(Exception e)
            {
                log.error(e);
                break;
            }
		}
		
		// Draining first lets the queued tail finish playing before stop flushes and closes the
		// line. After a stop from outside, the line is already gone.
		if (m_line != null)
			m_line.drain();
		stop();
	}

	public void start() {
	    if(m_thread != null && m_thread.isAlive()) 
	    {
	        log.error("WARNING: old thread still running!!");
	    }
	    
		
	    
		log.info("[startPlaying]");
		m_thread = new Thread(this);
		m_thread.start();
		m_line.start();
	}

	/**
	 * Clears the queue and nulls m_line, so start, pause and resume afterwards throw
	 * NullPointerException. The end marker it queues wakes a thread waiting for data.
	 */
	protected void stop() {
		if (m_line != null) {
			
		    m_line.flush();		    
		    m_line.stop();
		    m_line.close();		    
		    
		    
		}

		pcmData.clear();
		isPlay = false;
		m_line = null;
		push(null);
	}

	public void pause() {
		m_line.stop();
	}

	public void resume() {
		m_line.start();
	}
}
