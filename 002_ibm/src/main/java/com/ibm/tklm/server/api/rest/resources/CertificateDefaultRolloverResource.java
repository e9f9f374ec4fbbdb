/*
 * Manages scheduled rollovers of the system default and partner default certificates for device
 * types in the TS3592 base family. POST validates usage, alias, default type and effective date,
 * then adds one or two rollover records through ConfigService. GET lists both rollover kinds for a
 * usage, looks up each target certificate's alias through CertificateOperationService, and applies
 * optional UUID and name filters. DELETE removes a rollover by UUID. Every endpoint authenticates
 * first; input errors answer 400 and service errors answer 500.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.Utils;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKeyRollOver;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This class handles the certificate default rollover REST API: the system default and partner
 * default certificates of the TS3592 device family.
 */
@Path("v1/certificates/rollover")
public class CertificateDefaultRolloverResource extends APIResource {

	/**
	 * Used only as the class label in debug entry, trace and exit calls.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	/**
	 * One constant per field of a listed rollover. Each maps to a localized label through labels.
	 */
	private static enum Keys {
		CERTIFICATE_ROLLOVER_UUID, SYSTEM_DEFAULT, PARTNER_DEFAULT, EFFECTIVE_DATE
	};

	/**
	 * Filled in certificateDefaultRolloverList before any call to buildResponseObject, which reads
	 * it. Some labels include the usage, so they are rebuilt on every list request.
	 */
	private final Map<Keys, String> labels = new HashMap<Keys, String>();

	/**
	 * Used both to validate the usage and as the family id on the delete template.
	 */
	private static final int TS3592_BASE_FAMILY = 1;

	/**
	 * The accepted certDefaultType values: "1" adds a system default rollover, "2" a partner
	 * default, and "3" both.
	 */
	private static final String SYSTEM_DEFAULT = "1";
	private static final String PARTNER_DEFAULT = "2";
	private static final String SYSTEM_PARTNER_DEFAULT = "3";

	/**
	 * Stored as the rollover type and used to list each kind. When a response is built, the stored
	 * type is matched without regard to case.
	 */
	private static final String SYSTEM_DEFAULT_ROLLOVER = "JAG_SYSTEM_DEFAULT_ROLLOVER";
	private static final String PARTNER_DEFAULT_ROLLOVER = "JAG_SYSTEM_PARTNER_ROLLOVER";

	/**
	 * Message IDs for the validation errors in this class.
	 */
	private static final String EXCPT_INVALID_CURRENT_FUTURE_DATE = "CTGKM0837E";
	private static final String EXCPT_INVALID_DEVICE_TYPE = "CTGKM0830E";
	private static final String EXCPT_INVALID_CERT_DEFAULT_TYPE = "CTGKM0831E";

	/**
	 * Both services are fetched when each instance is initialised, before the constructor body
	 * runs.
	 */
	ConfigService keyRolloverService = ServiceFactory.getConfigService();
	CertificateOperationService certOpService = ServiceFactory.getCertOperationService();

	/**
	 * The POST body keys and the GET query keys allowed, each list checked by
	 * validateRequestParameterNames.
	 */
	private static final ArrayList<String> rolloverAddValidParamNames = new ArrayList<String>();
	private static final ArrayList<String> rolloverListValidParamNames = new ArrayList<String>();

	static {
		rolloverAddValidParamNames.add("usage");
		rolloverAddValidParamNames.add("alias");
		rolloverAddValidParamNames.add("certDefaultType");
		rolloverAddValidParamNames.add("effectiveDate");

		rolloverListValidParamNames.add("usage");
		rolloverListValidParamNames.add("uuid");
		rolloverListValidParamNames.add("name");
	}

