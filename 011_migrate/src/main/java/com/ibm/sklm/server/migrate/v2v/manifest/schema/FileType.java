/*
 * Read-only view of an item's type and backup type. The class has no setters, so its fields get
 * their values other than through its own methods.
 */
package com.ibm.sklm.server.migrate.v2v.manifest.schema;

/**
 * One item of a backup taken by another product version, as far as this version reads it: its
 * item type and backup type.
 */
public class FileType {

    protected String type;
    protected String backupType;

    public String getType() {
        return type;
    }

    public String getBackupType() {
        return backupType;
    }
}
