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
 * Field access makes JAXB bind the annotated fields directly, so the upper-case getter and setter
 * names play no part in the XML mapping. The empty propOrder leaves the order of child elements
 * unconstrained.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // This is a marker with runtime retention, so reflection can find it on a field while the
    // program runs. Only the UUID fields of the two notification tables carry it;
    // KMTMMINSTANCESTATUS rows have no field marked.
    @Target({ ElementType.FIELD })
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface PrimaryKey {
    };

    // This type holds the rows of the KMT_NOTIFICATIONS table as a repeated Row element. An empty
    // table gives an empty list, never null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTNOTIFICATIONS {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTNOTIFICATIONS.Row> row;

        // The list is created on first access, so this never returns null. There is no setter:
        // callers add or remove rows by changing the returned live list.
        public List<SKLMDB.KMTNOTIFICATIONS.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTNOTIFICATIONS.Row>();
            }
            return this.row;
        }

        // propOrder lists Java field names, not XML element names, and fixes the order of the
        // elements when marshalling. Renaming a field without updating this list makes JAXB reject
        // the class when the context is built.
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
            "lastupdatetimestamp"
        })
        public static class Row {

            // The UUID is the field marked as the row key; it is required in the schema but not
            // nillable, so a null value is simply omitted on output.
            @XmlElement(name = "UUID", required = true)@PrimaryKey
            protected String uuid;
            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "KEYCERT_UUID", required = true)
            protected String keycertuuid;
            // Because STATE is nillable and boxed, a null value is written as an element with
            // xsi:nil="true", and a nil element reads back as null.
            @XmlElement(name = "STATE", required = true, type = Integer.class, nillable = true)
            protected Integer state;
            @XmlElement(name = "NOTIFY_POLICY_UUID", required = true)
            protected String notifypolicyuuid;
            // This is a primitive int, so it can never be null. An absent element leaves the
            // default 0, which cannot be told apart from an explicit 0.
            @XmlElement(name = "NUM_NOTIFY_ATTEMPTS")
            protected int numnotifyattempts;
            @XmlElement(name = "NUM_NOTIFY_REMAINING")
            protected int numnotifyremaining;
            // A null last-notify time is written as a nil element, unlike LAST_UPDATE_TIMESTAMP
            // below, which is dropped when null.
            @XmlElement(name = "TIMESTAMP_LAST_NOTIFY", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar timestamplastnotify;
            // The five ADD_COL fields are nillable strings. A null value is written as xsi:nil, so
            // the element is present but empty, and it is not omitted.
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
            // This element is required but not nillable, so a null value is left out of the output
            // instead of being written as xsi:nil. Unmarshalling does not enforce required=true
            // either.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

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

            // This can return null when STATE was nil or absent in the input; unboxing it without
            // a check throws NullPointerException.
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

            // This returns 0 both for a stored 0 and for a row whose element was missing.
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


    // This type holds the rows of the notification policy table. It follows the same Row-list
    // pattern and lazy creation as KMTNOTIFICATIONS.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTNOTIFICATIONPOLICY {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTNOTIFICATIONPOLICY.Row> row;

        public List<SKLMDB.KMTNOTIFICATIONPOLICY.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTNOTIFICATIONPOLICY.Row>();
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

            // This is the row key of the policy table, marked the same way as the notification
            // UUID.
            @XmlElement(name = "UUID", required = true)@PrimaryKey
            protected String uuid;
            // All counters and periods in the policy table are boxed and nillable, so each may be
            // null. Callers must check before doing arithmetic on them.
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

    // This type holds the rows of the instance status table. It has no PrimaryKey field, so code
    // that looks for the marker finds none here.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTMMINSTANCESTATUS {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTMMINSTANCESTATUS.Row> row;

        public List<SKLMDB.KMTMMINSTANCESTATUS.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTMMINSTANCESTATUS.Row>();
            }
            return this.row;
        }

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
            "lastupdatetimestamp"
        })
        public static class Row {

            // INSTANCE_ID is required but not marked as a key; several rows may share it.
            @XmlElement(name = "INSTANCE_ID", required = true)
            protected String instanceid;
            // TIME is mapped as an XML dateTime. A null value is omitted from the output instead
            // of being written as nil.
            @XmlElement(name = "TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar time;
            @XmlElement(name = "SERVICE", required = true)
            protected String service;
            // Port status values are primitive shorts. An absent element reads as 0, and they can
            // never be nil.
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
            // This value is kept as a plain String, not a dateTime, so it is passed through as
            // text without any calendar parsing or checking.
            @XmlElement(name = "NOTIFICATION_SENT_TIME", required = true)
            protected String notificationsenttime;
            // This is the same as NOTIFICATION_SENT_TIME: free text, required in the schema but
            // not nillable, and omitted when null.
            @XmlElement(name = "NOTIFICATION_SENT_T0", required = true)
            protected String notificationsentt0;
            @XmlElement(name = "AGENTS_REACHABLE", required = true)
            protected String agentsreachable;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            // Accessors return the stored reference as it is. XMLGregorianCalendar is mutable, so
            // changing a returned calendar changes the row.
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
}