	public CertificateDefaultRolloverResource(@Context HttpHeaders headers, @Context ServletContext context,
			@Context HttpServletRequest servReq) throws KLMException {
		super(headers, context, servReq);
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@DualClusterRestricted
	@SwaggerObject({ @SwaggerParam(name = "usage"), @SwaggerParam(name = "alias"),
			@SwaggerParam(name = "certDefaultType"), @SwaggerParam(name = "effectiveDate") })
	@SwaggerDescription(tag = "tag.client")
	public Response certificateDefaultRolloverAdd(OrderedJSONObject reqObj) {
		final String METHOD_NAME = "certificateDefaultRolloverAdd";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceType;
		String certAlias;
		String certDefaultType;
		Date rolloverDate;
		try {
			validateRequestParameterNames(reqObj, rolloverAddValidParamNames);
			// The usage is upper-cased before it is validated and stored, so one typed in lower
			// case is saved upper-cased.
			deviceType = getParameterStringRequiredNonBlank(reqObj, "usage").toUpperCase();
			certAlias = getParameterStringRequiredNonBlank(reqObj, "alias");
			certDefaultType = getParameterStringRequiredNonBlank(reqObj, "certDefaultType");
			String effectiveDate = getParameterStringRequiredNonBlank(reqObj, "effectiveDate");

			// Checks run in this order: device type, then default type, then date. The first
			// failure ends in a 400.
			validateDeviceType(TS3592_BASE_FAMILY, deviceType);
			// The comparison is an exact string match, so " 1" or "01" is rejected with
			// CTGKM0831E.
			if (!certDefaultType.equals(SYSTEM_DEFAULT) && !certDefaultType.equals(PARTNER_DEFAULT)
					&& !certDefaultType.equals(SYSTEM_PARTNER_DEFAULT)) {
				throw new KLMException(EXCPT_INVALID_CERT_DEFAULT_TYPE, new Object[] { certDefaultType, deviceType });
			}
			// Only dates of today or later pass. For example, any time today is accepted, but
			// yesterday fails with CTGKM0837E.
			rolloverDate = getRolloverDate(effectiveDate);
			if (!isRolloverCurrentOrFuture(rolloverDate)) {
				throw new KLMException(EXCPT_INVALID_CURRENT_FUTURE_DATE, new Object[] { effectiveDate });
			}
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		// One record is built for all cases. For type "3" the same object is added twice, with
		// only its type changed between the adds.
		KLMKeyRollOver keyRollover = new KLMKeyRollOver();
		keyRollover.setDeviceTypeName(deviceType);
		keyRollover.setTargetName(certAlias);
		keyRollover.setEffectiveDate(rolloverDate);
		try {
			if (certDefaultType.equals(SYSTEM_DEFAULT)) {
				keyRollover.setType(SYSTEM_DEFAULT_ROLLOVER);
				keyRolloverService.addRollOver(userSession, keyRollover);
			} else if (certDefaultType.equals(PARTNER_DEFAULT)) {
				keyRollover.setType(PARTNER_DEFAULT_ROLLOVER);
				keyRolloverService.addRollOver(userSession, keyRollover);
			} else {
				// Both rollovers are tried; the first failure is reported after the second add.
				KLMException failure = null;
				// The partner add still runs when the system add fails. If the system add fails
				// and the partner add succeeds, the response is 500 with the system error, yet the
				// partner rollover has been added.
				keyRollover.setType(SYSTEM_DEFAULT_ROLLOVER);
				try {
					keyRolloverService.addRollOver(userSession, keyRollover);
				} catch (KLMException e) {
					failure = e;
				}
				keyRollover.setType(PARTNER_DEFAULT_ROLLOVER);
				try {
					keyRolloverService.addRollOver(userSession, keyRollover);
				} catch (KLMException e) {
					if (failure == null) {
						failure = e;
					}
				}
				// If both adds fail, the first exception is rethrown and the second is dropped.
				if (failure != null) {
					throw failure;
				}
			}
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		// The success body uses the same localized keys and "0" code as the other resources.
		OrderedJSONObject result = new OrderedJSONObject();
		result.put(resource.getString("CTGKM6008I"), "0");
		result.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale);
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParamsArray({ @SwaggerQueryParam(name = "usage", required = "true"), @SwaggerQueryParam(name = "uuid"),
			@SwaggerQueryParam(name = "name") })
	@SwaggerDescription(tag = "tag.client")
	public Response certificateDefaultRolloverList() {
		final String METHOD_NAME = "certificateDefaultRolloverList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		String deviceType;
		String rolloverUuid;
		String aliasName;
		try {
			// GET reads its values from the query string. Only usage is required, and uuid and
			// name may be absent.
			validateRequestParameterNames(servletRequest, rolloverListValidParamNames);
			deviceType = getParameterStringRequiredNonBlank(servletRequest, "usage");
			rolloverUuid = getParameterString(servletRequest, "uuid");
			aliasName = getParameterString(servletRequest, "name");
			// Here the usage is not upper-cased. validateDeviceType upper-cases it only for its
			// comparison, while listRollOvers and the labels receive it as typed.
			validateDeviceType(TS3592_BASE_FAMILY, deviceType);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST, Util.errorMessage(e, locale), locale);
		}

		try {
			List<KLMKeyRollOver> rollovers = new ArrayList<KLMKeyRollOver>();
			// System default rollovers are added first and partner ones after, so the response
			// groups entries by type in that order.
			rollovers.addAll(keyRolloverService.listRollOvers(userSession, SYSTEM_DEFAULT_ROLLOVER, deviceType));
			rollovers.addAll(keyRolloverService.listRollOvers(userSession, PARTNER_DEFAULT_ROLLOVER, deviceType));

			// The labels must be set before the loop, because buildResponseObject reads them. The
			// two default labels embed the usage.
			labels.put(Keys.CERTIFICATE_ROLLOVER_UUID, getMessage("CTGKM0840I", null));
			labels.put(Keys.SYSTEM_DEFAULT, getMessage("CTGKM0841I", new Object[] { deviceType }));
			labels.put(Keys.PARTNER_DEFAULT, getMessage("CTGKM0842I", new Object[] { deviceType }));
			labels.put(Keys.EFFECTIVE_DATE, getMessage("CTGKM0843I", null));

			JSONArray responseArray = new JSONArray();
			for (KLMKeyRollOver rollover : rollovers) {
				// One certificate lookup runs for every rollover, including those the UUID filter
				// then drops, because the alias is needed for the name filter.
				KLMCertificate cert = certOpService.searchCertificate(userSession, rollover.getTargetUuid());
				String certName = cert.getAlias();
				// A given filter must match: the rollover UUID exactly, the alias in any case.
				if ((Utils.isEmptyOrNull(rolloverUuid) || rollover.getUuid().equals(rolloverUuid))
						&& (Utils.isEmptyOrNull(aliasName) || certName.equalsIgnoreCase(aliasName))) {
					responseArray.add(buildResponseObject(rollover, certName));
				}
			}

			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// When nothing matches, an empty array is still returned as a success.
			return Util.successResponse(responseArray, locale);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}
	}

	@DELETE
	@DelModRestricted
	@DualClusterRestricted
	@Path("{uuid}")
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.client")
	public Response deleteCertificateDefaultRollover(@PathParam("uuid") String rolloverUuid) {
		final String METHOD_NAME = "deleteCertificateDefaultRollover";
		debug.entry("server", CLASS_NAME, METHOD_NAME);

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		// The path UUID must be 1 to 64 characters, or a 400 with EXCPT_INVALID_UUID is returned
		// before any service call.
		if (rolloverUuid.length() > 64 || rolloverUuid.length() < 1) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					Util.errorMessage(new KLMException(EXCPT_INVALID_UUID, new Object[] { rolloverUuid }), locale), locale);
		}

		OrderedJSONObject responseObj = new OrderedJSONObject();
		try {
			// Only the family id and UUID are set on the record passed to deleteRollOver. No type
			// or device type is set.
			KLMKeyRollOver klmRollover = new KLMKeyRollOver();
			klmRollover.setDeviceFamilyId(TS3592_BASE_FAMILY);
			klmRollover.setUuid(rolloverUuid);
			keyRolloverService.deleteRollOver(userSession, klmRollover);
			responseObj.put(resource.getString("CTGKM6008I"), "0");
			responseObj.put(resource.getString("CTGKM6010I"), resource.getString("CTGKM6026I"));
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(responseObj, locale);
	}

	private OrderedJSONObject buildResponseObject(KLMKeyRollOver rollover, String certName) {
		OrderedJSONObject responseObject = new OrderedJSONObject();
		// Entries are added in a fixed order: UUID, then the certificate name, then the effective
		// date.
		responseObject.put(labels.get(Keys.CERTIFICATE_ROLLOVER_UUID), rollover.getUuid());
		// The certificate alias goes under the system or partner label according to the stored
		// type. A type matching neither gets no name entry, only UUID and date.
		if (SYSTEM_DEFAULT_ROLLOVER.equalsIgnoreCase(rollover.getType())) {
			responseObject.put(labels.get(Keys.SYSTEM_DEFAULT), certName);
		} else if (PARTNER_DEFAULT_ROLLOVER.equalsIgnoreCase(rollover.getType())) {
			responseObject.put(labels.get(Keys.PARTNER_DEFAULT), certName);
		}
		responseObject.put(labels.get(Keys.EFFECTIVE_DATE), getDateValue(rollover.getEffectiveDate()));
		return responseObject;
	}

	/**
	 * A rollover may take effect today or later.
	 */
	private boolean isRolloverCurrentOrFuture(Date rolloverDate) {
		// The current time is truncated to local midnight, so the comparison is against the start
		// of today.
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(new Date());
		currentCal.set(Calendar.HOUR_OF_DAY, 0);
		currentCal.set(Calendar.MINUTE, 0);
		currentCal.set(Calendar.SECOND, 0);
		currentCal.set(Calendar.MILLISECOND, 0);

		Calendar rolloverCal = Calendar.getInstance();
		rolloverCal.setTime(rolloverDate);
		// before is strictly earlier, so a rollover dated exactly midnight today passes, while one
		// dated 23:59 yesterday fails.
		return !rolloverCal.before(currentCal);
	}

	/**
	 * The usage must name a device type of the given family, when that family has any.
	 */
	private void validateDeviceType(int deviceFamily, String deviceType) throws KLMException {
		// Searches with a template that has only the base family set, then collects the names of
		// the device types returned.
		KLMDeviceType klmDeviceTypeTemplate = new KLMDeviceType();
		klmDeviceTypeTemplate.setBaseDeviceFamily(deviceFamily);

		Collection<KLMDeviceType> klmDeviceTypes = deviceService.searchDeviceTypeByTemplate(userSession,
				klmDeviceTypeTemplate);
		// When the search returns null or nothing, no check is made and any usage is accepted.
		if (klmDeviceTypes != null && klmDeviceTypes.size() > 0) {
			Collection<String> deviceTypes = new Vector<String>(klmDeviceTypes.size());
			for (KLMDeviceType klmDeviceType : klmDeviceTypes) {
				deviceTypes.add(klmDeviceType.getName());
			}
			// The usage is upper-cased for the comparison, but the stored names are matched
			// exactly as returned.
			if (!deviceTypes.contains(deviceType.toUpperCase())) {
				throw new KLMException(EXCPT_INVALID_DEVICE_TYPE, new Object[] { deviceType });
			}
		}
	}
}
