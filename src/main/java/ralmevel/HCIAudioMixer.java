/*
 * Java front for the native HCIAudioMixerJNI library, which the constructor loads so the two
 * native mixing methods can be called on the instance.
 */
package ralmevel;

public class HCIAudioMixer {

	public HCIAudioMixer()
	{
		System.loadLibrary("HCIAudioMixerJNI");
	}
	
	public native int HCIAudioMixerFile(String gatePath, String recPath, String mixedPath, int no, int hours, int minutes); 

	public native byte[] HCIAudioMixerBuff(String gatePath, byte[] recBuff, int no, int hours, int minutes, int nMixCnt);
}
