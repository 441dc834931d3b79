/*
 * Drives a text-to-speech server over a socket held in a Communicator, turning text into audio
 * bytes and optional lip-sync marks. Callers open the socket with TTS_SCK_OPEN, start a service
 * with TTS_SVC_OPEN, convert text with the buffer, file or stream method, then call TTS_SVC_CLOS
 * and TTS_SCK_CLOS. Every protocol method dereferences comm, so nothing but TTS_SCK_CLOS works
 * before TTS_SCK_OPEN. Each outgoing message starts with the socket's local port, a type letter
 * and a six-digit body length. The conversion methods share bout, sMARK and the two read counters,
 * so one instance carries one conversion at a time.
 */
package ralmevel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TtsLib {
	//Log
	private static Log log = LogFactory.getLog(TtsLib.class);

	/**
	 * Set to 1 by a successful OPEN and back to 0 by TTS_SVC_CLOS; it decides whether
	 * TTS_SVC_CLOS sends CLOSE.
	 */
	private int SERVICE_STATUS = 0;
	
	/**
	 * Byte count of the last audio frame: -1 before any frame, and 0 once a control frame ends the
	 * text. The receive loops stop when it reaches 0.
	 */
	private int readCount = -1;
	/**
	 * Body length of the last lip-sync frame, or -1 after a reset. A value of 0 also ends the
	 * receive loops.
	 */
	private int readLipCount = -1;
	
	/**
	 * Stays null until TTS_SCK_OPEN builds it. TTS_SCK_CLOS checks for null, but the other
	 * protocol methods do not.
	 */
	private Communicator comm = null;
	
	/**
	 * Collects audio bytes. The buffer call keeps it for the whole text, while the stream call
	 * empties it before each frame.
	 */
	private ByteArrayOutputStream bout;

	/**
	 * Pads each numeric header field to six digits, e.g. 42 becomes "000042", so the fields keep a
	 * fixed width. Values over six digits come out longer.
	 */
	private static final DecimalFormat iFormat = new DecimalFormat("000000");
	//------------------------------------------------------
	// 공개 상수
	//------------------------------------------------------
	public static final int TTS_PROC_FAIL = -1;
	/**
	 * Result codes. TTS_PROC_STOP comes only from TTS_RCV_DATA, when the server answers
	 * TTS_STOP_OK.
	 */
	public static final int TTS_PROC_TIME = 0;
	public static final int TTS_PROC_SUCS = 1;
	public static final int TTS_PROC_STOP = 2;

	/**
	 * States written into StreamInfo. A callback that sets STREAM_STOP makes the stream loop send
	 * STOP and leave.
	 */
	public static final int STREAM_PROCESSING = 0;   //Stream processing state
	public static final int STREAM_END = 1;          //Stream end state
	public static final int STREAM_STOP = 2;         //Stream stop state. exit from Stream thread

	//------------------------------------------------------
	// 정보 관리 변수
	//------------------------------------------------------
	// 전역관리 변수 [신경쓰지 마세요]
	private List sMARK;                //MarkInfo List information must!!
	public static final String gLIPS[] = {
			"  "   , "ㄱ" , "ㄲ" ,"ㄴ" ,
			"ㄷ" , "ㄸ" ,"ㄹ" , "ㅁ" ,
			"ㅂ" , "ㅃ" , "ㅅ" , "ㅆ" ,
			"ㅈ" , "ㅉ" , "ㅊ" , "ㅋ" ,
			"ㅌ" , "ㅍ" , "ㅎ" , "  " ,
			"  "   , "ㅏ" ,"ㅐ" , "ㅑ" ,
			"ㅒ" , "ㅓ" , "ㅕ" , "ㅗ" ,
			"ㅘ" , "ㅙ" ,"ㅚ" , "ㅛ" ,
			"ㅜ" , "ㅝ" , "ㅟ" ,
			"ㅠ" , "ㅡ" ,"ㅢ" , "ㅣ" ,
			"  " , "  "  , "ㄱ" , "ㄴ" ,
			"ㄷ" , "ㄹ" ,"ㅁ" , "ㅂ" ,
			"ㅇ" , ""   , "" , ""  ,
			"  "
	};

	/**
	 * 기본 생성자.
	 */
	public TtsLib() {     
		log.info("[TtsLib()]");
		//Initialize Mark list
		bout = new ByteArrayOutputStream();
		// Holds one MarkInfo per lip-sync frame received.
		sMARK = new ArrayList();
	}
	///----------------------------------------------------------------------------
	///                         정보를 보고자 할 경우 다음 함수를 호출 하세요
	///                         Return Lip Syncinformation
	///----------------------------------------------------------------------------
	public List getMarkInfo() {
		// Returns the live list rather than a copy. The next conversion or TTS_SVC_CLOS clears and
		// refills it.
		return sMARK;
	}
	/*=======================================================================
	 * TTS 서버 연결
	 * @param       String   uHOST    [In] -> Server Ip
	 *              int  uPORT    [In] -> port No
	 *
	 * @return      void      TTS 엔진 서버와의 연결지 접근에 대한 소켓 생성
	 *=======================================================================*/    
	public void TTS_SCK_OPEN(String uHOST, int uPORT) throws HciException{
		try {
			log.info("[TTS_SCK_OPEN]");
			comm = new Communicator();              
			comm.connect(uHOST, uPORT, 5, 10);                                      
		} catch (IOException ex) {
			log.error(ex);
			// A connect failure reaches the caller as HciException, and comm is left holding the
			// unconnected Communicator.
			throw new HciException(ex);
		}
	}

	/*=======================================================================
	 * TTS 서버 ID 가져오기
	 * @param       void
	 *
	 * @return      int      TTS 서버 ID
	 * @note          서비스 제공을 위한 소켓의 로컬 포트를 통하여 가져옴
	 *=======================================================================*/
	private int TTS_SCK_ID() throws HciException{       
		try {
			log.info("[TTS_SCK_ID]");
			// The local port acts as the client id that heads every outgoing message.
			return comm.getLocalPort();
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}

	/*=======================================================================
	 * TTS 서버 연결 종료
	 * @param       void
	 *
	 * @return      void
	 * @note          (1) TTS 서버와의 접속 해지
	 *                (2) 소켓의 사용 해지
	 *=======================================================================*/
	public void TTS_SCK_CLOS() throws HciException{     
		// Without a socket nothing happens. An IOException from close is only logged, so the
		// caller never sees it.
		if (comm != null){
			try {
				comm.close();
				log.info("[TTS_SCK_CLOSE]");
			} catch (IOException e) {
				log.error(e);
			}
		}
	}

	public int TTS_SVC_OPEN(String cLANG, String cSPEK,
			int uENCD, int uSMPL, int uSPED,
			int uVLMN, int uPTCH) throws HciException{
		try {
			log.info("[TTS_SVC_OPEN]");
			StringBuffer cPACK = new StringBuffer();
			StringBuffer cTEMP = new StringBuffer();
			cTEMP.append("-LNG ").append(cLANG).append(" -SPK ").append(cSPEK)
				.append(" -ENC ").append(iFormat.format(uENCD))
				.append(" -SMP ").append(iFormat.format(uSMPL))
				.append(" -SPD ").append(iFormat.format(uSPED))
				.append(" -VLM ").append(iFormat.format(uVLMN))
				.append(" -PCH ").append(iFormat.format(uPTCH));
			// The length field counts the 5 bytes of "OPEN " plus the option string, measured in
			// the platform default charset. For example, 60 option bytes give "000065".
			cPACK.append(iFormat.format(TTS_SCK_ID())).append(" C ")
				.append(iFormat.format(5+cTEMP.toString().getBytes().length)).append(" OPEN ")
				.append(cTEMP.toString());         
			
			log.debug(new StringBuffer("[TTS_SVC_OPEN SEND] : ").append(cPACK.toString()).toString());
			comm.sendMessage(cPACK.toString());
			
			// Each reply begins with a fixed 16-byte header. CttsHeadPack parses it, and getLENG
			// gives the length of the body that follows.
			String message = new String(comm.readData(16));
			log.debug(new StringBuffer("[TTS_SVC_OPEN RECV] : ").append(message).toString());
			
			CttsHeadPack pack = new CttsHeadPack();
			pack.setCttsHeadPack(message);
			
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[TTS_SVC_OPEN RECV] : ").append(message).toString());
			// Only an exact OPEN_OK body marks the service open, which later lets TTS_SVC_CLOS
			// send CLOSE.
			if (message.equals("OPEN_OK")){
				SERVICE_STATUS = 1;
				return TTS_PROC_SUCS;
			} else {
				return TTS_PROC_FAIL;
			}           
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	/**
	 * When no service is open, this returns success without sending anything.
	 */
	public int TTS_SVC_CLOS() throws HciException{
		//Process CLOSE
		if (SERVICE_STATUS == 1)
		{
			try {
			log.info("[TTS_SVC_CLOS]");
			StringBuffer cPACK = new StringBuffer();
			// The body is just "CLOSE", so the length field is the fixed 000005.
			cPACK.append(iFormat.format(TTS_SCK_ID())).append(" C ")
				.append(iFormat.format(5L)).append(" CLOSE");
			log.debug(new StringBuffer("[TTS_SVC_CLOS SEND] : ").append(cPACK.toString()).toString());
			comm.sendMessage(cPACK.toString());
			
			String message = new String(comm.readData(16));
			log.debug(new StringBuffer("[TTS_SVC_CLOS RECV] : ").append(message).toString());
			
			CttsHeadPack pack = new CttsHeadPack();
			pack.setCttsHeadPack(message);
			
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[TTS_SVC_CLOS RECV] : ").append(message).toString());
			
			if (message.equals("CLOSE_OK")){ 		
				return TTS_PROC_SUCS;
			} else { 	
				return TTS_PROC_FAIL;
			}
			}
			catch (Exception e) {
				throw new HciException(e);
			} finally {
				// Runs after success, failure or an exception alike, so the instance starts its
				// next service with empty state.
				SERVICE_STATUS = 0;
				readCount = -1;
				readLipCount = -1;

				sMARK.clear();

				bout.reset();
			}
		}
		return TTS_PROC_SUCS;
	}

	/**
	 * Returns all audio for the text, or null for empty text, a rejected request or a failed
	 * frame. With uLIPS 1, sMARK is left holding the rebased marks.
	 */
	public byte[] TTS_SVC_TEXT_BUFF(String cTEXT, int uLIPS, int uOFST) throws HciException{
		int uRETN = 0;
		int uTCNT = 0;
		int uSPOS = 0;
		int i = 0;
		int j = 0;
		
		if (cTEXT == null || cTEXT.length() <= 0) {
			log.info("Text is null");
			return null;
		}
		try {
			log.info("[TTS_SVC_TEXT_BUFF]");
			// Clears what a previous conversion left in the shared state, so its audio and marks
			// do not leak into this result.
			bout.reset();
			sMARK.clear();
			readCount = -1;
			readLipCount = -1;

			if (TTS_SND_TEXT(cTEXT, uLIPS) == TTS_PROC_FAIL)
				return null;
			
			
			// Each pass reads one audio frame and, when uLIPS is 1, one lip-sync frame. The loop
			// ends when a control frame sets readCount to 0.
			while(true)
			{
				// TTS_RCV_DATA reports success both for audio and for a TTS_OK control frame, so
				// readCount tells the two apart.
				if (TTS_RCV_DATA() != TTS_PROC_SUCS) {
					uRETN = TTS_PROC_FAIL;
					break;
				}
				
				if (readCount == 0) {
					uRETN = TTS_PROC_SUCS;
					break;
				}
	
				if (uLIPS == 1)
				{
					if (TTS_RCV_LIPS() != TTS_PROC_SUCS) {
						uRETN = TTS_PROC_FAIL;
						break;
					}

					if (readLipCount == 0) {
						uRETN = TTS_PROC_SUCS;
						break;
					}

					if (readLipCount == 0) {
						uRETN = TTS_PROC_SUCS;
						break;
					}
				}

				// Counts passes that finished both reads. With lip-sync on, this equals the number
				// of MarkInfo entries, because each pass adds one.
				uTCNT++;
			}
		
			// SPOS arrives relative to its own frame, so each frame is shifted by where the
			// previous frame's last record ends (its SPOS plus EPOS). With uOFST 0, a last record
			// at SPOS 100 and EPOS 50 gives uSPOS 150, so a next-frame SPOS of 10 becomes 160. A
			// frame with PCNT 0 makes get(-1) throw, and that surfaces as HciException.
			if (uLIPS == 1) {
				for(i=0; i < uTCNT; i++) {
					MarkInfo m = (MarkInfo)sMARK.get(i);
					m.TCNT = uTCNT;
					for(j=0; j < m.PCNT; j++) {
						LipSyncInfo l = (LipSyncInfo)m.lipInfo.get(j);
						l.SPOS = l.SPOS+uSPOS+uOFST;
					}
	
					uSPOS = ((LipSyncInfo)m.lipInfo.get(j-1)).SPOS+((LipSyncInfo)m.lipInfo.get(j-1)).EPOS;
				} //End for(i=0; i < uTCNT; i++) {
			}
			
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
		// Audio is returned only when the loop ended with success.
		return uRETN==TTS_PROC_SUCS?bout.toByteArray():null; 
	}

	public int TTS_SVC_TEXT_FILE(String cTEXT, String cFILE, int uLIPS, int uOFST) throws HciException{
		try {
			log.info("[TTS_SVC_TEXT_FILE]");
			if (cTEXT == null || cTEXT.length() <= 0) {
				return TTS_PROC_FAIL;
			}
			
			// Empty text, a rejected request or a failed frame all return TTS_PROC_FAIL before any
			// file is created.
			byte[] buf = TTS_SVC_TEXT_BUFF(cTEXT, uLIPS, uOFST);
			if (buf == null) return TTS_PROC_FAIL;
			
			writeToFile(cFILE, buf);
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
		return TTS_PROC_SUCS; 
	}

	/**
	 * Hands each audio frame, with its own marks, to the callback. It ends with one STREAM_END
	 * call that carries a null buffer.
	 */
	public int TTS_SVC_TEXT_STREAM(String cTEXT, int uLIPS, int uOFST, IStream StreamFunc) throws HciException{
		int uRETN = 0;
		int uSPOS = 0;
		int i = 0;
		
		try {
			
			log.info("[TTS_SVC_TEXT_STREAM]");
			readCount = -1;
			readLipCount = -1;
			if (cTEXT == null || cTEXT.length() <= 0)
				return TTS_PROC_FAIL;
			
			if (TTS_SND_TEXT(cTEXT, uLIPS) == TTS_PROC_FAIL)
				return TTS_PROC_FAIL;
			
			StreamInfo sinfo = new StreamInfo();
	
			while(true)
			{
				// Resetting per frame means each callback sees only the current frame's audio and
				// marks.
				bout.reset();
				
				sMARK.clear();
				
				if (TTS_RCV_DATA() != TTS_PROC_SUCS) {
					uRETN = TTS_PROC_FAIL;
					break;
				}
				
				if (readCount == 0) {
					uRETN = TTS_PROC_SUCS;
					break;
				}
	
				if (uLIPS == 1)
				{
					if (TTS_RCV_LIPS() != TTS_PROC_SUCS) {
						uRETN = TTS_PROC_FAIL;
						break;
					}
	
					if (readLipCount == 0) {
						uRETN = TTS_PROC_SUCS;
						break;
					}                   
				}
	
				if (uLIPS == 1) {
					// Because sMARK is cleared each pass, the frame's marks are always at index 0.
					// uSPOS carries the running position across frames, as in the buffer method.
					MarkInfo m = (MarkInfo)sMARK.get(0);
					for(i=0; i < m.PCNT; i++) {
						LipSyncInfo l = (LipSyncInfo)m.lipInfo.get(i);
						l.SPOS += uSPOS+uOFST;
					}
	
					uSPOS = ((LipSyncInfo)m.lipInfo.get(i-1)).SPOS+((LipSyncInfo)m.lipInfo.get(i-1)).EPOS;
				}         
				sinfo.setBuffer(bout.toByteArray());
				// readCount equals the byte length of this frame's buffer.
				sinfo.setBufSize(readCount);
				sinfo.setState(STREAM_PROCESSING);
				// Passes the same list object every time and clears it on the next pass. A
				// callback that keeps marks must copy them.
				sinfo.setMark(sMARK);
				
				StreamFunc.getStreamData(sinfo);
				
				if (sinfo.getState() == STREAM_STOP)
				{
					// After a stop, uRETN is still its initial 0, which is TTS_PROC_TIME. So no
					// STREAM_END call is made and the method returns 0.
					TTS_SVC_STOP();
					break;
				}
	
			}
	
			// The end notice goes only to streams that finished normally.
			if (uRETN == TTS_PROC_SUCS)
			{
				sMARK.clear();
				sinfo.setBuffer(null);
				sinfo.setBufSize(0L);
				sinfo.setState(STREAM_END);
				sinfo.setMark(sMARK);
				
				StreamFunc.getStreamData(sinfo);
			}
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
		return uRETN;
	}

	//----------------------------------------------------------------------------
	//                            함    수:    TTS_RCV_DATA()
	//                            사용 목적:    TTS 음성 버퍼 데이터 수신
	//----------------------------------------------------------------------------
	//TTS 음성 바이너리 데이터 수신
	private int TTS_RCV_DATA() throws HciException{
		int uRETN = 0;
		try {
			log.info("[TTS_RCV_DATA]");
			// Every frame has a 16-byte header, then a 10-byte subheader. In the subheader, index
			// 1 holds the frame type and indexes 3 to 8 hold the body length.
			String message = new String(comm.readData(16));
			log.debug(new StringBuffer("[TTS_RCV_DATA RECV1] : ").append(message).toString());
			
			CttsHeadPack pack = new CttsHeadPack();
			pack.setCttsHeadPack(message);
			
			message = new String(comm.readData(10));
			log.debug(new StringBuffer("[TTS_RCV_DATA RECV2] : ").append(message).toString());
			
			String cLEN = message.substring(3,9);
			log.debug(new StringBuffer("[TTS_RCV_DATA cLEN] : ").append(cLEN).toString());
			switch (message.charAt(1))
			{
			case 'D':
				readCount = Integer.parseInt(cLEN);
				// Appends exactly readCount body bytes to bout.
				bout.write(comm.readData(readCount));
				uRETN = TTS_PROC_SUCS;
				break;

			case 'C':
				readCount = 0;
				message = new String(comm.readData(Integer.parseInt(cLEN)));                
				log.debug(new StringBuffer("[TTS_RCV_DATA message] : ").append(message).toString());
			
			// A control body shorter than 11 characters that is not TTS_OK makes substring throw,
			// which surfaces as HciException. "TTS_STOP_OK" fails the six-character TTS_OK test,
			// so it reaches the second check.
			if (message.substring(0, 6).equals("TTS_OK"))uRETN = TTS_PROC_SUCS;
				else if (message.substring(0, 11).equals("TTS_STOP_OK"))uRETN = TTS_PROC_STOP;
				else uRETN = TTS_PROC_FAIL;
				break;

			case 'R':
				// A lip-sync frame still in flight after STOP carries no audio and is skipped.
				comm.readData(Integer.parseInt(cLEN));
				uRETN = TTS_PROC_SUCS;
				break;

			default:
				uRETN = TTS_PROC_FAIL;
			}

		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
		return uRETN;
	}
	private int TTS_RCV_LIPS() throws HciException
	{
		int uRETN = 0;
		int i = 0;

		try
		{
			log.info("[TTS_RCV_LIPS]");
			
			String message = new String(comm.readData(16));
			log.debug(new StringBuffer("[TTS_RCV_LIPS RECV1] : ").append(message).toString());
			
			CttsHeadPack pack = new CttsHeadPack();
			pack.setCttsHeadPack(message);
			
			message = new String(comm.readData(10));
			log.debug(new StringBuffer("[TTS_RCV_LIPS RECV2] : ").append(message).toString());
			
			String cLEN = message.substring(3, 9);

			log.debug(new StringBuffer("[TTS_RCV_LIPS cLEN] : ").append(cLEN).toString());
			
			switch (message.charAt(1))
			{
			case 'R':
				// The body length is kept as readLipCount, and a body length of 0 ends the
				// caller's loop.
				readLipCount = Integer.parseInt(cLEN);
				
				message = new String(comm.readData(Integer.parseInt(cLEN)));
				MarkInfo mInfo = new MarkInfo();
				// The body has a 10-character TCNT and a 10-character PCNT, then PCNT records of
				// 27 characters each. Each record holds a 1-character PGBN, three 2-digit PHON
				// values, a 10-character SPOS and a 10-character EPOS. For example, record 1
				// starts at offset 47. A non-numeric field throws, which surfaces as HciException.
				mInfo.TCNT = Integer.parseInt(message.substring(0, 10).trim());
				
				mInfo.PCNT = Integer.parseInt(message.substring(10, 20).trim());

				log.debug(new StringBuffer("message = ").append(message).toString());
				// TCNT counts the frames of the whole text; this frame holds PCNT records, which
				// also bound the later loops over lipInfo.
				for(i=0; i < mInfo.PCNT; i++) {
					LipSyncInfo sInfo = new LipSyncInfo();
					sInfo.PGBN = Integer.parseInt(message.substring(20+i*27,20+i*27+1).trim());
					sInfo.PHON[0] = Byte.parseByte(message.substring(21+i*27,21+i*27+2));
					sInfo.PHON[1] = Byte.parseByte(message.substring(23+i*27,23+i*27+2));
					sInfo.PHON[2] = Byte.parseByte(message.substring(25+i*27,25+i*27+2));
					sInfo.SPOS = Integer.parseInt(message.substring(27+i*27,27+i*27+10).trim());
					sInfo.EPOS = Integer.parseInt(message.substring(37+i*27,37+i*27+10).trim());
					mInfo.lipInfo.add(sInfo);
				}
				// One MarkInfo is stored for each lip-sync frame.
				sMARK.add(mInfo);

				uRETN = TTS_PROC_SUCS;

				break;
			default:
				uRETN = TTS_PROC_FAIL;
			}
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}         

		return uRETN;
	}
	private int TTS_SND_TEXT(String cTEXT, int uLIPS) throws HciException{
		try {
			log.info("[TTS_SND_TEXT]");
			StringBuffer cPACK = new StringBuffer();
			StringBuffer cTEMP = new StringBuffer();
			switch (uLIPS)
			{
			case 0:
				// The -t command asks for audio only, and -r also asks for lip-sync frames.
				cTEMP.append("TTS -t ").append(cTEXT);
				break;
			case 1:
				cTEMP.append("TTS -r ").append(cTEXT);
				break;
			}
			// The outer length is the command's byte count plus the 10-byte subheader, which
			// repeats the command length. For example, "TTS -t hi" is 9 bytes, giving 000019
			// outside and 000009 inside.
			cPACK.append(iFormat.format(TTS_SCK_ID())).append(" D ")
				.append(iFormat.format(10+cTEMP.toString().getBytes().length)).append("  C ")
				.append(iFormat.format(cTEMP.toString().getBytes().length)).append(" ")
				.append(cTEMP.toString());

			log.debug(new StringBuffer("[TTS_SND_TEXT SEND] ").append(cPACK.toString()).toString());

			comm.sendMessage(cPACK.toString());

			String message = new String(comm.readData(16));
			log.debug(new StringBuffer("[TTS_SND_TEXT RECV] : ").append(message).toString());
			
			CttsHeadPack pack = new CttsHeadPack();
			pack.setCttsHeadPack(message);
			
			message = new String(comm.readData(Integer.parseInt(pack.getLENG())));
			log.debug(new StringBuffer("[TTS_SND_TEXT RECV] : ").append(message).toString());
			
			// TTS_ACK is expected right after the reply body's 10-character subheader. A shorter
			// body throws.
			if (message.substring(10, 17).equals("TTS_ACK")){
				return TTS_PROC_SUCS;
			} else {
				return TTS_PROC_FAIL;
			}
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	private int TTS_SVC_STOP() throws HciException{
		try {
			log.info("[TTS_SVC_STOP]");
			StringBuffer cPACK = new StringBuffer();
			// The body is "STOP" (4 bytes) after the 10-byte subheader, giving a length field of
			// 000014.
			cPACK.append(iFormat.format(TTS_SCK_ID())).append(" D ")
				.append(iFormat.format(4L+10L)).append("  C ")
				.append(iFormat.format(4L)).append(" STOP");

			log.debug(new StringBuffer("[TTS_SVC_STOP SEND] : ").append(cPACK.toString()).toString());
			comm.sendMessage(cPACK.toString());

			while(true)
			{             
				// Data frames still in flight after STOP are read and appended to bout, and lip-sync
				// frames skipped, until the server confirms with TTS_STOP_OK.
				switch(TTS_RCV_DATA())
				{
				// Frames that are still arriving after STOP are read through TTS_RCV_DATA: audio
				// is appended to bout and lip-sync frames are skipped, until TTS_STOP_OK arrives.
				case TTS_PROC_SUCS: continue;
				case TTS_PROC_STOP: return TTS_PROC_SUCS;
				case TTS_PROC_FAIL: return TTS_PROC_FAIL;
				default: continue;
				}
			}
		} catch (Exception e) {
			log.error(e);
			throw new HciException(e);
		}
	}
	/**
	 * Creates or overwrites the file at path with the bytes. Open or write errors become
	 * HciException, and the finally block closes both streams.
	 */
	public void writeToFile(String path, byte[] rdata) throws HciException {
		FileOutputStream fos = null;
		DataOutputStream dos = null;

		try {
			File file = new File(path);
			fos = new FileOutputStream(file);
			dos = new DataOutputStream(fos);

			dos.write(rdata);

			dos.close();
			fos.close();
		} catch(Exception e) {
			throw new HciException(e);
		} finally {
			if (dos != null) try { dos.close(); } catch(Exception ignore) {}
			if (fos != null) try { fos.close(); } catch(Exception ignore) {}
		}
	}
}
