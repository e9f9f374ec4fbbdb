/*
 * Collects named column values for a prepared statement, keeping a name-to-value map and a list of
 * names in the order they were added. Each addParam overload and addNullParam writes to both
 * structures. The ordered name and value iterators walk the list and look each value up in the
 * map, so parameters can be bound in insertion order. The colon-joined result of
 * getOrderedParameterNames forms part of the SQL keys in SearchSQLFactory. Debug tracing masks
 * values unless secret display is enabled, and even then the String, char[] and byte[] overloads
 * mask columns that Utils.isSecret flags.
 */
package com.ibm.tklm.server.db.dao.jdbc;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.PropertyChecker;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Class NamedParameters.
 * 
 */
public class NamedParameters {
	
	  private static final String className = NamedParameters.class.getName();

	  private final KMSDebug debug = KMSDebug.getDebug();

      private final String category = "klmstoreapi";

      /**
       * Holds the latest value for each name. Adding a name again replaces its value, while the
       * name is appended to orderedParamNames a second time.
       */
      Map<String, Object> params = null;
      
      /**
       * Keeps names in insertion order, duplicates included. This list drives size(), both ordered
       * iterators and getOrderedParameterNames.
       */
      List <String> orderedParamNames = null;
      
      private boolean shouldDisplaySecretTags =  PropertyChecker.shouldDisplaySecretTags();

	public NamedParameters(){
		params = new HashMap<String, Object>();
		orderedParamNames = new ArrayList <String> ();
	}
	
	public void addParam (String columnName, String paramValue) {
		String methodName = "addParam(String, String)";
		if(shouldDisplaySecretTags){
			// Only the String, char[] and byte[] overloads check Utils.isSecret. The BigDecimal,
			// numeric, Timestamp and boolean overloads log their value whenever secret display is
			// on.
			debug.entry(category, className, methodName, new Object[]{columnName, Utils.isSecret(columnName) ? "******" : paramValue});
		}else{
			debug.entry(category, className, methodName, new Object[]{columnName, "******"});
		}
        // A null paramValue is stored as a null map entry, the same result as addNullParam.
        params.put(columnName, paramValue);
        orderedParamNames.add(columnName);
        debug.exit(category, className, methodName);
	}
	
	public void addParam (String columnName, BigDecimal paramValue) {
		String methodName = "addParam(String, BigInteger)";
		if(shouldDisplaySecretTags){
			debug.entry(category, className, methodName, new Object[]{columnName, paramValue});
		}else{
			debug.entry(category, className, methodName, new Object[]{columnName, "******"});
		}
        params.put(columnName, paramValue);
        orderedParamNames.add(columnName);
        debug.exit(category, className, methodName);
	}
	
	public void addParam (String columnName, int paramValue) {
		String methodName = "addParam(String, int)";
		if(shouldDisplaySecretTags){
			debug.entry(category, className, methodName, new Object[]{columnName, paramValue});
		}else{
			debug.entry(category, className, methodName, new Object[]{columnName, "******"});
		}
        // The int is autoboxed, so getParamValue and the value iterator return an Integer for this
        // column; the long overload likewise stores a Long.
        params.put(columnName, paramValue);
        orderedParamNames.add(columnName);
        debug.exit(category, className, methodName);
	}

	public void addParam (String columnName, long paramValue) {
		String methodName = "addParam(String, long)";
		if(shouldDisplaySecretTags){
			debug.entry(category, className, methodName, new Object[]{columnName, paramValue });
		}else{
			debug.entry(category, className, methodName, new Object[]{columnName, "******"});
		}
        params.put(columnName, paramValue);
        orderedParamNames.add(columnName);
        debug.exit(category, className, methodName);
	}

	public void addParam (String columnName, Timestamp paramValue) {
		String methodName = "addParam(String,  java.sql.Timestamp)";
		if(shouldDisplaySecretTags){
			debug.entry(category, className, methodName, new Object[]{columnName, paramValue });
		}else{
			debug.entry(category, className, methodName, new Object[]{columnName, "******"});
		}
        params.put(columnName, paramValue);
        orderedParamNames.add(columnName);
        debug.exit(category, className, methodName);
	}
	
	public void addParam (String columnName, boolean paramValue) {
		String methodName = "addParam(String,  boolean)";
		if(shouldDisplaySecretTags){
			debug.entry(category, className, methodName, new Object[]{columnName, paramValue });
		}else{
			debug.entry(category, className, methodName, new Object[]{columnName, "******"});
		}
        params.put(columnName, paramValue);
        orderedParamNames.add(columnName);
        debug.exit(category, className, methodName);
	}

	public void addParam (String columnName, char[] paramValue) {
		String methodName = "addParam(String,  char[])";
		if(shouldDisplaySecretTags){		
			debug.entry(category, className, methodName, new Object[]{columnName, Utils.isSecret(columnName) ? "******" : paramValue});
		}else{
			debug.entry(category, className, methodName, new Object[]{columnName, "******"});
		}
        // The map holds the array reference itself, so later changes the caller makes to the array
        // are seen when the value is read.
        params.put(columnName, paramValue);
        orderedParamNames.add(columnName);
        debug.exit(category, className, methodName);
	}
	
