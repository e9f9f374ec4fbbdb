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
 * Root of the database export. Its nested table-holder classes each keep a
 * list of row objects with their getters and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {
	// Marks the key columns of a row. It is kept at run time so the key fields can be found by
	// reflection, and it applies only to fields. A row class may carry it on several fields, as in
	// KMTOBJECTCLIENTRN, or on none, as in KMTSCHLMPR.
	@Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrimaryKey { }
	
	// Holds the rows of the KMTSCHTASK table. Each row is one repeated "Row" element.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHTASK {

		// With field access, JAXB fills this list directly while unmarshalling. There is no
		// setter, so callers change the rows only through the list that getRow returns.
		@XmlElement(name = "Row")
		protected List<Row> row;

		// Never returns null. A holder with no Row elements gets an empty list on first call. The
		// list returned is the live field, so adding to it adds rows to the export.
		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		// propOrder names Java fields, not XML element names. Renaming a field without updating
		// this list makes JAXB reject the class when the context is built. The list also fixes the
		// order in which elements are written.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "taskid", "version", "rowversion",
				"tasktype", "tasksuspended", "cancelled", "nextfiretime",
				"startbyinterval", "startbytime", "validfromtime",
				"validtotime", "repeatinterval", "maxrepeats", "repeatsleft",
				"taskinfo", "name", "autopurge", "failureaction", "maxattempts",
				"qos", "partitionid", "ownertoken", "createtime",
				"lastupdatetimestamp" })
		public static class Row {

			// The BigDecimal keeps the numeric column value exactly as written, with no rounding
			// to a long or double.
			@XmlElement(name = "TASKID", required = true)
			@PrimaryKey
			protected BigDecimal taskid;
			@XmlElement(name = "VERSION", required = true)
			protected String version;
			// A primitive field with required unset reads as 0 when the element is absent. An
			// absent ROW_VERSION cannot be told apart from an explicit 0.
			@XmlElement(name = "ROW_VERSION")
			protected int rowversion;
			@XmlElement(name = "TASKTYPE")
			protected int tasktype;
			@XmlElement(name = "TASKSUSPENDED")
			protected short tasksuspended;
			@XmlElement(name = "CANCELLED")
			protected short cancelled;
			@XmlElement(name = "NEXTFIRETIME", required = true)
			protected BigDecimal nextfiretime;
			// Both required and nillable: the element must be present but may carry xsi:nil, which
			// leaves the field null.
			@XmlElement(name = "STARTBYINTERVAL", required = true, nillable = true)
			protected String startbyinterval;
			@XmlElement(name = "STARTBYTIME", required = true, nillable = true)
			protected BigDecimal startbytime;
			@XmlElement(name = "VALIDFROMTIME", required = true, nillable = true)
			protected BigDecimal validfromtime;
			@XmlElement(name = "VALIDTOTIME", required = true, nillable = true)
			protected BigDecimal validtotime;
			@XmlElement(name = "REPEATINTERVAL", required = true, nillable = true)
			protected String repeatinterval;
			@XmlElement(name = "MAXREPEATS")
			protected int maxrepeats;
			@XmlElement(name = "REPEATSLEFT")
			protected int repeatsleft;
			// JAXB maps byte[] to base64Binary, so this column appears as base64 text in the XML.
			@XmlElement(name = "TASKINFO", required = true, nillable = true)
			protected byte[] taskinfo;
			@XmlElement(name = "NAME", required = true)
			protected String name;
			@XmlElement(name = "AUTOPURGE")
			protected int autopurge;
			// The Integer wrapper lets an xsi:nil element come through as null. The plain int
			// columns above cannot represent null.
			@XmlElement(name = "FAILUREACTION", required = true, type = Integer.class, nillable = true)
			protected Integer failureaction;
			@XmlElement(name = "MAXATTEMPTS", required = true, type = Integer.class, nillable = true)
			protected Integer maxattempts;
			@XmlElement(name = "QOS", required = true, type = Integer.class, nillable = true)
			protected Integer qos;
			@XmlElement(name = "PARTITIONID", required = true, type = Integer.class, nillable = true)
			protected Integer partitionid;
			@XmlElement(name = "OWNERTOKEN", required = true)
			protected String ownertoken;
			@XmlElement(name = "CREATETIME", required = true)
			protected BigDecimal createtime;
			// Read and written as an xs:dateTime value.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			// Getter names are upper case and do not drive the binding. With field access, the XML
			// names come only from the @XmlElement annotations on the fields.
			public BigDecimal getTASKID() {
				return this.taskid;
			}

			public void setTASKID(BigDecimal taskid) {
				this.taskid = taskid;
			}

			public String getVERSION() {
				return this.version;
			}

			public void setVERSION(String version) {
				this.version = version;
			}

			public int getROWVERSION() {
				return this.rowversion;
			}

			public void setROWVERSION(int rowversion) {
				this.rowversion = rowversion;
			}

			public int getTASKTYPE() {
				return this.tasktype;
			}

			public void setTASKTYPE(int tasktype) {
				this.tasktype = tasktype;
			}

			public short getTASKSUSPENDED() {
				return this.tasksuspended;
			}

			public void setTASKSUSPENDED(short tasksuspended) {
				this.tasksuspended = tasksuspended;
			}

			public short getCANCELLED() {
				return this.cancelled;
			}

			public void setCANCELLED(short cancelled) {
				this.cancelled = cancelled;
			}

			public BigDecimal getNEXTFIRETIME() {
				return this.nextfiretime;
			}

			public void setNEXTFIRETIME(BigDecimal nextfiretime) {
				this.nextfiretime = nextfiretime;
			}

			public String getSTARTBYINTERVAL() {
				return this.startbyinterval;
			}

			public void setSTARTBYINTERVAL(String startbyinterval) {
				this.startbyinterval = startbyinterval;
			}

			public BigDecimal getSTARTBYTIME() {
				return this.startbytime;
			}

			public void setSTARTBYTIME(BigDecimal startbytime) {
				this.startbytime = startbytime;
			}

			public BigDecimal getVALIDFROMTIME() {
				return this.validfromtime;
			}

			public void setVALIDFROMTIME(BigDecimal validfromtime) {
				this.validfromtime = validfromtime;
			}

			public BigDecimal getVALIDTOTIME() {
				return this.validtotime;
			}

			public void setVALIDTOTIME(BigDecimal validtotime) {
				this.validtotime = validtotime;
			}

			public String getREPEATINTERVAL() {
				return this.repeatinterval;
			}

			public void setREPEATINTERVAL(String repeatinterval) {
				this.repeatinterval = repeatinterval;
			}

			public int getMAXREPEATS() {
				return this.maxrepeats;
			}

			public void setMAXREPEATS(int maxrepeats) {
				this.maxrepeats = maxrepeats;
			}

			public int getREPEATSLEFT() {
				return this.repeatsleft;
			}

			public void setREPEATSLEFT(int repeatsleft) {
				this.repeatsleft = repeatsleft;
			}

			// Returns the stored array itself, so changes to it change this row.
			public byte[] getTASKINFO() {
				return this.taskinfo;
			}

			// Stores the caller's array without copying it. Later changes the caller makes to that
			// array show up in this row.
			public void setTASKINFO(byte[] taskinfo) {
				this.taskinfo = (byte[]) taskinfo;
			}

			public String getNAME() {
				return this.name;
			}

			public void setNAME(String name) {
				this.name = name;
			}

			public int getAUTOPURGE() {
				return this.autopurge;
			}

			public void setAUTOPURGE(int autopurge) {
				this.autopurge = autopurge;
			}

			public Integer getFAILUREACTION() {
				return this.failureaction;
			}

			public void setFAILUREACTION(Integer failureaction) {
				this.failureaction = failureaction;
			}

			public Integer getMAXATTEMPTS() {
				return this.maxattempts;
			}

			public void setMAXATTEMPTS(Integer maxattempts) {
				this.maxattempts = maxattempts;
			}

			public Integer getQOS() {
				return this.qos;
			}

			public void setQOS(Integer qos) {
				this.qos = qos;
			}

			public Integer getPARTITIONID() {
				return this.partitionid;
			}

			public void setPARTITIONID(Integer partitionid) {
				this.partitionid = partitionid;
			}

			public String getOWNERTOKEN() {
				return this.ownertoken;
			}

			public void setOWNERTOKEN(String ownertoken) {
				this.ownertoken = ownertoken;
			}

			public BigDecimal getCREATETIME() {
				return this.createtime;
			}

			public void setCREATETIME(BigDecimal createtime) {
				this.createtime = createtime;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}

	// Holds the rows of KMTSCHLMPR. Its Row class marks no field with @PrimaryKey, so code keyed
	// on that annotation finds no key columns here.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHLMPR {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTSCHLMPR.Row> row;

		public List<SKLMDB.KMTSCHLMPR.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTSCHLMPR.Row>();
			}
			return this.row;
		}

		// Each row is a LEASENAME, NAME, VALUE triple, and all three elements are required.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "leasename", "name", "value" })
		public static class Row {

			@XmlElement(name = "LEASENAME", required = true)
			protected String leasename;
			@XmlElement(name = "NAME", required = true)
			protected String name;
			@XmlElement(name = "VALUE", required = true)
			protected String value;

			public String getLEASENAME() {
				return this.leasename;
			}

			public void setLEASENAME(String leasename) {
				this.leasename = leasename;
			}

			public String getNAME() {
				return this.name;
			}

			public void setNAME(String name) {
				this.name = name;
			}

			public String getVALUE() {
				return this.value;
			}

			public void setVALUE(String value) {
				this.value = value;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHLMGR {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTSCHLMGR.Row> row;

		public List<SKLMDB.KMTSCHLMGR.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTSCHLMGR.Row>();
			}
			return this.row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "leasename", "leaseowner",
				"leaseexpiretime", "disabled" })
		public static class Row {

			// LEASENAME is the single key column of this table. KMTSCHLMPR rows carry the same
			// LEASENAME element but have no key marked.
			@XmlElement(name = "LEASENAME", required = true)
			@PrimaryKey
			protected String leasename;
			@XmlElement(name = "LEASEOWNER", required = true)
			protected String leaseowner;
			// A nil LEASE_EXPIRE_TIME leaves this field null.
			@XmlElement(name = "LEASE_EXPIRE_TIME", required = true, nillable = true)
			protected BigDecimal leaseexpiretime;
			@XmlElement(name = "DISABLED", required = true, nillable = true)
			protected String disabled;

			public String getLEASENAME() {
				return this.leasename;
			}

			public void setLEASENAME(String leasename) {
				this.leasename = leasename;
			}

			public String getLEASEOWNER() {
				return this.leaseowner;
			}

			public void setLEASEOWNER(String leaseowner) {
				this.leaseowner = leaseowner;
			}

			public BigDecimal getLEASEEXPIRETIME() {
				return this.leaseexpiretime;
			}

			public void setLEASEEXPIRETIME(BigDecimal leaseexpiretime) {
				this.leaseexpiretime = leaseexpiretime;
			}

			public String getDISABLED() {
				return this.disabled;
			}

			public void setDISABLED(String disabled) {
				this.disabled = disabled;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTPOLICY {

		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTPOLICY.Row>();
			}
			return this.row;
		}

		// propOrder spells this field "manadatory" to match the field name below. The two must
		// stay identical.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "manadatory", "policytype",
				"policy", "version", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			// A primitive short, so an absent MANADATORY element reads as 0.
			@XmlElement(name = "MANADATORY")
			protected short manadatory;
			@XmlElement(name = "POLICYTYPE")
			protected short policytype;
			@XmlElement(name = "POLICY", required = true)
			protected String policy;
			// Unlike KMTSCHTASK, where VERSION is a required String, VERSION here is a primitive
			// int and reads as 0 when absent.
			@XmlElement(name = "VERSION")
			protected int version;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getUUID() {
				return this.uuid;
			}

			public void setUUID(String uuid) {
				this.uuid = uuid;
			}

			public short getMANADATORY() {
				return this.manadatory;
			}

			public void setMANADATORY(short manadatory) {
				this.manadatory = manadatory;
			}

			public short getPOLICYTYPE() {
				return this.policytype;
			}

			public void setPOLICYTYPE(short policytype) {
				this.policytype = policytype;
			}

			public String getPOLICY() {
				return this.policy;
			}

			public void setPOLICY(String policy) {
				this.policy = policy;
			}

			public int getVERSION() {
				return this.version;
			}

			public void setVERSION(int version) {
				this.version = version;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}

	// Holds the rows of KMTOBJECTCLIENTRN, one per pairing of a client UUID with an object UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTOBJECTCLIENTRN {

		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTOBJECTCLIENTRN.Row>();
			}
			return this.row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "clientuuid", "objectuuid", "used",
				"lastupdatetimestamp" })
		public static class Row {

			// Together with OBJECT_UUID this forms a two-column key, so a client UUID alone may
			// repeat across rows.
			@XmlElement(name = "CLIENT_UUID", required = true)
			@PrimaryKey
			protected String clientuuid;
			@XmlElement(name = "OBJECT_UUID", required = true)
			@PrimaryKey
			protected String objectuuid;
			// A nil USED element gives null here, not 0.
			@XmlElement(name = "USED", required = true, type = Integer.class, nillable = true)
			protected Integer used;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getCLIENTUUID() {
				return this.clientuuid;
			}

			public void setCLIENTUUID(String clientuuid) {
				this.clientuuid = clientuuid;
			}

			public String getOBJECTUUID() {
				return this.objectuuid;
			}

			public void setOBJECTUUID(String objectuuid) {
				this.objectuuid = objectuuid;
			}

			public Integer getUSED() {
				return this.used;
			}

			public void setUSED(Integer used) {
				this.used = used;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTOBJECT {

		@XmlElement(name = "Row")
		protected List<Row> row;

		public List<Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTOBJECT.Row>();
			}
			return this.row;
		}

		// Each row carries five ADD_COL string columns, all required but nillable, so any of them
		// may be null after unmarshalling.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "puuid", "name", "type",
				"typetable", "addcol1", "addcol2", "addcol3", "addcol4",
				"addcol5", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			// Required but nillable: a nil PUUID leaves this field null.
			@XmlElement(name = "PUUID", required = true, nillable = true)
			protected String puuid;
			@XmlElement(name = "NAME", required = true, nillable = true)
			protected String name;
			// TYPE is a primitive int, so an absent element reads as 0.
			@XmlElement(name = "TYPE")
			protected int type;
			@XmlElement(name = "TYPE_TABLE", required = true, nillable = true)
			protected String typetable;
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
			// Unlike the other tables, this LAST_UPDATE_TIMESTAMP carries no @XmlSchemaType
			// annotation.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			protected XMLGregorianCalendar lastupdatetimestamp;

			public String getUUID() {
				return this.uuid;
			}

			public void setUUID(String uuid) {
				this.uuid = uuid;
			}

			public String getPUUID() {
				return this.puuid;
			}

			public void setPUUID(String puuid) {
				this.puuid = puuid;
			}

			public String getNAME() {
				return this.name;
			}

			public void setNAME(String name) {
				this.name = name;
			}

			public int getTYPE() {
				return this.type;
			}

			public void setTYPE(int type) {
				this.type = type;
			}

			public String getTYPETABLE() {
				return this.typetable;
			}

			public void setTYPETABLE(String typetable) {
				this.typetable = typetable;
			}

			public String getADDCOL1() {
				return this.addcol1;
			}

			public void setADDCOL1(String addcol1) {
				this.addcol1 = addcol1;
			}

			public String getADDCOL2() {
				return this.addcol2;
			}

			public void setADDCOL2(String addcol2) {
				this.addcol2 = addcol2;
			}

			public String getADDCOL3() {
				return this.addcol3;
			}

			public void setADDCOL3(String addcol3) {
				this.addcol3 = addcol3;
			}

			public String getADDCOL4() {
				return this.addcol4;
			}

			public void setADDCOL4(String addcol4) {
				this.addcol4 = addcol4;
			}

			public String getADDCOL5() {
				return this.addcol5;
			}

			public void setADDCOL5(String addcol5) {
				this.addcol5 = addcol5;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return this.lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(
					XMLGregorianCalendar lastupdatetimestamp) {
				this.lastupdatetimestamp = lastupdatetimestamp;
			}
		}
	}
}
