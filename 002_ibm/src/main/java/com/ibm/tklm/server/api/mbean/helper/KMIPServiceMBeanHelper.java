/*
 * Exposes secret-data and template lookup, deletion and attribute edits by delegating to a
 * KMIPService obtained once in the constructor and held in kmipService. The two list methods build
 * an attribute filter from an object type plus an optional UniqueIdentifier, call
 * locateKMIPObjects, and keep only results of the expected class. The two delete methods check the
 * uuid's prefix before calling destroy, and the attribute methods forward their arguments with a
 * trailing null.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.UniqueIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;

public class KMIPServiceMBeanHelper {

	private final static String CLASS_NAME = KMIPServiceMBeanHelper.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();
	private KMIPService kmipService = null;
	
	public KMIPServiceMBeanHelper() throws KLMException {
		debug.entry("klmmbean", CLASS_NAME, CLASS_NAME + " constructor");
		
		kmipService = ServiceFactory.getKMIPService();
		
		debug.exit("klmmbean", CLASS_NAME, CLASS_NAME + " constructor this is " + this.toString());
	}
	
	public Collection<SecretData> getSecretDataList(String uuid) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getSecretDataList", new Object[] { uuid });

		Collection<SecretData> sDataList = new ArrayList<SecretData>();

		KLMUserSession user = null;
		// The mask value 1 is passed to locateKMIPObjects as is; templateList passes the same
		// value.
		Integer onlineMask = new Integer(1);
		
		ObjectType objType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.SECRET_DATA));
		
		Attribute[] attributes = null;
		
		// A null or whitespace-only uuid, such as "  " which trims to length 0, drops the
		// identifier filter, so every secret-data object the service locates is returned;
		// otherwise the search is narrowed to that one identifier.
		if (uuid != null && uuid.trim().length() > 0) {
			attributes = new Attribute[] { objType, new UniqueIdentifier(uuid) };
		} else {
			attributes = new Attribute[] { objType };
		}
		
		Collection<KMIPObject> kmipObjects = kmipService.locateKMIPObjects(null, onlineMask, attributes, user);

		// Nulls and objects of any other class are skipped, so the result can be shorter than the
		// located collection, and it is an empty list rather than null when nothing matches.
		for (Object sData : kmipObjects) {
			if (sData != null && (sData instanceof SecretData)) {
				sDataList.add((SecretData) sData);
			}
		}

		debug.exit("klmapi", CLASS_NAME, "getSecretDataList", new Object[] { uuid });
		return sDataList;
	}

	/**
	 * A null uuid throws NullPointerException at the prefix check; a uuid without the prefix
	 * throws KLMException and nothing is destroyed.
	 */
	public void deleteSecretData(String uuid) throws KLMException {

		// Secret Data uuid always starts with the static text "K_SEC_DATA"
		if (uuid.startsWith("K_SEC_DATA")) {
			kmipService.destroy(uuid, null);
		} else {
			throw new KLMException("CTGKM3289E");
		}
	}

	public Collection<KMIPTemplate> templateList(String uuid) throws KLMException {
		debug.entry("klmmbean", CLASS_NAME, "templateList");
		Collection<KMIPTemplate> kmipTemplates = new ArrayList<KMIPTemplate>();
		
		KLMUserSession user = null;
		Integer onlineMask = new Integer(1);
		
		ObjectType objType = new ObjectType(new ObjectType.ObjectTypeValue(ObjectType.ObjectTypes.TEMPLATE));
		
		Attribute[] attributes = null;
		
		if (uuid != null && uuid.trim().length() > 0) {
			attributes = new Attribute[] { objType, new UniqueIdentifier(uuid) };
		} else {
			attributes = new Attribute[] { objType };
		}

		Collection<KMIPObject> kmipObjects = kmipService.locateKMIPObjects(null, onlineMask, attributes, user);
		for (Object tData : kmipObjects) {
			if (tData != null && (tData instanceof KMIPTemplate)) {
				kmipTemplates.add((KMIPTemplate) tData);
			}
		}
		debug.exit("klmmbean", CLASS_NAME, "templateList");
		return kmipTemplates;
	}

	/**
	 * Follows the same prefix rule as deleteSecretData, using the K_TEMPLATE prefix; the exit
	 * trace is written only when destroy returns normally.
	 */
	public void templateDelete(String uuid) throws KLMException {
		debug.entry("klmmbean", CLASS_NAME, "templateDelete");

		if (uuid.startsWith("K_TEMPLATE")) {
			kmipService.destroy(uuid, null);
			debug.exit("klmmbean", CLASS_NAME, "templateDelete");
		} else {
			throw new KLMException("CTGKM3288E");
		}
	}

	public void addAttribute(String uuid, Attribute attribute) throws KLMException {
		kmipService.addAttribute(uuid, attribute, null);
	}
	
	public void deleteAttribute(String uuid, String attrName, Integer index) throws KLMException {
		kmipService.deleteAttribute(uuid, attrName, index, null);
	}
	
	public void modifyAttribute(String uuid, Attribute attribute) throws KLMException {
		kmipService.modifyAttribute(uuid, attribute, null);
	}
}
