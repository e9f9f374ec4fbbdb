/*
 * Abstract contract for stored KMIP templates: creating them, reading and deleting them by name or
 * UUID, merging several by name, and adding, deleting or modifying single attributes of a
 * template. Template lifecycle methods fail with KMIPException, while the attribute methods fail
 * with KLMException.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;
import com.ibm.tklm.server.api.KLMService;
import java.util.ArrayList;

/**
 * Provider side of KMIPTemplateService: stored KMIP templates.
 */
public abstract class KMIPTemplateServiceSpi implements KLMService {

	/**
	 * Both create forms take a changedAttrs list next to the input attributes; this longer form
	 * also takes template names and an inbound template.
	 */
	public abstract KMIPTemplate create(Name[] templates, Attribute[] inAttrs, KMIPTemplate inboundPayload, ArrayList<Attribute> changedAttrs) throws KMIPException;

	public abstract KMIPTemplate create(Attribute[] inAttrs, ArrayList<Attribute> changedAttrs) throws KMIPException;

	public abstract void deleteByUuid(String uuidS) throws KMIPException;

	public abstract void deleteByName(String nameS) throws KMIPException;

	/**
	 * The only method that takes a user session; none of the other methods receives one.
	 */
	public abstract void setContextInfo(KLMUserSession user);

	public abstract KMIPTemplate readByName(String nameS) throws KMIPException;

	public abstract KMIPTemplate readByUuid(String uuidS) throws KMIPException;

	public abstract KMIPTemplate mergeByName(String[] names) throws KMIPException;

	public abstract Attribute addAttribute(KMIPTemplate template, Attribute attr) throws KLMException;

	public abstract Attribute deleteAttribute(KMIPTemplate template, String attrName, Integer instance) throws KLMException;

	public abstract Attribute modifyAttribute(KMIPTemplate template, Attribute attr) throws KLMException;
}
