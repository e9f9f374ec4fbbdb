package com.ibm.tklm.kmip.adapter;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceAudit;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.OpaqueObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.KMIPAttribute;
import com.ibm.tklm.kmip.baseobjects.KMIPKeyBlock;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentKeyMaterial;
import com.ibm.tklm.kmip.baseobjects.KMIPTransparentSymmetricKey;
import com.ibm.tklm.kmip.managedobjects.KMIPCertificate;
import com.ibm.tklm.kmip.managedobjects.KMIPKey;
import com.ibm.tklm.kmip.managedobjects.KMIPManagedObject;
import com.ibm.tklm.kmip.managedobjects.KMIPOpaqueObject;
import com.ibm.tklm.kmip.managedobjects.KMIPSecretData;
import com.ibm.tklm.kmip.managedobjects.KMIPTemplate;
import com.ibm.tklm.kmip.util.KMIPCrypto;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.mbean.helper.KeyCertManagementMBeanHelper;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.MergeDevAuditRecords;
import java.io.File;
import java.io.FilenameFilter;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;

public class KMIPService implements KMIPv11ServiceInterface {
	private static String CLASS_NAME = KMIPService.class.getName();

	protected static KMSDebug debug = KMSDebug.getInstance();
	private static PropertyResource tpr;
	
	private static KMIPCrypto crypto;
	protected static com.ibm.tklm.server.api.KMIPService service;

