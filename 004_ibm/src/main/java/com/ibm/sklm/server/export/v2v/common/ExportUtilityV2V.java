/*
 * Provides the export command's entry point and a helper that reads DB2 connection details from a
 * file into Properties. main gets the logger and the export configuration singletons, then logs
 * the start of the run and the product version taken from Config. getDB2Properties builds a path
 * that depends on the platform and reads the whole file. If the content begins with "export ", it
 * strips every such prefix, as in shell-style files, so the remaining key=value lines load as
 * ordinary properties.
 */
package com.ibm.sklm.server.export.v2v.common;

import com.ibm.sklm.server.migrate.v2v.common.Util;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ExportUtilityV2V {
    
    private static final String WAS_HOME = "WAS_HOME";
    private static final String TIP_HOME = "TIP_HOME";
    private static final String JAVA_HOME = "JAVA_HOME";
    private static final String DB_DETAILS_FILE = "db2srcit.txt";
    private static final String DB_LINUX_DETAILS_FILE = "db2unix.srcit";
    /* The keyword to be ignored while reading properties from Unix systems*/
    private static final String EXPORT = "export ";
    
    /**
     * Created eagerly when the class loads; the private constructor keeps callers on getInstance.
     */
    static ExportUtilityV2V theInstance = new ExportUtilityV2V();
    static KMSDebug debug = KMSDebug.getInstance();
    private ExportUtilityV2V() {
        
    }
    
    public static ExportUtilityV2V getInstance() {
        if(theInstance == null) {
            theInstance = new ExportUtilityV2V();
        }
        return theInstance;
    }
    
    private static String getVersion() {
        return Config.getProductVersion();
    }
    
    private void validateInputVariables(String[] args) throws KLMException {

        
    }
    
    private void validateConfigParams() throws KLMException {
        
    }
    
    /**
     * Windows resolves the directory under SystemDrive, e.g. "C:" and "db2" give
     * "C:/db2/db2srcit.txt". Elsewhere "/db2" is tried first; if it is not a directory, HOME is
     * prefixed, e.g. "/home/u/db2/db2unix.srcit".
     */
    private Properties getDB2Properties(String db2DetailsDir) throws Exception {
        String db2DetailsFile = null;
        String sysDrive = null;
        if(Util.isWindows()) {
            sysDrive = System.getenv("SystemDrive");
            db2DetailsFile = sysDrive+"/"+db2DetailsDir+"/"+DB_DETAILS_FILE;
        } else {
            db2DetailsDir = "/" + db2DetailsDir;
            File db2Dir = new File(db2DetailsDir);
            if (!db2Dir.isDirectory()) {
                sysDrive = System.getenv ("HOME");
                // No separator is added because db2DetailsDir already starts with "/".
                db2DetailsDir = sysDrive + db2DetailsDir;
            }
            db2DetailsFile = db2DetailsDir+"/"+DB_LINUX_DETAILS_FILE;
        }
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(db2DetailsFile);
            /* Read the whole file so that the "export" keywords of unix
             * side files can be stripped before loading the properties.
             */
            StringBuffer cnts = new StringBuffer();
            int ch = -1;
            while((ch = fis.read()) != -1) {
                cnts.append((char)ch);
            }
            String contents = cnts.toString();
            // Stripping happens only when the first line starts with "export "; "export
            // A=1\nexport B=2" becomes "A=1\nB=2".
            if (contents.startsWith(EXPORT)) {
                /* Remove all the occurrences of "export" keywords. */
                while(contents.indexOf(EXPORT) != -1) {
                    // Each pass removes one occurrence, anywhere in the text, until none is left.
                    contents = contents.replaceFirst(EXPORT, "");
                }
            }
            props.load(new ByteArrayInputStream(contents.getBytes()));
        } catch (Exception e) {
            // A failure while opening, reading or parsing is rethrown with this single message
            // naming the resolved path.
            throw new Exception("No DB2 details file found with name = " + db2DetailsFile);
        } finally {
            if(fis != null) {
                fis.close();
            }
        }
        return props;
    }

    public static void main(String[] args) {
        ExportLogger logger = ExportLogger.getInstance();
        // The returned configuration instance is not kept.
        ExportConfigV2V.getInstance();
        logger.log(ExportUtilityV2V.class, "main", "Starting export", true);
        
        String version = getVersion();
        logger.log(ExportUtilityV2V.class, "main", "Product version : " + version, true);
    }
    
}
