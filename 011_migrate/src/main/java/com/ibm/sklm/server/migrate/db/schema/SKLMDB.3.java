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
 * Root of the migration document. FIELD access makes JAXB read and write the annotated fields
 * directly, so logic added to any getter or setter here is skipped while marshalling and
 * unmarshalling. The empty propOrder leaves the order of child elements unconstrained, and name =
 * "" makes the type anonymous in a generated schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

  // Marker for the fields that form a row's key. RUNTIME retention is needed so the marker can be
  // found by reflection on a loaded class; with CLASS or SOURCE retention it would be gone at run
  // time. It targets fields only, which matches the FIELD access used by every bound type here. A
  // row type may mark several fields, as KMTCERTSTRRN.Row does, or none at all.
  @Target(ElementType.FIELD)
  @Retention(RetentionPolicy.RUNTIME)
  @Qualifier
  public @interface PrimaryKey {
  }

  // Holds the rows of one table. Each Row element in the document becomes one entry in row, in
  // document order.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "row"
    })
  public static class KMTCERT
  {

    // Stays null after unmarshalling when the document holds no Row element, and until getRow is
    // first called. Read it through getRow so callers never see the null.
    @XmlElement(name = "Row")
    protected List<Row> row;

    /**
     * Gets the value of the row property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the row property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRow().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Row }
     */
    public List<Row> getRow()
    {
      // Lazy creation means getRow never returns null, so callers can add to the result without a
      // check. The same list instance comes back on every later call, and it is the one JAXB
      // marshals.
      if (row == null) {
        row = new ArrayList<Row>();
      }
      return this.row;
    }

    // One row of the table. propOrder lists Java field names, not XML element names, and sets the
    // order in which elements are written. Every bound field must appear in it exactly once.
    // Adding, removing or renaming a field without updating this list makes JAXBContext creation
    // fail.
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
    public static class Row
    {

      // Key field. It is required but not nillable, so a null value is left out of the output
      // entirely rather than written as a nil element. Required by itself is not checked on
      // unmarshalling unless a schema is set for validation.
      @XmlElement(name = "UUID", required = true)
      @PrimaryKey
      protected String uuid;
      // With both required and nillable set, a null field is still written, as an element carrying
      // xsi:nil="true", so the column keeps its place in the output. The same holds for every
      // field below that has both flags.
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
      // A primitive cannot be null, so this element is always written. A missing element on input
      // leaves 0.
      @XmlElement(name = "AUTOSTATECHANGE")
      protected short autostatechange;
      // Boxed so that a missing or nil value stays null instead of turning into 0. The other
      // Integer and Short fields below work the same way.
      @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
      protected Integer state;
      @XmlElement(name = "PREVSTATE", required = true, type = Integer.class, nillable = true)
      protected Integer prevstate;
      @XmlElement(name = "OWNER", required = true, nillable = true)
      protected String owner;
      @XmlElement(name = "ARCHIVETIME", required = true, nillable = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar archivetime;
      // byte[] maps to base64 text in the XML. The field is required but not nillable, so a null
      // array is omitted from the output.
      @XmlElement(name = "HASHVALUE", required = true)
      protected byte[] hashvalue;
      // Always written, as 0 when never set.
      @XmlElement(name = "VERSION")
      protected int version;
      // The field has no initializer, so a Row built with new holds 0 here until set, even though
      // the element declares 1 as its default. defaultValue is element metadata and does not set
      // the field. TRUSTED below behaves the same way.
      @XmlElement(name = "NOTIFY", defaultValue = "1")
      protected short notify;
      @XmlElement(name = "TRUSTED", defaultValue = "1")
      protected short trusted;
      @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
      protected Integer leasetime;
      @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
      protected String contactinfo;
      // Unlike the other date fields, this one has no dateTime schema type. Its text form
      // therefore follows whichever calendar fields are set: a value holding only year, month and
      // day is written as a date, not a dateTime.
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
      @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
      protected BigDecimal usagevalue;
      @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
      protected BigDecimal usagetotal;
      // Boxed so the nil marker can be kept as null rather than read as 0.
      @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
      protected Short usagelimittype;
      @XmlElement(name = "KEY_DATA", required = true, nillable = true)
      protected byte[] keydata;
      // Boxed, unlike NOTIFY and TRUSTED, so a Row built with new holds null here rather than the
      // declared "0". The null is then written as a nil element.
      @XmlElement(name = "PENDING_TRUST", required = true, type = Short.class, defaultValue = "0", nillable = true)
      protected Short pendingtrust;
      @XmlElement(name = "PENDING_TRUST_DATE", required = true, nillable = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar pendingtrustdate;
      // Primitive, so always written, as 0 until set.
      @XmlElement(name = "DIGITAL_SIGNATURE_ALGORITHM")
      protected short digitalsignaturealgorithm;
      // Primitive, so always written, as 0 until set.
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
      // Neither required nor nillable. A null value is omitted from the output, and the element
      // may be absent on input.
      @XmlElement(name = "CREATED_BY")
      protected String createdby;

      /**
       * Gets the value of the uuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getUUID()
      {
        return uuid;
      }

      /**
       * Sets the value of the uuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setUUID(String value)
      {
        this.uuid = value;
      }

      /**
       * Gets the value of the description property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getDESCRIPTION()
      {
        return description;
      }

      /**
       * Sets the value of the description property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setDESCRIPTION(String value)
      {
        this.description = value;
      }

      /**
       * Gets the value of the issuername property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getISSUERNAME()
      {
        return issuername;
      }

      /**
       * Sets the value of the issuername property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setISSUERNAME(String value)
      {
        this.issuername = value;
      }

      /**
       * Gets the value of the serialnumber property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getSERIALNUMBER()
      {
        return serialnumber;
      }

      /**
       * Sets the value of the serialnumber property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setSERIALNUMBER(String value)
      {
        this.serialnumber = value;
      }

      /**
       * Gets the value of the subjectname property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getSUBJECTNAME()
      {
        return subjectname;
      }

      /**
       * Sets the value of the subjectname property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setSUBJECTNAME(String value)
      {
        this.subjectname = value;
      }

      /**
       * Gets the value of the targetuuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getTARGETUUID()
      {
        return targetuuid;
      }

      /**
       * Sets the value of the targetuuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setTARGETUUID(String value)
      {
        this.targetuuid = value;
      }

      /**
       * Gets the value of the creationdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getCREATIONDATE()
      {
        // XMLGregorianCalendar is mutable and the same instance is returned, so changing the
        // result changes this row.
        return creationdate;
      }

      /**
       * Sets the value of the creationdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setCREATIONDATE(XMLGregorianCalendar value)
      {
        // Keeps the caller's calendar instance, so later changes to it by the caller show in this
        // row.
        this.creationdate = value;
      }

      /**
       * Gets the value of the activationdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getACTIVATIONDATE()
      {
        return activationdate;
      }

      /**
       * Sets the value of the activationdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setACTIVATIONDATE(XMLGregorianCalendar value)
      {
        this.activationdate = value;
      }

      /**
       * Gets the value of the expirationdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getEXPIRATIONDATE()
      {
        return expirationdate;
      }

      /**
       * Sets the value of the expirationdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setEXPIRATIONDATE(XMLGregorianCalendar value)
      {
        this.expirationdate = value;
      }

      /**
       * Gets the value of the destroydate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getDESTROYDATE()
      {
        return destroydate;
      }

      /**
       * Sets the value of the destroydate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setDESTROYDATE(XMLGregorianCalendar value)
      {
        this.destroydate = value;
      }

      /**
       * Gets the value of the compromisedate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getCOMPROMISEDATE()
      {
        return compromisedate;
      }

      /**
       * Sets the value of the compromisedate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setCOMPROMISEDATE(XMLGregorianCalendar value)
      {
        this.compromisedate = value;
      }

      /**
       * Gets the value of the retiredate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getRETIREDATE()
      {
        return retiredate;
      }

      /**
       * Sets the value of the retiredate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setRETIREDATE(XMLGregorianCalendar value)
      {
        this.retiredate = value;
      }

      /**
       * Gets the value of the autostatechange property.
       * 
       */
      public short getAUTOSTATECHANGE()
      {
        return autostatechange;
      }

      /**
       * Sets the value of the autostatechange property.
       * 
       */
      public void setAUTOSTATECHANGE(short value)
      {
        this.autostatechange = value;
      }

      /**
       * Gets the value of the state property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getSTATE()
      {
        return state;
      }

      /**
       * Sets the value of the state property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setSTATE(Integer value)
      {
        this.state = value;
      }

      /**
       * Gets the value of the prevstate property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getPREVSTATE()
      {
        return prevstate;
      }

      /**
       * Sets the value of the prevstate property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setPREVSTATE(Integer value)
      {
        this.prevstate = value;
      }

      /**
       * Gets the value of the owner property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getOWNER()
      {
        return owner;
      }

      /**
       * Sets the value of the owner property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setOWNER(String value)
      {
        this.owner = value;
      }

      /**
       * Gets the value of the archivetime property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getARCHIVETIME()
      {
        return archivetime;
      }

      /**
       * Sets the value of the archivetime property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setARCHIVETIME(XMLGregorianCalendar value)
      {
        this.archivetime = value;
      }

      /**
       * Gets the value of the hashvalue property.
       * 
       * @return possible object is byte[]
       */
      public byte[] getHASHVALUE()
      {
        // Returns the stored array itself, so writing into the result changes this row.
        return hashvalue;
      }

      /**
       * Sets the value of the hashvalue property.
       * 
       * @param value allowed object is byte[]
       */
      public void setHASHVALUE(byte[] value)
      {
        // Stores the caller's array without copying it, so later changes to that array show in
        // this row.
        this.hashvalue = value;
      }

      /**
       * Gets the value of the version property.
       * 
       */
      public int getVERSION()
      {
        return version;
      }

      /**
       * Sets the value of the version property.
       * 
       */
      public void setVERSION(int value)
      {
        this.version = value;
      }

      /**
       * Gets the value of the notify property.
       * 
       */
      public short getNOTIFY()
      {
        // Returns 0, not 1, for a Row created in code whose value was never set.
        return notify;
      }

      /**
       * Sets the value of the notify property.
       * 
       */
      public void setNOTIFY(short value)
      {
        this.notify = value;
      }

      /**
       * Gets the value of the trusted property.
       * 
       */
      public short getTRUSTED()
      {
        return trusted;
      }

      /**
       * Sets the value of the trusted property.
       * 
       */
      public void setTRUSTED(short value)
      {
        this.trusted = value;
      }

      /**
       * Gets the value of the leasetime property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getLEASETIME()
      {
        return leasetime;
      }

      /**
       * Sets the value of the leasetime property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setLEASETIME(Integer value)
      {
        this.leasetime = value;
      }

      /**
       * Gets the value of the contactinfo property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getCONTACTINFO()
      {
        return contactinfo;
      }

      /**
       * Sets the value of the contactinfo property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setCONTACTINFO(String value)
      {
        this.contactinfo = value;
      }

      /**
       * Gets the value of the lastchangeddate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getLASTCHANGEDDATE()
      {
        return lastchangeddate;
      }

      /**
       * Sets the value of the lastchangeddate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setLASTCHANGEDDATE(XMLGregorianCalendar value)
      {
        this.lastchangeddate = value;
      }

      /**
       * Gets the value of the compromiseoccurrencedate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE()
      {
        return compromiseoccurrencedate;
      }

      /**
       * Sets the value of the compromiseoccurrencedate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value)
      {
        this.compromiseoccurrencedate = value;
      }

      /**
       * Gets the value of the operationalpolicy property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getOPERATIONALPOLICY()
      {
        return operationalpolicy;
      }

      /**
       * Sets the value of the operationalpolicy property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setOPERATIONALPOLICY(String value)
      {
        this.operationalpolicy = value;
      }

      /**
       * Gets the value of the certificatetype property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getCERTIFICATETYPE()
      {
        return certificatetype;
      }

      /**
       * Sets the value of the certificatetype property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setCERTIFICATETYPE(Integer value)
      {
        this.certificatetype = value;
      }

      /**
       * Gets the value of the processstartdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getPROCESSSTARTDATE()
      {
        return processstartdate;
      }

      /**
       * Sets the value of the processstartdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setPROCESSSTARTDATE(XMLGregorianCalendar value)
      {
        this.processstartdate = value;
      }

      /**
       * Gets the value of the protectstopdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getPROTECTSTOPDATE()
      {
        return protectstopdate;
      }

      /**
       * Sets the value of the protectstopdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setPROTECTSTOPDATE(XMLGregorianCalendar value)
      {
        this.protectstopdate = value;
      }

      /**
       * Gets the value of the revokereasoncode property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getREVOKEREASONCODE()
      {
        return revokereasoncode;
      }

      /**
       * Sets the value of the revokereasoncode property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setREVOKEREASONCODE(Integer value)
      {
        this.revokereasoncode = value;
      }

      /**
       * Gets the value of the revokereasonmessage property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getREVOKEREASONMESSAGE()
      {
        return revokereasonmessage;
      }

      /**
       * Sets the value of the revokereasonmessage property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setREVOKEREASONMESSAGE(String value)
      {
        this.revokereasonmessage = value;
      }

      /**
       * Gets the value of the usagevalue property.
       * 
       * @return possible object is {@link BigDecimal }
       * 
       */
      public BigDecimal getUSAGEVALUE()
      {
        return usagevalue;
      }

      /**
       * Sets the value of the usagevalue property.
       * 
       * @param value allowed object is {@link BigDecimal }
       * 
       */
      public void setUSAGEVALUE(BigDecimal value)
      {
        this.usagevalue = value;
      }

      /**
       * Gets the value of the usagetotal property.
       * 
       * @return possible object is {@link BigDecimal }
       * 
       */
      public BigDecimal getUSAGETOTAL()
      {
        return usagetotal;
      }

      /**
       * Sets the value of the usagetotal property.
       * 
       * @param value allowed object is {@link BigDecimal }
       * 
       */
      public void setUSAGETOTAL(BigDecimal value)
      {
        this.usagetotal = value;
      }

      /**
       * Gets the value of the usagelimittype property.
       * 
       * @return possible object is {@link Short }
       * 
       */
      public Short getUSAGELIMITTYPE()
      {
        return usagelimittype;
      }

      /**
       * Sets the value of the usagelimittype property.
       * 
       * @param value allowed object is {@link Short }
       * 
       */
      public void setUSAGELIMITTYPE(Short value)
      {
        this.usagelimittype = value;
      }

      /**
       * Gets the value of the keydata property.
       * 
       * @return possible object is byte[]
       */
      public byte[] getKEYDATA()
      {
        // Returns the stored array itself, not a copy.
        return keydata;
      }

      /**
       * Sets the value of the keydata property.
       * 
       * @param value allowed object is byte[]
       */
      public void setKEYDATA(byte[] value)
      {
        // The array is kept as given, not copied, just as in setHASHVALUE.
        this.keydata = ((byte[]) value);
      }

      /**
       * Gets the value of the pendingtrust property.
       * 
       * @return possible object is {@link Short }
       * 
       */
      public Short getPENDINGTRUST()
      {
        return pendingtrust;
      }

      /**
       * Sets the value of the pendingtrust property.
       * 
       * @param value allowed object is {@link Short }
       * 
       */
      public void setPENDINGTRUST(Short value)
      {
        this.pendingtrust = value;
      }

      /**
       * Gets the value of the pendingtrustdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getPENDINGTRUSTDATE()
      {
        return pendingtrustdate;
      }

      /**
       * Sets the value of the pendingtrustdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setPENDINGTRUSTDATE(XMLGregorianCalendar value)
      {
        this.pendingtrustdate = value;
      }

      /**
       * Gets the value of the digitalsignaturealgorithm property.
       * 
       */
      public short getDIGITALSIGNATUREALGORITHM()
      {
        return digitalsignaturealgorithm;
      }

      /**
       * Sets the value of the digitalsignaturealgorithm property.
       * 
       */
      public void setDIGITALSIGNATUREALGORITHM(short value)
      {
        this.digitalsignaturealgorithm = value;
      }

      /**
       * Gets the value of the certificatelength property.
       * 
       */
      public int getCERTIFICATELENGTH()
      {
        return certificatelength;
      }

      /**
       * Sets the value of the certificatelength property.
       * 
       */
      public void setCERTIFICATELENGTH(int value)
      {
        this.certificatelength = value;
      }

      /**
       * Gets the value of the x509EXTSKI property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getX509EXTSKI()
      {
        return x509EXTSKI;
      }

      /**
       * Sets the value of the x509EXTSKI property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setX509EXTSKI(String value)
      {
        this.x509EXTSKI = value;
      }

      /**
       * Gets the value of the sha1PUBKEYSKI property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getSHA1PUBKEYSKI()
      {
        return sha1PUBKEYSKI;
      }

      /**
       * Sets the value of the sha1PUBKEYSKI property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setSHA1PUBKEYSKI(String value)
      {
        this.sha1PUBKEYSKI = value;
      }

      /**
       * Gets the value of the cryptousage property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getCRYPTOUSAGE()
      {
        return cryptousage;
      }

      /**
       * Sets the value of the cryptousage property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setCRYPTOUSAGE(String value)
      {
        this.cryptousage = value;
      }

      /**
       * Gets the value of the algorithm property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getALGORITHM()
      {
        return algorithm;
      }

      /**
       * Sets the value of the algorithm property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setALGORITHM(String value)
      {
        this.algorithm = value;
      }

      /**
       * Gets the value of the length property.
       * 
       * @return possible object is {@link Integer }
       * 
       */
      public Integer getLENGTH()
      {
        return length;
      }

      /**
       * Sets the value of the length property.
       * 
       * @param value allowed object is {@link Integer }
       * 
       */
      public void setLENGTH(Integer value)
      {
        this.length = value;
      }

      /**
       * Gets the value of the originalcreationdate property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getORIGINALCREATIONDATE()
      {
        return originalcreationdate;
      }

      /**
       * Sets the value of the originalcreationdate property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setORIGINALCREATIONDATE(XMLGregorianCalendar value)
      {
        this.originalcreationdate = value;
      }

      /**
       * Gets the value of the createdby property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getCREATEDBY()
      {
        return createdby;
      }

      /**
       * Sets the value of the createdby property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setCREATEDBY(String value)
      {
        this.createdby = value;
      }

    }

  }

  // Rows of the second table. Its Row shares the simple name Row with the one in KMTCERT but is a
  // separate class, so use KMTCERTSTRRN.Row where both are in scope.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "row"
    })
  public static class KMTCERTSTRRN
  {

    @XmlElement(name = "Row")
    protected List<Row> row;

    /**
     * Gets the value of the row property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the row property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRow().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Row }
     */
    public List<Row> getRow()
    {
      // Same lazy creation as in KMTCERT: never returns null, and always returns the same list.
      if (row == null) {
        row = new ArrayList<Row>();
      }
      return this.row;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
      "uuid",
      "keystoreid",
      "alias",
      "devicetypeid",
      "lastupdatetimestamp"
      })
    public static class Row
    {

      // First of three fields marked PrimaryKey here, together with keystoreid and alias.
      @XmlElement(name = "UUID", required = true)
      @PrimaryKey
      protected String uuid;
      @XmlElement(name = "KEYSTOREID", required = true)
      @PrimaryKey
      protected String keystoreid;
      @XmlElement(name = "ALIAS", required = true)
      @PrimaryKey
      protected String alias;
      // No initializer, so the Java default 0 equals the declared default. Being primitive, it is
      // always written.
      @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
      protected short devicetypeid;
      // Required but not nillable, so a null timestamp is left out of the output.
      @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar lastupdatetimestamp;

      /**
       * Gets the value of the uuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getUUID()
      {
        return uuid;
      }

      /**
       * Sets the value of the uuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setUUID(String value)
      {
        this.uuid = value;
      }

      /**
       * Gets the value of the keystoreid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getKEYSTOREID()
      {
        return keystoreid;
      }

      /**
       * Sets the value of the keystoreid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setKEYSTOREID(String value)
      {
        this.keystoreid = value;
      }

      /**
       * Gets the value of the alias property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getALIAS()
      {
        return alias;
      }

      /**
       * Sets the value of the alias property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setALIAS(String value)
      {
        this.alias = value;
      }

      /**
       * Gets the value of the devicetypeid property.
       * 
       */
      public short getDEVICETYPEID()
      {
        return devicetypeid;
      }

      /**
       * Sets the value of the devicetypeid property.
       * 
       */
      public void setDEVICETYPEID(short value)
      {
        this.devicetypeid = value;
      }

      /**
       * Gets the value of the lastupdatetimestamp property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
      {
        return lastupdatetimestamp;
      }

      /**
       * Sets the value of the lastupdatetimestamp property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
      {
        this.lastupdatetimestamp = value;
      }

    }

  }

  // Rows of the third table. No field in its Row carries PrimaryKey.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "row"
    })
  public static class KMTCFGTINSTDETAILS
  {

    @XmlElement(name = "Row")
    protected List<Row> row;

    /**
     * Gets the value of the row property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the row property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRow().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Row }
     */
    public List<Row> getRow()
    {
      // Same lazy creation as in KMTCERT: never returns null, and always returns the same list.
      if (row == null) {
        row = new ArrayList<Row>();
      }
      return this.row;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
      "inputseed",
      "instanceid",
      "generatedtime"
      })
    public static class Row
    {

      // Primitive long, so always written, as 0 when unset.
      @XmlElement(name = "INPUTSEED")
      protected long inputseed;
      @XmlElement(name = "INSTANCEID", required = true)
      protected String instanceid;
      // Required but not nillable, so a null value is omitted rather than written as nil.
      @XmlElement(name = "GENERATEDTIME", required = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar generatedtime;

      /**
       * Gets the value of the inputseed property.
       * 
       */
      public long getINPUTSEED()
      {
        return inputseed;
      }

      /**
       * Sets the value of the inputseed property.
       * 
       */
      public void setINPUTSEED(long value)
      {
        this.inputseed = value;
      }

      /**
       * Gets the value of the instanceid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getINSTANCEID()
      {
        return instanceid;
      }

      /**
       * Sets the value of the instanceid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setINSTANCEID(String value)
      {
        this.instanceid = value;
      }

      /**
       * Gets the value of the generatedtime property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getGENERATEDTIME()
      {
        return generatedtime;
      }

      /**
       * Sets the value of the generatedtime property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setGENERATEDTIME(XMLGregorianCalendar value)
      {
        this.generatedtime = value;
      }

    }

  }

  // Rows of the fourth table. No field in its Row carries PrimaryKey, so no key fields are marked
  // for it.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "row"
    })
  public static class KMTCHANGESETTRACK
  {

    @XmlElement(name = "Row")
    protected List<Row> row;

    /**
     * Gets the value of the row property.
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the row property.
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRow().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Row }
     */
    public List<Row> getRow()
    {
      // Same lazy creation as in KMTCERT: never returns null, and always returns the same list.
      if (row == null) {
        row = new ArrayList<Row>();
      }
      return this.row;
    }

    // Here the accessor methods below follow a different order from propOrder. With FIELD access
    // only the fields and propOrder shape the XML, so the accessors can be reordered or renamed
    // without changing the output.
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
    public static class Row
    {

      // Required but not nillable. Like every reference field in this row, a null value is omitted
      // from the output.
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
      // Primitive, so always written, as 0 when unset.
      @XmlElement(name = "OPERATION_TYPE")
      protected short operationtype;
      @XmlElement(name = "CREATION_TIMESTAMP", required = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar creationtimestamp;
      @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
      @XmlSchemaType(name = "dateTime")
      protected XMLGregorianCalendar lastupdatetimestamp;
      // The Java field name differs both from the element name and from the accessor suffix, and
      // propOrder must use the field name referencedObjectMap. The bytes are written as base64
      // text. The field is not nillable, so a null array is omitted from the output.
      @XmlElement(name = "REF_OBJECT_MAP", required = true)
      protected byte[] referencedObjectMap;

      /**
       * Gets the value of the objecttype property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getOBJECTTYPE()
      {
        return objecttype;
      }

      /**
       * Sets the value of the objecttype property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setOBJECTTYPE(String value)
      {
        this.objecttype = value;
      }

      /**
       * Gets the value of the name property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getNAME()
      {
        return name;
      }

      /**
       * Sets the value of the name property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setNAME(String value)
      {
        this.name = value;
      }

      /**
       * Gets the value of the uuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getUUID()
      {
        return uuid;
      }

      /**
       * Sets the value of the uuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setUUID(String value)
      {
        this.uuid = value;
      }

      /**
       * Gets the value of the reftablename property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getREFTABLENAME()
      {
        return reftablename;
      }

      /**
       * Sets the value of the reftablename property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setREFTABLENAME(String value)
      {
        this.reftablename = value;
      }

      /**
       * Gets the value of the refuuid property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getREFUUID()
      {
        return refuuid;
      }

      /**
       * Sets the value of the refuuid property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setREFUUID(String value)
      {
        this.refuuid = value;
      }

      /**
       * Gets the value of the referencedObjectMap property.
       * 
       */
      public byte[] getREFOBJECTMAP()
      {
        // Returns the stored array itself, not a copy.
        return referencedObjectMap;
      }

      /**
       * Sets the value of the referencedObjectMap property.
       * 
       */
      public void setREFOBJECTMAP(byte[] value)
      {
        // Stores the caller's array without copying it.
        this.referencedObjectMap = value;
      }

      /**
       * Gets the value of the operationtype property.
       * 
       */
      public short getOPERATIONTYPE()
      {
        return operationtype;
      }

      /**
       * Sets the value of the operationtype property.
       * 
       */
      public void setOPERATIONTYPE(short value)
      {
        this.operationtype = value;
      }

      /**
       * Gets the value of the creationtimestamp property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getCREATIONTIMESTAMP()
      {
        return creationtimestamp;
      }

      /**
       * Sets the value of the creationtimestamp property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setCREATIONTIMESTAMP(XMLGregorianCalendar value)
      {
        this.creationtimestamp = value;
      }

      /**
       * Gets the value of the lastupdatetimestamp property.
       * 
       * @return possible object is {@link XMLGregorianCalendar }
       * 
       */
      public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
      {
        return lastupdatetimestamp;
      }

      /**
       * Sets the value of the lastupdatetimestamp property.
       * 
       * @param value allowed object is {@link XMLGregorianCalendar }
       * 
       */
      public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
      {
        this.lastupdatetimestamp = value;
      }

      /**
       * Gets the value of the refnamealias property.
       * 
       * @return possible object is {@link String }
       * 
       */
      public String getREFNAMEALIAS()
      {
        return refnamealias;
      }

      /**
       * Sets the value of the refnamealias property.
       * 
       * @param value allowed object is {@link String }
       * 
       */
      public void setREFNAMEALIAS(String value)
      {
        this.refnamealias = value;
      }

    }

  }

}
