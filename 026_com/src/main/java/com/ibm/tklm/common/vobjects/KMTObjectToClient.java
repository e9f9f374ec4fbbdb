/*
 * Groups the KMTObject rows linked to one client UUID; callers fill the list one object at a time
 * through addObjectToClientObjectsList.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects assigned to one client. The object list starts empty.
 */
public class KMTObjectToClient implements Serializable {

	private static final long serialVersionUID = 4600839555989385396L;

	private String client_uuid;
	private String object_uuid;
	private List<KMTObject> allObjectsToAClient = new ArrayList<KMTObject>();

	public String getClient_uuid() {
		return client_uuid;
	}

	public void setClient_uuid(String client_uuid) {
		this.client_uuid = client_uuid;
	}

	public String getObject_uuid() {
		return object_uuid;
	}

	public void setObject_uuid(String object_uuid) {
		this.object_uuid = object_uuid;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it show in this object.
	 */
	public List<KMTObject> getAllObjectsToAClient() {
		return allObjectsToAClient;
	}

	/**
	 * Duplicates and null are appended as given.
	 */
	public void addObjectToClientObjectsList(KMTObject kmtObject) {
		allObjectsToAClient.add(kmtObject);
	}

}
