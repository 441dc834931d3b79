/*
 * Captures audio from a TargetDataLine on its own thread and hands it out in frames of a chosen
 * size. The constructor builds the format and opens the line. startRecording launches run, which
 * appends 1600-byte blocks to the shared buffer and notifies a waiting reader. getNextFrame
 * removes bytes from the front of that buffer, under the same lock. stopRecording ends the loop,
 * then closes and reopens the line so the instance can start again.
 */
package ralmevel;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HciRecord implements Runnable {

	private static Log log = LogFactory.getLog(HciRecord.class);

	private static final int BUFFERSIZE = 1600;
	
	/**
	 * Starting from empty, the buffer holds 160000 bytes after 100 blocks and 161600 after the
	 * 101st. On the next block it is emptied first, so only that newest 1600 bytes remain and
	 * older unread audio is lost.
	 */
	private static final int MAX_BUFFER_SIZE = 160000;

	private TargetDataLine m_line;

	private ByteArrayOutputStream bout;

	private volatile boolean m_bRecording ;

	private int readMark;

	private AudioFormat audioFormat;
    
    private Thread m_thread = null;
    
	private HciRecord() {
		log.info("[HciRecord()]");
		bout = new ByteArrayOutputStream();
		m_bRecording = false;

	}

	public HciRecord(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian) throws Exception{
		this();
		audioFormat = new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
		initAudioInputStream();
	}


	/**
	 * Returns null when nsize exceeds BUFFERSIZE. If too few bytes are buffered, it waits once for
	 * the capture thread's notify; each notify follows a 1600-byte write, as many bytes as the
	 * largest allowed nsize. It then hands out the first nsize bytes and keeps the rest: with 2000
	 * bytes buffered and nsize 320, the caller gets bytes 0-319 and 1680 remain.
	 */
	public byte[] getNextFrame(int nsize) throws HciException{

		if (nsize > BUFFERSIZE)
			return null;

		byte[] t = new byte[nsize];
		synchronized (bout) {
			if (bout.toByteArray().length == 0
					|| bout.toByteArray().length < (this.readMark + nsize)) {
				try {
					bout.wait();
				} catch (Exception e) {
					log.error(e);
				}
			}

			byte[] m = bout.toByteArray();

			try {
				BufferedInputStream byteArrayInputStream = new BufferedInputStream(new ByteArrayInputStream(m));
				byteArrayInputStream.read(t, 0, nsize);
				byteArrayInputStream.close();
			} catch (Exception e) {
				log.error(e);
			}
			bout.reset();
			bout.write(m, nsize, m.length - nsize);
		}

		return t;
	}

	public void startRecording() throws HciException {
		start();
	}

	/**
	 * Old audio is cleared before the capture thread begins, and the line is started before the
	 * thread, since a read from a stopped line returns no bytes.
	 */
	private void start() throws HciException{
	    
	    if(m_thread != null && m_thread.isAlive()) 
	    {
	        log.error("WARNING: old thread still running!!");
	    }
	    
		log.info("[startRecording]");
		this.bout.reset();
		m_line.start();
		m_thread = new Thread(this);
		m_thread.start();
	}

	/**
	 * The line is stopped, closed and reopened only while the capture loop is running; the buffer
	 * is cleared either way. Clearing the flag makes run exit after its current read.
	 */
	public void stopRecording() throws HciException {

		log.info("[stopRecording()]");
		if (m_bRecording) {
				m_bRecording = false;

				if (m_line != null) {
					m_line.stop();
					m_line.flush();
					m_line.close();
				}
				initAudioInputStream();
		}

		synchronized (bout) {
			bout.reset();
		}

	}
	

	private void initAudioInputStream() throws HciException {

		if (m_line == null) {
			createLine();
			openLine();
		} else {
			m_line.close();
			openLine();
		}
	}

	private void createLine() throws HciException{
		DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);

		try {
			m_line = (TargetDataLine) AudioSystem.getLine(info);

		} catch (LineUnavailableException ex) {
			throw new HciException(ex);
		}
	}

	private void openLine() throws HciException{
		if (m_line == null)
			return;
		try {
			m_line.open(audioFormat);

		} catch (LineUnavailableException ex) {
			throw new HciException(ex);
		}
	}

	protected void finalize() throws Throwable {
		if (bout != null)
			bout.close();
		super.finalize();
	}

	/**
	 * The flag is set here, on the capture thread. Each pass blocks in read until the block is
	 * filled or the line is stopped or closed.
	 */
	public void run() {

		m_bRecording = true;
		try {
			byte[] abBuffer = new byte[BUFFERSIZE];

			while (m_bRecording) {
				m_line.read(abBuffer, 0, BUFFERSIZE);

				synchronized (bout) {

					if(bout.size() > MAX_BUFFER_SIZE)
						bout.reset();
					
					bout.write(abBuffer, 0, BUFFERSIZE);

					log.debug("run() [SIZE = " + bout.size() + "]");

					bout.notify();
				}
			}

		} catch (Exception e) {
			log.error(e);
		}

		log.info("[RUN() Terminated...]");

	}
}
