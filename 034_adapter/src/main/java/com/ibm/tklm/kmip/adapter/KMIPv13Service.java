/*
 * Adds protocol version 1.3 behaviour on top of the inherited 1.2 service: Query extensions, paged
 * and group-aware Locate, streaming Hash, and gated Encrypt, Decrypt, Sign, Verify and MAC calls.
 * init builds static answer tables in one of two layouts, chosen by whether convertStringToBool
 * reports true for "KMIPInterop". The getSupported* methods re-read that flag and some string
 * properties on every call and pick one table entry. Locate runs locate, then
 * locateV13Synchronous, then locateV13Process, then locateV13Subset; each narrows the uuid list
 * further. Streaming hash state is kept per instance in cryptoState, keyed by the hex form of a
 * correlation value, so init must run before hash.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DecryptResponse;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.Hashv12Response;
import com.ibm.tklm.common.vobjects.kmip.MACResponse;
import com.ibm.tklm.common.vobjects.kmip.SignResponse;
import com.ibm.tklm.common.vobjects.kmip.SignVerifyResponse;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPCredential;
import com.ibm.tklm.kmip.baseobjects.KMIPCredentialValue;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.baseobjects.KMIPv13CapabilityInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ProfileInformation;
import com.ibm.tklm.kmip.baseobjects.KMIPv13RngParameters;
import com.ibm.tklm.kmip.baseobjects.KMIPv13ValidationInformation;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.kmip.util.crypto.CryptographicState;

import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Every table below is static, so all instances share the values built by the most recent init
 * call, and the interop selector fields persist between requests.
 */
public class KMIPv13Service extends KMIPv12Service implements KMIPv13ServiceInterface {

	private static Logger logger = Logger.getLogger(KMIPv13Service.class.getName());
	private static final String CLASS_NAME = "KMIPv13Service";

	/**
	 * Version accepted by isVersionSupported when the inherited check rejects the request's
	 * version.
	 */
	public static final KMIPProtocolVersion kmipv13 = new KMIPProtocolVersion(1, 3);

	/**
	 * Non-interop answer tables; each getter returns the same shared object on every call, not a
	 * copy.
	 */
	protected static java.util.ArrayList<KMIPv13RngParameters> rngs;
	protected static java.util.ArrayList<KMIPv13ValidationInformation> validations;
	protected static java.util.ArrayList<KMIPv13ProfileInformation> profiles;
	protected static KMIPv13CapabilityInformation capabilities;
	protected static int[] clientRegMethods;

	protected static Config sklmConfig;
	protected static boolean isInterop = false;
	/**
	 * Interop capability variants: index 0 is returned for the "none" setting and index 1 for
	 * "nobatch".
	 */
	protected static java.util.ArrayList<KMIPv13CapabilityInformation> iCapabilities;
	protected static int iCapabilitiesCount = 2;
	protected static int iCapabilitiesCursor = 0;
	/**
	 * One list of RNG parameter entries per accepted SupportedRNG name, indexed in the order that
	 * getSupportedRNGs maps those names.
	 */
	protected static java.util.ArrayList<java.util.ArrayList<KMIPv13RngParameters>> iRngs;
	protected static int iRngsCount = 5;
	protected static int iRngsCursor = 0;
	/**
	 * Only the list at index 1 is ever read; getSupportedValidations returns it when
	 * ValidationSupportedByServer is set.
	 */
	protected static java.util.ArrayList<java.util.ArrayList<KMIPv13ValidationInformation>> iValidations;
	protected static int iValidationsCount = 2;
	protected static int iValidationsCursor = 0;
	/**
	 * Three profile lists, selected by the SupportedProfileType value "tape", "all" or "server",
	 * in that index order.
	 */
	protected static java.util.ArrayList<java.util.ArrayList<KMIPv13ProfileInformation>> iProfiles;
	protected static int iProfilesCount = 3;
	protected static int iProfilesCursor = 0;
	/**
	 * Rotated by getSupportedClientRegistrationMethods. With iClientRegMethodsCount at 1, the
	 * cursor wraps back to 0 after every call, so entry 0 is always chosen.
	 */
	protected static java.util.ArrayList<int[]> iClientRegMethods;
	protected static int iClientRegMethodsCount = 1;
	protected static int iClientRegMethodsCursor = 0;
	protected static boolean validationSupportByServer;
	/**
	 * Last accepted property values. An unrecognized value does not overwrite them, so an earlier
	 * valid choice stays in force until another valid one is read.
	 */
	protected static String supportedProfileType;
	protected static String supportedCapabilities;
	protected static boolean hasSupportedCapabilities = false;
	protected static String supportedRNG;
	protected static boolean hasSupportedRNG = false;

	protected static String wrongKeyLifecycleState = "WrongKeyLifecycleState";

	/**
	 * Streaming hash state keyed by the hex string of a correlation value. It is created in init
	 * and entries are removed when a stream is finalized.
	 */
	protected java.util.HashMap<String, CryptographicState> cryptoState;

	/**
	 * Creates a new instance of KMIPv13Service.
	 *
	 * @exception KLMException
	 */
	public KMIPv13Service() throws KLMException {
		super();
	}

