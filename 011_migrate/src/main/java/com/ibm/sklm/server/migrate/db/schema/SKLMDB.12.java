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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

	// Fields carrying this marker form a row's primary key. Runtime retention lets code read it by
	// reflection on the field. A Row with two marked fields, as in KMTOBJECTCLIENTRN, has a
	// composite key, so both values together identify the row.
	@Target({ ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	@Qualifier
	public static @interface PrimaryKey {
	};

	// Each nested table class wraps a list of Row elements. Every table names its row type Row, so
	// code outside must qualify it, as in KMTNOTIFICATIONS.Row.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTNOTIFICATIONS {

		@XmlElement(name = "Row")
		protected List<KMTNOTIFICATIONS.Row> row;

		// The row list is never returned as null. An element with no Row children leaves the field
		// null, and the first call then creates an empty list. The live list is returned, so
		// callers add or remove rows through it, and there is no setter.
		public List<KMTNOTIFICATIONS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTNOTIFICATIONS.Row>();
			}
			return this.row;
		}

		// propOrder lists Java field names, not XML element names. Renaming a field without
		// updating this list makes JAXB fail when it builds its context. Each entry must match
		// exactly one bound field.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"uuid",
				"clientuuid", 
				"keycertuuid",
				"state", 
				"notifypolicyuuid", 
				"numnotifyattempts", 
				"numnotifyremaining", 
				"timestamplastnotify", 
				"addcol1", 
				"addcol2", 
				"addcol3",
				"addcol4", 
				"addcol5", 
				"lastupdatetimestamp" })
		public static class Row {
			// With required = true and no nillable, the UUID element must appear with a value.
			// JAXB writes this into a generated schema. Plain unmarshalling without schema
			// validation still leaves the field null if the element is missing.
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			@XmlElement(name = "CLIENT_UUID", required = true)
			protected String clientuuid;
			@XmlElement(name = "KEYCERT_UUID", required = true)
			protected String keycertuuid;
			// Boxed Integer with nillable = true: an element marked xsi:nil="true" unmarshals to
			// null, and null is written back as a nil element. That keeps a column NULL apart from
			// 0.
			@XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
			protected Integer state;
			@XmlElement(name = "NOTIFY_POLICY_UUID", required = true)
			protected String notifypolicyuuid;
			// A primitive int cannot hold null. A missing NUM_NOTIFY_ATTEMPTS element leaves 0,
			// which reads the same as a stored 0.
			@XmlElement(name = "NUM_NOTIFY_ATTEMPTS")
			protected int numnotifyattempts;
			@XmlElement(name = "NUM_NOTIFY_REMAINING")
			protected int numnotifyremaining;
			// required together with nillable means the element is always written, but it may
			// carry xsi:nil to stand for a NULL timestamp. @XmlSchemaType makes it serialise as
			// xs:dateTime.
			@XmlElement(name = "TIMESTAMP_LAST_NOTIFY", required = true, nillable = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar timestamplastnotify;
			// The ADD_COL fields follow the same rule: each element is always present, and a nil
			// marks a NULL value.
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
			// Not nillable, so a null value is simply left out when written, not written as nil.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
	
			// The upper-case accessor names play no part in XML binding under FIELD access.
			// Renaming them affects only Java callers.
			public String getUUID() {
				return uuid;
			}

			public void setUUID(String value) {
				this.uuid = value;
			}
			
			public String getCLIENTUUID() {
				return clientuuid;
			}

			public void setCLIENTUUID(String value) {
				this.clientuuid = value;
			}
			
			public String getKEYCERTUUID() {
				return keycertuuid;
			}

			public void setKEYCERTUUID(String value) {
				this.keycertuuid = value;
			}
			
			public Integer getSTATE() {
				return state;
			}

			public void setSTATE(Integer value) {
				this.state = value;
			}			
			
			public String getNOTIFYPOLICYUUID() {
				return notifypolicyuuid;
			}

			public void setNOTIFYPOLICYUUID(String value) {
				this.notifypolicyuuid = value;
			}
			
			public int getNUMNOTIFYATTEMPTS() {
				return numnotifyattempts;
			}

			public void setNUMNOTIFYATTEMPTS(int value) {
				this.numnotifyattempts = value;
			}
			
			public int getNUMNOTIFYREMAINING() {
				return numnotifyremaining;
			}

			public void setNUMNOTIFYREMAINING(int value) {
				this.numnotifyremaining = value;
			}
			
			public XMLGregorianCalendar getTIMESTAMPLASTNOTIFY() {
				return timestamplastnotify;
			}

			public void setTIMESTAMPLASTNOTIFY(XMLGregorianCalendar value) {
				this.timestamplastnotify = value;
			}			
			
			
			public String getADDCOL1() {
				return addcol1;
			}

			public void setADDCOL1(String value) {
				this.addcol1 = value;
			}
			
			public String getADDCOL2() {
				return addcol2;
			}

			public void setADDCOL2(String value) {
				this.addcol2 = value;
			}
			
			public String getADDCOL3() {
				return addcol3;
			}

			public void setADDCOL3(String value) {
				this.addcol3 = value;
			}
						
			public String getADDCOL4() {
				return addcol4;
			}

			public void setADDCOL4(String value) {
				this.addcol4 = value;
			}
						
			public String getADDCOL5() {
				return addcol5;
			}

			public void setADDCOL5(String value) {
				this.addcol5 = value;
			}	
			
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}
			
		}
	}
	
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTOBJECT {

		@XmlElement(name = "Row")
		protected List<KMTOBJECT.Row> row;

		public List<KMTOBJECT.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTOBJECT.Row>();
			}
			return this.row;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"uuid",
				"puuid",
				"name",
				"type",
				"typetable",
				"addcol1", 
				"addcol2", 
				"addcol3",
				"addcol4", 
				"addcol5", 
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			@XmlElement(name = "PUUID", required = true, nillable = true)
			protected String puuid;
			@XmlElement(name = "NAME", required = true, nillable = true)
			protected String name;
			// Primitive int, so a missing TYPE element yields 0 and cannot be told apart from a
			// real 0.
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
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			protected XMLGregorianCalendar lastupdatetimestamp;
			
	
			public String getUUID() {
				return uuid;
			}

			public void setUUID(String value) {
				this.uuid = value;
			}
			
			public String getPUUID() {
				return puuid;
			}
			
			public void setPUUID(String value) {
				this.puuid = value;
			}
			
			public String getNAME() {
				return name;
			}

			public void setNAME(String value) {
				this.name = value;
			}
			
			public int getTYPE() {
				return type;
			}

			public void setTYPE(int value) {
				this.type = value;
			}	
			
			public String getTYPETABLE() {
				return typetable;
			}

			public void setTYPETABLE(String value) {
				this.typetable = value;
			}				
			
			public String getADDCOL1() {
				return addcol1;
			}

			public void setADDCOL1(String value) {
				this.addcol1 = value;
			}
			
			public String getADDCOL2() {
				return addcol2;
			}

			public void setADDCOL2(String value) {
				this.addcol2 = value;
			}
			
			public String getADDCOL3() {
				return addcol3;
			}

			public void setADDCOL3(String value) {
				this.addcol3 = value;
			}
						
			public String getADDCOL4() {
				return addcol4;
			}

			public void setADDCOL4(String value) {
				this.addcol4 = value;
			}
						
			public String getADDCOL5() {
				return addcol5;
			}

			public void setADDCOL5(String value) {
				this.addcol5 = value;
			}

			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}			

		}		
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTOBJECTCLIENTRN {

		@XmlElement(name = "Row")
		protected List<KMTOBJECTCLIENTRN.Row> row;

		public List<KMTOBJECTCLIENTRN.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTOBJECTCLIENTRN.Row>();
			}
			return this.row;
		}

		// Element order on output is CLIENT_UUID, OBJECT_UUID, USED, then LAST_UPDATE_TIMESTAMP.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"clientuuid",
				"objectuuid",
				"used",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "CLIENT_UUID", required = true)
			@PrimaryKey
			protected String clientuuid;
			// Second key field. Only the pair of CLIENT_UUID and OBJECT_UUID identifies a row, so
			// one client UUID may appear with many object UUIDs.
			@XmlElement(name = "OBJECT_UUID", required = true)
			@PrimaryKey
			protected String objectuuid;
			@XmlElement(name = "USED", required = true, type = Integer.class, nillable = true)
			protected Integer used;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
			
	
			public String getCLIENTUUID() {
				return clientuuid;
			}

			public void setCLIENTUUID(String value) {
				this.clientuuid = value;
			}
			
			public String getOBJECTUUID() {
				return objectuuid;
			}
			
			public void setOBJECTUUID(String value) {
				this.objectuuid = value;
			}
			
			public Integer getUSED() {
				return used;
			}

			public void setUSED(Integer value) {
				this.used = value;
			}						
			
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}
			
		}		
	}	
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTPOLICY {

		@XmlElement(name = "Row")
		protected List<KMTPOLICY.Row> row;

		public List<KMTPOLICY.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTPOLICY.Row>();
			}
			return this.row;
		}

		// The entry "manadatory" must keep the same spelling as the field below. Changing only one
		// of them breaks the JAXB context.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"uuid",
				"manadatory",
				"policytype",
				"policy",
				"version",
				"lastupdatetimestamp" })
		public static class Row {
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			// Primitive short, so a missing element reads as 0. Values must fit the short range,
			// -32768 to 32767.
			@XmlElement(name = "MANADATORY")
			protected short manadatory;
			@XmlElement(name = "POLICYTYPE")
			protected short policytype;
			@XmlElement(name = "POLICY", required = true)
			protected String policy;
			@XmlElement(name = "VERSION")
			protected int version;
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
	
			public String getUUID() {
				return uuid;
			}

			public void setUUID(String value) {
				this.uuid = value;
			}
			
			public short getMANADATORY() {
				return manadatory;
			}

			public void setMANADATORY(short value) {
				this.manadatory = value;
			}
			
			public short getPOLICYTYPE() {
				return policytype;
			}

			public void setPOLICYTYPE(short value) {
				this.policytype = value;
			}			
			
			public String getPOLICY() {
				return policy;
			}

			public void setPOLICY(String value) {
				this.policy = value;
			}			
			
			public int getVERSION() {
				return version;
			}

			public void setVERSION(int value) {
				this.version = value;
			}
						
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}		
	}	
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHLMGR {

		@XmlElement(name = "Row")
		protected List<KMTSCHLMGR.Row> row;
	
		public List<KMTSCHLMGR.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTSCHLMGR.Row>();
			}
			return this.row;
		}
	
		// A lease row is keyed by LEASENAME alone.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { 
				"leasename", 
				"leaseowner", 
				"leaseexpiretime", 
				"disabled" })
		public static class Row {
			@XmlElement(name = "LEASENAME", required = true)
			@PrimaryKey
			protected String leasename;
			@XmlElement(name = "LEASEOWNER", required = true)
			protected String leaseowner;
			// BigDecimal maps to xs:decimal and keeps every digit of the stored number. A double
			// could round large values.
			@XmlElement(name = "LEASE_EXPIRE_TIME", required = true, nillable = true)
			protected BigDecimal leaseexpiretime;
			@XmlElement(name = "DISABLED", required = true, nillable = true)
			protected String disabled;
			
	
			public String getLEASENAME() {
				return leasename;
			}
	
			public void setLEASENAME(String value) {
				this.leasename = value;
			}
				
			public String getLEASEOWNER() {
				return leaseowner;
			}
	
			public void setLEASEOWNER(String value) {
				this.leaseowner = value;
			}
			
			public BigDecimal getLEASEEXPIRETIME() {
				return leaseexpiretime;
			}
	
			public void setLEASEEXPIRETIME(BigDecimal value) {
				this.leaseexpiretime = value;
			}				
			
			public String getDISABLED() {
				return disabled;
			}
	
			public void setDISABLED(String value) {
				this.disabled = value;
			}				
			
		}		
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHLMPR {

		@XmlElement(name = "Row")
		protected List<KMTSCHLMPR.Row> row;

		public List<KMTSCHLMPR.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTSCHLMPR.Row>();
			}
			return this.row;
		}

		// No field here carries PrimaryKey, so reflection looking for a key column finds none in
		// this Row type.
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
				return leasename;
			}

			public void setLEASENAME(String value) {
				this.leasename = value;
			}

			public String getNAME() {
				return name;
			}

			public void setNAME(String value) {
				this.name = value;
			}

			public String getVALUE() {
				return value;
			}

			public void setVALUE(String value) {
				this.value = value;
			}

		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHTASK {

		@XmlElement(name = "Row")
		protected List<KMTSCHTASK.Row> row;

		public List<KMTSCHTASK.Row> getRow() {
			if (row == null) {
				row = new ArrayList<KMTSCHTASK.Row>();
			}
			return this.row;
		}

		// The element order written out follows this list, not the order the fields are declared
		// in. All 24 fields are listed, and each must match a field name.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "taskid", "version", "rowversion", "tasktype", "tasksuspended", "cancelled",
				"nextfiretime", "startbyinterval", "startbytime", "validfromtime", "validtotime", "repeatinterval",
				"maxrepeats", "repeatsleft", "taskinfo", "name", "autopurge",
				"failureaction", "maxattempts", "qos", "partitionid", "ownertoken", "createtime", "lastupdatetimestamp" })
		public static class Row {
			// The key is a BigDecimal, so compare keys with compareTo. With equals, 5 and 5.0
			// differ because their scales differ.
			@XmlElement(name = "TASKID", required = true)
			@PrimaryKey
			protected BigDecimal taskid;
			@XmlElement(name = "VERSION", required = true)
			protected String version;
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
			// JAXB encodes byte[] as base64Binary text. A nil element gives a null array, and an
			// empty element gives a zero-length array.
			@XmlElement(name = "TASKINFO", required = true, nillable = true)
			protected byte[] taskinfo;
			@XmlElement(name = "NAME", required = true)
			protected String name;
			@XmlElement(name = "AUTOPURGE")
			protected int autopurge;
			// These four boxed Integer fields are nillable, so null stays distinct from 0. The int
			// fields above them (ROW_VERSION, TASKTYPE, MAXREPEATS, REPEATSLEFT, AUTOPURGE)
			// default to 0 when their element is missing.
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
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;
			
	
			public BigDecimal getTASKID() {
				return taskid;
			}

			public void setTASKID(BigDecimal value) {
				this.taskid = value;
			}
			
			public String getVERSION() {
				return version;
			}

			public void setVERSION(String value) {
				this.version = value;
			}
						
			public int getROWVERSION() {
				return rowversion;
			}

			public void setROWVERSION(int value) {
				this.rowversion = value;
			}
			
			public int getTASKTYPE() {
				return tasktype;
			}
			
			public void setTASKTYPE(int value) {
				this.tasktype = value;
			}
			
			public short getTASKSUSPENDED() {
				return tasksuspended;
			}

			public void setTASKSUSPENDED(short value) {
				this.tasksuspended = value;
			}
			
			public short getCANCELLED() {
				return cancelled;
			}

			public void setCANCELLED(short value) {
				this.cancelled = value;
			}
			
			public BigDecimal getNEXTFIRETIME() {
				return nextfiretime;
			}
			
			public void setNEXTFIRETIME(BigDecimal value) {
				this.nextfiretime = value;
			}			
			
			public String getSTARTBYINTERVAL() {
				return startbyinterval;
			}

			public void setSTARTBYINTERVAL(String value) {
				this.startbyinterval = value;
			}
			
			public BigDecimal getSTARTBYTIME() {
				return startbytime;
			}
			
			public void setSTARTBYTIME(BigDecimal value) {
				this.startbytime = value;
			}	
			
			public BigDecimal getVALIDFROMTIME() {
				return validfromtime;
			}
			
			public void setVALIDFROMTIME(BigDecimal value) {
				this.validfromtime = value;
			}	
			
			public BigDecimal getVALIDTOTIME() {
				return validtotime;
			}
			
			public void setVALIDTOTIME(BigDecimal value) {
				this.validtotime = value;
			}	
			
			
			public String getREPEATINTERVAL() {
				return repeatinterval;
			}

			public void setREPEATINTERVAL(String value) {
				this.repeatinterval = value;
			}	
			
			public int getMAXREPEATS() {
				return maxrepeats;
			}
			
			public void setMAXREPEATS(int value) {
				this.maxrepeats = value;
			}		
			
			public int getREPEATSLEFT() {
				return repeatsleft;
			}
			
			public void setREPEATSLEFT(int value) {
				this.repeatsleft = value;
			}				
			
			// Returns the held array itself. Changes the caller makes to it change this row's
			// TASKINFO.
			public byte[] getTASKINFO() {
				return taskinfo;
			}
			
			// Stores the given array reference without copying it, so later changes by the caller
			// show up in this row.
			public void setTASKINFO(byte[] value) {
				this.taskinfo = value;
			}	
			
			public String getNAME() {
				return name;
			}

			public void setNAME(String value) {
				this.name = value;
			}
			
			public int getAUTOPURGE() {
				return autopurge;
			}
			
			public void setAUTOPURGE(int value) {
				this.autopurge = value;
			}
			
			
			public Integer getFAILUREACTION() {
				return failureaction;
			}

			public void setFAILUREACTION(Integer value) {
				this.failureaction = value;
			}
			
			public Integer getMAXATTEMPTS() {
				return maxattempts;
			}

			public void setMAXATTEMPTS(Integer value) {
				this.maxattempts = value;
			}	
			
			public Integer getQOS() {
				return qos;
			}

			public void setQOS(Integer value) {
				this.qos = value;
			}	
			
			public Integer getPARTITIONID() {
				return partitionid;
			}

			public void setPARTITIONID(Integer value) {
				this.partitionid = value;
			}	
			
			public String getOWNERTOKEN() {
				return ownertoken;
			}

			public void setOWNERTOKEN(String value) {
				this.ownertoken = value;
			}						
			
			public BigDecimal getCREATETIME() {
				return createtime;
			}
			
			public void setCREATETIME(BigDecimal value) {
				this.createtime = value;
			}
			
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}	

		}
	}

}
