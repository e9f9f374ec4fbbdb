/*
 * Copies the v1 configuration file into the v2 configuration file, skipping a fixed list of keys
 * and capping two transport timeouts at 120. It then copies the DB2 backup directory entry, if one
 * is set, from the v1 datastore properties to the v2 ones. Finally it sets the
 * "migrate.configfiles" flag in MigrateStatus and renames the v1 file to its saved name. When that
 * flag is already true, migrate() only logs and returns, so a rerun leaves both files as they are.
 * Every failure is written to the migrate log and reaches the caller as a KLMException.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.OEMVendorProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Config-file step of the v1 migration, run through the Migrate interface: migrate() does the
 * work, and updateProgress() records its completion.
 */
public class MigrateConfigFiles implements Migrate {

    private static final KMSDebug debug = KMSDebug.getDebug();
    private static final String className = MigrateConfigFiles.class.getName();

    /**
     * Supplies the v1 config file name, its saved name and the v1 datastore properties; read by
     * migrate() and passed to renameConfigFile().
     */
    public MigrationProps v1MigrationProps = null;
    /**
     * Supplies the v2 config file name, its loaded config props and the v2 datastore properties
     * that receive the migrated values.
     */
    public MigrationProps v2MigrationProps = null;
    /**
     * Shared lookup for the CTGKS message texts that go to the migrate log and into exception
     * messages.
     */
    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

    public MigrateConfigFiles(MigrationProps v1MigrationProps,
                              MigrationProps v2MigrationProps) {
        this.v1MigrationProps = v1MigrationProps;
        this.v2MigrationProps = v2MigrationProps;
    }

