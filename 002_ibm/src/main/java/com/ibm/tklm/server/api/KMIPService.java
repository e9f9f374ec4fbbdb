/*
 * Exposes KMIP key-management operations (locate, attribute edits, lifecycle changes, create,
 * register, rekey, certify, derive, lease and wrap data) as a thin layer over a KMIPServiceSpi
 * supplied at construction. Most methods pass their arguments straight to the spi and return its
 * result unchanged. The create and register methods, plus createKeyPair and createSecret, first
 * open a changeset context tagged with an object type and a per-method name. They close it in a
 * finally block, so it is cleared whether the spi call returns or throws. createKeyPair and
 * createSecret also rewrap any KLMException as a GeneralFailureException.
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

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class KMIPService implements KLMService {

	/**
	 * The one backend every call is forwarded to; only the constructor sets it and nothing here
	 * reassigns it, so all calls on one instance reach the same implementation.
	 */
	private KMIPServiceSpi spi;
	
	/**
	 * Stores the given spi as is with no check; a null spi would only surface as a
	 * NullPointerException on the first forwarded call.
	 */
	public KMIPService(KMIPServiceSpi spi) {
		this.spi = spi;
	}
	
	/**
	 * Returns the identifiers of matching objects as a plain array; maxItems and storageStatusMask
	 * are passed through unchanged, so limits and status filtering are decided by the spi.
	 */
	public String[] locate(Integer maxItems, Integer storageStatusMask,
		Attribute[] attributes, KLMUserSession context) throws KLMException {
		return spi.locate(maxItems, storageStatusMask, attributes, context);
	}
	
	/**
	 * Overload that adds an offset into the result set and returns a Locatev13Response instead of
	 * a bare identifier array, so a caller can page through matches.
	 */
	public Locatev13Response locate(Integer maxItems, Integer storageStatusMask,
			Attribute[] attributes, Integer offset, KLMUserSession context) throws KLMException {
		return spi.locate(maxItems, storageStatusMask, attributes, offset, context);
	}
	
    /**
     * The attribute operations from here down to modifyAttribute each forward to the spi with the
     * same arguments and open no changeset context, unlike create and register below.
     */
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

    /**
     * indexValue is passed through with attrName, so the spi can pick one instance among several
     * attributes that share the same name.
     */
    public Attribute deleteAttribute(String uuidS, String attrName,
            Integer indexValue, KLMUserSession context) throws KLMException {
    	return spi.deleteAttribute(uuidS, attrName, indexValue, context);
    }

    public Attribute modifyAttribute(String uuidS, Attribute attribute,
            KLMUserSession context) throws KLMException {
    	return spi.modifyAttribute(uuidS, attribute, context);
    }

    public KMIPObject get(String uuidS, KLMUserSession context)
            throws KLMException {
    	return spi.get(uuidS, context);
    }

    /**
     * activate, revoke and destroy return nothing and report failure only by throwing; none of
     * them runs inside a changeset context.
     */
    public void activate(String uuidS, KLMUserSession context)
            throws KLMException {
    	spi.activate(uuidS, context);
    }

    public void revoke(String uuidS, Integer revocationReason,
            String revocationMessage, Date compromiseOccDate,
            KLMUserSession context) throws KLMException {
    	spi.revoke(uuidS,revocationReason,revocationMessage,compromiseOccDate,context);
    }

    public void destroy(String uuidS, KLMUserSession context)
            throws KLMException {
    	spi.destroy(uuidS, context);
    }

    public KLMKey create(Name[] templates, Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs,
            KLMUserSession context) throws KLMException {
    	// The same string goes to initializeCSContext and clearCSContext, so the pair always
    	// matches; keep both uses identical if the name changes.
    	String method = "kmipservice_create";
        try {
            // Opened before the spi call so that the work done during creation runs inside a
            // context tagged as KEY.
            ChangesetContextUtil.initializeCSContext(
            		com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.KEY, method);
            return spi.create(templates, attributes, serverSuppliedAttrs, context);
        } finally {
            // Placed in finally so the context is cleared even when spi.create throws.
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * The signature allows only KMIPException, so any KLMException from the spi is caught below
     * and rethrown wrapped; this method opens a KEYPAIR context rather than KEY.
     */
    public KLMKey[] createKeyPair(Name[] commonTemplateNames,
            Attribute[] commonAttributes, Name[] privateTemplateNames,
            Attribute[] privateAttributes, Name[] publicTemplateNames,
            Attribute[] publicAttributes, ArrayList<Attribute> changedPrivate, ArrayList<Attribute> changedPublic,
            KLMUserSession context) throws KMIPException {
    	String method = "kmipservice_createKeyPair";
        try {
        	 ChangesetContextUtil.initializeCSContext(
        			 com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.KEYPAIR, method);
             return spi.createKeyPair(commonTemplateNames, commonAttributes, 
            		 privateTemplateNames, privateAttributes, publicTemplateNames, 
            		 publicAttributes, changedPrivate, changedPublic, context);
		} catch (KLMException e) {
			// The caught exception is handed to the constructor rather than dropped, so its cause
			// stays available to the caller.
			throw new GeneralFailureException(e);
		} finally {
            ChangesetContextUtil.clearCSContext(method);
		}
    }

    /**
     * The context is tagged KEY whatever objectType is passed; certificates, secret data and
     * opaque objects have their own methods below, each with its own tag.
     */
    public KMIPObject register(ObjectType.ObjectTypes objectType, Name[] templates,
            Attribute[] attributes, Object payload, int objectFormat,
            ArrayList<Attribute> serverSuppliedAttrs, byte[] digestableBytes, KLMUserSession context) throws KLMException {
    	String method = "kmipservice_register";
        try {
            ChangesetContextUtil.initializeCSContext(
            		com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.KEY, method);
            return spi.register(objectType, templates, attributes, payload, objectFormat, serverSuppliedAttrs, digestableBytes, context);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }
    
    /**
     * Forwards to spi.registerCertificateAsKMTObject, whose name differs from this method's,
     * inside a context tagged CERTIFICATE.
     */
    public KMIPObject registerCertAsKMTObject(ObjectType.ObjectTypes objectType, Name[] templates,
            Attribute[] attributes, Object payload, int objectFormat,
            ArrayList<Attribute> serverSuppliedAttrs, byte[] digestableBytes,
            KLMUserSession context) throws KLMException {
    	String method = "kmipservice_registerCertAsKMTObject";
        try {
            ChangesetContextUtil.initializeCSContext(
            		com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.CERTIFICATE, method);
            return spi.registerCertificateAsKMTObject(objectType, templates, attributes, 
            		payload, objectFormat, serverSuppliedAttrs, digestableBytes, context);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }
    
    /**
     * secretDataType is forwarded as an Integer, unchecked here; the context is tagged SECRETDATA,
     * the same tag createSecret uses.
     */
    public KMIPObject registerSecretData(Integer secretDataType,
            Name[] templates, Attribute[] attributes, Object payload,
            ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context)
            throws KLMException {
    	String method = "kmipservice_registerSecretData";
        try {
            ChangesetContextUtil.initializeCSContext(
            		com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.SECRETDATA, method);
            return spi.registerSecretData(secretDataType,templates,attributes,payload,serverSuppliedAttrs,context);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }
    
    /**
     * Same shape as registerSecretData, but with opaqueDataType and an OPAQUE-tagged context.
     */
    public KMIPObject registerOpaqueObject(Integer opaqueDataType,
            Name[] templates, Attribute[] attributes, Object payload,
            ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context)
            throws KLMException {
    	String method = "kmipservice_registerOpaqueObject";
        try {
            ChangesetContextUtil.initializeCSContext(
            		com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.OPAQUE, method);
            return spi.registerOpaqueObject(opaqueDataType,templates,attributes,payload,serverSuppliedAttrs,context);
        } finally {
            ChangesetContextUtil.clearCSContext(method);
        }
    }

    /**
     * Returns the new object's identifier as a String and opens no changeset context; because only
     * KMIPException is declared, the spi's rekey can throw nothing checked beyond that.
     */
    public String rekey(String originalUuid, Integer offset, 
            Name[] templates, Attribute[] attributes, 
            ArrayList<Attribute> serverSuppliedAttrs, KLMUserSession context) throws KMIPException {
    	return spi.rekey(originalUuid, offset, templates, attributes, serverSuppliedAttrs, context);
    }

    /**
     * Returns the identifiers of the replacement pair as an array whose order the spi decides; the
     * private and public server-supplied lists are kept apart.
     */
    public String[] rekeyKeyPair(String existingPrivateKeyUUID, Integer offset, 
            Name[] commonTemplateNames, Attribute[] commonAttrs,
            Name[] privateKeyTemplateNames, Attribute[] privateKeyAttrs,
            Name[] publicKeyTemplateNames, Attribute[] publicKeyAttrs, 
            ArrayList<Attribute> serverSuppliedAttrsPrivate, 
            ArrayList<Attribute> serverSuppliedAttrsPublic, KLMUserSession context)
            throws KMIPException {
    	return spi.rekeyKeyPair(existingPrivateKeyUUID, offset,commonTemplateNames, commonAttrs, 
    			privateKeyTemplateNames, privateKeyAttrs, publicKeyTemplateNames, publicKeyAttrs, 
    			serverSuppliedAttrsPrivate, serverSuppliedAttrsPublic, context);
    }

    /**
     * currentCount is forwarded as given and nothing is returned, so a refused allocation can only
     * be seen as a thrown KMIPException.
     */
    public void getUsageAllocation(String uuidS, Long currentCount,
            KLMUserSession context) throws KMIPException {
    	spi.getUsageAllocation(uuidS, currentCount, context);
    }

    public ObtainLeaseResponse obtainLease(String uuidS, KLMUserSession context) throws KMIPException {
    	return spi.obtainLease(uuidS, context);
    }
    
    /*
     * Gets the object for the given operation.
     */
    public KMIPObject getInternalObject(String uuidS, KLMUserSession context, KLMOperation op) throws KMIPException {
    	return spi.getInternalObject(uuidS, context, op);
    }

    /*
     * Gets the internal objects in a Collection.
     */
    
    public Collection<KMIPObject> locateKMIPObjects(
			Integer maxItems, Integer storageStatusMask, Attribute[] attributes, KLMUserSession context) throws KLMException {
			// Same filters as the array-returning locate, but yields whole KMIPObject instances
			// instead of identifiers.
			return spi.locateKMIPObjects(maxItems, storageStatusMask, attributes, context);
	}
    
    /*
     * Gets the internal objects in a Collection with pagination; the total count is returned through cntHolder.
     */
    
    public Collection<KMIPObject> locateKMIPObjects(
			Integer maxItems, Integer storageStatusMask, Attribute[] attributes, KLMUserSession context, 
			int offset, int count, String sortcol, Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
			// offset, count, sortcol and filters are forwarded unchanged alongside maxItems;
			// needCount travels with cntHolder, so whether a total is filled in is left to the
			// spi.
			return spi.locateKMIPObjects(maxItems, storageStatusMask, attributes, context, 
					offset, count, sortcol, filters, needCount, cntHolder);
	}

	/**
	 * Forwards the raw certRequest bytes and their request type for the public key named by
	 * publicKeyUniqueID, with no changeset context.
	 */
	public KMIPObject certify(String publicKeyUniqueID, int certificateRequestType, 
			Name[] vNames, Attribute[] tklmAttrs, byte[] certRequest, 
			ArrayList<Attribute> serverSuppliedAttrs,
			KLMUserSession usrSession) throws KLMException {
		return spi.certify(publicKeyUniqueID, certificateRequestType, vNames, 
				tklmAttrs, certRequest, serverSuppliedAttrs, usrSession);
	}

	/**
	 * Same as certify plus an offset argument; the parameters are final but hold arrays and lists,
	 * so their contents can still change.
	 */
	public KMIPObject recertify(final String publicKeyUniqueID,
            final int certificateRequestType, Integer offset, final Name[] vNames,
            final Attribute[] tklmAttrs, final byte[] certRequest,
            final ArrayList<Attribute> serverSuppliedAttrs,
            final KLMUserSession usrSession) throws KLMException {
		return spi.recertify(publicKeyUniqueID, certificateRequestType, 
				offset, vNames, tklmAttrs, certRequest, serverSuppliedAttrs, usrSession);
	}
    
	/**
	 * Forwards to spi.derivekey, spelled with a lower-case k, and returns the derived object's
	 * identifier; derivation data, IV, iteration count, salt and cryptoParam are passed unchanged.
	 */
	public String deriveKey(ObjectType.ObjectTypes cryptoObjectType, String originalUuid, 
			int derivationMethod, Name[] vNames, Attribute[] tklmAttrs, 
			ArrayList<Attribute> serverSuppliedAttrs, byte[] derivationData,
			byte[] initializationVector, int iteration, byte[] salt, 
        	Parameters cryptoParam, 
			KLMUserSession usrSession) throws KMIPException{
		return spi.derivekey(cryptoObjectType, originalUuid, derivationMethod, 
				vNames, tklmAttrs, serverSuppliedAttrs, derivationData, initializationVector,
				iteration, salt, cryptoParam, usrSession);
	}

	/**
	 * registerWrapData and getWrapData take no user session and declare no checked exception,
	 * unlike the other operations.
	 */
	public void registerWrapData(WrapData keyWrapData) {
		spi.registerWrapData(keyWrapData);
	}
	public WrapData getWrapData(String uuid){
		return spi.getWrapData(uuid);
	}

	/**
	 * Opens a SECRETDATA context like registerSecretData, but, like createKeyPair, converts a
	 * KLMException into GeneralFailureException before the context is cleared in finally.
	 */
	public SecretData createSecret(Name[] vNames, Attribute[] tklmAttrs,
			ArrayList<Attribute> serverSuppliedAttrs,KLMUserSession usrSession)
			throws KMIPException {
		String method = "kmipservice_createSecret";
        try {
            ChangesetContextUtil.initializeCSContext(
            		com.ibm.tklm.server.db.dao.jdbc.changeset.ChangeSetContext.OBJECT_TYPE.SECRETDATA, method);
            return spi.createSecret(vNames, tklmAttrs, serverSuppliedAttrs, usrSession);
		} catch (KLMException e) {
			throw new GeneralFailureException(e);
		} finally {
            ChangesetContextUtil.clearCSContext(method);
		}
		
	}

	/**
	 * Takes an already loaded KMIPObject rather than an identifier and returns its certificate
	 * chain as a list of X509Certificate.
	 */
	public ArrayList<X509Certificate> getCertChain(KMIPObject tklmobject,KLMUserSession usrSession) throws KLMException {
		return spi.getCertChain(tklmobject, usrSession);
	}

	/**
	 * Overload of get that also forwards the kmipGet flag, so the spi can tell which kind of get
	 * it is serving.
	 */
	public KMIPObject get(String uuidS, KLMUserSession session, Boolean kmipGet) throws KLMException {
		return spi.get(uuidS, session, kmipGet);
	}

}
