package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();

    private static KMSDebug debug = APIUtil.getDebug();

    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
    
    private AuthorizationService authService;

    private boolean shouldDisplaySecretTags;

    /**
     * Search the certificates which matches to a particular certificate template.
     * 
     * @param template the certificate template used for search criteria
     * @return Collection of KLMCertificate objects.
     */
    @Override
    public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset, int count)
            throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "searchCertificates");
        try{
            try {
                Collection<KLMCertificate> result = null;

                List<Integer> deviceInputTypeList = template.getDeviceTypes();
                if (deviceInputTypeList!=null && !deviceInputTypeList.isEmpty()) {
                    //check list query permission
                    Iterator it = deviceInputTypeList.iterator();
                    while (it.hasNext()){
                        Integer deviceTypeId = (Integer)it.next();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", "get device type id="+ deviceTypeId);
                        if (deviceTypeId != null) {
                            KLMDeviceType dType = new KLMDeviceType();
                            dType.setInstanceId(deviceTypeId);
                            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
                            authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                        }
                    }
                } else {
                    //list certificate with a set of resource instances
                    Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                    if (res==null || res.isEmpty())
                    	return null;
                    
                    debug.trace("klmapi", CLASS_NAME, "searchCertificates", "accessible resources:");
                    Iterator it = res.iterator();
                    while (it.hasNext()) {
                        KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                        KLMDeviceType dType = dTypeObj.getDeviceType();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", dType.toString());
                        if (deviceInputTypeList==null) {
                            deviceInputTypeList = new ArrayList<Integer>();
                        }
                        deviceInputTypeList.add(dType.getInstanceId());
                    }
                }

                deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                template.setDeviceTypes(deviceInputTypeList);
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", "call searchCertificatesMeta with "+template+", device types in template is " +
                		template.getDeviceTypes());
                result = APIUtil.getDataStore().searchCertificatesMeta(template, null, offset, count);

                // Don't return null //
                if (result == null)
                    result = new ArrayList<KLMCertificate>(0);

                return result;
            } catch (TklmDataStoreException ex) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", ex);
                throw ex;
            }
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificates");
        }
    }

    @Override
    public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "searchCertificates");
        try{
            try {
                Collection<KLMCertificate> result = null;

                List<Integer> deviceInputTypeList = template.getDeviceTypes();
                if (deviceInputTypeList!=null && !deviceInputTypeList.isEmpty()) {
                    //check list query permission
                    Iterator it = deviceInputTypeList.iterator();
                    while (it.hasNext()){
                        Integer deviceTypeId = (Integer)it.next();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", "get device type id="+ deviceTypeId);
                        if (deviceTypeId != null) {
                            KLMDeviceType dType = new KLMDeviceType();
                            dType.setInstanceId(deviceTypeId);
                            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
                            authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                        }
                    }
                } else {
                    //list certificate with a set of resource instances
                    Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                    if (res==null || res.isEmpty())
                        return null;

                    debug.trace("klmapi", CLASS_NAME, "searchCertificates", "accessible resources:");
                    Iterator it = res.iterator();
                    while (it.hasNext()) {
                        KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                        KLMDeviceType dType = dTypeObj.getDeviceType();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", dType.toString());
                        if (deviceInputTypeList==null) {
                            deviceInputTypeList = new ArrayList<Integer>();
                        }
                        deviceInputTypeList.add(dType.getInstanceId());
                    }
                }

                deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                template.setDeviceTypes(deviceInputTypeList);
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", "call searchCertificatesMeta with "+template+", device types in template is " +
                    template.getDeviceTypes());
                result = APIUtil.getDataStore().searchCertificatesMeta(template, null, offset, count, sortCol, filters, needCount, cntHolder);

                // Don't return null //
                if (result == null)
                    result = new ArrayList<KLMCertificate>(0);

                return result;
            } catch (TklmDataStoreException ex) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", ex);
                throw ex;
            }
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificates");
        }
    }

    @Override
    public KLMCertificate updateAliasOfCertificateForCertUUID(KLMUserSession user, String certUUID, KLMCertificate certTemplate) throws KLMException {
    
        debug.entry("klmapi", CLASS_NAME, "updateAliasOfCertificateForCertUUID(KLMUserSession, String, certAttrs)");
        KLMCertificate klmCert = new KLMCertificate();
        
        if(certTemplate == null) {
          return null;
        }
        String aliasToSet = certTemplate.getAlias();
        
        try {
            APIUtil.getDataStore().updateAliasForCertificate(certUUID, aliasToSet);
        } catch (Exception ex) {
            throw new KLMException("CTGKM3260E");
        }
        debug.exit("klmapi", CLASS_NAME, "updateAliasOfCertificateForCertUUID(KLMUserSession, String, certAttrs");
        return klmCert;
    }

    @Override
    public void updateCertificate(KLMUserSession user, String uuid, KLMCertificate certAttrs)
            throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, certAttrs)");
        if(certAttrs == null) {
            return;
        }
        
        KLMCertificate oldCert = null;
        try {
            oldCert = searchCertificate(uuid);
        } catch (KLMException ex) {
            //check list permission
            authService.getAccessibleResources(user, KLMOperation.Certificate_List);
            throw ex;
        }

        if(oldCert == null || oldCert.getState() == KeyState.DESTROYED || oldCert.getState() == KeyState.DESTROYED_COMPROMISED) {
            KLMException ex = new KLMException(pr.getString("CTGKM0530E"));
            auditFailure("modifyCertificateMetaData", uuid, null, ex);
            throw ex;
        }

        if (shouldDisplaySecretTags) {
            debug.trace("klmapi", CLASS_NAME, "updateCertificate","Found a certificate in database: "+oldCert);
        } else {
            debug.trace("klmapi", CLASS_NAME, "updateCertificate", "Found a certificate in database: ******");
        }

        //check update permission with old device type
        List<Integer> deviceTypeInt = oldCert.getDeviceTypes();
        if (deviceTypeInt.size()!=1) {
            //if one of the device types has the permission, then the operation is allowed.
            boolean hasPermission = false;
            KLMAuthorizationException authEx = null;
            for (int i=0; i<deviceTypeInt.size(); i++) {
                try {
                    KLMDeviceType dType = new KLMDeviceType();
                    dType.setInstanceId(deviceTypeInt.get(i));
                    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
                    authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
                    hasPermission = true;
                    break;
                } catch (KLMAuthorizationException ex) {
                    authEx = ex;
                }
            }
            if (!hasPermission)
                throw authEx;
        } else {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setInstanceId(deviceTypeInt.get(0));
            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
        }

        //check update permission, new device type
        if (certAttrs.getDeviceType()!=-1) {
            debug.trace("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)",
                "update device type of the certificate to be "+certAttrs.getDeviceTypes());
            KLMDeviceType dType = new KLMDeviceType();
            dType.setInstanceId(certAttrs.getDeviceType());
            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
        }

        KLMCertificate certTemplate = new KLMCertificate();
        if(certAttrs.getVersion() != -1) {
            debug.trace("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "get certAttrs version not -1");
            certTemplate.setVersion(certAttrs.getVersion());
        } else {
            certTemplate.setVersion(oldCert.getVersion());
        }
        if(certAttrs.getDescription() != null)
            certTemplate.setDescription(certAttrs.getDescription());
        Date currentDate = new Date();

        
        
        // Find the dates and compile them together
        boolean compromised = false;
        int trusted = certAttrs.getTrusted();

        Date compromiseDate = certAttrs.getCompromiseDate();
        if(compromiseDate != null ) {
            if(compromiseDate.after(currentDate)) {
                throw new KLMException(pr.getString("CTGKM0532E") );
            } else {
                certTemplate.setCompromiseDate(compromiseDate);
                compromised = true;   
            }
        } else if(oldCert.getCompromiseDate() != null ) {
                compromised = true;
        }

        boolean resetActivation = false, resetRetirement = false, resetDestroy = false;
        Date activationDate = null, expirationDate = null, retirementDate = null, destroyDate = null;
                
        activationDate = certAttrs.getActivationDate();
        if(activationDate != null) {
            certTemplate.setActivationDate(activationDate);
            resetActivation = true;
        } else {
            activationDate = oldCert.getActivationDate();
        }
        expirationDate = oldCert.getDeactivationDate();
        
        retirementDate = certAttrs.getDeactivationDate();
        if(retirementDate != null) {
            certTemplate.setDeactivationDate(retirementDate);
            resetRetirement = true;
        } else {
            retirementDate = oldCert.getDeactivationDate();
        }

        destroyDate = certAttrs.getDestroyDate();
        if(destroyDate != null) {
            certTemplate.setDestroyDate(destroyDate);
            resetDestroy = true;
        } else {
            destroyDate = oldCert.getDestroyDate();
        }

        if(resetActivation || resetRetirement || resetDestroy) {
            if(!datesInOrder(activationDate, expirationDate, retirementDate, destroyDate)) {
                debug.trace("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "dates are not in order");
                throw new KLMException(pr.getString("CTGKM0533E"));
            } else {
                debug.trace("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "dates are in order");
            }

            if(resetActivation) {
                if(oldCert.getActivationDate() != null) {
                    if(oldCert.getActivationDate().before(currentDate)) 
                        throw new KLMException(pr.getString("CTGKM0534E") + " " + oldCert.getActivationDate());
                }
            }
            if(resetRetirement) {
                if(oldCert.getDeactivationDate() != null) {
                    if(oldCert.getDeactivationDate().before(currentDate)) 
                        throw new KLMException(pr.getString("CTGKM0535E") + " " + oldCert.getDeactivationDate());
                }
            }
            if(resetDestroy) {
                if(oldCert.getDestroyDate() != null ) {
                    if(oldCert.getDestroyDate().before(currentDate))
                        throw new KLMException(pr.getString("CTGKM0536E") + " " + oldCert.getDestroyDate() );
                }
            }
        }

        certTemplate.setNotify(certAttrs.getNotify());
        if (certAttrs.getDeviceTypes()!=null)
            certTemplate.setDeviceTypes(certAttrs.getDeviceTypes());

        oldCert.merge(certTemplate);

        int state = oldCert.getState();
        if (state != KeyState.ACTIVE && state != KeyState.PREACTIVE && trusted == KLMCertificate.TRUSTED) {
            throw new KLMException("CTGKM0753E");
        }
        certTemplate.setTrusted(trusted);

        //check move
        int devTypeSrc = oldCert.getDeviceType();
        int devTypeDst = certAttrs.getDeviceType();
        debug.trace("KLMLOCKS", CLASS_NAME, "updateCertificate", "acquire locks");
        KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock,KLMLock.deviceReadLock,KLMLock.keyCertWriteLock});
        try {
            if (devTypeDst!=-1 && devTypeSrc!=devTypeDst) {
                //validate move (must be in the same family)
                validateCertMove(user, oldCert,devTypeDst);
            }
            try {
                updateCert(uuid, certTemplate);
            } catch (KLMException ex) {
                auditFailure("modifyCertificateMetaData", oldCert.getAlias(), oldCert.getKeyStoreName(), ex);
                throw ex;
            }
        } finally {
            debug.trace("KLMLOCKS", CLASS_NAME, "updateCertificate", "release locks");
            KLMLock.unlock(new KLMLock[] {KLMLock.keyCertWriteLock, KLMLock.deviceReadLock,KLMLock.backupRestoreReadLock});
        }

        auditSuccess("modifyCertificateMetaData", oldCert.getAlias(), oldCert.getKeyStoreName());
        
        debug.exit("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)");
    }

    // Check whether the certificate may be moved to the target device type //
    private void validateCertMove(KLMUserSession user, KLMCertificate cert, int deviceTypeTarget) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "validateCertMove");

        int deviceType = cert.getDeviceType();

        // Source device type
        DataStoreLocal dataStore = APIUtil.getDataStore();
        KLMDeviceType devTypeSrc = dataStore.lookupDeviceType(deviceType);
        debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Source Devtype:" + devTypeSrc.getName());

        // Target device type
        KLMDeviceType devTypeTarg = dataStore.lookupDeviceType(deviceTypeTarget);
        debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Target Devtype:" + devTypeTarg.getName());
        
        int baseFamily = -1, devTypeInt = -1;

        if (devTypeSrc == null || devTypeTarg == null) {
            throw new KLMException("CTGKM0630E", new Object[] { "deviceType", devTypeTarg });
        }    
        
        baseFamily = devTypeSrc.getBaseDeviceFamily();
        devTypeInt = devTypeSrc.getInstanceId();
        
        if (devTypeSrc.getInstanceId() == devTypeTarg.getInstanceId()) {
            // no move
            return;
        }

        if (devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()) {
            throw new KLMException("CTGKM1158E", new Object[] { cert.getAlias() });
        }

        if (devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
                && devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
                && devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()
                && devTypeTarg.getInstanceId() != KLMDeviceType.DefaultDeviceType.SSL.ordinal()) {
            throw new KLMException("CTGKM1159E", new Object[] { KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName(),
                    KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName() });
        }

        if (devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SSL.ordinal()
                || devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SSLClient.ordinal()
                || devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal()
                || devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SPIKE.ordinal()
                || devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal()) {
            throw new KLMException("CTGKM1152E");
        }

        if (devTypeSrc.getBaseDeviceFamily() != devTypeTarg.getBaseDeviceFamily() && devTypeSrc.getInstanceId() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
            // no move out of family, except for undefined devices
            throw new KLMException("CTGKM1129E");
        }
        if (baseFamily == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {
            // move allowed
            return;
        }
        if (baseFamily == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {

            // no current restriction for LTO move
            return;
        }

        if (baseFamily == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {

            // move is allowed if there are no associated devices to this cert.
            debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Validating 3592 type cert move");
            debug.trace("klmapi", CLASS_NAME, "validateCertMove", "DevType: " + devTypeSrc.toString());

            Properties devTypeProps = devTypeSrc.getExtendedProperties();
            String alias1 = null, alias2 = null;
            if (devTypeProps == null || devTypeProps.isEmpty()) {
                debug.trace("klmapi", CLASS_NAME, "validateCertMove", "extended properties are null");
            } else {

                alias1 = devTypeProps.getProperty("drive.default.alias1");
                debug.trace("klmapi", CLASS_NAME, "validateCertMove", "drive.default.alias1:" + alias1);
                alias2 = devTypeProps.getProperty("drive.default.alias2");
                debug.trace("klmapi", CLASS_NAME, "validateCertMove", "drive.default.alias2:" + alias2);
            }

            if (alias1 != null) {
                if (alias1.equalsIgnoreCase(cert.getAlias())) {
                    throw new KLMException("CTGKM1125E");
                }
            }
            if (alias2 != null) {
                if (alias2.equalsIgnoreCase(cert.getAlias())) {
                    throw new KLMException("CTGKM1126E");
                }
            }

            debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Checking number of associated devices.");
            int count = countDevicesReferencingCert(user,cert);
            if (count > 0) {
                debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Number of associated devices: " + count);
                throw new KLMException("CTGKM1127E");
            }

            //system default certificates cannot be moved while they are being rolled over.
            ConfigServiceImpl configSvc = new ConfigServiceImpl();
            String uuid = cert.getUUID();
            String devName = devTypeSrc.getName();
            if (configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER", uuid, devName) ||
                    configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER", uuid, devName)) {
                throw new KLMException("CTGKM1706E", new Object[] { cert.getAlias() });
            }
        } else if (baseFamily == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {

            // no current restriction for DS5K move
            return;
        }

        debug.exit("klmapi", CLASS_NAME, "validateCertMove");
    }

}
