/*
 * Drives a migration from an EKM source to an SKLM_V30 target, building on the V27 EKM handler. It
 * reports the table restore order, the tables to skip, the master tables and the version names. It
 * also merges EKM configuration into the SKLM properties file. The constructor reads the agent
 * listener port from configuration, and migrateSKLMConfigData later writes that port into the SKLM
 * file.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.common.Constants;
import com.ibm.sklm.server.migrate.v2v.ekmv21v26.MigrationHandlerEKMV21_V27;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.FileOutputStream;
import java.util.Properties;

public class MigrationHandlerEKMV21_V30 extends MigrationHandlerEKMV21_V27 {

	@SuppressWarnings("unused")
    KMSDebug debug = KMSDebug.getInstance();
	
	public static String tklmTargetVersion = "SKLM_V30";
	public static String tklmSourceVersion = "EKM";

	private String agentPort = null;

	/**
	 * Each constant name must match a table name exactly, because skipTable compares them through
	 * name().
	 */
	protected static enum SKIP_TABLES {
		KMT_BACKUP, KMT_CLIENT, KMT_KEYSTR, KMT_CLIENT_KEY_CERT_LIST, KMT_DEVAUDIT, KMT_TEMPL, KMT_METADATA, KMT_DEVICE_TYPE,
		KMT_KMIP_ATTR_APPINFO, KMT_KMIP_ATTR_CERTISSUER, KMT_KMIP_ATTR_CERTSUBJECT, KMT_KMIP_ATTR_CRYPTOPARAMS,
		KMT_KMIP_ATTR_CUSTOM, KMT_KMIP_ATTR_DIGEST, KMT_KMIP_ATTR_LINK, KMT_KMIP_ATTR_NAME,
		KMT_KMIP_ATTR_ALTERNATIVE_NAME, KMT_KMIP_ATTR_OBJECTGROUP, KMT_KMIP_GLOBAL_NAMES, KMT_KMIP_OBJECT_OPAQUE,
		KMT_KMIP_OBJECT_SECRET_DATA, KMT_KMIP_OBJECT_TEMPLATE, KMT_KMIP_OBJECT_TEMPLATE_BODY, KMT_LICENSE,
		KMT_MACHINE, KMT_MACHINE_DEVICE, KMT_NOTIFICATIONS, KMT_NOTIFICATION_POLICY, KMT_OBJECT,
		KMT_OBJECT_CLIENT_RN, KMT_KMIP_CLIENT_ENCRYPT_DECRYPT, KMT_KEY_GROUPS, KMT_KEY_GROUP_MEMBERS,
		KMT_CFGT_INSTDETAILS, KMT_ALIAS_HANDLE, KMT_EXPORT_KEYGROUP_SUMMARY, KMT_CONFLICT_CHANGES, KMT_MM_INSTANCE,
		KMT_MM_INSTANCE_STATUS, KMT_MM_AGENT_TRUSTSTORE, KMT_MASTER_KEY_MGMT, KMT_DEVICE_TYPE_MASTER_KEY,
		KMT_CLIENT_POLICY, KMT_CLIENT_POLICY_ACCESS, KMT_CLIENT_USERS
	};
	

	/**
	 * Any configuration failure is printed and rethrown as a KLMException, so no handler is built
	 * without trying to read the port.
	 */
	public MigrationHandlerEKMV21_V30() throws KLMException {
		System.out.println("Constructing MigrationHandler for EKMV21_V30");
		Config config = null;
		try {

			config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
			config.init();
			agentPort = (String) config.get("AgentListener.ssl.port");
			System.out.println("Agent Port is : "+agentPort);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new KLMException(ex.getMessage());
		}

	}

	public String[] getVersionSpecificRestoreTablesOrder() {
		return sequenceOfRestorev30;
	}

	/**
	 * Linear, case-sensitive scan; "kmt_client" would not be skipped.
	 */
	public boolean skipTable(String tableName) {

		SKIP_TABLES[] tbls = SKIP_TABLES.values();
		for (int i = 0; i < tbls.length; i++) {
			if (tbls[i].name().equals(tableName))
				return true;
		}

		return false;
	}

	public void migrateSKLMConfigData(String sklmFile, String tklmFile) throws KLMException {

		Properties sklmProps = loadProperties(sklmFile);
		Properties ekmProps = loadProperties(tklmFile);
		String propKey = null;
		String propDefVal = null;
		String tklmVal = null;
		String sklmVal = null;
		String keyStr[] = null;
		// Each entry has the form key=default. An EKM value wins, an existing SKLM value is kept
		// next, and the default is used last. For example, with "a=5", an EKM value of 7 gives 7,
		// and with only SKLM value 3 the result stays 3.
		for (int i = 0; i < sklmPropKeys.length; i++) {
			keyStr = sklmPropKeys[i].split("=");
			propKey = keyStr[0].trim();
			// Only the key is trimmed; any text after a second '=' is dropped from the default.
			propDefVal = keyStr[1];
			tklmVal = ekmProps.getProperty(propKey);
			sklmVal = sklmProps.getProperty(propKey);
			if (tklmVal != null)
				sklmProps.put(propKey, tklmVal);
			else if ((tklmVal == null) && sklmVal == null) {
				sklmProps.put(propKey, propDefVal);
			}

		}

		// The certificate alias is copied only when EKM defines it; otherwise the SKLM value stays
		// as it was.
		String sslCertVal = ekmProps.getProperty("config.keystore.ssl.certalias");
		if (sslCertVal != null)
			sklmProps.put("config.keystore.ssl.certalias", sslCertVal);
		
		// These three values are set unconditionally, replacing whatever the merge above produced.
		sklmProps.setProperty("config.hash.algo", "SHA-1");
		
		sklmProps.setProperty("Transport.ssl.vulnerableciphers.patterns", "_RC4_,RSA_EXPORT,_DES_");
		// Properties rejects null values, so a port missing from configuration makes this line
		// throw NullPointerException.
		sklmProps.setProperty("AgentListener.ssl.port", agentPort);
		writePropertiesToFile(sklmProps, sklmFile);
	}

	/**
	 * Overwrites the file with the given properties, wrapping any failure in a KLMException.
	 */
	private void writePropertiesToFile(Properties props, String file) throws KLMException {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			props.store(fout, "");
			fout.close();
			// Nulling the stream after a successful close keeps the finally block from closing it
			// a second time.
			fout = null;

		} catch (Exception e) {
			throw new KLMException(e);
		}

		finally {
			// Reached with a live stream only when store or close threw, so the file handle is
			// still released.
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				fout = null;
			}

		}

	}

	public String[] getMasterTableDetails() {
		return Constants.masterDataTablesFor27;
	}

	public String getSourceVersion() {

		return tklmSourceVersion;
	}

	public String getTargetVersion() {

		return tklmTargetVersion;
	}

}
