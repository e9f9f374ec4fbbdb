// Stand-in for the application server's configuration service factory. This process has no cell
// configuration repository to serve, so no configuration service is registered and creating one
// fails with an AdminException that names the requested location.
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Properties;

public class ConfigServiceFactory {

	private ConfigServiceFactory() {
	}

	/**
	 * The registered configuration service; none is registered in this process.
	 */
	public static ConfigService getConfigService() {
		return null;
	}

	public static ConfigService createConfigService(boolean setAsDefault, Properties properties)
			throws AdminException {
		String location = properties == null ? null : properties.getProperty("location");
		throw new AdminException("no configuration repository available at location " + location);
	}
}
