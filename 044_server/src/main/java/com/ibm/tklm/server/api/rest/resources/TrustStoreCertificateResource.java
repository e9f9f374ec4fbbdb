/*
 * Exposes the trust store over REST: listing trusted certificates, with an optional alias filter;
 * deleting one by alias; and importing one from a file. Every handler first checks authentication
 * and returns the response carried by the failure. It then reads its parameters and calls the
 * shared certificate operation service. Listing turns each certificate into an ordered JSON object
 * whose keys are localized labels, looked up in a static map that is filled once when the class
 * loads. Delete and add both search by alias before acting. Service failures in those two come
 * back as a success response carrying code "1", not as an HTTP error.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/trustStoreCertificates")
public class TrustStoreCertificateResource extends APIResource {
	/**
	 * Passed as the class component of every debug entry, trace and exit call.
	 */
	private final String CLASS_NAME = getClass().getCanonicalName();
	/**
	 * Fetched from the factory once per resource instance; all three handlers use this same
	 * service object.
	 */
	private CertificateOperationService service = ServiceFactory
			.getCertOperationService();
	private static PropertyResource res = new PropertyResource(
			"com.ibm.tklm.messages.");

	/**
	 * Identifies the output fields only; the JSON key text comes from the labels map, never from
	 * these enum names.
	 */
	private enum Labels {
		ALIASES, ISSUERNAME, STATE, SUBJECT_NAME, ACTIVATION_DATE, CREATION_DATE, EXPIRATION_DATE, SERIAL_NUMBER, KEY_GROUP_IDS, HASH_VALUE, TRUSTED
	};

	/**
	 * Filled in the static block below with one localized string per enum constant, so every
	 * request shares the same label text.
	 */
	private static final Map<Labels, String> labels = new HashMap<Labels, String>(
			Labels.values().length);

	static {
		labels.put(Labels.ALIASES,
				res.getFormattedString("CTGKM0733I", (Object[]) null));
		labels.put(Labels.ISSUERNAME,
				res.getFormattedString("CTGKM0666I", (Object[]) null));
		labels.put(Labels.STATE,
				res.getFormattedString("CTGKM0670I", (Object[]) null));
		labels.put(Labels.SUBJECT_NAME,
				res.getFormattedString("CTGKM0671I", (Object[]) null));
		labels.put(Labels.ACTIVATION_DATE,
				res.getFormattedString("CTGKM0673I", (Object[]) null));
		labels.put(Labels.CREATION_DATE,
				res.getFormattedString("CTGKM0676I", (Object[]) null));
		labels.put(Labels.EXPIRATION_DATE,
				res.getFormattedString("CTGKM0678I", (Object[]) null));
		labels.put(Labels.SERIAL_NUMBER,
				res.getFormattedString("CTGKM0680I", (Object[]) null));
		labels.put(Labels.KEY_GROUP_IDS,
				res.getFormattedString("CTGKM0681I", (Object[]) null));
		labels.put(Labels.HASH_VALUE,
				res.getFormattedString("CTGKM0682I", (Object[]) null));
		labels.put(Labels.TRUSTED,
				res.getFormattedString("CTGKM0683I", (Object[]) null));
	}
	/**
	 * Whitelist of query parameter names for the list call; any KLMException from checking names
	 * against it becomes a 400 response.
	 */
	private static final ArrayList<String> getListValidParamNames;
	static {
		getListValidParamNames = new ArrayList<String>();
		getListValidParamNames.add("alias");
	}

	/**
	 * The injected headers, servlet context and request go to the base class; servletRequest,
	 * userSession and locale used below are inherited, not declared here.
	 */
	public TrustStoreCertificateResource(
			@Context HttpHeaders h_, @Context ServletContext context_, @Context HttpServletRequest request_) throws KLMException {
		super(h_, context_, request_);
	}

	/**
	 * Returns a JSON array with one object per trusted certificate, or a single message object
	 * when nothing matches.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerQueryParam(name = "alias")
	@SwaggerDescription(tag = "tag.truststore")
	public Response getTrustStoreCertList() {
		final String METHOD_NAME = "getTrustStoreCertList";
		debug.entry("server", CLASS_NAME, "getTrustStoreCertList");
		OrderedJSONObject result = new OrderedJSONObject();
		String certAlias = null;

		JSONArray responseArray = new JSONArray();
		try {
			// Runs before any parameter is read, so unauthenticated callers never reach validation
			// or the service.
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "getTrustStoreCertList",
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, "getTrustStoreCertList");
			return e.getResponse();
		}

		try{
			validateRequestParameterNames(servletRequest, getListValidParamNames);
			// The alias, if given, is passed straight to the search as its filter.
			certAlias = getParameterStringNonBlank(servletRequest, "alias");
			debug.trace("server", CLASS_NAME, "getTrustStoreCertList", "TrustStoreCertList: , alias="
					+ certAlias);
		} catch (KLMException e) {
			return Util.errorResponse(
					HttpServletResponse.SC_BAD_REQUEST, Util
							.errorMessage(e, locale), locale);
		}

		try {
			Collection<KLMCertificate> certs = service.searchTrustedCertificates(userSession, certAlias);
			// An empty result returns a message object instead of an empty array, so clients must
			// handle two response shapes.
			if (certs.size() == 0) {
				result.put(res.getString("CTGKM6010I"), res
						.getFormattedString("CTGKM0661I", new Object[] { certs.size() }));
				return Util.successResponse(result, locale);
			}
			// Each certificate gets a fresh object from buildResponseObject; the earlier result
			// object is simply replaced.
			for (KLMCertificate cert : certs) {
				result = buildResponseObject(cert);
				responseArray.add(result);
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "getTrustStoreCertList", e);
			debug.exit("server", CLASS_NAME, "getTrustStoreCertList");
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					Util.errorMessage(e, locale), locale);
		}

		debug.exit("server", CLASS_NAME, "getTrustStoreCertList");
		return Util.successResponse(responseArray, locale);
	}

	private OrderedJSONObject buildResponseObject(KLMCertificate cert) {
		OrderedJSONObject outputObject = new OrderedJSONObject();

		String aliasesStr = cert.getAlias();
		// A certificate with no serial number yet is shown as "Pending" rather than left out.
		String serialNumStr = (cert.getSerialNumber() == null) ? "Pending"
				: ( cert.getSerialNumber().toString() );

		buildJSONOutputObjectField(outputObject, Labels.ALIASES, aliasesStr);
		buildJSONOutputObjectField(outputObject, Labels.STATE, cert.getState2().getName());
		buildJSONOutputObjectField(outputObject, Labels.ISSUERNAME, cert.getIssuerName());
		buildJSONOutputObjectField(outputObject, Labels.SUBJECT_NAME, cert.getSubjectName());
		buildJSONOutputObjectField(outputObject, Labels.ACTIVATION_DATE,
				getDateValue(cert.getActivationDate()));
		buildJSONOutputObjectField(outputObject, Labels.CREATION_DATE,
				getDateValue(cert.getInitialDate()));
		buildJSONOutputObjectField(outputObject, Labels.EXPIRATION_DATE,
				getDateValue(cert.getDeactivationDate()));
		buildJSONOutputObjectField(outputObject, Labels.TRUSTED,
				String.valueOf(cert.getTrusted()));
		buildJSONOutputObjectField(outputObject, Labels.SERIAL_NUMBER, serialNumStr);

		// Group IDs come back space-joined with a trailing space, for example g1 and g2 give "g1
		// g2 ". A null or empty list gives "", so the field is left out.
		String certGrpIds = getListAsString(cert.getCertGroupIDs());
		if (certGrpIds.length() != 0)
			buildJSONOutputObjectField(outputObject, Labels.KEY_GROUP_IDS, certGrpIds);

		String hashValue = "";
		// The hash is hex-dumped only when present. An absent hash, or one that encodes to an
		// empty string, leaves the field out.
		if (cert.getHashValue() != null) {
			hashValue = new com.ibm.misc.HexDumpEncoder().encode(cert.getHashValue());
		}
		if (hashValue.length() != 0) {
			buildJSONOutputObjectField(outputObject, Labels.HASH_VALUE, hashValue);
		}
		return outputObject;
	}

	private void buildJSONOutputObjectField(OrderedJSONObject outputObject,
			Labels label, String value) {
		final String METHOD_NAME = "buildJSONOutputObjectField";
		String nlsLabel = labels.get(label);
		// A label with no text drops the field from the output without an error; only a trace
		// records it.
		if (nlsLabel != null)
			outputObject.put(nlsLabel, value);
		else
			debug.trace("server", METHOD_NAME, CLASS_NAME,
					"Label text not found for " + label);
	}

	private String getListAsString(Collection<String> list) {
		StringBuffer result = new StringBuffer(80);
		if (list != null) {
			Iterator<String> i = list.iterator();
			while (i.hasNext()) {
				String groupId = i.next();
				result.append(groupId).append(' ');
			}
		}
		return result.toString();
	}

	/**
	 * Deletes the trusted certificate with the given alias from the request body, after checking
	 * that one exists.
	 */
	@PUT
	@Path("deleteCertFromTrustStore")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerParam(name = "alias")
	@SwaggerDescription(tag = "tag.truststore")
	public Response deleteTrustStoreCert(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "deleteTrustStoreCert";
		debug.entry("server", CLASS_NAME, "deleteTrustStoreCert");
		OrderedJSONObject result = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "deleteTrustStoreCert",
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, "deleteTrustStoreCert");
			return e.getResponse();
		}
		try {
			// The alias is required; if it is missing or blank, the KLMException lands in the
			// catch below and is answered with code "1".
			String alias = getParameterStringRequiredNonBlank(reqBody, "alias");

			Collection<KLMCertificate> collectionKLMCert = service
					.searchTrustedCertificates(userSession, alias);
			// When nothing matches, the reply holds only a status message with the match count and
			// no code, and nothing is deleted.
			if (collectionKLMCert.size() <= 0) {
				result.put("status", res.getFormattedString("CTGKM0661I",
						new Object[] { collectionKLMCert.size() }));
				return Util.successResponse(result.toString(), locale );
			}
			service.deleteTrustedCertificate(userSession, alias);
			// Code "0" marks success; the HTTP status is the same success status whichever code is
			// sent.
			result.put("code", "0");
			result.put("status", "Succeeded");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "deleteTrustStoreCert", e);
			debug.exit("server", CLASS_NAME, "deleteTrustStoreCert");
			// Every KLMException, whether from the parameter check, the search or the delete,
			// becomes code "1" inside a success response.
			result.put("code", "1");
			result.put("status", "Failed to delete certificate !");
			return Util.successResponse(result.toString(), locale);
		}
		debug.exit("server", CLASS_NAME, "deleteTrustStoreCert");
		return Util.successResponse(result.toString(), locale );
	}

	/**
	 * Imports a certificate file into the trust store under a new alias, refusing aliases that are
	 * already present.
	 */
	@PUT
	@Path("addCertToTrustStore")
	@Produces(MediaType.APPLICATION_JSON)
	@DelModRestricted
	@SwaggerObject({ @SwaggerParam(name = "certFile"), 
		@SwaggerParam(name = "certFormat"), 
		@SwaggerParam(name = "certAlias") })
	@SwaggerDescription(tag = "tag.truststore")
	public Response addTrustStoreCert(OrderedJSONObject reqBody) {
		final String METHOD_NAME = "addTrustStoreCert";
		debug.entry("server", CLASS_NAME, "addTrustStoreCert");
		String certFile = "";
		String certFormat = "";
		String certAlias = "";
		KLMCertificate klmCert = new KLMCertificate();
		String certUUID = "";
		OrderedJSONObject result = new OrderedJSONObject();
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, "addTrustStoreCert",
					"Authentication Failed");
			debug.exit("server", CLASS_NAME, "addTrustStoreCert");
			return e.getResponse();
		}
		try {
			// All three fields are required. Unlike delete, a failure here returns a 400 error
			// response.
			certFile = getParameterStringRequiredNonBlank(reqBody, "certFile");
			certFormat = getParameterStringRequiredNonBlank(reqBody, "certFormat");
			certAlias = getParameterStringRequiredNonBlank(reqBody, "certAlias");
			// Rejecting the alias by throwing a KLMException sends it down the same 400 path as a
			// missing parameter.
			if (checkForXSSPayload(certAlias)) {
				throw new KLMException("CTGKM0630E", new Object[] {
						"certAlias", certAlias });
			}
		} catch (KLMException e) {
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					Util.errorMessage(e, locale), locale);
		}

		try {
			Collection<KLMCertificate> collectionKLMCert = service
					.searchTrustedCertificates(userSession, certAlias);
			// An existing certificate under this alias stops the import and returns code "2" with
			// the match count.
			if (collectionKLMCert.size() > 0) {
				result.put("code", "2");
				result.put("status", res.getFormattedString("CTGKM0661I",
						new Object[] { collectionKLMCert.size() }));
				return Util.successResponse(result.toString(), locale);
			}

			// The new certificate object carries only the alias into the import call.
			klmCert.setAlias(certAlias);

			// The client-supplied file path is unmasked before the service sees it.
			certUUID = service.importTrustedCertificate(userSession, SKLMDataPathMaskHandler.getInstance().unmask(certFile),
					certFormat, klmCert);
			result.put("code", "0");
			result.put("status", "Succeeded");
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "addTrustStoreCert", e);
			debug.exit("server", CLASS_NAME, "addTrustStoreCert");
			// Search or import failures are reported as code "1" in a success response, matching
			// delete's convention.
			result.put("code", "1");
			result.put("status", "Failed to add the certificate !");
			return Util.successResponse(result.toString(), locale);
		}
		debug.exit("server", CLASS_NAME, "addTrustStoreCert");
		return Util.successResponse(result.toString(), locale);
	}

}
