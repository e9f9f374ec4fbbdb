/*
 * Answers the binary requests of one device session, one message at a time. processMessage
 * dispatches on the message type (0xff, 0xd6, 0xdf, 0x71, 0xfe), parses the request, finds,
 * generates or unwraps keys through the key group manager and the cipher, and returns the encoded
 * reply bytes. State carried between calls lives in fields. The 0xff request fills the session
 * header, device record and key info that later replies reuse; 0xff or 0xd6 supplies a device
 * certificate; 0xdf stores the device's RSA public keys; 0x71 serves the keys; 0xfe or any error
 * reply clears the session. Failures become an error reply from buildPayload plus an audit record
 * from auditEvent, while storeKeyHashes and verifyKeys keep digests of the keys in play so they
 * can be re-checked before a reply goes out.
 */
package com.ibm.tklm.keyserver.ekm.logic;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.transport.Transport;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.LinkedList;

import javax.crypto.SecretKey;
import com.ibm.security.keystoreski.SKIDefinition;
import com.ibm.security.keystoreski.SKIDefinitionFactory;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.keyserver.ekm.datacollection.EKMKeyStoreInfoProvider;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveDeviceUtil;
import com.ibm.tklm.keyserver.ekm.keygroups.KeyGroup;
import com.ibm.tklm.keyserver.ekm.km.EkmKeyManager;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;
import javax.crypto.spec.SecretKeySpec;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.ws.security.core.ContextManagerFactory;
import java.sql.Timestamp;
import java.util.Date;
import javax.security.auth.Subject;
import java.text.ParseException;
import java.text.SimpleDateFormat;

// Worker thread of the EKM key server logic.
class EkmKeyProcessor extends Thread {
	/**
	 * Audit service copied from ekmConfig in the constructor. auditEvent, auditStatus and the 0xff
	 * unknown-device path record Runtime_Event entries through it, and only after its isOn check
	 * passes.
	 */
	Audit audit = null;

	Transport transport;

	/**
	 * Source of the configuration, key group manager, keystore password and audit service used
	 * throughout processMessage. EKMKeyStoreInfoProvider is also looked up for it on each message.
	 */
	EkmManager ekmConfig;

	EkmSettings jobQueue;

	/**
	 * List created empty in the constructor and handed out by getPending; everyone who calls
	 * getPending shares this one instance.
	 */
	LinkedList pending;

	/**
	 * Starts true and is cleared by stopWaiting.
	 */
	boolean running = true;

	/**
	 * Key material taken from the 0xff request. It is passed unchanged into every EkmMessage reply
	 * built for 0x71, so a 0x71 reply carries whatever the last 0xff of this processor stored.
	 */
	byte[] buffer = null;

	/**
	 * Session parts parsed from the 0xff request: key info (keyHeader), block header (handler) and
	 * device record (deviceProfile). buildPayload reuses them for error replies and then clears
	 * them, as does the 0xfe step. When they are null, buildPayload re-parses the failing request
	 * instead.
	 */
	ProtocolMessage keyHeader = null;

	KeyBlockHeader handler = null;

	DeviceRecord deviceProfile = null;

	/**
	 * Device RSA keys from the 0xdf step, sorted by modulus byte length: under 256 bytes goes to
	 * primaryPublicKey, the rest to clientPublicKey. The 0x71 paths pick one of the two to wrap
	 * the reply key. Both are reset to null at the start of each 0xdf key loop.
	 */
	RSAPublicKey primaryPublicKey = null;

	RSAPublicKey clientPublicKey = null;

	/**
	 * Crypto helper used for request parsing, digests, key generation, wrapping, unwrapping and
	 * signature checks. The constructor does not set it, so it has to be assigned before
	 * processMessage runs.
	 */
	EkmCrypto cipher = null;

	Config config = null;

	/**
	 * Trust check applied to certificates received in the 0xd6 step. Like cipher, it is not set by
	 * the constructor.
	 */
	KeyGroupLoader certValidator = null;

	/**
	 * Five hex digests filled by storeKeyHashes and compared by verifyKeys. Slot 0 holds
	 * primaryPublicKey, slot 1 clientPublicKey, slots 2 and 3 the first two certificate keys, and
	 * slot 4 the symmetric key. processMessage sets it back to null after a failed verification
	 * and after the final check of the header-block reply.
	 */
	String[] expectedHashes = null;

	private KMSDebug debug = KMSDebug.getInstance();

	/**
	 * Localized message bundle named by a table entry. Audit texts come from it through getString
	 * and getFormattedString.
	 */
	private PropertyResource messages = new PropertyResource(strings[42]);

	CertificateOperationService certService = ServiceFactory.getCertOperationService();

	/**
	 * Log source name passed to every trace call and returned by getLogSource.
	 */
	private static String className;
	/**
	 * Step markers stored in currentValue. In hex they read 0xFF, 0x71, 0xFE, 0xDF and 0xD6, the
	 * same values as the case labels of processMessage. After 0xff the marker becomes 0xDF or
	 * 0xD6. After 0xd6 it becomes 0xDF, after 0xdf it becomes 0x71, and after 0x71 it becomes
	 * 0xFE. After 0xfe or any buildPayload error reply it returns to 0xFF. A rejected signature in
	 * 0xdf sets it to 0xD6.
	 */
	int codeFinal = 255;
	int codeSecond = 113;
	int codeThird = 254;
	int checkCode = 223;
	int codeFifth = 214;
	int currentValue = codeFinal;
	/**
	 * Reply type byte for the 0xdf answer, chosen in 0xff from the request's mode and status. It
	 * is 0xEF (-17) by default, 0xE3 (-29) for status 16 and 0xEE (-18) for status 19.
	 */
	byte flagByte;

	/**
	 * Device identity used in audit texts and device-audit properties. deviceSerial is the 0xff
	 * header IV as text, deviceId is the header salt in hex, and deviceLabel is the key info tail
	 * as text. buildPayload and the 0xfe step clear all three.
	 */
	String deviceSerial = null;

	String deviceId = null;

	String deviceLabel = null;

	/**
	 * One alias per key entry of the current 0x71 request. auditEvent and auditStatus list the
	 * non-null ones, buildProperties reads indexes 0 and 1, and saveDriveObject and
	 * saveDriveRecord store them when there are exactly two.
	 */
	String[] keyAliases = null;

	/**
	 * Device certificate for the 0xdf signature check. 0xff loads it from the stored device entry
	 * and 0xd6 parses it from the request. certTrusted marks the 0xd6 case, so that 0xdf stores
	 * that certificate on the device entry once the signatures pass.
	 */
	X509Certificate certificate = null;

	boolean certTrusted = false;

	byte[] dataBlock = null;

	/**
	 * Hex form of the served symmetric key's id. buildProperties writes it as a device-audit
	 * property when called with true.
	 */
	String alternateName = null;

	/**
	 * Key served by 0x71. Depending on the branch it is generated, unwrapped or read from a key
	 * group, then wrapped for the device. Because it is a field, a value from an earlier request
	 * stays until a branch overwrites or nulls it.
	 */
	SecretKey secretKey = null;

	/**
	 * Single alias for the symmetric paths. auditEvent and auditStatus fall back to it when
	 * keyAliases is null.
	 */
	String keyAlias = null;

	byte[] keyData = null;

	int count = 0;

	/**
	 * Device type name and ordinal resolved per request, from the stored device entry when its
	 * type is known and otherwise from the request's device record through deviceTypeName and
	 * deviceTypeOrdinal. The name goes into every key group lookup and into lookupDeviceType2.
	 */
	String defaultDeviceType = strings[45];

	int deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

	/**
	 * Attribute names read per device type to get the default aliases for the first and for the
	 * later key entries when a request gives no alias.
	 */
	private static String aliasKeyOne;
	private static String aliasKeyTwo;

	private static String constantText;

	static final int requestTypeOne = 1;

	static final int requestTypeTwo = 2;

	static final int requestTypeThree = 3;

	static final int requestTypeFour = 4;

	static final int requestTypeFive = 5;

	static final int requestTypeSix = 6;

	static final int requestTypeSeven = 7;

	static final int requestTypeEight = 8;

	static final int LEVEL_ONE = 9;

	static final int HEADER_SIZE = 10;

	static final int requestTypeEleven = 11;

	static final int LEVEL_THREE = 12;

	static final int TYPE_THIRTEEN = 13;

	static final int BLOCK_SIZE = 14;

	static final int requestTypeFifteen = 15;

	static final int requestTypeSixteen = 16;

	static final int TYPE_SEVENTEEN = 17;

	static final int requestTypeEighteen = 18;

	static final int LEVEL_FIVE = 19;

	static final int requestTypeTwenty = 20;

	static final int requestTypeTwentyOne = 21;

	static final int requestTypeTwentyTwo = 22;

	static final int requestTypeUnknown = 99;

	static final byte tagTwo = (byte) 0x02;

	static final byte tagThree = (byte) 0x03;

	static final byte tagFour = (byte) 0x04;

	static final byte tagFifteen = (byte) 0x0F;

	static final byte tagThirtySeven = (byte) 0x25;

	static final byte tagFortyThree = (byte) 0x2B;

	static final byte tagFortyFour = (byte) 0x2C;

	static final byte tagFortyFive = (byte) 0x2D;

	static final byte tagFortyOne = (byte) 0x29;

	static final byte tagFortySix = (byte) 0x2E;

	static final byte tagThirtyFive = (byte) 0x23;

	static final byte tagFortyEight = (byte) 0x30;

	static final byte tagFortyNine = (byte) 0x31;

	static final byte tagFifty = (byte) 0x32;

	static final byte tagFiftyOne = (byte) 0x33;

	static final byte tagFiftyTwo = (byte) 0x34;

	static final byte tagFiftyThree = (byte) 0x35;

	static final int maxTagValue = 225;

	/**
	 * Set in 0xff from the request's mode and status: 1 for status 17, 2 for status 16, 3 for
	 * status 19. auditStatus maps it to keyGroupNameA, B or C, and any other value gives an empty
	 * group.
	 */
	int authMode = 0;

	/**
	 * Digest algorithm name handed to cipher.digest for the key hashes and for the digest of the
	 * wrapping key carried in each 0x71 reply.
	 */
	private String configValue = null;

	static final int roleOne = 1;

	static final int roleTwo = 2;

	static final int roleThree = 3;

	/**
	 * Group tags passed to saveDriveObject and saveDriveRecord and shown by auditStatus. A is used
	 * by the header-block path of 0x71, B by the key-message-footer path and C by the wrapped-key
	 * path.
	 */
	static String keyGroupNameA;

	static String keyGroupNameB;

	static String keyGroupNameC;

	/**
	 * Signature algorithm OIDs and matching verification names used in 0xdf. Either of the first
	 * two OIDs selects sigAlgOne and the third selects sigAlgTwo; any other OID fails the record.
	 */
	static String sigOidOne;

	static String sigOidTwo;

	static String sigAlgOne;

	static String sigOidThree;

	static String sigAlgTwo;
	/**
	 * Table of the literal texts indexed throughout: trace tags, config keys, algorithm names,
	 * column names and message keys. Every index used must exist in it.
	 */
	private static String[] strings;

	/**
	 * Raw IV bytes of the 0xff header. They are the key for the DriveDeviceUtil reads and writes
	 * of the device entry outside the 0x71 header lookups, which use the current request's IV.
	 */
	byte[] deviceSerialBytes = null;
	/**
	 * Key id bytes placed in the header-block reply. They are set from the served symmetric key
	 * and cleared for a freshly generated key.
	 */
	byte[] keyIdBytes = null;
	/**
	 * Attribute name whose per-device-type value decides whether a device is accepted, parked as
	 * pending, or refused; see the admission checks in processMessage.
	 */
	private static String typeSettingKey;
	static final int CODE_12 = 12;
	static final int CODE_13 = 13;
	static final int CODE_17 = 17;
	static final int CODE_19 = 19;

	/**
	 * Copies the audit service and configuration references from ekmConfig and creates the empty
	 * pending list. cipher, certValidator and all session fields start unset.
	 */
	EkmKeyProcessor(Transport transport, EkmManager ekmConfig, EkmSettings jobQueue) throws KLMException {
		this.transport = transport;
		this.ekmConfig = ekmConfig;
		this.jobQueue = jobQueue;
		this.audit = ekmConfig.getAudit();
		this.config = ekmConfig.getConfig();
		this.pending = new LinkedList();
	}

	/**
	 * Returns the shared list itself, not a copy.
	 */
	LinkedList getPending() {
		return pending;
	}

	/**
	 * Serves the queued requests (see QueueDrainTask) as the server subject.
	 */
	@Override
	public void run() {
		// The drain task runs as the server subject. Any exception it throws is traced and ends
		// run, and with it this thread.
		try {
			ContextManagerFactory.getInstance().runAsSpecified(
					ContextManagerFactory.getInstance().getServerSubject(), new QueueDrainTask(this));
		} catch (Exception e) {
			debug.trace(strings[2], className, getName(), e);
		}
	}

