/*
 * Exposes key pair creation and rekeying by forwarding to a KeyPairOperationServiceSpi. Common,
 * private-key and public-key template names and attributes, plus separate server-supplied lists
 * for each half, travel to the SPI as distinct groups. createKeyPair runs its SPI call inside a
 * changeset context tagged KEYPAIR and clears it in finally, while rekey calls the SPI directly.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyPair;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.spi.KeyPairOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.util.ArrayList;

public class KeyPairOperationService implements KLMService {
	/**
	 * Set only by the constructor and not null-checked, so a null SPI fails at the first call.
	 */
	private KeyPairOperationServiceSpi spi = null;


	/**
	 * Public, unlike the package-private constructor of KeyOperationService.
	 */
	public KeyPairOperationService(KeyPairOperationServiceSpi spi) {
		this.spi = spi;
	}

	public KLMKeyPair createKeyPair(KLMUserSession user, String applicationName,
			KLMKeyStore ks, Name[] commonTemplateNames,
			Attribute[] commonAttributes, Name[] privateTemplateNames,
			Attribute[] privateAttributes, Name[] publicTemplateNames,
			Attribute[] publicAttributes,
			ArrayList<Attribute> serverSuppliedAttrsPrivate,
			ArrayList<Attribute> serverSuppliedAttrsPublic)
			throws KLMException {
		String method = "createKeyPair";

		try {
			ChangesetContextUtil.initializeCSContext(
					ChangeSetContext.OBJECT_TYPE.KEYPAIR, method);
			return spi.createKeyPair(user, applicationName, ks,
					commonTemplateNames, commonAttributes, privateTemplateNames, privateAttributes,
					publicTemplateNames, publicAttributes,
					serverSuppliedAttrsPrivate, serverSuppliedAttrsPublic);
		} finally {
			// Cleared in finally under the same method name, whether pair creation returns or
			// throws.
			ChangesetContextUtil.clearCSContext(method);
		}

	}

	public KLMKeyPair rekey(KLMUserSession context, String applicationName, KLMKey privateKey,
			KLMKey publicKey, Integer offset, Name[] commonTemplateNames,
			Attribute[] commonAttrs, Name[] privateKeyTemplateNames, Attribute[] privateKeyAttrs,
			Name[] publicKeyTemplateNames, Attribute[] publicKeyAttrs,
			ArrayList<Attribute> serverSuppliedAttrsPrivate,
			ArrayList<Attribute> serverSuppliedAttrsPublic,
			boolean returnRefreshedKLMKeys) throws KLMException {

		// No changeset context is opened for a pair rekey, unlike KeyOperationService.rekey.
		return spi.rekey(context, applicationName, privateKey, publicKey, offset, 
				commonTemplateNames, commonAttrs, 
				privateKeyTemplateNames, privateKeyAttrs, publicKeyTemplateNames, publicKeyAttrs, 
				serverSuppliedAttrsPrivate, serverSuppliedAttrsPublic, returnRefreshedKLMKeys);
	}

}
