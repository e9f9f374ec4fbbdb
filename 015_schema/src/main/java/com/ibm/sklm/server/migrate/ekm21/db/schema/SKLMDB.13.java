package com.ibm.sklm.server.migrate.ekm21.db.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Holds a set of nested XML-bound table classes, each with a row list and row beans
 * that expose getters and setters for their columns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    /**
     * Marks fields that are primary key columns.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrimaryKey {
    }

    /**
     * Holds the rows of the KMTDEVAUDIT element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVAUDIT {

        // Each table row is one repeated Row element. When the XML holds none, the field can stay
        // null, which is why the getter creates the list itself.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         */
        public List<Row> getRow() {
            // The list is created on first use, so callers never get null, even when the table had
            // no Row elements or the object was just constructed. The live list is returned, not a
            // copy. Adding to it adds rows to this table, and because there is no setter, that is
            // the only way to fill it.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // Each Row is bound through its fields, so JAXB reads and writes the fields directly and
        // never calls these getters or setters. Logic added to a setter will not run for rows that
        // were parsed from XML. The propOrder entries are Java field names, not XML element names.
        // Each entry must match a field in this class exactly, or creating the JAXBContext fails.
        // Child elements are written in the order of this list.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "serialno",
            "volserialno",
            "wwn",
            "keyalias1",
            "keyalias2",
            "timestamp",
            "dki",
            "extattr",
            "devicetypename",
            "lastupdatetimestamp",
            "kmipclientcertuuid"
        })
        public static class Row {
            // UUID is the only key field of this row. It is required but not nillable, so a null
            // value is left out of the marshalled XML instead of being written as nil. The output
            // then lacks an element that the type requires.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // Because the element is nillable, a null value is written as an empty element with
            // xsi:nil="true", and such an element is read back as null. The element is still
            // always present on the wire.
            @XmlElement(name = "SERIALNO", required = true, nillable = true)
            protected String serialno;
            @XmlElement(name = "VOLSERIALNO", required = true, nillable = true)
            protected String volserialno;
            @XmlElement(name = "WWN", required = true, nillable = true)
            protected String wwn;
            @XmlElement(name = "KEYALIAS1", required = true, nillable = true)
            protected String keyalias1;
            @XmlElement(name = "KEYALIAS2", required = true, nillable = true)
            protected String keyalias2;
            // The XML name TIME_STAMP differs from the field name timestamp. The propOrder list
            // and the accessors follow the field, and the XML follows this annotation. The value
            // is written as xs:dateTime, with no offset when the calendar's timezone is undefined.
            @XmlElement(name = "TIME_STAMP", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar timestamp;
            @XmlElement(name = "DKI", required = true, nillable = true)
            protected String dki;
            @XmlElement(name = "EXTATTR", required = true, nillable = true)
            protected String extattr;
            @XmlElement(name = "DEVICE_TYPE_NAME", required = true, nillable = true)
            protected String devicetypename;
            // Unlike TIME_STAMP, this element is not nillable, so a null value is left out of the
            // output instead of being written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
            @XmlElement(name = "KMIP_CLIENT_CERT_UUID", required = true, nillable = true)
            protected String kmipclientcertuuid;

            /**
             * Gets the value of the uuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUUID() {
                // This may return null for a row that was built in code and never given a UUID,
                // even though the element is required.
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
             * Gets the value of the serialno property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSERIALNO() {
                return serialno;
            }

            /**
             * Sets the value of the serialno property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSERIALNO(String value) {
                this.serialno = value;
            }

            /**
             * Gets the value of the volserialno property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getVOLSERIALNO() {
                return volserialno;
            }

            /**
             * Sets the value of the volserialno property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setVOLSERIALNO(String value) {
                this.volserialno = value;
            }

            /**
             * Gets the value of the wwn property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getWWN() {
                return wwn;
            }

            /**
             * Sets the value of the wwn property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setWWN(String value) {
                this.wwn = value;
            }

            /**
             * Gets the value of the keyalias1 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYALIAS1() {
                return keyalias1;
            }

            /**
             * Sets the value of the keyalias1 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYALIAS1(String value) {
                this.keyalias1 = value;
            }

            /**
             * Gets the value of the keyalias2 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYALIAS2() {
                return keyalias2;
            }

            /**
             * Sets the value of the keyalias2 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYALIAS2(String value) {
                this.keyalias2 = value;
            }

            /**
             * Gets the value of the timestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getTIMESTAMP() {
                return timestamp;
            }

            /**
             * Sets the value of the timestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setTIMESTAMP(XMLGregorianCalendar value) {
                this.timestamp = value;
            }

            /**
             * Gets the value of the dki property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDKI() {
                return dki;
            }

            /**
             * Sets the value of the dki property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDKI(String value) {
                this.dki = value;
            }

            /**
             * Gets the value of the extattr property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getEXTATTR() {
                return extattr;
            }

            /**
             * Sets the value of the extattr property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setEXTATTR(String value) {
                this.extattr = value;
            }

            /**
             * Gets the value of the devicetypename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDEVICETYPENAME() {
                return devicetypename;
            }

            /**
             * Sets the value of the devicetypename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDEVICETYPENAME(String value) {
                this.devicetypename = value;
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

            /**
             * Gets the value of the kmipclientcertuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKMIPCLIENTCERTUUID() {
                return kmipclientcertuuid;
            }

            /**
             * Sets the value of the kmipclientcertuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKMIPCLIENTCERTUUID(String value) {
                this.kmipclientcertuuid = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCLIENTKEYCERTLIST element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENTKEYCERTLIST {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // The key of this row is the pair CLIENT_UUID and KEYCERT_UUID. Several rows may share one
        // CLIENT_UUID, so neither column alone picks out a row.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "clientuuid",
            "keycertuuid",
            "keycerthash",
            "addcol1",
            "addcol2",
            "lastupdatetimestamp"
        })
        public static class Row {
            // This is the first half of the two-column key. It is not nillable, so it must be set
            // before marshalling, or the element is left out.
            @XmlElement(name = "CLIENT_UUID", required = true)
            @PrimaryKey
            protected String clientuuid;
            // This is the second half of the two-column key. It is not nillable, so it must be set
            // before marshalling, or the element is left out.
            @XmlElement(name = "KEYCERT_UUID", required = true)
            @PrimaryKey
            protected String keycertuuid;
            // A byte array binds to xs:base64Binary, so the XML holds the bytes as base64 text. A
            // nil element becomes null, which is distinct from an empty array: an empty array is
            // written as an empty element, not as nil.
            @XmlElement(name = "KEYCERT_HASH", required = true, nillable = true)
            protected byte[] keycerthash;
            @XmlElement(name = "ADD_COL_1", required = true, nillable = true)
            protected String addcol1;
            @XmlElement(name = "ADD_COL_2", required = true, nillable = true)
            protected String addcol2;
            // The element is required but not nillable, so a null value is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the clientuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCLIENTUUID() {
                return clientuuid;
            }

            /**
             * Sets the value of the clientuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            /**
             * Gets the value of the keycertuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYCERTUUID() {
                return keycertuuid;
            }

            /**
             * Sets the value of the keycertuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYCERTUUID(String value) {
                this.keycertuuid = value;
            }

            /**
             * Gets the value of the keycerthash property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getKEYCERTHASH() {
                // The stored array itself is returned, not a copy, so writing into it changes this
                // row's KEYCERT_HASH.
                return keycerthash;
            }

            /**
             * Sets the value of the keycerthash property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setKEYCERTHASH(byte[] value) {
                // The caller's array is kept as given. Later changes the caller makes to it show
                // up in this row.
                this.keycerthash = value;
            }

            /**
             * Gets the value of the addcol1 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL1() {
                return addcol1;
            }

            /**
             * Sets the value of the addcol1 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL1(String value) {
                this.addcol1 = value;
            }

            /**
             * Gets the value of the addcol2 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL2() {
                return addcol2;
            }

            /**
             * Sets the value of the addcol2 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL2(String value) {
                this.addcol2 = value;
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
     * Holds the rows of the KMTCLIENT element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENT {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // With field binding, element order comes from this propOrder list, not from the order of
        // fields or accessors. Nineteen of the twenty-one elements are nillable. The exceptions
        // are UUID and LAST_UPDATE_TIMESTAMP, which must be non-null to appear in the output.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "iphostname",
            "port",
            "priemail",
            "priphone",
            "bkupemail",
            "bkupphone",
            "capabilities",
            "mechanisms",
            "info",
            "cryptousage",
            "uuid",
            "name",
            "type",
            "devtypeuuid",
            "addcol1",
            "addcol2",
            "addcol3",
            "addcol4",
            "addcol5",
            "lastupdatetimestamp",
            "puuid"
        })
        public static class Row {
            @XmlElement(name = "IP_HOSTNAME", required = true, nillable = true)
            protected String iphostname;
            // The field is boxed and declared as Integer so that a nil PORT can be held as null.
            // Unboxing the getter's result into an int throws NullPointerException when the
            // element was nil.
            @XmlElement(name = "PORT", required = true, type = Integer.class, nillable = true)
            protected Integer port;
            @XmlElement(name = "PRI_EMAIL", required = true, nillable = true)
            protected String priemail;
            @XmlElement(name = "PRI_PHONE", required = true, nillable = true)
            protected String priphone;
            @XmlElement(name = "BKUP_EMAIL", required = true, nillable = true)
            protected String bkupemail;
            @XmlElement(name = "BKUP_PHONE", required = true, nillable = true)
            protected String bkupphone;
            @XmlElement(name = "CAPABILITIES", required = true, nillable = true)
            protected String capabilities;
            @XmlElement(name = "MECHANISMS", required = true, nillable = true)
            protected String mechanisms;
            @XmlElement(name = "INFO", required = true, nillable = true)
            protected String info;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // UUID is the only key field of this row, even though it sits eleventh in propOrder.
            // Element order follows the list, not key position. A null value is left out of the
            // output.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true, nillable = true)
            protected String name;
            // TYPE is a primitive int that is neither required nor nillable. If the element is
            // missing, the field keeps 0. On output it is always written, so a row with TYPE 0
            // looks the same as one where TYPE was never set.
            @XmlElement(name = "TYPE")
            protected int type;
            // DEV_TYPE_UUID is held as a Short, not a String. A nil element becomes null, and
            // unboxing that null into a short throws NullPointerException.
            @XmlElement(name = "DEV_TYPE_UUID", required = true, type = Short.class, nillable = true)
            protected Short devtypeuuid;
            @XmlElement(name = "ADD_COL_1", required = true, nillable = true)
            protected String addcol1;
            @XmlElement(name = "ADD_COL_2", required = true, nillable = true)
            protected String addcol2;
            @XmlElement(name = "ADD_COL_3", required = true, nillable = true)
            protected String addcol3;
            @XmlElement(name = "ADD_COL_4", required = true, nillable = true)
            protected String addcol4;
            @XmlElement(name = "ADD_COL_5", required = true, nillable = true)
            protected String addcol5;
            // The element is required but not nillable, so a null value is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
            @XmlElement(name = "PUUID", required = true, nillable = true)
            protected String puuid;

            /**
             * Gets the value of the iphostname property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getIPHOSTNAME() {
                return iphostname;
            }

            /**
             * Sets the value of the iphostname property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setIPHOSTNAME(String value) {
                this.iphostname = value;
            }

            /**
             * Gets the value of the port property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getPORT() {
                // This may return null when PORT was nil, so check before unboxing.
                return port;
            }

            /**
             * Sets the value of the port property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setPORT(Integer value) {
                this.port = value;
            }

            /**
             * Gets the value of the priemail property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPRIEMAIL() {
                return priemail;
            }

            /**
             * Sets the value of the priemail property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPRIEMAIL(String value) {
                this.priemail = value;
            }

            /**
             * Gets the value of the priphone property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPRIPHONE() {
                return priphone;
            }

            /**
             * Sets the value of the priphone property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPRIPHONE(String value) {
                this.priphone = value;
            }

            /**
             * Gets the value of the bkupemail property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getBKUPEMAIL() {
                return bkupemail;
            }

            /**
             * Sets the value of the bkupemail property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setBKUPEMAIL(String value) {
                this.bkupemail = value;
            }

            /**
             * Gets the value of the bkupphone property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getBKUPPHONE() {
                return bkupphone;
            }

            /**
             * Sets the value of the bkupphone property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setBKUPPHONE(String value) {
                this.bkupphone = value;
            }

            /**
             * Gets the value of the capabilities property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCAPABILITIES() {
                return capabilities;
            }

            /**
             * Sets the value of the capabilities property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCAPABILITIES(String value) {
                this.capabilities = value;
            }

            /**
             * Gets the value of the mechanisms property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMECHANISMS() {
                return mechanisms;
            }

            /**
             * Sets the value of the mechanisms property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMECHANISMS(String value) {
                this.mechanisms = value;
            }

            /**
             * Gets the value of the info property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getINFO() {
                return info;
            }

            /**
             * Sets the value of the info property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setINFO(String value) {
                this.info = value;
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
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNAME(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the type property.
             * 
             */
            public int getTYPE() {
                // This returns 0 both for an explicit 0 and for a missing TYPE element.
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             */
            public void setTYPE(int value) {
                this.type = value;
            }

            /**
             * Gets the value of the devtypeuuid property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getDEVTYPEUUID() {
                // This may return null when DEV_TYPE_UUID was nil.
                return devtypeuuid;
            }

            /**
             * Sets the value of the devtypeuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setDEVTYPEUUID(Short value) {
                this.devtypeuuid = value;
            }

            /**
             * Gets the value of the addcol1 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL1() {
                return addcol1;
            }

            /**
             * Sets the value of the addcol1 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL1(String value) {
                this.addcol1 = value;
            }

            /**
             * Gets the value of the addcol2 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL2() {
                return addcol2;
            }

            /**
             * Sets the value of the addcol2 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL2(String value) {
                this.addcol2 = value;
            }

            /**
             * Gets the value of the addcol3 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL3() {
                return addcol3;
            }

            /**
             * Sets the value of the addcol3 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL3(String value) {
                this.addcol3 = value;
            }

            /**
             * Gets the value of the addcol4 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL4() {
                return addcol4;
            }

            /**
             * Sets the value of the addcol4 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL4(String value) {
                this.addcol4 = value;
            }

            /**
             * Gets the value of the addcol5 property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getADDCOL5() {
                return addcol5;
            }

            /**
             * Sets the value of the addcol5 property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setADDCOL5(String value) {
                this.addcol5 = value;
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

            /**
             * Gets the value of the puuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPUUID() {
                return puuid;
            }

            /**
             * Sets the value of the puuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPUUID(String value) {
                this.puuid = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCHANGESETTRACK element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCHANGESETTRACK {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         * 
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // No field in this row carries the PrimaryKey marker, so code that finds keys by
        // reflection sees an empty key set here. The last propOrder entry is the field name
        // referencedObjectMap, not the XML name REF_OBJECT_MAP and not the accessor name
        // REFOBJECTMAP. If the field is renamed, this entry must change with it.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "objecttype",
            "name",
            "uuid",
            "reftablename",
            "refuuid",
            "refnamealias",
            "operationtype",
            "creationtimestamp",
            "lastupdatetimestamp",
            "referencedObjectMap"
        })
        public static class Row {
            // Every reference field in this row is required and none is nillable. A null value in
            // any of them is left out of the marshalled XML.
            @XmlElement(name = "OBJECT_TYPE", required = true)
            protected String objecttype;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            @XmlElement(name = "UUID", required = true)
            protected String uuid;
            @XmlElement(name = "REF_TABLE_NAME", required = true)
            protected String reftablename;
            @XmlElement(name = "REF_UUID", required = true)
            protected String refuuid;
            @XmlElement(name = "REF_NAME_ALIAS", required = true)
            protected String refnamealias;
            // OPERATION_TYPE is a primitive short, so it is always written. An absent element
            // leaves it at 0.
            @XmlElement(name = "OPERATION_TYPE")
            protected short operationtype;
            // The value is written in xs:dateTime lexical form. If the calendar's timezone is
            // undefined, no offset is written.
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            // The element is required but not nillable, so a null value is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
            // The element is required and not nillable, so a null array is left out of the output
            // rather than written as nil.
            @XmlElement(name = "REF_OBJECT_MAP", required = true)
            protected byte[] referencedObjectMap;

            /**
             * Gets the value of the objecttype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getOBJECTTYPE() {
                return objecttype;
            }

            /**
             * Sets the value of the objecttype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setOBJECTTYPE(String value) {
                this.objecttype = value;
            }

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNAME(String value) {
                this.name = value;
            }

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
             * Gets the value of the reftablename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREFTABLENAME() {
                return reftablename;
            }

            /**
             * Sets the value of the reftablename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREFTABLENAME(String value) {
                this.reftablename = value;
            }

            /**
             * Gets the value of the refuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREFUUID() {
                return refuuid;
            }

            /**
             * Sets the value of the refuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREFUUID(String value) {
                this.refuuid = value;
            }

            /**
             * Gets the value of the referencedObjectMap property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getREFOBJECTMAP() {
                // The stored array itself is returned, not a copy, so writing into it changes this
                // row's REF_OBJECT_MAP.
                return referencedObjectMap;
            }

            /**
             * Sets the value of the referencedObjectMap property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setREFOBJECTMAP(byte[] value) {
                // The caller's array is kept as given, not copied.
                this.referencedObjectMap = value;
            }

            /**
             * Gets the value of the operationtype property.
             * 
             */
            public short getOPERATIONTYPE() {
                // This returns 0 both for an explicit 0 and for a missing OPERATION_TYPE element.
                return operationtype;
            }

            /**
             * Sets the value of the operationtype property.
             * 
             */
            public void setOPERATIONTYPE(short value) {
                this.operationtype = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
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

            /**
             * Gets the value of the refnamealias property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getREFNAMEALIAS() {
                // The accessors here come in a different order from propOrder, which has no effect
                // on the XML because binding goes through the fields.
                return refnamealias;
            }

            /**
             * Sets the value of the refnamealias property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setREFNAMEALIAS(String value) {
                this.refnamealias = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCFGTINSTDETAILS element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCFGTINSTDETAILS {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         *
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // No field in this row carries the PrimaryKey marker. INPUTSEED is primitive, so only
        // INSTANCEID and GENERATEDTIME can be null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "inputseed",
            "instanceid",
            "generatedtime"
        })
        public static class Row {
            // INPUTSEED is a primitive long with no required flag. It is always written, and it
            // stays 0 when the element is missing from the input.
            @XmlElement(name = "INPUTSEED")
            protected long inputseed;
            @XmlElement(name = "INSTANCEID", required = true)
            protected String instanceid;
            // The element is required but not nillable, so a null GENERATEDTIME is left out of the
            // output.
            @XmlElement(name = "GENERATEDTIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar generatedtime;

            /**
             * Gets the value of the inputseed property.
             *
             */
            public long getINPUTSEED() {
                // This returns 0 both for an explicit 0 and for a missing INPUTSEED element.
                return inputseed;
            }

            /**
             * Sets the value of the inputseed property.
             *
             */
            public void setINPUTSEED(long value) {
                this.inputseed = value;
            }

            /**
             * Gets the value of the instanceid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getINSTANCEID() {
                return instanceid;
            }

            /**
             * Sets the value of the instanceid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setINSTANCEID(String value) {
                this.instanceid = value;
            }

            /**
             * Gets the value of the generatedtime property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getGENERATEDTIME() {
                return generatedtime;
            }

            /**
             * Sets the value of the generatedtime property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setGENERATEDTIME(XMLGregorianCalendar value) {
                this.generatedtime = value;
            }

        }

    }

    /**
     * Holds the rows of the KMTCERTSTRRN element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCERTSTRRN {

        // Each row is one repeated Row element. With none present, the field may stay null until
        // getRow creates the list.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the value of the row property.
         *
         */
        public List<Row> getRow() {
            // The list is created on first use so callers never get null. The live list is
            // returned, so adding to it adds rows to this table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        // The key of this row is the triple UUID, KEYSTOREID and ALIAS. Two rows may share any one
        // or two of these values.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "keystoreid",
            "alias",
            "devicetypeid",
            "lastupdatetimestamp"
        })
        public static class Row {
            // This is one part of the three-column key. It is required and not nillable, so it
            // must be set before marshalling.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // This is one part of the three-column key. It is required and not nillable, so it
            // must be set before marshalling.
            @XmlElement(name = "KEYSTOREID", required = true)
            @PrimaryKey
            protected String keystoreid;
            // This is one part of the three-column key. It is required and not nillable, so it
            // must be set before marshalling.
            @XmlElement(name = "ALIAS", required = true)
            @PrimaryKey
            protected String alias;
            // A primitive short holds -32768 to 32767 only. When the element is absent, the field
            // keeps 0 either way, which matches the declared default. Copying from a KMTCLIENT
            // row's Short DEV_TYPE_UUID into this field throws NullPointerException if that value
            // is null.
            @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
            protected short devicetypeid;
            // The element is required but not nillable, so a null value is dropped from the output
            // rather than written as nil.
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
             * Gets the value of the keystoreid property.
             *
             */
            public String getKEYSTOREID() {
                return keystoreid;
            }

            /**
             * Sets the value of the keystoreid property.
             *
             */
            public void setKEYSTOREID(String value) {
                this.keystoreid = value;
            }

            /**
             * Gets the value of the alias property.
             *
             */
            public String getALIAS() {
                return this.alias;
            }

            /**
             * Sets the value of the alias property.
             */
            public void setALIAS(String value) {
                this.alias = value;
            }

            /**
             * Gets the value of the devicetypeid property.
             *
             */
            public short getDEVICETYPEID() {
                // This returns 0 both for an explicit 0 and for a missing DEVICE_TYPE_ID element.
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
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

}
