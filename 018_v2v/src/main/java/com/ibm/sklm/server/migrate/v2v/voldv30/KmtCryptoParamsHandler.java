/*
 * Supplies default values for seven columns of the crypto-parameters table that the generic table
 * handler does not fill on its own. The two methods work as a pair: each name that isNewColumn
 * accepts gets its value from getObjectForColumn.
 */
package com.ibm.sklm.server.migrate.v2v.voldv30;

import com.ibm.sklm.server.migrate.v2v.v20v25.GenericTableDataHandler;

public class KmtCryptoParamsHandler extends GenericTableDataHandler {

	public KmtCryptoParamsHandler() {
		System.out.println("KmtCryptoParamsHandler initiliazed");
	}
	
	/**
	 * Names are compared case-sensitively, so "salt_length" is not treated as new. A null name
	 * throws NullPointerException.
	 */
	public boolean isNewColumn(String colName) {
		if(colName.equals("SALT_LENGTH"))
			return true;
		else if (colName.equals("P_SOURCE"))
		    return true;
		else if (colName.equals("MASK_GENERATOR"))
		    return true;
		else if (colName.equals("MASK_GENERATOR_HASHING_ALGO"))
		    return true;
		else if (colName.equals("RANDOM_IV"))
		    return true;
		else if (colName.equals("CRYPTOGRAPHIC_ALGORITHM"))
		    return true;
		else if (colName.equals("TAG_LENGTH"))
		    return true;
		else
			return false;
	}
	
	/**
	 * Six of the columns get -1. P_SOURCE and any unknown name both give null, so a null result
	 * cannot tell them apart.
	 */
	public Object getObjectForColumn(String colName) throws Exception {
		Object result = null;
		if (colName.equals("SALT_LENGTH"))
			result = -1;
		else if (colName.equals("P_SOURCE"))
			result = null;
		else if (colName.equals("MASK_GENERATOR"))
			result = -1;
		else if (colName.equals("MASK_GENERATOR_HASHING_ALGO"))
			result = -1;
		else if (colName.equals("RANDOM_IV"))
			result = -1;
		else if (colName.equals("CRYPTOGRAPHIC_ALGORITHM"))
			result = -1;
		else if (colName.equals("TAG_LENGTH"))
			result = -1;
		return result;
	}

}
