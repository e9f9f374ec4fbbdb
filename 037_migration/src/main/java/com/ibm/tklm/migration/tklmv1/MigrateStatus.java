package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The MigrateStatus class parses the migration status file.
 */
public class MigrateStatus extends Config {

	/**
	 * This is one shared instance, but every getInstance call reloads it from disk. A value set
	 * with replace and not yet written is lost at the next getInstance or getBoolean.
	 */
	private static MigrateStatus theInstance = null;

	private final static String MIGRATE_STATUS_FILE = "migration"
			+ File.separator + "migratestatus.properties";

	/**
	 * This is fixed when the instance is built. For example, root "/opt/tklm" gives
	 * "/opt/tklm/migration/migratestatus.properties".
	 */
	String configFile = MigrateUtil.TKLMV2_ROOT + File.separator
			+ MIGRATE_STATUS_FILE;

	private Properties properties = null;
	
	/**
	 * Flag values are stored as strings. Only "true", in any case, marks a step done. A missing
	 * key or any other value means not done.
	 */
	public final static String MIGRATE_SCHEMA = "migrate.schema";
	
	public final static String MIGRATE_DATA = "migrate.data";
	
	public final static String MIGRATE_USERKEYSTORE = "migrate.userkeystore";

	public final static String MIGRATE_TRUSTSTORE = "migrate.truststore";
	
	public final static String MIGRATE_TKLMKEYSTORE = "migrate.tklmkeystore";
	
	public final static String MIGRATE_AUDITLOGS = "migrate.auditlogs";
	
	public final static String MIGRATE_CONFFILES = "migrate.configfiles";
		
	public final static String MIGRATE_INSTANCE = "migrate.instance";
		
	public final static String MIGRATE_DB = "migrate.db";

	public final static String MIGRATE_DROPINSTANCE = "migrate.dropinstance";

	public final static String MIGRATE_CREATEINSTANCE = "migrate.createinstance";
	
	public final static String MIGRATE_CATALOGDB= "migrate.catalogdb";

	public final static String MIGRATE_SETSERVCONFIG = "migrate.setservconfig";	
	
	public final static String MIGRATE_PREMIGRATE = "migrate.premigrate";
	
	public final static String MIGRATE_REMOVEDDS = "migrate.removedds";
	
	/**
	 * A Boolean flag, MIGRATE_REMOVEDWAR, indicates if the migration of
	 * removing the TKLMv1 webApps is completed.
	 */
	public final static String MIGRATE_REMOVEDWAR = "migrate.removedwar";
	
	/**
	 * A Boolean flag, MIGRATE_REMOVEDUI, indicates if the removal of
	 * the TKLMv1 UI is completed.
	 */
	public final static String MIGRATE_REMOVEDUI = "migrate.removedui";	
	
	/**
	 * A Boolean flag, MIGRATE_REMOVEDFILES, indicates if the migration of
	 * removal of the unwanted files/folders from the TIP_V1 installation is completed.
	 */
	public final static String MIGRATE_REMOVEDFILES = "migrate.removefiles";	

	/**
	 * A Boolean flag, MIGRATE_POSTMIGRATION_TASKS, indicates if the migration of
	 * post migration tasks is completed.
	 */
	public final static String MIGRATE_POSTMIGRATION_TASKS = "migrate.postmigrationtasks";
	
	private MigrateStatus() {
		properties = new Properties();
	}

	/**
	 * Returns the migration status instance, reloaded from the status file.
	 * 
	 * @return The MigrateStatus instance.
	 * 
	 */
	public static MigrateStatus getInstance() throws KLMException {
		// The status file must exist. A missing file throws KLMException from load, so getBoolean
		// fails instead of returning false.
		if (theInstance == null) {
			theInstance = new MigrateStatus();
		}
		/*
		 * Make sure to reload, as the migration status can be updated.
		 */
		theInstance.init();
		return theInstance;
	}

