/*
 * JAXB binds the KLMInfo element through field access. Its child elements productHome and
 * productVersion are named after the fields and hold plain strings, and no format is checked here.
 */
package com.ibm.sklm.server.migrate.manifest.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The product that wrote a backup: its home directory and version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KLMType")
public class KLMType {

    protected String productHome;
    protected String productVersion;

    public String getProductHome() {
        return productHome;
    }

    public void setProductHome(String value) {
        this.productHome = value;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String value) {
        this.productVersion = value;
    }
}
