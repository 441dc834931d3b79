package ralmevel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WaveForm 표시를 위한 Panel class
 */
public class WaveformPanel extends JPanel {
	//Log
	private static Log log = LogFactory.getLog(WaveformPanel.class);

	//WaveForm Data
	private short[] data;

	//WaveForm Data Length
	private int length = 0;

	/**
	 * 기본생성자.
	 */
	public WaveformPanel() {
		super();

		setBackground(new Color(0, 0, 100));
	}

	/**
	 * 파일로부터 신호를 읽어서 Displaying.
	 * @param f
	 */
	public void setSignal(File f) {
		BufferedInputStream bi = null;

		try {
			bi = new BufferedInputStream(new FileInputStream(f));
			readData(bi, (int)f.length());

			repaint();
		} catch(Exception e) {
			log.error(e);
		} finally {
			if (bi != null) try { bi.close(); } catch(Exception ignore) {}
		}
	}

	/**
	 * Byte array로부터 신호를 읽어서 Displaying
	 * @param data
	 */
	public void setSignal(byte[] data) {
		ByteArrayInputStream bi = null;

		try {
			bi = new ByteArrayInputStream(data);
			readData(bi, data.length);

			repaint();
		} finally {
			if (bi != null) try { bi.close(); } catch(Exception ignore) {}
		}
	}

	/**
	 * 읽어들인 데이터의 길이 반환
	 * @return
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * InputStream으로 부터 WaveForm 데이터를 읽어서 배열에 저장.
	 * @param in
	 * @param len
	 */
	private void readData(InputStream in, int len) {
		int i = 0;
		LittleEndianInputStream dis = null;

		try {
			dis = new LittleEndianInputStream(in);
		} catch(Exception e) {
			log.error(e);
			this.data = null;
			this.length = 0;
			return;
		}

		// len is a byte count, so the array has room for every 16-bit sample the stream can hold.
		data = new short[len];

		try {
			while(true) { data[i++] = dis.readLEShort(); }
		} catch(EOFException e) {
			length = i;
		} catch(IOException e) {
			log.error(e);
			data = null;
			length = 0;
			return;
		}
		try { dis.close();} catch(Exception e) { log.error(e); }

		// readLEShort throws after the index has already been incremented, so i ends one past the
		// samples read. Three samples leave i at 4, and this brings length back to 3.
		length--;
	}

	/**
	 * WaveForm을 표시하기 위한 도형정보 구성.
	 * @return
	 */
	protected Shape createWaveForm() {
		GeneralPath path = new GeneralPath();
		int i = 0;
		int X = 0;
		int Y = 0;
		int H = 0;
		int nLENG = length;
		int nSTAT = 0;
		int x = 0;
		int y = 0;
		int maxy = 0;
		int miny = 0;
		int k = 0;
		int t = 0;

		X = (int)this.getSize().getWidth();
		Y = (int)this.getSize().getHeight()/2;
		H = (int)this.getSize().getHeight()/2;

		// Matches the 5-pixel xMargin of the axis drawn in paint.
		final int moveX = 5;

		path.moveTo(moveX, Y);

		while(i < nLENG) {
			// The sample index maps linearly onto the panel width, in long so that minutes of
			// audio don't overflow.
			x = (int)((long)i*X/nLENG);
			// Screen y grows downward, so the sample is negated. Dividing by 33000, just above the
			// 16-bit maximum, keeps peaks inside half the height: 32767 with H 100 gives 99
			// pixels.
			y = (-1)*data[i + nSTAT 	]*H/33000+Y;

			path.lineTo(moveX + x,y);

			miny=maxy=y;
			k=0; i++;
			// Samples mapping to the same pixel column are drawn as one vertical min-max line
			while(i < nLENG && x == (int)((long)i*X/nLENG)) {
				t = (-1)*data[i + nSTAT]*H/33000+Y;
				if (t < miny) miny = t; if (t > maxy) maxy = t; i++;k++;
			}                    
			if(k > 0) { 
				// After the min-max line the path moves to the last sample's y, so the next
				// segment continues from it.
				path.moveTo(moveX + x,miny); path.lineTo(moveX + x,maxy);path.moveTo(moveX + x,t);
			}
		}

		return path;
	}

	/**
	 * 화면복귀.
	 *
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		super.paint(g);

		int width = 0;
		int height = 0;
		int xMargin = 5;
		int yMargin = 5;

		// Nothing but the background is drawn until at least one sample is loaded.
		if (this.length < 1) return;

		width = getSize().width;
		height = getSize().height;

		Graphics2D g2 = (Graphics2D)g;

		g2.setPaint(new Color(0, 255, 0));
		g2.draw(createWaveForm());

		g2.setColor(Color.WHITE);
		g2.drawLine(xMargin, height/2, width-xMargin, height/2);
		g2.drawLine(xMargin, yMargin, xMargin, height-yMargin);
	}
}
