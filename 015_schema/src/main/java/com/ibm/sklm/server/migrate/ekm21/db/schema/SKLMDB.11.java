package com.ibm.sklm.server.migrate.ekm21.db.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;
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
 * Root element of the document. The empty propOrder leaves the order of its own child elements
 * unconstrained, unlike the nested row types, whose order is fixed.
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
    public @interface PrimaryKey {}

    // Holds the rows of one table. Row elements may repeat any number of times, including none.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEYGROUPS {

        // The element is named "Row" in XML while the field is "row". propOrder refers to the
        // field name, not the element name.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKEYGROUPS.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.</p>
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * </p>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYGROUPS.Row }
         * </p>
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<SKLMDB.KMTKEYGROUPS.Row> getRow() {
            // The field stays null when no Row element was read and nothing has been added yet.
            // Creating the list here means callers never receive null, and items added to the
            // result land in the field that JAXB marshals.
            if (row == null) {
                row = new ArrayList<>();
            }
            return row;

        }


        // Child elements of a key group row are written in this order. The names are Java field
        // names and must track any field rename.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "name",
            "keygrouptype",
            "refidentifier",
            "description",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID is this table's only primary-key field. It is required and not nillable, so a
            // null value is dropped from the marshalled output rather than written as nil.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // Primitive int: a missing KEY_GROUP_TYPE element leaves 0, and the element is always
            // written on marshal.
            @XmlElement(name = "KEY_GROUP_TYPE")
            protected int keygrouptype;
            // required plus nillable means the element must be present but may carry
            // xsi:nil="true", which reads back as null. A null field is written as a nil element,
            // not omitted. DESCRIPTION below behaves the same way.
            @XmlElement(name = "REF_IDENTIFIER", required = true, nillable = true)
            protected String refidentifier;
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            // Written in xs:dateTime lexical form. A timezone offset appears only if one is set on
            // the calendar. The field is required but not nillable, so a null value is dropped
            // from output rather than written as nil.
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
             * Gets the value of the keygrouptype property.
             * 
             */
            public int getKEYGROUPTYPE() {
                return keygrouptype;
            }

            /**
             * Sets the value of the keygrouptype property.
             * 
             */
            public void setKEYGROUPTYPE(int value) {
                this.keygrouptype = value;
            }

            /**
             * Gets the value of the refidentifier property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREFIDENTIFIER() {
                return refidentifier;
            }

            /**
             * Sets the value of the refidentifier property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREFIDENTIFIER(String value) {
                this.refidentifier = value;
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


    // Holds the rows of one table, with Row elements repeated any number of times.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEYGROUPMEMBERS {

        // Each Row element maps to one entry, in document order, and zero entries are allowed.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKEYGROUPMEMBERS.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.</p>
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * </p>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYGROUPMEMBERS.Row }
         * </p>
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<SKLMDB.KMTKEYGROUPMEMBERS.Row> getRow() {
            // Created on first use so callers never get null, even when no Row element was
            // present.
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKEYGROUPMEMBERS.Row>();
            }
            return this.row;
        }


        // Marshalled elements follow this order, with MEMBER_TYPE ahead of MEMBER_ID. The entries
        // must match the field names exactly, so a renamed field must also be renamed here.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "groupid",
            "membertype",
            "memberid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // GROUP_ID and MEMBER_ID together form the composite key. The element names use
            // underscores here, unlike GROUPID and MEMBERID in KMTGROUPMEMBERS.Row.
            @XmlElement(name = "GROUP_ID", required = true)
            @PrimaryKey
            protected String groupid;
            // Primitive int: a missing MEMBER_TYPE element leaves 0, and the element is always
            // written on marshal.
            @XmlElement(name = "MEMBER_TYPE")
            protected int membertype;
            @XmlElement(name = "MEMBER_ID", required = true)
            @PrimaryKey
            protected String memberid;
            // Required but not nillable, so a null timestamp is left out of the marshalled row.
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
             * Gets the value of the membertype property.
             * 
             */
            public int getMEMBERTYPE() {
                return membertype;
            }


            public void setMEMBERTYPE(int value) {
                this.membertype = value;
            }


            public String getMEMBERID() {
                return memberid;
            }


            public void setMEMBERID(String value) {
                this.memberid = value;
            }


            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }


            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }


    // Holds the key rows, with Row elements repeated any number of times.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKEY {

        // Each Row element maps to one entry, in document order, and zero entries are allowed.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKEY.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.</p>
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * </p>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEY.Row }
         * </p>
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEY.Row> getRow() {
            // Created on first use so callers never get null, even when no Row element was
            // present.
            if (row == null) {
                row = new ArrayList<KMTKEY.Row>();
            }
            return this.row;
        }        

        // Marshalled elements follow these 38 entries in order, one per field. Each entry must
        // match a field name exactly, including the mixed case of x509EXTSKI and sha1PUBKEYSKI.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "type",
            "description",
            "algorithm",
            "length",
            "creationdate",
            "expirationdate",
            "retiredate",
            "destroydate",
            "autostatechange",
            "activationdate",
            "compromisedate",
            "archivetime",
            "state",
            "prevstate",
            "owner",
            "hashvalue",
            "version",
            "pending",
            "format",
            "leasetime",
            "contactinfo",
            "lastchangeddate",
            "operationalpolicy",
            "compromiseoccurrencedate",
            "processstartdate",
            "protectstopdate",
            "revokereasoncode",
            "revokereasonmessage",
            "usagevalue",
            "usagetotal",
            "usagelimittype",
            "cryptousage",
            "keydata",
            "x509EXTSKI",
            "sha1PUBKEYSKI",
            "originalcreationdate",
            "createdby"
        })
        public static class Row {

            // UUID is the sole primary-key field of a key row. A null value is omitted on marshal
            // because the element is not nillable.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "TYPE", required = true)
            protected String type;
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            // Using Integer with nillable=true lets xsi:nil="true" unmarshal to null, which a
            // primitive int could not hold. This keeps "no length" distinct from a length of 0.
            @XmlElement(name = "LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer length;
            @XmlElement(name = "CREATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
            @XmlElement(name = "EXPIRATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar expirationdate;
            @XmlElement(name = "RETIREDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar retiredate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            // Primitive short: a missing element leaves 0, and the value is limited to -32768 to
            // 32767.
            @XmlElement(name = "AUTOSTATECHANGE")
            protected short autostatechange;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "COMPROMISEDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromisedate;
            @XmlElement(name = "ARCHIVETIME", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivetime;
            // Integer rather than int, so a nil STATE reads back as null instead of collapsing to
            // 0. PREVSTATE below follows the same rule.
            @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
            protected Integer state;
            @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
            protected Integer prevstate;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            // byte[] maps to xs:base64Binary, so the bytes 1, 2, 3 are written as "AQID". The
            // element is required but not nillable, so a null field cannot be carried as xsi:nil
            // and is left out of the output instead.
            @XmlElement(name = "HASHVALUE", required = true)
            protected byte[] hashvalue;
            // Primitive int: a missing VERSION element leaves 0, which cannot be told apart from
            // an explicit 0. On marshal the element is always written.
            @XmlElement(name = "VERSION")
            protected int version;
            // defaultValue only records a schema default. It does not initialize the Java field,
            // so a Row built with new holds null here until it is set or unmarshalled. A nil
            // PENDING element also reads back as null.
            @XmlElement(name = "PENDING", required = true, type = Short.class, nillable = true, defaultValue = "0")
            protected Short pending;
            @XmlElement(name = "FORMAT", required = true, type = Short.class, nillable = true)
            protected Short format;
            @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            @XmlElement(name = "LAST_CHANGED_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromiseoccurrencedate;
            @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar processstartdate;
            @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar protectstopdate;
            @XmlElement(name = "REVOKE_REASON_CODE", required = true, type = Integer.class, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            // BigDecimal maps to xs:decimal and keeps the exact digits. For example, 0.1 stays 0.1
            // rather than becoming a binary approximation. A nil element reads back as null.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // Also written as base64Binary. Because it is nillable, a null field is written as an
            // element with xsi:nil="true", and such an element reads back as null.
            @XmlElement(name = "KEY_DATA", required = true, nillable = true)
            protected byte[] keydata;
            @XmlElement(name = "X509EXT_SKI", required = true, nillable = true)
            protected String x509EXTSKI;
            @XmlElement(name = "SHA1PUBKEY_SKI", required = true, nillable = true)
            protected String sha1PUBKEYSKI;
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar originalcreationdate;
            @XmlElement(name = "CREATED_BY", required = true, nillable = true)
            protected String createdby;

            public String getUUID() {
                return uuid;
            }

            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the type property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTYPE() {
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTYPE(String value) {
                this.type = value;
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
             * Gets the value of the length property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getLENGTH() {
                return length;
            }

            /**
             * Sets the value of the length property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setLENGTH(Integer value) {
                this.length = value;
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
             * Gets the value of the expirationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getEXPIRATIONDATE() {
                return expirationdate;
            }

            /**
             * Sets the value of the expirationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setEXPIRATIONDATE(XMLGregorianCalendar value) {
                this.expirationdate = value;
            }

            /**
             * Gets the value of the retiredate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getRETIREDATE() {
                return retiredate;
            }

            /**
             * Sets the value of the retiredate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setRETIREDATE(XMLGregorianCalendar value) {
                this.retiredate = value;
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
             * Gets the value of the autostatechange property.
             * 
             */
            public short getAUTOSTATECHANGE() {
                return autostatechange;
            }

            /**
             * Sets the value of the autostatechange property.
             * 
             */
            public void setAUTOSTATECHANGE(short value) {
                this.autostatechange = value;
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
             * Gets the value of the compromisedate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCOMPROMISEDATE() {
                return compromisedate;
            }

            /**
             * Sets the value of the compromisedate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCOMPROMISEDATE(XMLGregorianCalendar value) {
                this.compromisedate = value;
            }

            /**
             * Gets the value of the archivetime property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getARCHIVETIME() {
                return archivetime;
            }

            /**
             * Sets the value of the archivetime property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setARCHIVETIME(XMLGregorianCalendar value) {
                this.archivetime = value;
            }

            /**
             * Gets the value of the state property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getSTATE() {
                return state;
            }

            /**
             * Sets the value of the state property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setSTATE(Integer value) {
                this.state = value;
            }

            /**
             * Gets the value of the prevstate property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getPREVSTATE() {
                return prevstate;
            }

            /**
             * Sets the value of the prevstate property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setPREVSTATE(Integer value) {
                this.prevstate = value;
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
             * Gets the value of the hashvalue property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getHASHVALUE() {
                // Returns the stored array itself, so writing into it changes the row.
                return hashvalue;
            }

            /**
             * Sets the value of the hashvalue property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setHASHVALUE(byte[] value) {
                // The array is kept by reference, so later changes by the caller alter the stored
                // hash.
                this.hashvalue = value;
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
             * Gets the value of the pending property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getPENDING() {
                return pending;
            }

            /**
             * Sets the value of the pending property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setPENDING(Short value) {
                this.pending = value;
            }

            /**
             * Gets the value of the format property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getFORMAT() {
                return format;
            }

            /**
             * Sets the value of the format property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setFORMAT(Short value) {
                this.format = value;
            }

            /**
             * Gets the value of the leasetime property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getLEASETIME() {
                return leasetime;
            }

            /**
             * Sets the value of the leasetime property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setLEASETIME(Integer value) {
                this.leasetime = value;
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
                this.operationalpolicy = value;
            }

            /**
             * Gets the value of the compromiseoccurrencedate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE() {
                return compromiseoccurrencedate;
            }

            /**
             * Sets the value of the compromiseoccurrencedate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value) {
                this.compromiseoccurrencedate = value;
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
             * Gets the value of the revokereasoncode property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getREVOKEREASONCODE() {
                return revokereasoncode;
            }

            /**
             * Sets the value of the revokereasoncode property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setREVOKEREASONCODE(Integer value) {
                this.revokereasoncode = value;
            }

            /**
             * Gets the value of the revokereasonmessage property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getREVOKEREASONMESSAGE() {
                return revokereasonmessage;
            }

            /**
             * Sets the value of the revokereasonmessage property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setREVOKEREASONMESSAGE(String value) {
                this.revokereasonmessage = value;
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
                this.usagelimittype = value;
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
             * Gets the value of the keydata property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getKEYDATA() {
                // Returns the stored array itself, so writing into the result changes the row.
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
                // The caller's array is stored as given, not copied. Later writes the caller makes
                // into it show up in this row and in any marshalled output.
                this.keydata = ((byte[]) value);
            }

            /**
             * Gets the value of the x509EXTSKI property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getX509EXTSKI() {
                return x509EXTSKI;
            }

            /**
             * Sets the value of the x509EXTSKI property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setX509EXTSKI(String value) {
                this.x509EXTSKI = value;
            }

            /**
             * Gets the value of the sha1PUBKEYSKI property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSHA1PUBKEYSKI() {
                return sha1PUBKEYSKI;
            }

            /**
             * Sets the value of the sha1PUBKEYSKI property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSHA1PUBKEYSKI(String value) {
                this.sha1PUBKEYSKI = value;
            }

            /**
             * Gets the value of the originalcreationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getORIGINALCREATIONDATE() {
                return originalcreationdate;
            }

            /**
             * Sets the value of the originalcreationdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setORIGINALCREATIONDATE(XMLGregorianCalendar value) {
                this.originalcreationdate = value;
            }

            /**
             * Gets the value of the createdby property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCREATEDBY() {
                return createdby;
            }

            /**
             * Sets the value of the createdby property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCREATEDBY(String value) {
                this.createdby = value;
            }

        }

    }


    // Holds the rows of one table, with Row elements repeated any number of times.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTGROUPMEMBERS {

        // The bare Row here is the Row nested in KMTGROUPMEMBERS, because that class is the one in
        // scope. The other wrappers spell out the full path. Moving this field or renaming the
        // nested class would change which Row type the list holds.
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow() {
            // Created on first use so callers never get null, even when no Row element was
            // present.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Marshalled child elements follow this order, with MEMBERID ahead of MEMBERTYPE.
        // KMTKEYGROUPMEMBERS.Row uses the reverse order. The entries are Java field names, not
        // element names, so renaming a field without updating this list makes JAXBContext creation
        // fail.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "groupid",
            "memberid",
            "membertype",
            "memseqno",
            "lastupdatetimestamp"
        })
        public static class Row {

            // GROUPID and MEMBERID together form the composite key. These element names have no
            // underscores, unlike the GROUP_ID and MEMBER_ID elements of KMTKEYGROUPMEMBERS.Row.
            @XmlElement(name = "GROUPID", required = true)
            @PrimaryKey
            protected String groupid;
            @XmlElement(name = "MEMBERID", required = true)
            @PrimaryKey
            protected String memberid;
            // MEMBERTYPE is a short here but an int in KMTKEYGROUPMEMBERS.Row. Copying a value
            // across needs a narrowing cast, so 40000 becomes 40000 - 65536 = -25536. On the XML
            // side the value is limited to the xs:short range of -32768 to 32767.
            @XmlElement(name = "MEMBERTYPE")
            protected short membertype;
            // Primitive int: a missing MEMSEQNO element leaves 0, and the element is always
            // written on marshal.
            @XmlElement(name = "MEMSEQNO")
            protected int memseqno;
            // Required but not nillable, so a null timestamp is left out of the marshalled row.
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
