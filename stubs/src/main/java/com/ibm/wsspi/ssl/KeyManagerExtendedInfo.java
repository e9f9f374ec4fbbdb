// Stand-in for the application server's SSL extension point: a key manager that the server
// hands its SSL configuration, key store, aliases and default key manager before use.
package com.ibm.wsspi.ssl;

import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.X509KeyManager;

public interface KeyManagerExtendedInfo {

	void setCustomProperties(Properties customProperties);

	void setSSLConfig(Properties sslConfig);

	void setDefaultX509KeyManager(X509KeyManager defaultX509KeyManager);

	void setKeyStore(KeyStore keyStore);

	void setKeyStoreClientAlias(String alias);

	void setKeyStoreServerAlias(String alias);
}
