/*
 * Holds the data store settings as one lazily created, process-wide Properties object. The
 * settings are loaded from a fixed file path, changed in memory through replace and saved only
 * when write is called. Creation is synchronized on the class and all other access on the
 * instance.
 */
package com.ibm.tklm.server.db;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.util.TKLMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings of the data store, kept in datastore.properties in the config folder under
 * TKLMUtil.getConfigLocation(). The file is read on first use and again on reload().
 */
public class DataStoreConfig {

	private static final String CLASS_NAME = DataStoreConfig.class.getName();
	private static final String DATASTORE_PROP_FILE_NAME = "datastore.properties";
	private static final KMSDebug debug = KMSDebug.getDebug();

	private static DataStoreConfig theInstance = null;

	private Properties properties = new Properties();

	private DataStoreConfig() {
	}

	public static synchronized DataStoreConfig getInstance() throws TklmDataStoreException {
		// The instance is published only after a successful first reload, so a failed read leaves
		// it null and the next call tries again.
		if (theInstance == null) {
			DataStoreConfig config = new DataStoreConfig();
			config.reload();
			theInstance = config;
		}
		return theInstance;
	}

	private File getFile() throws TklmDataStoreException {
		try {
			// Any failure to resolve the config location, checked or not, becomes a
			// TklmDataStoreException.
			return new File(TKLMUtil.getConfigLocation() + File.separator + "config" + File.separator
					+ DATASTORE_PROP_FILE_NAME);
		} catch (Exception e) {
			throw new TklmDataStoreException(e);
		}
	}

	/**
	 * Reads the file again. A missing file leaves no settings, so get returns null.
	 */
	public synchronized void reload() throws TklmDataStoreException {
		final String methodName = "reload()";
		// Loading into a fresh object and swapping it in at the end means a read error keeps the
		// previous settings intact.
		Properties newProperties = new Properties();
		File file = getFile();
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				newProperties.load(in);
			} catch (IOException e) {
				debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
				throw new TklmDataStoreException(e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		properties = newProperties;
	}

	public synchronized Object get(String item) throws TklmDataStoreException {
		// The answer is the String value or null; callers receive it typed as Object.
		return properties.getProperty(item);
	}

	public synchronized void replace(String item, String value) throws TklmDataStoreException {
		// Changes stay in memory until write, and a later reload discards unsaved changes.
		properties.setProperty(item, value);
	}

	/**
	 * Stores the settings in the file.
	 */
	public synchronized void write() throws TklmDataStoreException {
		final String methodName = "write()";
		OutputStream out = null;
		try {
			// The file is overwritten, or created, as a whole from the in-memory settings.
			out = new FileOutputStream(getFile());
			properties.store(out, null);
		} catch (IOException e) {
			debug.trace("klmstoreapi", CLASS_NAME, methodName, e);
			throw new TklmDataStoreException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
