package com.ibm.sklm.server.migrate.db.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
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
 * FIELD access makes JAXB bind the annotated fields directly, so the upper-case accessor names
 * below play no part in reading or writing XML. An empty propOrder sets no fixed order for this
 * element's children, unlike the nested Row types, which do fix one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {
    // This is a marker annotation with no members. It is kept at runtime so that reflection over a
    // Row's fields can find it; with CLASS or SOURCE retention such a lookup would never see it.
    // It is allowed only on fields, and JAXB ignores it, so adding or removing it changes nothing
    // in the XML.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface PrimaryKey {
    }


    // This type holds every Row of this table. The empty type name makes it an anonymous type that
    // exists only inside this document's schema, so other schema types cannot refer to it.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICETYPEMASTERKEY {

        // Each repeated Row child is added to this list in document order. A table with no Row
        // elements leaves the field null, so read it through getRow rather than directly.
        @XmlElement(name = "Row")
        protected List<KMTDEVICETYPEMASTERKEY.Row> row;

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
         * {@link KMTDEVICETYPEMASTERKEY.Row }
         * 
         * 
         */
        public List<KMTDEVICETYPEMASTERKEY.Row> getRow() {
            // Because the list is created lazily, getRow never returns null. A table with no rows
            // yields an empty list, and anything added to that list is kept and marshalled.
            if (row == null) {
                row = new ArrayList<KMTDEVICETYPEMASTERKEY.Row>();
            }
            return this.row;
        }


        // propOrder names fields, not XML elements. If a field is renamed and this list is not
        // updated to match, JAXBContext creation fails. The list also sets the order in which the
        // elements are written, so UUID is always written first and LAST_UPDATE_TIMESTAMP last.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "alias",
            "keyalgo",
            "keysize",
            "keydata",
            "rotationperioddays",
            "creationdate",
            "lastupdatetimestamp"
        })
        public static class Row {

            // required=true only shapes the schema. Unmarshalling without a Schema set does not
            // reject a missing UUID element; it just leaves this field null.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "ALIAS", required = true)
            protected String alias;
            @XmlElement(name = "KEY_ALGO", required = true)
            protected String keyalgo;
            // A primitive cannot be absent. A missing KEY_SIZE element reads as 0, and 0 is always
            // written out, so absent and zero cannot be told apart. ROTATION_PERIOD_DAYS behaves
            // the same way.
            @XmlElement(name = "KEY_SIZE")
            protected int keysize;
            // byte[] is bound as base64Binary, so the XML carries these bytes as Base64 text. The
            // getter and setter pass the array itself, not a copy, so changing its contents
            // afterwards changes this row.
            @XmlElement(name = "KEY_DATA", required = true)
            protected byte[] keydata;
            @XmlElement(name = "ROTATION_PERIOD_DAYS")
            protected int rotationperioddays;
            // The value is written in xs:dateTime form with whatever time zone the calendar holds;
            // a calendar with no zone is written without an offset. XMLGregorianCalendar is
            // mutable and is returned as stored, so editing the returned object edits the row.
            @XmlElement(name = "CREATION_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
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
             * Gets the value of the alias property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALIAS() {
                return alias;
            }

            /**
             * Sets the value of the alias property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALIAS(String value) {
                this.alias = value;
            }

            /**
             * Gets the value of the keyalgo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYALGO() {
                return keyalgo;
            }

            /**
             * Sets the value of the keyalgo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYALGO(String value) {
                this.keyalgo = value;
            }

            /**
             * Gets the value of the keysize property.
             * 
             */
            public int getKEYSIZE() {
                return keysize;
            }

            /**
             * Sets the value of the keysize property.
             * 
             */
            public void setKEYSIZE(int value) {
                this.keysize = value;
            }

            /**
             * Gets the value of the keydata property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getKEYDATA() {
                return keydata;
            }

            /**
             * Sets the value of the keydata property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setKEYDATA(byte[] value) {
                this.keydata = value;
            }

            /**
             * Gets the value of the rotationperioddays property.
             * 
             */
            public int getROTATIONPERIODDAYS() {
                return rotationperioddays;
            }

            /**
             * Sets the value of the rotationperioddays property.
             * 
             */
            public void setROTATIONPERIODDAYS(int value) {
                this.rotationperioddays = value;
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
                this.lastupdatetimestamp = value;
            }

        }

    }


    // This is the export summary table, wrapped the same way as the other tables: a list of Row
    // elements under one anonymous type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTEXPORTKEYGROUPSUMMARY {

        // A missing Row element leaves this field null until getRow is first called.
        @XmlElement(name = "Row")
        protected List<KMTEXPORTKEYGROUPSUMMARY.Row> row;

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
         * {@link KMTEXPORTKEYGROUPSUMMARY.Row }
         * 
         * 
         */
        public List<KMTEXPORTKEYGROUPSUMMARY.Row> getRow() {
            // getRow never returns null; an export table with no rows yields an empty, modifiable
            // list.
            if (row == null) {
                row = new ArrayList<KMTEXPORTKEYGROUPSUMMARY.Row>();
            }
            return this.row;
        }


        // Twelve elements are always written in this order. Renaming any of these fields requires
        // the matching entry here to be renamed too.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "exportuuid",
            "starttime",
            "endtime",
            "operation",
            "status",
            "targetexpected",
            "targetcompleted",
            "summary",
            "filename",
            "devicetype",
            "description",
            "lastupdatetimestamp"
        })
        public static class Row {

            // No field of this row type carries @PrimaryKey, so reflection that looks for the
            // marker finds nothing here.
            @XmlElement(name = "EXPORT_UUID", required = true)
            protected String exportuuid;
            // START_TIME and END_TIME are separate calendars. Nothing in this class checks that
            // the end comes after the start, or that both use the same time zone.
            @XmlElement(name = "START_TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar starttime;
            @XmlElement(name = "END_TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar endtime;
            // OPERATION and STATUS are shorts, so they hold only values from -32768 to 32767. As
            // primitives, a missing element reads as 0.
            @XmlElement(name = "OPERATION")
            protected short operation;
            @XmlElement(name = "STATUS")
            protected short status;
            // The setters accept any int, including negatives. Nothing here ties TARGET_COMPLETED
            // to TARGET_EXPECTED, so completed may exceed expected.
            @XmlElement(name = "TARGET_EXPECTED")
            protected int targetexpected;
            @XmlElement(name = "TARGET_COMPLETED")
            protected int targetcompleted;
            @XmlElement(name = "SUMMARY", required = true)
            protected String summary;
            @XmlElement(name = "FILE_NAME", required = true)
            protected String filename;
            @XmlElement(name = "DEVICE_TYPE", required = true)
            protected String devicetype;
            @XmlElement(name = "DESCRIPTION", required = true)
            protected String description;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the exportuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getEXPORTUUID() {
                return exportuuid;
            }

            /**
             * Sets the value of the exportuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setEXPORTUUID(String value) {
                this.exportuuid = value;
            }

            /**
             * Gets the value of the starttime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getSTARTTIME() {
                return starttime;
            }

            /**
             * Sets the value of the starttime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setSTARTTIME(XMLGregorianCalendar value) {
                this.starttime = value;
            }

            /**
             * Gets the value of the endtime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getENDTIME() {
                return endtime;
            }

            /**
             * Sets the value of the endtime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setENDTIME(XMLGregorianCalendar value) {
                this.endtime = value;
            }

            /**
             * Gets the value of the operation property.
             * 
             */
            public short getOPERATION() {
                return operation;
            }

            /**
             * Sets the value of the operation property.
             * 
             */
            public void setOPERATION(short value) {
                this.operation = value;
            }

            /**
             * Gets the value of the status property.
             * 
             */
            public short getSTATUS() {
                return status;
            }

            /**
             * Sets the value of the status property.
             * 
             */
            public void setSTATUS(short value) {
                this.status = value;
            }

            /**
             * Gets the value of the targetexpected property.
             * 
             */
            public int getTARGETEXPECTED() {
                return targetexpected;
            }

            /**
             * Sets the value of the targetexpected property.
             * 
             */
            public void setTARGETEXPECTED(int value) {
                this.targetexpected = value;
            }

            /**
             * Gets the value of the targetcompleted property.
             * 
             */
            public int getTARGETCOMPLETED() {
                return targetcompleted;
            }

            /**
             * Sets the value of the targetcompleted property.
             * 
             */
            public void setTARGETCOMPLETED(int value) {
                this.targetcompleted = value;
            }

            /**
             * Gets the value of the summary property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSUMMARY() {
                return summary;
            }

            /**
             * Sets the value of the summary property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSUMMARY(String value) {
                this.summary = value;
            }

            /**
             * Gets the value of the filename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFILENAME() {
                return filename;
            }

            /**
             * Sets the value of the filename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFILENAME(String value) {
                this.filename = value;
            }

            /**
             * Gets the value of the devicetype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDEVICETYPE() {
                return devicetype;
            }

            /**
             * Sets the value of the devicetype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDEVICETYPE(String value) {
                this.devicetype = value;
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


    // This is the group table. Its rows mix nillable wrapper fields, which can be null, with
    // primitive fields, which cannot.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTGROUP {

        // A missing Row element leaves this field null until getRow is first called.
        @XmlElement(name = "Row")
        protected List<KMTGROUP.Row> row;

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
         * {@link KMTGROUP.Row }
         * 
         * 
         */
        public List<KMTGROUP.Row> getRow() {
            // getRow never returns null; a group table with no rows yields an empty, modifiable
            // list.
            if (row == null) {
                row = new ArrayList<KMTGROUP.Row>();
            }
            return this.row;
        }


        // Twelve elements are always written in this order. The nillable fields keep their place
        // in the order even when their value is nil.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "grouptype",
            "groupname",
            "initializationdate",
            "activestateduration",
            "activationdate",
            "lastactivemember",
            "keycount",
            "keyunused",
            "version",
            "devicetypeid",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "GROUPTYPE")
            protected short grouptype;
            @XmlElement(name = "GROUPNAME", required = true)
            protected String groupname;
            // nillable lets the element be present with xsi:nil="true", which reads as null. On
            // output, a null value is written as a nil element rather than left out, so the
            // element is still there as required=true expects.
            @XmlElement(name = "INITIALIZATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initializationdate;
            // The type is Integer rather than int so that ACTIVESTATEDURATION can be null, which
            // maps to a nil element. A primitive int could not hold that.
            @XmlElement(name = "ACTIVESTATEDURATION", required = true, type = Integer.class, nillable = true)
            protected Integer activestateduration;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "LASTACTIVEMEMBER", required = true, nillable = true)
            protected String lastactivemember;
            // defaultValue does not initialise the field. A Row built in code starts with null
            // here, not 0, and null is written as a nil KEYCOUNT element. KEYUNUSED works the same
            // way.
            @XmlElement(name = "KEYCOUNT", required = true, type = Integer.class, defaultValue = "0", nillable = true)
            protected Integer keycount;
            @XmlElement(name = "KEYUNUSED", required = true, type = Integer.class, defaultValue = "0", nillable = true)
            protected Integer keyunused;
            // VERSION is a plain int with no default value. A missing element reads as 0, and 0 is
            // always written.
            @XmlElement(name = "VERSION")
            protected int version;
            // The field is a primitive short, so it starts at 0 whether or not the declared
            // default is applied. A missing DEVICE_TYPE_ID element also reads as 0.
            @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
            protected short devicetypeid;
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
             * Gets the value of the grouptype property.
             * 
             */
            public short getGROUPTYPE() {
                return grouptype;
            }

            /**
             * Sets the value of the grouptype property.
             * 
             */
            public void setGROUPTYPE(short value) {
                this.grouptype = value;
            }

            /**
             * Gets the value of the groupname property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getGROUPNAME() {
                return groupname;
            }

            /**
             * Sets the value of the groupname property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setGROUPNAME(String value) {
                this.groupname = value;
            }

            /**
             * Gets the value of the initializationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getINITIALIZATIONDATE() {
                return initializationdate;
            }

            /**
             * Sets the value of the initializationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setINITIALIZATIONDATE(XMLGregorianCalendar value) {
                this.initializationdate = value;
            }

            /**
             * Gets the value of the activestateduration property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getACTIVESTATEDURATION() {
                return activestateduration;
            }

            /**
             * Sets the value of the activestateduration property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setACTIVESTATEDURATION(Integer value) {
                this.activestateduration = value;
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
             * Gets the value of the lastactivemember property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getLASTACTIVEMEMBER() {
                return lastactivemember;
            }

            /**
             * Sets the value of the lastactivemember property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setLASTACTIVEMEMBER(String value) {
                this.lastactivemember = value;
            }

            /**
             * Gets the value of the keycount property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getKEYCOUNT() {
                return keycount;
            }

            /**
             * Sets the value of the keycount property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setKEYCOUNT(Integer value) {
                this.keycount = value;
            }

            /**
             * Gets the value of the keyunused property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getKEYUNUSED() {
                return keyunused;
            }

            /**
             * Sets the value of the keyunused property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setKEYUNUSED(Integer value) {
                this.keyunused = value;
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
             * Gets the value of the devicetypeid property.
             * 
             */
            public short getDEVICETYPEID() {
                return devicetypeid;
            }

            /**
             * Sets the value of the devicetypeid property.
             * 
             */
            public void setDEVICETYPEID(short value) {
                this.devicetypeid = value;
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


    // This is the group membership table. Each Row links one group id to one member id.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTGROUPMEMBERS {

        // A missing Row element leaves this field null until getRow is first called.
        @XmlElement(name = "Row")
        protected List<KMTGROUPMEMBERS.Row> row;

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
         * {@link KMTGROUPMEMBERS.Row }
         * 
         * 
         */
        public List<KMTGROUPMEMBERS.Row> getRow() {
            // getRow never returns null; a membership table with no rows yields an empty,
            // modifiable list.
            if (row == null) {
                row = new ArrayList<KMTGROUPMEMBERS.Row>();
            }
            return this.row;
        }


        // Five elements are always written in this order, and GROUPID always comes first.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "groupid",
            "memberid",
            "membertype",
            "memseqno",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Both GROUPID and MEMBERID carry @PrimaryKey, whereas the other marked tables mark
            // only UUID. Any code that collects marked fields must expect two of them here.
            @XmlElement(name = "GROUPID", required = true)
            @PrimaryKey
            protected String groupid;
            @XmlElement(name = "MEMBERID", required = true)
            @PrimaryKey
            protected String memberid;
            // MEMBERTYPE is a short and MEMSEQNO an int. As primitives, a missing element reads as
            // 0.
            @XmlElement(name = "MEMBERTYPE")
            protected short membertype;
            // Nothing here checks that MEMSEQNO is unique within a group, or that its values run
            // in any order.
            @XmlElement(name = "MEMSEQNO")
            protected int memseqno;
            // The value is written in xs:dateTime form with whatever time zone the calendar holds.
            // The calendar is returned as stored, so editing it edits the row.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the groupid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getGROUPID() {
                return groupid;
            }

            /**
             * Sets the value of the groupid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setGROUPID(String value) {
                this.groupid = value;
            }

            /**
             * Gets the value of the memberid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMEMBERID() {
                return memberid;
            }

            /**
             * Sets the value of the memberid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMEMBERID(String value) {
                this.memberid = value;
            }

            /**
             * Gets the value of the membertype property.
             * 
             */
            public short getMEMBERTYPE() {
                return membertype;
            }

            /**
             * Sets the value of the membertype property.
             * 
             */
            public void setMEMBERTYPE(short value) {
                this.membertype = value;
            }

            /**
             * Gets the value of the memseqno property.
             * 
             */
            public int getMEMSEQNO() {
                return memseqno;
            }

            /**
             * Sets the value of the memseqno property.
             * 
             */
            public void setMEMSEQNO(int value) {
                this.memseqno = value;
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

}
