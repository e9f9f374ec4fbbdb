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
 * Root element of the exported document. FIELD access means JAXB reads and writes the fields
 * directly, so the upper-case getter and setter names never affect the XML names. The empty
 * propOrder leaves the order of child elements unfixed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name="SKLMDB")
public class SKLMDB {
	
	
    // Holds the Row elements under one table element. The empty type name makes this an anonymous
    // type nested in its parent element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTKMIPCLIENTENCRYPTDECRYPT {

        // Each repeated Row element is added to this list in document order. If no Row elements
        // are present, the field stays null until getRow is first called.
        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row> row;

        // Never returns null; a list is created on first call. The same live list is returned each
        // time, and there is no setter, so rows are added or removed through this list.
        public List<SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT.Row>();
            }
            return this.row;
        }

        // propOrder lists field names, not element names, and fixes the order in which elements
        // are written. Renaming a field requires the same change here, or JAXB rejects the type.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "clientuuid",
            "keyuuid",
            "ivflag",
            "operation",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Marking an element required shapes the schema, but unmarshalling without a schema
            // still leaves the field null when the element is absent.
            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "KEY_UUID", required = true)
            protected String keyuuid;
            // Primitive field: a missing IV_FLAG element reads as 0, which cannot be told apart
            // from an explicit 0.
            @XmlElement(name = "IV_FLAG")
            protected int ivflag;
            // Boxed and nillable, so xsi:nil reads as null. Because the element is also required,
            // a null value is written as an empty nil element instead of being left out.
            @XmlElement(name = "OPERATION", required = true, type = Integer.class, nillable = true)
            protected Integer operation;
            // Written in xs:dateTime lexical form. A time zone offset on the value is kept when
            // present.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getCLIENTUUID() {
                return clientuuid;
            }

            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            public String getKEYUUID() {
                return keyuuid;
            }

            public void setKEYUUID(String value) {
                this.keyuuid = value;
            }

            public int getIVFLAG() {
                return ivflag;
            }

            public void setIVFLAG(int value) {
                this.ivflag = value;
            }

            public Integer getOPERATION() {
                return operation;
            }

            public void setOPERATION(Integer value) {
                this.operation = value;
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
    public static class KMTKMIPATTROBJECTGROUP {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTROBJECTGROUP.Row> row;

        public List<SKLMDB.KMTKMIPATTROBJECTGROUP.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTROBJECTGROUP.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "groupname",
            "memberobjectuuid",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // GROUP_NAME is not part of the key, so several rows may share a group name.
            @XmlElement(name = "GROUP_NAME", required = true)
            protected String groupname;
            // The composite key is MEMBER_OBJECT_UUID plus INDEX_ID. Two rows with the same pair
            // are duplicates for anything that reads PrimaryKey.
            @XmlElement(name = "MEMBER_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String memberobjectuuid;
            // Java short, so values must fit from -32768 to 32767. A missing element reads as 0.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getGROUPNAME() {
                return groupname;
            }

            public void setGROUPNAME(String value) {
                this.groupname = value;
            }

            public String getMEMBEROBJECTUUID() {
                return memberobjectuuid;
            }

            public void setMEMBEROBJECTUUID(String value) {
                this.memberobjectuuid = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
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
    public static class KMTKMIPATTRNAME {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRNAME.Row> row;

        public List<SKLMDB.KMTKMIPATTRNAME.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRNAME.Row>();
            }
            return this.row;
        }

        // The element order here places INDEX_ID second, after the UUID, unlike the other rows.
        // Output follows this list, not the field order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "indexid",
            "nameuuid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The composite key is MANAGED_OBJECT_UUID plus INDEX_ID. INDEX_ID separates multiple
            // names attached to one object.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "NAME_UUID", required = true)
            protected String nameuuid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
            }

            public String getNAMEUUID() {
                return nameuuid;
            }

            public void setNAMEUUID(String value) {
                this.nameuuid = value;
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
    public static class KMTKMIPATTRLINK {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRLINK.Row> row;

        public List<SKLMDB.KMTKMIPATTRLINK.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRLINK.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "linktargetobjectuuid",
            "linktype",
            "linksourceobjectuuid",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The target UUID is not part of the key. The same target may appear under many
            // sources.
            @XmlElement(name = "LINK_TARGET_OBJECT_UUID", required = true)
            protected String linktargetobjectuuid;
            // Primitive int: an absent LINK_TYPE reads as 0.
            @XmlElement(name = "LINK_TYPE")
            protected int linktype;
            // The key is LINK_SOURCE_OBJECT_UUID plus INDEX_ID. For example, source object A with
            // links at index 0 and 1 gives two distinct rows.
            @XmlElement(name = "LINK_SOURCE_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String linksourceobjectuuid;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getLINKTARGETOBJECTUUID() {
                return linktargetobjectuuid;
            }

            public void setLINKTARGETOBJECTUUID(String value) {
                this.linktargetobjectuuid = value;
            }

            public int getLINKTYPE() {
                return linktype;
            }

            public void setLINKTYPE(int value) {
                this.linktype = value;
            }

            public String getLINKSOURCEOBJECTUUID() {
                return linksourceobjectuuid;
            }

            public void setLINKSOURCEOBJECTUUID(String value) {
                this.linksourceobjectuuid = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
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
    public static class KMTKMIPATTRHSMATTRIBUTES {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row> row;

        public List<SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRHSMATTRIBUTES.Row>();
            }
            return this.row;
        }

        // This row type carries no PrimaryKey field, so every row stands alone, as in
        // KMTKMIPCLIENTENCRYPTDECRYPT.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "objecttype",
            "sensitive",
            "alwayssensitive",
            "extractable",
            "neverextractable",
            "pkcs12FRIENDLYNAME",
            "shortuniqueidentifier",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            protected String managedobjectuuid;
            @XmlElement(name = "OBJECT_TYPE", required = true)
            protected String objecttype;
            // The four flag columns are primitive shorts. Absent elements read as 0, the same as
            // an explicit 0.
            @XmlElement(name = "SENSITIVE")
            protected short sensitive;
            @XmlElement(name = "ALWAYS_SENSITIVE")
            protected short alwayssensitive;
            @XmlElement(name = "EXTRACTABLE")
            protected short extractable;
            @XmlElement(name = "NEVER_EXTRACTABLE")
            protected short neverextractable;
            // The field name keeps the mixed case pkcs12FRIENDLYNAME. The propOrder entry must
            // match it exactly, including case.
            @XmlElement(name = "PKCS12_FRIENDLY_NAME", required = true)
            protected String pkcs12FRIENDLYNAME;
            @XmlElement(name = "SHORT_UNIQUE_IDENTIFIER", required = true)
            protected String shortuniqueidentifier;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            public String getOBJECTTYPE() {
                return objecttype;
            }

            public void setOBJECTTYPE(String value) {
                this.objecttype = value;
            }

            public short getSENSITIVE() {
                return sensitive;
            }

            public void setSENSITIVE(short value) {
                this.sensitive = value;
            }

            public short getALWAYSSENSITIVE() {
                return alwayssensitive;
            }

            public void setALWAYSSENSITIVE(short value) {
                this.alwayssensitive = value;
            }

            public short getEXTRACTABLE() {
                return extractable;
            }

            public void setEXTRACTABLE(short value) {
                this.extractable = value;
            }

            public short getNEVEREXTRACTABLE() {
                return neverextractable;
            }

            public void setNEVEREXTRACTABLE(short value) {
                this.neverextractable = value;
            }

            public String getPKCS12FRIENDLYNAME() {
                return pkcs12FRIENDLYNAME;
            }

            public void setPKCS12FRIENDLYNAME(String value) {
                this.pkcs12FRIENDLYNAME = value;
            }

            public String getSHORTUNIQUEIDENTIFIER() {
                return shortuniqueidentifier;
            }

            public void setSHORTUNIQUEIDENTIFIER(String value) {
                this.shortuniqueidentifier = value;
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
    public static class KMTKMIPATTRDIGEST {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRDIGEST.Row> row;

        public List<SKLMDB.KMTKMIPATTRDIGEST.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRDIGEST.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "hashingalgorithm",
            "digestvalue",
            "managedobjectuuid",
            "indexid",
            "keyformat",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Primitive int: an absent HASHING_ALGORITHM reads as 0.
            @XmlElement(name = "HASHING_ALGORITHM")
            protected int hashingalgorithm;
            // The digest is kept as text exactly as it appears in the XML. No decoding happens
            // here.
            @XmlElement(name = "DIGEST_VALUE", required = true)
            protected String digestvalue;
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            // Not part of the key. Two digests of one object differ only by INDEX_ID.
            @XmlElement(name = "KEY_FORMAT")
            protected short keyformat;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public int getHASHINGALGORITHM() {
                return hashingalgorithm;
            }

            public void setHASHINGALGORITHM(int value) {
                this.hashingalgorithm = value;
            }

            public String getDIGESTVALUE() {
                return digestvalue;
            }

            public void setDIGESTVALUE(String value) {
                this.digestvalue = value;
            }

            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
            }

            public short getKEYFORMAT() {
                return keyformat;
            }

            public void setKEYFORMAT(short value) {
                this.keyformat = value;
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
    public static class KMTKMIPATTRCUSTOM {

        @XmlElement(name = "Row")
        protected List<SKLMDB.KMTKMIPATTRCUSTOM.Row> row;

        public List<SKLMDB.KMTKMIPATTRCUSTOM.Row> getRow() {
            if (row == null) {
                row = new ArrayList<SKLMDB.KMTKMIPATTRCUSTOM.Row>();
            }
            return this.row;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "managedobjectuuid",
            "type",
            "attrname",
            "attrvalue",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // Three fields form the key here: MANAGED_OBJECT_UUID, ATTR_NAME and INDEX_ID. One
            // object may hold the same attribute name at several indexes.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            // Nillable Integer: xsi:nil maps to null, and null is written back as a nil element.
            @XmlElement(name = "TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer type;
            @XmlElement(name = "ATTR_NAME", required = true)
            @PrimaryKey
            protected String attrname;
            @XmlElement(name = "ATTR_VALUE", required = true)
            protected String attrvalue;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            public Integer getTYPE() {
                return type;
            }

            public void setTYPE(Integer value) {
                this.type = value;
            }

            public String getATTRNAME() {
                return attrname;
            }

            public void setATTRNAME(String value) {
                this.attrname = value;
            }

            public String getATTRVALUE() {
                return attrvalue;
            }

            public void setATTRVALUE(String value) {
                this.attrvalue = value;
            }

            public short getINDEXID() {
                return indexid;
            }

            public void setINDEXID(short value) {
                this.indexid = value;
            }

            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }
    
    // Marker for key fields, read only through reflection. RUNTIME retention is required because
    // with CLASS or SOURCE retention getAnnotation would return null. It targets fields only,
    // matching FIELD access, and has no effect on the XML.
    @Retention(value = RetentionPolicy.RUNTIME)
    @Target(value = {
        ElementType.FIELD
    })
    public @interface PrimaryKey {


    }
	
	
}
