/*
 * Adds no behaviour of its own: the constructor passes the properties to V301ToV40Migrator, and
 * all the work runs there.
 */
package com.ibm.sklm.data.mig.v40v41;

import com.ibm.sklm.data.mig.v301v40.V301ToV40Migrator;

import java.util.Properties;

/**
 * This is the database migrator, migrates the data from database version
 * 4.0 to 4.1. It takes the table rules of the 3.0.1 to 4.0 step.
 */
public class V40ToV41Migrator extends V301ToV40Migrator {

	public V40ToV41Migrator(Properties props) {
		super(props);
	}
}
