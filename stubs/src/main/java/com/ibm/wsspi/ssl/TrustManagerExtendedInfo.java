// Stand-in for the application server's SSL extension point: a trust manager that the server
// hands its SSL configuration and custom properties before use.
package com.ibm.wsspi.ssl;

import java.util.Map;
import java.util.Properties;

public interface TrustManagerExtendedInfo {

	void setExtendedInfo(Map info);

	void setCustomProperties(Properties customProperties);

	void setSSLConfig(Properties sslConfig);
}
