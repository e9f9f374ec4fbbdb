/*
 * Wraps one KMIPObject and exposes its owner and UUID to the authorization checks.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.vobjects.kmip.KMIPObject;

/**
 * A KMIP managed object as a resource of the authorization checks; its owner is the object's owner.
 */
public class KMIPResourceObject implements KLMResource {

	static final long serialVersionUID = 1;

	private KMIPObject object;

	public KMIPResourceObject(KMIPObject object) {
		this.object = object;
	}

	public KMIPObject getObject() {
		return object;
	}

	public String getOwner() {
		// Both accessors give null rather than throwing when no object is wrapped. The resource
		// name is the object's UUID.
		return object == null ? null : object.getOwner();
	}

	public String getResourceName() {
		return object == null ? null : object.getUUID();
	}
}
