package com.ibm.tklm.keyserver.ekm.logic;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.ws.security.core.ContextManagerFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;
import javax.security.auth.Subject;

class EkmKeyProcessor extends Thread {

	private static String className;

	// ---Constants---------------------------------
	static final int HEADER_SIZE = 10;
	/**
	 * Derived sizes: LEVEL_ONE 9, LEVEL_THREE 12, LEVEL_FIVE 19, BLOCK_SIZE 14.
	 */
	static final int LEVEL_ONE = HEADER_SIZE - 1;
	static final int LEVEL_THREE = HEADER_SIZE + 2;
	static final int LEVEL_FIVE = HEADER_SIZE + 9;
	static final int BLOCK_SIZE = HEADER_SIZE + 4;

	// ---References--------------------------------
	MessageHandler jobQueue;
	com.ibm.tklm.keyserver.ekm.EkmManager ekmConfig;
	boolean running = true;

	// ---Processing-Data---------------------------
	ProtocolMessage keyHeader = null;
	KeyBlockHeader handler = null;
	DeviceHeader deviceProfile = null;
	RSAPublicKey primaryPublicKey = null;
	RSAPublicKey clientPublicKey = null;
	EkmCrypto cipher = null;

	// ---Virtual-Objects---------------------------
	private KMSDebug debug = KMSDebug.getInstance();
	Audit audit = null;

	// ---Miscellaneous-----------------------------
	static final String keyGroupNameA;
	static final String keyGroupNameB;
	static final String keyGroupNameC;
	int authMode = 0x00;
	private static final String[] strings;

	// ---State-Variables---------------------------
	int codeFinal = 0xFF;
	int checkCode = 0xDF;
	/**
	 * Starts at codeFinal (0xFF) and is reset to it by every buildPayload call.
	 */
	int currentValue = codeFinal;

	// ---Key-Attributes----------------------------
	String deviceSerial = null;
	String deviceId = null;
	String deviceLabel = null;
	String[] keyAliases = null;
	String alternateName = null;
	String keyAlias = null;
	String defaultDeviceType = strings[45];

	// ---------------------------------------------------------------------------
	// Builds the encoded response packet for the request in blob
	byte[] buildPayload(byte[] blob, byte responseGroup, byte responseGroupCode) {

		ProtocolMessage message = keyHeader;
		KeyBlockHeader header = handler;
		DeviceHeader device = deviceProfile;

		byte responseState = (byte) 0x05;

		// Per-request state is cleared before the response is built, so the next request starts
		// empty even when building fails below; the locals above keep the references this call
		// still needs.
		this.keyHeader = null;
		this.handler = null;
		this.deviceProfile = null;

		deviceSerial = null;
		deviceId = null;
		deviceLabel = null;
		keyAliases = null;
		currentValue = codeFinal;

		byte[] data = null;

		// Cached headers are reused only when all three are present; otherwise the request is
		// parsed again from blob.
		if ((message != null) && (header != null) && (device != null)) {

			// Take the response codes from the request itself
			if (responseGroupCode == 45) {

				try {

					// With group code 45 the state, group and code come from the request's own
					// ResponseCodes payload; any failure leaves the caller's group values and
					// state 0x05.
					KeyBlobBuilder2 request = new KeyBlobBuilder2(blob, cipher);
					responseState = ((ResponseCodes) request.getMessage().getPayload()).getState();
					responseGroup = ((ResponseCodes) request.getMessage().getPayload()).getGroup();
					responseGroupCode = ((ResponseCodes) request.getMessage().getPayload()).getGroupCode();
				} catch (Exception e) {
				}
			}
		} else {

			// Parse message header if it wasn't parsed before
			debug.trace(strings[2], className, strings[273], strings[271]);

			try {

				data = blob;

				BinaryParser deserializer;

				deserializer = new BinaryParser(data);
				header = deserializer.parseHeader();

				int deviceDataOffset;
				deviceDataOffset = deserializer.getOffset();

				int heading = LEVEL_ONE;

				// Skip the block that starts with 21 00
				if ((data[deviceDataOffset] == (byte) 0x21) & (data[deviceDataOffset + 1] == (byte) 0x00)) {

					// Skips LEVEL_ONE + 3 = 12 bytes.
					deviceDataOffset += heading + 3;
				}

				// Skip the block that starts with 21 FE
				if ((data[deviceDataOffset] == (byte) 0x21) & (data[deviceDataOffset + 1] == (byte) 0xFE)) {

					deviceDataOffset += 4;
				}

				// Skip the block that starts with 20 20
				if ((data[deviceDataOffset] == (byte) 0x20) & (data[deviceDataOffset + 1] == (byte) 0x20)) {

					// Skips HEADER_SIZE + 22 = 32 bytes.
					deviceDataOffset += HEADER_SIZE + 22;
				}

				// The device header starts LEVEL_THREE = 12 bytes past the skipped blocks.
				deviceDataOffset += LEVEL_THREE;

				int deviceHeaderSize;
				device = new DeviceHeader(data, deviceDataOffset);
				deviceHeaderSize = device.getLength();

				// The protocol message follows directly after the variable-length device header.
				int messageOffset = deviceDataOffset + deviceHeaderSize;

				message = new ProtocolMessage(data, messageOffset);

			} catch (Exception e) {

				debug.trace(strings[2], className, strings[273], e);
				debug.exit(strings[2], className, strings[273], strings[269]);

				return (byte[]) null;
			}
		}

		// Build the response packet
		Object obj = null;
		KeyBlobBuilder2 content;
		try {

			// These null checks only trace; construction is still attempted.
			if (header == null) {
				debug.trace(strings[2], className, strings[267], strings[274]);
			}
			if (device == null) {
				debug.trace(strings[2], className, strings[267], strings[272]);
			}
			if (message == null) {
				debug.trace(strings[2], className, strings[267], strings[270]);
			}
			if (cipher == null) {
				debug.trace(strings[2], className, strings[267], strings[268]);
			}

			content = new KeyBlobBuilder2(header, device, message, (byte) -2, (byte) 112,
					responseState, responseGroup, responseGroupCode, cipher);
		} catch (KLMException e) {

			debug.trace(strings[2], className, strings[273], e);
			debug.exit(strings[2], className, strings[273], strings[269]);
			return (byte[]) null;
		}

		return content.getEncoded();
	}

