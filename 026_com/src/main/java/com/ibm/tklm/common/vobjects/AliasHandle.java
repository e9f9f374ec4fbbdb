/*
 * Holds the counter state for one alias prefix, along with its UUID and the owning instance ID.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * Counter record for generated aliases that share one prefix. The counter offset is the last
 * counter handed out for the prefix.
 */
public class AliasHandle implements Serializable {

	private static final long serialVersionUID = 4585788367192054551L;

	private String uuid;
	private String prefix;
	private String instanceId;
	private long counterOffset;

	/**
	 * Only the prefix is set here, and it has no setter; uuid and instanceId stay null and
	 * counterOffset stays 0 until they are set.
	 */
	public AliasHandle(String prefix) {
		this.prefix = prefix;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public long getCounterOffset() {
		return counterOffset;
	}

	public void setCounterOffset(long counterOffset) {
		this.counterOffset = counterOffset;
	}
}
