package com.ibm.tklm.common.util;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

/** 
 * Fips Processing Option
 *
 */

public class FipsOption {

  // PUBLIC

    /**
     * Returns the FIPS provider name if FIPS is on, otherwise the given name
     * or the configured provider name when none is given
     * @param in Provider String
     * @return Provider Name
     */ 
    static public String Provider(String in){
        // option is built at class load, so FIPS mode and provider setup are decided once per JVM.
        // Later configuration changes are not seen.
        return option.ProviderName(in);
    }

    /**
     * Returns the FIPS provider name if FIPS is on, otherwise the configured provider name
     * @return Configured Provider Name
     */ 
    static public String ProviderDefault() {
        return option.ProviderName(null);
    }

  // PRIVATE CLASS

    /**
     *  Query System for Provider
     * 
     */
    static private class FipsConfig {
  
      // Private Data Members of Class
      private String className = FipsOption.class.getName();
      private KMSDebug debug = KMSDebug.getInstance();

      // preserve current FIPS mode setting 
      boolean FIPS = false;

      /**
       * Constructor of Fips Config Manager
       */
      FipsConfig(){
          SetupFips(isFipsModeRequested());
      }

      /**
       * Get configured provider for a given FIPS invocation mode  
       * @param in requested provider name, may be null
       * @return a String of the provide name
       */
      String ProviderName(String in){
          // FIPS mode overrides the requested name. Otherwise the given name wins, and null falls
          // back to the configured provider.
          return FIPS ? TKLMUtil.getConfiguredJCEFipsProvider() : null == in ? TKLMUtil.getConfiguredJCEProvider() : in;
      }

 
      /**
       * Check to determine if FIPS mode is requested.
       * Only the configuration value ON requests FIPS mode.
       * @return requisition status
       */  
      private boolean isFipsModeRequested() {
          try {
               Config config = Config.getInstance();
               // Case-insensitive, so "on" also requests FIPS. A missing value compares false.
               if("ON".equalsIgnoreCase((String)config.get("fips"))){
                   debug.trace("klmapi",className,
                               "isFipsModeRequested()","FIPS requested.");
                   return true;
               } else {
                   return false;
               }
          } catch (KLMException ex) {
                   debug.trace("klmapi",className,
                               "isFipsModeRequested()",ex);
                  // If configuration cannot be read, FIPS is off.
                  return false;
          }
      }

      /**
       * Select the appropriate libraries based on FIPS mode setting
       * @param do_fips
       */
  
      private void SetupFips(boolean do_fips) {
          if(do_fips){
              debug.trace("klmapi",className,
                         "SetupFips()","using FIPS mode.");
              // FIPS is set only after the provider lookup returns, so an exception here leaves it
              // false.
              String providerName = TKLMUtil.getConfiguredJCEFipsProvider();
              TKLMUtil.getProvider(providerName);
              FIPS = true;
          } else {
              // Only the non-FIPS path calls addProvider.
              TKLMUtil.addProvider(TKLMUtil.getConfiguredJCEProvider());
              debug.trace("klmapi",className,
                          "SetupFips()","FIPS is not required.");
          }
      }
    }

    private static FipsConfig option = new FipsConfig();

}
