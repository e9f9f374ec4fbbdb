package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.HSMUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.RestartWebSphereServer;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMBackup;
import com.ibm.tklm.server.api.mbean.helper.BackupServiceMBeanHelper;
import com.ibm.tklm.server.api.mbean.helper.ConfigServiceMBeanHelper;
import com.ibm.tklm.server.backup.BackupRestoreUtils;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

import javax.management.JMRuntimeException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class BackupRestoreServlet
 */
public class BackupRestoreServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = -8871525350166082351L;

	/**
	 * Class name passed to every debug trace, entry and exit call.
	 */
	private static final String CLASS_NAME = BackupRestoreServlet.class
			.getName();

	private static final KMSDebug debug = KMSDebug.getDebug();

	/**
	 * Values of the actionRequest parameter that doGet dispatches on, matched ignoring case; an
	 * unknown or absent value prints nothing, so the reply body is empty.
	 */
	private static final String ACTION_GET_BACKUPS = "getBackups";

	private static final String ACTION_GET_DEFAULT_BACKUP_DIR = "getDefaultBackupDir";

	private static final String ACTION_GET_PROGRESS_STATUS = "getProgressStatus";

	private static final String ACTION_GET_PROGRESS = "getProgress";

	private static final String ACTION_GET_PROCESS_RESULT = "getProcessResult";

	private static final String ACTION_GET_LAST_BACKUP_INFO = "getLastBackupInfo";

	private static final String ACTION_IS_HSM_ENABLED = "isHSMEnabled";

	private static final String ACTION_IS_PARENT_DIRECTORY_EXIST = "isParentDirectoryExist";

	private static final String ACTION_CREATE_DIRECTORY = "createDirectory";

	private static final String PARAM_DIR_NAME = "dirName";

	/**
	 * Configuration key read by getDefaultBackupDirectory; its value is used only when it names an
	 * existing directory whose path contains the data folder path.
	 */
	private static final String DEFAULT_BACKUP_DIR_PROPERTY = "tklm.backup.dir";

	/**
	 * Configuration key that restoreBackup copies into autoStr.
	 */
	private static final String AUTO_RESTART_CONFIG = "autoRestartAfterRestore";

	/**
	 * Request parameter holding the JSON form that createBackup, restoreBackup and deleteBackup
	 * parse.
	 */
	private static final String FORM_DATA = "form_data";

	private static final String ITEMS = "items";

	/**
	 * Values of actionRequest handled by doPost, also matched ignoring case.
	 */
	private static final String ACTION_CREATE_BACKUP = "createBackup";

	private static final String ACTION_RESTORE_BACKUP = "restoreBackup";

	private static final String ACTION_DELETE_BACKUP = "deleteBackup";

	private static final String ROWS_DATA = "rows";
	/**
	 * Value stored as the session's runningProcess by createBackup and expected as the process
	 * parameter of getProgress and getProcessResult; any other value there is treated as a
	 * restore.
	 */
	private static final String BACKUP_RUNNING = "backup";

	/**
	 * Auto-restart setting held on the servlet instance and so shared by all requests:
	 * restoreBackup resets it to "true" and then copies the configured value, and getProcessResult
	 * later reads it. Only "false", in any case, stops the restart after a successful restore.
	 */
	private String autoStr = "true";
	
    private static final String PROP_PKCS11_PIN = "pkcs11.pin";  
    private static final String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";
    private static final String PROP_PKCS11_CONFIG_FILE = "pkcs11.config";  
    private static final String PROP_ENABLE_PBE_IN_HSM="enablePBEInHSM";

	/**
	 * Base folder for relative names when no browse path is configured. It is refreshed at the
	 * start of every doGet, and concurrent GETs write to the same field.
	 */
	private String tklmDataFolderPath = null;


	/**
	 * Default constructor.
	 */
	public BackupRestoreServlet() {
	}

	/**
	 * This method performs the HTTP GET.
	 *
	 * @param request
	 *            - is the HttpServletRequest object.
	 * @param response
	 *            - is the HttpServletResponse object.
	 */
	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// The request encoding has to be set before the first getParameter call, or it does not
		// apply to parameter decoding.
		request.setCharacterEncoding("UTF-8");
		
		response.setCharacterEncoding("UTF-8");


		final Locale locale = request.getLocale();

		// No-store and an expired date keep polling calls such as getProgress from being answered
		// out of a browser cache.
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		// set response data type
		response.setContentType("text/plain");


		// Each branch prints into this one stream, and the flush and close at the end finish the
		// reply. On error, handleException writes to the stream and closes it, so the branch
		// returns at once instead.
		ServletOutputStream out = response.getOutputStream();

		String actionRequest = null;

		actionRequest = request.getParameter("actionRequest");

		try {
			// Resolved before dispatch because getBackups and the parent directory check build
			// paths from it; if it fails, no action runs.
			tklmDataFolderPath = TKLMUtil.getDataFolderPath();
		} catch (Exception e) {

			handleException(e, "doGet", "error",
					"CTGKM0233E", request, response);
			return;
		}

		if (ACTION_GET_BACKUPS.equalsIgnoreCase(actionRequest)) {
			try {
		        out.print("/*" + getBackups(request) + "*/");
			} catch (Exception e) {

				handleException(e, "doGet", "error",

				"CTGKM0233E", request, response);

			return;
		}

		} else if (ACTION_GET_DEFAULT_BACKUP_DIR.equalsIgnoreCase(actionRequest)) {
			try {
			out.print("/*" +getDefaultBackupDirectory() + "*/");
			} catch (Exception e) {

				handleException(e, "doGet", "error",

				"CTGKM0234E", request, response);

				return;
		}
		} else if (ACTION_GET_PROGRESS_STATUS.equalsIgnoreCase(actionRequest)) {
			try {
				// Reading the status also clears the session marker, so calling it more than once
				// changes what it returns; see getProgressStatus.
				out.print("/*" +getProgressStatus(request) + "*/");
			} catch (Exception e) {

				handleException(e, "doGet", "error",

				"CTGKM0235E", request, response);


				return;
			}

		} else if (ACTION_GET_PROGRESS.equalsIgnoreCase(actionRequest)) {
			try {

				// A missing process parameter reads restore progress, because getProgress only
				// checks for "backup".
				String runningProcess = request.getParameter("process");
				out.print("/*" +getProgress(runningProcess)+ "*/");

			} catch (Exception e) {

				handleException(e, "doGet", "error",

				"CTGKM0236E", request, response);
			return;


			}
		} else if (ACTION_GET_PROCESS_RESULT.equalsIgnoreCase(actionRequest)) {
			try {


				String runningProcess = request.getParameter("process");

				// The request locale picks the language of the finished-process message.
				out.print("/*" +getProcessResult(runningProcess, locale)+ "*/");

			} catch (Exception e) {

				handleException(e, "doGet", "error",

				"CTGKM0237E", request, response);

				return;
		}

		} else if (ACTION_IS_PARENT_DIRECTORY_EXIST.equalsIgnoreCase(actionRequest)) {
			// The name is resolved under the browse path when one is configured, and otherwise
			// under the data folder. An empty or absent name checks the base folder itself. For
			// example, dirName "bk" with no browse path gives dataFolder/bk.
			String dirName = request.getParameter(PARAM_DIR_NAME);
			debug.trace("console", CLASS_NAME, "doGet",
					"dirName is : " + dirName);
			String dirPath = null;

			String browserPath = TKLMUtil.getFileBrowsePath();

			if (browserPath != null) {
				if (dirName != null && !dirName.equals("")) {
					dirPath = browserPath + File.separatorChar + dirName;
				} else {
					dirPath = browserPath;
				}
			} else {
				if (dirName != null && !dirName.equals("")) {
					dirPath = tklmDataFolderPath + File.separatorChar + dirName;
				} else {
					dirPath = tklmDataFolderPath;
				}
			}

			debug.trace("console", CLASS_NAME, "doGet",
					"dirPath is : " + dirPath);
			if (dirPath != null) {
				File dir = new File(dirPath);

				boolean exist = dir.exists();	
				JSONObject prop = new JSONObject();
				prop.put("parentDirExist",Boolean.toString(exist));
				prop.put("directory",
						SKLMDataPathMaskHandler.getInstance().mask((dir.toString())));
				JSONResult result = new JSONResult(0, prop.toString(),
						"", "");
				out.print(result.toString());

			}
		

		} else if (ACTION_CREATE_DIRECTORY.equalsIgnoreCase(actionRequest)) {
			// Unlike the parent check, the name is used as given and is not joined to a base
			// folder. If the directory already exists, nothing is written and the reply body is
			// empty.
			String dirName = request.getParameter(PARAM_DIR_NAME);
			File dir = new File(dirName);
			if (!dir.exists()) {
				boolean dirCreated = dir.mkdirs();
				// mkdirs also creates missing parents; a false result is reported as CTGKM0117E
				// with the path.
				if (!dirCreated) {
					String messageId = "CTGKM0117E";
					KLMException ex = new KLMException(messageId,
							new String[] { dir.toString() });
					String messageType = "error";
					writeException(messageId, messageType, ex.getMessage(locale), request, response);
					return;
				}else{
					JSONObject prop = new JSONObject();
					prop.put("dirCreated",Boolean.toString(dirCreated));
					JSONResult result = new JSONResult(0, prop.toString(),
							"", "");
					out.print(result.toString());
				}
			}
		} else if (ACTION_GET_LAST_BACKUP_INFO.equalsIgnoreCase(actionRequest)) {
			try {
				// A KLMException is reported through ServletUtil with its own message; any other
				// failure falls back to CTGKM0917E.
				out.print("/*" +getLastBackupInfo() + "*/");
			} catch (KLMException e) {

				ServletUtil.handleException(CLASS_NAME, "doGet", e, request,
						response);
				return;
			} catch (Exception e) {

				ServletUtil.handleException(e, CLASS_NAME, "doGet",
						"error", "CTGKM0917E", request, response);
				return;
			}
		} else if (ACTION_IS_HSM_ENABLED.equalsIgnoreCase(actionRequest)) {
			try {
				out.print(isHSMEnabled());
			} catch (KLMException e) {

				ServletUtil.handleException(CLASS_NAME, "doGet", e, request,
						response);
				return;
			} catch (Exception e) {

				ServletUtil.handleException(e, CLASS_NAME, "doGet",
						"error", "CTGKM0917E", request, response);
				return;
			}
		}

		out.flush();

		out.close();
	}

	/**
	 * This method performs the HTTP POST.
	 * 
	 * @param request
	 *            - is the HttpServletRequest object.
	 * @param response
	 *            - is the HttpServletResponse object.
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		request.setCharacterEncoding("UTF-8");
		
		response.setCharacterEncoding("UTF-8");
		

		response.setHeader("Cache-Control", "no-store");

		// set response data type
		response.setContentType("application/json");

		response.setDateHeader("Expires", 0);

		final Locale locale = request.getLocale();

		ServletOutputStream out = response.getOutputStream();

		String actionRequest = null;

		actionRequest = request.getParameter("actionRequest");
		// createBackup and restoreBackup return as soon as the service call comes back and write
		// no body on success. The client learns the outcome by polling getProgressStatus,
		// getProgress and getProcessResult.
		if (ACTION_CREATE_BACKUP.equalsIgnoreCase(actionRequest)) {
			try {
				createBackup(request, response);
				return;
			} catch (KLMException e) {
				// The exception's own message ID is used as the catalog key, so its catalog text
				// comes before the localized exception text.
				handleException(e, "doPost - createBackup","error",e.getMessageID(),  request, response);

			} catch (Exception e) {

				ServletUtil.handleException(e, CLASS_NAME, "doPost - createBackup",
						"error", "CTGKM0238E", request, response);


				return;

			}
		} else if (ACTION_RESTORE_BACKUP.equalsIgnoreCase(actionRequest)) {

			try {
				// A read-only system refuses the restore with CTGKM2935E before any session marker
				// or configuration is touched.
				if (PropertyChecker.isSystemReadOnly()) {
					String messageId = "CTGKM2935E";

					final KLMException ex = new KLMException(messageId);

					final String messageType = "error";
					writeException(messageId, messageType, ex.getMessage(locale),	request, response);
					return;

				}

				restoreBackup(request, response);
				return;
			
			} catch (Exception e) {
				debug.trace("klmapi", CLASS_NAME, "doPost", e.toString());
				handleException(e, "doPost","error","CTGKM0239E",  request, response);
				return;
			}
		} else if (ACTION_DELETE_BACKUP.equalsIgnoreCase(actionRequest)) {
			try {
				// On success deleteBackup writes nothing, and the generic result below becomes the
				// reply.
				deleteBackup(request, response);
			} catch (Exception e) {
				handleException(e, "doPost",
						"error", "CTGKM0240E", request, response);
				return;
			}
		}
		
		 // Code 0 with empty data, sent unwrapped; an unrecognized POST action also ends here.
		 JSONResult result = new JSONResult(0,
				 "", "",  "");
				out.print(result.toString());
			
		out.flush();

		out.close();
	}

	/**
	 * Builds {"items":[...]} with one row per KLMBackup in the folder. The folder is backupDir
	 * under the browse path, or under the data folder when no browse path is set; an empty
	 * backupDir lists the base folder itself. The path is unmasked before listBackups. Each row
	 * rebuilds its file path from that folder plus only the name part of getBackupFilePath, then
	 * masks it again. Text fields are HTML-escaped before they enter the JSON.
	 */
	private String getBackups(HttpServletRequest request)
			throws JMRuntimeException, KLMException, IOException {
		final JSONArray backupItems = new JSONArray();

		String backupDir = request.getParameter("backupDir");



		String dirPath = null;
		// Check if browse path is given, if specified it with the directory.
		String browserPath = TKLMUtil.getFileBrowsePath();

		if (browserPath != null) {
			if (backupDir != null && !backupDir.equals("")) {
				dirPath = browserPath + File.separatorChar + backupDir;
			} else {
				dirPath = browserPath;
			}
		} else {
			if (backupDir != null && !backupDir.equals("")) {
				dirPath = tklmDataFolderPath + File.separatorChar + backupDir;
			} else {
				dirPath = tklmDataFolderPath;
			}
		}

		debug.trace("console", CLASS_NAME, "doGet",
				"dirPath is : " + dirPath);
		if (dirPath != null) {

			BackupServiceMBeanHelper backupService = new BackupServiceMBeanHelper();
			Collection<KLMBackup> backups = backupService
					.listBackups(SKLMDataPathMaskHandler.getInstance().unmask(dirPath));
			if (backups != null) {
				Iterator backupIte = backups.iterator();
				while (backupIte.hasNext()) {
					final OrderedJSONObject backupItem = new OrderedJSONObject();

					KLMBackup klmBackup = (KLMBackup) backupIte.next();

					String fileName = new File(klmBackup.getBackupFilePath())
							.getName();

					File backupFile = new File(dirPath, fileName);
					backupItem.put("bk_file", ServletUtil
							.escapeHtmlCharacters(SKLMDataPathMaskHandler.getInstance().mask(
							backupFile.toString())));
					// Defaults to the current time, so a timestamp that cannot be parsed shows as
					// now instead of failing the whole listing.
					Date backupDate = Calendar.getInstance().getTime();
					DateFormat dateFormat = null;
					try {
						dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ssZ");
						// The stored timestamp is parsed with the pattern yyyy.MM.dd HH:mm:ssZ,
						// which includes a zone offset.
						long timeInMilliSecs= dateFormat.parse(klmBackup.getTimestamp()).getTime();
						// The parsed instant always has zero milliseconds because the pattern
						// stops at seconds. Adding 15 + 16 = 31 ms therefore never changes the
						// second that is displayed.
						backupDate = new Date((timeInMilliSecs + 15L + 16L));
					} catch (ParseException e) {
						debug.trace("console", CLASS_NAME,
								"getBackups",
								"Unable to parse date: "
										+ klmBackup.getTimestamp());
					}

					// No time zone is set, so the displayed time is the stored instant converted
					// to the JVM default zone.
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					backupItem.put("bk_created",
							dateFormat.format(backupDate).toString());

					String createdBy = klmBackup.getCreatedBy();
					if (createdBy != null) {
						// Keeps only the text after the first slash, so "realm/admin" becomes
						// "admin"; a name without a slash is kept whole.
						int indexOf = createdBy.indexOf("/");
						if (indexOf != -1) {
							createdBy = createdBy.substring(indexOf + 1);
						}

					}
					backupItem.put("bk_created_by",
							ServletUtil.escapeHtmlCharacters(createdBy));
					
					backupItem.put("bk_description",
							ServletUtil.escapeHtmlCharacters(klmBackup.getDescription()));
					
					// A backup is flagged as HSM only when its process type is "HSM" in any case;
					// a null or any other type gives "false".
					if (klmBackup.getBackupProcessType() != null && klmBackup.getBackupProcessType().equalsIgnoreCase("HSM")) {
						backupItem.put("bk_is_hsm_enabled",
								"true");
					} else {
						backupItem.put("bk_is_hsm_enabled",
								"false");
					}

					backupItems.add(backupItem);
				}

			}
		}
		final JSONObject result = new JSONObject();
		result.put(ITEMS, backupItems);


		return result.toString();
	}

	/**
	 * Returns the value's string form, or an empty string when get returns null, so callers never
	 * receive null from this helper.
	 */
	private String getPropertyFromJSONObject(JSONObject jsonObj,
			String propertyName) {
		Object propObj = jsonObj.get(propertyName);
		if (propObj != null) {
			return propObj.toString();
		} else {
			return "";
		}
	}

	/**
	 * When a browse path is configured, it is always the answer. Otherwise the tklm.backup.dir
	 * setting is used only if it is an existing directory whose path contains the path of
	 * configLocation/data. In every other case, including an unset value, that data folder is
	 * used. The result is made absolute, masked, and returned as a code 0 JSONResult.
	 */
	private String getDefaultBackupDirectory() throws Exception {
		ConfigServiceMBeanHelper configService = new ConfigServiceMBeanHelper();
		String defaultBackupDir = "";

		// if browse path is set. Disregard defaultBackupPath
		if (TKLMUtil.getFileBrowsePath() == null) {
			defaultBackupDir = (String) configService
					.getConfigEntry(DEFAULT_BACKUP_DIR_PROPERTY);

			String dataFolderPath = TKLMUtil.getConfigLocation()
					+ File.separatorChar + "data";

			File dataFolder = new File(dataFolderPath);

			if (defaultBackupDir != ""
					&& defaultBackupDir != null) {
				File backupDir = new File(defaultBackupDir);
				if (backupDir.isDirectory()) {
					// This is a substring test on the path text, not a walk up the parent folders.
					if (!backupDir.getPath().contains(dataFolder.getPath())) {

						defaultBackupDir = dataFolderPath;
						debug.trace("server",
								CLASS_NAME,
								"getDefaultBackupDirectory()",
								"The backup folder is not under data folder of the product.");
					}
				} else {

					debug.trace("server",
							CLASS_NAME,
							"getDefaultBackupDirectory()",
							defaultBackupDir + " is not a directory");
					defaultBackupDir = dataFolderPath;
				}
			} else {
				defaultBackupDir = dataFolderPath;
			}
		} else {
			defaultBackupDir = TKLMUtil.getFileBrowsePath();
		}
		
		JSONObject data = new JSONObject();		
		// Made absolute so that a relative configured or browse path is reported as the full
		// location.
		defaultBackupDir = new File(defaultBackupDir).getAbsolutePath();
		data.put("defaultBackupDir", SKLMDataPathMaskHandler.getInstance().mask(defaultBackupDir));											
		JSONResult result = new JSONResult(0, data.toString(), "",  "");									
		
		return result.toString();
	}




	/**
	 * Wraps HSMUtil.isHSMEnabled as the boolean field isHsmEnabled in a code 0 JSONResult.
	 */
	private String isHSMEnabled() throws JMRuntimeException, IOException,
			KLMException {

		boolean isHSMEnabled = HSMUtil.isHSMEnabled();

		JSONObject data = new JSONObject();		
		
		data.put("isHsmEnabled", isHSMEnabled);

		JSONResult result = new JSONResult(0, data.toString(), "",  "");								
		return result.toString();
	}

	/**
	 * Asks the backup service first whether a backup or restore is running, and reports it with
	 * its masked file. If neither is running, the session's runningProcess marker decides: if
	 * present, the process is reported as "done" with its name and file; if absent, runningProcess
	 * is empty. The marker is removed on every call, even while a job is running, so "done"
	 * appears only when the first status call after the job starts comes after the job has
	 * finished.
	 */
	private String getProgressStatus(HttpServletRequest request)
			throws JMRuntimeException, IOException, KLMException {


		BackupServiceMBeanHelper backupService = new BackupServiceMBeanHelper();
		boolean isBackupRunning = backupService.isBackupRunning();
		boolean isRestoreRunning = backupService.isRestoreRunning();

		HttpSession session = request.getSession();
		String runningProcess = (String) session
				.getAttribute("runningProcess");

		

		JSONObject data = new JSONObject();								
		if (isBackupRunning) {
			data.put("runningProcess", BACKUP_RUNNING);
			data.put("backupFile", SKLMDataPathMaskHandler.getInstance().mask(backupService.getBackupFileName()));								
		} else if (isRestoreRunning) {
			data.put("runningProcess", "restore");
			data.put("backupFile", SKLMDataPathMaskHandler.getInstance().mask(backupService
					.getRestoreFileName()));								
		} else {
			if (runningProcess != null && runningProcess.length() > 0) {
				data.put("runningProcess", "done");												
				if (runningProcess.equalsIgnoreCase(BACKUP_RUNNING)) {
					data.put("processName", BACKUP_RUNNING);
																	data.put("backupFile", SKLMDataPathMaskHandler.getInstance().mask(backupService
								.getBackupFileName()));												
				} else {
					data.put("processName", "restore");
																	data.put("backupFile", SKLMDataPathMaskHandler.getInstance().mask(backupService
								.getRestoreFileName()));												
				}
			} else {
				data.put("runningProcess", "");																
			}
		}
		session.removeAttribute("runningProcess");

		
		JSONResult result = new JSONResult(0, data.toString(),"",  "");								
		
		return result.toString();
	}

	/**
	 * Sends the service's backup progress when runningProcess is "backup" in any case, and restore
	 * progress otherwise, as progressInt.
	 */
	private String getProgress(String runningProcess)
			throws JMRuntimeException, IOException, KLMException {

		BackupServiceMBeanHelper backupService = new BackupServiceMBeanHelper();

		JSONObject data = new JSONObject();								
		if(BACKUP_RUNNING.equalsIgnoreCase(runningProcess)){
			data.put("progressInt",backupService.getBackupProgress());
		}else{
			data.put("progressInt",backupService.getRestoreProgress());
		}
		JSONResult result = new JSONResult(0, data.toString(), "",  "");								
	
		return result.toString();
	}

	/**
	 * Turns the service's result code for the named process into a JSONResult with a localized
	 * message. For backups, 0 means success, 1 error, 2 warning, and any other code still running.
	 * For restores, 0 means success, 1 error, and anything else still running. A still-running
	 * reply carries running:true with code 0 and no message.
	 */
	private String getProcessResult(String runningProcess, Locale locale)
			throws JMRuntimeException, IOException, KLMException {


		BackupServiceMBeanHelper backupService = new BackupServiceMBeanHelper();

		JSONResult jsonResult = null;
		JSONObject  resultContent = null;
		PropertyResource pr = new PropertyResource(locale,
				"com.ibm.tklm.messages.");

		int result = 0;
		if (BACKUP_RUNNING.equalsIgnoreCase(runningProcess)) {
			result = backupService.getBackupResult(null);
			String backupFile = SKLMDataPathMaskHandler.getInstance().mask(backupService
					.getBackupFileName());
			// there could have been an error
			if (result == 0 && backupFile == null) {
				String messageId = "CTGKM0237E";
				Object[] args = null;
				throw new KLMException(messageId, args);
			}

			if (result == 0) {
				String messageId = "CTGKM0241I";
				Object[] param = {backupFile};
				String message = pr.getFormattedString(messageId,
						param);
				resultContent = new JSONObject();				
				resultContent.put("running",false);
				jsonResult = new JSONResult(0, resultContent.toString(), messageId, message);
				
			} else if (result == 1) {
				String messageId = "CTGKM0242E";
				Object[] param = {backupFile};
				String message = pr.getFormattedString(messageId,
						param);
				// Error replies use code 1 with empty data, so they carry no running flag.
				jsonResult = new JSONResult(1, "", messageId, message);
			
			} else if (result == 2) {
				String messageId = "CTGKM0916W";
				Object[] param = {backupFile};
				String message = pr.getFormattedString(messageId,
						param);
				
				resultContent = new JSONObject();				
				resultContent.put("running",false);
				// The warning keeps code 2 so the client can tell it apart from plain success.
				jsonResult = new JSONResult(2, resultContent.toString(), messageId, message);
				
			} else {
				resultContent = new JSONObject();
				resultContent.put("running",true);
				jsonResult = new JSONResult(0, resultContent.toString(), "", "");
				
			}

		} else {
			result = backupService.getRestoreResult(null);
			String restoreFile = SKLMDataPathMaskHandler.getInstance().mask(backupService
					.getRestoreFileName());
			if (result == 0) {

				// autoStr holds whatever the most recent restoreBackup call on this servlet read
				// from configuration.
				if (autoStr.equalsIgnoreCase("false")) {
					String messageId = "CTGKM0243I";
					Object[] param = {restoreFile};
					String message = pr.getFormattedString(
							messageId, param);	
					resultContent = new JSONObject();				
					resultContent.put("running",false);
					jsonResult = new JSONResult(0, resultContent.toString(), messageId, message);
					
					
				} else {

					debug.trace("replication",
							CLASS_NAME, "restore",
							"Restarting Websphere server after successful restore.");
					debug.exit("replication", CLASS_NAME,
							"restore");
					try {
						// If restart returns normally, the reply carries CTGKM0264I. A
						// KLMException from it gives code 3 with CTGKM0263E, which is distinct
						// from the code 1 used for a failed restore.
						RestartWebSphereServer.restart();
						String messageId = "CTGKM0264I";
						Object[] param = {restoreFile};

						String message = pr.getFormattedString(
								messageId, param);
						
						resultContent = new JSONObject();				
						resultContent.put("running",false);
						jsonResult = new JSONResult(0, resultContent.toString(), messageId, message);
					} catch (KLMException e) {
						String messageId = "CTGKM0263E";

						String message = pr.getFormattedString(
								messageId, null);
						
						resultContent = new JSONObject();
						resultContent.put("running", false);
						jsonResult = new JSONResult(3, resultContent.toString(), messageId,message);
					}

				}

			} else if (result == 1) {
				String messageId = "CTGKM0244E";
				Object[] param = {restoreFile};
				String message = pr.getFormattedString(messageId,
						param);
				jsonResult = new JSONResult(1, "", messageId, message);
			
			} else {
				resultContent = new JSONObject();
				resultContent.put("running",true);
				jsonResult = new JSONResult(0, resultContent.toString(), "", "");
			}

		}
	// Every branch that does not throw assigns jsonResult, so it is never null here.
	return jsonResult.toString();
	}

	/**
	 * backupBeforeServing is true only when getBackupKeyCertBeforeServing and
	 * existKeyCertWithNoBackup are both true; the second is called only if the first is true. When
	 * a last backup date exists, it is sent twice: as milli, its epoch milliseconds plus 15 + 16 =
	 * 31, and as timestamp, that instant formatted in the default time zone.
	 */
	private String getLastBackupInfo() throws JMRuntimeException, KLMException, IOException  {
		debug.entry("all", CLASS_NAME, "getLastBackupInfo()");

		JSONObject data = new JSONObject();
		BackupServiceMBeanHelper backupService = new BackupServiceMBeanHelper();

		boolean backupBeforeServing = backupService.getBackupKeyCertBeforeServing() && backupService.existKeyCertWithNoBackup();

		data.put("backupBeforeServing", backupBeforeServing);
		
		

		final Date lastBackupDate = backupService.getLastBackupDate();

		if (lastBackupDate != null) {
			data.put("lastBackupDate", true);

			long milli = lastBackupDate.getTime() + 15L + 16L;
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getDefault());
			final String timestamp = df.format(new Date(milli));
			data.put("milli",milli);
			data.put("timestamp",timestamp);
		} else {
			data.put("lastBackupDate", false);
		}
		
		JSONResult result = new JSONResult(0, data.toString(), "", "");
		debug.trace("console", CLASS_NAME,
				"getLastBackupInfo()", result.toString());
		return result.toString();

	}

	/**
	 * Starts a backup from the form's backup_path, backup_desc and backup_password fields, after
	 * checking the session's XSRF flag. The session attribute isXSRFTokenValid must be a Boolean.
	 * If it is absent, unboxing throws NullPointerException, which doPost reports as CTGKM0238E.
	 */
	private void createBackup(HttpServletRequest request,
			HttpServletResponse response) throws JMRuntimeException,
			KLMException, IOException, ServletException

	{
		debug.entry("console", CLASS_NAME,
				"createBackup()");



		boolean isXSRFTokenValid = ((Boolean) request.getSession()
				.getAttribute("isXSRFTokenValid")).booleanValue();
		debug.trace("console", CLASS_NAME,
				"createBackup()", "isXSRFTokenValid :" + isXSRFTokenValid);
		// A false flag sets status 403 and throws before the session marker is written.
		if (!isXSRFTokenValid) {
			response.setStatus(403);
			throw new KLMAuthorizationException();
		}
		HttpSession session = request.getSession();
		// Set before the form is parsed or checked, so the marker remains even when a later step
		// throws.
		session.setAttribute("runningProcess", "backup");
		JSONObject formData = JSONObject.parse(request
				.getParameter(FORM_DATA));

		String backupDir = getPropertyFromJSONObject(formData,
				"backup_path");
		String description = getPropertyFromJSONObject(formData,"backup_desc");
		// A description made only of whitespace is sent to the service as null.
		if (description != null && description.trim().length() == 0) {
			description = null;
		};

		String password = getPropertyFromJSONObject(formData,
				"backup_password");
		
		// The test below reads as (isHSM && !PBE) || (password non-empty), because && binds
		// tighter than ||. A missing password field arrives as "" and counts as empty.
		boolean isHSM = EncryptorFactory.isHSMInUse();
		
		// In HSM without PBE no backup password is needed; otherwise a non-empty backup password is required
		if (isHSM && !BackupRestoreUtils.isPBEEnabledInHSM() || password != null && !password.isEmpty()) { 
			BackupServiceMBeanHelper backupService = new BackupServiceMBeanHelper();
			
			// The backup_path value is unmasked before it reaches the service. Nothing is written
			// to the response here; the outcome is read later through getProcessResult.
			backupService.backup(description, SKLMDataPathMaskHandler.getInstance().unmask(backupDir), null,password,false);

			debug.exit("console", CLASS_NAME, "createBackup()");
		} else {
			 // doPost's KLMException branch reports this with message ID CTGKM0944E.
			 throw new KLMException("CTGKM0944E", false);
		}
	
		
	}

	/**
	 * Starts a restore of the form's bk_file with restore_password, after the same XSRF check as
	 * createBackup, and marks the session's runningProcess as "restore". It also reloads autoStr,
	 * so getProcessResult uses the configuration as it stood at the latest restore request.
	 */
	private void restoreBackup(HttpServletRequest request,
			HttpServletResponse response) throws JMRuntimeException,
			KLMException, IOException, ServletException {
		debug.entry("console", CLASS_NAME,
				"restoreBackup()");
		boolean isXSRFTokenValid = ((Boolean) request.getSession()
				.getAttribute("isXSRFTokenValid")).booleanValue();
		debug.trace("console", CLASS_NAME,
				"restoreBackup()", "isXSRFTokenValid :" + isXSRFTokenValid);
		if (!isXSRFTokenValid) {
			response.setStatus(403);
			throw new KLMAuthorizationException();
		}
		HttpSession session = request.getSession();

		session.setAttribute("runningProcess", "restore");

		JSONObject formData = JSONObject.parse(request
				.getParameter(FORM_DATA));

	
		// Reset first, so an unset autoRestartAfterRestore means restart. The entry is read twice:
		// once to test it and once to copy it.
		autoStr = "true";
		ConfigServiceMBeanHelper config = new ConfigServiceMBeanHelper();
		if (config.getConfigEntry(AUTO_RESTART_CONFIG) != null) {
			autoStr = (String) config
					.getConfigEntry(AUTO_RESTART_CONFIG);
		}

		String backupDirAndFile = getPropertyFromJSONObject(formData,
				"bk_file");
		String password = getPropertyFromJSONObject(formData,
				"restore_password");
		
		
		BackupServiceMBeanHelper backupService = new BackupServiceMBeanHelper();
		// The path comes back masked from getBackups and is unmasked here; the password is "" when
		// the field is absent.
		backupService.restore(SKLMDataPathMaskHandler.getInstance().unmask(backupDirAndFile), password);
	
		debug.exit("console", CLASS_NAME, "restoreBackup()");
	}

	/**
	 * After the XSRF check, deletes the backup named by bk_file in each entry of the form's rows
	 * array, unmasking each path first. Rows are handled in order, and a failing delete stops the
	 * loop while earlier deletions stay done; doPost then reports CTGKM0240E.
	 */
	private void deleteBackup(HttpServletRequest request,
			HttpServletResponse response) throws JMRuntimeException,
			KLMException, IOException {
		debug.entry("console", CLASS_NAME,

		"deleteBackup()");

		boolean isXSRFTokenValid = ((Boolean) request.getSession()
				.getAttribute("isXSRFTokenValid")).booleanValue();
		debug.trace("console", CLASS_NAME,
				"deleteBackup()", "isXSRFTokenValid :" + isXSRFTokenValid);
		if (!isXSRFTokenValid) {
			response.setStatus(403);
			throw new KLMAuthorizationException();
		}

		JSONObject formData = JSONObject.parse(request
				.getParameter(FORM_DATA));

		JSONArray tableRows = (JSONArray) formData.get(ROWS_DATA);

		String backupDirAndFile = null;


		BackupServiceMBeanHelper backupService = new BackupServiceMBeanHelper();
		Iterator tableRowsIte = tableRows.iterator();
		while (tableRowsIte.hasNext()) {
			JSONObject rowData = (JSONObject) tableRowsIte.next();
			backupDirAndFile = getPropertyFromJSONObject(rowData,
					"bk_file");
			debug.trace("console", CLASS_NAME,
					"deleteBackup", "backup file: " + backupDirAndFile);
			backupService.delete(SKLMDataPathMaskHandler.getInstance().unmask(backupDirAndFile));

		}

		debug.exit("console", CLASS_NAME,
				"deleteBackup()");

	}



	/**
	 * This method handles exception generated.
	 * 
	 * @param e
	 *            - The exception object.
	 * @param response
	 *            - The HttpServletResponse object.
	 */
	private void handleException(Exception e, String methodName,
			String messageType, String messageId, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Builds the error text as the catalog message for messageId, then <br/>, then a localized
		// exception message, and sends it through writeException. An unknown or empty messageId
		// leaves the first part empty and clears the ID.
		final Locale locale = request.getLocale();

		String message = "";

		debug.trace("console", CLASS_NAME, methodName, e);

		PropertyResource pr = new PropertyResource(locale,
				"com.ibm.tklm.messages.");

		if (messageId != null && messageId != "") {
			try {
				message = pr.getString(messageId);
			} catch (MissingResourceException mre) {
				debug.trace("console", CLASS_NAME, methodName, mre);
				messageId = "";
			}
		} else {
			messageId = "";
		}
		String localizedMessage = "";

		// The exception's own text is left out when it is null or contains the word "Exception",
		// so only the catalog message is shown.
		if (e.getMessage() != null && !e.getMessage().contains("Exception")) {

			if (e instanceof KLMException) {
				if (messageId.isEmpty()) {
					// The ID is taken from the exception and cut to 10 characters, so "CTGKM0237E
					// extra" becomes "CTGKM0237E".
					messageId = ((KLMException) e).getMessageID() + "";
					if (messageId.length() > 10) {
						messageId = messageId.substring(0, 10);
					}
				}
				localizedMessage = ((KLMException) e).getMessage(locale);

				// A KLMException cause replaces the outer exception's message with the cause's own
				// localized message.
				if (e.getCause() instanceof KLMException) {
					localizedMessage = ((KLMException) e.getCause())
							.getMessage(locale);
						}

					} else {
				localizedMessage = e.getMessage();
			}
		}

		writeException(messageId, messageType, message + "<br/>" + localizedMessage, request, response);


	}

	/**
	 * This method handles exception generated.
	 * 
	 * @param e
	 *            - The exception object.
	 * @param response
	 *            - The HttpServletResponse object.
	 */
	private void handleException(KLMException e, String methodName,

			String messageType, HttpServletRequest request,

			HttpServletResponse response) throws ServletException, IOException {



		// Takes the message ID as the text before the first space of the localized message, so
		// "CTGKM0237E text" gives "CTGKM0237E"; the whole message is sent unchanged.
		debug.trace("console", CLASS_NAME, methodName, e);



		String localizedMessage = "";


		localizedMessage = e.getLocalizedMessage();
		String messageId = localizedMessage.split(" ", 2)[0];

		writeException(messageId, messageType, localizedMessage, request, response);

	}

	private void writeException(String messageId, String messageType,
			String message, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		ServletOutputStream out = response.getOutputStream();
		JSONResult result = new JSONResult(1, "", messageId, message);
		out.print("/*" + result.toString() + "*/");
		out.flush();
		out.close();	
	}


}
