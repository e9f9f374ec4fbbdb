/*
 * Updates certificate rows in the KMT_CERT table, using the row's VERSION column for optimistic
 * concurrency. update checks the caller's version against the stored row and may rewrite the
 * certificate's store relation. It then uses detectChanges to collect only the fields that were
 * set, encrypting certificate material on the way, and writes them with VERSION raised by one.
 * updateCertificateMaterial replaces KEY_DATA under the same version rules.
 * updateObjectsOwnerValue moves every row from one OWNER value to another in a single SQL
 * statement. Callers share one instance through getInstance.
 */
package com.ibm.tklm.server.db.dao;

import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.ConcurrentUpdateException;
import com.ibm.tklm.common.exception.db.dao.InvalidVersionException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceTypeMasterKey;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;
import com.ibm.tklm.server.db.dao.jdbc.Update;
import com.ibm.tklm.server.db.dao.jdbc.Utils;
import com.ibm.tklm.server.db.daokmip.KmipEntityUtils;
import com.ibm.tklm.server.db.vobjects.TklmCertStoreRelation;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Holds no per-call state; each method does its own lookups and builds its own parameter maps.
 */
class CertificateMetaDataUpdate {

    private KMSDebug debug = KMSDebug.getDebug();
    /**
     * Passed as the class tag on every debug entry, exit and trace call.
     */
    public static final String className = CertificateMetaDataUpdate.class.getName();

    // This class operates on a singleton pattern
    private static CertificateMetaDataUpdate theInstance = null;

    private CertificateMetaDataUpdate() {

    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static CertificateMetaDataUpdate getInstance() {
        if (theInstance == null) {
            theInstance = new CertificateMetaDataUpdate();
        }
        return theInstance;
    }

    /**
     * Returns quietly, after logging entry and exit, when uuid or changes is null; nothing is
     * written and no exception is thrown in that case.
     */
    public void update(String uuid, KLMCertificate changes) throws TklmDataStoreException {

        String methodName = "update(String, KLMCertificate)";
        if (changes == null || uuid == null) {
            debug.entry("klmstoreapi", className, methodName, new Object[]{"Null parameters"});
            debug.exit("klmstoreapi", className, methodName);
            return;

        } else {
            debug.entry("klmstoreapi", className, methodName, new Object[]{uuid, changes.toString()});
        }
        int versionInUpdateRequest = changes.getVersion();
        // A negative version is rejected before any database access, so a caller cannot skip the
        // concurrency check by passing -1.
        if (versionInUpdateRequest < 0) {
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(versionInUpdateRequest);
            throw ive;
        }
        // Reads the current row through the search class's lookupForUpdate; a null result means no
        // certificate has this UUID.
        KLMCertificate currentCert = lookupCertificateForUpdate(uuid);
        if (currentCert == null) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);
            odnee.setObjectName(changes.getAlias());
            odnee.setObjectUUID(uuid);
            throw odnee;
        }

        int versionInStore = currentCert.getVersion();

        // A stale request loses: if the store holds version 5 and the request carries 4,
        // ConcurrentUpdateException is thrown. Requests carrying 5 or higher go on, and the new
        // version is always the stored version plus one, so a request carrying 7 still produces 6.
        if (versionInStore > versionInUpdateRequest) {
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(versionInUpdateRequest);
            throw cue;
        }
        
        int newDeviceType = changes.getDeviceType();

        // The relation is also rebuilt for any client certificate, even one whose device type is
        // negative; that negative value is then copied into the relation as is.
        if( newDeviceType >= 0 || changes instanceof KLMClientCertificate) {
            // Rebuild the cert store relationship with the new device type. Alias and store id
            // come from the changes when given, otherwise from the stored certificate.
            KLMCertificate cert =  CertificateMetaDataSearch.getInstance().lookup(uuid);
            String certAlias = null;
            // The alias is lowercased in both branches below, so the relation always holds a
            // lowercase alias whichever source supplies it.
            if (cert.getAlias()!= null) {
                certAlias = cert.getAlias().toLowerCase();
            }
            
            String keyStoreId = cert.getKeyStoreUuid();
            // build the cert store relationship
            TklmCertStoreRelation csr = new TklmCertStoreRelation();
            if(changes.getAlias()!=null) {
                csr.setAlias(changes.getAlias().toLowerCase());
            } else {
                csr.setAlias(certAlias);
            }
            if(changes.getKeyStoreUuid()!=null) {
                csr.setKeyStoreId(changes.getKeyStoreUuid());
            } else {
                csr.setKeyStoreId(keyStoreId);
            }
            csr.setUuid(uuid);
            // The device type is taken from the changes even when it is negative, unlike alias and
            // store id, which fall back to the stored certificate.
            csr.setDeviceType(newDeviceType);
            CertStoreRelationUpdate.getInstance().update(csr);
        }  
        
        // update the UUID
        changes.setUUID(uuid);
               
