/*
 * Wraps one client connection in a request handler and a thread from the session's worker thread
 * group, choosing a secure or a plain handler by a flag. The constructor rejects a null session
 * and acts only when version is 2. In that case it traces the peer's address, port, version and
 * flag, then builds a TransportHandler or an EkmSocketRunner, each given this worker as owner. The
 * thread is not started here. The plain handler calls release when its run ends, which hands this
 * worker back to the session through releaseWorker.
 */
package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.transport.Transport;

public class EkmWorker {
	private Thread thread = null;
	private EkmSocketRunner plainHandler = null;
	private TransportHandler secureHandler = null;
	private KeyServerSession keyServer = null;

	private KMSDebug log = KMSDebug.getInstance();

 	/**
     * EkmWorker constructor.
     */
	EkmWorker(KeyServerSession ekmKeyServer, Transport comms, EkmKeyServer settings, int version, int plain) throws KLMException {
		if (ekmKeyServer == null)
			throw new KLMException(strings[7]);
		this.keyServer = ekmKeyServer;
		// For any version other than 2, no handler or thread is made, so getThread,
		// getPlainHandler and getSecureHandler all return null.
		if (version == 2) {
			log.trace(strings[5], tag, strings[3], (strings[1] + comms.getInetAddress()));
			log.trace(strings[5], tag, strings[3], (strings[8] + comms.getPort()));
			log.trace(strings[5], tag, strings[3], (strings[6] + version + strings[4] + plain));
			// The cast keeps only the low 16 bits, so a flag such as 65537 (0x10001) also counts
			// as 1 and selects the secure handler.
			if ((short)plain == 1) {
				log.trace(strings[5], tag, strings[3], (strings[2]));
				this.secureHandler = new TransportHandler(this, comms, settings);
				this.thread = new Thread(ekmKeyServer.getWorkerThreadGroup(), secureHandler);
			} else {
				log.trace(strings[5], tag, strings[3], (strings[0]));
				this.plainHandler = new EkmSocketRunner(this, comms, settings);
				this.thread = new Thread(ekmKeyServer.getWorkerThreadGroup(), plainHandler);
			}
		}
	}

	/**
	 * Getter
	 */
	Thread getThread() {
		return thread;		
	}
	
	/**
	 * A version 2 worker sets only one of the two handlers; the other stays null.
	 */
	EkmSocketRunner getPlainHandler() {
		return plainHandler;
	}
	
	TransportHandler getSecureHandler() {
		return secureHandler;
	}

    /**
     * EkmSocketRunner.run calls this after its request handling ends, including when that handling
     * threw, because run swallows the exception first.
     */
    public void release() {
    	keyServer.releaseWorker(this);
    }

    private static char[] toChars(String s) { char[] chars = s.toCharArray(); while (chars.length < 2) { if (chars.length == 0) { continue; } chars[0] = (char) (chars[0] ^ 127); break;} return chars;}
	
	  // Reverses the XOR masking of a string literal.
	  private static String decode(char[] chars) { int index = 0; do { chars[index] = (char) (chars[index] ^ ((index % 5) == 0 ? (char)1 : (index % 5) == 1 ? (char) 38 : (index % 5) == 2 ? (char)67 : (index % 5) == 3 ? (char)9 : (char)127)); index++; } while (index < chars.length); return new String(chars).intern(); }


	private static String unmask(String s) {
	return decode(toChars(s));
	} 
	
	private static String tag = decode(toChars(""));
	
	private static String [] strings = new String[] {
			/*    0 */ unmask(""),
			/*    1 */ unmask(""),
			/*    2 */ unmask(""),
			/*    3 */ unmask(""),
			/*    4 */ unmask(""),
			/*    5 */ unmask(""),
			/*    6 */ unmask(""),
			/*    7 */ unmask(""),
			/*    8 */ unmask(""),
	};
	
	
}