	void stopWaiting() {

		debug.entry(strings[2], className, strings[17]);

		try {

			// notify() throws IllegalMonitorStateException unless this object's monitor is held;
			// that is swallowed, and running is cleared either way.
			this.notify();
		} catch (Exception ex) {
		} catch (Error er) {
		}
		running = false;

		debug.exit(strings[2], className, strings[17]);
	}

	private static String toHex(byte[] buf) {

		if (buf == null) {

			return (String) null;
		}

 		String hextable = strings[56];

		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {

			int v = buf[i] & 0xFF;

			// v is 0..255, so both indexes are 0..15 and hextable needs at least 16 characters;
			// 0xAB gives 171, indexes 10 and 11.
			char byte1 = hextable.charAt(v / 16);
			char byte2 = hextable.charAt(v % 16);

			hex.append(byte1);
			hex.append(byte2);
		}
		return hex.toString();
	}

	// Fires audit event if auditing is enabled
	void auditEvent(String info, byte status) {

		String trace;

		trace = strings[7];

		try {

			if (info == null) {

				info = "";
			}

			String keys = "";

			// Go through array of key aliases and
			// if not empty, then add the key
			// alias to the audit string
			if (keyAliases != null) {

				for (int i = 0; i < keyAliases.length; i++) {

					if (keyAliases[i] != null) {

						keys += strings[6] + i + strings[5] + keyAliases[i];
					}
				}
				// Single key alias
			} else if (keyAlias != null) {

				keys += strings[4] + keyAlias;
			}

			if (audit.isOn(strings[11], strings[10])) {

				Runtime_Event ev = new Runtime_Event(this, strings[9],
						strings[3] + deviceSerial + strings[1] + deviceId + keys, false);
				ev.setAuditMsg(info + strings[0] + byteToHex(status));
				audit.record(ev);
			}
		} catch (KLMException e) {

			debug.trace(strings[2], className, trace, strings[8] + e.getMessage());
		}
	}

