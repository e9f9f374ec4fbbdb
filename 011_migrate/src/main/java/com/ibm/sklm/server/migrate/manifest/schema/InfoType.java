package com.ibm.sklm.server.migrate.manifest.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for InfoType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InfoType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Version" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Time" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="Algorithm" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Path" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CreatedBy" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InfoType", propOrder = {
    "description",
    "version",
    "time",
    "algorithm",
    "path",
    "createdBy",
    "backupProcessType",
    "users",
    "backupIdentifier",
    "backupStrategy",
    "incrementalBackupFromTime"
})
public class InfoType {

    // required=true shapes the generated schema only; unmarshalling does not reject a missing
    // Description. With field access, JAXB reads and writes these fields directly and bypasses the
    // setters.
    @XmlElement(name = "Description", required = true)
    protected String description;
    @XmlElement(name = "Version", required = true)
    protected String version;
    // Kept as XMLGregorianCalendar so the time zone offset, if the document gives one, is not
    // lost.
    @XmlElement(name = "Time", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar time;
    @XmlElement(name = "Algorithm", required = true)
    protected String algorithm;
    @XmlElement(name = "Path", required = true)
    protected String path;
    @XmlElement(name = "CreatedBy", required = true)
    protected String createdBy;
    // These five fields have no annotation, but with field access JAXB still maps them. Each takes
    // its field name as element name, for example backupStrategy, rather than the capitalized
    // names used above.
    protected String backupProcessType;
    protected String users;
    protected String backupIdentifier;
    protected String backupStrategy;
    protected XMLGregorianCalendar incrementalBackupFromTime;
    
    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        // No validation happens here. Null is accepted, and a null required field is left out when
        // marshalled rather than written as an empty element.
        this.description = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the time property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTime() {
        return time;
    }

    /**
     * Sets the value of the time property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTime(XMLGregorianCalendar value) {
        // This stores the caller's calendar object itself, so later changes to that object show
        // through here.
        this.time = value;
    }

    /**
     * Gets the value of the algorithm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Sets the value of the algorithm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlgorithm(String value) {
        this.algorithm = value;
    }

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * Gets the value of the createdBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets the value of the createdBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreatedBy(String value) {
        this.createdBy = value;
    }

    /**
     * @return the backupProcessType
     */
    public String getBackupProcessType() {
        return backupProcessType;
    }

    /**
     * @param backupProcessType the backupProcessType to set
     */
    public void setBackupProcessType(String backupProcessType) {
        this.backupProcessType = backupProcessType;
    }

    /**
     * @return the backupIdentifier
     */
    public String getBackupIdentifier() {
        return backupIdentifier;
    }

    /**
     * @param backupIdentifier the backupIdentifier to set
     */
    public void setBackupIdentifier(String backupIdentifier) {
        this.backupIdentifier = backupIdentifier;
    }

    /**
     * @return the backupStrategy
     */
    public String getBackupStrategy() {
        return backupStrategy;
    }

    /**
     * @param backupStrategy the backupStrategy to set
     */
    public void setBackupStrategy(String backupStrategy) {
        this.backupStrategy = backupStrategy;
    }

    /**
     * @return the incrementalBackupFromTime
     */
    public XMLGregorianCalendar getIncrementalBackupFromTime() {
        return incrementalBackupFromTime;
    }

    /**
     * @param incrementalBackupFromTime the incrementalBackupFromTime to set
     */
    public void setIncrementalBackupFromTime(
            XMLGregorianCalendar incrementalBackupFromTime) {
        // As with setTime, the reference is kept, not a copy.
        this.incrementalBackupFromTime = incrementalBackupFromTime;
    }

    /**
     * @return the users
     */
    public String getUsers() {
        return users;
    }

    /**
     * @param users the users to set
     */
    public void setUsers(String users) {
        this.users = users;
    }

}
