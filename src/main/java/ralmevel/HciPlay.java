/*
 * Plays raw PCM from a file, a byte array or a sequence of chunks, always as one channel, signed
 * and little-endian, at the caller's rate and sample size. Each path creates and starts an
 * HciSoundPlayer, pushes data onto its queue and finishes with a null push. The null tells the
 * player's thread to drain and close the line. A play call returns once its data is queued;
 * joinPlay waits for playback to end, and stop cuts it short.
 */
package ralmevel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each play call builds a new HciSoundPlayer, replacing any previous one without stopping it.
 */
public class HciPlay {

    private static Log log = LogFactory.getLog(HciPlay.class);

    private HciSoundPlayer player = null;
    
    /**
     * Values for playStream's state argument, used in the order START, then any number of PROCESS
     * calls, then END.
     */
    public static final int WAVE_STREAM_START       = 0;
    public static final int WAVE_STREAM_PROCESS     = 1;
    public static final int WAVE_STREAM_END         = 2;

    public HciPlay() {
        log.info("[HciPlay()]");
    }

    public void playFile(String soundFile, int samplingRate, int sampleSizeInBits) throws HciException {
        playFile(new File(soundFile), samplingRate, sampleSizeInBits);
    }

    public void playBuf(byte [] buf, int samplingRate, int sampleSizeInBits) throws HciException
    {
        try {
            log.info("[playBuf]");
            player = new HciSoundPlayer(samplingRate, sampleSizeInBits, 1, true, false);
            player.start();

            player.push(buf);
            
            // The null entry is the end marker that lets playback finish and release the line.
            player.push(null);

        } catch (Exception e) {
            log.error(e);
            throw new HciException(e);
        }
    }
    
    public void playFile(File soundFile, int samplingRate, int sampleSizeInBits) throws HciException {
        FileInputStream fis = null;
        DataInputStream dis = null;

        try {
            log.info("[playFile]");
            fis = new FileInputStream(soundFile);
            dis = new DataInputStream(new BufferedInputStream(fis));
            // The buffer is the size of the whole file, so one read normally takes all of it and
            // the next returns -1.
            byte[] b = new byte[(int) soundFile.length()];
            player = new HciSoundPlayer(samplingRate, sampleSizeInBits, 1, true, false);
            player.start();

            while (dis.read(b) > 0) {
                player.push(b);
            }

            player.push(null);

            dis.close();
            fis.close();
        } catch (IOException e) {
            log.error(e);
            throw new HciException(e);
        } finally {
            if (dis != null)
                try {
                    dis.close();
                } catch (Exception e) {
                }
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception e) {
                }
        }
    }
    
    /**
     * Unknown state values are ignored. PROCESS or END before any START throws
     * NullPointerException because player is still null.
     */
    public void playStream(byte[] wave, int samplingRate, int sampleSizeInBits, int state) throws HciException {

        switch (state) {
        case WAVE_STREAM_START:
            player = new HciSoundPlayer(samplingRate, sampleSizeInBits, 1, true, false);
            player.start();
            break;

        case WAVE_STREAM_PROCESS:
            player.push(wave);
            break;

        case WAVE_STREAM_END:
            player.push(null);
            break;
        }

    }

    public void stop() {
        if (player != null)
            player.stop();
    }

    /**
     * Needs an earlier play call; before one, player is null.
     */
    public void joinPlay() {
        player.join();
    }
}
