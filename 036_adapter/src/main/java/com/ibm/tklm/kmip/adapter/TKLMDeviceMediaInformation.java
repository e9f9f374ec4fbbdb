/*
 * Converts device media information between KMIP structures and DeviceMetadata objects. Inbound,
 * one constructor reads a vendor message extension and the other reads a credential; each routes
 * to a private parser that fills the instance fields, and parseDMIStruct walks a struct's children
 * by tag. Callers read the result afterwards through getDeviceMetadata or getUsernamePassword,
 * which stay null when the input was rejected, empty or not addressed to this class. Outbound, the
 * static encode methods rebuild the tagged struct from a DeviceMetadata, so the tag constants are
 * shared by both directions.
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
     * The outer struct tag; the member tags below share the 0x0054 upper half and run from low
     * word 0x0001 to 0x000B, and parseDMIStruct dispatches on them.
     */
    public static final int TAG_TKLM_DEVICE_METADATA =               0x00540001;
    public static final int TAG_TKLM_DEVICE_METADATA_VERSION =       0x00540002;
    public static final int TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER = 0x00540003;
    public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP  = 0x00540004;
    public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT =   0x00540005;
    public static final int TAG_TKLM_DEVICE_METADATA_MACHINE_ID =      0x00540006;
    public static final int TAG_TKLM_DEVICE_METADATA_MEDIA_ID =      0x00540007;
    public static final int TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME =0x00540008;
    public static final int TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT =  0x00540009;
    public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_FAMILY_GROUP = 0x0054000A;
    /**
     * The switch in parseDMIStruct and the encoder never use this tag, so an incoming role type
     * element reaches the default branch and is only logged.
     */
    public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_ROLE_TYPE = 0x0054000B;

    /**
     * Compared case-sensitively with the extension's vendor identification; calling equals on the
     * constant means a null vendor identification simply fails the match.
     */
    public static final String IBM_TKLM_VENDOR_IDENTIFICATION =      "IBM";

    /**
     * Written as the version element of every struct the encoder builds, while the parser skips
     * any incoming version element.
     */
    private final static int version = 0x00000001;

    /**
     * Because this constant is null, the type filter in the credential constructor never rejects a
     * credential.
     */
    public final static Integer TKLM_CREDENTIAL_TAG = null;

    /**
     * Created by whichever parser accepts the input; it stays null if no parser reaches that
     * point.
     */
    protected DeviceMetadata devMetadata = null;
    protected UsernamePassword userPass = null;

    /**
     * Input from an extension is accepted only when the vendor identification is the IBM constant;
     * its vendor extension struct is then parsed with the extension's criticality.
     */
    public TKLMDeviceMediaInformation(KMIPMessageExtension messageExtension) throws KMIPException {
        logger.debug("Parsing TKLM Device Media Information from the Message Extension field");

        // Ensure this is for us
        boolean isCritical = messageExtension.getCriticalityIndicator();
        boolean isIBMTKLM = IBM_TKLM_VENDOR_IDENTIFICATION.equals(messageExtension.getVendorIdentification());
        // A critical extension for another vendor must fail the whole request, so it raises an
        // exception instead of being skipped.
        if (isCritical && !isIBMTKLM) {
            throw new KMIPException(8,
                                    "Critical Message Extension not supported");
        }

        // This is an extension intended for us..
        if (!isIBMTKLM) {
            logger.error("Message Extension is not for TKLM");
            // A non-critical foreign extension is ignored, leaving devMetadata null for callers.
            return;
        }

        // Parse the DMI structure
        parseDMIStruct(messageExtension.getVendorExtension(), isCritical, false);
    }

    /**
     * Chooses a parser from two values: the datatype of the credential value object and, for
     * datatype 1, the credential type.
     */
    public TKLMDeviceMediaInformation(KMIPCredential credential) throws KMIPException {
        logger.debug("Parsing TKLM Device Media Information from the Credential field");

        // Ensure this is for us
        int credType = credential.getType();
        if ((TKLM_CREDENTIAL_TAG != null) && (TKLM_CREDENTIAL_TAG.intValue() != credType)) {
            logger.error(MessageFormat.format("Credential type not TKLM DMI expected type (received {0}, expected {1})",
                                              Utilities.intToHex(credType),
                                              Utilities.intToHex(TKLM_CREDENTIAL_TAG.intValue())));
            return;
        }

        // Get the object type data
        KMIPCredentialValue value = credential.getValue();
        KMIPDataTypeObject obj = value.getKMIPDataTypeObject();
        int type = obj.getType();
        // Datatype 8 goes to the octet-string parser regardless of the credential type; datatype 1
        // is split by credential type, 1 for username and password and 2 for a device credential.
        if (type == 8) {
            parsePrestandardDevice(value, obj, type);
        } else if (type == 1) {
            switch (credType) {
                case 1 :
                    parseUsername(value, obj, type);
                    break;
                case 2 :
                    parseV11Device(value, obj, type);
                    break;
                // Any other credential type with datatype 1 is logged and leaves both result
                // fields null.
                default :
                    logger.error(MessageFormat.format("Credential tag not expected tag (received {0}, expected {1} or {2})",
                                                      Utilities.intToHex(credType),
                                                      Utilities.intToHex(8),
                                                      Utilities.intToHex(1)));
            }
        } else {
            logger.error(MessageFormat.format("Credential datatype not TKLM DMI expected datatype (received {0}, expected {1} or {2})",
                                              Utilities.intToHex(type),
                                              Utilities.intToHex(8),
                                              Utilities.intToHex(1)));
            return;
        }
    }

    /**
     * Decodes the octet string as TTLV and hands a resulting struct to parseDMIStruct as a
     * non-critical credential, so this path never raises the critical-extension exception.
     */
    private void parsePrestandardDevice(KMIPCredentialValue value, KMIPDataTypeObject obj, int type) throws KMIPException {

        // The cast relies on the caller having routed only datatype 8 here.
        byte[] credVal = ((KMIPDataOctetString) obj).getValue();
        // A null or zero-length value returns before devMetadata is created, so getDeviceMetadata
        // returns null.
        if ((credVal == null) || (credVal.length == 0)) {
            logger.error("Credential value is null");
            return;
        }

        logger.debug("Cred value read:"+Utilities.byteArrayToHexString(credVal));
        TTLVDecoder decoder = new TTLVDecoder();


        KMIPDataTypeObject credObj = null;
        // Decoding failures of any kind are logged and swallowed; the constructor then completes
        // with no metadata.
        try {
            credObj = decoder.decode(new ByteArrayInputStream(credVal));
        } catch (Exception e) {
            logger.error("Error decoding Credential value (maybe it is not TTLV?)", e);
            return;
        }

        // A null decode result falls through silently, and a non-struct result is only logged.
        if (credObj != null) {
            if (credObj instanceof KMIPDataStruct) {

                KMIPDataStruct dmiStruct = (KMIPDataStruct) credObj;
                parseDMIStruct(dmiStruct, false, true);

            } else {

                logger.error(MessageFormat.format("TTLV-encoded credential value is not of type Struct (type: {0})",
                                                  Utilities.getTypeAsString(credObj.getType())));
            }
        }
    }

    /**
     * Maps a device credential onto DeviceMetadata: device identifier becomes the device group and
     * network identifier becomes the worldwide name, while serial, machine and media identifiers
     * map directly.
     */
    private void parseV11Device(KMIPCredentialValue value, KMIPDataTypeObject obj, int type) throws KMIPException {
        if (obj.getType() != 1) {
            logger.error(MessageFormat.format("Credential datatype not TKLM DMI expected datatype (received {0}, expected {1} or {2})",
                                              Utilities.intToHex(obj.getType()),
                                              Utilities.intToHex(8),
                                              Utilities.intToHex(1)));
            return;
        }

        // The null first argument is passed as shown; the credential object supplies the fields
        // read below.
        KMIPv11CredentialDevice v11cd = new KMIPv11CredentialDevice(null, obj);

        this.devMetadata = new DeviceMetadata();

        String work = v11cd.getDeviceIdentifier();
        // Each field is set only when present, so absent fields keep whatever DeviceMetadata holds
        // by default.
        if (work != null) {
            this.devMetadata.setDeviceGroup(work);
        }
        work = v11cd.getSerialNumber();
        if (work != null) {
            this.devMetadata.setDeviceSerialNumber(work);
        }
        work = v11cd.getMachineIdentifier();
        if (work != null) {
            this.devMetadata.setMachineID(work);
        }
        work = v11cd.getNetworkIdentifier();
        if (work != null) {
            this.devMetadata.setWorldWideName(work);
        }
        work = v11cd.getMediaIdentifier();
        if (work != null) {
            this.devMetadata.setMediaID(work);
        }
    }

    /**
     * Stores the username and password in userPass for the caller, while leaving devMetadata null.
     */
    private void parseUsername(KMIPCredentialValue value, KMIPDataTypeObject obj, int type) throws KMIPException {
        KMIPCredentialUsernamePassword upw = new KMIPCredentialUsernamePassword(null, obj);

        this.userPass = new UsernamePassword();
        this.userPass.setUsername(upw.getUsername());
        this.userPass.setPassword(upw.getPassword());

        logger.error("UsernamePassword Credential ignored");
    }

    /**
     * Creates a fresh DeviceMetadata on every call, then copies text values from recognised child
     * tags; unrecognised children are logged and skipped, so partial input still yields a partly
     * filled object.
     */
    private void parseDMIStruct(KMIPDataStruct dmiStruct, boolean isCritical, boolean isCredential) throws KMIPException {
        String errorMsg = null;
        this.devMetadata = new DeviceMetadata();

        // Originator for errors
        String type = "Credential";
        // The type label only names the source in the error log at the end.
        if (!isCredential) {
            type = "Message Extension";
        }

        // This is the DMI Struct to parse
        if (dmiStruct == null) {
            // A null struct is the only case that sets errorMsg, so only a null critical struct
            // throws.
            errorMsg = "DMI structure is null";
        } else {
            ArrayList<KMIPDataTypeObject> v = dmiStruct.getValue();
            int index = 0;
            int size = v.size();
            KMIPDataTypeObject o = null;
            while (index < size) {
                o = v.get(index++);
                // Null children are skipped instead of aborting, keeping later elements usable.
                if (o == null) {
                    logger.debug(KMIPText.getParsedObjectIsNullText());
                    continue;
                }

                // Now we have an object, so parse it!
                int tag = o.getTag();
                logger.error("tag= " + tag);
                switch (tag) {
                    case TAG_TKLM_DEVICE_METADATA_VERSION : // version is not checked
                        break;
                    case TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER :
                        // Each field is overwritten only when Utilities.writeValue accepts the
                        // current value for this tag, so whether a repeated tag replaces the
                        // earlier value depends on that helper.
                        if (Utilities.writeValue(this.devMetadata.getDeviceSerialNumber(), tag)) {
                            this.devMetadata.setDeviceSerialNumber(o.getDataTextString(tag).getValue());
                        }
                        break;
                    case TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP :
                        // The device group also accepts a new value when the current one is
                        // GENERIC in any letter case, e.g. GENERIC is replaced by a later group
                        // element while another group name is kept unless writeValue allows it.
                        if (Utilities.writeValue(this.devMetadata.getDeviceGroup(), tag) || this.devMetadata.getDeviceGroup().equalsIgnoreCase("GENERIC")) {
                            this.devMetadata.setDeviceGroup(o.getDataTextString(tag).getValue());
                        }
                        break;
                    case TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT :
                        if (Utilities.writeValue(this.devMetadata.getDeviceText(), tag)) {
                            this.devMetadata.setDeviceText(o.getDataTextString(tag).getValue());
                        }
                        break;
                    case TAG_TKLM_DEVICE_METADATA_MACHINE_ID :
                        if (Utilities.writeValue(this.devMetadata.getMachineID(), tag)) {
                            this.devMetadata.setMachineID(o.getDataTextString(tag).getValue());
                        }
                        break;
                    case TAG_TKLM_DEVICE_METADATA_MEDIA_ID :
                        if (Utilities.writeValue(this.devMetadata.getMediaID(), tag)) {
                            this.devMetadata.setMediaID(o.getDataTextString(tag).getValue());
                        }
                        break;
                    case TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME :
                        if (Utilities.writeValue(this.devMetadata.getWorldWideName(), tag)) {
                            this.devMetadata.setWorldWideName(o.getDataTextString(tag).getValue());
                        }
                        break;
                    case TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT :
                        if (Utilities.writeValue(this.devMetadata.getMachineText(), tag)) {
                            this.devMetadata.setMachineText(o.getDataTextString(tag).getValue());
                        }
                        break;
                    case TAG_TKLM_DEVICE_METADATA_DEVICE_FAMILY_GROUP :
                        if (Utilities.writeValue(this.devMetadata.getDeviceGroupFamily(), tag)) {
                            this.devMetadata.setDeviceGroupFamily(o.getDataTextString(tag).getValue());
                        }
                        break;
                    default :
                        logger.error(MessageFormat.format("Unrecognized object when parsing DMI: {0}", o.toString()));
                }
            }
        }

        // When the struct is null, a critical extension raises an exception, while a credential or
        // non-critical extension only logs and keeps the empty DeviceMetadata.
        if (errorMsg != null) {
            if (isCritical) {
                throw new KMIPException(8, MessageFormat.format(
                    "Could not understand critical Message Extension: {0}", errorMsg));
            }
            logger.error(MessageFormat.format("Error parsing {0}: {1}", type, errorMsg));
        }
    }

    /**
     * Null when the input was ignored, rejected before parsing, or was a username and password
     * credential.
     */
    public DeviceMetadata getDeviceMetadata() {
        return this.devMetadata;
    }

    /**
     * Non-null only after the username and password path ran.
     */
    public UsernamePassword getUsernamePassword() {
        return this.userPass;
    }

    /**
     * Both public encoders delegate to the private builder and return a new struct on each call.
     */
    public static KMIPDataStruct encodeWithVersion(DeviceMetadata dm) {
        return encode(dm, 1);
    }

    public static KMIPDataStruct encode(DeviceMetadata dm) {
        return encode(dm, 0);
    }

    /**
     * Always emits the version element first, then each non-null field in a fixed order: serial
     * number, device group, family group, device text, machine ID, media ID, worldwide name and
     * machine text; a DeviceMetadata with no fields set yields a struct holding only the version.
     */
    private static KMIPDataStruct encode(DeviceMetadata dm, int thisVersion) {
        KMIPDataStruct answer = new KMIPDataStruct(TAG_TKLM_DEVICE_METADATA);
        answer.add(new KMIPDataInteger(TAG_TKLM_DEVICE_METADATA_VERSION, version));
        // Null fields are left out rather than encoded as empty strings, so the parser's setters
        // are never reached for them.
        if (dm.getDeviceSerialNumber() != null) {
            answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER, dm.getDeviceSerialNumber()));
        }
        if (dm.getDeviceGroup() != null) {
            answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP, dm.getDeviceGroup()));
        }
        if (dm.getDeviceGroupFamily() != null) {
            answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_DEVICE_FAMILY_GROUP, dm.getDeviceGroupFamily()));
        }
        if (dm.getDeviceText() != null) {
            answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT, dm.getDeviceText()));
        }
        if (dm.getMachineID() != null) {
            answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_MACHINE_ID, dm.getMachineID()));
        }
        if (dm.getMediaID() != null) {
            answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_MEDIA_ID, dm.getMediaID()));
        }
        if (dm.getWorldWideName() != null) {
            answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME, dm.getWorldWideName()));
        }
        if (dm.getMachineText() != null) {
            answer.add(new KMIPDataTextString(TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT, dm.getMachineText()));
        }
        return answer;

    }

}
