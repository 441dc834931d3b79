/*
 * Plain holder with public int fields PGBN, SPOS and EPOS and a three-byte PHON array.
 */
package ralmevel;


public class LipSyncInfo {
	public int PGBN;
	public byte[] PHON = new byte[3];
	public int SPOS, EPOS;
}
