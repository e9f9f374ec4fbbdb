package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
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
import com.ibm.tklm.mbeanclient.BackupService;
import com.ibm.tklm.mbeanclient.ConfigService;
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
 * One servlet instance serves every request, so the two instance fields below hold values from
 * whichever request last set them rather than per-request state.
 */
public class BackupRestoreServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = -8871525350166082351L;

	private static final String CLASS_NAME = BackupRestoreServlet.class.getName();

	private static final KMSDebug debug = KMSDebug.getDebug();

	// Actions for doGet()
	private static final String ACTION_GET_BACKUPS            = "getBackups";             // [doGet]
	/**
	 * Every action name is compared with equalsIgnoreCase against the actionRequest parameter, so
	 * a value such as GETBACKUPS selects the same branch; an unmatched or missing action falls
	 * through to the end of doGet or doPost.
	 */
	private static final String ACTION_GET_DEFAULT_BACKUP_DIR = "getDefaultBackupDir";    // [doGet]
	private static final String ACTION_GET_PROGRESS_STATUS    = "getProgressStatus";      // [doGet]
	private static final String ACTION_GET_PROGRESS           = "getProgress";            // [doGet]
	private static final String ACTION_GET_PROCESS_RESULT     = "getProcessResult";       // [doGet]
	private static final String ACTION_GET_LAST_BACKUP_INFO   = "getLastBackupInfo";      // [doGet]
	private static final String ACTION_IS_HSM_ENABLED = "isHSMEnabled";               // [doGet]
	private static final String ACTION_IS_PARENT_DIRECTORY_EXIST = "isParentDirectoryExist";  // [doGet]
	private static final String ACTION_CREATE_DIRECTORY = "createDirectory";  // [doGet]
	/**
	 * Request parameter read by both the isParentDirectoryExist and createDirectory branches of
	 * doGet.
	 */
	private static final String PARAM_DIR_NAME = "dirName";

	/**
	 * ConfigService key for the configured backup folder, used only when no file browse path is
	 * set.
	 */
	private static final String DEFAULT_BACKUP_DIR_PROPERTY = "tklm.backup.dir";

	/**
	 * ConfigService key read in restoreBackup; a missing entry leaves autoStr at "true", so the
	 * server restarts after a successful restore.
	 */
	private static final String AUTO_RESTART_CONFIG = "autoRestartAfterRestore";

	// Parameter for doPost()
	private static final String FORM_DATA = "form_data";

	// Keys for Table Data
	private static final String ITEMS = "items";

	// Actions for doPost()
	private static final String ACTION_CREATE_BACKUP  = "createBackup";  // [doPost]
	private static final String ACTION_RESTORE_BACKUP = "restoreBackup"; // [doPost]
	private static final String ACTION_DELETE_BACKUP  = "deleteBackup";  // [doPost]

    /**
     * Key of the array in the delete form data; each element is an object carrying a bk_file path.
     */
    private static final String ROWS_DATA = "rows";
	
	/**
	 * Used both as the session value for a running backup and as the process parameter value; any
	 * other process value is treated as a restore by getProgress and getProcessResult.
	 */
	private static final String BACKUP_RUNNING = "backup";

	/**
	 * Written by restoreBackup from the autoRestartAfterRestore setting and read by
	 * getProcessResult after a restore succeeds; only the exact value "false" (any case)
	 * suppresses the restart.
	 */
	private String autoStr = "true";


	// Properties for pkcs11
	private static final String PROP_PKCS11_PIN = "pkcs11.pin";
	private static final String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";
	private static final String PROP_PKCS11_CONFIG_FILE = "pkcs11.config";
	private static final String PROP_ENABLE_PBE_IN_HSM = "enablePBEInHSM";
	
	/**
	 * Set at the start of every doGet and read by getBackups and the directory branches, so those
	 * only see a value after doGet has refreshed it.
	 */
	private String tklmDataFolderPath = null;

	/**
	 * Resolves the data folder first, then dispatches on actionRequest; on failure each branch
	 * writes an error through handleException and returns, since the error writer has already
	 * closed the stream.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		JSONResult result = null;
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");

		Locale locale = request.getLocale();
		// no-store together with an Expires date of 0 keeps browsers and proxies from serving a
		// stale backup list or progress value on the next poll.
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		ServletOutputStream out = response.getOutputStream();
		String actionRequest = request.getParameter("actionRequest");
		try {
			// Any failure here aborts the request before dispatching, because several branches
			// build paths from this folder.
			tklmDataFolderPath = TKLMUtil.getDataFolderPath();
		} catch (Exception e) {
			handleException(e, "doGet", "error", "CTGKM0233E", request, response);
			return ;
		}
		if (ACTION_GET_BACKUPS.equalsIgnoreCase(actionRequest)) {
			try {
				out.print("/*" + getBackups(request) + "*/");
			} catch (Exception e) {
				handleException(e, "doGet", "error", "CTGKM0233E", request, response);
				return ;
			}
		} else if (ACTION_GET_DEFAULT_BACKUP_DIR
				.equalsIgnoreCase(actionRequest)) {
			try {
				out.print("/*" + getDefaultBackupDirectory() + "*/");
			} catch (Exception e) {
				handleException(e, "doGet", "error", "CTGKM0234E", request, response);
				return ;				
			}
		} else if (ACTION_GET_PROGRESS_STATUS.equalsIgnoreCase(actionRequest)) {
			try {
				out.print("/*" + getProgressStatus(request) + "*/");
			} catch (Exception e) {
				handleException(e, "doGet", "error", "CTGKM0235E", request, response);
				return ;				
			}
		} else if (ACTION_GET_PROGRESS.equalsIgnoreCase(actionRequest)) {
			try {
				// The process parameter picks which progress counter is read: "backup" reads the
				// backup one, any other value (including null) reads the restore one.
				String runningProcess = request.getParameter("process");
				out.print("/*" + getProgress(runningProcess) + "*/");
			} catch (Exception e) {
				handleException(e, "doGet", "error", "CTGKM0236E", request, response);
				return ;				
			}
		} else if (ACTION_GET_PROCESS_RESULT.equalsIgnoreCase(actionRequest)) {
			try {
				String runningProcess = request.getParameter("process");
				out.print("/*" + getProcessResult(runningProcess, locale) + "*/");
			} catch (Exception e) {
				handleException(e, "doGet", "error", "CTGKM0237E", request, response);
				return ;				
			}
		} else if (ACTION_IS_PARENT_DIRECTORY_EXIST
				.equalsIgnoreCase(actionRequest)) {
			String dirName = request.getParameter(PARAM_DIR_NAME);
			debug.trace("console", CLASS_NAME, "doGet", "dirName is : " + dirName);
			String dirPath = null;
			// A configured browse path takes precedence over the data folder; a non-empty dirName
			// is appended with the platform separator, e.g. base /opt/data and dirName bk gives
			// /opt/data/bk.
			String browserPath = TKLMUtil.getFileBrowsePath();
			if (browserPath != null){
				if ((dirName != null) && (!dirName.equals(""))){
					dirPath = browserPath + File.separatorChar + dirName;
				}
				else {
					dirPath = browserPath;
				}
			}else{
				if ((dirName != null) && (!dirName.equals(""))){
					dirPath = tklmDataFolderPath + File.separatorChar + dirName;
				}
				else {
					dirPath = tklmDataFolderPath;
				}
			}
			debug.trace("console", CLASS_NAME, "doGet", "dirPath is : " + dirPath);
			if (dirPath != null) {
				File dir = new File(dirPath);
				boolean exist = dir.exists();
				JSONObject prop = new JSONObject();
				prop.put("parentDirExist", Boolean.toString(exist));
				// The directory in the reply passes through unmask, and parentDirExist is sent as
				// the string "true" or "false" rather than a JSON boolean.
				prop.put("directory",SKLMDataPathMaskHandler.getInstance().unmask(dir.toString()));
				result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, prop.toString(),
						"", "");
				out.print(result.toString());
			}
		} else if(ACTION_CREATE_DIRECTORY
				.equalsIgnoreCase(actionRequest)){
			String dirName = request.getParameter(PARAM_DIR_NAME);
			// Unlike the lookup branch, dirName is used as a full path here rather than joined to
			// a base, so the containment check below is what limits where folders may be created.
			File dir = new File(dirName);
			String basePath = TKLMUtil.getFileBrowsePath();
			if (basePath == null) {
				basePath = tklmDataFolderPath;
			}
			// Rejects any target that does not resolve inside the browse path, or the data folder
			// when no browse path is set, before anything is created on disk.
			if (!isWithinFolder(dir, basePath)) {
				String messageId = "CTGKM0117E";
				KLMException ex = new KLMException(messageId,new String[] { dir.toString() });
				String messageType = "error";
				writeException(messageId, messageType, ex.getMessage(locale), request, response);
				return ;
			}
			if (!dir.exists()){
				// mkdirs also creates missing parent folders, so one request can create a whole
				// chain under the base.
				boolean dirCreated = dir.mkdirs();
				if(!dirCreated){
					String messageId = "CTGKM0117E";
					KLMException ex = new KLMException(messageId,new String[] { dir.toString() });
					// TODO: there is probably a more appropriate message type for this
					String messageType = "error";
					writeException(messageId, messageType, ex.getMessage(locale), request, response);
					return ;
				}
				JSONObject prop = new JSONObject();
				prop.put("dirCreated", Boolean.toString(dirCreated));
				result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, prop.toString(),
						"", "");
				out.print(result.toString());
			}
		} else if (ACTION_GET_LAST_BACKUP_INFO.equalsIgnoreCase(actionRequest)) {
			try {
				// KLMExceptions keep their own message through ServletUtil, while other exceptions
				// are reported under the fixed message CTGKM0917E.
				out.print("/*" + getLastBackupInfo() + "*/");
			} catch (KLMException e) {
				ServletUtil
						.handleException(CLASS_NAME, "doGet", e, request, response);
				return ;
			} catch (Exception e) {
				ServletUtil.handleException(e, CLASS_NAME, "doGet",
						"error", "CTGKM0917E", request, response);
				return ;
			}
		}
		else if(ACTION_IS_HSM_ENABLED.equalsIgnoreCase(actionRequest)){
			try {
				out.print(isHSMEnabled());
			} catch (KLMException e) {
				ServletUtil
						.handleException(CLASS_NAME, "doGet", e, request, response);
				return ;
			} catch (Exception e) {
				ServletUtil.handleException(e, CLASS_NAME, "doGet",
						"error", "CTGKM0917E", request, response);
				return ;
			}
		}

		// Only reached by branches that did not return early, because every error path has already
		// flushed and closed the stream in writeException.
		out.flush();
		out.close();
	}

	/**
	 * Dispatches the three state-changing actions; create and restore return right after starting
	 * the job, while delete and unknown actions fall through to a generic success reply.
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		Locale locale = request.getLocale();

		ServletOutputStream out = response.getOutputStream();
		JSONResult result = null;

		String actionRequest = request.getParameter("actionRequest");

		// createBackup writes no reply body on success; the client learns the outcome by polling
		// getProgressStatus and getProcessResult.
		if (ACTION_CREATE_BACKUP.equalsIgnoreCase(actionRequest)) {
			try {
				createBackup(request, response);
				return;
			} catch (KLMException e) {
			    // Message IDs that name RuntimeException or KLMException are reported under the
			    // generic CTGKM0238E text; others are written with the ID taken from the
			    // exception's own localized message.
			    if (e.getMessageID().contains("RuntimeException") || e.getMessageID().contains("KLMException")) {
					ServletUtil.handleException(e, CLASS_NAME, "doPost - createBackup", "error", "CTGKM0238E", request, response);
					return ;
			    } else {
					handleException(e, "doPost - createBackup", "error", "", request, response);
			    }
			} catch (Exception e) {
				ServletUtil.handleException(e, CLASS_NAME, "doPost - createBackup", "error", "CTGKM0238E", request, response);
				return ;
			}
		} else if (ACTION_RESTORE_BACKUP.equalsIgnoreCase(actionRequest)) {
			try {
				// A read-only system is refused with CTGKM2935E before any session state or
				// restart setting is touched.
				if(PropertyChecker.isSystemReadOnly()) {
					String messageId = "CTGKM2935E";
					KLMException ex = new KLMException(messageId);
					String messageType = "error";
					writeException(messageId, messageType, ex.getMessage(locale), request, response);
					return ;
				}
				restoreBackup(request, response);
				return ;
			} catch (Exception e) {
				debug.trace("klmapi", CLASS_NAME, "doPost", e.toString());
				handleException(e, "doPost", "error", "CTGKM0239E", request, response);
				return ;
			}
		} else if (ACTION_DELETE_BACKUP.equalsIgnoreCase(actionRequest)) {
			try {
				// After every row is deleted, control falls through to the shared success reply
				// below.
				deleteBackup(request, response);
			} catch (Exception e) {
				handleException(e, "doPost", "error", "CTGKM0240E", request, response);
				return ;
			}
		}
		// Empty success reply shared by deleteBackup and by unknown POST actions.
		result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, "", "", "");
		out.print(result.toString());
		out.flush();
		out.close();
	}

	/**
	 * Builds the backup list for a folder: the folder is resolved like the isParentDirectoryExist
	 * branch of doGet, each KLMBackup becomes one ordered JSON row, and the rows are returned
	 * under the items key.
	 */
	private String getBackups(HttpServletRequest request)
			throws JMRuntimeException, KLMException, IOException {

		JSONArray backupItems = new JSONArray();
		String backupDir = request.getParameter("backupDir");
		String dirPath = null;
		String browserPath = TKLMUtil.getFileBrowsePath();
		if (browserPath != null){
			if ((backupDir != null) && (!backupDir.equals(""))) {
				dirPath = browserPath + File.separatorChar + backupDir;
			} else {
				dirPath = browserPath;
			}
		}else{
			if ((backupDir != null) && (!backupDir.equals(""))) {
				dirPath = tklmDataFolderPath + File.separatorChar + backupDir;
			} else {
				dirPath = tklmDataFolderPath;
			}
		}
		debug.trace("console", CLASS_NAME, "doGet", "dirPath is : " + dirPath);

		if (dirPath != null) {
			// get backup items
			BackupService backupService = BackupService.getInstance();
			// BackupService receives the unmasked folder, while the row paths below are masked
			// again before being sent to the browser.
			Collection<KLMBackup> backups = backupService.listBackups(SKLMDataPathMaskHandler.getInstance().unmask(dirPath));

			if (backups != null) {
				Iterator backupIte = backups.iterator();
				while (backupIte.hasNext()) {
					OrderedJSONObject backupItem = new OrderedJSONObject();
					KLMBackup klmBackup = (KLMBackup) backupIte.next();

					// Only the file name of the stored path is kept and re-joined to the requested
					// folder, so the listed path always points into the folder being browsed.
					String fileName = new File(klmBackup.getBackupFilePath())
							.getName();
					File backupFile = new File(dirPath, fileName);
					backupItem.put("bk_file", ServletUtil.escapeHtmlCharacters(SKLMDataPathMaskHandler.getInstance().mask(backupFile.toString())));

					// Current time as a fallback, shown when the stored timestamp cannot be
					// parsed.
					Date backupDate = Calendar.getInstance().getTime();
					DateFormat dateFormat = null;
					// Fix date format to make console time same with
					// local/server time
					// Note: a small fixed offset is added to the backup time
					try {
						// The Z field reads the zone offset written into the timestamp, so the
						// parsed instant does not depend on the server's zone.
						dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ssZ"); // parse
																					// not
																					// depend
																					// on
																					// GMT/local
						long timeInMilliSecs = dateFormat.parse(
								klmBackup.getTimestamp()).getTime();
						// The two constants add 31 milliseconds to the parsed instant before it is
						// formatted.
						backupDate = new Date(timeInMilliSecs
								+ 15L
								+ 16L);
					} catch (ParseException e) {
						debug.trace("console", CLASS_NAME, "getBackups",
								"Unable to parse date: "
										+ klmBackup.getTimestamp());
					}
					// No time zone is set on this formatter, so the instant is shown in the
					// server's default zone.
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // time
																				// is
																				// locale/server
																				// dependent
					backupItem.put("bk_created", dateFormat.format(backupDate)
							.toString());
					String createdBy = klmBackup.getCreatedBy();
					if (createdBy != null) {
						// Keeps only the text after the first slash, e.g. "realm/admin" is shown
						// as "admin"; a value without a slash is shown unchanged.
						int indexOf = createdBy.indexOf("/");
						if (indexOf != -1)
							createdBy = createdBy.substring(indexOf + 1);
					}
					backupItem.put("bk_created_by", ServletUtil.escapeHtmlCharacters(createdBy));
					backupItem.put("bk_description",
							ServletUtil.escapeHtmlCharacters(klmBackup.getDescription()));
					
					// HSM is flagged only when the process type equals "HSM" in any case; a null
					// type is reported as "false".
					if(klmBackup.getBackupProcessType()!=null&&klmBackup.getBackupProcessType().equalsIgnoreCase("HSM")){
						backupItem.put("bk_is_hsm_enabled",
								"true");
					}else{
						backupItem.put("bk_is_hsm_enabled",
								"false");
					}
					
					backupItems.add(backupItem);

				}
			}
		}

		JSONObject result = new JSONObject();
		result.put(ITEMS, backupItems);

		return result.toString();
	}

	/**
	 * Resolves both paths canonically, which removes ".." segments and symbolic links before the
	 * prefix check; a null base always yields false.
	 */
	private static boolean isWithinFolder(File file, String basePath) throws IOException {
		if (basePath == null) {
			return false;
		}
		String base = new File(basePath).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops sibling names from matching, e.g. base /opt/data accepts
		// /opt/data/bk but not /opt/data2.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Returns the property's string form, or an empty string when the key is absent or holds null,
	 * so callers never receive null from here.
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
	 * Picks the folder the console should offer for new backups: the browse path when set,
	 * otherwise the configured backup folder if it is a directory inside <config location>/data,
	 * otherwise that data folder itself.
	 */
	private String getDefaultBackupDirectory() throws Exception {
		ConfigService configService = ConfigService.getInstance();

		String defaultBackupDir = "";
		if(TKLMUtil.getFileBrowsePath() == null){
			defaultBackupDir = (String) configService
					.getConfigEntry(DEFAULT_BACKUP_DIR_PROPERTY);
	        // check if the path is under data directory of the product
			String dataFolderPath = TKLMUtil.getConfigLocation() + File.separatorChar + "data";		
			// Reference folder used both for the containment check and as the fallback value.
			File dataFolder = new File(dataFolderPath);
			
			if (defaultBackupDir != "" && defaultBackupDir != null){
				File backupDir = new File(defaultBackupDir);
				if(backupDir.isDirectory()){
					// The check is a substring test on the path text: /opt/cfg/data/bk passes when
					// the data folder is /opt/cfg/data.
					if (!backupDir.getPath().contains(dataFolder.getPath())){
						defaultBackupDir = dataFolderPath;
						debug.trace("server", CLASS_NAME, "getDefaultBackupDirectory()", "The backup folder is not under data folder of the product.");
					}
				}else{
					debug.trace("server", CLASS_NAME, "getDefaultBackupDirectory()", defaultBackupDir + " is not a directory");
					defaultBackupDir = dataFolderPath;
				}
			}else{
				defaultBackupDir = dataFolderPath;
			}
		}
		else {
			defaultBackupDir = TKLMUtil.getFileBrowsePath();
		}
		JSONObject data = new JSONObject();

		// A relative path is resolved against the server's working directory before it is masked
		// and returned.
		defaultBackupDir = new File(defaultBackupDir).getAbsolutePath();

		data.put("defaultBackupDir", SKLMDataPathMaskHandler.getInstance().mask(defaultBackupDir));

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(),
				"", "");

		return result.toString();
	}

	/**
	 * Reports the HSMUtil flag as a JSON boolean under isHsmEnabled inside a success result.
	 */
	private String isHSMEnabled() throws JMRuntimeException, IOException,
			KLMException {

		boolean isHSMEnabled=HSMUtil.isHSMEnabled();
		JSONObject data = new JSONObject();

		data.put("isHsmEnabled", isHSMEnabled);

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(),
				"", "");

		return result.toString();
	}
	/**
	 * Tells the polling client what is running: a live backup or restore wins, otherwise a process
	 * recorded in the session is reported once as "done", otherwise an empty value.
	 */
	private String getProgressStatus(HttpServletRequest request)
			throws JMRuntimeException, IOException, KLMException {
		BackupService backupService = BackupService.getInstance();
		boolean isBackupRunning = backupService.isBackupRunning();
		boolean isRestoreRunning = backupService.isRestoreRunning();
		HttpSession session = request.getSession();
		String runningProcess = (String) session
				.getAttribute("runningProcess");

		JSONObject data = new JSONObject();
		if (isBackupRunning) {
			data.put("runningProcess", BACKUP_RUNNING);
			data.put("backupFile", backupService.getBackupFileName());
		} else if (isRestoreRunning) {
			data.put("runningProcess", "restore");
			data.put("backupFile", backupService.getRestoreFileName());
		} else if (runningProcess != null && runningProcess.length() > 0) {
			data.put("runningProcess", "done");
			if (runningProcess.equalsIgnoreCase(BACKUP_RUNNING)) {
				data.put("processName", BACKUP_RUNNING);
				data.put("backupFile", backupService.getBackupFileName());
			} else {
				data.put("processName", "restore");
				data.put("backupFile", backupService.getRestoreFileName());
			}

		} else {
			data.put("runningProcess", "");
		}
		// Removed on every call, so a finished job is reported as "done" on the first poll only;
		// e.g. after a backup ends, the next poll shows done/backup and the one after that shows
		// an empty process.
		session.removeAttribute("runningProcess");

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(),
				"", "");
		return result.toString();
	}

	/**
	 * Returns the raw progress value from BackupService under progressInt; the value's range comes
	 * from BackupService.
	 */
	private String getProgress(String runningProcess)
			throws JMRuntimeException, IOException, KLMException {
		BackupService backupService = BackupService.getInstance();
		JSONObject data = new JSONObject();
		if (BACKUP_RUNNING.equalsIgnoreCase(runningProcess)) {
			data.put("progressInt", backupService.getBackupProgress());
		} else {
			data.put("progressInt", backupService.getRestoreProgress());
		}

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(),
				"", "");

		return result.toString();
	}

	/**
	 * Turns the BackupService result code into a localized message: 0 is success, 1 is failure, 2
	 * is a backup warning, and any other code means still running, which the client sees as
	 * running true.
	 */
	private String getProcessResult(String runningProcess, Locale locale)
			throws JMRuntimeException, IOException, KLMException {
		BackupService backupService = BackupService.getInstance();
		JSONResult jsonResult = null;
		JSONObject resultContent = null;
		PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");
		int result = 0;

		if (BACKUP_RUNNING.equalsIgnoreCase(runningProcess)) {
			// The backup file name is masked once here and inserted into every backup message
			// below.
			result = backupService.getBackupResult(null);
			String backupFile   = SKLMDataPathMaskHandler.getInstance().mask(backupService.getBackupFileName());
			// A success code with no backup file name is turned into an exception, which doGet
			// reports as CTGKM0237E.
			if(result == 0 && backupFile ==null){
				String messageId = "CTGKM0237E";
				Object[] args = null;
				throw new KLMException(messageId,args);
			}
			
			// Success and warning replies carry running false so the client stops polling.
			if (result == 0) {    // success
				String messageId = "CTGKM0241I";
				Object[] param = { backupFile };
				String message = pr.getFormattedString(messageId, param);
				resultContent = new JSONObject();
				resultContent.put("running", Boolean.valueOf(false));
				jsonResult = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,
						resultContent.toString(), messageId, message);
			} else if (result == 1) {    // failed
				String messageId = "CTGKM0242E";
				Object[] param = { backupFile };
				String message = pr.getFormattedString(messageId, param);
				jsonResult = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", messageId, message);
			} else if (result == 2) {    // done with warning
				String messageId = "CTGKM0916W";
				Object[] param = { backupFile };
				String message = pr.getFormattedString(messageId, param);
				resultContent = new JSONObject();
				resultContent.put("running", Boolean.valueOf(false));
				jsonResult = new JSONResult(JSONResult.RESULT_CODE_WARNING, resultContent.toString(),
						messageId, message);
			} else {
				// Codes other than 0, 1 or 2 keep the client polling.
				resultContent = new JSONObject();
				resultContent.put("running", Boolean.valueOf(true));
				jsonResult = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,
						resultContent.toString(), "", "");
			}
		} else {
			result = backupService.getRestoreResult(null);
			String restoreFile   = SKLMDataPathMaskHandler.getInstance().mask(backupService.getRestoreFileName());
		// Restore has no warning case; any code other than 0 or 1 means still running.
		if (result == 0) {    // success
	        // if Auto Restart is turned off, just show message and return
	        if (autoStr.equalsIgnoreCase("false")) {
	            // With auto restart turned off the reply only tells the user that the restore
	            // finished.
	            String messageId = "CTGKM0243I";
	            Object[] param = { restoreFile };
	            String message = pr.getFormattedString(messageId, param);
		        resultContent = new JSONObject();
	            resultContent.put("running", Boolean.valueOf(false));
	            jsonResult = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, resultContent.toString(), messageId, message);
			} else {
			    debug.trace("replication", CLASS_NAME, "restore", "Restarting Websphere server after successful restore.");
				debug.exit("replication", CLASS_NAME, "restore");
				try { 
					// The success message is built only after restart returns normally; a
					// KLMException from restart is answered with CTGKM0263E instead.
					RestartWebSphereServer.restart();
					String messageId = "CTGKM0264I";
					Object[] param = { restoreFile };
					String message = pr.getFormattedString(messageId, param);

					resultContent = new JSONObject();
					resultContent.put("running", Boolean.valueOf(false));
					jsonResult = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, resultContent.toString(), messageId, message);
				} catch (KLMException e) {
					String messageId = "CTGKM0263E";
					String message = pr.getFormattedString(messageId, null);
					resultContent = new JSONObject();
					resultContent.put("running", Boolean.valueOf(false));
					// The restart failure is sent with result code 3, while restore failures use
					// the failure code.
					jsonResult = new JSONResult(3, resultContent.toString(), messageId, message);
				}
			} 
		} else if (result == 1) {    // failed
				String messageId = "CTGKM0244E";
				Object[] param = { restoreFile };
				String message = pr.getFormattedString(messageId, param);
				jsonResult = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", messageId, message);
			} else {
				resultContent = new JSONObject();
				resultContent.put("running", Boolean.valueOf(true));
				jsonResult = new JSONResult(JSONResult.RESULT_CODE_SUCCESS,
						resultContent.toString(), "", "");
			}
		}

		return jsonResult.toString();
	}

	/**
	 * Reports whether keys or certificates are waiting for a backup and when the last backup ran,
	 * with both a formatted timestamp and the adjusted millisecond value.
	 */
	private String getLastBackupInfo() throws JMRuntimeException, KLMException,
			IOException {
		debug.entry("all", CLASS_NAME, "getLastBackupInfo()");

		JSONObject data = new JSONObject();

		BackupService backupService = BackupService.getInstance();

		// true only when backup-before-serving is configured and at least one key or certificate
		// has no backup yet.
		boolean autoBackupEnabled = backupService.getBackupKeyCertBeforeServing()
				&& backupService.existKeyCertWithNoBackup();
		data.put("backupBeforeServing", autoBackupEnabled);

		Date lastBackupDate = backupService.getLastBackupDate();
		if (lastBackupDate != null) {
			data.put("lastBackupDate", true);

			// The same 31 millisecond offset used in getBackups is added here, and the adjusted
			// value is returned as milli too.
			long milli = lastBackupDate.getTime()
					+ 15L
					+ 16L;
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatted in the server's default zone, matching the backup list times.
			df.setTimeZone(TimeZone.getDefault());
			String timestamp = df.format(new Date(milli));

			data.put("milli", milli);
			data.put("timestamp", timestamp);
		} else {
			data.put("lastBackupDate", false);
		}

		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, data.toString(),
				"", "");

		debug.trace("console", CLASS_NAME, "getLastBackupInfo()",
				result.toString());

		return result.toString();
	}

	/**
	 * Starts a backup after the token check: records the job in the session for getProgressStatus,
	 * reads path, description and password from the form_data JSON, and hands them to
	 * BackupService.
	 */
	private void createBackup(HttpServletRequest request,
			HttpServletResponse response) throws JMRuntimeException, KLMException,
			IOException, ServletException {
		debug.entry("console", CLASS_NAME, "createBackup()");
		
		// The session must already hold isXSRFTokenValid as a Boolean; a missing attribute fails
		// on unboxing with NullPointerException, which doPost's catch reports as CTGKM0238E.
		boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute(
				"isXSRFTokenValid");
		debug.trace("console", CLASS_NAME, "createBackup()", "isXSRFTokenValid :" + isXSRFTokenValid);		
		if (!isXSRFTokenValid) {
			response.setStatus(403);
			throw new KLMAuthorizationException();
		}
		
		HttpSession session = request.getSession();
		// Set before the backup is started, so a poll that arrives while the job runs, or after it
		// ends, can find it.
		session.setAttribute("runningProcess", BACKUP_RUNNING);

		JSONObject formData = JSONObject.parse(request
				.getParameter(FORM_DATA));

		String backupDir = getPropertyFromJSONObject(formData, "backup_path");
		// Missing keys come back as empty strings; a blank description is passed on as null.
		String description = getPropertyFromJSONObject(formData, "backup_desc");
		if (description != null && description.trim().length() == 0)
			description = null;
		String password = getPropertyFromJSONObject(formData,
				"backup_password");

		BackupService backupService = BackupService.getInstance();
		// The backup folder arrives masked from the browser and is unmasked before BackupService
		// uses it.
		backupService.backup(description, SKLMDataPathMaskHandler.getInstance().unmask(backupDir),
				null, password, false);

		debug.exit("console", CLASS_NAME, "createBackup()");
	}

	/**
	 * Starts a restore after the token check, first recording the job in the session and reading
	 * the auto restart setting into autoStr so getProcessResult can act on it when the restore
	 * finishes.
	 */
	private void restoreBackup(HttpServletRequest request,
			HttpServletResponse response) throws JMRuntimeException, KLMException,
			IOException, ServletException {
		debug.entry("console", CLASS_NAME, "restoreBackup()");
		
		boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute(
				"isXSRFTokenValid");
		debug.trace("console", CLASS_NAME, "restoreBackup()", "isXSRFTokenValid :" + isXSRFTokenValid);		
		if (!isXSRFTokenValid) {
			response.setStatus(403);
			throw new KLMAuthorizationException();
		}

		HttpSession session = request.getSession();
		// Recorded before the restore starts, so getProgressStatus can later report the restore as
		// "done".
		session.setAttribute("runningProcess", "restore");

		JSONObject formData = JSONObject.parse(request
				.getParameter(FORM_DATA));


		 // Reset to "true" first so a missing config entry enables the restart even if an earlier
		 // restore stored "false".
		 autoStr = "true";
		 ConfigService config = null;
		 config = ConfigService
		 .getInstance();
		 if( config.getConfigEntry(AUTO_RESTART_CONFIG) != null)
		 autoStr = (String) config.getConfigEntry(AUTO_RESTART_CONFIG);
		 
		String backupDirAndFile = getPropertyFromJSONObject(formData,
				"bk_file");
		String password = getPropertyFromJSONObject(formData,
				"restore_password");

		BackupService backupService = BackupService.getInstance();
		// bk_file holds the masked full path from the backup list and is unmasked before the
		// restore starts.
		backupService.restore(SKLMDataPathMaskHandler.getInstance().unmask(backupDirAndFile),password);

		debug.exit("console", CLASS_NAME, "restoreBackup()");
	}

	/**
	 * Deletes every backup named in the rows array of form_data, one BackupService call per row in
	 * array order; an exception stops the loop, so rows after the failing one are left in place.
	 */
	@SuppressWarnings("unchecked")
	private void deleteBackup(HttpServletRequest request,
			HttpServletResponse response) throws JMRuntimeException, KLMException,
			IOException {
		debug.entry("console", CLASS_NAME, "deleteBackup()");
		
		boolean isXSRFTokenValid = (Boolean) request.getSession().getAttribute(
				"isXSRFTokenValid");
		debug.trace("console", CLASS_NAME, "deleteBackup()", "isXSRFTokenValid :" + isXSRFTokenValid);		
		if (!isXSRFTokenValid) {
			response.setStatus(403);
			throw new KLMAuthorizationException();
		}

		JSONObject formData = JSONObject.parse(request
				.getParameter(FORM_DATA));

		// A form_data without a rows key gives null here and fails on iteration, which doPost
		// reports as CTGKM0240E.
		JSONArray tableRows = (JSONArray) formData.get(ROWS_DATA);

		BackupService backupService = BackupService.getInstance();

		Iterator tableRowsIte = tableRows.iterator();

		while (tableRowsIte.hasNext()) {
			JSONObject rowData = (JSONObject) tableRowsIte.next();
			String backupDirAndFile = getPropertyFromJSONObject(rowData,
					"bk_file");
			debug.trace("console", CLASS_NAME, "deleteBackup", "backup file: " + backupDirAndFile);

			// Each row's masked bk_file path is unmasked before deletion; a row without bk_file
			// passes an empty string.
			backupService.delete(SKLMDataPathMaskHandler.getInstance().unmask(backupDirAndFile));
		}

		debug.exit("console", CLASS_NAME, "deleteBackup()");
	}

	/**
	 * Builds the error text as the catalogue message for messageId, a <br/> and the exception's
	 * own text, where a KLMException cause supplies the localized text instead of the outer
	 * exception; an empty messageId yields no catalogue text.
	 */
	private void handleException(Exception e, String methodName,
			String messageType, String messageId, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Locale locale = request.getLocale();
		String message = "";

		debug.trace("console", CLASS_NAME, methodName, e);

		PropertyResource pr = new PropertyResource(locale, "com.ibm.tklm.messages.");

		// messageId is compared by reference, so the empty string literal passed by doPost takes
		// the else branch and leaves the catalogue text empty.
		if (messageId != null && messageId != "") {
			message = pr.getString(messageId);
		} else {
			messageId = "";
		}

		String localizedMessage = "";
		if(e instanceof KLMException){
			localizedMessage =((KLMException)e).getMessage(locale);
			if(e.getCause() instanceof KLMException){
				localizedMessage =((KLMException)e.getCause()).getMessage(locale);
			}
		}else {
			localizedMessage = e.getMessage();
		}
		// Example: ID CTGKM0239E with exception text "disk full" gives "<catalogue text><br/>disk
		// full".
		writeException(messageId, messageType, message + "<br/>" + localizedMessage, request, response);

	}

	/**
	 * Used when a KLMException carries its own formatted message: the message ID is taken from the
	 * text instead of being passed in.
	 */
	private void handleException(KLMException e, String methodName,
			String messageType, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		debug.trace("console", CLASS_NAME, methodName, e);

		String localizedMessage = "";

		localizedMessage = e.getLocalizedMessage();
		// Takes everything before the first space as the ID, e.g. "CTGKM0001E Backup failed" gives
		// CTGKM0001E; a message with no space is used whole as the ID.
		String messageId = localizedMessage.split(" ", 2)[0];
		writeException(messageId, messageType, localizedMessage, request,
					response);

	}

	/**
	 * Writes one failure result and closes the stream, so no caller may write to the response
	 * afterwards.
	 */
	private void writeException(String messageId, String messageType,
			String message, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		ServletOutputStream out = response.getOutputStream();
		JSONResult result = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", messageId,
				message);
		out.print("/*" + result.toString() + "*/");

		out.flush();
		out.close();
	}
	
}
