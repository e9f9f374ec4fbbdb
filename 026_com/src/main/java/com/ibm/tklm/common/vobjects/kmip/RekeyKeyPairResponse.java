package com.ibm.tklm.common.vobjects.kmip;

import com.ibm.tklm.common.vobjects.kmip.base.Attribute;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adds no state of its own. It carries the same two identifiers and changed-attribute lists as
 * CreateKeyPairResponse.
 */
public class RekeyKeyPairResponse extends CreateKeyPairResponse implements Serializable {
	private static final long serialVersionUID = 2399480310327401569L;

	/**
     * constructor for this class. 
     * @param aPrivateKeyUniqueIdentifier String representing the private key unique identifier
     * @param aPublicKeyUniqueIdentifier String representing the public key unique identifier
     */
    public RekeyKeyPairResponse(String aPrivateKeyUniqueIdentifier, String aPublicKeyUniqueIdentifier,
                                        ArrayList<Attribute> aPrivateKeyChangedAttributes, ArrayList<Attribute> aPublicKeyChangedAttributes) {
        // The private key comes first, then the public key, for both the identifiers and the
        // attribute lists.
        super( aPrivateKeyUniqueIdentifier, aPublicKeyUniqueIdentifier, aPrivateKeyChangedAttributes, aPublicKeyChangedAttributes);
    }

}
