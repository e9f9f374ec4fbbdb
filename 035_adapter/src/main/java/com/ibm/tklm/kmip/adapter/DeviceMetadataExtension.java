/*
 * Converts a DeviceMetadata value to and from a KMIP structure tagged 0x00540001 that holds
 * exactly seven fields in fixed order: a version integer followed by six text strings. encode
 * builds the structure from the object's getters and always writes version 1. parse checks the
 * outer tag, then the field count, then each field's tag and type by position, and copies the
 * strings into a new DeviceMetadata. Both methods use the same tag constants and must keep the
 * same field order, since parse rejects any reordering. The checks in parse report bad input
 * through the unchecked ParsingException.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.kmip.datastructures.KMIPDataInteger;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;
import com.ibm.tklm.kmip.datastructures.KMIPDataTextString;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;

import java.util.ArrayList;

/**
 * Encodes and parses the custom KMIP device metadata structure.
 *
 */
public class DeviceMetadataExtension {

	/**
	 * The device metadata structure version supported by this class.
	 */
	private static final int version = 1;
	
	/**
	 * Field count and tags of the device metadata structure.
	 */
	private static final int FIELDCOUNT = 7;
	/**
	 * Tag of the outer structure; parse rejects any other tag before it looks at the fields.
	 */
	private static final int DEVICE_METADATA_TAG = 0x00540001;

	/**
	 * Field tags, one per position: parse expects 0x00540002 at index 0 up to 0x00540008 at index
	 * 6, so these must stay in step with the order used in encode.
	 */
	private static final int DEVICE_METADATA_VERSION_TAG = 0x00540002;
	private static final int DEVICE_METADATA_SERIAL_NUMBER_TAG = 0x00540003;
	private static final int DEVICE_METADATA_DEVICE_GROUP_TAG = 0x00540004;
	private static final int DEVICE_METADATA_DEVICE_TEXT_TAG = 0x00540005;
	private static final int DEVICE_METADATA_MACHINE_ID_TAG = 0x00540006;
	private static final int DEVICE_METADATA_MEDIA_ID_TAG = 0x00540007;
	private static final int DEVICE_METADATA_WORLDWIDE_NAME_TAG = 0x00540008;


	/**
	 * Private constructor, because the class offers only static methods.
	 */
	private DeviceMetadataExtension() { }
	
	/**
	 * Adds the fields in the order parse checks them, so encode output parses back. A null obj
	 * causes a NullPointerException at the first getter call, and each getter's value is wrapped
	 * as given.
	 */
	public static KMIPDataStruct encode(DeviceMetadata obj) {

		KMIPDataStruct struct = new KMIPDataStruct(DEVICE_METADATA_TAG);
		
		// Writes the supported version, 1, so that parsing this output passes the version check.
		struct.add(new KMIPDataInteger(DEVICE_METADATA_VERSION_TAG, version));
		struct.add(new KMIPDataTextString(DEVICE_METADATA_SERIAL_NUMBER_TAG, obj.getDeviceSerialNumber()));
		struct.add(new KMIPDataTextString(DEVICE_METADATA_DEVICE_GROUP_TAG, obj.getDeviceGroup()));
		struct.add(new KMIPDataTextString(DEVICE_METADATA_DEVICE_TEXT_TAG, obj.getDeviceText()));
		struct.add(new KMIPDataTextString(DEVICE_METADATA_MACHINE_ID_TAG, obj.getMachineID()));
		struct.add(new KMIPDataTextString(DEVICE_METADATA_MEDIA_ID_TAG, obj.getMediaID()));
		struct.add(new KMIPDataTextString(DEVICE_METADATA_WORLDWIDE_NAME_TAG, obj.getWorldWideName()));

		return struct;
	}