	// Fires audit event if auditing is enabled
	public void auditStatus(boolean successEvent) {

		String trace;
		String keys;
		String activity;
		String keyGroup;

		trace = strings[12];
		activity = strings[9];

		if (successEvent) {

			activity = strings[16];
		}

		try {

			keys = "";

			// Go through array of key aliases and
			// if not empty, then add the key
			// alias to the audit string
			if (keyAliases != null) {

				for (int i = 0; i < keyAliases.length; i++) {

					if (keyAliases[i] != null) {

						keys += strings[6] + i + strings[5] + keyAliases[i];
					}
				}
				// Single key alias
			} else if (keyAlias != null) {

				keys += strings[4] + keyAlias;
			}

			keyGroup = "";


			// Only authMode 1 to 3 names a key group; any other value leaves it empty.
			if (authMode == 0x01) {

				keyGroup = keyGroupNameA;
			} else if (authMode == 0x02) {

				keyGroup = keyGroupNameB;
			} else if (authMode == 0x03) {

				keyGroup = keyGroupNameC;
			}

			if (audit.isOn(strings[11], strings[15])) {

				Runtime_Event ev = new Runtime_Event(this, activity, keyGroup + strings[14] + deviceSerial + strings[1] + deviceId + strings[13] + deviceLabel + keys, true);
				audit.record(ev);
			}
		} catch (KLMException e) {

			debug.trace(strings[2], className, trace, strings[8] + e.getMessage());
		}
	}

	public static String byteToHex(byte b) {

		try {

			// Returns hex String representation of byte b
			StringBuffer buf = new StringBuffer();
			// The byte is sign-extended before the shift, so the mask keeps only the high nibble;
			// b = -1 gives 15 and 15, "FF".
			buf.append(hexDigit((b >>> 4) & 0x0F));
			buf.append(hexDigit(b & 0x0F));
			return buf.toString();
		} catch (Exception ex) {

			return Integer.toString(b);
		}
	}

	public static char hexDigit(int ch) {
		// Returns the hex digit for a value from 0 to 15
		if ((0 <= ch) && (ch <= 9)) {
			return (char) ('0' + ch);
		} else {
			return (char) ('A' + (ch - 10));
		}
	}

	// ---------------------------------------------------------------------------
	// Collects the device data into properties
	private Properties buildProperties(boolean check) {

		// Set the data fields
		Properties tdata = new Properties();

		if (deviceId != null) {

			tdata.setProperty(strings[257], deviceId);
		}

		if (deviceSerial != null) {

			tdata.setProperty(strings[255], deviceSerial);
		}

		if (deviceLabel != null) {

			tdata.setProperty(strings[253], deviceLabel);
		}

		Date now = new Date();
		Timestamp ts = new Timestamp(now.getTime());
		// put is used because the Timestamp is not a String; getProperty returns null for this
		// entry.
		tdata.put(strings[259], ts);
		tdata.put(strings[258], defaultDeviceType);

		// A non-null keyAliases needs at least two entries here.
		if ((keyAliases != null) && (keyAliases[0] != null)) {

			tdata.setProperty(strings[256], keyAliases[0]);
		}

		if ((keyAliases != null) && (keyAliases[1] != null)) {

			tdata.setProperty(strings[254], keyAliases[1]);
		}

		if (check) {

			if (alternateName != null) {

				tdata.setProperty(strings[252], alternateName);
			}
			// With check set, keyAlias replaces the value stored from keyAliases[0] under the same
			// key, and it must be non-null because Properties rejects null values.
			tdata.setProperty(strings[256], keyAlias);
		}

		return tdata;
	}

