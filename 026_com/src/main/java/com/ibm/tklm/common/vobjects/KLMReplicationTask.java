package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

/**
 * 
 * This class contains data specific to the KLM Replication Task.
 * 
 */

public class KLMReplicationTask implements Serializable{

	private static final long serialVersionUID = -3065334360134515651L;

	/**
	 * Task Type hints
	 */
	public static int TYPE_BACKUP = 1;

	public static int TYPE_RESTORE = 2;

	/**
	 * -1 means the type is not set. It matches neither TYPE_BACKUP nor TYPE_RESTORE until setType
	 * is called.
	 */
	private int type = -1;
	private boolean isIncremental = false;

	/**
	 * Creates a new replication task.
	 */
	public KLMReplicationTask() {
		super();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isIncremental() {
		return isIncremental;
	}

	public void setIncremental(boolean isIncremental) {
		this.isIncremental = isIncremental;
	}
}
