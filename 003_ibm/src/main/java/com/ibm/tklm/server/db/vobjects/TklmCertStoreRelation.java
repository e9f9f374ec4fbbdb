/*
 * A bean that ties a certificate's UUID and alias to a keystore id, that keystore's password and
 * an int device type. The strings start null and deviceType starts at 0 until set.
 */
package com.ibm.tklm.server.db.vobjects;

import java.io.Serializable;

public class TklmCertStoreRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String alias;
	private String keyStoreId;
	private String password;
	private int deviceType;

	public TklmCertStoreRelation() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getKeyStoreId() {
		return keyStoreId;
	}

	public void setKeyStoreId(String keyStoreId) {
		this.keyStoreId = keyStoreId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String toString() {
		// The password shows as six asterisks when set and as null when absent, so a trace reveals
		// only whether one exists.
		return "TklmCertStoreRelation[uuid=" + uuid + ", alias=" + alias + ", keyStoreId=" + keyStoreId + ", password=" + (password == null ? null : "******") + ", deviceType=" + deviceType + "]";
	}
}
