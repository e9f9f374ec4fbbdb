/*
 * Picks the key group whose alias or object is handed out for a key request, and converts numbers
 * to hex text or fixed-width byte arrays. One shared instance is built through getInstance, which
 * stores the EkmManager in a static field and reads its configuration from it. chooseDKI() serves
 * aliases round-robin from a pooled Vector when that Vector holds entries. Otherwise it asks
 * EkmKeyManager for the LTO device type's attribute and the key group manager for the next key,
 * returning a fallback string on failure. chooseDKI(int) does the same lookup for any device type
 * index but throws NoKeyToServeException instead.
 */
package com.ibm.tklm.keyserver.ekm.datacollection;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroup;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;

import java.util.Vector;

public class EKMKeyStoreInfoProvider {
	
	// Strings are stored XOR-masked with a repeating five-value key
	private static final char[] TEXT_KEY = {115, 96, 91, 126, 54};
	private static final String[] TEXT = new String[19];

	static {
		String[] masked = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		for (int i = 0; i < masked.length; i++)
			TEXT[i] = unmask(masked[i]);
	}

	/**
	 * Each char is XORed with TEXT_KEY at its index modulo five, so applying this twice restores
	 * the input; the result is interned.
	 */
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= TEXT_KEY[i % TEXT_KEY.length];
		return new String(chars).intern();
	}

	private final PropertyResource propertyResource = new PropertyResource(TEXT[15]);
	private static String symmetricKeySet = null;
	/**
	 * Round-robin counter for chooseDKI(); it only grows and is reduced modulo NumberofDKIaliases
	 * at each use.
	 */
	private static long CurrentDKIinUse = 0;
	/**
	 * Must hold the number of entries in vectorOfAliases whenever that Vector is non-empty, since
	 * chooseDKI() takes a modulo by it; zero would throw ArithmeticException.
	 */
	public static long NumberofDKIaliases = 0;
	public static final VectorPoolManager EKMVectorPool = new VectorPoolManager(25);
	/**
	 * Taken from the pool during class initialization; EKMVectorPool is declared above, so the
	 * pool arrays exist when this runs.
	 */
	static Vector vectorOfAliases = EKMVectorPool.getVector();
	private static EKMKeyStoreInfoProvider instance = null;
	private static Config config = null;
	private static EkmManager ekmManager = null;
	private Audit audit = Audit.getInstance();
	private static KMSDebug debug = KMSDebug.getInstance();
	private final String className = EKMKeyStoreInfoProvider.class.getName();

	/**
	 * Stores eman in the static field before calling the private constructor, which reads config
	 * from it; reversing these steps would throw NullPointerException. The object built by the
	 * private constructor is discarded, so its audit assignment does not reach this instance,
	 * which keeps Audit.getInstance().
	 */
	public EKMKeyStoreInfoProvider(EkmManager eman) {
		debug.entry(TEXT[11], className, TEXT[14] + eman);
		this.ekmManager = eman;
		if (vectorOfAliases == null)
			vectorOfAliases = EKMVectorPool.getVector();
		new EKMKeyStoreInfoProvider();
		debug.exit(TEXT[11], className, TEXT[13]);
	}

	private EKMKeyStoreInfoProvider() {
		debug.entry(TEXT[11], className, TEXT[13]);
		config = ekmManager.getConfig();
		audit = ekmManager.getAudit();
		debug.exit(TEXT[11], className, TEXT[13]);
	}

	/**
	 * Creates the instance on first call; later calls return it and ignore eman.
	 */
	public static EKMKeyStoreInfoProvider getInstance(EkmManager eman) {
		if (instance != null)
			return instance;
		instance = new EKMKeyStoreInfoProvider(eman);
		return instance;
	}

	
	/**
	 * Returns i in base 16 without padding, e.g. 255 gives ff and -1 gives -1.
	 */
	public String appendString(int i) {
		debug.entry(TEXT[11], className, TEXT[16]);
		debug.exit(TEXT[11], className, TEXT[16]);
		return Integer.toString(i, 16);
	}

	public String chooseDKI() throws NoKeyToServeException {
		debug.entry(TEXT[11], className, TEXT[10]);
		// A key group is looked up only when no aliases are cached; otherwise the cached aliases
		// are cycled.
		if (vectorOfAliases.size() == 0) {
			KeyGroup dki = null;
			try {
				EkmKeyManager ekmKeyManager = EkmKeyManager.getInstance();
				String attributeName = ekmKeyManager.getDeviceTypeAttribute(TEXT[9], 
						KLMDeviceType.DefaultDeviceType.LTO.ordinal());
				// No attribute for the LTO device type means no key group to draw from, so the
				// failure is traced, audited if enabled, and the fallback string returned without
				// throwing.
				if (attributeName == null) {
					debug.trace(TEXT[11], className, TEXT[10], TEXT[18] + propertyResource.getString(TEXT[8]));
					try {
						// Audit failures are printed and swallowed so they do not replace the
						// result.
						if (audit.isOn(TEXT[7], TEXT[6]))
							audit.record(new Runtime_Event(this, TEXT[5], propertyResource.getString(TEXT[8]), false));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return TEXT[17];
				} else
					dki = ekmManager.getKeyGroupManager().getNextKey(  attributeName,
							ekmManager.getPassword(), KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName());
				if (dki == null) {
					debug.trace(TEXT[11], className, TEXT[10], TEXT[4]);
					debug.trace(TEXT[11], className, TEXT[10], propertyResource.getString(TEXT[3]));
					try {
						if (audit.isOn(TEXT[7], TEXT[6]))
							audit.record(new Runtime_Event(this, TEXT[5], propertyResource.getString(TEXT[3]), false));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return TEXT[17];
				}
				debug.exit(TEXT[11], className, TEXT[10], TEXT[2] + dki.getAlias());
				return dki.getAlias();
			} catch (NoKeyToServeException e) {
				throw e;
			} catch (Exception e) {
				debug.trace(TEXT[11], className, TEXT[10], e);
				return TEXT[17];
			}
		}
		// With 3 aliases and CurrentDKIinUse at 4, index 4 % 3 = 1 is traced and returned, then
		// the counter becomes 5.
		debug.trace(TEXT[11], className, TEXT[10], TEXT[2] + 
				vectorOfAliases.elementAt((int) CurrentDKIinUse % (int) NumberofDKIaliases));
		return (String) vectorOfAliases.elementAt((int) CurrentDKIinUse++ % (int) NumberofDKIaliases);
	}
	
	/**
	 * Unlike chooseDKI(), this takes a device type index, returns the whole KeyGroup, and reports
	 * each failure by throwing NoKeyToServeException.
	 */
	public KeyGroup chooseDKI(int index) throws NoKeyToServeException {
		debug.entry(TEXT[11], className, TEXT[1]);
		try {
			EkmKeyManager ekmKeyManager = EkmKeyManager.getInstance();
			String attributeName = ekmKeyManager.getDeviceTypeAttribute(TEXT[9], 
					index);
			String deviceTypeName = ((attributeName != null)?ekmKeyManager.getDeviceTypeName(index):null);
			debug.trace(TEXT[11], className, TEXT[1], TEXT[12] + deviceTypeName);

			// The device type name is looked up again for the message, so it is reported even when
			// only the attribute was missing.
			if (attributeName == null || deviceTypeName == null) {
				String logMsg = propertyResource.getFormattedString(TEXT[8], new Object[]{
						ekmKeyManager.getDeviceTypeName(index)});
				debug.trace(TEXT[11], className, TEXT[10], logMsg);
				try {
					if (audit.isOn(TEXT[7], TEXT[6]))
						audit.record(new Runtime_Event(this, TEXT[5], logMsg, false));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				throw new NoKeyToServeException(logMsg);
			} else {
				KeyGroup dki = ekmManager.getKeyGroupManager().getNextKey(  attributeName, 
						ekmManager.getPassword(), deviceTypeName);
				if (dki == null) {
					debug.trace(TEXT[11], className, TEXT[10], TEXT[4]);
					debug.trace(TEXT[11], className, TEXT[10], propertyResource.getString(TEXT[3]));
					try {
						if (audit.isOn(TEXT[7], TEXT[6]))
							audit.record(new Runtime_Event(this, TEXT[5], propertyResource.getString(TEXT[3]), false));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					throw new NoKeyToServeException();
				} 
				debug.exit(TEXT[11], className, TEXT[10], TEXT[2] + dki.getAlias());
				return dki;
			}
		} catch (NoKeyToServeException e) {
			throw e;
		} catch (Exception e) {
			debug.trace(TEXT[11], className, TEXT[10], e);
			throw new NoKeyToServeException();
		}
	}

	/**
	 * Writes n big-endian and right-aligned into a zero-filled array of targetLength bytes. For
	 * n=0xABC and targetLength 4, the hex text abc is padded to 0abc, two bytes are needed,
	 * destIndex is 2, and the result is {0, 0, 0x0A, 0xBC}. Negative n yields sixteen hex digits,
	 * so it needs a targetLength of at least 8.
	 */
	public static byte[] LongToByteArray(long n, int targetLength) throws Exception {
		byte[] targetArray = new byte[targetLength];
		String kQuantifier = Long.toHexString(n);
		if (kQuantifier.length() % 2 == 1)
			kQuantifier = "0" + kQuantifier;
		// Throws when the value needs more bytes than targetLength.
		if ((kQuantifier.length() / 2) > targetLength) {
			throw new Exception(TEXT[0]);
		}
		int origIndex = 0;
		int destIndex = targetLength - ((kQuantifier.length() / 2));
		for (origIndex = 0; origIndex < kQuantifier.length(); origIndex++) {
			// Each pass consumes two hex digits: the pre-increment inside the expression plus the
			// loop increment advance origIndex by two.
			targetArray[destIndex + (origIndex / 2)] = (byte) ((Character.digit(kQuantifier.charAt(origIndex), 16) << 4) | Character
					.digit(kQuantifier.charAt(++origIndex), 16));
		}
		return targetArray;
	}	
	
}
