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
 * Root of the SKLMDB document. Its nested holder and row classes model the KMT
 * database tables, with their XML bindings and accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    // Runtime retention lets reflection read this marker on a field while the program runs, and
    // the target limits it to fields. Nothing in this class checks that marked values are unique
    // or non-null. The rows of KMTCLIENTPOLICYACCESS carry no field with this marker, and
    // KMTSCHTREG marks REGKEY rather than a UUID.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrimaryKey {
    }

    // This class holds the Row elements of the KMT_APP_USER_GROUP_MEMBERS table. The holder has
    // only one property, so the propOrder just names that list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTAPPUSERGROUPMEMBERS {

        // With field access, JAXB fills this field directly while unmarshalling and appends one
        // entry per Row element in document order. The list accepts duplicate rows.
        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            // The list is created on first access, so this getter never returns null. A table with
            // no Row elements, or one built in code, starts empty here.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            // This returns the live list, not a copy. There is no setter, so callers add, remove
            // or reorder rows through this list, and marshalling writes them in list order.
            return this.row;
        }

        // An empty type name makes this an anonymous schema type nested in its table's element.
        // The many Row classes therefore never clash over a global type name. The propOrder
        // entries are Java field names, not XML element names, and set the marshalling order:
        // UUID, USER_ID, GROUP_UUID, CREATION_TIMESTAMP, LAST_UPDATE_TIMESTAMP. Renaming a field
        // without updating this list makes creating the JAXB context fail.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "userid",
            "groupuuid",
            "creationtimestamp",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This is the primary key of the row. USER_ID and GROUP_UUID hold values of other
            // columns and carry no marker.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "USER_ID", required = true)
            protected String userid;
            @XmlElement(name = "GROUP_UUID", required = true)
            protected String groupuuid;
            // This is bound as xs:dateTime. XMLGregorianCalendar keeps whatever fields and time
            // zone the value holds, and they are written out as given.
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                // Field access means the XML binding uses the field, not this getter. Renaming
                // accessors does not change the document.
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                // No check is made here, so null is accepted. A null in a required, non-nillable
                // element makes marshalling omit that element. The required flag shapes the schema
                // but does not stop unmarshalling from leaving the field null.
                this.uuid = value;
            }

            /**
             * Gets the value of the userid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUSERID() {
                return userid;
            }

            /**
             * Sets the value of the userid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUSERID(String value) {
                this.userid = value;
            }

            /**
             * Gets the value of the groupuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getGROUPUUID() {
                return groupuuid;
            }

            /**
             * Sets the value of the groupuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setGROUPUUID(String value) {
                this.groupuuid = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                // This returns the stored calendar itself. XMLGregorianCalendar is mutable, so
                // changes through the returned object alter this row.
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the user group table. Its row has the same columns as the role
    // table's row but is a separate type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTAPPUSERGROUP {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // This row uses an anonymous type like the others, ordered UUID, NAME, DESCRIPTION,
        // CREATION_TIMESTAMP, LAST_UPDATE_TIMESTAMP.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "name",
            "description",
            "creationtimestamp",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This is the key of the group row.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // This is the only non-required string in the row. A missing DESCRIPTION element
            // leaves null, and a null value is left out when marshalling.
            @XmlElement(name = "DESCRIPTION")
            protected String description;
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNAME(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the description property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getDESCRIPTION() {
                return description;
            }

            /**
             * Sets the value of the description property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the role membership table. MEMBERTYPE is its only non-string,
    // non-timestamp column.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTAPPROLEMEMBERS {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // The propOrder gives marshalling order by Java field name: uuid, roleid, memberid,
        // membertype, then the two timestamps.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "roleid",
            "memberid",
            "membertype",
            "creationtimestamp",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This is the key of the membership row. ROLEID and MEMBERID carry no PrimaryKey
            // marker.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "ROLEID", required = true)
            protected String roleid;
            @XmlElement(name = "MEMBERID", required = true)
            protected String memberid;
            // This is a primitive short, so it is never null and is always written on marshalling.
            // An absent MEMBERTYPE element leaves the Java default 0. The default value 0 covers
            // an element that is present but empty. Either way the result cannot be told apart
            // from an explicit 0.
            @XmlElement(name = "MEMBERTYPE", defaultValue = "0")
            protected short membertype;
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the roleid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getROLEID() {
                return roleid;
            }

            /**
             * Sets the value of the roleid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setROLEID(String value) {
                this.roleid = value;
            }

            /**
             * Gets the value of the memberid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getMEMBERID() {
                return memberid;
            }

            /**
             * Sets the value of the memberid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setMEMBERID(String value) {
                this.memberid = value;
            }

            /**
             * Gets the value of the membertype property.
             *
             */
            public short getMEMBERTYPE() {
                // This returns 0 both when MEMBERTYPE was absent or empty and when it held 0.
                return membertype;
            }

            /**
             * Sets the value of the membertype property.
             *
             */
            public void setMEMBERTYPE(short value) {
                this.membertype = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the role table.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTAPPROLE {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // This row is laid out like KMTAPPUSERGROUP.Row. It is kept as its own class so each table
        // maps to its own element content.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "name",
            "description",
            "creationtimestamp",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "NAME", required = true)
            protected String name;
            // DESCRIPTION is optional here as in the group row. A null value is left out when
            // marshalling.
            @XmlElement(name = "DESCRIPTION")
            protected String description;
            @XmlElement(name = "CREATION_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationtimestamp;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getNAME() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setNAME(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the description property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getDESCRIPTION() {
                return description;
            }

            /**
             * Sets the value of the description property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setDESCRIPTION(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the creationtimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCREATIONTIMESTAMP() {
                return creationtimestamp;
            }

            /**
             * Sets the value of the creationtimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
                this.creationtimestamp = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the client user table. Its row has only a last update
    // timestamp, with no creation timestamp.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENTUSERS {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Marshalling order is uuid, clientuuid, userid, lastupdatetimestamp. USER_ID maps to the
        // field userid, not to a field of the same spelling.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "clientuuid",
            "userid",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "USER_ID", required = true)
            protected String userid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the clientuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCLIENTUUID() {
                return clientuuid;
            }

            /**
             * Sets the value of the clientuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            /**
             * Gets the value of the userid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUSERID() {
                return userid;
            }

            /**
             * Sets the value of the userid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUSERID(String value) {
                this.userid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the client policy access table. The holder works like the
    // others, but its row has no marked key.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENTPOLICYACCESS {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // The first two columns are UUID references, but neither is marked as key. Marshalling
        // order is clientuuid, clientpolicyuuid, typeofentity, entityref, lastupdatetimestamp.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "clientuuid",
            "clientpolicyuuid",
            "typeofentity",
            "entityref",
            "lastupdatetimestamp"
        })
        public static class Row {

            // No field in this row carries PrimaryKey. All four string columns are required, and
            // the row has no creation timestamp.
            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "CLIENT_POLICY_UUID", required = true)
            protected String clientpolicyuuid;
            @XmlElement(name = "TYPE_OF_ENTITY", required = true)
            protected String typeofentity;
            @XmlElement(name = "ENTITY_REF", required = true)
            protected String entityref;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the clientuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCLIENTUUID() {
                return clientuuid;
            }

            /**
             * Sets the value of the clientuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            /**
             * Gets the value of the clientpolicyuuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCLIENTPOLICYUUID() {
                return clientpolicyuuid;
            }

            /**
             * Sets the value of the clientpolicyuuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCLIENTPOLICYUUID(String value) {
                this.clientpolicyuuid = value;
            }

            /**
             * Gets the value of the typeofentity property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTYPEOFENTITY() {
                return typeofentity;
            }

            /**
             * Sets the value of the typeofentity property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTYPEOFENTITY(String value) {
                this.typeofentity = value;
            }

            /**
             * Gets the value of the entityref property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getENTITYREF() {
                return entityref;
            }

            /**
             * Sets the value of the entityref property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setENTITYREF(String value) {
                this.entityref = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the client policy table.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTCLIENTPOLICY {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Marshalling order is uuid, operation, typeofobject, lastupdatetimestamp. Every element
        // is required, and none is nillable.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "operation",
            "typeofobject",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "OPERATION", required = true)
            protected String operation;
            @XmlElement(name = "TYPE_OF_OBJECT", required = true)
            protected String typeofobject;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the operation property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getOPERATION() {
                return operation;
            }

            /**
             * Sets the value of the operation property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setOPERATION(String value) {
                this.operation = value;
            }

            /**
             * Gets the value of the typeofobject property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTYPEOFOBJECT() {
                return typeofobject;
            }

            /**
             * Sets the value of the typeofobject property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTYPEOFOBJECT(String value) {
                this.typeofobject = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the KMTTEMPL table. It is the only table mixing nillable
    // strings with a primitive column.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTTEMPL {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Four string columns are required and nillable. VERSION is primitive, so only UUID and
        // the timestamp can be truly absent after unmarshalling.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "uuid",
            "templname",
            "type",
            "appname",
            "templ",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // Required and nillable together mean the element is always written. A null value is
            // marshalled as an empty element with xsi:nil="true" rather than left out, and a nil
            // element reads back as null.
            @XmlElement(name = "TEMPLNAME", required = true, nillable = true)
            protected String templname;
            @XmlElement(name = "TYPE", required = true, nillable = true)
            protected String type;
            @XmlElement(name = "APPNAME", required = true, nillable = true)
            protected String appname;
            @XmlElement(name = "TEMPL", required = true, nillable = true)
            protected String templ;
            // This is a primitive int and not required, yet it is always marshalled. A missing
            // VERSION element reads back as 0, the same as an explicit 0.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the uuid property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the templname property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTEMPLNAME() {
                return templname;
            }

            /**
             * Sets the value of the templname property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTEMPLNAME(String value) {
                this.templname = value;
            }

            /**
             * Gets the value of the type property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTYPE() {
                return type;
            }

            /**
             * Sets the value of the type property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTYPE(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the appname property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getAPPNAME() {
                return appname;
            }

            /**
             * Sets the value of the appname property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setAPPNAME(String value) {
                this.appname = value;
            }

            /**
             * Gets the value of the templ property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getTEMPL() {
                return templ;
            }

            /**
             * Sets the value of the templ property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setTEMPL(String value) {
                this.templ = value;
            }

            /**
             * Gets the value of the version property.
             *
             */
            public int getVERSION() {
                // This returns 0 both when VERSION was absent and when it held 0.
                return version;
            }

            /**
             * Sets the value of the version property.
             *
             */
            public void setVERSION(int value) {
                this.version = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return
             *     possible object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *     allowed object is
             *     {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    // This class holds the rows of the KMTSCHTREG table, plain key and value pairs with no
    // timestamps.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTSCHTREG {

        @XmlElement(name = "Row")
        protected List<Row> row;

        /**
         * Gets the rest of the content model.
         *
         */
        public List<Row> getRow() {
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return this.row;
        }

        // Only two columns, in the order REGKEY then REGVALUE.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "regkey",
            "regvalue"
        })
        public static class Row {

            // This table is keyed by REGKEY rather than a UUID. Code that looks up the key by the
            // PrimaryKey marker must not assume a field named uuid.
            @XmlElement(name = "REGKEY", required = true)
            @PrimaryKey
            protected String regkey;
            // Nillable, so a null value is written as xsi:nil="true" rather than dropped. A
            // registry key can therefore exist with no value.
            @XmlElement(name = "REGVALUE", required = true, nillable = true)
            protected String regvalue;

            /**
             * Gets the value of the regkey property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getREGKEY() {
                return regkey;
            }

            /**
             * Sets the value of the regkey property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setREGKEY(String value) {
                this.regkey = value;
            }

            /**
             * Gets the value of the regvalue property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getREGVALUE() {
                return regvalue;
            }

            /**
             * Sets the value of the regvalue property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setREGVALUE(String value) {
                this.regvalue = value;
            }

        }

    }

}
