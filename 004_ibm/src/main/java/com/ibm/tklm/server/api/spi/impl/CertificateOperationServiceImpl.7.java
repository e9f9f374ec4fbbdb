package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.CertificateLength;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.DigitalSignatureAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.core.ContextManagerFactory;
import java.math.BigInteger;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.security.auth.Subject;

/**
 * Registers an X.509 certificate as a KMIP certificate object. The given attributes are checked
 * against the Register rules for certificates, and the certificate record is built from the parsed
 * certificate itself.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private final static String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	
	private static KMSDebug debug = APIUtil.getDebug();
	
	private static final APIUtil util = new APIUtil();
	
	private AuthorizationService authService;

	private final static String GENERIC_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
	
  private boolean shouldDisplaySecretTags;
	

	// Registers an X.509 certificate: validates the input and attributes, checks a linked
	// public key against the certificate's key, builds the certificate record and stores it.
	@Override
	public KLMCertificate registerCert(KLMUserSession context , X509Certificate x509Cert, Attribute[] attributes, Name[] names, KLMKeyStore keyStore, String group ,ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {

		final String METHOD_NAME = "registerCert";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME,
					(Object[])attributes);

		KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();

		String alias = null;
		KLMDeviceType deviceType = null;
		KLMCertificate registeredObject = null;
		KLMCertificate klmCert = null;
		
		// The certificate is checked first, then the group. Each failure is audited against the
		// key store before it is thrown.
		if ( x509Cert == null ) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}

		if ( group == null ) {
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		
		// The resulting device type is used later for the stored device type and to decide whether
		// a name is supplied by the server.
		deviceType = APIUtil.validateSecretKeyUsage(group);


		APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs( names,
			attributes);

		TreeSet<String> givenAttrs = givenStuff.getTreeSet();
		TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(
			OperationType.REGISTER.ordinal(),
			ObjectType.ObjectTypes.CERTIFICATE.ordinal()
		);

		// Rejects any attribute not permitted for Register on a certificate before any object is
		// built from the attributes.
		KmipApiUtil.checkAllowedAttributes(
			allowedAttrs,
			givenAttrs,
			ObjectType.ObjectTypes.CERTIFICATE.ordinal(),
			context
		);

		// FreshSimulation must always be set for register
		if (!givenAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) {
			// Both the list and the name set are updated. The list feeds processKmipObject, and
			// the set must stay in step with it.
			givenStuff.getList().add(new FreshSimulation(true));
			givenStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
		}

		KMIPObject kmipObject = KmipApiUtil.processKmipObject(
			ObjectType.ObjectTypes.CERTIFICATE.ordinal(),
			givenStuff.getList().toArray(new Attribute[0])
		);

		// The full object is traced only when secret tags may be shown. Otherwise the content is
		// masked.
		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					"starting object" + kmipObject);
		} else {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					"starting object ******");
		
		}

		KmipApiUtil.setValidatedActivationDate(kmipObject);

		Attribute name = kmipObject.getNames();
		KmipApiUtil.validateReservedChars(name);

		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);
		

		// Only links of type PUBLIC_KEY are considered. If several are present, the last one in
		// iteration order is the one compared.
		String existingPubUUID = null;
		Link links = kmipObject.getLink();
	  if (links != null) {
			Iterator<IndexedAttributeValue> iter = links.getIterator();
		  while (iter.hasNext()) {
		  	Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
		  	if (lv.getLinkType() == LinkType.PUBLIC_KEY) {
		  	  debug.trace("klmapi", CLASS_NAME, "registerCert", "link to the public key");
		  		existingPubUUID = lv.getUuidString();
		  	}
		  }
		}
		
			PublicKey publicKey = x509Cert.getPublicKey();
			if (publicKey == null) {
				debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "public key is null.");
			}else {
				
			  if(existingPubUUID != null){
			  	KLMKey linkPublicKey = null;

					final String existingPubUUIDTmp = existingPubUUID;
				  final KLMUserSession usr = context;
			 			try {
  						// The linked key is read as the server subject rather than the caller.
  						// This means the consistency check does not depend on the caller's own
  						// rights on that key.
  						Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
		 					KeyOperationService keyOpSrv = ServiceFactory.getKeyOperationService();
		  				linkPublicKey = (KLMKey) ContextManagerFactory.getInstance().runAsSpecified(serverSubject,
		    			new PrivilegedExceptionAction<KMIPObject>() {
                  @Override
                  public KMIPObject run() throws Exception {
		    				try {
									return keyOpSrv.getKeyWithKeyMaterial(usr, existingPubUUIDTmp);
		    				} catch (Exception e) {
		      				debug.trace("klmapi", CLASS_NAME, "registerCert", e);
		      				throw e;
		    				}
		  				}
						});
						  
					} catch (PrivilegedActionException e) {
						e.printStackTrace();
					} catch (WSSecurityException e) {
						e.printStackTrace();
					}
			   // With no linked key there is nothing to compare, and registration continues.
			   if (linkPublicKey == null) {
			     debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "no link public key exist.");
			   }else{
				  byte[] key = linkPublicKey.getKeyMaterial().getEncoded();
				  byte[] key1 = publicKey.getEncoded();
				  // Compares the encoded forms of the linked public key and the certificate's
				  // public key. A mismatch aborts the registration before the permission check, so
				  // nothing is stored.
				  if(!Arrays.equals(key, key1)){
			          debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "link public key does not match with public key of certificate.");
				      throw new KLMException();
				    }
			    }
			 }	  
			
	  }
	    	  

		// The owner is taken from the session only when the credentials are a String.
		// Device-metadata credentials leave the owner unset. This must run before checkPermission,
		// whose resource object wraps this kmipObject.
		Object creds = null;

		if (context != null) {
      creds = context.getCreds();
		}

		if (creds instanceof String) {
			kmipObject.setOwner((String)creds);
		}

		authService.checkPermission(
			context,
			KLMOperation.KMIP_Register,
			new KMIPResourceObject(kmipObject)
		);

		// A usage mask is mandatory for certificates. This check runs after the permission check.
		UsageMask usageMask = kmipObject.getUsageMask();
    if (usageMask == null){
        throw new InvalidFieldException("CTGKM1538E");
    }
		
		String da = x509Cert.getSigAlgName();
		
		DigitalSignatureAlgorithm digiAlg = null;
		if(da != null){
			digiAlg = new DigitalSignatureAlgorithm(da);
		}
		
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"Digital signature algorithm: " + digiAlg);

		// Encoding failures and a null encoding both map to the same error as a missing
		// certificate.
		byte[] material = new byte[0];
		try {
			material = x509Cert.getEncoded();
		} catch (CertificateEncodingException e) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}

		if ( material == null ) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		
		// The length is the byte count of the DER encoding. For example, a 1,024-byte encoding
		// gives 1024.
		CertificateLength certLen = new CertificateLength(material.length); 
		
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"Certificate Length: " + certLen.toString());

		// The identifier pairs the issuer DN with the serial number in decimal. For example,
		// serial 0xFF is stored as "255".
		X509CertificateIdentifier x509id = new X509CertificateIdentifier(x509Cert.getIssuerDN().getName(),x509Cert.getSerialNumber().toString() );
		
		Collection <List<?>> c = null;
		
		try {
			c = x509Cert.getIssuerAlternativeNames();
		} catch (CertificateParsingException e1) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		
		ArrayList arr = new ArrayList();
		
		Iterator <List<?>> i = null;
		
		if ( c != null ) {
			i = c.iterator();
			while(i.hasNext()){
			    arr = (ArrayList) i.next();	
			}
		}
		
		 // Cleared before being reused for the subject alternative names.
		 c = null;
		
		 String issuerDN = x509Cert.getIssuerDN().getName();
		 BigInteger serialNumber = x509Cert.getSerialNumber();
		 
		Issuer issuer = new Issuer(issuerDN, serialNumber.toString(),arr);
		
		try {
			c = x509Cert.getSubjectAlternativeNames();
		} catch (CertificateParsingException e1) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		 
		arr = new ArrayList();
		
		if ( c != null ) {
			i = c.iterator();
			while(i.hasNext()){
			    arr = (ArrayList) i.next();	
			}
		}
		 
		String subjectDN = x509Cert.getSubjectDN().getName();
		 
		com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject =
			new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN,arr);

    debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "acquire backupRestoreReadLock lock");
    KLMLock.backupRestoreReadLock.tryLock();
    try {
				// The UUID, short UUID and stored record are all created while the backup/restore
				// read lock is in effect.
				String uuid = UUIDFactory.getInstance().createUUID("CERTIFICATE");
				klmCert = new KLMCertificate();
				klmCert.setUUID(uuid);
				Crypto crypto = new Crypto(keyStore);
				// The short UUID is the hex form of the SHA-256 of the UUID bytes. The 32 hash
				// bytes give 64 hex characters.
				byte shortuuid[] = crypto.calculateHashValue(uuid.getBytes(), "SHA256");
				kmipObject.setShortUUID(TKLMUtil.byteArrayToHexString(shortuuid));
				klmCert.setCertificateType(new Type (new Type.TypeValue(Type.CertificateType.X509.ordinal())));
				klmCert.setCertificateMaterial(x509Cert);
				klmCert.setCertificateLength(material.length);
				APIUtil.recordDigest(null, material, klmCert, null,keyStore);
				klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
				klmCert.setX509CertificateIdentifier(x509id);
				klmCert.setUsageMask(usageMask);
				klmCert.setIssuer(issuer);
				klmCert.setSubject(subject);
				klmCert.setSerialNumber(serialNumber);
				klmCert.setIssuerName(issuerDN);
				klmCert.setSubjectName(subjectDN);
				klmCert.setPublicKey (publicKey);
				TKLMUtil.setCertAlgAndLength(klmCert, publicKey);
				klmCert.setOperationPolicyName(kmipObject.getOperationPolicyName());

				if (kmipObject.getLink() != null) {
					klmCert.addLink(kmipObject.getLink());
				}

				if (kmipObject.getApplicationSpecificInformation() != null) {
					klmCert.addApplicationSpecificInformation(
						kmipObject.getApplicationSpecificInformation()
					);
				}

		    if (kmipObject.getContactInformation() != null) {
		      klmCert.setContactInformation(kmipObject.getContactInformation());
		    }

		    klmCert.setFresh(true);
		

		    if (kmipObject.getOwner() != null) {
		      klmCert.setOwner(kmipObject.getOwner());
		    }

		    if (kmipObject.getActivation() != null) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) kmipObject.getActivation().getValue();
		      klmCert.setActivationDate(value.getDate());
		    }

		    if (kmipObject.getOwner() != null && kmipObject.getDeactivation() != null) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) kmipObject.getDeactivation().getValue();
		      klmCert.setDeactivationDate(value.getDate());
		    }

		    klmCert.setDeviceType(deviceType.getInstanceId());
		    // A newly registered certificate always starts at version 0.
		    klmCert.setVersion(0);

				if (name != null) {
					klmCert.addName((Name)name);
				}
				
				Name kmipName = klmCert.getNames();

				HashMap<String, Custom> customMap = kmipObject.getCustoms();

				if (customMap != null) {
					Iterator<Custom> iter = customMap.values().iterator();
					while ( iter.hasNext() ) {
						klmCert.addCustom(
							(Custom)iter.next()
						);
					}
				}

				AlternativeName altName = kmipObject.getAlternativeNames();

				if (altName != null) {
					klmCert.addAlternativeName(altName);
				}
				
				KLMKeyStore ks = (KLMKeyStore) APIUtil.getKeyStore(APIUtil.getDataStore(), keyStore);
				// The alias is chosen using the certificate's name, if any, within the resolved
				// key store.
				alias = chooseAnCertAlias(kmipName, context, ks);

	      if (shouldDisplaySecretTags) {
	        debug.trace("klmapi", CLASS_NAME, "registerCert", "object after choose alias" + klmCert);
	      } else {
          debug.trace("klmapi", CLASS_NAME, "registerCert", "object after choose alias ******");
	      
	      }

				klmCert.setAlias(alias);

				// For non-generic device families, a certificate without a name receives its alias
				// as a text name. The name is reported in serverSuppliedAttrs so the caller can
				// return server-chosen values.
				if ( deviceType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal() && kmipName == null ) {
					kmipName = new Name( new Name.NameValue( Name.NameType.TEXT, alias ) );
					klmCert.addName(kmipName);
					if (serverSuppliedAttrs != null) {
						serverSuppliedAttrs.add(kmipName);
					}
				}
				
        if (shouldDisplaySecretTags) {
          debug.trace("klmapi", CLASS_NAME, "registerCert", "object after setting alias " + klmCert);
        } else {
          debug.trace("klmapi", CLASS_NAME, "registerCert", "object after setting alias ******");
        
        }

				klmCert.setKeyStoreUuid(ks.getKeyStoreUuid());
				
				// The "default" operation policy is applied only for KMIP sessions with no policy
				// or a blank one. The credentials must also be a String or device metadata in the
				// generic group. Any policy the caller supplied is kept.
				if ( context != null && context instanceof KMIPUserSession ) {

					// set default operation policy name
					OperationPolicyName operationPolicyName = klmCert.getOperationPolicyName();
					String operationPolicy = null;
					if (operationPolicyName != null) {
						OperationPolicyName.OperationPolicyNameValue value = (OperationPolicyName.OperationPolicyNameValue) operationPolicyName.getValue();
						operationPolicy = value.getValue();
					}

					creds = context.getCreds();
					if ( (operationPolicy == null || operationPolicy.trim().length() == 0) &&
						( creds instanceof String ||
						( creds instanceof DeviceMetadata &&
						((DeviceMetadata)creds).getDeviceGroup().equalsIgnoreCase(
							GENERIC_DEVICE_GROUP) ) ) ) {

						klmCert.setOperationPolicyName(new OperationPolicyName("default"));
						// The same value is added to serverSuppliedAttrs so it can be echoed back
						// to the client.
						if (serverSuppliedAttrs != null) {
							serverSuppliedAttrs.add(new OperationPolicyName("default"));
						}
					}

				}
				
				// The stored object returned by the data store, not klmCert, is what this method
				// returns.
				registeredObject = kmipStore.createCertificate(klmCert);
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "created key with uuid= " + registeredObject.getUUID());
		} finally  {
      debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "release backupRestoreReadLock lock");
      KLMLock.backupRestoreReadLock.unlock();
    }
    return registeredObject;
	}

}
