/*
 * Probes a folder by creating it if needed, writing a small file into it and reading the file
 * back, then undoing what it created. A null path returns false at once, and any IOException also
 * gives false.
 */
package com.ibm.sklm.common.installer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Checks that a folder can be created, written and read.
 */
public class PermissionCheckUtil {

    /**
     * Creates the folder if missing, then writes a probe file in it and reads it back. The probe
     * is deleted; folders made for the check are deleted too unless keepCreated is set.
     */
    public static boolean createAndCheckReadWrite(String folderPath, boolean keepCreated) {
        if (folderPath == null) {
            return false;
        }
        File folder = new File(folderPath).getAbsoluteFile();
        File topCreated = null;
        // Walks up from the target to the highest ancestor that does not exist yet. For /a/b/c
        // when only /a exists, topCreated becomes /a/b.
        for (File f = folder; f != null && !f.exists(); f = f.getParentFile()) {
            topCreated = f;
        }
        boolean result = false;
        // An existing directory or a successful mkdirs lets the probe run; otherwise result stays
        // false.
        if (folder.isDirectory() || folder.mkdirs()) {
            try {
                File probe = File.createTempFile("permcheck", ".tmp", folder);
                byte[] data = "permcheck".getBytes();
                try {
                    Files.write(probe.toPath(), data);
                    // Success needs the bytes read back to equal the bytes written, not merely the
                    // absence of an exception.
                    result = Arrays.equals(data, Files.readAllBytes(probe.toPath()));
                }
                finally {
                    probe.delete();
                }
            }
            catch (IOException e) {
                result = false;
            }
        }
        if (!keepCreated && topCreated != null) {
            // Deletes from the target upward and stops at topCreated, so folders that existed
            // before are left alone. File.delete removes only empty folders, so one that now holds
            // other files stays.
            for (File f = folder; f != null; f = f.getParentFile()) {
                f.delete();
                if (f.equals(topCreated)) {
                    break;
                }
            }
        }
        return result;
    }
}
