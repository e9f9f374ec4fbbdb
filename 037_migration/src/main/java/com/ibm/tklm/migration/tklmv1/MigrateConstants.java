/*
 * Collects the string and integer constants shared by the v1-to-v2 migration code: property keys
 * for the configuration and datastore files, the names of those files, keys for a DB2 install
 * property set, a migration table and column name, a keystore type and small formatting and state
 * values. No behaviour lives here, and every member is public, static and final.
 */
package com.ibm.tklm.migration.tklmv1;

public class MigrateConstants
{
    /*
     * Property names used when migrating the v1 configfile
     * to the v2 configfile.
     */
    public static final String CONF_AUDIT_EVENTQUEUE_MAX    ="Audit.eventQueueMax";
    public static final String CONF_DEBUG                   ="debug";
    public static final String CONF_KEYSTORE_NAME           ="config.keystore.name";
    public static final String CONF_DEBUG_OUTPUT_FILE       ="debug.output.file";
    public static final String CONF_TRANSPORT_LISTENER_TCP_PORT   ="TransportListener.tcp.port";
    public static final String CONF_TRANSPORT_LISTENER_SSL_PORT   ="TransportListener.ssl.port";
    public static final String CONF_FIPS                    ="fips";
    public static final String CONF_BACKUP_DIR              ="tklm.backup.dir";
    public static final String CONF_BACKUP_DBDIR            ="tklm.backup.db2.dir";
    public static final String CONF_TKLM_ENCRYPTION_PASSWORD="tklm.encryption.password";
    public static final String CONF_AUDIT_HANDLER_FILE_NAME ="Audit.handler.file.name";
    public static final String CONF_DSK8K_ACCEPT_UNKNOWN_DRIVES   ="ds8k.acceptUnknownDrives";
    /**
     * Differs from CONF_DSK8K_ACCEPT_UNKNOWN_DRIVES only in its prefix, so the two keys name
     * separate properties.
     */
    public static final String CONF_ACCEPT_UNKNOWN_DRIVES         ="drive.acceptUnknownDrives";
    public static final String CONF_TKLM_INTERNAL_GUI_LTO4WORKFLOW="tklm.internal.gui.lto4workflow";
    public static final String CONF_TKLM_INTERNAL_GUI_DS8KWORKFLOW="tklm.internal.gui.ds8kworkflow";
    public static final String CONF_TKLM_INTERNAL_GUI_JAGWORKFLOW ="tklm.internal.gui.jagworkflow";
    public static final String CONF_KEYSTORE_SSL_CERTALIAS  ="config.keystore.ssl.certalias";
    public static final String CONF_DRIVE_DEFAULT_ALIAS1    ="drive.default.alias1";
    public static final String CONF_DRIVE_DEFAULT_ALIAS2    ="drive.default.alias2";
    public static final String CONF_SYMMETRIC_KEYSET        ="symmetricKeySet";
    
    public static final String ACCEPT_UNKNOWN_DRIVES_IN_DB     ="device.AutoPendingAutoDiscovery";
    /**
     * Holds the same key string as CONF_BACKUP_DBDIR, so both constants must be changed together
     * or lookups through the two names will diverge.
     */
    public static final String DS_BACKUP_DIR                ="tklm.backup.db2.dir";

    /**
     * Plain file names with no directory part; callers must resolve them against a location
     * themselves.
     */
    public static final String DS_FILE_PROPS                ="datastore.properties";
    public static final String CONFIG_FILE_PROPS            ="TKLMgrConfig.properties";

    public static final String MIGRATE_SCHEMA_FILE          ="migrateschema";

    /**
     * The values keep the TransportListener prefix of the port keys above, even though the
     * constant names are spelled LISTNER.
     */
    public static final String CONF_TRANSPORT_LISTNER_SSL_TIMEOUT   ="TransportListener.ssl.timeout";
    public static final String CONF_TRANSPORT_LISTNER_TCP_TIMEOUT   ="TransportListener.tcp.timeout";

    /**
     * The three selectors take the distinct values 0, 1 and 2, so a new selector needs a value not
     * already in use.
     */
    public static final int CONFIG_PROPS = 0;
    public static final int DATA_PROPS   = 1;
    public static final int DB2SRCIT     = 2;

    /**
     * Key values mix all-capital names with Hostname and WASUserID, and must be kept character for
     * character, since property keys match case-sensitively.
     */
    public static final String TIPPROP_TKLM_DB_HOME                     ="TKLM_DB_HOME";
    public static final String TIPPROP_TKLM_DB_PORT                     ="TKLM_DB_PORT";
    public static final String TIPPROP_TKLM_DB_ADMIN                    ="TKLM_DB_ADMIN";
    public static final String TIPPROP_DB2_INSTALL_DIRECTORY            ="DB2_INSTALL_DIRECTORY";
    public static final String TIPPROP_DB_NAME                          ="TKLM_DB_NAME";
    public static final String TIPPROP_HOSTNAME                         ="Hostname";
    public static final String TIPPROP_WASUSERID                        ="WASUserID";
    public static final String TIPPROP_TKLM_HOME                        ="TKLM_HOME_DIR";

    /**
     * The SRCIT keys use all capitals without separators, unlike the TIPPROP keys that cover
     * similar DB2 settings.
     */
    public static final String SRCIT_DB2ADMIN                           ="DB2ADMIN";
    public static final String SRCIT_DB2DBNAME                          ="DB2DBNAME";
    public static final String SRCIT_DB2ADMINID                         ="DB2ADMINID";
    public static final String SRCIT_DB2PORTSTART                       ="DB2PORTSTART";
    public static final String SRCIT_INSTANCEHOME                       ="INSTANCEHOME";
    public static final String SRCIT_DB2INSTALLDIR                      ="DB2INSTALLDIR";

    public static final String COLUMN_TABLENAME         ="tablename";
    public static final String TABLE_NAME               ="KMT_MIGRATION";

    public static final String TYPE_PKCS11              ="PKCS11IMPLKS";

    /*
     * The following are generic constants used during migration.
     */
    public static final String QUOTE                    ="\"";
    public static final String COMMA                    =",";
    
    /**
     * START is 1 and STOP is 0, so they cannot be confused with each other.
     */
    public static final int START  = 1;
    public static final int STOP   = 0;
}
