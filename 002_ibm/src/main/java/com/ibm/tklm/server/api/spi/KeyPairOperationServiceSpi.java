/*
 * Abstract contract for creating a key pair and for re-keying an existing pair. Both take template
 * names and attributes in three groups (common, private and public), plus separate server-supplied
 * attribute lists for the private and the public key.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyPair;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.KLMService;
import java.util.ArrayList;

/**
 * Provider side of KeyPairOperationService: key pair creation and re-key.
 */
public abstract class KeyPairOperationServiceSpi implements KLMService {

	public abstract KLMKeyPair createKeyPair(KLMUserSession user, String applicationName, KLMKeyStore ks, Name[] commonTemplateNames, Attribute[] commonAttributes, Name[] privateTemplateNames, Attribute[] privateAttributes, Name[] publicTemplateNames, Attribute[] publicAttributes, ArrayList<Attribute> serverSuppliedAttrsPrivate, ArrayList<Attribute> serverSuppliedAttrsPublic) throws KLMException;

	/**
	 * rekey takes the existing private and public keys, a nullable Integer offset of the same type
	 * that APIUtil.rekeyFilterAndFind accepts, and a flag about returning refreshed keys.
	 */
	public abstract KLMKeyPair rekey(KLMUserSession context, String applicationName, KLMKey privateKey, KLMKey publicKey, Integer offset, Name[] commonTemplateNames, Attribute[] commonAttrs, Name[] privateKeyTemplateNames, Attribute[] privateKeyAttrs, Name[] publicKeyTemplateNames, Attribute[] publicKeyAttrs, ArrayList<Attribute> serverSuppliedAttrsPrivate, ArrayList<Attribute> serverSuppliedAttrsPublic, boolean returnRefreshedKLMKeys) throws KLMException;
}
