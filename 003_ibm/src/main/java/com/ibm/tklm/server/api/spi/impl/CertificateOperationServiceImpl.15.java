package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Certificate queries gated by device-type permissions. Each method first settles which device
 * types the user may list, then searches the data store with exactly those types.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private AuthorizationService authService;

	/**
	 * Creates a trusted truststore entry for the instance and alias only when none exists.
	 */
	private void insertAgentTruststoreCertificate(String instId, String alias, X509Certificate cert) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "insertAgentTruststoreCertificate(String, String, X509Certificate)");
		
		// An existing entry for this instance and alias is kept as is. Its certificate is neither
		// compared nor replaced.
		TrustoreEntry trustore = APIUtil.getDataStore().getAgentTrustoreEntryForInstanceWithAlias(instId, alias);
		
		// if trustore has not been created - create for a new agent
		if (trustore == null) {
			debug.trace("KLMLOCKS", CLASS_NAME, "insertAgentTruststoreCertificate", "creating truststore entry.");
			trustore = new TrustoreEntry();
			trustore.setAliasName(alias);
			trustore.setCert(cert);
			trustore.setInstanceId(instId);
			// New agent entries are always stored as trusted.
			trustore.setTrusted(true);
			APIUtil.getDataStore().createAgentTruststoreEntry(trustore);
			debug.trace("KLMLOCKS", CLASS_NAME, "insertAgentTruststoreCertificate", "successfully created truststore entry.");
		}
				
		debug.exit("klmapi", CLASS_NAME, "insertAgentTruststoreCertificate(String, String, X509Certificate)");

	}

	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify, String deviceType)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");
		
		Collection<String> deviceTypeCol = new ArrayList<String>();
		// Only null selects the all-accessible path. An empty string is treated as a device type
		// name and permission-checked like any other.
		if (deviceType != null) {
			String devTypeStr = deviceType;
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(devTypeStr);
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			// The named type is permission-checked before it is added to the search.
			authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
			deviceTypeCol.add(devTypeStr);
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				// Callers get null, not an empty list, when the user may list no device type.
				return null;
			} else {
				Iterator it = resources.iterator();
			    while (it.hasNext()) {
				     // Every resource returned for Certificate_List is cast to
				     // KLMDeviceTypeObject. Any other resource type would throw
				     // ClassCastException.
				     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
				     deviceTypeCol.add(temp.getDeviceType().getName());
			    }
			}
		}
		Date startDate = new Date();
		// Example: days = 30 gives 30 × 86,400,000 = 2,592,000,000 ms past now. The
		// multiplications up to ×60 are done in int and only ×1000L widens to long, so days must
		// stay below 24,855.
		Date endDate = new Date(startDate.getTime() + days*24*60*60*1000L);
		// The list from getDeviceTypeList replaces the collected names and is what the search
		// actually uses.
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);
		// Only the end date is passed; the start is null. The fixed 1000 caps the number of rows
		// returned.
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null, endDate, owner, notify, 1000, deviceTypes);
	}
	
	/**
	 * Same permission and date rules as the unpaged form. Paging, sorting, filtering and counting
	 * are passed through to the data store.
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify, String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String, int, String, Map, boolean, CountHolder )");
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {
			String devTypeStr = deviceType;
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(devTypeStr);
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
			deviceTypeCol.add(devTypeStr);
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			} else {
				Iterator it = resources.iterator();
			    while (it.hasNext()) {
				     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
				     deviceTypeCol.add(temp.getDeviceType().getName());
			    }
			}
		}
		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days*24*60*60*1000L);
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);
		// count replaces the fixed 1000 used by the unpaged form.
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null, endDate, owner, notify, count, deviceTypes, offset, sortCol, filters, needCount, cntHolder);
	}		
	
	
	/**
	 * Return the list of certificates that about to expire and using
	 * the following search criteria
	 * @return List<KLMCertificate> - a list of certificates about to expire
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify, String[] deviceTypes)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceTypes != null) {
		    // Each requested type is checked in array order. An empty array skips every check and
		    // searches with whatever getDeviceTypeList returns for an empty collection.
		    for (int i = 0; i < deviceTypes.length; i++) {
		        KLMDeviceType dType = new KLMDeviceType();
		        dType.setName(deviceTypes[i]);
		        KLMResource res = new KLMDeviceTypeObject(dType);
		        authService.checkPermission(user, KLMOperation.Certificate_List, res);
		        deviceTypeCol.add(deviceTypes[i]);
		    }
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			// As in the single-type form, no accessible resources returns null.
			if (resources == null || resources.isEmpty()) return null;
			else {
				Iterator it = resources.iterator();
			    while (it.hasNext()) {
			    	 KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				     deviceTypeCol.add(temp.getDeviceType().getName());
			    }
			}
		}
		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days*24*60*60*1000L);
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null, endDate, owner, notify, 1000, deviceTypesArray);
	}

	/**
	 * Same rules as the unpaged array form. offset, count, sortCol, filters, needCount and
	 * cntHolder go straight to the data store.
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user
			, int days, String owner, Integer notify, String[] deviceTypes, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
	throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");	
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceTypes != null) {
			for (int i = 0; i < deviceTypes.length; i++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setName(deviceTypes[i]);
				KLMResource res = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user, KLMOperation.Certificate_List, res);
				deviceTypeCol.add(deviceTypes[i]);
			}
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) return null;
			else {
				Iterator it = resources.iterator();
			    while (it.hasNext()) {
			    	 KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				     deviceTypeCol.add(temp.getDeviceType().getName());
			    }
			}
		}
		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days*24*60*60*1000L);
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null, endDate, owner, notify, count, deviceTypesArray, offset, sortCol, filters, needCount, cntHolder);
	}	
	   
	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate certTemplate)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
        
		// certTemplate must not be null. Without a UUID, device types are checked before
		// searching. With a UUID, the check waits until the stored certificate's types are known.
		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();	
			// A template that names device types is checked type by type. A null or empty list
			// falls back to every type the user may list.
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId((Integer)it.next());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_List, res);
				}
			} else { 
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "device type is not set");
				Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "get the list of accessible device types " + resources);
				// No accessible device types yields null rather than an empty collection, and this
				// return happens before the try block.
				if (resources == null || resources.isEmpty()) return null;
				else {
					devTypeList = new ArrayList<Integer>();
					Iterator it = resources.iterator();
				    while (it.hasNext()) {
					     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
					     // Ids here are instance ids, unlike getToBeExpiredCertificates, which
					     // collects device type names.
					     devTypeList.add(temp.getDeviceType().getInstanceId());
				    }
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "set device types in cert template " + devTypeList);
				}
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			// The resolved ids are written back into the caller's template, so the template passed
			// in is changed by this call.
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore().searchCertificatesMetaWithPrivateKey(certTemplate, null);
			
			// A null from the data store becomes an empty list. The UUID branch below therefore
			// sees either a hit or an empty result, never null.
			if (result == null)
				result = new ArrayList<KLMCertificate>(0);
			
			// With a UUID, the search runs before any permission check. Access is then judged only
			// by the device types of the first certificate returned.
			if (certTemplate.getUUID() != null) {
				if (result != null && !result.isEmpty()) {
					KLMCertificate cer = result.iterator().next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							// Unboxing a null id here would throw NullPointerException.
							int devType = (Integer)it.next();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "this KLMCert has no device type");
				    // A UUID that matched nothing is checked against DestroyedObj_List with no
				    // resource, not against a device type.
				    authService.checkPermission(user, KLMOperation.DestroyedObj_List, null);
				}
			}
			
			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}	

	/**
	 * Same permission rules as the two-argument form. offSet and numRecords only bound the data
	 * store search.
	 */
	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate certTemplate, int offSet, int numRecords)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
        
		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();	
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId((Integer)it.next());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_List, res);
				}
			} else { 
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "device type is not set");
				Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) return null;
				else {
					devTypeList = new ArrayList<Integer>();
					Iterator it = resources.iterator();
				    while (it.hasNext()) {
					     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
					     devTypeList.add(temp.getDeviceType().getInstanceId());
				    }
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "set device types in cert template " + devTypeList);
				}
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore().searchCertificatesMetaWithPrivateKey(certTemplate, null, offSet, numRecords);
			
			if (result == null)
				result = new ArrayList<KLMCertificate>(0);
			
			if (certTemplate.getUUID() != null) {
				if (result != null && !result.isEmpty()) {
					KLMCertificate cer = result.iterator().next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = (Integer)it.next();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "this KLMCert has no device type");
				    authService.checkPermission(user, KLMOperation.DestroyedObj_List, null);
				}
			}
			
			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}	
	
  /**
   * Same permission rules as the two-argument form. Paging, sorting, filters and counting are
   * delegated to the data store.
   */
  @Override
  public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate certTemplate, int offSet, int numRecords, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
	throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
        
		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();	
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId((Integer)it.next());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_List, res);
				}
			} else { 
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "device type is not set");
				Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) return null;
				else {
					devTypeList = new ArrayList<Integer>();
					Iterator it = resources.iterator();
				    while (it.hasNext()) {
					     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
					     devTypeList.add(temp.getDeviceType().getInstanceId());
				    }
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "set device types in cert template " + devTypeList);
				}
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore().searchCertificatesMetaWithPrivateKey(certTemplate, null, offSet, numRecords, sortCol, filters, needCount, cntHolder);
			
			if (result == null)
				result = new ArrayList<KLMCertificate>(0);
			
			if (certTemplate.getUUID() != null) {
				if (result != null && !result.isEmpty()) {
					KLMCertificate cer = result.iterator().next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = (Integer)it.next();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "this KLMCert has no device type");
				    authService.checkPermission(user, KLMOperation.DestroyedObj_List, null);
				}
			}
			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}	
}
