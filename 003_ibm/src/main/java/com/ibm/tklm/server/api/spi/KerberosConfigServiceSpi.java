/*
 * Declares the Kerberos settings service for a user session. It can configure realm, KDC, keytab
 * path, principal and password, remove an entry by realm and KDC, and read the current settings
 * back as a string map.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMUserSession;

import java.util.HashMap;

public interface KerberosConfigServiceSpi {

	void configureKerberos(KLMUserSession httpSessionId, String realm_input, String KDC_input, String keytab_path, String principal, String password_input) throws KLMException;

	void removeKerberosConfiguration(KLMUserSession httpSessionId, String realm, String kdc) throws KLMException;

	HashMap<String, String> getKerberosConfiguration(KLMUserSession httpSessionId) throws KLMException;

}
