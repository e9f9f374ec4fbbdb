/*
 * Builds the JSON manifest for a key group export from an Export object and optional key group
 * manifest data. The export and manifest setters store the objects returned by clone(); if cloning
 * fails, the field keeps its previous value and the error is only printed. getJSON builds the
 * manifest once and caches it, so setters called later do not change the returned object. The
 * manifest holds export-wide attributes, key group attributes, the key group lists as strings, and
 * one entry per exported file under "files".
 */
package com.ibm.sklm.server.export.v2v.common;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.sklm.server.export.Export;
import com.ibm.sklm.server.export.ExportHandler;
import com.ibm.sklm.server.migrate.manifest.schema.FileType;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KMTKeyGroup;
import com.ibm.tklm.common.vobjects.KeyGroupDBManifestInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.jar.Attributes;

public class ExportContentInfo implements ExportType {
	/**
	 * Pattern for each file's last-modified date, formatted in GMT; the Z part prints the numeric
	 * zone offset, which in GMT is +0000.
	 */
	private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ssZ";
	private KMTKeyGroup keyGroup;
	private KeyGroupDBManifestInfo keyGroupDBManifestInfo;
	private String description;
	private Export export;

	public KMTKeyGroup getKeyGroup() {
		return keyGroup;
	}
	public void setKeyGroup(KMTKeyGroup keyGroup) {
		this.keyGroup = keyGroup;
	}
	
	
	public Export getExport() {
		return export;
	}
	public void setExport(Export export) {
		try {
			this.export = (Export)export.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
	}

	public KeyGroupDBManifestInfo getKeyGroupDBManifestInfo() {
		return keyGroupDBManifestInfo;
	}
	public void setKeyGroupDBManifestInfo(
			KeyGroupDBManifestInfo keyGroupDBManifestInfo) {
		try {
			this.keyGroupDBManifestInfo = (KeyGroupDBManifestInfo)keyGroupDBManifestInfo.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	
	private JSONObject json = null;

	/**
	 * The result is cached after the first successful build. If createManifest throws, json stays
	 * null and the next call tries again.
	 */
	public JSONObject getJSON() throws KLMException {
		if (json == null) {
			json = createManifest();
		}
		return json;
	}

	
	/**
	 * The export must be set beforehand, since its files, info, key group info and source OS are
	 * all read here.
	 */
	private JSONObject createManifest() throws KLMException {
		
		Collection<FileType> fileItems = export.getFiles();

		JSONObject json = new JSONObject();

		/* Default attributes */
		json.put(Attributes.Name.MANIFEST_VERSION.toString(), MANIFEST_VERSION);
		json.put(Attributes.Name.CONTENT_TYPE.toString(), CONTENT);

		// The checked description is stored back into the field, so getDescription afterwards
		// returns the value actually used. When the check yields null, the CONTENT constant is
		// written instead.
		description = ExportHandler.checkManifestAttribute(description);
		if (description == null) {
			description = CONTENT;
		}
		json.put(MANIFEST_ATTRIBUTE_EXPORT_UUID, export.getUuid());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_DESCRIPTION, description);

		String machineIP = null;
		// Records the local host address as resolved at build time; a lookup failure aborts the
		// whole build as a KLMException.
		try {
			machineIP = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			throw new KLMException(e);
		}

		json.put(MANIFEST_ATTRIBUTE_EXPORT_SOURCE_MACHINE_IP, machineIP);
		json.put(MANIFEST_ATTRIBUTE_EXPORT_FILE_PATH, export.getInfo().getPath());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_PRODUCT_VERSION, export.getKLMInfo()
				.getProductVersion());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_SOURCE_OS_DESCRIPTION, export
				.getSourceOS().getDescription());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_SOURCE_OSTYPE, export.getSourceOS()
				.getType());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_TIMESTAMP, export.getInfo()
				.getTime().toString());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_VERSION,export.getInfo().getVersion());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_PRODUCT_HOME, export.getKLMInfo()
				.getProductHome());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_CREATED_BY, export.getInfo()
				.getCreatedBy());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_ALGORITHM, export.getInfo()
				.getAlgorithm());

		
		/******** related keygroup attributes ***********/
		json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_NAME, export.getKeyGroupInfo().getName());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_DESCRIPTION, export.getKeyGroupInfo().getDescription());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_REF_ID, export.getKeyGroupInfo().getReferenceIdentifier());
		json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_TYPE, ""+export.getKeyGroupInfo().getKeyGroupType());
		// A negative base family id leaves the key out. An id of zero or above is written as a
		// string, for example 0 becomes "0".
		if (export.getKeyGroupInfo().getBaseFamilyId()>=0) {
			json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_BASEFAMILY_ID, ""+export.getKeyGroupInfo().getBaseFamilyId());
		}
		
		//devices
		if (keyGroupDBManifestInfo!=null) {
			if (keyGroupDBManifestInfo.getDevicesList()!=null) {
				json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_DEVICES_LIST, keyGroupDBManifestInfo.getDevicesList().toString());
			}
			
			//keys
			if (keyGroupDBManifestInfo.getKeysList()!=null) {
				json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_KEYS_LIST, keyGroupDBManifestInfo.getKeysList().toString());
			}

			//certificates
			if (keyGroupDBManifestInfo.getCertificatesList()!=null) {
				json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_CERT_LIST, keyGroupDBManifestInfo.getCertificatesList().toString());
			}

			//LTO keygroups
			if (keyGroupDBManifestInfo.getKeyGroupsList()!=null) {
				json.put(MANIFEST_ATTRIBUTE_EXPORT_KG_LTOKEYGROUP_LIST, keyGroupDBManifestInfo.getKeyGroupsList().toString());
			}
		}
		
		JSONArray jsonFiles = new JSONArray();
		for (FileType fileItem : fileItems) {
			String originalFilePath = fileItem.getPath();
			// Size and date are read from the file on disk when the manifest is built. For a
			// missing file, File.length and lastModified both return 0, giving size "0" and time
			// zero as the date.
			File f = new File(originalFilePath);

			JSONObject jsonfile = new JSONObject();
			jsonfile.put(MANIFEST_ATTRIBUTE_EXPORT_ITEM_FILE_SIZE, String.valueOf(f.length()));
			jsonfile.put(MANIFEST_ATTRIBUTE_EXPORT_ITEM_FILE_DATE, ExportHandler.getTimestampString(DATE_FORMAT, new Date(f.lastModified()), TimeZone.getTimeZone("GMT")));
			jsonfile.put(MANIFEST_ATTRIBUTE_EXPORT_ITEM_ORIGINAL_FILE_PATH, originalFilePath);

			jsonfile.put(MANIFEST_ATTRIBUTE_EXPORT_TYPE, fileItem.getBackupType());
			jsonfile.put(MANIFEST_ATTRIBUTE_ITEM_TYPE, fileItem.getType());

			String jarEntryName = fileItem.getName();
			// An entry is marked internal when "!INTERNAL" appears after at least one character of
			// its name. For example, "a.jar!INTERNAL" gives index 5 and matches, while a name
			// starting with "!INTERNAL" gives index 0 and does not.
			if (jarEntryName.indexOf("!" + MANIFEST_ATTRIBUTE_INTERNAL) > 0) {
				jsonfile.put(MANIFEST_ATTRIBUTE_EXTRA_ATTR, MANIFEST_ATTRIBUTE_INTERNAL);
			}
			String backupTimestamp = fileItem.getBackupTimestamp();
			jsonfile.put(MANIFEST_ATTRIBUTE_EXPORT_ITEM_TIMESTAMP, backupTimestamp);

			String rollforwardStoptime = fileItem.getRollforwardStopTimestamp();
			jsonfile.put(MANIFEST_ATTRIBUTE_EXPORT_ITEM_ROLLFORWARD_STOPTIME, rollforwardStoptime);

			jsonFiles.add(jsonfile);
		}
		json.put("files", jsonFiles);

		return json;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
