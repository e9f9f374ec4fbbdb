package com.ibm.tklm.keyserver.ekm.datacollection;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.EkmKeyServer;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyRecord;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;

import java.util.Vector;

public class EKMKeyStoreInfoProvider {

	private static final String[] strings;

	// Builds the string table from the two encoded blobs; each part after
	// the first of a blob is preceded by its length
	static {
		String[] decoded = new String[34];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int partLength = 6;
		int position = -1;
		int key = 35;
		boolean secondBlob = false;
		while (true) {
			position++;
			String part = blob.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 54;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < blobLength) {
				partLength = blob.charAt(position);
				continue;
			}
			if (secondBlob) {
				break;
			}
			secondBlob = true;
			blob = "";
			blobLength = blob.length();
			partLength = 22;
			position = -1;
			key = 3;
		}
		strings = decoded;
	}

	private static EkmKeyServer sparams;
	private static String symmetricKeySet = null;
	private final String className;
	private static Config config = null;
	private static long CurrentDKIinUse = 0;
	public static long NumberofDKIaliases = 0;
	private final PropertyResource propertyResource;
	private Audit audit;
	public static final VectorPoolManager EKMVectorPool = new VectorPoolManager(25);
	static Vector vectorOfAliases = EKMVectorPool.getVector();
	private static KMSDebug debugLog = KMSDebug.getInstance();
	private static EKMKeyStoreInfoProvider instance;

	public EKMKeyStoreInfoProvider(EkmKeyServer ss) {
		{
			propertyResource = new PropertyResource(strings[32]);
			audit = Audit.getInstance();
			className = EKMKeyStoreInfoProvider.class.getName();
			String sTemplate = strings[22] + ss;
			// Log to debug log for ENTRY
			debugLog.entry(strings[29], className, sTemplate);

			sparams = ss;
			if( vectorOfAliases == null )
				vectorOfAliases = EKMVectorPool.getVector(); // Initialize vector only once
			// Loads config and audit from the server parameters
			new EKMKeyStoreInfoProvider();

			// Log to debug log for EXIT
			debugLog.exit(strings[29], className, strings[28]);
		}
	}

	/**
	 * Loads config and audit from the server parameters.
	 */
	private EKMKeyStoreInfoProvider() {
		{
			propertyResource = new PropertyResource(strings[13]);
			audit = Audit.getInstance();
			className = EKMKeyStoreInfoProvider.class.getName();

			// Log to debug log for ENTRY
			debugLog.entry(strings[5], className, strings[7]);

			config = sparams.getConfig();
			audit = sparams.getAudit();

			// Log to debug log for EXIT
			debugLog.exit(strings[29], className, strings[28]);
		}
	}

	public static EKMKeyStoreInfoProvider getInstance(final EkmKeyServer ss) {
		if (instance != null) {
			return instance;
		} else {
			instance = new EKMKeyStoreInfoProvider(ss);
			return instance;
		}
	}

	public String appendString(final int number) {
		{
			String sTemplate = strings[17];

			// Log to debug log for ENTRY
			debugLog.entry(strings[29], className, sTemplate);
			// Log to debug log for EXIT
			debugLog.exit(strings[29], className, strings[26]);

			return Integer.toString(number, 16);
		}

	}

	public String chooseDKI() throws NoKeyToServeException {
		String m_AuditLog = strings[25];
		String m_SubComponent = strings[19];
		String m_Results = strings[12];
		{
			String sTemplate = strings[8];

			// Log to debug log for ENTRY
			debugLog.entry(strings[29], className, sTemplate);
			if (vectorOfAliases.size() == 0) {
				try {
					// Name of the key group for LTO devices
					String key = KeyManager2.getInstance().findKeyName(
							strings[33],
							KLMDeviceType.DefaultDeviceType.LTO.ordinal());
					if (key == null) {
						String failMesg = strings[0]
								+ propertyResource
										.getString(strings[31]);
						// Log to debug log
						debugLog.trace(strings[29], className,
								strings[8], failMesg);
						try {
							if (audit.isOn(m_AuditLog, m_Results)) {
								Runtime_Event auditEvent = new Runtime_Event(
										this, m_SubComponent,
										propertyResource
												.getString(strings[31]),
										false);
								audit.record(auditEvent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return strings[4];
					}
					KeyRecord key2 = sparams.getKeyGroupManager().getNextKey(key,
							sparams.getPassword(),
							KLMDeviceType.DefaultDeviceType.LTO
									.getDeviceTypeName());

					if (key2 == null) {

						// Log to debug log for error if key was not found
						debugLog.trace(strings[29], className, strings[8],
								strings[20]);
						sTemplate = propertyResource
								.getString(strings[14]);
						// Log to debug log
						debugLog.trace(strings[29], className, strings[8],
								sTemplate);

						try {
							// Log a audit message for unable to obtain the
							// next
							// key to serve
							if (audit.isOn(m_AuditLog, m_Results)) {
								Runtime_Event auditEvent = new Runtime_Event(this,
										m_SubComponent,
										propertyResource.getString(strings[14]),
										false);
								audit.record(auditEvent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// There is no key to serve
						return strings[18];

					}
					sTemplate = strings[6] + key2.getAlias();
					// Log to debug log
					debugLog.exit(strings[29], className, strings[8],
							sTemplate);
					return key2.getAlias();
				} catch (NoKeyToServeException ex) {
					throw ex;
				} catch (Exception ex) {
					// Log to debug log
					debugLog.trace(strings[29], className, strings[8], ex);
					return strings[18];
				}
			}
			else {
				sTemplate = strings[6] + vectorOfAliases
						.elementAt((int) (CurrentDKIinUse)
								% (int) NumberofDKIaliases);
				// Log to debug log
				debugLog.trace(strings[29], className, strings[8],
						sTemplate);
				return (String) vectorOfAliases
						.elementAt((int) (CurrentDKIinUse++)
								% (int) NumberofDKIaliases); // Cyclically
																// get the
																// next key

			}
		}

	}

	/**
	 * Returns the next key to serve for the given device type.
	 * 
	 * @throws NoKeyToServeException
	 */
	public KeyRecord chooseDKI(final int type)
			throws NoKeyToServeException {
		{
			String sTemplate = strings[27];

			// Log to debug log for ENTRY
			debugLog.entry(strings[29], className, sTemplate);
			try {
				String key = KeyManager2.getInstance().findKeyName(strings[15], type);
				KeyManager2 km = KeyManager2.getInstance();
				String keyType = null;
				if (key != null) {
					keyType = km.getKeyName(type);
				}
				sTemplate = strings[2] + keyType;
				// Log to debug log
				debugLog.trace(strings[29], className, strings[23],
						sTemplate);

				if (key != null && keyType != null) {
					KeyRecord key2 = sparams.getKeyGroupManager().getNextKey(key,
							sparams.getPassword(), keyType);

					if (key2 == null) {

						// Log to debug log for error if key was not found
						debugLog.trace(strings[29], className, strings[8],
								strings[24]);
						sTemplate = propertyResource
								.getString(strings[1]);
						// Log to debug log
						debugLog.trace(strings[29], className, strings[8],
								sTemplate);

						try {
							// Log a audit message for unable to obtain the next
							// key
							// to serve
							if (audit.isOn(strings[25], strings[12])) {
								Runtime_Event auditEvent = new Runtime_Event(this,
										strings[19],
										propertyResource.getString(strings[14]),
										false);
								audit.record(auditEvent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// There is no key to serve
						throw new NoKeyToServeException();
					}

					sTemplate = strings[30] + key2.getAlias();

					// Log to debug log
					debugLog.exit(strings[29], className, strings[8],
							sTemplate);

					return key2;
				}

				// Compose a message saying there is no key group
				// linked to this type.
				String msg = propertyResource.getFormattedString(
						strings[3],
						new Object[] { km
								.getKeyName(type)});
				// Log a message to debug log
				debugLog.trace(strings[29], className,
						strings[10], msg);

				// Log to audit
				try {
					// Log a audit message
					if (audit.isOn(strings[11], strings[16])) {
						Runtime_Event auditEvent = new Runtime_Event(this,
								strings[21], msg, false);
						audit.record(auditEvent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				throw new NoKeyToServeException(msg);
			} catch (NoKeyToServeException ex) {
				throw ex;
			} catch (Exception ex) {
				// Log to debug log for exception
				debugLog.trace(strings[29], className, strings[8], ex);
				throw new NoKeyToServeException();
			}
		}
	}

	public static byte[] LongToByteArray(long l, int length) throws Exception {
		byte[] b = new byte[length];
		String hex = Long.toHexString(l);
		if ((hex.length() % 2) == 1) {
			hex = "0" + hex;
		}
		try {
			if ((hex.length() / 2) > length) {
				throw new Exception(strings[9]);
			}
		} catch (Exception e) {
			throw e;
		}
		int start = length - (hex.length() / 2);
		try {
			for (int i = 0; i < hex.length(); i += 2) {
				b[start + i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) | Character
						.digit(hex.charAt(i + 1), 16));
			}
		} catch (Exception e) {
			throw e;
		}
		return b;
	}
}
