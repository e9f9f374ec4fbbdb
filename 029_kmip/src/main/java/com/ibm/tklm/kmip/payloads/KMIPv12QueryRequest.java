/*
 * Extends the 1.1 query request with one more flag, function 7. Parsing lets the 1.1 constructor
 * read functions 1 to 6 and route foreign tags, then scans the same range again for 7. Building
 * appends 7 after the 1.1 output.
 */
package com.ibm.tklm.kmip.payloads;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.datastructures.KMIPDataTypeObject;
import com.ibm.tklm.kmip.parser.ParsingContext;

import java.util.ArrayList;

/**
 * Query request payload of KMIP 1.2: adds the Query Attestation Types function (7).
 */
public class KMIPv12QueryRequest extends KMIPv11QueryRequest {

	private boolean queryAttestationType;

	public KMIPv12QueryRequest(boolean operations, boolean objects, boolean serverInformation, boolean applicationNamespaces,
			boolean extensionList, boolean extensionMap, boolean attestationType) {
		super(operations, objects, serverInformation, applicationNamespaces, extensionList, extensionMap);
		this.queryAttestationType = attestationType;
	}

	public KMIPv12QueryRequest(ParsingContext context, ArrayList<KMIPDataTypeObject> v, int index, int size) throws KMIPException {
		super(context, v, index, size);
		// Runs after super, so the range has already been checked for foreign tags; a function-7
		// element carries the query-function tag and is never sent to handleUnrecognized.
		queryAttestationType = has(v, index, size, 7);
	}

	public ArrayList<KMIPDataTypeObject> getKMIPDataTypeObjects() {
		ArrayList<KMIPDataTypeObject> o = super.getKMIPDataTypeObjects();
		// Appended last, so the output order is the 1.0 functions, then 5, 6 and 7.
		add(o, queryAttestationType, 7);
		return o;
	}

	public boolean queryAttestationType() {
		return queryAttestationType;
	}
}
