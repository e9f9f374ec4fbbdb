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
 * FIELD access binds the fields, not the getters, so the upper-case accessor names have no effect
 * on element names. The empty propOrder removes any required order, so the table elements below
 * may appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {

	// Marks the Row fields that together identify a row. A Row may mark several fields, and then
	// the key is their combination. RUNTIME retention keeps the mark readable by reflection while
	// the program runs. The FIELD target matches the field binding used throughout, so the mark
	// cannot be placed on getters.
	@Target({ ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	@Qualifier
	public @interface PrimaryKey {
	}

	// Every table element is required in the schema, but none is created by default. A new SKLMDB
	// holds null for each table until it is set or read from XML.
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
	@XmlElement(name = "KMT_CLIENT_POLICY_ACCESS", required = true)
	protected KMTCLIENTPOLICYACCESS kmtclientpolicyaccess;
	@XmlElement(name = "KMT_CLIENT_USERS", required = true)
	protected KMTCLIENTUSERS kmtclientusers;
	@XmlElement(name = "KMT_APP_ROLE", required = true)
	protected KMTAPPROLE kmtapprole;
	@XmlElement(name = "KMT_APP_USER_GROUP", required = true)
	protected KMTAPPUSERGROUP kmtappusergroup;
	@XmlElement(name = "KMT_APP_USERGROUP_MEMBERS", required = true)
	protected KMTAPPUSERGROUPMEMBERS kmtappusergroupmembers;
	@XmlElement(name = "KMT_APP_ROLE_MEMBERS", required = true)
	protected KMTAPPROLEMEMBERS kmtapprolemembers;
	@XmlElement(name = "KMT_TIMER_TASK", required = true)
	protected KMTTIMERTASK kmttimertask;

	/**
	 * Obtiene el valor de la propiedad kmtkmipclientencryptdecrypt.
	 * 
	 * @return possible object is {@link KMTKMIPCLIENTENCRYPTDECRYPT }
	 * 
	 */
	public KMTKMIPCLIENTENCRYPTDECRYPT getKMTKMIPCLIENTENCRYPTDECRYPT() {
		// This returns null when the document had no KMT_KMIP_CLIENT_ENCRYPT_DECRYPT element, as
		// do the other table getters. Unlike the Row lists, table fields are not created on
		// access.
		return kmtkmipclientencryptdecrypt;
	}

	/**
	 * Define el valor de la propiedad kmtkmipclientencryptdecrypt.
	 * 
	 * @param value allowed object is {@link KMTKMIPCLIENTENCRYPTDECRYPT }
	 * 
	 */
	public void setKMTKMIPCLIENTENCRYPTDECRYPT(KMTKMIPCLIENTENCRYPTDECRYPT value) {
		this.kmtkmipclientencryptdecrypt = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtkeygroups.
	 * 
	 * @return possible object is {@link KMTKEYGROUPS }
	 * 
	 */
	public KMTKEYGROUPS getKMTKEYGROUPS() {
		return kmtkeygroups;
	}

	/**
	 * Define el valor de la propiedad kmtkeygroups.
	 * 
	 * @param value allowed object is {@link KMTKEYGROUPS }
	 * 
	 */
	public void setKMTKEYGROUPS(KMTKEYGROUPS value) {
		this.kmtkeygroups = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtkeygroupmembers.
	 * 
	 * @return possible object is {@link KMTKEYGROUPMEMBERS }
	 * 
	 */
	public KMTKEYGROUPMEMBERS getKMTKEYGROUPMEMBERS() {
		return kmtkeygroupmembers;
	}

	/**
	 * Define el valor de la propiedad kmtkeygroupmembers.
	 * 
	 * @param value allowed object is {@link KMTKEYGROUPMEMBERS }
	 * 
	 */
	public void setKMTKEYGROUPMEMBERS(KMTKEYGROUPMEMBERS value) {
		this.kmtkeygroupmembers = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtcfgtinstdetails.
	 * 
	 * @return possible object is {@link KMTCFGTINSTDETAILS }
	 * 
	 */
	public KMTCFGTINSTDETAILS getKMTCFGTINSTDETAILS() {
		return kmtcfgtinstdetails;
	}

	/**
	 * Define el valor de la propiedad kmtcfgtinstdetails.
	 * 
	 * @param value allowed object is {@link KMTCFGTINSTDETAILS }
	 * 
	 */
	public void setKMTCFGTINSTDETAILS(KMTCFGTINSTDETAILS value) {
		this.kmtcfgtinstdetails = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtaliashandle.
	 * 
	 * @return possible object is {@link KMTALIASHANDLE }
	 * 
	 */
	public KMTALIASHANDLE getKMTALIASHANDLE() {
		return kmtaliashandle;
	}

	/**
	 * Define el valor de la propiedad kmtaliashandle.
	 * 
	 * @param value allowed object is {@link KMTALIASHANDLE }
	 * 
	 */
	public void setKMTALIASHANDLE(KMTALIASHANDLE value) {
		this.kmtaliashandle = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtexportkeygroupsummary.
	 * 
	 * @return possible object is {@link KMTEXPORTKEYGROUPSUMMARY }
	 * 
	 */
	public KMTEXPORTKEYGROUPSUMMARY getKMTEXPORTKEYGROUPSUMMARY() {
		return kmtexportkeygroupsummary;
	}

	/**
	 * Define el valor de la propiedad kmtexportkeygroupsummary.
	 * 
	 * @param value allowed object is {@link KMTEXPORTKEYGROUPSUMMARY }
	 * 
	 */
	public void setKMTEXPORTKEYGROUPSUMMARY(KMTEXPORTKEYGROUPSUMMARY value) {
		this.kmtexportkeygroupsummary = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtmminstance.
	 * 
	 * @return possible object is {@link KMTMMINSTANCE }
	 * 
	 */
	public KMTMMINSTANCE getKMTMMINSTANCE() {
		return kmtmminstance;
	}

	/**
	 * Define el valor de la propiedad kmtmminstance.
	 * 
	 * @param value allowed object is {@link KMTMMINSTANCE }
	 * 
	 */
	public void setKMTMMINSTANCE(KMTMMINSTANCE value) {
		this.kmtmminstance = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtmminstancestatus.
	 * 
	 * @return possible object is {@link KMTMMINSTANCESTATUS }
	 * 
	 */
	public KMTMMINSTANCESTATUS getKMTMMINSTANCESTATUS() {
		return kmtmminstancestatus;
	}

	/**
	 * Define el valor de la propiedad kmtmminstancestatus.
	 * 
	 * @param value allowed object is {@link KMTMMINSTANCESTATUS }
	 * 
	 */
	public void setKMTMMINSTANCESTATUS(KMTMMINSTANCESTATUS value) {
		this.kmtmminstancestatus = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtmmagenttruststore.
	 * 
	 * @return possible object is {@link KMTMMAGENTTRUSTSTORE }
	 * 
	 */
	public KMTMMAGENTTRUSTSTORE getKMTMMAGENTTRUSTSTORE() {
		return kmtmmagenttruststore;
	}

	/**
	 * Define el valor de la propiedad kmtmmagenttruststore.
	 * 
	 * @param value allowed object is {@link KMTMMAGENTTRUSTSTORE }
	 * 
	 */
	public void setKMTMMAGENTTRUSTSTORE(KMTMMAGENTTRUSTSTORE value) {
		this.kmtmmagenttruststore = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtkmipwrapdata.
	 * 
	 * @return possible object is {@link KMTKMIPWRAPDATA }
	 * 
	 */
	public KMTKMIPWRAPDATA getKMTKMIPWRAPDATA() {
		return kmtkmipwrapdata;
	}

	/**
	 * Define el valor de la propiedad kmtkmipwrapdata.
	 * 
	 * @param value allowed object is {@link KMTKMIPWRAPDATA }
	 * 
	 */
	public void setKMTKMIPWRAPDATA(KMTKMIPWRAPDATA value) {
		this.kmtkmipwrapdata = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtchangesettrack.
	 * 
	 * @return possible object is {@link KMTCHANGESETTRACK }
	 * 
	 */
	public KMTCHANGESETTRACK getKMTCHANGESETTRACK() {
		return kmtchangesettrack;
	}

	/**
	 * Define el valor de la propiedad kmtchangesettrack.
	 * 
	 * @param value allowed object is {@link KMTCHANGESETTRACK }
	 * 
	 */
	public void setKMTCHANGESETTRACK(KMTCHANGESETTRACK value) {
		this.kmtchangesettrack = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtkmipattrhsmattributes.
	 * 
	 * @return possible object is {@link KMTKMIPATTRHSMATTRIBUTES }
	 * 
	 */
	public KMTKMIPATTRHSMATTRIBUTES getKMTKMIPATTRHSMATTRIBUTES() {
		return kmtkmipattrhsmattributes;
	}

	/**
	 * Define el valor de la propiedad kmtkmipattrhsmattributes.
	 * 
	 * @param value allowed object is {@link KMTKMIPATTRHSMATTRIBUTES }
	 * 
	 */
	public void setKMTKMIPATTRHSMATTRIBUTES(KMTKMIPATTRHSMATTRIBUTES value) {
		this.kmtkmipattrhsmattributes = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtdevicetypemasterkey.
	 * 
	 * @return possible object is {@link KMTDEVICETYPEMASTERKEY }
	 * 
	 */
	public KMTDEVICETYPEMASTERKEY getKMTDEVICETYPEMASTERKEY() {
		return kmtdevicetypemasterkey;
	}

	/**
	 * Define el valor de la propiedad kmtdevicetypemasterkey.
	 * 
	 * @param value allowed object is {@link KMTDEVICETYPEMASTERKEY }
	 * 
	 */
	public void setKMTDEVICETYPEMASTERKEY(KMTDEVICETYPEMASTERKEY value) {
		this.kmtdevicetypemasterkey = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtmasterkeymgmt.
	 * 
	 * @return possible object is {@link KMTMASTERKEYMGMT }
	 * 
	 */
	public KMTMASTERKEYMGMT getKMTMASTERKEYMGMT() {
		return kmtmasterkeymgmt;
	}

	/**
	 * Define el valor de la propiedad kmtmasterkeymgmt.
	 * 
	 * @param value allowed object is {@link KMTMASTERKEYMGMT }
	 * 
	 */
	public void setKMTMASTERKEYMGMT(KMTMASTERKEYMGMT value) {
		this.kmtmasterkeymgmt = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtclientpolicy.
	 * 
	 * @return possible object is {@link KMTCLIENTPOLICY }
	 * 
	 */
	public KMTCLIENTPOLICY getKMTCLIENTPOLICY() {
		return kmtclientpolicy;
	}

	/**
	 * Define el valor de la propiedad kmtclientpolicy.
	 * 
	 * @param value allowed object is {@link KMTCLIENTPOLICY }
	 * 
	 */
	public void setKMTCLIENTPOLICY(KMTCLIENTPOLICY value) {
		this.kmtclientpolicy = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtclientpolicyaccess.
	 * 
	 * @return possible object is {@link KMTCLIENTPOLICYACCESS }
	 * 
	 */
	public KMTCLIENTPOLICYACCESS getKMTCLIENTPOLICYACCESS() {
		return kmtclientpolicyaccess;
	}

	/**
	 * Define el valor de la propiedad kmtclientpolicyaccess.
	 * 
	 * @param value allowed object is {@link KMTCLIENTPOLICYACCESS }
	 * 
	 */
	public void setKMTCLIENTPOLICYACCESS(KMTCLIENTPOLICYACCESS value) {
		this.kmtclientpolicyaccess = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtclientusers.
	 * 
	 * @return possible object is {@link KMTCLIENTUSERS }
	 * 
	 */
	public KMTCLIENTUSERS getKMTCLIENTUSERS() {
		return kmtclientusers;
	}

	/**
	 * Define el valor de la propiedad kmtclientusers.
	 * 
	 * @param value allowed object is {@link KMTCLIENTUSERS }
	 * 
	 */
	public void setKMTCLIENTUSERS(KMTCLIENTUSERS value) {
		this.kmtclientusers = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtapprole.
	 * 
	 * @return possible object is {@link KMTAPPROLE }
	 * 
	 */
	public KMTAPPROLE getKMTAPPROLE() {
		return kmtapprole;
	}

	/**
	 * Define el valor de la propiedad kmtapprole.
	 * 
	 * @param value allowed object is {@link KMTAPPROLE }
	 * 
	 */
	public void setKMTAPPROLE(KMTAPPROLE value) {
		this.kmtapprole = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtappusergroup.
	 * 
	 * @return possible object is {@link KMTAPPUSERGROUP }
	 * 
	 */
	public KMTAPPUSERGROUP getKMTAPPUSERGROUP() {
		return kmtappusergroup;
	}

	/**
	 * Define el valor de la propiedad kmtappusergroup.
	 * 
	 * @param value allowed object is {@link KMTAPPUSERGROUP }
	 * 
	 */
	public void setKMTAPPUSERGROUP(KMTAPPUSERGROUP value) {
		this.kmtappusergroup = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtappusergroupmembers.
	 * 
	 * @return possible object is {@link KMTAPPUSERGROUPMEMBERS }
	 * 
	 */
	public KMTAPPUSERGROUPMEMBERS getKMTAPPUSERGROUPMEMBERS() {
		return kmtappusergroupmembers;
	}

	/**
	 * Define el valor de la propiedad kmtappusergroupmembers.
	 * 
	 * @param value allowed object is {@link KMTAPPUSERGROUPMEMBERS }
	 * 
	 */
	public void setKMTAPPUSERGROUPMEMBERS(KMTAPPUSERGROUPMEMBERS value) {
		this.kmtappusergroupmembers = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmtapprolemembers.
	 * 
	 * @return possible object is {@link KMTAPPROLEMEMBERS }
	 * 
	 */
	public KMTAPPROLEMEMBERS getKMTAPPROLEMEMBERS() {
		return kmtapprolemembers;
	}

	/**
	 * Define el valor de la propiedad kmtapprolemembers.
	 * 
	 * @param value allowed object is {@link KMTAPPROLEMEMBERS }
	 * 
	 */
	public void setKMTAPPROLEMEMBERS(KMTAPPROLEMEMBERS value) {
		this.kmtapprolemembers = value;
	}

	/**
	 * Obtiene el valor de la propiedad kmttimertask.
	 * 
	 * @return possible object is {@link KMTTIMERTASK }
	 * 
	 */
	public KMTTIMERTASK getKMTTIMERTASK() {
		return kmttimertask;
	}

	/**
	 * Define el valor de la propiedad kmttimertask.
	 * 
	 * @param value allowed object is {@link KMTTIMERTASK }
	 * 
	 */
	public void setKMTTIMERTASK(KMTTIMERTASK value) {
		this.kmttimertask = value;
	}

	/**
	 * <p>
	 * Clase Java para anonymous complex type.
	 * <p>
	 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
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
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTALIASHANDLE {

		// Each list item is written as a sibling Row element with no wrapper element. An empty or
		// null list writes no Row at all.
		@XmlElement(name = "Row")
		protected List<Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * 
		 * To make it easier for you to add a new value to the list, we are going to return a direct implementation of
		 * the list, so you can add or remove items directly.
		 * 
		 * @return items of the list {@link KMTALIASHANDLE.Row }
		 */
		public List<Row> getRow() {
			// A missing list is created on first access, so this never returns null. When the XML
			// holds no Row elements, the field stays null until this runs. The list returned is
			// the field itself, not a copy. There is no setter, so rows are added and removed
			// through this list.
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		/**
		 * <p>
		 * Clase Java para anonymous complex type.
		 * <p>
		 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
		 * 
		 * <pre>
		 * <complexType>
		 *   <complexContent>
		 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       <sequence>
		 *         <element name="HANDLE_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         <element name="PREFIX" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         <element name="INSTANCE_ID" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         <element name="COUNTER_OFFSET" type="{http://www.w3.org/2001/XMLSchema}long"/>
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
		@XmlType(name = "", propOrder = { "handleid", "prefix", "instanceid", "counteroffset", "lastupdatetimestamp" })
		public static class Row {

			// The propOrder on this Row names these fields by their Java names, not their element
			// names. Renaming a field without updating propOrder makes JAXB reject the class when
			// its context is built.
			@XmlElement(name = "HANDLE_ID", required = true)
			protected String handleid;
			// PREFIX and INSTANCE_ID carry PrimaryKey, so this pair is the key of the row.
			// HANDLE_ID carries no mark.
			@XmlElement(name = "PREFIX", required = true)
			@PrimaryKey
			protected String prefix;
			@XmlElement(name = "INSTANCE_ID", required = true)
			@PrimaryKey
			protected String instanceid;
			// This is a primitive long with no required flag, so a missing COUNTER_OFFSET element
			// leaves 0. After reading, a stored 0 and an absent value cannot be told apart.
			@XmlElement(name = "COUNTER_OFFSET")
			protected long counteroffset;
			// The required flag only shapes the schema. Without schema validation, reading a Row
			// that lacks this element leaves null here, and writing a null omits the element. The
			// dateTime schema type keeps the time of day in the written form.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Obtiene el valor de la propiedad handleid.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getHANDLEID() {
				return handleid;
			}

			/**
			 * Define el valor de la propiedad handleid.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setHANDLEID(String value) {
				// This stores the given string as is, with no check. A null here is omitted when
				// the row is written, despite the required flag.
				this.handleid = value;
			}

			/**
			 * Obtiene el valor de la propiedad prefix.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getPREFIX() {
				return prefix;
			}

			/**
			 * Define el valor de la propiedad prefix.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setPREFIX(String value) {
				this.prefix = value;
			}

			/**
			 * Obtiene el valor de la propiedad instanceid.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getINSTANCEID() {
				return instanceid;
			}

			/**
			 * Define el valor de la propiedad instanceid.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setINSTANCEID(String value) {
				this.instanceid = value;
			}

			/**
			 * Obtiene el valor de la propiedad counteroffset.
			 * 
			 */
			public long getCOUNTEROFFSET() {
				return counteroffset;
			}

			/**
			 * Define el valor de la propiedad counteroffset.
			 * 
			 */
			public void setCOUNTEROFFSET(long value) {
				this.counteroffset = value;
			}

			/**
			 * Obtiene el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Define el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @param value allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				// This stores the caller's calendar object itself. XMLGregorianCalendar is
				// mutable, so later changes made through the caller's reference show up in this
				// row.
				this.lastupdatetimestamp = value;
			}

		}
	}

	/**
	 * <p>
	 * Clase Java para anonymous complex type.
	 * <p>
	 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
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
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTBACKUP {

		// Each Row item becomes one repeated Row element directly under the table element.
		@XmlElement(name = "Row")
		protected List<Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * 
		 * To make it easier for you to add a new value to the list, we are going to return a direct implementation of
		 * the list, so you can add or remove items directly.
		 * 
		 * @return items of the list {@link KMTBACKUP.Row }
		 */
		public List<Row> getRow() {
			// Row here means KMTBACKUP.Row, a different type from the Row classes of the other
			// tables that share the simple name. The same lazy creation applies: a table with no
			// rows returns an empty list, never null.
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		/**
		 * <p>
		 * Clase Java para anonymous complex type.
		 * <p>
		 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
		 * 
		 * <pre>
		 * <complexType>
		 *   <complexContent>
		 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       <sequence>
		 *         <element name="LASTBACKUPDATE" type="{http://www.w3.org/2001/XMLSchema}dateTime" nillable="true"/>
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
		@XmlType(name = "", propOrder = { "lastbackupdate", "lastupdatetimestamp" })
		public static class Row {

			// Because this field is both nillable and required, a null is written as an empty
			// element marked xsi:nil rather than left out. A row with no backup date therefore
			// still carries a LASTBACKUPDATE element.
			@XmlElement(name = "LASTBACKUPDATE", required = true, nillable = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastbackupdate;
			// This field is required but not nillable, so a null here is dropped on write instead
			// of being marked nil as LASTBACKUPDATE is.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Obtiene el valor de la propiedad lastbackupdate.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTBACKUPDATE() {
				return lastbackupdate;
			}

			/**
			 * Define el valor de la propiedad lastbackupdate.
			 * 
			 * @param value allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTBACKUPDATE(XMLGregorianCalendar value) {
				this.lastbackupdate = value;
			}

			/**
			 * Obtiene el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Define el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @param value allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

	/**
	 * <p>
	 * Clase Java para anonymous complex type.
	 * <p>
	 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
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
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTCERPOLICYRN {

		// Each Row item becomes one repeated Row element directly under the table element. A table
		// with no rows is written as an empty element.
		@XmlElement(name = "Row")
		protected List<Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * 
		 * To make it easier for you to add a new value to the list, we are going to return a direct implementation of
		 * the list, so you can add or remove items directly.
		 * 
		 * @return items of the list {@link KMTCERPOLICYRN.Row }
		 */
		public List<Row> getRow() {
			// This creates the list on first access and hands back the field itself, so rows are
			// changed in place through the result.
			if (row == null) {
				row = new ArrayList<Row>();
			}
			return this.row;
		}

		/**
		 * <p>
		 * Clase Java para anonymous complex type.
		 * <p>
		 * El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
		 * 
		 * <pre>
		 * <complexType>
		 *   <complexContent>
		 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       <sequence>
		 *         <element name="UUID" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         <element name="POLICYID" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
		@XmlType(name = "", propOrder = { "uuid", "policyid", "lastupdatetimestamp" })
		public static class Row {

			// UUID and POLICYID both carry PrimaryKey, so the key of a row is the pair. Two rows
			// may share a UUID as long as their POLICYID differs.
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;
			@XmlElement(name = "POLICYID", required = true)
			@PrimaryKey
			protected String policyid;
			// As in the other tables, this is required only in the schema. It reads as null when
			// the element is missing, and is omitted on write when null.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

			/**
			 * Obtiene el valor de la propiedad uuid.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUUID() {
				return uuid;
			}

			/**
			 * Define el valor de la propiedad uuid.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setUUID(String value) {
				this.uuid = value;
			}

			/**
			 * Obtiene el valor de la propiedad policyid.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getPOLICYID() {
				return policyid;
			}

			/**
			 * Define el valor de la propiedad policyid.
			 * 
			 * @param value allowed object is {@link String }
			 * 
			 */
			public void setPOLICYID(String value) {
				this.policyid = value;
			}

			/**
			 * Obtiene el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getLASTUPDATETIMESTAMP() {
				return lastupdatetimestamp;
			}

			/**
			 * Define el valor de la propiedad lastupdatetimestamp.
			 * 
			 * @param value allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setLASTUPDATETIMESTAMP(XMLGregorianCalendar value) {
				this.lastupdatetimestamp = value;
			}

		}
	}

}
