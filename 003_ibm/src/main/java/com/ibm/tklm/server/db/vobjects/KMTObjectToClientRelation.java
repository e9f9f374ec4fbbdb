/*
 * A serializable pair of UUID strings that ties one object to one client. Both start null until
 * their setters run, and toString prints both for tracing.
 */
package com.ibm.tklm.server.db.vobjects;

import java.io.Serializable;

public class KMTObjectToClientRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String kmtObjectUUID;
	private String clientUUID;

	public KMTObjectToClientRelation() {
	}

	public String getKmtObjectUUID() {
		return kmtObjectUUID;
	}

	public void setKmtObjectUUID(String kmtObjectUUID) {
		this.kmtObjectUUID = kmtObjectUUID;
	}

	public String getClientUUID() {
		return clientUUID;
	}

	public void setClientUUID(String clientUUID) {
		this.clientUUID = clientUUID;
	}

	public String toString() {
		return "KMTObjectToClientRelation[kmtObjectUUID=" + kmtObjectUUID + ", clientUUID=" + clientUUID + "]";
	}
}