	/*
	 * Structure fields, in order:
   	 *     Device Metadata Version				integer
   	 *     Device Serial Number					text string
  	 *     Device Group							text string
   	 *     Device Text							text string
  	 *     Machine ID							text string
  	 *     Media ID								text string
  	 *     WorldWide Name						text string
	 */
	public static DeviceMetadata parse(KMIPDataStruct src) {
		// Position in the field list; each switch case handles the field expected at that index.
		int i = 0;
		DeviceMetadata obj = new DeviceMetadata();
		KMIPDataTypeObject kmf = null;

		// The outer tag is checked first, so a wrong structure fails before its contents are read.
		if (src.getTag() != DEVICE_METADATA_TAG) {
			throw new ParsingException("invalid tag for DeviceMetadata");
		}

		ArrayList<?> dataList = src.getValue();
		// Exactly seven fields are required. A null list, six fields or eight fields all fail
		// here, so optional or extra fields are not accepted.
		if (dataList == null || dataList.size() != FIELDCOUNT) {
			throw new ParsingException("invalid field count");
		}

		while (i < FIELDCOUNT) {
			
			// The cast assumes each element is a KMIPDataTypeObject; any other element type raises
			// ClassCastException rather than ParsingException.
			kmf = (KMIPDataTypeObject) dataList.get(i);
			switch (i) {
			
			case 0:
				// The version field's tag, integer type and value must all match. For example, a
				// structure written with version 2 fails with "unsupported version number".
				if (kmf.getTag() != DEVICE_METADATA_VERSION_TAG) {
					throw new ParsingException("incorrect tag at offset " + i);
				}
				if (!(kmf instanceof KMIPDataInteger)) {
					throw new ParsingException("no version number");
				}
				if (((KMIPDataInteger) kmf).getValue() != version) {
					throw new ParsingException("unsupported version number");
				}
				break;
				
			case 1:
				if (kmf.getTag() != DEVICE_METADATA_SERIAL_NUMBER_TAG) {
					throw new ParsingException("incorrect tag at offset " + i);
				}
				if (!(kmf instanceof KMIPDataTextString)) {
					throw new ParsingException("expected String, didn't get it");
				}
				// Each text field repeats the same tag-then-type check before its string value is
				// copied into the new object.
				obj.setDeviceSerialNumber(((KMIPDataTextString) kmf).getValueAsString());
				break;
				
			case 2:
				if (kmf.getTag() != DEVICE_METADATA_DEVICE_GROUP_TAG) {
					throw new ParsingException("incorrect tag at offset " + i);
				}
				if (!(kmf instanceof KMIPDataTextString)) {
					throw new ParsingException("expected String, didn't get it");
				}
				obj.setDeviceGroup(((KMIPDataTextString) kmf).getValueAsString());
				break;
		
			case 3:
				if (kmf.getTag() != DEVICE_METADATA_DEVICE_TEXT_TAG) {
					throw new ParsingException("incorrect tag at offset " + i);
				}
				if (!(kmf instanceof KMIPDataTextString)) {
					throw new ParsingException("expected String, didn't get it");
				}
				obj.setDeviceText(((KMIPDataTextString) kmf).getValueAsString());
				break;
				
			case 4:
				if (kmf.getTag() != DEVICE_METADATA_MACHINE_ID_TAG) {
					throw new ParsingException("incorrect tag at offset " + i);
				}
				if (!(kmf instanceof KMIPDataTextString)) {
					throw new ParsingException("expected String, didn't get it");
				}
				obj.setMachineID(((KMIPDataTextString) kmf).getValueAsString());
				break;
				
			case 5:
				if (kmf.getTag() != DEVICE_METADATA_MEDIA_ID_TAG) {
					throw new ParsingException("incorrect tag at offset " + i);
				}
				if (!(kmf instanceof KMIPDataTextString)) {
					throw new ParsingException("expected String, didn't get it");
				}
				obj.setMediaID(((KMIPDataTextString) kmf).getValueAsString());
				break;

			case 6:
				if (kmf.getTag() != DEVICE_METADATA_WORLDWIDE_NAME_TAG) {
					throw new ParsingException("incorrect tag at offset " + i);
				}
				if (!(kmf instanceof KMIPDataTextString)) {
					throw new ParsingException("expected String, didn't get it");
				}
				obj.setWorldWideName(((KMIPDataTextString) kmf).getValueAsString());
				break;
			}
			// The loop visits indexes 0 to 6 once each, and every case that does not throw has
			// stored its field.
			i++;
		}
		return obj;
	}

	/**
	 * Unchecked, so callers of parse are not forced to catch it. Its message names the check that
	 * failed.
	 */
	public static class ParsingException extends RuntimeException	{
		private static final long serialVersionUID = 6638392439082397978L;
		public ParsingException(String msg) { super(msg); }
	}
}
