/*
 * Reads and writes the SKLMDB object tree as XML, and gives reflective access to the generated
 * table and row classes. One JAXBContext is built when the class loads and shared by readXML and
 * toXml, and each call makes its own Unmarshaller or Marshaller. The other methods call the public
 * getRow getter or read and write declared fields directly. They also build table and column
 * metadata from @XmlElement names. Most failures are wrapped in KLMException.
 */
package com.ibm.sklm.server.migrate.helper;

import com.ibm.sklm.server.migrate.db.backup.TableColumnDetails;
import com.ibm.sklm.server.migrate.db.backup.TableNameDetails;
import com.ibm.sklm.server.migrate.db.schema.SKLMDB;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class JAXBHelper {
	/**
	 * JAXBContext is safe to share between threads; it knows SKLMDB and the classes reachable from
	 * it.
	 */
	private static JAXBContext ctx;
	static {
		try {
			ctx = JAXBContext.newInstance(SKLMDB.class);
		} catch (JAXBException e) {
			// If the context cannot be built, class initialization fails, so every later use of
			// this class throws.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Appends to whatever list the public getRow() returns. If the result is not a List, the row
	 * is dropped without any error.
	 */
	public static void addRow(Object table, Object row)throws KLMException {
		try {			
			Method method = table.getClass().getMethod ("getRow");
			method.setAccessible(true);
			Object returnObj = method.invoke(table);
			if(returnObj instanceof List){
				List rows =(List)returnObj;
				rows.add(row);
			}
		} catch(Exception e) {
			throw new KLMException(e);
		}
	}
	
	/**
	 * A null addRows is ignored, and the table is left unchanged.
	 */
	public static void addRows(Object table, List<Object> addRows)throws KLMException {
		try {			
			Method method = table.getClass().getMethod ("getRow");
			method.setAccessible(true);
			Object returnObj = method.invoke(table);
			if(returnObj instanceof List){
				List rows =(List)returnObj;
				if(addRows != null){
					rows.addAll(addRows);
				}
			}
		} catch(Exception e) {
			throw new KLMException(e);
		}
	}
	
	public static List getRows(Object table) throws KLMException {
		// Reads the field named "row" directly instead of calling getRow.
		return (List)getField(table, "row");
	}
	
	public static void setField(Object obj, String javaFieldName, Object value) throws KLMException {
		try {	
			setFieldWithoutException(obj, javaFieldName, value);
		} catch(Exception e) {
			throw new KLMException(e);
		}
	}
	
	private static void setFieldWithoutException(Object obj, String javaFieldName, Object value) throws NoSuchFieldException, IllegalAccessException {	
		// getDeclaredField only finds fields declared by obj's exact class, so an inherited field
		// raises NoSuchFieldException.
		Field field = obj.getClass().getDeclaredField(javaFieldName);
		field.setAccessible(true);
		field.set(obj, value);
	}
	
	/**
	 * Matches map keys to Java field names. An absent key or a null value leaves the field
	 * untouched, so {"a":"x","b":null} sets only a, and no field can be cleared this way.
	 */
	public static void setFields(Object obj, Map<String, Object> fieldsMap) throws KLMException {
		try {
			Field[] fields = obj.getClass().getDeclaredFields();
			for(int i=0; i<fields.length; i++){
				Field field = fields[i];
				Object value = fieldsMap.get(field.getName());
				if(value != null){
					field.setAccessible(true);
					field.set(obj, value);
				}	
			}	
		} catch(Exception e) {
			throw new KLMException(e);
		}
	}
	
	/**
	 * The caller passes in the fields so they can be looked up once and reused; each must belong
	 * to obj's class or field.set throws.
	 */
	public static void setFields(Object obj, Field[] fields, Map<String, Object> fieldsMap) throws KLMException {
		try {
			for(int i=0; i<fields.length; i++){
				Field field = fields[i];
				Object value = fieldsMap.get(field.getName());
				if(value != null){
					field.setAccessible(true);
					field.set(obj, value);
				}	
			}	
		} catch(Exception e) {
			throw new KLMException(e);
		}
	}
	
	public static Object getField(Object obj, String javaFieldName) throws KLMException {
		try {			
			Field field = obj.getClass().getDeclaredField(javaFieldName);
			field.setAccessible(true);
			return field.get(obj);
		} catch(Exception e) {
			throw new KLMException(e);
		}
	}
	
	public static List<TableColumnDetails> getAllTableColumnDetails(Object obj){
		List<TableColumnDetails> tableColumnNameList = new ArrayList<TableColumnDetails>();
		Class rowClass = obj.getClass();
		Field[] fields = rowClass.getDeclaredFields();
		boolean isPrimaryKey = false;
		for(Field field : fields) {
			field.setAccessible(true);
			XmlElement element = field.getAnnotation(XmlElement.class);
			isPrimaryKey = field.isAnnotationPresent(SKLMDB.PrimaryKey.class);
			SKLMDB.PrimaryKey l = field.getAnnotation(SKLMDB.PrimaryKey.class);
			// A field counts as a primary key only when it has the SKLMDB.PrimaryKey annotation;
			// the third argument is always null here.
			tableColumnNameList.add(new TableColumnDetails(element.name(), field.getName(), null, field.getType(), isPrimaryKey));
		}		
		return tableColumnNameList;
	}
	
	public static List<TableNameDetails> getAllTableNameDetails(SKLMDB sklmdb){
		List<TableNameDetails> tableNameDetailList = new ArrayList<TableNameDetails>();
		Field[] fields = sklmdb.getClass().getDeclaredFields();
		for(Field field : fields) {
			field.setAccessible(true);
			XmlElement element = field.getAnnotation(XmlElement.class);
			// The field's type is the table class, and the row class is the first entry of that
			// type's public member classes; a type with none throws
			// ArrayIndexOutOfBoundsException.
			tableNameDetailList.add(new TableNameDetails(element.name(), field.getName(), field.getType(), field.getType().getClasses()[0]));
		}		
		return tableNameDetailList;
	}
	
	public static Map<String, TableNameDetails> getAllTableNameDetailsMap(SKLMDB sklmdb){
		Map<String, TableNameDetails> tableNameDetailList = new HashMap<String, TableNameDetails>();
		Field[] fields = sklmdb.getClass().getDeclaredFields();
		for(Field field : fields) {
			field.setAccessible(true);
			XmlElement element = field.getAnnotation(XmlElement.class);
			// Keyed by XML element name, so if two fields share a name, the later field wins.
			tableNameDetailList.put(element.name(), new TableNameDetails(element.name(), field.getName(), field.getType(), field.getType().getClasses()[0]));
		}		
		return tableNameDetailList;
	}
	
	public static void toXml(Object obj) throws KLMException {
		toXml(obj, System.out);
	}
	
	public static SKLMDB readXML(String filePath) throws KLMException {
		try {
			
			File f = new File(filePath);
			Unmarshaller jaxbUnmarshaller = ctx.createUnmarshaller();
			// DTDs and external entities are not processed
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			try (InputStream in = new FileInputStream(f)) {
				// The file URI is the reader's system id. The stream is closed by
				// try-with-resources once unmarshalling ends.
				XMLStreamReader reader = xif.createXMLStreamReader(f.toURI().toString(), in);
				// If the root element does not map to SKLMDB, this cast throws a
				// ClassCastException that is not wrapped.
				return (SKLMDB) jaxbUnmarshaller.unmarshal(reader); 
			}

		  } catch (JAXBException | XMLStreamException | IOException e) {
			throw new KLMException(e);
		  }
	}
	
	public static void toXml(Object obj, OutputStream os) throws KLMException {
		try {
			Marshaller marshaller = ctx.createMarshaller();
			// Produces indented XML.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(obj, os);
		} catch(Exception e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
	}
	
}