	/**
	 * Handles one request of the given type and returns the encoded reply. Each case parses
	 * nextData, updates session fields, and either leaves the processed block with a reply in
	 * response or returns early. Error replies come from buildPayload, with group 0xEE or, for a
	 * pending or refused device, group 0xEF with code 1; buildPayload also clears the session. A
	 * NoKeyToServeException that escapes a case becomes code 0x34, and any other exception becomes
	 * code 0x0F.
	 */
	byte[] processMessage(int type, byte[] nextData) {

		String routine = strings[224];
		debug.entry(strings[2], className, routine);

		byte[] response;

		// Every case that builds a normal reply stores it in response and leaves this block with
		// break processed, which reaches the final debug exit and return.
		processed: {
			try {

				// Fetched on every message, though only the symmetric 0x71 paths use it, to pick a
				// default key through chooseDKI.
				EKMKeyStoreInfoProvider storeProvider = EKMKeyStoreInfoProvider.getInstance(ekmConfig);
				EkmKeyManager keyManager = EkmKeyManager.getInstance();
				byte[] outData = null;

				switch (type) {
				// Key request. The body type selects the EkmHeaderBlock, EkmWrappedKey or
				// KeyMessageFooter path; any other body gives code 0x2C. Each path ends by
				// wrapping secretKey for the device, digesting the wrapping key and building an
				// EkmMessage, whose bytes are returned after the marker becomes 0xFE.
				case 0x71: {

					debug.trace(strings[2], className, routine, strings[213]);
					boolean hasRequestedAlias = false;
					KeyBlobParser request;

					try {

						request = new KeyBlobParser(nextData, cipher);
						debug.trace(strings[2], className, routine, strings[120] + request.getTlvHeader().toTraceString());

					} catch (KLMException e) {

						debug.trace(strings[2], className, routine, strings[228] + e);

						int detail;
						// Maps the parser's minor code to the reply code: 1 gives 45, 2 gives 41,
						// 20 gives 46, 22 gives 3, and anything else 35. For minor 20 the trace
						// shows byteToHex(46), which is 2E. Code 45 also makes buildPayload try to
						// copy state, group and code from the request itself.
						if (e.getMinor() == 1) {
							detail = 45;
						} else if (e.getMinor() == 2) {
							detail = 41;
						} else if (e.getMinor() == 20) {
							detail = 46;
						} else if (e.getMinor() == 22) {
							detail = 3;
						} else {
							detail = 35;
						}

						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) detail));
						auditEvent(strings[241] + e.getMessage(), (byte) detail);
						byte[] rth = buildPayload(nextData, (byte) -18, (byte) detail);
						debug.exit(strings[2], className, routine);
						return rth;
					}

					if (debug.isOn(strings[2])) {
						debug.trace(strings[2], className, routine, strings[135]);
						debug.trace(strings[2], className, routine, request.getTlvHeader().toTraceString());
					}

					// The block header IV (arraySA) is the key for every DriveDeviceUtil lookup in
					// this case; the salt (arraySB) is only traced.
					KeyBlockHeader hadH = request.getTlvHeader().getBlockHeader();
					DeviceRecord devB = request.getPayload().getAttributes();
					ProtocolMessage proA = request.getPayload().getKeyInfo();

					byte[] arraySA = request.getTlvHeader().getBlockHeader().getIv();
					byte[] arraySB = request.getTlvHeader().getBlockHeader().getSalt();

					// Starts as the unknown ordinal and becomes the DS8K ordinal only for family
					// 0x20 with model 0x10, the same pair isSpecialDevice tests. The footer path
					// uses it to choose which type's default aliases to read.
					int deviceTypeF = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

					if (devB != null) {

						byte deviceFamily = devB.getDeviceFamily();
						byte deviceModel = devB.getDeviceModel();

						if (deviceFamily == 32 && deviceModel == 16) {
							deviceTypeF = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
						}
					}

					Object pub = request.getPayload().getBody();
					byte[] sps = request.getPayload().getPrefix();

					if (debug.isOn(strings[2])) {

						debug.trace(strings[2], className, routine, strings[181]);
						debug.trace(strings[2], className, routine, arraySA);
						debug.trace(strings[2], className, routine, strings[245]);
						debug.trace(strings[2], className, routine, arraySB);
						debug.trace(strings[2], className, routine, strings[91]);
						debug.trace(strings[2], className, routine, hadH.getBytes());
						debug.trace(strings[2], className, routine, strings[197]);
						debug.trace(strings[2], className, routine, devB.getData());
						debug.trace(strings[2], className, routine, strings[109]);
						debug.trace(strings[2], className, routine, proA.getRaw());
						debug.trace(strings[2], className, routine, strings[247]);
						debug.trace(strings[2], className, routine, pub.toString());
						debug.trace(strings[2], className, routine, strings[152]);
						debug.trace(strings[2], className, routine, sps);
					}

					EkmMessage ekmMessage;

					// Every body type either builds ekmMessage or returns. The footer path leaves
					// this block with break messageBuilt, and the other two fall out of their if
					// blocks.
					messageBuilt: {
						// Header-block path, group A. The prefix's second byte must be 0xEF, and
						// then the three flags decide. Flags (0,0,0) generate a fresh key and wrap
						// it to the certificates named by the entries. Flags (1,0,0) serve an
						// existing symmetric key. Any other combination fails with 0xE1.
						if (pub instanceof EkmHeaderBlock) {

							EkmHeaderBlock header = (EkmHeaderBlock) pub;
							KeyBlock block = header.getFirst();

							debug.trace(strings[2], className, routine, strings[67]);

							int algorithmCode = 0;
							// One-element array because the reply key is wrapped to a single
							// device key; certKeys stays null on the symmetric branch.
							RSAPublicKey[] keys = new RSAPublicKey[1];
							PublicKey[] certKeys = null;

							debug.trace(strings[2], className, routine, strings[168] + header.getFlagA());
							debug.trace(strings[2], className, routine, strings[84] + header.getFlagB());
							debug.trace(strings[2], className, routine, strings[187] + header.getFlagC());

							// -17 is the byte 0xEF; any other value is refused with code 44,
							// traced as 2C.
							if (sps[1] != -17) {

								auditEvent(messages.getString(strings[103]), (byte) 44);
								debug.trace(strings[2], className, routine, strings[209]);
								debug.trace(strings[2], className, routine, strings[149] + Integer.toString(44, 16).toUpperCase());
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 44);
							}

							debug.trace(strings[2], className, routine, strings[100]);
							KeyRecord[] fd = block.getEntries();

							boolean dA = false;
							byte[][] drw;
							byte[][] utx_kwp;

							// Not (1,0,0). Only (0,0,0) gets past the inner test. The trace prints
							// E1 from 225, the unsigned value of the byte -31 sent in the reply.
							if (header.getFlagA() != 1 || header.getFlagB() != 0 || header.getFlagC() != 0) {

								if (header.getFlagA() != 0 || header.getFlagB() != 0 || header.getFlagC() != 0) {

									auditEvent(strings[232], (byte) -31);
									debug.trace(strings[2], className, routine, strings[138]);
									debug.trace(strings[2], className, routine, strings[149] + Integer.toString(225, 16).toUpperCase());
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) -31);
								}

								KLMDevice dif;

								try {
									dif = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
								} catch (KLMException kle) {
									auditEvent(strings[241] + kle.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, kle);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								// A stored device with a known type keeps that type. Otherwise the
								// type comes from the request's device record, and because the
								// flag is false an unmatched record defaults to TS3592.
								if (dif != null && dif.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
									deviceType = dif.getDeviceType();
									defaultDeviceType = keyManager.getDeviceTypeName(dif.getDeviceType());
								} else {
									defaultDeviceType = deviceTypeName(false);
									deviceType = deviceTypeOrdinal(false);
								}

								boolean isPending = false;
								// Admission rule for the device type. Value 1 accepts the device
								// as it is. Value 2 accepts only a stored, non-pending device of
								// known type and marks any other device pending. Any other value,
								// null included, refuses with group 0xEF code 1 a stored device
								// that is pending or of unknown type, and accepts a device with no
								// entry. Example: value 2 and no stored entry give isPending true,
								// so the device is saved as pending and the 0xEF/1 reply follows.
								String dkma = keyManager.getDeviceTypeAttribute(typeSettingKey, deviceType);

								if (dkma != null && dkma.equalsIgnoreCase("1")) {
									isPending = false;
								} else if (dkma != null && dkma.equalsIgnoreCase("2")) {
									if (dif != null && !dif.isPending() && dif.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
										isPending = false;
									} else {
										isPending = true;
									}
								} else {
									if (dif != null && dif.isPending()) {
										debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -17, (byte) 1);
									}
									if (dif != null && !dif.isPending() && dif.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
										debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -17, (byte) 1);
									}
								}

								// hasRequestedAlias is still false here, so the device is saved
								// without aliases. The pending flag is written before the pending
								// reply, so the entry records that state even though the request
								// is refused.
								if (!dA && isSpecialDevice() && hasRequestedAlias) {
									saveDriveObject(deviceSerialBytes, keyGroupNameA, keyAliases, defaultDeviceType, isPending);
								} else {
									saveDriveObject(deviceSerialBytes, keyGroupNameA, null, defaultDeviceType, isPending);
								}

								if (isPending) {
									debug.trace(strings[2], className, routine, strings[227] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -17, (byte) 1);
								}

								debug.trace(strings[2], className, routine, strings[131]);
								debug.trace(strings[2], className, routine, strings[100]);

								// Arrays sized to the number of entries: aliases, names decoded
								// from payloads, the key identifiers sent back (drw), and the
								// certificate public keys to wrap to.
								keyAliases = new String[fd.length];
								String[] cns = new String[fd.length];
								drw = new byte[fd.length][];
								byte[][] unusedWrapped = new byte[fd.length][];
								certKeys = new PublicKey[fd.length];

								KLMDevice dov;
								String ckpr;
								String cksp;

								try {

									// Reads the default alias attributes for the stored device's
									// type, or for TS3592 when that type is unknown. dov also
									// supplies the per-device aliases used below.
									dov = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);

									if (dov.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
										ckpr = keyManager.getDeviceTypeAttribute(aliasKeyOne, KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
										cksp = keyManager.getDeviceTypeAttribute(aliasKeyTwo, KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
									} else {
										ckpr = keyManager.getDeviceTypeAttribute(aliasKeyOne, dov.getDeviceType());
										cksp = keyManager.getDeviceTypeAttribute(aliasKeyTwo, dov.getDeviceType());
									}
								} catch (KLMException kle) {
									auditEvent(strings[241] + kle.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, kle);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								// Two ways to get a subject key identifier: from the certificate's
								// X.509 extension first, and failing that from a SHA-1 hash of the
								// public key.
								SKIDefinition df = SKIDefinitionFactory.newX509ExtensionSKIDefinition();
								SKIDefinition df1 = SKIDefinitionFactory.newSHA1PublicKeySKIDefinition();

								boolean hasPrivateKey = false;
								String interval = null;

								// Config switch read once per request. When it equals the table
								// value at index 35 and an entry has neither alias nor payload, b
								// forces a key identifier to be computed for that entry.
								try {
									interval = (String) ekmConfig.getConfig().get(strings[240]);
									debug.trace(strings[2], className, routine, strings[148]);
								} catch (Exception ignored) {
								}

								// Per entry: resolve an alias, optionally compute its key
								// identifier, then fetch the certificate, run the backup, date and
								// certificate checks and keep its public key. i advances only at
								// the end of the inner try, and every failure returns, so each
								// entry is either fully processed or the request ends.
								int i = 0;
								while (i < fd.length) {

									keyAliases[i] = fd[i].getKeyBody().getText();
									boolean b = false;

									// An alias given in the entry is used as is. Without one, a
									// payload names the key group. Without a payload, the device's
									// stored alias for this slot is used, or the type default when
									// that is null. Example: entry 0 with neither alias nor
									// payload and a null keyAlias1 ends with ckpr, the aliasKeyOne
									// value.
									if (keyAliases[i] != null && keyAliases[i] != "") {

										debug.trace(strings[2], className, routine, strings[246]);
										hasRequestedAlias = true;

									} else {

										debug.trace(strings[2], className, routine, strings[242]);
										drw[i] = fd[i].getKeyBody().getPayload();

										if (drw[i] == null) {

											debug.trace(strings[2], className, routine, strings[147]);

											if (interval != null && interval.equalsIgnoreCase(strings[35])) {
												b = true;
												debug.trace(strings[2], className, routine, strings[230]);
											}

											try {
												// Slot 0 takes the device's keyAlias1 and every
												// later slot keyAlias2, each falling back to the
												// type default read above.
												if (i == 0) {
													keyAliases[i] = ckpr;
													keyAliases[i] = dov.getKeyAlias1();
													if (keyAliases[i] == null) {
														keyAliases[i] = ckpr;
													}
												} else {
													keyAliases[i] = cksp;
													keyAliases[i] = dov.getKeyAlias2();
													if (keyAliases[i] == null) {
														keyAliases[i] = cksp;
													}
												}
											} catch (Exception excp) {
												auditEvent(strings[241] + excp.getMessage(), (byte) 15);
												debug.trace(strings[2], className, routine, excp);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 15);
											}
										} else {

											try {
												// Payload bytes are decoded with the table charset
												// at index 63, or with the platform default if that
												// fails. The resulting name is looked up to find the
												// key group and its alias.
												cns[i] = new String(drw[i], strings[63]);
											} catch (Exception ex) {
												cns[i] = new String(drw[i]);
											}

											debug.trace(strings[2], className, routine, strings[136] + cns[i]);
											debug.trace(strings[2], className, routine, strings[246]);
											hasRequestedAlias = true;

											try {

												KeyGroup ekmObject;

												// For types whose base family is DS5K, the lookup
												// also passes a KLMDevice built from the request:
												// the WWN is the hex of the header salt followed by
												// the hex key info tail from parseDistinguishedName,
												// and the serial is the IV text. Other families look
												// up by name, password and type only. The same
												// construction repeats at each key group lookup in
												// this method.
												if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

													KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
													byte[] wwnBytes = blockHeader.getSalt();
													byte[] serialBytes = blockHeader.getIv();
													String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
													String serial;
													try {
														serial = new String(serialBytes, strings[63]);
													} catch (Exception ex) {
														serial = new String(serialBytes);
													}
													String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
													KLMDevice device = new KLMDevice();
													device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
													device.setSerialNumber(serial);
													ekmObject = ekmConfig.getKeyGroupManager().getKey(cns[i], ekmConfig.getPassword(), defaultDeviceType, device);

												} else {
													ekmObject = ekmConfig.getKeyGroupManager().getKey(cns[i], ekmConfig.getPassword(), defaultDeviceType);
												}

												PrivateKey leadingKey = null;

												// A private key found for any entry sets
												// hasPrivateKey. If no entry has one, the request
												// fails with 0x31 after the loop.
												if (ekmObject != null) {
													keyAliases[i] = ekmObject.getAlias();
													debug.trace(strings[2], className, strings[153], keyAliases[i]);
													leadingKey = (PrivateKey) ekmObject.getKey();
												}

												if (leadingKey != null) {
													hasPrivateKey = true;
												}

											} catch (NoKeyToServeException ne) {

												auditEvent(strings[241] + ne.getMessage(), (byte) 52);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
												return buildPayload(nextData, (byte) -18, (byte) 52);

											} catch (KeyStoreException kse) {

												keyAliases[i] = null;
												auditEvent(strings[241] + kse.getMessage(), (byte) 15);
												debug.trace(strings[2], className, routine, kse);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 15);
											}
										}
									}

									// With header bytes 0x19 0x14, or when b is set, the
									// identifier returned for this entry (drw[i]) becomes the
									// certificate's subject key identifier.
									byte[] kwp = fd[i].getKeyBody().getHeader();

									if (kwp[0] == 25 && kwp[1] == 20 || b) {

										String skn = null;

										try {

											debug.trace(strings[2], className, routine, strings[68]);

											KeyGroup ekmObject;

											if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

												KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
												byte[] wwnBytes = blockHeader.getSalt();
												byte[] serialBytes = blockHeader.getIv();
												String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
												String serial;
												try {
													serial = new String(serialBytes, strings[63]);
												} catch (Exception ex) {
													serial = new String(serialBytes);
												}
												String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
												KLMDevice device = new KLMDevice();
												device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
												device.setSerialNumber(serial);
												ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[i], ekmConfig.getPassword(), defaultDeviceType, device);

											} else {
												ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[i], ekmConfig.getPassword(), defaultDeviceType);
											}

											skn = df.getSubjectKeyIdentifier((X509Certificate) ekmObject.getCertificate());

