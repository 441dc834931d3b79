/*
 * Drives AsrLib against the server that StandIn starts from stubs/AsrServer.java: one server for
 * the class, and a fresh connection with an open recognizer for each test. That server keeps its
 * words, threshold and utterance per connection, so no test sees another's settings. It scores
 * audio by the share of 320-byte blocks whose mean absolute sample exceeds 500 and names the first
 * two words, so every expected result below follows from the audio.
 */
package ralmevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsrLibTest {

    static StandIn server;

    /**
     * 5000 samples at amplitude 10000 with a 40-sample period: each 160-sample block holds four
     * whole periods, with a mean absolute value near 6366. All 31 full blocks are loud, so the
     * score is 100 and the second candidate gets half of it, 50.
     */
    static final byte[] LOUD = StandIn.tone(10000, 40, 10000);

    /**
     * All zeros: no block is loud, so the score is 0, below the threshold of 50.
     */
    static final byte[] SILENCE = new byte[10000];

    AsrLib asr;

    @BeforeAll
    static void startServer() throws Exception {
        server = new StandIn("stubs/AsrServer.java");
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    @BeforeEach
    void open() throws Exception {
        asr = new AsrLib();
        asr.ASR_SVC_OPEN("127.0.0.1", server.port);
        assertEquals(1, asr.ASR_SVC_RECG_OPEN());
    }

    @AfterEach
    void close() throws Exception {
        assertEquals(1, asr.ASR_SVC_RECG_CLOS());
        asr.ASR_SVC_CLOS();
    }

    String[] vocabulary() throws Exception {
        return Arrays.stream(asr.ASR_SVC_RECG_COMV()).filter(w -> w != null).toArray(String[]::new);
    }

    @Test
    void opensAndClosesTheService() {
        // open() and close() assert the replies
    }

    @Test
    void setsTheVocabularyFromWordsAndFromAFile(@TempDir File dir) throws Exception {
        assertEquals(1, asr.ASR_SVC_RECG_WLST("yes no stop"));
        assertArrayEquals(new String[] {"yes", "no", "stop"}, vocabulary());

        File words = new File(dir, "words.txt");
        Files.writeString(words.toPath(), "up down\nleft\n");
        // The server trims the file and splits it on any whitespace, so words on new lines count
        // like spaced ones.
        assertEquals(1, asr.ASR_SVC_RECG_FLST(words.getPath()));
        assertArrayEquals(new String[] {"up", "down", "left"}, vocabulary());

        // An unreadable file makes the server answer ASR_NACK, which comes back as -1.
        assertEquals(-1, asr.ASR_SVC_RECG_FLST(new File(dir, "missing.txt").getPath()));
    }

    @Test
    void settingsAreAcknowledgedAndVrsTakesNoAnswer() throws Exception {
        assertEquals(1, asr.ASR_SVC_RECG_WLST("yes no stop"));
        assertEquals(1, asr.ASR_SVC_RECG_RJCT(50.0, 1));
        // The server never answers VRS; a call that waited for a reply would block here, and the
        // query after it shows the connection is still in step.
        assertEquals(1, asr.ASR_SVC_VRS(1));
        assertArrayEquals(new String[] {"yes", "no", "stop"}, vocabulary());
    }

    @Test
    void recognizesAWholeBufferOrRejectsIt() throws Exception {
        asr.ASR_SVC_RECG_WLST("yes no stop");
        asr.ASR_SVC_RECG_RJCT(50.0, 1);

        assertEquals(1, asr.ASR_SVC_RECG_PROC(LOUD, LOUD.length));
        assertArrayEquals(new String[] {"yes", "no"}, asr.getCRECG());
        assertArrayEquals(new double[] {100.0, 50.0}, asr.getFSCOR());
        assertArrayEquals(new String[] {"1", "2"}, asr.getCOUTS());

        assertEquals(1, asr.ASR_SVC_RECG_PROC(SILENCE, SILENCE.length));
        assertEquals("REJECT", asr.getCOUTS()[0]);
        assertEquals("yes", asr.getCRECG()[1]);
        assertArrayEquals(new double[] {0, 0}, asr.getFSCOR());
    }

    int stream(byte[] pcm, ResultInfo ri) throws Exception {
        // one read buffer for both parts, larger than either, as a capture loop reuses it
        byte[] buffer = new byte[8000];
        System.arraycopy(pcm, 0, buffer, 0, 3000);
        // The lengths passed, 3000 and then pcm.length - 3000, are below the buffer's 8000 bytes.
        // Stale bytes past a length would change the score if they were sent.
        asr.ASR_SVC_DATA(buffer, 3000, AsrLib.MSG_UTT_START, 0);
        System.arraycopy(pcm, 3000, buffer, 0, pcm.length - 3000);
        asr.ASR_SVC_DATA(buffer, pcm.length - 3000, AsrLib.MSG_UTT_SAMPLE, 0);
        return asr.ASR_SVC_RECG(ri);
    }

    @Test
    void recognizesAStreamedUtteranceLikeTheWholeBuffer() throws Exception {
        asr.ASR_SVC_RECG_WLST("yes no stop");
        asr.ASR_SVC_RECG_RJCT(50.0, 1);
        byte[] half = LOUD.clone();
        // Zeroing from byte 6400 leaves 20 of 31 blocks loud, a score of about 64.52. That passes
        // the threshold but differs from a lost or repeated part, so a streaming fault would show
        // in the scores.
        Arrays.fill(half, 6400, half.length, (byte) 0);
        asr.ASR_SVC_RECG_PROC(half, half.length);
        String[] words = asr.getCRECG().clone();
        double[] scores = asr.getFSCOR().clone();

        ResultInfo ri = new ResultInfo();
        assertEquals(1, stream(half, ri));
        assertArrayEquals(words, asr.getCRECG());
        assertArrayEquals(scores, asr.getFSCOR());

        assertEquals(1, stream(SILENCE, ri));
        assertEquals("REJECT", ri.code);
        assertEquals("yes", ri.text);
    }
}
