/*
 * Declares one operation, refreshAll(), which may throw any Exception.
 */
package com.ibm.tklm.common.keystore;

public interface TKLMSSLInterface {
	
	public void refreshAll() throws Exception;

}
