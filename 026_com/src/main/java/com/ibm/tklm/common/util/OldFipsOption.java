package com.ibm.tklm.common.util;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

/**
 * The "fips" setting is read once, when this class initializes. Later configuration changes have
 * no effect for the life of the class.
 */
public class OldFipsOption {
	public static String Provider(String in) {
		return option.ProviderName(in);
	}
	public static String ProviderDefault() {
		return option.ProviderName(null);
	}

	/**
	 * Holds the FIPS setting, read once from the configuration.
	 */	
	private static FipsConfig option = new FipsConfig();
	private static class FipsConfig {
		private String className = OldFipsOption.class.getName();
		private  KMSDebug debug = KMSDebug.getInstance();
		boolean FIPS = false;

		/**
		 * Default constructor. 
		 */
		FipsConfig() {
			// The provider is registered here, so the first call to Provider or ProviderDefault
			// triggers that registration.
			SetupFips(isFipsModeRequested());
		}

		/**
		 * FIPS mode, when enabled, allows only "IBMJCEFIPS" 
		 * @param in the provider requested by the caller, may be null
		 * @return IBMJCEFIPS if FIPS is enabled, else the "in" value, or IBMJCE if "in" is null. 
		 */
		String ProviderName(String in) {
			// With FIPS on, the requested name is ignored. With FIPS off, Provider("X") returns
			// "X", and a null request falls back to the default name.
			return FIPS ? "IBMJCEFIPS" : ( null == in ? "IBMJCE" : in);
		}

		/**
		 * Checks the configuration file for FIPS settings.
		 * 
		 * @return boolean  
		 */
		private boolean isFipsModeRequested() {
			// Any value other than "ON" in any case, a missing key or a KLMException from the
			// configuration leaves FIPS off.
			try {
				Config config = Config.getInstance();
				// if the value is anything except ON; then FIPS is false
				if (!  ("ON".equalsIgnoreCase( (String) config.get("fips")  ) )  )
		           return false;
				debug.trace("klmapi", className, "isFipsModeRequested()", "FIPS requested."); 
				return true;
			} catch (KLMException ex) {
				debug.trace("klmapi", className, "isFipsModeRequested()", ex); 
				return false;
			}
		}    

		private void SetupFips(boolean do_fips) {
			if (do_fips) {
				debug.trace("klmapi", className, "SetupFips()", "using FIPS mode."); 
				String providerName = "IBMJCEFIPS";

				// Registration happens before FIPS is set to true, so ProviderName only returns
				// the FIPS name once addProvider has returned.
				TKLMUtil.addProvider(providerName);
				TKLMUtil.getProvider(providerName);

				FIPS = true;
			}
			else
				debug.trace("klmapi", className, "SetupFips()",  "FIPS is not required."); 		
		}    


	}
}
