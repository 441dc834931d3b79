/*
 * Exercises TtsLib over TCP against the server started from stubs/TtsServer.java. That server runs
 * espeak-ng and sends speech in 4096-byte frames, each optionally followed by a lip-sync record.
 * One server serves the class; open() puts a new connected TtsLib in tts, and close() ends its
 * service and socket after each test that set it.
 */
package ralmevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TtsLibTest {

    static StandIn server;

    TtsLib tts;

    @BeforeAll
    static void startServer() throws Exception {
        server = new StandIn("stubs/TtsServer.java");
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    TtsLib open(String lang) throws Exception {
        tts = new TtsLib();
        tts.TTS_SCK_OPEN("127.0.0.1", server.port);
        assertEquals(TtsLib.TTS_PROC_SUCS, tts.TTS_SVC_OPEN(lang, "", 0, 16000, 175, 100, 50));
        return tts;
    }

    @AfterEach
    void close() throws Exception {
        // The unconnected TtsLib of emptyOrRefusedTextGivesNothing is never stored in tts, so only
        // opened connections are closed here.
        if (tts != null) {
            assertEquals(TtsLib.TTS_PROC_SUCS, tts.TTS_SVC_CLOS());
            tts.TTS_SCK_CLOS();
        }
    }

    @Test
    void opensAndClosesTheService() throws Exception {
        open("en");
    }

    @Test
    void speaksTextIntoABuffer() throws Exception {
        byte[] pcm = open("en").TTS_SVC_TEXT_BUFF("hello world", 0, 0);
        assertEquals(0, pcm.length % 2);
        // Over three 4096-byte frames, so the frame tests below see several frames; the even
        // length means whole 16-bit samples.
        assertTrue(pcm.length > 3 * 4096);
        int peak = 0;
        for (int i = 0; i < pcm.length; i += 2)
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
        // A peak above 1000 shows speech rather than silence.
        assertTrue(peak > 1000);
    }

    @Test
    void stampsOneMarkPerFrameWithRisingPositions() throws Exception {
        byte[] pcm = open("en").TTS_SVC_TEXT_BUFF("hello world", 1, 10);
        // Rounded up, since the last frame may be short.
        int frames = (pcm.length + 4095) / 4096;
        List marks = tts.getMarkInfo();
        assertEquals(frames, marks.size());
        int samplesBefore = 0;
        for (int i = 0; i < frames; i++) {
            MarkInfo m = (MarkInfo) marks.get(i);
            assertEquals(frames, m.TCNT);
            LipSyncInfo l = (LipSyncInfo) m.lipInfo.get(0);
            // The server sends each record with SPOS 0 and EPOS equal to the frame's sample count.
            // The test expects SPOS shifted by the earlier samples plus 10 per frame: 10, then 20
            // + 2048 = 2068, then 30 + 4096 = 4126. EPOS stays a count, and the counts sum to all
            // samples.
            assertEquals((i + 1) * 10 + samplesBefore, l.SPOS);
            samplesBefore += l.EPOS;
        }
        assertEquals(pcm.length / 2, samplesBefore);
    }

    @Test
    void writesTheSpeechToAFile(@TempDir File dir) throws Exception {
        File file = new File(dir, "hello.pcm");
        assertEquals(TtsLib.TTS_PROC_SUCS, open("en").TTS_SVC_TEXT_FILE("hello world", file.getPath(), 0, 0));
        // The file must hold exactly the bytes TEXT_BUFF returns for the same text on this
        // connection.
        assertArrayEquals(tts.TTS_SVC_TEXT_BUFF("hello world", 0, 0), Files.readAllBytes(file.toPath()));
    }

    @Test
    void streamsOneCallbackPerFrameThenTheEnd() throws Exception {
        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        List<Long> states = new ArrayList<>();
        int rc = open("en").TTS_SVC_TEXT_STREAM("hello world", 0, 0, info -> {
            states.add(info.getState());
            if (info.getState() == IStream.STREAM_PROCESSING) {
                assertEquals(info.getBuffer().length, info.getBufSize());
                streamed.write(info.getBuffer(), 0, info.getBuffer().length);
            }
        });
        assertEquals(TtsLib.TTS_PROC_SUCS, rc);
        byte[] whole = tts.TTS_SVC_TEXT_BUFF("hello world", 0, 0);
        // One PROCESSING callback per frame plus one END: a 13000-byte result, for example, gives
        // four frames and five callbacks.
        assertEquals((whole.length + 4095) / 4096 + 1, states.size());
        assertEquals(Long.valueOf(IStream.STREAM_END), states.remove(states.size() - 1));
        assertFalse(states.contains((long) IStream.STREAM_END));
        assertArrayEquals(whole, streamed.toByteArray());
    }

    @Test
    void aCallbackStopsTheStreamAndTheConnectionGoesOn() throws Exception {
        open("en");
        // without and with lip-sync frames still in flight
        for (int lips = 0; lips < 2; lips++) {
            List<Long> states = new ArrayList<>();
            int rc = tts.TTS_SVC_TEXT_STREAM("hello world, this is a longer sentence", lips, 0, info -> {
                states.add(info.getState());
                // Stopping in the first callback must end the call with TTS_PROC_TIME, with no
                // further callbacks.
                info.setState(IStream.STREAM_STOP);
            });
            assertEquals(TtsLib.TTS_PROC_TIME, rc);
            assertEquals(List.of((long) IStream.STREAM_PROCESSING), states);
            // The same connection must still answer a new request, so what the server sent for the
            // stopped text must not be read as this answer.
            assertTrue(tts.TTS_SVC_TEXT_BUFF("hello", 0, 0).length > 0);
        }
    }

    @Test
    void emptyOrRefusedTextGivesNothing(@TempDir File dir) throws Exception {
        // not connected: an empty text must not reach the socket
        TtsLib unconnected = new TtsLib();
        assertNull(unconnected.TTS_SVC_TEXT_BUFF("", 0, 0));
        assertEquals(TtsLib.TTS_PROC_FAIL, unconnected.TTS_SVC_TEXT_FILE("", new File(dir, "x").getPath(), 0, 0));
        assertEquals(TtsLib.TTS_PROC_FAIL, unconnected.TTS_SVC_TEXT_STREAM(null, 0, 0, info -> { }));
        assertFalse(new File(dir, "x").exists());

        // The server runs espeak-ng with voice zz and sends TTS_NACK when that fails, which the
        // test expects as null.
        assertNull(open("zz").TTS_SVC_TEXT_BUFF("hello", 0, 0));
    }
}
