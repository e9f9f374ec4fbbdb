package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
	private final static String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr  = new PropertyResource("com.ibm.tklm.messages.");
	private AuthorizationService authService;

	@Override
	public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template)
			throws KLMException {
		debug.serviceEntry("klmapi",CLASS_NAME, "searchCertificates");
		Collection<KLMCertificate> result;
		try {
	
			List<Integer> deviceInputTypeList = template.getDeviceTypes();
			if (deviceInputTypeList == null || deviceInputTypeList.isEmpty()) {
				//no devicetype from input. search on all accessible device type resources
				Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				if (res == null || res.isEmpty() ) {
					//there is no accessible resources
					return null;
				}
				
				debug.trace("klmapi",CLASS_NAME, "searchCertificates", "accessible resources:");
				for (Iterator it = res.iterator(); it.hasNext();) {
					KLMDeviceTypeObject dTypeObj  = (KLMDeviceTypeObject) it.next();
					KLMDeviceType dType = dTypeObj.getDeviceType();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates", dType.toString());
					if (deviceInputTypeList == null)
						deviceInputTypeList = new ArrayList<Integer>();
					deviceInputTypeList.add(dType.getInstanceId()); 
				} 
			  
			  
		  

			} else {
				//get device id from input. Check all device type permissions.
				for (Iterator<Integer> it = deviceInputTypeList.iterator(); it.hasNext();) {
					Integer deviceTypeId = it.next();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates","get device type id=" + deviceTypeId);
					if(deviceTypeId != null){
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypeId);
						//check permission. if no permission, throws exception.
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);					
						authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
					}
				}
			}	
			deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
			template.setDeviceTypes(deviceInputTypeList);	
			debug.trace("klmapi",CLASS_NAME, "searchCertificates","call searchCertificatesMeta with " + template + ", device types in template is " + template.getDeviceTypes());
			result = APIUtil.getDataStore().searchCertificatesMeta(template, null);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
		} catch (TklmDataStoreException ex) {		
			debug.trace("klmapi",CLASS_NAME, "searchCertificates",ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi",CLASS_NAME, "searchCertificates");
		}
		return result;
	}

	
	@Override
	public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset,
			int count) throws KLMException {
		debug.serviceEntry("klmapi",CLASS_NAME, "searchCertificates");
		Collection<KLMCertificate> result;
		try {
	
			List<Integer> deviceInputTypeList = template.getDeviceTypes();
			if (deviceInputTypeList == null || deviceInputTypeList.isEmpty()) {
				//no devicetype from input. search on all accessible device type resources
				Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				if (res == null || res.isEmpty() ) {
					//there is no accessible resources
					return null;
				}
				
				debug.trace("klmapi",CLASS_NAME, "searchCertificates", "accessible resources:");
				for (Iterator it = res.iterator(); it.hasNext();) {
					KLMDeviceTypeObject dTypeObj  = (KLMDeviceTypeObject) it.next();
					KLMDeviceType dType = dTypeObj.getDeviceType();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates", dType.toString());
					if (deviceInputTypeList == null)
						deviceInputTypeList = new ArrayList<Integer>();
					deviceInputTypeList.add(dType.getInstanceId()); 
				} 
			  
			  
		  

			} else {
				//get device id from input. Check all device type permissions.
				for (Iterator<Integer> it = deviceInputTypeList.iterator(); it.hasNext();) {
					Integer deviceTypeId = it.next();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates","get device type id=" + deviceTypeId);
					if(deviceTypeId != null){
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypeId);
						//check permission. if no permission, throws exception.
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);					
						authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
					}
				}
			}	
			deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
			template.setDeviceTypes(deviceInputTypeList);	
			debug.trace("klmapi",CLASS_NAME, "searchCertificates","call searchCertificatesMeta with " + template + ", device types in template is " + template.getDeviceTypes());
			result = APIUtil.getDataStore().searchCertificatesMeta(template, null, offset, count);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
		} catch (TklmDataStoreException ex) {		
			debug.trace("klmapi",CLASS_NAME, "searchCertificates",ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi",CLASS_NAME, "searchCertificates");
		}
		return result;
	}
	
	@Override
	public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset,
			int count, String sortCol,  Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		debug.serviceEntry("klmapi",CLASS_NAME, "searchCertificates");
		Collection<KLMCertificate> result;
		try {
	
			List<Integer> deviceInputTypeList = template.getDeviceTypes();
			if (deviceInputTypeList == null || deviceInputTypeList.isEmpty()) {
				//no devicetype from input. search on all accessible device type resources
				Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				if (res == null || res.isEmpty() ) {
					//there is no accessible resources
					return null;
				}
				
				debug.trace("klmapi",CLASS_NAME, "searchCertificates", "accessible resources:");
				for (Iterator it = res.iterator(); it.hasNext();) {
					KLMDeviceTypeObject dTypeObj  = (KLMDeviceTypeObject) it.next();
					KLMDeviceType dType = dTypeObj.getDeviceType();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates", dType.toString());
					if (deviceInputTypeList == null)
						deviceInputTypeList = new ArrayList<Integer>();
					deviceInputTypeList.add(dType.getInstanceId()); 
				} 
			  
			  
		  

			} else {
				//get device id from input. Check all device type permissions.
				for (Iterator<Integer> it = deviceInputTypeList.iterator(); it.hasNext();) {
					Integer deviceTypeId = it.next();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates","get device type id=" + deviceTypeId);
					if(deviceTypeId != null){
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypeId);
						//check permission. if no permission, throws exception.
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);					
						authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
					}
				}
			}	
			deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
			template.setDeviceTypes(deviceInputTypeList);	
			debug.trace("klmapi",CLASS_NAME, "searchCertificates","call searchCertificatesMeta with " + template + ", device types in template is " + template.getDeviceTypes());
			result = APIUtil.getDataStore().searchCertificatesMeta(template, null, offset, count,sortCol,filters,needCount, cntHolder);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
		} catch (TklmDataStoreException ex) {		
			debug.trace("klmapi",CLASS_NAME, "searchCertificates",ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi",CLASS_NAME, "searchCertificates");
		}
		return result;
	}
	

	/*
	 * this method updates the alias of the certificate with the given UUID.
	 */
	@Override
	public KLMCertificate updateAliasOfCertificateForCertUUID(KLMUserSession user,  String certUUID,
			KLMCertificate certTemplate) throws KLMException {
		debug.serviceEntry("klmapi" ,CLASS_NAME, "updateAliasOfCertificateForCertUUID(KLMUserSession, String, certAttrs)");
		KLMCertificate klmCert = new KLMCertificate();
		// get the alias to set from the certTemplate object
		if(null == certTemplate) return null;
		String aliasToSet = certTemplate.getAlias();
		try{
			// call the data store and update the alias of the specified cert
			APIUtil.getDataStore().updateAliasForCertificate(certUUID, aliasToSet);
		}catch( Exception ex){
			throw new KLMException("CTGKM3260E");
		}
		
		
		debug.serviceExit("klmapi" ,CLASS_NAME, "updateAliasOfCertificateForCertUUID(KLMUserSession, String, certAttrs");
		return klmCert;
	}
	
	
	@Override
	public void updateCertificate(KLMUserSession user,  String uuid, KLMCertificate certAttrs) throws KLMException{
		debug.serviceEntry("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, certAttrs)");
		//check user parameter and certAttrs
		if (certAttrs == null) {
			//do nothing
			return;
		}

		KLMCertificate oldCert = null;
		try{
			oldCert = searchCertificate(uuid);
		}catch(KLMException ex){
			authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			
			throw ex;
		}
		if (oldCert == null || oldCert.getState() == KeyState.DESTROYED || oldCert.getState() == KeyState.DESTROYED_COMPROMISED) {
			KLMException ex = new KLMException(pr.getString("CTGKM0530E"));	
			this.auditFailure("modifyCertificateMetaData", uuid, null, ex);
			throw ex;
		} else {
			if (PropertyChecker.shouldDisplaySecretTags()) {			
				debug.trace("klmapi" ,CLASS_NAME, "updateCertificate", "Found a certificate in database: " + oldCert);
			} else {			
				debug.trace ("klmapi" ,CLASS_NAME, "updateCertificate", "Found a certificate in database: ******");
			}
		}
		
		//check authorization - permission to update certificate in its current device type(s).
		List<Integer> deviceTypeInt = oldCert.getDeviceTypes();
		if(deviceTypeInt.size()==1){
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(deviceTypeInt.get(0));
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
		}else{
			//Here check if there is any device type allow certificate update operation
			boolean hasPermission = false;
			KLMAuthorizationException authEx = null;
			for(int i=0;i<deviceTypeInt.size();i++){
				try{
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(deviceTypeInt.get(i));
					KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
					hasPermission = true;
					break;
				}catch( KLMAuthorizationException ex){
					authEx = ex;
				}			
			}
			if(!hasPermission){
				throw authEx;
			}
		}
		//new device type permission checking
		if(certAttrs.getDeviceType()!=-1){//update device type.
			debug.trace ("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "update device type of the certificate to be "+ certAttrs.getDeviceTypes());
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(certAttrs.getDeviceType());
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);			
		}
		
		
		KLMCertificate certTemplate = new KLMCertificate();
		
		//use the given version, or the stored one if none is given.
		if (certAttrs.getVersion() != -1){
			debug.trace ("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "get certAttrs version not -1");
			certTemplate.setVersion(certAttrs.getVersion());
		}else{
			certTemplate.setVersion(oldCert.getVersion());
		}
		
		if(certAttrs.getDescription() != null)
			certTemplate.setDescription(certAttrs.getDescription());
		
		Date currentDate = new Date();
		boolean compromised = false;
		
		
		//Trusted Updates
		int trusted = certAttrs.getTrusted();
		Date compromiseDate = certAttrs.getCompromiseDate();
		if (compromiseDate != null) {
			if (compromiseDate.after(currentDate)) {
				//Invalid Compromise Date Entered. It is future date
				throw new KLMException(pr.getString("CTGKM0532E"));
			}			
			certTemplate.setCompromiseDate(compromiseDate);
			compromised = true;
		} else {
			if (oldCert.getCompromiseDate() != null)
				compromised = true;
		}
		
		
		
		//Reject updates which try to put activation, expiration, retirement,
		//or destroy dates in the incorrect sequence.
		//Check to see whether date changes will occur that will create
		//an invalid pattern.
		boolean resetActivation = false;
		boolean resetRetirement = false;
		boolean resetDestroy= false;
		Date activationDate = null;
		Date expirationDate = null;
		Date retirementDate = null;
		Date destroyDate = null;

		
		activationDate = certAttrs.getActivationDate();
		if (activationDate != null) {
			certTemplate.setActivationDate(activationDate);
			resetActivation = true;
		} else {
			activationDate = oldCert.getActivationDate();
		}

		expirationDate = oldCert.getDeactivationDate();

		retirementDate = certAttrs.getDeactivationDate();
		if (retirementDate != null) {
			certTemplate.setDeactivationDate(retirementDate);
			resetRetirement = true;
		} else {
			retirementDate = oldCert.getDeactivationDate();
		}

		destroyDate = certAttrs.getDestroyDate();
		if (destroyDate != null) {
			certTemplate.setDestroyDate(destroyDate);
			resetDestroy = true;
		} else {
			destroyDate = oldCert.getDestroyDate();
		}
		
		if (resetActivation || resetRetirement || resetDestroy) {
			// make sure that the final result of all updates will be in order.
			if (!datesInOrder(activationDate, expirationDate, retirementDate,
					destroyDate)) {
				debug.trace("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)",
						"dates are not in order");
				throw new KLMException(pr.getString("CTGKM0533E"));
			} else {
				debug.trace("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "dates are in order");
			}

			// Now make sure that no date which has already passed is being changed.
			if (resetActivation && oldCert.getActivationDate() != null
					&&  oldCert.getActivationDate().before(currentDate)) {
				throw new KLMException(pr.getString("CTGKM0534E") + " " +  oldCert.getActivationDate());
			}

			if (resetRetirement && oldCert.getDeactivationDate()!= null
					&&  oldCert.getDeactivationDate().before(currentDate)) {
				throw new KLMException(pr.getString("CTGKM0535E") + " " + oldCert.getDeactivationDate());
			}

			if (resetDestroy  && oldCert.getDestroyDate() != null
					&&  oldCert.getDestroyDate().before(currentDate)) {
				throw new KLMException(pr.getString("CTGKM0536E") + " " + oldCert.getDestroyDate());
			}
		}

		// update certificate's notification setting.
		certTemplate.setNotify(certAttrs.getNotify());
		
		if(certAttrs.getDeviceTypes()!=null){
			certTemplate.setDeviceTypes(certAttrs.getDeviceTypes());
		}
		
		// merge the changes into the stored certificate.
		oldCert.merge(certTemplate);
		int state = oldCert.getState();
		if (state != KeyState.ACTIVE && state != KeyState.PREACTIVE && trusted == KLMCertificate.TRUSTED) {
			KLMException ex = new KLMException("CTGKM0753E");
			throw ex;
		}
		certTemplate.setTrusted(trusted);
		//source and target device types
		int devTypeSrc = oldCert.getDeviceType();
		int devTypeDst = certAttrs.getDeviceType();
		
		//check whether we need to update key material.
		KLMDeviceType devTypeSrc1 = APIUtil.getDataStore().lookupDeviceType(devTypeSrc);
		KLMDeviceType devTypeTarg1 = APIUtil.getDataStore().lookupDeviceType(devTypeDst);
		Boolean keyMaterialUpdateRequire = false;
		if((devTypeSrc1!=null) && (devTypeTarg1!=null)) {
			String srcDGMK = devTypeSrc1.getExtendedProperties().getProperty("deviceTypeMasterKeyEnabled");
			String destDGMK = devTypeTarg1.getExtendedProperties().getProperty("deviceTypeMasterKeyEnabled");
			String srcDGMKPending = devTypeSrc1.getExtendedProperties().getProperty("deviceTypeMasterKeyPending");
			String destDGMKPending = devTypeTarg1.getExtendedProperties().getProperty("deviceTypeMasterKeyPending");
			if( (srcDGMK != null && srcDGMK.equalsIgnoreCase("true")) || (destDGMK != null && destDGMK.equalsIgnoreCase("true")) || (srcDGMKPending != null && srcDGMKPending.equalsIgnoreCase("true")) || (destDGMKPending != null && destDGMKPending.equalsIgnoreCase("true")))
				keyMaterialUpdateRequire = true;
		}
		
		
		debug.trace ("KLMLOCKS" ,CLASS_NAME, "updateCertificate", "acquire locks");
		//Acquire the locks needed for the update
		KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.deviceReadLock, KLMLock.keyCertWriteLock});
		try {

			//Validate the move if the certificate goes to a new device type.
			boolean move = (devTypeDst != -1 && devTypeSrc != devTypeDst);
			
			if (move) {
				validateCertMove(user, oldCert, devTypeDst);
			}

			//Proceed with update
			try {
				updateCert(uuid, certTemplate, keyMaterialUpdateRequire);
			} catch (KLMException ex) {
				this.auditFailure("modifyCertificateMetaData", oldCert.getAlias(), oldCert.getKeyStoreName(), ex);
				throw ex;
			}		
		} finally {
			debug.trace("KLMLOCKS" ,CLASS_NAME, "updateCertificate", "release locks");
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock});
				
		}		
		this.auditSuccess("modifyCertificateMetaData", oldCert.getAlias(), oldCert.getKeyStoreName());

		debug.serviceExit("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)");
		return;
	}
	
}