    /**
     * Copies the v1 configuration properties and the database backup directory
     * into the v2 configuration files.
     *
     * @throws KLMException
     */
    @Override
    public void migrate() throws KLMException {
        String methodName = "migrate";

        debug.entry("migrate", className, methodName);
        try {
            // The completion flag makes the step run once: it is set only near the end of a run
            // that got past the property copy.
            boolean cfg_migrated = MigrateStatus
                    .getBoolean("migrate.configfiles");
            // Already migrated: logs CTGKS0202I for both the config file and datastore.properties,
            // traces its own exit and returns before any file is opened.
            if (cfg_migrated == true) {
                MigrateUtil
                        .writeMigrateLog(pr.getFormattedString("CTGKS0202I",
                                new String[] { OEMVendorProperties.config_file_name }));
                String outputstr = pr.getFormattedString("CTGKS0202I",
                        new String[] { "datastore.properties" });

                MigrateUtil.writeMigrateLog(outputstr);
                debug.exit("migrate", className, methodName, outputstr);
                return;
            } else {
                MigrateUtil
                        .writeMigrateLog(pr.getFormattedString("CTGKS0203I",
                                new String[] { OEMVendorProperties.config_file_name }));
            }

            String v1ConfigFileName = v1MigrationProps.getConfigFileName();
            debug.trace("migrate", className, methodName, "v1ConfigFileName="
                    + v1ConfigFileName);
            Properties v1Props = new Properties();
            // A missing or unreadable v1 file throws an IOException here, which the generic catch
            // below logs and wraps.
            v1Props.load(new FileInputStream(v1ConfigFileName));

            String v2ConfigFileName = v2MigrationProps.getConfigFileName();
            debug.trace("migrate", className, methodName, "v2ConfigFileName="
                    + v2ConfigFileName);

            Properties v2Props = new Properties();
            // v2 is loaded first so that its keys which v1 lacks survive the rewrite; any key
            // present in both takes the v1 value through put() below.
            v2Props.load(new FileInputStream(v2ConfigFileName));

            // Iterate over all properties
            Enumeration<?> enuKeys = v1Props.keys();

            while (enuKeys.hasMoreElements()) {
                Object key = enuKeys.nextElement();
                debug.trace("migrate", className, methodName, "Key="
                        + key.toString());
                // Option 0 selects the fixed exclusion list in filterProperties; a key on that
                // list keeps whatever value the v2 file already has, or stays absent.
                boolean filterProperty = filterProperties(key.toString(), 0);
                if (filterProperty == true) {
                    debug.trace("migrate", className, methodName,
                            "DATA_MODIFICATION property will not be added to V2 configuration file; property name="
                                    + key.toString());
                } else {
                    Object value = v1Props.get(key);

                    if (value != null) {
                        debug.trace("migrate", className, methodName,
                                "value=" + value);
                        // Only these two keys are range-checked. Examples: "300" becomes "120",
                        // "0" or "-5" becomes "120", "abc" becomes "120", and "60" is copied
                        // unchanged.
                        if (key.equals("TransportListener.ssl.timeout")
                                || key.equals("TransportListener.tcp.timeout")) {
                            try {
                                int timeoutSeconds = Integer
                                        .valueOf((String) value);
                                // Valid range is 1 to 120 seconds inclusive; the cast assumes the
                                // value is a String, as values loaded by Properties.load are.
                                if ((timeoutSeconds > 120) || (timeoutSeconds <= 0))
                                    value = String.valueOf("120");
                            } catch (NumberFormatException e) {
                                value = String.valueOf("120");
                            }
                        }
                        v2Props.put(key, value);
                    }
                }
            }
            // store() rewrites the whole v2 file, so existing comments and key order in it are
            // lost; the header argument is written after a leading '#', giving "##Migrated".
            FileOutputStream out = new FileOutputStream(v2ConfigFileName);
            v2Props.store(out, "#Migrated");
            out.close();
            debug.trace("migrate", className, methodName,
                    "Saved the new copy of TKLMgrConfig.properties");
            // Called after the stream is closed, so the reload reads the fully written file.
            v2MigrationProps.getConfigFileProps().reload();

            MigrateUtil
                    .writeMigrateLog(pr.getFormattedString(
                            "CTGKS0204I",
                            new String[] { OEMVendorProperties.config_file_name }));

            /*
             * migrate datastore.properties file
             */
            @SuppressWarnings("unused")
            String str = pr.getFormattedString("CTGKS0203I",
                    new String[] { "datastore.properties" });
            /* load v1 properties */
            PropsUtil v1dbPropsUtil = v1MigrationProps.getDataStoreProps();
            /*
             * Load v2 props
             */
            PropsUtil v2dbProps = v2MigrationProps.getDataStoreProps();
            Hashtable v1DbEntries = v1dbPropsUtil.get();

            Hashtable v2DbEntries = v2dbProps.get();
            /*
             * If a back up dir is configured copy it
             */
            String key = "tklm.backup.db2.dir";
            // The backup directory is the only datastore entry carried over from v1.
            String backupDir = (String) v1DbEntries.get(key);
            debug.trace("migrate", className, methodName, "Key=" + key
                    + " backupDir=" + backupDir);
            // With no backup directory in v1, the v2 datastore properties are not synced at all.
            if (backupDir != null) {
                v2DbEntries.put(key, backupDir);
                v2dbProps.sync(v2DbEntries);
            }

            updateProgress("migrate.configfiles");
            // The v1 file is renamed only after the progress flag has been set, so an
            // earlier failure leaves the v1 file in place for the next run.
            renameConfigFile(v1MigrationProps);
            debug.trace("migrate", className, methodName, "Renamed "
                    + MigrateUtil.CONFIG_FILE + " to "
                    + MigrateUtil.CONFIG_FILE_SAVED);
            str = pr.getFormattedString("CTGKS0204I",
                    new String[] { "datastore.properties" });
            // The datastore completion message is written only after the rename, so its presence
            // in the log means the whole step finished.
            MigrateUtil.writeMigrateLog(str);
        } catch (KLMException e) {
            // KLMExceptions keep their original type and message; only the CTGKS0128E text is
            // logged.
            String str = pr.getFormattedString("CTGKS0128E",
                    new Object[] { e.getLocalizedMessage() });
            MigrateUtil.writeExceptionToMigrateLog(str);
            debug.trace("migrate", className, methodName, e);
            throw e;
        } catch (Exception e) {
            // Any other exception, including I/O errors from load or store, is logged the same way
            // and replaced by a KLMException carrying the formatted message.
            String str = pr.getFormattedString("CTGKS0128E",
                    new Object[] { e.getLocalizedMessage() });
            MigrateUtil.writeExceptionToMigrateLog(str);
            debug.trace("migrate", className, methodName, e);
            throw new KLMException(str);
        }
        // Reached only on the full migration path; the early-return path above traces its own
        // exit.
        debug.exit("migrate", className, methodName);
    }

