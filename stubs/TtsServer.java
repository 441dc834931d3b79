// Stand-in for the TTS server that ralmevel.TtsLib talks to: it speaks TtsLib's protocol, and
// espeak-ng (Debian's package espeak-ng) does the speech. Start: java stubs/TtsServer.java PORT

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class TtsServer {

    static final int FRAME = 4096;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        Map<String, String> options = new HashMap<>();
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[16];
                in.readFully(head);
                String header = new String(head);
                String id = header.substring(0, 6);
                byte[] body = new byte[Integer.parseInt(header.substring(9, 15))];
                in.readFully(body);
                String text = new String(body);
                if (header.charAt(7) == 'C') {
                    if (text.startsWith("OPEN")) {
                        String[] words = text.split(" ");
                        for (int i = 1; i + 1 < words.length; i += 2)
                            options.put(words[i], words[i + 1]);
                        send(out, id, 'C', "OPEN_OK".getBytes());
                    } else if (text.equals("CLOSE")) {
                        send(out, id, 'C', "CLOSE_OK".getBytes());
                    }
                } else if (text.startsWith("TTS -", 10)) {
                    speak(out, id, options, text.substring(17), text.charAt(15) == 'r');
                } else if (text.startsWith("STOP", 10)) {
                    sendData(out, id, 'C', "TTS_STOP_OK".getBytes());
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    static void speak(OutputStream out, String id, Map<String, String> options, String text, boolean lips) throws IOException {
        byte[] pcm = synthesize(options, text);
        if (pcm == null) {
            sendData(out, id, 'C', "TTS_NACK".getBytes());
            return;
        }
        sendData(out, id, 'C', "TTS_ACK".getBytes());
        for (int pos = 0; pos < pcm.length; pos += FRAME) {
            int n = Math.min(FRAME, pcm.length - pos);
            byte[] frame = new byte[n];
            System.arraycopy(pcm, pos, frame, 0, n);
            sendData(out, id, 'D', frame);
            if (lips)
                // TCNT (frames of the text), PCNT, then one record: PGBN, three PHON codes, SPOS, EPOS
                sendData(out, id, 'R', String.format("%10d%10d0000000%10d%10d", (pcm.length + FRAME - 1) / FRAME, 1, 0, n / 2).getBytes());
        }
        sendData(out, id, 'C', "TTS_OK".getBytes());
    }

    /** Runs espeak-ng and returns its 16-bit mono samples at the -SMP rate, or null when it fails. */
    static byte[] synthesize(Map<String, String> options, String text) throws IOException {
        Process p = new ProcessBuilder("espeak-ng", "--stdout",
                "-v", options.getOrDefault("-LNG", "en"),
                "-s", number(options, "-SPD", 175),
                "-a", number(options, "-VLM", 100),
                "-p", number(options, "-PCH", 50),
                text).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] wav = p.getInputStream().readAllBytes();
        try {
            if (p.waitFor() != 0 || wav.length < 44)
                return null;
        } catch (InterruptedException e) {
            return null;
        }
        int rate = (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16;
        int data = 12;
        while (!new String(wav, data, 4).equals("data"))
            data += 8 + ((wav[data + 4] & 0xff) | (wav[data + 5] & 0xff) << 8);
        data += 8;
        int target = Integer.parseInt(number(options, "-SMP", rate));
        int inCount = (wav.length - data) / 2;
        int outCount = (int) ((long) inCount * target / rate);
        byte[] pcm = new byte[outCount * 2];
        for (int i = 0; i < outCount; i++) {
            double at = (double) i * rate / target;
            int k = (int) at;
            double f = at - k;
            int a = sample(wav, data, k), b = k + 1 < inCount ? sample(wav, data, k + 1) : a;
            int s = (int) Math.round(a + (b - a) * f);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    static int sample(byte[] wav, int data, int k) {
        return (short) ((wav[data + 2 * k] & 0xff) | wav[data + 2 * k + 1] << 8);
    }

    static String number(Map<String, String> options, String key, int otherwise) {
        String v = options.get(key);
        return v == null || v.isEmpty() ? String.valueOf(otherwise) : String.valueOf(Integer.parseInt(v));
    }

    /** A data frame: outer header, then the inner header " T NNNNNN ", then the payload. */
    static void sendData(OutputStream out, String id, char type, byte[] payload) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(String.format(" %c %06d ", type, payload.length).getBytes());
        body.write(payload);
        send(out, id, 'D', body.toByteArray());
    }

    static void send(OutputStream out, String id, char type, byte[] body) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(String.format("%s %c %06d ", id, type, body.length).getBytes());
        frame.write(body);
        out.write(frame.toByteArray());
        out.flush();
    }
}
