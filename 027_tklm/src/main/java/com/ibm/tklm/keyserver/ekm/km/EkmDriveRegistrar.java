package com.ibm.tklm.keyserver.ekm.km;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveDeviceUtil;

import java.util.Hashtable;

/**
 * This class handles drive registrations with EKM server
 * 
 * 
 */
public class EkmDriveRegistrar {

	public static final String EMPTY_TAG = "";
	public static final String EMPTY_ID = "";
	public static final String EMPTY_NAME = "";

	public static final int STATUS_OK = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_REJECTED = 3;
	public static final int STATUS_UNKNOWN = 4;

	private static final String[] decodedStrings;

	private static KMSDebug debug;
	private static Audit audit;
	private static PropertyResource messages;
	private static String traceTag;

	// Attribute names
	private static final String attributeName;
	private static final String reservedKey;

	static EkmDriveRegistrar instance;

	private EkmDriveRegistrar() throws KLMException {
	}

	public static synchronized EkmDriveRegistrar getInstance() throws KLMException {
		if (instance == null) {
			instance = new EkmDriveRegistrar();
		}

		return instance;
	}

	/**
	 * Registers a drive and decides whether it becomes operational, pending,
	 * rejected or fails to register, depending on the device sharing attribute
	 * of its device type.
	 * 
	 * @param deviceId_raw
	 *            -- device type name of the drive.
	 * @param serialNo_raw
	 *            -- Drive Serial Number.
	 * @param deviceId
	 *            -- product id of the drive.
	 * @param serialNo
	 *            -- not used.
	 * @param extra1
	 *            -- not used.
	 * @param extra2
	 *            -- not used.
	 * @return 0 is OK or operational, 1 is PENDING, 2 is failed, 3 is rejected
	 */
	public int registerDevice(String deviceId_raw, String serialNo_raw, byte[] deviceId, String serialNo, String extra1,
			String extra2) {
		String methodName = decodedStrings[17];
		debug.trace(decodedStrings[21], traceTag, methodName,
				decodedStrings[24] + deviceId_raw);
		debug.trace(decodedStrings[21], traceTag, methodName,
				decodedStrings[27] + serialNo_raw);

		audit = TKLMUtil.getAudit();
		int toReturn = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

		byte serialNo_raw_internal[] = serialNo_raw.getBytes();
		String deviceId_raw_String = new String(deviceId) ;
		String deviceIdAndSerialNo = deviceId_raw_String + serialNo_raw;

		KLMDeviceType deviceType = null;
		KLMDevice driveEntry = null;
		int diff = 0;

		try {
			// first level filtering happens here
			// if the drive serial is not set and its all zeros. we will
			// treat such drive as illegal drive.
			if (serialNo_raw_internal.length == 12 && !isAllZeros(serialNo_raw_internal)) {
				String device = deviceId_raw_String
						+ decodedStrings[30];
				debug.trace(decodedStrings[21], traceTag, decodedStrings[2],
						decodedStrings[6] + device);

				if ((audit.isOn(decodedStrings[10], decodedStrings[14]))) {
					// send event to audit log
					Runtime_Event rEvent = new Runtime_Event(this, decodedStrings[16],
							messages.getString(decodedStrings[20]) + " "
									+ messages.getFormattedString(decodedStrings[26],
											new Object[] { serialNo_raw,
													deviceId_raw_String }), true);

					rEvent.setAuditMsg(decodedStrings[2]);
					audit.record(rEvent);
					// Return reject for not setting productid and sno
					return EkmDriveRegistrar.STATUS_REJECTED;
				}
			}
			
			EkmKeyManager keyManager = EkmKeyManager.getInstance();

			// for operational state or pending state we need to check whether
			// the drive data exists in TKLM database
			KLMDevice ekmDrive = keyManager.findDevice(serialNo_raw);
			/* For drive registrations with drive sharing support */
			deviceType = keyManager.getDeviceType(deviceId_raw);
			int id = deviceType.getInstanceId();
			String deviceSharing = keyManager.getDeviceTypeAttribute(
					attributeName, id);

			if (deviceSharing != null && deviceSharing.equalsIgnoreCase(EMPTY_TAG)) {
				debug.trace(decodedStrings[21], traceTag, methodName,
						decodedStrings[5]);
				if (ekmDrive != null && ekmDrive.isPending() == false) {
					if (ekmDrive.isPending())
						toReturn = STATUS_PENDING;
					else
						toReturn = STATUS_OK;
				} else {
					debug.trace(decodedStrings[21], traceTag, methodName,
							decodedStrings[9]);
					// audit carries the drive serial number and product id
					TKLMUtil.writeAuditRuntimeFailEvent(this,
							messages.getFormattedString(decodedStrings[13],
									new Object[] { serialNo_raw,
											TKLMUtil.byteArrayToHexString(deviceId) }),
							null);
					toReturn = STATUS_PENDING;
				}
			} else if (deviceSharing != null
					&& deviceSharing.equalsIgnoreCase(EMPTY_ID)) {
				debug.trace(decodedStrings[21], traceTag, methodName,
						decodedStrings[19]);

				if (ekmDrive == null) {
					// check the pending table for the drive
					debug.trace(decodedStrings[21], traceTag, methodName,
							decodedStrings[23]);
					KLMDevice pendingDrive = keyManager.findPendingDevice(
							TKLMUtil.byteArrayToHexString(serialNo_raw_internal), deviceId_raw);
					if (pendingDrive != null) {
						if (pendingDrive.isPending()) {
							// auto accept the pending drive
							keyManager.acceptPendingDevice(pendingDrive
									.getDeviceUuid());
							toReturn = STATUS_OK;
						} else {
							toReturn = STATUS_OK;
						}
					} else {

						driveEntry = DriveDeviceUtil.createDeviceEntry(
								deviceId, serialNo_raw_internal, null, deviceId_raw);
						TKLMUtil.writeAuditRuntimeFailEvent(this, messages
								.getFormattedString(decodedStrings[26], new Object[] {
										serialNo_raw,
										TKLMUtil.byteArrayToHexString(deviceId) }),
								null);

						toReturn = STATUS_OK;
					}
				} else {
					toReturn = STATUS_OK;
				}
			} else if (deviceSharing != null
					&& deviceSharing.equalsIgnoreCase(EMPTY_NAME)) {
				debug.trace(decodedStrings[21], traceTag, methodName,
						decodedStrings[29]);
				if (ekmDrive != null) {
					debug.trace(decodedStrings[21], traceTag, methodName,
							decodedStrings[1]);
					if (ekmDrive.isPending()) {
						toReturn = STATUS_PENDING;
					} else {
						toReturn = STATUS_OK;
					}
				} else {
					debug.trace(decodedStrings[21], traceTag, methodName,
							decodedStrings[4]);
					toReturn = STATUS_PENDING;
					// avoid creating repeated pending drives
					KLMDevice pendingDrive = null;
					String deviceSerialNo = TKLMUtil.byteArrayToHexString(serialNo_raw_internal);
					pendingDrive = keyManager.findPendingDevice(deviceSerialNo, deviceId_raw);
					if (pendingDrive == null) {
						debug.trace(decodedStrings[21], traceTag, methodName,
								decodedStrings[8]);

						Hashtable<String, String> vendorDetails = new Hashtable<String, String>();
						vendorDetails.put(decodedStrings[12],
								decodedStrings[15]);
						pendingDrive = DriveDeviceUtil.createDeviceEntry(
								deviceId, serialNo_raw_internal,
								vendorDetails, deviceId_raw);
						if (pendingDrive == null) {
							pendingDrive = keyManager
									.findPendingDevice(deviceSerialNo, deviceId_raw);
						}

						if (pendingDrive != null) {
							String msg = messages.getString(decodedStrings[18])
									+ decodedStrings[22] + serialNo_raw
									+ decodedStrings[25]
									+ TKLMUtil.byteArrayToHexString(deviceId);
							debug.trace(decodedStrings[21], traceTag,
									methodName, decodedStrings[28]);
							// put drive serial number and product ID in audit.
							TKLMUtil.writeAuditRuntimeFailEvent(this, msg, null);
						}
					}

					if (pendingDrive == null) {
						debug.trace(decodedStrings[21], traceTag, methodName,
								decodedStrings[0]);
						toReturn = STATUS_FAILED;
					} else {
						toReturn = STATUS_PENDING;
					}
				}
			} else {
				// Error. device sharing mode is incorrect value
				debug.trace(decodedStrings[21], traceTag, methodName,
						decodedStrings[3]);
				String msg = messages.getString(decodedStrings[18])
						+ decodedStrings[22] + serialNo_raw
						+ decodedStrings[25]
						+ TKLMUtil.byteArrayToHexString(deviceId);
				debug.trace(decodedStrings[21], traceTag, methodName,
						decodedStrings[7]);
				TKLMUtil.writeAuditRuntimeFailEvent(this, msg, null);
				toReturn = STATUS_FAILED;
			} /* Device sharing attributes ends here */
		} catch (Exception e) {
			// critical error
			debug.trace(decodedStrings[21], traceTag, methodName, e);
			TKLMUtil.writeAuditRuntimeFailEvent(this, decodedStrings[11], e);
			toReturn = STATUS_FAILED;
		}
		return toReturn;
	}

