// Stand-in for the application server's configuration service factory. The local repository
// holds the cell's authorization table only, read from the file that the system property
// config.authorization.file names; without it there is no repository, and creating a
// configuration service fails with an AdminException that names the requested location.
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Properties;

public class ConfigServiceFactory {

	private static ConfigService defaultService;

	private ConfigServiceFactory() {
	}

	/**
	 * The registered configuration service, null until one is created as the default.
	 */
	public static ConfigService getConfigService() {
		return defaultService;
	}

	public static ConfigService createConfigService(boolean setAsDefault, Properties properties)
			throws AdminException {
		String location = properties == null ? null : properties.getProperty("location");
		String file = System.getProperty("config.authorization.file");
		if (!"local".equals(location) || file == null) {
			throw new AdminException("no configuration repository available at location " + location);
		}
		ConfigService service = new LocalConfigService(file);
		if (setAsDefault) {
			defaultService = service;
		}
		return service;
	}
}
