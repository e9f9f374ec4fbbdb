package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.ConnectionManager;

import java.util.List;

/**
 * Wraps a dynamically loaded transport module so that it can be
 * configured and run in its own thread.
 */
public class ModuleRunner implements Runnable {
	private AbstractTransport target;
	
	private ModuleRunner(AbstractTransport target) {
		this.target = target;
	}

	/**
	 * factory method for new ModuleRunners
	 * @param className of parent module
	 * @return ModuleRunner
	 * @throws KLMException
	 */
	public static ModuleRunner create(String className) throws KLMException{
		Class clazz = null;
		try {
			clazz = Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw (KLMException)new KLMException().initCause(e);
		}
		
		Object obj = null;
		try {
			obj = clazz.newInstance();
		} catch(InstantiationException e) {
			throw (KLMException)new KLMException(strings[0]).initCause(e);
		} catch(IllegalAccessException e) {
			throw (KLMException)new KLMException(strings[0]).initCause(e);
		}
		
		if(!(obj instanceof AbstractTransport)) {
			throw new KLMException(strings[1]);
		}
			
		return new ModuleRunner((AbstractTransport)obj);
	}
	
	/**
	 * factory method for new ModuleRunners that also verifies the module name
	 * @param className of parent module
	 * @param expectedReturn expected module name, or null to skip the check
	 * @return ModuleRunner
	 * @throws KLMException
	 */
	public static ModuleRunner createVerified(String className, String expectedReturn) throws KLMException{
		Class clazz = null;
		try {
			clazz = Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw (KLMException)new KLMException().initCause(e);
		}
		
		Object obj = null;
		try {
			obj = clazz.newInstance();
		} catch(InstantiationException e) {
			throw (KLMException)new KLMException(strings[0]).initCause(e);
		} catch(IllegalAccessException e) {
			throw (KLMException)new KLMException(strings[0]).initCause(e);
		}
		
		if(!(obj instanceof AbstractTransport)) {
			throw new KLMException(strings[1]);
		}
		
		if(expectedReturn != null && !expectedReturn.equalsIgnoreCase(((AbstractTransport)obj).getName())) {
			throw new KLMException(strings[2]);
		}
			
		return new ModuleRunner((AbstractTransport)obj);
	}	
	
	public void configure(Config config) throws KLMException {
		target.configure(config);
	}
	
	public void setProperty(String name, Object value) {
		target.setProperty(name, value);
	}
	
	public List getEntries() {
		return target.getEntries();
	}
	
	public Object getProperty(String name) {
		return target.getProperty(name);
	}
	
	public int getCount() {
		return target.getCount();
	}
	
	public void setMode(int mode) {
		target.setMode(mode);
	}
	
	public ConnectionManager getContext() {
		return target.getContext();
	}
	
	public void initialize() throws KLMException{
		target.initialize();
	}
	
	public void setContext(ConnectionManager context) {
		target.setContext(context);
	}
	
	public void run() {
		target.run();
	}
	
	public String getName() {
		return target.getName();
	}
	
	public int getLevel() {
		return target.getLevel();
	}

	// Strings are stored XOR-masked with a five-character key.
	private static String decryptString(String s) {
		char[] d = s.toCharArray();
		for (int i = 0; i < d.length; i++)
		{
			int key;
			switch (i % 5) {
			case 0:
				key = 33;
				break;
			case 1:
				key = 86;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 2;
				break;
			}
			d[i] ^= (char) key;
		}
		return new String(d).intern();
	}

	private final static String  [] strings = {
		decryptString(""), //0
		decryptString(""), //1
		decryptString(""), //2
	};
}
