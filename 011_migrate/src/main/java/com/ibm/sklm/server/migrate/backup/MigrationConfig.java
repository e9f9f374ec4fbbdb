/*
 * One Properties set is kept in static state behind a singleton. getInstance loads
 * backup.properties or restore.properties, relative to the working directory, on first use.
 * getProperty reads from that set and falls back to the caller's default.
 */
package com.ibm.sklm.server.migrate.backup;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide settings for the standalone backup and restore runs, read once from a properties
 * file in the working directory.
 */
public final class MigrationConfig {

	private static MigrationConfig migrationConfig = new MigrationConfig();
	private static boolean init = false;
	public static String BACKUP_FILE_PROPERTIES = "backup.properties";
	public static String RESTORE_FILE_PROPERTIES = "restore.properties";
	private static Properties properties = new Properties();

	private MigrationConfig() {
	}

	public static MigrationConfig getInstance() {
		return getInstance(false);
	}

	/**
	 * The first successful load decides the file; later calls return the loaded settings.
	 */
	public static MigrationConfig getInstance(boolean isRestore) {
		// A failed load leaves init false, so every later call tries again, and it may read the
		// other file if isRestore differs.
		if (init == false) {
			init(isRestore ? RESTORE_FILE_PROPERTIES : BACKUP_FILE_PROPERTIES);
		}
		return migrationConfig;
	}

	private static void init(String propFile) {
		try (InputStream in = new FileInputStream(propFile)) {
			properties.load(in);
			init = true;
		} catch (Exception e) {
			// The stack trace is printed unless IS_RUNNING_IN_CONTAINER equals "true" in any case;
			// either way the error is not rethrown.
			String docker = System.getenv("IS_RUNNING_IN_CONTAINER");
			if (!("true".equalsIgnoreCase(docker))) {
				e.printStackTrace();
			}
		}
	}

	public String getProperty(String key, String defaultValue) {
		String value = properties.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		// Values are trimmed, so "  8080 " comes back as "8080", while a default is returned as
		// given.
		return value.trim();
	}
}
