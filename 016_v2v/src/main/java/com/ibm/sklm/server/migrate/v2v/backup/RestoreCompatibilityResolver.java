/*
 * Decides whether a backup may be restored on this server, whose version is fixed here as 4.1.0.5.
 * isCompatible checks the product version in a backup manifest against that version, with an extra
 * rule for the operating system matched by isZOS. checkBackupFileFilter makes a similar check from
 * a file name alone, pulling the version out of the name with decodeVersion.
 */
package com.ibm.sklm.server.migrate.v2v.backup;

import com.ibm.sklm.server.migrate.manifest.schema.Backup;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.ProductVersion;
import com.ibm.tklm.server.backup.BackupRestoreUtils;

import java.io.File;
import java.util.StringTokenizer;

public class RestoreCompatibilityResolver {

    public final static String     VERSION_1_0           = "1.0";
    public final static String     ZOS_OS_TYPE_ENV_VAR   = "z/os";


    /**
     * The manifest version text is split on spaces; the first token is the version, and it stays
     * "0" when the text has no tokens.
     */
    public static boolean isCompatible(Backup backupInfo) throws KLMException {
        String osDescription =BackupRestoreUtils.getOSDetails();
        String backupVersionLevel = backupInfo.getKLMInfo().getProductVersion();
        StringTokenizer tkzr = new StringTokenizer(backupVersionLevel, " ");
        String currentVersion ="4.1.0.5";
        String backupVersion = "0";
        String backupLevel = "?";

        if (tkzr.hasMoreTokens())
            backupVersion = tkzr.nextToken();

        if (tkzr.hasMoreTokens())
            backupLevel = tkzr.nextToken();
        
        

        ProductVersion backupProductVersion = new ProductVersion(backupVersion);
        ProductVersion currentProductVersion = new ProductVersion(currentVersion);
        
        
        if (currentProductVersion.compareTo(backupProductVersion)==0) {
            // product version is the same, allow restore
            return true;
        }
        // zOS: a backup from the same or an older version is accepted when database backup is disabled
        if (isZOS(osDescription)) {
            boolean isDatabaseBackupDisabled =BackupRestoreUtils.isDatabaseBackupDisabled();
            if ((currentProductVersion.compareTo(backupProductVersion) >= 0) && (isDatabaseBackupDisabled)) {
                return true;
            }
        }
        
        // backups from version 1.0 cannot be restored
        if (backupVersion.equals(VERSION_1_0)) { 
            return false;
        }

        // otherwise allow restore only within the same service pack
        if (currentProductVersion.isWithinServicePack(backupProductVersion)) {
            return true;
        }
        return false;
    }

    private static boolean isZOS(String osDescription) {
        // The description is lowercased before searching for the constant, which is already
        // lowercase, so the match ignores case.
        if (osDescription.toLowerCase().indexOf(ZOS_OS_TYPE_ENV_VAR) > -1) {
            return true;
        }
        return false;
    }


    public static boolean checkBackupFileFilter(File dir, String name) {
        // Only names that contain migration_backup after the first character and also contain
        // tklm_v go on to the version check; every other name returns false.
        if (name.lastIndexOf("migration_backup") > 0) {

            if (!(name.indexOf("tklm_v") > -1)) {
                return false;
            }

            String backupVersion = decodeVersion(name);
            String currentVersion ="4.1.0.5";

            if (backupVersion == null) {
                return false;
            }

            // if backup is 1.0 we can only restore 1.0   
            if (backupVersion.equals(VERSION_1_0)
                    && !currentVersion.equals(VERSION_1_0))
                return false;

            ProductVersion backupProductVersion = new ProductVersion(backupVersion);
            ProductVersion currentProductVersion = new ProductVersion(currentVersion);
            // A name that gets this far is accepted only if isWithinServicePack accepts its
            // version against 4.1.0.5.
            if (currentProductVersion
                    .isWithinServicePack(backupProductVersion)) {
                return true;
            }
            return false;
        }
        return false;
    }

    
    // collects the first run of digits and dots after the prefix length
    private static String decodeVersion(String name) {
        // Drops as many leading characters as "tklm_v" has, whatever they are, before scanning.
        String version = name.substring("tklm_v".length());
        char[] ca = version.toCharArray();
        StringBuffer parsed = new StringBuffer();

        // Example: a remainder of "-3.0.1_b" gives "3.0.1". The dash is skipped while nothing has
        // been collected yet, and the underscore ends the loop.
        for (char c : ca) {
            if (c == '.') {
                parsed.append(c);
            } else if (Character.isDigit(c)) {
                Integer.parseInt(new String(new char[]{c}));
                parsed.append(c);
            } else {
                if (parsed.length() != 0) 
                    break;
            }
        }
        return parsed.toString();
    }

    
}
