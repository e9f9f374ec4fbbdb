package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.mbeanclient.ConfigService;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.Collection;
import java.util.Iterator;

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private boolean shouldDisplaySecretTags;
	private String wwnInHex = null;

	/**
	 * Updates the certificate metadata in the database, and the metadata of the keys
	 * stored under the certificate's alias.
	 * 
	 * @param UUID  - UUID of the certificate to update
	 * @param certTemplate  - fields to be updated
	 * @throws KLMException 
	 */
	private void updateCert(String UUID, KLMCertificate certTemplate) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "updateCertificate", new Object[] { UUID });

		if (UUID == null || certTemplate == null) {
			throw new KLMException(pr.getString("CTGKM0541E"));
		}
		try {			
			// The template is written to the trace only when secret tags may be shown; otherwise
			// it is masked.
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, "updateCertificate", "uuid=" + UUID + ", fields to be updated:" + certTemplate);
			} else {
				debug.trace("klmapi", CLASS_NAME, "updateCertificate", "uuid=" + UUID + ", fields to be updated:******");
			}
			
			APIUtil.getDataStore().updateCertificateMeta(UUID, certTemplate);			
			
			DataStoreLocal dataStore = APIUtil.getDataStore();
			
			Collection<KLMKey> klmKeyCol = null;
			
			// The certificate is read back after the update, so the keystore name and alias used
			// for the key search are the updated ones.
			KLMCertificate certThis = searchCertificate(UUID);
			
			klmKeyCol = dataStore.searchKeysInKeyStore(certThis.getKeyStoreName(), certThis.getAlias(), -1);
			
			Iterator<KLMKey> it = klmKeyCol.iterator();
			
			while (it.hasNext()) {
				KLMKey temp = it.next();
				String uuid = temp.getUUID();
				KLMKey keyTmpl = new KLMKey();
				keyTmpl.merge(certTemplate);
				
				keyTmpl.setDeviceType(certTemplate.getDeviceType());
				// Each key keeps its own stored version rather than any version taken from the
				// certificate template.
				keyTmpl.setVersion(temp.getVersion());
				dataStore.updateKeyMeta(uuid, keyTmpl);
			}
			
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "updateCertificate", ex);
			// The error is rethrown after tracing, so no exit trace is written on failure.
			throw ex;
		}
		debug.exit("klmapi", CLASS_NAME, "updateCertificate");
	}	
	
	/**
	 * Method to import the certificate to database
	 * 
	 * @param user
	 * @param certFile
	 * @param fileFormat
	 * @param certTemplate
	 * @param certAddress
	 * @param applicationName
	 * @return
	 * @throws KLMException
	 */
	@Override
	public KLMCertificate importCert(final KLMUserSession user,
			String certFile, String fileFormat, KLMCertificate certTemplate,
			KLMKeyStore certAddress, String applicationName) throws KLMException {

		debug.entry("klmapi", CLASS_NAME, "importCert");

		ConfigService configService = ConfigService.getInstance();
		String keyStoreName = (String) configService.getConfigEntry("config.keystore.name");
		
		String certUUID = importCertificate(user, certFile, fileFormat, certTemplate,
				certAddress, applicationName);

		// The certificate is looked up in the configured keystore, not in certAddress.
		KLMCertificate klmCert = APIUtil.getDataStore().lookupCertificateByUUID(certUUID, keyStoreName);
		
		debug.trace("klmapi", CLASS_NAME, "importCert", "Certificate created with UUID : " 
		+ klmCert.getUUID() + "\t Alias : " + klmCert.getAlias() );
				
		//For point-to-many-keys devices, put the WWN as SAN value in the returned cert
		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		// Only devices of the P2P_TO_MANY_KEYS base family get the WWN as SAN. The comparison is
		// against the enum ordinal, so it depends on the order of that enum.
		if ( dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()){
			if(wwnInHex == null){
				throw new KLMException("CTGKM3252E", new Object[] { pr.getString("CTGKM3252E")}, null);
			}
			klmCert.setSubjectAlternativeName(wwnInHex);
			// Cleared after one use so that a later point-to-many-keys import cannot reuse this
			// WWN and must supply its own, or fail with CTGKM3252E.
			wwnInHex = null;
		}
		
		debug.exit("klmapi", CLASS_NAME, "importCert");

		return klmCert;
	}	

}
