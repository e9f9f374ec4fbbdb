/*
 * Keeps this server's instance identity in one lazily created object that callers fill through the
 * setters and read later.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Identity of this server instance: its instance id, the seed the id was derived from and the
 * time it was generated. There is one instance per JVM, returned by getSKLMInstance.
 */
public class SKLMInstance implements Serializable {

	private static final long serialVersionUID = 8816023779105328456L;

	/**
	 * Shared by every caller in the JVM; it is set once by getSKLMInstance and never cleared.
	 */
	private static SKLMInstance sklmInstance = null;

	private String instanceId;
	/**
	 * Stays 0 until setInputSeed is called.
	 */
	private long inputSeed;
	private Timestamp generatedTime;

	private SKLMInstance() {
	}

	/**
	 * Synchronized so that two threads calling it first at the same time cannot each create an
	 * instance.
	 */
	public static synchronized SKLMInstance getSKLMInstance() {
		if (sklmInstance == null) {
			sklmInstance = new SKLMInstance();
		}
		return sklmInstance;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public long getInputSeed() {
		return inputSeed;
	}

	public void setInputSeed(long inputSeed) {
		this.inputSeed = inputSeed;
	}

	public Timestamp getGeneratedTime() {
		return generatedTime;
	}

	public void setGeneratedTime(Timestamp generatedTime) {
		this.generatedTime = generatedTime;
	}

}
