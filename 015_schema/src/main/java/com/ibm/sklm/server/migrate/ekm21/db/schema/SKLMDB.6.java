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
 * Field access means JAXB reads and writes the fields directly, so the getters and setters below
 * are never called during binding. An empty propOrder leaves the order of child elements
 * unconstrained.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // Runtime retention is what lets reflection read this marker on a field. Several marked fields
    // in one Row form a composite key, as INSTANCE_ID plus ALIAS_NAME do in the agent truststore
    // rows.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrimaryKey {}

    // Holds every row of the KMT_MM_INSTANCE table. The same Row-list shape repeats for each table
    // type below.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMMINSTANCE {

	// Each table row appears as a repeated "Row" element under the table element.
	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMMINSTANCE.Row> row;


	// Creates the list on first use, so this never returns null, even when the document had no Row
	// elements. There is no setter. Callers add rows through the returned live list, and the
	// binding fills that same list when unmarshalling.
	public List<SKLMDB.KMTMMINSTANCE.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMMINSTANCE.Row>();
	    }
	    return this.row;
	}

	// The propOrder names must match the Java field names exactly, not the XML element names. JAXB
	// rejects the class when the context is built if a field is missing from or extra to this
	// list. The list also fixes the element order on marshalling.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "instanceid",
	    "name",
	    "clustername",
	    "iphostname",
	    "tcpport",
	    "httpport",
	    "adminport",
	    "sslport",
	    "kmipport",
	    "dbport",
	    "hadrport",
	    "agentport",
	    "hadrtype",
	    "instancetype",
	    "status",
	    "dbname",
	    "dbusername",
	    "dbpassword",
	    "sklmusername",
	    "sklmpassword",
	    "wasusername",
	    "waspassword",
	    "agentkeystorepassword",
	    "standbypriorityindex",
	    "actingprimary",
	    "isfaulty",
	    "isserverrestartrequired",
	    "owneremailaddr1",
	    "owneremailaddr2",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    // The required flag shapes a generated schema. Without schema validation an absent element
	    // simply leaves this field null.
	    @XmlElement(name = "INSTANCE_ID", required = true)
	    protected String instanceid;
	    @XmlElement(name = "NAME", required = true)
	    protected String name;
	    @XmlElement(name = "CLUSTER_NAME", required = true)
	    protected String clustername;
	    @XmlElement(name = "IP_HOSTNAME", required = true)
	    protected String iphostname;
	    // Port fields are primitive ints, so an absent element leaves 0. A stored port of 0 cannot
	    // be told apart from a missing one.
	    @XmlElement(name = "TCP_PORT")
	    protected int tcpport;
	    @XmlElement(name = "HTTP_PORT")
	    protected int httpport;
	    @XmlElement(name = "ADMIN_PORT")
	    protected int adminport;
	    @XmlElement(name = "SSL_PORT")
	    protected int sslport;
	    @XmlElement(name = "KMIP_PORT")
	    protected int kmipport;
	    @XmlElement(name = "DB_PORT")
	    protected int dbport;
	    @XmlElement(name = "HADR_PORT")
	    protected int hadrport;
	    @XmlElement(name = "AGENT_PORT")
	    protected int agentport;
	    // The defaultValue takes effect when the element is present but empty. An absent element
	    // leaves the Java default for short, which is also 0.
	    @XmlElement(name = "HADR_TYPE", defaultValue = "0")
	    protected short hadrtype;
	    @XmlElement(name = "INSTANCE_TYPE", defaultValue = "0")
	    protected short instancetype;
	    @XmlElement(name = "STATUS", defaultValue = "0")
	    protected short status;
	    @XmlElement(name = "DB_NAME", required = true)
	    protected String dbname;
	    @XmlElement(name = "DB_USERNAME", required = true)
	    protected String dbusername;
	    @XmlElement(name = "DB_PASSWORD", required = true)
	    protected String dbpassword;
	    @XmlElement(name = "SKLM_USERNAME", required = true)
	    protected String sklmusername;
	    @XmlElement(name = "SKLM_PASSWORD", required = true)
	    protected String sklmpassword;
	    @XmlElement(name = "WAS_USERNAME", required = true)
	    protected String wasusername;
	    @XmlElement(name = "WAS_PASSWORD", required = true)
	    protected String waspassword;
	    @XmlElement(name = "AGENT_KEYSTORE_PASSWORD", required = true)
	    protected String agentkeystorepassword;
	    // Unlike the flag fields around it, this has no defaultValue, but an absent element still
	    // yields 0.
	    @XmlElement(name = "STANDBY_PRIORITY_INDEX")
	    protected short standbypriorityindex;
	    @XmlElement(name = "ACTING_PRIMARY", defaultValue = "0")
	    protected short actingprimary;
	    @XmlElement(name = "IS_FAULTY", defaultValue = "0")
	    protected short isfaulty;
	    @XmlElement(name = "IS_SERVER_RESTART_REQUIRED", defaultValue = "0")
	    protected short isserverrestartrequired;
	    @XmlElement(name = "OWNER_EMAIL_ADDR1", required = true)
	    protected String owneremailaddr1;
	    @XmlElement(name = "OWNER_EMAIL_ADDR2", required = true)
	    protected String owneremailaddr2;
	    // Bound as an xs:dateTime. The getter hands out the same mutable calendar instance that is
	    // stored.
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    // Getter and setter names mirror the column names. With field access their spelling has no
	    // effect on the XML binding.
	    public String getINSTANCEID() {
		return instanceid;
	    }


	    public void setINSTANCEID(String value) {
		this.instanceid = value;
	    }


	    public String getNAME() {
		return name;
	    }


	    public void setNAME(String value) {
		this.name = value;
	    }


	    public String getCLUSTERNAME() {
		return clustername;
	    }


	    public void setCLUSTERNAME(String value) {
		this.clustername = value;
	    }


	    public String getIPHOSTNAME() {
		return iphostname;
	    }


	    public void setIPHOSTNAME(String value) {
		this.iphostname = value;
	    }


	    public int getTCPPORT() {
		return tcpport;
	    }


	    public void setTCPPORT(int value) {
		this.tcpport = value;
	    }


	    public int getHTTPPORT() {
		return httpport;
	    }


	    public void setHTTPPORT(int value) {
		this.httpport = value;
	    }


	    public int getADMINPORT() {
		return adminport;
	    }


	    public void setADMINPORT(int value) {
		this.adminport = value;
	    }


	    public int getSSLPORT() {
		return sslport;
	    }


	    public void setSSLPORT(int value) {
		this.sslport = value;
	    }


	    public int getKMIPPORT() {
		return kmipport;
	    }


	    public void setKMIPPORT(int value) {
		this.kmipport = value;
	    }

	    
	    public int getDBPORT() {
		return dbport;
	    }
	    

	    public void setDBPORT(int value) {
		this.dbport = value;
	    }

	    
	    public int getHADRPORT() {
		return hadrport;
	    }


	    public void setHADRPORT(int value) {
		this.hadrport = value;
	    }

	    
	    public int getAGENTPORT() {
		return agentport;
	    }


	    public void setAGENTPORT(int value) {
		this.agentport = value;
	    }
	    

	    public short getHADRTYPE() {
		return hadrtype;
	    }


	    public void setHADRTYPE(short value) {
		this.hadrtype = value;
	    }


	    public short getINSTANCETYPE() {
		return instancetype;
	    }


	    public void setINSTANCETYPE(short value) {
		this.instancetype = value;
	    }


	    public short getSTATUS() {
		return status;
	    }


	    public void setSTATUS(short value) {
		this.status = value;
	    }


	    public String getDBNAME() {
		return dbname;
	    }


	    public void setDBNAME(String value) {
		this.dbname = value;
	    }
	    
	    
	    public String getDBUSERNAME() {
		return dbusername;
	    }
	    

	    public void setDBUSERNAME(String value) {
		this.dbusername = value;
	    }
	    
	    
	    public String getDBPASSWORD() {
		return dbpassword;
	    }
	    

	    public void setDBPASSWORD(String value) {
		this.dbpassword = value;
	    }

	    
	    public String getSKLMUSERNAME() {
		return sklmusername;
	    }


	    public void setSKLMUSERNAME(String value) {
		this.sklmusername = value;
	    }

	    
	    public String getSKLMPASSWORD() {
		return sklmpassword;
	    }
	    

	    public void setSKLMPASSWORD(String value) {
		this.sklmpassword = value;
	    }


	    public String getWASUSERNAME() {
		return wasusername;
	    }


	    public void setWASUSERNAME(String value) {
		this.wasusername = value;
	    }

	    
	    public String getWASPASSWORD() {
		return waspassword;
	    }
	    

	    public void setWASPASSWORD(String value) {
		this.waspassword = value;
	    }

	    
	    public String getAGENTKEYSTOREPASSWORD() {
		return agentkeystorepassword;
	    }
	    

	    public void setAGENTKEYSTOREPASSWORD(String value) {
		this.agentkeystorepassword = value;
	    }
	    

	    public short getSTANDBYPRIORITYINDEX() {
		return standbypriorityindex;
	    }


	    public void setSTANDBYPRIORITYINDEX(short value) {
		this.standbypriorityindex = value;
	    }


	    public short getACTINGPRIMARY() {
		return actingprimary;
	    }


	    public void setACTINGPRIMARY(short value) {
		this.actingprimary = value;
	    }


	    public short getISFAULTY() {
		return isfaulty;
	    }


	    public void setISFAULTY(short value) {
		this.isfaulty = value;
	    }
	    
	    
	    public short getISSERVERRESTARTREQUIRED() {
		return isserverrestartrequired;
	    }

	    
	    public void setISSERVERRESTARTREQUIRED(short value) {
		this.isserverrestartrequired = value;
	    }
	    

	    public String getOWNEREMAILADDR1() {
		return owneremailaddr1;
	    }


	    public void setOWNEREMAILADDR1(String value) {
		this.owneremailaddr1 = value;
	    }
	    

	    public String getOWNEREMAILADDR2() {
		return owneremailaddr2;
	    }


	    public void setOWNEREMAILADDR2(String value) {
		this.owneremailaddr2 = value;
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
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMMAGENTTRUSTSTORE {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMMAGENTTRUSTSTORE.Row> row;


	public List<SKLMDB.KMTMMAGENTTRUSTSTORE.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMMAGENTTRUSTSTORE.Row>();
	    }
	    return this.row;
	}

	// Row identity is the pair INSTANCE_ID and ALIAS_NAME. Two rows may share either value alone,
	// but not both.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "instanceid",
	    "aliasname",
	    "keydata",
	    "trusted",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    @XmlElement(name = "INSTANCE_ID", required = true)
	    @PrimaryKey
	    protected String instanceid;
	    @XmlElement(name = "ALIAS_NAME", required = true)
	    @PrimaryKey
	    protected String aliasname;
	    // Binary key material. By default JAXB carries a byte array as base64 text in the XML.
	    @XmlElement(name = "KEY_DATA", required = true)
	    protected byte[] keydata;
	    // Primitive short, so a missing TRUSTED element reads as 0.
	    @XmlElement(name = "TRUSTED")
	    protected short trusted;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public String getINSTANCEID() {
		return instanceid;
	    }


	    public void setINSTANCEID(String value) {
		this.instanceid = value;
	    }


	    public String getALIASNAME() {
		return aliasname;
	    }


	    public void setALIASNAME(String value) {
		this.aliasname = value;
	    }


	    // Returns the stored array itself, so changes made by the caller alter this row.
	    public byte[] getKEYDATA() {
		return keydata;
	    }


	    // Keeps a reference to the caller's array rather than a copy.
	    public void setKEYDATA(byte[] value) {
		this.keydata = value;
	    }


	    public short getTRUSTED() {
		return trusted;
	    }


	    public void setTRUSTED(short value) {
		this.trusted = value;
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
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMETADATA {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMETADATA.Row> row;


	public List<SKLMDB.KMTMETADATA.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMETADATA.Row>();
	    }
	    return this.row;
	}

	// Carries no field marked as a primary key.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "propertyname",
	    "propertyvalue",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    @XmlElement(name = "PROPERTY_NAME", required = true)
	    protected String propertyname;
	    @XmlElement(name = "PROPERTY_VALUE", required = true)
	    protected String propertyvalue;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public String getPROPERTYNAME() {
		return propertyname;
	    }


	    public void setPROPERTYNAME(String value) {
		this.propertyname = value;
	    }


	    public String getPROPERTYVALUE() {
		return propertyvalue;
	    }


	    public void setPROPERTYVALUE(String value) {
		this.propertyvalue = value;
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
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMASTERKEYMGMT {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMASTERKEYMGMT.Row> row;


	public List<SKLMDB.KMTMASTERKEYMGMT.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMASTERKEYMGMT.Row>();
	    }
	    return this.row;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "srno",
	    "operation",
	    "fromstore",
	    "tostore",
	    "status",
	    "startedonhost",
	    "startedbyuser",
	    "masterkeysize",
	    "tablesprocessed",
	    "description",
	    "creationdate",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    // The only key column for this table is a primitive int, so a row whose SRNO element is
	    // absent gets key 0.
	    @XmlElement(name = "SRNO")
	    @PrimaryKey
	    protected int srno;
	    @XmlElement(name = "OPERATION")
	    protected int operation;
	    @XmlElement(name = "FROM_STORE")
	    protected int fromstore;
	    @XmlElement(name = "TO_STORE")
	    protected int tostore;
	    // This STATUS is an int, while the instance table's STATUS is a short. Values are not
	    // interchangeable without a range check.
	    @XmlElement(name = "STATUS")
	    protected int status;
	    @XmlElement(name = "STARTED_ON_HOST", required = true)
	    protected String startedonhost;
	    @XmlElement(name = "STARTED_BY_USER", required = true)
	    protected String startedbyuser;
	    @XmlElement(name = "MASTER_KEY_SIZE")
	    protected int masterkeysize;
	    @XmlElement(name = "TABLES_PROCESSED", required = true)
	    protected String tablesprocessed;
	    @XmlElement(name = "DESCRIPTION", required = true)
	    protected String description;
	    // Two separate dateTime columns. CREATION_DATE and LAST_UPDATE_TIMESTAMP are set
	    // independently.
	    @XmlElement(name = "CREATION_DATE", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar creationdate;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public int getSRNO() {
		return srno;
	    }


	    public void setSRNO(int value) {
		this.srno = value;
	    }


	    public int getOPERATION() {
		return operation;
	    }


	    public void setOPERATION(int value) {
		this.operation = value;
	    }


	    public int getFROMSTORE() {
		return fromstore;
	    }


	    public void setFROMSTORE(int value) {
		this.fromstore = value;
	    }


	    public int getTOSTORE() {
		return tostore;
	    }


	    public void setTOSTORE(int value) {
		this.tostore = value;
	    }


	    public int getSTATUS() {
		return status;
	    }


	    public void setSTATUS(int value) {
		this.status = value;
	    }


	    public String getSTARTEDONHOST() {
		return startedonhost;
	    }


	    public void setSTARTEDONHOST(String value) {
		this.startedonhost = value;
	    }


	    public String getSTARTEDBYUSER() {
		return startedbyuser;
	    }


	    public void setSTARTEDBYUSER(String value) {
		this.startedbyuser = value;
	    }


	    public int getMASTERKEYSIZE() {
		return masterkeysize;
	    }


	    public void setMASTERKEYSIZE(int value) {
		this.masterkeysize = value;
	    }


	    public String getTABLESPROCESSED() {
		return tablesprocessed;
	    }


	    public void setTABLESPROCESSED(String value) {
		this.tablesprocessed = value;
	    }


	    public String getDESCRIPTION() {
		return description;
	    }


	    public void setDESCRIPTION(String value) {
		this.description = value;
	    }


	    public XMLGregorianCalendar getCREATIONDATE() {
		return creationdate;
	    }


	    public void setCREATIONDATE(XMLGregorianCalendar value) {
		this.creationdate = value;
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
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMACHINEDEVICE {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMACHINEDEVICE.Row> row;


	public List<SKLMDB.KMTMACHINEDEVICE.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMACHINEDEVICE.Row>();
	    }
	    return this.row;
	}

	// Row identity is the pair DEVICEID and MACHINEID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "deviceid",
	    "machineid",
	    "pendingdate",
	    "pendingauto",
	    "version",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    @XmlElement(name = "DEVICEID", required = true)
	    @PrimaryKey
	    protected String deviceid;
	    @XmlElement(name = "MACHINEID", required = true)
	    @PrimaryKey
	    protected String machineid;
	    // Required plus nillable means the element must appear but may carry xsi:nil, which yields
	    // null here.
	    @XmlElement(name = "PENDING_DATE", required = true, nillable = true)
	    protected XMLGregorianCalendar pendingdate;
	    // Declared as the Short wrapper so that a nil element can map to null. A primitive short
	    // could only hold 0.
	    @XmlElement(name = "PENDINGAUTO", required = true, type = Short.class, nillable = true)
	    protected Short pendingauto;
	    @XmlElement(name = "VERSION")
	    protected int version;
	    @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
	    @XmlSchemaType(name = "dateTime")
	    protected XMLGregorianCalendar lastupdatetimestamp;


	    public String getDEVICEID() {
		return deviceid;
	    }


	    public void setDEVICEID(String value) {
		this.deviceid = value;
	    }


	    public String getMACHINEID() {
		return machineid;
	    }


	    public void setMACHINEID(String value) {
		this.machineid = value;
	    }


	    public XMLGregorianCalendar getPENDINGDATE() {
		return pendingdate;
	    }


	    public void setPENDINGDATE(XMLGregorianCalendar value) {
		this.pendingdate = value;
	    }


	    // May return null when the source element was nil.
	    public Short getPENDINGAUTO() {
		return pendingauto;
	    }


	    public void setPENDINGAUTO(Short value) {
		this.pendingauto = value;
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
    @XmlType(name = "", propOrder = {
	"row"
    })
    public static class KMTMACHINE {

	@XmlElement(name = "Row")
	protected List<SKLMDB.KMTMACHINE.Row> row;


	public List<SKLMDB.KMTMACHINE.Row> getRow() {
	    if (row == null) {
		row = new ArrayList<SKLMDB.KMTMACHINE.Row>();
	    }
	    return this.row;
	}

	// UUID alone is the key here. MACHINEID is an ordinary column, so several rows may share it.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "uuid",
	    "machineid",
	    "description",
	    "machinetext",
	    "familytype",
	    "version",
	    "lastupdatetimestamp"
	})
	public static class Row {

	    // Sole primary key of the machine row.
	    @XmlElement(name = "UUID", required = true)
	    @PrimaryKey
	    protected String uuid;
	    @XmlElement(name = "MACHINEID", required = true)
	    protected String machineid;
	    // Nillable, so this may be null even though the element is required.
	    @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
	    protected String description;
	    @XmlElement(name = "MACHINETEXT", required = true, nillable = true)
	    protected String machinetext;
	    // Same as PENDINGAUTO: the Short wrapper keeps a nil FAMILYTYPE distinct from 0.
	    @XmlElement(name = "FAMILYTYPE", required = true, type = Short.class, nillable = true)
	    protected Short familytype;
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


	    public String getMACHINEID() {
		return machineid;
	    }


	    public void setMACHINEID(String value) {
		this.machineid = value;
	    }


	    public String getDESCRIPTION() {
		return description;
	    }


	    public void setDESCRIPTION(String value) {
		this.description = value;
	    }


	    public String getMACHINETEXT() {
		return machinetext;
	    }


	    public void setMACHINETEXT(String value) {
		this.machinetext = value;
	    }


	    // May return null when the source element was nil.
	    public Short getFAMILYTYPE() {
		return familytype;
	    }


	    public void setFAMILYTYPE(Short value) {
		this.familytype = value;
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
}
