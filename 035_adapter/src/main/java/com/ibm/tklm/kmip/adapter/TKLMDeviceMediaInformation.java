/*
 * Converts device metadata between a KMIP message extension or credential and a DeviceMetadata
 * object, and encodes DeviceMetadata back into a tagged KMIP structure. Each constructor checks
 * its input's vendor, type or datatype, then hands it to one parse method. That method fills the
 * shared devMetadata field, which getDeviceMetadata returns afterwards. The static encode methods
 * go the other way, building a structure under the same tag constants that parseDMIStruct reads.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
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
     * Tags for the metadata structure and its children: 0x540001 is the enclosing structure built
     * by encode, and 0x540002 to 0x540009 are the children that parseDMIStruct dispatches on.
     */
    public static final int TAG_TKLM_DEVICE_METADATA = 0x540001;
    public static final int TAG_TKLM_DEVICE_METADATA_VERSION = 0x540002;
    public static final int TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER = 0x540003;
    public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP = 0x540004;
    public static final int TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT = 0x540005;
    public static final int TAG_TKLM_DEVICE_METADATA_MACHINE_ID = 0x540006;
    public static final int TAG_TKLM_DEVICE_METADATA_MEDIA_ID = 0x540007;
    public static final int TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME = 0x540008;
    public static final int TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT = 0x540009;

    public static final String IBM_TKLM_VENDOR_IDENTIFICATION = "IBM";
    
    /**
     * Written as the value of the version child by every encode call.
     */
    private static final int version = 1;

    /**
     * While this is null, the credential constructor skips its type check, so every credential
     * type reaches the datatype dispatch.
     */
    public static final Integer TKLM_CREDENTIAL_TAG = null;

    /**
     * Each parse method replaces this with a new instance. It stays null if a constructor rejects
     * its input, or if decoding or the username path runs instead.
     */
    protected DeviceMetadata devMetadata = null;

    /**
     * A critical extension from another vendor fails with code 8. A non-critical one is only
     * logged, leaving devMetadata null. A matching vendor is parsed with its criticality passed
     * on, so parse errors throw only when critical.
     */
    public TKLMDeviceMediaInformation(KMIPMessageExtension msgExtension) throws KMIPException {
        logger.debug("Parsing TKLM Device Media Information from the Message Extension field");
        boolean isCritical = msgExtension.getCriticalityIndicator();
        boolean validMsgExtension = IBM_TKLM_VENDOR_IDENTIFICATION.equals( msgExtension.getVendorIdentification() );

        if (isCritical && !validMsgExtension) {
            throw new KMIPException(8, "Critical Message Extension not supported");
        }

        if (!validMsgExtension) {
            logger.error("Message Extension is not for TKLM");
        } else {
            // isCredential is false, so any logged parse error names the "Message Extension"
            // source.
            parseDMIStruct( msgExtension.getVendorExtension(), isCritical, false );
        }

    }

    /**
     * Dispatches on the value's datatype. Datatype 8 holds a TTLV-encoded structure inside an
     * octet string. Datatype 1 is a structure handled according to the credential type, 2 as a
     * device and 1 as username/password; other types are logged.
     */
    public TKLMDeviceMediaInformation(KMIPCredential cred) throws KMIPException {
        logger.debug("Parsing TKLM Device Media Information from the Credential field");
        int credentialType = cred.getType();
        if (TKLM_CREDENTIAL_TAG != null && TKLM_CREDENTIAL_TAG != credentialType) {
            logger.error(MessageFormat.format("Credential type not TKLM DMI expected type (received {0}, expected {1})", Utilities.intToHex(credentialType), Utilities.intToHex(TKLM_CREDENTIAL_TAG)));
        } else {
            KMIPCredentialValue cred2 = cred.getValue();
            KMIPDataTypeObject fdto = cred2.getKMIPDataTypeObject();
            byte dto_type = fdto.getType();
            // datatype 8: TTLV-encoded octet string, datatype 1: structure
            if(dto_type == 8)
                parsePrestandardDevice(cred2, fdto, dto_type);
            else if(dto_type == 1)
            {
                switch(credentialType)
                {
                    case 2:
                        parseV11Device(cred2, fdto, dto_type);
                        break;
                    case 1:
                        parseUsername(cred2, fdto, dto_type);
                        break;
                    default:
                        logger.error(MessageFormat.format("Credential tag not expected tag (received {0}, expected {1} or {2})",
                                Utilities.intToHex(credentialType), Utilities.intToHex(8), Utilities.intToHex(1)));
                        break;
                }
            }
            else
                logger.error(MessageFormat.format("Credential datatype not TKLM DMI expected datatype (received {0}, expected {1} or {2})",
                        Utilities.intToHex(dto_type), Utilities.intToHex(8), Utilities.intToHex(1)));
        }
    }

    /**
     * The cast below relies on the caller invoking this only for datatype 8. An empty value, a
     * decoding exception or a decoded non-structure is logged and leaves devMetadata unchanged.
     */
    private void parsePrestandardDevice(KMIPCredentialValue cred, KMIPDataTypeObject fdto, int dto_type) throws KMIPException
    {
        byte[] encodedData = ((KMIPDataOctetString) fdto).getValue();
        if(encodedData == null || encodedData.length == 0)
        {
            logger.error("Credential value is null");
        }
        else
        {
            logger.debug("Cred value read:" + Utilities.byteArrayToHexString(encodedData));
            TTLVDecoder decoder = new TTLVDecoder();
            KMIPDataTypeObject dto = null;
            try {
                // The whole byte array is decoded from an in-memory stream, so the first top-level
                // item decides the outcome.
                dto = decoder.decode( new ByteArrayInputStream(encodedData) );
            } catch (Exception e) {
                logger.error("Error decoding Credential value (maybe it is not TTLV?)", e);
                return;
            }

            if(dto != null)
            {
                if( dto instanceof KMIPDataStruct ) {
                    // Passed as non-critical, so an error found during parsing is logged and never
                    // thrown.
                    parseDMIStruct( (KMIPDataStruct) dto, false, true );
                } else {
                    logger.error(MessageFormat.format("TTLV-encoded credential value is not of type Struct (type: {0})", Utilities.getTypeAsString( dto.getType() )));
                }
            }
        }
    }
    
    /**
     * Copies the device credential's fields into a new DeviceMetadata. The device identifier
     * becomes the device group and the network identifier becomes the worldwide name. A field
     * whose getter returns null is not set and keeps DeviceMetadata's default.
     */
    private void parseV11Device(KMIPCredentialValue cred, KMIPDataTypeObject fdto, int dto_type) throws KMIPException
    {
        if(fdto.getType() != 1)
        {
            logger.error(MessageFormat.format("Credential datatype not TKLM DMI expected datatype (received {0}, expected {1} or {2})",
                    Utilities.intToHex(fdto.getType()), Utilities.intToHex(8), Utilities.intToHex(1)));
        }
        else
        {
            KMIPv11CredentialDevice device = new KMIPv11CredentialDevice(null, fdto);
            
            devMetadata = new DeviceMetadata();
            
            String devGrp= device.getDeviceIdentifier();
            if(devGrp != null)
                devMetadata.setDeviceGroup(devGrp);
            
            String serial = device.getSerialNumber();
            if(serial != null)
                devMetadata.setDeviceSerialNumber(serial);
            
            String mach_id = device.getMachineIdentifier();
            if(mach_id != null)
                devMetadata.setMachineID(mach_id);
            
            String wwn = device.getNetworkIdentifier();
            if(wwn != null)
                devMetadata.setWorldWideName(wwn);
            
            String media_id = device.getMediaIdentifier();
            if(media_id != null)
                devMetadata.setMediaID(media_id);
        }
    }
    
    /**
     * Builds the username/password object from the structure, then logs that it is ignored.
     * devMetadata is not assigned here.
     */
    private void parseUsername(KMIPCredentialValue cred, KMIPDataTypeObject fdto, int dto_type) throws KMIPException
    {
        KMIPCredentialUsernamePassword credential = new KMIPCredentialUsernamePassword(null, fdto);
        logger.error("UsernamePassword Credential ignored");
    }

    /**
     * Always starts from a fresh DeviceMetadata and walks the children in order. Null children are
     * skipped, and unknown tags are logged. A null structure is the only case recorded as an
     * error; it throws code 8 when critical and is otherwise logged with the source name.
     */
    private void parseDMIStruct( KMIPDataStruct struct, boolean isCritical, boolean isCredential ) throws KMIPException {
        String error = null;
        devMetadata = new DeviceMetadata();
        
        String src = isCredential ? "Credential" : "Message Extension";

        if(struct == null)
            error = "DMI structure is null";
        else
        {
            ArrayList<KMIPDataTypeObject> list = struct.getValue();

            int counter = 0;
            int numItems = list.size();
            while (counter < numItems) {
                KMIPDataTypeObject parsedObject = list.get(counter++);

                if (parsedObject == null) {
                    logger.debug( KMIPText.getParsedObjectIsNullText() );
                    continue;
                } else {
                    int tag = parsedObject.getTag();
                    logger.error("tag= " + tag);
                    switch (tag) {

                    // The version child is accepted but its value is not read.
                    case TAG_TKLM_DEVICE_METADATA_VERSION:
                        // TODO - check version is supported;
                        break;

                    case TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER:
                        // Each field is set only when Utilities.writeValue allows it for the
                        // current value and tag. A repeated tag is therefore resolved by that rule
                        // rather than by simple overwrite.
                        if( Utilities.writeValue( devMetadata.getDeviceSerialNumber(), tag ) )
                            devMetadata.setDeviceSerialNumber( parsedObject.getDataTextString(tag).getValue() );
                        break;
                    case TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP:
                        // A current group of "GENERIC", in any letter case, can also be replaced,
                        // so a later specific group wins over it.
                        if(Utilities.writeValue( devMetadata.getDeviceGroup(), tag ) || devMetadata.getDeviceGroup().equalsIgnoreCase("GENERIC"))
                            devMetadata.setDeviceGroup(parsedObject.getDataTextString(tag).getValue());
                        break;
                    case TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT:
                        if( Utilities.writeValue( devMetadata.getDeviceText(), tag ) )
                            devMetadata.setDeviceText( parsedObject.getDataTextString(tag).getValue() );
                        break;
                    case TAG_TKLM_DEVICE_METADATA_MACHINE_ID:
                        if( Utilities.writeValue( devMetadata.getMachineID(), tag ) )
                            devMetadata.setMachineID( parsedObject.getDataTextString(tag).getValue() );
                        break;
                    case TAG_TKLM_DEVICE_METADATA_MEDIA_ID:
                        if( Utilities.writeValue( devMetadata.getMediaID(), tag ) )
                            devMetadata.setMediaID( parsedObject.getDataTextString(tag).getValue() );
                        break;
                    case TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME:
                        if( Utilities.writeValue( devMetadata.getWorldWideName(), tag ) )
                            devMetadata.setWorldWideName( Utilities.byteArrayToHexString( parsedObject.getDataOctetString(tag).getValue() ) );
                        break;
                    case TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT:
                        if( Utilities.writeValue( devMetadata.getMachineText(), tag ) )
                            devMetadata.setMachineText( parsedObject.getDataTextString(tag).getValue() );
                        break;

                    default:
                            logger.error(MessageFormat.format("Unrecognized object when parsing DMI: {0}", parsedObject.toString()));
                        break;
                    }
                }
            }
        }

        // Error handling runs after the loop, so a non-null structure's children are all processed
        // before anything is thrown.
        if(error != null)
        {
            if(isCritical)
                throw new KMIPException( 8, MessageFormat.format("Could not understand critical Message Extension: {0}", error) );
            else
                logger.error(MessageFormat.format("Error parsing {0}: {1}", src, error));
        }
    }

    /**
     * Returns null if the constructor did not reach a path that assigns the metadata.
     */
    public DeviceMetadata getDeviceMetadata() {
        return devMetadata;
    }

    /**
     * Passes the version constant as includeVersion; encode(DeviceMetadata) passes 0.
     */
    public static KMIPDataStruct encodeWithVersion(DeviceMetadata data) {
        return encode(data, version);
    }

    public static KMIPDataStruct encode(DeviceMetadata data) {
        return encode(data, 0);
    }

    private static KMIPDataStruct encode(DeviceMetadata data, int includeVersion) {
        // The version integer is always added first. Each other field follows in tag order and is
        // added only when non-null, so a DeviceMetadata with all fields null yields a structure
        // holding just the version.
        KMIPDataStruct parent = new KMIPDataStruct(TAG_TKLM_DEVICE_METADATA);

        int tag;

        tag = TAG_TKLM_DEVICE_METADATA_VERSION;
        parent.add(new KMIPDataInteger(tag, version));

        tag = TAG_TKLM_DEVICE_METADATA_SERIAL_NUMBER;
        if (data.getDeviceSerialNumber() != null)
            parent.add(new KMIPDataTextString(tag, data.getDeviceSerialNumber()));

        tag = TAG_TKLM_DEVICE_METADATA_DEVICE_GROUP;
        if (data.getDeviceGroup() != null)
            parent.add(new KMIPDataTextString(tag, data.getDeviceGroup()));

        tag = TAG_TKLM_DEVICE_METADATA_DEVICE_TEXT;
        if (data.getDeviceText() != null)
            parent.add(new KMIPDataTextString(tag, data.getDeviceText()));
        
        tag = TAG_TKLM_DEVICE_METADATA_MACHINE_ID;
        if (data.getMachineID() != null)
            parent.add(new KMIPDataTextString(tag, data.getMachineID()));
        
        tag = TAG_TKLM_DEVICE_METADATA_MEDIA_ID;
        if (data.getMediaID() != null)
            parent.add(new KMIPDataTextString(tag, data.getMediaID()));
        
        tag = TAG_TKLM_DEVICE_METADATA_WORLDWIDE_NAME;
        if (data.getWorldWideName() != null)
        {
            try {
                // getBytes with a charset name declares a checked exception. The fallback uses the
                // platform default charset instead.
                parent.add(new KMIPDataOctetString(tag, data.getWorldWideName().getBytes("UTF-8")));
            } catch (Exception e) {
                parent.add(new KMIPDataOctetString(tag, data.getWorldWideName().getBytes()));
            }
        }

        tag = TAG_TKLM_DEVICE_METADATA_MACHINE_TEXT;
        if (data.getMachineText() != null)
            parent.add(new KMIPDataTextString(tag, data.getMachineText()));

        return parent;
    }

}
