/*
 * Lazily creates and caches shared debug, configuration and audit helpers whose settings come from
 * the location in the KMIPConfigProperties system property. getAudit loads the configuration first
 * and then hands it to the audit instance, while getDebug only refreshes the cached location
 * before fetching its logger.
 */
package com.ibm.tklm.common.util.credvault;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.BaseTKLMUtil;

public class CredVaultUtil extends BaseTKLMUtil {
	
	public static String KMIP_CONFIG_PROPERTIES = null;
	public static final String WAS_HOME = "WAS_HOME";

	private static KMSDebug debug = null;	
	private static Config config = null;
	
	static {
		// Points the inherited logs base directory at the working directory when the class loads.
		LOGS_BASE_DIR = ".";
	}
	
	public static String getConfigLocation() throws Exception {
		String was_home =System.getenv(WAS_HOME);
		
		if (was_home == null){}
		KMIP_CONFIG_PROPERTIES = System.getProperty("KMIPConfigProperties");
		// Reads the property again rather than returning the field, and the result is null when
		// the property is unset.
		return System.getProperty("KMIPConfigProperties");
	}
	
	public static KMSDebug getDebug() {
		if (debug == null) {
			try {
				getConfigLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			debug = KMSDebug.getInstance("com.ibm.tklm.common.config.CredVaultConfigImpl");
		}

		return debug;
	}
	
	public static Audit getAudit() {
		if (audit == null) {
			getConfig();
			audit = Audit.getInstance();
			if (audit != null) {
				try {
					audit.init(config);
				} catch (Exception ex) {

				}
			}
		}

		return audit;
	}

	private static void getConfig() {
		if (config == null) {
			try {
				config = Config.getInstance("com.ibm.tklm.common.config.CredVaultConfigImpl");
				config.init(CredVaultUtil.getConfigLocation());
			} catch (Exception ex) {

			}
		}
	}
	
}
