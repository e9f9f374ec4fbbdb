/*
 * A Runnable that serves one transport for the key server. The constructor rejects a missing
 * transport or key server and traces the transport's address and port. run builds a SpikeLogic
 * over the transport and server, starts it, and afterwards calls release on the completion
 * listener; dispose forwards to the SpikeLogic that run created.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.spike.SpikeLogic;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class TransportHandler implements Runnable {

	public EkmKeyServer keyServer = null;
	public Transport transport = null;
	private SpikeLogic spikeLogic = null;
	EkmWorker completionListener = null;
	private KMSDebug debug = KMSDebug.getInstance();
	
	/**
	 * Assigned at the end of the static initializer, after the strings table, and passed to every
	 * debug trace.
	 */
	private static String className;

	/**
	 * completionListener is not checked, and run calls release on it.
	 */
	TransportHandler(EkmWorker completionListener, Transport transport, EkmKeyServer keyServer) throws KLMException {
		if ((transport == null) || (keyServer == null)) {
			throw new KLMException(strings[3]);
		}

		this.keyServer = keyServer;
		this.transport = transport;
		debug.trace(strings[2], className, strings[1], strings[0] + transport.getInetAddress());
		debug.trace(strings[2], className, strings[1], strings[4] + transport.getPort());
		this.completionListener = completionListener;
	}

	@Override
	public void run() {
		// Any Exception from building or starting SpikeLogic is swallowed, so the release below
		// runs whether start finished or failed.
		try {
			spikeLogic = new SpikeLogic(transport, keyServer);
			spikeLogic.start();

		} catch (Exception e) {
		}
		completionListener.release();
	}

	/**
	 * spikeLogic is assigned only in run, so this relies on run having reached the SpikeLogic
	 * construction.
	 */
	void dispose() {
		spikeLogic.dispose();
	}
	
	private static final String[] strings;
	static {
		String[] ss = new String[5];
		String[] str = ss;
		int currentStringNumber = 0;
		String string = "";
		int ST = -1;
		while (true) {
			// Each entry goes through xorChars and then xorString; ST moves through the default
			// case and cases 0 to 3 to fill entries 0 to 4.
			String r = xorString(xorChars(string));

			switch (ST) {
			case 0:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 2;
				string = "";
				ST = 1;
				continue;
			case 1:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 3;
				string = "";
				ST = 2;
				continue;
			case 2:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 4;
				string = "";
				ST = 3;
				continue;
			case 3:
				str[currentStringNumber] = r;
				strings = ss;
				className = xorString(xorChars(""));
				break;
			default:
				str[currentStringNumber] = r;
				str = ss;
				currentStringNumber = 1;
				string = "";
				ST = 0;
				continue;
			}
			break;
		}
	}

	// Longer strings are returned unchanged; a single character is masked with 0x0a.
	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		int l;
		do {
			l = chars.length;
			if (l >= 2) {
				return chars;
			}
		} while (l == 0);
		chars[0] ^= 0xa;
		return chars;
	}

	// Unmasks every character; the key repeats every five positions.
	private static String xorString(char[] cs) {
		int i = 0;
		do {
			char c = cs[i];
			char key;
			switch (i % 5) {
			case 0:
				key = 'j';
				break;
			case 1:
				key = ',';
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 'B';
				break;
			default:
				key = '\n';
			}
			cs[i] = (char) (c ^ key);
			i++;
		} while (i < cs.length);
		return new String(cs).intern();
	}
}
