package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.baseobjects.KMIPv14CapabilityInformation;

/**
 * Query result of a KMIP v1.4 service: the capability information is the v1.4 one.
 */
public class QueryResponsev14 extends QueryResponsev13 {

	private KMIPv14CapabilityInformation v14CapabilityInformation;

	public KMIPv14CapabilityInformation getCapabilityInformation() {
		return v14CapabilityInformation;
	}

	public void setCapabilityInformation(KMIPv14CapabilityInformation capabilityInformation) {
		this.v14CapabilityInformation = capabilityInformation;
	}
}
