// An example of the library: speaks a sentence through the TTS server, shows the audio in a
// window, plays it and has the ASR server recognize it.
// Run (see README): java -cp "target/classes:target/lib/*" example/Example.java HOST TTS_PORT ASR_PORT

import javax.swing.JFrame;

import ralmevel.AsrLib;
import ralmevel.HciPlay;
import ralmevel.TtsLib;
import ralmevel.WaveformPanel;

public class Example {

    public static void main(String[] args) throws Exception {
        String host = args[0];

        TtsLib tts = new TtsLib();
        tts.TTS_SCK_OPEN(host, Integer.parseInt(args[1]));
        tts.TTS_SVC_OPEN("en", "", 0, 16000, 175, 100, 50);
        byte[] pcm = tts.TTS_SVC_TEXT_BUFF("hello world", 0, 0);
        tts.TTS_SVC_CLOS();
        tts.TTS_SCK_CLOS();

        WaveformPanel panel = new WaveformPanel();
        panel.setSignal(pcm);
        JFrame frame = new JFrame("hello world");
        frame.add(panel);
        frame.setSize(600, 200);
        frame.setVisible(true);

        HciPlay play = new HciPlay();
        play.playBuf(pcm, 16000, 16);
        play.joinPlay();

        AsrLib asr = new AsrLib();
        asr.ASR_SVC_OPEN(host, Integer.parseInt(args[2]));
        asr.ASR_SVC_RECG_OPEN();
        asr.ASR_SVC_RECG_WLST("hello world");
        asr.ASR_SVC_RECG_PROC(pcm, pcm.length);
        for (int i = 0; i < 2; i++)
            System.out.println(asr.getCRECG()[i] + " " + asr.getFSCOR()[i]);
        asr.ASR_SVC_RECG_CLOS();
        asr.ASR_SVC_CLOS();

        frame.dispose();
        System.exit(0);
    }
}