	/**
	 * Builds a device audit record from whichever metadata fields are non-null and stamps it with
	 * the current time. No exception leaves this method: store errors are dropped silently and all
	 * others are only printed.
	 */
	private void createDriveAuditEntryWithKMIPClientCert(DeviceMetadata deviceMetadata, String uniqueIdentification,
			String certUUID) throws KLMException {
		KLMDeviceAudit deviceAudit = new KLMDeviceAudit();
		deviceAudit.setKeyAlias1(uniqueIdentification);
		if (deviceMetadata.getMediaID() != null) {
			deviceAudit.setVolumeSerialNumber(deviceMetadata.getMediaID());
		}
		if (deviceMetadata.getDeviceSerialNumber() != null) {
			deviceAudit.setSerialNumber(deviceMetadata.getDeviceSerialNumber());
		}
		if (deviceMetadata.getWorldWideName() != null) {
			deviceAudit.setWwn(deviceMetadata.getWorldWideName());
		}
		if (deviceMetadata.getDeviceGroup() != null) {
			deviceAudit.setDeviceTypeName(deviceMetadata.getDeviceGroup());
		}

		if (certUUID != null) {
			deviceAudit.setKmipClientCertUUID(certUUID);
		}

		Date today = new Date();
		Timestamp ts = new Timestamp(today.getTime());
		deviceAudit.setTimeStamp(ts);

		try {
			APIUtil.getDataStore().createDeviceAuditMeta(deviceAudit);
			if (PropertyChecker.isMultimasterRolePropertySet()) {
				String logDirStr = TKLMUtil.getConfigLocation() + File.separatorChar + "logs";
				File logDir = new File(logDirStr);
				// Lock files (".lck") are excluded from the log files the filter matches.
				String[] files = logDir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith("keyserver_ro_data.log") && !name.endsWith(".lck");
					}

				});
				// list returns an empty array, not null, when the directory exists without
				// matching files, so the merge still runs then. It is skipped only when the
				// directory cannot be listed, the system is read-only, or a merge is already
				// running.
				if ((files != null) && !PropertyChecker.isSystemReadOnly() && !MergeDevAuditRecords.isRunning()) {
					MergeDevAuditRecords mergeDevAuditRecords = new MergeDevAuditRecords();
					// run is called directly, so the merge completes on the calling thread before
					// this method returns.
					mergeDevAuditRecords.run();
				}
			}
		} catch (TklmDataStoreException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up certificates by hash and device type, matching only entries marked trusted. It is
	 * meant to be passed to a privileged-execution call.
	 */
	class PrivilegedCertQueryAction implements PrivilegedExceptionAction {
		private byte[] hashValue = null;
		private int deviceType = -1;

		public PrivilegedCertQueryAction(byte[] hashValue, int aDeviceType) {
			this.hashValue = hashValue;
			this.deviceType = aDeviceType;
		}

		@Override
		public Object run() throws Exception {
			KeyCertManagementMBeanHelper keyCertManagement = null;
			try {
				keyCertManagement = new KeyCertManagementMBeanHelper();

				KLMCertificate clientCert = new KLMCertificate();
				clientCert.setHashValue(hashValue);
				clientCert.setDeviceType(deviceType);
				clientCert.setTrusted(KLMCertificate.TRUSTED);

				return keyCertManagement.searchCertificates(clientCert);

			} catch (Exception e) {
				e.printStackTrace();
				// The exception is printed and then rethrown, so the caller still sees the
				// failure.
				throw e;
			}
		}
	}

	
	
	/**
	 * Converts a stored object into its protocol representation, converting the key format when
	 * another one is requested. Unsupported conversions are reported as code 16.
	 */
	protected KMIPManagedObject getKMIPRepresentation(KMIPObject tklmobject, String uniqueIdentifier,
			Integer requestedKeyFormatType, KMIPSessionContext context, KMIPMessageExtension ext) throws KMIPException {
		final String METHOD = "getKMIPRepresentation";
		// The internal object type is mapped to the numeric object type that the case labels use.
		int objectType = AdapterUtilities.getCryptographicObjectType(tklmobject.getObjectType());
		switch (objectType) {
		case 1: // certificate
			KLMCertificate c = (KLMCertificate) (Object) tklmobject;
			try {
				byte[] certEncoded = c.getCertificateMaterial().getEncoded();
				if (certEncoded == null) {
					debug.trace("kmipserver", CLASS_NAME, METHOD,
							"Error:No encoding included with certificate");
					throw new KMIPException(256, tpr.getString("CTGKM1520E"));
				}
				int certType = 1; // X.509
				KMIPCertificate cert = new KMIPCertificate(certType, certEncoded);
				cert.setUniqueIdentifier(uniqueIdentifier);
				return cert;
			} catch (Exception e) {
				debug.trace("kmipserver", CLASS_NAME, METHOD, e);
				handleException(e);
				throw new KMIPException(256, tpr.getString("CTGKM1520E"));
			}
		case 2: // symmetric key
		case 3: // public key
		case 4: // private key
			KLMKey k = (KLMKey) tklmobject;
			Key key = k.getKeyMaterial();
			byte[] keyEncoded = null;
			if (key != null) {
				keyEncoded = key.getEncoded();
			}
			// Clearing key when it has no encoding makes the instanceof tests below fall to the
			// raw or opaque default. No unexpected-class trace is written for it.
			if (keyEncoded == null) {
				key = null;
			}
			KeyFormat kf = k.getKeyFormat();

			// Key format types: 1 raw, 2 opaque, 4 PKCS#8, 5 X.509
			int dbKeyFormat = 1;
			if (key instanceof PrivateKey) {
				dbKeyFormat = 4;
			} else if (key instanceof PublicKey) {
				dbKeyFormat = 5;
			} else {
				if ((key != null) && !(key instanceof SecretKey)) {
					debug.trace("kmipserver", CLASS_NAME, METHOD,
							"Unexpected key class = " + key.getClass().getName());
				}
				// OPAQUE is honoured only for keys that are neither private nor public. A stored
				// OPAQUE format on an asymmetric key still yields 4 or 5 here.
				if ((kf != null) && (kf == KeyFormat.OPAQUE)) {
					dbKeyFormat = 2;
				}
			}
			debug.trace("kmipserver", CLASS_NAME, METHOD, "DB key format = " + dbKeyFormat);

			if (kf == null) {
				debug.trace("kmipserver", CLASS_NAME, METHOD, "No key format was registered for this key");
				// The enum's declaration order must match the numeric key format codes, because
				// the code is used directly as an index here and as an ordinal at the request
				// default below. Reordering KeyFormat would silently change which format is
				// reported and converted.
				kf = KeyFormat.values()[dbKeyFormat];
			}
			debug.trace("kmipserver", CLASS_NAME, METHOD, "Key format = " + kf.toString());

			// The stored algorithm name is mapped to its numeric code, and that code goes into
			// every block that is built from ca.
			String algo = ((Algorithm.AlgorithmValue) (Object) k.getAlgorithm2().getValue()).getValue();
			int ca = AdapterUtilities.getCryptographicAlgorithm(algo);
			if (requestedKeyFormatType == null) {
				// With no requested format, the stored format's ordinal is used. If it equals
				// dbKeyFormat, no conversion is attempted and the stored bytes are returned as
				// they are.
				requestedKeyFormatType = kf.ordinal();
			}

			// A conversion is attempted only when the requested code differs from the stored one.
			// Matching codes fall through to the generic block at the end of this case.
			if (requestedKeyFormatType.intValue() != dbKeyFormat) {

				// raw -> transparent symmetric key
				if ((dbKeyFormat == 1) && (requestedKeyFormatType.intValue() == 7)) {
					KMIPKeyBlock keyBlock = new KMIPKeyBlock(new KMIPTransparentSymmetricKey(keyEncoded), ca,
							((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
							new KMIPAttribute[0]);
					return new KMIPKey(objectType, k.getUUID(), keyBlock);
				}
				
				// transparent symmetric key -> raw
				if ((dbKeyFormat == 7) && (requestedKeyFormatType.intValue() == 1)) {
					KMIPTransparentSymmetricKey ktsk = new KMIPTransparentSymmetricKey(keyEncoded);
					
					
					keyEncoded = ktsk.getKey();
					
					KMIPKeyBlock keyBlock = new KMIPKeyBlock(requestedKeyFormatType.intValue(), keyEncoded, ca,
							((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
							new KMIPAttribute[0]);
					return new KMIPKey(objectType, k.getUUID(), keyBlock);
				}
				
				
				if ((dbKeyFormat == 3) && (requestedKeyFormatType.intValue() == 5)) {
					try {
						byte[] transformedBytes = crypto.produceX509Bytes(keyEncoded);
						// Algorithm code 4 is fixed in the block instead of the mapped value ca.
						KMIPKeyBlock publicKeyBlock = new KMIPKeyBlock(5, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(3, k.getUUID(), publicKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}

				if ((dbKeyFormat == 5) && (requestedKeyFormatType.intValue() == 3)) {
					try {
						byte[] transformedBytes = crypto.producePKCS1Bytes(keyEncoded);
						KMIPKeyBlock publicKeyBlock = new KMIPKeyBlock(3, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(3, k.getUUID(), publicKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}

				if ((dbKeyFormat == 3) && (requestedKeyFormatType.intValue() == 4)) {
					try {
						debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
						byte[] transformedBytes = crypto.producePKCS8Bytes(keyEncoded);
						debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");
						KMIPKeyBlock privateKeyBlock = new KMIPKeyBlock(4, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(4, k.getUUID(), privateKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}
				if ((dbKeyFormat == 4) && (requestedKeyFormatType.intValue() == 3)) {
					try {
						debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
						byte[] transformedBytes = crypto.producePKCS1Bytes(keyEncoded);
						debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");

						// The re-parsed key is used only for the trace message, and any failure is
						// swallowed so that a trace problem cannot stop the conversion.
						try {
							Key keys = crypto.deduceKey(transformedBytes);
							debug.trace("kmipserver", CLASS_NAME, METHOD,
									"Key after xform looks like\n" + keys.toString());
						} catch (Exception e) {
						}

						KMIPKeyBlock privateKeyBlock = new KMIPKeyBlock(3, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						// The result keeps object type 4 (private key) while the block carries
						// format 3.
						return new KMIPKey(4, k.getUUID(), privateKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}
				if (((dbKeyFormat == 4) || (dbKeyFormat == 3))
						&& (requestedKeyFormatType.intValue() == 10)) {
					try {
						debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
						KMIPTransparentKeyMaterial transformedBytes = crypto.produceTransparentKey(keyEncoded);
						debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");
						// Transparent material carries its own structure, so no key format code is
						// passed to the block.
						KMIPKeyBlock privateKeyBlock = new KMIPKeyBlock(null, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(4, k.getUUID(), privateKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}
				if (((dbKeyFormat == 5) || (dbKeyFormat == 3))
						&& (requestedKeyFormatType.intValue() == 11)) {
					try {
						debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
						KMIPTransparentKeyMaterial transformedBytes = crypto.produceTransparentKey(keyEncoded);
						debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");
						KMIPKeyBlock publicKeyBlock = new KMIPKeyBlock(null, transformedBytes, 4,
								((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(),
								new KMIPAttribute[0]);
						return new KMIPKey(3, k.getUUID(), publicKeyBlock);
					} catch (InvalidKeyException ike) {
						debug.trace("kmipserver", CLASS_NAME, METHOD, ike);
						String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
						throw new KMIPException(16, "Can not convert to " + requestedType + " format");
					}
				}
				
				// only PKCS#8 -> PKCS#12 remains
				if ((dbKeyFormat != 4) || 
						(requestedKeyFormatType.intValue() != 22)) {
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				}
				try {
					KLMUserSession usrSession = fillInKMIPUserSession(context);
					// The object is re-read by UUID under the caller's session before the
					// certificate chain and links are resolved, so access follows that session.
					tklmobject = service.get(tklmobject.getUUID(), usrSession);
					List<X509Certificate> certlist = service.getCertChain(tklmobject, usrSession);
					SecretData keyPass = null;

					if (tklmobject.getLink() != null) {
						Iterator<IndexedAttributeValue> iter = tklmobject.getLink().getIterator();
						// The loop never breaks, so when several PKCS_12PASSWORD links exist the
						// last one wins.
						while (iter.hasNext()) {
							IndexedAttributeValue indexedAV = iter.next();
							if (((Link.LinkValue) indexedAV.getAVI()).getLinkType() == LinkType.PKCS_12PASSWORD) {
								keyPass = (SecretData) (Object) service.get(
										((Link.LinkValue) indexedAV.getAVI()).getUuidString(), usrSession);
							}
						}
					}
					String alias = null;
					if (tklmobject.getPKCS12FriendlyName() != null) {
						alias = tklmobject.getPKCS12FriendlyName();
					}
					// A fixed alias is used when the object has no PKCS#12 friendly name.
					if (alias == null) {
						alias = "alias";
					}

					Key key1 = crypto.deduceKey(keyEncoded);
					if(key1 instanceof PrivateKey){
					PrivateKey privKey = (PrivateKey) key1;
					debug.trace("kmipserver", CLASS_NAME, METHOD, "attempting key transformation");
					byte[] transformedKeyMaterial;
							transformedKeyMaterial = crypto.pkcs12Encode(privKey,
									certlist.toArray(new X509Certificate[certlist.size()]), alias,
									new String(keyPass.getKeyPasswordAsBytes()).toCharArray());
					
					debug.trace("kmipserver", CLASS_NAME, METHOD, "survived key transformation");
					// A PKCS#12 block is built without algorithm or length, since the container
					// carries its own key and chain.
					KMIPKeyBlock privateKeyBlock = new KMIPKeyBlock(22, transformedKeyMaterial, null, null,
							new KMIPAttribute[0]);
					
					return new KMIPKey(4, k.getUUID(), privateKeyBlock);
					}
				} catch (KLMException e) {
					debug.trace("kmipserver", CLASS_NAME, METHOD, e);
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				} catch (InvalidKeySpecException e) {
					debug.trace("kmipserver", CLASS_NAME, METHOD, e);
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				} catch (NoSuchAlgorithmException e) {
					debug.trace("kmipserver", CLASS_NAME, METHOD, e);
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				} catch (NoSuchProviderException e) {
					debug.trace("kmipserver", CLASS_NAME, METHOD, e);
					String requestedType = KeyFormat.values()[requestedKeyFormatType].toString();
					throw new KMIPException(16, "Can not convert to " + requestedType + " format");
				} 
			}

			KMIPKeyBlock keyBlock = new KMIPKeyBlock(requestedKeyFormatType.intValue(), keyEncoded, ca,
					((Length.LengthValue) (Object) k.getLength2().getValue()).getValue(), new KMIPAttribute[0]);
			return new KMIPKey(objectType, k.getUUID(), keyBlock);

		case 6: // template
			String otString = Utilities.getObjectTypeAsString(objectType);
			String uuid = tklmobject.getUUID();
			// A template without a UUID cannot be returned and is reported as code 256.
			if (uuid == null) {
				debug.trace("kmipserver", CLASS_NAME, METHOD, "Error: " + otString + " does not have a UUID");
				throw new KMIPException(256, tpr.getString("CTGKM1520E"));
			}
			ArrayList<Attribute> klmattr = getObjectAttributes(tklmobject);
			// Attributes are converted for the protocol version negotiated in this session
			// context.
			ArrayList<KMIPAttribute> kmipattr = AttributeUtilities.convertToKMIPAttributes(klmattr, true,
					getVersion(context));
			return new KMIPTemplate(uuid, kmipattr);

		case 7: // secret data
			SecretData secretData = (SecretData) (Object) tklmobject;
			int secretDataType = secretData.getType();
			byte[] secretDataEncoded = null;

			if (secretData.getKeyMaterial() != null) {
				secretDataEncoded = secretData.getKeyMaterial().getEncoded();
			}
			String cryptoAlgo = getCryptographicAlgorithmForSecretData(tklmobject);
			// For OneTimePad secret data the material is withheld, and the block is sent with null
			// bytes.
			if (cryptoAlgo.equalsIgnoreCase("OneTimePad")) {
				secretDataEncoded = null;
			}

			// Secret data is always returned as format 2 (opaque), whatever format was requested.
			KMIPKeyBlock secretBlock = new KMIPKeyBlock(2, secretDataEncoded, null, null,
					new KMIPAttribute[0]);
			return new KMIPSecretData(secretData.getUUID(), secretDataType, secretBlock);

		case 8: // opaque object
			OpaqueObject opaqueObj = (OpaqueObject) (Object) tklmobject;

			return new KMIPOpaqueObject(opaqueObj.getUUID(), opaqueObj.getOpaqueDataType(),
					opaqueObj.getOpaqueData());

		// Object types with no case here, including 5, are rejected with code 8.
		default:
			throw new KMIPException(8, tpr.getString("CTGKM1507E"));
		}
	}
	
	
}