	public void addParam (String columnName, byte[] paramValue) {
		String methodName = "addParam(String,  byte[])";
		if(shouldDisplaySecretTags){
			debug.entry(category, className, methodName, new Object[]{columnName, Utils.isSecret(columnName) ? "******" : paramValue});
		}else{
			debug.entry(category, className, methodName, new Object[]{columnName, "******"});
		}
        params.put(columnName, paramValue);
        orderedParamNames.add(columnName);
        debug.exit(category, className, methodName);
	}

    public void addNullParam(String columnName){
	String methodName = "addNullParam(String)";
	// The column name is logged unmasked here, whatever the secret display setting.
	debug.entry(category, className, methodName, new Object[]{columnName});

	params.put(columnName, null);
	orderedParamNames.add(columnName);
	debug.exit(category, className, methodName);
    }

	public Object getParamValue (String paramName) {
		String methodName = "getParamValue (String)";
		if(shouldDisplaySecretTags){
			debug.entry(category, className, methodName, new Object[]{paramName});
		}else{
			debug.entry(category, className, methodName, new Object[]{"******"});
		}
		if(shouldDisplaySecretTags){
			// With secret display on, the value is shown only when Utils.isSecret does not flag
			// the name. A name that was never added logs and returns null.
			debug.exit(category, className, methodName, new Object[]{Utils.isSecret(paramName) ? "******" : params.get(paramName)});
		}else{
			debug.exit(category, className, methodName, new Object[]{"******"});
		}
        return params.get(paramName);

	}
	
	/**
	 * Counts distinct names in the map, so after A is added twice getSize returns 1 while size
	 * returns 2.
	 */
	public int getSize () {
		String methodName = "getSize";
		debug.entry(category, className, methodName);
		debug.exit(category, className, methodName, "param size=" + params.size()) ;

        return params.size();

	}

	/**
	 * Returns the same map this object writes to, not a copy, so entries put through it never
	 * reach orderedParamNames.
	 */
	Map getMap () {


        return params;

	}

	Iterator getOrderedNameIterator (){
		return new OrderedNameIterator();
	}
	
	/**
	 * Yields names in insertion order and repeats a name that was added twice. remove is refused
	 * with UnsupportedOperationException.
	 */
	public class OrderedNameIterator implements Iterator {
		/**
		 * Taken when the iterator is created. Adding a parameter during iteration makes the
		 * ArrayList iterator throw ConcurrentModificationException on the next call to next.
		 */
		private final Iterator  iter = orderedParamNames.iterator();
		public boolean hasNext (){
			return iter.hasNext();
		}
		
		public String next(){
			String paramName = (String ) iter.next();
			return paramName;
		}
		
		public void remove(){
			throw new UnsupportedOperationException ();
		}
	}
	
	Iterator getOrderedValueIterator (){
		return new OrderedValueIterator();
	}
	
	public class OrderedValueIterator implements Iterator {
		private final Iterator  iter = orderedParamNames.iterator();
		public boolean hasNext (){
			return iter.hasNext();
		}
		
		public Object next(){
			String paramName = (String ) iter.next();
			// Looks the value up by name at each step, so a name added twice returns its latest
			// value both times, and a null parameter comes back as null.
			return NamedParameters.this.params.get(paramName);
		}
		
		public void remove(){
			throw new UnsupportedOperationException ();
		}
	}
	
	public String toString (){
		StringBuffer buff = new StringBuffer();
		// Walks the map's key set, so output follows HashMap order rather than insertion order,
		// and each name appears once.
		Iterator iter =  params.keySet().iterator();
		while (iter.hasNext()){
			String paramName = (String ) iter.next();
			Object paramValue =  params.get(paramName);
			buff.append(paramName + ": ");
			
			// Secret names are masked here whatever the secret display setting. Other values are
			// appended via String.valueOf, so null prints as null and an array prints as its type
			// and hash.
			if(Utils.isSecret(paramName)){
				buff.append("******");
			}else{
				buff.append(paramValue);
			}
			if( iter.hasNext()){
				buff.append ("\n");
			}
		}
		return buff.toString();
	}
	
	/**
	 * Joins names in insertion order with colons: UUID followed by VERSION gives UUID:VERSION.
	 * With no parameters the result is an empty string.
	 */
	public String getOrderedParameterNames (){
		String methodName = "getOrdereParameterNames()";
		debug.entry(category, className, methodName);
		StringBuffer buff = new StringBuffer();
		Iterator iter = orderedParamNames.iterator();
		while (iter.hasNext()){
			String paramName = (String ) iter.next();
			buff.append(paramName);
			if( iter.hasNext()){
				buff.append (":");
			}
		}
		
		if(shouldDisplaySecretTags){
			debug.exit(category, className, methodName, buff.toString());
		}else{
			debug.exit(category, className, methodName, "******");
		}
		return buff.toString();
	}
	
	public int size(){
		int size = 0;
		// Counts orderedParamNames entries, duplicates included, and returns 0 if the list is
		// null.
		if(orderedParamNames != null){
			size = orderedParamNames.size();
		}
		
		return size;
	}
	
	/**
	 * Checks the map, so a name added with a null value still counts as present.
	 */
	public boolean contains(String paramName){
		return params.containsKey(paramName);
	}

}
