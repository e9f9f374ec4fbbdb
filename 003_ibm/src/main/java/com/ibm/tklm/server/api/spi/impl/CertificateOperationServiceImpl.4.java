package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * Certificate operations backed by the data store. The wwnInHex field carries state from one call
 * into a later importCert call on the same instance.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private Config config;
	private String wwnInHex = null;

	/**
	 * Checks if move certificate is allowed for device types.
	 */
	private void validateCertMove(KLMUserSession user, KLMCertificate cert, int deviceTypeTarget) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "validateCertMove");
		int deviceType = cert.getDeviceType();
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType devTypeSrc = dataStore.lookupDeviceType(deviceType);
		debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Source Devtype:" + devTypeSrc.getName());
		KLMDeviceType devTypeTarg = dataStore.lookupDeviceType(deviceTypeTarget);
		debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Target Devtype:" + devTypeTarg.getName());
		int baseFamily = -1;
		int devTypeInt = -1;
		if (devTypeSrc != null && devTypeTarg != null) {
			baseFamily = devTypeSrc.getBaseDeviceFamily();
			devTypeInt = devTypeSrc.getInstanceId();
			// the same device type always passes,
			// CONFLICTED device type can't be moved,
			// UNKNOWN can only move to DS8K, 3592 or SSL
			if (devTypeSrc.getInstanceId() == devTypeTarg.getInstanceId()) {
				// Moving to the same device type always passes, before any of the restrictions
				// below.
				return;
			} else if (devTypeSrc.getInstanceId() == DefaultDeviceType.CONFLICTED.ordinal()) {
				// can't move conflicted certificate device type.
				throw new KLMException("CTGKM1158E", new Object[] { cert.getAlias() });
			} else if (devTypeSrc.getInstanceId() == DefaultDeviceType.UNKNOWN.ordinal() && !(devTypeTarg.getBaseDeviceFamily() == BaseDeviceFamily.DS8K.ordinal() || devTypeTarg.getBaseDeviceFamily() == BaseDeviceFamily.TS3592.ordinal() || devTypeTarg
					.getInstanceId() == DefaultDeviceType.SSL.ordinal())) {
				// Unknown type can only be changed to DS8K or 3592 or SSL
				throw new KLMException("CTGKM1159E", new Object[] { KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName() });
			} else if (devTypeSrc.getInstanceId() == DefaultDeviceType.SSL.ordinal() || devTypeSrc.getInstanceId() == DefaultDeviceType.SSLClient.ordinal() || devTypeSrc.getInstanceId() == DefaultDeviceType.SYSLOG.ordinal()
					|| devTypeSrc.getInstanceId() == DefaultDeviceType.SPIKE.ordinal() || devTypeSrc.getInstanceId() == DefaultDeviceType.SPIKEClient.ordinal()) {
				// SSL certificate device type can not be changed
				throw new KLMException("CTGKM1152E");
			} else if (devTypeSrc.getBaseDeviceFamily() != devTypeTarg.getBaseDeviceFamily() && devTypeSrc.getInstanceId() != DefaultDeviceType.UNKNOWN.ordinal()) {
				// can't change the base device family
				throw new KLMException("CTGKM1129E");
			} else {
				// other general device type move switch logic goes here
				if (baseFamily == BaseDeviceFamily.DS8K.ordinal()) {
					// The DS8K, LTO and DS5K families need no checks beyond the ones above.
					// Families not listed here also pass, by falling through without an exception.
					return;
				} else if (baseFamily == BaseDeviceFamily.LTO.ordinal()) {
					return;
				} else if (baseFamily == BaseDeviceFamily.TS3592.ordinal()) {
					debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Validating 3592 type cert move");
					debug.trace("klmapi", CLASS_NAME, "validateCertMove", "DevType: " + devTypeSrc.toString());
					Properties devTypeProps = devTypeSrc.getExtendedProperties();

					String alias1 = null;
					String alias2 = null;

					if (devTypeProps != null && !devTypeProps.isEmpty()) {
						alias1 = devTypeProps.getProperty("drive.default.alias1");
						debug.trace("klmapi", CLASS_NAME, "validateCertMove", "drive.default.alias1:" + alias1);
						alias2 = devTypeProps.getProperty("drive.default.alias2");
						debug.trace("klmapi", CLASS_NAME, "validateCertMove", "drive.default.alias2:" + alias2);
					} else {
						debug.trace("klmapi", CLASS_NAME, "validateCertMove", "extended properties are null");
					}

					// Aliases are compared case-insensitively. A certificate named as either
					// default drive alias of the source type can't be moved.
					if (alias1 != null && alias1.equalsIgnoreCase(cert.getAlias())) {
						throw new KLMException("CTGKM1125E");
					}
					if (alias2 != null && alias2.equalsIgnoreCase(cert.getAlias())) {
						throw new KLMException("CTGKM1126E");
					}

					debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Checking number of associated devices.");
					// A 3592 certificate still referenced by any device can't be moved.
					int count = this.countDevicesReferencingCert(user, cert);
					if (count > 0) {
						debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Number of associated devices: " + count);
						throw new KLMException("CTGKM1127E");
					}

					ConfigServiceImpl configSvc = new ConfigServiceImpl();
					String uuid = cert.getUUID();
					String devName = devTypeSrc.getName();
					// The move is also blocked while the certificate takes part in a default or
					// partner rollover for the source type.
					if (configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER", uuid, devName) || configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER", uuid, devName)) {
						throw new KLMException("CTGKM1706E", new Object[] { cert.getAlias() });
					}
				} else if (baseFamily == BaseDeviceFamily.DS5K.ordinal()) {
					return;
				}
			}
		} else {
			// Reached when either device type lookup returns null. The target object is passed as
			// the message argument.
			throw new KLMException("CTGKM0630E", new Object[] { "deviceType", devTypeTarg });
		}
		debug.exit("klmapi", CLASS_NAME, "validateCertMove");
	}

	/**
	 * Update a KLMCertificate
	 * 
	 * @param UUID
	 *            UUID of the KLMCertificate to be updated
	 * @param certTemplate
	 *            The fields to be updated
	 * @throws KLMException
	 */
	private void updateCert(String UUID, KLMCertificate certTemplate, Boolean keyMaterialUpdateRequire) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "updateCertificate", new Object[] { UUID });

		if (UUID == null || certTemplate == null) {
			throw new KLMException(pr.getString("CTGKM0541E")); // CTGKM0541E
		}

		try {
			// cert to be updated
			KLMCertificate certThis = searchCertificate(UUID);

			// the template's fields are masked unless secrets may be displayed
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME, "updateCertificate", "uuid=" + UUID + ", fields to be updated:" + certTemplate);
			else
				debug.trace("klmapi", CLASS_NAME, "updateCertificate", "uuid=" + UUID + ", fields to be updated:******");

			// Unboxed here, so a null flag throws NullPointerException.
			if (keyMaterialUpdateRequire) {
				// The stored material is read back by alias and copied into the template before
				// the meta update, so that update writes it as well.
				certTemplate.setCertificateMaterial(APIUtil.getDataStore().getCertificateMaterialByAlias(certThis.getAlias()).getCertificateMaterial());
			}

			// update the certificate
			APIUtil.getDataStore().updateCertificateMeta(UUID, certTemplate);

			DataStoreLocal dataStore = APIUtil.getDataStore();
			Collection<KLMKey> klmKeyCol = null;
			klmKeyCol = dataStore.searchKeysInKeyStore(certThis.getKeyStoreName(), certThis.getAlias(), -1);

			// update key meta
			Iterator<KLMKey> it = klmKeyCol.iterator();
			while (it.hasNext()) {
				KLMKey temp = it.next();
				String uuid = temp.getUUID();
				KLMKey keyTmpl = new KLMKey();
				// Each key gets a fresh template built from the certificate fields. The device
				// type is set explicitly, and the key's own version is kept.
				keyTmpl.merge(certTemplate);
				keyTmpl.setDeviceType(certTemplate.getDeviceType());
				keyTmpl.setVersion(temp.getVersion());
				// update keyMeta
				if (keyMaterialUpdateRequire) {
					ObjectTypes keyType = (new ObjectType(new ObjectTypeValue(temp.getType()))).getObjectType();
					KLMKey[] keys = dataStore.getKeyMaterialByAlias(certThis.getAlias(), keyType);
					if (keys != null) {
						// Only the first matching key's material is used. When the lookup returns
						// null, the template carries no key material.
						keyTmpl.setKeyMaterial(keys[0].getKeyMaterial());
					}
				}
				dataStore.updateKeyMeta(uuid, keyTmpl);

			}

		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "updateCertificate", ex);
			throw ex;
		}

		debug.exit("klmapi", CLASS_NAME, "updateCertificate");

	}

	@Override
	public KLMCertificate importCert(KLMUserSession user, String certFile, String fileFormat, KLMCertificate certTemplate, KLMKeyStore certAddress, String applicationName) throws KLMException {

		debug.serviceEntry("klmapi", CLASS_NAME, "importCert");

		// Keystore name from configuration, used to look up the certificate just imported.
		String keyStoreName = (String) config.get("config.keystore.name");
		KLMCertificate klmCert = null;

		String certUUID = importCertificate(user, certFile, fileFormat, certTemplate, certAddress, applicationName);
		klmCert = APIUtil.getDataStore().lookupCertificateByUUID(certUUID, keyStoreName);
		debug.trace("klmapi", CLASS_NAME, "importCert", "Certificate created with UUID : " + klmCert.getUUID() + "\t Alias : " + klmCert.getAlias());

		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		if (dType.getBaseDeviceFamily() == BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
			// P2P_TO_MANY_KEYS usage needs a WWN set before this call. The certificate is already
			// imported and looked up by this point, so this throw comes after the import.
			if (wwnInHex == null) {
				throw new KLMException("CTGKM3252E", new Object[] { pr.getString("CTGKM3252E") }, null);
			} else {
				klmCert.setSubjectAlternativeName(wwnInHex);
				// Cleared so each WWN value is applied to only one imported certificate.
				wwnInHex = null;
			}
		}

		debug.serviceExit("klmapi", CLASS_NAME, "importCert");
		return klmCert;

	} // importCert

}
