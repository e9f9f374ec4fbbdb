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
 * Root element SKLMDB. XmlAccessType.FIELD makes JAXB read and write the fields directly, even the
 * protected ones, and ignore the getters and setters. Any mapping annotation must therefore sit on
 * a field; on an accessor it would not take effect. The empty propOrder imposes no fixed order on
 * the root's children, unlike the Row types below, whose element order is fixed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // Marks the fields that make up a row's key. RUNTIME retention keeps it readable by reflection
    // at run time, and the FIELD target means it can only go on fields, not on the accessors.
    // Where a Row marks two fields, as in KMTKEYGROUPMEMBERS and KMTKEYPOLICYRN, the key is the
    // pair, not either field alone. JAXB takes no notice of this annotation, so it changes nothing
    // in the XML that is read or written.
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    @Target({ElementType.FIELD})
    public @interface PrimaryKey {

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
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class KMTKEY {

        // Each Row element under this table becomes one entry. The schema allows zero or more of
        // them.
        @XmlElement(name = "Row")
        protected List<KMTKEY.Row> row;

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
         * {@link KMTKEY.Row }
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEY.Row> getRow() {
            // The field stays null when an unmarshalled table had no Row elements and nothing has
            // called this method yet. Creating the list here means callers never get null, and a
            // table with zero rows comes back as an empty list. Code in this class that reads the
            // field directly must allow for null.
            if (row == null) {
                row = new ArrayList<KMTKEY.Row>();
            }
            // This returns the live list itself, and no setter exists. To replace the rows, clear
            // this list and add to it. The list keeps rows in the order they were read or added,
            // and it also keeps duplicates. Nothing here rejects two rows with the same
            // @PrimaryKey value.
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
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="TYPE" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="DESCRIPTION" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="ALGORITHM" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="LENGTH" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="CREATIONDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="EXPIRATIONDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="RETIREDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="DESTROYDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="AUTOSTATECHANGE" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="ACTIVATIONDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="COMPROMISEDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="ARCHIVETIME" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="STATE" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="PREVSTATE" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="OWNER" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="HASHVALUE" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         &lt;element name="VERSION" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="PENDING" type="{http://www.w3.org/2001/XMLSchema}short" nillable="true"/>
         *         &lt;element name="FORMAT" type="{http://www.w3.org/2001/XMLSchema}short" nillable="true"/>
         *         &lt;element name="LEASE_TIME" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="CONTACT_INFO" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="LAST_CHANGED_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="OPERATIONAL_POLICY" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="COMPROMISE_OCCURRENCE_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="PROCESS_START_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="PROTECT_STOP_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="REVOKE_REASON_CODE" type="{http://www.w3.org/2001/XMLSchema}int" nillable="true"/>
         *         &lt;element name="REVOKE_REASON_MESSAGE" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="USAGE_VALUE" type="{http://www.w3.org/2001/XMLSchema}decimal" nillable="true"/>
         *         &lt;element name="USAGE_TOTAL" type="{http://www.w3.org/2001/XMLSchema}decimal" nillable="true"/>
         *         &lt;element name="USAGE_LIMIT_TYPE" type="{http://www.w3.org/2001/XMLSchema}short" nillable="true"/>
         *         &lt;element name="CRYPTO_USAGE" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="KEY_DATA" type="{http://www.w3.org/2001/XMLSchema}base64Binary" nillable="true"/>
         *         &lt;element name="X509EXT_SKI" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="SHA1PUBKEY_SKI" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="ORIGINAL_CREATION_DATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
         *         &lt;element name="CREATED_BY" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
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

            // Every field name in this class must appear exactly once in the propOrder list above,
            // and that list must name nothing else. A rename that skips the list makes JAXBContext
            // creation fail. The list also fixes the order in which the elements are written. UUID
            // is the only @PrimaryKey field in this row.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // required = true only describes the schema. Without a schema set on the unmarshaller,
            // a missing TYPE element leaves this field null, and a null value is simply left out
            // when marshalling.
            @XmlElement(name = "TYPE", required = true)
            protected String type;
            // nillable = true means a null value is written as an empty element with
            // xsi:nil="true" rather than left out. So null and absent are handled differently on
            // output.
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            // The field is a boxed Integer, so LENGTH can be nil. type = Integer.class keeps the
            // binding on the wrapper, not on int.
            @XmlElement(name = "LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer length;
            // The value is declared as xs:dateTime. XMLGregorianCalendar is mutable, so the getter
            // and setter share one instance with the caller, and a change made through either side
            // shows in this row.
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
            // This is a primitive with no required flag, so it can never be null. It is always
            // written, and it holds 0 when the element was absent or the row was built in code
            // without a call to the setter.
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
            // STATE and PREVSTATE are both nullable Integers. This code does not check or enforce
            // any link between the two values.
            @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
            protected Integer state;
            @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
            protected Integer prevstate;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            // Base64 binary. It is required but not nillable, so a null array is left out on
            // marshal, not written as nil. The getter returns this same array, not a copy.
            @XmlElement(name = "HASHVALUE", required = true)
            protected byte[] hashvalue;
            // This is a primitive int, so VERSION is 0 when the element is missing. Code reading
            // it cannot tell a missing element from a real 0.
            @XmlElement(name = "VERSION")
            protected int version;
            // defaultValue = "0" is recorded only in the binding. The field has no initializer, so
            // a Row created in code holds null here until setPENDING is called.
            @XmlElement(name = "PENDING", required = true, type = Short.class, defaultValue = "0", nillable = true)
            protected Short pending;
            @XmlElement(name = "FORMAT", required = true, type = Short.class, nillable = true)
            protected Short format;
            // The XML name LEASE_TIME maps to the Java name leasetime with the underscore dropped.
            // propOrder uses the Java name, and the XML uses the annotated name.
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
            // BigDecimal keeps the xs:decimal value exactly, with no binary rounding. Compare
            // values with compareTo, not equals: for example, 1.0 and 1.00 are equal under
            // compareTo but unequal under equals.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // This is a nullable Short, unlike the primitive AUTOSTATECHANGE, so it can carry nil.
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // Base64 binary that can be nil. A null array is written as xsi:nil. An array of
            // length 0 is written as an empty element, not as nil.
            @XmlElement(name = "KEY_DATA", required = true, nillable = true)
            protected byte[] keydata;
            // X509EXT_SKI and SHA1PUBKEY_SKI are held as plain strings. This class does not parse
            // or check their content.
            @XmlElement(name = "X509EXT_SKI", required = true, nillable = true)
            protected String x509EXTSKI;
            @XmlElement(name = "SHA1PUBKEY_SKI", required = true, nillable = true)
            protected String sha1PUBKEYSKI;
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar originalcreationdate;
            @XmlElement(name = "CREATED_BY", required = true, nillable = true)
            protected String createdby;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                // This can return null even though UUID is required, because nothing here enforces
                // the required flag on unmarshal.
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
                // This returns the shared calendar instance, so mutating it changes this row.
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
                // This never returns null. It returns 0 when the element was missing.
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
                // This returns the stored array itself, so changing its bytes changes this row.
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
                // The array is kept by reference. Later changes to the caller's array show in this
                // row.
                this.hashvalue = value;
            }

            /**
             * Gets the value of the version property.
             *
             */
            public int getVERSION() {
                // This never returns null. It returns 0 when the element was missing.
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
                // This may return null, both for a nil element and for a Row built in code,
                // whatever the "0" default says.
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
                // This returns the stored BigDecimal. BigDecimal is immutable, so sharing the
                // instance cannot change this row.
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
                // This returns the stored array itself, not a copy.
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
                // The cast changes nothing, because the value already has type byte[]. The
                // caller's array is stored by reference, not copied.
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
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class KMTKEYGROUPMEMBERS {

        // Each Row element becomes one entry. Zero rows give an empty list from getRow.
        @XmlElement(name = "Row")
        protected List<KMTKEYGROUPMEMBERS.Row> row;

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
         * {@link KMTKEYGROUPMEMBERS.Row }
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEYGROUPMEMBERS.Row> getRow() {
            // The field is null until rows are unmarshalled or this method is first called. After
            // that, getRow never returns null.
            if (row == null) {
                row = new ArrayList<KMTKEYGROUPMEMBERS.Row>();
            }
            // This returns the live list. Nothing here checks for duplicate GROUP_ID and MEMBER_ID
            // pairs.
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
         *         &lt;element name="GROUP_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="MEMBER_TYPE" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="MEMBER_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "groupid",
            "membertype",
            "memberid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // GROUP_ID and MEMBER_ID together form this row's key, and MEMBER_TYPE is not part of
            // it. The same MEMBER_ID may appear under different GROUP_IDs.
            @XmlElement(name = "GROUP_ID", required = true)
            @PrimaryKey
            protected String groupid;
            // This is a primitive int with no required flag. It is always written, and it is 0
            // when the element is missing.
            @XmlElement(name = "MEMBER_TYPE")
            protected int membertype;
            @XmlElement(name = "MEMBER_ID", required = true)
            @PrimaryKey
            protected String memberid;
            // This timestamp is required and not nillable. A null value is left out on marshal,
            // and a missing element leaves the field null when no schema is applied.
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
                // A single-field lookup on GROUP_ID may match several rows, because the key is the
                // GROUP_ID and MEMBER_ID pair.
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
                // This never returns null. It returns 0 when the element was missing.
                return membertype;
            }

            /**
             * Sets the value of the membertype property.
             * 
             */
            public void setMEMBERTYPE(int value) {
                this.membertype = value;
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
             * Gets the value of the lastupdatetimestamp property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                // This returns the shared calendar instance, not a copy.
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
     *       &lt;sequence>
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class KMTKEYGROUPS {

        // Each Row element becomes one entry. Zero rows give an empty list from getRow.
        @XmlElement(name = "Row")
        protected List<KMTKEYGROUPS.Row> row;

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
         * {@link KMTKEYGROUPS.Row }
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEYGROUPS.Row> getRow() {
            // The field is null until rows are unmarshalled or this method is first called. After
            // that, getRow never returns null.
            if (row == null) {
                row = new ArrayList<KMTKEYGROUPS.Row>();
            }
            // This returns the live list. Nothing here checks for duplicate UUIDs.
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
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="NAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEY_GROUP_TYPE" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="REF_IDENTIFIER" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="DESCRIPTION" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "name",
            "keygrouptype",
            "refidentifier",
            "description",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID is this row's only key field. NAME is required but is not part of the key, so
            // two rows may share a NAME.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // This is a primitive int, so KEY_GROUP_TYPE is always written and defaults to 0.
            @XmlElement(name = "KEY_GROUP_TYPE")
            protected int keygrouptype;
            // REF_IDENTIFIER and DESCRIPTION can be nil. A null value is written as xsi:nil, not
            // left out.
            @XmlElement(name = "REF_IDENTIFIER", required = true, nillable = true)
            protected String refidentifier;
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            // This timestamp is required and not nillable. A null value is left out on marshal.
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
                // This never returns null. It returns 0 when the element was missing.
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
                // This returns the shared calendar instance, not a copy.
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
     *       &lt;sequence>
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class KMTKEYPOLICYRN {

        // Each Row element becomes one entry. Zero rows give an empty list from getRow.
        @XmlElement(name = "Row")
        protected List<KMTKEYPOLICYRN.Row> row;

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
         * {@link KMTKEYPOLICYRN.Row }
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEYPOLICYRN.Row> getRow() {
            // The field is null until rows are unmarshalled or this method is first called. After
            // that, getRow never returns null.
            if (row == null) {
                row = new ArrayList<KMTKEYPOLICYRN.Row>();
            }
            // This returns the live list. Nothing here checks for duplicate UUID and POLICYID
            // pairs.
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
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="POLICYID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "policyid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID and POLICYID together form the key, so one UUID can appear in many rows, each
            // with a different POLICYID.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // POLICYID is required and not nillable. A null value is left out on marshal.
            @XmlElement(name = "POLICYID", required = true)
            @PrimaryKey
            protected String policyid;
            // This timestamp is required and not nillable. A null value is left out on marshal.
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
                // A lookup by UUID alone may match several rows here, because the key is the UUID
                // and POLICYID pair.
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
             * Gets the value of the policyid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPOLICYID() {
                return policyid;
            }

            /**
             * Sets the value of the policyid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPOLICYID(String value) {
                this.policyid = value;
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
                // This returns the shared calendar instance, not a copy.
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
     *       &lt;sequence>
     *         &lt;element name="Row" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class KMTKEYSTR {

        // Each Row element becomes one entry. Zero rows give an empty list from getRow.
        @XmlElement(name = "Row")
        protected List<KMTKEYSTR.Row> row;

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
         * {@link KMTKEYSTR.Row }
         * 
         * 
         * @return
         *     The value of the row property.
         */
        public List<KMTKEYSTR.Row> getRow() {
            // The field is null until rows are unmarshalled or this method is first called. After
            // that, getRow never returns null.
            if (row == null) {
                row = new ArrayList<KMTKEYSTR.Row>();
            }
            // This returns the live list. Nothing here checks for duplicate UUIDs.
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
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTORELOCATION" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTOREPWD" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="KEYSTORETYPE" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="KEYSTORENAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="USERID" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *         &lt;element name="VERSION" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "keystorelocation",
            "keystorepwd",
            "keystoretype",
            "keystorename",
            "userid",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID is this row's only key field. KEYSTORELOCATION and KEYSTORENAME are required
            // but are not part of the key.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "KEYSTORELOCATION", required = true)
            protected String keystorelocation;
            // The value is held as a String and written as element text with the rest of the row.
            // A null value is written as xsi:nil.
            @XmlElement(name = "KEYSTOREPWD", required = true, nillable = true)
            protected String keystorepwd;
            // KEYSTORETYPE and USERID can be nil. A null value is written as xsi:nil, not left
            // out.
            @XmlElement(name = "KEYSTORETYPE", required = true, nillable = true)
            protected String keystoretype;
            @XmlElement(name = "KEYSTORENAME", required = true)
            protected String keystorename;
            @XmlElement(name = "USERID", required = true, nillable = true)
            protected String userid;
            // This is a primitive int, so VERSION is 0 when the element is missing.
            @XmlElement(name = "VERSION")
            protected int version;
            // This timestamp is required and not nillable. A null value is left out on marshal.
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
             * Gets the value of the keystorelocation property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORELOCATION() {
                return keystorelocation;
            }

            /**
             * Sets the value of the keystorelocation property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORELOCATION(String value) {
                this.keystorelocation = value;
            }

            /**
             * Gets the value of the keystorepwd property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTOREPWD() {
                // This returns the value as stored, with no conversion.
                return keystorepwd;
            }

            /**
             * Sets the value of the keystorepwd property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTOREPWD(String value) {
                this.keystorepwd = value;
            }

            /**
             * Gets the value of the keystoretype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORETYPE() {
                return keystoretype;
            }

            /**
             * Sets the value of the keystoretype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORETYPE(String value) {
                this.keystoretype = value;
            }

            /**
             * Gets the value of the keystorename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORENAME() {
                return keystorename;
            }

            /**
             * Sets the value of the keystorename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORENAME(String value) {
                this.keystorename = value;
            }

            /**
             * Gets the value of the userid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUSERID() {
                return userid;
            }

            /**
             * Sets the value of the userid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUSERID(String value) {
                this.userid = value;
            }

            /**
             * Gets the value of the version property.
             * 
             */
            public int getVERSION() {
                // This never returns null. It returns 0 when the element was missing.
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
                // This returns the shared calendar instance, not a copy.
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