        // Only the columns set in changes are returned; a client certificate always yields at
        // least PENDING_TRUST, so its update always bumps the version.
        NamedParameters updateParams = detectChanges(changes);
        // With no changed columns, the row and its VERSION stay untouched; the multivalued KMIP
        // attributes below are still updated.
        if (updateParams != null && updateParams.size() > 0) {
            int newVersion = versionInStore + 1;
            updateParams.addParam("VERSION", newVersion);

            NamedParameters filterParams = new NamedParameters();

            // The UUID filter limits the write to this certificate's row.
            filterParams.addParam("UUID", uuid);

            Update update = new Update();
            update.execute("KMT_CERT", "", updateParams, filterParams);
            // Writes the new version back into the caller's object so that a later update with the
            // same object passes the version check.
            changes.setVersion(newVersion);
        }              
        
     // KMIP SPEC
        KmipEntityUtils.updateMultivaluedAttributes(changes);

        debug.exit("klmstoreapi", className, methodName);

    }

    /**
     * Applies the same negative-version, existence and stale-version checks as update, then always
     * writes. The bytes go to KEY_DATA without the encryption that detectChanges applies, and
     * LAST_CHANGED_DATE is set to the current time in UTC.
     */
    public void updateCertificateMaterial(String uuid, byte[] certMaterial, int version)
            throws TklmDataStoreException {
        String methodName = "updateCertificateMaterial(uuid,certMaterial,version)";
        debug.entry("klmstoreapi", className, "updateCertificateMaterial(uuid,certMaterial,version)");
        if (version < 0) {
            InvalidVersionException ive = new InvalidVersionException();
            ive.setVersion(version);
            throw ive;
        }
        KLMCertificate currentCert = lookupCertificateForUpdate(uuid);
        if (currentCert == null) {
            ObjectDoesNotExistException odnee = new ObjectDoesNotExistException();
            odnee.setObjectUUID(uuid);
            odnee.setObjectType(TklmDataStoreException.OBJECT_TYPE.CERTIFICATE);

            throw odnee;
        }
        int versionInStore = currentCert.getVersion();

        if (versionInStore > version) {
            ConcurrentUpdateException cue = new ConcurrentUpdateException();
            cue.setVersionInStore(versionInStore);
            cue.setVersionInUpdateRequest(version);
            throw cue;
        }

        NamedParameters updateParams = new NamedParameters();

        updateParams.addParam("KEY_DATA", certMaterial);
        updateParams.addParam("LAST_CHANGED_DATE", TKLMUtil.formatDateToUTC(new java.util.Date()));

        // Bumped unconditionally here: stored version 3 becomes 4 even if the material is
        // unchanged.
        int newVersion = versionInStore + 1;
        updateParams.addParam("VERSION", newVersion);

        NamedParameters filterParams = new NamedParameters();
        filterParams.addParam("UUID", uuid);

        Update update = new Update();
        update.execute("KMT_CERT", "", updateParams, filterParams);

        debug.exit("klmstoreapi", className, "updateCertificateMaterial(uuid,certMaterial,version)");

    }

    /**
     * Translates the set fields of changes into column updates. Null objects, a negative trusted
     * value and a previous state of -1 all mean "leave unchanged" and add no column.
     */
    private NamedParameters detectChanges(KLMCertificate changes) throws TklmDataStoreException {

        String methodName = "detectChanges(KLMCertificate)";
        debug.entry("klmstoreapi", className, methodName, new Object[]{changes.toString()});

        NamedParameters np = new NamedParameters();

        if (changes.getHashValue() != null) {
            np.addParam("HASHVALUE", changes.getHashValue());
        }
        if (changes.getNotify() != null) {
            np.addParam("NOTIFY", changes.getNotify().intValue());
        }

        if (changes.getTrusted() >= 0) {
            np.addParam("TRUSTED", changes.getTrusted());
        }

        if (changes.getDescription() != null) {
            np.addParam("DESCRIPTION", changes.getDescription());
        }

        // An explicit empty-key flag clears the stored material by writing SQL NULL; otherwise
        // KEY_DATA is only written when certificate material is present.
        if (changes.getEmptyKeyData()) {
            np.addNullParam("KEY_DATA");
        } else {
            byte[] encrypted = null;
            try {
                X509Certificate theCert = changes.getCertificateMaterial();
                if (theCert != null) {
                	int deviceType = changes.getDeviceType();
                	
                	// The device type is looked up before the deviceType > 0 test, so the lookup
                	// runs for zero and negative types as well.
                	KLMDeviceType klmDeviceType = DeviceTypeEntity.getInstance().lookup(deviceType);
                	
                    // Device-group master key encryption applies only when all three hold: a
                    // positive device type, a DS8K or TS3592 base family, and DGMK enabled for
                    // that type. A TS3592-family type with DGMK disabled takes the else branch and
                    // uses EncryptionManager.
                    if(deviceType > 0 && 
                            (klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
                          || klmDeviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) && 
                            DeviceTypeEntity.getInstance().isDGMKEnabled(deviceType)){

                    	try {
                    		// DS8K and TS3592 device types with DGMK enabled encrypt with the device group master key
                        	KLMDeviceTypeMasterKey klmDeviceTypeMasterKey = DeviceTypeEntity.getInstance().getDGMKByDeviceTypeId(deviceType);
                        	// Encrypts the DER-encoded certificate with the device type's stored
                        	// DGMK cipher through the KEYSTORE encryptor.
                        	encrypted =
                            EncryptorFactory.getInstance("KEYSTORE").encryptDataWithKey(theCert.getEncoded(),klmDeviceTypeMasterKey.getEnc_dgmkCipher());
                        } catch(TklmDataStoreException tklm){
                            // Only a data store exception whose message contains this code falls
                            // back; any other data store exception is rethrown unchanged.
                            if(tklm.getMessage() != null && tklm.getMessage().contains("CTGKM3304E")){
                                    //if DGMK is deactivated then the KeyStore Material will be encypted using DKEK
                                    encrypted = getEncryptedCert (theCert.getEncoded());
                            } else {
                                    throw tklm;
                            }
                        } catch(Exception enc){
                              debug.trace("klmstoreapi", className, methodName, enc);
                              throw new TklmDataStoreException(enc);
                        }
                    } 
                    else{                    	
                        encrypted = getEncryptedCert (theCert.getEncoded());
                    }
                    
                    np.addParam("KEY_DATA", encrypted);
                }

            } catch (CertificateException e) {
                // Raised when the certificate material cannot be read or encoded.
                throw new TklmDataStoreException(e);
            }

        }

        // previous state, if set
        if(changes.getPreviousState()!=-1) {
            np.addParam("PREVSTATE", changes.getPreviousState());
        }

        // handle pendingTrust field if it applies
        if( changes instanceof KLMClientCertificate ) {
            // Written for every client certificate, either 1 or 0, because isPending gives no
            // "unset" value.
            if( ((KLMClientCertificate)changes).isPending() ) {
                np.addParam("PENDING_TRUST", 1);
            } else {
                np.addParam("PENDING_TRUST", 0);
            }
        }
        
        // add any single-valued KMIP attributes for update
        KmipEntityUtils.appendSinglevaluedAttributes( np, changes );

        debug.exit("klmstoreapi", className, methodName);

        return np;

    }

    /**
     * Returns null when no certificate has this UUID; both update methods turn that null into
     * ObjectDoesNotExistException.
     */
    private KLMCertificate lookupCertificateForUpdate(String uuid) throws TklmDataStoreException {

        String methodName = "lookupCertificateForUpdate(String)";
        debug.entry("klmstoreapi", className, methodName, new Object[]{uuid});

        CertificateMetaDataSearch search = CertificateMetaDataSearch.getInstance();
        KLMCertificate cert = search.lookupForUpdate(uuid);

        debug
            .exit("klmstoreapi", className, methodName, (cert == null ? null
                : "Certificate = " + cert.toString()));

        return cert;
    }

    /*
     * Encrypt the encoded certificate, in order to store it on the DB.
     */
    private byte[] getEncryptedCert(byte[] arrKeyEncoded) throws TklmDataStoreException {

        String methodName = "getEncryptedKey(byte[])";
        // Null input gives a null result, which then goes into KEY_DATA; an encryption failure is
        // traced and wrapped in TklmDataStoreException.
        if (arrKeyEncoded != null) {
            try {
                return EncryptionManager.getInstance().encrypt(arrKeyEncoded);
            } catch (EncryptionException e) {
                debug.trace("klmstoreapi", className, methodName, e);
                throw new TklmDataStoreException(e);
            }
        }
        return null;

    }

    /**
     * Rewrites OWNER on every KMT_CERT row that equals oldThumb, with no version check and no
     * VERSION bump. Matching no rows is not an error; the count, possibly 0, is only traced.
     */
    public void updateObjectsOwnerValue(String oldThumb, String newThumb) throws TklmDataStoreException{
        String methodName = "updateObjectOwnerValue";
        PreparedStatement pstmt = null;
        String updateOwnerSQL = "UPDATE KMT_CERT SET OWNER=? WHERE OWNER=?";
        try {
            pstmt = Utils.createPreparedStatement(updateOwnerSQL);
            pstmt.setString(1, newThumb);
            pstmt.setString(2, oldThumb);
            int updatedRows = pstmt.executeUpdate();
            debug.trace("klmstoreapi", className, methodName, "updated " + updatedRows + " rows.");
      
        } catch (SQLException sqlException) {
            // SQL failures from preparing or running the statement go to the shared default
            // handler.
            Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
        } finally {
            try {
                // Closes the statement on both the success and the failure path; a close failure
                // goes to the same handler.
                pstmt.close();
            } catch (SQLException sqlException) {
                Utils.defaultSqlExceptionHandler(className, methodName, sqlException);
            }
        }
    }  
}
