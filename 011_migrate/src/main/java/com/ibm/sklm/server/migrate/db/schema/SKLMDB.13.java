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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SKLMDB")
public class SKLMDB {
	// One table of the export: a wrapper element holding zero or more Row elements. The anonymous
	// type (name = "") lets every table declare its own nested class called Row without a clash
	// between type names.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTSCHTREG {

		// Rows stay in document order when read and are written back in list order. Nothing here
		// rejects two rows with the same primary key value.
		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTSCHTREG.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTSCHTREG.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTSCHTREG.Row> getRow() {
			// A table with no Row elements leaves the field null after unmarshalling. Creating the
			// list here means callers always get a list, which is empty in that case rather than
			// null.
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTSCHTREG.Row>();
			}
			return this.row;
		}

		// propOrder lists Java field names, not element names, and fixes the order of the child
		// elements on output. Renaming a field without updating this list makes JAXB refuse to
		// build the context. The entries only match the fields while FIELD access is kept, because
		// getter names such as getREGKEY would not yield the lower-case names listed here.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "regkey", "regvalue" })
		public static class Row {

			// JAXB does not check required = true while unmarshalling unless a schema is set, so a
			// missing REGKEY element leaves this field null. When the field is null, marshalling
			// omits the element instead of writing it as nil.
			@XmlElement(name = "REGKEY", required = true)
			@PrimaryKey
			protected String regkey;

			// Being nillable, a null value is written as an empty element marked xsi:nil="true"
			// rather than left out. The element is therefore always present in the output, and a
			// nil element reads back as null.
			@XmlElement(name = "REGVALUE", required = true, nillable = true)
			protected String regvalue;

			/**
			 * Gets the value of the regkey property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getREGKEY() {
				return regkey;
			}

			/**
			 * Sets the value of the regkey property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setREGKEY(String value) {
				this.regkey = value;
			}

			/**
			 * Gets the value of the regvalue property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getREGVALUE() {
				return regvalue;
			}

			/**
			 * Sets the value of the regvalue property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setREGVALUE(String value) {
				this.regvalue = value;
			}

		}

	}

	// Template table. Its rows use the same wrapper pattern as the other tables.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTTEMPL {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTTEMPL.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTTEMPL.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTTEMPL.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTTEMPL.Row>();
			}
			return this.row;
		}

		// Element order on output follows this list: UUID first, LAST_UPDATE_TIMESTAMP last.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "templname", "type",
				"appname", "templ", "version", "lastupdatetimestamp" })
		public static class Row {

			// Row key. Element names are case-sensitive and must match the export exactly,
			// underscores included.
			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "TEMPLNAME", required = true, nillable = true)
			protected String templname;

			@XmlElement(name = "TYPE", required = true, nillable = true)
			protected String type;

			@XmlElement(name = "APPNAME", required = true, nillable = true)
			protected String appname;

			@XmlElement(name = "TEMPL", required = true, nillable = true)
			protected String templ;

			// The primitive int holds 0 when the VERSION element is absent, so an absent element
			// cannot be told apart from an explicit 0. Being primitive, the value is always
			// written on output.
			@XmlElement(name = "VERSION")
			protected int version;

			// Mapped to xs:dateTime. The calendar keeps whatever time zone it was given, including
			// none, and the getter returns the same mutable object that is stored here.
			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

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
			 * Gets the value of the templname property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTEMPLNAME() {
				return templname;
			}

			/**
			 * Sets the value of the templname property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTEMPLNAME(String value) {
				this.templname = value;
			}

			/**
			 * Gets the value of the type property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTYPE() {
				return type;
			}

			/**
			 * Sets the value of the type property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTYPE(String value) {
				this.type = value;
			}

			/**
			 * Gets the value of the appname property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getAPPNAME() {
				return appname;
			}

			/**
			 * Sets the value of the appname property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setAPPNAME(String value) {
				this.appname = value;
			}

			/**
			 * Gets the value of the templ property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTEMPL() {
				return templ;
			}

			/**
			 * Sets the value of the templ property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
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

	// Client policy table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTCLIENTPOLICY {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTCLIENTPOLICY.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTCLIENTPOLICY.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTCLIENTPOLICY.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTCLIENTPOLICY.Row>();
			}
			return this.row;
		}

		// Every String field in this row is required but not nillable, so a null field is simply
		// left out when written.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "operation", "typeofobject",
				"lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			// A null value here produces no OPERATION element on output, even though the element
			// is marked required.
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
			 * Gets the value of the operation property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getOPERATION() {
				return operation;
			}

			/**
			 * Sets the value of the operation property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setOPERATION(String value) {
				this.operation = value;
			}

			/**
			 * Gets the value of the typeofobject property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTYPEOFOBJECT() {
				return typeofobject;
			}

			/**
			 * Sets the value of the typeofobject property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTYPEOFOBJECT(String value) {
				this.typeofobject = value;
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

	// Access table that links client policies to entities through the UUID and reference columns.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTCLIENTPOLICYACCESS {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTCLIENTPOLICYACCESS.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTCLIENTPOLICYACCESS.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTCLIENTPOLICYACCESS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTCLIENTPOLICYACCESS.Row>();
			}
			return this.row;
		}

		// No field in this row carries @PrimaryKey. A row is identified only by the combination of
		// its columns, if it is identified at all.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "clientuuid", "clientpolicyuuid",
				"typeofentity", "entityref", "lastupdatetimestamp" })
		public static class Row {

			// Both UUID columns are plain strings. Nothing here checks that they match a row in
			// another table.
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
			 * Gets the value of the clientpolicyuuid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getCLIENTPOLICYUUID() {
				return clientpolicyuuid;
			}

			/**
			 * Sets the value of the clientpolicyuuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setCLIENTPOLICYUUID(String value) {
				this.clientpolicyuuid = value;
			}

			/**
			 * Gets the value of the typeofentity property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTYPEOFENTITY() {
				return typeofentity;
			}

			/**
			 * Sets the value of the typeofentity property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTYPEOFENTITY(String value) {
				this.typeofentity = value;
			}

			/**
			 * Gets the value of the entityref property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getENTITYREF() {
				return entityref;
			}

			/**
			 * Sets the value of the entityref property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setENTITYREF(String value) {
				this.entityref = value;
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

	// Client users table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTCLIENTUSERS {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTCLIENTUSERS.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTCLIENTUSERS.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTCLIENTUSERS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTCLIENTUSERS.Row>();
			}
			return this.row;
		}

		// CLIENT_UUID and USER_ID are stored as given. Nothing here checks that the client or user
		// exists.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "clientuuid", "userid",
				"lastupdatetimestamp" })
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
			 * Gets the value of the userid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUSERID() {
				return userid;
			}

			/**
			 * Sets the value of the userid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUSERID(String value) {
				this.userid = value;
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

	// Application role table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTAPPROLE {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTAPPROLE.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTAPPROLE.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTAPPROLE.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTAPPROLE.Row>();
			}
			return this.row;
		}

		// The row carries both creation and last-update timestamps. Nothing here orders one before
		// the other.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "name", "creationtimestamp",
				"lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "NAME", required = true)
			protected String name;

			// Mapped to xs:dateTime. A null value leaves the element out on output, because it is
			// not nillable.
			@XmlElement(name = "CREATION_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar creationtimestamp;

			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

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
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getNAME() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setNAME(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the creationtimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getCREATIONTIMESTAMP() {
				return creationtimestamp;
			}

			/**
			 * Sets the value of the creationtimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
				this.creationtimestamp = value;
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

	// Role membership table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTAPPROLEMEMBERS {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTAPPROLEMEMBERS.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTAPPROLEMEMBERS.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTAPPROLEMEMBERS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTAPPROLEMEMBERS.Row>();
			}
			return this.row;
		}

		// ROLEID and MEMBERID are free strings. Nothing here links them to other tables.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "roleid", "memberid",
				"membertype", "creationtimestamp", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "ROLEID", required = true)
			protected String roleid;

			@XmlElement(name = "MEMBERID", required = true)
			protected String memberid;

			// The primitive short already holds 0 when the element is absent, which matches this
			// default. The default value therefore changes nothing on read and mainly appears in a
			// generated schema.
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
			 * Gets the value of the roleid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getROLEID() {
				return roleid;
			}

			/**
			 * Sets the value of the roleid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setROLEID(String value) {
				this.roleid = value;
			}

			/**
			 * Gets the value of the memberid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getMEMBERID() {
				return memberid;
			}

			/**
			 * Sets the value of the memberid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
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
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getCREATIONTIMESTAMP() {
				return creationtimestamp;
			}

			/**
			 * Sets the value of the creationtimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
				this.creationtimestamp = value;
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

	// Application user group table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTAPPUSERGROUP {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTAPPUSERGROUP.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTAPPUSERGROUP.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTAPPUSERGROUP.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTAPPUSERGROUP.Row>();
			}
			return this.row;
		}

		// DESCRIPTION is the only column in this row that is neither required nor nillable.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "name", "description",
				"creationtimestamp", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "NAME", required = true)
			protected String name;

			// Optional column. A null value writes no element at all, and an absent element reads
			// back as null, so the round trip is stable.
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
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getNAME() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setNAME(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the description property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getDESCRIPTION() {
				return description;
			}

			/**
			 * Sets the value of the description property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setDESCRIPTION(String value) {
				this.description = value;
			}

			/**
			 * Gets the value of the creationtimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getCREATIONTIMESTAMP() {
				return creationtimestamp;
			}

			/**
			 * Sets the value of the creationtimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
				this.creationtimestamp = value;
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

	// User group membership table. Its rows are keyed by UUID.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTAPPUSERGROUPMEMBERS {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTAPPUSERGROUPMEMBERS.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTAPPUSERGROUPMEMBERS.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTAPPUSERGROUPMEMBERS.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTAPPUSERGROUPMEMBERS.Row>();
			}
			return this.row;
		}

		// USER_ID and GROUP_UUID are stored as given. Nothing here checks them against the group
		// or user tables.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "uuid", "userid", "groupuuid",
				"creationtimestamp", "lastupdatetimestamp" })
		public static class Row {

			@XmlElement(name = "UUID", required = true)
			@PrimaryKey
			protected String uuid;

			@XmlElement(name = "USER_ID", required = true)
			protected String userid;

			@XmlElement(name = "GROUP_UUID", required = true)
			protected String groupuuid;

			@XmlElement(name = "CREATION_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar creationtimestamp;

			@XmlElement(name = "LAST_UPDATE_TIMESTAMP", required = true)
			@XmlSchemaType(name = "dateTime")
			protected XMLGregorianCalendar lastupdatetimestamp;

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
			 * Gets the value of the userid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUSERID() {
				return userid;
			}

			/**
			 * Sets the value of the userid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUSERID(String value) {
				this.userid = value;
			}

			/**
			 * Gets the value of the groupuuid property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getGROUPUUID() {
				return groupuuid;
			}

			/**
			 * Sets the value of the groupuuid property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setGROUPUUID(String value) {
				this.groupuuid = value;
			}

			/**
			 * Gets the value of the creationtimestamp property.
			 * 
			 * @return possible object is {@link XMLGregorianCalendar }
			 * 
			 */
			public XMLGregorianCalendar getCREATIONTIMESTAMP() {
				return creationtimestamp;
			}

			/**
			 * Sets the value of the creationtimestamp property.
			 * 
			 * @param value
			 *            allowed object is {@link XMLGregorianCalendar }
			 * 
			 */
			public void setCREATIONTIMESTAMP(XMLGregorianCalendar value) {
				this.creationtimestamp = value;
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

	// Timer task table. Unlike the other tables it is keyed by a numeric ID, and it stores several
	// columns as binary data.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "row" })
	public static class KMTTIMERTASK {

		@XmlElement(name = "Row")
		protected List<SKLMDB.KMTTIMERTASK.Row> row;

		/**
		 * Gets the value of the row property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the row property.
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
		 * Objects of the following type(s) are allowed in the list
		 * {@link SKLMDB.KMTTIMERTASK.Row }
		 * 
		 * 
		 */
		public List<SKLMDB.KMTTIMERTASK.Row> getRow() {
			if (row == null) {
				row = new ArrayList<SKLMDB.KMTTIMERTASK.Row>();
			}
			return this.row;
		}

		// propOrder must list all twenty fields. A field left out of the list, or a name listed
		// without a matching field, makes JAXB context creation fail.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "id", "iname", "loader", "mbits",
				"nextexec", "origsubmt", "ownr", "partn", "prevsched",
				"prevstart", "prevstop", "reslt", "rfails", "states", "taskb",
				"taskinfo", "trig", "txtimeout", "version",
				"lastupdatetimestamp" })
		public static class Row {

			// A primitive key. An absent ID element leaves it at 0, so several rows missing the
			// element would share the key value 0.
			@XmlElement(name = "ID", required = true)
			@PrimaryKey
			protected long id;

			@XmlElement(name = "INAME", required = true)
			protected String iname;

			@XmlElement(name = "LOADER", required = true)
			protected String loader;

			// MBITS, RFAILS and STATES are primitive shorts. Each is 0 when its element is absent
			// and is always written on output.
			@XmlElement(name = "MBITS")
			protected short mbits;

			// required = true adds no check on a primitive. An absent element still yields 0, and
			// the value is always written.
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

			// JAXB maps byte[] to xs:base64Binary by default, so RESLT, TASKB, TASKINFO and TRIG
			// travel as base64 text. A null array leaves the element out on output.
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

			// TXTIMEOUT and VERSION are primitive ints that read as 0 when absent.
			@XmlElement(name = "TXTIMEOUT")
			protected int txtimeout;

			@XmlElement(name = "VERSION")
			protected int version;

			// Mapped to xs:dateTime, as in the other tables.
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
			public void setID(long value) {
				this.id = value;
			}

			/**
			 * Gets the value of the iname property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getINAME() {
				return iname;
			}

			/**
			 * Sets the value of the iname property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setINAME(String value) {
				this.iname = value;
			}

			/**
			 * Gets the value of the loader property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getLOADER() {
				return loader;
			}

			/**
			 * Sets the value of the loader property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setLOADER(String value) {
				this.loader = value;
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
			public void setMBITS(short value) {
				this.mbits = value;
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
			public void setNEXTEXEC(long value) {
				this.nextexec = value;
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
			public void setORIGSUBMT(long value) {
				this.origsubmt = value;
			}

			/**
			 * Gets the value of the ownr property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getOWNR() {
				return ownr;
			}

			/**
			 * Sets the value of the ownr property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setOWNR(String value) {
				this.ownr = value;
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
			public void setPARTN(long value) {
				this.partn = value;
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
			public void setPREVSCHED(long value) {
				this.prevsched = value;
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
			public void setPREVSTART(long value) {
				this.prevstart = value;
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
			public void setPREVSTOP(long value) {
				this.prevstop = value;
			}

			/**
			 * Gets the value of the reslt property.
			 * 
			 * @return possible object is byte[]
			 */
			public byte[] getRESLT() {
				// Returns the stored array itself, so writing into the returned array changes this
				// row.
				return reslt;
			}

			/**
			 * Sets the value of the reslt property.
			 * 
			 * @param value
			 *            allowed object is byte[]
			 */
			public void setRESLT(byte[] value) {
				// The cast has no effect. The caller's array is stored as it is, not copied, so
				// later changes made by the caller show up in this row.
				this.reslt = ((byte[]) value);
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
			public void setRFAILS(short value) {
				this.rfails = value;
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
			public void setSTATES(short value) {
				this.states = value;
			}

			/**
			 * Gets the value of the taskb property.
			 * 
			 * @return possible object is byte[]
			 */
			public byte[] getTASKB() {
				return taskb;
			}

			/**
			 * Sets the value of the taskb property.
			 * 
			 * @param value
			 *            allowed object is byte[]
			 */
			public void setTASKB(byte[] value) {
				// The array is stored as given, not copied, in the same way as RESLT.
				this.taskb = ((byte[]) value);
			}

			/**
			 * Gets the value of the taskinfo property.
			 * 
			 * @return possible object is byte[]
			 */
			public byte[] getTASKINFO() {
				return taskinfo;
			}

			/**
			 * Sets the value of the taskinfo property.
			 * 
			 * @param value
			 *            allowed object is byte[]
			 */
			public void setTASKINFO(byte[] value) {
				// The array is stored as given, not copied, in the same way as RESLT.
				this.taskinfo = ((byte[]) value);
			}

			/**
			 * Gets the value of the trig property.
			 * 
			 * @return possible object is byte[]
			 */
			public byte[] getTRIG() {
				return trig;
			}

			/**
			 * Sets the value of the trig property.
			 * 
			 * @param value
			 *            allowed object is byte[]
			 */
			public void setTRIG(byte[] value) {
				// The array is stored as given, not copied, in the same way as RESLT.
				this.trig = ((byte[]) value);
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
			public void setTXTIMEOUT(int value) {
				this.txtimeout = value;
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
	// Marks the field whose value identifies one row of its table. RUNTIME retention keeps the
	// marker visible to reflection while the program runs, and the FIELD target lets it sit only
	// on fields. In this file it sits on exactly one field per row class, except in
	// KMTCLIENTPOLICYACCESS.Row, where no field carries it.
	@Qualifier
	@Target({ ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PrimaryKey {
	}
}
