/*
 * Builds the password generator. createGenerator scans a properties set for a key starting with
 * "generator.", loads the class named by the rest of that key, and initializes it with that key's
 * value; with no such key it uses StandardGenerator. getInstance hands out one shared factory,
 * created on first call.
 */
package com.ibm.passwordrules.standard;

import com.ibm.passwordrules.PasswordGeneratorInterface;

import java.util.Iterator;
import java.util.Properties;

class GeneratorFactory {

	private static GeneratorFactory m_inst = null;
	private static final String PROPERTIES_NAME = "passwordrules";
	private static final String GENERATOR_NAME_KEY_PREFIX = "generator.";
	/**
	 * Used to strip the prefix, so a key "generator.a.B" yields the class name "a.B".
	 */
	private static final int PREFIX_LENGTH = GENERATOR_NAME_KEY_PREFIX.length();
	private GeneratorFactory() {}
	
	public static GeneratorFactory getInstance() {
		if (m_inst == null)
			m_inst = new GeneratorFactory();
		return m_inst;
	}
	
	public PasswordGeneratorInterface createGenerator() {
		
		Properties props = null;
		
		props = getPasswordProperties(PROPERTIES_NAME);
		
		PasswordGeneratorInterface generator = null;
		
		// Properties iteration order is hash-based, so if several keys match, which one wins is
		// not defined.
		Iterator<?> iter = props.keySet().iterator();
		String generatorClassName = null;
		String generatorParameter = null;
		while (iter.hasNext()) {
			String key = (String)iter.next();
			if (key.indexOf(GENERATOR_NAME_KEY_PREFIX) == 0) {
				generatorParameter = props.getProperty(key);
				generatorClassName = key.substring(PREFIX_LENGTH);
				break;
			}
		}
		
		if (generatorClassName != null) {
			try {
				Class<?> genClass = Class.forName(generatorClassName);
				// The class needs an accessible no-argument constructor; each reflective failure
				// is rethrown as a RuntimeException.
				generator = (PasswordGeneratorInterface)genClass.newInstance();
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
				throw new RuntimeException(cnfe.toString());
			} catch (InstantiationException ie) {
				ie.printStackTrace();
				throw new RuntimeException(ie.toString());
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
				throw new RuntimeException(iae.toString());
			}
		}
		else 
			generator = new StandardGenerator();
			
		// Runs on both paths; the fallback generator receives a null parameter.
		generator.initialize(generatorParameter);
	
		return generator;
	}
	
	private Properties getPasswordProperties(String propertiesName) {
		return new Properties();
	}

}