	private boolean validateCertificate(X509Certificate x509Cert, String alias) {

		boolean certValid = true;
		String methodName;

		methodName = strings[264];
		String check;
		try {

			check = (String) ekmConfig.getConfig().get(strings[265]);

		} catch (Exception e) {

			debug.trace(strings[2], className, methodName, e.toString());
			check = null;
		}

		boolean checkExpirationDate;
		// Expiry is checked only when the config value equals strings[35] ignoring case; a failed
		// config read turns the check off.
		checkExpirationDate = ((check != null) && (check.equalsIgnoreCase(strings[35]))? true : false);

		try {

			KLMCertificate clientCert = new KLMCertificate();
			clientCert.setAlias(alias);

			byte[] sigBytes = x509Cert.getSignature();

			// The hash stored on the certificate covers the signature bytes only, not the whole
			// encoding.
			byte[] digestBytes = cipher.digest(strings[46], sigBytes, 0, sigBytes.length);
			clientCert.setHashValue(digestBytes);

			Subject subject = ContextManagerFactory.getInstance().getServerSubject();
			// The lookup runs as the server subject; a result that is not a Boolean throws on
			// unboxing and is reported as invalid.
			Object result = ContextManagerFactory.getInstance().runAsSpecified(subject, new CertificateAction(this, clientCert,
					checkExpirationDate));

			if (!(Boolean) result) {

				return false;
			}

		} catch (Exception e) {

			debug.trace(strings[2], className, methodName, e);
			return false;
		}

		// Check if cert is expired

		if (checkExpirationDate) {

			Date today = new Date();
			// Get the Validation start and end date from the certificate
			Date endDate = x509Cert.getNotAfter();
			Date startDate = x509Cert.getNotBefore();

			// The validity window is inclusive: a certificate starting or ending exactly now
			// passes.
			if (startDate.compareTo(today) > 0) {

				return false;
			} else if (endDate.compareTo(today) < 0) {

				return false;
			}
		}

		return (certValid);
	}

	private String deviceTypeName(boolean checkUntilLtoSet) {

		String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();

		if (deviceProfile != null) {

			byte deviceFamily;

			deviceFamily = deviceProfile.getDeviceFamily();
			byte deviceModel;

			deviceModel = deviceProfile.getDeviceModel();

			// Family 0x10 maps models 0x10/0x11 to TS3592 and 0x20/0x21 to LTO; other models stay
			// unknown and take the fallback below. deviceTypeOrdinal must keep the same mapping.
			if (deviceFamily == (byte) 0x10) {

				if ((deviceModel == (byte) 0x10) || (deviceModel == (byte) 0x11)) {

					deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
				} else if ((deviceModel == (byte) 0x20) || (deviceModel == (byte) 0x21)) {

					deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
				}
			} else if ((deviceFamily == (byte) 0x20) || (deviceFamily == (byte) 0x10)) {

				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
			} else if ((deviceFamily == (byte) 0x20) || (deviceFamily == (byte) 0x20)) {

				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
			}

		}

		// If it is still set to unknown, then set it to default to LTO or
		// TS3592
		if (deviceTypeName == KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName()) {

			// Unknown devices default to LTO when the flag is true, otherwise TS3592.
			deviceTypeName = (checkUntilLtoSet == true?
					KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()
					: KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName());
		}

		return (deviceTypeName);
	}

	private int deviceTypeOrdinal(boolean checkUntilLtoSet) {

		int deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

		if (deviceProfile != null) {

			byte deviceFamily;

			deviceFamily = deviceProfile.getDeviceFamily();
			byte deviceModel;

			deviceModel = deviceProfile.getDeviceModel();

			if (deviceFamily == (byte) 0x10) {

				if ((deviceModel == (byte) 0x10) || (deviceModel == (byte) 0x11)) {

					deviceType = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
				} else if ((deviceModel == (byte) 0x20) || (deviceModel == (byte) 0x21)) {

					deviceType = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
				}
			} else if ((deviceFamily == (byte) 0x20) || (deviceFamily == (byte) 0x10)) {

				deviceType = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
			} else if ((deviceFamily == (byte) 0x20) || (deviceFamily == (byte) 0x20)) {

				deviceType = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
			}
		}

		// If it is still set to unknown, then set it to default to LTO or
		// TS3592
		if (deviceType == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {

			deviceType = (checkUntilLtoSet == true?
					KLMDeviceType.DefaultDeviceType.LTO.ordinal()
					: KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
		}

		return (deviceType);
	}

	private boolean isSpecialDevice() {

		if (deviceProfile != null) {

			byte family;
			byte model;

			family = deviceProfile.getDeviceFamily();
			model = deviceProfile.getDeviceModel();

			// Special DS8K
			if ((family == (byte) 0x20) && (model == (byte) 0x10)) {

				debug.exit(strings[2], className, strings[266], strings[35]);

				return true;
			}
		}

		debug.exit(strings[2], className, strings[266], strings[31]);

		return false;
	}
}
