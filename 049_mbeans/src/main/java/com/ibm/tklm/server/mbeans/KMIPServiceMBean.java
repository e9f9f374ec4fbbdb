/*
 * Declares management calls on KMIP objects: listing and deleting secret data by name, and listing
 * and deleting templates. It also adds, deletes or changes attributes on an object named by a
 * string ID.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.base.KMIPTemplate;

import java.util.Collection;

public interface KMIPServiceMBean {

	public Collection<SecretData> getSecretDataList(String name) throws KLMException;

	public void deleteSecretData(String name) throws KLMException;

	public Collection<KMIPTemplate> templateList(String name) throws KLMException;

	public void templateDelete(String ID) throws KLMException;

	public void addAttribute(String objectID, Attribute a) throws KLMException;

	/**
	 * An attribute is chosen by its name plus an Integer index, not by name alone.
	 */
	public void deleteAttribute(String ID, String Name, Integer Index) throws KLMException;

	public void modifyAttribute(String ID, Attribute a) throws KLMException;
}
