package com.ibm.tklm.server.db.vobjects;

import java.io.Serializable;

public class TklmTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String name;

	public TklmTemplate() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return "TklmTemplate[uuid=" + uuid + ", name=" + name + "]";
	}
}
