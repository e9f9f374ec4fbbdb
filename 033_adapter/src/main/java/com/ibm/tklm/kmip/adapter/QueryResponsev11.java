package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.baseobjects.KMIPv11ExtensionInformation;
import com.ibm.tklm.kmip.datastructures.KMIPDataStruct;

import java.util.ArrayList;

/**
 * Query result of a KMIP v1.1 service, the first version whose query response carries extension
 * information.
 */
public class QueryResponsev11 extends QueryResponse {

	public QueryResponsev11() {
		super();
	}

	public QueryResponsev11(int[] operation, int[] objectType,
			String vendorIdentification, KMIPDataStruct serverInformation,
			String[] applicationNamespaces,
			ArrayList<KMIPv11ExtensionInformation> extensionInformation) {
		super(operation, objectType, vendorIdentification, serverInformation, applicationNamespaces,
				extensionInformation);
	}
}
