/*
 * Paints WaveformPanel into an off-screen image and checks which colours appear. With no signal
 * only the dark blue background shows; green and white are added once a signal is set from bytes
 * or from a file.
 */
package ralmevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaveformPanelTest {

    // 1000, -1000, 32767 and one odd byte that is no sample
    static final byte[] SIGNAL = {(byte) 0xE8, 0x03, 0x18, (byte) 0xFC, (byte) 0xFF, 0x7F, 0x11};

    static BufferedImage painted(WaveformPanel panel, int width) {
        // Sizing the panel without a window makes paint fill exactly the image's width by 100
        // pixels.
        panel.setSize(width, 100);
        BufferedImage image = new BufferedImage(width, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        panel.paint(g);
        g.dispose();
        return image;
    }

    static Set<Integer> paintedColors(WaveformPanel panel) {
        BufferedImage image = painted(panel, 200);
        Set<Integer> colors = new HashSet<>();
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 100; y++)
                colors.add(image.getRGB(x, y) & 0xffffff);
        return colors;
    }

    static final int BACKGROUND = new Color(0, 0, 100).getRGB() & 0xffffff;

    @Test
    void drawsTheWaveformOfAByteSignal() {
        WaveformPanel panel = new WaveformPanel();
        assertEquals(Set.of(BACKGROUND), paintedColors(panel));

        panel.setSignal(SIGNAL);
        // Seven bytes give three samples; the odd last byte is dropped.
        assertEquals(3, panel.getLength());
        Set<Integer> colors = paintedColors(panel);
        assertTrue(colors.contains(BACKGROUND));
        assertTrue(colors.contains(0x00ff00));
        assertTrue(colors.contains(0xffffff));

        panel.setSignal(new byte[0]);
        assertEquals(0, panel.getLength());
        // An empty signal paints only the background again.
        assertEquals(Set.of(BACKGROUND), paintedColors(panel));
    }

    @Test
    void drawsMinutesOfAudioAcrossTheWholeWidth() {
        // three minutes at 16 kHz on a 1000-pixel panel: sample index times width passes int
        WaveformPanel panel = new WaveformPanel();
        // 5,760,000 bytes is 2,880,000 samples. Times 1000 pixels that is 2.88 billion, above
        // Integer.MAX_VALUE, so an int product would overflow and leave the right end without
        // green.
        panel.setSignal(StandIn.tone(2 * 180 * 16000, 40, 10000));
        BufferedImage image = painted(panel, 1000);
        boolean green = false;
        for (int y = 0; y < 100; y++)
            green |= (image.getRGB(990, y) & 0xffffff) == 0x00ff00;
        assertTrue(green);
    }

    @Test
    void readsTheSignalFromAFile(@TempDir File dir) throws Exception {
        File file = new File(dir, "signal.pcm");
        Files.write(file.toPath(), SIGNAL);
        WaveformPanel panel = new WaveformPanel();
        panel.setSignal(file);
        assertEquals(3, panel.getLength());
        assertTrue(paintedColors(panel).contains(0x00ff00));
    }
}
