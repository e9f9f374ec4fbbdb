package com.ibm.sklm.server.migrate.db.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Qualifier;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB root of the SKLM database. Its nested classes hold the rows of the
 * key-management tables, with their XML binding annotations, list accessors
 * and field getters and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    /**
     * Marks the fields of a row that make up the table's primary key.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface PrimaryKey {}


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPOBJECTTEMPLATEBODY {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row> getRow() {
            // Null here means either a new object or a table element that held no Row children,
            // because unmarshalling then never assigns the field. Both cases end up as an empty
            // list, so this method never returns null.
            if (row == null) {
                // The new list is assigned to the field and not only returned. Rows a caller adds
                // to it therefore belong to this table when it is written out.
                row = new ArrayList<SKLMDB.KMTKMIPOBJECTTEMPLATEBODY.Row>();
            }
            // Marshalling writes one Row element per list entry in list order. Sorting or
            // reordering this list changes the order of rows in the output.
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}UUID"/>
         *         &lt;element ref="{}PARENT_UUID"/>
         *         &lt;element ref="{}ALGORITHM"/>
         *         &lt;element ref="{}CRYPTO_LENGTH"/>
         *         &lt;element ref="{}CONTACT_INFO"/>
         *         &lt;element ref="{}INITIAL_DATE"/>
         *         &lt;element ref="{}ACTIVATIONDATE"/>
         *         &lt;element ref="{}DESTROYDATE"/>
         *         &lt;element ref="{}ARCHIVE_DATE"/>
         *         &lt;element ref="{}LAST_CHANGED_DATE"/>
         *         &lt;element ref="{}CRYPTO_USAGE"/>
         *         &lt;element ref="{}PROCESS_START_DATE"/>
         *         &lt;element ref="{}PROTECT_STOP_DATE"/>
         *         &lt;element ref="{}DEACTIVATION_DATE"/>
         *         &lt;element ref="{}VERSION"/>
         *         &lt;element ref="{}USAGE_VALUE"/>
         *         &lt;element ref="{}USAGE_TOTAL"/>
         *         &lt;element ref="{}USAGE_LIMIT_TYPE"/>
         *         &lt;element ref="{}OWNER"/>
         *         &lt;element ref="{}OPERATIONAL_POLICY"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "parentuuid",
            "algorithm",
            "cryptolength",
            "contactinfo",
            "initialdate",
            "activationdate",
            "destroydate",
            "archivedate",
            "lastchangeddate",
            "cryptousage",
            "processstartdate",
            "protectstopdate",
            "deactivationdate",
            "version",
            "usagevalue",
            "usagetotal",
            "usagelimittype",
            "owner",
            "operationalpolicy"
        })
        public static class Row {

            // The binding reads and writes these fields directly because of FIELD access, so the
            // getters and setters below are not called during marshal or unmarshal. Every mapped
            // field must appear by its Java name in the row's propOrder, and that list also fixes
            // element order on output. A renamed field that is left out of it stops the JAXB
            // context from being built. UUID is the key and is required but not nillable, so a
            // null here is left out of the output instead of being written as nil.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // PARENT_UUID is required but, unlike the fields after it, not nillable. A null here
            // makes the element drop out of the output entirely, and that output then no longer
            // matches the sequence the schema fragment lists.
            @XmlElement(name = "PARENT_UUID", required = true)
            protected String parentuuid;
            // Required and nillable together mean the element must be present but may carry
            // xsi:nil="true". That nil form is read back as null, so a null algorithm is a legal
            // value that survives a round trip.
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            // The boxed Integer type lets the nil form map to null. A primitive int could only
            // hold 0 for a nil or missing value.
            @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer cryptolength;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // INITIAL_DATE is required and not nillable, unlike the dates that follow, so it has
            // no nil form. The schema type fixes its output as an xs:dateTime.
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            // The nillable dates round-trip null as xsi:nil. The stored XMLGregorianCalendar keeps
            // the time-zone and fractional-second fields it was read with; nothing here converts
            // them.
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            // LAST_CHANGED_DATE, like INITIAL_DATE, is required and not nillable. A null value is
            // omitted from the output rather than written as nil.
            @XmlElement(name = "LAST_CHANGED_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar processstartdate;
            @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar protectstopdate;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            // VERSION is a primitive int with no required or nillable setting. An absent element
            // leaves 0, so a missing value cannot be told apart from a stored zero.
            @XmlElement(name = "VERSION")
            protected int version;
            // USAGE_VALUE and USAGE_TOTAL keep the scale of the digits they were read with. An
            // input of "5.0" gives scale 1 and "5" gives scale 0. These two are not equal under
            // BigDecimal.equals, although compareTo returns 0 for them.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // The boxed Short type keeps the nil case, so a null usage limit type is written as
            // xsi:nil and read back as null.
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                // May return null if the element was absent, since unmarshalling does not enforce
                // the required flag by itself.
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                // Any string, null included, is accepted here. Uniqueness of the primary key
                // across the rows of the list is not enforced by this class.
                this.uuid = value;
            }

            /**
             * Gets the value of the parentuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPARENTUUID() {
                return parentuuid;
            }

            /**
             * Sets the value of the parentuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPARENTUUID(String value) {
                this.parentuuid = value;
            }

            /**
             * Gets the value of the algorithm property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALGORITHM() {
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
            public void setALGORITHM(String value) {
                this.algorithm = value;
            }

            /**
             * Gets the value of the cryptolength property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getCRYPTOLENGTH() {
                return cryptolength;
            }

            /**
             * Sets the value of the cryptolength property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setCRYPTOLENGTH(Integer value) {
                this.cryptolength = value;
            }

            /**
             * Gets the value of the contactinfo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCONTACTINFO() {
                return contactinfo;
            }

            /**
             * Sets the value of the contactinfo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCONTACTINFO(String value) {
                this.contactinfo = value;
            }

            /**
             * Gets the value of the initialdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getINITIALDATE() {
                // Callers receive the stored calendar, not a copy, so changing its fields changes
                // this row.
                return initialdate;
            }

            /**
             * Sets the value of the initialdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setINITIALDATE(XMLGregorianCalendar value) {
                // The setter stores the caller's calendar object itself, and XMLGregorianCalendar
                // is mutable. Later changes the caller makes to that object show up in this row.
                this.initialdate = value;
            }

            /**
             * Gets the value of the activationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getACTIVATIONDATE() {
                return activationdate;
            }

            /**
             * Sets the value of the activationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setACTIVATIONDATE(XMLGregorianCalendar value) {
                this.activationdate = value;
            }

            /**
             * Gets the value of the destroydate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getDESTROYDATE() {
                return destroydate;
            }

            /**
             * Sets the value of the destroydate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setDESTROYDATE(XMLGregorianCalendar value) {
                this.destroydate = value;
            }

            /**
             * Gets the value of the archivedate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getARCHIVEDATE() {
                return archivedate;
            }

            /**
             * Sets the value of the archivedate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setARCHIVEDATE(XMLGregorianCalendar value) {
                this.archivedate = value;
            }

            /**
             * Gets the value of the lastchangeddate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTCHANGEDDATE() {
                return lastchangeddate;
            }

            /**
             * Sets the value of the lastchangeddate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTCHANGEDDATE(XMLGregorianCalendar value) {
                this.lastchangeddate = value;
            }

            /**
             * Gets the value of the cryptousage property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCRYPTOUSAGE() {
                return cryptousage;
            }

            /**
             * Sets the value of the cryptousage property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCRYPTOUSAGE(String value) {
                this.cryptousage = value;
            }

            /**
             * Gets the value of the processstartdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPROCESSSTARTDATE() {
                return processstartdate;
            }

            /**
             * Sets the value of the processstartdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPROCESSSTARTDATE(XMLGregorianCalendar value) {
                this.processstartdate = value;
            }

            /**
             * Gets the value of the protectstopdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPROTECTSTOPDATE() {
                return protectstopdate;
            }

            /**
             * Sets the value of the protectstopdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPROTECTSTOPDATE(XMLGregorianCalendar value) {
                this.protectstopdate = value;
            }

            /**
             * Gets the value of the deactivationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getDEACTIVATIONDATE() {
                return deactivationdate;
            }

            /**
             * Sets the value of the deactivationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setDEACTIVATIONDATE(XMLGregorianCalendar value) {
                this.deactivationdate = value;
            }

            /**
             * Gets the value of the version property.
             * 
             */
            public int getVERSION() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             */
            public void setVERSION(int value) {
                // Any int is accepted, including negative values. Nothing in this class increments
                // or compares versions.
                this.version = value;
            }

            /**
             * Gets the value of the usagevalue property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getUSAGEVALUE() {
                return usagevalue;
            }

            /**
             * Sets the value of the usagevalue property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setUSAGEVALUE(BigDecimal value) {
                // BigDecimal is immutable, so keeping the caller's reference cannot let the caller
                // change the stored value later.
                this.usagevalue = value;
            }

            /**
             * Gets the value of the usagetotal property.
             * 
             * @return
             *     possible object is
             *     {@link BigDecimal }
             *     
             */
            public BigDecimal getUSAGETOTAL() {
                return usagetotal;
            }

            /**
             * Sets the value of the usagetotal property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigDecimal }
             *     
             */
            public void setUSAGETOTAL(BigDecimal value) {
                this.usagetotal = value;
            }

            /**
             * Gets the value of the usagelimittype property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getUSAGELIMITTYPE() {
                return usagelimittype;
            }

            /**
             * Sets the value of the usagelimittype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setUSAGELIMITTYPE(Short value) {
                // A null argument is accepted. Because the element is nillable, it is written as
                // xsi:nil.
                this.usagelimittype = value;
            }

            /**
             * Gets the value of the owner property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOWNER() {
                return owner;
            }

            /**
             * Sets the value of the owner property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOWNER(String value) {
                this.owner = value;
            }

            /**
             * Gets the value of the operationalpolicy property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOPERATIONALPOLICY() {
                return operationalpolicy;
            }

            /**
             * Sets the value of the operationalpolicy property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOPERATIONALPOLICY(String value) {
                // A null policy is written as xsi:nil, which is a distinct value from an empty
                // string.
                this.operationalpolicy = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPWRAPDATA {

        // Each table class has its own Row type even though all of them use the element name
        // "Row". JAXB picks the type from this list's declared element type, so rows from
        // different tables cannot be placed in each other's lists.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPWRAPDATA.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SKLMDB.KMTKMIPWRAPDATA.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTKMIPWRAPDATA.Row> getRow() {
            // A wrap-data table with no Row elements leaves the field null, and this check gives
            // callers an empty list instead.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPWRAPDATA.Row>();
            }
            // The same list object is returned on every later call, so additions made through any
            // earlier reference are kept.
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}MANAGED_OBJECT_UUID"/>
         *         &lt;element ref="{}MACSIGN_KEY_UUID"/>
         *         &lt;element ref="{}WRAP_KEY_UUID"/>
         *         &lt;element ref="{}BLOCK_CIPHER_MODE"/>
         *         &lt;element ref="{}PADDING_METHOD"/>
         *         &lt;element ref="{}HASHING_ALGORITHM"/>
         *         &lt;element ref="{}WRAPPING_METHOD"/>
         *         &lt;element ref="{}ENCODING_OPTIONS"/>
         *         &lt;element ref="{}MAC_SIGNATURE"/>
         *         &lt;element ref="{}RANDOM_IV"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "macsignkeyuuid",
            "wrapkeyuuid",
            "blockciphermode",
            "paddingmethod",
            "hashingalgorithm",
            "wrappingmethod",
            "encodingoptions",
            "macsignature",
            "randomiv",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Only this field is marked as the key, so the table is keyed by the managed object
            // UUID alone. The MAC-sign and wrap key UUIDs below are plain required columns.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            @XmlElement(name = "MACSIGN_KEY_UUID", required = true)
            protected String macsignkeyuuid;
            @XmlElement(name = "WRAP_KEY_UUID", required = true)
            protected String wrapkeyuuid;
            // BLOCK_CIPHER_MODE through ENCODING_OPTIONS are primitive ints. They are never nil,
            // and an absent element reads as 0. The numeric codes are carried as stored, with no
            // mapping to names in this class.
            @XmlElement(name = "BLOCK_CIPHER_MODE")
            protected int blockciphermode;
            @XmlElement(name = "PADDING_METHOD")
            protected int paddingmethod;
            @XmlElement(name = "HASHING_ALGORITHM")
            protected int hashingalgorithm;
            @XmlElement(name = "WRAPPING_METHOD")
            protected int wrappingmethod;
            @XmlElement(name = "ENCODING_OPTIONS")
            protected int encodingoptions;
            // MAC_SIGNATURE and RANDOM_IV are held as text, not bytes. This class does no encoding
            // or decoding, so the textual form read in is the form written out.
            @XmlElement(name = "MAC_SIGNATURE", required = true)
            protected String macsignature;
            @XmlElement(name = "RANDOM_IV", required = true)
            protected String randomiv;
            // Required, not nillable, and always written in xs:dateTime form.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the macsignkeyuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACSIGNKEYUUID() {
                return macsignkeyuuid;
            }

            /**
             * Sets the value of the macsignkeyuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACSIGNKEYUUID(String value) {
                this.macsignkeyuuid = value;
            }

            /**
             * Gets the value of the wrapkeyuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getWRAPKEYUUID() {
                return wrapkeyuuid;
            }

            /**
             * Sets the value of the wrapkeyuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setWRAPKEYUUID(String value) {
                this.wrapkeyuuid = value;
            }

            /**
             * Gets the value of the blockciphermode property.
             * 
             */
            public int getBLOCKCIPHERMODE() {
                return blockciphermode;
            }

            /**
             * Sets the value of the blockciphermode property.
             * 
             */
            public void setBLOCKCIPHERMODE(int value) {
                this.blockciphermode = value;
            }

            /**
             * Gets the value of the paddingmethod property.
             * 
             */
            public int getPADDINGMETHOD() {
                return paddingmethod;
            }

            /**
             * Sets the value of the paddingmethod property.
             * 
             */
            public void setPADDINGMETHOD(int value) {
                this.paddingmethod = value;
            }

            /**
             * Gets the value of the hashingalgorithm property.
             * 
             */
            public int getHASHINGALGORITHM() {
                return hashingalgorithm;
            }

            /**
             * Sets the value of the hashingalgorithm property.
             * 
             */
            public void setHASHINGALGORITHM(int value) {
                this.hashingalgorithm = value;
            }

            /**
             * Gets the value of the wrappingmethod property.
             * 
             */
            public int getWRAPPINGMETHOD() {
                return wrappingmethod;
            }

            /**
             * Sets the value of the wrappingmethod property.
             * 
             */
            public void setWRAPPINGMETHOD(int value) {
                this.wrappingmethod = value;
            }

            /**
             * Gets the value of the encodingoptions property.
             * 
             */
            public int getENCODINGOPTIONS() {
                return encodingoptions;
            }

            /**
             * Sets the value of the encodingoptions property.
             * 
             */
            public void setENCODINGOPTIONS(int value) {
                this.encodingoptions = value;
            }

            /**
             * Gets the value of the macsignature property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACSIGNATURE() {
                return macsignature;
            }

            /**
             * Sets the value of the macsignature property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACSIGNATURE(String value) {
                this.macsignature = value;
            }

            /**
             * Gets the value of the randomiv property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRANDOMIV() {
                return randomiv;
            }

            /**
             * Sets the value of the randomiv property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRANDOMIV(String value) {
                this.randomiv = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                // Stores the given calendar object itself, so later changes the caller makes to it
                // change this row's timestamp.
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTLICENSE {

        // Left null for a license table with no rows until getRow is called.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTLICENSE.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SKLMDB.KMTLICENSE.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTLICENSE.Row> getRow() {
            // Replaces a null field with an empty list so callers can always iterate without a
            // null check.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTLICENSE.Row>();
            }
            // The returned list is the one marshalled, in its current order.
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}DEVICETYPE"/>
         *         &lt;element ref="{}COUNT"/>
         *         &lt;element ref="{}CREATIONTIME"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "devicetype",
            "count",
            "creationtime",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The key column is a primitive short with no required flag, so it can never be nil.
            // An absent DEVICETYPE element reads as 0. Two rows both missing it would share the
            // key 0, and nothing here rejects that.
            @XmlElement(name = "DEVICETYPE")
            @PrimaryKey
            protected short devicetype;
            // COUNT is a primitive int. An absent element reads as 0, and a negative count is not
            // rejected.
            @XmlElement(name = "COUNT")
            protected int count;
            // CREATIONTIME is required, not nillable, and written as xs:dateTime. A null value is
            // omitted on output.
            @XmlElement(name = "CREATIONTIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtime;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the devicetype property.
             * 
             */
            public short getDEVICETYPE() {
                return devicetype;
            }

            /**
             * Sets the value of the devicetype property.
             * 
             */
            public void setDEVICETYPE(short value) {
                // The parameter is a primitive short, so a caller holding an int has to cast it. A
                // cast wraps out-of-range values: 40000 becomes 40000 - 65536 = -25536. Such a
                // value would then be stored and written as the key.
                this.devicetype = value;
            }

            /**
             * Gets the value of the count property.
             * 
             */
            public int getCOUNT() {
                return count;
            }

            /**
             * Sets the value of the count property.
             * 
             */
            public void setCOUNT(int value) {
                // Any int is stored as given; no range check is made on the count.
                this.count = value;
            }

            /**
             * Gets the value of the creationtime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCREATIONTIME() {
                return creationtime;
            }

            /**
             * Sets the value of the creationtime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCREATIONTIME(XMLGregorianCalendar value) {
                this.creationtime = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMACHINE {

        // Left null for a machine table with no rows until getRow creates the list.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTMACHINE.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SKLMDB.KMTMACHINE.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTMACHINE.Row> getRow() {
            // An empty machine table and a new object both end up with an empty list here.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTMACHINE.Row>();
            }
            // Later calls return this same list, so rows added earlier stay in place.
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}UUID"/>
         *         &lt;element ref="{}MACHINEID"/>
         *         &lt;element ref="{}DESCRIPTION"/>
         *         &lt;element ref="{}MACHINETEXT"/>
         *         &lt;element ref="{}FAMILYTYPE"/>
         *         &lt;element ref="{}VERSION"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "machineid",
            "description",
            "machinetext",
            "familytype",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID alone is the key for machines. MACHINEID is required but is not part of the
            // key, so two rows may share a machine id.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "MACHINEID", required = true)
            protected String machineid;
            // DESCRIPTION and MACHINETEXT are nillable here, so null is written as xsi:nil rather
            // than omitted.
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            @XmlElement(name = "MACHINETEXT", required = true, nillable = true)
            protected String machinetext;
            // The boxed Short type lets a nil FAMILYTYPE read as null instead of 0.
            @XmlElement(name = "FAMILYTYPE", required = true, type = Short.class, nillable = true)
            protected Short familytype;
            // A primitive version: never nil, and 0 when the element is absent.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the machineid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACHINEID() {
                return machineid;
            }

            /**
             * Sets the value of the machineid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACHINEID(String value) {
                this.machineid = value;
            }

            /**
             * Gets the value of the description property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDESCRIPTION() {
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
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the machinetext property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACHINETEXT() {
                return machinetext;
            }

            /**
             * Sets the value of the machinetext property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACHINETEXT(String value) {
                this.machinetext = value;
            }

            /**
             * Gets the value of the familytype property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getFAMILYTYPE() {
                return familytype;
            }

            /**
             * Sets the value of the familytype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setFAMILYTYPE(Short value) {
                // A null argument is accepted and written as xsi:nil.
                this.familytype = value;
            }

            /**
             * Gets the value of the version property.
             * 
             */
            public int getVERSION() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             */
            public void setVERSION(int value) {
                this.version = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMACHINEDEVICE {

        // Left null for a machine-device table with no rows until getRow creates the list.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTMACHINEDEVICE.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SKLMDB.KMTMACHINEDEVICE.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTMACHINEDEVICE.Row> getRow() {
            // Null here becomes an empty list, so the composite-key rows can always be iterated.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTMACHINEDEVICE.Row>();
            }
            // The same list object is returned each time, and its order is the output order.
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}DEVICEID"/>
         *         &lt;element ref="{}MACHINEID"/>
         *         &lt;element ref="{}PENDING_DATE"/>
         *         &lt;element ref="{}PENDINGAUTO"/>
         *         &lt;element ref="{}VERSION"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "deviceid",
            "machineid",
            "pendingdate",
            "pendingauto",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Two fields carry @PrimaryKey in this row, so the key is the pair (DEVICEID,
            // MACHINEID) rather than one column. The same device may appear once per machine. Code
            // that finds the key by reflection on this annotation must collect every marked field
            // here, in declaration order, not stop at the first one.
            @XmlElement(name = "DEVICEID", required = true)
            @PrimaryKey
            protected String deviceid;
            // MACHINEID is the second half of the composite key. Changing it on an existing row
            // gives that row a different key. Nothing in this class checks that the pair stays
            // unique within the list.
            @XmlElement(name = "MACHINEID", required = true)
            @PrimaryKey
            protected String machineid;
            // PENDING_DATE is the only date in this file without @XmlSchemaType(name =
            // "dateTime"). Its output form follows whichever fields are set on the calendar. A
            // value holding only year, month and day is written as a plain date, while the other
            // dates are always given the dateTime form.
            @XmlElement(name = "PENDING_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar pendingdate;
            // The boxed Short type lets a nil PENDINGAUTO map to null.
            @XmlElement(name = "PENDINGAUTO", required = true, type = Short.class, nillable = true)
            protected Short pendingauto;
            // A primitive version: an absent element reads as 0, and it can never be nil.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the deviceid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDEVICEID() {
                return deviceid;
            }

            /**
             * Sets the value of the deviceid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDEVICEID(String value) {
                this.deviceid = value;
            }

            /**
             * Gets the value of the machineid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMACHINEID() {
                return machineid;
            }

            /**
             * Sets the value of the machineid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMACHINEID(String value) {
                this.machineid = value;
            }

            /**
             * Gets the value of the pendingdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPENDINGDATE() {
                return pendingdate;
            }

            /**
             * Sets the value of the pendingdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPENDINGDATE(XMLGregorianCalendar value) {
                // Stores the given calendar object itself, and null is written as xsi:nil.
                this.pendingdate = value;
            }

            /**
             * Gets the value of the pendingauto property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getPENDINGAUTO() {
                return pendingauto;
            }

            /**
             * Sets the value of the pendingauto property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setPENDINGAUTO(Short value) {
                this.pendingauto = value;
            }

            /**
             * Gets the value of the version property.
             * 
             */
            public int getVERSION() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             */
            public void setVERSION(int value) {
                this.version = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence maxOccurs="unbounded" minOccurs="0">
     *         &lt;element ref="{}Row"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMASTERKEYMGMT {

        // Left null for a master-key table with no rows until getRow creates the list.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTMASTERKEYMGMT.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SKLMDB.KMTMASTERKEYMGMT.Row }
         * 
         * 
         */
        public List<SKLMDB.KMTMASTERKEYMGMT.Row> getRow() {
            // Null here becomes an empty list, so this method never returns null.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTMASTERKEYMGMT.Row>();
            }
            // Entries are written in list order, which is not sorted by SRNO.
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}SRNO"/>
         *         &lt;element ref="{}OPERATION"/>
         *         &lt;element ref="{}FROM_STORE"/>
         *         &lt;element ref="{}TO_STORE"/>
         *         &lt;element ref="{}STATUS"/>
         *         &lt;element ref="{}STARTED_ON_HOST"/>
         *         &lt;element ref="{}STARTED_BY_USER"/>
         *         &lt;element ref="{}MASTER_KEY_SIZE"/>
         *         &lt;element ref="{}TABLES_PROCESSED"/>
         *         &lt;element ref="{}DESCRIPTION"/>
         *         &lt;element ref="{}CREATION_DATE"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "srno",
            "operation",
            "fromstore",
            "tostore",
            "status",
            "startedonhost",
            "startedbyuser",
            "masterkeysize",
            "tablesprocessed",
            "description",
            "creationdate",
            "lastupdatetimestamp"
        })
        public static class Row {

            // SRNO is the key and a primitive int. An absent element reads as 0, and it can never
            // be nil.
            @XmlElement(name = "SRNO")
            @PrimaryKey
            protected int srno;
            // OPERATION, FROM_STORE, TO_STORE and STATUS are primitive int codes. They are never
            // nil, and each reads as 0 when absent.
            @XmlElement(name = "OPERATION")
            protected int operation;
            @XmlElement(name = "FROM_STORE")
            protected int fromstore;
            @XmlElement(name = "TO_STORE")
            protected int tostore;
            @XmlElement(name = "STATUS")
            protected int status;
            // STARTED_ON_HOST and STARTED_BY_USER are required but not nillable. A null value
            // drops the element from the output.
            @XmlElement(name = "STARTED_ON_HOST", required = true)
            protected String startedonhost;
            @XmlElement(name = "STARTED_BY_USER", required = true)
            protected String startedbyuser;
            // MASTER_KEY_SIZE is a primitive int, so it is 0 when the element is absent.
            @XmlElement(name = "MASTER_KEY_SIZE")
            protected int masterkeysize;
            // TABLES_PROCESSED is held as a single string. This class does not split it or
            // interpret its contents.
            @XmlElement(name = "TABLES_PROCESSED", required = true)
            protected String tablesprocessed;
            // Unlike DESCRIPTION in the machine table, this one is not nillable. A null here is
            // omitted from the output rather than written as nil.
            @XmlElement(name = "DESCRIPTION", required = true)
            protected String description;
            // CREATION_DATE is required, not nillable, and always written as xs:dateTime.
            @XmlElement(name = "CREATION_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the srno property.
             * 
             */
            public int getSRNO() {
                return srno;
            }

            /**
             * Sets the value of the srno property.
             * 
             */
            public void setSRNO(int value) {
                // Accepts any int. Uniqueness of SRNO across rows is not checked here.
                this.srno = value;
            }

            /**
             * Gets the value of the operation property.
             * 
             */
            public int getOPERATION() {
                return operation;
            }

            /**
             * Sets the value of the operation property.
             * 
             */
            public void setOPERATION(int value) {
                this.operation = value;
            }

            /**
             * Gets the value of the fromstore property.
             * 
             */
            public int getFROMSTORE() {
                return fromstore;
            }

            /**
             * Sets the value of the fromstore property.
             * 
             */
            public void setFROMSTORE(int value) {
                this.fromstore = value;
            }

            /**
             * Gets the value of the tostore property.
             * 
             */
            public int getTOSTORE() {
                return tostore;
            }

            /**
             * Sets the value of the tostore property.
             * 
             */
            public void setTOSTORE(int value) {
                this.tostore = value;
            }

            /**
             * Gets the value of the status property.
             * 
             */
            public int getSTATUS() {
                return status;
            }

            /**
             * Sets the value of the status property.
             * 
             */
            public void setSTATUS(int value) {
                this.status = value;
            }

            /**
             * Gets the value of the startedonhost property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSTARTEDONHOST() {
                return startedonhost;
            }

            /**
             * Sets the value of the startedonhost property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSTARTEDONHOST(String value) {
                this.startedonhost = value;
            }

            /**
             * Gets the value of the startedbyuser property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSTARTEDBYUSER() {
                return startedbyuser;
            }

            /**
             * Sets the value of the startedbyuser property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSTARTEDBYUSER(String value) {
                this.startedbyuser = value;
            }

            /**
             * Gets the value of the masterkeysize property.
             * 
             */
            public int getMASTERKEYSIZE() {
                return masterkeysize;
            }

            /**
             * Sets the value of the masterkeysize property.
             * 
             */
            public void setMASTERKEYSIZE(int value) {
                this.masterkeysize = value;
            }

            /**
             * Gets the value of the tablesprocessed property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTABLESPROCESSED() {
                return tablesprocessed;
            }

            /**
             * Sets the value of the tablesprocessed property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTABLESPROCESSED(String value) {
                this.tablesprocessed = value;
            }

            /**
             * Gets the value of the description property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDESCRIPTION() {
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
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the creationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCREATIONDATE() {
                return creationdate;
            }

            /**
             * Sets the value of the creationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCREATIONDATE(XMLGregorianCalendar value) {
                this.creationdate = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                // Stores the caller's calendar object itself, so later changes the caller makes to
                // it change this row's timestamp.
                this.lastupdatetimestamp = value;
            }

        }

    }

}
