/*
 * Speaks a framed text protocol to a speech recognition server over one Communicator connection.
 * ASR_SVC_OPEN must run first, because every request frame starts with the connection's local port
 * as its id. ASR_SVC_RECG_OPEN and the word-list, file-list and rejection commands set up a
 * session. Audio then goes either in one ASR_SVC_RECG_PROC call or as ASR_SVC_DATA frames closed
 * by ASR_SVC_RECG, and ASR_SVC_RECG_CLOS and ASR_SVC_CLOS end the session and the connection.
 * Calls that wait for a reply read a 16-byte header, take the body length from it through
 * CttsHeadPack, read that many bytes and look for a keyword in the body. Recognition results land
 * in three two-slot arrays that the getters expose.
 */
package ralmevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsrLib {
	private static Log log = LogFactory.getLog(AsrLib.class);
	/**
	 * Pads to six integer digits with two decimals, so 0.5 becomes "000000.50". The separator is
	 * always a point, whatever the default locale.
	 */
	private static final DecimalFormat dFormat = new DecimalFormat("000000.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
	/**
	 * Pads every id and length field to at least six digits, so a local port of 51234 becomes
	 * "051234"; a value above 999999 prints with more digits and widens the frame.
	 */
	private static final DecimalFormat iFormat = new DecimalFormat("000000");
	/**
	 * Set to 1 by OPEN_OK or by any ASR_ACK reply and back to 0 once CLOSE is sent; it alone
	 * decides whether ASR_SVC_RECG_CLOS does any I/O.
	 */
	private int SERVICE_STATUS = 0;
	/**
	 * Stays null until ASR_SVC_OPEN, so any call before it fails, mostly as an HciException
	 * wrapping the null dereference.
	 */
	private Communicator comm = null;
	/**
	 * Holds the two numbers from the "-s" field of an ASR_OK reply; it is reset to zeros before
	 * each reply is parsed.
	 */
	private double fSCOR[];
	private String cRECG[];
	private String cOUTS[];

	/**
	 * The getters return the live arrays rather than copies, so the next recognition call
	 * overwrites what a caller still holds.
	 */
	public String[] getCOUTS() {
		return cOUTS;
	}

	public String[] getCRECG() {
		return cRECG;
	}

	public double[] getFSCOR() {
		return fSCOR;
	}
	
	public AsrLib(){
		log.info("[AsrLib()]");
		fSCOR = new double[2];
		cRECG = new String[2];
		cOUTS = new String[2];
	}

	/**
	 * Each call builds a fresh Communicator and connects it. Only IOException is turned into
	 * HciException; a runtime exception from connect passes through unchanged.
	 */
	public void ASR_SVC_OPEN(String uHOST, int uPORT) throws HciException {
		try {
			log.info("[ASR_SVC_OPEN]");
			comm = new Communicator();
			comm.connect(uHOST,uPORT,5,30);
		} catch (IOException ex) {
			log.error(ex);
			throw new HciException(ex);
		}
	}
	/**
	 * The local port stands in as the client id in every frame header; any failure, including a
	 * null comm, comes back as HciException.
	 */
	private int  ASR_SVC_ID() throws HciException{
		try {
			return comm.getLocalPort();
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	/**
	 * Does nothing if no connection was made. An IOException from close is swallowed without
	 * logging, and neither comm nor SERVICE_STATUS is reset here.
	 */
	public void  ASR_SVC_CLOS() throws HciException{
		if(comm != null)
			try {
				comm.close();
				log.info("[ASR_SVC_CLOS]");
			} catch (IOException e) {
			}
	}

	public int  ASR_SVC_RECG_OPEN() throws HciException {
		try {
			log.info("[ASR_SVC_RECG_OPEN]");
			String message;
			StringBuffer cPACK=new StringBuffer();
			String cTMP1 = "OPEN";
			// A "C" frame carries no inner header: port 51234 gives "051234 C 000004 OPEN", with
			// the length counting only the word OPEN.
			cPACK.append(iFormat.format(ASR_SVC_ID())).append(" C ").append(iFormat.format(cTMP1.length())).append( new StringBuffer(" ").append(cTMP1).toString());
			log.debug(new StringBuffer("[ASR_SVC_RECG_OPEN SEND] : ").append(cPACK.toString()).toString());
			comm.sendMessage(cPACK.toString());
			// The 16-byte header comes first and is parsed for the body length; a non-numeric
			// length makes parseInt throw, which ends up as HciException.
			message = new String(comm.readData(16));
			log.debug(new StringBuffer("[ASR_SVC_RECG_OPEN RECV] : ").append(message).toString());
			CttsHeadPack pack=new CttsHeadPack();
			pack.setCttsHeadPack(message);
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[ASR_SVC_RECG_OPEN RECV] : ").append(message).toString());
			// Unlike the command replies, this body must equal OPEN_OK exactly; on any other body
			// SERVICE_STATUS keeps its old value.
			if (message.equals("OPEN_OK")) {
				SERVICE_STATUS = 1;
				return ASR_PROC_SUCS;
			}	else return ASR_PROC_FAIL;
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	/**
	 * Sends CLOSE only after an open or acknowledged command has set SERVICE_STATUS to 1, and
	 * clears it once CLOSE is sent. Otherwise it returns 1 without any I/O.
	 */
	public int  ASR_SVC_RECG_CLOS() throws HciException {
		int rc=ASR_PROC_SUCS;
		if(SERVICE_STATUS == 1){
			try {
				log.info("[ASR_SVC_RECG_CLOS]");
				String message;
				StringBuffer cPACK = new StringBuffer();
				cPACK.append(iFormat.format(ASR_SVC_ID())).append(" C ").append(iFormat.format(5)).append(" CLOSE"); 
				log.debug(new StringBuffer("[ASR_SVC_RECG_CLOS SEND] : ").append(cPACK.toString()).toString());
				comm.sendMessage(cPACK.toString());
				// Cleared straight after sending and before the reply is read, so even a failed
				// read or a reply other than CLOSE_OK leaves later calls returning success without
				// I/O.
				SERVICE_STATUS = 0;
				message = new String(comm.readData(16));
				log.debug(new StringBuffer("[ASR_SVC_RECG_CLOS RECV] : ").append(message).toString());
				CttsHeadPack pack=new CttsHeadPack();
				pack.setCttsHeadPack(message);
				message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
				log.debug(new StringBuffer("[ASR_SVC_RECG_CLOS RECV] : ").append(message).toString());
				if (message.equals("CLOSE_OK")) {
					rc=ASR_PROC_SUCS;
				}
				else rc=ASR_PROC_FAIL;
				return rc;
			} catch (Exception e) {
				log.error(e);
				throw new HciException(e);
			}
		} else return ASR_PROC_SUCS;
	}
	public int  ASR_SVC_RECG_WLST(String cWLST) throws HciException {
		try {
			log.info("[ASR_SVC_RECG_WLST]");
			String message;
			StringBuffer cPACK = new StringBuffer();
			StringBuffer cDATA = new StringBuffer();
			cDATA.append("ASR -f ").append(cWLST);
			// The outer length is the inner length plus 10. For cWLST "a.txt" the payload "ASR -f
			// a.txt" is 12 bytes, giving "PPPPPP D 000022  C 000012 ASR -f a.txt". Lengths count
			// bytes in the platform charset, so non-ASCII text counts more than its characters.
			cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format(cDATA.toString().getBytes().length + 10)).append("  C ").append(iFormat.format(cDATA.toString().getBytes().length)).append(" ").append(cDATA.toString());
			log.debug(new StringBuffer("[ASR_SVC_RECG_WLST SEND] : ").append(cPACK.toString()).toString());
			comm.sendMessage(cPACK.toString());
			message = new String(comm.readData(16));
			log.debug(new StringBuffer("[ASR_SVC_RECG_WLST RECV] : ").append(message).toString());
			CttsHeadPack pack=new CttsHeadPack();
			pack.setCttsHeadPack(message);
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[ASR_SVC_RECG_WLST RECV] : ").append(message).toString());
			// The reply keyword sits at offset 10 of the body; a body shorter than 17 characters
			// makes substring throw, and the caller receives HciException.
			if (message.substring(10,17).equals("ASR_ACK")) {
				SERVICE_STATUS = 1;
				return ASR_PROC_SUCS;
			}	else return ASR_PROC_FAIL;
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	public int  ASR_SVC_RECG_FLST(String cFLST) throws HciException {
		try {
			log.info("[ASR_SVC_RECG_FLST]");
			String message;
			StringBuffer cPACK = new StringBuffer();
			StringBuffer cDATA = new StringBuffer();
			cDATA.append("ASR -f file://").append(cFLST);
			cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format(cDATA.toString().getBytes().length + 10)).append("  C ").append(iFormat.format(cDATA.toString().getBytes().length)).append(" ").append(cDATA.toString());
			log.debug(new StringBuffer("[ASR_SVC_RECG_WLST SEND] : ").append(cPACK.toString()).toString());
			comm.sendMessage(cPACK.toString());
			message = new String(comm.readData(16));
			log.debug(new StringBuffer("[ASR_SVC_RECG_WLST RECV] : ").append(message).toString());
			CttsHeadPack pack=new CttsHeadPack();
			pack.setCttsHeadPack(message);
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[ASR_SVC_RECG_WLST RECV] : ").append(message).toString());
			if (message.substring(10,17).equals("ASR_ACK")) {
				SERVICE_STATUS = 1;
				return ASR_PROC_SUCS;
			}	else return ASR_PROC_FAIL;
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	public int  ASR_SVC_RECG_RJCT(double fRJCT, int nMode) throws HciException {
		try {
			log.info("[ASR_SVC_RECG_RJCT]");
			String message;
			StringBuffer cPACK = new StringBuffer();
			StringBuffer cDATA = new StringBuffer();
			// With fRJCT 0.5 and nMode 3 the payload is "ASR -r 000000.50 -m 000003", 26 bytes, so
			// the outer length field reads 000036.
			String result = dFormat.format(fRJCT);
			cDATA.append("ASR -r ").append(result).append(" -m ").append(iFormat.format(nMode));
			cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format(cDATA.toString().getBytes().length + 10)).append("  C ").append(iFormat.format(cDATA.toString().getBytes().length)).append(" ").append(cDATA.toString());
			log.debug(new StringBuffer("[ASR_SVC_RECG_RJCT SEND] : ").append(cPACK.toString()).toString());
			comm.sendMessage(cPACK.toString());
			message = new String(comm.readData(16));
			log.debug(new StringBuffer("[ASR_SVC_RECG_RJCT RECV] : ").append(message).toString());
			CttsHeadPack pack=new CttsHeadPack();
			pack.setCttsHeadPack(message);
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[ASR_SVC_RECG_RJCT RECV] : ").append(message).toString());
			if (message.substring(10,17).equals("ASR_ACK")) {
				SERVICE_STATUS = 1;
				return ASR_PROC_SUCS;
			}	else return ASR_PROC_FAIL;
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}

	/*
      PROCESS ASR ENGINE
	 */
	public int  ASR_SVC_RECG_PROC(byte[] cBUFF,int uLENG) throws HciException  {
		try {
			log.info("[ASR_SVC_RECG_PROC]");
			String message;
			int uPOST = 0;
			StringBuffer cPACK = new StringBuffer();
			// send the audio in 4096-byte chunks; the last chunk is marked as utterance end
			for (int i = 0; i < uLENG; i+=4096){
				// For uLENG 10000 the chunks are 4096, 4096 and 1808 bytes; for 8192 they are 4096
				// and 4096. When uLENG is zero or less nothing is sent, yet the reply read below
				// still waits.
				uPOST = uLENG - i >= 4096 ? 4096 : uLENG - i ;				
				
				cPACK.delete(0,  cPACK.length());
				// The two conditions are exact opposites, so each chunk gets one header: SAMPLE
				// while more data follows, END on the last chunk, including one of exactly 4096
				// bytes.
				if(uPOST == 4096 && (uLENG - i) != 4096){
					// Both labels are 15 characters, so a full chunk carries inner length 4111 and
					// outer 4121, and a final 1808-byte chunk carries 1823 and 1833.
					cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format(uPOST + 10 + "MSG_UTT_SAMPLE:".length())).append("  D ").append(iFormat.format(uPOST + "MSG_UTT_SAMPLE:".length())).append(" ").append("MSG_UTT_SAMPLE:");
				}
				if(uPOST != 4096 || (uLENG - i) == 4096)
					cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format(uPOST + 10 + "MSG_UTT_END   :".length())).append("  D ").append(iFormat.format(uPOST + "MSG_UTT_END   :".length())).append(" ").append("MSG_UTT_END   :");
				log.debug(new StringBuffer("[ASR_SVC_RECG_PROC SEND] : ").append(cPACK.toString()).toString());
				// Header and audio are joined so that each chunk goes out in one sendMessage; a
				// cBUFF shorter than uLENG makes write throw.
				ByteArrayOutputStream bout=new ByteArrayOutputStream( );
				bout.write(cPACK.toString().getBytes());
				bout.write(cBUFF,i,uPOST);
				comm.sendMessage(bout.toByteArray());
			}
			message = new String(comm.readData(16));
			log.debug(new StringBuffer("[ASR_SVC_RECG_PROC RECV] : ").append(message).toString());
			CttsHeadPack pack=new CttsHeadPack();
			pack.setCttsHeadPack(message);
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[ASR_SVC_RECG_PROC RECV] : ").append(message).toString());
			// Results are cleared before parsing, so fields that the reply does not supply read as
			// 0 or the empty string.
			fSCOR[0] = 0; fSCOR[1] = 0;
			cRECG[0] = ""; cRECG[1] = "";
			cOUTS[0] = ""; cOUTS[1] = "";
			// An ASR_ERROR reply still returns ASR_PROC_SUCS; the outcome shows only in cOUTS[0],
			// which gets the text after "-s", and cRECG[1], which gets everything after the
			// semicolon.
			if (message.startsWith("ASR_ERROR", 10)) {
				int cFIND = 0;	int cSEMI = 0;
				cFIND = message.indexOf("-s");
				if (cFIND > -1) {
					cSEMI = message.indexOf(";", cFIND);
					if (cSEMI > 0) {
						/* GET REJECTION RESULT */
						cOUTS[0] = message.substring(cFIND + 3, cSEMI);
						/* GET RECOGNITION RESULT */
						cRECG[1] = message.substring(cSEMI+1);
					}
				}
				return ASR_PROC_SUCS;
			}	else if(message.startsWith("ASR_OK", 10)) {
				int cFIND = 0; int cSEMI = 0;
				cFIND = message.indexOf("-s");
				if (cFIND > -1) {	
					cSEMI = message.indexOf(";", cFIND);
					if (cSEMI > 0) {
						// Each value starts three characters past its flag, skipping the flag and
						// one separator. The second value ends one character before the next
						// space, so "0.42x " yields 0.42; if no space follows, the end index is
						// negative and the call throws.
						fSCOR[0] = Double.parseDouble(message.substring(cFIND+3, cSEMI));
						fSCOR[1] = Double.parseDouble(message.substring(cSEMI + 1, message.indexOf(" ", cSEMI)-1));
					}
				}
				cFIND = message.indexOf("-w");
				if (cFIND > -1) {	
					cSEMI = message.indexOf(";", cFIND);
					if (cSEMI > 0) {
						cRECG[0] = message.substring(cFIND+3, cSEMI);
						cRECG[1] = message.substring(cSEMI + 1, message.indexOf(" ", cSEMI)-1);
					}
				}
				cFIND = message.indexOf("-a");
				if (cFIND > -1) {	
					cSEMI = message.indexOf(";", cFIND);
					if (cSEMI > 0) {
						cOUTS[0] = message.substring(cFIND + 3, cSEMI);
						// The last character of the body is left out of the second "-a" value.
						cOUTS[1] = message.substring(cSEMI + 1, message.length()-1);
					}
				}
				return ASR_PROC_SUCS;
			} else return ASR_PROC_FAIL;
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}

	/*
      PROCESS ASR ENGINE
	 */
	public int  ASR_SVC_DATA(byte[] cBUFF,int uLENG, int uFLAG, int uNSCN) throws HciException
	{
		try {
			log.info("[ASR_SVC_DATA]");
			StringBuffer cPACK = new StringBuffer();
			// Only MSG_UTT_START and MSG_UTT_SAMPLE send anything; any other flag sends nothing,
			// logs an empty frame and still returns ASR_PROC_SUCS. No reply is read here;
			// ASR_SVC_RECG collects it.
			switch (uFLAG) {
			case MSG_UTT_START:
				cPACK=new StringBuffer();
				// "MSG_UTT_START :" is padded to 15 characters like the other labels, so 320 bytes
				// of audio give inner length 335 and outer length 345.
				cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format("MSG_UTT_START :".length() + uLENG+ 10)).append("  D ").append(iFormat.format("MSG_UTT_START :".length() + uLENG)).append(" ").append("MSG_UTT_START :");
				comm.sendMessage(cPACK.toString());
				// The header and the audio go out in two sendMessage calls. Arrays.copyOf pads
				// with zero bytes when uLENG is larger than cBUFF and throws when uLENG is
				// negative.
				comm.sendMessage(Arrays.copyOf(cBUFF, uLENG));
				break;

			case MSG_UTT_SAMPLE:
				cPACK=new StringBuffer();
				cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format("MSG_UTT_SAMPLE:".length() + uLENG+ 10)).append("  D ").append(iFormat.format( "MSG_UTT_SAMPLE:".length() +uLENG)).append(" ").append("MSG_UTT_SAMPLE:");
				comm.sendMessage(cPACK.toString());
				// Only the first uLENG bytes go out, as the header announces, so a reused
				// larger buffer keeps the frames in step.
				comm.sendMessage(Arrays.copyOf(cBUFF, uLENG));
				break;
			}
			log.debug(new StringBuffer("[ASR_SVC_VRS SEND] : ").append(cPACK.toString()).toString());
			return ASR_PROC_SUCS;
		}catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}


	/**
	 * Returns ten slots; those not filled stay null, and every slot is null when the reply is not
	 * ASR_ACK.
	 */
	public String[]  ASR_SVC_RECG_COMV() throws HciException {
		String	cINFO[] = new String[10];
		try {
			log.info("[ASR_SVC_RECG_COMV]");
			String message;
			int i = 0;
			StringBuffer cPACK=new StringBuffer();
			String cTMP1 = "ASR -v";
			// "ASR -v" is 6 characters, so the frame reads "PPPPPP D 000016  C 000006 ASR -v".
			cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format(cTMP1.length() + 10)).append("  C ").append(iFormat.format(cTMP1.length())).append( new StringBuffer(" ").append(cTMP1).toString());			
			comm.sendMessage(cPACK.toString());
			message = new String(comm.readData(16));
			log.debug(new StringBuffer("[ASR_SVC_RECG_COMV RECV] : ").append(message).toString());
			CttsHeadPack pack=new CttsHeadPack();
			pack.setCttsHeadPack(message);
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[ASR_SVC_RECG_COMV RECV] : ").append(message).toString());
			if (message.substring(10, 17).equals("ASR_ACK")) {
				int cFIND1 = 0;	int cFIND2 = 0;	int cFIND3 = 0;
				String tmp = null;
				cFIND1 = message.indexOf("(");
				cFIND2 = message.indexOf(");");
				// tmp always begins just after the current "(", and the loop stops once no further
				// "(" is found, because cFIND1 is then -1.
				tmp = message.substring(cFIND1+1);
				if (cFIND1 > -1 && cFIND2 > -1) {	
					while (cFIND1 > -1 && cFIND2 > -1) {
						cFIND3 = tmp.indexOf(":");
						// This takes the text from the second character after "(" up to the first
						// colon, so "( x:1);( y:2);" fills "x" and then "y". A missing colon or
						// more than ten entries makes the call throw.
						cINFO[i++] = tmp.substring(1, tmp.length() - tmp.substring(cFIND3+1).length() - 1);
						cFIND1 = tmp.indexOf("(");
						cFIND2 = tmp.indexOf(");");
						tmp = tmp.substring(cFIND1+1);
					}
				}
			}
			return cINFO;
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	
	/**
	 * Ends an utterance streamed through ASR_SVC_DATA and parses the reply like ASR_SVC_RECG_PROC,
	 * except that ASR_ERROR details go into ri instead of the arrays.
	 */
	public int ASR_SVC_RECG(ResultInfo ri) throws HciException {
		try {
			log.info("[ASR_SVC_RECG]");
			String message;
			int uPOST=0;			
			StringBuffer cPACK = new StringBuffer();			
			// The END frame carries no audio, so the inner length is 15, just the label, and the
			// outer length is 25.
			cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format(uPOST + 10 + "MSG_UTT_END   :".length())).append("  D ").append(iFormat.format(uPOST + "MSG_UTT_END   :".length())).append(" ").append("MSG_UTT_END   :");
			comm.sendMessage(cPACK.toString());
			message = new String(comm.readData(16));
			log.debug(new StringBuffer("[ASR_SVC_RECG_PROC RECV] : ").append(message).toString());
			CttsHeadPack pack=new CttsHeadPack();
			pack.setCttsHeadPack(message);
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[ASR_SVC_RECG_PROC RECV] : ").append(message).toString());
			fSCOR[0] = 0; fSCOR[1] = 0;
			cRECG[0] = ""; cRECG[1] = "";
			cOUTS[0] = ""; cOUTS[1] = "";
			if (message.startsWith("ASR_ERROR", 10)) {
				int cFIND = 0;	int cSEMI = 0;
				cFIND = message.indexOf("-s");
				if (cFIND > -1) {
					cSEMI = message.indexOf(";", cFIND);
					if (cSEMI > 0) {
						/* GET REJECTION RESULT */
						ri.code = message.substring(cFIND + 3, cSEMI);
						/* GET RECOGNITION RESULT */
						ri.text = message.substring(cSEMI+1);
					}
				}
				return ASR_PROC_SUCS;
			}	else if(message.startsWith("ASR_OK", 10)) {
				int cFIND = 0; int cSEMI = 0;
				cFIND = message.indexOf("-s");
				if (cFIND > -1) {	
					cSEMI = message.indexOf(";", cFIND);
					if (cSEMI > 0) {
						fSCOR[0] = Double.parseDouble(message.substring(cFIND+3, cSEMI));
						fSCOR[1] = Double.parseDouble(message.substring(cSEMI + 1, message.indexOf(" ", cSEMI)-1));
					}
				}
				cFIND = message.indexOf("-w");
				if (cFIND > -1) {	
					cSEMI = message.indexOf(";", cFIND);
					if (cSEMI > 0) {
						cRECG[0] = message.substring(cFIND+3, cSEMI);
						cRECG[1] = message.substring(cSEMI + 1, message.indexOf(" ", cSEMI)-1);
					}
				}
				cFIND = message.indexOf("-a");
				if (cFIND > -1) {	
					cSEMI = message.indexOf(";", cFIND);
					if (cSEMI > 0) {
						cOUTS[0] = message.substring(cFIND + 3, cSEMI);
						cOUTS[1] = message.substring(cSEMI + 1, message.length()-1);
					}
				}
				return ASR_PROC_SUCS;
			} else return ASR_PROC_FAIL;
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	/**
	 * Sends a command without reading any reply: uMode 2 gives "VRS -m 2", inner length 8 and
	 * outer length 18.
	 */
	public int  ASR_SVC_VRS(int uMode) throws HciException
	{
		try {
			log.info("[ASR_SVC_VRS]");
			StringBuffer cPACK = new StringBuffer();
			String cTMP1 = new StringBuffer("VRS -m ").append(uMode).toString();
			cPACK.append(iFormat.format(ASR_SVC_ID())).append(" D ").append(iFormat.format(cTMP1.length() + 10)).append("  C ").append(iFormat.format(cTMP1.length())).append( new StringBuffer(" ").append(cTMP1).toString());
			log.debug(new StringBuffer("[ASR_SVC_VRS SEND] : ").append(cPACK.toString()).toString());
			comm.sendMessage(cPACK.toString());
			return ASR_PROC_SUCS;
		}catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	/**
	 * Return codes; the methods in this class return only ASR_PROC_FAIL or ASR_PROC_SUCS.
	 */
	public final static int ASR_PROC_FAIL = -1;

	public final static int ASR_PROC_TIME = 0;

	public final static int ASR_PROC_SUCS = 1;

	public final static int ASR_PROC_STOP = 2;

	public final static int STREAM_PROCESSING = 0;
	public final static int STREAM_END = 1;
	public final static int STREAM_STOP = 2;

	/**
	 * Values for the uFLAG argument of ASR_SVC_DATA.
	 */
	public final static int MSG_UTT_START = 0;
	public final static int MSG_UTT_SAMPLE = 1;

	public final static int H_ASR_0 = 0;
	public final static int H_ASR_1 = 1;
}
