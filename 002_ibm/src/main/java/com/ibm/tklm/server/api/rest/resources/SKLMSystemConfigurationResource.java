/*
 * Serves a REST resource that reads and updates a fixed set of server configuration properties
 * held by SKLMSystemConfig, for use inside a container. The static lists decide which keys are
 * returned, which may be changed, which are flagged mandatory and which are secret and pass
 * through a PasswordHandler. Both the GET and POST handlers first check whether the four secret
 * keys are set and LICENSE is accepted, and only then demand an authenticated user; both refuse
 * with HTTP 400 outside a container. The POST handler validates every submitted field in one pass
 * and writes them in a second pass only if none failed.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.config.SKLMSystemConfig;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.license.LicenseValidator;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.MultiMasterService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.rest.impl.UserPasswordResourceImpl;
import com.ibm.tklm.server.api.spi.impl.ReplicationConfigServiceImpl;
import com.ibm.tklm.server.replication.handlers.ReplicationHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The constructor receives the request's headers, servlet context and request, and binds the
 * config singleton and multi-master service that both handlers use.
 */
@Path("v1/systemConfigProperties")
public class SKLMSystemConfigurationResource extends APIResource {

	/**
	 * Upper bound of the accepted DB2_DB_PORT range 1..MAX_Port, so a value of 0 or 65536 is
	 * rejected with CTGKM6053E.
	 */
	public static final int MAX_Port = 65535;
	private SKLMSystemConfig config;

	private UserPasswordResourceImpl service = new UserPasswordResourceImpl();
	private MultiMasterService multiMasterService;

	private final String CLASS_NAME = getClass().getCanonicalName();

	/**
	 * Instance field that both handlers fill with an error body just before returning it; nothing
	 * reads it across checks.
	 */
	OrderedJSONObject error;

	/**
	 * Keys returned by the GET handler in this order, each as an object with value, editable and
	 * mandatory; the three ID keys are shown but never accepted by POST.
	 */
	static List<String> visibleFields = new ArrayList<String>(Arrays.asList("LICENSE", "DB2_DB_HOST", "DB2_DB_PORT",
			"DB2INSTANCE", "DB2INST1_PASSWORD", "SKLM_PASSWORD", "WAS_PASSWORD", "SKLM_ADMIN_ID", "WAS_USER_ID",
			"DB2_ADMIN_ID", "BACKUP_PASSWORD"));
	/**
	 * Only keys in this list are processed by POST; any other submitted key is logged and skipped
	 * without an entry in the status list.
	 */
	static List<String> editableFields = new ArrayList<String>(Arrays.asList("LICENSE", "DB2_DB_HOST", "DB2_DB_PORT",
			"DB2INST1_PASSWORD", "SKLM_PASSWORD", "WAS_PASSWORD", "BACKUP_PASSWORD"));
	/**
	 * Reported as the mandatory flag in GET output; POST enforces non-empty values through the
	 * editable check, not through this list.
	 */
	static List<String> mandatoryFields = new ArrayList<String>(Arrays.asList("LICENSE", "DB2_DB_HOST", "DB2_DB_PORT",
			"DB2INST1_PASSWORD", "SKLM_PASSWORD", "WAS_PASSWORD", "BACKUP_PASSWORD"));
	/**
	 * Values of these keys are stored in the form produced by operation1, returned through
	 * operation2, and blanked in GET output for unauthenticated callers.
	 */
	static List<String> secretFields = new ArrayList<String>(Arrays.asList("DB2INST1_PASSWORD", "SKLM_PASSWORD",
			"WAS_PASSWORD", "BACKUP_PASSWORD"));
	private static final ArrayList<String> getValidParamNames = new ArrayList<String>();

	static {
		getValidParamNames.add("properties");
		getValidParamNames.add("type");
	}

