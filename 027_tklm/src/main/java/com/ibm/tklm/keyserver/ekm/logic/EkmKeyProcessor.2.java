package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.security.keystoreski.SKIDefinition;
import com.ibm.security.keystoreski.SKIDefinitionFactory;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.NoKeyToServeException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.keyserver.ekm.datacollection.EKMKeyStoreInfoProvider;
import com.ibm.tklm.keyserver.ekm.drivetable.DriveTable;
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
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedList;
import java.util.Properties;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class EkmKeyProcessor extends Thread {

	Audit audit = null;
	EkmManager ekmConfig;
	MessageHandler jobQueue;
	LinkedList pending;
	boolean running = true;
	byte[] buffer = null;

	KeyHeader keyHeader = null;
	KeyBlockHeader handler = null;
	DeviceHeader deviceProfile = null;

	RSAPublicKey primaryPublicKey = null;
	RSAPublicKey clientPublicKey = null;
	EkmCrypto cipher = null;
	Config config = null;
	KeyGroupLoader certValidator = null;
	String[] expectedHashes = null;

	private KMSDebug debug = KMSDebug.getInstance();
	private PropertyResource messages = new PropertyResource(strings[42]);
	private static String className;

	int codeFinal = 255;
	int codeSecond = 113;
	int codeThird = 254;
	int checkCode = 223;
	int codeFifth = 214;
	int currentValue = codeFinal;

	byte flagByte;
	String deviceSerial = null;
	String deviceId = null;
	String deviceLabel = null;
	String[] keyAliases = null;

	X509Certificate certificate = null;
	boolean certTrusted = false;

	byte[] deviceSerialBytes = null;
	String alternateName = null;
	SecretKey secretKey = null;
	String keyAlias = null;
	byte[] keyIdBytes = null;
	String defaultDeviceType = strings[45];
	int deviceType = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

	private static String aliasKeyOne;
	private static String aliasKeyTwo;
	private static final String typeSettingKey;

	static final int HEADER_SIZE = 10;
	static final int CODE_12 = 12;
	static final int CODE_13 = 13;
	static final int BLOCK_SIZE = 14;
	static final int CODE_17 = 17;
	static final int CODE_19 = 19;

	int authMode = 0;
	private String configValue = null;

	static final String keyGroupNameA;
	static final String keyGroupNameC;
	static final String keyGroupNameB;
	static final String sigOidOne;
	static final String sigOidTwo;
	static final String sigAlgOne;
	static final String sigOidThree;
	static final String sigAlgTwo;

	private static final String[] strings;

	byte[] processMessage(int type, byte[] nextData) {

		String routine = strings[224];
		debug.entry(strings[2], className, routine);

		byte[] response;

		processed: {
			try {

				EKMKeyStoreInfoProvider storeProvider = EKMKeyStoreInfoProvider.getInstance(ekmConfig);
				EkmKeyManager keyManager = EkmKeyManager.getInstance();
				byte[] outData = null;

				switch (type) {
				case 0x71: {

					debug.trace(strings[2], className, routine, strings[213]);
					boolean hasRequestedAlias = false;
					KeyBlobParser request;

					try {

						request = new KeyBlobParser(nextData, cipher);
						debug.trace(strings[2], className, routine, strings[120] + request.getHeader().toTraceString());

					} catch (KLMException e) {

						debug.trace(strings[2], className, routine, strings[228] + e);

						int detail;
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
						debug.trace(strings[2], className, routine, request.getHeader().toTraceString());
					}

					KeyBlockHeader hadH = request.getHeader().getBlockHeader();
					DeviceHeader devB = request.getBody().getDeviceHeader();
					KeyHeader proA = request.getBody().getKeyHeader();

					byte[] arraySA = request.getHeader().getBlockHeader().getSerialBytes();
					byte[] arraySB = request.getHeader().getBlockHeader().getWwnBytes();

					int deviceTypeF = KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal();

					if (devB != null) {

						byte b0 = devB.getFamilyCode();
						byte b1 = devB.getModelCode();

						if (b0 == 32 && b1 == 16) {
							deviceTypeF = KLMDeviceType.DefaultDeviceType.DS8K.ordinal();
						}
					}

					Object pub = request.getBody().getPayload();
					byte[] sps = request.getBody().getControlBytes();

					if (debug.isOn(strings[2])) {

						debug.trace(strings[2], className, routine, strings[181]);
						debug.trace(strings[2], className, routine, arraySA);
						debug.trace(strings[2], className, routine, strings[245]);
						debug.trace(strings[2], className, routine, arraySB);
						debug.trace(strings[2], className, routine, strings[91]);
						debug.trace(strings[2], className, routine, hadH.toTraceString());
						debug.trace(strings[2], className, routine, strings[197]);
						debug.trace(strings[2], className, routine, devB.toTraceString());
						debug.trace(strings[2], className, routine, strings[109]);
						debug.trace(strings[2], className, routine, proA.toTraceString());
						debug.trace(strings[2], className, routine, strings[247]);
						debug.trace(strings[2], className, routine, pub.toString());
						debug.trace(strings[2], className, routine, strings[152]);
						debug.trace(strings[2], className, routine, sps);
					}

					EkmMessage ekmMessage;

					messageBuilt: {
						if (pub instanceof EkmHeaderBlock) {

							EkmHeaderBlock header = (EkmHeaderBlock) pub;
							KeyBlock block = header.getKeyBlock();

							debug.trace(strings[2], className, routine, strings[67]);

							int algorithmCode = 0;
							RSAPublicKey[] keys = new RSAPublicKey[1];
							PublicKey[] certKeys = null;

							debug.trace(strings[2], className, routine, strings[168] + header.getMajorVersion());
							debug.trace(strings[2], className, routine, strings[84] + header.getMinorVersion());
							debug.trace(strings[2], className, routine, strings[187] + header.getRevision());

							if (sps[1] != -17) {

								auditEvent(messages.getString(strings[103]), (byte) 44);
								debug.trace(strings[2], className, routine, strings[209]);
								debug.trace(strings[2], className, routine, strings[149] + Integer.toString(44, 16).toUpperCase());
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 44);
							}

							debug.trace(strings[2], className, routine, strings[100]);
							KeyRecord[] fd = block.getRecords();

							boolean dA = false;
							byte[][] drw;
							byte[][] utx_kwp;

							if (header.getMajorVersion() != 1 || header.getMinorVersion() != 0 || header.getRevision() != 0) {

								if (header.getMajorVersion() != 0 || header.getMinorVersion() != 0 || header.getRevision() != 0) {

									auditEvent(strings[232], (byte) -31);
									debug.trace(strings[2], className, routine, strings[138]);
									debug.trace(strings[2], className, routine, strings[149] + Integer.toString(225, 16).toUpperCase());
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) -31);
								}

								KLMDevice dif;

								try {
									dif = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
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
									defaultDeviceType = defaultDeviceTypeName(false);
									deviceType = deviceTypeOrdinal(false);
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

								debug.trace(strings[2], className, routine, strings[131]);
								debug.trace(strings[2], className, routine, strings[100]);

								keyAliases = new String[fd.length];
								String[] cns = new String[fd.length];
								drw = new byte[fd.length][];
								byte[][] unusedWrapped = new byte[fd.length][];
								certKeys = new PublicKey[fd.length];

								KLMDevice dov;
								String ckpr;
								String cksp;

								try {

									dov = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);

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

								SKIDefinition df = SKIDefinitionFactory.newX509ExtensionSKIDefinition();
								SKIDefinition df1 = SKIDefinitionFactory.newSHA1PublicKeySKIDefinition();

								boolean hasPrivateKey = false;
								String interval = null;

								try {
									interval = (String) ekmConfig.getProperties().get(strings[240]);
									debug.trace(strings[2], className, routine, strings[148]);
								} catch (Exception ignored) {
								}

								int i = 0;
								while (i < fd.length) {

									keyAliases[i] = fd[i].getCertificateInfo().getAlias();
									boolean b = false;

									if (keyAliases[i] != null && keyAliases[i] != "") {

										debug.trace(strings[2], className, routine, strings[246]);
										hasRequestedAlias = true;

									} else {

										debug.trace(strings[2], className, routine, strings[242]);
										drw[i] = fd[i].getCertificateInfo().getSkiBytes();

										if (drw[i] == null) {

											debug.trace(strings[2], className, routine, strings[147]);

											if (interval != null && interval.equalsIgnoreCase(strings[35])) {
												b = true;
												debug.trace(strings[2], className, routine, strings[230]);
											}

											try {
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
												cns[i] = new String(drw[i], strings[63]);
											} catch (Exception ex) {
												cns[i] = new String(drw[i]);
											}

											debug.trace(strings[2], className, routine, strings[136] + cns[i]);
											debug.trace(strings[2], className, routine, strings[246]);
											hasRequestedAlias = true;

											try {

												KeyGroup ekmObject;

												if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

													KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
													byte[] wwnBytes = blockHeader.getWwnBytes();
													byte[] serialBytes = blockHeader.getSerialBytes();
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
													ekmObject = ekmConfig.getKeyManager().getKey(cns[i], ekmConfig.getKeyStore(), defaultDeviceType, device);

												} else {
													ekmObject = ekmConfig.getKeyManager().getKey(cns[i], ekmConfig.getKeyStore(), defaultDeviceType);
												}

												PrivateKey leadingKey = null;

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

									byte[] kwp = fd[i].getCertificateInfo().getTypeBytes();

									if (kwp[0] == 25 && kwp[1] == 20 || b) {

										String skn = null;

										try {

											debug.trace(strings[2], className, routine, strings[68]);

											KeyGroup ekmObject;

											if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

												KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
												byte[] wwnBytes = blockHeader.getWwnBytes();
												byte[] serialBytes = blockHeader.getSerialBytes();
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
												ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[i], ekmConfig.getKeyStore(), defaultDeviceType, device);

											} else {
												ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[i], ekmConfig.getKeyStore(), defaultDeviceType);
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
											drw[i] = skn.getBytes(strings[63]);
										} catch (Exception ex) {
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

										if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

											KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
											byte[] wwnBytes = blockHeader.getWwnBytes();
											byte[] serialBytes = blockHeader.getSerialBytes();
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
											ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[i], ekmConfig.getKeyStore(), defaultDeviceType, device);

										} else {
											ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[i], ekmConfig.getKeyStore(), defaultDeviceType);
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
										}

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

									String alg = (String) ekmConfig.getProperties().get(strings[140]);

									if (alg == null) {
										alg = strings[31];
									}

									debug.trace(strings[2], className, routine, strings[156] + alg);

									if (alg.equalsIgnoreCase(strings[35])) {

										debug.trace(strings[2], className, routine, strings[70]);
										secretKey = cipher.generateSecretKey(strings[159]);
										storeKeyHashes(null, null, null, secretKey);
										algorithmCode = 1;
										debug.trace(strings[2], className, routine, strings[172]);

									} else {

										debug.trace(strings[2], className, routine, strings[86]);
										secretKey = cipher.generateSecretKey(strings[73]);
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

								keyIdBytes = null;

							} else {

								try {

									if (fd != null && fd.length != 0) {

										if (fd.length == 1) {

											TextMessage certInfo = fd[0].getCertificateInfo();
											byte[] cc = fd[0].getCertificateInfo().getTypeBytes();

											if ((cc[0] != 25 || cc[1] != 48) && (cc[0] != 25 || cc[1] != 49)) {

												boolean dCc = false;
												KLMDevice dif;

												try {
													dif = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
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
													defaultDeviceType = defaultDeviceTypeName(dCc);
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
												dif = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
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
												defaultDeviceType = defaultDeviceTypeName(dA);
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
											keyAlias = fd[0].getCertificateInfo().getAlias();

											if (cc[1] == 49 && keyAlias != null) {
												auditEvent(messages.getString(strings[165]), (byte) 35);
												debug.trace(strings[2], className, routine, strings[81]);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 35));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 35);
											}

											KLMDevice dov;

											try {
												dov = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
											} catch (KLMException kle) {
												auditEvent(strings[241] + kle.getMessage(), (byte) 15);
												debug.trace(strings[2], className, routine, kle);
												debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
												debug.exit(strings[2], className, routine);
												return buildPayload(nextData, (byte) -18, (byte) 15);
											}

											if (keyAlias == null) {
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
											dif = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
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
											defaultDeviceType = defaultDeviceTypeName(dA);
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
											dov = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
										} catch (KLMException kle) {
											auditEvent(strings[241] + kle.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, kle);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}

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
											dev = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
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
												defaultDeviceType = defaultDeviceTypeName(dA);
											} else {
												defaultDeviceType = keyManager.getDeviceTypeName(dev.getDeviceType());
											}

											if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

												KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
												byte[] wwnBytes = blockHeader.getWwnBytes();
												byte[] serialBytes = blockHeader.getSerialBytes();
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
												ekmObject = ekmConfig.getKeyManager().getKey(keyAlias, ekmConfig.getKeyStore(), defaultDeviceType, device);

											} else {
												ekmObject = ekmConfig.getKeyManager().getKey(keyAlias, ekmConfig.getKeyStore(), defaultDeviceType);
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
													ekmConfig.getKeyManager().updateLastKeyServed(lastKeyAttribute, ekmObject.getName(), dev.getDeviceType());
												} else if (!ekmObject.getName().equalsIgnoreCase(dev.getSymAlias())) {
													ekmConfig.getKeyManager().updateLastKeyServed(dev.getSymAlias(), ekmObject.getName(), dev.getDeviceType());
												}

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

										String keyId = ekmObject.getKeyId();
										keyIdBytes = MessageHandler.hexStringToBytes(keyId);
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
								keys[0] = clientPublicKey;
								drw = null;
								utx_kwp = null;
								keyAliases = null;
							}

							debug.trace(strings[2], className, routine, strings[158]);
							byte[][] vpo;

							try {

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

								ekmMessage = new EkmMessage(hadH, devB, proA, (byte) -32, keyAliases, drw, utx_kwp, null, (byte) 0,
										keyIdBytes, algorithmCode, vpo[0], data, buffer, cipher);

								debug.trace(strings[2], className, routine, ekmMessage.getEncoded());

								if (!verifyKeys(primaryPublicKey, clientPublicKey, certKeys, secretKey)) {
									expectedHashes = null;
									auditEvent(strings[123], (byte) 4);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 4));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 4);
								}

								expectedHashes = null;

							} catch (KLMException kfmm8) {
								auditEvent(strings[241] + kfmm8.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, kfmm8);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							if (!dA && isSpecialDevice() && hasRequestedAlias) {
								saveDriveRecord(deviceSerialBytes, keyGroupNameA, keyAliases);
							}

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

							EkmWrappedKey ekm = (EkmWrappedKey) pub;
							KeyRecord[] fd = ekm.getKeyBlock().getRecords();
							byte[] name = ekm.getKeyBlock().getNameInfo().getNameBytes();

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
									dovc = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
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
									defaultDeviceType = defaultDeviceTypeName(isSymmetric);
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
								alg = fd[1].getKeyInfo().getAlgorithm();

								debug.trace(strings[2], className, routine, strings[205] + alg);

								for (int j = 0; j < fd.length; j++) {

									try {

										utx_kwp[j] = fd[j].getKeyInfo().getWrappedKey();

										if (fd[j].getKeyInfo().getSecretKey() == null) {

											keyAliases[j] = fd[j].getKeyInfo().getAlias();
											debug.trace(strings[2], className, routine, strings[18] + j + strings[221] + keyAliases[j]);
											utx_kt[j] = fd[j].getKeyInfo().getSkiBytes();

											try {

												if (keyAliases[j] == null) {

													String ael;
													try {
														ael = new String(utx_kt[j], strings[63]);
													} catch (Exception vbab) {
														ael = new String(utx_kt[j]);
													}

													debug.trace(strings[2], className, routine, strings[128] + ael);

													KeyGroup ekmObject;

													if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

														KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
														byte[] wwnBytes = blockHeader.getWwnBytes();
														byte[] serialBytes = blockHeader.getSerialBytes();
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
														ekmObject = ekmConfig.getKeyManager().getKey(ael, ekmConfig.getKeyStore(), defaultDeviceType, device);

													} else {
														ekmObject = ekmConfig.getKeyManager().getKey(ael, ekmConfig.getKeyStore(), defaultDeviceType);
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

													if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

														KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
														byte[] wwnBytes = blockHeader.getWwnBytes();
														byte[] serialBytes = blockHeader.getSerialBytes();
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
														ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[j], ekmConfig.getKeyStore(), defaultDeviceType, device);

													} else {
														ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[j], ekmConfig.getKeyStore(), defaultDeviceType);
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

											utx_kwp[j] = fd[j].getKeyInfo().getWrappedKey();

											if (alg == 1) {
												SecretKeySpec spec = new SecretKeySpec(utx_kwp[j], strings[159]);
												secretKey = cipher.deriveSecretKey(strings[159], spec);
											} else {
												debug.trace(strings[2], className, routine, strings[133]);
												SecretKeySpec spec = new SecretKeySpec(utx_kwp[j], strings[73]);
												secretKey = cipher.deriveSecretKey(strings[73], spec);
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

								if (secretKey == null) {
									auditEvent(messages.getString(strings[125]), (byte) 49);
									debug.trace(strings[2], className, routine, strings[150]);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 49));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 49);
								}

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

								utx_kwp = null;
								utx_kt = null;
								keyAliases = null;
								secretKey = null;
								isSymmetric = true;

								KLMDevice dovc;

								try {
									dovc = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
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
									defaultDeviceType = defaultDeviceTypeName(isSymmetric);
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

									keyAlias = MessageHandler.bytesToName(name);
									debug.trace(strings[2], className, routine, strings[64] + keyAlias);

									KeyGroup ekmObject;

									if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

										KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
										byte[] wwnBytes = blockHeader.getWwnBytes();
										byte[] serialBytes = blockHeader.getSerialBytes();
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
										ekmObject = ekmConfig.getKeyManager().getKey(keyAlias, ekmConfig.getKeyStore(), defaultDeviceType, device);

									} else {
										ekmObject = ekmConfig.getKeyManager().getKey(keyAlias, ekmConfig.getKeyStore(), defaultDeviceType);
									}

									Key ens = null;

									if (ekmObject != null) {
										ens = ekmObject.getKey();
									} else {
										keyMissing = true;
									}

									if (ekmObject != null) {
										keyIdBytes = MessageHandler.hexStringToBytes(ekmObject.getKeyId());
										alternateName = toHex(keyIdBytes);
									}

									secretKey = (SecretKey) ens;

								} catch (NoKeyToServeException ne) {

									auditEvent(strings[241] + ne.getMessage(), (byte) 52);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
									return buildPayload(nextData, (byte) -18, (byte) 52);

								} catch (Exception e) {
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

								ekmMessage = new EkmMessage(hadH, devB, proA, (byte) -32, keyAliases, utx_kt, utx_kwp, null, (byte) 0,
										name, alg, vpo[0], data, buffer, cipher);

								if (debug.isOn(strings[2])) {
									debug.trace(strings[2], className, routine, strings[182]);
									debug.trace(strings[2], className, routine, ekmMessage.getEncoded());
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

							KeyMessageFooter km = (KeyMessageFooter) pub;
							KeyRecord[] fd = km.getCertificateBlock().getRecords();
							KeyBlock block = km.getKeyBlock();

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
							byte ver = km.getVersion();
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

								KeyRecord[] keyRecords = block.getRecords();

								int i = 0;
								while (i < keyRecords.length) {

									PrivateKey pro = null;
									String skn = keyRecords[i].getKeyInfo().getAlias();

									debug.trace(strings[2], className, routine, strings[248] + skn);

									if (skn == null) {

										byte[] skiBytes = keyRecords[i].getKeyInfo().getSkiBytes();

										if (skiBytes == null) {
											secretKey = keyRecords[i].getKeyInfo().getSecretKey();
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
											KLMDevice deviceEntry = (KLMDevice) DriveTable.getDeviceEntry(deviceSerialBytes, null);

											if (deviceEntry != null && deviceEntry.getDeviceType() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
												deviceType = deviceEntry.getDeviceType();
												defaultDeviceType = keyManager.getDeviceTypeName(deviceEntry.getDeviceType());
											} else {
												defaultDeviceType = defaultDeviceTypeName(false);
												deviceType = deviceTypeOrdinal(false);
											}

											KeyGroup ekmObject;

											if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

												KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
												byte[] wwnBytes = blockHeader.getWwnBytes();
												byte[] serialBytes = blockHeader.getSerialBytes();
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
												ekmObject = ekmConfig.getKeyManager().getKey(skn, ekmConfig.getKeyStore(), defaultDeviceType, device);

											} else {
												ekmObject = ekmConfig.getKeyManager().getKey(skn, ekmConfig.getKeyStore(), defaultDeviceType);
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
										if (keyRecords[i].getKeyInfo().getAlgorithm() == 1) {
											secretKey = cipher.unwrapKey(keyRecords[i].getKeyInfo().getWrappedKey(), pro, strings[159]);
										} else {
											secretKey = cipher.unwrapKey(keyRecords[i].getKeyInfo().getWrappedKey(), pro, strings[73]);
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

								if (secretKey == null) {
									auditEvent(messages.getString(strings[192]), (byte) 15);
									debug.trace(strings[2], className, routine, strings[102]);
									debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
									debug.exit(strings[2], className, routine);
									return buildPayload(nextData, (byte) -18, (byte) 15);
								}

								RSAPublicKey[] keys = new RSAPublicKey[1];

								if (primaryPublicKey != null && clientPublicKey != null) {
									if (keyRecords[0].getKeyInfo().getAlgorithm() == 1) {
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

									ekmMessage = new EkmMessage(hadH, devB, proA, (byte) -31, (String[]) null, (byte[][]) null,
											(byte[][]) null, block, ver, (byte[]) null, keyRecords[0].getKeyInfo().getAlgorithm(),
											vpo[0], data, buffer, cipher);

									if (debug.isOn(strings[2])) {
										debug.trace(strings[2], className, routine, strings[223]);
										debug.trace(strings[2], className, routine, ekmMessage.getEncoded());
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

								break messageBuilt;
							}

							KLMDevice dovc;

							try {
								dovc = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);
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
								defaultDeviceType = defaultDeviceTypeName(false);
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

								dovc6 = (KLMDevice) DriveTable.getDeviceEntry(arraySA, null);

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
								interval = (String) ekmConfig.getProperties().get(strings[240]);
							} catch (Exception cakke) {
								debug.trace(strings[2], className, routine, cakke.toString());
							}

							int i = 0;
							while (i < fd.length) {

								keyAliases[i] = fd[i].getCertificateInfo().getAlias();
								boolean b = false;

								if (keyAliases[i] == null) {

									drw[i] = fd[i].getCertificateInfo().getSkiBytes();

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

											if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

												KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
												byte[] wwnBytes = blockHeader.getWwnBytes();
												byte[] serialBytes = blockHeader.getSerialBytes();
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
												ekmObject = ekmConfig.getKeyManager().getKey(cns[i], ekmConfig.getKeyStore(), defaultDeviceType, device);

											} else {
												ekmObject = ekmConfig.getKeyManager().getKey(cns[i], ekmConfig.getKeyStore(), defaultDeviceType);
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

								byte[] kwp = fd[i].getCertificateInfo().getTypeBytes();

								if (kwp[0] == 25 && kwp[1] == 20 || b) {

									String skn = null;

									try {

										KeyGroup ekmObject;

										if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

											KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
											byte[] wwnBytes = blockHeader.getWwnBytes();
											byte[] serialBytes = blockHeader.getSerialBytes();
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
											ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[i], ekmConfig.getKeyStore(), defaultDeviceType, device);

										} else {
											ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[i], ekmConfig.getKeyStore(), defaultDeviceType);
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

									if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

										KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
										byte[] wwnBytes = blockHeader.getWwnBytes();
										byte[] serialBytes = blockHeader.getSerialBytes();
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
										ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[i], ekmConfig.getKeyStore(), defaultDeviceType, device);

									} else {
										ekmObject = ekmConfig.getKeyManager().getKey(keyAliases[i], ekmConfig.getKeyStore(), defaultDeviceType);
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

							KeyRecord[] keyRecords = block.getRecords();
							debug.trace(strings[2], className, routine, strings[141]);

							int j = 0;
							while (j < keyRecords.length) {

								PrivateKey pro = null;
								String skn = keyRecords[j].getKeyInfo().getAlias();

								debug.trace(strings[2], className, routine, strings[248] + skn);

								if (skn == null) {

									byte[] skiBytes = keyRecords[j].getKeyInfo().getSkiBytes();

									if (skiBytes == null) {
										secretKey = keyRecords[j].getKeyInfo().getSecretKey();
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

										if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

											KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
											byte[] wwnBytes = blockHeader.getWwnBytes();
											byte[] serialBytes = blockHeader.getSerialBytes();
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
											ekmObject = ekmConfig.getKeyManager().getKey(sN, ekmConfig.getKeyStore(), defaultDeviceType, device);

										} else {
											ekmObject = ekmConfig.getKeyManager().getKey(sN, ekmConfig.getKeyStore(), defaultDeviceType);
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

										if (lookupDeviceType(defaultDeviceType).getBaseDeviceFamily() == KLMDeviceType.DefaultDeviceType.DS5K.ordinal()) {

											KeyBlockHeader blockHeader = new BinaryParser(nextData).getBlockHeader();
											byte[] wwnBytes = blockHeader.getWwnBytes();
											byte[] serialBytes = blockHeader.getSerialBytes();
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
											ekmObject = ekmConfig.getKeyManager().getKey(skn, ekmConfig.getKeyStore(), defaultDeviceType, device);

										} else {
											ekmObject = ekmConfig.getKeyManager().getKey(skn, ekmConfig.getKeyStore(), defaultDeviceType);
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

									if (keyRecords[j].getKeyInfo().getAlgorithm() == 1) {
										secretKey = cipher.unwrapKey(keyRecords[j].getKeyInfo().getWrappedKey(), pro, strings[159]);
									} else {
										secretKey = cipher.unwrapKey(keyRecords[j].getKeyInfo().getWrappedKey(), pro, strings[73]);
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
										(byte[]) null, keyRecords[0].getKeyInfo().getAlgorithm(), vpo[0], data, buffer, cipher);

								if (debug.isOn(strings[2])) {
									debug.trace(strings[2], className, strings[44], strings[223]);
									debug.trace(strings[2], className, strings[44], ekmMessage.getEncoded());
								}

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

					currentValue = codeThird;
					debug.trace(strings[2], className, routine, strings[180]);
					response = ekmMessage.getEncoded();
					break processed;
				}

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

					Object pub = msg11.getBody().getPayload();

					if (pub instanceof KeyPayload) {

						KeyPayload keyPayload = (KeyPayload) pub;
						byte[] arrayK = keyPayload.getData();
						byte[] arrayName = keyPayload.getFormat();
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
								pbi = new KeyBlobBuilder(msg11.getHeader(), (byte) -128, (byte) -33, cipher);
								debug.trace(strings[2], className, routine, strings[222]);
							} catch (KLMException e) {
								auditEvent(strings[241] + e.getMessage(), (byte) 15);
								debug.trace(strings[2], className, routine, e);
								debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
								debug.exit(strings[2], className, routine);
								return buildPayload(nextData, (byte) -18, (byte) 15);
							}

							currentValue = checkCode;
							response = pbi.getOutput();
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

					Object pub = msg10.getBody().getPayload();

					if (pub instanceof EkmKeyBlock) {

						EkmKeyBlock dkm = (EkmKeyBlock) pub;

						if (dkm.getCount() == 0) {
							debug.trace(strings[2], className, routine, strings[167]);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 44));
							debug.exit(strings[2], className, routine);
							auditEvent(messages.getString(strings[83]), (byte) 44);
							return buildPayload(nextData, (byte) -18, (byte) 44);
						}

						DerKeyBlobParser[] keyBlob = dkm.getEntries();

						if (certificate != null) {

							try {

								for (int n = 0; n < dkm.getCount(); n++) {

									byte[] keyData = keyBlob[n].getKeyData();
									byte[] signature = keyBlob[n].getSignature();

									if (signature == null) {
										auditEvent(messages.getString(strings[99]) + n, (byte) 43);
										debug.trace(strings[2], className, routine, strings[204] + n);
										debug.exit(strings[2], className, routine);
										debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 43));
										return buildPayload(nextData, (byte) -18, (byte) 43);
									}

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
											DriveTable.setObject(deviceSerialBytes, strings[184], null);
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
											pbi = new KeyBlobBuilder(msg10.getHeader(), (byte) -128, (byte) -42, cipher);
											debug.trace(strings[2], className, routine, strings[206]);
										} catch (KLMException ke) {
											auditEvent(strings[241] + ke.getMessage(), (byte) 15);
											debug.trace(strings[2], className, routine, ke);
											debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
											debug.exit(strings[2], className, routine);
											return buildPayload(nextData, (byte) -18, (byte) 15);
										}

										currentValue = codeFifth;
										byte[] ret = pbi.getOutput();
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

						if (certTrusted) {

							try {
								DriveTable.setObject(deviceSerialBytes, strings[184], certificate);
								DriveTable.getDeviceEntry(deviceSerialBytes, null);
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

								X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(keyBlob[i].getKeyData());
								RSAPublicKey rsaPublicKey = cipher.loadRsaPublicKey(x509Spec);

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
							pbi = new KeyBlobBuilder(msg10.getHeader(), (byte) -128, flagByte, cipher);
							debug.trace(strings[2], className, routine, strings[106]);
						} catch (KLMException e) {
							auditEvent(strings[241] + e.getMessage(), (byte) 15);
							debug.trace(strings[2], className, routine, e);
							debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
							debug.exit(strings[2], className, routine);
							return buildPayload(nextData, (byte) -18, (byte) 15);
						}

						currentValue = codeSecond;
						response = pbi.getOutput();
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
						pbi22 = new KeyBlobBuilder2(handler, deviceProfile, keyHeader, (byte) -2,
								((KeyPacket) pbi2.getBody().getPayload()).getRequestType(),
								((KeyPacket) pbi2.getBody().getPayload()).getRequestFlags(),
								((KeyPacket) pbi2.getBody().getPayload()).getAuthType(),
								((KeyPacket) pbi2.getBody().getPayload()).getAuthSubtype(), cipher);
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

					buffer = msg1.getKeyMaterial();
					handler = msg1.getHeader().getBlockHeader();
					deviceProfile = msg1.getBody().getDeviceHeader();
					keyHeader = msg1.getBody().getKeyHeader();
					KeyPacket keyProfile = (KeyPacket) msg1.getBody().getPayload();

					byte[] tempSerial = handler.getSerialBytes();

					if (tempSerial != null) {
						try {
							deviceSerial = new String(tempSerial, strings[63]);
						} catch (Exception ec) {
							deviceSerial = new String(tempSerial);
						}
					}

					deviceSerialBytes = tempSerial;
					deviceId = toHex(handler.getWwnBytes());
					byte[] arrayL = keyHeader.getLabelBytes();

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

					if (deviceProfile.getVersion().equalsIgnoreCase(strings[79])) {
						auditEvent(null, (byte) 3);
						return buildPayload(nextData, (byte) -18, (byte) 3);
					}

					auditStatus(true);

					byte one = keyProfile.getAuthType();
					byte two = keyProfile.getAuthSubtype();
					flagByte = -17;

					if (debug.isOn(strings[2])) {

						debug.trace(strings[2], className, routine, strings[181]);
						debug.trace(strings[2], className, routine, deviceSerial);
						debug.trace(strings[2], className, routine, strings[75]);
						debug.trace(strings[2], className, routine, deviceId);
						debug.trace(strings[2], className, routine, strings[177]);
						debug.trace(strings[2], className, routine, buffer);
						debug.trace(strings[2], className, routine, strings[91]);
						debug.trace(strings[2], className, routine, handler.toTraceString());
						debug.trace(strings[2], className, routine, strings[197]);
						debug.trace(strings[2], className, routine, deviceProfile.toTraceString());
						debug.trace(strings[2], className, routine, strings[109]);
						debug.trace(strings[2], className, routine, keyHeader.toTraceString());
						debug.trace(strings[2], className, routine, strings[247]);
						debug.trace(strings[2], className, routine, keyProfile.toTraceString());
						debug.trace(strings[2], className, routine, strings[155]);
						debug.trace(strings[2], className, routine, new byte[] {one});
						debug.trace(strings[2], className, routine, new byte[] {two});
					}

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

					certTrusted = false;
					certificate = null;

					try {

						KLMDevice deviceEntry = (KLMDevice) DriveTable.getDeviceEntry(deviceSerialBytes, null);

						if (deviceEntry == null && !MessageHandler.hasNonZeroByte(deviceSerialBytes)) {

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
						response = pbi.getOutput();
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
					response = pbi.getOutput();
					debug.trace(strings[2], className, routine, strings[115]);
					debug.trace(strings[2], className, routine, response);
					break processed;
				}

				default:
					auditEvent(strings[123] + messages.getFormattedString(strings[122], new Object[] {Integer.valueOf(type)}), (byte) 15);
					debug.trace(strings[2], className, routine, strings[231]);
					debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 15));
					debug.exit(strings[2], className, routine);
					return buildPayload(nextData, (byte) -18, (byte) 15);
				}

				return outData;

			} catch (NoKeyToServeException ne) {

				auditEvent(strings[241] + ne.getMessage(), (byte) 52);
				debug.trace(strings[2], className, routine, strings[149] + byteToHex((byte) 52));
				return buildPayload(nextData, (byte) -18, (byte) 52);

			} catch (Exception e) {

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
}
