/*
 * Client for the export and import operations of the service named "ExportService": it lists,
 * creates, imports and deletes export files and reads status values about an export or import.
 * Each method names an operation, builds matching type-name and argument arrays, calls the
 * inherited invoke and casts the result. Operations taking no arguments pass null for both arrays.
 * getInstance keeps one lazily created instance.
 */
package com.ibm.tklm.mbeanclient;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMBackup;

import java.util.Collection;

/**
 * <b>DESCRIPTION:</b> Client for the ExportService
 */

public class ExportService extends MBeanClient {
	private static final String SERVICE_NAME = "ExportService";
	/**
	 * Set on the first successful getInstance call and reused afterwards.
	 */
	private static ExportService client = null;
	
	private ExportService() throws KLMException {
		super(SERVICE_NAME);
	}

	public static ExportService getInstance() throws KLMException {
		// If construction throws, client stays null and the next call retries.
		if (client == null) client = new ExportService();
		return client;
	}
	
	public Collection<KLMBackup> listExports(String exportDirectory) throws KLMException {
		String opName = "listExports";
		String[] signature = new String[] {
				"java.lang.String"
		};
		// Arguments sit in a String array, which fits because every signature entry here is
		// java.lang.String.
		String[] params = new String[] {
				exportDirectory 
		};
		Object result = invoke(opName, params, signature);
		// Raw cast to Collection; the element type is not checked.
		return (Collection) result;
	}
	
	public int export(String description, String exportDirectory, String password) throws KLMException { // backup
		// The operation sent is "backup", not "export", so the Java method name and the service
		// operation name differ.
		String opName = "backup";
		String[] signature = new String[] {
				"java.lang.String",
				"java.lang.String",
				"java.lang.String"
		};
		Object[] params = new Object[] {
				description, 
				exportDirectory,
				password
		};
		Object result= invoke(opName, params, signature);
		// Unboxing means a null result throws NullPointerException instead of returning.
		return (Integer) result;
	}
	
	public int importkg(String exportFilePath, String password) throws KLMException {
		String opName = "importkg";
		String[] signature = new String[] {
				"java.lang.String",
				"java.lang.String"
		};
		String[] params = new String[] {
				exportFilePath,
				password
		};
		Object result = invoke(opName, params, signature);
		return (Integer) result;
	}

	public boolean isExportRunning() throws KLMException {
		String opName = "isExportRunning";
		// Null arrays are passed for this no-argument operation.
		String[] signature = null;
		String[] params = null;
		Object result = invoke(opName, params, signature);
		// Unboxed to boolean, so the operation must return a non-null Boolean.
		return (Boolean) result;
	}
	
	public int getExportProgress() throws KLMException {
		String opName = "getExportProgress";
		String[] signature = null;
		String[] params = null;
		Object result = invoke(opName, params, signature);
		return (Integer) result;
	}
	
	/**
	 * Takes a task identifier string and returns the operation's Integer result for it, unboxed.
	 */
	public int getExportResult(String backupTaskId) throws KLMException {
		String opName = "getExportResult";
		String[] signature = new String[] {
				"java.lang.String"
		};
		String[] params = new String[] {
				backupTaskId
		};
		Object result = invoke(opName, params, signature);
		return (Integer) result;
	}

	public boolean isImportRunning() throws KLMException {
		String opName = "isImportRunning";
		String[] signature = null;
		String[] params = null;
		Object result = invoke(opName, params, signature);
		return (Boolean) result;
	}
	
	public int getImportProgress() throws KLMException {
		String opName = "getImportProgress";
		String[] signature = null;
		String[] params = null;
		Object result = invoke(opName, params, signature);
		return (Integer) result;
	}
	
	public int getImportResult(String restoreTaskId) throws KLMException {
		String opName = "getImportResult";
		String[] signature = new String[] {
				"java.lang.String"
		};
		String[] params = new String[] {
				restoreTaskId
		};
		Object result = invoke(opName, params, signature);
		return (Integer) result;
	}
	
	public String getExportFileName() throws KLMException {
		String opName = "getExportFileName";
		String[] signature = null;
		String[] params = null;
		Object result = invoke(opName, params, signature);
		return (String) result;
	}

	public String getImportFileName() throws KLMException {
		String opName = "getImportFileName";
		String[] signature = null;
		String[] params = null;
		Object result = invoke(opName, params, signature);
		return (String) result;
	}
	
	/**
	 * Any value returned by the delete operation is ignored.
	 */
	public void delete(String exportFilePath) throws KLMException {
		String opName = "delete";
		String[] signature = new String[] {
				"java.lang.String"
		};
		String[] params = new String[] {
				exportFilePath
		};
		invoke(opName, params, signature);
	}
}
