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

/**
 * JAXB root element of the SKLMDB document. Nested types describe database
 * tables, such as the KMIP attribute, link, name, group, client encrypt/decrypt
 * and opaque object tables. Each one has a list of row entries with XML-bound
 * fields and their accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

    /**
     * Qualifier for primary key columns
     *
     */
    @Target({
            // Runtime retention lets code read this marker through reflection on row fields. JAXB
            // ignores it, so it has no effect on the XML. Only fields may carry it. A row type
            // marks its key by putting it on one or more fields.
            ElementType.FIELD
    })
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public static @interface PrimaryKey {
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "row"
    })
    public static class KMTKMIPATTRHSMATTRIBUTES {

        // With field access, JAXB binds this field itself, and the getter is not used. The field
        // name is listed as "row" in this class's propOrder. A rename has to change both, or JAXB
        // rejects the class when the context is built.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRHSMATTRIBUTES.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPATTRHSMATTRIBUTES.Row }
         *
         *
         *
         */
        public List<KMTKMIPATTRHSMATTRIBUTES.Row> getRow() {
            // JAXB fills this field directly under field access and leaves it null when a table
            // element has no Row children, since Row may occur zero times. Creating the list on
            // first call means callers always get a non-null list, empty for an empty table. Items
            // added to it go into the object that gets marshalled.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRHSMATTRIBUTES.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}MANAGED_OBJECT_UUID"/>
         *         &lt;element ref="{}OBJECT_TYPE"/>
         *         &lt;element ref="{}SENSITIVE"/>
         *         &lt;element ref="{}ALWAYS_SENSITIVE"/>
         *         &lt;element ref="{}EXTRACTABLE"/>
         *         &lt;element ref="{}NEVER_EXTRACTABLE"/>
         *         &lt;element ref="{}PKCS12_FRIENDLY_NAME"/>
         *         &lt;element ref="{}SHORT_UNIQUE_IDENTIFIER"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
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

            // No field in this row carries PrimaryKey, so reflection over it finds no key columns.
            // Field names here are tied to the propOrder list above, and a rename must be made in
            // both places. The upper-case accessors are not bound, because access is by field.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            protected String managedobjectuuid;
            @XmlElement(name = "OBJECT_TYPE", required = true)
            protected String objecttype;
            // A primitive short: when SENSITIVE is absent the field keeps 0, so a missing element
            // and a stored 0 cannot be told apart after unmarshalling. The same holds for the
            // other short flags in this row.
            @XmlElement(name = "SENSITIVE")
            protected short sensitive;
            @XmlElement(name = "ALWAYS_SENSITIVE")
            protected short alwayssensitive;
            @XmlElement(name = "EXTRACTABLE")
            protected short extractable;
            @XmlElement(name = "NEVER_EXTRACTABLE")
            protected short neverextractable;
            @XmlElement(name = "PKCS12_FRIENDLY_NAME", required = true)
            protected String pkcs12FRIENDLYNAME;
            @XmlElement(name = "SHORT_UNIQUE_IDENTIFIER", required = true)
            protected String shortuniqueidentifier;
            // The dateTime schema type makes the calendar be written in xs:dateTime form: date,
            // time and any zone offset it holds.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMANAGEDOBJECTUUID() {
                // Accessors are not used by JAXB under field access. Values set here are read
                // straight from the field when marshalling.
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setMANAGEDOBJECTUUID(String value) {
                // The setter accepts null. required in the annotation only shapes the schema, and
                // nothing here checks it.
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the objecttype property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getOBJECTTYPE() {
                return objecttype;
            }

            /**
             * Sets the value of the objecttype property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setOBJECTTYPE(String value) {
                this.objecttype = value;
            }

            /**
             * Gets the value of the sensitive property.
             *
             */
            public short getSENSITIVE() {
                return sensitive;
            }

            /**
             * Sets the value of the sensitive property.
             *
             */
            public void setSENSITIVE(short value) {
                this.sensitive = value;
            }

            /**
             * Gets the value of the alwayssensitive property.
             *
             */
            public short getALWAYSSENSITIVE() {
                return alwayssensitive;
            }

            /**
             * Sets the value of the alwayssensitive property.
             *
             */
            public void setALWAYSSENSITIVE(short value) {
                this.alwayssensitive = value;
            }

            /**
             * Gets the value of the extractable property.
             *
             */
            public short getEXTRACTABLE() {
                return extractable;
            }

            /**
             * Sets the value of the extractable property.
             *
             */
            public void setEXTRACTABLE(short value) {
                this.extractable = value;
            }

            /**
             * Gets the value of the neverextractable property.
             *
             */
            public short getNEVEREXTRACTABLE() {
                return neverextractable;
            }

            /**
             * Sets the value of the neverextractable property.
             *
             */
            public void setNEVEREXTRACTABLE(short value) {
                this.neverextractable = value;
            }

            /**
             * Gets the value of the pkcs12FRIENDLYNAME property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getPKCS12FRIENDLYNAME() {
                return pkcs12FRIENDLYNAME;
            }

            /**
             * Sets the value of the pkcs12FRIENDLYNAME property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setPKCS12FRIENDLYNAME(String value) {
                this.pkcs12FRIENDLYNAME = value;
            }

            /**
             * Gets the value of the shortuniqueidentifier property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getSHORTUNIQUEIDENTIFIER() {
                return shortuniqueidentifier;
            }

            /**
             * Sets the value of the shortuniqueidentifier property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setSHORTUNIQUEIDENTIFIER(String value) {
                this.shortuniqueidentifier = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                // The getter returns the stored calendar object, which is mutable. Changing it
                // changes this row.
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "row"
    })
    public static class KMTKMIPATTRLINK {

        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRLINK.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPATTRLINK.Row }
         *
         *
         *
         */
        public List<KMTKMIPATTRLINK.Row> getRow() {
            // The list is created on first call, as in the other table types, so an empty link
            // table yields an empty list, never null. The returned list is the field itself, not a
            // copy.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRLINK.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}LINK_TARGET_OBJECT_UUID"/>
         *         &lt;element ref="{}LINK_TYPE"/>
         *         &lt;element ref="{}LINK_SOURCE_OBJECT_UUID"/>
         *         &lt;element ref="{}INDEX_ID"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "linktargetobjectuuid",
                "linktype",
                "linksourceobjectuuid",
                "indexid",
                "lastupdatetimestamp"
        })
        public static class Row {

            // The target UUID is not part of the key. Two rows may point at the same target.
            @XmlElement(name = "LINK_TARGET_OBJECT_UUID", required = true)
            protected String linktargetobjectuuid;
            // A primitive int: an absent LINK_TYPE element leaves 0.
            @XmlElement(name = "LINK_TYPE")
            protected int linktype;
            // This field and INDEX_ID together form the key. One source UUID can have several
            // links as long as INDEX_ID differs, e.g. INDEX_ID 0 and 1 give two links from one
            // source.
            @XmlElement(name = "LINK_SOURCE_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String linksourceobjectuuid;
            // INDEX_ID is the second half of the composite key. Two rows with the same source UUID
            // and the same index collide.
            @PrimaryKey
            @XmlElement(name = "INDEX_ID")
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the linktargetobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getLINKTARGETOBJECTUUID() {
                return linktargetobjectuuid;
            }

            /**
             * Sets the value of the linktargetobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setLINKTARGETOBJECTUUID(String value) {
                this.linktargetobjectuuid = value;
            }

            /**
             * Gets the value of the linktype property.
             *
             */
            public int getLINKTYPE() {
                return linktype;
            }

            /**
             * Sets the value of the linktype property.
             *
             */
            public void setLINKTYPE(int value) {
                this.linktype = value;
            }

            /**
             * Gets the value of the linksourceobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getLINKSOURCEOBJECTUUID() {
                return linksourceobjectuuid;
            }

            /**
             * Sets the value of the linksourceobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setLINKSOURCEOBJECTUUID(String value) {
                this.linksourceobjectuuid = value;
            }

            /**
             * Gets the value of the indexid property.
             *
             */
            public short getINDEXID() {
                return indexid;
            }

            /**
             * Sets the value of the indexid property.
             *
             */
            public void setINDEXID(short value) {
                this.indexid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "row"
    })
    public static class KMTKMIPATTRNAME {

        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRNAME.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPATTRNAME.Row }
         *
         *
         *
         */
        public List<KMTKMIPATTRNAME.Row> getRow() {
            // The list is created on first call, so a name table with no Row elements yields an
            // empty list. Additions to the returned list change this object.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRNAME.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}MANAGED_OBJECT_UUID"/>
         *         &lt;element ref="{}INDEX_ID"/>
         *         &lt;element ref="{}NAME_UUID"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "managedobjectuuid",
                "indexid",
                "nameuuid",
                "lastupdatetimestamp"
        })
        public static class Row {

            // This field and INDEX_ID form the key, so one managed object can own several names,
            // one per index.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            // A primitive short: an absent INDEX_ID reads as 0, which is a valid key half. A
            // missing element can therefore clash with a real row at index 0.
            @PrimaryKey
            @XmlElement(name = "INDEX_ID")
            protected short indexid;
            // NAME_UUID is not part of the key here. In KMTKMIPGLOBALNAMES the same column is the
            // whole key.
            @XmlElement(name = "NAME_UUID", required = true)
            protected String nameuuid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the indexid property.
             *
             */
            public short getINDEXID() {
                return indexid;
            }

            /**
             * Sets the value of the indexid property.
             *
             */
            public void setINDEXID(short value) {
                this.indexid = value;
            }

            /**
             * Gets the value of the nameuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getNAMEUUID() {
                return nameuuid;
            }

            /**
             * Sets the value of the nameuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setNAMEUUID(String value) {
                this.nameuuid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "row"
    })
    public static class KMTKMIPATTROBJECTGROUP {

        @XmlElement(name = "Row")
        protected List<KMTKMIPATTROBJECTGROUP.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPATTROBJECTGROUP.Row }
         *
         *
         *
         */
        public List<KMTKMIPATTROBJECTGROUP.Row> getRow() {
            // The list is created on first call, so a group table with no Row elements yields an
            // empty list. The returned list is the field itself.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTROBJECTGROUP.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}GROUP_NAME"/>
         *         &lt;element ref="{}MEMBER_OBJECT_UUID"/>
         *         &lt;element ref="{}INDEX_ID"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "groupname",
                "memberobjectuuid",
                "indexid",
                "lastupdatetimestamp"
        })
        public static class Row {

            // GROUP_NAME is not part of the key. The key is the member UUID plus INDEX_ID, so one
            // member may appear in several groups under different indexes.
            @XmlElement(name = "GROUP_NAME", required = true)
            protected String groupname;
            @XmlElement(name = "MEMBER_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String memberobjectuuid;
            // A primitive short: an absent INDEX_ID reads as 0.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the groupname property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getGROUPNAME() {
                return groupname;
            }

            /**
             * Sets the value of the groupname property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setGROUPNAME(String value) {
                this.groupname = value;
            }

            /**
             * Gets the value of the memberobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMEMBEROBJECTUUID() {
                return memberobjectuuid;
            }

            /**
             * Sets the value of the memberobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setMEMBEROBJECTUUID(String value) {
                this.memberobjectuuid = value;
            }

            /**
             * Gets the value of the indexid property.
             *
             */
            public short getINDEXID() {
                return indexid;
            }

            /**
             * Sets the value of the indexid property.
             *
             */
            public void setINDEXID(short value) {
                this.indexid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "row"
    })
    public static class KMTKMIPCLIENTENCRYPTDECRYPT {

        @XmlElement(name = "Row")
        protected List<KMTKMIPCLIENTENCRYPTDECRYPT.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPCLIENTENCRYPTDECRYPT.Row }
         *
         *
         *
         */
        public List<KMTKMIPCLIENTENCRYPTDECRYPT.Row> getRow() {
            // The list is created on first call, so an empty table yields an empty list, never
            // null. Additions to it change this object.
            if (row == null) {
                row = new ArrayList<KMTKMIPCLIENTENCRYPTDECRYPT.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}CLIENT_UUID"/>
         *         &lt;element ref="{}KEY_UUID"/>
         *         &lt;element ref="{}IV_FLAG"/>
         *         &lt;element ref="{}OPERATION"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "clientuuid",
                "keyuuid",
                "ivflag",
                "operation",
                "lastupdatetimestamp"
        })
        public static class Row {

            @XmlElement(name = "CLIENT_UUID", required = true)
            protected String clientuuid;
            @XmlElement(name = "KEY_UUID", required = true)
            protected String keyuuid;
            // A primitive int: an absent IV_FLAG leaves 0.
            @XmlElement(name = "IV_FLAG")
            protected int ivflag;
            // A wrapper type with nillable lets the element carry xsi:nil, which unmarshals to
            // null. A null value is written back as a nil element, not left out. Callers of
            // getOPERATION must handle null before unboxing.
            @XmlElement(name = "OPERATION", required = true, type = Integer.class, nillable = true)
            protected Integer operation;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the clientuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCLIENTUUID() {
                return clientuuid;
            }

            /**
             * Sets the value of the clientuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setCLIENTUUID(String value) {
                this.clientuuid = value;
            }

            /**
             * Gets the value of the keyuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getKEYUUID() {
                return keyuuid;
            }

            /**
             * Sets the value of the keyuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setKEYUUID(String value) {
                this.keyuuid = value;
            }

            /**
             * Gets the value of the ivflag property.
             *
             */
            public int getIVFLAG() {
                return ivflag;
            }

            /**
             * Sets the value of the ivflag property.
             *
             */
            public void setIVFLAG(int value) {
                this.ivflag = value;
            }

            /**
             * Gets the value of the operation property.
             *
             * @return possible object is {@link Integer }
             *
             */
            public Integer getOPERATION() {
                // May return null when the element was nil.
                return operation;
            }

            /**
             * Sets the value of the operation property.
             *
             * @param value
             *            allowed object is {@link Integer }
             *
             */
            public void setOPERATION(Integer value) {
                this.operation = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "row"
    })
    public static class KMTKMIPGLOBALNAMES {

        @XmlElement(name = "Row")
        protected List<KMTKMIPGLOBALNAMES.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPGLOBALNAMES.Row }
         *
         *
         *
         */
        public List<KMTKMIPGLOBALNAMES.Row> getRow() {
            // The list is created on first call, so an empty table yields an empty list. The
            // returned list is the live field.
            if (row == null) {
                row = new ArrayList<KMTKMIPGLOBALNAMES.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}NAME_TYPE"/>
         *         &lt;element ref="{}NAME_VALUE"/>
         *         &lt;element ref="{}MANAGED_OBJECT_UUID"/>
         *         &lt;element ref="{}NAME_UUID"/>
         *         &lt;element ref="{}LAST_UPDATE_TIMESTAMP"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "nametype",
                "namevalue",
                "managedobjectuuid",
                "nameuuid",
                "lastupdatetimestamp"
        })
        public static class Row {

            // A primitive int: an absent NAME_TYPE leaves 0.
            @XmlElement(name = "NAME_TYPE")
            protected int nametype;
            @XmlElement(name = "NAME_VALUE", required = true)
            protected String namevalue;
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            protected String managedobjectuuid;
            // NAME_UUID alone is the key, so each name UUID appears in one row.
            // MANAGED_OBJECT_UUID may repeat across rows.
            @XmlElement(name = "NAME_UUID", required = true)
            @PrimaryKey
            protected String nameuuid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the nametype property.
             *
             */
            public int getNAMETYPE() {
                return nametype;
            }

            /**
             * Sets the value of the nametype property.
             *
             */
            public void setNAMETYPE(int value) {
                this.nametype = value;
            }

            /**
             * Gets the value of the namevalue property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getNAMEVALUE() {
                return namevalue;
            }

            /**
             * Sets the value of the namevalue property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setNAMEVALUE(String value) {
                this.namevalue = value;
            }

            /**
             * Gets the value of the managedobjectuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the nameuuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getNAMEUUID() {
                return nameuuid;
            }

            /**
             * Sets the value of the nameuuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setNAMEUUID(String value) {
                this.nameuuid = value;
            }

            /**
             * Gets the value of the lastupdatetimestamp property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
                return lastupdatetimestamp;
            }

            /**
             * Sets the value of the lastupdatetimestamp property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
                this.lastupdatetimestamp = value;
            }

        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "row"
    })
    public static class KMTKMIPOBJECTOPAQUE {

        @XmlElement(name = "Row")
        protected List<KMTKMIPOBJECTOPAQUE.Row> row;

        /**
         * Gets the value of the row property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
         * not a <CODE>set</CODE> method for the row property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getRow().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link KMTKMIPOBJECTOPAQUE.Row }
         *
         *
         *
         */
        public List<KMTKMIPOBJECTOPAQUE.Row> getRow() {
            // The list is created on first call, so an empty table yields an empty list. Additions
            // to the returned list are marshalled with this object.
            if (row == null) {
                row = new ArrayList<KMTKMIPOBJECTOPAQUE.Row>();
            }
            return this.row;
        }

        /**
         * <p>
         * Java class for anonymous complex type.
         *
         * <p>
         * The following schema fragment specifies the expected content contained within this class.
         *
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}UUID"/>
         *         &lt;element ref="{}ARCHIVE_DATE"/>
         *         &lt;element ref="{}LAST_CHANGED_DATE"/>
         *         &lt;element ref="{}INITIAL_DATE"/>
         *         &lt;element ref="{}DESTROYDATE"/>
         *         &lt;element ref="{}ACTIVATIONDATE"/>
         *         &lt;element ref="{}DATA"/>
         *         &lt;element ref="{}LARGE_DATA"/>
         *         &lt;element ref="{}CONTACT_INFO"/>
         *         &lt;element ref="{}VERSION"/>
         *         &lt;element ref="{}OPERATIONAL_POLICY"/>
         *         &lt;element ref="{}USAGE_VALUE"/>
         *         &lt;element ref="{}USAGE_TOTAL"/>
         *         &lt;element ref="{}USAGE_LIMIT_TYPE"/>
         *         &lt;element ref="{}OWNER"/>
         *         &lt;element ref="{}ORIGINAL_CREATION_DATE"/>
         *         &lt;element ref="{}OPAQUE_DATA_TYPE"/>
         *         &lt;element ref="{}LEASE_TIME"/>
         *         &lt;element ref="{}DEACTIVATION_DATE"/>
         *         &lt;element ref="{}COMPROMISE_OCCURRENCE_DATE"/>
         *         &lt;element ref="{}COMPROMISE_DATE"/>
         *         &lt;element ref="{}REVOKE_REASON_CODE"/>
         *         &lt;element ref="{}REVOKE_REASON_MESSAGE"/>
         *         &lt;element ref="{}DEVICE_TYPE_ID"/>
         *         &lt;element ref="{}CREATED_BY"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "uuid",
                "archivedate",
                "lastchangeddate",
                "initialdate",
                "destroydate",
                "activationdate",
                "data",
                "largedata",
                "contactinfo",
                "version",
                "operationalpolicy",
                "usagevalue",
                "usagetotal",
                "usagelimittype",
                "owner",
                "originalcreationdate",
                "opaquedatatype",
                "leasetime",
                "deactivationdate",
                "compromiseoccurrencedate",
                "compromisedate",
                "revokereasoncode",
                "revokereasonmessage",
                "devicetypeid",
                "createdby"
        })
        public static class Row {

            // UUID alone is the key of this table.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // Nillable: a null date is written as an element with xsi:nil. The element stays
            // present in the order propOrder lists.
            @XmlElement(name = "ARCHIVE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar archivedate;
            @XmlElement(name = "LAST_CHANGED_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastchangeddate;
            // Not nillable, unlike the dates around it. A null INITIAL_DATE is left out when the
            // row is written.
            @XmlElement(name = "INITIAL_DATE", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar initialdate;
            @XmlElement(name = "DESTROYDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar destroydate;
            @XmlElement(name = "ACTIVATIONDATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar activationdate;
            // JAXB maps byte[] to base64Binary, so the bytes appear as base64 text in the
            // document. Null is written as a nil element.
            @XmlElement(name = "DATA", required = true, nillable = true)
            protected byte[] data;
            // Also base64Binary. A large array is held whole in memory on both read and write.
            @XmlElement(name = "LARGE_DATA", required = true, nillable = true)
            protected byte[] largedata;
            @XmlElement(name = "CONTACT_INFO", required = true, nillable = true)
            protected String contactinfo;
            // A primitive int: an absent VERSION leaves 0.
            @XmlElement(name = "VERSION")
            protected int version;
            @XmlElement(name = "OPERATIONAL_POLICY", required = true, nillable = true)
            protected String operationalpolicy;
            // BigDecimal maps to xs:decimal and keeps exact digits and scale. For example, 1.50
            // stays 1.50, with no floating-point rounding. Null is allowed through nillable.
            @XmlElement(name = "USAGE_VALUE", required = true, nillable = true)
            protected BigDecimal usagevalue;
            @XmlElement(name = "USAGE_TOTAL", required = true, nillable = true)
            protected BigDecimal usagetotal;
            // A wrapper Short so that xsi:nil can map to null. Unboxing a null from
            // getUSAGELIMITTYPE throws.
            @XmlElement(name = "USAGE_LIMIT_TYPE", required = true, type = Short.class, nillable = true)
            protected Short usagelimittype;
            @XmlElement(name = "OWNER", required = true, nillable = true)
            protected String owner;
            @XmlElement(name = "ORIGINAL_CREATION_DATE", required = true, nillable = true)
            protected XMLGregorianCalendar originalcreationdate;
            // A primitive int: an absent OPAQUE_DATA_TYPE leaves 0.
            @XmlElement(name = "OPAQUE_DATA_TYPE")
            protected int opaquedatatype;
            // A wrapper Integer so a nil LEASE_TIME reads as null rather than 0.
            @XmlElement(name = "LEASE_TIME", required = true, type = Integer.class, nillable = true)
            protected Integer leasetime;
            @XmlElement(name = "DEACTIVATION_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar deactivationdate;
            @XmlElement(name = "COMPROMISE_OCCURRENCE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromiseoccurrencedate;
            @XmlElement(name = "COMPROMISE_DATE", required = true, nillable = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar compromisedate;
            // A wrapper Integer so a nil revoke reason code reads as null. It is distinct from a
            // code of 0.
            @XmlElement(name = "REVOKE_REASON_CODE", required = true, type = Integer.class, nillable = true)
            protected Integer revokereasoncode;
            @XmlElement(name = "REVOKE_REASON_MESSAGE", required = true, nillable = true)
            protected String revokereasonmessage;
            @XmlElement(name = "DEVICE_TYPE_ID", required = true, nillable = true)
            protected short devicetypeid;
            @XmlElement(name = "CREATED_BY", required = true, nillable = true)
            protected String createdby;

            /**
             * Gets the value of the uuid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getUUID() {
                return uuid;
            }

            /**
             * Sets the value of the uuid property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setUUID(String value) {
                this.uuid = value;
            }

            /**
             * Gets the value of the archivedate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getARCHIVEDATE() {
                return archivedate;
            }

            /**
             * Sets the value of the archivedate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setARCHIVEDATE(XMLGregorianCalendar value) {
                this.archivedate = value;
            }

            /**
             * Gets the value of the lastchangeddate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getLASTCHANGEDDATE() {
                return lastchangeddate;
            }

            /**
             * Sets the value of the lastchangeddate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setLASTCHANGEDDATE(XMLGregorianCalendar value) {
                this.lastchangeddate = value;
            }

            /**
             * Gets the value of the initialdate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getINITIALDATE() {
                return initialdate;
            }

            /**
             * Sets the value of the initialdate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setINITIALDATE(XMLGregorianCalendar value) {
                this.initialdate = value;
            }

            /**
             * Gets the value of the destroydate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getDESTROYDATE() {
                return destroydate;
            }

            /**
             * Sets the value of the destroydate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setDESTROYDATE(XMLGregorianCalendar value) {
                this.destroydate = value;
            }

            /**
             * Gets the value of the activationdate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getACTIVATIONDATE() {
                return activationdate;
            }

            /**
             * Sets the value of the activationdate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setACTIVATIONDATE(XMLGregorianCalendar value) {
                this.activationdate = value;
            }

            /**
             * Gets the value of the data property.
             *
             * @return possible object is byte[]
             */
            public byte[] getDATA() {
                // The getter returns the array held in the row, not a copy. Changes to it change
                // what is marshalled.
                return data;
            }

            /**
             * Sets the value of the data property.
             *
             *
             */
            public void setDATA(byte[] value) {
                // The array is stored as given, not copied. Later changes by the caller show up in
                // this row.
                this.data = value;
            }

            /**
             * Gets the value of the largedata property.
             *
             * @return possible object is byte[]
             */
            public byte[] getLARGEDATA() {
                // The getter returns the stored array itself, not a copy.
                return largedata;
            }

            /**
             * Sets the value of the largedata property.
             *
             *
             */
            public void setLARGEDATA(byte[] value) {
                // The array is stored as given, without copying.
                this.largedata = ((byte[]) value);
            }

            /**
             * Gets the value of the contactinfo property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCONTACTINFO() {
                return contactinfo;
            }

            /**
             * Sets the value of the contactinfo property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setCONTACTINFO(String value) {
                this.contactinfo = value;
            }

            /**
             * Gets the value of the version property.
             *
             */
            public int getVERSION() {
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
             * Gets the value of the operationalpolicy property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getOPERATIONALPOLICY() {
                return operationalpolicy;
            }

            /**
             * Sets the value of the operationalpolicy property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setOPERATIONALPOLICY(String value) {
                this.operationalpolicy = value;
            }

            /**
             * Gets the value of the usagevalue property.
             *
             * @return possible object is {@link BigDecimal }
             *
             */
            public BigDecimal getUSAGEVALUE() {
                return usagevalue;
            }

            /**
             * Sets the value of the usagevalue property.
             *
             * @param value
             *            allowed object is {@link BigDecimal }
             *
             */
            public void setUSAGEVALUE(BigDecimal value) {
                this.usagevalue = value;
            }

            /**
             * Gets the value of the usagetotal property.
             *
             * @return possible object is {@link BigDecimal }
             *
             */
            public BigDecimal getUSAGETOTAL() {
                return usagetotal;
            }

            /**
             * Sets the value of the usagetotal property.
             *
             * @param value
             *            allowed object is {@link BigDecimal }
             *
             */
            public void setUSAGETOTAL(BigDecimal value) {
                this.usagetotal = value;
            }

            /**
             * Gets the value of the usagelimittype property.
             *
             * @return possible object is {@link Short }
             *
             */
            public Short getUSAGELIMITTYPE() {
                // May return null when the element was nil.
                return usagelimittype;
            }

            /**
             * Sets the value of the usagelimittype property.
             *
             * @param value
             *            allowed object is {@link Short }
             *
             */
            public void setUSAGELIMITTYPE(Short value) {
                this.usagelimittype = value;
            }

            /**
             * Gets the value of the owner property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getOWNER() {
                return owner;
            }

            /**
             * Sets the value of the owner property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setOWNER(String value) {
                this.owner = value;
            }

            /**
             * Gets the value of the originalcreationdate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getORIGINALCREATIONDATE() {
                return originalcreationdate;
            }

            /**
             * Sets the value of the originalcreationdate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setORIGINALCREATIONDATE(XMLGregorianCalendar value) {
                this.originalcreationdate = value;
            }

            /**
             * Gets the value of the opaquedatatype property.
             *
             */
            public int getOPAQUEDATATYPE() {
                return opaquedatatype;
            }

            /**
             * Sets the value of the opaquedatatype property.
             *
             */
            public void setOPAQUEDATATYPE(int value) {
                this.opaquedatatype = value;
            }

            /**
             * Gets the value of the leasetime property.
             *
             * @return possible object is {@link Integer }
             *
             */
            public Integer getLEASETIME() {
                // May return null when LEASE_TIME was nil.
                return leasetime;
            }

            /**
             * Sets the value of the leasetime property.
             *
             * @param value
             *            allowed object is {@link Integer }
             *
             */
            public void setLEASETIME(Integer value) {
                this.leasetime = value;
            }

            /**
             * Gets the value of the deactivationdate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getDEACTIVATIONDATE() {
                return deactivationdate;
            }

            /**
             * Sets the value of the deactivationdate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setDEACTIVATIONDATE(XMLGregorianCalendar value) {
                this.deactivationdate = value;
            }

            /**
             * Gets the value of the compromiseoccurrencedate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCOMPROMISEOCCURRENCEDATE() {
                return compromiseoccurrencedate;
            }

            /**
             * Sets the value of the compromiseoccurrencedate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setCOMPROMISEOCCURRENCEDATE(XMLGregorianCalendar value) {
                this.compromiseoccurrencedate = value;
            }

            /**
             * Gets the value of the compromisedate property.
             *
             * @return possible object is {@link XMLGregorianCalendar }
             *
             */
            public XMLGregorianCalendar getCOMPROMISEDATE() {
                return compromisedate;
            }

            /**
             * Sets the value of the compromisedate property.
             *
             * @param value
             *            allowed object is {@link XMLGregorianCalendar }
             *
             */
            public void setCOMPROMISEDATE(XMLGregorianCalendar value) {
                this.compromisedate = value;
            }

            /**
             * Gets the value of the revokereasoncode property.
             *
             * @return possible object is {@link Integer }
             *
             */
            public Integer getREVOKEREASONCODE() {
                // May return null when the element was nil.
                return revokereasoncode;
            }

            /**
             * Sets the value of the revokereasoncode property.
             *
             * @param value
             *            allowed object is {@link Integer }
             *
             */
            public void setREVOKEREASONCODE(Integer value) {
                this.revokereasoncode = value;
            }

            /**
             * Gets the value of the revokereasonmessage property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getREVOKEREASONMESSAGE() {
                return revokereasonmessage;
            }

            /**
             * Sets the value of the revokereasonmessage property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setREVOKEREASONMESSAGE(String value) {
                this.revokereasonmessage = value;
            }

            /**
             * Gets the value of the devicetypeid property.
             *
             */
            public short getDEVICETYPEID() {
                return devicetypeid;
            }

            /**
             * Sets the value of the devicetypeid property.
             *
             */
            public void setDEVICETYPEID(short value) {
                this.devicetypeid = value;
            }

            /**
             * Gets the value of the createdby property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCREATEDBY() {
                return createdby;
            }

            /**
             * Sets the value of the createdby property.
             *
             * @param value
             *            allowed object is {@link String }
             *
             */
            public void setCREATEDBY(String value) {
                this.createdby = value;
            }

        }

    }

}
