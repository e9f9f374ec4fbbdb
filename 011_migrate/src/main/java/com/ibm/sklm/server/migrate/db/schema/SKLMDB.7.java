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
 * Root of the exported database document, with one nested type per table. An empty propOrder puts
 * the child elements in an xs:all group, so the table elements may appear in any order. FIELD
 * access means JAXB binds the fields directly, and the upper-case accessor names play no part in
 * the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SKLMDB")
@XmlType(name = "", propOrder = {})
public class SKLMDB {
	// Marks the fields that make up a table's key; a row's key is the combination of all marked
	// fields. RUNTIME retention is what lets reflection read it while the program runs. It may
	// only be placed on fields, so it has to stay on the field and not on the accessor.
	@Target({ ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	@Qualifier
	public static @interface PrimaryKey {
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKEYSTRRN {
		// Each table holds zero or more Row elements. A table with no rows leaves this field null
		// until getRow is first called.
		@XmlElement(name = "Row")
		protected List<KMTKEYSTRRN.Row> row;

		// Never returns null. The list is created on first use and handed back live, so rows added
		// through it are marshalled with the table.
		public List<KMTKEYSTRRN.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// Each table's row type is an anonymous type (name ""). Every field must be listed in
		// propOrder, or JAXB rejects the class. A new column needs both a field and a propOrder
		// entry, and the list sets the element order on output.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "keystoreid", "alias", "keypassword", "devicetypeid",
				"lastupdatetimestamp" })
		public static class Row {
			// UUID, KEYSTOREID and ALIAS together form this table's key.
			@XmlElement(name = "UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String uuid;
			@XmlElement(name = "KEYSTOREID", required = true)
			@SKLMDB.PrimaryKey
			protected String keystoreid;
			@XmlElement(name = "ALIAS", required = true)
			@SKLMDB.PrimaryKey
			protected String alias;
			// required plus nillable means the element is always written. A null password is
			// written as xsi:nil rather than being left out.
			@XmlElement(name = "KEYPASSWORD", required = true, nillable = true)
			protected String keypassword;
			// A primitive short cannot hold null, so a missing DEVICE_TYPE_ID reads as 0. That
			// matches the declared default.
			@XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
			protected short devicetypeid;
			// Written as xs:dateTime. The XMLGregorianCalendar is marshalled with whatever
			// timezone it already holds.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getUUID() {
				return this.uuid;
			}

			public void setUUID(String value) {
				this.uuid = value;
			}

			public String getKEYSTOREID() {
				return this.keystoreid;
			}

			public void setKEYSTOREID(String value) {
				this.keystoreid = value;
			}

			public String getALIAS() {
				return this.alias;
			}

			public void setALIAS(String value) {
				this.alias = value;
			}

			public String getKEYPASSWORD() {
				return this.keypassword;
			}

			public void setKEYPASSWORD(String value) {
				this.keypassword = value;
			}

			public short getDEVICETYPEID() {
				return this.devicetypeid;
			}

			public void setDEVICETYPEID(short value) {
				this.devicetypeid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRALTERNATIVENAME {
		// Unqualified Row here resolves to this class's own nested Row, not to another table's Row
		// type.
		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// MANAGED_OBJECT_UUID and INDEX_ID form the key. Several alternative names per object are
		// told apart by INDEX_ID.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "managedobjectuuid", "alternativename", "type", "indexid",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			@XmlElement(name = "ALTERNATIVE_NAME", required = true)
			protected String alternativename;
			// TYPE is not part of the key and cannot be null. An absent element reads as 0.
			@XmlElement(name = "TYPE")
			protected short type;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public String getALTERNATIVENAME() {
				return this.alternativename;
			}

			public void setALTERNATIVENAME(String value) {
				this.alternativename = value;
			}

			public short getTYPE() {
				return this.type;
			}

			public void setTYPE(short value) {
				this.type = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRAPPINFO {
		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// MANAGED_OBJECT_UUID and INDEX_ID form the key. Namespace and info are required
		// non-nillable strings, so a null value is dropped from the output.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "managedobjectuuid", "appnamespace", "appinfo", "indexid",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			@XmlElement(name = "APP_NAMESPACE", required = true)
			protected String appnamespace;
			@XmlElement(name = "APP_INFO", required = true)
			protected String appinfo;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public String getAPPNAMESPACE() {
				return this.appnamespace;
			}

			public void setAPPNAMESPACE(String value) {
				this.appnamespace = value;
			}

			public String getAPPINFO() {
				return this.appinfo;
			}

			public void setAPPINFO(String value) {
				this.appinfo = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

	// Same shape as KMTKMIPATTRCERTSUBJECT but a separate type, so the two tables keep distinct
	// element types. A change to one does not reach the other.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRCERTISSUER {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRCERTISSUER.Row> row;

		public List<KMTKMIPATTRCERTISSUER.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "certuuid", "alternativename", "indexid", "lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "CERT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String certuuid;
			// Always written, and written as xsi:nil when null.
			@XmlElement(name = "ALTERNATIVE_NAME", required = true, nillable = true)
			protected String alternativename;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getCERTUUID() {
				return this.certuuid;
			}

			public void setCERTUUID(String value) {
				this.certuuid = value;
			}

			public String getALTERNATIVENAME() {
				return this.alternativename;
			}

			public void setALTERNATIVENAME(String value) {
				this.alternativename = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}

	}

	// Keyed on CERT_UUID and INDEX_ID, like the issuer table.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRCERTSUBJECT {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRCERTSUBJECT.Row> row;

		public List<KMTKMIPATTRCERTSUBJECT.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "certuuid", "alternativename", "indexid", "lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "CERT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String certuuid;
			@XmlElement(name = "ALTERNATIVE_NAME", required = true, nillable = true)
			protected String alternativename;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getCERTUUID() {
				return this.certuuid;
			}

			public void setCERTUUID(String value) {
				this.certuuid = value;
			}

			public String getALTERNATIVENAME() {
				return this.alternativename;
			}

			public void setALTERNATIVENAME(String value) {
				this.alternativename = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRCRYPTOPARAMS {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRCRYPTOPARAMS.Row> row;

		public List<KMTKMIPATTRCRYPTOPARAMS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// Nullable columns use Integer with nillable = true, so a null stays distinct from 0. The
		// int and short fields below cannot carry null, and a missing element reads as 0.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "blockciphermode", "paddingmethod", "hashingalgorithm", "roletype",
				"managedobjectuuid", "indexid", "cryptographicalgorithm", "randomiv", "saltlength", "psource",
				"maskgenerator", "maskgeneratorhashingalgo", "taglength", "lastupdatetimestamp" })
		public static class Row {
			// Must be declared as Integer.class so JAXB binds the wrapper type and can write or
			// read xsi:nil.
			@XmlElement(name = "BLOCK_CIPHER_MODE", required = true, type = Integer.class, nillable = true)
			protected Integer blockciphermode;
			@XmlElement(name = "PADDING_METHOD", required = true, type = Integer.class, nillable = true)
			protected Integer paddingmethod;
			@XmlElement(name = "HASHING_ALGORITHM", required = true, type = Integer.class, nillable = true)
			protected Integer hashingalgorithm;
			@XmlElement(name = "ROLE_TYPE", required = true, type = Integer.class, nillable = true)
			protected Integer roletype;
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			// INDEX_ID is a primitive short in the key. Rows that omit it all get index 0, so they
			// collide on MANAGED_OBJECT_UUID alone.
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "CRYPTOGRAPHIC_ALGORITHM")
			protected int cryptographicalgorithm;
			@XmlElement(name = "RANDOM_IV")
			protected short randomiv;
			@XmlElement(name = "SALT_LENGTH")
			protected int saltlength;
			// P_SOURCE is required but not nillable. A null value here is simply left out of the
			// output, not written as nil.
			@XmlElement(name = "P_SOURCE", required = true)
			protected String psource;
			@XmlElement(name = "MASK_GENERATOR")
			protected int maskgenerator;
			@XmlElement(name = "MASK_GENERATOR_HASHING_ALGO")
			protected int maskgeneratorhashingalgo;
			@XmlElement(name = "TAG_LENGTH")
			protected int taglength;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public Integer getBLOCKCIPHERMODE() {
				return this.blockciphermode;
			}

			public void setBLOCKCIPHERMODE(Integer value) {
				this.blockciphermode = value;
			}

			public Integer getPADDINGMETHOD() {
				return this.paddingmethod;
			}

			public void setPADDINGMETHOD(Integer value) {
				this.paddingmethod = value;
			}

			public Integer getHASHINGALGORITHM() {
				return this.hashingalgorithm;
			}

			public void setHASHINGALGORITHM(Integer value) {
				this.hashingalgorithm = value;
			}

			public Integer getROLETYPE() {
				return this.roletype;
			}

			public void setROLETYPE(Integer value) {
				this.roletype = value;
			}

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public int getCRYPTOGRAPHICALGORITHM() {
				return this.cryptographicalgorithm;
			}

			public void setCRYPTOGRAPHICALGORITHM(int value) {
				this.cryptographicalgorithm = value;
			}

			public short getRANDOMIV() {
				return this.randomiv;
			}

			public void setRANDOMIV(short value) {
				this.randomiv = value;
			}

			public int getSALTLENGTH() {
				return this.saltlength;
			}

			public void setSALTLENGTH(int value) {
				this.saltlength = value;
			}

			public String getPSOURCE() {
				return this.psource;
			}

			public void setPSOURCE(String value) {
				this.psource = value;
			}

			public int getMASKGENERATOR() {
				return this.maskgenerator;
			}

			public void setMASKGENERATOR(int value) {
				this.maskgenerator = value;
			}

			public int getMASKGENERATORHASHINGALGO() {
				return this.maskgeneratorhashingalgo;
			}

			public void setMASKGENERATORHASHINGALGO(int value) {
				this.maskgeneratorhashingalgo = value;
			}

			public int getTAGLENGTH() {
				return this.taglength;
			}

			public void setTAGLENGTH(int value) {
				this.taglength = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}
		}
	}

	// Custom attributes are keyed on MANAGED_OBJECT_UUID, ATTR_NAME and INDEX_ID. The same name
	// may therefore repeat for one object under different indexes.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRCUSTOM {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRCUSTOM.Row> row;

		public List<KMTKMIPATTRCUSTOM.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "managedobjectuuid", "type", "attrname", "attrvalue", "indexid",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			// TYPE is nullable here, unlike the primitive TYPE in KMTKMIPATTRALTERNATIVENAME.
			@XmlElement(name = "TYPE", required = true, type = Integer.class, nillable = true)
			protected Integer type;
			@XmlElement(name = "ATTR_NAME", required = true)
			@SKLMDB.PrimaryKey
			protected String attrname;
			@XmlElement(name = "ATTR_VALUE", required = true)
			protected String attrvalue;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public Integer getTYPE() {
				return this.type;
			}

			public void setTYPE(Integer value) {
				this.type = value;
			}

			public String getATTRNAME() {
				return this.attrname;
			}

			public void setATTRNAME(String value) {
				this.attrname = value;
			}

			public String getATTRVALUE() {
				return this.attrvalue;
			}

			public void setATTRVALUE(String value) {
				this.attrvalue = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}
		}
	}

	// Digest rows are keyed on MANAGED_OBJECT_UUID and INDEX_ID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTKMIPATTRDIGEST {
		@XmlElement(name = "Row")
		protected List<KMTKMIPATTRDIGEST.Row> row;

		public List<KMTKMIPATTRDIGEST.Row> getRow() {
			if (row == null) {
				row = new ArrayList<>();
			}
			return row;
		}

		// In propOrder the key fields are not listed first. This order is what fixes the element
		// order on output, so reordering it changes the written document.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "hashingalgorithm", "digestvalue", "managedobjectuuid", "indexid", "keyformat",
				"lastupdatetimestamp" })
		public static class Row {
			// HASHING_ALGORITHM is a primitive int here, so it cannot be null, whereas the crypto
			// params table stores it as a nullable Integer.
			@XmlElement(name = "HASHING_ALGORITHM")
			protected int hashingalgorithm;
			@XmlElement(name = "DIGEST_VALUE", required = true)
			protected String digestvalue;
			@XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
			@SKLMDB.PrimaryKey
			protected String managedobjectuuid;
			@XmlElement(name = "INDEX_ID")
			@SKLMDB.PrimaryKey
			protected short indexid;
			@XmlElement(name = "KEY_FORMAT")
			protected short keyformat;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public int getHASHINGALGORITHM() {
				return this.hashingalgorithm;
			}

			public void setHASHINGALGORITHM(int value) {
				this.hashingalgorithm = value;
			}

			public String getDIGESTVALUE() {
				return this.digestvalue;
			}

			public void setDIGESTVALUE(String value) {
				this.digestvalue = value;
			}

			public String getMANAGEDOBJECTUUID() {
				return this.managedobjectuuid;
			}

			public void setMANAGEDOBJECTUUID(String value) {
				this.managedobjectuuid = value;
			}

			public short getINDEXID() {
				return this.indexid;
			}

			public void setINDEXID(short value) {
				this.indexid = value;
			}

			public short getKEYFORMAT() {
				return this.keyformat;
			}

			public void setKEYFORMAT(short value) {
				this.keyformat = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}
}
