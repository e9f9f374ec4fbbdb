/*
 * JAXB binds the SourceOS element through field access. Its child elements type and description
 * are named after the fields and hold plain strings.
 */
package com.ibm.sklm.server.migrate.manifest.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The operating system a backup was taken on: its type and description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SourceOSType")
public class SourceOSType {

    /**
     * No format or set of values is checked here; the text is stored as given.
     */
    protected String type;
    protected String description;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }
}
