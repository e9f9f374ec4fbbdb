/*
 * Builds each count by asking another service, fetched from ServiceFactory on every call, for a
 * collection and taking its size. getCountsAll runs all five single counts in turn and packs them
 * into a string map, so one failing count aborts the whole map. The class keeps no state. Only the
 * expiring-certificate count reads configuration, which sets the period and the device types.
 */
package com.ibm.tklm.server.api;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts of the objects waiting for the administrator: pending devices, key groups low on keys,
 * pending and expiring certificates, pending client certificates. Each count comes from the
 * service that owns the objects.
 */
public class CountService {

	/**
	 * Passed to getKeyGroups as its threshold argument; how the threshold is applied is up to the
	 * group service.
	 */
	private static final int LOW_KEY_PERCENT = 10;
	private static final int NOTIFICATION_DAYS_DEFAULT = 30;
	/**
	 * Config key used exactly as written, so the lookup depends on this spelling and case.
	 */
	private static final String CERT_VALIDATE_PROPERTY = "cert.valiDATE";
	private static final String CERT_NOTIFY_EXPIRE_IN_DAYS = "certNotifyExpireInDays";

	/**
	 * All counts, keyed as the single counts are: the name followed by "Count", the value as a string.
	 */
	public Map<String, String> getCountsAll(KLMUserSession user) throws KLMException {
		HashMap<String, String> map = new HashMap<String, String>();
		// Each int becomes its decimal string, e.g. 3 gives "3".
		map.put("PendingDeviceCount", getPendingDeviceCount(user) + "");
		map.put("LowKeyKeyGroupsCount", getLowKeyKeyGroupsCount(user) + "");
		map.put("PendingCertificatesCount", getPendingCertificatesCount(user) + "");
		map.put("ExpiringCertificatesCount", getExpiringCertificatesCount(user) + "");
		map.put("PendingClientCertCount", getPendingClientCertCount(user) + "");
		return map;
	}

	/**
	 * Pending devices and pending machine-device relationships.
	 */
	public int getPendingDeviceCount(KLMUserSession user) throws KLMException {
		PendingAutoService pendingService = ServiceFactory.getPendingAutoService();
		// Either list may come back null and then adds zero to the sum.
		return size(pendingService.listPendingDevices(user, null)) + size(pendingService.listPendingMachineDevices(user));
	}

	public int getLowKeyKeyGroupsCount(KLMUserSession user) throws KLMException {
		return size(ServiceFactory.getGroupService().getKeyGroups(user, LOW_KEY_PERCENT, null));
	}

	public int getPendingCertificatesCount(KLMUserSession user) throws KLMException {
		KLMCertificate filter = new KLMCertificate();
		filter.setPending(true);
		return size(ServiceFactory.getCertOperationService().searchCertificates(user, filter));
	}

	/**
	 * Certificates that expire within the notification period and are to be notified. Unless
	 * certificate validation is on, only the SSL and SPIKE device types are looked at.
	 */
	public int getExpiringCertificatesCount(KLMUserSession user) throws KLMException {
		ConfigService configService = ServiceFactory.getConfigService();
		CertificateOperationService certService = ServiceFactory.getCertOperationService();
		int days = NOTIFICATION_DAYS_DEFAULT;
		String notificationDays = (String) configService.getConfigEntry(user, CERT_NOTIFY_EXPIRE_IN_DAYS, null);
		// A missing or blank value keeps 30, "45" gives 45, and "abc" falls back to 30. The blank
		// test trims but parseInt does not, so " 45" passes the test, throws, and also ends at 30.
		if (notificationDays != null && notificationDays.trim().length() > 0) {
			try {
				days = Integer.parseInt(notificationDays);
			} catch (NumberFormatException e) {
				days = NOTIFICATION_DAYS_DEFAULT;
			}
		}
		String certValidate = (String) configService.getConfigEntry(user, CERT_VALIDATE_PROPERTY, null);
		// Only the string true, in any case such as "TRUE", selects the search without a
		// device-type filter. Any other value, or none, uses the list below.
		if (certValidate != null && certValidate.equalsIgnoreCase("true")) {
			// The (String) null cast picks the overload whose last parameter is a single String
			// rather than the String array.
			return size(certService.getToBeExpiredCertificates(user, days, null, KLMCertificate.ToNotify, (String) null));
		}
		String[] deviceTypes = { KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName(),
				KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName(),
				KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName(),
				KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName() };
		return size(certService.getToBeExpiredCertificates(user, days, null, KLMCertificate.ToNotify, deviceTypes));
	}

	public int getPendingClientCertCount(KLMUserSession user) throws KLMException {
		return size(ServiceFactory.getConfigService().listPendingClientCertificates(user, null));
	}

	/**
	 * Lets a provider return null for "nothing found" without causing a NullPointerException here.
	 */
	private static int size(Collection<?> objects) {
		return objects == null ? 0 : objects.size();
	}
}
