/*
 * Serves the REST endpoints under v2/trustStoreCertificates, letting the GUI list, show, add and
 * delete trusted certificates, and overrides the parent resource's handlers. Every handler first
 * calls verifyUserAuthentication and returns that exception's response on failure. It then checks
 * input and calls the CertificateOperationService obtained in the constructor, using the inherited
 * userSession. The detail view goes through displayCertificate, which writes each attribute under
 * a localized label from the labels map, so that map must be filled in the constructor before any
 * request is served. Once input is valid, add and delete report their outcome in code and status
 * fields, not in the HTTP status.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.kmip.KMIPAttributeSyntax;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v2/trustStoreCertificates")
public class GUITrustStoreCertificateResource extends TrustStoreCertificateResource {

	/**
	 * Runtime class name passed to every debug entry, trace and exit call; for a subclass it would
	 * be the subclass's name.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();

	// create in the constructor
	private CertificateOperationService service;

	/**
	 * Shared message bundle used to format the status text for search results, such as the count
	 * message when no certificate matches.
	 */
	private static PropertyResource res = new PropertyResource("com.ibm.tklm.messages.");
	private static String CODE = "code";
	private static String STATUS = "status";
	private static String ALIAS = "alias";
	private static String ISSUER_NAME = "issuerName";
	private static String SUBJECT_NAME = "subjectName";
	private static String KEY_STATE = "keyState";
	private static String EXPIRATION_DATE = "expirationDate";

	/**
	 * Type prefixes put in front of each value in the detail view, so "VARCHAR : " plus a null
	 * getter result becomes the text "VARCHAR : null", not an empty value.
	 */
	private static final String VARCHAR = "VARCHAR : ";
	private static final String INTEGER = "INTEGER : ";
	private static final String DATE = "DATE : ";

	/**
	 * Keys for the detail view; each constant used by displayCertificate must have an entry in
	 * labels, or its value is stored under a null key.
	 */
	private enum Labels {
		UUID,

		// certificate
		ALIASES, KEYSTORE_NAME, KEYSTORE_UUID, ACTIVATION_DATE, ARCHIVE_DATE, STATE, OWNER, ISSUERNAME, SUBJECT_NAME, CERTIFICATE_TYPE, CERTIFICATE_SUBJECT_ALTERNATE_NAME, CRYPTOGRAPHIC_ALGORITHM, CRYPTOGRAPHIC_LENGTH, CRYPTOGRAPHIC_USAGE_MASK, HASH_VALUE,

		// others
		USAGE, LINK, DIGEST, REVOCATION_REASON, NAME, CRYPTOGRAPHIC_PARAMS, CERTIFICATE_LENGTH, DIGITAL_SIGNATURE_ALGORITHM, LEASE_TIME, OBJECT_GROUP, COMPROMISE_DATE, TYPE, APP_SPECIFIC_INFO, TRUSTED, CUSTOM_ATTRIBUTES, DESTROY_DATE, OPERATION_POLICY_NAME, SERIAL_NUMBER, CREATION_DATE, EXPIRATION_DATE, HASPRIVATEKEY, CONTACT_INFORMATION, DESCRIPTION, KEY_GROUP_IDS, ARCHIVE_TIME, COMPROMISE_OCCURRENCE_DATE, LAST_CHANGED_DATE
	}

	/**
	 * Per-instance map from each label to its localized display text, filled by the constructor;
	 * the 24 is only an initial capacity, and the map grows to hold all entries.
	 */
	private final Map<Labels, String> labels = new HashMap<Labels, String>(24);

	/**
	 * Whitelist of query-parameter names that the list endpoint accepts;
	 * validateRequestParameterNames checks the request against it.
	 */
	private static final ArrayList<String> getListValidParamNames = new ArrayList<String>();

	static {

		// Only "alias" is accepted, so any other query parameter on the list call fails validation
		// and gets a 400.
		getListValidParamNames.add(ALIAS); // Alias of the Certificate

	}

	/**
	 * Constructor. Creates the session object against which the operation is to
	 * be performed.
	 * 
	 * @param headers
	 *            HttpHeaders passed from Jersey framework
	 * @param servletCtx
	 *            ServletContext passed from Jersey framework
	 * @param servletRequest
	 *            HttpServletRequest passed from Jersey framework
	 * @throws KLMException
	 */
	public GUITrustStoreCertificateResource(@Context HttpHeaders headers, @Context ServletContext servletCtx, @Context HttpServletRequest servletRequest)
			throws KLMException {
		// The parent constructor runs first, so inherited state such as the session, locale and
		// debug helpers exists before the labels are resolved.
		super(headers, servletCtx, servletRequest);

		/*
		 * The key labels for the display certificate boxes
		 */
		labels.put(Labels.CRYPTOGRAPHIC_LENGTH, getMessage("CTGKM1601I", null));
		// Each label is resolved once per resource instance from a message key. A later put for
		// the same key replaces the earlier one, so for OWNER, ACTIVATION_DATE, COMPROMISE_DATE
		// and DESTROY_DATE the second lookup below is the text that is shown.
		labels.put(Labels.OPERATION_POLICY_NAME, getMessage("CTGKM1602I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM1603I", null));
		labels.put(Labels.CONTACT_INFORMATION, getMessage("CTGKM1605I", null));
		labels.put(Labels.REVOCATION_REASON, getMessage("CTGKM1606I", null));
		labels.put(Labels.NAME, getMessage("CTGKM1607I", null));
		labels.put(Labels.CRYPTOGRAPHIC_PARAMS, getMessage("CTGKM1608I", null));
		labels.put(Labels.OBJECT_GROUP, getMessage("CTGKM1609I", null));
		labels.put(Labels.LINK, getMessage("CTGKM1610I", null));
		labels.put(Labels.DIGEST, getMessage("CTGKM1611I", null));
		labels.put(Labels.APP_SPECIFIC_INFO, getMessage("CTGKM1612I", null));
		labels.put(Labels.CUSTOM_ATTRIBUTES, getMessage("CTGKM1613I", null));
		labels.put(Labels.TYPE, getMessage("CTGKM1614I", null));
		labels.put(Labels.ARCHIVE_DATE, getMessage("CTGKM1615I", null));
		labels.put(Labels.LAST_CHANGED_DATE, getMessage("CTGKM1617I", null));
		labels.put(Labels.DESTROY_DATE, getMessage("CTGKM1618I", null));
		labels.put(Labels.COMPROMISE_OCCURRENCE_DATE, getMessage("CTGKM1619I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM1620I", null));
		labels.put(Labels.LEASE_TIME, getMessage("CTGKM1621I", null));
		labels.put(Labels.STATE, getMessage("CTGKM1622I", null));
		labels.put(Labels.OWNER, getMessage("CTGKM1623I", null));
		labels.put(Labels.CRYPTOGRAPHIC_ALGORITHM, getMessage("CTGKM1624I", null));
		labels.put(Labels.UUID, getMessage("CTGKM0711I", null));
		labels.put(Labels.ALIASES, getMessage("CTGKM0733I", null));
		labels.put(Labels.DESCRIPTION, getMessage("CTGKM0715I", null));
		labels.put(Labels.KEYSTORE_NAME, getMessage("CTGKM0734I", null));
		labels.put(Labels.KEYSTORE_UUID, getMessage("CTGKM0735I", null));
		// Replaces the OWNER text put above; the earlier message is not used.
		labels.put(Labels.OWNER, getMessage("CTGKM0719I", null));
		labels.put(Labels.ACTIVATION_DATE, getMessage("CTGKM0722I", null));
		labels.put(Labels.ARCHIVE_TIME, getMessage("CTGKM0723I", null));
		labels.put(Labels.COMPROMISE_DATE, getMessage("CTGKM0725I", null));
		labels.put(Labels.CREATION_DATE, getMessage("CTGKM0726I", null));
		labels.put(Labels.DESTROY_DATE, getMessage("CTGKM0727I", null));
		labels.put(Labels.EXPIRATION_DATE, getMessage("CTGKM0728I", null));
		labels.put(Labels.KEY_GROUP_IDS, getMessage("CTGKM0730I", null));
		labels.put(Labels.HASH_VALUE, getMessage("CTGKM0731I", null));
		labels.put(Labels.USAGE, getMessage("CTGKM0927I", null));
		labels.put(Labels.ISSUERNAME, getMessage("CTGKM0666I", null));
		labels.put(Labels.SUBJECT_NAME, getMessage("CTGKM0671I", null));
		labels.put(Labels.TRUSTED, getMessage("CTGKM0683I", null));
		labels.put(Labels.HASPRIVATEKEY, getMessage("CTGKM0684I", null));
		labels.put(Labels.SERIAL_NUMBER, getMessage("CTGKM0680I", null));
		labels.put(Labels.CERTIFICATE_TYPE, getMessage("CTGKM1629I", null));
		labels.put(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME, getMessage("CTGKM1630I", null));
		labels.put(Labels.CRYPTOGRAPHIC_USAGE_MASK, getMessage("CTGKM1625I", null));
		labels.put(Labels.DIGITAL_SIGNATURE_ALGORITHM, getMessage("CTGKM1152I", null));
		labels.put(Labels.CERTIFICATE_LENGTH, getMessage("CTGKM1153I", null));

		// The service is obtained last; every handler depends on this field being set.
		service = ServiceFactory.getCertOperationService();
	}

	/**
	 * Lists the certificates in the SKLM TrustStore.
	 * 
	 * @return The Response object.
	 */
	@Override
	@GET
	@Produces("application/json")
	public Response getTrustStoreCertList() {
		final String METHOD_NAME = "getTrustStoreCertList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();

		// Stays null when no alias parameter is given, and that null is passed on to the search as
		// is.
		String certAlias = null;

		JSONArray resultJSONArr = new JSONArray();
		// Stays empty unless the search succeeds; it is then set to the Range-style value returned
		// to the GUI.
		String headerValue = "";
		int certCount = 0;

		try {
			// Authentication is checked before any parameter parsing, so an unauthenticated caller
			// gets the auth response even when the parameters are invalid.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// Rejects parameter names outside the whitelist; the resulting KLMException becomes a
			// 400 with its localized message.
			validateRequestParameterNames(servletRequest, getListValidParamNames);
			// Reads the optional alias filter from the query string; getParameterStringNonBlank
			// supplies the rule for blank values.
			certAlias = getParameterStringNonBlank(servletRequest, ALIAS);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "TrustStoreCertList: " + ", alias = " + certAlias);
		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			// An empty result short-circuits with a status message carrying the count, 0, instead
			// of an empty array.
			Collection<KLMCertificate> certs = service.searchTrustedCertificates(userSession, certAlias);
			if (certs.size() == 0) {
				result.put(STATUS, res.getFormattedString("CTGKM0661I", new Object[] { certs.size() }));
				return Util.successResponse(result, locale);
			}
			// Each certificate becomes one row of summary fields. Text fields are HTML-escaped
			// before they go into the JSON, because the GUI shows them.
			for (KLMCertificate cert : certs) {
				OrderedJSONObject resultOrderedJSON = new OrderedJSONObject();
				resultOrderedJSON.put(ALIAS, escapeHtmlCharacters(cert.getAlias()));
				resultOrderedJSON.put(ISSUER_NAME, escapeHtmlCharacters(cert.getIssuerName()));
				resultOrderedJSON.put(SUBJECT_NAME, escapeHtmlCharacters(cert.getSubjectName()));
				// The state comes from getState2().getName(), unlike the detail view, which uses
				// getStateName().
				resultOrderedJSON.put(KEY_STATE, escapeHtmlCharacters(cert.getState2().getName()));
				// The expiration column is the deactivation date, formatted by the getDateValue
				// override in this class.
				resultOrderedJSON.put(EXPIRATION_DATE, getDateValue(cert.getDeactivationDate()));
				resultJSONArr.add(resultOrderedJSON);
				certCount++;
			}

			// Builds the content-range style header as the request's Range header, a slash and the
			// row count; with Range "items=0-24" and 3 rows this is "items=0-24/3", and with no
			// Range header getHeader returns null, giving "null/3".
			headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(certCount);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		// Returns the array as a string together with the header value, through the GUI-specific
		// success response.
		return Util.successGUIResponse(resultJSONArr.toString(), locale, headerValue);
	}

	/**
	 * Returns the details of a certificate in the SKLM TrustStore.
	 * 
	 * @param certAlias
	 *            The certAlias of the trusted certificate to be searched
	 * @return The Response object.
	 */
	@GET
	@Path("{certAlias}")
	@Produces("application/json")
	public Response getTrustStoreCert(@PathParam("certAlias") String certAlias) {
		final String METHOD_NAME = "getTrustStoreCertList";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();
		// A single certificate is expected, so the header count is fixed at "1".
		String headerValue = "1";

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// The path alias goes straight to the search, with no whitelist or blank check like
			// the list endpoint has.
			Collection<KLMCertificate> certs = service.searchTrustedCertificates(userSession, certAlias);
			if (certs.size() == 0) {
				result.put(STATUS, res.getFormattedString("CTGKM0661I", new Object[] { certs.size() }));
				return Util.successResponse(result, locale);
			}
			// Only an exact single match is expanded. With two or more matches none of these
			// branches runs, and the empty result object is returned.
			if (certs.size() == 1) {

				// displayCertificate fills the given object in place and returns the same
				// instance.
				result = displayCertificate(certs.iterator().next(), result);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(500, Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		// The detail object is sent as a string through the same GUI response helper as the list
		// view.
		return Util.successGUIResponse(result.toString(), locale, headerValue);
	}

	/**
	 * Flattens one certificate into label/value pairs in a fixed order; OrderedJSONObject keeps
	 * the insertion order, so the GUI shows attributes in the order of these calls. Most values
	 * carry a type prefix (VARCHAR, DATE or INTEGER), and a few optional ones are left out when
	 * empty.
	 */
	private OrderedJSONObject displayCertificate(KLMCertificate cert, OrderedJSONObject outputObject) {
		final String aliasesStr = getListAsString(cert.getAliases());
		final String ksNamesStr = getListAsString(cert.getKeyStoreNames());
		// A device type of -1 means none, so no lookup is made and the usage value below ends as
		// "VARCHAR : null".
		final int devtypeInt = cert.getDeviceType();
		String devTypeStr = null;
		if (devtypeInt != -1) {
			try {
				DeviceService clientDev = ServiceFactory.getDeviceService();
				// This lookup uses the inherited session field. A KLMException is swallowed, so a
				// failed lookup leaves devTypeStr null instead of failing the whole detail view.
				KLMDeviceType devType = clientDev.lookupDeviceType(session, devtypeInt);
				devTypeStr = devType.getName();
			} catch (KLMException e) {
				// do nothing.
			}
		}
		// A certificate without a serial number shows the word "Pending" instead of null.
		final String serialNumStr = cert.getSerialNumber() == null ? "Pending" : cert.getSerialNumber().toString();

		// Identity and ownership fields come first; the list-valued ones were already joined into
		// space-separated strings by getListAsString.
		displayAttribute(Labels.UUID, VARCHAR + cert.getUUID(), outputObject);
		displayAttribute(Labels.ALIASES, VARCHAR + aliasesStr, outputObject);
		displayAttribute(Labels.DESCRIPTION, VARCHAR + cert.getDescription(), outputObject);
		displayAttribute(Labels.KEYSTORE_NAME, VARCHAR + ksNamesStr, outputObject);

		final String ksUuidsStr = getListAsString(cert.getKeyStoreUuids());
		displayAttribute(Labels.KEYSTORE_UUID, VARCHAR + ksUuidsStr, outputObject);
		displayAttribute(Labels.OWNER, VARCHAR + cert.getOwner(), outputObject);
		displayAttribute(Labels.STATE, VARCHAR + cert.getStateName(), outputObject);
		displayAttribute(Labels.ISSUERNAME, VARCHAR + cert.getIssuerName(), outputObject);
		displayAttribute(Labels.SUBJECT_NAME, VARCHAR + cert.getSubjectName(), outputObject);
		// Long-form dates are shortened by TKLMUtil before the DATE prefix is added; how a null
		// date is shown depends on that helper.
		displayAttribute(Labels.ACTIVATION_DATE, DATE + TKLMUtil.formatLongDateToShortDate(cert.getActivationDate()), outputObject);
		displayAttribute(Labels.ARCHIVE_TIME, DATE + TKLMUtil.formatLongDateToShortDate(cert.getArchiveDate()), outputObject);
		displayAttribute(Labels.COMPROMISE_DATE, DATE + TKLMUtil.formatLongDateToShortDate(cert.getCompromiseDate()), outputObject);
		displayAttribute(Labels.CREATION_DATE, DATE + TKLMUtil.formatLongDateToShortDate(cert.getInitialDate()), outputObject);
		displayAttribute(Labels.EXPIRATION_DATE, DATE + TKLMUtil.formatLongDateToShortDate(cert.getDeactivationDate()), outputObject);
		displayAttribute(Labels.DESTROY_DATE, DATE + TKLMUtil.formatLongDateToShortDate(cert.getDestroyDate()), outputObject);

		displayAttribute(Labels.TRUSTED, VARCHAR + String.valueOf(cert.getTrusted()), outputObject);

		// Joins the text form of each has-private-key code, each followed by a space, so [a, b]
		// becomes "a b ".
		StringBuffer displayHasPrivKey = new StringBuffer();
		List<Integer> hasPrivKey = cert.getHasPrivateKey();
		// A null list stores an empty string under the label, because displayAttribute maps a null
		// attr to "". An empty list still stores "VARCHAR : ".
		if (hasPrivKey != null) {
			for (int i = 0; i < hasPrivKey.size(); i++) {
				displayHasPrivKey.append(cert.getHasPrivateKeyString(hasPrivKey.get(i))).append(" ");
			}
			displayAttribute(Labels.HASPRIVATEKEY, VARCHAR + displayHasPrivKey.toString(), outputObject);
		} else {
			// This is the only call here that passes a raw null; every other value is prefixed
			// first and so is never null.
			displayAttribute(Labels.HASPRIVATEKEY, null, outputObject);
		}

		displayAttribute(Labels.SERIAL_NUMBER, VARCHAR + serialNumStr, outputObject);

		// Group IDs appear only when at least one exists, since a null or empty collection joins
		// to "".
		String certGrpIds = getListAsString(cert.getCertGroupIDs());
		// Checked on the joined string, before the prefix is added, so the prefix alone never
		// makes it pass.
		if (certGrpIds.length() != 0) {
			displayAttribute(Labels.KEY_GROUP_IDS, VARCHAR + certGrpIds, outputObject);
		}

		String hashValue = "";
		// The hash bytes are rendered as a hex dump by HexDumpEncoder; with no hash the attribute
		// is left out of the output entirely.
		if (cert.getHashValue() != null) {
			hashValue = new HexDumpEncoder().encode(cert.getHashValue());
		}

		// Guards on the encoded text, so an encoding that yields nothing also omits the attribute.
		if (hashValue.length() != 0) {
			displayAttribute(Labels.HASH_VALUE, VARCHAR + hashValue, outputObject);
		}

		// The device type name found above is shown under the USAGE label.
		displayAttribute(Labels.USAGE, VARCHAR + devTypeStr, outputObject);
		displayAttribute(Labels.CERTIFICATE_TYPE, INTEGER + cert.getCertificateType(), outputObject);
		displayAttribute(Labels.CERTIFICATE_SUBJECT_ALTERNATE_NAME, VARCHAR + cert.getSubject(), outputObject);
		displayAttribute(Labels.CRYPTOGRAPHIC_ALGORITHM, VARCHAR + cert.getAlgorithm2(), outputObject);
		displayAttribute(Labels.CRYPTOGRAPHIC_LENGTH, INTEGER + cert.getLength2(), outputObject);
		displayAttribute(Labels.CRYPTOGRAPHIC_USAGE_MASK, VARCHAR + cert.getUsageMask(), outputObject);
		displayAttribute(Labels.OPERATION_POLICY_NAME, VARCHAR + cert.getOperationPolicyName(), outputObject);
		displayAttribute(Labels.CONTACT_INFORMATION, VARCHAR + cert.getContactInformation(), outputObject);
		displayAttribute(Labels.REVOCATION_REASON, VARCHAR + cert.getRevokeReason(), outputObject);
		displayAttribute(Labels.NAME, VARCHAR + cert.getNames(), outputObject);
		displayAttribute(Labels.CRYPTOGRAPHIC_PARAMS, VARCHAR + cert.getParameters(), outputObject);
		displayAttribute(Labels.OBJECT_GROUP, VARCHAR + cert.getObjectGroups(), outputObject);
		displayAttribute(Labels.LINK, INTEGER + cert.getLink(), outputObject);
		displayAttribute(Labels.DIGEST, VARCHAR + cert.getDigest(), outputObject);
		displayAttribute(Labels.APP_SPECIFIC_INFO, VARCHAR + cert.getApplicationSpecificInformation(), outputObject);
		displayAttribute(Labels.CUSTOM_ATTRIBUTES, VARCHAR + cert.getCustoms(), outputObject);
		displayAttribute(Labels.TYPE, INTEGER + cert.getObjectType(), outputObject);
		// These two dates store an empty string when absent, not a prefixed "null", and they use
		// formatAttributeDate instead of the short-date formatter.
		displayAttribute(Labels.LAST_CHANGED_DATE, cert.getLastChanged() == null ? "" : DATE + TKLMUtil.formatAttributeDate(cert.getLastChanged()), outputObject);
		displayAttribute(Labels.COMPROMISE_OCCURRENCE_DATE, cert.getCompromiseOccurrence() == null ? "" : DATE + TKLMUtil.formatAttributeDate(cert.getCompromiseOccurrence()), outputObject);
		displayAttribute(Labels.LEASE_TIME, INTEGER + cert.getLeaseTime(), outputObject);
		displayAttribute(Labels.DIGITAL_SIGNATURE_ALGORITHM, VARCHAR + cert.getDigitalSignatureAlgorithm2(), outputObject);
		displayAttribute(Labels.CERTIFICATE_LENGTH, INTEGER + cert.getCertificateLength2(), outputObject);
		return outputObject;

	}

	/**
	 * Joins the strings with a trailing space after each element, so [a, b] gives "a b " and null
	 * or empty gives "". A null element appears as "null".
	 */
	private String getListAsString(Collection<String> list) {
		final StringBuffer result = new StringBuffer(80);
		if (list != null) {
			for (String str : list) {
				// StringBuffer.append on a null String writes "null", so null entries stay
				// visible.
				result.append(str).append(' ');
			}
		}
		return result.toString();
	}

	/**
	 * Writes one entry into result, keyed by the localized label text, not by the enum name; two
	 * labels with the same text would overwrite each other.
	 */
	private void displayAttribute(Labels label, Object attr, OrderedJSONObject result) {
		String labelString = labels.get(label);

		final String value;
		// Null becomes "", so the key is still present with an empty value.
		if (attr == null) {
			value = "";
		} else if (attr instanceof HashMap && (label == Labels.CUSTOM_ATTRIBUTES)) {
			final StringBuffer sb = new StringBuffer();
			for (final Iterator<Custom> iter = ((HashMap<String, Custom>) attr).values().iterator(); iter.hasNext();) {
				sb.append(iter.next().toString());
				if (iter.hasNext()) {
					sb.append(KMIPAttributeSyntax.COMMA.value() + KMIPAttributeSyntax.SPACE.value());
				}
			}

			value = sb.toString();
		} else {
			// All other values, including the prefixed strings that displayCertificate builds, are
			// stored as their toString text.
			value = attr.toString();
		}

		// put replaces any earlier value stored under the same label text.
		result.put(labelString, value);
	}

	/**
	 * Formats list-view dates as year-month-day and 24-hour time to the second. A null date yields
	 * the literal text "null", not JSON null. A new SimpleDateFormat is built on each call because
	 * that class is not thread-safe and must not be shared.
	 */
	@Override
	protected String getDateValue(Date date) {
		if (date == null)
			return "null";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date).toString();
	}

	/**
	 * The method is for deleting a certificate from SKLM TrustStore.
	 * 
	 * @param reqBody
	 *            JSON Object containing the data to the method.
	 * @return The Response object.
	 */
	@Override
	@PUT
	@Path("deleteCertFromTrustStore")
	@Produces("application/json")
	@DelModRestricted
	public Response deleteTrustStoreCert(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "deleteTrustStoreCert";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// A missing or blank alias throws KLMException, which the catch below turns into code
			// "1" instead of a 400.
			String alias = getParameterStringRequiredNonBlank(reqBody, "alias");

			// The alias is looked up first, so deleting an unknown alias gives a status message
			// rather than a service error.
			Collection<KLMCertificate> collectionKLMCert = service.searchTrustedCertificates(userSession, alias);
			// With no match the response has only the count status message and no CODE field.
			if (collectionKLMCert.size() <= 0) {
				result.put(STATUS, res.getFormattedString("CTGKM0661I", new Object[] { collectionKLMCert.size() }));
				return Util.successResponse(result.toString(), locale);
			} else {
				// Deletion is by alias; any service failure falls to the catch, which still
				// returns a success response with code "1".
				service.deleteTrustedCertificate(userSession, alias);
				result.put(CODE, "0");
				result.put(STATUS, "Succeeded");
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// Errors are reported in the body as code "1" with a fixed English message; the
			// exception detail is only traced.
			result.put(CODE, "1");
			result.put(STATUS, "Failed to delete certificate !");
			return Util.successResponse(result.toString(), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result.toString(), locale);
	}

	/**
	 * Adds a certificate to the SKLM TrustStore.
	 * 
	 * @param reqBody
	 *            The JSON Object containing the data to the method.
	 * @return The Response object.
	 */
	@Override
	@PUT
	@Path("addCertToTrustStore")
	@Produces("application/json")
	@DelModRestricted
	public Response addTrustStoreCert(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "addTrustStoreCert";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String certFile = "";
		String certFormat = "";
		String certAlias = "";
		KLMCertificate klmCert = new KLMCertificate();
		String certUUID = "";
		OrderedJSONObject result = new OrderedJSONObject();

		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}

		try {
			// All three body fields are required and must be non-blank; a failure here, or in the
			// two alias checks, returns a 400.
			certFile = getParameterStringRequiredNonBlank(reqBody, "certFile");
			certFormat = getParameterStringRequiredNonBlank(reqBody, "certFormat");
			certAlias = getParameterStringRequiredNonBlank(reqBody, "certAlias");
			// An alias that looks like script content is rejected with the same invalid-value
			// message as the SQL check below.
			if (checkForXSSPayload(certAlias)) {
				throw new KLMException("CTGKM0630E", new Object[] { "certAlias", certAlias });
			}
			// The alias is also screened for SQL-injection patterns; a positive result raises the
			// same 400 error.
			if (validateInputForSQLInjection(certAlias)) {
				throw new KLMException("CTGKM0630E", new Object[] { "certAlias", certAlias });
			}
		} catch (KLMException e) {
			return Util.errorResponse(400, Util.errorMessage(e, locale), locale);
		}

		try {
			// The alias must be unused: an existing match returns code "2" with the count message,
			// and nothing is imported.
			Collection<KLMCertificate> collectionKLMCert = service.searchTrustedCertificates(userSession, certAlias);
			if (collectionKLMCert.size() > 0) {
				result.put(CODE, "2");
				result.put(STATUS, res.getFormattedString("CTGKM0661I", new Object[] { collectionKLMCert.size() }));
				return Util.successResponse(result.toString(), locale);
			} else {
				// The new certificate object carries only the alias; the service fills in the rest
				// from the file.
				klmCert.setAlias(certAlias);
				// The certificate file path is unmasked by SKLMDataPathMaskHandler before import,
				// so the client sends the masked form of the path.
				certUUID = service.importTrustedCertificate(userSession, SKLMDataPathMaskHandler.getInstance().unmask(certFile), certFormat, klmCert);
				result.put(CODE, "0");
				// On success the status field holds the new certificate's UUID, not a message.
				result.put(STATUS, certUUID);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			// Any import or search failure is reported as code "1" in a success response; the
			// cause appears only in the debug trace.
			result.put(CODE, "1");
			result.put(STATUS, "Failed to add the certificate !");
			return Util.successResponse(result.toString(), locale);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result.toString(), locale);
	}
}
