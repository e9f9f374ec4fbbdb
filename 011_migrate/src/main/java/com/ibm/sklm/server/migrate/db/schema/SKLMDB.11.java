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
 * Binding is by field, so JAXB reads and writes the fields directly, and the upper-case accessor
 * names have no effect on element names. An empty propOrder leaves the order of child elements
 * unconstrained.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // Retained at runtime and limited to fields, so the key columns can be found by reflection on
    // the Row fields. It has no members. KMTMMAGENTTRUSTSTORE marks a two-field key and
    // KMTNOTIFICATIONPOLICY a single one, while KMTMETADATA and KMTMMINSTANCE mark none.
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface PrimaryKey {
    }

    // Wraps the rows of one table as a sequence of Row elements, which may be empty. name="" makes
    // this an anonymous type local to its enclosing element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMETADATA {

        // Every table uses the element name Row, and the match is case sensitive. The enclosing
        // table class decides which Row type an element unmarshals into.
        @XmlElement(name = "Row")
        protected List<KMTMETADATA.Row> row;

        // Creates the list lazily so callers never get null, even after unmarshalling a table with
        // no Row elements. The returned list is the live field: rows are added by mutating it,
        // since there is no setter.
        public List<KMTMETADATA.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTMETADATA.Row>();
            }
            return this.row;
        }

        // Each propOrder lists Java field names, not XML element names, and must name every bound
        // field exactly once. A field added or renamed without updating its list makes JAXBContext
        // creation fail for the whole class.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "propertyname",
            "propertyvalue",
            "lastupdatetimestamp"
        })
        public static class Row {

            // required=true shapes the generated schema only. Unmarshalling without schema
            // validation still accepts a row that lacks the element and leaves the field null.
            @XmlElement(name = "PROPERTY_NAME", required = true)
            protected String propertyname;
            @XmlElement(name = "PROPERTY_VALUE", required = true)
            protected String propertyvalue;
            // The dateTime schema type fixes the lexical form used for this value. The fields set
            // on the calendar, including any timezone, are what get written.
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

    // Rows here are keyed by the pair INSTANCE_ID and ALIAS_NAME.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMMAGENTTRUSTSTORE {

        @XmlElement(name = "Row")
        protected List<KMTMMAGENTTRUSTSTORE.Row> row;

        public List<KMTMMAGENTTRUSTSTORE.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTMMAGENTTRUSTSTORE.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "instanceid",
            "aliasname",
            "keydata",
            "trusted",
            "lastupdatetimestamp"
        })
        public static class Row {

            // INSTANCE_ID and ALIAS_NAME together form the key of this row. Neither is marked on
            // its own, so duplicates of either alone are allowed.
            @XmlElement(name = "INSTANCE_ID", required = true)
            @PrimaryKey
            protected String instanceid;
            @XmlElement(name = "ALIAS_NAME", required = true)
            @PrimaryKey
            protected String aliasname;
            // byte[] binds to base64Binary text in the XML, so KEY_DATA appears encoded, not as
            // raw bytes.
            @XmlElement(name = "KEY_DATA", required = true)
            protected byte[] keydata;
            // A primitive short cannot be null. A row without TRUSTED and a row with TRUSTED set
            // to 0 look the same after unmarshalling.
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
            // Returns the array held by the field itself. Changes a caller makes to it alter this
            // row and what is marshalled next.
            public byte[] getKEYDATA() {
                return keydata;
            }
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

    // No field in this table carries PrimaryKey, so nothing here marks which columns identify a
    // row.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMMINSTANCE {

        @XmlElement(name = "Row")
        protected List<KMTMMINSTANCE.Row> row;

        public List<KMTMMINSTANCE.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTMMINSTANCE.Row>();
            }
            return this.row;
        }

        // Every port and flag column is primitive, so only the strings and the timestamp can come
        // back null.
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

            @XmlElement(name = "INSTANCE_ID", required = true)
            protected String instanceid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            @XmlElement(name = "CLUSTER_NAME", required = true)
            protected String clustername;
            @XmlElement(name = "IP_HOSTNAME", required = true)
            protected String iphostname;
            // The port columns are primitive ints without required, so an absent port element
            // reads as 0. A zero port cannot be told apart from a missing one.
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
            // defaultValue applies when the element is present with empty content. An absent
            // element leaves the primitive at its Java default, which is also 0, so both cases
            // read back as 0.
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
            // Unlike the neighbouring flag columns, STANDBY_PRIORITY_INDEX has no defaultValue. An
            // absent element still reads as 0 through the Java default.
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
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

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
    public static class KMTMMINSTANCESTATUS {

        @XmlElement(name = "Row")
        protected List<KMTMMINSTANCESTATUS.Row> row;

        public List<KMTMMINSTANCESTATUS.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTMMINSTANCESTATUS.Row>();
            }
            return this.row;
        }


        // The XML order of these elements follows this list, not the order of the fields or the
        // accessors. HADR_STATUS is therefore marshalled last, after LAST_UPDATE_TIMESTAMP, even
        // though its accessors sit among the port statuses. Moving a name within this list changes
        // the element order of the output.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "instanceid",
            "time",
            "service",
            "tcpportstatus",
            "httpportstatus",
            "adminportstatus",
            "sslportstatus",
            "kmipportstatus",
            "dbportstatus",
            "hadrportstatus",
            "agentportstatus",
            "notificationsenttime",
            "notificationsentt0",
            "agentsreachable",
            "lastupdatetimestamp",
            "hadrstatus"
        })
        public static class Row {

            @XmlElement(name = "INSTANCE_ID", required = true)
            protected String instanceid;
            @XmlElement(name = "TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar time;
            @XmlElement(name = "SERVICE", required = true)
            protected String service;
            @XmlElement(name = "TCP_PORT_STATUS")
            protected short tcpportstatus;
            @XmlElement(name = "HTTP_PORT_STATUS")
            protected short httpportstatus;
            @XmlElement(name = "ADMIN_PORT_STATUS")
            protected short adminportstatus;
            @XmlElement(name = "SSL_PORT_STATUS")
            protected short sslportstatus;
            @XmlElement(name = "KMIP_PORT_STATUS")
            protected short kmipportstatus;
            @XmlElement(name = "DB_PORT_STATUS")
            protected short dbportstatus;
            @XmlElement(name = "HADR_PORT_STATUS")
            protected short hadrportstatus;
            @XmlElement(name = "AGENT_PORT_STATUS")
            protected short agentportstatus;
            // Held as a plain String, so the element text is kept as is, with no date parsing or
            // formatting. This differs from TIME and LAST_UPDATE_TIMESTAMP, which are bound as
            // dateTime.
            @XmlElement(name = "NOTIFICATION_SENT_TIME", required = true)
            protected String notificationsenttime;
            @XmlElement(name = "NOTIFICATION_SENT_T0", required = true)
            protected String notificationsentt0;
            @XmlElement(name = "AGENTS_REACHABLE", required = true)
            protected String agentsreachable;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;
            // Unlike every other field of this row, HADR_STATUS is neither required nor primitive.
            // A row without it keeps null here.
            @XmlElement(name = "HADR_STATUS")
            protected String hadrstatus;


            public String getINSTANCEID() {
                return instanceid;
            }
            public void setINSTANCEID(String value) {
                this.instanceid = value;
            }
            public XMLGregorianCalendar getTIME() {
                return time;
            }
            public void setTIME(XMLGregorianCalendar value) {
                this.time = value;
            }
            public String getSERVICE() {
                return service;
            }
            public void setSERVICE(String value) {
                this.service = value;
            }
            public short getTCPPORTSTATUS() {
                return tcpportstatus;
            }
            public void setTCPPORTSTATUS(short value) {
                this.tcpportstatus = value;
            }
            public short getHTTPPORTSTATUS() {
                return httpportstatus;
            }
            public void setHTTPPORTSTATUS(short value) {
                this.httpportstatus = value;
            }
            public short getADMINPORTSTATUS() {
                return adminportstatus;
            }
            public void setADMINPORTSTATUS(short value) {
                this.adminportstatus = value;
            }
            public short getSSLPORTSTATUS() {
                return sslportstatus;
            }
            public void setSSLPORTSTATUS(short value) {
                this.sslportstatus = value;
            }
            public short getKMIPPORTSTATUS() {
                return kmipportstatus;
            }
            public void setKMIPPORTSTATUS(short value) {
                this.kmipportstatus = value;
            }
            public short getDBPORTSTATUS() {
                return dbportstatus;
            }
            public void setDBPORTSTATUS(short value) {
                this.dbportstatus = value;
            }
            public short getHADRPORTSTATUS() {
                return hadrportstatus;
            }
            public void setHADRPORTSTATUS(short value) {
                this.hadrportstatus = value;
            }
            public String getHADRSTATUS() {
                return hadrstatus;
            }
            public void setHADRSTATUS(String value) {
                this.hadrstatus = value;
            }
            public short getAGENTPORTSTATUS() {
                return agentportstatus;
            }
            public void setAGENTPORTSTATUS(short value) {
                this.agentportstatus = value;
            }
            public String getNOTIFICATIONSENTTIME() {
                return notificationsenttime;
            }
            public void setNOTIFICATIONSENTTIME(String value) {
                this.notificationsenttime = value;
            }
            public String getNOTIFICATIONSENTT0() {
                return notificationsentt0;
            }
            public void setNOTIFICATIONSENTT0(String value) {
                this.notificationsentt0 = value;
            }
            public String getAGENTSREACHABLE() {
                return agentsreachable;
            }
            public void setAGENTSREACHABLE(String value) {
                this.agentsreachable = value;
            }
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }
        }
    }

    // Rows are keyed by UUID alone. Most other columns are nillable and may hold null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTNOTIFICATIONPOLICY {

        @XmlElement(name = "Row")
        protected List<KMTNOTIFICATIONPOLICY.Row> row;

        public List<KMTNOTIFICATIONPOLICY.Row> getRow() {
            if (row == null) {
                row = new ArrayList<KMTNOTIFICATIONPOLICY.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "longnotifyperiod",
            "shortnotifyperiod",
            "prinotifytype",
            "bkupnotifytype",
            "numnotifyfailures",
            "numnotify",
            "addcol1",
            "addcol2",
            "addcol3",
            "addcol4",
            "addcol5",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID is the only key column. It is not nillable, so unlike the other columns of this
            // row it is never written as xsi:nil.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // nillable lets the element carry xsi:nil="true", which unmarshals to null. A null
            // field marshals as an element marked xsi:nil rather than being left out. The boxed
            // Integer is what makes null representable here; a primitive int could not hold it.
            @XmlElement(name = "LONG_NOTIFY_PERIOD", required = true, type = Integer.class, nillable = true)
            protected Integer longnotifyperiod;
            @XmlElement(name = "SHORT_NOTIFY_PERIOD", required = true, type = Integer.class, nillable = true)
            protected Integer shortnotifyperiod;
            @XmlElement(name = "PRI_NOTIFY_TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer prinotifytype;
            @XmlElement(name = "BKUP_NOTIFY_TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer bkupnotifytype;
            @XmlElement(name = "NUM_NOTIFY_FAILURES", required = true, type = Integer.class, nillable = true)
            protected Integer numnotifyfailures;
            @XmlElement(name = "NUM_NOTIFY", required = true, type = Integer.class, nillable = true)
            protected Integer numnotify;
            // The five ADD_COL strings use the same nil handling. Null is written as an xsi:nil
            // element, and an explicit nil is read back as null, which stays distinct from an
            // empty string.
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
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID() {
                return uuid;
            }
            public void setUUID(String value) {
                this.uuid = value;
            }
            // Returns null when the element was nil, so callers that unbox to int must check for
            // null first.
            public Integer getLONGNOTIFYPERIOD() {
                return longnotifyperiod;
            }
            public void setLONGNOTIFYPERIOD(Integer value) {
                this.longnotifyperiod = value;
            }
            public Integer getSHORTNOTIFYPERIOD() {
                return shortnotifyperiod;
            }
            public void setSHORTNOTIFYPERIOD(Integer value) {
                this.shortnotifyperiod = value;
            }
            public Integer getPRINOTIFYTYPE() {
                return prinotifytype;
            }
            public void setPRINOTIFYTYPE(Integer value) {
                this.prinotifytype = value;
            }
            public Integer getBKUPNOTIFYTYPE() {
                return bkupnotifytype;
            }
            public void setBKUPNOTIFYTYPE(Integer value) {
                this.bkupnotifytype = value;
            }
            public Integer getNUMNOTIFYFAILURES() {
                return numnotifyfailures;
            }
            public void setNUMNOTIFYFAILURES(Integer value) {
                this.numnotifyfailures = value;
            }
            public Integer getNUMNOTIFY() {
                return numnotify;
            }
            public void setNUMNOTIFY(Integer value) {
                this.numnotify = value;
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

}
