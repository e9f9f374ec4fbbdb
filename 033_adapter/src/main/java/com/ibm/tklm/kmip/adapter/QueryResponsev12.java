package com.ibm.tklm.kmip.adapter;

import java.util.ArrayList;

/**
 * Query result of a KMIP v1.2 service: adds the attestation types.
 */
public class QueryResponsev12 extends QueryResponsev11 {

	private ArrayList<Integer> attestationTypes;

	public ArrayList<Integer> getAttestationTypes() {
		return attestationTypes;
	}

	public void setAttestationTypes(ArrayList<Integer> attestationTypes) {
		this.attestationTypes = attestationTypes;
	}
}
