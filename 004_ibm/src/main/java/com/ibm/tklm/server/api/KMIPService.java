/*
 * Exposes KMIP key-management operations as a service whose every method forwards to the
 * KMIPServiceSpi supplied at construction, with arguments and results passed through unchanged.
 * Create and register calls differ: each one opens a change-set context tagged with an object type
 * and a per-method label, calls the spi, then clears the context under the same label in a finally
 * block. Every other method, including rekey, certify and locate, is a direct pass-through with no
 * context handling. The spi field is the only state the methods share.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.Locatev13Response;
import com.ibm.tklm.common.vobjects.kmip.ObtainLeaseResponse;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.KMIPServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class KMIPService implements KLMService {

	/**
	 * Set only in the constructor and dereferenced by every method, so passing null to the
	 * constructor surfaces as a NullPointerException on the first call rather than at
	 * construction.
	 */
	private KMIPServiceSpi spi;

	public KMIPService(KMIPServiceSpi spi) {
		this.spi = spi;
	}

	/**
	 * Returns bare identifiers; the overload below adds an offset and returns a Locatev13Response
	 * instead.
	 */
	public String[] locate(Integer maxItems, Integer storageStatusMask,
			Attribute[] attributes, KLMUserSession context)
			throws KLMException {
		return spi.locate(maxItems, storageStatusMask, attributes, context);
	}
	
	public Locatev13Response locate(Integer maxItems, Integer storageStatusMask,
			Attribute[] attributes, Integer offset, KLMUserSession context)
			throws KLMException {
		return spi.locate(maxItems, storageStatusMask, attributes, offset, context);
	}

	public Attribute addAttribute(String uuidS, Attribute attribute,
			KLMUserSession context) throws KLMException {
		return spi.addAttribute(uuidS, attribute, context);
	}

	public ArrayList<Attribute> getAttributes(String uuidS,
			ArrayList<String> attrNames, KLMUserSession context)
			throws KLMException {
		return spi.getAttributes(uuidS, attrNames, context);
	}

	public String[] getAttributeList(String uuid, KLMUserSession context)
			throws KLMException {
		return spi.getAttributeList(uuid, context);
	}

	public Attribute deleteAttribute(String uuidS, String attrName,
			Integer index, KLMUserSession context) throws KLMException {
		return spi.deleteAttribute(uuidS, attrName, index, context);
	}

	public Attribute modifyAttribute(String uuidS, Attribute attribute,
			KLMUserSession context) throws KLMException {
		return spi.modifyAttribute(uuidS, attribute, context);
	}

	public KMIPObject get(String uuidS, KLMUserSession context)
			throws KLMException {
		return spi.get(uuidS, context);
	}

	public void activate(String uuidS, KLMUserSession context)
			throws KLMException {
		spi.activate(uuidS, context);
	}

	public void revoke(String uuidS, Integer revocationReason,
			String revocationMessage, Date compromiseOccDate, KLMUserSession context)
			throws KLMException {
		spi.revoke(uuidS, revocationReason, revocationMessage, compromiseOccDate, context);
	}

	public void destroy(String uuidS, KLMUserSession context)
			throws KLMException {
		spi.destroy(uuidS, context);
	}
	
	/**
	 * Opens a KEY change-set context around spi.create; any KLMException from the spi propagates
	 * unchanged, and the key returned is whatever the spi produced.
	 */
	public KLMKey create(Name[] templates, Attribute[] attributes,
			ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context) throws KLMException {
		String method = "kmipservice_create";
		KLMKey key = null;
		try {
			// The initialisation sits inside the try, so even if initializeCSContext itself
			// throws, the finally block still clears the context for this method label.
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
			key = spi.create(templates, attributes, serverSuppliedAttrs, context);
		}finally {
			// Runs on both success and failure, so no change-set context for "kmipservice_create"
			// outlives this call; the label must match the one used at initialisation.
			ChangesetContextUtil.clearCSContext(method);
		}
		return key;
	}

	/**
	 * Opens a KEYPAIR change-set context; unlike create, a KLMException from the spi is rethrown
	 * as GeneralFailureException carrying the original, which matches the narrower throws
	 * KMIPException clause.
	 */
	public KLMKey[] createKeyPair(Name[] commonTemplateNames,
			Attribute[] commonAttributes, Name[] privateTemplateNames,
			Attribute[] privateAttributes, Name[] publicTemplateNames,
			Attribute[] publicAttributes, ArrayList<Attribute> changedPrivate,
			ArrayList<Attribute> changedPublic, KLMUserSession context) throws KMIPException {
		String method = "kmipservice_createKeyPair";
		KLMKey[] key = null;
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEYPAIR, method);
			key = spi.createKeyPair(commonTemplateNames, commonAttributes, 
					privateTemplateNames, privateAttributes, publicTemplateNames, 
					publicAttributes, changedPrivate, changedPublic, context);
		} catch (KLMException e) {
			// The original exception is passed in whole, so callers can still reach the underlying
			// cause.
			throw new GeneralFailureException(e);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
		return key;
	}
	
	/**
	 * The change-set context is tagged KEY whatever objectType is passed; payload, objectFormat
	 * and digestableBytes go to spi.register untouched.
	 */
	public KMIPObject register(ObjectType.ObjectTypes objectType, Name[] templates,
			Attribute[] attributes, Object payload, int objectFormat, ArrayList<Attribute> serverSuppliedAttrs, byte[] digestableBytes, 
			KLMUserSession context) throws KLMException {
		String method = "kmipservice_register";
		KMIPObject key = null;
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.KEY, method);
			key = spi.register(objectType, templates, attributes, payload, objectFormat, serverSuppliedAttrs, digestableBytes, context);
		}finally {
			ChangesetContextUtil.clearCSContext(method);
		}
		return key;
	}

	/**
	 * Same pattern as register, but the context is tagged CERTIFICATE and the call goes to
	 * spi.registerCertificateAsKMTObject.
	 */
	public KMIPObject registerCertAsKMTObject(ObjectType.ObjectTypes objectType,
			Name[] templates, Attribute[] attributes, Object payload,
			int objectFormat, ArrayList<Attribute> serverSuppliedAttrs,
			byte[] digestableBytes, KLMUserSession context) throws KLMException  {
		String method = "kmipservice_registerCertAsKMTObject";
		KMIPObject key = null;
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
			key = spi.registerCertificateAsKMTObject(objectType, templates, attributes, payload, objectFormat, serverSuppliedAttrs, digestableBytes, context);
		}finally {
			ChangesetContextUtil.clearCSContext(method);
		}
		return key;
	}

	/**
	 * Secret data registration uses the SECRETDATA context type; secretDataType is forwarded as
	 * given, null included.
	 */
	public KMIPObject registerSecretData(Integer secretDataType, Name[] templates,
			Attribute[] attributes, Object payload, ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context) throws KLMException  {
		String method = "kmipservice_registerSecretData";
		KMIPObject key = null;
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.SECRETDATA, method);
			key = spi.registerSecretData(secretDataType, templates, attributes, payload, serverSuppliedAttrs, context);
		}finally {
			ChangesetContextUtil.clearCSContext(method);
		}
		return key;
	}
	
	/**
	 * Opaque objects get their own OPAQUE context type; otherwise identical to registerSecretData.
	 */
	public KMIPObject registerOpaqueObject(Integer opaqueDataType, Name[] templates,
			Attribute[] attributes, Object payload, ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context) throws KLMException {
		String method = "kmipservice_registerOpaqueObject";
		KMIPObject key = null;
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.OPAQUE, method);
			key = spi.registerOpaqueObject(opaqueDataType, templates, attributes, payload, serverSuppliedAttrs , context);
		}finally {
			ChangesetContextUtil.clearCSContext(method);
		}
		return key;
	}

	/**
	 * No change-set context is opened here, unlike create; the spi's result, a single identifier
	 * string, is returned directly.
	 */
	public String rekey(String originalUuid, Integer offset, Name[] templates,
			Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context) throws KMIPException {
		return spi.rekey(originalUuid, offset, templates, attributes, serverSuppliedAttrs, context);
	}

	/**
	 * Private and public key attributes travel in separate arrays and lists and are handed to the
	 * spi in the same order; the result is the spi's array of identifiers.
	 */
	public String[] rekeyKeyPair(String existingPrivateKeyUUID,
			Integer offset, Name[] commonTemplateNames,
			Attribute[] commonAttrs, Name[] privateKeyTemplateNames,
			Attribute[] privateKeyAttrs, Name[] publicKeyTemplateNames,
			Attribute[] publicKeyAttrs, ArrayList<Attribute> serverSuppliedAttrsPrivate, ArrayList<Attribute> serverSuppliedAttrsPublic, KLMUserSession context) throws KMIPException {
		return spi.rekeyKeyPair(existingPrivateKeyUUID, offset,
				commonTemplateNames, commonAttrs, privateKeyTemplateNames, privateKeyAttrs,
				publicKeyTemplateNames, publicKeyAttrs, serverSuppliedAttrsPrivate, serverSuppliedAttrsPublic, context);
	}

	/**
	 * Returns nothing, so any outcome is visible to the caller only through a thrown
	 * KMIPException.
	 */
	public void getUsageAllocation(String uuidS, Long currentCount,
			KLMUserSession context) throws KMIPException {
		spi.getUsageAllocation(uuidS, currentCount, context);
	}

	public ObtainLeaseResponse obtainLease(String uuidS, KLMUserSession context) throws KMIPException {
		return spi.obtainLease(uuidS, context);
	}

	/**
	 * The KLMOperation value is forwarded so the spi receives the operation on whose behalf the
	 * object is fetched.
	 */
	public KMIPObject getInternalObject(String uuidS, KLMUserSession context, KLMOperation op)
			throws KMIPException {
		return spi.getInternalObject(uuidS, context, op);
	}

	public Collection<KMIPObject> locateKMIPObjects(Integer maxItems,
			Integer storageStatusMask, Attribute[] attributes, KLMUserSession context) throws KLMException {
		return spi.locateKMIPObjects(maxItems, storageStatusMask, attributes, context);
	}

	/**
	 * Paged and filtered overload: offset, count, sortCol, filters, needCount and cntHolder all go
	 * to the spi unchanged, and the spi's collection is returned as is.
	 */
	public Collection<KMIPObject> locateKMIPObjects(Integer maxItems,
			Integer storageStatusMask, Attribute[] attributes, KLMUserSession context, int offset,
			int count, String sortCol, Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws KLMException {
		return spi.locateKMIPObjects(maxItems, storageStatusMask, attributes, context, offset, count, sortCol, filters, needCount, cntHolder);
	}

	public KMIPObject certify(String publicKeyUniqueID,
			int certificateRequestType, Name[] vNames, Attribute[] tklmAttrs,
			byte[] certificateRequest, ArrayList<Attribute> serverSuppliedAttrs,
			KLMUserSession usrSession) throws KLMException {
		return spi.certify(publicKeyUniqueID, certificateRequestType, vNames, tklmAttrs, certificateRequest, serverSuppliedAttrs, usrSession);
	}

	public KMIPObject recertify(String publicKeyUniqueID,
			int certificateRequestType, Integer offset, Name[] vNames,
			Attribute[] tklmAttrs, byte[] certRequest,
			ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession usrSession) throws KLMException {
		return spi.recertify(publicKeyUniqueID, certificateRequestType, offset, vNames, tklmAttrs, certRequest, serverSuppliedAttrs, usrSession);
	}

	/**
	 * Delegates to spi.derivekey with every argument in the same order; the result is the single
	 * identifier string the spi returns.
	 */
	public String deriveKey(ObjectType.ObjectTypes cryptoObjectType, String originalUuid, int derivationMethod,
			Name[] vNames, Attribute[] tklmAttrs,
			ArrayList<Attribute> serverSuppliedAttrs, byte[] derivationData, byte[] initializationVector, int iteration, byte[] salt,
			Parameters cryptoParam, KLMUserSession usrSession) throws KMIPException {
		return spi.derivekey(cryptoObjectType, originalUuid, derivationMethod, vNames, tklmAttrs, serverSuppliedAttrs, derivationData, initializationVector, iteration, salt, cryptoParam, usrSession);
	}

	/**
	 * Neither this method nor getWrapData takes a session or declares a checked exception.
	 */
	public void registerWrapData(WrapData keyWrapData) {
		spi.registerWrapData(keyWrapData);
	}

	public WrapData getWrapData(String uuid) {
		return spi.getWrapData(uuid);
	}

	/**
	 * Mirrors createKeyPair: a SECRETDATA context around the spi call, with KLMException rethrown
	 * as GeneralFailureException.
	 */
	public SecretData createSecret(Name[] templates, Attribute[] attributes,
			ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context) throws KMIPException {
		String method = "kmipservice_createSecret";
		SecretData secret = null;
		try {
			ChangesetContextUtil.initializeCSContext(ChangeSetContext.OBJECT_TYPE.SECRETDATA, method);
			secret = spi.createSecret(templates, attributes, serverSuppliedAttrs, context);
		} catch (KLMException e){
			throw new GeneralFailureException(e);
		} finally {
			ChangesetContextUtil.clearCSContext(method);
		}
		return secret;
	}

	/**
	 * The certificate chain is built by the spi from the given object and session.
	 */
	public ArrayList<X509Certificate> getCertChain(KMIPObject tklmobject,
			KLMUserSession usrSession)  throws KLMException {
		return spi.getCertChain(tklmobject, usrSession);
	}
}
