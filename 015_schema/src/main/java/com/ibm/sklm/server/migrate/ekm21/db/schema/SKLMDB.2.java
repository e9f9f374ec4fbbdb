package com.ibm.sklm.server.migrate.ekm21.db.schema;
import java.util.ArrayList;
import java.util.List;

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

    // required=true only shapes the schema. Without a schema set on the unmarshaller, a missing
    // table element leaves its field null and raises no error, so every table field in this class
    // may be null after reading.
    @XmlElement(name = "KMT_MACHINE_DEVICE", required = true)
    protected KMTMACHINEDEVICE kmtmachinedevice;
    @XmlElement(name = "KMT_METADATA", required = true)
    protected KMTMETADATA kmtmetadata;
    @XmlElement(name = "KMT_NOTIFICATIONS", required = true)
    protected KMTNOTIFICATIONS kmtnotifications;
    @XmlElement(name = "KMT_NOTIFICATION_POLICY", required = true)
    protected KMTNOTIFICATIONPOLICY kmtnotificationpolicy;
    @XmlElement(name = "KMT_POLICY", required = true)
    protected KMTPOLICY kmtpolicy;
    @XmlElement(name = "KMT_SCH_LMGR", required = true)
    protected KMTSCHLMGR kmtschlmgr;
    @XmlElement(name = "KMT_SCH_LMPR", required = true)
    protected KMTSCHLMPR kmtschlmpr;
    @XmlElement(name = "KMT_SCH_TASK", required = true)
    protected KMTSCHTASK kmtschtask;
    @XmlElement(name = "KMT_SCH_TREG", required = true)
    protected KMTSCHTREG kmtschtreg;
    @XmlElement(name = "KMT_TEMPL", required = true)
    protected KMTTEMPL kmttempl;
    @XmlElement(name = "KMT_KMIP_CLIENT_ENCRYPT_DECRYPT", required = true)
    protected KMTKMIPCLIENTENCRYPTDECRYPT kmtkmipclientencryptdecrypt;
    @XmlElement(name = "KMT_KEY_GROUPS", required = true)
    protected KMTKEYGROUPS kmtkeygroups;
    @XmlElement(name = "KMT_KEY_GROUP_MEMBERS", required = true)
    protected KMTKEYGROUPMEMBERS kmtkeygroupmembers;
    @XmlElement(name = "KMT_CFGT_INSTDETAILS", required = true)
    protected KMTCFGTINSTDETAILS kmtcfgtinstdetails;
    @XmlElement(name = "KMT_ALIAS_HANDLE", required = true)
    protected KMTALIASHANDLE kmtaliashandle;
    @XmlElement(name = "KMT_EXPORT_KEYGROUP_SUMMARY", required = true)
    protected KMTEXPORTKEYGROUPSUMMARY kmtexportkeygroupsummary;
    @XmlElement(name = "KMT_MM_INSTANCE", required = true)
    protected KMTMMINSTANCE kmtmminstance;
    @XmlElement(name = "KMT_MM_INSTANCE_STATUS", required = true)
    protected KMTMMINSTANCESTATUS kmtmminstancestatus;
    @XmlElement(name = "KMT_MM_AGENT_TRUSTSTORE", required = true)
    protected KMTMMAGENTTRUSTSTORE kmtmmagenttruststore;
    @XmlElement(name = "KMT_KMIP_WRAPDATA", required = true)
    protected KMTKMIPWRAPDATA kmtkmipwrapdata;
    @XmlElement(name = "KMT_CHANGESET_TRACK", required = true)
    protected KMTCHANGESETTRACK kmtchangesettrack;
    @XmlElement(name = "KMT_KMIP_ATTR_HSMATTRIBUTES", required = true)
    protected KMTKMIPATTRHSMATTRIBUTES kmtkmipattrhsmattributes;
    @XmlElement(name = "KMT_DEVICE_TYPE_MASTER_KEY", required = true)
    protected KMTDEVICETYPEMASTERKEY kmtdevicetypemasterkey;
    @XmlElement(name = "KMT_MASTER_KEY_MGMT", required = true)
    protected KMTMASTERKEYMGMT kmtmasterkeymgmt;
    @XmlElement(name = "KMT_CLIENT_POLICY", required = true)
    protected KMTCLIENTPOLICY kmtclientpolicy;
    @XmlElement(name = "KMT_CLIENT_USERS", required = true)
    protected KMTCLIENTUSERS kmtclientusers;

    public void setKMTMACHINEDEVICE(final KMTMACHINEDEVICE value) {
        // Replaces the whole KMT_MACHINE_DEVICE table object; existing rows are not merged with
        // the new ones.
        kmtmachinedevice = value;
    }

    /**
     * Gets the value of the kmtmetadata property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMETADATA }
     */
    public KMTMETADATA getKMTMETADATA() {
        // Returns the field as unmarshalled or as last set. It is null when the KMT_METADATA
        // element was absent or the setter was given null, and the same holds for every table
        // getter in this class.
        return kmtmetadata;
    }

    /**
     * Sets the value of the kmtmetadata property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMETADATA }
     */
    public void setKMTMETADATA(final KMTMETADATA value) {
        // Passing null makes the marshaller leave KMT_METADATA out of the output despite
        // required=true, because the element is not nillable. The same applies to every table
        // setter here.
        kmtmetadata = value;
    }

    /**
     * Gets the value of the kmtnotifications property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTNOTIFICATIONS }
     */
    public KMTNOTIFICATIONS getKMTNOTIFICATIONS() {
        return kmtnotifications;
    }

    /**
     * Sets the value of the kmtnotifications property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTNOTIFICATIONS }
     */
    public void setKMTNOTIFICATIONS(final KMTNOTIFICATIONS value) {
        kmtnotifications = value;
    }

    /**
     * Gets the value of the kmtnotificationpolicy property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTNOTIFICATIONPOLICY }
     */
    public KMTNOTIFICATIONPOLICY getKMTNOTIFICATIONPOLICY() {
        return kmtnotificationpolicy;
    }

    /**
     * Sets the value of the kmtnotificationpolicy property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTNOTIFICATIONPOLICY }
     */
    public void setKMTNOTIFICATIONPOLICY(final KMTNOTIFICATIONPOLICY value) {
        kmtnotificationpolicy = value;
    }

    /**
     * Gets the value of the kmtpolicy property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTPOLICY }
     */
    public KMTPOLICY getKMTPOLICY() {
        return kmtpolicy;
    }

    /**
     * Sets the value of the kmtpolicy property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTPOLICY }
     */
    public void setKMTPOLICY(final KMTPOLICY value) {
        kmtpolicy = value;
    }

    /**
     * Gets the value of the kmtschlmgr property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTSCHLMGR }
     */
    public KMTSCHLMGR getKMTSCHLMGR() {
        return kmtschlmgr;
    }

    /**
     * Sets the value of the kmtschlmgr property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTSCHLMGR }
     */
    public void setKMTSCHLMGR(final KMTSCHLMGR value) {
        kmtschlmgr = value;
    }

    /**
     * Gets the value of the kmtschlmpr property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTSCHLMPR }
     */
    public KMTSCHLMPR getKMTSCHLMPR() {
        return kmtschlmpr;
    }

    /**
     * Sets the value of the kmtschlmpr property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTSCHLMPR }
     */
    public void setKMTSCHLMPR(final KMTSCHLMPR value) {
        kmtschlmpr = value;
    }

    /**
     * Gets the value of the kmtschtask property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTSCHTASK }
     */
    public KMTSCHTASK getKMTSCHTASK() {
        return kmtschtask;
    }

    /**
     * Sets the value of the kmtschtask property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTSCHTASK }
     */
    public void setKMTSCHTASK(final KMTSCHTASK value) {
        kmtschtask = value;
    }

    /**
     * Gets the value of the kmtschtreg property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTSCHTREG }
     */
    public KMTSCHTREG getKMTSCHTREG() {
        return kmtschtreg;
    }

    /**
     * Sets the value of the kmtschtreg property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTSCHTREG }
     */
    public void setKMTSCHTREG(final KMTSCHTREG value) {
        kmtschtreg = value;
    }

    /**
     * Gets the value of the kmttempl property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTTEMPL }
     */
    public KMTTEMPL getKMTTEMPL() {
        return kmttempl;
    }

    /**
     * Sets the value of the kmttempl property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTTEMPL }
     */
    public void setKMTTEMPL(final KMTTEMPL value) {
        kmttempl = value;
    }

    /**
     * Gets the value of the kmtkmipclientencryptdecrypt property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT }
     */
    public KMTKMIPCLIENTENCRYPTDECRYPT getKMTKMIPCLIENTENCRYPTDECRYPT() {
        return kmtkmipclientencryptdecrypt;
    }

    /**
     * Sets the value of the kmtkmipclientencryptdecrypt property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKMIPCLIENTENCRYPTDECRYPT }
     */
    public void setKMTKMIPCLIENTENCRYPTDECRYPT(final KMTKMIPCLIENTENCRYPTDECRYPT value) {
        kmtkmipclientencryptdecrypt = value;
    }

    /**
     * Gets the value of the kmtkeygroups property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKEYGROUPS }
     */
    public KMTKEYGROUPS getKMTKEYGROUPS() {
        return kmtkeygroups;
    }

    /**
     * Sets the value of the kmtkeygroups property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKEYGROUPS }
     */
    public void setKMTKEYGROUPS(final KMTKEYGROUPS value) {
        kmtkeygroups = value;
    }

    /**
     * Gets the value of the kmtkeygroupmembers property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKEYGROUPMEMBERS }
     */
    public KMTKEYGROUPMEMBERS getKMTKEYGROUPMEMBERS() {
        return kmtkeygroupmembers;
    }

    /**
     * Sets the value of the kmtkeygroupmembers property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKEYGROUPMEMBERS }
     */
    public void setKMTKEYGROUPMEMBERS(final KMTKEYGROUPMEMBERS value) {
        kmtkeygroupmembers = value;
    }

    /**
     * Gets the value of the kmtcfgtinstdetails property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCFGTINSTDETAILS }
     */
    public KMTCFGTINSTDETAILS getKMTCFGTINSTDETAILS() {
        return kmtcfgtinstdetails;
    }

    /**
     * Sets the value of the kmtcfgtinstdetails property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCFGTINSTDETAILS }
     */
    public void setKMTCFGTINSTDETAILS(final KMTCFGTINSTDETAILS value) {
        kmtcfgtinstdetails = value;
    }

    /**
     * Gets the value of the kmtaliashandle property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTALIASHANDLE }
     */
    public KMTALIASHANDLE getKMTALIASHANDLE() {
        return kmtaliashandle;
    }

    /**
     * Sets the value of the kmtaliashandle property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTALIASHANDLE }
     */
    public void setKMTALIASHANDLE(final KMTALIASHANDLE value) {
        kmtaliashandle = value;
    }

    /**
     * Gets the value of the kmtexportkeygroupsummary property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTEXPORTKEYGROUPSUMMARY }
     */
    public KMTEXPORTKEYGROUPSUMMARY getKMTEXPORTKEYGROUPSUMMARY() {
        return kmtexportkeygroupsummary;
    }

    /**
     * Sets the value of the kmtexportkeygroupsummary property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTEXPORTKEYGROUPSUMMARY }
     */
    public void setKMTEXPORTKEYGROUPSUMMARY(final KMTEXPORTKEYGROUPSUMMARY value) {
        kmtexportkeygroupsummary = value;
    }

    /**
     * Gets the value of the kmtmminstance property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMMINSTANCE }
     */
    public KMTMMINSTANCE getKMTMMINSTANCE() {
        return kmtmminstance;
    }

    /**
     * Sets the value of the kmtmminstance property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMMINSTANCE }
     */
    public void setKMTMMINSTANCE(final KMTMMINSTANCE value) {
        kmtmminstance = value;
    }

    /**
     * Gets the value of the kmtmminstancestatus property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMMINSTANCESTATUS }
     */
    public KMTMMINSTANCESTATUS getKMTMMINSTANCESTATUS() {
        return kmtmminstancestatus;
    }

    /**
     * Sets the value of the kmtmminstancestatus property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMMINSTANCESTATUS }
     */
    public void setKMTMMINSTANCESTATUS(final KMTMMINSTANCESTATUS value) {
        kmtmminstancestatus = value;
    }

    /**
     * Gets the value of the kmtmmagenttruststore property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMMAGENTTRUSTSTORE }
     */
    public KMTMMAGENTTRUSTSTORE getKMTMMAGENTTRUSTSTORE() {
        return kmtmmagenttruststore;
    }

    /**
     * Sets the value of the kmtmmagenttruststore property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMMAGENTTRUSTSTORE }
     */
    public void setKMTMMAGENTTRUSTSTORE(final KMTMMAGENTTRUSTSTORE value) {
        kmtmmagenttruststore = value;
    }

    /**
     * Gets the value of the kmtkmipwrapdata property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKMIPWRAPDATA }
     */
    public KMTKMIPWRAPDATA getKMTKMIPWRAPDATA() {
        return kmtkmipwrapdata;
    }

    /**
     * Sets the value of the kmtkmipwrapdata property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKMIPWRAPDATA }
     */
    public void setKMTKMIPWRAPDATA(final KMTKMIPWRAPDATA value) {
        kmtkmipwrapdata = value;
    }

    /**
     * Gets the value of the kmtchangesettrack property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCHANGESETTRACK }
     */
    public KMTCHANGESETTRACK getKMTCHANGESETTRACK() {
        return kmtchangesettrack;
    }

    /**
     * Sets the value of the kmtchangesettrack property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCHANGESETTRACK }
     */
    public void setKMTCHANGESETTRACK(final KMTCHANGESETTRACK value) {
        kmtchangesettrack = value;
    }

    /**
     * Gets the value of the kmtkmipattrhsmattributes property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTKMIPATTRHSMATTRIBUTES }
     */
    public KMTKMIPATTRHSMATTRIBUTES getKMTKMIPATTRHSMATTRIBUTES() {
        return kmtkmipattrhsmattributes;
    }

    /**
     * Sets the value of the kmtkmipattrhsmattributes property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTKMIPATTRHSMATTRIBUTES }
     */
    public void setKMTKMIPATTRHSMATTRIBUTES(final KMTKMIPATTRHSMATTRIBUTES value) {
        kmtkmipattrhsmattributes = value;
    }

    /**
     * Gets the value of the kmtdevicetypemasterkey property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTDEVICETYPEMASTERKEY }
     */
    public KMTDEVICETYPEMASTERKEY getKMTDEVICETYPEMASTERKEY() {
        return kmtdevicetypemasterkey;
    }

    /**
     * Sets the value of the kmtdevicetypemasterkey property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTDEVICETYPEMASTERKEY }
     */
    public void setKMTDEVICETYPEMASTERKEY(final KMTDEVICETYPEMASTERKEY value) {
        kmtdevicetypemasterkey = value;
    }

    /**
     * Gets the value of the kmtmasterkeymgmt property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTMASTERKEYMGMT }
     */
    public KMTMASTERKEYMGMT getKMTMASTERKEYMGMT() {
        return kmtmasterkeymgmt;
    }

    /**
     * Sets the value of the kmtmasterkeymgmt property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTMASTERKEYMGMT }
     */
    public void setKMTMASTERKEYMGMT(final KMTMASTERKEYMGMT value) {
        kmtmasterkeymgmt = value;
    }

    /**
     * Gets the value of the kmtclientpolicy property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCLIENTPOLICY }
     */
    public KMTCLIENTPOLICY getKMTCLIENTPOLICY() {
        return kmtclientpolicy;
    }

    /**
     * Sets the value of the kmtclientpolicy property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCLIENTPOLICY }
     */
    public void setKMTCLIENTPOLICY(final KMTCLIENTPOLICY value) {
        kmtclientpolicy = value;
    }

    /**
     * Gets the value of the kmtclientpolicyaccess property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCLIENTPOLICYACCESS }
     */
    public KMTCLIENTPOLICYACCESS getKMTCLIENTPOLICYACCESS() {
        return kmtclientpolicyaccess;
    }

    /**
     * Sets the value of the kmtclientpolicyaccess property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCLIENTPOLICYACCESS }
     */
    public void setKMTCLIENTPOLICYACCESS(final KMTCLIENTPOLICYACCESS value) {
        kmtclientpolicyaccess = value;
    }

    /**
     * Gets the value of the kmtclientusers property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTCLIENTUSERS }
     */
    public KMTCLIENTUSERS getKMTCLIENTUSERS() {
        return kmtclientusers;
    }

    /**
     * Sets the value of the kmtclientusers property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTCLIENTUSERS }
     */
    public void setKMTCLIENTUSERS(final KMTCLIENTUSERS value) {
        kmtclientusers = value;
    }

    /**
     * Gets the value of the kmtapprole property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTAPPROLE }
     */
    public KMTAPPROLE getKMTAPPROLE() {
        return kmtapprole;
    }

    /**
     * Sets the value of the kmtapprole property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTAPPROLE }
     */
    public void setKMTAPPROLE(final KMTAPPROLE value) {
        kmtapprole = value;
    }

    /**
     * Gets the value of the kmtappusergroup property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTAPPUSERGROUP }
     */
    public KMTAPPUSERGROUP getKMTAPPUSERGROUP() {
        return kmtappusergroup;
    }

    /**
     * Sets the value of the kmtappusergroup property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTAPPUSERGROUP }
     */
    public void setKMTAPPUSERGROUP(final KMTAPPUSERGROUP value) {
        kmtappusergroup = value;
    }

    /**
     * Gets the value of the kmtappusergroupmembers property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTAPPUSERGROUPMEMBERS }
     */
    public KMTAPPUSERGROUPMEMBERS getKMTAPPUSERGROUPMEMBERS() {
        return kmtappusergroupmembers;
    }

    /**
     * Sets the value of the kmtappusergroupmembers property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTAPPUSERGROUPMEMBERS }
     */
    public void setKMTAPPUSERGROUPMEMBERS(final KMTAPPUSERGROUPMEMBERS value) {
        kmtappusergroupmembers = value;
    }

    /**
     * Gets the value of the kmtapprolemembers property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTAPPROLEMEMBERS }
     */
    public KMTAPPROLEMEMBERS getKMTAPPROLEMEMBERS() {
        return kmtapprolemembers;
    }

    /**
     * Sets the value of the kmtapprolemembers property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTAPPROLEMEMBERS }
     */
    public void setKMTAPPROLEMEMBERS(final KMTAPPROLEMEMBERS value) {
        kmtapprolemembers = value;
    }

    /**
     * Gets the value of the kmttimertask property.
     *
     * @return
     *     possible object is
     *     {@link SKLMDB.KMTTIMERTASK }
     */
    public KMTTIMERTASK getKMTTIMERTASK() {
        return kmttimertask;
    }

    /**
     * Sets the value of the kmttimertask property.
     *
     * @param value
     *     allowed object is
     *     {@link SKLMDB.KMTTIMERTASK }
     */
    public void setKMTTIMERTASK(final KMTTIMERTASK value) {
        kmttimertask = value;
    }
    // Holds this table as a sequence of Row elements only. The nested Row here is a separate class
    // from the Row in KMTTIMERTASK, so List<Row> in each table refers to its own row type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTSCHTREG {

        // Stays null until getRow runs or the unmarshaller meets at least one Row element. Rows
        // keep the order in which they appear in the document.
        @XmlElement(name = "Row")
        protected List<Row> row;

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
         * {@link SKLMDB.KMTSCHTREG.Row }
         *
         *
         */
        public List<Row> getRow() {
            // With no Row elements in the input the unmarshaller never assigns the field, so the
            // list is created here on first call. Callers therefore never get null, even for an
            // empty table.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return row;
        }

        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * <complexType>
         *   <complexContent>
         *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       <sequence>
         *         <element name="REGKEY" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         <element name="REGVALUE" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
         *       </sequence>
         *     </restriction>
         *   </complexContent>
         * </complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "regkey",
            "regvalue"
        })
        public static class Row {

            // REGKEY is the @PrimaryKey field of this row type. A null regkey is dropped from the
            // output rather than written as nil, since only REGVALUE is nillable.
            @XmlElement(name = "REGKEY", required = true)
            @PrimaryKey
            protected String regkey;
            // nillable=true keeps the element in the output. A null regvalue is written as
            // <REGVALUE xsi:nil="true"/>, and that same form reads back as null, so null and an
            // empty string stay distinct.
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
            public void setREGKEY(final String value) {
                // No check is made here, so two rows in the list may carry the same REGKEY.
                regkey = value;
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
                // Null for a nil REGVALUE, so callers must handle null even though the element is
                // required.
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
            public void setREGVALUE(final String value) {
                regvalue = value;
            }

        }

    }

    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element ref="{}Row" maxOccurs="unbounded" minOccurs="0"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "row"
    })
    public static class KMTTIMERTASK {

        // Follows the same list rules as KMTSCHTREG.row, but holds KMTTIMERTASK.Row objects, whose
        // columns differ.
        @XmlElement(name = "Row")
        protected List<Row> row;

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
         * {@link SKLMDB.KMTTIMERTASK.Row }
         *
         *
         */
        public List<Row> getRow() {
            // Created here because a table with no Row elements leaves the field unassigned after
            // reading; callers never get null.
            if (row == null) {
                row = new ArrayList<Row>();
            }
            return row;
        }

        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * <complexType>
         *   <complexContent>
         *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       <sequence>
         *         <element name="ID" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="INAME" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         <element name="LOADER" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         <element name="MBITS" type="{http://www.w3.org/2001/XMLSchema}short" minOccurs="0"/>
         *         <element name="NEXTEXEC" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="ORIGSUBMT" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="OWNR" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         <element name="PARTN" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="PREVSCHED" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="PREVSTART" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="PREVSTOP" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         <element name="RESLT" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         <element name="RFAILS" type="{http://www.w3.org/2001/XMLSchema}short" minOccurs="0"/>
         *         <element name="STATES" type="{http://www.w3.org/2001/XMLSchema}short" minOccurs="0"/>
         *         <element name="TASKB" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         <element name="TASKINFO" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         <element name="TRIG" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         <element name="TXTIMEOUT" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
         *         <element name="VERSION" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
         *         <element name="LAST_UPDATE_TIMESTAMP" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *       </sequence>
         *     </restriction>
         *   </complexContent>
         * </complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "id",
            "iname",
            "loader",
            "mbits",
            "nextexec",
            "origsubmt",
            "ownr",
            "partn",
            "prevsched",
            "prevstart",
            "prevstop",
            "reslt",
            "rfails",
            "states",
            "taskb",
            "taskinfo",
            "trig",
            "txtimeout",
            "version",
            "lastupdatetimestamp"
        })
        public static class Row {

            // The marshaller writes elements in propOrder sequence, which follows the schema
            // order. Every name in propOrder must match a field name here, or JAXB rejects the
            // class when the context is created. ID is a primitive long, so a row without ID reads
            // as 0 rather than null.
            @XmlElement(name = "ID", required = true)
            @PrimaryKey
            protected long id;
            // Required strings such as INAME, LOADER and OWNR still read as null when the element
            // is missing, because nothing validates the input against the schema.
            @XmlElement(name = "INAME", required = true)
            protected String iname;
            @XmlElement(name = "LOADER", required = true)
            protected String loader;
            // MBITS is optional in the schema but held in a primitive short. An absent element
            // reads as 0, the same as an explicit 0. Because a primitive has no null, the
            // marshaller always writes it back, so an absent MBITS comes out as <MBITS>0</MBITS>.
            // RFAILS, STATES, TXTIMEOUT and VERSION follow the same rule.
            @XmlElement(name = "MBITS")
            protected short mbits;
            // NEXTEXEC and the other xs:long columns map directly onto Java long, so any value in
            // the signed 64-bit range round-trips unchanged.
            @XmlElement(name = "NEXTEXEC", required = true)
            protected long nextexec;
            @XmlElement(name = "ORIGSUBMT", required = true)
            protected long origsubmt;
            @XmlElement(name = "OWNR", required = true)
            protected String ownr;
            @XmlElement(name = "PARTN", required = true)
            protected long partn;
            @XmlElement(name = "PREVSCHED", required = true)
            protected long prevsched;
            @XmlElement(name = "PREVSTART", required = true)
            protected long prevstart;
            @XmlElement(name = "PREVSTOP", required = true)
            protected long prevstop;
            // byte[] binds to xs:base64Binary. The marshaller encodes the bytes and the
            // unmarshaller decodes them, so the three bytes 1, 2, 3 appear as AQID in the XML. A
            // null array drops the element from the output.
            @XmlElement(name = "RESLT", required = true)
            protected byte[] reslt;
            @XmlElement(name = "RFAILS")
            protected short rfails;
            @XmlElement(name = "STATES")
            protected short states;
            @XmlElement(name = "TASKB", required = true)
            protected byte[] taskb;
            @XmlElement(name = "TASKINFO", required = true)
            protected byte[] taskinfo;
            @XmlElement(name = "TRIG", required = true)
            protected byte[] trig;
            @XmlElement(name = "TXTIMEOUT")
            protected int txtimeout;
            @XmlElement(name = "VERSION")
            protected int version;
            // @XmlSchemaType keeps the value typed as xs:dateTime on output. The calendar keeps
            // whatever time zone the input text carried. With no zone in the text, the timezone
            // field is DatatypeConstants.FIELD_UNDEFINED and no conversion to local time takes
            // place.
            @XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar lastupdatetimestamp;

            /**
             * Gets the value of the id property.
             *
             */
            public long getID() {
                return id;
            }

            /**
             * Sets the value of the id property.
             *
             */
            public void setID(final long value) {
                id = value;
            }

            /**
             * Gets the value of the iname property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getINAME() {
                return iname;
            }

            /**
             * Sets the value of the iname property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setINAME(final String value) {
                iname = value;
            }

            /**
             * Gets the value of the loader property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getLOADER() {
                return loader;
            }

            /**
             * Sets the value of the loader property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setLOADER(final String value) {
                loader = value;
            }

            /**
             * Gets the value of the mbits property.
             *
             */
            public short getMBITS() {
                return mbits;
            }

            /**
             * Sets the value of the mbits property.
             *
             */
            public void setMBITS(final short value) {
                mbits = value;
            }

            /**
             * Gets the value of the nextexec property.
             *
             */
            public long getNEXTEXEC() {
                return nextexec;
            }

            /**
             * Sets the value of the nextexec property.
             *
             */
            public void setNEXTEXEC(final long value) {
                nextexec = value;
            }

            /**
             * Gets the value of the origsubmt property.
             *
             */
            public long getORIGSUBMT() {
                return origsubmt;
            }

            /**
             * Sets the value of the origsubmt property.
             *
             */
            public void setORIGSUBMT(final long value) {
                origsubmt = value;
            }

            /**
             * Gets the value of the ownr property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getOWNR() {
                return ownr;
            }

            /**
             * Sets the value of the ownr property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setOWNR(final String value) {
                ownr = value;
            }

            /**
             * Gets the value of the partn property.
             *
             */
            public long getPARTN() {
                return partn;
            }

            /**
             * Sets the value of the partn property.
             *
             */
            public void setPARTN(final long value) {
                partn = value;
            }

            /**
             * Gets the value of the prevsched property.
             *
             */
            public long getPREVSCHED() {
                return prevsched;
            }

            /**
             * Sets the value of the prevsched property.
             *
             */
            public void setPREVSCHED(final long value) {
                prevsched = value;
            }

            /**
             * Gets the value of the prevstart property.
             *
             */
            public long getPREVSTART() {
                return prevstart;
            }

            /**
             * Sets the value of the prevstart property.
             *
             */
            public void setPREVSTART(final long value) {
                prevstart = value;
            }

            /**
             * Gets the value of the prevstop property.
             *
             */
            public long getPREVSTOP() {
                return prevstop;
            }

            /**
             * Sets the value of the prevstop property.
             *
             */
            public void setPREVSTOP(final long value) {
                prevstop = value;
            }

            /**
             * Gets the value of the reslt property.
             *
             * @return
             *     possible object is
             *     byte[]
             *
             */
            public byte[] getRESLT() {
                // Returns the stored array itself, not a copy, so writing into it changes the row.
                // The TASKB, TASKINFO and TRIG getters behave the same way.
                return reslt;
            }

            /**
             * Sets the value of the reslt property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             *
             */
            public void setRESLT(final byte[] value) {
                // Keeps the caller's array by reference, so later changes to that array show up in
                // this row and in the next marshal.
                reslt = value;
            }

            /**
             * Gets the value of the rfails property.
             *
             */
            public short getRFAILS() {
                return rfails;
            }

            /**
             * Sets the value of the rfails property.
             *
             */
            public void setRFAILS(final short value) {
                rfails = value;
            }

            /**
             * Gets the value of the states property.
             *
             */
            public short getSTATES() {
                return states;
            }

            /**
             * Sets the value of the states property.
             *
             */
            public void setSTATES(final short value) {
                states = value;
            }

            /**
             * Gets the value of the taskb property.
             *
             * @return
             *     possible object is
             *     byte[]
             *
             */
            public byte[] getTASKB() {
                return taskb;
            }

            /**
             * Sets the value of the taskb property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             *
             */
            public void setTASKB(final byte[] value) {
                taskb = value;
            }

            /**
             * Gets the value of the taskinfo property.
             *
             * @return
             *     possible object is
             *     byte[]
             *
             */
            public byte[] getTASKINFO() {
                return taskinfo;
            }

            /**
             * Sets the value of the taskinfo property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             *
             */
            public void setTASKINFO(final byte[] value) {
                taskinfo = value;
            }

            /**
             * Gets the value of the trig property.
             *
             * @return
             *     possible object is
             *     byte[]
             *
             */
            public byte[] getTRIG() {
                return trig;
            }

            /**
             * Sets the value of the trig property.
             *
             * @param value
             *     allowed object is
             *     byte[]
             *
             */
            public void setTRIG(final byte[] value) {
                trig = value;
            }

            /**
             * Gets the value of the txtimeout property.
             *
             */
            public int getTXTIMEOUT() {
                return txtimeout;
            }

            /**
             * Sets the value of the txtimeout property.
             *
             */
            public void setTXTIMEOUT(final int value) {
                txtimeout = value;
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
            public void setVERSION(final int value) {
                version = value;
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
                // Returns the stored XMLGregorianCalendar, which is mutable, so changes made
                // through it alter this row.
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
            public void setLASTUPDATETIMESTAMP(final XMLGregorianCalendar value) {
                // Stores the calendar without copying it, so later changes by the caller alter
                // this row.
                lastupdatetimestamp = value;
            }

        }

    }

}
