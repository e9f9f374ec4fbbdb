/*
 * Subclass of CreateKeyPairResponse that adds no state or behaviour. Its constructor passes the
 * two identifiers and two attribute lists to the superclass in the same order.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.kmip.attributes.KMIPAttribute;

import java.util.ArrayList;

public class RekeyKeyPairResponse extends CreateKeyPairResponse{

	public RekeyKeyPairResponse(String privateKeyUniqueIdentifier,
			String publicKeyUniqueIdentifier,
			ArrayList<KMIPAttribute> privateKeyAttributes,
			ArrayList<KMIPAttribute> publicKeyAttributes) {
		
		super(privateKeyUniqueIdentifier, publicKeyUniqueIdentifier, privateKeyAttributes,
				publicKeyAttributes);
		//	Nothing else to do here
	}
}
