package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.LeaseTime;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.kmip.KMIPCheckException;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPHeader;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.KMIPTKLMSessionContext;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialValue;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ReplicationService;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import java.security.PrivilegedActionException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KMIPService implements KMIPv11ServiceInterface{
	
	private static  String CLASS_NAME = KMIPService.class.getName();
	protected static KMSDebug debug = KMSDebug.getInstance();
	protected static MultiMasterService multiMasterService; 
	protected static ReplicationService replicationService; 
	private static PropertyResource tpr;
	private static int leaseSeconds;
	private static Config config;
	protected static com.ibm.tklm.server.api.KMIPService service;

	private String getClusterName() throws KMIPException {
		String methodName = "getClusterName()";
		debug.entry("server", CLASS_NAME, methodName);
		try {
			// Any KLMException is reported as reason 256 with CTGKM3488E.
			return multiMasterService.getClusterName(null);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			debug.exit("server", CLASS_NAME, methodName);
			throw new KMIPException(256, tpr.getString("CTGKM3488E"));
		}
	}

	private String getServerHadrStatus() throws KMIPException {
		String methodName = "getServerHadrStatus()";
		debug.entry("server", CLASS_NAME, methodName);
		// Stays -2 when calculatedHADRStatus is absent or empty.
		int hadrCode = -2;
		String statusValues;
		try {
			Map<String, String> individualStatus = multiMasterService.getClusterInstancesHADRStatus();
			String calculatedHADRConnectionStatus = (String) individualStatus.get("calculatedHADRStatus");
			if ((calculatedHADRConnectionStatus != null) && (!calculatedHADRConnectionStatus.isEmpty())) {
				hadrCode = Integer.parseInt(calculatedHADRConnectionStatus);
			}
			Set keySet = individualStatus.keySet();
			Iterator itrKeySet = keySet.iterator();
			StringBuilder stringBuilder = new StringBuilder();
			int count = individualStatus.size();
			while (itrKeySet.hasNext()) {
				Object nextValue = itrKeySet.next();
				if (!nextValue.toString().equalsIgnoreCase("calculatedHADRStatus")) {
					debug.trace("kmipserver", CLASS_NAME, methodName, "key : value => " + nextValue + " : "
							+ individualStatus.get(nextValue));
					String value = individualStatus.get(nextValue);
					if (value.equalsIgnoreCase("NOT_AVAILABLE"))
						value = "DISCONNECTED";
					else {
						// Drops the first character of each instance status before it is reported.
						value = value.substring(1);
					}
					stringBuilder.append(nextValue + ":" + value);
					// The calculatedHADRStatus entry is skipped without decrementing count, so
					// when it is in the map no comma follows the last instance. With three
					// instances plus that entry, size is 4 and commas are written at counts 4 and
					// 3 but not at 2.
					if (count > 2)
						stringBuilder.append(",");
					count--;
				}
			}
			// Zero is reported unchanged and any other code has its sign flipped, so a parsed "3"
			// is reported as -3 and the -2 default is reported as 2.
			String hadrStatusCode = " HADR_STATUS_CODE=" + (hadrCode == 0 ? hadrCode : -hadrCode);
			stringBuilder.append(hadrStatusCode);
			statusValues = stringBuilder.toString();
			statusValues.trim();
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			debug.exit("server", CLASS_NAME, methodName);
			throw new KMIPException(256, tpr.getString("CTGKM3488E"));
		}
		debug.exit("server", CLASS_NAME, methodName);
		return statusValues;
	}

	private String getServerReplicationStatus() throws KMIPException {
		String methodName = "getServerReplicationStatus()";
		debug.entry("server", CLASS_NAME, methodName);
		String status = null;

		try {
			Boolean isReplicationTaskStarted = replicationService.getReplicationStatus();
			// A null replication status is reported as stopped.
			if ((isReplicationTaskStarted == null) || (!(isReplicationTaskStarted.booleanValue()))) {
				status = "stopped";
			} else {
				status = "started";
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, methodName, e);
			debug.exit("server", CLASS_NAME, methodName);
			throw new KMIPException(256, tpr.getString("CTGKM3488E"));
		}

		debug.exit("server", CLASS_NAME, methodName, "Status returned:" + status);
		return status;
	}

	private int getTimeout() {
		int timeout = 5;
		try {
			Object value = config.get("KMIPListener.ssl.timeout");
			if (value != null) {
				// Falls back to 5 when the value is absent, negative or not a number.
				Integer val = new Integer(((String) value).trim());
				if (val.intValue() < 0)
					timeout = 5;
				else
					timeout = val.intValue();
			} else {
				timeout = 5;
			}
		} catch (Exception e) {
			timeout = 5;
		}
		return timeout;
	}
	protected void rejectCriticalMessageExtension(KMIPSessionContext context,
            KMIPMessageExtension ext) throws KMIPException {
        // Only a critical extension is rejected, with reason 8. Non-critical or null extensions
        // are ignored.
        if(ext != null && ext.getCriticalityIndicator()) {
            throw new KMIPException(8,
            tpr.getString("CTGKM1507E") + " critical message extension");
        }
    }

	@Override
	public void startTransaction(KMIPSessionContext context)
			throws KMIPException {
		checkDeviceInformation(context);
	}

	private void checkDeviceInformation(KMIPSessionContext context)
			throws KMIPException {
		final String METHOD = "checkDeviceInformation";
		debug.entry("kmipserver", CLASS_NAME, METHOD);
		TKLMDeviceMediaInformation dmi = ((KMIPTKLMSessionContext) context)
				.getDeviceMediaInformation();
		// Without device metadata no key-serving check is made and the transaction proceeds.
		if ((dmi != null) && (dmi.getDeviceMetadata() != null)) {
			KMIPUserSession usrContext = new KMIPUserSession();
			DeviceMetadata dm = dmi.getDeviceMetadata();
			debug.trace("kmipserver", CLASS_NAME, METHOD, dm.toString());
			usrContext.setCreds(dm);
			int result = APIUtil.getKeyServingStatus(usrContext, this,
					dm.getDeviceGroup(), dm.getDeviceSerialNumber(),
					dm.getWorldWideName(), dm.getDeviceText(),
					dm.getMachineID(), dm.getMachineText());
			// A nonzero status rejects the transaction. Status 1 and status 4 each map to their
			// own code with CTGKM1533E; any other status maps to -2147483646 with CTGKM1534E.
			if (result != 0) {
				if (result == 4) {
					throw new KMIPException(-2147483643, tpr.getString("CTGKM1533E"));					
				} 
				if (result == 4) {
					throw new KMIPException(-2147483642, tpr.getString("CTGKM1533E"));					
				} 
				if (result == 1) {
					throw new KMIPException(-2147483647, tpr.getString("CTGKM1533E"));					
				}
				throw new KMIPException(
						-2147483646,
						tpr.getString("CTGKM1534E"));
			}
			debug.trace("kmipserver", CLASS_NAME, METHOD,
					"result is OK");
		}
		debug.exit("kmipserver", CLASS_NAME, METHOD);
	}

	protected boolean pocCheckCredential(KMIPCredentialValue expected,
			KMIPCredential received) throws KMIPException {
		if (received == null) {
			return false;
		}
		// Only credential types 1 and 2 are compared; any other type, or a null credential,
		// returns false.
		if ((received.getType() == 1)
				|| (received.getType() == 2)) {
			KMIPCredentialValue recCl = (KMIPCredentialValue) received
					.getValue();
			return expected.equals(recCl);
		}

		return false;
	}

	protected int compareToCurrentVersion(int currentMajor, int currentMinor,
			KMIPSessionContext context) throws KMIPException {
		String errMsg = "";
		if (context != null) {
			KMIPHeader header = context.getHeader();
			if (header != null) {
				KMIPProtocolVersion version = header.getProtocolVersion();
				if (version != null) {
					int reqMajor = version.getMajor().intValue();
					int reqMinor = version.getMinor().intValue();
					// Major differences return ±2 and minor differences ±1. The sign follows the
					// request, so a 1.2 request against current 1.4 gives -1.
					if (reqMajor < currentMajor) {
						return -2;
					}
					if (reqMajor > currentMajor) {
						return 2;
					}

					if (reqMinor < currentMinor) {
						return -1;
					}
					if (reqMinor > currentMinor) {
						return 1;
					}

					return 0;
				}

				errMsg = " (version is null)";
			} else {
				errMsg = " (header is null)";
			}
		} else {
			errMsg = " (context is null)";
		}
		// A null context, header or version is reported with reason 256, with the missing part in
		// the message.
		throw new KMIPException(256,
				MessageFormat.format("Unable to determine protocol version{0}",
						new Object[] { errMsg }));
	}

	protected boolean isVersion10(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 0, context) == 0);
	}

	protected boolean isVersion11(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 1, context) == 0);
	}

	protected boolean isVersion12(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 2, context) == 0);
	}

	protected boolean isVersion13(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 3, context) == 0);
	}

	protected boolean isVersion14(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(1, 4, context) == 0);
	}

	protected boolean isVersion20(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(2, 0, context) == 0);
	}

	protected boolean isVersion21(KMIPSessionContext context)
			throws KMIPException {
		return (compareToCurrentVersion(2, 1, context) == 0);
	}

	/**
	 * Only an exact 1.0 request counts as supported.
	 */
	public boolean isVersionSupported(KMIPSessionContext context, KMIPMessage req)
			throws KMIPException {
		return isVersion10(context);
	}

	protected void checkVersion(KMIPSessionContext context, int localMajor,
			int localMinor) throws KMIPException {
		KMIPProtocolVersion ver = context.getHeader().getProtocolVersion();
		// Throws reason 5 only when Utilities.compareVersion returns 1 for the local version
		// against the request.
		if (1 == Utilities.compareVersion(localMajor, localMinor, ver
				.getMajor().intValue(), ver.getMinor().intValue()))
			throw new KMIPException(
					5,
					"Requested operation not supported in KMIP version indicated in client request");
	}

	private static boolean contains(
			ArrayList<KMIPProtocolVersion> candidates,
			KMIPProtocolVersion supported) {
		String methodName = "contains";
		// A null target throws. A null or empty list returns false.
		if (supported == null) {
			throw new NullPointerException(
					"Supported version to look for is null");
		}
		if ((candidates == null) || (candidates.size() == 0)) {
			debug.trace("kmipserver", CLASS_NAME, methodName,
					"List of candidate versions is null or empty");
			return false;
		}
		for (int i = 0; i < candidates.size(); i++) {
			if (supported.equals(candidates.get(i))) {
				return true;
			}
		}

		return false;
	}

	protected KMIPUserSession fillInKMIPUserSession(KMIPSessionContext context)
			throws KMIPException {
		String methodName = "fillInKMIPUserSession";
		debug.entry("kmipserver", CLASS_NAME, methodName);

		// Throws ClassCastException for contexts that are not KMIPTKLMSessionContext.
		TKLMDeviceMediaInformation dmi = ((KMIPTKLMSessionContext) context)
				.getDeviceMediaInformation();
		ThumbCredential thumb = ((KMIPTKLMSessionContext) context)
				.getThumbThing();
		KMIPUserSession usrContext = new KMIPUserSession();
		// The certificate UUID is set only when client identification is present.
		if (context.getClientIdentification() != null)
			usrContext.setCertUUID(context.getClientIdentification()
					.getCertUUID());
		// Device metadata takes precedence over the thumb credential. With neither, the session
		// has no credentials.
		if ((dmi != null) && (dmi.getDeviceMetadata() != null)) {
			debug.trace("kmipserver", CLASS_NAME, methodName,
					"setting devicemetadata as cred");
			DeviceMetadata dm = dmi.getDeviceMetadata();
			usrContext.setCreds(dm);
		} else if (thumb != null) {
			debug.trace("kmipserver", CLASS_NAME, methodName,
					"setting cred as cert");
			usrContext.setCreds(thumb.getValueAsString());
		} else {
			debug.trace("kmipserver", CLASS_NAME, methodName,
					"Warning:client cert is not supplied.");
		}

		debug.exit("kmipserver", CLASS_NAME, methodName);
		return usrContext;
	}

	private DeviceMetadata getDeviceMetadataFromContext(
			KMIPSessionContext context) {
		TKLMDeviceMediaInformation dmi = ((KMIPTKLMSessionContext) context)
				.getDeviceMediaInformation();
		if ((dmi != null) && (dmi.getDeviceMetadata() != null)) {
			return dmi.getDeviceMetadata();
		}
		// Never returns null. An empty DeviceMetadata is used when the context has none.
		return new DeviceMetadata();
	}

	@Override
	public void endTransaction(KMIPSessionContext context,
			KMIPMessage response) {
	}

	private KMIPException noOutstandingOperationException() {
        return new KMIPException(1,
        "No outstanding operation with the specified Asynchronous Correlation Value exists");
    }

    /**
     * After the extension check this always throws reason 1.
     */
    @Override
    public CheckResponse check(byte[] asyncCorrelationValue,
            KMIPSessionContext context,
            KMIPMessageExtension ext) throws KMIPPendingException,
    KMIPCheckException, KMIPException {
        rejectCriticalMessageExtension(context, ext);
        throw noOutstandingOperationException();
    }

	@Override
	public CheckResponse check(String uuid, Long currentCount, Integer usageMask,
			Integer leaseTime, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPPendingException,
			KMIPCheckException, KMIPException {
		final String METHOD = "check";
		debug.entry("kmipserver", CLASS_NAME, METHOD, new Object[] {
				currentCount, usageMask, leaseTime });
		rejectCriticalMessageExtension(context, ext);
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			KMIPObject kobject = service.getInternalObject(uuid, usrSession,
					KLMOperation.KMIP_Check);
			debug.trace("kmipserver",CLASS_NAME, METHOD, kobject.toString());
			boolean allOk = true;
			Long koCurrentCount = null;
			Integer koUsage = null;
			Integer koLease = null;
			LeaseTime lt = null;

			// A null or non-positive count skips this check and is echoed back unchanged.
			if ((currentCount != null) && (currentCount.longValue() > 0L)) {
				UsageLimits ulimits = kobject.getUsageLimits();
				if (ulimits == null) {
					koCurrentCount = Long.valueOf(0L);
				} else {
					UsageLimits.UsageLimitsValue v = (UsageLimits.UsageLimitsValue) ulimits
							.getValue();
					koCurrentCount = v.getCurrent();
					if (koCurrentCount == null) {
						throw new KMIPException(
								7,
								tpr.getString("CTGKM1508E")
										+ " usage limits byte count : null");
					}
				}
				debug.trace("kmipserver",CLASS_NAME, METHOD, "kmipobject current count:" +koCurrentCount.intValue());
				// Fails when more uses are asked for than the object reports as current. Missing
				// usage limits count as 0, so any positive request fails.
				if (currentCount.compareTo(koCurrentCount) > 0) {
					allOk = false;
					debug.trace("kmipserver",CLASS_NAME, METHOD, "available Count is less than asked for");
				} else {
					// Each check that passes nulls both its request value and the object value, so
					// the response carries only the criteria that failed.
					koCurrentCount = null;
					currentCount = null;
				}
			}
			if (usageMask != null) {
				UsageMask umask = kobject.getUsageMask();
				if (umask != null) {
					koUsage = ((UsageMask.UsageMaskValue) umask.getValue())
							.getIntValue();
				}
				// Every requested bit must be set in the object's mask. Request 0b0101 against
				// 0b0111 passes; 0b1001 fails. A missing mask fails any request.
				if ((koUsage == null)
						|| (usageMask.intValue() != (usageMask.intValue() & koUsage
								.intValue()))) {
					allOk = false;
					debug.trace("kmipserver",CLASS_NAME, METHOD, "Error:mismatch on UsageMask");
				} else {
					koUsage = null;
					usageMask = null;
				}
			}
			if (leaseTime != null) {
				lt = kobject.getLeaseTime();
				if (lt != null) {
					koLease = ((LeaseTime.LeaseTimeValue) lt.getValue())
							.getValue();
					// An object lease of 0 puts no limit on the requested lease time.
					if ((koLease.intValue() != 0)
							&& (leaseTime.intValue() > koLease.intValue())) {
						allOk = false;
						debug.trace("kmipserver",CLASS_NAME, METHOD,
								"Error:available lease time is less than requested");
					} else {
						koLease = null;
						leaseTime = null;
					}
				} else {
					// Without a lease attribute on the object, the static leaseSeconds is the
					// limit.
					koLease = Integer.valueOf(KMIPService.leaseSeconds);
					if (leaseTime.intValue() <= koLease.intValue()) {
						koLease = null;
						leaseTime = null;
					} else {
						allOk = false;
					}
					debug.trace("kmipserver",CLASS_NAME, METHOD,
							"Error:available lease time is less than requested");
				}

			}

			if (!allOk) {
				debug.trace("kmipserver",CLASS_NAME, METHOD,
						"Error:Check failed for object with UUID " + uuid);
				// Any failed criterion clears the UUID in the response.
				uuid = null;
			}
			debug.exit("kmipserver",CLASS_NAME, METHOD, Boolean.valueOf(allOk));
			return new CheckResponse(uuid, currentCount, usageMask, leaseTime);
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "check", e);
			handleException(e);
			throw new KMIPException(
					256,
					tpr.getString("CTGKM1520E"));
		}
	}

	/**
	 * After the extension check this always throws reason 1.
	 */
	@Override
	public KMIPManagedObject get(byte[] asyncCorrelationValue,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPPendingException, KMIPException {
		rejectCriticalMessageExtension(context, ext);
		throw noOutstandingOperationException();
	}

	@Override
	public KMIPManagedObject get(String uniqueIdentification,
			Integer keyFormatType, Integer keyCompressionType,
			KMIPKeyWrappingSpecification wrappingSpec,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException {
		rejectCriticalMessageExtension(context, ext);
		final String METHOD_NAME = "get";
		KMIPManagedObject kmipManagedObject = null;
		// Compression is rejected before the OTP check and before any lookup.
		if (keyCompressionType != null) {
			throw new KMIPException(
					17,
					"Key Compression not supported");
		}
		if (isOTPKeyAccessDenied()) {
			throw new KMIPException(12, "DENIED");
		}
		try {
			KLMUserSession usrSession = fillInKMIPUserSession(context);
			KMIPObject o = service.get(uniqueIdentification, usrSession,
					Boolean.valueOf(true));
			if (o == null) {
				throw new KMIPException(1,
						tpr.getString("CTGKM1511E"));
			}
			// The extractable check comes before wrapping, but the sensitive check only applies to
			// unwrapped returns.
			if ((o.isExtractable() != null) && (!o.isExtractable().booleanValue())) {
				throw new KMIPException(23, "UNKNOWN");
			}
			if (wrappingSpec != null) {
				return getWrapped(uniqueIdentification, wrappingSpec, context, ext);
			}

			if ((o.isSensitive() != null) && (o.isSensitive().booleanValue())) {
				throw new KMIPException(22, "UNKNOWN");
			}

			kmipManagedObject = getKMIPRepresentation(o, uniqueIdentification,
					keyFormatType, context, ext);

			// The audit entry is written only after the representation has been built.
			createDeviceAuditEntry(uniqueIdentification, context);

			return kmipManagedObject;

		} catch (KMIPException e) {
			debug.trace("kmipserver",CLASS_NAME, "get", e);
			handleException(e);
			// Reasons 22 and 23 are rethrown with the message replaced by "UNKNOWN".
			if (e.getResultReason() == 22) {
				throw new KMIPException(22, "UNKNOWN");
			} else if (e.getResultReason() == 23) {
				throw new KMIPException(23, "UNKNOWN");
			}
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME, "get", e);
			handleException(e);
			throw new KMIPException(
					256,
					tpr.getString("CTGKM1520E"));
		}
		return null;
	}

	protected void createDeviceAuditEntry(String uniqueIdentification, KMIPSessionContext context)
			throws PrivilegedActionException, KLMException {
		final String METHOD_NAME = "createDeviceAuditEntry";
		// Requires client identification on the context.
		String certUUID = context.getClientIdentification().getCertUUID();
		debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "certs " + "certUUID="
				+ certUUID);
		DeviceMetadata deviceMetadata = getDeviceMetadataFromContext(context);
		createDriveAuditEntryWithKMIPClientCert(deviceMetadata,	uniqueIdentification, certUUID);
		debug.trace("logic", CLASS_NAME, METHOD_NAME, "device audit metadata successful");
	}
}
