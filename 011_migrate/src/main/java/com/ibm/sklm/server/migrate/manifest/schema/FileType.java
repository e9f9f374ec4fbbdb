/*
 * JAXB binds one File element through field access. With no XmlElement annotations, each child
 * element is named after its field, such as name, path and backupType. The database backup
 * timestamps are kept as plain strings, lastModifiedTime is typed as xs:dateTime and size maps to
 * an integer. lastModifiedTime and size have only setters here: they are filled for writing and
 * reach the XML through field access.
 */
package com.ibm.sklm.server.migrate.manifest.schema;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One item of a backup: its entry name in the archive, original path, item type and backup type,
 * with the database backup timestamps where they apply.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileType")
public class FileType {

    protected String name;
    protected String path;
    protected String type;
    protected String backupType;
    /**
     * Kept as text, so whatever format the writer uses passes through unparsed.
     */
    protected String backupTimestamp;
    protected String rollforwardStopTimestamp;
    /**
     * Marks the value as xs:dateTime, so the element carries a date together with a time of day.
     */
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastModifiedTime;
    protected BigInteger size;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getBackupType() {
        return backupType;
    }

    public void setBackupType(String value) {
        this.backupType = value;
    }

    public String getBackupTimestamp() {
        return backupTimestamp;
    }

    public void setBackupTimestamp(String value) {
        this.backupTimestamp = value;
    }

    public String getRollforwardStopTimestamp() {
        return rollforwardStopTimestamp;
    }

    public void setRollforwardStopTimestamp(String value) {
        this.rollforwardStopTimestamp = value;
    }

    public void setLastModifiedTime(XMLGregorianCalendar value) {
        this.lastModifiedTime = value;
    }

    public void setSize(BigInteger value) {
        this.size = value;
    }
}
