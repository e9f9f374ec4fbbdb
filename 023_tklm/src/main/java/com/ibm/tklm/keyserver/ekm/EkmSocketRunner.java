package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.logic.RequestHandler;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class EkmSocketRunner implements Runnable {

	/** key server settings */
	public EkmKeyServer settings;

	/** the worker that owns this runner */
	EkmWorker owner = null;

	/** for communicating with the client */
	public Transport transport;

	/** processes the requests */
	private RequestHandler worker;
		
	private KMSDebug log = KMSDebug.getInstance();
	
	EkmSocketRunner(EkmWorker socketManager, Transport ioThread, EkmKeyServer settingsObj) throws KLMException {
		if ((ioThread == null) || (settingsObj == null)){
			throw new KLMException(strings[0]);
		}
		this.settings = settingsObj;
		this.transport = ioThread;
		log.trace(strings[4], tag, strings[3], strings[2] + ioThread.getInetAddress());
		log.trace(strings[4], tag, strings[3], strings[1] + ioThread.getPort());		
		
		this.owner = socketManager;
	}

	@Override
	public void run() {	
		try {
			// create a RequestHandler for processing the requests
			worker = new RequestHandler(transport, settings);
			worker.start();

		} catch (Exception e) {
		}

		// done, let the owning worker be released
		owner.release();
	}

	/**
	 * Stop request processing.
	 */
	void stop()
	{
		worker.shutdown();
	}

	private static char[] toChars(String s) { char[] chars = s.toCharArray(); while (chars.length < 2) { if (chars.length == 0) { continue; } chars[0] = (char) (chars[0] ^ 26); break;} return chars;}
	
	
	  // Reverses the XOR masking of a string literal.
	  private static String decode(char[] chars) { int index = 0; do { chars[index] = (char) (chars[index] ^ ((index % 5) == 0 ? (char)75 : (index % 5) == 1 ? (char) 64 : (index % 5) == 2 ? (char)56 : (index % 5) == 3 ? (char)36 : (char)26)); index++; } while (index < chars.length); return new String(chars).intern(); }


	private static String unmask(String s) {
	return decode(toChars(s));
	} 
	
	private static String tag = decode(toChars(""));
	
	private static String [] strings = new String[] {
			/*    0  */ unmask(""),
			/*    1  */ unmask(""),
			/*    2  */ unmask(""),
			/*    3  */ unmask(""),
			/*    4  */ unmask(""),
	};
}