	/**
	 * Check if the byte array is all zeros
	 * 
	 * @param value
	 *            the input byte array
	 * @return false if the byte array is all zeros or true otherwise
	 */
	public static boolean isAllZeros(final byte[] value) {
		boolean allZeros = true;

		for (int i = 0; i < value.length; i++) {
			if (value[i] != 0) {
				allZeros = false;
				break;
			}
		}

		return ((allZeros) ? false : true);
	}


	static {
		attributeName = xorToString(xorToChars(""));
		reservedKey = xorToString(xorToChars(""));
		String [] temp = new String[32];
		temp[0] = xorToString(xorToChars(""));
		temp[1] = xorToString(xorToChars(""));
		temp[2] = xorToString(xorToChars(""));
		temp[3] = xorToString(xorToChars(""));
		temp[4] = xorToString(xorToChars(""));
		temp[5] = xorToString(xorToChars(""));
		temp[6] = xorToString(xorToChars(""));
		temp[7] = xorToString(xorToChars(""));
		temp[8] = xorToString(xorToChars(""));
		temp[9] = xorToString(xorToChars(""));
		temp[10] = xorToString(xorToChars(""));
		temp[11] = xorToString(xorToChars(""));
		temp[12] = xorToString(xorToChars(""));
		temp[13] = xorToString(xorToChars(""));
		temp[14] = xorToString(xorToChars(""));
		temp[15] = xorToString(xorToChars(""));
		temp[16] = xorToString(xorToChars(""));
		temp[17] = xorToString(xorToChars(""));
		temp[18] = xorToString(xorToChars(""));
		temp[19] = xorToString(xorToChars(""));
		temp[20] = xorToString(xorToChars(""));
		temp[21] = xorToString(xorToChars(""));
		temp[22] = xorToString(xorToChars(""));
		temp[23] = xorToString(xorToChars(""));
		temp[24] = xorToString(xorToChars(""));
		temp[25] = xorToString(xorToChars(""));
		temp[26] = xorToString(xorToChars(""));
		temp[27] = xorToString(xorToChars(""));
		temp[28] = xorToString(xorToChars(""));
		temp[29] = xorToString(xorToChars(""));
		temp[30] = xorToString(xorToChars(""));
		temp[31] = xorToString(xorToChars(""));
		decodedStrings = temp;
		instance = null;
		debug = KMSDebug.getInstance();
		audit = Audit.getInstance();
		messages = new PropertyResource(decodedStrings[31]);
		traceTag = xorToString(xorToChars(""));
	}

	private static char[] xorToChars(String xorString) {
		char charArray[] = xorString.toCharArray();
		// strings shorter than two characters carry a masked first character
		if (charArray.length < 2) {
			charArray[0] = (char) (charArray[0] ^ 0x34);
		}
		return charArray;
	}

	private static String xorToString(char charArray[]) {
		for (int i = 0; i < charArray.length; i++) {
			int c = i % 5;
			switch (c) {
			case 0:
				charArray[i] = (char) (charArray[i] ^ 0x73);
				break;
			case 1:
				charArray[i] = (char) (charArray[i] ^ 0x54);
				break;
			case 2:
				charArray[i] = (char) (charArray[i] ^ 0x43);
				break;
			case 3:
				charArray[i] = (char) (charArray[i] ^ 0x74);
				break;
			default:
				charArray[i] = (char) (charArray[i] ^ 0x34);
			}
		}
		return (new String(charArray)).intern();
	}

}
