package com.ibm.tklm.keyserver.ekm.datacollection;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroupEntry;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;

import java.util.Vector;

public class EKMKeyStoreInfoProvider {

	private static final String[] STRINGS;

	// Decodes the class's string table from its length-prefixed encoded parts.
	static {
		String[] decoded = new String[34];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '\n';
		int pos = -1;
		int key = 59;
		boolean secondPart = false;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0007';
			pos = -1;
			key = 114;
		}
		STRINGS = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 51;
				break;
			case 1:
				mask = 41;
				break;
			case 2:
				mask = 4;
				break;
			case 3:
				mask = 104;
				break;
			case 4:
				mask = 86;
				break;
			case 5:
				mask = 24;
				break;
			default:
				mask = 18;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static String symmetricKeySet = null;
	private static long CurrentDKIinUse = 0;
	public static long NumberofDKIaliases = 0;
	private final PropertyResource tpr;
	public static final VectorPoolManager EKMVectorPool = new VectorPoolManager(
			25);
	
	static Vector<?> vectorOfAliases = VectorPoolManager.getVector();
	private static EKMKeyStoreInfoProvider instance = null;
	private static Config config = null;
	private static EkmManager sparams = null;
	private static KMSDebug dbg = KMSDebug.getInstance();
	private Audit audit = Audit.getInstance();
	private final String className =  EKMKeyStoreInfoProvider.class.getName();


	public EKMKeyStoreInfoProvider(EkmManager serverParams) {
		tpr = new PropertyResource(STRINGS[9]);

		dbg.entry(STRINGS[29], className, STRINGS[12] + serverParams);

		sparams = serverParams;
		if (vectorOfAliases == null) {
			vectorOfAliases = EKMVectorPool.getVector();
		}
		EKMKeyStoreInfoProvider ekmKeyStoreInfoProvider = new EKMKeyStoreInfoProvider();

		dbg.exit(STRINGS[30], className, STRINGS[8]);
	}

	private EKMKeyStoreInfoProvider() {
		tpr = new PropertyResource(STRINGS[5]);

		dbg.entry(STRINGS[30], className,
				STRINGS[33]);

		config = sparams.getConfig();

		audit = sparams.getAudit();

		dbg.exit(STRINGS[30], className, STRINGS[33]);
	}


	public static EKMKeyStoreInfoProvider getInstance(EkmManager serverParams) {

		if (instance != null) {
			return instance;
		} else {
			instance = new EKMKeyStoreInfoProvider(serverParams);
		}
		return instance;
	}


	public String appendString(int count) {

		dbg.entry(STRINGS[30], className, STRINGS[2]);

		dbg.exit(STRINGS[30], className, STRINGS[11]);
		return Integer.toString(count, 16);
	}


