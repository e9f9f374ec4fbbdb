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
 * Root element SKLMDB. With FIELD access JAXB reads and writes the annotated fields directly and
 * never calls the upper-case getters and setters. Renaming a Java field therefore leaves the XML
 * unchanged, but changing an element name breaks files written before. The empty propOrder lets
 * the child elements of the root appear in any order. Each table is a static nested class so JAXB
 * can create it without an SKLMDB instance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {
    // Marker for Row fields that together identify one row; a Row may mark several fields, such as
    // a UUID together with INDEX_ID. It applies to fields only and has no members. It is kept at
    // run time so reflection can find it; with CLASS or SOURCE retention a reflective lookup would
    // find nothing. JAXB ignores annotations it does not know, so this marker never changes the
    // XML.
    @Target({ ElementType.FIELD })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrimaryKey{}
    
   
    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    public static class KMTKMIPATTRCRYPTOPARAMS {

        // This is one table, holding zero or more Row elements. After unmarshalling a table with
        // no Row children, the field stays null until getRow is called. A null list and an empty
        // list both marshal to no Row elements.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRCRYPTOPARAMS.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRCRYPTOPARAMS.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRCRYPTOPARAMS.Row> getRow() {
            // The list is created on first use, so callers never receive null. An empty table
            // yields an empty list.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRCRYPTOPARAMS.Row>();
            }
            // Every caller shares this one instance. Edits made through it change what the next
            // marshal writes.
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="BLOCK_CIPHER_MODE" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="1" minOccurs="1"/>
         *         &lt;element name="PADDING_METHOD" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="1" minOccurs="1"/>
         *         &lt;element name="HASHING_ALGORITHM" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="1" minOccurs="1"/>
         *         &lt;element name="ROLE_TYPE" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="1" minOccurs="1"/>
         *         &lt;element name="MANAGED_OBJECT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="CRYPTOGRAPHIC_ALGORITHM" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="RANDOM_IV" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="SALT_LENGTH" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="P_SOURCE" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="MASK_GENERATOR" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="MASK_GENERATOR_HASHING_ALGO" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="TAG_LENGTH" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "blockciphermode",
            "paddingmethod",
            "hashingalgorithm",
            "roletype",
            "managedobjectuuid",
            "indexid",
            "cryptographicalgorithm",
            "randomiv",
            "saltlength",
            "psource",
            "maskgenerator",
            "maskgeneratorhashingalgo",
            "taglength",
            "lastupdatetimestamp"
        })
        public static class Row {

            // This element must appear, but it may carry xsi:nil. A null value marshals as an
            // element with xsi:nil="true" instead of being left out, and unmarshals back to null.
            // The Integer wrapper is what makes that null possible. Callers that unbox the getter
            // result to int get a NullPointerException on a nil row.
            @XmlElement(name = "BLOCK_CIPHER_MODE", required = true, type = Integer.class, nillable = true)
            protected Integer blockciphermode;
            // The same nil rules apply as for BLOCK_CIPHER_MODE: the value may be null after
            // unmarshalling.
            @XmlElement(name = "PADDING_METHOD", required = true, type = Integer.class, nillable = true)
            protected Integer paddingmethod;
            // The same nil rules apply as for BLOCK_CIPHER_MODE.
            @XmlElement(name = "HASHING_ALGORITHM", required = true, type = Integer.class, nillable = true)
            protected Integer hashingalgorithm;
            // The same nil rules apply as for BLOCK_CIPHER_MODE.
            @XmlElement(name = "ROLE_TYPE", required = true, type = Integer.class, nillable = true)
            protected Integer roletype;
            // MANAGED_OBJECT_UUID and INDEX_ID are the two fields marked as key for this table.
            // This element is required but not nillable. A null value is left out on marshal
            // rather than written as nil, and the marshaller reports nothing unless a schema is
            // set for validation.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            // INDEX_ID is a primitive short, so when the element is missing the field stays 0. A
            // missing key part cannot be told apart from a real 0. The range is -32768 to 32767.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            // The primitive int and short fields from here through TAG_LENGTH are never null and
            // are always marshalled. An absent element reads back as 0, the same as an explicit 0.
            @XmlElement(name = "CRYPTOGRAPHIC_ALGORITHM")
            protected int cryptographicalgorithm;
            // RANDOM_IV is a short. It is 0 when the element is absent and is limited to -32768 to
            // 32767.
            @XmlElement(name = "RANDOM_IV")
            protected short randomiv;
            @XmlElement(name = "SALT_LENGTH")
            protected int saltlength;
            // P_SOURCE is required but not nillable. A null value is left out of the output rather
            // than written as nil.
            @XmlElement(name = "P_SOURCE", required = true)
            protected String psource;
            @XmlElement(name = "MASK_GENERATOR")
            protected int maskgenerator;
            @XmlElement(name = "MASK_GENERATOR_HASHING_ALGO")
            protected int maskgeneratorhashingalgo;
            @XmlElement(name = "TAG_LENGTH")
            protected int taglength;
            // This field is written in xs:dateTime lexical form. It is required but not nillable,
            // so a null value is omitted.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the blockciphermode property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getBLOCKCIPHERMODE() {
                // Returns null when the element was nil in the input or when no value has been
                // set.
                return blockciphermode;
            }

            /**
             * Sets the value of the blockciphermode property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setBLOCKCIPHERMODE(Integer value) {
                // Passing null makes the next marshal write this element with xsi:nil="true".
                this.blockciphermode = value;
            }

            /**
             * Gets the value of the paddingmethod property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getPADDINGMETHOD() {
                // Returns null when PADDING_METHOD was nil; unboxing that null to int throws a
                // NullPointerException.
                return paddingmethod;
            }

            /**
             * Sets the value of the paddingmethod property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setPADDINGMETHOD(Integer value) {
                this.paddingmethod = value;
            }

            /**
             * Gets the value of the hashingalgorithm property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getHASHINGALGORITHM() {
                // Returns null when HASHING_ALGORITHM was nil; unboxing that null to int throws a
                // NullPointerException.
                return hashingalgorithm;
            }

            /**
             * Sets the value of the hashingalgorithm property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setHASHINGALGORITHM(Integer value) {
                this.hashingalgorithm = value;
            }

            /**
             * Gets the value of the roletype property.
             * 
             * @return
             *     possible object is
             *     {@link Integer }
             *     
             */
            public Integer getROLETYPE() {
                // Returns null when ROLE_TYPE was nil; unboxing that null to int throws a
                // NullPointerException.
                return roletype;
            }

            /**
             * Sets the value of the roletype property.
             * 
             * @param value
             *     allowed object is
             *     {@link Integer }
             *     
             */
            public void setROLETYPE(Integer value) {
                this.roletype = value;
            }

            /**
             * Gets the value of the managedobjectuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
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
                // A caller holding an int must cast. Values outside the short range wrap silently;
                // for example, (short) 40000 becomes -25536.
                this.indexid = value;
            }

            /**
             * Gets the value of the cryptographicalgorithm property.
             * 
             */
            public int getCRYPTOGRAPHICALGORITHM() {
                return cryptographicalgorithm;
            }

            /**
             * Sets the value of the cryptographicalgorithm property.
             * 
             */
            public void setCRYPTOGRAPHICALGORITHM(int value) {
                this.cryptographicalgorithm = value;
            }

            /**
             * Gets the value of the randomiv property.
             * 
             */
            public short getRANDOMIV() {
                return randomiv;
            }

            /**
             * Sets the value of the randomiv property.
             * 
             */
            public void setRANDOMIV(short value) {
                this.randomiv = value;
            }

            /**
             * Gets the value of the saltlength property.
             * 
             */
            public int getSALTLENGTH() {
                return saltlength;
            }

            /**
             * Sets the value of the saltlength property.
             * 
             */
            public void setSALTLENGTH(int value) {
                this.saltlength = value;
            }

            /**
             * Gets the value of the psource property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPSOURCE() {
                return psource;
            }

            /**
             * Sets the value of the psource property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPSOURCE(String value) {
                this.psource = value;
            }

            /**
             * Gets the value of the maskgenerator property.
             * 
             */
            public int getMASKGENERATOR() {
                return maskgenerator;
            }

            /**
             * Sets the value of the maskgenerator property.
             * 
             */
            public void setMASKGENERATOR(int value) {
                this.maskgenerator = value;
            }

            /**
             * Gets the value of the maskgeneratorhashingalgo property.
             * 
             */
            public int getMASKGENERATORHASHINGALGO() {
                return maskgeneratorhashingalgo;
            }

            /**
             * Sets the value of the maskgeneratorhashingalgo property.
             * 
             */
            public void setMASKGENERATORHASHINGALGO(int value) {
                this.maskgeneratorhashingalgo = value;
            }

            /**
             * Gets the value of the taglength property.
             * 
             */
            public int getTAGLENGTH() {
                return taglength;
            }

            /**
             * Sets the value of the taglength property.
             * 
             */
            public void setTAGLENGTH(int value) {
                this.taglength = value;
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
                // The calendar is stored by reference, not copied. Changing the passed object
                // afterwards changes this row's timestamp as well.
                this.lastupdatetimestamp = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    public static class KMTKMIPATTRCERTSUBJECT {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRCERTSUBJECT.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRCERTSUBJECT.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRCERTSUBJECT.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRCERTSUBJECT.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="CERT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ALTERNATIVE_NAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "certuuid",
            "alternativename",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // CERT_UUID and INDEX_ID together are the marked key of this table.
            @XmlElement(name = "CERT_UUID", required = true)
            @PrimaryKey
            protected String certuuid;
            // ALTERNATIVE_NAME is nillable here. In KMTKMIPATTRALTERNATIVENAME.Row the same
            // element name is required and not nillable, so a null there is omitted instead of
            // written as nil.
            @XmlElement(name = "ALTERNATIVE_NAME", required = true, nillable = true)
            protected String alternativename;
            // This is a primitive short, so a missing element reads as 0.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the certuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCERTUUID() {
                return certuuid;
            }

            /**
             * Sets the value of the certuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCERTUUID(String value) {
                this.certuuid = value;
            }

            /**
             * Gets the value of the alternativename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALTERNATIVENAME() {
                // Returns null both for an xsi:nil element and for an element that was absent.
                return alternativename;
            }

            /**
             * Sets the value of the alternativename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALTERNATIVENAME(String value) {
                this.alternativename = value;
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


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    public static class KMTKMIPATTRCERTISSUER {

        // This is one table, holding zero or more Row elements. Its layout matches
        // KMTKMIPATTRCERTSUBJECT, but it is bound as a separate type.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRCERTISSUER.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRCERTISSUER.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRCERTISSUER.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRCERTISSUER.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="CERT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ALTERNATIVE_NAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "certuuid",
            "alternativename",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // CERT_UUID and INDEX_ID are the marked key, exactly as in KMTKMIPATTRCERTSUBJECT. The
            // two Row classes are distinct types despite their identical fields. A subject row
            // cannot be added to this table's list without copying it field by field.
            @XmlElement(name = "CERT_UUID", required = true)
            @PrimaryKey
            protected String certuuid;
            // This follows the same rule as the subject table: null is written as an xsi:nil
            // element.
            @XmlElement(name = "ALTERNATIVE_NAME", required = true, nillable = true)
            protected String alternativename;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the certuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCERTUUID() {
                return certuuid;
            }

            /**
             * Sets the value of the certuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCERTUUID(String value) {
                this.certuuid = value;
            }

            /**
             * Gets the value of the alternativename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALTERNATIVENAME() {
                // Returns null both for an xsi:nil element and for an element that was absent.
                return alternativename;
            }

            /**
             * Sets the value of the alternativename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALTERNATIVENAME(String value) {
                this.alternativename = value;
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


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    public static class KMTKMIPATTRAPPINFO {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRAPPINFO.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRAPPINFO.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRAPPINFO.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRAPPINFO.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="MANAGED_OBJECT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="APP_NAMESPACE" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="APP_INFO" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "appnamespace",
            "appinfo",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // MANAGED_OBJECT_UUID and INDEX_ID together are the marked key of this table.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            // APP_NAMESPACE and APP_INFO are required but not nillable, so a null value is omitted
            // on marshal.
            @XmlElement(name = "APP_NAMESPACE", required = true)
            protected String appnamespace;
            @XmlElement(name = "APP_INFO", required = true)
            protected String appinfo;
            // This is a primitive short, so a missing element reads as 0.
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the appnamespace property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAPPNAMESPACE() {
                return appnamespace;
            }

            /**
             * Sets the value of the appnamespace property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAPPNAMESPACE(String value) {
                this.appnamespace = value;
            }

            /**
             * Gets the value of the appinfo property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getAPPINFO() {
                return appinfo;
            }

            /**
             * Sets the value of the appinfo property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setAPPINFO(String value) {
                this.appinfo = value;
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


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    public static class KMTKMIPATTRALTERNATIVENAME {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKMIPATTRALTERNATIVENAME.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKMIPATTRALTERNATIVENAME.Row }
         * 
         * 
         */
        public List<KMTKMIPATTRALTERNATIVENAME.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKMIPATTRALTERNATIVENAME.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="MANAGED_OBJECT_UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ALTERNATIVE_NAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="TYPE" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="INDEX_ID" type="{http://www.w3.org/2001/XMLSchema}short"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "alternativename",
            "type",
            "indexid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // MANAGED_OBJECT_UUID and INDEX_ID together are the marked key. TYPE is not part of
            // the key.
            @XmlElement(name = "MANAGED_OBJECT_UUID", required = true)
            @PrimaryKey
            protected String managedobjectuuid;
            @XmlElement(name = "ALTERNATIVE_NAME", required = true)
            protected String alternativename;
            // TYPE is a primitive short. It is 0 when the element is absent and is always written
            // on marshal.
            @XmlElement(name = "TYPE")
            protected short type;
            @XmlElement(name = "INDEX_ID")
            @PrimaryKey
            protected short indexid;
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the managedobjectuuid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMANAGEDOBJECTUUID() {
                return managedobjectuuid;
            }

            /**
             * Sets the value of the managedobjectuuid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMANAGEDOBJECTUUID(String value) {
                this.managedobjectuuid = value;
            }

            /**
             * Gets the value of the alternativename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALTERNATIVENAME() {
                return alternativename;
            }

            /**
             * Sets the value of the alternativename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALTERNATIVENAME(String value) {
                this.alternativename = value;
            }

            /**
             * Gets the value of the type property.
             * 
             */
            public short getTYPE() {
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             */
            public void setTYPE(short value) {
                this.type = value;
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


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    public static class KMTKEYSTRRN {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKEYSTRRN.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYSTRRN.Row }
         * 
         * 
         */
        public List<KMTKEYSTRRN.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKEYSTRRN.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTOREID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ALIAS" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYPASSWORD" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="DEVICE_TYPE_ID" type="{http://www.w3.org/2001/XMLSchema}short" default="0" />
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "keystoreid",
            "alias",
            "keypassword",
            "devicetypeid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID, KEYSTOREID and ALIAS together are the marked key of this table. All three are
            // required and not nillable, so a null in any of them is dropped from the output
            // rather than written as nil.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "KEYSTOREID", required = true)
            @PrimaryKey
            protected String keystoreid;
            @XmlElement(name = "ALIAS", required = true)
            @PrimaryKey
            protected String alias;
            // KEYPASSWORD is nillable, unlike the three key fields above it. For this field, an
            // xsi:nil element and an absent element both unmarshal to null, and null always
            // marshals back as nil.
            @XmlElement(name = "KEYPASSWORD", required = true, nillable = true)
            protected String keypassword;
            // A missing DEVICE_TYPE_ID and an empty one both end up as 0. The defaultValue covers
            // an element that is present but empty. The primitive's initial value covers an
            // element that is missing. Changing the default to a nonzero number would affect only
            // the empty case, not the missing one.
            @XmlElement(name = "DEVICE_TYPE_ID", defaultValue = "0")
            protected short devicetypeid;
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
             * Gets the value of the keystoreid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTOREID() {
                return keystoreid;
            }

            /**
             * Sets the value of the keystoreid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTOREID(String value) {
                this.keystoreid = value;
            }

            /**
             * Gets the value of the alias property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getALIAS() {
                return alias;
            }

            /**
             * Sets the value of the alias property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setALIAS(String value) {
                this.alias = value;
            }

            /**
             * Gets the value of the keypassword property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYPASSWORD() {
                // Returns null both for an xsi:nil element and for an element that was absent.
                return keypassword;
            }

            /**
             * Sets the value of the keypassword property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYPASSWORD(String value) {
                this.keypassword = value;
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
                // A caller holding an int must cast, and values outside -32768 to 32767 wrap on
                // the cast.
                this.devicetypeid = value;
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


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    public static class KMTKEYSTR {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKEYSTR.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYSTR.Row }
         * 
         * 
         */
        public List<KMTKEYSTR.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKEYSTR.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTORELOCATION" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTOREPWD" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTORETYPE" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="KEYSTORENAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="USERID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="VERSION" type="{http://www.w3.org/2001/XMLSchema}int"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "keystorelocation",
            "keystorepwd",
            "keystoretype",
            "keystorename",
            "userid",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID alone is the marked key of this table.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            // KEYSTORELOCATION and KEYSTORENAME are required but not nillable, so a null value is
            // omitted. KEYSTOREPWD, KEYSTORETYPE and USERID are nillable, so a null value is
            // written as xsi:nil.
            @XmlElement(name = "KEYSTORELOCATION", required = true)
            protected String keystorelocation;
            // For this field, an xsi:nil element and an absent element both unmarshal to null.
            @XmlElement(name = "KEYSTOREPWD", required = true, nillable = true)
            protected String keystorepwd;
            @XmlElement(name = "KEYSTORETYPE", required = true, nillable = true)
            protected String keystoretype;
            @XmlElement(name = "KEYSTORENAME", required = true)
            protected String keystorename;
            // This field is nillable like KEYSTOREPWD; null is written as xsi:nil.
            @XmlElement(name = "USERID", required = true, nillable = true)
            protected String userid;
            // VERSION is a primitive int. It is 0 when the element is absent and is always written
            // on marshal.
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
             * Gets the value of the keystorelocation property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORELOCATION() {
                return keystorelocation;
            }

            /**
             * Sets the value of the keystorelocation property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORELOCATION(String value) {
                this.keystorelocation = value;
            }

            /**
             * Gets the value of the keystorepwd property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTOREPWD() {
                // Returns null both for an xsi:nil element and for an element that was absent.
                return keystorepwd;
            }

            /**
             * Sets the value of the keystorepwd property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTOREPWD(String value) {
                this.keystorepwd = value;
            }

            /**
             * Gets the value of the keystoretype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORETYPE() {
                return keystoretype;
            }

            /**
             * Sets the value of the keystoretype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORETYPE(String value) {
                this.keystoretype = value;
            }

            /**
             * Gets the value of the keystorename property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKEYSTORENAME() {
                return keystorename;
            }

            /**
             * Sets the value of the keystorename property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKEYSTORENAME(String value) {
                this.keystorename = value;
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


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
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
    public static class KMTKEYPOLICYRN {

        // This is one table, holding zero or more Row elements. The list stays null until getRow
        // is called or a Row is unmarshalled.
        @XmlElement(name = "Row")
        protected List<KMTKEYPOLICYRN.Row> row;

        /**
         * Gets the value of the row property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the row property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRow().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link KMTKEYPOLICYRN.Row }
         * 
         * 
         */
        public List<KMTKEYPOLICYRN.Row> getRow() {
            // The list is created on first use so callers never receive null.
            if (row == null) {
                row = new ArrayList<KMTKEYPOLICYRN.Row>();
            }
            return this.row;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="POLICYID" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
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
            "policyid",
            "lastupdatetimestamp"
        })
        public static class Row {

            // UUID and POLICYID together are the marked key of this table. Both are required but
            // not nillable, so a null in either is omitted on marshal.
            @XmlElement(name = "UUID", required = true)
            @PrimaryKey
            protected String uuid;
            @XmlElement(name = "POLICYID", required = true)
            @PrimaryKey
            protected String policyid;
            // This field is written in xs:dateTime lexical form, and a null value is omitted. The
            // setter stores the passed calendar by reference.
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
             * Gets the value of the policyid property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getPOLICYID() {
                return policyid;
            }

            /**
             * Sets the value of the policyid property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setPOLICYID(String value) {
                this.policyid = value;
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

}
