/*
 * JAXB binds the root Backup element through field access, so the annotations on the fields name
 * its child elements. propOrder fixes the written order: Info, KLMInfo and SourceOS, then any
 * number of File elements. The first three are marked required. File may be absent, and then files
 * stays null until getFiles creates the list. The empty XmlType name makes this an anonymous type
 * of the root element.
 */
package com.ibm.sklm.server.migrate.manifest.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The descriptor of one backup: general information, the product and operating system it came
 * from, and its items.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "info",
    "klmInfo",
    "sourceOS",
    "files"
})
@XmlRootElement(name = "Backup")
public class Backup {

    @XmlElement(name = "Info", required = true)
    protected InfoType info;
    @XmlElement(name = "KLMInfo", required = true)
    protected KLMType klmInfo;
    @XmlElement(name = "SourceOS", required = true)
    protected SourceOSType sourceOS;
    // Not marked required, so the element is optional and repeated, with one File element for each
    // entry of the list.
    @XmlElement(name = "File")
    protected List<FileType> files;

    public InfoType getInfo() {
        return info;
    }

    public void setInfo(InfoType value) {
        this.info = value;
    }

    public KLMType getKLMInfo() {
        return klmInfo;
    }

    public void setKLMInfo(KLMType value) {
        this.klmInfo = value;
    }

    public SourceOSType getSourceOS() {
        return sourceOS;
    }

    public void setSourceOS(SourceOSType value) {
        this.sourceOS = value;
    }

    /**
     * The live list, created empty on first use; items are added to it directly.
     */
    public List<FileType> getFiles() {
        if (files == null) {
            files = new ArrayList<FileType>();
        }
        return this.files;
    }
}
