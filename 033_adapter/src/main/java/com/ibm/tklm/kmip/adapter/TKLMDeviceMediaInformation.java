/*
 * Extracts device metadata, and in one credential form a username and password, from either a KMIP
 * message extension or a client credential. It also encodes device metadata back into a TTLV
 * struct under the same tags. The message-extension constructor parses only extensions whose
 * vendor identification matches the class constant. The credential constructor picks one of three
 * parsers from the value's data type and the credential type. The parsers fill the protected
 * fields that the getters return, so a getter yields null when no parser set its field.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.UsernamePassword;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPText;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialUsernamePassword;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialValue;
import com.ibm.tklm.kmip.baseobjects.KMIPv11CredentialDevice;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataOctetString;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.decoder.TTLVDecoder;
import com.ibm.tklm.kmip.util.Utilities;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class TKLMDeviceMediaInformation {

	private static Logger logger = Logger.getLogger(TKLMDeviceMediaInformation.class.getName());

	/**
	 * These tags are shared by parseDMIStruct and encode, so changing one changes both what is
	 * read and what is written.
	 */
	public static final int TAG_TKLM_DEVICE_METADATA					= 0x540001;
	public static final int TAG_TKLM_DEVICE_METADATA_VERSION			= 0x540002;
	public static final int TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER		= 0x540003;
	public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP		= 0x540004;
	public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT		= 0x540005;
	public static final int TAG_TKLM_DEVICE_METADATA_MACHINE_ID			= 0x540006;
	public static final int TAG_TKLM_DEVICE_METADATA_MEDIA_ID			= 0x540007;
	public static final int TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME	= 0x540008;
	public static final int TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT		= 0x540009;	
	public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_FAMILY_GROUP	= 0x54000A;
	public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_ROLE_TYPE     = 0x54000B;

	public static final String IBM_TKLM_VENDOR_IDENTIFICATION = "IBM";

	/**
	 * Written as the version element of every encoded struct.
	 */
	private static final int version = 1;

	/**
	 * Because this is null, the credential-type check in the credential constructor is skipped and
	 * every credential reaches the data-type dispatch.
	 */
	public static final Integer TKLM_CREDENTIAL_TAG = null;  // set to 0x54... to accept credentials
	// result of setting to null is to ignore it
	protected DeviceMetadata devMetadata = null;
	/**
	 * Set only by parseUsername; remains null for every other input.
	 */
	protected UsernamePassword userPass = null;


	/**
	 * A non-critical extension from another vendor is only logged, and devMetadata stays null.
	 */
	public TKLMDeviceMediaInformation(KMIPMessageExtension messageExtension) throws KMIPException {
		logger.debug("Parsing TKLM Device Media Information from the Message Extension field");



		boolean isCritical = messageExtension.getCriticalityIndicator();
		
		// The comparison is exact and case-sensitive, and a null vendor identification counts as a
		// mismatch.
		boolean isIBMTKLM = IBM_TKLM_VENDOR_IDENTIFICATION.equals(messageExtension.getVendorIdentification());
		
		// A critical extension from another vendor cannot be understood
		if (isCritical && !isIBMTKLM)
			throw new KMIPException(8, "Critical Message Extension not supported");

		if (!isIBMTKLM) {
			logger.error("Message Extension is not for TKLM");
		}
		else {
			// isCritical is passed through so that a parse error in a critical extension becomes a
			// code 8 exception instead of a log line.
			parseDMIStruct(messageExtension.getVendorExtension(), isCritical, false);
		}
	}
	

	/**
	 * Constructor to automatically parse the Credential.
	 * 
	 * @param credential Credential send by the client. Should contain the Device Metadata.
	 * @throws KMIPException 
	 */
	public TKLMDeviceMediaInformation(KMIPCredential credential) throws KMIPException {
		logger.debug("Parsing TKLM Device Media Information from the Credential field");


		int credType = credential.getType();
		// The null test comes first, so the Integer is never unboxed while it is null.
		if (TKLM_CREDENTIAL_TAG != null && TKLM_CREDENTIAL_TAG != credType) {
			logger.error(MessageFormat.format("Credential type not TKLM DMI expected type (received {0}, expected {1})",
					Utilities.intToHex(credType), Utilities.intToHex(TKLM_CREDENTIAL_TAG)));
		}
		else {
			KMIPCredentialValue value = credential.getValue();

			KMIPDataTypeObject obj = value.getKMIPDataTypeObject();
			int type = obj.getType();

			// Data type 8 is read as an octet string holding TTLV bytes. Data type 1 is a struct
			// that is parsed directly.
			if (type == 8) {
				parsePrestandardDevice(value, obj, type);
			}
			else if (type == 1) {
				// For a struct value, credential type 1 goes to the username parser and type 2 to
				// the device parser. Any other type is only logged.
				switch (credType) {
				case 1: // username and password
					parseUsername(value, obj, type);
					break;
				case 2: // device
					parseV11Device(value, obj, type);
					break;
				default:
					logger.error(MessageFormat.format("Credential tag not expected tag (received {0}, expected {1} or {2})",
							Utilities.intToHex(credType), Utilities.intToHex(8), Utilities.intToHex(1)));					
				}
			}
			else {
				logger.error(MessageFormat.format("Credential datatype not TKLM DMI expected datatype (received {0}, expected {1} or {2})",
						Utilities.intToHex(type), Utilities.intToHex(8), Utilities.intToHex(1)));
			}
		}
	}


	/**
	 * parseDMIStruct is called with isCritical false here, so its error is logged rather than
	 * thrown. An empty value, a decode failure or a non-struct result leaves devMetadata null.
	 */
	private void parsePrestandardDevice(KMIPCredentialValue value,
			KMIPDataTypeObject obj, int type) throws KMIPException {
		
		// prestandard way (TTLV-wrapped in a byte array)
		byte[] credVal = ((KMIPDataOctetString) obj).getValue();

		if (credVal == null || credVal.length == 0) {
			logger.error("Credential value is null");		
		}
		else {
			logger.debug("Cred value read:" + Utilities.byteArrayToHexString(credVal));
			TTLVDecoder decoder = new TTLVDecoder();
			KMIPDataTypeObject credObj = null;

			try {
				// Decode errors are caught and logged, and the method returns without setting
				// devMetadata.
				credObj = decoder.decode(new ByteArrayInputStream(credVal));
			}
			catch (Exception e) {
				logger.error("Error decoding Credential value (maybe it is not TTLV?)", e);
				return;
			}

			if (credObj != null) {
				if (credObj instanceof KMIPDataStruct) {
					KMIPDataStruct dmiStruct = (KMIPDataStruct) credObj;
					parseDMIStruct(dmiStruct, false, true);
				}
				else {
					logger.error(MessageFormat.format("TTLV-encoded credential value is not of type Struct (type: {0})", 
							Utilities.getTypeAsString(credObj.getType())));

				}
			}
		}

	}


	/**
	 * Maps the Device credential's fields onto DeviceMetadata: device identifier becomes the
	 * device group, and network identifier becomes the worldwide name. Any field that is null is
	 * left unset.
	 */
	private void parseV11Device(KMIPCredentialValue value,
			KMIPDataTypeObject obj, int type) throws KMIPException {
		
		// credential is of type Device (a struct)
		// parse the result ourselves for simplicity
		if (obj.getType() != 1) {
			logger.error(MessageFormat.format("Credential datatype not TKLM DMI expected datatype (received {0}, expected {1} or {2})",
					Utilities.intToHex(obj.getType()), Utilities.intToHex(8), Utilities.intToHex(1)));
			return;
		}
		// Builds the Device view from the struct value, with null as the first argument.
		KMIPv11CredentialDevice v11cd = new KMIPv11CredentialDevice(null, obj);

		devMetadata = new DeviceMetadata();
		String work = v11cd.getDeviceIdentifier();
		if (work != null)
			devMetadata.setDeviceGroup(work);
		
		work = v11cd.getSerialNumber();
		if (work != null)
			devMetadata.setDeviceSerialNumber(work);

		work = v11cd.getMachineIdentifier();
		if (work != null)
			devMetadata.setMachineID(work);

		work = v11cd.getNetworkIdentifier();
		if (work != null)
			devMetadata.setWorldWideName(work);

		work = v11cd.getMediaIdentifier();
		if (work != null)
			devMetadata.setMediaID(work);

	}


	/**
	 * Copies the username and password into userPass, which getUsernamePassword then returns;
	 * devMetadata is left untouched.
	 */
	private void parseUsername(KMIPCredentialValue value,
			KMIPDataTypeObject obj, int type) throws KMIPException {

			// credential is of type Username and Password
			KMIPCredentialUsernamePassword upw = new KMIPCredentialUsernamePassword(null, obj);
			userPass = new UsernamePassword();
			userPass.setUsername(upw.getUsername());
			userPass.setPassword(upw.getPassword());

			logger.error("UsernamePassword Credential ignored");
		
	}


	/**
	 * devMetadata is replaced with a fresh object first, so nothing from an earlier parse
	 * survives. The version element is accepted but not stored, and unrecognized tags are logged
	 * and skipped.
	 */
	private void parseDMIStruct(KMIPDataStruct dmiStruct, boolean isCritical, boolean isCredential)	throws KMIPException {
		String errorMsg = null;
		// Parse TTLV struct
		devMetadata = new DeviceMetadata();

		String type = "Credential";
		if (!isCredential)
			type = "Message Extension";

		// A null struct is the only case that sets errorMsg. The result is an empty DeviceMetadata
		// plus either a code 8 exception or a log line.
		if (dmiStruct == null) {
			errorMsg = "DMI structure is null";
		}
		else {
			ArrayList v = dmiStruct.getValue();
			// The index is advanced inside the body when the element is read, so the continue for
			// a null element still moves to the next one.
			for (int index = 0, size = v.size(); index < size; ) {

				KMIPDataTypeObject o = (KMIPDataTypeObject) v.get(index++);
				if (o == null) {
					logger.debug(KMIPText.getParsedObjectIsNullText());
					continue;
				}
				int tag = o.getTag();
				logger.error("tag= " + tag);				
				switch (tag) {

				case TAG_TKLM_DEVICE_METADATA_VERSION:
					break;
				case TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER:
					// Each field is written only when Utilities.writeValue returns true for the
					// field's current value and tag.
					if (Utilities.writeValue(devMetadata.getDeviceSerialNumber(), tag))
						devMetadata.setDeviceSerialNumber(o.getDataTextString(tag).getValue());
					break;
				case TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP:
					// a 'GENERIC' group may always be overwritten
					if (Utilities.writeValue(devMetadata.getDeviceGroup(), tag) || devMetadata.getDeviceGroup().equalsIgnoreCase("GENERIC"))
						devMetadata.setDeviceGroup(o.getDataTextString(tag).getValue());
					break;
				case TAG_TKLM_DEVICE_METADATA_DEVICE_FAMILY_GROUP:
					if (Utilities.writeValue(devMetadata.getDeviceGroupFamily(), tag))
						devMetadata.setDeviceGroupFamily(o.getDataTextString(tag).getValue());
					break;
				case TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT:
					if (Utilities.writeValue(devMetadata.getDeviceText(), tag))
						devMetadata.setDeviceText(o.getDataTextString(tag).getValue());
					break;
				case TAG_TKLM_DEVICE_METADATA_MACHINE_ID:
					if (Utilities.writeValue(devMetadata.getMachineID(), tag))
						devMetadata.setMachineID(o.getDataTextString(tag).getValue());
					break;
				case TAG_TKLM_DEVICE_METADATA_MEDIA_ID:
					if (Utilities.writeValue(devMetadata.getMediaID(), tag))
						devMetadata.setMediaID(o.getDataTextString(tag).getValue());
					break;
				case TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME:
					if (Utilities.writeValue(devMetadata.getWorldWideName(), tag))
						devMetadata.setWorldWideName(o.getDataTextString(tag).getValue());
					break;
				case TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT:
					if (Utilities.writeValue(devMetadata.getMachineText(), tag))
						devMetadata.setMachineText(o.getDataTextString(tag).getValue());
					break;					
				default:
					logger.error(MessageFormat.format("Unrecognized object when parsing DMI: {0}", o.toString()));
					break;

				}
			}
		}


		// Only a critical message extension turns the error into an exception. Credentials and
		// non-critical extensions just log it, labelled with the source type.
		if (errorMsg != null) {
			if (isCritical)
				throw new KMIPException(8, MessageFormat.format("Could not understand critical Message Extension: {0}", errorMsg));
			else
				logger.error(MessageFormat.format("Error parsing {0}: {1}", type, errorMsg));

		}
	}


	/**
	 * Null when no parser ran, for example for another vendor's extension or a username
	 * credential.
	 */
	public DeviceMetadata getDeviceMetadata() {
		return devMetadata;
	}

	/**
	 * Non-null only after parseUsername has run for a username-and-password credential.
	 */
	public UsernamePassword getUsernamePassword() {
		return userPass;
	}
	
	

	/**
	 * Encodes the device metadata as a TTLV struct, including the metadata version field.
	 */
	public static KMIPDataStruct encodeWithVersion(DeviceMetadata dm) {
		return encode(dm, version);
	}

	/**
	 * Encodes the device metadata as a TTLV struct.
	 */
	public static KMIPDataStruct encode(DeviceMetadata dm) {
		return encode(dm, 0);
	}
	
	/**
	 * The version element is added first, then one text string per non-null field in a fixed
	 * order. Null fields are left out rather than written as empty strings.
	 */
	private static KMIPDataStruct encode(DeviceMetadata dm, int thisVersion) {
		KMIPDataStruct answer = new KMIPDataStruct(TAG_TKLM_DEVICE_METADATA);
		answer.add(new KMIPDataInteger(TAG_TKLM_DEVICE_METADATA_VERSION, version));
				if (dm.getDeviceSerialNumber() != null)
					answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER, dm.getDeviceSerialNumber()));
				if (dm.getDeviceGroup() != null)
					answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP, dm.getDeviceGroup()));
				if (dm.getDeviceGroupFamily() != null)
					answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_DEVICE_FAMILY_GROUP, dm.getDeviceGroupFamily()));
				if (dm.getDeviceText() != null)
					answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT, dm.getDeviceText()));
				if (dm.getMachineID() != null)
					answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_MACHINE_ID, dm.getMachineID()));
				if (dm.getMediaID() != null)
					answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_MEDIA_ID, dm.getMediaID()));
				if (dm.getWorldWideName() != null )
					answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME, dm.getWorldWideName()));				
				if (dm.getMachineText() != null )
					answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT, dm.getMachineText()));				
		return answer;
	}

}
