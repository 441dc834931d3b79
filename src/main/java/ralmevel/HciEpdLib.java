/*
 * Java front for the native HciEpdLib library; the constructor loads it and every method runs
 * natively.
 */
package ralmevel;

public class HciEpdLib {
    public  HciEpdLib()
    {
        // The JVM ignores repeat loads of the same library name by later instances.
        System.loadLibrary("HciEpdLib");
    }
    
    public native int getTotalCount();
    public native int getWordStart();
    public native int getWordLength();
    public native boolean isWordStarted();
    public native byte[] getData();
    public native byte[] getEpdData();

    public native void InitializeEpd(boolean fixed_grammar);
    public native  int DetectEPD(byte[] in);
    public native int  ConfigEPD(int volume, int ThresShort, int MinSpeech, int thresDetect, int cntLeft, float timeout, float endTime);
}
