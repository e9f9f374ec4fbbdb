/*
 * Holds the key/value settings for the revert-to-standalone utilities in one static Properties
 * table. getInstance loads revertMasterToStandalone.properties from the working directory, then
 * reads the installer's database details file from a version-derived directory. It renames the
 * installer keys to the utility's DB_* keys and merges them over the file's values. getProperty
 * serves trimmed values from the merged table.
 */
package com.ibm.sklm.agent.master.utilities.components;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class MasterUtilitiesConfig {

    /**
     * Created eagerly; all its data lives in the static table, so every caller sees the same
     * values.
     */
    private static MasterUtilitiesConfig utilityConfig = new MasterUtilitiesConfig();
    /**
     * Set only after a fully successful load, so each getInstance call retries init until one
     * succeeds.
     */
    private static boolean init = false;


    public static String UTILITY_FILE_PROPERTIES = "revertMasterToStandalone.properties";
    private static Properties utilitiesConfigProperties = new Properties();

    private static final String DB_DETAILS_FILE     = "db2srcit.txt";
    private static final String DB_LINUX_DETAILS_FILE     = "db2unix.srcit";
    private static final String EXPORT = "export ";

    public static String DB_IP = "DB_IP";
    public static String DB_PORT = "DB_PORT";
    public static String DB_NAME= "DB_NAME";
    public static String DB_USER = "DB_USER";
    public static String DB_PASSWORD= "DB_PASSWORD";
    public static String DB_TYPE = "DB_TYPE";
    public static String DB_SCHEMA = "DB_SCHEMA";

    private static final String DB2DBNAME = "DB2DBNAME";
    private static final String DB2ADMIN= "DB2ADMIN";
    private static final String SRC_DB_PASSWORD = "SRC_DB_PASSWORD";
    private static final String DB2PORTSTART = "DB2PORTSTART";
    private static final String DB2ADMINPWD = "DB2ADMINPWD";


    public static MasterUtilitiesConfig getInstance()   {

        if(!init){

            init(UTILITY_FILE_PROPERTIES);
        }
        return utilityConfig;
    }



     private static void init(String fileName){

        try {
            // The utility file is loaded first. putAll later overwrites any key that the install
            // details also define.
            utilitiesConfigProperties.load(new FileInputStream(fileName));

            String version = Config.getProductVersion();
            // Windows should consider db2srcit.txt file for DB2 configuration
            loadSKLMInstallValues(version);

            init = true;

        } catch (Exception e) {


            // The error is printed unless IS_RUNNING_IN_CONTAINER is "true". Either way init stays
            // false and lookups fall back to whatever was loaded before the failure.
            String isRunningInContainer = System.getenv("IS_RUNNING_IN_CONTAINER");
            if(!"true".equalsIgnoreCase(isRunningInContainer)) {
                e.printStackTrace();
            }

        }
    }


    public String getProperty(String propertyName){
        // Returns null for an absent key; otherwise the value with surrounding whitespace removed.
        String value = utilitiesConfigProperties.getProperty(propertyName);
        if (value != null)	value = value.trim();
        return value;
    }


    private static void loadSKLMInstallValues(String version) throws Exception {

        // retrieve the directory name in which the db details files exist
        String dirName = getDBDetailsDirFromSKLMVersion(version);

        Properties props = loadInstalledDB2Details(dirName);

        // Read before the merge so that loadDataSourceProperties can put the utility file's
        // password back over the remapped installer value.
        String db2Pwd = utilitiesConfigProperties.getProperty(DB_PASSWORD);

        loadDataSourceProperties(props, db2Pwd);


        // merge the installed DB2 details into the utility properties
        utilitiesConfigProperties.putAll(props);

    }


    private static Properties loadInstalledDB2Details(String db2DetailsDir) throws Exception {

        String sysDrive = null;
        String db2DetailsFile;

        if(Utils.isWindows()) {
            sysDrive = System.getenv("SystemDrive");
            // look for the install db2 details under :
            // drive:/sklmXXXproperties/db2srcit.txt
            db2DetailsFile = sysDrive + "/" + db2DetailsDir + "/" + DB_DETAILS_FILE;
        } else {
            // look for the install db2 details under :
            // /sklmXXXproperties/db2unix.srcit
            db2DetailsDir = "/" + db2DetailsDir;

            File db2Dir = new File(db2DetailsDir);

            // if non-root created the sklmXXXproperties folder, then look under the installed user's home
            if (!db2Dir.isDirectory()) {
                // If "/<dir>" is not a directory, the same name is looked for under $HOME, giving
                // "$HOME/<dir>/db2unix.srcit".
                sysDrive = System.getenv("HOME");
                db2DetailsDir = sysDrive + db2DetailsDir;
            }

            db2DetailsFile = db2DetailsDir + "/" + DB_LINUX_DETAILS_FILE;
        }

        Properties props = new Properties();

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(db2DetailsFile);

            // buffer the contents of the Input Stream into a StringBuffer and then into a string

            StringBuffer cnts = new StringBuffer();

            int ch = -1;
            // Each byte read becomes one char, so the file is treated as single-byte text.
            while((ch = fis.read()) != -1) {
                cnts.append((char)ch);
            }

            String contents = cnts.toString();

            // Only when the file begins with "export " is every "export " removed. For example
            // "export DB_A=1\nexport DB_B=2" becomes "DB_A=1\nDB_B=2", which Properties.load can
            // parse.
            if(contents.startsWith(EXPORT)) {
                while(contents.indexOf(EXPORT) != -1) {
                    contents = contents.replaceFirst(EXPORT, "");
                }
            }

            props.load(new ByteArrayInputStream(contents.getBytes()));

        } catch (Exception e) {
            // Any read or parse failure is replaced by this message with the computed path, and
            // the original cause is dropped.
            throw new Exception("No DB2 details file found with name = "+ db2DetailsFile);
        } finally {
            if(fis != null) {
                fis.close();
            }
        }

        return props;
    }

    /**
     * Translates the installer keys into the keys the utilities read, fixes DB_IP to loopback and
     * forces DB_PASSWORD to the utility file's value.
     */
    private static void loadDataSourceProperties(Properties props, String db2Pwd) throws Exception {

        reMapProperty(props, DB2DBNAME, new String[] {DB_NAME});
        reMapProperty(props, DB2ADMIN, new String[] {DB_USER, DB_SCHEMA});
        reMapProperty(props, DB2PORTSTART, new String[] {DB_PORT});
        reMapProperty(props, DB2ADMINPWD, new String[] {DB_PASSWORD});
        props.setProperty(DB_IP,"127.0.0.1");
        // If the utility file has no DB_PASSWORD, db2Pwd is null and Properties rejects it with a
        // NullPointerException, which init catches.
        props.setProperty(DB_PASSWORD,db2Pwd);

    }

    /**
     * Moves one value to several keys. DB2ADMIN=u becomes DB_USER=u and DB_SCHEMA=u and the old
     * key is removed; an absent old key changes nothing.
     */
    private static void reMapProperty(Properties props, String oldKey, String[] newKeys) {

        String val = (String)props.remove(oldKey);

        if(val == null) {
            // old key doesn't exist, so nothing to remap
            return;
        }

        for(int i = 0; i < newKeys.length; i++) {
            props.setProperty(newKeys[i], val);
        }
    }

    public static String getDBDetailsDirFromSKLMVersion(String sklmVersion){
        String dirName = null;

        // the dir name is of the form
        // sklm252properties
        // sklm223properties

        String majorVersion = sklmVersion.substring(0, 3).replace(".", "");

        dirName = "sklm"+ majorVersion +"properties";

        return dirName;
    }

}
