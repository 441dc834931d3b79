/*
 * Plays and records through HciPlay and HciRecord, with ALSA configured so that playback lands in
 * the file named by HCI_PLAY_OUT and capture reads the file named by HCI_RECORD_IN. Each test
 * compares those bytes with what it fed in.
 */
package ralmevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against stubs/asound.conf: the pom sets ALSA_CONFIG_PATH, HCI_PLAY_OUT and HCI_RECORD_IN.
 */
class SoundTest {

    static final Path PLAYED = Path.of(System.getenv("HCI_PLAY_OUT"));

    // 400 Hz: one period is 80 bytes, so every 1600-byte read of the capture file starts in phase
    static final byte[] TONE = StandIn.tone(16000, 40, 8000);

    @BeforeAll
    static void writeCaptureFile() throws Exception {
        // Java Sound probes the capture device once, when it is first used: the file must exist
        Files.write(Path.of(System.getenv("HCI_RECORD_IN")), TONE);
    }

    @Test
    void playsABuffer() throws Exception {
        HciPlay play = new HciPlay();
        play.playBuf(TONE, 16000, 16);
        play.joinPlay();
        assertArrayEquals(TONE, Files.readAllBytes(PLAYED));
    }

    @Test
    void playsAFile(@TempDir File dir) throws Exception {
        Path file = dir.toPath().resolve("tone.pcm");
        // 6402 bytes is 3201 samples, a multiple of neither the 25-sample period nor 1600 bytes,
        // so a short final chunk must also reach the output unchanged.
        byte[] pcm = StandIn.tone(6402, 25, 3000);
        Files.write(file, pcm);
        HciPlay play = new HciPlay();
        play.playFile(file.toString(), 16000, 16);
        play.joinPlay();
        assertArrayEquals(pcm, Files.readAllBytes(PLAYED));
    }

    @Test
    void playsAnEmptyFileAsNothing(@TempDir File dir) throws Exception {
        Path file = Files.createFile(dir.toPath().resolve("empty.pcm"));
        HciPlay play = new HciPlay();
        // The timeout fails the test, instead of hanging it, if an empty file leaves the player
        // waiting.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            play.playFile(file.toString(), 16000, 16);
            play.joinPlay();
        });
        assertArrayEquals(new byte[0], Files.readAllBytes(PLAYED));
    }

    @Test
    void stopEndsAStreamThatWaitsForData() throws Exception {
        HciPlay play = new HciPlay();
        play.playStream(null, 16000, 16, HciPlay.WAVE_STREAM_START);
        Thread.sleep(500); // the player thread now waits on its empty queue
        play.stop();
        // The timeout fails the test if stop leaves the waiting player thread blocked.
        assertTimeoutPreemptively(Duration.ofSeconds(10), play::joinPlay);
    }

    @Test
    void playsAStreamInOrder() throws Exception {
        HciPlay play = new HciPlay();
        play.playStream(null, 16000, 16, HciPlay.WAVE_STREAM_START);
        // The split at byte 5000 is off a period boundary, so any lost, repeated or reordered
        // chunk changes the played bytes.
        play.playStream(Arrays.copyOfRange(TONE, 0, 5000), 16000, 16, HciPlay.WAVE_STREAM_PROCESS);
        play.playStream(Arrays.copyOfRange(TONE, 5000, TONE.length), 16000, 16, HciPlay.WAVE_STREAM_PROCESS);
        play.playStream(null, 16000, 16, HciPlay.WAVE_STREAM_END);
        play.joinPlay();
        assertArrayEquals(TONE, Files.readAllBytes(PLAYED));
    }

    @Test
    void recordsFrames() throws Exception {
        HciRecord record = new HciRecord(16000, 16, 1, true, false);
        record.startRecording();
        byte[] first = Arrays.copyOfRange(TONE, 0, 320);
        // Each 320-byte frame holds four whole 80-byte periods, so all ten frames equal the first
        // 320 bytes of TONE.
        for (int i = 0; i < 10; i++)
            assertArrayEquals(first, record.getNextFrame(320));
        // The test expects null for a 1601-byte request.
        assertNull(record.getNextFrame(1601));
        record.stopRecording();
    }
}