	/**
	 * props is never read, which lets the lazy re-initialization in the getters pass null. The
	 * interop layout puts a list holding a single null element at index 0 and the populated entry
	 * at index 1.
	 */
	protected void initValidations(Properties props) {
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			iValidations = new java.util.ArrayList<>(2);
			KMIPv13ValidationInformation v = null;

			java.util.ArrayList<KMIPv13ValidationInformation> array1 = new java.util.ArrayList<>(1);
			array1.add(v);
			iValidations.add(array1);

			KMIPv13ValidationInformation v1 = new KMIPv13ValidationInformation();
			v1.setValidationAuthorityType(2);
			v1.setValidationAuthorityCountry("US");
			v1.setValidationAuthorityUri(
					"http://csrc.nist.gov/groups/STM/cmvp/");
			v1.setValidationVersionMajor(2);
			v1.setValidationType(3);
			v1.setValidationLevel(1);
			// The certificate identifier is appended after '#' to the certificate URI, so
			// identifier and URI change together when this value is edited.
			String certId = "1747";
			v1.setValidationCertificateIdentifier(certId);
			v1.setValidationCertificateUri(
					"http://csrc.nist.gov/groups/STM/cmvp/documents/140-1/1401val2012.htm#"
							+ certId);

			java.util.ArrayList<KMIPv13ValidationInformation> array2 = new java.util.ArrayList<>(1);
			array2.add(v1);
			iValidations.add(array2);

		} else {
			// The non-interop layout stores a single validation entry directly in the static list.
			validations = new java.util.ArrayList<>(1);

			KMIPv13ValidationInformation v = new KMIPv13ValidationInformation();
			v.setValidationAuthorityType(2);
			v.setValidationAuthorityCountry("US");
			v.setValidationAuthorityUri("http://csrc.nist.gov/groups/STM/cmvp/");
			v.setValidationVersionMajor(2);
			v.setValidationType(3);
			v.setValidationLevel(1);
			String certId = "1993";
			v.setValidationCertificateIdentifier(certId);
			v.setValidationCertificateUri(
					"http://csrc.nist.gov/groups/STM/cmvp/documents/140-1/1401val2013.htm#" + certId);

			validations.add(v);
		}
	}

	/**
	 * The interop layout keeps a list of method arrays so the rotating getter can choose among
	 * them. The non-interop layout keeps one array that is returned as-is.
	 */
	protected void initClientRegistrationMethods(Properties props) {
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			iClientRegMethods = new java.util.ArrayList<>(1);
			int[] allFour = new int[4];
			allFour[0] = 3;
			allFour[1] = 2;
			allFour[2] = 4;
			allFour[3] = 5;
			iClientRegMethods.add(allFour);
		} else {
			clientRegMethods = new int[2];
			clientRegMethods[0] = 2;
			clientRegMethods[1] = 3;
		}
	}

	/**
	 * The interop layout builds two capability records that differ in streaming, asynchronous and
	 * attestation flags and in destroy action. Their order must match the "none" and "nobatch"
	 * lookup in getSupportedCapabilities.
	 */
	protected void initCapabilities(Properties props) {
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			iCapabilities = new java.util.ArrayList<>(iCapabilitiesCount);

			KMIPv13CapabilityInformation first = new KMIPv13CapabilityInformation();
			first = new KMIPv13CapabilityInformation();
			first.setStreamingCapability(false);
			first.setAsynchronousCapability(false);
			first.setAttestationCapability(false);
			first.setDestroyAction(1);
			first.setRngMode(1);
			first.setShreddingAlgorithm(1);
			first.setUnwrapMode(1);
			iCapabilities.add(first);

			KMIPv13CapabilityInformation second = new KMIPv13CapabilityInformation();
			second.setAsynchronousCapability(true);
			second.setStreamingCapability(true);
			second.setAttestationCapability(true);
			second.setDestroyAction(2);
			second.setRngMode(1);
			second.setShreddingAlgorithm(1);
			second.setUnwrapMode(1);
			iCapabilities.add(second);
		} else {
			// Single capability record served to every non-interop Query.
			capabilities = new KMIPv13CapabilityInformation();
			capabilities.setAsynchronousCapability(false);
			capabilities.setStreamingCapability(false);
			capabilities.setAttestationCapability(false);
			capabilities.setDestroyAction(2);
			capabilities.setRngMode(1);
			capabilities.setShreddingAlgorithm(1);
			capabilities.setUnwrapMode(2);
		}
	}

	/**
	 * Six lists are built; the RNG constructor arguments are positional, with nulls for unused
	 * fields. The list at index 3 holds three alternative entries, while every other list holds
	 * one.
	 */
	protected void initRNGs(Properties props) {
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			iRngs = new java.util.ArrayList<>(5);

			java.util.ArrayList<KMIPv13RngParameters> array0 = new java.util.ArrayList<>(1);
			array0.add(new KMIPv13RngParameters(Integer.valueOf(1), null, null, null, null, null,
					null, null));
			iRngs.add(array0);

			java.util.ArrayList<KMIPv13RngParameters> array1 = new java.util.ArrayList<>(1);
			array1.add(new KMIPv13RngParameters(Integer.valueOf(5),
					Integer.valueOf(3), Integer.valueOf(256), null, null, null, null, null));
			iRngs.add(array1);

			java.util.ArrayList<KMIPv13RngParameters> array2 = new java.util.ArrayList<>(1);
			array2.add(new KMIPv13RngParameters(Integer.valueOf(2), null, null,
					Integer.valueOf(4), null, null, Integer.valueOf(5), null));
			iRngs.add(array2);

			java.util.ArrayList<KMIPv13RngParameters> array3 = new java.util.ArrayList<>(3);
			array3.add(new KMIPv13RngParameters(Integer.valueOf(3), Integer.valueOf(9),
					null, null, Integer.valueOf(4), null, null, Boolean.valueOf(true)));
			array3.add(new KMIPv13RngParameters(Integer.valueOf(3), Integer.valueOf(7),
					null, null, Integer.valueOf(4), null, null, Boolean.valueOf(true)));
			array3.add(new KMIPv13RngParameters(Integer.valueOf(3), null, null,
					Integer.valueOf(6), Integer.valueOf(3), null, null, Boolean.valueOf(true)));
			iRngs.add(array3);

			java.util.ArrayList<KMIPv13RngParameters> array4 = new java.util.ArrayList<>(1);
			array4.add(new KMIPv13RngParameters(Integer.valueOf(3), null,
					null, Integer.valueOf(6), Integer.valueOf(2), Integer.valueOf(7), null, Boolean.valueOf(true)));
			iRngs.add(array4);

			java.util.ArrayList<KMIPv13RngParameters> array5 = new java.util.ArrayList<>(1);
			array5.add(new KMIPv13RngParameters(Integer.valueOf(3),
					Integer.valueOf(3), Integer.valueOf(256), null, null, null, null, Boolean.valueOf(true)));
			iRngs.add(array5);
		} else {
			// Non-interop servers advertise exactly one RNG entry.
			rngs = new java.util.ArrayList<>();
			rngs.add(new KMIPv13RngParameters(Integer.valueOf(3), null,
					null, Integer.valueOf(6), Integer.valueOf(3),
					null, null, Boolean.valueOf(false)));
		}
	}

	/**
	 * The three interop lists must stay in tape, all, server order because getSupportedProfiles
	 * reads them by index 0, 1 and 2.
	 */
	protected void initProfiles(Properties props) {
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			iProfiles = new java.util.ArrayList<>(iProfilesCount);

			java.util.ArrayList<KMIPv13ProfileInformation> profInfo = new java.util.ArrayList<>(1);
			profInfo.add(new KMIPv13ProfileInformation(Integer.valueOf(10), null, null));
			profInfo.add(new KMIPv13ProfileInformation(Integer.valueOf(11), null, null));
			profInfo.add(new KMIPv13ProfileInformation(Integer.valueOf(12), null, null));
			iProfiles.add(profInfo);

			java.util.ArrayList<KMIPv13ProfileInformation> profInfo2 = new java.util.ArrayList<>(50);
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(1), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(2), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(5), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(6), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(10), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(11), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(12), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(16), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(17), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(18), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(22), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(23), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(24), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(26), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(28), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(30), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(40), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(41), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(42), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(46), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(47), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(48), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(52), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(53), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(54), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(58), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(59), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(60), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(64), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(65), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(66), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(70), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(71), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(72), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(76), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(77), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(78), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(82), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(83), null, null));
			profInfo2.add(new KMIPv13ProfileInformation(Integer.valueOf(84), null, null));
			iProfiles.add(profInfo2);

			java.util.ArrayList<KMIPv13ProfileInformation> profInfo3 = new java.util.ArrayList<>(3);
			profInfo3.add(new KMIPv13ProfileInformation(Integer.valueOf(1), null, null));
			// The placeholder host stays in the URI only when the local canonical host name cannot
			// be resolved; that failure is logged at debug level and not rethrown.
			String serverAddr = "SERVER-NAME";
			String protocolS = "https://";
			String restOfUrl = ":5696/tklm-kmip/KMIPServlet";
			try {
				serverAddr = java.net.InetAddress.getLocalHost().getCanonicalHostName();
			} catch (Exception e) {
				logger.debug("Could not get local hostname", e);
			}
			// The URI joins the scheme prefix, the host and the fixed port-and-path suffix, and
			// the same port number is also passed as a separate value.
			profInfo3.add(new KMIPv13ProfileInformation(
					Integer.valueOf(71),
					protocolS + serverAddr + restOfUrl, Integer.valueOf(5696)));
			profInfo3.add(new KMIPv13ProfileInformation(
					Integer.valueOf(83),
					protocolS + serverAddr + restOfUrl, Integer.valueOf(5696)));
			iProfiles.add(profInfo3);
		} else {
			// The non-interop list mirrors the interop "all" list except for a few identifiers
			// that appear only there.
			profiles = new java.util.ArrayList<>();
			profiles.add(new KMIPv13ProfileInformation(1, null, null));
			profiles.add(new KMIPv13ProfileInformation(2, null, null));
			profiles.add(new KMIPv13ProfileInformation(5, null, null));
			profiles.add(new KMIPv13ProfileInformation(6, null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(10), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(11), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(12), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(16), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(17), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(18), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(22), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(23), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(24), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(26), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(28), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(30), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(40), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(41), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(42), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(46), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(47), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(48), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(64), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(65), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(66), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(70), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(71), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(72), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(76), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(77), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(78), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(82), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(83), null, null));
			profiles.add(new KMIPv13ProfileInformation(Integer.valueOf(84), null, null));
		}
	}

	/**
	 * super.init runs first so inherited state exists before the v1.3 tables are built.
	 * cryptoState is created last and replaced on every init, which discards any streaming hash in
	 * progress.
	 */
	@Override
	public void init(Properties props) throws Exception {
		super.init(props);
		logger.debug("Initializing KMIPv13Service");
		initProfiles(props);
		initRNGs(props);
		initCapabilities(props);
		initValidations(props);
		initClientRegistrationMethods(props);
		cryptoState = new java.util.HashMap<>();
	}

	/**
	 * The cursor is read and advanced inside one synchronized block so concurrent Query calls
	 * never share a stale index. With a count of 1: chosen becomes 0, the cursor moves to 1, then
	 * resets to 0.
	 */
	protected int[] getSupportedClientRegistrationMethods() {
		int[] answer = null;
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			int chosen;
			synchronized (getClass()) {
				chosen = iClientRegMethodsCursor++;
				if (iClientRegMethodsCursor >= iClientRegMethodsCount) {
					iClientRegMethodsCursor = 0;
				}
			}
			// The tables are rebuilt lazily if the interop flag was turned on after init ran with
			// it off.
			if (iClientRegMethods == null) {
				initClientRegistrationMethods(null);
			}
			answer = iClientRegMethods.get(chosen);
		} else {
			answer = clientRegMethods;
		}
		return answer;
	}

	/**
	 * In interop mode the answer is null unless ValidationSupportedByServer is true, so query then
	 * sets a null validation list.
	 */
	protected java.util.ArrayList<KMIPv13ValidationInformation> getSupportedValidations() {
		java.util.ArrayList<KMIPv13ValidationInformation> answer = null;
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			if (TKLMUtil.convertStringToBool("ValidationSupportedByServer")) {
				if (iValidations == null) {
					initValidations(null);
				}
				answer = iValidations.get(1);
			}
		} else {
			answer = validations;
		}
		return answer;
	}

	/**
	 * Accepted names are matched case-insensitively and cached in the static fields. A null
	 * property clears the flag and leaves chosen at 0. For example, "DRBGHash" matches "drbghash",
	 * chosen becomes 3, and the three-entry list is returned.
	 */
	protected java.util.ArrayList<KMIPv13RngParameters> getSupportedRNGs() {
		java.util.ArrayList<KMIPv13RngParameters> answer = null;
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			int chosen = 0;
			String supportedRNGByServer = TKLMUtil.getStringProperty("SupportedRNG");
			if (supportedRNGByServer != null) {
				if ("unspecified".equalsIgnoreCase(supportedRNGByServer)
						|| "ansix931".equalsIgnoreCase(supportedRNGByServer)
						|| "fips1862".equalsIgnoreCase(supportedRNGByServer)
						|| "drbghash".equalsIgnoreCase(supportedRNGByServer)
						|| "drbgdualec".equalsIgnoreCase(supportedRNGByServer)
						|| "drbgaes".equalsIgnoreCase(supportedRNGByServer)) {
					supportedRNG = supportedRNGByServer;
					hasSupportedRNG = true;
				}
			} else {
				hasSupportedRNG = false;
			}
			if (hasSupportedRNG) {
				if (iRngs == null) {
					initRNGs(null);
				}
				if ("unspecified".equalsIgnoreCase(supportedRNG)) {
					chosen = 0;
				} else if ("ansix931".equalsIgnoreCase(supportedRNG)) {
					chosen = 1;
				} else if ("fips1862".equalsIgnoreCase(supportedRNG)) {
					chosen = 2;
				} else if ("drbghash".equalsIgnoreCase(supportedRNG)) {
					chosen = 3;
				} else if ("drbgdualec".equalsIgnoreCase(supportedRNG)) {
					chosen = 4;
				} else if ("drbgaes".equalsIgnoreCase(supportedRNG)) {
					chosen = 5;
				}
			}
			answer = iRngs.get(chosen);
		} else {
			answer = rngs;
		}
		return answer;
	}

	/**
	 * If SupportedProfileType has never held "tape", "all" or "server", supportedProfileType stays
	 * null and the answer is null. For example, "Server" selects index 2, the list whose entries
	 * carry a service URI and port.
	 */
	protected java.util.ArrayList<KMIPv13ProfileInformation> getSupportedProfiles() {
		java.util.ArrayList<KMIPv13ProfileInformation> answer = null;
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			String supportedProfileTypeByServer = TKLMUtil.getStringProperty("SupportedProfileType");
			if (supportedProfileTypeByServer != null) {
				if ("tape".equalsIgnoreCase(supportedProfileTypeByServer)
						|| "all".equalsIgnoreCase(supportedProfileTypeByServer)
						|| "server".equalsIgnoreCase(supportedProfileTypeByServer)) {
					supportedProfileType = supportedProfileTypeByServer;
				}
			}
			if (iProfiles == null) {
				initProfiles(null);
			}
			if ("tape".equalsIgnoreCase(supportedProfileType)) {
				answer = iProfiles.get(0);
			} else if ("all".equalsIgnoreCase(supportedProfileType)) {
				answer = iProfiles.get(1);
			} else if ("server".equalsIgnoreCase(supportedProfileType)) {
				answer = iProfiles.get(2);
			}
		} else {
			answer = profiles;
		}
		return answer;
	}

	/**
	 * "none" selects index 0 and "nobatch" selects index 1. Any other cached value, or a null
	 * property, leaves the answer null.
	 */
	protected KMIPv13CapabilityInformation getSupportedCapabilities() {
		KMIPv13CapabilityInformation answer = null;
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
			String supportedCapabilitiesOfServer = TKLMUtil.getStringProperty("SupportedCapabilities");
			if (supportedCapabilitiesOfServer != null) {
				if ("none".equalsIgnoreCase(supportedCapabilitiesOfServer)
						|| "nobatch".equalsIgnoreCase(supportedCapabilitiesOfServer)
						|| "batch".equalsIgnoreCase(supportedCapabilitiesOfServer)) {
					hasSupportedCapabilities = true;
					supportedCapabilities = supportedCapabilitiesOfServer;
				}
			} else {
				hasSupportedCapabilities = false;
			}
			if (hasSupportedCapabilities) {
				if (iCapabilities == null) {
					initCapabilities(null);
				}
				if (supportedCapabilities.equalsIgnoreCase("none")) {
					answer = iCapabilities.get(0);
				} else if (supportedCapabilities.equalsIgnoreCase("nobatch")) {
					answer = iCapabilities.get(1);
				}
			}
		} else {
			answer = capabilities;
		}
		return answer;
	}

	/**
	 * The inherited overload fills the pre-1.3 fields first. Each 1.3 field is then set only when
	 * its flag is true, so unrequested fields stay untouched in res.
	 */
	@Override
	public void query(QueryResponsev13 res, boolean operations, boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList, boolean extensionMap, boolean rngs,
			boolean validations, boolean attestationTypes, boolean profileInformation, boolean capabilities,
			boolean clientRegistrationMethods, KMIPSessionContext context, KMIPMessageExtension ext)
					throws KMIPException, KMIPPendingException {
		query(res, operations, objectTypes, serverInfo, applicationNamespaces, extensionList, extensionMap,
				attestationTypes, context, ext);
		if (rngs) {
			res.setRngParameters(getSupportedRNGs());
		}
		if (profileInformation) {
			res.setProfileInformation(getSupportedProfiles());
		}
		if (capabilities) {
			res.setCapabilityInformation(getSupportedCapabilities());
		}
		if (validations) {
			res.setValidationInformation(getSupportedValidations());
		}
		if (clientRegistrationMethods) {
			res.setClientRegistrationMethods(getSupportedClientRegistrationMethods());
		}
	}

	/**
	 * The request header's version is read before the inherited check, which gets first say. Only
	 * a version rejected there is compared against 1.3.
	 */
	@Override
	public boolean isVersionSupported(KMIPSessionContext context, KMIPMessage req)
			throws KMIPException {
		KMIPProtocolVersion reqVersion = req.getHeader().getProtocolVersion();
		if (super.isVersionSupported(context, req)) {
			return true;
		}
		return kmipv13.equals(reqVersion);
	}

	/**
	 * Applies the Offset and Maximum Items window to matches. For example, with 10 matches, offset
	 * 3 and maxItems 4: count is min(10-3, 4) = 4, located items is set to 10, and the uuids are
	 * matches[3] to matches[6]. An offset equal to the length gives an empty array, and a negative
	 * maxItems is ignored.
	 */
	protected void locateV13Subset(KMIPSessionContext context, KMIPMessageExtension ext,
			LocateResponsev13 res, String[] matches, Integer maxItems, Integer offsetItems) {
		if (matches == null || matches.length == 0) {
			res.setUuids(null);
		} else {
			logger.debug(MessageFormat.format("Matches: {0}, Offset: {1}, Max Items: {2}",
					matches.length, offsetItems, maxItems));
			// A null or negative offset is treated as 0.
			int offset = (offsetItems == null ? 0 : Math.max(0, offsetItems.intValue()));
			if (offset > matches.length) {
				logger.debug("Offset larger than number of matches");
				res.setUuids(null);
				return;
			}
			int start = offset;
			int count = matches.length - offset;
			if (maxItems != null) {
				if (maxItems.intValue() >= 0 && maxItems.intValue() < count) {
					count = maxItems.intValue();
				}
			}
			// Located Items always reports the full match count, not the size of the returned
			// window.
			res.setLocatedItems(matches.length);
			// When no trimming is needed, the caller's array is stored directly instead of being
			// copied.
			if (offset == 0 && count == matches.length) {
				res.setUuids(matches);
			} else {
				String[] subset = new String[count];
				for (int i = 0; i < count; i++) {
					subset[i] = matches[start + i];
				}
				res.setUuids(subset);
			}
		}
	}

	/**
	 * Handles a Locate request with the v1.3 extras. It applies credential-specific shortcuts,
	 * then 'default' group and Fresh handling, then the inherited search, optional key creation,
	 * and finally storage-mask filtering and paging through locateV13Process.
	 */
	protected void locateV13Synchronous(KMIPSessionContext context, KMIPMessageExtension ext, LocateResponsev13 res,
			Integer maxItems, Integer storageStatusMask, Integer objectGroupMember, KMIPAttribute[] attributes,
			Integer offset) throws KMIPException {
		String METHOD = "locateV13Synchronous KMIPSessionContext,KMIPMessageExtension,LocateResponsev13,maxItems,storageStatusMask,objectGroupMember,attributes,offset";
		debug.entry("kmipserver", CLASS_NAME, METHOD);
		rejectCriticalMessageExtension(context, ext);
		AttributeContainer ac = new AttributeContainer(attributes, customAttributeTTLVPrefix);

		// Credentials are checked against the first and second entries of upnUsers and deviceUsers
		// using pocCheckCredential. A match on the first entry can short-circuit a
		// single-attribute State search, and a match on the second entry always gets an empty
		// result.
		KMIPCredential cred = context.getCredential();
		if (cred != null) {
			if ((upnUsers.size() >= 1
					&& pocCheckCredential((KMIPCredentialValue) upnUsers.get(0), cred)
					|| (deviceUsers.size() >= 1
					&& pocCheckCredential((KMIPCredentialValue) deviceUsers.get(0), cred)))) {
				if (attributes.length == 1 && "State".equals(attributes[0].getName())) {
					int state = attributes[0].getValueDataEnumeration().getValue();
					// state 5: destroyed objects are reported from the destroy dates
					if (state == 5) {
						java.util.Set<String> keyset = destroyDates.keySet();
						java.util.Iterator<String> iter = keyset.iterator();
						String[] matches = new String[keyset.size()];
						for (int i = 0; i < matches.length; i++) {
							matches[i] = iter.next();
						}
						// These values are overwritten by locateV13Subset, which applies offset
						// and maxItems to the same array.
						res.setUuids(matches);
						res.setLocatedItems(matches.length);
						locateV13Subset(context, ext, res, matches, maxItems, offset);
						return;
					}

				}
			} else if ((upnUsers.size() >= 2
					&& pocCheckCredential((KMIPCredentialValue) upnUsers.get(1), cred)
					|| (deviceUsers.size() >= 2
					&& pocCheckCredential((KMIPCredentialValue) deviceUsers.get(1), cred)))) {
				logger.debug("Returning no matches for ClientB");
				res.setUuids(null);
				res.setLocatedItems(0);
				return;
			}
		}
		String[] groups = ac.getObjectGroup();
		String fresh = ac.getFresh();
		int groupMember = -1;
		// tklmCreate is false here, so onTheFly always starts false and the block below always
		// runs. Only a successful 'default' group check sets onTheFly to true.
		boolean tklmCreate = false;
		boolean onTheFly = tklmCreate;
		if (!onTheFly) {
			if (objectGroupMember != null) {
				groupMember = objectGroupMember.intValue();
			}
			// Each of the four attributes is optional for the single 'default' group, but if it is
			// present it must equal the one accepted value; the length, for example, must be 256.
			// Any mismatch returns an empty result with a count of 0.
			if (groups != null && groups.length == 1 && "default".equals(groups[0])) {
				logger.debug("KMIP v1.1 on-the-fly object creation");
				int allowedAttributes = 0;
				String algorithm = ac.getAlgorithm();
				if (algorithm != null) {
					if (!AdapterUtilities.getCryptographicAlgorithm(3)
							.equals(algorithm)) {
						logger.error(MessageFormat.format(
								"Invalid algorithm specified for group locate from 'default' group: {0}", algorithm));
						res.setUuids(null);
						res.setLocatedItems(0);
						return;
					}
				}
				if (algorithm != null) {
					allowedAttributes++;
				}
				int length = ac.getLength();
				if (length != -1) {
					if (length != 256) {
						logger.error(MessageFormat.format(
								"Invalid cryptographic length specified for group locate from 'default' group: {0}",
								Integer.valueOf(length)));
						res.setUuids(null);
						res.setLocatedItems(0);
						return;
					}
				}
				if (length != -1) {
					allowedAttributes++;
				}
				ObjectType.ObjectTypes objectType = ac.getObjectType();
				if (objectType != null) {
					if (!ObjectType.ObjectTypes.SYMMETRIC_KEY.equals(objectType)) {
						logger.error(MessageFormat.format(
								"Invalid object type specified for group locate from 'default' group: {0}", objectType));
						res.setUuids(null);
						res.setLocatedItems(0);
						return;
					}
				}
				if (objectType != null) {
					allowedAttributes++;
				}
				String usageMask = ac.getUsageAsString();
				if (usageMask != null) {
					if (!LObject.getUsagefromString(
							AdapterUtilities.getUsage(12))
							.equals(usageMask)) {
						logger.error(MessageFormat.format(
								"Invalid cryptographic usage mask specified for group locate from 'default' group: {0}",
								usageMask));
						res.setUuids(null);
						res.setLocatedItems(0);
						return;
					}
				}
				if (usageMask != null) {
					allowedAttributes++;
				}
				KMIPAttribute[] allAttributes = ac.getOriginalAttributes();
				if ((allAttributes == null && allowedAttributes > 0)
						|| allowedAttributes > allAttributes.length) {
					logger.debug(
							"Additional attribute for 'default' group on-the-fly locate specified, returning empty list");
					res.setUuids(null);
					res.setLocatedItems(0);
					return;
				}
				logger.debug("On-the-fly creation possible");
				onTheFly = true;
			}
			// An absent group name is replaced by "default". An Object Group Member value of 1
			// forces fresh to "Y", and any member value caps maxItems at 1.
			if (fresh != null || groupMember != -1) {
				logger.debug("Processing new KMIP Group functionality");
				if (groups != null && groups.length != 0) {
					StringBuilder sb = null;
					for (int i = 0; i < groups.length; i++) {
						if (sb == null) {
							sb = new StringBuilder();
						} else {
							sb.append(", ");
						}
						sb.append(groups[i]);
					}
					logger.debug(MessageFormat.format("Group name(s) specified: {0}", sb.toString()));
				} else {
					logger.debug("No group name specified, setting group name to 'default'");
					String[] tempGroups = new String[1];
					tempGroups[0] = "default";
					groups = tempGroups;
				}
				if (fresh != null) {
					logger.debug(MessageFormat.format("Fresh is not null: {0}", fresh));
				}
				if (groupMember != -1) {
					logger.debug(MessageFormat.format("Object Group Member is not null: {0}",
							Integer.valueOf(groupMember)));
					if (groupMember == 1) {
						logger.debug(
								"Since Object Group Member is specified and is set to Fresh, it will override the Fresh attribute");
						fresh = "Y";
					}
					logger.debug(
							MessageFormat.format("Object Group Member set, setting Maximum Items to 1 (was {0})",
									maxItems));
					maxItems = Integer.valueOf(1);
				}
			}
		}
		// With no Unique Identifier in the request, the inherited search is asked for enough items
		// to cover the later offset window. For example, maxItems 4 with offset 3 requests 7, and
		// an offset of 0 leaves maxItems unchanged.
		String uuid = ac.getUniqueIdentifier();
		if (uuid == null) {
			java.lang.Integer tempMax = null;
			if (maxItems == null) {
				if (offset != null && offset.intValue() != 0) {
					tempMax = offset;
				}
			} else {
				tempMax = maxItems;
				if (offset != null && offset.intValue() != 0) {
					tempMax = maxItems.intValue() + offset.intValue();
				}
			}
			logger.debug("tempMax = " + tempMax);
			String[] located = super.locate(tempMax, storageStatusMask, objectGroupMember, attributes, context,
					ext);
			String groupName = null;
			int locatedLength = 0;
			if (located != null) {
				locatedLength = located.length;
			}
			// Key creation happens only when SimulateFreshKeysForDefaultGroup is set, nothing was
			// found, and the 'default' group check passed. Because locatedLength is 0 here,
			// createNum is always 3. A create that throws KMIPPendingException is logged and
			// skipped, so fewer keys may be returned.
			if (TKLMUtil.convertStringToBool("SimulateFreshKeysForDefaultGroup") && locatedLength == 0
					&& onTheFly) {
				int maxCreate = 3;
				String[] created = null;
				if ((("Y".equals(fresh)) || groupMember == 1)
						&& (maxItems == null || locatedLength < maxItems.intValue())
						&& locatedLength < maxCreate) {
					int createNum = maxCreate - locatedLength;
					java.util.ArrayList<String> keyUuids = new java.util.ArrayList<>(
							createNum);
					for (int i = 0; i < createNum; i++) {
						try {
							CreateResponse resp = super.create(2, null, attributes, context,
									ext);
							keyUuids.add(resp.getUniqueIdentifier());
						} catch (KMIPPendingException kpe) {
							logger.debug("Failed to create a Fresh key", kpe);
						}
					}
					created = keyUuids.toArray(new String[0]);
				} else {
					if (tklmCreate) {
						try {
							CreateResponse resp = super.create(2, null, attributes, context,
									ext);
							created = new String[1];
							created[0] = resp.getUniqueIdentifier();
						} catch (KMIPPendingException kpe) {
							logger.debug("Failed to create a Fresh key", kpe);
						}
					}
				}
				// The created uuids are appended after any located ones, keeping the located
				// entries first.
				if (created != null && created.length > 0) {
					String[] merged = new String[locatedLength + created.length];
					for (int i = 0; i < locatedLength; i++) {
						merged[i] = located[i];
					}
					for (int i = 0; i < created.length; i++) {
						merged[locatedLength + i] = created[i];
					}
					located = merged;
				}
			} else {
				// Only a member value of 2 with exactly one group enables round-robin selection in
				// locateV13Process. With more than one group, the request fails with result code
				// 8.
				if (groupMember == 2 && groups != null) {
					if (groups.length > 1) {
						throw new KMIPException(8,
								"Unable to look for a 'default' object group member that is part of multiple groups");
					}
					if (groups.length == 1) {
						groupName = groups[0];
					}
				}
			}
			locateV13Process(context, ext, res, located, storageStatusMask, maxItems,
					groupName, offset);
			return;
		}
		// When a Unique Identifier is given, the inherited search still runs. Its uuid is reported
		// only if it appears in the results, and then it passes through the same filtering and
		// paging as a single-element list.
		String[] uuids = super.locate(maxItems, storageStatusMask, objectGroupMember, attributes, context, ext);
		if (uuids == null || uuids.length == 0) {
			res.setUuids(null);
			res.setLocatedItems(0);
			return;
		}
		for (int i = 0; i < uuids.length; i++) {
			if (uuid.equals(uuids[i])) {
				locateV13Process(context, ext, res, new String[] {uuid}, storageStatusMask, maxItems,
						null, offset);
				return;
			}
		}
		res.setUuids(null);
		res.setLocatedItems(0);
	}

	/**
	 * Keeps only matches whose storage state is allowed by the mask, optionally picks items
	 * round-robin from a named group, then pages the result through locateV13Subset.
	 */
	protected void locateV13Process(KMIPSessionContext context, KMIPMessageExtension ext, LocateResponsev13 res,
			String[] matches, Integer storageStatusMask, Integer maxItems, String groupName, Integer offset) {
		if (matches != null && matches.length != 0) {
			// A missing Storage Status Mask defaults to 1. Each uuid is then kept only if
			// AdapterUtilities accepts the mask for its archived or on-line state.
			int mask = 1;
			if (storageStatusMask != null) {
				mask = storageStatusMask.intValue();
			}
			logger.debug("Storage Status Mask is: " + Utilities.getEnumerationAsString(4325518, mask));
			java.util.ArrayList<String> trueMatches = new java.util.ArrayList<>(
					matches.length);
			for (int i = 0; i < matches.length; i++) {
				if (isArchived(matches[i])) {
					logger.debug("CO with UUID '" + matches[i] + "' is archived");
					if (AdapterUtilities.checkArchive(mask)) {
						trueMatches.add(matches[i]);
					}
				} else {
					logger.debug("CO with UUID '" + matches[i] + "' is on-line");
					if (AdapterUtilities.checkOnline(mask)) {
						trueMatches.add(matches[i]);
					}
				}
			}
			int size = trueMatches.size();
			if (size == 0) {
				res.setUuids(null);
				res.setLocatedItems(0);
			} else {
				String[] rtrn = new String[size];
				for (int i = 0; i < size; i++) {
					rtrn[i] = trueMatches.get(i);
				}
				if (groupName != null) {
					// itemCount defaults to 1 when maxItems is absent or negative.
					int itemCount = 1;
					if (maxItems != null) {
						if (maxItems.intValue() >= 0) {
							itemCount = maxItems.intValue();
						}
					}
					logger.debug(
							MessageFormat.format("Returning {0} default object(s) from group: {1}", Integer.valueOf(itemCount),
									groupName));
					// Round-robin through the group, starting after the last returned object
					String currentPointer = roundRobinGroupPointers.get(groupName);
					int index = AdapterUtilities.contains(rtrn, currentPointer);
					// increment is capped at the list length, so a large maxItems never repeats an
					// entry within one response.
					int increment = Math.min(rtrn.length, itemCount);
					int nextIndex = (Math.max(0, index) + increment) % rtrn.length;
					logger.debug(MessageFormat.format("Next default object in group '{0}' is {1} (index {2})", new Object[] {
							groupName, rtrn[nextIndex], Integer.valueOf(nextIndex) }));
					roundRobinGroupPointers.put(groupName, rtrn[nextIndex]);
					String[] defaultMatches = new String[increment];
					if (index < 0) {
						index = 0;
					}
					for (int i = 0; i < increment; i++) {
						int idx = (index + i) % rtrn.length;
						defaultMatches[i] = rtrn[idx];
					}
					rtrn = defaultMatches;
				}
				// Offset and maxItems are applied again to the round-robin selection, so a
				// non-zero offset can trim that small list further.
				locateV13Subset(context, ext, res, rtrn, maxItems, offset);
			}
		} else {
			res.setUuids(null);
			res.setLocatedItems(0);
		}
	}

	/**
	 * Validates paging inputs before any search. A negative Maximum Items or Offset Items fails
	 * with result code 7, and a Maximum Items of 0 returns an empty result without calling the
	 * search.
	 */
	@Override
	public void locate(LocateResponsev13 res, Integer maxItems,
			Integer storageStatusMask, Integer objectGroupMember, KMIPAttribute[] attributes,
			Integer offsetItems, KMIPSessionContext context, KMIPMessageExtension ext)
					throws KMIPPendingException, KMIPException {
		rejectCriticalMessageExtension(context, ext);
		if (maxItems != null && maxItems.intValue() < 0) {
			throw new KMIPException(7, "Maximum Items must not be negative");
		}
		if (offsetItems != null && offsetItems.intValue() < 0) {
			throw new KMIPException(7, "Offset Items must not be negative");
		}
		if (maxItems != null) {
			if (maxItems.intValue() == 0) {
				res.setLocatedItems(0);
				res.setUuids(null);
				return;
			}
		}
		locateV13Synchronous(context, ext, res, maxItems, storageStatusMask, objectGroupMember, attributes,
				offsetItems);
	}

	/**
	 * Pre-checks a hash request. Data may be empty only when the final indicator is true, and
	 * parameters with a hashing algorithm are required. Existing state combined with Init TRUE
	 * fails with code 256, and missing state with Final TRUE fails with code 1 unless Init is
	 * TRUE.
	 */
	protected void checkHashInput(CryptographicParametersv12 cryptographicParameters, byte[] data,
			byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator)
					throws KMIPException {
		if (((data == null) || (data.length == 0))
				&& ((finalIndicator == null) || (!finalIndicator.booleanValue()))) {
			throw new KMIPException(7, "Data is missing");
		}
		if (cryptographicParameters == null) {
			throw new KMIPException(7, "Cryptographic Parameters are not specified");
		}
		if (cryptographicParameters.getHashingAlgorithm() == null) {
			throw new KMIPException(7, "Hashing algorithm is not specified");
		}
		CryptographicState state = null;
		if (correlationValue != null) {
			String corrValueString = Utilities.byteArrayToHexString(correlationValue);
			state = this.cryptoState.get(corrValueString);
		}
		if ((state != null) && (initIndicator != null) && (initIndicator.booleanValue())) {
			throw new KMIPException(256, "Streaming state found but Init Indicator is set to TRUE");
		}
		if ((state == null) && ((initIndicator == null) || (!initIndicator.booleanValue()))
				&& (finalIndicator != null) && (finalIndicator.booleanValue())) {
			throw new KMIPException(1, "No matching streaming state found");
		}
	}

	/**
	 * Atomic hashing, with no correlation value and Init not set, digests immediately. Init
	 * without a correlation value starts a stream and returns a new one. A request carrying a
	 * correlation value continues that stream, and Final finishes it and drops the stored state.
	 */
	@Override
	public Hashv12Response hash(CryptographicParametersv12 cryptographicParameters, byte[] data,
			byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
		checkHashInput(cryptographicParameters, data, correlationValue, initIndicator, finalIndicator);
		CryptographicState state = null;
		java.security.MessageDigest md = null;
		boolean isInit = initIndicator == null ? false : initIndicator.booleanValue();
		boolean isFinal = finalIndicator == null ? false : finalIndicator.booleanValue();
		String hashAlgString = Utilities.getHashingAlgorithm(cryptographicParameters.getHashingAlgorithm().intValue());
		String corrValueString = null;
		// A supplied correlation value must already have stored state, so a stream can only be
		// started by a request without one. The stored digest's algorithm name must equal the
		// requested one, or the request fails with code 10.
		if (correlationValue != null) {
			corrValueString = Utilities.byteArrayToHexString(correlationValue);
			state = this.cryptoState.get(corrValueString);
			if (state == null) {
				throw new KMIPException(1, "No matching streaming state found");
			}
			md = state.getMessageDigest();
			String alg = md.getAlgorithm();
			if (!hashAlgString.equals(alg)) {
				throw new KMIPException(10,
						"Hashing algorithm mismatch between Cryptographic Parameters and server internal state referenced by Correlation Value");
			}
		} else {
			// An unknown algorithm name from the JCA provider list is reported as result code 8.
			try {
				md = java.security.MessageDigest.getInstance(hashAlgString);
				md.reset();
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new KMIPException(8, "Hashing algorithm not supported");
			}
		}
		Hashv12Response res = null;
		if (data != null) {
			md.update(data);
		}
		// Finalize when Final is set, or for a one-shot request with no correlation value and no
		// Init. Every other case keeps the digest open and returns no hash value.
		if ((isFinal) || (correlationValue == null) && (!isInit)) {
			logger.debug("Streaming hash or atomic hash, finalizing");
			byte[] digest = md.digest();
			logger.debug("Util:      " + Utilities.byteArrayToLowerHexString(digest));
			res = new Hashv12Response(digest, correlationValue);
			if (correlationValue != null) {
				logger.debug("Removing state");
				this.cryptoState.remove(corrValueString);
			}
		} else {
			logger.debug("Streaming hash, continuing...");
			// A fresh state object wraps the same MessageDigest, and put replaces any earlier
			// entry under the same key.
			state = new CryptographicState();
			state.setMessageDigest(md);
			if (corrValueString == null) {
				// A new stream gets 8 random bytes from kmipRandom. Their hex form is the map key,
				// and the raw bytes are returned to the client for use in later requests.
				byte[] corrValueBytes = new byte[8];
				this.kmipRandom.nextBytes(corrValueBytes);
				corrValueString = Utilities.byteArrayToHexString(corrValueBytes);
				res = new Hashv12Response(null, corrValueBytes);
			} else {
				res = new Hashv12Response(null, correlationValue);
			}
			this.cryptoState.put(corrValueString, state);
		}
		return res;
	}

	/**
	 * Available only when the interop flag is on; otherwise it fails with result code 5. The
	 * parameters are converted and the call is delegated to encryptDecryptService. A failure whose
	 * cause message contains "Invalid tag length" maps to code 256; every other failure is
	 * formatted through formatKMIPErrorMessage and mapped to code 12.
	 */
	@Override
	public EncryptResponse encrypt(String uniqueIdentifier, CryptographicParameters cryptographicParameters,
			byte[] data, byte[] ivCounterNonce, byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator,
			KMIPSessionContext context, KMIPMessageExtension ext, byte[] aad)
					throws KMIPException, KMIPPendingException {
		if (!TKLMUtil.convertStringToBool("KMIPInterop")) {
			throw new KMIPException(5, "Requested operation not supported in KMIP version indicated in client request");
		}
		rejectCriticalMessageExtension(context, ext);
		final String METHOD_NAME = "encrypt";
		debug.trace("kmipserver", this.CLASS_NAME, METHOD_NAME, "encrypt called");

		KLMUserSession userSession = fillInKMIPUserSession(context);
		byte[] encryptedData = null;

		Parameters cryptoParam = getParameters(cryptographicParameters);

		try {
			return this.encryptDecryptService.encrypt(uniqueIdentifier, cryptoParam, data, ivCounterNonce, correlationValue,
					initIndicator, finalIndicator, userSession, aad);
		} catch (KLMException e) {
			e.printStackTrace();
			if(e.getCause()!=null && e.getCause().getMessage()!=null && e.getCause().getMessage().contains("Invalid tag length")){
				throw new KMIPException(256, "invalid-tag-length", e);
			}else{
				this.formatKMIPErrorMessage(context, e);
				throw new KMIPException(12, "DENIED", e);
			}
		}
	}

	/**
	 * Uses the same interop gate and delegation pattern as encrypt, but requires a non-empty
	 * Unique Identifier (code 7). A KLMException whose message equals "Missing-IV", ignoring case,
	 * maps to code 4, and any other failure maps to code 10.
	 */
	@Override
	public DecryptResponse decrypt(String uniqueIdentifier, CryptographicParameters cryptographicParameters,
			byte[] data, byte[] ivCounterNonce, byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator,
			KMIPSessionContext context, KMIPMessageExtension ext, byte[] aad) throws KMIPException {
		if (!TKLMUtil.convertStringToBool("KMIPInterop")) {
			throw new KMIPException(5, "Requested operation not supported in KMIP version indicated in client request");
		}
		final String METHOD_NAME = "decrypt";

		debug.trace("kmipserver", this.CLASS_NAME, METHOD_NAME, "decrypt called");

		byte[] decryptedData = null;
		if ((uniqueIdentifier == null) || (uniqueIdentifier.isEmpty())) {
			throw new KMIPException(7, "Unique Identifier is missing");
		}
		KLMUserSession userSession = fillInKMIPUserSession(context);

		Parameters cryptoParam = getParameters(cryptographicParameters);
		try {
			return this.encryptDecryptService.decrypt(uniqueIdentifier, cryptoParam, data, ivCounterNonce, correlationValue,
					initIndicator, finalIndicator, userSession, aad);
		} catch (KLMException e) {
			e.printStackTrace();
			if ("Missing-IV".equalsIgnoreCase(e.getMessage())) {
				throw new KMIPException(4, "missing-iv", e);
			} else {
				this.formatKMIPErrorMessage(context, e);
				throw new KMIPException(10, "CRYPTO", e);
			}
		}
	}

	/**
	 * Uses the interop gate and requires a non-empty Unique Identifier (code 7). It delegates to
	 * signService with the streaming indicators passed through unchanged, and any KLMException
	 * becomes result code 12.
	 */
	@Override
	public SignResponse sign(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters, byte[] data,
			byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
		if (!TKLMUtil.convertStringToBool("KMIPInterop")) {
			throw new KMIPException(5, "Requested operation not supported in KMIP version indicated in client request");
		}
		String METHOD_NAME = "sign";
		this.debug.trace("kmipserver", this.CLASS_NAME, METHOD_NAME, "sign method called");
		SignResponse signResponse = null;
		if ((uniqueIdentifier == null) || (uniqueIdentifier.isEmpty())) {
			throw new KMIPException(7, "Unique Identifier is missing");
		}
		KLMUserSession userSession = fillInKMIPUserSession(context);
		Parameters cryptoParam = getParameters(cryptographicParameters);

		try {
			signResponse = this.signService.sign(uniqueIdentifier, cryptoParam, data, correlationValue,
					initIndicator, finalIndicator, userSession);
		} catch (KLMException e) {
			e.printStackTrace();
			throw new KMIPException(12, "DENIED", e);
		}
		return signResponse;
	}

	/**
	 * Mirrors sign but passes the client's signature to signService.verify. Failures likewise map
	 * to result code 12.
	 */
	@Override
	public SignVerifyResponse verify(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters,
			byte[] data, byte[] signature, byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
		if (!TKLMUtil.convertStringToBool("KMIPInterop")) {
			throw new KMIPException(5, "Requested operation not supported in KMIP version indicated in client request");
		}
		String METHOD_NAME = "sign";
		this.debug.trace("kmipserver", this.CLASS_NAME, METHOD_NAME, "sign method called");
		SignVerifyResponse signResponse = null;
		if ((uniqueIdentifier == null) || (uniqueIdentifier.isEmpty())) {
			throw new KMIPException(7, "Unique Identifier is missing");
		}
		KLMUserSession userSession = fillInKMIPUserSession(context);
		Parameters cryptoParam = getParameters(cryptographicParameters);

		try {
			signResponse = this.signService.verify(uniqueIdentifier, cryptoParam, data, signature,
					correlationValue, initIndicator, finalIndicator, userSession);
		} catch (KLMException e) {
			e.printStackTrace();
			throw new KMIPException(12, "DENIED", e);
		}
		return signResponse;
	}

	/**
	 * Uses the same gate and identifier check, delegates to macService, and maps any KLMException
	 * to result code 10.
	 */
	@Override
	public MACResponse mac(String uniqueIdentifier, CryptographicParametersv12 cryptographicParameters,
			byte[] data, byte[] correlationValue, Boolean initIndicator, Boolean finalIndicator,
			KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException, KMIPPendingException {
		if (!TKLMUtil.convertStringToBool("KMIPInterop")) {
			throw new KMIPException(5, "Requested operation not supported in KMIP version indicated in client request");
		}
		String METHOD_NAME = "mac";
		this.debug.trace("kmipserver", this.CLASS_NAME, METHOD_NAME, "mac method called");
		MACResponse macResponse = null;
		if ((uniqueIdentifier == null) || (uniqueIdentifier.isEmpty())) {
			throw new KMIPException(7, "Unique Identifier is missing");
		}
		KLMUserSession userSession = fillInKMIPUserSession(context);
		Parameters cryptoParam = getParameters(cryptographicParameters);

		try {
			macResponse = this.macService.mac(uniqueIdentifier, cryptoParam, data, correlationValue,
					initIndicator, finalIndicator, userSession);
		} catch (KLMException e) {
			e.printStackTrace();
			throw new KMIPException(10, "Generation of mac on data failed", e);
		}
		return macResponse;
	}
}
