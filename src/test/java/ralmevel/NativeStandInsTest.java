/*
 * Calls the JNI classes HCIAudioMixer, HciEpdLib and PowerVC directly and checks their results
 * byte for byte. Inputs come from pcm(), which packs ints as 16-bit little-endian samples, or from
 * StandIn.tone.
 */
package ralmevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JNI classes over the stand-ins in stubs/*.c, which the pom builds into target/native.
 */
class NativeStandInsTest {

    static byte[] pcm(int... samples) {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int s : samples)
            b.putShort((short) s);
        return b.array();
    }

    @Test
    void mixesFilesAndBuffersToClippedSums(@TempDir File dir) throws Exception {
        File gate = new File(dir, "gate.pcm"), rec = new File(dir, "rec.pcm"), mixed = new File(dir, "mixed.pcm");
        Files.write(gate.toPath(), pcm(1000, 30000, -30000, 5));
        Files.write(rec.toPath(), pcm(2000, 10000, -10000));
        // 1000+2000 gives 3000, and 30000+10000 and -30000-10000 clip to 32767 and -32768. The
        // fourth gate sample, 5, has no partner in the shorter file and stays 5.
        byte[] expected = pcm(3000, 32767, -32768, 5);
        HCIAudioMixer mixer = new HCIAudioMixer();

        assertEquals(1, mixer.HCIAudioMixerFile(gate.getPath(), rec.getPath(), mixed.getPath(), 0, 0, 0));
        assertArrayEquals(expected, Files.readAllBytes(mixed.toPath()));
        // The buffer form takes the second signal as bytes and returns the mix instead of writing
        // a file.
        assertArrayEquals(expected, mixer.HCIAudioMixerBuff(gate.getPath(), pcm(2000, 10000, -10000), 0, 0, 0, 1));

        String missing = new File(dir, "missing.pcm").getPath();
        assertEquals(-1, mixer.HCIAudioMixerFile(missing, rec.getPath(), mixed.getPath(), 0, 0, 0));
        // A missing first file gives -1 from the file form and null from the buffer form.
        assertNull(mixer.HCIAudioMixerBuff(missing, pcm(1), 0, 0, 0, 1));
    }

    @Test
    void detectsTheStartAndEndOfAWord() {
        // Frames are 320 bytes: five quiet, four of tone at amplitude 5000, then four silent.
        byte[] quiet = new byte[5 * 320];
        byte[] loud = StandIn.tone(4 * 320, 40, 5000);
        byte[] tail = new byte[4 * 320];
        HciEpdLib epd = new HciEpdLib();
        epd.ConfigEPD(0, 0, 2, 500, 3, 0f, 0f);
        epd.InitializeEpd(false);

        assertEquals(0, epd.DetectEPD(quiet));
        assertFalse(epd.isWordStarted());
        // No start is expected after the first 500 bytes of tone, and a start once the rest
        // arrives. Likewise no end is expected after 640 silent bytes, and an end after the rest.
        assertEquals(0, epd.DetectEPD(Arrays.copyOfRange(loud, 0, 500)));
        assertEquals(1, epd.DetectEPD(Arrays.copyOfRange(loud, 500, loud.length)));
        assertTrue(epd.isWordStarted());
        assertEquals(1, epd.DetectEPD(Arrays.copyOfRange(tail, 0, 640)));
        assertEquals(2, epd.DetectEPD(Arrays.copyOfRange(tail, 640, tail.length)));

        // 13 frames make 4160 bytes; the word starts at byte 1600 and is exactly the 1280 tone
        // bytes.
        assertEquals(quiet.length + loud.length + tail.length, epd.getTotalCount());
        assertEquals(quiet.length, epd.getWordStart());
        assertEquals(loud.length, epd.getWordLength());
        assertArrayEquals(loud, epd.getEpdData());
        assertEquals(epd.getTotalCount(), epd.getData().length);
    }

    @Test
    void convertsThroughAnOpenedHandle() throws Exception {
        PowerVC vc = new PowerVC();
        int handle = vc.HCI_VC_OPEN();
        assertNotEquals(0, handle);
        assertEquals(handle, vc.getPointer());
        byte[] voice = pcm(1, -2, 3);
        assertArrayEquals(voice, vc.HCIVoiceConv(voice, 1, 2, 3, 4, 0));
        assertEquals(1, vc.HCI_VC_CLEAR(vc.getPointer()));
        assertEquals(1, vc.HCI_VC_CLOSE(vc.getPointer()));
    }
}