	public SKLMSystemConfigurationResource(@Context HttpHeaders httpHeaders, @Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {
		super(httpHeaders, servletContext, request);
		config = SKLMSystemConfig.getInstance();
		multiMasterService = ServiceFactory.getMultiMasterService();
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerDescription(tag = "tag.serverManagement")
	public Response getConfigProperties() {
		final String METHOD_NAME = "getConfigProperties";

		debug.entry("server", CLASS_NAME, "getConfigProperties");
		boolean authenticated = false;

		try {
			// Authentication is required only once setup is complete: all four secret keys present
			// and LICENSE equal to accept in any case. Before that the request proceeds and
			// authenticated stays false, which blanks the secrets below.
			if (config.get("SKLM_PASSWORD") != null && config.get("WAS_PASSWORD") != null
					&& config.get("DB2INST1_PASSWORD") != null && config.get("BACKUP_PASSWORD") != null
					&& "accept".equalsIgnoreCase(config.get("LICENSE"))) {
				try {
					/* verify the user is authenticated */
					verifyUserAuthentication();
					authenticated = true;
				} catch (AuthVerificationException e) {
					/* unauthenticated user */
					debug.trace("server", CLASS_NAME, "getConfigProperties", "Authentication Failed");
					debug.exit("server", CLASS_NAME, "getConfigProperties");
					return e.getResponse();
				}
			}
		} catch (KLMException e) {
			// A failure reading config during the gate is reported as HTTP 500 with the
			// exception's localized message.
			debug.error("server", CLASS_NAME, "getConfigProperties", e.getLocalizedMessage(), e);
			debug.exit("server", CLASS_NAME, "getConfigProperties");
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, Util.errorMessage(e, locale), locale);
		}
		// Checked after the authentication gate, so an unauthenticated caller on a finished setup
		// gets the authentication response rather than this 400.
		if (!PropertyChecker.isRunningInContainer()) {
			error = Util.errorMessage(new KLMException("CTGKM6051E"), locale);
			debug.exit("server", CLASS_NAME, "getConfigProperties");
			return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, error, locale);

		}
		OrderedJSONObject obj = new OrderedJSONObject();
		OrderedJSONObject value = null;
		try {
			// A null map means the properties could not be read and yields HTTP 500 with
			// CTGKM6002E.
			Map<String, String> configSet = config.getAllProperties(true);
			if (configSet == null) {
				/* couldn't read the properties file. report an error */
				error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
				debug.exit("server", CLASS_NAME, "getConfigProperties");
				return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, error, locale);
			}
			for (String key : visibleFields) {
				value = new OrderedJSONObject();
				// Four cases per key: a secret for an unauthenticated caller is blank, a stored
				// secret is turned back through operation2, a plain key is copied, and a missing
				// key becomes an empty string. Example: before setup, SKLM_PASSWORD appears with
				// value empty, editable true and mandatory true.
				if (secretFields.contains(key) && !authenticated) {
					value.put("value", "");
				} else if (secretFields.contains(key) && configSet.get(key) != null) {
					try {
						PasswordHandler encryptionPasswordHandler = PasswordHandlerFactory.getInstance()
								.getPasswordHandler(null);
						if (configSet.get(key) != null) {
							value.put("value",
									encryptionPasswordHandler.operation2(configSet.get(key)));
						}
					} catch (Exception e) {
						/* if this fails, continue by writing the whole key blank */
						debug.warning("server", CLASS_NAME, "getConfigProperties", e.getLocalizedMessage(), e);
						// A handler failure blanks only this key; the other keys are still
						// returned.
						value.put("value", "");
					}
				} else if (configSet.get(key) != null) {
					value.put("value", configSet.get(key));
				} else {
					value.put("value", "");
				}
				value.put("editable", editableFields.contains(key));
				value.put("mandatory", mandatoryFields.contains(key));
				obj.put(key, value);
			}
		} catch (KLMException e) {
			debug.error("server", CLASS_NAME, "getConfigProperties", e.getLocalizedMessage(), e);
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, Util.errorMessage(e, locale), locale);
		} catch (ArrayIndexOutOfBoundsException e) {
			/* no properties file */
			error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);
			debug.error("server", CLASS_NAME, "getConfigProperties", e.getLocalizedMessage(), e);
			debug.exit("server", CLASS_NAME, "getConfigProperties");
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, error, locale);
		}

		/* only the keys are traced, the values hold decrypted passwords */
		debug.trace("server", CLASS_NAME, "getConfigProperties", String.valueOf(obj.keySet()));
		debug.exit("server", CLASS_NAME, "getConfigProperties");
		// The success body is a single object keyed by the visible field names.
		return Util.successResponse(obj, locale);
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@SwaggerObject({
			@SwaggerParam(name = "DB2INST1_PASSWORD", required = false),
			@SwaggerParam(name = "WAS_PASSWORD", required = false),
			@SwaggerParam(name = "SKLM_PASSWORD", required = false),
			@SwaggerParam(name = "DB2_DB_HOST", required = false),
			@SwaggerParam(name = "DB2_DB_PORT", required = false),
			@SwaggerParam(name = "BACKUP_PASSWORD", required = false),
			@SwaggerParam(name = "LICENSE", required = false) })
	@SwaggerDescription(tag = "tag.serverManagement")
	public Response updateConfiguration(OrderedJSONObject properties) {
		final String METHOD_NAME = "updateConfiguration";

		debug.entry("server", CLASS_NAME, "updateConfiguration");

		// Collects one object per reported field; it serves as the error body for validation
		// failures and as the success body for the final result.
		JSONArray statusList = new JSONArray();

		String value = null;
		// Stays empty until the loops run, so the early errors below are keyed by the empty
		// string, while the later license error is keyed by the last name iterated.
		String name = "";
		OrderedJSONObject status = new OrderedJSONObject();
		boolean licenseAccepted = false;
		try {
			// Same setup gate as the GET handler; here a passed check only lets the request
			// continue.
			if (config.get("SKLM_PASSWORD") != null && config.get("WAS_PASSWORD") != null
					&& config.get("DB2INST1_PASSWORD") != null && config.get("BACKUP_PASSWORD") != null
					&& "accept".equalsIgnoreCase(config.get("LICENSE"))) {
				try {
					/* verify the user is authenticated */
					verifyUserAuthentication();
				} catch (AuthVerificationException e) {
					/* unauthenticated user */
					debug.trace("server", CLASS_NAME, "updateConfiguration", "Authentication Failed");
					debug.exit("server", CLASS_NAME, "updateConfiguration");
					return e.getResponse();
				}
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "updateConfiguration", e.getLocalizedMessage());
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, Util.errorMessage(e, locale), locale);
		}
		if (!PropertyChecker.isRunningInContainer()) {
			debug.exit("server", CLASS_NAME, "updateConfiguration");
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message", resource.getString("CTGKM6051E"));
			error.put("MessageId", "CTGKM6051E");
			status.put(name, error);
			statusList.add(status);
			return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, statusList, locale);
		}
		// Checked before the body is looked at; an invalid license returns 400 with CTGKM6054E.
		if (!LicenseValidator.isValidLicense()) {
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message", resource.getString("CTGKM6054E"));
			error.put("MessageId", "CTGKM6054E");
			status.put(name, error);
			statusList.add(status);
			return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, statusList, locale);
		}

		// A body that is not a valid JSON object is rejected with CTGKM6053E before any key is
		// read.
		if (!JSONObject.isValidObject(properties) || properties == null) {
			debug.exit("server", CLASS_NAME, "updateConfiguration");
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message", resource.getString("CTGKM6053E"));
			error.put("MessageId", "CTGKM6053E");
			status.put(name, error);
			statusList.add(status);
			return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, statusList, locale);
		}
		Set<String> propertyNames = properties.keySet();
		if (propertyNames == null) {
			debug.exit("server", CLASS_NAME, "updateConfiguration");
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message", resource.getString("CTGKM6053E"));
			error.put("MessageId", "CTGKM6053E");
			status.put(name, error);
			statusList.add(status);
			return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, statusList, locale);
		}
		Iterator<String> itr = propertyNames.iterator();

		// licenseAccepted starts from the stored LICENSE, so a later request need not resend it;
		// the validation loop can also set it from the request.
		licenseAccepted = false;
		try {
			if ("accept".equalsIgnoreCase(config.get("LICENSE"))) {
				licenseAccepted = true;
			}
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, "updateConfiguration", e.getLocalizedMessage());
			return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, Util.errorMessage(e, locale), locale);
		}
		/* verify that all the properties can be set */
		String HOST_PATTERN;
		// First pass: validates every key without writing anything and collects every failure
		// instead of stopping at the first, so the caller sees all bad fields at once.
		while (itr.hasNext()) {
			OrderedJSONObject fieldStatus = new OrderedJSONObject();
			name = itr.next();
			if (name == null || name.isEmpty()) {
				OrderedJSONObject error = new OrderedJSONObject();
				error.put("Message", resource.getString("CTGKM6053E"));
				error.put("MessageId", "CTGKM6053E");
				fieldStatus.put(name, error);
				statusList.add(fieldStatus);
			} else {

				if (name != null) {
					// The key is upper-cased before both the editable check and the value lookup,
					// so the lookup uses the upper-cased key.
					name = name.toUpperCase();
				}
				value = (String) properties.get(name);
				if (!editableFields.contains(name)) {
					/* user tried to modify something that is not editable, bad on the user, requires no response */
					debug.info("server", CLASS_NAME, "updateConfiguration", "ignoring field " + name + " not editable");
				} else if (value == null || value.isEmpty()) {
					/* an editable field must not be set to an empty value */
					OrderedJSONObject error = new OrderedJSONObject();
					error.put("Message", resource.getString("CTGKM6053E"));
					error.put("MessageId", "CTGKM6053E");
					fieldStatus.put(name, error);
					statusList.add(fieldStatus);
				} else {
					// Trimming happens after the empty check, so the rules below see the trimmed
					// value.
					value = value.trim();

					/* validate the password policy rules for SKLM, WAS and backup */
					if ("WAS_PASSWORD".equalsIgnoreCase(name) || "SKLM_PASSWORD".equalsIgnoreCase(name)
							|| "BACKUP_PASSWORD".equalsIgnoreCase(name)) {
						try {
							PasswordPolicyAuthority.getInstance().validate(value);
						} catch (PasswordPolicyAuthorityException e) {
							OrderedJSONObject error = new OrderedJSONObject();
							// The message ID is taken as the first ten characters of the localized
							// message, which relies on the message starting with a ten-character
							// ID such as CTGKM6053E; continue skips the remaining checks for this
							// key.
							error.put("MessageId", e.getMessage(locale).substring(0, 10));
							error.put("Message", e.getMessage(locale));
							fieldStatus.put(name, error);
							statusList.add(fieldStatus);
							continue;
						}

					}
					/* if this is one of the passwords, encrypt it */
					if (secretFields.contains(name)) {
						try {
							PasswordHandler encryptionPasswordHandler = PasswordHandlerFactory.getInstance()
									.getPasswordHandler(null);
							// A handler failure here aborts the whole request with HTTP 500 before
							// anything is written.
							value = encryptionPasswordHandler.operation1(value);
						} catch (Exception e) {
							return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR,
									"localised message: error in encryption", locale);
						}
					}

					/* if this is the port, then trap format errors */
					if ("DB2_DB_PORT".equalsIgnoreCase(name)) {
						try {
							// new Integer throws NumberFormatException for text such as 50a, and
							// the range check rejects 0 and 65536, while 50000 passes.
							Integer port = new Integer(value);
							if (port < 1 || port > MAX_Port) {
								OrderedJSONObject error = new OrderedJSONObject();
								error.put("Message", resource.getString("CTGKM6053E"));
								error.put("MessageId", "CTGKM6053E");
								fieldStatus.put(name, error);
								statusList.add(fieldStatus);
								continue;
							}
						} catch (NumberFormatException ex) {
							OrderedJSONObject error = new OrderedJSONObject();
							error.put("Message", resource.getString("CTGKM6053E"));
							error.put("MessageId", "CTGKM6053E");
							fieldStatus.put(name, error);
							statusList.add(fieldStatus);
							continue;
						}
					}
					/* if the change is to the DB host, confirm it is a dotted host name or IP address */
					if ("DB2_DB_HOST".equalsIgnoreCase(name)) {
						/* characters allowed in the string */
						HOST_PATTERN = "^[A-Za-z0-9.-]*$";
						// Only letters, digits, dots and hyphens are allowed, up to 255
						// characters; for example host_1 fails because of the underscore, while
						// db2-host.1 passes.
						Pattern pattern = Pattern.compile(HOST_PATTERN);
						Matcher matcher = pattern.matcher(value);
						if (!matcher.matches() || value.length() > 255) {
							debug.trace("replication", CLASS_NAME, "updateConfiguration",
									"Host pattern is not valid, it must be ^[A-Za-z0-9.-]*$.");
							OrderedJSONObject error = new OrderedJSONObject();
							error.put("Message", resource.getString("CTGKM6053E"));
							error.put("MessageId", "CTGKM6053E");
							fieldStatus.put(name, error);
							statusList.add(fieldStatus);
							continue;
						}

					}
					if ("LICENSE".equalsIgnoreCase(name)) {
						// LICENSE may only be set to accept, in any case; a matching value marks
						// the license accepted for this request.
						if (!"accept".equalsIgnoreCase(value)) {
							OrderedJSONObject error = new OrderedJSONObject();
							error.put("Message", resource.getString("CTGKM6053E"));
							error.put("MessageId", "CTGKM6053E");
							fieldStatus.put(name, error);
							statusList.add(fieldStatus);
							continue;
						}
						licenseAccepted = true;
					}

				}
			}
		}
		// Any first-pass failure returns all collected errors with HTTP 400, and nothing has been
		// stored yet.
		if (!statusList.isEmpty()) {
			return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, statusList, locale);
		}

		// Neither the stored config nor the request accepted the license, so no field is written.
		if (!licenseAccepted) {
			OrderedJSONObject error = new OrderedJSONObject();
			error.put("Message", resource.getString("CTGKM6055E"));
			error.put("MessageId", "CTGKM6055E");
			status.put(name, error);
			statusList.add(status);
			return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, statusList, locale);
		}

		boolean atleastOnceSuccess = false;
		boolean atleastOneError = false;
		// Second pass over the same keys applies the changes; it repeats the upper-casing, empty
		// check and operation1 step because the first pass kept no results.
		itr = propertyNames.iterator();
		while (itr.hasNext()) {
			OrderedJSONObject fieldStatus = new OrderedJSONObject();
			name = itr.next();
			if (name != null) {
				name = name.toUpperCase();
			}
			value = (String) properties.get(name);

			if (!editableFields.contains(name)) {
				/* user tried to modify something that is not editable, bad on the user, requires no response */
				debug.info("server", CLASS_NAME, "updateConfiguration", "ignoring field " + name + " not editable");
			} else if (value == null || value.isEmpty()) {
				/* an editable field must not be set to an empty value */
				atleastOneError = true;
				OrderedJSONObject error = new OrderedJSONObject();
				error.put("Message", resource.getString("CTGKM6053E"));
				error.put("MessageId", "CTGKM6053E");
				fieldStatus.put(name, error);
				statusList.add(fieldStatus);
			} else {
				value = value.trim();

				/* if this is one of the passwords, encrypt it */
				if (secretFields.contains(name)) {
					try {
						PasswordHandler encryptionPasswordHandler = PasswordHandlerFactory.getInstance()
								.getPasswordHandler(null);
						value = encryptionPasswordHandler.operation1(value);
					} catch (Exception e) {
						return Util.errorResponse(HttpURLConnection.HTTP_INTERNAL_ERROR,
								"localised message: error in encryption", locale);
					}
				}

				try {
					Map<String, String> configSet = config.getAllProperties(true);
					// Compares the operation1 form with the stored value; an equal value is
					// reported as SUCCESS without writing or starting replication.
					if (value.equals((configSet.get(name)))) {
						debug.info("server", CLASS_NAME, "updateConfiguration", "ignoring field " + name + " not changed");
						fieldStatus.put(name, "SUCCESS");
						statusList.add(fieldStatus);
						atleastOnceSuccess = true;
						continue;
					}

					// Changing BACKUP_PASSWORD writes the replication settings with fixed values
					// and then starts replication, all before the property itself is stored; start
					// result 0 is traced, 1 records CTGKM2206E and -1 records CTGKM2207W for this
					// field.
					if ("BACKUP_PASSWORD".equalsIgnoreCase(name)) {
						ReplicationConfigServiceImpl conf = new ReplicationConfigServiceImpl();
						conf.updateReplicationConfig("backup.ObfuscatedEncryptionPassword", value);
						conf.updateReplicationConfig("replication.role", "master");
						conf.updateReplicationConfig("replication.MaxLogFileSize", "1000");
						conf.updateReplicationConfig("backup.CheckFrequency", "1440");
						conf.updateReplicationConfig("replication.MasterListenPort", "1111");
						conf.updateReplicationConfig("replication.MaxLogFileNum", "30");
						conf.updateReplicationConfig("replication.BackupDestDir",
								"/opt/IBM/WebSphere/AppServer/products/sklm/data");
						int startResult = ReplicationHandler.getInstance().startReplication();
						if (startResult == 0) {
							debug.trace("server", CLASS_NAME, "updateConfiguration", "Replication Success");
						} else if (startResult == 1) {
							atleastOneError = true;
							OrderedJSONObject error = new OrderedJSONObject();
							error.put("Message", resource.getString("CTGKM2206E"));
							error.put("MessageId", "CTGKM2206E");
							fieldStatus.put(name, error);
							debug.warning("server", CLASS_NAME, "updateConfiguration", "Replication Failed", null);
						} else if (startResult == -1) {
							atleastOneError = true;
							OrderedJSONObject error = new OrderedJSONObject();
							error.put("Message", resource.getString("CTGKM2207W"));
							error.put("MessageId", "CTGKM2207W");
							fieldStatus.put(name, error);
							debug.warning("server", CLASS_NAME, "updateConfiguration",
									"Replication already in progress", null);
						}
					}

					String userName = "";
					String currentPw = "";
					String newPw = "";
					String reenterPw = "";
					/* is this a password change? */
					if ("WAS_PASSWORD".equalsIgnoreCase(name) || "SKLM_PASSWORD".equalsIgnoreCase(name)) {
						/* get the userid for change password command */
						if ("WAS_PASSWORD".equalsIgnoreCase(name)) {
							userName = configSet.get("WAS_USER_ID");
							try {
								PasswordHandler encryptionPasswordHandler = PasswordHandlerFactory.getInstance()
										.getPasswordHandler(null);
								if (configSet.get("WAS_PASSWORD") != null) {
									currentPw = encryptionPasswordHandler.operation2(configSet.get("WAS_PASSWORD"));
								}
							} catch (Exception e) {
								/* if this fails, fall back to the default password */
								debug.warning("server", CLASS_NAME, "updateConfiguration", e.getLocalizedMessage(), e);
								currentPw = configSet.get("WAS_DEFAULT_PASSWORD");
							}

							if (currentPw == null || currentPw.isEmpty()) {
								currentPw = configSet.get("WAS_DEFAULT_PASSWORD");
							}

						}
						if ("SKLM_PASSWORD".equalsIgnoreCase(name)) {
							userName = configSet.get("SKLM_ADMIN_ID");
							try {
								PasswordHandler encryptionPasswordHandler = PasswordHandlerFactory.getInstance()
										.getPasswordHandler(null);
								if (configSet.get("SKLM_PASSWORD") != null) {
									currentPw = encryptionPasswordHandler.operation2(configSet.get("SKLM_PASSWORD"));
								}
							} catch (Exception e) {
								/* if this fails, fall back to the default password */
								debug.warning("server", CLASS_NAME, "updateConfiguration", e.getLocalizedMessage(), e);
								currentPw = configSet.get("SKLM_DEFAULT_PASSWORD");
							}
							if (currentPw == null || currentPw.isEmpty()) {
								currentPw = configSet.get("SKLM_DEFAULT_PASSWORD");
							}
						}
					}
					/* store the property field */
					config.addOrReplace(name, value);
					// SUCCESS is set only after addOrReplace returns; a KLMException from it or
					// from reading config lands in the catch below with that exception's ID and
					// message.
					fieldStatus.put(name, "SUCCESS");
					atleastOnceSuccess = true;
				} catch (KLMException e) {
					atleastOneError = true;
					OrderedJSONObject error = new OrderedJSONObject();
					error.put("Message", e.getMessage(locale));
					error.put("MessageId", e.getMessageID());
					fieldStatus.put(name, error);
				}
				// Every editable field reaching this point adds its status, success or error, to
				// the list.
				statusList.add(fieldStatus);
			}
		}
		if (!statusList.isEmpty()) {
			// The response is a success when at least one field succeeded or none failed, e.g. one
			// stored field and one rejected field still give a success body listing both; a list
			// with only errors falls through to 400.
			if (atleastOnceSuccess || !atleastOneError) {
				debug.exit("server", CLASS_NAME, "updateConfiguration");
				return Util.successResponse(statusList, locale);
			}
		}
		// Reached when every field failed or when no editable field was submitted and the list
		// stayed empty; the body is then a single CTGKM6053E error, not the status list.
		error = Util.errorMessage(new KLMException("CTGKM6053E"), locale);
		return Util.errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, error, locale);
	}

}