	/**
	 * This method reloads the configuration
	 * 
	 * @exception KLMException if there is an error reloading the configuration
	 */
	@Override
	public void reload() throws KLMException {
		load();
	}

	private synchronized void load() throws KLMException {
		synchronized (properties) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(configFile);
				// Clearing happens only after the file opened, so keys removed from the file also
				// disappear from memory after a reload.
				properties.clear();
				properties.load(fis);
			} catch (FileNotFoundException e) {
				throw new KLMException(e);
			} catch (IOException e) {
				throw new KLMException(e);
			} finally {
				// A close failure is ignored because the properties have already been read.
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	@Override
	public void add(String key, Object value) throws KLMException {
		throw new UnsupportedOperationException();

	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	@Override
	public void delete(String key) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * This method returns the value for the specified property.
	 * 
	 * @param key
	 *            The property for which the value is being returned
	 * @exception KLMException
	 *                if there is an error obtaining the property.
	 * @return The value for the specified property.
	 */
	public Object get(String key) throws KLMException {		
		// This returns the raw value. Properties.load stores only strings, which is why callers
		// cast to String.
		return properties.get(key);
	}

	/**
	 * This method returns the entire set of keys and values from the
	 * status file as a copy in a Hashtable.
	 * 
	 * @return Hashtable The set of keys and values for the status file.
	 */
	public Hashtable get() {		
		// A copy is returned, so changes to it never reach the in-memory status or the file.
		return new Hashtable<>(properties);
	}

	/**
	 * This method reloads the migration status from the status file.
	 * 
	 * @exception KLMException
	 *                if there is an error reading the status file.
	 */
	public synchronized void init() throws KLMException {
		reload();
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	@Override
	public void init(String configFile) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * A method to list the values of the in-memory migration status.
	 * 
	 * @return Enumeration The values of this object
	 */
	public Enumeration list() {
		return properties.elements();
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public void load(File configFile) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * For example, "TRUE" gives true, while "yes" and an absent key give false. Each call rereads
	 * the file.
	 */
	public static boolean getBoolean(String key) throws KLMException {
		String s = (String) getInstance().get(key);
		if (s == null){
			return false;
		}
		else{
			return (s.equalsIgnoreCase("true"));
		}
	}
	
	public static String getString(String key) throws KLMException {
		return (String) getInstance().get(key);

	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public void load(InputStream stream) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public void merge(File configFile) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public void merge(InputStream stream) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The method sets the value of a property.
	 * 
	 * @param name
	 *            The property to be set
	 * @param newValue
	 *            The new value of the property.
	 * @exception KLMException
	 *                if there is an error replacing the property
	 */
	public void replace(String name, Object newValue) throws KLMException {
		// This changes memory only; write() must follow for the change to persist. A value that is
		// not a String throws ClassCastException.
		properties.setProperty(name, (String) newValue);
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public void shutdown() throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public void sync() throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public void sync(Hashtable o) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The method, write, writes the values in the configuration to the given
	 * file
	 * 
	 * @param configFile
	 *            The location where the configuration file should be written.
	 * @exception KLMException
	 *                if an error occurs in writing the configuration to file.
	 */
	public void write(String configFile) throws KLMException {
		File file = new File(configFile);
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates the file, and store then writes every property. The
			// whole file is replaced, with a timestamp comment line and none of the earlier
			// comments.
			fos = new FileOutputStream(file);
			properties.store(fos, null);
		} catch (FileNotFoundException e) {
			throw new KLMException(e);
		} catch (IOException e) {
			throw new KLMException(e);
		} finally {
			if (fos != null) {
				try {
					// Flush and close errors are ignored, so a failure at this point is not
					// reported to the caller.
					fos.flush();
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The method, write, uses the current location of the status file to
	 * write the current migration status
	 * 
	 * @exception KLMException
	 *                if an error occurs in writing the configuration to file.
	 */
	@Override
	public void write() throws KLMException {
		write(configFile);
	}
}
