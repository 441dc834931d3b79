/*
 * Loads the native PowerVcJNI library in the constructor and exposes its voice-conversion calls.
 * cptr is public, and getPointer just returns it.
 */
package ralmevel;

public class PowerVC
{
	public int cptr;
	
	public PowerVC()
	{
		System.loadLibrary("PowerVcJNI");
	}
	
	public native int HCI_VC_OPEN() throws HciException;
	
	public native int HCI_VC_CLEAR(int cptr) throws HciException;

	public native byte[] HCIVoiceConv(byte[] inbuf, int G1, int G2, int G3, int G4, int no) throws HciException;
	
	public native int HCI_VC_CLOSE(int cptr)throws HciException;
	
	
	public int getPointer()
	{
	    return cptr;
	}
	
}