											if (skn == null) {
												skn = df1.getSubjectKeyIdentifier((X509Certificate) ekmObject.getCertificate());
											}

										} catch (NoKeyToServeException ne) {

											auditEvent(strings[241] + ne.getMessage(), (byte) 52);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
											return buildPayload(nextData, (byte) -18, (byte) 52);

										} catch (KeyStoreException kse) {

											kse.printStackTrace();
											debug.trace(strings[2], className, routine, strings[169]);
											debug.exit(strings[2], className, routine);

										} catch (Exception e) {

											String message = e.getMessage();
											if (message == null) {
												message = "";
											}
											auditEvent(messages.getFormattedString(strings[85], new Object[] {message}), (byte) 49);
											debug.trace(strings[2], className, routine, strings[188] + e);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
											debug.exit(strings[2], className, routine, strings[145]);
											return buildPayload(nextData, (byte) -18, (byte) 49);
										}

										if (skn == null) {

											auditEvent(messages.getString(strings[61]), (byte) 49);
											debug.trace(strings[2], className, routine, strings[169]);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 49);
										}

										try {
											// The identifier string goes back as bytes in the
											// index 63 charset, or in the platform default if that
											// fails.
											drw[i] = skn.getBytes(strings[63]);
										} catch (Exception ex) {
											drw[i] = skn.getBytes();
										}
									}

									try {

										// No alias left at this point (none given, no payload, no
										// stored or default alias) fails with 0x31.
										if (keyAliases[i] == null || keyAliases[i].length() == 0) {

											auditEvent(messages.getString(strings[110]), (byte) 49);

											if (debug.isOn(strings[2])) {
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
												debug.exit(strings[2], className, strings[218]);
											}

											return buildPayload(nextData, (byte) -18, (byte) 49);
										}

										KeyGroup ekmObject;

										if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

											KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
											byte[] wwnBytes = blockHeader.getSalt();
											byte[] serialBytes = blockHeader.getIv();
											String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
											String serial;
											try {
												serial = new String(serialBytes, strings[63]);
											} catch (Exception ex) {
												serial = new String(serialBytes);
											}
											String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
											KLMDevice device = new KLMDevice();
											device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
											device.setSerialNumber(serial);
											ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[i], ekmConfig.getPassword(), defaultDeviceType, device);

										} else {
											ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[i], ekmConfig.getPassword(), defaultDeviceType);
										}

										if (ekmObject != null) {

											// A key group created after the last backup, or
											// outside the configured date window, is refused with
											// 0x35 (53); see isAfterLastBackup and
											// isWithinDateWindow.
											if (!isAfterLastBackup(ekmObject)) {
												auditEvent(messages.getFormattedString(strings[98], new Object[] {ekmObject.getName()}), (byte) 53);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 53));
												return buildPayload(nextData, (byte) -18, (byte) 53);
											}

											if (!isWithinDateWindow(ekmObject)) {
												auditEvent(messages.getFormattedString(strings[203], new Object[] {ekmObject.getName()}), (byte) 53);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 53));
												return buildPayload(nextData, (byte) -18, (byte) 53);
											}
										}

										// Also counts a group that reports a private key even when
										// no payload lookup found one, so an entry named only by
										// alias can satisfy the check after the loop.
										if (ekmObject != null && !hasPrivateKey && ekmObject.hasPrivateKey()) {
											hasPrivateKey = true;
										}

										X509Certificate cert = null;

										if (ekmObject != null) {
											cert = (X509Certificate) ekmObject.getCertificate();
										}

										if (cert == null) {

											auditEvent(messages.getFormattedString(strings[61], new Object[] {keyAliases[i]}), (byte) 49);

											if (debug.isOn(strings[2])) {
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
												debug.exit(strings[2], className, strings[92] + keyAliases[i] + strings[198]);
											}

											return buildPayload(nextData, (byte) -18, (byte) 49);
										}

										// validateCertificate runs the stored-certificate check
										// and, if configured, the validity dates; a failure gives
										// 0x31.
										if (!validateCertificate(cert, keyAliases[i])) {

											auditEvent(messages.getFormattedString(strings[161], new Object[] {keyAliases[i]}), (byte) 49);

											if (debug.isOn(strings[2])) {
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
												debug.exit(strings[2], className, strings[77] + keyAliases[i] + strings[179]);
											}

											return buildPayload(nextData, (byte) -18, (byte) 49);
										}

										// Each certificate key is hashed as soon as it is known,
										// so verifyKeys can compare it after wrapping. Slots 2 and
										// 3 take the digests of certKeys[0] and certKeys[1].
										certKeys[i] = cert.getPublicKey();
										storeKeyHashes(null, null, certKeys, null);
										i++;

									} catch (NoKeyToServeException ne) {

										auditEvent(strings[241] + ne.getMessage(), (byte) 52);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
										return buildPayload(nextData, (byte) -18, (byte) 52);

									} catch (KeyStoreException ke) {

										certKeys[i] = null;
										auditEvent(strings[241] + ke.getMessage(), (byte) 49);
										debug.trace(strings[2], className, routine, ke);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -18, (byte) 49);
									}
								}

								if (!hasPrivateKey) {

									auditEvent(messages.getString(strings[125]), (byte) 49);

									if (debug.isOn(strings[2])) {
										debug.trace(strings[2], className, routine, strings[234]);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
										debug.exit(strings[2], className, routine);
									}

									return buildPayload(nextData, (byte) -18, (byte) 49);
								}

								try {

									// The config entry at index 140 picks the generated key's
									// algorithm, and a missing entry counts as the index 31 value.
									// A match with index 35 generates an index 159 key with
									// algorithm code 1; anything else generates an index 73 key
									// with code 2. The code travels in the reply.
									String alg = (String) ekmConfig.getConfig().get(strings[140]);

									if (alg == null) {
										alg = strings[31];
									}

									debug.trace(strings[2], className, routine, strings[156] + alg);

									if (alg.equalsIgnoreCase(strings[35])) {

										debug.trace(strings[2], className, routine, strings[70]);
										secretKey = cipher.generateKey(strings[159]);
										storeKeyHashes(null, null, null, secretKey);
										algorithmCode = 1;
										debug.trace(strings[2], className, routine, strings[172]);

									} else {

										debug.trace(strings[2], className, routine, strings[86]);
										secretKey = cipher.generateKey(strings[73]);
										storeKeyHashes(null, null, null, secretKey);
										algorithmCode = 2;
										debug.trace(strings[2], className, routine, strings[190]);

										if (secretKey == null) {
											debug.trace(strings[2], className, routine, strings[212]);
										}
									}

								} catch (Exception e) {

									auditEvent(strings[241] + e.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, strings[216] + e);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								try {

									// Wraps the new key to every certificate key, then recomputes
									// the digests and compares them with expectedHashes; a
									// mismatch clears the hashes and fails with code 4.
									utx_kwp = cipher.wrapKeys(certKeys, secretKey);

									if (!verifyKeys(primaryPublicKey, clientPublicKey, certKeys, secretKey)) {
										expectedHashes = null;
										auditEvent(strings[123], (byte) 4);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 4));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -18, (byte) 4);
									}

								} catch (Exception ch) {

									ch.printStackTrace();
									auditEvent(strings[241] + ch.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, ch);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								// Picks the device key that wraps the reply. With both device keys
								// known, primaryPublicKey is used unless some certificate's (byte
								// length + 7) / 8 exceeds 128; otherwise whichever key is present
								// is used. Example: a 2048-bit modulus is a 257-byte array, (257 +
								// 7) / 8 = 33, not above 128, so primaryPublicKey is chosen.
								if (primaryPublicKey != null && clientPublicKey != null) {

									boolean bh = true;

									for (int m = 0; m < fd.length; m++) {
										if ((((RSAKey) certKeys[m]).getModulus().toByteArray().length + 7) / 8 > 128) {
											bh = false;
											break;
										}
									}

									if (bh) {
										keys[0] = primaryPublicKey;
									} else {
										keys[0] = clientPublicKey;
									}

								} else if (primaryPublicKey == null) {
									keys[0] = clientPublicKey;
								} else {
									keys[0] = primaryPublicKey;
								}

								// No key id is sent for a freshly generated key.
								keyIdBytes = null;

							} else {

								// Flags (1,0,0) serve a stored symmetric key. With no entries, the
								// alias is the device's symmetric alias or a default from
								// chooseDKI. With one entry, header 0x19 0x30 takes the alias from
								// the entry text or a default, and 0x19 0x31 is refused with 0x23
								// when it names an alias. Any other header saves the device and is
								// refused with 0x23. More than one entry leaves dA false, so no
								// key is looked up.
								try {

									if (fd != null && fd.length != 0) {

										if (fd.length == 1) {

											TextMessage certInfo = fd[0].getKeyBody();
											byte[] cc = fd[0].getKeyBody().getHeader();

											if ((cc[0] != 25 || cc[1] != 48) && (cc[0] != 25 || cc[1] != 49)) {

												boolean dCc = false;
												KLMDevice dif;

												try {
													dif = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
												} catch (KLMException kle) {
													auditEvent(strings[241] + kle.getMessage(), (byte) 15);
													debug.trace(strings[2], className, routine, kle);
													debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
													debug.exit(strings[2], className, routine);
													return buildPayload(nextData, (byte) -18, (byte) 15);
												}

												if (dif != null && dif.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
													deviceType = dif.getDeviceType();
													defaultDeviceType = keyManager.getDeviceTypeName(dif.getDeviceType());
												} else {
													defaultDeviceType = deviceTypeName(dCc);
													deviceType = deviceTypeOrdinal(dCc);
												}

												boolean isPending = false;
												String dscf = keyManager.getDeviceTypeAttribute(typeSettingKey, deviceType);

												if (dscf != null && dscf.equalsIgnoreCase("1")) {
													isPending = false;
												} else if (dscf != null && dscf.equalsIgnoreCase("2")) {
													if (dif != null && !dif.isPending() && dif.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
														isPending = false;
													} else {
														isPending = true;
													}
												} else {
													if (dif != null && dif.isPending()) {
														debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
														debug.exit(strings[2], className, routine);
														return buildPayload(nextData, (byte) -17, (byte) 1);
													}
													if (dif != null && !dif.isPending() && dif.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
														debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
														debug.exit(strings[2], className, routine);
														return buildPayload(nextData, (byte) -17, (byte) 1);
													}
												}

												if (!dCc && isSpecialDevice() && hasRequestedAlias) {
													saveDriveObject(deviceSerialBytes, keyGroupNameA, keyAliases, defaultDeviceType, isPending);
												} else {
													saveDriveObject(deviceSerialBytes, keyGroupNameA, null, defaultDeviceType, isPending);
												}

												if (isPending) {
													debug.trace(strings[2], className, routine, strings[227] + byteToHex((byte) 15));
													debug.exit(strings[2], className, routine);
													return buildPayload(nextData, (byte) -17, (byte) 1);
												}

												auditEvent(messages.getFormattedString(strings[183], new Object[] {certInfo}), (byte) 35);
												debug.trace(strings[2], className, routine, strings[96] + certInfo);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 35));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 35);
											}

											dA = true;
											KLMDevice dif;

											try {
												dif = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
											} catch (KLMException kle) {
												auditEvent(strings[241] + kle.getMessage(), (byte) 15);
												debug.trace(strings[2], className, routine, kle);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 15);
											}

											if (dif != null && dif.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
												deviceType = dif.getDeviceType();
												defaultDeviceType = keyManager.getDeviceTypeName(dif.getDeviceType());
											} else {
												defaultDeviceType = deviceTypeName(dA);
												deviceType = deviceTypeOrdinal(dA);
											}

											boolean isPending = false;
											String dkma = keyManager.getDeviceTypeAttribute(typeSettingKey, deviceType);

											if (dkma != null && dkma.equalsIgnoreCase("1")) {
												isPending = false;
											} else if (dkma != null && dkma.equalsIgnoreCase("2")) {
												if (dif != null && !dif.isPending() && dif.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
													isPending = false;
												} else {
													isPending = true;
												}
											} else {
												if (dif != null && dif.isPending()) {
													debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
													debug.exit(strings[2], className, routine);
													return buildPayload(nextData, (byte) -17, (byte) 1);
												}
												if (dif != null && !dif.isPending() && dif.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
													debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
													debug.exit(strings[2], className, routine);
													return buildPayload(nextData, (byte) -17, (byte) 1);
												}
											}

											if (!dA && isSpecialDevice() && hasRequestedAlias) {
												saveDriveObject(deviceSerialBytes, keyGroupNameA, keyAliases, defaultDeviceType, isPending);
											} else {
												saveDriveObject(deviceSerialBytes, keyGroupNameA, null, defaultDeviceType, isPending);
											}

											if (isPending) {
												debug.trace(strings[2], className, routine, strings[227] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -17, (byte) 1);
											}

											debug.trace(strings[2], className, routine, strings[65]);
											// The entry text, if any, is the requested alias; null
											// means a default is chosen below.
											keyAlias = fd[0].getKeyBody().getText();

											if (cc[1] == 49 && keyAlias != null) {
												auditEvent(messages.getString(strings[165]), (byte) 35);
												debug.trace(strings[2], className, routine, strings[81]);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 35));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 35);
											}

											KLMDevice dov;

											try {
												dov = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
											} catch (KLMException kle) {
												auditEvent(strings[241] + kle.getMessage(), (byte) 15);
												debug.trace(strings[2], className, routine, kle);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 15);
											}

											if (keyAlias == null) {
												// Without an alias, a stored device type other than
												// -1 and 0 chooses the default key. Otherwise the
												// type resolved above is used; the trace shows
												// deviceTypeF at that point.
												if (dov.getDeviceType() != -1 && dov.getDeviceType() != 0) {
													debug.trace(strings[2], className, routine, strings[151] + dov.getDeviceType());
													keyAlias = storeProvider.chooseDKI(dov.getDeviceType()).getAlias();
												} else {
													debug.trace(strings[2], className, routine, strings[244] + deviceTypeF);
													keyAlias = storeProvider.chooseDKI(deviceType).getAlias();
												}
											}
										}

									} else {

										dA = true;
										KLMDevice dif;

										try {
											dif = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
										} catch (KLMException kle) {
											auditEvent(strings[241] + kle.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, kle);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}

										if (dif != null && dif.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
											deviceType = dif.getDeviceType();
											defaultDeviceType = keyManager.getDeviceTypeName(dif.getDeviceType());
										} else {
											defaultDeviceType = deviceTypeName(dA);
											deviceType = deviceTypeOrdinal(dA);
										}

										boolean isPending = false;
										String dkma = keyManager.getDeviceTypeAttribute(typeSettingKey, deviceType);

										if (dkma != null && dkma.equalsIgnoreCase("1")) {
											isPending = false;
										} else if (dkma != null && dkma.equalsIgnoreCase("2")) {
											if (dif != null && !dif.isPending() && dif.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
												isPending = false;
											} else {
												isPending = true;
											}
										} else {
											if (dif != null && dif.isPending()) {
												debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -17, (byte) 1);
											}
											if (dif != null && !dif.isPending() && dif.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
												debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -17, (byte) 1);
											}
										}

										if (!dA && isSpecialDevice() && hasRequestedAlias) {
											saveDriveObject(deviceSerialBytes, keyGroupNameA, keyAliases, defaultDeviceType, isPending);
										} else {
											saveDriveObject(deviceSerialBytes, keyGroupNameA, null, defaultDeviceType, isPending);
										}

										if (isPending) {
											debug.trace(strings[2], className, routine, strings[227] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -17, (byte) 1);
										}

										debug.trace(strings[2], className, routine, strings[134]);
										KLMDevice dov;

										try {
											dov = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
										} catch (KLMException kle) {
											auditEvent(strings[241] + kle.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, kle);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}

										// The device's stored symmetric alias is tried first, and
										// chooseDKI supplies a default only when it is null.
										keyAlias = dov.getSymAlias();

										if ((keyAlias == null || keyAlias.length() == 0) && keyAlias == null) {
											if (dov.getDeviceType() != -1 && dov.getDeviceType() != 0) {
												debug.trace(strings[2], className, routine, strings[151] + dov.getDeviceType());
												keyAlias = storeProvider.chooseDKI(dov.getDeviceType()).getAlias();
											} else {
												debug.trace(strings[2], className, routine, strings[244] + deviceTypeF);
												keyAlias = storeProvider.chooseDKI(deviceType).getAlias();
											}
										}
									}

									// Both symmetric paths set dA. The key group is fetched by
									// keyAlias and must pass the backup and date checks. Its name
									// then goes to updateLastKeyServed: under the type's attribute
									// value when the device has no symmetric alias, under the
									// device alias when the names differ, and not at all when they
									// match.
									if (dA) {

										if (keyAlias == null) {
											auditEvent(messages.getString(strings[201]), (byte) 49);
											debug.trace(strings[2], className, routine, strings[112]);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 49);
										}

										KLMDevice dev;

										try {
											dev = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
										} catch (KLMException kle) {
											auditEvent(strings[241] + kle.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, kle);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}

										KeyGroup ekmObject;

										try {

											if (dev.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
												defaultDeviceType = deviceTypeName(dA);
											} else {
												defaultDeviceType = keyManager.getDeviceTypeName(dev.getDeviceType());
											}

											if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

												KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
												byte[] wwnBytes = blockHeader.getSalt();
												byte[] serialBytes = blockHeader.getIv();
												String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
												String serial;
												try {
													serial = new String(serialBytes, strings[63]);
												} catch (Exception ex) {
													serial = new String(serialBytes);
												}
												String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
												KLMDevice device = new KLMDevice();
												device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
												device.setSerialNumber(serial);
												ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAlias, ekmConfig.getPassword(), defaultDeviceType, device);

											} else {
												ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAlias, ekmConfig.getPassword(), defaultDeviceType);
											}

											if (ekmObject != null) {

												if (!isAfterLastBackup(ekmObject)) {
													auditEvent(messages.getFormattedString(strings[98], new Object[] {ekmObject.getName()}), (byte) 53);
													debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 53));
													return buildPayload(nextData, (byte) -18, (byte) 53);
												}

												if (!isWithinDateWindow(ekmObject)) {
													auditEvent(messages.getFormattedString(strings[203], new Object[] {ekmObject.getName()}), (byte) 53);
													debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 53));
													return buildPayload(nextData, (byte) -18, (byte) 53);
												}

												if (dev.getSymAlias() == null) {
													String lastKeyAttribute = keyManager.getDeviceTypeAttribute(strings[114], dev.getDeviceType());
													ekmConfig.getKeyGroupManager().updateLastKeyServed(lastKeyAttribute, ekmObject.getName(), dev.getDeviceType());
												} else if (!ekmObject.getName().equalsIgnoreCase(dev.getSymAlias())) {
													ekmConfig.getKeyGroupManager().updateLastKeyServed(dev.getSymAlias(), ekmObject.getName(), dev.getDeviceType());
												}

												// Hashed at once into slot 4 so the verification
												// after wrapping covers the served key.
												secretKey = (SecretKey) ekmObject.getKey();
												storeKeyHashes(null, null, null, secretKey);
											}

										} catch (NoKeyToServeException ne) {

											auditEvent(messages.getFormattedString(strings[220], new Object[] {keyAlias}), (byte) 52);
											debug.trace(strings[2], className, routine,
													strings[126] + messages.getFormattedString(strings[236], new Object[] {keyAlias})
													+ strings[142] + byteToHex((byte) 52));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 52);
										}

										if (secretKey == null) {
											auditEvent(messages.getFormattedString(strings[220], new Object[] {keyAlias}), (byte) 49);
											debug.trace(strings[2], className, routine, strings[249] + keyAlias);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 49);
										}

										// Only the two algorithms the generating path uses are
										// served, with code 1 for index 159 and code 2 for index
										// 73; any other algorithm fails with 0x0F.
										String algorithm = secretKey.getAlgorithm();

										if (algorithm.equals(strings[159])) {
											algorithmCode = 1;
										} else {
											if (!algorithm.equals(strings[73])) {
												auditEvent(messages.getFormattedString(strings[175], new Object[] {algorithm}), (byte) 15);
												debug.trace(strings[2], className, routine, strings[89] + algorithm);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 15);
											}
											algorithmCode = 2;
										}

										// The key id hex string becomes the reply's key id bytes.
										// alternateName turns those bytes back into hex for the
										// device-audit properties, and keyAlias becomes the group
										// name.
										String keyId = ekmObject.getKeyId();
										keyIdBytes = EkmSettings.hexStringToBytes(keyId);
										alternateName = toHex(keyIdBytes);
										keyAlias = ekmObject.getName();
										debug.trace(strings[2], className, routine, strings[194] + keyId + strings[104] + alternateName + strings[210] + keyAlias);
									}

								} catch (NoKeyToServeException ne) {

									auditEvent(strings[241] + ne.getMessage(), (byte) 52);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
									return buildPayload(nextData, (byte) -18, (byte) 52);

								} catch (Exception e) {

									auditEvent(strings[241] + e.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, strings[8], e);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								debug.trace(strings[2], className, routine, strings[225]);
								// The symmetric reply is wrapped to clientPublicKey alone, and no
								// per-entry aliases, identifiers or wrapped keys are sent.
								keys[0] = clientPublicKey;
								drw = null;
								utx_kwp = null;
								keyAliases = null;
							}

							debug.trace(strings[2], className, routine, strings[158]);
							byte[][] vpo;

							try {

								// Wraps secretKey under the chosen device key. keys has one
								// element, so vpo[0] is the only result. The key hashes are then
								// checked again.
								vpo = cipher.wrapKeys(keys, secretKey);

								if (!verifyKeys(primaryPublicKey, clientPublicKey, certKeys, secretKey)) {
									expectedHashes = null;
									auditEvent(strings[123], (byte) 4);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 4));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 4);
								}

							} catch (Exception oij) {
								auditEvent(strings[241] + oij.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, oij);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							byte[] data;

							try {
								// The digest of the wrapping key's encoding is sent alongside the
								// wrapped key; configValue names the algorithm.
								byte[] mok = keys[0].getEncoded();
								data = cipher.digest(configValue, mok, 0, mok.length);
							} catch (Exception yty) {
								auditEvent(strings[241] + yty.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, yty);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							debug.trace(strings[2], className, routine, strings[72]);

							try {

								// Reply type 0xE0 (-32), carrying the header, device record and
								// key info of this request, the buffer from 0xff, the key id and
								// the algorithm code.
								ekmMessage = new EkmMessage(hadH, devB, proA, (byte) -32, keyAliases, drw, utx_kwp, null, (byte) 0,
										keyIdBytes, algorithmCode, vpo[0], data, buffer, cipher);

								debug.trace(strings[2], className, routine, ekmMessage.getBytes());

								if (!verifyKeys(primaryPublicKey, clientPublicKey, certKeys, secretKey)) {
									expectedHashes = null;
									auditEvent(strings[123], (byte) 4);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 4));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 4);
								}

								// Hashes are dropped after this final check, so a later request
								// fills fresh slots.
								expectedHashes = null;

							} catch (KLMException kfmm8) {
								auditEvent(strings[241] + kfmm8.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, kfmm8);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							// Aliases are saved only for the special device type and only when an
							// entry named one. Flags (1,0,0) set dA, so that path never saves
							// here.
							if (!dA && isSpecialDevice() && hasRequestedAlias) {
								saveDriveRecord(deviceSerialBytes, keyGroupNameA, keyAliases);
							}

							// A device-audit failure is only traced; the reply is still sent.
							try {
								Properties p = buildProperties(dA);
								debug.trace(strings[2], className, routine, strings[174] + p);
								keyManager.addDeviceAudit(p);
								debug.trace(strings[2], className, routine, strings[88]);
							} catch (Exception e) {
								debug.trace(strings[2], className, routine, strings[193]);
								debug.trace(strings[2], className, routine, e);
							}

						} else if (pub instanceof EkmWrappedKey) {

							// Wrapped-key path, group C. With entries, each entry's wrapped key is
							// unwrapped with the private key named by its label or payload, or is
							// taken from raw key data when the entry reports a secret key. With no
							// entries, the symmetric key named by the body data is read from its
							// key group. The result is rewrapped for the device and sent as reply
							// type 0xE0.
							EkmWrappedKey ekm = (EkmWrappedKey) pub;
							KeyRecord[] fd = ekm.getBody().getEntries();
							byte[] name = ekm.getBody().getData();

							debug.trace(strings[2], className, routine, strings[118]);

							RSAPublicKey[] keys = new RSAPublicKey[1];
							int alg = 0;
							byte[][] utx_kwp;
							byte[][] utx_kt;
							boolean isSymmetric;

							if (fd.length != 0) {

								keyAliases = new String[fd.length];
								utx_kwp = new byte[fd.length][];
								Key[] list3 = new Key[fd.length];
								utx_kt = new byte[fd.length][];
								isSymmetric = false;

								KLMDevice dovc;

								try {
									dovc = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
								} catch (KLMException kle) {
									auditEvent(strings[241] + kle.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, kle);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								if (dovc != null && dovc.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
									deviceType = dovc.getDeviceType();
									defaultDeviceType = keyManager.getDeviceTypeName(dovc.getDeviceType());
								} else {
									// isSymmetric is false here, so an unmatched device record
									// defaults to TS3592; the empty-entry path below passes true
									// and defaults to LTO.
									defaultDeviceType = deviceTypeName(isSymmetric);
									deviceType = deviceTypeOrdinal(isSymmetric);
								}

								boolean isPending = false;
								String dmk = keyManager.getDeviceTypeAttribute(typeSettingKey, deviceType);

								if (dmk != null && dmk.equalsIgnoreCase("1")) {
									isPending = false;
								} else if (dmk != null && dmk.equalsIgnoreCase("2")) {
									if (dovc != null && !dovc.isPending() && dovc.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
										isPending = false;
									} else {
										isPending = true;
									}
								} else {
									if (dovc != null && dovc.isPending()) {
										debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -17, (byte) 1);
									}
									if (dovc != null && !dovc.isPending() && dovc.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
										debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -17, (byte) 1);
									}
								}

								if (!isSymmetric && isSpecialDevice()) {
									saveDriveObject(deviceSerialBytes, keyGroupNameC, keyAliases, defaultDeviceType, isPending);
								} else {
									saveDriveObject(deviceSerialBytes, keyGroupNameC, null, defaultDeviceType, isPending);
								}

								if (isPending) {
									debug.trace(strings[2], className, routine, strings[227] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -17, (byte) 1);
								}

								SKIDefinitionFactory.newX509ExtensionSKIDefinition();
								SKIDefinitionFactory.newSHA1PublicKeySKIDefinition();

								secretKey = null;
								// The first entry's key type sets the algorithm for every entry: 1
								// means the index 159 algorithm, anything else index 73.
								alg = fd[0].getKeyHeader().getKeyType();

								debug.trace(strings[2], className, routine, strings[205] + alg);

								// An entry whose private key cannot be found is skipped. The loop
								// does not stop at a success, so the last entry that unwraps or
								// supplies raw key data leaves its key in secretKey.
								for (int j = 0; j < fd.length; j++) {

									try {

										utx_kwp[j] = fd[j].getKeyHeader().getKeyData();

										if (fd[j].getKeyHeader().getSecretKey() == null) {

											keyAliases[j] = fd[j].getKeyHeader().getLabel();
											debug.trace(strings[2], className, routine, strings[18] + j + strings[221] + keyAliases[j]);
											utx_kt[j] = fd[j].getKeyHeader().getPayload();

											try {

												// With no label, the payload text names the key
												// group whose alias and private key are used. With a
												// label, the group is fetched by that label and its
												// key taken.
												if (keyAliases[j] == null) {

													String ael;
													try {
														ael = new String(utx_kt[j], strings[63]);
													} catch (Exception vbab) {
														ael = new String(utx_kt[j]);
													}

													debug.trace(strings[2], className, routine, strings[128] + ael);

													KeyGroup ekmObject;

													if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

														KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
														byte[] wwnBytes = blockHeader.getSalt();
														byte[] serialBytes = blockHeader.getIv();
														String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
														String serial;
														try {
															serial = new String(serialBytes, strings[63]);
														} catch (Exception ex) {
															serial = new String(serialBytes);
														}
														String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
														KLMDevice device = new KLMDevice();
														device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
														device.setSerialNumber(serial);
														ekmObject = ekmConfig.getKeyGroupManager().getKey(ael, ekmConfig.getPassword(), defaultDeviceType, device);

													} else {
														ekmObject = ekmConfig.getKeyGroupManager().getKey(ael, ekmConfig.getPassword(), defaultDeviceType);
													}

													if (ekmObject != null) {
														keyAliases[j] = ekmObject.getAlias();
														debug.trace(strings[2], className, strings[237], keyAliases[j]);
														list3[j] = (PrivateKey) ekmObject.getKey();
														debug.trace(strings[2], className, strings[143], list3[j].getAlgorithm());
													} else {
														debug.trace(strings[2], className, strings[250], strings[195]);
													}

												} else {

													debug.trace(strings[2], className, routine, strings[18] + j + strings[221] + keyAliases[j]);

													KeyGroup ekmObject;

													if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

														KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
														byte[] wwnBytes = blockHeader.getSalt();
														byte[] serialBytes = blockHeader.getIv();
														String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
														String serial;
														try {
															serial = new String(serialBytes, strings[63]);
														} catch (Exception ex) {
															serial = new String(serialBytes);
														}
														String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
														KLMDevice device = new KLMDevice();
														device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
														device.setSerialNumber(serial);
														ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[j], ekmConfig.getPassword(), defaultDeviceType, device);

													} else {
														ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[j], ekmConfig.getPassword(), defaultDeviceType);
													}

													if (ekmObject != null) {
														list3[j] = ekmObject.getKey();
														debug.trace(strings[2], className, routine, strings[105] + list3[j].getAlgorithm());
													}
												}

											} catch (NoKeyToServeException ne) {

												auditEvent(strings[241] + ne.getMessage(), (byte) 52);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
												return buildPayload(nextData, (byte) -18, (byte) 52);

											} catch (Exception ax8) {
												// Any other lookup failure skips this entry rather
												// than failing the request.
												debug.trace(strings[2], className, routine, strings[211] + j);
												continue;
											}

											if (list3[j] == null) {
												debug.trace(strings[2], className, routine, strings[119] + j);
												continue;
											}

											try {

												if (alg == 1) {
													secretKey = cipher.unwrapKey(utx_kwp[j], (PrivateKey) list3[j], strings[159]);
													storeKeyHashes(null, null, null, secretKey);
												} else {
													debug.trace(strings[2], className, routine, strings[226]);
													secretKey = cipher.unwrapKey(utx_kwp[j], (PrivateKey) list3[j], strings[73]);
													storeKeyHashes(null, null, null, secretKey);
												}

											} catch (Exception ch) {
												auditEvent(strings[241] + ch.getMessage(), (byte) 49);
												debug.trace(strings[2], className, routine, ch);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 49);
											}

										} else {

											// When the entry reports a secret key, its key data
											// bytes are used directly as key material for a key of
											// the chosen algorithm.
											utx_kwp[j] = fd[j].getKeyHeader().getKeyData();

											if (alg == 1) {
												SecretKeySpec spec = new SecretKeySpec(utx_kwp[j], strings[159]);
												secretKey = cipher.generateSecretKey(strings[159], spec);
											} else {
												debug.trace(strings[2], className, routine, strings[133]);
												SecretKeySpec spec = new SecretKeySpec(utx_kwp[j], strings[73]);
												secretKey = cipher.generateSecretKey(strings[73], spec);
											}
										}

										debug.trace(strings[2], className, routine, strings[243]);

									} catch (Exception c) {
										auditEvent(strings[241] + c.getMessage(), (byte) 15);
										debug.trace(strings[2], className, routine, c);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -18, (byte) 15);
									}
								}

								// No entry produced a key: 0x31.
								if (secretKey == null) {
									auditEvent(messages.getString(strings[125]), (byte) 49);
									debug.trace(strings[2], className, routine, strings[150]);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 49);
								}

								// Same device-key choice as in the header path, but measured over
								// the private keys that were found. A key that cannot be read as
								// an RSA key counts as size 0.
								if (primaryPublicKey != null && clientPublicKey != null) {

									boolean bha = true;

									for (int m = 0; m < fd.length; m++) {
										if (list3[m] != null) {
											int kds;
											try {
												kds = (((RSAKey) list3[m]).getModulus().toByteArray().length + 7) / 8;
											} catch (Exception th) {
												kds = 0;
											}
											if (kds > 128) {
												bha = false;
												break;
											}
										}
									}

									if (bha) {
										keys[0] = primaryPublicKey;
									} else {
										keys[0] = clientPublicKey;
									}

								} else if (primaryPublicKey == null) {
									keys[0] = clientPublicKey;
								} else {
									keys[0] = primaryPublicKey;
								}

							} else {

								// No entries: the symmetric key is named by the body data bytes,
								// and isSymmetric makes an unmatched device default to LTO.
								utx_kwp = null;
								utx_kt = null;
								keyAliases = null;
								secretKey = null;
								isSymmetric = true;

								KLMDevice dovc;

								try {
									dovc = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
								} catch (KLMException kle) {
									auditEvent(strings[241] + kle.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, kle);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								if (dovc != null && dovc.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
									deviceType = dovc.getDeviceType();
									defaultDeviceType = keyManager.getDeviceTypeName(dovc.getDeviceType());
								} else {
									defaultDeviceType = deviceTypeName(isSymmetric);
									deviceType = deviceTypeOrdinal(isSymmetric);
								}

								boolean isPending = false;
								String symm = keyManager.getDeviceTypeAttribute(typeSettingKey, deviceType);

								if (symm != null && symm.equalsIgnoreCase("1")) {
									isPending = false;
								} else if (symm != null && symm.equalsIgnoreCase("2")) {
									if (dovc != null && !dovc.isPending() && dovc.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
										isPending = false;
									} else {
										isPending = true;
									}
								} else {
									if (dovc != null && dovc.isPending()) {
										debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -17, (byte) 1);
									}
									if (dovc != null && !dovc.isPending() && dovc.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
										debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -17, (byte) 1);
									}
								}

								if (!isSymmetric && isSpecialDevice()) {
									saveDriveObject(deviceSerialBytes, keyGroupNameC, keyAliases, defaultDeviceType, isPending);
								} else {
									saveDriveObject(deviceSerialBytes, keyGroupNameC, null, defaultDeviceType, isPending);
								}

								if (isPending) {
									debug.trace(strings[2], className, routine, strings[227] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -17, (byte) 1);
								}

								boolean keyMissing = false;

								try {

									// EkmSettings.bytesToName turns the body data into the key
									// group name.
									keyAlias = EkmSettings.bytesToName(name);
									debug.trace(strings[2], className, routine, strings[64] + keyAlias);

									KeyGroup ekmObject;

									if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

										KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
										byte[] wwnBytes = blockHeader.getSalt();
										byte[] serialBytes = blockHeader.getIv();
										String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
										String serial;
										try {
											serial = new String(serialBytes, strings[63]);
										} catch (Exception ex) {
											serial = new String(serialBytes);
										}
										String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
										KLMDevice device = new KLMDevice();
										device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
										device.setSerialNumber(serial);
										ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAlias, ekmConfig.getPassword(), defaultDeviceType, device);

									} else {
										ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAlias, ekmConfig.getPassword(), defaultDeviceType);
									}

									Key ens = null;

									if (ekmObject != null) {
										ens = ekmObject.getKey();
									} else {
										keyMissing = true;
									}

									if (ekmObject != null) {
										keyIdBytes = EkmSettings.hexStringToBytes(ekmObject.getKeyId());
										alternateName = toHex(keyIdBytes);
									}

									secretKey = (SecretKey) ens;

								} catch (NoKeyToServeException ne) {

									auditEvent(strings[241] + ne.getMessage(), (byte) 52);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
									return buildPayload(nextData, (byte) -18, (byte) 52);

								} catch (Exception e) {
									// Any lookup failure other than no-key-to-serve counts as a
									// missing key. The audit then shows the name bytes in hex, and
									// the reply code is 0x32 (50).
									keyMissing = true;
								}

								if (keyMissing) {

									String destSer = toHex(name);
									auditEvent(messages.getFormattedString(strings[164], new Object[] {destSer}), (byte) 50);
									debug.trace(strings[2], className, routine, strings[80]);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 50));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 50);
								}

								keys[0] = clientPublicKey;
							}

							byte[][] vpo;

							try {
								vpo = cipher.wrapKeys(keys, secretKey);
							} catch (Exception yti) {
								auditEvent(strings[241] + yti.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, yti);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							byte[] data;

							try {
								byte[] mok = keys[0].getEncoded();
								data = cipher.digest(configValue, mok, 0, mok.length);
							} catch (Exception yti) {
								auditEvent(strings[241] + yti.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, yti);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							try {

								// The reply carries the entries' aliases, payloads and wrapped
								// keys as received (all null on the symmetric path), the body name
								// bytes as key id, and the algorithm.
								ekmMessage = new EkmMessage(hadH, devB, proA, (byte) -32, keyAliases, utx_kt, utx_kwp, null, (byte) 0,
										name, alg, vpo[0], data, buffer, cipher);

								if (debug.isOn(strings[2])) {
									debug.trace(strings[2], className, routine, strings[182]);
									debug.trace(strings[2], className, routine, ekmMessage.getBytes());
								}

							} catch (KLMException ke) {
								auditEvent(strings[241] + ke.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, ke);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							if (!isSymmetric && isSpecialDevice()) {
								saveDriveRecord(deviceSerialBytes, keyGroupNameC, keyAliases);
							}

							try {
								Properties p = buildProperties(isSymmetric);
								debug.trace(strings[2], className, routine, strings[95] + p);
								keyManager.addDeviceAudit(p);
								debug.trace(strings[2], className, routine, strings[200]);
							} catch (Exception e) {
								debug.trace(strings[2], className, routine, strings[193]);
								debug.trace(strings[2], className, routine, e);
							}

						} else if (pub instanceof KeyMessageFooter) {

							// Footer path, group B. The primary fields name the certificates to
							// wrap to, and the secondary block holds key records that are
							// unwrapped with a local private key. ver 0 or 1 runs the full path
							// further down, ver 2 or 3 only unwraps and rewraps for the device,
							// and any other value fails with 0x23.
							KeyMessageFooter km = (KeyMessageFooter) pub;
							KeyRecord[] fd = km.getPrimaryFields().getEntries();
							KeyBlock block = km.getSecondaryFields();

							// At least one primary entry is needed even for ver 2 or 3; none gives
							// 0x30 (48).
							if (fd.length == 0) {
								auditEvent(messages.getString(strings[111]), (byte) 48);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 48));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 48);
							}

							keyAliases = new String[fd.length];
							String[] cns = new String[fd.length];
							byte[][] drw = new byte[fd.length][];
							byte[][] utx_kwp = new byte[fd.length][];
							byte ver = km.getTypeBits();
							PublicKey[] certKeys = new PublicKey[fd.length];
							secretKey = null;

							debug.trace(strings[2], className, routine, strings[219]);

							if (ver != 0 && ver != 1) {

								if (ver != 2 && ver != 3) {
									auditEvent(messages.getFormattedString(strings[62], new Object[] {Byte.valueOf(ver)}), (byte) 35);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 35));
									debug.exit(strings[2], className, routine, strings[162] + ver);
									return buildPayload(nextData, (byte) -18, (byte) 35);
								}

								if (debug.isOn(strings[2])) {
									debug.trace(strings[2], className, routine, strings[235]);
									debug.trace(strings[2], className, routine, new byte[] {ver});
								}

								SKIDefinitionFactory.newX509ExtensionSKIDefinition();
								SKIDefinitionFactory.newSHA1PublicKeySKIDefinition();

								KeyRecord[] keyRecords = block.getEntries();

								// Tries the secondary records in order and stops at the first that
								// yields a key. A record with neither label nor payload carries
								// the key itself. A payload is a subject key identifier, matched
								// first as an X.509 extension SKI and then as a SHA-1 public key
								// SKI. A label names a key group. A record whose private key is
								// not found is skipped, and an unwrap failure ends the request
								// with 0x31.
								int i = 0;
								while (i < keyRecords.length) {

									PrivateKey pro = null;
									String skn = keyRecords[i].getKeyHeader().getLabel();

									debug.trace(strings[2], className, routine, strings[248] + skn);

									if (skn == null) {

										byte[] skiBytes = keyRecords[i].getKeyHeader().getPayload();

										if (skiBytes == null) {
											secretKey = keyRecords[i].getKeyHeader().getSecretKey();
											debug.trace(strings[2], className, routine, strings[71]);
											break;
										}

										String sN;
										try {
											sN = new String(skiBytes, strings[63]);
										} catch (Exception ex) {
											sN = new String(skiBytes);
										}

										debug.trace(strings[2], className, routine, strings[157] + sN);

										try {
											KLMKey idf = new KLMKey();
											idf.setX509ExtSKI(sN);
											pro = (PrivateKey) APIUtil.getDataStore().getKeyMaterialBySKI(idf).getKeyMaterial();
											if (pro == null) {
												idf.setX509ExtSKI(null);
												idf.setSha1PubKeySKI(sN);
												pro = (PrivateKey) APIUtil.getDataStore().getKeyMaterialBySKI(idf).getKeyMaterial();
											}
										} catch (Exception ex) {
											debug.trace(strings[2], className, routine, ex);
										}

									} else {

										try {

											debug.trace(strings[2], className, routine, strings[239]);
											// Here the device entry is read by deviceSerialBytes
											// from the 0xff step, not by this request's IV.
											KLMDevice deviceEntry = (KLMDevice) DriveDeviceUtil.getDeviceEntry(deviceSerialBytes, null);

											if (deviceEntry != null && deviceEntry.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
												deviceType = deviceEntry.getDeviceType();
												defaultDeviceType = keyManager.getDeviceTypeName(deviceEntry.getDeviceType());
											} else {
												defaultDeviceType = deviceTypeName(false);
												deviceType = deviceTypeOrdinal(false);
											}

											KeyGroup ekmObject;

											if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

												KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
												byte[] wwnBytes = blockHeader.getSalt();
												byte[] serialBytes = blockHeader.getIv();
												String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
												String serial;
												try {
													serial = new String(serialBytes, strings[63]);
												} catch (Exception ex) {
													serial = new String(serialBytes);
												}
												String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
												KLMDevice device = new KLMDevice();
												device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
												device.setSerialNumber(serial);
												ekmObject = ekmConfig.getKeyGroupManager().getKey(skn, ekmConfig.getPassword(), defaultDeviceType, device);

											} else {
												ekmObject = ekmConfig.getKeyGroupManager().getKey(skn, ekmConfig.getPassword(), defaultDeviceType);
											}

											if (ekmObject != null) {
												pro = (PrivateKey) ekmObject.getKey();
											}

										} catch (NoKeyToServeException ne) {

											auditEvent(strings[241] + ne.getMessage(), (byte) 52);
											debug.trace(strings[2], className, routine, ne);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
											return buildPayload(nextData, (byte) -18, (byte) 52);

										} catch (Exception ex) {
											debug.trace(strings[2], className, routine, ex);
										}
									}

									if (pro == null) {
										i++;
										continue;
									}

									try {
										if (keyRecords[i].getKeyHeader().getKeyType() == 1) {
											secretKey = cipher.unwrapKey(keyRecords[i].getKeyHeader().getKeyData(), pro, strings[159]);
										} else {
											secretKey = cipher.unwrapKey(keyRecords[i].getKeyHeader().getKeyData(), pro, strings[73]);
										}
									} catch (Exception ch) {
										auditEvent(strings[241] + ch.getMessage(), (byte) 49);
										debug.trace(strings[2], className, routine, ch);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -18, (byte) 49);
									}

									break;
								}

								// No record gave a key: 0x0F.
								if (secretKey == null) {
									auditEvent(messages.getString(strings[192]), (byte) 15);
									debug.trace(strings[2], className, routine, strings[102]);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								RSAPublicKey[] keys = new RSAPublicKey[1];

								// The device key is chosen by the first record's key type: with
								// both device keys known, type 1 uses primaryPublicKey and any
								// other type clientPublicKey.
								if (primaryPublicKey != null && clientPublicKey != null) {
									if (keyRecords[0].getKeyHeader().getKeyType() == 1) {
										keys[0] = primaryPublicKey;
									} else {
										keys[0] = clientPublicKey;
									}
								} else if (primaryPublicKey == null) {
									keys[0] = clientPublicKey;
								} else {
									keys[0] = primaryPublicKey;
								}

								byte[][] vpo;

								try {
									vpo = cipher.wrapKeys(keys, secretKey);
								} catch (Exception yti) {
									auditEvent(strings[241] + yti.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, yti);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								byte[] data;

								try {
									byte[] mok = keys[0].getEncoded();
									data = cipher.digest(configValue, mok, 0, mok.length);
								} catch (Exception yty) {
									auditEvent(strings[241] + yty.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, yty);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								debug.trace(strings[2], className, routine, strings[146]);

								try {

									// Reply type 0xE1 (-31) returns the secondary block with ver
									// and the first record's key type, but no aliases, identifiers
									// or wrapped copies.
									ekmMessage = new EkmMessage(hadH, devB, proA, (byte) -31, (String[]) null, (byte[][]) null,
											(byte[][]) null, block, ver, (byte[]) null, keyRecords[0].getKeyHeader().getKeyType(),
											vpo[0], data, buffer, cipher);

									if (debug.isOn(strings[2])) {
										debug.trace(strings[2], className, routine, strings[223]);
										debug.trace(strings[2], className, routine, ekmMessage.getBytes());
									}

								} catch (KLMException km2) {
									auditEvent(strings[241] + km2.getMessage(), (byte) 15);
									debug.trace(strings[2], className, routine, km2);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								try {
									Properties p = buildProperties(false);
									debug.trace(strings[2], className, routine, strings[174] + p);
									keyManager.addDeviceAudit(p);
									debug.trace(strings[2], className, routine, strings[88]);
								} catch (Exception e) {
									debug.trace(strings[2], className, routine, strings[193]);
									debug.trace(strings[2], className, routine, e);
								}

								// Skips the full path below; the reply is returned after the
								// marker becomes 0xFE.
								break messageBuilt;
							}

							// ver 0 or 1: admit the device, resolve an alias and a certificate key
							// for each primary entry as in the header-block path, then unwrap the
							// key from the secondary block and wrap it to each certificate key and
							// to the device key.
							KLMDevice dovc;

							try {
								dovc = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);
							} catch (KLMException kle) {
								auditEvent(strings[241] + kle.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, kle);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							if (dovc != null && dovc.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
								deviceType = dovc.getDeviceType();
								defaultDeviceType = keyManager.getDeviceTypeName(dovc.getDeviceType());
							} else {
								defaultDeviceType = deviceTypeName(false);
								deviceType = deviceTypeOrdinal(false);
							}

							boolean isPending = false;
							String doc = keyManager.getDeviceTypeAttribute(typeSettingKey, deviceType);

							if (doc != null && doc.equalsIgnoreCase("1")) {
								isPending = false;
							} else if (doc != null && doc.equalsIgnoreCase("2")) {
								if (dovc != null && !dovc.isPending() && dovc.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
									isPending = false;
								} else {
									isPending = true;
								}
							} else {
								if (dovc != null && dovc.isPending()) {
									debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -17, (byte) 1);
								}
								if (dovc != null && !dovc.isPending() && dovc.getDeviceType() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
									debug.trace(strings[2], className, routine, strings[127] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -17, (byte) 1);
								}
							}

							// hasRequestedAlias is still false here, so aliases are saved only
							// after the reply is built.
							if (hasRequestedAlias && isSpecialDevice()) {
								saveDriveObject(deviceSerialBytes, keyGroupNameB, keyAliases, defaultDeviceType, isPending);
							} else {
								saveDriveObject(deviceSerialBytes, keyGroupNameB, null, defaultDeviceType, isPending);
							}

							if (isPending) {
								debug.trace(strings[2], className, routine, strings[227] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -17, (byte) 1);
							}

							debug.trace(strings[2], className, routine, strings[235]);
							debug.trace(strings[2], className, routine, new byte[] {ver});

							String okl = null;
							KLMDevice dovc6;
							String doc6;

							try {

								// Default aliases come from the stored device's type, else from
								// DS8K when the request's record is family 0x20 model 0x10, else
								// from TS3592.
								dovc6 = (KLMDevice) DriveDeviceUtil.getDeviceEntry(arraySA, null);

								if (dovc6.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
									doc6 = keyManager.getDeviceTypeAttribute(aliasKeyOne, dovc6.getDeviceType());
									okl = keyManager.getDeviceTypeAttribute(aliasKeyTwo, dovc6.getDeviceType());
								} else if (deviceTypeF == KLMDeviceType.DefaultDeviceType.DS8K.ordinal()) {
									doc6 = keyManager.getDeviceTypeAttribute(aliasKeyOne, KLMDeviceType.DefaultDeviceType.DS8K.ordinal());
									okl = keyManager.getDeviceTypeAttribute(aliasKeyTwo, KLMDeviceType.DefaultDeviceType.DS8K.ordinal());
								} else {
									doc6 = keyManager.getDeviceTypeAttribute(aliasKeyOne, KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
									okl = keyManager.getDeviceTypeAttribute(aliasKeyTwo, KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
								}
							} catch (KLMException kle) {
								auditEvent(strings[241] + kle.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, kle);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							SKIDefinition df = SKIDefinitionFactory.newX509ExtensionSKIDefinition();
							SKIDefinition df1 = SKIDefinitionFactory.newSHA1PublicKeySKIDefinition();

							boolean bs = false;
							String interval = null;

							try {
								interval = (String) ekmConfig.getConfig().get(strings[240]);
							} catch (Exception cakke) {
								debug.trace(strings[2], className, routine, cakke.toString());
							}

							int i = 0;
							while (i < fd.length) {

								keyAliases[i] = fd[i].getKeyBody().getText();
								boolean b = false;

								if (keyAliases[i] == null) {

									drw[i] = fd[i].getKeyBody().getPayload();

									if (drw[i] == null) {

										if (interval != null && interval.equalsIgnoreCase(strings[35])) {
											b = true;
										}

										try {
											if (i == 0) {
												keyAliases[i] = doc6;
												keyAliases[i] = dovc6.getKeyAlias1();
												if (keyAliases[i] == null) {
													keyAliases[i] = doc6;
												}
											} else {
												keyAliases[i] = okl;
												keyAliases[i] = dovc6.getKeyAlias2();
												if (keyAliases[i] == null) {
													keyAliases[i] = okl;
												}
											}
										} catch (Exception cav) {
											auditEvent(strings[241] + cav.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, cav);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}

									} else {

										try {
											cns[i] = new String(drw[i], strings[63]);
										} catch (Exception cav) {
											cns[i] = new String(drw[i]);
										}

										debug.trace(strings[2], className, routine, strings[246]);
										hasRequestedAlias = true;

										try {

											KeyGroup ekmObject;

											if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

												KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
												byte[] wwnBytes = blockHeader.getSalt();
												byte[] serialBytes = blockHeader.getIv();
												String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
												String serial;
												try {
													serial = new String(serialBytes, strings[63]);
												} catch (Exception ex) {
													serial = new String(serialBytes);
												}
												String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
												KLMDevice device = new KLMDevice();
												device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
												device.setSerialNumber(serial);
												ekmObject = ekmConfig.getKeyGroupManager().getKey(cns[i], ekmConfig.getPassword(), defaultDeviceType, device);

											} else {
												ekmObject = ekmConfig.getKeyGroupManager().getKey(cns[i], ekmConfig.getPassword(), defaultDeviceType);
											}

											PrivateKey csmm = null;

											if (ekmObject != null) {
												keyAliases[i] = ekmObject.getAlias();
												debug.trace(strings[2], className, strings[153], keyAliases[i]);
												csmm = (PrivateKey) ekmObject.getKey();
											}

											if (csmm != null) {
												bs = true;
											}

										} catch (NoKeyToServeException ne) {

											auditEvent(strings[241] + ne.getMessage(), (byte) 52);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
											return buildPayload(nextData, (byte) -18, (byte) 52);

										} catch (KeyStoreException kse) {

											keyAliases[i] = null;
											auditEvent(strings[241] + kse.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, kse);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}
									}

								} else {

									debug.trace(strings[2], className, routine, strings[246]);
									hasRequestedAlias = true;
								}

								byte[] kwp = fd[i].getKeyBody().getHeader();

								if (kwp[0] == 25 && kwp[1] == 20 || b) {

									String skn = null;

									try {

										KeyGroup ekmObject;

										if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

											KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
											byte[] wwnBytes = blockHeader.getSalt();
											byte[] serialBytes = blockHeader.getIv();
											String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
											String serial;
											try {
												serial = new String(serialBytes, strings[63]);
											} catch (Exception ex) {
												serial = new String(serialBytes);
											}
											String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
											KLMDevice device = new KLMDevice();
											device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
											device.setSerialNumber(serial);
											ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[i], ekmConfig.getPassword(), defaultDeviceType, device);

										} else {
											ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[i], ekmConfig.getPassword(), defaultDeviceType);
										}

										if (ekmObject != null) {

											skn = df.getSubjectKeyIdentifier((X509Certificate) ekmObject.getCertificate());

											if (skn == null) {
												skn = df1.getSubjectKeyIdentifier((X509Certificate) ekmObject.getCertificate());
											}
										}

									} catch (NoKeyToServeException ne) {

										auditEvent(strings[241] + ne.getMessage(), (byte) 52);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
										return buildPayload(nextData, (byte) -18, (byte) 52);

									} catch (KeyStoreException ke) {
										debug.trace(strings[2], className, routine, strings[169]);
										debug.exit(strings[2], className, routine);
									}

									if (skn == null) {
										// A missing group or keystore failure leaves skn null,
										// which fails with 0x0F here; the header path uses 0x31
										// for the same case.
										auditEvent(messages.getString(strings[61]), (byte) 15);
										debug.trace(strings[2], className, routine, strings[169]);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
										debug.exit(strings[2], className, routine);
										return buildPayload(nextData, (byte) -18, (byte) 15);
									}

									try {
										drw[i] = skn.getBytes(strings[63]);
									} catch (Exception aty) {
										drw[i] = skn.getBytes();
									}
								}

								try {

									if (keyAliases[i] == null || keyAliases[i].length() == 0) {

										auditEvent(messages.getString(strings[110]), (byte) 49);

										if (debug.isOn(strings[2])) {
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
											debug.exit(strings[2], className, strings[218]);
										}

										return buildPayload(nextData, (byte) -18, (byte) 49);
									}

									KeyGroup ekmObject;

									if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

										KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
										byte[] wwnBytes = blockHeader.getSalt();
										byte[] serialBytes = blockHeader.getIv();
										String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
										String serial;
										try {
											serial = new String(serialBytes, strings[63]);
										} catch (Exception ex) {
											serial = new String(serialBytes);
										}
										String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
										KLMDevice device = new KLMDevice();
										device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
										device.setSerialNumber(serial);
										ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[i], ekmConfig.getPassword(), defaultDeviceType, device);

									} else {
										ekmObject = ekmConfig.getKeyGroupManager().getKey(keyAliases[i], ekmConfig.getPassword(), defaultDeviceType);
									}

									if (!isAfterLastBackup(ekmObject)) {
										auditEvent(messages.getFormattedString(strings[98], new Object[] {ekmObject.getName()}), (byte) 53);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 53));
										return buildPayload(nextData, (byte) -18, (byte) 53);
									}

									if (!isWithinDateWindow(ekmObject)) {
										auditEvent(messages.getFormattedString(strings[203], new Object[] {ekmObject.getName()}), (byte) 53);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 53));
										return buildPayload(nextData, (byte) -18, (byte) 53);
									}

									if (ekmObject != null && !bs && ekmObject.hasPrivateKey()) {
										bs = true;
									}

									X509Certificate cert = null;

									if (ekmObject != null) {
										cert = (X509Certificate) ekmObject.getCertificate();
									}

									if (cert == null) {

										auditEvent(messages.getFormattedString(strings[85], new Object[] {keyAliases[i]}), (byte) 49);

										if (debug.isOn(strings[2])) {
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
											debug.exit(strings[2], className, strings[92] + keyAliases[i] + strings[198]);
										}

										return buildPayload(nextData, (byte) -18, (byte) 49);
									}

									if (!validateCertificate(cert, keyAliases[i])) {

										auditEvent(messages.getFormattedString(strings[161], new Object[] {keyAliases[i]}), (byte) 49);

										if (debug.isOn(strings[2])) {
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
											debug.exit(strings[2], className, strings[77] + keyAliases[i] + strings[179]);
										}

										return buildPayload(nextData, (byte) -18, (byte) 49);
									}

									certKeys[i] = cert.getPublicKey();
									storeKeyHashes(null, null, certKeys, null);
									i++;

								} catch (NoKeyToServeException ne) {

									auditEvent(strings[241] + ne.getMessage(), (byte) 52);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
									return buildPayload(nextData, (byte) -18, (byte) 52);

								} catch (KeyStoreException ke) {

									certKeys[i] = null;
									auditEvent(strings[241] + ke.getMessage(), (byte) 49);
									debug.trace(strings[2], className, routine, ke);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 49);
								}
							}

							if (!bs) {

								auditEvent(messages.getString(strings[125]), (byte) 49);

								if (debug.isOn(strings[2])) {
									debug.trace(strings[2], className, routine, strings[234]);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
									debug.exit(strings[2], className, routine);
								}

								return buildPayload(nextData, (byte) -18, (byte) 49);
							}

							// The secondary block is searched as in the ver 2 or 3 path, with two
							// differences: an SKI payload is also tried as a key group name after
							// the data store lookups and wins when found, and each unwrapped key
							// is hashed for verifyKeys.
							KeyRecord[] keyRecords = block.getEntries();
							debug.trace(strings[2], className, routine, strings[141]);

							int j = 0;
							while (j < keyRecords.length) {

								PrivateKey pro = null;
								String skn = keyRecords[j].getKeyHeader().getLabel();

								debug.trace(strings[2], className, routine, strings[248] + skn);

								if (skn == null) {

									byte[] skiBytes = keyRecords[j].getKeyHeader().getPayload();

									if (skiBytes == null) {
										secretKey = keyRecords[j].getKeyHeader().getSecretKey();
										storeKeyHashes(null, null, null, secretKey);
										debug.trace(strings[2], className, routine, strings[71]);
										break;
									}

									String sN;
									try {
										sN = new String(skiBytes, strings[63]);
									} catch (Exception ex) {
										sN = new String(skiBytes);
									}

									debug.trace(strings[2], className, routine, strings[157] + sN);
									debug.trace(strings[2], className, routine, strings[173]);

									try {

										KLMKey idf = new KLMKey();
										idf.setX509ExtSKI(sN);
										pro = (PrivateKey) APIUtil.getDataStore().getKeyMaterialBySKI(idf).getKeyMaterial();

										if (pro == null) {
											idf.setSha1PubKeySKI(sN);
											idf.setX509ExtSKI(null);
											pro = (PrivateKey) APIUtil.getDataStore().getKeyMaterialBySKI(idf).getKeyMaterial();
										}

										KeyGroup ekmObject;

										if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

											KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
											byte[] wwnBytes = blockHeader.getSalt();
											byte[] serialBytes = blockHeader.getIv();
											String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
											String serial;
											try {
												serial = new String(serialBytes, strings[63]);
											} catch (Exception ex) {
												serial = new String(serialBytes);
											}
											String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
											KLMDevice device = new KLMDevice();
											device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
											device.setSerialNumber(serial);
											ekmObject = ekmConfig.getKeyGroupManager().getKey(sN, ekmConfig.getPassword(), defaultDeviceType, device);

										} else {
											ekmObject = ekmConfig.getKeyGroupManager().getKey(sN, ekmConfig.getPassword(), defaultDeviceType);
										}

										if (ekmObject != null) {
											pro = (PrivateKey) ekmObject.getKey();
										}

									} catch (NoKeyToServeException ne) {

										auditEvent(strings[241] + ne.getMessage(), (byte) 52);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
										return buildPayload(nextData, (byte) -18, (byte) 52);

									} catch (Exception ex) {
										debug.trace(strings[2], className, routine, ex);
									}

								} else {

									try {

										debug.trace(strings[2], className, routine, strings[87]);

										KeyGroup ekmObject;

										if (lookupDeviceType2(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

											KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
											byte[] wwnBytes = blockHeader.getSalt();
											byte[] serialBytes = blockHeader.getIv();
											String wwnAndSerial = new String(wwnBytes, strings[185]) + new String(serialBytes, strings[185]);
											String serial;
											try {
												serial = new String(serialBytes, strings[63]);
											} catch (Exception ex) {
												serial = new String(serialBytes);
											}
											String wwnSuffix = parseDistinguishedName(nextData, (byte) -17, (byte) 1);
											KLMDevice device = new KLMDevice();
											device.setWwn(TKLMUtil.byteArrayToHexString(wwnBytes) + wwnSuffix);
											device.setSerialNumber(serial);
											ekmObject = ekmConfig.getKeyGroupManager().getKey(skn, ekmConfig.getPassword(), defaultDeviceType, device);

										} else {
											ekmObject = ekmConfig.getKeyGroupManager().getKey(skn, ekmConfig.getPassword(), defaultDeviceType);
										}

										if (ekmObject != null) {
											pro = (PrivateKey) ekmObject.getKey();
										}

									} catch (NoKeyToServeException ne) {

										auditEvent(strings[241] + ne.getMessage(), (byte) 52);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
										return buildPayload(nextData, (byte) -18, (byte) 52);

									} catch (Exception ex) {
										debug.trace(strings[2], className, routine, ex);
									}
								}

								if (pro == null) {
									j++;
									continue;
								}

								try {

									if (keyRecords[j].getKeyHeader().getKeyType() == 1) {
										secretKey = cipher.unwrapKey(keyRecords[j].getKeyHeader().getKeyData(), pro, strings[159]);
									} else {
										secretKey = cipher.unwrapKey(keyRecords[j].getKeyHeader().getKeyData(), pro, strings[73]);
									}

									storeKeyHashes(null, null, null, secretKey);

								} catch (Exception ch) {
									auditEvent(strings[241] + ch.getMessage(), (byte) 49);
									debug.trace(strings[2], className, routine, ch);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 49);
								}

								break;
							}

							if (secretKey == null) {
								auditEvent(messages.getString(strings[192]), (byte) 15);
								debug.trace(strings[2], className, routine, strings[102]);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							byte[][] wrappedKeys;

							try {

								// The unwrapped key is wrapped to every certificate key and then
								// to the chosen device key, with a hash check after each.
								wrappedKeys = cipher.wrapKeys(certKeys, secretKey);

								if (!verifyKeys(primaryPublicKey, clientPublicKey, certKeys, secretKey)) {
									expectedHashes = null;
									auditEvent(strings[123], (byte) 4);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 4));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 4);
								}

							} catch (Exception oij) {
								auditEvent(strings[241] + oij.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, oij);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							RSAPublicKey[] keys = new RSAPublicKey[1];

							if (primaryPublicKey != null && clientPublicKey != null) {

								boolean bh = true;

								for (int m = 0; m < fd.length; m++) {
									if ((((RSAKey) certKeys[m]).getModulus().toByteArray().length + 7) / 8 > 128) {
										bh = false;
										break;
									}
								}

								if (bh) {
									keys[0] = primaryPublicKey;
								} else {
									keys[0] = clientPublicKey;
								}

							} else if (primaryPublicKey == null) {
								keys[0] = clientPublicKey;
							} else {
								keys[0] = primaryPublicKey;
							}

							byte[][] vpo;

							try {

								vpo = cipher.wrapKeys(keys, secretKey);

								if (!verifyKeys(primaryPublicKey, clientPublicKey, certKeys, secretKey)) {
									expectedHashes = null;
									auditEvent(strings[123], (byte) 4);
									debug.trace(strings[2], className, strings[208], strings[149] + byteToHex((byte) 4));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 4);
								}

							} catch (Exception oij) {
								auditEvent(strings[241] + oij.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, oij);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							byte[] data;

							try {
								byte[] mok = keys[0].getEncoded();
								data = cipher.digest(configValue, mok, 0, mok.length);
							} catch (Exception yti) {
								auditEvent(strings[241] + yti.getMessage(), (byte) 15);
								debug.exit(strings[2], className, routine, yti);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							debug.trace(strings[2], className, routine, strings[117]);

							try {

								ekmMessage = new EkmMessage(hadH, devB, proA, (byte) -31, keyAliases, drw, wrappedKeys, block, ver,
										(byte[]) null, keyRecords[0].getKeyHeader().getKeyType(), vpo[0], data, buffer, cipher);

								if (debug.isOn(strings[2])) {
									debug.trace(strings[2], className, strings[44], strings[223]);
									debug.trace(strings[2], className, strings[44], ekmMessage.getBytes());
								}

								// On this mismatch the error reply is kept in outData and break
								// leaves the switch, so processMessage returns it after the
								// switch.
								if (!verifyKeys(primaryPublicKey, clientPublicKey, certKeys, secretKey)) {
									expectedHashes = null;
									auditEvent(strings[241], (byte) 4);
									debug.trace(strings[2], className, routine, strings[130] + byteToHex((byte) 4));
									debug.exit(strings[2], className, routine);
									outData = buildPayload(nextData, (byte) -18, (byte) 4);
									break;
								}

							} catch (KLMException kfmm8) {
								auditEvent(strings[241] + kfmm8.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, kfmm8);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							// Aliases are saved for the special device type when any entry named
							// one. isPending is false here, because a pending device returned
							// earlier.
							if (hasRequestedAlias && isSpecialDevice()) {
								saveDriveObject(deviceSerialBytes, keyGroupNameB, keyAliases, defaultDeviceType, isPending);
							}

							try {
								Properties p = buildProperties(false);
								debug.trace(strings[2], className, routine, strings[174] + p);
								keyManager.addDeviceAudit(p);
								debug.trace(strings[2], className, routine, strings[88]);
							} catch (Exception e) {
								debug.trace(strings[2], className, routine, strings[193]);
								debug.trace(strings[2], className, routine, e);
							}

							break messageBuilt;

						} else {

							auditEvent(messages.getString(strings[103]), (byte) 44);
							debug.trace(strings[2], className, routine, strings[78]);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 44));
							debug.exit(strings[2], className, routine);
							return buildPayload(nextData, (byte) -18, (byte) 44);
						}
					}

					// All three 0x71 paths meet here: the marker moves to 0xFE and the reply bytes
					// come from the built message.
					currentValue = codeThird;
					debug.trace(strings[2], className, routine, strings[180]);
					response = ekmMessage.getBytes();
					break processed;
				}

				// Certificate upload. The body must be a KeyPayload with header 0x09 0x01 and a
				// payload. The payload is parsed as an X.509 certificate, checked by certValidator
				// and kept with certTrusted set, and the reply has type 0xDF (-33) with the marker
				// set to 0xDF. A zero header, a missing payload, another header, or a certificate
				// that fails to parse or is untrusted gives 0x25 (37). A body that is not a
				// KeyPayload gives 0x2C.
				case 0xd6: {

					debug.trace(strings[2], className, routine, strings[129]);
					KeyBlobParser msg11;

					try {

						msg11 = new KeyBlobParser(nextData, cipher);

					} catch (KLMException e) {

						debug.trace(strings[2], className, routine, e);

						int detailThree;
						if (e.getMinor() == 1) {
							detailThree = 45;
						} else if (e.getMinor() == 2) {
							detailThree = 41;
						} else if (e.getMinor() == 20) {
							detailThree = 46;
						} else if (e.getMinor() == 22) {
							detailThree = 3;
						} else {
							detailThree = 35;
						}

						auditEvent(strings[241] + e.getMessage(), (byte) detailThree);
						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) detailThree));
						debug.exit(strings[2], className, routine);
						return buildPayload(nextData, (byte) -18, (byte) detailThree);
					}

					Object pub = msg11.getPayload().getBody();

					if (pub instanceof KeyPayload) {

						KeyPayload keyPayload = (KeyPayload) pub;
						byte[] arrayK = keyPayload.getPayload();
						byte[] arrayName = keyPayload.getHeader();
						// A certificate left from an earlier step is dropped before this one is
						// checked.
						certificate = null;

						if (arrayName[0] == 0 && arrayName[1] == 0) {

							if (debug.isOn(strings[2])) {
								debug.trace(strings[2], className, routine, strings[160]);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 37));
								debug.exit(strings[2], className, routine);
							}

							auditEvent(messages.getString(strings[251]), (byte) 37);
							return buildPayload(nextData, (byte) -18, (byte) 37);
						}

						if (arrayK == null) {

							if (debug.isOn(strings[2])) {
								debug.trace(strings[2], className, routine, strings[74]);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 37));
								debug.exit(strings[2], className, routine);
							}

							auditEvent(messages.getString(strings[176]), (byte) 37);
							return buildPayload(nextData, (byte) -18, (byte) 37);
						}

						if (arrayName[0] == 9 && arrayName[1] == 1) {

							try {
								certificate = (X509Certificate) CertificateFactory.getInstance(strings[199], strings[189])
										.generateCertificate(new ByteArrayInputStream(arrayK));
							} catch (CertificateException ce) {
								auditEvent(strings[241] + ce.getMessage(), (byte) 37);
								debug.trace(strings[2], className, routine, ce);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 37));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 37);
							}

							if (!certValidator.isTrusted(certificate)) {

								if (debug.isOn(strings[2])) {
									debug.trace(strings[2], className, routine, strings[217]);
									debug.trace(strings[2], className, routine, strings[124]);
									debug.trace(strings[2], className, routine, certificate.toString());
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 37));
									debug.exit(strings[2], className, routine);
								}

								auditEvent(messages.getString(strings[233]), (byte) 37);
								return buildPayload(nextData, (byte) -18, (byte) 37);
							}

							if (debug.isOn(strings[2])) {
								debug.trace(strings[2], className, routine, strings[207]);
								debug.trace(strings[2], className, routine, certificate.toString());
							}

							certTrusted = true;

							KeyBlobBuilder pbi;

							try {
								debug.trace(strings[2], className, routine, strings[116]);
								pbi = new KeyBlobBuilder(msg11.getTlvHeader(), (byte) -128, (byte) -33, cipher);
								debug.trace(strings[2], className, routine, strings[222]);
							} catch (KLMException e) {
								auditEvent(strings[241] + e.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, e);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							currentValue = checkCode;
							response = pbi.getBytes();
							debug.trace(strings[2], className, routine, strings[115]);
							debug.trace(strings[2], className, routine, response);
							break processed;
						}

						if (debug.isOn(strings[2])) {
							debug.trace(strings[2], className, routine, strings[90]);
							debug.trace(strings[2], className, routine, strings[196]);
							debug.trace(strings[2], className, routine, arrayName);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 37));
							debug.exit(strings[2], className, routine);
						}

						auditEvent(messages.getString(strings[108]), (byte) 37);
						return buildPayload(nextData, (byte) -18, (byte) 37);
					}

					if (debug.isOn(strings[2])) {
						debug.trace(strings[2], className, routine, strings[238]);
						debug.trace(strings[2], className, routine, strings[144]);
						debug.trace(strings[2], className, routine, nextData);
						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 44));
						debug.exit(strings[2], className, routine);
					}

					auditEvent(messages.getString(strings[251]), (byte) 44);
					return buildPayload(nextData, (byte) -18, (byte) 44);
				}

				// Public key upload. Each record's payload is an X.509-encoded RSA public key.
				// When a certificate is known, each record must carry a signature that verifies
				// with the certificate's key under the algorithm its signature OID selects. The
				// keys are then sorted by size into primaryPublicKey or clientPublicKey, the reply
				// type is flagByte, and the marker becomes 0x71.
				case 0xdf: {

					debug.trace(strings[2], className, routine, strings[139]);
					KeyBlobParser msg10;

					try {

						msg10 = new KeyBlobParser(nextData, cipher);

					} catch (KLMException e) {

						debug.trace(strings[2], className, routine, e);

						int detailTwo;
						if (e.getMinor() == 1) {
							detailTwo = 45;
						} else if (e.getMinor() == 2) {
							detailTwo = 41;
						} else if (e.getMinor() == 20) {
							detailTwo = 46;
						} else if (e.getMinor() == 22) {
							detailTwo = 3;
						} else {
							detailTwo = 35;
						}

						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) detailTwo));
						auditEvent(strings[241] + e.getMessage(), (byte) detailTwo);
						byte[] rth = buildPayload(nextData, (byte) -18, (byte) detailTwo);
						debug.exit(strings[2], className, routine);
						return rth;
					}

					Object pub = msg10.getPayload().getBody();

					if (pub instanceof EkmKeyBlock) {

						EkmKeyBlock dkm = (EkmKeyBlock) pub;

						// A block with no records gives 0x2C.
						if (dkm.getCount() == 0) {
							debug.trace(strings[2], className, routine, strings[167]);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 44));
							debug.exit(strings[2], className, routine);
							auditEvent(messages.getString(strings[83]), (byte) 44);
							return buildPayload(nextData, (byte) -18, (byte) 44);
						}

						DerKeyBlobParser[] keyBlob = dkm.getRecords();

						// Without a certificate the signature loop is skipped and the keys are
						// taken as sent.
						if (certificate != null) {

							try {

								for (int n = 0; n < dkm.getCount(); n++) {

									byte[] keyData = keyBlob[n].getPayload();
									byte[] signature = keyBlob[n].getContentBlock();

									if (signature == null) {
										auditEvent(messages.getString(strings[99]) + n, (byte) 43);
										debug.trace(strings[2], className, routine, strings[204] + n);
										debug.exit(strings[2], className, routine);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 43));
										return buildPayload(nextData, (byte) -18, (byte) 43);
									}

									// The verification algorithm follows the certificate's own
									// signature OID. A null or unlisted OID fails with 0x2B (43).
									String sigalg = certificate.getSigAlgOID();
									String o;

									if (sigalg != null && (sigalg.equalsIgnoreCase(sigOidOne) || sigalg.equalsIgnoreCase(sigOidTwo))) {
										o = sigAlgOne;
									} else {
										if (sigalg == null || !sigalg.equalsIgnoreCase(sigOidThree)) {
											debug.trace(strings[2], className, routine, strings[178] + n);
											auditEvent(messages.getString(strings[94]) + n, (byte) 43);
											return buildPayload(nextData, (byte) -18, (byte) 43);
										}
										o = sigAlgTwo;
									}

									// A bad signature under a certificate just received in 0xd6
									// fails with 0x2B. Under a certificate loaded from the device
									// entry, the stored certificate is cleared, and the reply has
									// type 0xD6 (-42) with the marker set to 0xD6, the certificate
									// step.
									if (!cipher.verifySignature(certificate.getPublicKey(), o, signature, keyData)) {

										debug.trace(strings[2], className, routine, strings[66] + n);

										if (certTrusted) {
											auditEvent(messages.getString(strings[94]) + n, (byte) 43);
											debug.trace(strings[2], className, routine, strings[166] + n);
											debug.trace(strings[2], className, routine, strings[124]);
											debug.trace(strings[2], className, routine, certificate.toString());
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 43));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 43);
										}

										debug.trace(strings[2], className, routine, strings[82]);

										try {
											DriveDeviceUtil.setObject(deviceSerialBytes, strings[184], null);
										} catch (KLMException ke) {
											auditEvent(strings[97] + ke.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, ke);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}

										KeyBlobBuilder pbi;

										try {
											debug.trace(strings[2], className, routine, strings[101]);
											pbi = new KeyBlobBuilder(msg10.getTlvHeader(), (byte) -128, (byte) -42, cipher);
											debug.trace(strings[2], className, routine, strings[206]);
										} catch (KLMException ke) {
											auditEvent(strings[241] + ke.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, ke);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}

										currentValue = codeFifth;
										byte[] ret = pbi.getBytes();
										debug.trace(strings[2], className, routine, strings[115]);
										debug.trace(strings[2], className, routine, ret);
										return ret;
									}
								}

							} catch (Exception e) {
								auditEvent(strings[241] + e.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, e);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

						} else {
							debug.trace(strings[2], className, routine, strings[186]);
						}

						// A certificate from 0xd6 is stored on the device entry only after every
						// signature has passed. The getDeviceEntry result that follows is not
						// kept.
						if (certTrusted) {

							try {
								DriveDeviceUtil.setObject(deviceSerialBytes, strings[184], certificate);
								DriveDeviceUtil.getDeviceEntry(deviceSerialBytes, null);
								debug.trace(strings[2], className, routine, strings[202]);
								certTrusted = false;
							} catch (KLMException e) {
								auditEvent(strings[97] + e.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, e);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}
						}

						debug.trace(strings[2], className, routine, strings[113]);

						try {

							primaryPublicKey = null;
							clientPublicKey = null;

							for (int i = 0; i < dkm.getCount(); i++) {

								X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(keyBlob[i].getPayload());
								RSAPublicKey rsaPublicKey = cipher.generatePublicKey(x509Spec);

								// (length * 8 + 7) / 8 equals the byte length, so a modulus array
								// under 256 bytes goes to primaryPublicKey. Example: a 1024-bit
								// modulus is 129 bytes and becomes primary; a 2048-bit modulus is
								// 257 bytes and becomes the client key. With several keys in one
								// class, the last one wins.
								if ((rsaPublicKey.getModulus().toByteArray().length * 8 + 7) / 8 < 256) {
									primaryPublicKey = rsaPublicKey;
									storeKeyHashes(primaryPublicKey, null, null, null);
								} else {
									clientPublicKey = rsaPublicKey;
									storeKeyHashes(null, clientPublicKey, null, null);
								}
							}

						} catch (Exception e) {
							auditEvent(strings[241] + e.getMessage(), (byte) 15);
							debug.trace(strings[2], className, routine, e);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
							debug.exit(strings[2], className, routine);
							return buildPayload(nextData, (byte) -18, (byte) 15);
						}

						KeyBlobBuilder pbi;

						try {
							debug.trace(strings[2], className, routine, strings[191]);
							// The reply type is the flagByte chosen in 0xff from the session's
							// mode and status.
							pbi = new KeyBlobBuilder(msg10.getTlvHeader(), (byte) -128, flagByte, cipher);
							debug.trace(strings[2], className, routine, strings[106]);
						} catch (KLMException e) {
							auditEvent(strings[241] + e.getMessage(), (byte) 15);
							debug.trace(strings[2], className, routine, e);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
							debug.exit(strings[2], className, routine);
							return buildPayload(nextData, (byte) -18, (byte) 15);
						}

						currentValue = codeSecond;
						response = pbi.getBytes();
						debug.trace(strings[2], className, routine, strings[115]);
						debug.trace(strings[2], className, routine, response);
						break processed;
					}

					if (debug.isOn(strings[2])) {
						debug.trace(strings[2], className, routine, strings[238]);
						debug.trace(strings[2], className, routine, strings[144]);
						debug.trace(strings[2], className, routine, nextData);
						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 44));
						debug.exit(strings[2], className, routine);
					}

					auditEvent(messages.getString(strings[251]), (byte) 44);
					return buildPayload(nextData, (byte) -18, (byte) 44);
				}

				// Session end. The request's KeyPacket type, flags, mode and status are echoed in
				// a 0xFE reply built on the header, device record and key info from 0xff.
				// auditStatus(false) records the session, the session fields are cleared and the
				// marker returns to 0xFF.
				case 0xfe: {

					debug.trace(strings[2], className, routine, strings[215]);
					KeyBlobBuilder2 pbi2;

					try {

						pbi2 = new KeyBlobBuilder2(nextData, cipher);

					} catch (KLMException ke) {

						debug.trace(strings[2], className, routine, ke);

						int detail7;
						if (ke.getMinor() == 1) {
							detail7 = 45;
						} else if (ke.getMinor() == 2) {
							detail7 = 41;
						} else if (ke.getMinor() == 20) {
							detail7 = 46;
						} else if (ke.getMinor() == 22) {
							detail7 = 3;
						} else {
							detail7 = 35;
						}

						auditEvent(strings[241] + ke.getMessage(), (byte) detail7);
						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) detail7));
						byte[] rth = buildPayload(nextData, (byte) -18, (byte) detail7);
						debug.exit(strings[2], className, routine);
						return rth;
					}

					KeyBlobBuilder2 pbi22;

					try {
						// Built before the fields are cleared, because it needs handler,
						// deviceProfile and keyHeader; without an earlier 0xff these are null.
						pbi22 = new KeyBlobBuilder2(handler, deviceProfile, keyHeader, (byte) -2,
								((KeyPacket) pbi2.getPayload().getBody()).getType(),
								((KeyPacket) pbi2.getPayload().getBody()).getFlags(),
								((KeyPacket) pbi2.getPayload().getBody()).getMode(),
								((KeyPacket) pbi2.getPayload().getBody()).getStatus(), cipher);
					} catch (KLMException ke) {
						auditEvent(strings[241] + ke.getMessage(), (byte) 15);
						debug.trace(strings[2], className, routine, ke);
						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
						byte[] rth = buildPayload(nextData, (byte) -18, (byte) 15);
						debug.exit(strings[2], className, routine);
						return rth;
					}

					auditStatus(false);

					keyHeader = null;
					handler = null;
					deviceProfile = null;
					deviceSerial = null;
					deviceId = null;
					deviceLabel = null;
					keyAliases = null;

					currentValue = codeFinal;
					response = pbi22.getEncoded();

					if (debug.isOn(strings[2])) {
						debug.trace(strings[2], className, routine, strings[223]);
						debug.trace(strings[2], className, routine, response);
					}

					break processed;
				}

				// Session start. The request's header, device record and key info are kept for the
				// later steps and for error replies. Serial, id and label are derived for audit,
				// and mode and status pick authMode and flagByte. A known device with a stored
				// certificate gets reply type 0xDF with marker 0xDF; without a certificate the
				// reply type and marker are 0xD6.
				case 0xff: {

					debug.trace(strings[2], className, routine, strings[132]);
					EkmMessage msg1;

					try {

						msg1 = new EkmMessage(nextData, cipher);

					} catch (KLMException ke) {

						debug.trace(strings[2], className, routine, ke);

						int detailOne;
						if (ke.getMinor() == 1) {
							detailOne = 45;
						} else if (ke.getMinor() == 2) {
							detailOne = 41;
						} else if (ke.getMinor() == 20) {
							detailOne = 46;
						} else if (ke.getMinor() == 22) {
							detailOne = 3;
						} else {
							detailOne = 35;
						}

						auditEvent(strings[241] + ke.getLocalizedMessage(), (byte) detailOne);
						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) detailOne));
						debug.exit(strings[2], className, routine);
						return buildPayload(nextData, (byte) -18, (byte) detailOne);
					}

					// Held in fields because the 0x71 and 0xfe replies and buildPayload are built
					// from them in later calls.
					buffer = msg1.getKeyMaterial();
					handler = msg1.getHeader().getBlockHeader();
					deviceProfile = msg1.getIssuerName().getAttributes();
					keyHeader = msg1.getIssuerName().getKeyInfo();
					KeyPacket keyProfile = (KeyPacket) msg1.getIssuerName().getBody();

					byte[] tempSerial = handler.getIv();

					if (tempSerial != null) {
						try {
							deviceSerial = new String(tempSerial, strings[63]);
						} catch (Exception ec) {
							deviceSerial = new String(tempSerial);
						}
					}

					// deviceSerialBytes keeps the raw IV as the device key, while deviceSerial is
					// its text form for audit.
					deviceSerialBytes = tempSerial;
					deviceId = toHex(handler.getSalt());
					byte[] arrayL = keyHeader.getTail();

					// An all-zero tail gets the placeholder label at index 163, and any other tail
					// is decoded as text. A null tail leaves deviceLabel unchanged.
					if (arrayL != null) {

						boolean check = true;
						for (int i = 0; i < arrayL.length; i++) {
							if (arrayL[i] != 0) {
								check = false;
								break;
							}
						}

						if (check) {
							deviceLabel = strings[163];
						} else {
							try {
								deviceLabel = new String(arrayL, strings[63]);
							} catch (Exception ex) {
								deviceLabel = new String(arrayL);
							}
						}
					}

					// Refused with code 3 before anything is stored; the audit record gets empty
					// text.
					if (deviceProfile.getDeviceTypeName().equalsIgnoreCase(strings[79])) {
						auditEvent(null, (byte) 3);
						return buildPayload(nextData, (byte) -18, (byte) 3);
					}

					// Audited before the mode check, so the record shows the key aliases and group
					// from any earlier request still held in the fields.
					auditStatus(true);

					byte one = keyProfile.getMode();
					byte two = keyProfile.getStatus();
					flagByte = -17;

					if (debug.isOn(strings[2])) {

						debug.trace(strings[2], className, routine, strings[181]);
						debug.trace(strings[2], className, routine, deviceSerial);
						debug.trace(strings[2], className, routine, strings[75]);
						debug.trace(strings[2], className, routine, deviceId);
						debug.trace(strings[2], className, routine, strings[177]);
						debug.trace(strings[2], className, routine, buffer);
						debug.trace(strings[2], className, routine, strings[91]);
						debug.trace(strings[2], className, routine, handler.getBytes());
						debug.trace(strings[2], className, routine, strings[197]);
						debug.trace(strings[2], className, routine, deviceProfile.getData());
						debug.trace(strings[2], className, routine, strings[109]);
						debug.trace(strings[2], className, routine, keyHeader.getRaw());
						debug.trace(strings[2], className, routine, strings[247]);
						debug.trace(strings[2], className, routine, keyProfile.getBuffer());
						debug.trace(strings[2], className, routine, strings[155]);
						debug.trace(strings[2], className, routine, new byte[] {one});
						debug.trace(strings[2], className, routine, new byte[] {two});
					}

					// Mode 0xEF with status 16 selects authMode 2 and reply byte 0xE3. Status 19
					// selects authMode 3 and 0xEE, and status 17 selects authMode 1 with the
					// default 0xEF. Mode 0 with status 0 is answered at once with an all-zero 0xFE
					// packet that keeps the session; any other pair fails with code 2.
					if (one == -17 && two == 16) {

						flagByte = -29;
						authMode = 2;
						debug.trace(strings[2], className, routine, strings[69]);

					} else if (one == -17 && two == 19) {

						flagByte = -18;
						authMode = 3;
						debug.trace(strings[2], className, routine, strings[171]);

					} else {

						if (one != -17 || two != 17) {

							if (one == 0 && two == 0) {
								debug.exit(strings[2], className, routine, strings[214]);
								return new KeyBlobBuilder2(handler, deviceProfile, keyHeader, (byte) -2, (byte) 0, (byte) 0, (byte) 0, (byte) 0, cipher)
										.getEncoded();
							}

							auditEvent(messages.getString(strings[121]), (byte) 2);
							byte[] rth = buildPayload(nextData, (byte) -18, (byte) 2);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 2));
							debug.exit(strings[2], className, routine, strings[229]);
							return rth;
						}

						authMode = 1;
						debug.trace(strings[2], className, routine, strings[107]);
					}

					// Certificate state from an earlier session is reset before the device entry
					// is read.
					certTrusted = false;
					certificate = null;

					try {

						KLMDevice deviceEntry = (KLMDevice) DriveDeviceUtil.getDeviceEntry(deviceSerialBytes, null);

						// No stored entry together with an all-zero serial is audited and answered
						// with group 0xEF code 1.
						if (deviceEntry == null && !EkmSettings.hasNonZeroByte(deviceSerialBytes)) {

							debug.trace(strings[2], className, routine, strings[170]);

							if (audit.isOn(strings[11], strings[10])) {
								Runtime_Event event = new Runtime_Event(this, strings[9],
										messages.getString(strings[76]) + " "
										+ messages.getFormattedString(strings[93], new Object[] {deviceSerial, deviceId}), false);
								audit.record(event);
							}

							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
							debug.exit(strings[2], className, routine);
							return buildPayload(nextData, (byte) -17, (byte) 1);
						}

						CertificateFactory certificateFactory = CertificateFactory.getInstance(strings[199], strings[189]);

						// A stored certificate is parsed with the certificate type and provider
						// names at indexes 199 and 189.
						if (deviceEntry.getDeviceCertificate() != null) {
							certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(deviceEntry.getDeviceCertificate()));
						}

					} catch (KLMException e) {
						auditEvent(strings[241] + e.getMessage(), (byte) 15);
						debug.trace(strings[2], className, routine, e);
						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
						debug.exit(strings[2], className, routine);
						return buildPayload(nextData, (byte) -18, (byte) 15);
					}

					// With no certificate the device is sent to the certificate step: reply type
					// 0xD6 and marker 0xD6.
					if (certificate == null) {

						KeyBlobBuilder pbi;

						try {
							debug.trace(strings[2], className, routine, strings[101]);
							pbi = new KeyBlobBuilder(msg1.getHeader(), (byte) -128, (byte) -42, cipher);
							debug.trace(strings[2], className, routine, strings[206]);
						} catch (KLMException e) {
							auditEvent(strings[241] + e.getMessage(), (byte) 15);
							debug.trace(strings[2], className, routine, e);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
							debug.exit(strings[2], className, routine);
							return buildPayload(nextData, (byte) -18, (byte) 15);
						}

						currentValue = codeFifth;
						response = pbi.getBytes();
						debug.trace(strings[2], className, routine, strings[115]);
						debug.trace(strings[2], className, routine, response);
						break processed;
					}

					if (debug.isOn(strings[2])) {
						debug.trace(strings[2], className, routine, strings[207]);
						debug.trace(strings[2], className, routine, certificate.toString());
					}

					KeyBlobBuilder pbi;

					try {
						debug.trace(strings[2], className, routine, strings[116]);
						pbi = new KeyBlobBuilder(msg1.getHeader(), (byte) -128, (byte) -33, cipher);
						debug.trace(strings[2], className, routine, strings[222]);
					} catch (KLMException e) {
						auditEvent(strings[241] + e.getMessage(), (byte) 15);
						debug.trace(strings[2], className, routine, e);
						debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
						debug.exit(strings[2], className, routine);
						return buildPayload(nextData, (byte) -18, (byte) 15);
					}

					currentValue = checkCode;
					response = pbi.getBytes();
					debug.trace(strings[2], className, routine, strings[115]);
					debug.trace(strings[2], className, routine, response);
					break processed;
				}

				// Unknown message type: 0x0F, audited with the type number.
				default:
					auditEvent(strings[123] + messages.getFormattedString(strings[122], new Object[] {Integer.valueOf(type)}), (byte) 15);
					debug.trace(strings[2], className, routine, strings[231]);
					debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
					debug.exit(strings[2], className, routine);
					return buildPayload(nextData, (byte) -18, (byte) 15);
				}

				// Reached only when a case leaves the switch with a plain break. The one such path
				// is the footer-path hash mismatch, whose error reply is in outData.
				return outData;

			} catch (NoKeyToServeException ne) {

				auditEvent(strings[241] + ne.getMessage(), (byte) 52);
				debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
				return buildPayload(nextData, (byte) -18, (byte) 52);

			} catch (Exception e) {

				// Any other exception: 0x0F, with the whole stack trace joined by newlines in the
				// trace.
				auditEvent(strings[123] + e.getMessage(), (byte) 15);
				e.printStackTrace();
				debug.trace(strings[2], className, routine, strings[137] + e);
				debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));

				String m = null;
				StackTraceElement[] st = e.getStackTrace();

				for (int n = 0; n < st.length; n++) {
					if (m == null) {
						m = st[n].toString() + "\n";
					} else {
						m = m + st[n].toString() + "\n";
					}
				}

				debug.trace(strings[2], className, routine, strings[154] + m);
				debug.exit(strings[2], className, routine);
				return buildPayload(nextData, (byte) -18, (byte) 15);
			}
		}

		debug.exit(strings[2], className, routine);
		return response;
	}

	// ---------------------------------------------------------------------------
	// Builds the encoded response packet for the request in blob
	byte[] buildPayload(byte[] blob, byte responseGroup, byte responseGroupCode) {

		// Error reply builder. It takes the session parts into locals, then clears the session
		// fields and resets the marker to 0xFF, so any error ends the session. With all three
		// parts present it uses them; otherwise it re-parses blob for the block header, device
		// record and key info. The reply is a 0xFE packet of type 0x70 (112) with state 0x05 and
		// the given group and code, and null is returned when parsing or building fails.
		ProtocolMessage message = keyHeader;
		KeyBlockHeader header = handler;
		DeviceRecord device = deviceProfile;

		byte responseState = (byte) 0x05;

		this.keyHeader = null;
		this.handler = null;
		this.deviceProfile = null;

		deviceSerial = null;
		deviceId = null;
		deviceLabel = null;
		keyAliases = null;
		currentValue = codeFinal;

		byte[] data = null;

		if ((message != null) && (header != null) && (device != null)) {

			// Take the response codes from the request itself
			if (responseGroupCode == 45) {

				// The request body must be ResponseCodes. Any failure here keeps the passed state,
				// group and code.
				try {

					KeyBlobBuilder2 request = new KeyBlobBuilder2(blob, cipher);
					responseState = ((ResponseCodes) request.getPayload().getBody()).getState();
					responseGroup = ((ResponseCodes) request.getPayload().getBody()).getGroup();
					responseGroupCode = ((ResponseCodes) request.getPayload().getBody()).getGroupCode();
				} catch (Exception e) {
				}
			}
		} else {

			// Parse message header if it wasn't parsed before
			debug.trace(strings[2], className, strings[273], strings[271]);

			try {

				data = blob;

				BinaryParser deserializer;

				deserializer = new BinaryParser(data);
				header = deserializer.parse();

				int deviceDataOffset;
				deviceDataOffset = deserializer.getHeaderLength();

				// Offsets: a 21 00 block spans 12 bytes (LEVEL_ONE 9 + 3), a 21 FE block 4, and a
				// 20 20 block 32 (HEADER_SIZE 10 + 22); 12 more bytes then lead to the device
				// record. Example: header length 20, 21 00 at offset 20 and 20 20 at offset 32
				// give 32, then 64, then 76. Reading past the end of blob throws, and the method
				// returns null.
				int heading = LEVEL_ONE;

				// Skip the block that starts with 21 00
				if ((data[deviceDataOffset] == (byte) 0x21) & (data[deviceDataOffset + 1] == (byte) 0x00)) {

					deviceDataOffset += heading + 3;
				}

				// Skip the block that starts with 21 FE
				if ((data[deviceDataOffset] == (byte) 0x21) & (data[deviceDataOffset + 1] == (byte) 0xFE)) {

					deviceDataOffset += 4;
				}

				// Skip the block that starts with 20 20
				if ((data[deviceDataOffset] == (byte) 0x20) & (data[deviceDataOffset + 1] == (byte) 0x20)) {

					deviceDataOffset += HEADER_SIZE + 22;
				}

				deviceDataOffset += LEVEL_THREE;

				int deviceHeaderSize;
				device = new DeviceRecord(data, deviceDataOffset);
				deviceHeaderSize = device.getLength();

				// The key info starts right after the device record.
				int messageOffset = deviceDataOffset + deviceHeaderSize;

				message = new ProtocolMessage(data, messageOffset);

			} catch (Exception e) {

				debug.trace(strings[2], className, strings[273], e);
				debug.exit(strings[2], className, strings[273], strings[269]);

				return (byte[]) null;
			}
		}

		// Build the response packet
		Object obj = null;
		KeyBlobBuilder2 content;
		try {

			// Missing parts are only traced; the builder receives them as they are.
			if (header == null) {
				debug.trace(strings[2], className, strings[267], strings[274]);
			}
			if (device == null) {
				debug.trace(strings[2], className, strings[267], strings[272]);
			}
			if (message == null) {
				debug.trace(strings[2], className, strings[267], strings[270]);
			}
			if (cipher == null) {
				debug.trace(strings[2], className, strings[267], strings[268]);
			}

			content = new KeyBlobBuilder2(header, device, message, (byte) -2, (byte) 112,
					responseState, responseGroup, responseGroupCode, cipher);
		} catch (KLMException e) {

			debug.trace(strings[2], className, strings[273], e);
			debug.exit(strings[2], className, strings[273], strings[269]);
			return (byte[]) null;
		}

		// Encoded reply; the caller sends these bytes in place of a normal answer.
		return content.getEncoded();
	}

	/**
	 * notify needs this thread object's monitor. Without it, IllegalMonitorStateException is
	 * thrown and swallowed, and running is cleared in either case.
	 */
	void stopWaiting() {

		debug.entry(strings[2], className, strings[17]);

		try {

			this.notify();
		} catch (Exception ex) {
		} catch (Error er) {
		}
		running = false;

		debug.exit(strings[2], className, strings[17]);
	}

	/**
	 * Two characters per byte from the table string at index 56, high nibble first, so the table
	 * must hold at least 16 characters. Example: byte 0xAB is 171, which gives table indexes 10
	 * and 11. A null array gives null, and an empty one gives empty text.
	 */
	private static String toHex(byte[] buf) {

		if (buf == null) {

			return (String) null;
		}

 		String hextable = strings[56];

		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {

			int v = buf[i] & 0xFF;

			char byte1 = hextable.charAt(v / 16);
			char byte2 = hextable.charAt(v % 16);

			hex.append(byte1);
			hex.append(byte2);
		}
		return hex.toString();
	}

	// Fires audit event if auditing is enabled
	void auditEvent(String info, byte status) {

		// The audit text lists each non-null alias with its index, or the single keyAlias when
		// there is no array, and the status is appended as two hex digits, 31 for 49. Callers run
		// it before buildPayload, which clears deviceSerial, deviceId and keyAliases. A
		// KLMException from auditing is traced and does not reach the caller.
		String trace;

		trace = strings[7];

		try {

			if (info == null) {

				info = "";
			}

			String keys = "";

			// Go through array of key aliases and
			// if not empty, then add the key
			// alias to the audit string
			if (keyAliases != null) {

				for (int i = 0; i < keyAliases.length; i++) {

					if (keyAliases[i] != null) {

						keys += strings[6] + i + strings[5] + keyAliases[i];
					}
				}
				// Single key alias
			} else if (keyAlias != null) {

				keys += strings[4] + keyAlias;
			}

			if (audit.isOn(strings[11], strings[10])) {

				Runtime_Event ev = new Runtime_Event(this, strings[9],
						strings[3] + deviceSerial + strings[1] + deviceId + keys, false);
				ev.setAuditMsg(info + strings[0] + byteToHex(status));
				audit.record(ev);
			}
		} catch (KLMException e) {

			debug.trace(strings[2], className, trace, strings[8] + e.getMessage());
		}
	}

	// Fires audit event if auditing is enabled
	public void auditStatus(boolean successEvent) {

		// Writes the session record when the category at index 15 is on. The record holds the key
		// group chosen by authMode (1 gives A, 2 gives B, 3 gives C, anything else empty), the
		// serial, id, label and aliases. successEvent picks the activity name at index 16 when
		// true and at index 9 otherwise.
		String trace;
		String keys;
		String activity;
		String keyGroup;

		trace = strings[12];
		activity = strings[9];

		if (successEvent) {

			activity = strings[16];
		}

		try {

			keys = "";

			// Go through array of key aliases and
			// if not empty, then add the key
			// alias to the audit string
			if (keyAliases != null) {

				for (int i = 0; i < keyAliases.length; i++) {

					if (keyAliases[i] != null) {

						keys += strings[6] + i + strings[5] + keyAliases[i];
					}
				}
				// Single key alias
			} else if (keyAlias != null) {

				keys += strings[4] + keyAlias;
			}

			keyGroup = "";


			if (authMode == 0x01) {

				keyGroup = keyGroupNameA;
			} else if (authMode == 0x02) {

				keyGroup = keyGroupNameB;
			} else if (authMode == 0x03) {

				keyGroup = keyGroupNameC;
			}

			if (audit.isOn(strings[11], strings[15])) {

				Runtime_Event ev = new Runtime_Event(this, activity, keyGroup + strings[14] + deviceSerial + strings[1] + deviceId + strings[13] + deviceLabel + keys, true);
				audit.record(ev);
			}
		} catch (KLMException e) {

			debug.trace(strings[2], className, trace, strings[8] + e.getMessage());
		}
	}

	/**
	 * b is sign-extended to int, so the 0x0F mask is what isolates each nibble. Example: -18
	 * becomes 0xFFFFFFEE; shifting right by 4 and masking gives 0xE, the low nibble is also 0xE,
	 * and the result is EE.
	 */
	public static String byteToHex(byte b) {

		try {

			// Returns hex String representation of byte b
			StringBuffer buf = new StringBuffer();
			buf.append(hexDigit((b >>> 4) & 0x0F));
			buf.append(hexDigit(b & 0x0F));
			return buf.toString();
		} catch (Exception ex) {

			return Integer.toString(b);
		}
	}

	/**
	 * Meant for 0 to 15: 10 gives A and 15 gives F.
	 */
	public static char hexDigit(int ch) {
		// Returns the hex digit for a value from 0 to 15
		if ((0 <= ch) && (ch <= 9)) {
			return (char) ('0' + ch);
		} else {
			return (char) ('A' + (ch - 10));
		}
	}

	// ---------------------------------------------------------------------------
	// Collects the device data into properties
	private Properties buildProperties(boolean check) {

		// Set the data fields
		Properties tdata = new Properties();

		// Device-audit properties: id, serial and label when set, a timestamp of now, and the type
		// name. Aliases 0 and 1 are added when present, and a non-null keyAliases is read at index
		// 1, so a one-element array throws; callers catch and trace that. With check true, the key
		// id hex is added and the single keyAlias replaces the index 0 alias property.
		if (deviceId != null) {

			tdata.setProperty(strings[257], deviceId);
		}

		if (deviceSerial != null) {

			tdata.setProperty(strings[255], deviceSerial);
		}

		if (deviceLabel != null) {

			tdata.setProperty(strings[253], deviceLabel);
		}

		Date now = new Date();
		Timestamp ts = new Timestamp(now.getTime());
		tdata.put(strings[259], ts);
		tdata.put(strings[258], defaultDeviceType);

		if ((keyAliases != null) && (keyAliases[0] != null)) {

			tdata.setProperty(strings[256], keyAliases[0]);
		}

		if ((keyAliases != null) && (keyAliases[1] != null)) {

			tdata.setProperty(strings[254], keyAliases[1]);
		}

		if (check) {

			if (alternateName != null) {

				tdata.setProperty(strings[252], alternateName);
			}
			tdata.setProperty(strings[256], keyAlias);
		}

		return tdata;
	}

	/**
	 * The certificate's signature bytes are digested with the index 46 algorithm and passed with
	 * the alias to CertificateAction, which runs as the server subject; a false result or any
	 * exception fails the check. When the config switch at index 265 matches index 35, the
	 * certificate must also be inside its validity period right now.
	 */
	private boolean validateCertificate(X509Certificate x509Cert, String alias) {

		boolean certValid = true;
		String methodName;

		methodName = strings[264];
		String check;
		try {

			check = (String) ekmConfig.getConfig().get(strings[265]);

		} catch (Exception e) {

			debug.trace(strings[2], className, methodName, e.toString());
			check = null;
		}

		boolean checkExpirationDate;
		// Decided once, because both the CertificateAction and the date test below use it.
		checkExpirationDate = ((check != null) && (check.equalsIgnoreCase(strings[35]))? true : false);

		try {

			KLMCertificate clientCert = new KLMCertificate();
			clientCert.setAlias(alias);

			byte[] sigBytes = x509Cert.getSignature();

			byte[] digestBytes = cipher.digest(strings[46], sigBytes, 0, sigBytes.length);
			clientCert.setHashValue(digestBytes);

			Subject subject = ContextManagerFactory.getInstance().getServerSubject();
			Object result = ContextManagerFactory.getInstance().runAsSpecified(subject, new CertificateAction(this, clientCert,
					checkExpirationDate));

			if (!(Boolean) result) {

				return false;
			}

		} catch (Exception e) {

			debug.trace(strings[2], className, methodName, e);
			return false;
		}

		// Check if cert is expired

		if (checkExpirationDate) {

			Date today = new Date();
			// Get the Validation start and end date from the certificate
			Date endDate = x509Cert.getNotAfter();
			Date startDate = x509Cert.getNotBefore();

			if (startDate.compareTo(today) > 0) {

				return false;
			} else if (endDate.compareTo(today) < 0) {

				return false;
			}
		}

		return (certValid);
	}

	/**
	 * Maps family and model from the 0xff device record. Family 0x10 with model 0x10 or 0x11 gives
	 * TS3592, model 0x20 or 0x21 gives LTO, and family 0x20 gives DS8K. With no record or no
	 * match, the flag picks LTO when true and TS3592 when false. Example: family 0x10 and model
	 * 0x30 with false give TS3592.
	 */
	private String deviceTypeName(boolean checkUntilLtoSet) {

		String deviceTypeName = KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName();

		if (deviceProfile != null) {

			byte deviceFamily;

			deviceFamily = deviceProfile.getDeviceFamily();
			byte deviceModel;

			deviceModel = deviceProfile.getDeviceModel();

			if (deviceFamily == (byte) 0x10) {

				if ((deviceModel == (byte) 0x10) || (deviceModel == (byte) 0x11)) {

					deviceTypeName = KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName();
				} else if ((deviceModel == (byte) 0x20) || (deviceModel == (byte) 0x21)) {

					deviceTypeName = KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName();
				}
			} else if ((deviceFamily == (byte) 0x20) || (deviceFamily == (byte) 0x10)) {

				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName();
			} else if ((deviceFamily == (byte) 0x20) || (deviceFamily == (byte) 0x20)) {

				deviceTypeName = KLMDeviceType.DefaultDeviceType.DS5K.getDeviceTypeName();
			}

		}

		// If it is still set to unknown, then set it to default to LTO or
		// TS3592
		if (deviceTypeName == KLMDeviceType.DefaultDeviceType.UNKNOWN.getDeviceTypeName()) {

			deviceTypeName = (checkUntilLtoSet == true?
					KLMDeviceType.DefaultDeviceType.LTO.getDeviceTypeName()
					: KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName());
		}

		return (deviceTypeName);
	}

	/**
	 * Same mapping as deviceTypeName but returning ordinals. The two are called in pairs, so they
	 * must change together to keep a name and its ordinal matched.
	 */
	private int deviceTypeOrdinal(boolean checkUntilLtoSet) {

		int deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

		if (deviceProfile != null) {

			byte deviceFamily;

			deviceFamily = deviceProfile.getDeviceFamily();
			byte deviceModel;

			deviceModel = deviceProfile.getDeviceModel();

			if (deviceFamily == (byte) 0x10) {

				if ((deviceModel == (byte) 0x10) || (deviceModel == (byte) 0x11)) {

					deviceType = KLMDeviceType.DefaultDeviceType.TS3592.ordinal();
				} else if ((deviceModel == (byte) 0x20) || (deviceModel == (byte) 0x21)) {

					deviceType = KLMDeviceType.DefaultDeviceType.LTO.ordinal();
				}
			} else if ((deviceFamily == (byte) 0x20) || (deviceFamily == (byte) 0x10)) {

				deviceType = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
			} else if ((deviceFamily == (byte) 0x20) || (deviceFamily == (byte) 0x20)) {

				deviceType = KLMDeviceType.DefaultDeviceType.DS5K.ordinal();
			}
		}

		// If it is still set to unknown, then set it to default to LTO or
		// TS3592
		if (deviceType == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {

			deviceType = (checkUntilLtoSet == true?
					KLMDeviceType.DefaultDeviceType.LTO.ordinal()
					: KLMDeviceType.DefaultDeviceType.TS3592.ordinal());
		}

		return (deviceType);
	}

	/**
	 * True only for family 0x20 with model 0x10. Callers use it to decide whether key aliases are
	 * written to the device entry.
	 */
	private boolean isSpecialDevice() {

		if (deviceProfile != null) {

			byte family;
			byte model;

			family = deviceProfile.getDeviceFamily();
			model = deviceProfile.getDeviceModel();

			// Special DS8K
			if ((family == (byte) 0x20) && (model == (byte) 0x10)) {

				debug.exit(strings[2], className, strings[266], strings[35]);

				return true;
			}
		}

		debug.exit(strings[2], className, strings[266], strings[31]);

		return false;
	}

    final static int TAG_SZ = 10;
    final static int LEN_SZ = 14;
    final static int DATA_LEN_SZ = 19;

    /**
     * Recomputes the digest of each non-null argument and compares its hex with the slot
     * storeKeyHashes filled: 0 and 1 for the device keys, 2 and 3 for the first two certificate
     * keys, 4 for the symmetric key. It returns true at once when the cipher reports ready. Each
     * non-null argument needs its slot filled beforehand, and a non-null array is read at index 1
     * as well as 0.
     */
    private boolean verifyKeys(RSAPublicKey rsa_public_key_01, RSAPublicKey rsa_public_key_02, PublicKey[] rsa_secret_keys, SecretKey sym_secret_key) throws KLMException {
        final String METHOD_NAME = strings[50];

        debug.entry(strings[2], className, METHOD_NAME, expectedHashes);

        if (cipher.isReady() == true) {
            return (true);
        }

        if (rsa_public_key_01 != null) {
            byte[] modulus = rsa_public_key_01.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[54] + hash);
            if (hash.compareTo(expectedHashes[0]) != 0) {
                return false;
            }
        }

        if (rsa_public_key_02 != null) {
            byte[] modulus = rsa_public_key_02.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[53] + hash);
            if (hash.compareTo(expectedHashes[1]) != 0) {
                return false;
            }
        }


        if ((rsa_secret_keys != null) && (rsa_secret_keys[0] != null)) {
            byte[] modulus = rsa_secret_keys[0].getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[52] + hash);
            if (hash.compareTo(expectedHashes[2]) != 0) {
                return false;
            }
        }

        if ((rsa_secret_keys != null) && (rsa_secret_keys[1] != null)) {
            byte[] modulus = rsa_secret_keys[1].getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[51] + hash);
            if (hash.compareTo(expectedHashes[3]) != 0) {
                return false;
            }
        }

        if (sym_secret_key != null) {
            byte[] modulus = sym_secret_key.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            debug.trace(strings[2], className, METHOD_NAME, strings[55] + hash);
            if (hash.compareTo(expectedHashes[4]) != 0) {
                return false;
            }
        }

        debug.exit(strings[2], className, METHOD_NAME, strings[35]);
        return true;
    }

    /**
     * Records digests for verifyKeys and creates the five slots on first use. Null arguments leave
     * their slots unchanged, so calls can fill the slots one at a time. Nothing is recorded while
     * the cipher reports ready.
     */
    private void storeKeyHashes(RSAPublicKey rsa_public_key_01, RSAPublicKey rsa_public_key_02, PublicKey[] rsa_secret_keys, SecretKey sym_secret_key) throws KLMException {
        final String METHOD_NAME = strings[40];

        debug.entry(strings[2], className, METHOD_NAME);

        if (cipher.isReady() == true) {
            return;
        }

        if (expectedHashes == null) {
            expectedHashes = new String[5];
        }

        if (rsa_public_key_01 != null) {
            byte[] modulus = rsa_public_key_01.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[0] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[38] + expectedHashes[0]);
        }

        if (rsa_public_key_02 != null) {
            byte[] modulus = rsa_public_key_02.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[1] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[37] + expectedHashes[1]);
        }

        if ((rsa_secret_keys != null) && (rsa_secret_keys[0] != null)) {
            byte[] modulus = rsa_secret_keys[0].getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[2] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[36] + expectedHashes[2]);
        }

        if ((rsa_secret_keys != null) && (rsa_secret_keys[1] != null)) {
            byte[] modulus = rsa_secret_keys[1].getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[3] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[41] + expectedHashes[3]);
        }

        if (sym_secret_key != null) {
            byte[] modulus = sym_secret_key.getEncoded();
            byte[] digest = cipher.digest(configValue, modulus, 0, modulus.length);
            String hash = toHex(digest);
            expectedHashes[4] = hash;
            debug.trace(strings[2], className, METHOD_NAME, strings[39] + expectedHashes[4]);
        }
        debug.exit(strings[2], className, METHOD_NAME);
    }

    /**
     * Writes the device entry keyed by data. With exactly two ids it writes the two alias columns,
     * the type column (from the wwn argument, which callers fill with the device type name) and
     * the pending column; otherwise it writes only type and pending. migrated selects the index 35
     * or the index 31 value. Exceptions are traced and audited with 0x0F instead of being thrown.
     */
    private void saveDriveObject(byte[] data, String tag, String[] ids, String wwn, boolean migrated) {
        String METHOD_NAME = strings[263];

        try {
            if ((ids != null) && (ids.length == 2)) {
                debug.trace(strings[2], className, METHOD_NAME, tag + strings[26] + ids[0] + " " + ids[1]);
                debug.trace(strings[2], className, METHOD_NAME, tag + strings[262] + wwn);

                String[] dbColumns = { strings[25], strings[24], strings[261], strings[260] };
                String[] dbValues = { ids[0], ids[1], wwn, "" };
                if (migrated == true) {
                    dbValues[3] = strings[35];
                } else {
                    dbValues[3] = strings[31];
                }
                DriveDeviceUtil.setObject(data, dbColumns, dbValues);
            } else {
                debug.trace(strings[2], className, METHOD_NAME, tag + strings[262] + wwn);

                String[] dbColumns = { strings[261], strings[260] };
                String[] dbValues = { wwn, "" };
                if (migrated == true) {
                    dbValues[1] = strings[35];
                } else {
                    dbValues[1] = strings[31];
                }
                DriveDeviceUtil.setObject(data, dbColumns, dbValues);
            }

        } catch (Exception ex) {
            debug.trace(strings[2], className, METHOD_NAME, ex);

            try {
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(strings[23] + TKLMUtil.byteArrayToHexString(data));
                if (ids != null) {
                    for (int i = 0; i < ids.length; i++) {
                        messageBuffer.append(strings[18] + i + strings[22] + ids[i]);
                    }
                }

                String message = messages.getFormattedString(strings[21], new Object[] { messageBuffer.toString() });
                auditEvent(message + ex.getLocalizedMessage(), (byte) 15);
            } catch (Exception e) {
                debug.trace(strings[2], className, METHOD_NAME, e);
            }
        }
    }

    /**
     * Stores only the two alias columns, and only for exactly two ids; any other count is traced
     * and skipped. Exceptions are traced and audited with 0x0F instead of being thrown.
     */
    private void saveDriveRecord(byte[] data, String tag, String[] ids) {
        String METHOD_NAME = strings[20];
        try {
            if ((ids == null) || (ids.length != 2)) {
                debug.trace(strings[2], className, METHOD_NAME, tag + strings[19]);
                return;
            }
            debug.trace(strings[2], className, METHOD_NAME, tag + strings[26] + ids[0] + " " + ids[1]);

            String[] dbColumns = { strings[25], strings[24] };
            String[] dbValues = { ids[0], ids[1] };
            DriveDeviceUtil.setObject(data, dbColumns, dbValues);
        } catch (Exception ex) {
            debug.trace(strings[2], className, METHOD_NAME, ex);

            try {
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(strings[23] + TKLMUtil.byteArrayToHexString(data));
                if (ids != null) {
                    for (int i = 0; i < ids.length; i++) {
                        messageBuffer.append(strings[18] + i + strings[22] + ids[i]);
                    }
                }

                String message = messages.getFormattedString(strings[21], new Object[] { messageBuffer.toString() });
                auditEvent(message + ex.getLocalizedMessage(), (byte) 15);
            } catch (Exception e) {
                debug.trace(strings[2], className, METHOD_NAME, e);
            }
        }
    }

    /**
     * Returns true when the config at index 32 matches index 31. Otherwise, when the setting at
     * index 30 matches index 35, the value at index 29 is parsed with the pattern at index 33, and
     * the key group must have been created no later than that date. A missing or unparsable date
     * refuses. With that setting off, every group passes.
     */
    private boolean isWithinDateWindow(KeyGroup g) throws KLMException {
        String METHOD_NAME = strings[34];

        String ignore_expiration_date = strings[33];

        String ignoreExpirationDate = (String) config.get(strings[32]);
        if ((ignoreExpirationDate != null) && ignoreExpirationDate.equalsIgnoreCase(strings[31])) {
            return true;
        }

        String expired_secret_key = (String) config.get(strings[30]);
        if ((expired_secret_key != null) && expired_secret_key.equalsIgnoreCase(strings[35])) {
            String v = (String) config.get(strings[29]);
            if (v == null) {
                debug.trace(strings[2], className, METHOD_NAME, strings[28]);
                return false;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(strings[33]);
            Date date = null;
            try {
                date = sdf.parse(v);
            } catch (ParseException ex) {
                debug.trace(strings[2], className, METHOD_NAME, strings[27]);
                return false;
            }
            if ((date == null) || g.getCreationDate().after(date)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unless the config at index 32 matches index 31, the key group must have been created no
     * later than the data store's last backup, and a missing backup date refuses. Example: backup
     * at time T and group created after T give false, and the caller replies 0x35.
     */
    private boolean isAfterLastBackup(KeyGroup g) throws KLMException {
        String value = (String) config.get(strings[32]);
        if ((value == null) || !value.equalsIgnoreCase(strings[31])) {
            Date date = APIUtil.getDataStore().getLastBackupDate();
            if ((date == null) || g.getCreationDate().after(date)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Device type record for a type name; every caller passes defaultDeviceType.
     */
    private KLMDeviceType lookupDeviceType2(String deviceserial) throws KLMException {
        return ServiceFactory.getDeviceService().lookupDeviceType(null, deviceserial);
    }

    /**
     * Re-parses the request with the same offsets as buildPayload (optional blocks of 12, 4 and 32
     * bytes, then 12) and returns the key info tail in hex. Callers append it to the salt hex to
     * form the WWN. A parse failure is traced and returns null.
     */
    private String parseDistinguishedName(byte[] iv_data, byte key_type, byte key_version) {
        final String METHOD_NAME = strings[60];

        debug.entry(strings[2], className, METHOD_NAME);

        Object keySpec = null;
        Object publicKey = null;
        Object privateKey = null;

        try {
            BinaryParser parser = new BinaryParser(iv_data);
            parser.parse();

            int len = parser.getHeaderLength();

            // skip optional sections, recognised by their two leading bytes
            if ((iv_data[len] == (byte) 0x21) & (iv_data[len + 1] == (byte) 0x00)) {
                len += 12;
            }
            if ((iv_data[len] == (byte) 0x21) & (iv_data[len + 1] == (byte) 0xFE)) {
                len += 4;
            }
            if ((iv_data[len] == (byte) 0x20) & (iv_data[len + 1] == (byte) 0x20)) {
                len += 32;
            }

            int y_start = len + 12;

            DeviceRecord deviceRecord = new DeviceRecord(iv_data, y_start);

            int index = y_start + deviceRecord.getLength();

            ProtocolMessage keyHeader = new ProtocolMessage(iv_data, index);

            // Hex of the tail bytes, two characters per byte, using the same table as toHex
            // everywhere else.
            String dn = toHex(keyHeader.getTail());

            debug.exit(strings[2], className, METHOD_NAME);
            return dn;
        } catch (Exception ex) {
            debug.trace(strings[2], className, METHOD_NAME, strings[8] + ex.getMessage());
        }

        debug.exit(strings[2], className, METHOD_NAME, strings[59]);
        return null;

    }

    // String table


    static String getLogSource() {
        // Log source name for code outside this instance.
        return className;
    }

    /**
     * Gives helper classes this processor's debug instance.
     */
    static KMSDebug getDebug(EkmKeyProcessor instance) {
        return instance.debug;
    }

    // String table decoding

    private static char[] toMaskedChars(String value) {
        // Arrays of two or more characters come back unchanged; a single character is XORed with
        // 0x43.
        char[] chars = value.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x43;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position mod 5: 0x5A, 0x4D, 0x0A,
     * 0x75, then 0x43. It interns the result. Example: position 7 gives 7 mod 5 = 2 and key 0x0A.
     * The passed array is modified.
     */
    private static String fromMaskedChars(char value[]) {
        int n = 0;
        do {
            int x = 0x43;
            switch (n % 5) {
                case 0:
                    x = 0x5A;
                    break;
                case 1:
                    x = 0x4D;
                    break;
                case 2:
                    x = 0x0A;
                    break;
                case 3:
                    x = 0x75;
                    break;
                default:
            }
            value[n] ^= x;
            n++;
        } while (n < value.length);
        return (new String(value)).intern();
    }
}
