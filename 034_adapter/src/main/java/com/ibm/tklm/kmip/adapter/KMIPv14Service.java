/*
 * Extends the KMIP 1.3 service with protocol 1.4 behaviour: it accepts 1.4 requests, reports 1.4
 * capability information from query, serves sign and verify only when the KMIPInterop setting is
 * on, and carries key-wrapping details across register and get. Capability data lives in static
 * fields shared by every instance and is filled by init through initV14Capabilities. Outside
 * interop mode, query reports null capability information until init has run. register records how
 * an incoming wrapped key was wrapped through service.registerWrapData, and get reads that record
 * back with service.getWrapData when a client asks for keyWrapType 2.
 */
package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SignResponse;
import com.ibm.tklm.common.vobjects.kmip.SignVerifyResponse;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.attributes.Name;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyWrappingSpecification;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingData;
import com.ibm.tklm.kmip.baseobjects.KMIPv11KeyWrappingSpecification;
import com.ibm.tklm.kmip.baseobjects.KMIPv14CapabilityInformation;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class KMIPv14Service extends KMIPv13Service implements KMIPv14ServiceInterface {

	private static Logger logger = Logger.getLogger(KMIPv14Service.class
			.getName());
	/**
	 * Class label passed to debug.trace in sign, verify and get.
	 */
	private static final String CLASS_NAME = "KMIPv14Service";
	/**
	 * Protocol version accepted by isVersionSupported on top of whatever the 1.3 service accepts.
	 */
	public static final KMIPProtocolVersion kmipv14 = new KMIPProtocolVersion(
			1, 4);
	/**
	 * Looks up the CTGKM message texts used in get's error results.
	 */
	private static PropertyResource tpr = new PropertyResource(
			"com.ibm.tklm.messages.");

	/**
	 * Filled only in interop mode; indexes 0, 1 and 2 are chosen by getV14SupportedCapabilities.
	 */
	protected static ArrayList<KMIPv14CapabilityInformation> iv14Capabilities;
	/**
	 * Used only as the list's initial capacity; the interop branch adds three entries, so the list
	 * grows to hold them.
	 */
	protected static int iv14CapabilitiesCount = 2;
	protected static int iv14CapabilitiesCursor = 0;

	/**
	 * Single capability set reported when interop mode is off.
	 */
	protected static KMIPv14CapabilityInformation v14Capabilities;

	/**
	 * Last recognised SupportedCapabilities keyword, kept across calls and instances.
	 */
	protected static String supportedCapabilities;
	protected static boolean hasSupportedCapabilities = false;

	public KMIPv14Service() throws KLMException {
		super();
	}

	/**
	 * Builds either the three interop capability sets or the single default set, replacing
	 * whatever the static fields held before.
	 */
	protected void initV14Capabilities(Properties props) {

		// In interop mode the list holds the "none", "nobatch" and "batch" capability sets, in that order
		if (TKLMUtil.convertStringToBool("KMIPInterop")){
			iv14Capabilities = new ArrayList<KMIPv14CapabilityInformation>(iv14CapabilitiesCount);
			
			KMIPv14CapabilityInformation v14c01 = new KMIPv14CapabilityInformation();
			v14c01.setStreamingCapability(false);
			v14c01.setAsynchronousCapability(false);
			v14c01.setAttestationCapability(false);
			v14c01.setDestroyAction(1);
			v14c01.setRngMode(1);
			v14c01.setShreddingAlgorithm(1);
			v14c01.setUnwrapMode(1);
			iv14Capabilities.add(v14c01);

				// Differs from the first set by turning on streaming, asynchronous and attestation
				// support and using destroy action 2.
				KMIPv14CapabilityInformation v14c02 = new KMIPv14CapabilityInformation();
				v14c02.setStreamingCapability(true);
				v14c02.setAsynchronousCapability(true);
				v14c02.setAttestationCapability(true);
				v14c02.setDestroyAction(2);
				v14c02.setRngMode(1);
				v14c02.setShreddingAlgorithm(1);
				v14c02.setUnwrapMode(1);
				iv14Capabilities.add(v14c02);

				// Same as the second set, plus batch undo and batch continue support.
				KMIPv14CapabilityInformation v14c03 = new KMIPv14CapabilityInformation();
				v14c03.setStreamingCapability(true);
				v14c03.setAsynchronousCapability(true);
				v14c03.setAttestationCapability(true);
				v14c03.setBatchUndoCapability(true);
				v14c03.setBatchContinueCapability(true);
				v14c03.setDestroyAction(2);
				v14c03.setRngMode(1);
				v14c03.setShreddingAlgorithm(1);
				v14c03.setUnwrapMode(1);
				iv14Capabilities.add(v14c03);
				
		} else {
			v14Capabilities = new KMIPv14CapabilityInformation();
			v14Capabilities.setAsynchronousCapability(false);
			v14Capabilities.setStreamingCapability(false);
			v14Capabilities.setAttestationCapability(false);
			v14Capabilities.setBatchContinueCapability(false);
			v14Capabilities.setBatchUndoCapability(false);
			v14Capabilities.setDestroyAction(2);
			v14Capabilities.setRngMode(1);
			v14Capabilities.setShreddingAlgorithm(1);

			// Unlike the interop sets, which all use unwrap mode 1, the default set uses unwrap
			// mode 2.
			v14Capabilities.setUnwrapMode(2);
		}
	}

	@Override
	public void init(Properties props) throws Exception {

		// The 1.3 setup runs first, so capabilities are built on top of an initialised base
		// service.
		super.init(props);

		logger.debug("Initializing KMIPv14Service");
		initV14Capabilities(props);

	}

	/**
	 * Picks the capability set that query reports, reading the SupportedCapabilities property on
	 * each call in interop mode.
	 */
	protected KMIPv14CapabilityInformation getV14SupportedCapabilities() {
		KMIPv14CapabilityInformation answer = null;
		
		if (TKLMUtil.convertStringToBool("KMIPInterop")) {
				String supportedCapabilitiesOfServer = TKLMUtil.getStringProperty("SupportedCapabilities");
				// The flag and stored keyword change only for a recognised keyword or a null
				// property; any other string leaves both as an earlier call set them, so that
				// earlier choice is still served.
				if (supportedCapabilitiesOfServer != null){
					if ("none".equalsIgnoreCase(supportedCapabilitiesOfServer)
							||
						"nobatch".equalsIgnoreCase(supportedCapabilitiesOfServer)
							||
						"batch".equalsIgnoreCase(supportedCapabilitiesOfServer)
							){
						hasSupportedCapabilities = true;
						supportedCapabilities = supportedCapabilitiesOfServer;
					}					
				} else {
					hasSupportedCapabilities = false;
				}
				// Builds the list on demand when a keyword is recognised but init has not filled
				// it yet.
				if (hasSupportedCapabilities && iv14Capabilities == null){
					initV14Capabilities(null);
				}
				// Matching is case-insensitive, so a stored "NoBatch" selects index 1. With no
				// stored keyword, answer stays null.
				if ("none".equalsIgnoreCase(supportedCapabilities)) {
					answer = iv14Capabilities.get(0);
				} else if ("nobatch".equalsIgnoreCase(supportedCapabilities)) {
					answer = iv14Capabilities.get(1);
				} else if ("batch".equalsIgnoreCase(supportedCapabilities)) {
					answer = iv14Capabilities.get(2);
				}
		} else {
			answer = v14Capabilities;
		}
		return answer;
	}

	@Override
	public void query(QueryResponsev14 res, boolean operations,
			boolean objectTypes, boolean serverInfo,
			boolean applicationNamespaces, boolean extensionList,
			boolean extensionMap, boolean rngs, boolean validations,
			boolean attestationTypes, boolean profileInformation,
			boolean capabilities, boolean clientRegistrationMethods,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		
		super.query(res, operations, objectTypes, serverInfo,
				applicationNamespaces, extensionList, extensionMap, rngs,
				validations, attestationTypes, profileInformation,
				capabilities, clientRegistrationMethods, context, ext);

		// super.query has already filled res, so this replaces any capability information it set
		// with the 1.4 choice.
		if (capabilities){
			res.setCapabilityInformation(getV14SupportedCapabilities());
		}
	}

	@Override
	public boolean isVersionSupported(KMIPSessionContext context, KMIPMessage req)
			throws KMIPException {

		KMIPProtocolVersion reqVersion = req.getHeader().getProtocolVersion();

		// Older versions are accepted first; only otherwise is the request compared with 1.4.
		if (super.isVersionSupported(context, req))
			return true;

		if (kmipv14.equals(reqVersion)) {
			return true;
		}
		return false;

	}

	@Override
	public SignResponse sign(
			String uniqueIdentifier,
			CryptographicParametersv12 cryptographicParameters, byte[] dataBytes,
			byte[] digestData, byte[] correlationValue, boolean initIndicator,
			boolean finalIndicator, KMIPSessionContext context,
			KMIPMessageExtension messageExtension) throws KMIPException,
			KMIPPendingException {
		// Outside interop mode sign is refused with reason 5 before any other check.
		if (!(TKLMUtil.convertStringToBool("KMIPInterop"))){
			throw new KMIPException(
					5,
					"Requested operation not supported in KMIP version indicated in client request");
		}
		final String METHOD_NAME = "sign";

		debug.trace("kmipserver", CLASS_NAME,
				METHOD_NAME, "sign method called");

		if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			throw new KMIPException(
					7,
					"Unique Identifier is missing");
		}

		// Raw data takes precedence; digestData is used only when dataBytes is null, so if both
		// are null, null is passed on to signService.
		byte[] data = null;
		if (dataBytes != null) {
			data = dataBytes;
		} else {
			data = digestData;
		}

		// The user session and the converted parameters are built before the try, so failures here
		// are not turned into the DENIED result below.
		KLMUserSession userSession = fillInKMIPUserSession(context);
		Parameters cryptoParam = getParameters(cryptographicParameters);

		try {

			return signService.sign(uniqueIdentifier, cryptoParam, data,
					correlationValue, initIndicator, finalIndicator, userSession);

		} catch (KLMException e) {
			// A KLMException is printed, recorded on the context as a formatted message, and sent
			// to the client as reason 12 with text DENIED, keeping the original as the cause.
			e.printStackTrace();

			formatKMIPErrorMessage(context, e);

			throw new KMIPException(12, "DENIED", e);
		}
	}

	/**
	 * Mirrors sign: the same interop gate, identifier check and error mapping, with digestedData
	 * as the fallback input and the signature passed to signService.verify.
	 */
	@Override
	public SignVerifyResponse verify(
			String uniqueIdentifier,
			CryptographicParametersv12 cryptographicParameters, 
			byte[] dataBytes,
			byte[] signature, 
			byte[] digestedData, 
			byte[] correlationValue, 
			boolean initIndicator,
			boolean finalIndicator, 
			KMIPSessionContext context,
			KMIPMessageExtension messageExtension) throws KMIPException,
			KMIPPendingException {

		if (!(TKLMUtil.convertStringToBool("KMIPInterop"))){
			throw new KMIPException(
					5,
					"Requested operation not supported in KMIP version indicated in client request");
		}
		final String METHOD_NAME = "sign";

		debug.trace("kmipserver", CLASS_NAME,
				METHOD_NAME, "sign method called");

		if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			throw new KMIPException(
					7,
					"Unique Identifier is missing");
		}

		byte[] data = null;
		if (dataBytes != null) {
			data = dataBytes;
		} else {
			data = digestedData;
		}

		KLMUserSession userSession = fillInKMIPUserSession(context);
		Parameters cryptoParam = getParameters(cryptographicParameters);

		try {

			return signService.verify(uniqueIdentifier, cryptoParam, data, signature,
					correlationValue, initIndicator, finalIndicator, userSession);

		} catch (KLMException e) {
			e.printStackTrace();

			formatKMIPErrorMessage(context, e);

			throw new KMIPException(12, "DENIED", e);
		}

	}

	@Override
	public RegisterResponse register(int cryptoObjectType, Name[] templates,
			KMIPAttribute[] attributes, KMIPManagedObject co,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
		// The 1.3 register runs first, so res already holds the new object's unique identifier
		// used as the key for the wrap record.
		RegisterResponse res = super.register(cryptoObjectType, templates,
				attributes, co, context, ext);

		// Remember how a registered wrapped key was wrapped so it can be returned wrapped later
		if (co != null && co instanceof KMIPKey) {
			KMIPKey key = (KMIPKey) co;
			KMIPKeyWrappingData keyWrappingData = key.getKeyBlock()
					.getKeyWrappingData();
			System.out.println("Key wrap Data Is " + keyWrappingData);
			if (keyWrappingData != null) {
				// uuid ends as the MAC/signature key identifier when one is present, otherwise the
				// encryption key identifier; it only decides whether the record is stored.
				String uuid = null;

				Parameters p;
				WrapData keywrapdata = new WrapData();
				keywrapdata.setWrapMethod(keyWrappingData.getWrappingMethod());
				if (keyWrappingData != null) {
					if (keyWrappingData.getEncryptionKeyUniqueIdentifier() != null) {
						p = getParameters(keyWrappingData
								.getEncryptionKeyCryptographicParameters());
						uuid = keyWrappingData
								.getEncryptionKeyUniqueIdentifier();
						keywrapdata.addEncParameters(p);
						keywrapdata.setEncUUID(uuid);
					}

					if (keyWrappingData.getMacSignatureKeyUniqueIdentifier() != null) {
						p = getParameters(keyWrappingData
								.getMacSignatureKeyCryptographicParameters());
						uuid = keyWrappingData
								.getMacSignatureKeyUniqueIdentifier();
						keywrapdata.addMacParameters(p);
						keywrapdata.setMacSignUUID(uuid);
					}

					if (keyWrappingData.getMACSignature() != null) {
						keywrapdata.setMacSignature(keyWrappingData
								.getMACSignature());
					}
					if (keyWrappingData.getIVCounterNonce() != null) {
						keywrapdata.setIV(keyWrappingData.getIVCounterNonce());
					}
					
					// The encoding option exists only on 1.1 wrapping data, so other wrapping data
					// leaves it unset.
					if (keyWrappingData instanceof KMIPv11KeyWrappingData){
						keywrapdata.setEncoding(((KMIPv11KeyWrappingData)keyWrappingData).getEncodingOption());
					}
				}

				// The record is stored only when the block named an encryption or MAC key, and it
				// is keyed by the identifier that get later looks up.
				if (uuid != null) {
					keywrapdata.setUUID(res.getUniqueIdentifier());
					service.registerWrapData(keywrapdata);
				}
			}
		}
		return res;
	}

	@Override
	public KMIPManagedObject get(String uniqueIdentification,
			Integer keyFormatType, Integer keyCompressionType, Integer keyWrapType,
			KMIPKeyWrappingSpecification keySpec, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException {

		// Critical message extensions are rejected before any argument check.
		rejectCriticalMessageExtension(context, ext);

		final String METHOD_NAME = "get";

		if (keyCompressionType != null) {
			throw new KMIPException(
					17,
					"Key Compression not supported");
		}
		// Thrown outside the try, so this reason reaches the caller without passing through
		// handleException.
		if (isOTPKeyAccessDenied()) {
			throw new KMIPException(12, "DENIED");
		}
		try {
			KLMUserSession usrSession = this.fillInKMIPUserSession(context);
			// The third argument is passed as true to service.get.
			KMIPObject o = service.get(uniqueIdentification, usrSession, true);

			if (o == null) {
				throw new KMIPException(1,
						tpr.getString("CTGKM1511E"));
			}
			// A null extractable flag counts as extractable; only an explicit false is refused.
			if (o.isExtractable() != null && !o.isExtractable()) {
				throw new KMIPException(23, "UNKNOWN");
			}
			// Converts the stored object into its KMIP form in the requested key format before any
			// wrapping.
			KMIPManagedObject kmipManagedObject = this.getKMIPRepresentation(o,
					uniqueIdentification, keyFormatType, context, ext);
			// A null keyWrapType means no wrap type was requested. When it is 2,
			// the key is wrapped again the way register recorded it.
			if (keyWrapType != null && keyWrapType == 2) {
				// Looks up the record stored by register under the managed object's identifier.
				WrapData wrap = service.getWrapData(kmipManagedObject
						.getUniqueIdentifier());

				// MAC signature and IV are passed as null; only methods, key identifiers,
				// parameters and encoding come from the record.
				KMIPv11KeyWrappingData keywrapdata = new KMIPv11KeyWrappingData(
						wrap.getWrapMethod(),
						wrap.getEncUUID(),
						getCryptographicParameters(wrap.getEncParameters()),
						wrap.getMacSignUUID(),
						getCryptographicParameters(wrap.getMacParameters()),
						null, null, wrap.getEncoding());

				kmipManagedObject = this.getWrapped(kmipManagedObject,
						keywrapdata, context, ext);
						// Attaches the wrapping data to the key block so the response tells the
						// client how the key was wrapped.
						if (kmipManagedObject != null
								&& kmipManagedObject instanceof KMIPKey) {
							KMIPKey key = (KMIPKey) kmipManagedObject;
							key.getKeyBlock().setKeyWrappingData(keywrapdata);
							kmipManagedObject = key;
						}
						}

						// A client wrapping specification is applied after the type-2 wrap, so
						// with both the object is wrapped a second time.
						if (keySpec != null) {

							Integer encodingOption = null;
							if (keySpec instanceof KMIPv11KeyWrappingSpecification) {
								encodingOption = ((KMIPv11KeyWrappingSpecification) keySpec)
										.getEncodingOption();
							}

							KMIPKeyWrappingData keyWrap = new KMIPv11KeyWrappingData(
									keySpec.getWrappingMethod(),
									keySpec.getEncryptionKeyUniqueIdentifier(),
									keySpec.getEncryptionKeyCryptographicParameters(),
									keySpec.getMacSignKeyUniqueIdentifier(),
									keySpec.getMacSignatureKeyCryptographicParameters(),
									null, null, encodingOption);
							kmipManagedObject = this.getWrapped(kmipManagedObject,
									keyWrap, context, ext);
						}
						// The audit entry is written before the sensitivity check, so a refused
						// sensitive key is still audited.
						createDeviceAuditEntry(uniqueIdentification, context);
						// A null sensitive flag counts as not sensitive.
						if (o.isSensitive() != null && o.isSensitive()
								&& kmipManagedObject != null
								&& kmipManagedObject instanceof KMIPKey) {
							KMIPKey key = (KMIPKey) kmipManagedObject;
							if (key.getKeyBlock().isWrapped()) {
								// Sensitive keys may only leave the server wrapped
							} else {
								throw new KMIPException(22,
										"UNKNOWN");
							}
						}
						return kmipManagedObject;
		} catch (KMIPException e) {
			debug.trace("kmipserver", CLASS_NAME,
					METHOD_NAME, e);
			this.handleException(e);
			if (e.getResultReason() == 22) {
				throw new KMIPException(22, "UNKNOWN");
			} else if (e.getResultReason() == 23) {
				throw new KMIPException(23, "UNKNOWN");
			}
		} catch (Exception e) {
			debug.trace("kmipserver", CLASS_NAME,
					METHOD_NAME, e);
			this.handleException(e);
			throw new KMIPException(256,
					tpr.getString("CTGKM1520E"));
		}
		return null;

	}
}
