// Plain stand-in for the speech recognition server that ralmevel.AsrLib talks to. It speaks
// AsrLib's protocol and computes each answer from what it was sent: the score is the share of
// loud 160-sample blocks, and the candidates are the first two vocabulary words.
// Start: java stubs/AsrServer.java PORT

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public class AsrServer {

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        String[] words = null;
        double threshold = 0;
        ByteArrayOutputStream utterance = new ByteArrayOutputStream();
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
                    send(out, id, 'C', text.equals("OPEN") ? "OPEN_OK" : "CLOSE_OK");
                } else if (text.charAt(1) == 'D') {
                    // audio: a 15-char tag, then the bytes
                    if (text.startsWith("MSG_UTT_START :", 10))
                        utterance.reset();
                    utterance.write(body, 25, body.length - 25);
                    if (text.startsWith("MSG_UTT_END   :", 10)) {
                        answer(out, id, recognize(utterance.toByteArray(), words, threshold));
                        utterance.reset();
                    }
                } else if (text.startsWith("ASR -f file://", 10)) {
                    try {
                        words = Files.readString(Path.of(text.substring(24))).trim().split("\\s+");
                        answer(out, id, "ASR_ACK");
                    } catch (IOException e) {
                        answer(out, id, "ASR_NACK");
                    }
                } else if (text.startsWith("ASR -f ", 10)) {
                    words = text.substring(17).trim().split(" +");
                    answer(out, id, "ASR_ACK");
                } else if (text.startsWith("ASR -r ", 10)) {
                    // "-r T -m M": the mode is kept by the real engine and changes nothing here
                    threshold = Double.parseDouble(text.substring(17).split(" ")[0]);
                    answer(out, id, "ASR_ACK");
                } else if (text.startsWith("ASR -v", 10)) {
                    StringBuilder list = new StringBuilder("ASR_ACK");
                    for (int i = 0; words != null && i < words.length; i++)
                        list.append("( ").append(words[i]).append(':').append(i + 1).append(");");
                    answer(out, id, list.toString());
                }
                // "VRS -m M" sets a mode and is not answered
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    static String recognize(byte[] pcm, String[] words, double threshold) {
        if (words == null)
            return "ASR_ERROR -s NO_VOCABULARY;";
        int blocks = pcm.length / 320, loud = 0;
        for (int b = 0; b < blocks; b++) {
            long sum = 0;
            for (int i = b * 320; i < b * 320 + 320; i += 2)
                sum += Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8));
            if (sum / 160.0 > 500)
                loud++;
        }
        double score = blocks == 0 ? 0 : 100.0 * loud / blocks;
        if (score < threshold)
            return "ASR_ERROR -s REJECT;" + words[0];
        String second = words.length > 1 ? words[1] : "", place = words.length > 1 ? "2" : "";
        return String.format(Locale.ROOT, "ASR_OK -s %.2f;%.2f; -w %s;%s; -a 1;%s;", score, score / 2, words[0], second, place);
    }

    /** Answers to data frames carry an inner header " C NNNNNN " before the status. */
    static void answer(OutputStream out, String id, String status) throws IOException {
        send(out, id, 'D', String.format(" C %06d %s", status.getBytes().length, status));
    }

    static void send(OutputStream out, String id, char type, String body) throws IOException {
        out.write(String.format("%s %c %06d %s", id, type, body.getBytes().length, body).getBytes());
        out.flush();
    }
}