	@SuppressWarnings("static-access")
	public String chooseDKI() throws NoKeyToServeException {

		dbg.entry(
				STRINGS[30],
				className,
				STRINGS[10]);


		if (vectorOfAliases.size() == 0) {
			try {

				String symKey = KeyManager2.getInstance().getAlias(STRINGS[6],
						KLMDeviceType.DefaultDeviceType.LTO.ordinal());

				if (symKey == null) {
					dbg.trace(STRINGS[30], className, STRINGS[10],
							STRINGS[21] + tpr.getString(STRINGS[13]));
					try {
						if (audit.isOn(STRINGS[15], STRINGS[16])) {
							Runtime_Event event = null;
							event = new Runtime_Event(this,
									STRINGS[14], tpr
											.getString(STRINGS[13]), false);
							audit.record(event);
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
					return STRINGS[4];
				} else {
					KeyGroupEntry entry = null;

					entry = sparams.getKeyGroupManager().getNextKey(
							symKey,
							sparams.getPassword(),
							KLMDeviceType.DefaultDeviceType.LTO
									.getDeviceTypeName());
					if (entry == null) {

						dbg.trace(STRINGS[30], className, STRINGS[10], STRINGS[24]);
						dbg.trace(STRINGS[30], className, STRINGS[10],
								tpr.getString(STRINGS[27]));
						try {
							if (audit.isOn(STRINGS[15],
									STRINGS[16])) {
								Runtime_Event event = null;
								event = new Runtime_Event(this,
										STRINGS[14], tpr
												.getString(STRINGS[27]), false);
								audit.record(event);
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
						return STRINGS[19];
					}

					dbg.exit(STRINGS[30], className, STRINGS[10],
							STRINGS[26] + entry.getKeyAlias());
					return entry.getKeyAlias();
				}
			} catch (NoKeyToServeException e) {
				throw e;
			} catch (Exception e) {
				dbg.trace(STRINGS[30], className, STRINGS[10], e);
				return STRINGS[19];
			}
		} else {
			dbg.trace(STRINGS[30], className, STRINGS[10],
					STRINGS[26] + vectorOfAliases
							.elementAt((int) CurrentDKIinUse % (int) NumberofDKIaliases));
			return (String) vectorOfAliases
					.elementAt((int) CurrentDKIinUse++ % (int) NumberofDKIaliases);
		}

	}


	public static byte[] LongToByteArray(long val, int desiredLenInBytes)
			throws Exception {

		byte b[] = new byte[desiredLenInBytes];

		String inputStr = Long.toHexString(val);

		if (inputStr.length() % 2 == 1) {
			inputStr = "0" + inputStr;
		}
		try {
			if (inputStr.length() / 2 > desiredLenInBytes) {
				throw new Exception(STRINGS[20]);
			}
		} catch (Exception e) {
			throw e;
		}
		int start = desiredLenInBytes - inputStr.length() / 2;
		try {
			for (int i = 0; i < inputStr.length(); i++) {
				b[start + i / 2] = (byte) ((Character.digit(
						inputStr.charAt(i), 16) << 4) | Character.digit(
						inputStr.charAt(++i), 16));
			}
		} catch (Exception e) {
			throw e;
		}

		return b;
	}

	@SuppressWarnings("static-access")
	public KeyGroupEntry chooseDKI(int deviceType) throws NoKeyToServeException {

		dbg.entry(STRINGS[30], className,
				STRINGS[23]);

		try {
			String symKey = KeyManager2.getInstance().getAlias(STRINGS[17],
					deviceType);

			KeyManager2 km = KeyManager2.getInstance();

			String deviceTypeName = null;
			if(symKey != null)
				deviceTypeName = km.getAlias(deviceType);
			try {
				dbg.trace(STRINGS[30], className, STRINGS[1], STRINGS[3] + deviceTypeName);
				if (symKey == null || deviceTypeName == null) {

					String errorKey = tpr.getFormattedString(STRINGS[0],
							new Object[] { km.getAlias(deviceType) });
					String msg = errorKey;
					dbg.trace(STRINGS[30], className, STRINGS[22], errorKey);
					try {
						if (audit.isOn(STRINGS[32],
								STRINGS[18])) {
							Runtime_Event event = null;
							event = new Runtime_Event(this,
									STRINGS[28],
									msg, false);
							audit.record(event);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					throw new NoKeyToServeException(msg);
				} else {
					KeyGroupEntry entry = null;
					entry = sparams.getKeyGroupManager().getNextKey(symKey, sparams.getPassword(), deviceTypeName); 
					if (entry == null) {
						dbg.trace(STRINGS[30], className, STRINGS[10], STRINGS[25]);
						dbg.trace(STRINGS[30], className, STRINGS[10], tpr.getString(STRINGS[31]));
						try {
							if (audit.isOn(STRINGS[15],
									STRINGS[16])) {
								Runtime_Event event = null;
								event = new Runtime_Event(this,
										STRINGS[14],
										tpr.getString(STRINGS[27]),
										false);
								audit.record(event);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						throw new NoKeyToServeException();
					}

					dbg.exit(STRINGS[30], className, STRINGS[10], STRINGS[7] + entry.getKeyAlias());
					return entry;
				}

			}
			catch (Exception e) {
				throw asException(e);
			}
		} catch (NoKeyToServeException nke) {
			throw nke;
		} catch (Exception e) {

			dbg.trace(STRINGS[30], className, STRINGS[10], e);
		}
		throw new NoKeyToServeException();
	}

	private static Exception asException(Exception e) {
		return e;
	}


}
