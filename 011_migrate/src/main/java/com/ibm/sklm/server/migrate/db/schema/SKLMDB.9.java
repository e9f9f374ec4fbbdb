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
 * Field access means JAXB reads and writes the fields directly, so the upper-case getters and
 * setters play no part in the XML mapping. Renaming a field also means changing its entry in the
 * matching propOrder. The empty propOrder leaves element order unspecified at this level, and the
 * empty type name makes this an anonymous type in a generated schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // Runtime retention keeps this marker visible to reflection while the program runs, and the
    // field target limits it to fields, which matches the field-based binding here. The
    // javax.inject @Qualifier meta-annotation also makes it usable as an injection qualifier.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface PrimaryKey{
    }
    // Holds the rows of one table as repeated Row elements. The "row" entry in propOrder is the
    // Java field name; "Row" is the XML element name.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPOBJECTSECRETDATA {

        // Null on a new object, and it can stay null after unmarshalling input that has no Row
        // elements. Read it through getRow so callers always get a list.
        @XmlElement(name = "Row")
        protected List<Row> row;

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
         * {@link KMTKMIPOBJECTSECRETDATA.Row }
         * 
         * 
         */
        public List<Row> getRow() {
            // Creating the list on first access means callers never see null and can add rows at
            // once. An empty list marshals to no Row elements, the same output as a null field.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "type",
            "cryptolength",
            "activationdate",
            "deactivationdate",
            "archivedate",
            "initialdate",
            "lastchangeddate",
            "destroydate",
            "compromiseoccurrencedate",
            "compromisedate",
            "revokereasoncode",
            "revokereasonmessage",
            "contactinfo",
            "alias",
            "keypassword",
            "keystoreuuid",
            "version",
            "operationalpolicy",
            "owner",
            "leasetime",
            "prevstate",
            "format",
            "cryptousage",
            "originalcreationdate",
            "devicetypeid",
            "createdby"
        })
        public static class Row {
            // The propOrder list above must name every field of this Row by its Java field name,
            // and that list fixes the element order when a Row is marshalled. Adding a field
            // without listing it makes JAXB context creation fail. required=true only shapes a
            // generated schema. Unless the unmarshaller has schema validation, a missing UUID
            // element simply leaves this field null. Only this field carries @PrimaryKey.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // A primitive with no required flag. A missing TYPE element unmarshals as 0, which
            // cannot be told apart from a stored 0. The element is always written, because an int
            // cannot be null.
            @XmlElement(name = "TYPE")
            protected int type;
            // Boxed through type=Integer.class so that null can stand for nil. A null value is
            // written as an empty element with xsi:nil="true" instead of being left out, and
            // xsi:nil on input gives null.
            @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer cryptolength;
            // The dateTime schema type declares this element as xs:dateTime in a generated schema.
            // Because it is nillable, null is written as xsi:nil.
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            // Required but not nillable. A null value makes the marshaller leave INITIAL_DATE out
            // entirely rather than write it as nil, and a missing element reads back as null.
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            // Same rule as INITIAL_DATE: there is no nil form, so null omits the element.
            @XmlElement(name = "LAST_CHANGED_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            // Unlike the dates above, this one has no @XmlSchemaType, so a generated schema gives
            // it no dateTime type. The text written is the calendar's own XML form, covering only
            // the fields that value has set.
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar compromiseoccurrencedate;
            // Like COMPROMISE_OCCURRENCE_DATE, no dateTime schema type is declared here.
            @XmlElement(name = "COMPROMISEDATE", required = true, nillable = true)
            protected XMLGregorianCalendar compromisedate;
            // Boxed and nillable, so null and xsi:nil map onto each other, as with CRYPTO_LENGTH.
            @XmlElement(name = "REVOKE_REASON_CODE", required = true, type = Integer.class, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // Required but not nillable, so a null alias is omitted on output rather than written
            // as nil.
            @XmlElement(name = "ALIAS", required = true)
            protected String alias;
            @XmlElement(name = "KEYPASSWORD", required = true, nillable = true)
            protected String keypassword;
            // Also required and not nillable, so null leaves the element out.
            @XmlElement(name = "KEYSTORE_UUID", required = true)
            protected String keystoreuuid;
            // A primitive int: a new Row or a missing VERSION element gives 0.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
            protected Integer prevstate;
            // Boxed Short via type=Short.class, so null is written as nil. Values are limited to
            // -32768 through 32767.
            @XmlElement(name = "FORMAT", required = true, type = Short.class, nillable = true)
            protected Short format;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // No dateTime schema type is declared for this date, unlike most dates in this Row.
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar originalcreationdate;
            // Unlike FORMAT, this is a primitive short, so it starts at 0 on a new Row and is
            // never null.
            @XmlElement(name = "DEVICE_TYPE_ID", required = true, nillable = true)
            protected short devicetypeid;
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
                // JAXB binds the field, not this method, so the upper-case name has no effect on
                // the XML. Renaming it only affects Java callers.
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
                // Stores whatever it is given, including null or a value another row already uses.
                // Nothing here checks that UUIDs are unique.
                this.uuid = value;
            }

            /**
             * Gets the value of the type property.
             * 
             */
            public int getTYPE() {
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
             * Gets the value of the activationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getACTIVATIONDATE() {
                // Returns the stored calendar itself, not a copy, so changing the returned object
                // changes this Row.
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
                // Keeps the caller's calendar object itself, so later changes made through that
                // reference show up in this Row.
                this.activationdate = value;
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
             * Gets the value of the initialdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getINITIALDATE() {
                // Returns the stored calendar, not a copy. Edits to it alter this Row's
                // INITIAL_DATE.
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
                this.initialdate = value;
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
             * Gets the value of the keypassword property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYPASSWORD() {
                return keypassword;
            }

            /**
             * Sets the value of the keypassword property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYPASSWORD(String value) {
                this.keypassword = value;
            }

            /**
             * Gets the value of the keystoreuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTOREUUID() {
                return keystoreuuid;
            }

            /**
             * Sets the value of the keystoreuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTOREUUID(String value) {
                this.keystoreuuid = value;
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
             * Gets the value of the originalcreationdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getORIGINALCREATIONDATE() {
                // Returns the stored calendar itself; mutating it changes this Row.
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

    // Same layout as KMTKMIPOBJECTSECRETDATA but with its own nested Row class. The two Row types
    // share a simple name and several column names, yet they are unrelated types, so a row from
    // one list cannot be added to the other.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPOBJECTTEMPLATE {

        // May be null until getRow is first called, as in the secret-data table.
        @XmlElement(name = "Row")
        protected List<Row> row;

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
         * {@link KMTKMIPOBJECTTEMPLATE.Row }
         * 
         * 
         */
        public List<Row> getRow() {
            // Lazy creation gives callers an empty, live list instead of null. Adding to it is the
            // only way to add rows, since there is no setter.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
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
            "operationalpolicy",
            "bodyuuid",
            "originalcreationdate"
        })
        public static class Row {
            // As in the secret-data Row, propOrder must list every field of this Row by its Java
            // name and sets the output element order. required=true does not stop a missing UUID
            // from unmarshalling as null.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // Nillable String: null is written as xsi:nil instead of being omitted.
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer cryptolength;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // Required and not nillable, as in the secret-data Row, so null omits INITIAL_DATE on
            // output.
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            @XmlElement(name = "LAST_CHANGED_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            // Declared as xs:dateTime in a generated schema. Null is written as nil.
            @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar processstartdate;
            @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar protectstopdate;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            // A primitive int that defaults to 0 when VERSION is absent.
            @XmlElement(name = "VERSION")
            protected int version;
            // BigDecimal gives this count no fixed size, so it cannot overflow in this field. Null
            // is written as xsi:nil.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            // Same as USAGE_VALUE: arbitrary precision, and null is written as nil.
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // Boxed Short via type=Short.class, so null maps to nil. Values range from -32768
            // through 32767.
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            // Nillable String. Nothing here checks that it names an existing row.
            @XmlElement(name = "BODY_UUID", required = true, nillable = true)
            protected String bodyuuid;
            // No @XmlSchemaType here, so a generated schema declares no dateTime type for this
            // element.
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar originalcreationdate;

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
                // Returns the stored calendar, not a copy, so changes to it alter this Row.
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
                // BigDecimal is immutable, so handing out the stored reference cannot change this
                // Row.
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
                // Accepts null, which marshals as xsi:nil. No range or sign check is made.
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
                this.operationalpolicy = value;
            }

            /**
             * Gets the value of the bodyuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getBODYUUID() {
                return bodyuuid;
            }

            /**
             * Sets the value of the bodyuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setBODYUUID(String value) {
                this.bodyuuid = value;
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

        }

    }

}
