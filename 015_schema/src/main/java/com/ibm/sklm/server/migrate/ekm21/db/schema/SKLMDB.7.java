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
 * <p>
 * Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { })
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

	/**
	 * Marks the field holding a row's primary key.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PrimaryKey {}

	// Each table wrapper is an anonymous XML type holding only a repeated Row element. With FIELD
	// access JAXB reads and writes the fields directly, so the getter and setter names play no
	// part in the XML names.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"row"
	})
	public static class KMTLICENSE {

		@XmlElement(name = "Row")
		protected List<Row> row;

		// Never returns null. The list is created on first call and the same live list is returned
		// each time, so callers add rows by changing it. A document with no Row elements leaves
		// the field null until this is called.
		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		// The propOrder entries are Java field names, not XML element names, and they fix the
		// order in which elements are written. Every bound field must be listed. Renaming or
		// adding a field without updating this list makes JAXB reject the class when the context
		// is built.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
		    "devicetype",
		    "count",
		    "creationtime",
		    "lastupdatetimestamp"
		})
		public static class Row {
			
			// @PrimaryKey has runtime retention, so reflection can find the field carrying it.
			// Each Row type marks exactly one field.
			@XmlElement(name = "DEVICETYPE")
			@PrimaryKey
			protected short devicetype;
			// Primitive field, so a missing COUNT element reads as 0. An absent value and a real
			// zero cannot be told apart.
			@XmlElement(name = "COUNT")
			protected int count;
			@XmlElement(name = "CREATIONTIME", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar creationtime;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
			public short getDEVICETYPE() {
				return devicetype;
			}
			public void setDEVICETYPE(short devicetype) {
				this.devicetype = devicetype;
			}
			public int getCOUNT() {
				return count;
			}
			public void setCOUNT(int count) {
				this.count = count;
			}
			// Returns the stored calendar itself, and XMLGregorianCalendar is mutable, so changing
			// the returned value changes this row.
			public XMLGregorianCalendar getCREATIONTIME() {
				return creationtime;
			}
			public void setCREATIONTIME(XMLGregorianCalendar creationtime) {
				this.creationtime = creationtime;
			}
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}
			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"row"
	})
	public static class KMTKMIPWRAPDATA {

	    @XmlElement(name = "Row")
	    protected List<Row> row;

	    // Same lazy creation as the other tables: the result is never null, and it is the live
	    // list.
	    public List<Row> getRow() {
	        if (row == null) {
	            row = new ArrayList<Row>();
	        }
	        return this.row;
	    }

	    // Element order follows this list, and the key comes first.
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

	    	// The key is a plain string. Nothing here checks its format, and the row list accepts
	    	// duplicate keys.
	    	@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
	    	@PrimaryKey
	        protected String managedobjectuuid;
	        @XmlElement(name = "MACSIGN_KEY_UUID", required = true)
	        protected String macsignkeyuuid;
	        @XmlElement(name = "WRAP_KEY_UUID", required = true)
	        protected String wrapkeyuuid;
	        // The five int columns below are primitives, so an omitted element reads as 0. This
	        // class does not define what their codes mean.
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
	        // MAC_SIGNATURE and RANDOM_IV are kept as text. Any encoding of their content is up to
	        // the code that fills them.
	        @XmlElement(name = "MAC_SIGNATURE", required = true)
	        protected String macsignature;
	        @XmlElement(name = "RANDOM_IV", required = true)
	        protected String randomiv;
	        // Required but not nillable, so a null timestamp is left out of the output.
	        @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar lastupdatetimestamp;
			
			public String getMANAGEDOBJECTUUID() {
				return managedobjectuuid;
			}
			public void setMANAGEDOBJECTUUID(String managedobjectuuid) {
				this.managedobjectuuid = managedobjectuuid;
			}
			public String getMACSIGNKEYUUID() {
				return macsignkeyuuid;
			}
			public void setMACSIGNKEYUUID(String macsignkeyuuid) {
				this.macsignkeyuuid = macsignkeyuuid;
			}
			public String getWRAPKEYUUID() {
				return wrapkeyuuid;
			}
			public void setWRAPKEYUUID(String wrapkeyuuid) {
				this.wrapkeyuuid = wrapkeyuuid;
			}
			public int getBLOCKCIPHERMODE() {
				return blockciphermode;
			}
			public void setBLOCKCIPHERMODE(int blockciphermode) {
				this.blockciphermode = blockciphermode;
			}
			public int getPADDINGMETHOD() {
				return paddingmethod;
			}
			public void setPADDINGMETHOD(int paddingmethod) {
				this.paddingmethod = paddingmethod;
			}
			public int getHASHINGALGORITHM() {
				return hashingalgorithm;
			}
			public void setHASHINGALGORITHM(int hashingalgorithm) {
				this.hashingalgorithm = hashingalgorithm;
			}
			public int getWRAPPINGMETHOD() {
				return wrappingmethod;
			}
			public void setWRAPPINGMETHOD(int wrappingmethod) {
				this.wrappingmethod = wrappingmethod;
			}
			public int getENCODINGOPTIONS() {
				return encodingoptions;
			}
			public void setENCODINGOPTIONS(int encodingoptions) {
				this.encodingoptions = encodingoptions;
			}
			public String getMACSIGNATURE() {
				return macsignature;
			}
			public void setMACSIGNATURE(String macsignature) {
				this.macsignature = macsignature;
			}
			public String getRANDOMIV() {
				return randomiv;
			}
			public void setRANDOMIV(String randomiv) {
				this.randomiv = randomiv;
			}
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}
			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
	    }
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"row"
	})
	public static class KMTKMIPOBJECTTEMPLATEBODY {

		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		// Same columns as the Row in KMTKMIPOBJECTTEMPLATE, except that PARENT_UUID is here while
		// BODY_UUID and ORIGINAL_CREATION_DATE are there. Keep the shared columns in step when
		// editing either one.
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

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
		    protected String uuid;
	        // Required without nillable, so a null PARENT_UUID is left out of the output instead
	        // of being written as nil.
	        @XmlElement(name = "PARENT_UUID", required = true)
	        protected String parentuuid;
	        // Required and nillable, so the element is always written. A null value appears as an
	        // empty element carrying xsi:nil="true", and reading that back gives null again.
	        @XmlElement(name = "ALGORITHM", required = true, nillable = true)
	        protected String algorithm;
	        // Boxed so that a nil CRYPTO_LENGTH comes back as null. The type attribute matches the
	        // field's declared type.
	        @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
	        protected Integer cryptolength;
	        @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
	        protected String contactinfo;
	        // INITIAL_DATE and LAST_CHANGED_DATE are the only dates in this row that are not
	        // nillable, so a null value drops the element.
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
	        @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar processstartdate;
	        @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar protectstopdate;
	        @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar deactivationdate;
	        // VERSION is a primitive int and not nillable, unlike the columns around it. A missing
	        // element reads as 0.
	        @XmlElement(name = "VERSION")
	        protected int version;
	        // BigDecimal keeps the decimal text exactly, with none of the rounding a double would
	        // bring.
	        @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
			protected java.math.BigDecimal usagevalue;
	        @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
			protected java.math.BigDecimal usagetotal;
	        // Short rather than short, so that nil maps to null.
	        @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
	        protected Short usagelimittype;
	        @XmlElement(name = "OWNER", required = true, nillable = true)
	        protected String owner;
	        @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
	        protected String operationalpolicy;
			
			public String getUUID() {
				return uuid;
			}
			public void setUUID(String uuid) {
				this.uuid = uuid;
			}
			public String getPARENTUUID() {
				return parentuuid;
			}
			public void setPARENTUUID(String parentuuid) {
				this.parentuuid = parentuuid;
			}
			public String getALGORITHM() {
				return algorithm;
			}
			public void setALGORITHM(String algorithm) {
				this.algorithm = algorithm;
			}
			public Integer getCRYPTOLENGTH() {
				return cryptolength;
			}
			public void setCRYPTOLENGTH(Integer cryptolength) {
				this.cryptolength = cryptolength;
			}
			public String getCONTACTINFO() {
				return contactinfo;
			}
			public void setCONTACTINFO(String contactinfo) {
				this.contactinfo = contactinfo;
			}
			public XMLGregorianCalendar getINITIALDATE() {
				return initialdate;
			}
			public void setINITIALDATE(XMLGregorianCalendar initialdate) {
				this.initialdate = initialdate;
			}
			public XMLGregorianCalendar getACTIVATIONDATE() {
				return activationdate;
			}
			public void setACTIVATIONDATE(XMLGregorianCalendar activationdate) {
				this.activationdate = activationdate;
			}
			public XMLGregorianCalendar getDESTROYDATE() {
				return destroydate;
			}
			public void setDESTROYDATE(XMLGregorianCalendar destroydate) {
				this.destroydate = destroydate;
			}
			public XMLGregorianCalendar getARCHIVEDATE() {
				return archivedate;
			}
			public void setARCHIVEDATE(XMLGregorianCalendar archivedate) {
				this.archivedate = archivedate;
			}
			public XMLGregorianCalendar getLASTCHANGEDDATE() {
				return lastchangeddate;
			}
			public void setLASTCHANGEDDATE(XMLGregorianCalendar lastchangeddate) {
				this.lastchangeddate = lastchangeddate;
			}
			public String getCRYPTOUSAGE() {
				return cryptousage;
			}
			public void setCRYPTOUSAGE(String cryptousage) {
				this.cryptousage = cryptousage;
			}
			public XMLGregorianCalendar getPROCESSSTARTDATE() {
				return processstartdate;
			}
			public void setPROCESSSTARTDATE(XMLGregorianCalendar processstartdate) {
				this.processstartdate = processstartdate;
			}
			public XMLGregorianCalendar getPROTECTSTOPDATE() {
				return protectstopdate;
			}
			public void setPROTECTSTOPDATE(XMLGregorianCalendar protectstopdate) {
				this.protectstopdate = protectstopdate;
			}
			public XMLGregorianCalendar getDEACTIVATIONDATE() {
				return deactivationdate;
			}
			public void setDEACTIVATIONDATE(XMLGregorianCalendar deactivationdate) {
				this.deactivationdate = deactivationdate;
			}
			public int getVERSION() {
				return version;
			}
			public void setVERSION(int version) {
				this.version = version;
			}
			public java.math.BigDecimal getUSAGEVALUE() {
				return usagevalue;
			}
			public void setUSAGEVALUE(java.math.BigDecimal usagevalue) {
				this.usagevalue = usagevalue;
			}
			public java.math.BigDecimal getUSAGETOTAL() {
				return usagetotal;
			}
			public void setUSAGETOTAL(java.math.BigDecimal usagetotal) {
				this.usagetotal = usagetotal;
			}
			public Short getUSAGELIMITTYPE() {
				return usagelimittype;
			}
			public void setUSAGELIMITTYPE(Short usagelimittype) {
				this.usagelimittype = usagelimittype;
			}
			public String getOWNER() {
				return owner;
			}
			public void setOWNER(String owner) {
				this.owner = owner;
			}
			public String getOPERATIONALPOLICY() {
				return operationalpolicy;
			}
			public void setOPERATIONALPOLICY(String operationalpolicy) {
				this.operationalpolicy = operationalpolicy;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"row"
	})
	public static class KMTKMIPOBJECTTEMPLATE {

		// Bound straight to the field. Unmarshalling fills it without calling getRow.
		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		// Beyond the body row's columns, this adds BODY_UUID and then ORIGINAL_CREATION_DATE as
		// the last element, and it has no PARENT_UUID.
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

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
		    protected String uuid;
	        @XmlElement(name = "ALGORITHM", required = true, nillable = true)
	        protected String algorithm;
	        @XmlElement(name = "CRYPTO_LENGTH", required = true, type = Integer.class, nillable = true)
	        protected Integer cryptolength;
	        @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
	        protected String contactinfo;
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
	        @XmlElement(name = "PROCESS_START_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar processstartdate;
	        @XmlElement(name = "PROTECT_STOP_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar protectstopdate;
	        @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
	        @XmlSchemaType(name = "dateTime")
	        protected XMLGregorianCalendar deactivationdate;
	        @XmlElement(name = "VERSION")
	        protected int version;
	        @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
			protected java.math.BigDecimal usagevalue;
	        @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
			protected java.math.BigDecimal usagetotal;
	        @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
	        protected Short usagelimittype;
	        @XmlElement(name = "OWNER", required = true, nillable = true)
	        protected String owner;
	        @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
	        protected String operationalpolicy;
	        @XmlElement(name = "BODY_UUID", required = true, nillable = true)
	        protected String bodyuuid;
	        @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
	        protected XMLGregorianCalendar originalcreationdate;
			
			public String getUUID() {
				return uuid;
			}
			public void setUUID(String uuid) {
				this.uuid = uuid;
			}
			public String getALGORITHM() {
				return algorithm;
			}
			public void setALGORITHM(String algorithm) {
				this.algorithm = algorithm;
			}
			public Integer getCRYPTOLENGTH() {
				return cryptolength;
			}
			public void setCRYPTOLENGTH(Integer cryptolength) {
				this.cryptolength = cryptolength;
			}
			public String getCONTACTINFO() {
				return contactinfo;
			}
			public void setCONTACTINFO(String contactinfo) {
				this.contactinfo = contactinfo;
			}
			public XMLGregorianCalendar getINITIALDATE() {
				return initialdate;
			}
			public void setINITIALDATE(XMLGregorianCalendar initialdate) {
				this.initialdate = initialdate;
			}
			public XMLGregorianCalendar getACTIVATIONDATE() {
				return activationdate;
			}
			public void setACTIVATIONDATE(XMLGregorianCalendar activationdate) {
				this.activationdate = activationdate;
			}
			public XMLGregorianCalendar getDESTROYDATE() {
				return destroydate;
			}
			public void setDESTROYDATE(XMLGregorianCalendar destroydate) {
				this.destroydate = destroydate;
			}
			public XMLGregorianCalendar getARCHIVEDATE() {
				return archivedate;
			}
			public void setARCHIVEDATE(XMLGregorianCalendar archivedate) {
				this.archivedate = archivedate;
			}
			public XMLGregorianCalendar getLASTCHANGEDDATE() {
				return lastchangeddate;
			}
			public void setLASTCHANGEDDATE(XMLGregorianCalendar lastchangeddate) {
				this.lastchangeddate = lastchangeddate;
			}
			public String getCRYPTOUSAGE() {
				return cryptousage;
			}
			public void setCRYPTOUSAGE(String cryptousage) {
				this.cryptousage = cryptousage;
			}
			public XMLGregorianCalendar getPROCESSSTARTDATE() {
				return processstartdate;
			}
			public void setPROCESSSTARTDATE(XMLGregorianCalendar processstartdate) {
				this.processstartdate = processstartdate;
			}
			public XMLGregorianCalendar getPROTECTSTOPDATE() {
				return protectstopdate;
			}
			public void setPROTECTSTOPDATE(XMLGregorianCalendar protectstopdate) {
				this.protectstopdate = protectstopdate;
			}
			public XMLGregorianCalendar getDEACTIVATIONDATE() {
				return deactivationdate;
			}
			public void setDEACTIVATIONDATE(XMLGregorianCalendar deactivationdate) {
				this.deactivationdate = deactivationdate;
			}
			public int getVERSION() {
				return version;
			}
			public void setVERSION(int version) {
				this.version = version;
			}
			public java.math.BigDecimal getUSAGEVALUE() {
				return usagevalue;
			}
			public void setUSAGEVALUE(java.math.BigDecimal usagevalue) {
				this.usagevalue = usagevalue;
			}
			public java.math.BigDecimal getUSAGETOTAL() {
				return usagetotal;
			}
			public void setUSAGETOTAL(java.math.BigDecimal usagetotal) {
				this.usagetotal = usagetotal;
			}
			public Short getUSAGELIMITTYPE() {
				return usagelimittype;
			}
			public void setUSAGELIMITTYPE(Short usagelimittype) {
				this.usagelimittype = usagelimittype;
			}
			public String getOWNER() {
				return owner;
			}
			public void setOWNER(String owner) {
				this.owner = owner;
			}
			public String getOPERATIONALPOLICY() {
				return operationalpolicy;
			}
			public void setOPERATIONALPOLICY(String operationalpolicy) {
				this.operationalpolicy = operationalpolicy;
			}
			public String getBODYUUID() {
				return bodyuuid;
			}
			public void setBODYUUID(String bodyuuid) {
				this.bodyuuid = bodyuuid;
			}
			public XMLGregorianCalendar getORIGINALCREATIONDATE() {
				return originalcreationdate;
			}
			public void setORIGINALCREATIONDATE(
					XMLGregorianCalendar originalcreationdate) {
				this.originalcreationdate = originalcreationdate;
			}
		}
	}

}
