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
 * FIELD access makes JAXB read and write the fields directly and skip the getters and setters.
 * Logic added to an accessor therefore does not run during marshalling or unmarshalling. The
 * uppercase accessor names play no part in the element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB
{
    // Marker only: RUNTIME retention keeps it visible to reflection, and FIELD target limits it to
    // fields. It adds no JAXB behaviour, so XML output is the same with or without it. The key
    // field's Java type differs by table: String in most rows, but short in KMTDEVICETYPE.Row.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrimaryKey
    {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTGROUP
    {
        // Each table holds its rows as repeated Row elements. If the table has no rows, the field
        // may stay null after unmarshalling.
        @XmlElement(name = "Row")
        protected List<Row> row;

        // Never returns null: the first call installs an empty list. The live list is returned,
        // not a copy, so adding or removing through it changes this table. There is no setter, so
        // callers fill the table this way.
        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Elements are marshalled in this order. Every entry must name an existing field exactly,
        // and every bound field must be listed. If a field is renamed or added without updating
        // this list, creating the JAXBContext fails.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "grouptype",
            "groupname",
            "initializationdate",
            "activestateduration",
            "activationdate",
            "lastactivemember",
            "keycount",
            "keyunused",
            "version",
            "devicetypeid",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            // required marks the element as mandatory in the schema. It does not stop the field
            // from being null in Java. A null here is simply left out on marshal, because the
            // field is not nillable.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "GROUPTYPE")
            protected short grouptype;
            @XmlElement(name = "GROUPNAME", required = true)
            protected String groupname;
            // required together with nillable means the element is always written. A null value
            // appears as an empty element with xsi:nil="true" instead of being dropped.
            @XmlElement(name = "INITIALIZATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initializationdate;
            // type = Integer.class and the boxed field let this column hold null, which marshals
            // as xsi:nil. The primitive fields below cannot express that.
            @XmlElement(name = "ACTIVESTATEDURATION", required = true, type = Integer.class, nillable = true)
            protected Integer activestateduration;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            @XmlElement(name = "LASTACTIVEMEMBER", required = true, nillable = true)
            protected String lastactivemember;
            // defaultValue only describes the schema default. It does not initialise the Java
            // field, which stays null until it is set or unmarshalled.
            @XmlElement(name = "KEYCOUNT", required = true, type = Integer.class, defaultValue = "0", nillable = true)
            protected Integer keycount;
            @XmlElement(name = "KEYUNUSED", required = true, type = Integer.class, defaultValue = "0", nillable = true)
            protected Integer keyunused;
            // A primitive int: when VERSION is absent from the input, the field keeps 0. A null
            // value is not possible here.
            @XmlElement(name = "VERSION")
            protected int version;
            // Primitive short with a default of "0". Both a missing element and an explicit 0
            // leave the field at 0.
            @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
            protected short devicetypeid;
            // Required but not nillable: a null value here is omitted on marshal, so the output
            // breaks the required rule for this element.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID()
            {
                return this.uuid;
            }

            public void setUUID(String value)
            {
                this.uuid = value;
            }

            public short getGROUPTYPE()
            {
                return this.grouptype;
            }

            public void setGROUPTYPE(short value)
            {
                this.grouptype = value;
            }

            public String getGROUPNAME()
            {
                return this.groupname;
            }

            public void setGROUPNAME(String value)
            {
                this.groupname = value;
            }

            // Returns the stored calendar itself. XMLGregorianCalendar is mutable, so changes made
            // by a caller show up in this row.
            public XMLGregorianCalendar getINITIALIZATIONDATE()
            {
                return this.initializationdate;
            }

            public void setINITIALIZATIONDATE(XMLGregorianCalendar value)
            {
                this.initializationdate = value;
            }

            public Integer getACTIVESTATEDURATION()
            {
                return this.activestateduration;
            }

            public void setACTIVESTATEDURATION(Integer value)
            {
                this.activestateduration = value;
            }

            public XMLGregorianCalendar getACTIVATIONDATE()
            {
                return this.activationdate;
            }

            public void setACTIVATIONDATE(XMLGregorianCalendar value)
            {
                this.activationdate = value;
            }

            public String getLASTACTIVEMEMBER()
            {
                return this.lastactivemember;
            }

            public void setLASTACTIVEMEMBER(String value)
            {
                this.lastactivemember = value;
            }

            public Integer getKEYCOUNT()
            {
                return this.keycount;
            }

            public void setKEYCOUNT(Integer value)
            {
                this.keycount = value;
            }

            public Integer getKEYUNUSED()
            {
                return this.keyunused;
            }

            public void setKEYUNUSED(Integer value)
            {
                this.keyunused = value;
            }

            public int getVERSION()
            {
                return this.version;
            }

            public void setVERSION(int value)
            {
                this.version = value;
            }

            public short getDEVICETYPEID()
            {
                return this.devicetypeid;
            }

            public void setDEVICETYPEID(short value)
            {
                this.devicetypeid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTEXPORTKEYGROUPSUMMARY
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "exportuuid",
            "starttime",
            "endtime",
            "operation",
            "status",
            "targetexpected",
            "targetcompleted",
            "summary",
            "filename",
            "devicetype",
            "description",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            // This row type has no @PrimaryKey field. Code that looks up the key by reflection
            // will find none here and must handle that case.
            @XmlElement(name = "EXPORT_UUID", required = true)
            protected String exportuuid;
            @XmlElement(name = "START_TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar starttime;
            @XmlElement(name = "END_TIME", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar endtime;
            // OPERATION and STATUS are primitive shorts, so each reads as 0 when absent. No range
            // is checked on them here.
            @XmlElement(name = "OPERATION")
            protected short operation;
            @XmlElement(name = "STATUS")
            protected short status;
            // The expected and completed counts are independent ints. Nothing here keeps
            // TARGET_COMPLETED at or below TARGET_EXPECTED.
            @XmlElement(name = "TARGET_EXPECTED")
            protected int targetexpected;
            @XmlElement(name = "TARGET_COMPLETED")
            protected int targetcompleted;
            @XmlElement(name = "SUMMARY", required = true)
            protected String summary;
            @XmlElement(name = "FILE_NAME", required = true)
            protected String filename;
            @XmlElement(name = "DEVICE_TYPE", required = true)
            protected String devicetype;
            @XmlElement(name = "DESCRIPTION", required = true)
            protected String description;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getEXPORTUUID()
            {
                return this.exportuuid;
            }

            public void setEXPORTUUID(String value)
            {
                this.exportuuid = value;
            }

            public XMLGregorianCalendar getSTARTTIME()
            {
                return this.starttime;
            }

            public void setSTARTTIME(XMLGregorianCalendar value)
            {
                this.starttime = value;
            }

            public XMLGregorianCalendar getENDTIME()
            {
                return this.endtime;
            }

            public void setENDTIME(XMLGregorianCalendar value)
            {
                this.endtime = value;
            }

            public short getOPERATION()
            {
                return this.operation;
            }

            public void setOPERATION(short value)
            {
                this.operation = value;
            }

            public short getSTATUS()
            {
                return this.status;
            }

            public void setSTATUS(short value)
            {
                this.status = value;
            }

            public int getTARGETEXPECTED()
            {
                return this.targetexpected;
            }

            public void setTARGETEXPECTED(int value)
            {
                this.targetexpected = value;
            }

            public int getTARGETCOMPLETED()
            {
                return this.targetcompleted;
            }

            public void setTARGETCOMPLETED(int value)
            {
                this.targetcompleted = value;
            }

            public String getSUMMARY()
            {
                return this.summary;
            }

            public void setSUMMARY(String value)
            {
                this.summary = value;
            }

            public String getFILENAME()
            {
                return this.filename;
            }

            public void setFILENAME(String value)
            {
                this.filename = value;
            }

            public String getDEVICETYPE()
            {
                return this.devicetype;
            }

            public void setDEVICETYPE(String value)
            {
                this.devicetype = value;
            }

            public String getDESCRIPTION()
            {
                return this.description;
            }

            public void setDESCRIPTION(String value)
            {
                this.description = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICETYPEMASTERKEY
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "alias",
            "keyalgo",
            "keysize",
            "keydata",
            "rotationperioddays",
            "creationdate",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "ALIAS", required = true)
            protected String alias;
            @XmlElement(name = "KEY_ALGO", required = true)
            protected String keyalgo;
            // KEY_SIZE and ROTATION_PERIOD_DAYS are primitive ints and default to 0 when absent.
            // Nothing here relates KEY_SIZE to the length of KEY_DATA.
            @XmlElement(name = "KEY_SIZE")
            protected int keysize;
            // A byte[] element is bound as xs:base64Binary, so the key bytes appear base64-encoded
            // in the XML. As an example, the three bytes 0x01 0x02 0x03 are written as "AQID".
            @XmlElement(name = "KEY_DATA", required = true)
            protected byte[] keydata;
            @XmlElement(name = "ROTATION_PERIOD_DAYS")
            protected int rotationperioddays;
            @XmlElement(name = "CREATION_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationdate;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID()
            {
                return this.uuid;
            }

            public void setUUID(String value)
            {
                this.uuid = value;
            }

            public String getALIAS()
            {
                return this.alias;
            }

            public void setALIAS(String value)
            {
                this.alias = value;
            }

            public String getKEYALGO()
            {
                return this.keyalgo;
            }

            public void setKEYALGO(String value)
            {
                this.keyalgo = value;
            }

            public int getKEYSIZE()
            {
                return this.keysize;
            }

            public void setKEYSIZE(int value)
            {
                this.keysize = value;
            }

            // Returns the same array that is stored, not a copy. Writing into it changes this
            // row's key data.
            public byte[] getKEYDATA()
            {
                return this.keydata;
            }

            // Stores the caller's array by reference. Later changes the caller makes to that array
            // also change this row.
            public void setKEYDATA(byte[] value)
            {
                this.keydata = value;
            }

            public int getROTATIONPERIODDAYS()
            {
                return this.rotationperioddays;
            }

            public void setROTATIONPERIODDAYS(int value)
            {
                this.rotationperioddays = value;
            }

            public XMLGregorianCalendar getCREATIONDATE()
            {
                return this.creationdate;
            }

            public void setCREATIONDATE(XMLGregorianCalendar value)
            {
                this.creationdate = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICETYPEATTRIBUTES
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "attrname",
            "attrvalue",
            "devicetypeid",
            "uuid",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            @XmlElement(name = "ATTR_NAME", required = true)
            protected String attrname;
            @XmlElement(name = "ATTR_VALUE", required = true)
            protected String attrvalue;
            @XmlElement(name = "DEVICE_TYPE_ID")
            protected short devicetypeid;
            // The key of this table is UUID, not ATTR_NAME, so several rows may share an attribute
            // name.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getATTRNAME()
            {
                return this.attrname;
            }

            public void setATTRNAME(String value)
            {
                this.attrname = value;
            }

            public String getATTRVALUE()
            {
                return this.attrvalue;
            }

            public void setATTRVALUE(String value)
            {
                this.attrvalue = value;
            }

            public short getDEVICETYPEID()
            {
                return this.devicetypeid;
            }

            public void setDEVICETYPEID(short value)
            {
                this.devicetypeid = value;
            }

            public String getUUID()
            {
                return this.uuid;
            }

            public void setUUID(String value)
            {
                this.uuid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICETYPE
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "basefamilyid",
            "name",
            "rolename",
            "version",
            "uuid",
            "devicegrouptype",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            @XmlElement(name = "BASE_FAMILY_ID")
            protected short basefamilyid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // ROLE_NAME must be present but may be xsi:nil, so a null role name still produces an
            // element.
            @XmlElement(name = "ROLE_NAME", required = true, nillable = true)
            protected String rolename;
            @XmlElement(name = "VERSION")
            protected int version;
            // This primary key is a primitive short, unlike the String UUID keys in the other
            // tables. If the element is absent, the field stays 0, so a missing key cannot be told
            // apart from a real key of 0. It is also not marked required.
            @XmlElement(name = "UUID")
            @PrimaryKey
            protected short uuid;
            // Neither required nor nillable: a null value is omitted entirely on marshal.
            @XmlElement(name = "DEVICE_GROUP_TYPE")
            protected String devicegrouptype;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public short getBASEFAMILYID()
            {
                return this.basefamilyid;
            }

            public void setBASEFAMILYID(short value)
            {
                this.basefamilyid = value;
            }

            public String getNAME()
            {
                return this.name;
            }

            public void setNAME(String value)
            {
                this.name = value;
            }

            public String getROLENAME()
            {
                return this.rolename;
            }

            public void setROLENAME(String value)
            {
                this.rolename = value;
            }

            public int getVERSION()
            {
                return this.version;
            }

            public void setVERSION(int value)
            {
                this.version = value;
            }

            public short getUUID()
            {
                return this.uuid;
            }

            public void setUUID(short value)
            {
                this.uuid = value;
            }

            public String getDEVICEGROUPTYPE()
            {
                return this.devicegrouptype;
            }

            public void setDEVICEGROUPTYPE(String value)
            {
                this.devicegrouptype = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTDEVICE
    {
        @XmlElement(name = "Row")
        protected List<Row> row;

        public List<Row> getRow()
        {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "devicetype",
            "serialno",
            "wwn",
            "symalias",
            "devicecert",
            "keyalias1",
            "keyalias2",
            "description",
            "version",
            "devicetext",
            "devicepending",
            "devicependingdate",
            "origdevicetype",
            "lastupdatetimestamp"
        })
        public static class Row
        {
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // A boxed Short so the column can be nil. A null value writes xsi:nil instead of 0.
            @XmlElement(name = "DEVICETYPE", required = true, type = Short.class, nillable = true)
            protected Short devicetype;
            @XmlElement(name = "SERIALNO", required = true)
            protected String serialno;
            @XmlElement(name = "WWN", required = true)
            protected String wwn;
            @XmlElement(name = "SYMALIAS", required = true, nillable = true)
            protected String symalias;
            // The certificate is stored as base64Binary and may be nil. The getter and setter
            // share the array reference with the caller.
            @XmlElement(name = "DEVICECERT", required = true, nillable = true)
            protected byte[] devicecert;
            @XmlElement(name = "KEYALIAS1", required = true, nillable = true)
            protected String keyalias1;
            @XmlElement(name = "KEYALIAS2", required = true, nillable = true)
            protected String keyalias2;
            @XmlElement(name = "DESCRIPTION", required = true, nillable = true)
            protected String description;
            // A primitive int that reads as 0 when the element is absent.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "DEVICETEXT", required = true, nillable = true)
            protected String devicetext;
            // DEVICEPENDING and ORIGDEVICETYPE are boxed Shorts. Null and 0 remain distinct
            // values, unlike the primitive VERSION field.
            @XmlElement(name = "DEVICEPENDING", required = true, type = Short.class, nillable = true)
            protected Short devicepending;
            // A nillable timestamp. It may be null whether or not DEVICEPENDING is set, because no
            // link between the two is enforced here.
            @XmlElement(name = "DEVICEPENDINGDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar devicependingdate;
            @XmlElement(name = "ORIGDEVICETYPE", required = true, type = Short.class, nillable = true)
            protected Short origdevicetype;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getUUID()
            {
                return this.uuid;
            }

            public void setUUID(String value)
            {
                this.uuid = value;
            }

            public Short getDEVICETYPE()
            {
                return this.devicetype;
            }

            public void setDEVICETYPE(Short value)
            {
                this.devicetype = value;
            }

            public String getSERIALNO()
            {
                return this.serialno;
            }

            public void setSERIALNO(String value)
            {
                this.serialno = value;
            }

            public String getWWN()
            {
                return this.wwn;
            }

            public void setWWN(String value)
            {
                this.wwn = value;
            }

            public String getSYMALIAS()
            {
                return this.symalias;
            }

            public void setSYMALIAS(String value)
            {
                this.symalias = value;
            }

            public byte[] getDEVICECERT()
            {
                return this.devicecert;
            }

            public void setDEVICECERT(byte[] value)
            {
                this.devicecert = value;
            }

            public String getKEYALIAS1()
            {
                return this.keyalias1;
            }

            public void setKEYALIAS1(String value)
            {
                this.keyalias1 = value;
            }

            public String getKEYALIAS2()
            {
                return this.keyalias2;
            }

            public void setKEYALIAS2(String value)
            {
                this.keyalias2 = value;
            }

            public String getDESCRIPTION()
            {
                return this.description;
            }

            public void setDESCRIPTION(String value)
            {
                this.description = value;
            }

            public int getVERSION()
            {
                return this.version;
            }

            public void setVERSION(int value)
            {
                this.version = value;
            }

            public String getDEVICETEXT()
            {
                return this.devicetext;
            }

            public void setDEVICETEXT(String value)
            {
                this.devicetext = value;
            }

            public Short getDEVICEPENDING()
            {
                return this.devicepending;
            }

            public void setDEVICEPENDING(Short value)
            {
                this.devicepending = value;
            }

            public XMLGregorianCalendar getDEVICEPENDINGDATE()
            {
                return this.devicependingdate;
            }

            public void setDEVICEPENDINGDATE(XMLGregorianCalendar value)
            {
                this.devicependingdate = value;
            }

            public Short getORIGDEVICETYPE()
            {
                return this.origdevicetype;
            }

            public void setORIGDEVICETYPE(Short value)
            {
                this.origdevicetype = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP()
            {
                return this.lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value)
            {
                this.lastupdatetimestamp = value;
            }
        }
    }
}
