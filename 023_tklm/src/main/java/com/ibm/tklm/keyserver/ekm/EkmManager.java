package com.ibm.tklm.keyserver.ekm;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.keyserver.ekm.transport.KeyServerException;
import com.ibm.tklm.keyserver.ekm.transport.ProtocolException;

/**
 * The connection manager.
 */
public class EkmManager {
	private static EkmManager instance = null;
	private static EkmKeyServer settings = null;
	private static String address = null;
	private static String alias = null;
	private static PropertyResource messages = null;
	private static PropertyResource errorMessages = null;
	private KeyServerSession connection = null;
		
	private KMSDebug log = KMSDebug.getInstance();
	
	private static String keyPrefix = null;
	private static String mode = null;
	
	static synchronized EkmManager getInstance() throws Exception {
		settings = EkmKeyServer.getInstance(instance, address, alias);
		if (instance != null)
			return instance;
	
		instance = new EkmManager();
		return instance;	
	}
	
	public static EkmKeyServer getSettings() {
		if (settings != null)
			return settings;
		
		return null;
	}

	void startSession() throws Exception {
		connection = KeyServerSession.create(settings, messages.getString(strings[4]));
		// check the mode
		if (mode.equals(strings[3])) {
			connection.startPrimary();
		} else if (mode.equals(strings[6])) {
			connection.startSecondary();
		} else if (mode.equals(strings[5])) {
			connection.startPrimary();
			connection.startSecondary();			
		}
	}

	public static void initialize(String address, String alias, String mode) throws KeyServerException, ProtocolException, Exception {
		try {
			storeParams(address, alias, mode);
			EkmManager.getInstance().startSession();
		} catch (Exception e) {
			throw e;
		}
	}
	
	static int lookup(String resourceName) throws Exception {
		return EkmManager.getInstance().readKey(resourceName);			
	}
	
	private int readKey(String resourceName) {
		try {
			return connection.lookup(resourceName);
		} catch (Exception e) {
			log.trace(strings[1], strings[0], strings[2], e);
		}
		return -1;
	}

	/**
	 * Stores the parameters from the caller.
	 */
	private static void storeParams(String address, String alias, String mode) throws KLMException {		
		EkmManager.alias = alias;
		EkmManager.address = address;
		EkmManager.mode = mode;
	}
	
	public void shutdown() {
		if (connection != null) {
			connection.shutdown();
		}		
		instance = null;		
	}
	
    private static String[] strings = {
    		 /*    0 */  unmask(""),
    		 /*    1 */  unmask(""),
    		 /*    2 */  unmask(""),
    		 /*    3 */  unmask(""),
    		 /*    4 */  unmask(""),
    		 /*    5 */  unmask(""),
    		 /*    6 */  unmask(""),
    		 /*    7 */  unmask(""),
    		 /*    8 */  unmask(""),
    };
    
    static {
        messages = new PropertyResource(strings[8]);
        errorMessages = new PropertyResource(strings[7]);
        keyPrefix = unmask("");
    }
    
    private static String unmask(String s) {
    	return decode(toChars(s));
    }
    
    private static char[] toChars(String s) {
		char[] array = s.toCharArray();

		while (array.length < 2) {
			if (array.length == 0) {
				// an empty literal never leaves this loop
				continue;
			}
			array[0] = (char) (array[0] ^ 's');
			break;
		}
		return array;
	}

	// Reverses the XOR masking of a string literal.
	private static String decode(char[] ascii) {
		int offset = 0;
		do {
			ascii[offset] = (char) (ascii[offset] ^ ((offset % 5) == 0 ? 'f'
					: (offset % 5) == 1 ? 'J' : (offset % 5) == 2 ? '\r'
							: (offset % 5) == 3 ? '\u0006' : 's'));
			offset++;
		} while (offset < ascii.length);
		return new String(ascii).intern();
	}
}
