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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // Marker for the key field of a row. RUNTIME retention keeps it visible to reflection on
    // loaded classes; with CLASS or SOURCE retention a reflective isAnnotationPresent check would
    // return false. Target FIELD means it compiles only on fields, not on getters or classes. Each
    // Row class here marks exactly one field with it.
    @Target(value = ElementType.FIELD) @Retention(value = RetentionPolicy.RUNTIME) public @interface PrimaryKey {}



    // One table, as a wrapper around its Row elements. It is static nested so JAXB can instantiate
    // it through the implicit no-arg constructor; a non-static inner class would need an enclosing
    // instance. It has no @XmlRootElement, so it cannot be marshalled as a document by itself
    // unless wrapped in a JAXBElement.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
    	    "row"
    	})
    	public static class KMTKMIPOBJECTSECRETDATA
    	    {
    		
    	    // Each list entry is written as one repeated Row element, and an empty or null list
    	    // writes none. When a document has no Row elements, the field can stay null after
    	    // unmarshalling.
    	    @XmlElement(name = "Row")
    	    protected List<SKLMDB.KMTKMIPOBJECTSECRETDATA.Row> row;


    	    // Returns the live list, never a copy and never null. There is no setter, so rows are
    	    // added and removed through the returned list.
    	    public List<SKLMDB.KMTKMIPOBJECTSECRETDATA.Row> getRow() {
    	        // Lazy creation covers both a freshly built object and one unmarshalled from a
    	        // document with no Row elements.
    	        if (row == null) {
    	            row = new ArrayList<SKLMDB.KMTKMIPOBJECTSECRETDATA.Row>();
    	        }
    	        return this.row;
    	    }


    	    
    	    // One table row. propOrder fixes the order of child elements on output and lists Java
    	    // field names, not XML element names. Each entry must match a declared field exactly,
    	    // or creating the JAXBContext fails. A field added to the class must be added to this
    	    // list as well.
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
    	    public static class Row
    	        {

    	        // required=true only sets minOccurs in a generated schema. Unmarshalling without
    	        // schema validation does not reject a document that lacks UUID; the field simply
    	        // stays null.
    	        @XmlElement(name = "UUID", required = true)
    	        @PrimaryKey
    	        protected String uuid;
    	        // A primitive int: an absent TYPE element leaves 0, which cannot be told apart
    	        // from an explicit 0. Output always writes a number.
    	        @XmlElement(name = "TYPE")
    	        protected int type;
    	        // A boxed Integer with nillable=true: null is written as an empty element carrying
    	        // xsi:nil="true" rather than being left out, and such an element reads back as
    	        // null.
    	        @XmlElement(name = "CRYPTO_LENGTH", type = Integer.class, required = true, nillable = true)
    	        protected Integer cryptolength;
    	        // @XmlSchemaType fixes the output to the xs:dateTime lexical form, whatever fields
    	        // the calendar has set.
    	        @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar activationdate;
    	        @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar deactivationdate;
    	        @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar archivedate;
    	        // Required but not nillable: a null INITIAL_DATE is omitted on output rather than
    	        // written as an empty nil element.
    	        @XmlElement(name = "INITIAL_DATE", required = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar initialdate;
    	        // Not nillable here, unlike the same element in the opaque table. A null value is
    	        // left out of the output entirely instead of being written as xsi:nil.
    	        @XmlElement(name = "LAST_CHANGED_DATE", required = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar lastchangeddate;
    	        @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
    	        @XmlSchemaType(name = "dateTime")
    	        protected XMLGregorianCalendar destroydate;
    	        // Unlike the other dates in this row, this field has no @XmlSchemaType. Its text
    	        // is therefore written in whatever form the calendar's set fields imply, instead
    	        // of being forced to xs:dateTime.
    	        @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
    	        protected XMLGregorianCalendar compromiseoccurrencedate;
    	        // The element name here is COMPROMISEDATE, with no underscore, while the opaque
    	        // table uses COMPROMISE_DATE. Code that maps both tables must not assume one
    	        // spelling.
    	        @XmlElement(name = "COMPROMISEDATE", required = true, nillable = true)
    	        protected XMLGregorianCalendar compromisedate;
    	        // A nillable Integer: null means no reason code and is written as xsi:nil.
    	        @XmlElement(name = "REVOKE_REASON_CODE", type = Integer.class, required = true, nillable = true)
    	        protected Integer revokereasoncode;
    	        @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
    	        protected String revokereasonmessage;
    	        @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
    	        protected String contactinfo;
    	        @XmlElement(name = "ALIAS", required = true)
    	        protected String alias;
    	        // Stored and returned exactly as set; the getter and setter do no transformation.
    	        // Null is written as xsi:nil.
    	        @XmlElement(name = "KEYPASSWORD", required = true, nillable = true)
    	        protected String keypassword;
    	        @XmlElement(name = "KEYSTORE_UUID", required = true)
    	        protected String keystoreuuid;
    	        // A primitive int, like TYPE: a missing VERSION reads as 0, and marshalling always
    	        // writes a number.
    	        @XmlElement(name = "VERSION")
    	        protected int version;
    	        @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
    	        protected String operationalpolicy;
    	        @XmlElement(name = "OWNER", required = true, nillable = true)
    	        protected String owner;
    	        @XmlElement(name = "LEASE_TIME", type = Integer.class, required = true, nillable = true)
    	        protected Integer leasetime;
    	        @XmlElement(name = "PREVSTATE", type = Integer.class, required = true, nillable = true)
    	        protected Integer prevstate;
    	        // Parsed and written as xs:short, so only values from -32768 to 32767 fit.
    	        @XmlElement(name = "FORMAT", type = Short.class, required = true, nillable = true)
    	        protected Short format;
    	        @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
    	        protected String cryptousage;
    	        // Declared without @XmlSchemaType, so it is written in the form the calendar's set
    	        // fields imply.
    	        @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
    	        protected XMLGregorianCalendar originalcreationdate;
    	        // Being a primitive short, this field can never hold null, so nillable has no
    	        // effect on output: a number, 0 by default, is always written. An xsi:nil
    	        // DEVICE_TYPE_ID in the input cannot set it to null either.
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
    	            // Returns the stored reference; setters likewise keep the caller's object
    	            // without copying it.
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


    // Same wrapper shape as KMTKMIPOBJECTSECRETDATA: a static nested class holding repeated Row
    // elements, with no @XmlRootElement of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPOBJECTOPAQUE {

        @XmlElement(name = "Row")
        protected List<KMTKMIPOBJECTOPAQUE.Row> row;


        // Returns the live list and never null; rows are changed through it because no setter
        // exists.
        public List<KMTKMIPOBJECTOPAQUE.Row> getRow() {
            // Creates the list on first access, so an empty table still yields an empty list
            // instead of null.
            if (row == null) {
                row = new ArrayList<KMTKMIPOBJECTOPAQUE.Row>();
            }
            return this.row;
        }

        // This propOrder differs from the secret data table's. Output follows this list, not the
        // order in which the fields are declared, so DEACTIVATION_DATE, for example, is written
        // after LEASE_TIME.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "archivedate",
            "lastchangeddate",
            "initialdate",
            "destroydate",
            "activationdate",
            "data",
            "largedata",
            "contactinfo",
            "version",
            "operationalpolicy",
            "usagevalue",
            "usagetotal",
            "usagelimittype",
            "owner",
            "originalcreationdate",
            "opaquedatatype",
            "leasetime",
            "deactivationdate",
            "compromiseoccurrencedate",
            "compromisedate",
            "revokereasoncode",
            "revokereasonmessage",
            "devicetypeid",
            "createdby"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            // LAST_CHANGED_DATE is nillable in this table, so null is written as xsi:nil. In the
            // secret data table the same element is not nillable, and there null is omitted.
            @XmlElement(name = "LAST_CHANGED_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            // byte[] maps to xs:base64Binary, so the bytes are written as base64 text. For
            // example, 3 bytes become 4 characters, and 10 bytes become 16 characters including
            // padding. A null array is written as xsi:nil because the element is nillable.
            @XmlElement(name = "DATA", required = true, nillable = true)
            protected byte[] data;
            // Kept as a separate element from DATA with the same base64 encoding. Each element is
            // read and written independently of the other.
            @XmlElement(name = "LARGE_DATA", required = true, nillable = true)
            protected byte[] largedata;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // A primitive int: a missing VERSION reads as 0, and a number is always written.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            // xs:decimal is written with BigDecimal's plain string form, so digits and scale are
            // kept and exponents are expanded. For example, 1.50 is written as 1.50 and 1E+3 as
            // 1000.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            // Same decimal handling as USAGE_VALUE. The two values are stored independently, and
            // nothing here relates one to the other.
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // A boxed Short, so it can be null, which is written as xsi:nil. Non-null values must
            // lie between -32768 and 32767.
            @XmlElement(name = "USAGE_LIMIT_TYPE", type = Short.class, required = true, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            // Declared without @XmlSchemaType, so the text follows the fields set on the calendar
            // rather than a fixed xs:dateTime form.
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar originalcreationdate;
            // A primitive int: a missing OPAQUE_DATA_TYPE reads as 0, and a value is always
            // written.
            @XmlElement(name = "OPAQUE_DATA_TYPE")
            protected int opaquedatatype;
            @XmlElement(name = "LEASE_TIME", type = Integer.class, required = true, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            // In this table COMPROMISE_OCCURRENCE_DATE carries @XmlSchemaType dateTime. The secret
            // data table declares the same element without it, so the two can be written in
            // different lexical forms.
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromiseoccurrencedate;
            // The element name here is COMPROMISE_DATE, with an underscore. The secret data table
            // spells the same column COMPROMISEDATE.
            @XmlElement(name = "COMPROMISE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromisedate;
            @XmlElement(name = "REVOKE_REASON_CODE", type = Integer.class, required = true, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            // Primitive short, as in the secret data table: it cannot hold null, so nillable has
            // no effect on output. A number, 0 by default, is always written, and a nil element
            // cannot make it null.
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
             * Gets the value of the initialdate property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getINITIALDATE() {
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
             * Gets the value of the data property.
             *
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getDATA() {
                // Returns the stored array itself, not a copy. Changing its contents changes the
                // row and what is marshalled later.
                return data;
            }

            /**
             * Sets the value of the data property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setDATA(byte[] value) {
                // Stores the caller's array without copying. Later changes the caller makes to it
                // show up in this row.
                this.data = value;
            }

            /**
             * Gets the value of the largedata property.
             *
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getLARGEDATA() {
                return largedata;
            }

            /**
             * Sets the value of the largedata property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setLARGEDATA(byte[] value) {
                // The cast does nothing at run time; the caller's array is stored as is, without
                // copying.
                this.largedata = ((byte[]) value);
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
             * Gets the value of the opaquedatatype property.
             *
             */
            public int getOPAQUEDATATYPE() {
                return opaquedatatype;
            }

            /**
             * Sets the value of the opaquedatatype property.
             *
             */
            public void setOPAQUEDATATYPE(int value) {
                this.opaquedatatype = value;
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


    // Table wrapper of the same shape as the others, with repeated Row elements and no root
    // element of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPGLOBALNAMES {

        @XmlElement(name = "Row")
        protected List<KMTKMIPGLOBALNAMES.Row> row;


        // Returns the live list and never null; there is no setter, so callers modify this list
        // directly.
        public List<KMTKMIPGLOBALNAMES.Row> getRow() {
            // Creates the list on first access for an object with no rows read or added yet.
            if (row == null) {
                row = new ArrayList<KMTKMIPGLOBALNAMES.Row>();
            }
            return this.row;
        }

        // One row. propOrder lists field names, and each entry must match a declared field
        // exactly.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "nametype",
            "namevalue",
            "managedobjectuuid",
            "nameuuid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // A primitive int: a missing NAME_TYPE reads as 0, and marshalling always writes a
            // number.
            @XmlElement(name = "NAME_TYPE")
            protected int nametype;
            @XmlElement(name = "NAME_VALUE", required = true)
            protected String namevalue;
            // Required and not nillable: a null value is omitted on output, not written as
            // xsi:nil.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            protected String managedobjectuuid;
            // This is the key field of the row, even though it is declared fourth.
            // MANAGED_OBJECT_UUID is not marked as the key.
            @XmlElement(name = "NAME_UUID", required = true)
            @PrimaryKey
            protected String nameuuid;
            // Required, not nillable, and written as xs:dateTime. A null value is omitted on
            // output.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the nametype property.
             *
             */
            public int getNAMETYPE() {
                return nametype;
            }

            /**
             * Sets the value of the nametype property.
             *
             */
            public void setNAMETYPE(int value) {
                this.nametype = value;
            }

            /**
             * Gets the value of the namevalue property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNAMEVALUE() {
                return namevalue;
            }

            /**
             * Sets the value of the namevalue property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNAMEVALUE(String value) {
                this.namevalue = value;
            }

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
             * Gets the value of the nameuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNAMEUUID() {
                return nameuuid;
            }

            /**
             * Sets the value of the nameuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNAMEUUID(String value) {
                this.nameuuid = value;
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
