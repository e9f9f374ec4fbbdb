/*
 * All values are fixed by the constructor and exposed through getters. There are no setters, but
 * the map and the Properties objects are shared with the caller, so their contents can still
 * change.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

/**
 * Snapshot of the key server status: whether the key stores and the TCP and SSL transports are
 * initialized, the status of each device family, and the transport, SPIKE and KMIP properties.
 */
public class TklmKeyServerStatus implements Serializable {

	private static final long serialVersionUID = -4415730868011359432L;

	private boolean keyStoresInitializedState;
	private boolean tcpTransportsInitializedState;
	private boolean sslTransportsInitializedState;
	/**
	 * Keyed by device type code; each entry holds the status properties of that device family.
	 */
	private Map<Integer, Properties> deviceTypeStatus;
	private Properties transportProperties;
	private Properties spikeProperties;
	private Properties kmipProperties;
	/**
	 * Set independently of kmipProperties; the class does not check that the two agree.
	 */
	private boolean kmipStatus;

	public TklmKeyServerStatus(boolean keyStoresInitializedState, boolean tcpTransportsInitializedState,
			boolean sslTransportsInitializedState, Map<Integer, Properties> deviceTypeStatus,
			Properties transportProperties, Properties spikeProperties, Properties kmipProperties,
			boolean kmipStatus) {
		// Stores each argument by reference; null is accepted for any object argument.
		this.keyStoresInitializedState = keyStoresInitializedState;
		this.tcpTransportsInitializedState = tcpTransportsInitializedState;
		this.sslTransportsInitializedState = sslTransportsInitializedState;
		this.deviceTypeStatus = deviceTypeStatus;
		this.transportProperties = transportProperties;
		this.spikeProperties = spikeProperties;
		this.kmipProperties = kmipProperties;
		this.kmipStatus = kmipStatus;
	}

	public boolean getKeyStoresInitializedState() {
		return keyStoresInitializedState;
	}

	public boolean getTCPTransportsInitializedState() {
		return tcpTransportsInitializedState;
	}

	public boolean getSSLTransportsInitializedState() {
		return sslTransportsInitializedState;
	}

	/**
	 * Status recorded under the given device type code (a KLMDevice.DeviceType_ value), or null
	 * when none was recorded for it.
	 */
	public Properties getDeviceTypeStatus(int deviceFamily) {
		// The int is boxed to an Integer to match the map keys. The map passed to the constructor
		// must be non-null, or this call throws NullPointerException.
		return deviceTypeStatus.get(deviceFamily);
	}

	/**
	 * Returns the shared Properties object, so changes made by a caller show in this status.
	 */
	public Properties getTransportProperties() {
		return transportProperties;
	}

	public Properties getSpikeProperties() {
		return spikeProperties;
	}

	public Properties getKMIPProperties() {
		return kmipProperties;
	}

	public boolean getKMIPStatus() {
		return kmipStatus;
	}

}