    /**
     * @param props
     * @throws KLMException
     */
    public void renameConfigFile(MigrationProps props) throws KLMException {

        String methodName = "renameConfigFile";
        debug.entry("migrate", className, methodName);

        // Both names are resolved before any file is touched, so a lookup failure leaves the v1
        // file where it is and is reported as CTGKS0101E.
        String fName = null;
        String bakName = null;
        try {
            fName = props.getConfigFileName();
            bakName = props.getConfigFileNameSaved();

        } catch (Exception e) {
            debug.trace("migrate", className, methodName, e);
            MigrateUtil.writeMigrateLog(pr.getFormattedString("CTGKS0101E",
                    new Object[] { e.getMessage() }));
            throw new KLMException(pr.getFormattedString("CTGKS0101E",
                    new Object[] { e.getMessage() }));
        }
        File f = new File(fName);
        // No file at the v1 path is not an error; the method just traces its exit.
        if (f.exists()) {
            debug.trace("migrate", className, methodName, "The file " + fName
                    + " exists.");
            f.renameTo(new File(bakName));
        }

        debug.exit("migrate", className, methodName);
    }

    /**
     * 
     * @param propObject
     * @param filterOption
     * @return true if the property must not be copied to the v2 configuration
     */
    private boolean filterProperties(Object propObject, int filterOption) {
        // Returns true when the key must be kept out of the v2 file. Any filterOption other than 0
        // returns false for every key.
        String methodName = "filterProperties";
        debug.entry("migrate", className, methodName, new Object[] { propObject, filterOption });
        boolean filterProperty = false;
        int option = 0;
        String propertyName = propObject.toString();

        if (filterOption == option) {
            // Matching is exact and case-sensitive, so "Debug" or "debug " would still be copied.
            if (propertyName.equals("drive.acceptUnknownDrives")
                    || propertyName.equals("ds8k.acceptUnknownDrives")
                    || propertyName.equals("tklm.internal.gui.lto4workflow")
                    || propertyName.equals("tklm.internal.gui.ds8kworkflow")
                    || propertyName.equals("tklm.internal.gui.jagworkflow")
                    || propertyName.equals("drive.default.alias1")
                    || propertyName.equals("drive.default.alias2")
                    || propertyName.equals("debug")
                    || propertyName.equals("debug.output.file")
                    || propertyName.equals("symmetricKeySet")) {
                debug.trace("migrate", className, methodName, "Filtering the property=" + propObject.toString());
                filterProperty = true;
            }
        }

        debug.trace("migrate", className, methodName, "filterProperty=" + filterProperty);
        return filterProperty;
    }

    @Override
    public void updateProgress(String progressItem) throws KLMException {
        String methodName = "updateProgress";
        debug.entry("migrate", className, methodName, new String[] { progressItem });
        try {
            // Marks the item "true" in the shared status instance and writes it out immediately,
            // so a later run sees the step as done even if the process stops afterwards.
            MigrateStatus mProgress = MigrateStatus.getInstance();
            mProgress.replace(progressItem, "true");
            mProgress.write();
        } catch (Exception exception) {

            // Any failure while setting or writing the status is logged as CTGKS0155E, with the
            // item and cause, and rethrown as a KLMException.
            String str = pr.getFormattedString("CTGKS0155E", new Object[] { progressItem,
                    exception.getLocalizedMessage() });
            MigrateUtil.writeExceptionToMigrateLog(str);
            debug.trace("migrate", className, methodName, exception);
            throw new KLMException(str);
        } // try-catch
        debug.exit("migrate", className, methodName);
    }

    @Override
    public boolean validate() throws KLMException {
        // Always reports false; no check is made.
        return false;
    }

}
