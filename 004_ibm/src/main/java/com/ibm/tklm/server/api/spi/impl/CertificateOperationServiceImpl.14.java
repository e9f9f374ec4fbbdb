package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private final static String CLASS_NAME = CertificateOperationServiceImpl.class
			.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private AuthorizationService authService;

	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user,
			int days, String owner, Integer notify, String deviceType)
			throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {

			String devTypeStr = deviceType;
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(devTypeStr);
			KLMResource res = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_List,
					res);
			deviceTypeCol.add(devTypeStr);
		} else {
			Collection<KLMResource> resources = authService
					.getAccessibleResources(user,
							KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			}
			Iterator it = resources.iterator();
			while (it.hasNext()) {
				KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				deviceTypeCol.add(temp.getDeviceType().getName());
			}
		}

		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + (days * 24 * 60 * 60 * 1000L));

		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);

		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null,
				endDate, owner, notify, 1000,
				deviceTypes);
	}

	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user,
			int days, String owner, Integer notify, String deviceType,
			int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String, int, String, Map, boolean, CountHolder )");
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {
			String devTypeStr = deviceType;
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(devTypeStr);
			KLMResource res = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_List,
					res);
			deviceTypeCol.add(devTypeStr);
		} else {
			Collection<KLMResource> resources = authService
					.getAccessibleResources(user,
							KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			}
			Iterator it = resources.iterator();
			while (it.hasNext()) {
				KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				deviceTypeCol.add(temp.getDeviceType().getName());
			}
		}

		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + (days * 24 * 60 * 60 * 1000L));

		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);

		return APIUtil.getDataStore().searchToBeExpiredCertificates(null,
				endDate, owner, notify, count, deviceTypes, offset, sortCol,
				filters, needCount, cntHolder);
	}

	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user,
			int days, String owner, Integer notify, String[] deviceTypes)
			throws KLMException {

		debug.entry("klmapi", CLASS_NAME,
				"getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");

		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceTypes != null) {
			for (int i = 0; i < deviceTypes.length; i++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setName(deviceTypes[i]);
				KLMResource res = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user,
						KLMOperation.Certificate_List, res);
				deviceTypeCol.add(deviceTypes[i]);
			}
		} else {
			Collection<KLMResource> resources = authService
					.getAccessibleResources(user,
							KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			}
			Iterator it = resources.iterator();
			while (it.hasNext()) {
				KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				deviceTypeCol.add(temp.getDeviceType().getName());
			}
		}

		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days * 24 * 60 * 60
				* 1000L);

		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);

		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);

		return APIUtil.getDataStore().searchToBeExpiredCertificates(null,
				endDate, owner, notify, 1000,
				deviceTypesArray);
	}

	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user,
			int days, String owner, Integer notify, String[] deviceTypes,
			int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");

		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceTypes != null) {
			for (int i = 0; i < deviceTypes.length; i++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setName(deviceTypes[i]);
				KLMResource res = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user,
						KLMOperation.Certificate_List, res);
				deviceTypeCol.add(deviceTypes[i]);
			}
		} else {
			Collection<KLMResource> resources = authService
					.getAccessibleResources(user,
							KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			}
			Iterator it = resources.iterator();
			while (it.hasNext()) {
				KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				deviceTypeCol.add(temp.getDeviceType().getName());
			}
		}

		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days * 24 * 60 * 60
				* 1000L);

		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);

		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);

		return APIUtil.getDataStore().searchToBeExpiredCertificates(null,
				endDate, owner, notify, count, deviceTypesArray, offset,
				sortCol, filters, needCount, cntHolder);
	}

	/**
	 * Searches certificates whose metadata indicates an associated private
	 * key.
	 */
	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(
			KLMUserSession user, KLMCertificate certTemplate)
			throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");

		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(((Integer) it.next()).intValue());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user,
							KLMOperation.Certificate_List, res);
				}
			} else {
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"device type is not set");
				Collection<KLMResource> resources = authService
						.getAccessibleResources(user,
								KLMOperation.Certificate_List);
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) {
					return null;
				}
				devTypeList = new ArrayList<Integer>();
				Iterator it = resources.iterator();
				while (it.hasNext()) {
					KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
					devTypeList.add(Integer.valueOf(temp.getDeviceType()
							.getInstanceId()));
				}
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"set device types in cert template " + devTypeList);
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore()
					.searchCertificatesMetaWithPrivateKey(certTemplate, null);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
			if (certTemplate.getUUID() != null) {
				if ((result != null) && (!result.isEmpty())) {
					KLMCertificate cer = (KLMCertificate) result.iterator()
							.next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = ((Integer) it.next()).intValue();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(
									dType);
							authService.checkPermission(user,
									KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
					debug.trace(
							"klmapi",
							CLASS_NAME,
							"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
							"this KLMCert has no device type");
					authService.checkPermission(user,
							KLMOperation.DestroyedObj_List, null);
				}
			}

			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace(
					"klmapi",
					CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
					ex);
			throw ex;
		} finally {
			debug.exit("klmapi", CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}

	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(
			KLMUserSession user, KLMCertificate certTemplate, int offSet,
			int numRecords) throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");

		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(((Integer) it.next()).intValue());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user,
							KLMOperation.Certificate_List, res);
				}
			} else {
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"device type is not set");
				Collection<KLMResource> resources = authService
						.getAccessibleResources(user,
								KLMOperation.Certificate_List);
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) {
					return null;
				}
				devTypeList = new ArrayList<Integer>();
				Iterator it = resources.iterator();
				while (it.hasNext()) {
					KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
					devTypeList.add(Integer.valueOf(temp.getDeviceType()
							.getInstanceId()));
				}
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"set device types in cert template " + devTypeList);
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore()
					.searchCertificatesMetaWithPrivateKey(certTemplate, null,
							offSet, numRecords);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
			if (certTemplate.getUUID() != null) {
				if ((result != null) && (!result.isEmpty())) {
					KLMCertificate cer = (KLMCertificate) result.iterator()
							.next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = ((Integer) it.next()).intValue();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(
									dType);
							authService.checkPermission(user,
									KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
					debug.trace(
							"klmapi",
							CLASS_NAME,
							"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
							"this KLMCert has no device type");
					authService.checkPermission(user,
							KLMOperation.DestroyedObj_List, null);
				}
			}

			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace(
					"klmapi",
					CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
					ex);
			throw ex;
		} finally {
			debug.exit("klmapi", CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}

	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(
			KLMUserSession user, KLMCertificate certTemplate, int offSet,
			int numRecords, String sortCol, Map<String, String> filters,
			boolean needCount, CountHolder cntHolder) throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");

		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(((Integer) it.next()).intValue());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user,
							KLMOperation.Certificate_List, res);
				}
			} else {
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"device type is not set");
				Collection<KLMResource> resources = authService
						.getAccessibleResources(user,
								KLMOperation.Certificate_List);
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) {
					return null;
				}
				devTypeList = new ArrayList<Integer>();
				Iterator it = resources.iterator();
				while (it.hasNext()) {
					KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
					devTypeList.add(Integer.valueOf(temp.getDeviceType()
							.getInstanceId()));
				}
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"set device types in cert template " + devTypeList);
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore()
					.searchCertificatesMetaWithPrivateKey(certTemplate, null,
							offSet, numRecords, sortCol, filters, needCount,
							cntHolder);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
			if (certTemplate.getUUID() != null) {
				if ((result != null) && (!result.isEmpty())) {
					KLMCertificate cer = (KLMCertificate) result.iterator()
							.next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = ((Integer) it.next()).intValue();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(
									dType);
							authService.checkPermission(user,
									KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
					debug.trace(
							"klmapi",
							CLASS_NAME,
							"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
							"this KLMCert has no device type");
					authService.checkPermission(user,
							KLMOperation.DestroyedObj_List, null);
				}
			}

			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace(
					"klmapi",
					CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
					ex);
			throw ex;
		} finally {
			debug.exit("klmapi", CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}

	@Override
	public Collection<KLMCertificate> searchByFilter(KLMUserSession user,
			TklmSearchParameters searchParams) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "searchByFilter()");

		try {

			DataStoreLocal dataStore = APIUtil.getDataStore();

			Collection<KLMCertificate> result = dataStore
					.searchCertificatesByFilter(searchParams);

			return result;
		} catch (KLMException e) {

			debug.exit("klmapi", CLASS_NAME, "searchByFilter",
					"Error searching for certificates: " + e.getMessage());

			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, "searchByFilter()");

		}

	}

	@Override
	public int countDevicesReferencingCert(KLMUserSession user,
			KLMCertificate certTemplate) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "countDevicesReferencingCert()");

		authService.checkPermission(user, KLMOperation.CountReference, null);

		try {
			int result = 0;

			 String certAlias = certTemplate.getAlias();
			 debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "certUUID: " + certAlias);
			 int deviceTypeId = certTemplate.getDeviceType();
			 debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "devTypeID: " + deviceTypeId);

			DataStoreLocal dataStore = APIUtil.getDataStore();

			result = dataStore.countDevicesReferencingCertificate(certAlias, deviceTypeId);

			debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "result from DAO: " + result);

			return result;
		} catch (KLMException e) {

			debug.exit("klmapi", CLASS_NAME, "countDevicesReferencingCert",
					"Error searching devices for certificates: " + e.getMessage());

			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, "countDevicesReferencingCert()");

		}

	}
	  @Override
	  public void createKeyStoreEntryMetaData(String alias, String entryType, String keyStoreName,  String usage)
		      throws KLMException
		  {

			    debug.entry("klmapi", CLASS_NAME, "createKeyStoreEntryMetaData");


		  }
	private KLMTemplate[] getPrivateKeyTemplates(String usage)
			  throws KLMException
			  {
			    APIUtil.validatePrivateKeyUsage(usage);
			    KLMTemplate[] templates = new KLMTemplate[2];

			    TemplateService templateService = ServiceFactory.getTemplateService();

			    templates[0] = (KLMKeyTemplate)templateService.getTemplate(
			      "KLM_KEY_METADATA_DEFAULTS");
			    templates[1] = (KLMCertificateTemplate)templateService.getTemplate(
			      "KLM_CERTIFICATE_METADATA_DEFAULTS");
			    return templates;
			  }
}
