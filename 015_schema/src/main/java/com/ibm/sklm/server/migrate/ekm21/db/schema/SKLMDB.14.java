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
 * Root of the document that JAXB reads and writes. FIELD access binds the annotated fields
 * directly, so getter and setter names never affect the XML. The empty propOrder imposes no fixed
 * order among the table elements under the root.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // One table's rows. The anonymous type (name "") is bound only through this nesting and cannot
    // be referenced by name from elsewhere in a schema.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCERT {

        // Each table row is written as a repeated "Row" element. Row here resolves to the nested
        // KMTCERT.Row, not to the same-named classes of the other tables.
        @XmlElement(name = "Row")
        protected List<Row> row;

        // This is the only way to reach the rows, because there is no setter. Callers add, remove
        // or clear rows through the returned list, and JAXB fills the same field while
        // unmarshalling.
        public List<Row> getRow() {
            // If no Row element was read, or the object was built by hand, the field is still null
            // here. It is created on first access, so this method never returns null and an empty
            // table reads as an empty list.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // propOrder fixes the order in which child elements are written. It lists Java field
        // names, not XML element names (leasetime, not LEASE_TIME). Every bound field must appear
        // exactly once, so renaming, adding or removing a field without updating this list makes
        // JAXBContext creation fail.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "description",
            "issuername",
            "serialnumber",
            "subjectname",
            "targetuuid",
            "creationdate",
            "activationdate",
            "expirationdate",
            "destroydate",
            "compromisedate",
            "retiredate",
            "autostatechange",
            "state",
            "prevstate",
            "owner",
            "archivetime",
            "hashvalue",
            "version",
            "notify",
            "trusted",
            "leasetime",
            "contactinfo",
            "lastchangeddate",
            "compromiseoccurrencedate",
            "operationalpolicy",
            "certificatetype",
            "processstartdate",
            "protectstopdate",
            "revokereasoncode",
            "revokereasonmessage",
            "usagevalue",
            "usagetotal",
            "usagelimittype",
            "keydata",
            "pendingtrust",
            "pendingtrustdate",
            "digitalsignaturealgorithm",
            "certificatelength",
            "x509EXTSKI",
            "sha1PUBKEYSKI",
            "cryptousage",
            "algorithm",
            "length",
            "originalcreationdate",
            "createdby"
        })
        public static class Row {

            // The only key-marked field of this table. PrimaryKey has runtime retention, so code
            // can find it by reflection. JAXB ignores it, so it has no effect on the XML.
            @XmlElement(name = "UUID", required = true)
            @SKLMDB.PrimaryKey
            protected String uuid;
            // required plus nillable: a null value is still written, as an empty element with
            // xsi:nil="true", rather than omitted. A nil element read back gives null. The other
            // required, nillable fields below behave the same way.
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            @XmlElement(name = "ISSUERNAME", required = true, nillable = true)
            protected String issuername;
            @XmlElement(name = "SERIALNUMBER", required = true, nillable = true)
            protected String serialnumber;
            @XmlElement(name = "SUBJECTNAME", required = true, nillable = true)
            protected String subjectname;
            @XmlElement(name = "TARGETUUID", required = true, nillable = true)
            protected String targetuuid;
            // Written and read in the xs:dateTime lexical form, whatever fields the calendar has
            // set. The other dateTime-typed dates here follow the same rule.
            @XmlElement(name = "CREATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "EXPIRATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar expirationdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "COMPROMISEDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromisedate;
            @XmlElement(name = "RETIREDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar retiredate;
            // A primitive, so it can never be null. A missing element leaves 0, and a stored 0
            // cannot be told apart from an absent value. The same holds for version, notify,
            // trusted, digitalsignaturealgorithm and certificatelength.
            @XmlElement(name = "AUTOSTATECHANGE")
            protected short autostatechange;
            // Boxed on purpose (type = Integer.class) so that a nil element maps to null rather
            // than 0. prevstate, leasetime, certificatetype, revokereasoncode and length follow
            // this pattern.
            @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
            protected Integer state;
            @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
            protected Integer prevstate;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "ARCHIVETIME", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivetime;
            // Bound as base64 binary. It is required but not nillable, so a null array is not
            // written as a nil element.
            @XmlElement(name = "HASHVALUE", required = true)
            protected byte[] hashvalue;
            @XmlElement(name = "VERSION")
            protected int version;
            // The field has no initializer, so a Row built with new holds 0 here, not the declared
            // default of 1, until it is set or read from XML.
            @XmlElement(name = "NOTIFY", defaultValue = "1")
            protected short notify;
            // Same as notify: a freshly constructed Row holds 0 until set.
            @XmlElement(name = "TRUSTED", defaultValue = "1")
            protected short trusted;
            @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // Unlike the other dates, no schema type is given. The written lexical form therefore
            // follows whichever fields the XMLGregorianCalendar has set, for example a date-only
            // calendar produces a date string.
            @XmlElement(name = "LAST_CHANGED_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar lastchangeddate;
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromiseoccurrencedate;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            @XmlElement(name = "CERTIFICATE_TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer certificatetype;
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
            // BigDecimal maps to xs:decimal, so usage counts keep their exact digits instead of
            // being rounded through a double. The same applies to usagetotal.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            // Nillable binary: a null array is written with xsi:nil and read back as null. An
            // empty array is a different value from null.
            @XmlElement(name = "KEY_DATA", required = true, nillable = true)
            protected byte[] keydata;
            // The declared default of "0" does not initialize the field, so a Row built with new
            // holds null here, not 0.
            @XmlElement(name = "PENDING_TRUST", required = true, type = Short.class, nillable = true, defaultValue = "0")
            protected Short pendingtrust;
            @XmlElement(name = "PENDING_TRUST_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar pendingtrustdate;
            @XmlElement(name = "DIGITAL_SIGNATURE_ALGORITHM")
            protected short digitalsignaturealgorithm;
            @XmlElement(name = "CERTIFICATE_LENGTH")
            protected int certificatelength;
            @XmlElement(name = "X509EXT_SKI", required = true, nillable = true)
            protected String x509EXTSKI;
            @XmlElement(name = "SHA1PUBKEY_SKI", required = true, nillable = true)
            protected String sha1PUBKEYSKI;
            @XmlElement(name = "CRYPTO_USAGE", required = true, nillable = true)
            protected String cryptousage;
            @XmlElement(name = "ALGORITHM", required = true, nillable = true)
            protected String algorithm;
            @XmlElement(name = "LENGTH", required = true, type = Integer.class, nillable = true)
            protected Integer length;
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar originalcreationdate;
            // Neither required nor nillable, so a null value omits the element entirely instead of
            // writing xsi:nil.
            @XmlElement(name = "CREATED_BY")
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
             * Gets the value of the issuername property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getISSUERNAME() {
                return issuername;
            }

            /**
             * Sets the value of the issuername property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setISSUERNAME(String value) {
                this.issuername = value;
            }

            /**
             * Gets the value of the serialnumber property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSERIALNUMBER() {
                return serialnumber;
            }

            /**
             * Sets the value of the serialnumber property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSERIALNUMBER(String value) {
                this.serialnumber = value;
            }

            /**
             * Gets the value of the subjectname property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSUBJECTNAME() {
                return subjectname;
            }

            /**
             * Sets the value of the subjectname property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSUBJECTNAME(String value) {
                this.subjectname = value;
            }

            /**
             * Gets the value of the targetuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTARGETUUID() {
                return targetuuid;
            }

            /**
             * Sets the value of the targetuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTARGETUUID(String value) {
                this.targetuuid = value;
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
             * Gets the value of the hashvalue property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getHASHVALUE() {
                // This returns the stored array itself, so changes the caller makes to its
                // contents show up in the row.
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
                // The cast has no effect. The caller's array is stored by reference, so later
                // changes to it alter this row.
                this.hashvalue = ((byte[]) value);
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
             * Gets the value of the notify property.
             * 
             */
            public short getNOTIFY() {
                return notify;
            }

            /**
             * Sets the value of the notify property.
             * 
             */
            public void setNOTIFY(short value) {
                this.notify = value;
            }

            /**
             * Gets the value of the trusted property.
             * 
             */
            public short getTRUSTED() {
                return trusted;
            }

            /**
             * Sets the value of the trusted property.
             * 
             */
            public void setTRUSTED(short value) {
                this.trusted = value;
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
             * Gets the value of the certificatetype property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getCERTIFICATETYPE() {
                return certificatetype;
            }

            /**
             * Sets the value of the certificatetype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setCERTIFICATETYPE(Integer value) {
                this.certificatetype = value;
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
             * Gets the value of the keydata property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getKEYDATA() {
                // This returns the stored array itself, so changes the caller makes to its
                // contents show up in the row.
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
                // The cast has no effect. The caller's array is stored by reference, so later
                // changes to it alter this row.
                this.keydata = ((byte[]) value);
            }

            /**
             * Gets the value of the pendingtrust property.
             * 
             * @return
             *     possible object is
             *     {@link Short }
             *     
             */
            public Short getPENDINGTRUST() {
                return pendingtrust;
            }

            /**
             * Sets the value of the pendingtrust property.
             * 
             * @param value
             *     allowed object is
             *     {@link Short }
             *     
             */
            public void setPENDINGTRUST(Short value) {
                this.pendingtrust = value;
            }

            /**
             * Gets the value of the pendingtrustdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getPENDINGTRUSTDATE() {
                return pendingtrustdate;
            }

            /**
             * Sets the value of the pendingtrustdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setPENDINGTRUSTDATE(XMLGregorianCalendar value) {
                this.pendingtrustdate = value;
            }

            /**
             * Gets the value of the digitalsignaturealgorithm property.
             * 
             */
            public short getDIGITALSIGNATUREALGORITHM() {
                return digitalsignaturealgorithm;
            }

            /**
             * Sets the value of the digitalsignaturealgorithm property.
             * 
             */
            public void setDIGITALSIGNATUREALGORITHM(short value) {
                this.digitalsignaturealgorithm = value;
            }

            /**
             * Gets the value of the certificatelength property.
             * 
             */
            public int getCERTIFICATELENGTH() {
                return certificatelength;
            }

            /**
             * Sets the value of the certificatelength property.
             * 
             */
            public void setCERTIFICATELENGTH(int value) {
                this.certificatelength = value;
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

    // Table of uuid and policy id pairs, one Row per pair. getRow below follows the same lazy-list
    // rule as KMTCERT.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCERPOLICYRN {

        @XmlElement(name = "Row")
        protected List<Row> row;

        // Never returns null. It creates the list on first use, and callers change the rows
        // through this live list.
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "policyid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Both uuid and policyid carry the key marker, so the two together identify a row.
            // Neither field is nillable.
            @XmlElement(name = "UUID", required = true)
            @SKLMDB.PrimaryKey
            protected String uuid;
            // The second half of the two-field key. A null value here is not written as a nil
            // element.
            @XmlElement(name = "POLICYID", required = true)
            @SKLMDB.PrimaryKey
            protected String policyid;
            // Required and not nillable, unlike most certificate dates, so a null value is not
            // written as xsi:nil.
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

    // Rows carry no field marked PrimaryKey, so nothing in a Row is flagged as identifying it.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTBACKUP {

        @XmlElement(name = "Row")
        protected List<Row> row;

        // Never returns null. It creates the list on first use and returns the live list, not a
        // copy.
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "lastbackupdate",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Nillable, so a null here is written with xsi:nil, while the update timestamp below
            // is not nillable.
            @XmlElement(name = "LASTBACKUPDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastbackupdate;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the lastbackupdate property.
             * 
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public XMLGregorianCalendar getLASTBACKUPDATE() {
                return lastbackupdate;
            }

            /**
             * Sets the value of the lastbackupdate property.
             * 
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *     
             */
            public void setLASTBACKUPDATE(XMLGregorianCalendar value) {
                this.lastbackupdate = value;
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

    // A marker annotation with no members. It can go only on fields and is kept at runtime, so
    // code can read it by reflection. JAXB ignores it, so it never changes the XML.
    @Target(value = {
        ElementType.FIELD
    })
    @Retention(value = RetentionPolicy.RUNTIME)
    public @interface PrimaryKey {
    }
    // Table whose rows are keyed by prefix and instance id. getRow follows the same lazy-list rule
    // as the other tables.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTALIASHANDLE {

        @XmlElement(name = "Row")
        protected List<Row> row;

        // Never returns null. It creates the list on first use and returns the live list, not a
        // copy.
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "handleid",
            "prefix",
            "instanceid",
            "counteroffset",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Required but not marked PrimaryKey. Only prefix and instanceid carry the key marker
            // in this table.
            @XmlElement(name = "HANDLE_ID", required = true)
            protected String handleid;
            // First half of the two-field key, together with instanceid.
            @XmlElement(name = "PREFIX", required = true)
            @SKLMDB.PrimaryKey
            protected String prefix;
            // Second half of the two-field key, together with prefix.
            @XmlElement(name = "INSTANCE_ID", required = true)
            @SKLMDB.PrimaryKey
            protected String instanceid;
            // A primitive long, so a missing element leaves 0, and a stored 0 cannot be told apart
            // from an absent value.
            @XmlElement(name = "COUNTER_OFFSET")
            protected long counteroffset;
            // Required and not nillable, so a null value is not written as a nil element.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the handleid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getHANDLEID() {
                return handleid;
            }

            /**
             * Sets the value of the handleid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setHANDLEID(String value) {
                this.handleid = value;
            }

            /**
             * Gets the value of the prefix property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPREFIX() {
                return prefix;
            }

            /**
             * Sets the value of the prefix property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPREFIX(String value) {
                this.prefix = value;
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
             * Gets the value of the counteroffset property.
             * 
             */
            public long getCOUNTEROFFSET() {
                return counteroffset;
            }

            /**
             * Sets the value of the counteroffset property.
             * 
             */
            public void setCOUNTEROFFSET(long value) {
                this.counteroffset = value;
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
