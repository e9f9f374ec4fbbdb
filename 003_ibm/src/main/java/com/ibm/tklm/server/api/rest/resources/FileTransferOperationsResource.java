/*
 * Serves REST endpoints under v1/filetransfer that stream a file from the server data folder, look
 * up a CSR file name there, stream a jar of collected log files, and take multipart uploads of
 * object and license files. Every handler except the license upload first checks authentication
 * and the FileTransfer permission. A failed authentication returns the exception's own response,
 * and a missing permission returns a 401 JSON error. Error replies are JSON objects with code,
 * messageId and a localized status, usually paired with an audit failure record. Downloads return
 * a StreamingOutput whose write runs after the handler has returned, while both upload endpoints
 * share uploadFile, which copies the part to disk, enforces size limits and runs content
 * validation last.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.BaseTKLMUtil;
import com.ibm.tklm.common.util.FileContentValidtor;
import com.ibm.tklm.common.util.FileUtil;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.obfuscation.license.LicenseValidator;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.FileTransferService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.backup.BackupRestoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("v1/filetransfer")
public class FileTransferOperationsResource extends APIResource {

	/**
	 * Canonical name of the runtime class, passed to every debug entry, exit and trace call.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	/**
	 * Static, so each constructed resource reassigns it from ServiceFactory and all instances
	 * share it; the anonymous StreamingOutput in downloadFiles reaches the service through this
	 * field.
	 */
	private static FileTransferService fileTransferService = null;
	
	private AuthorizationService authorizationService = null;
	/** The default large file size **/
	private static int DEFAULT_LARGE_FILE_SIZE = 20;
	
	/** The Default size for key and certificates files **/
	private static int DEFAULT_KEYCERTS_FILE_SIZE = 20;
	
	/**
	 * Pattern for the GMT Created-Time value built in writelog: year.month.day, then
	 * hours:minutes:seconds, followed by the zone offset.
	 */
	private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ssZ";
	
	/**
	 * File Name Path
	 */
	public String fileNamePath;
	
	/**
	 * Loaded in the constructor; uploadFile reads backup.export.fileuploadsize and
	 * key.cert.fileuploadsize from it to replace the default upload limits.
	 */
	Config config = null;

	/**
	 * The constructor declares KLMException, so a failure while fetching the services or the
	 * configuration stops construction before any handler runs.
	 */
	public FileTransferOperationsResource(@Context HttpHeaders httpHeaders,
			@Context ServletContext servletContext,
			@Context HttpServletRequest request) throws KLMException {

		super(httpHeaders, servletContext, request);
		fileTransferService = ServiceFactory.getFileTransferService();
		authorizationService = ServiceFactory.getAuthorizationService();
		config = TKLMUtil.getConfig(true);

	}

	/**
	 * Checks run in a fixed order: authentication, FileTransfer permission (401, not audited),
	 * non-blank fileName (404), permitted extension (404), then resolution into the data folder
	 * and an existence test (404). An audited 200 response is built only after all of them pass.
	 */
	@GET
	@Path("download/objectfiles")
	@Produces({ MediaType.APPLICATION_OCTET_STREAM })
	@SwaggerDescription(tag = "tag.fileTransfer")
	public Response downloadFiles(
			@QueryParam("fileName") String fileName) {

		final String METHOD_NAME = "downloadFiles";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		debug.trace("server",CLASS_NAME, METHOD_NAME, "fileName : "+fileName);
		OrderedJSONObject result = new OrderedJSONObject();
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server",CLASS_NAME, METHOD_NAME, "Authentication Failed in downloadFiles");
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		/* Check for permission users have - FileTransfer */
		if (!authorizationService.userHasPermission(userSession, KLMPermission.FileTransfer)) {			
			result.put("code", "1");
			result.put("messageId", "CTGKM3407E");
			result.put("status", resource.getFormattedString(
					"CTGKM3407E", new Object[] { userSession.getUsername() }));	
			return Util.errorResponse(401, result, locale);
		}
		
		// A null or whitespace-only name is rejected before any path is built; trim() makes a
		// value such as three spaces count as empty.
		if(fileName == null || fileName.trim().equalsIgnoreCase("")){
			
			APIUtil.auditResourceMgmtEventFailureForFile(this, "Download file", fileName, resource.getFormattedString("CTGKM3467E", new Object[] { "'fileName'" }));
			debug.trace("server",CLASS_NAME, METHOD_NAME, "fileName is empty or not having valid values");
			result.put("code", "1");
			result.put("messageId", "CTGKM3467E");
			result.put("status", resource.getFormattedString(
					"CTGKM3467E", new Object[] { "'fileName'" }));
			return Util.errorResponse(404, result, locale);
		}
		if (!FileUtil.isFileWithExtensionPermitted(fileName)) {

			APIUtil.auditResourceMgmtEventFailureForFile(this, "Download file", fileName, resource.getFormattedString("CTGKM3463E", new Object[] { "download" }));
			debug.trace("server",CLASS_NAME, METHOD_NAME, "File :" + fileName + " is not having valid or allowed extension");
			result.put("code", "1");
			result.put("messageId", "CTGKM3463E");
			result.put("status", resource.getFormattedString("CTGKM3463E", new Object[] { "download" }));
			return Util.errorResponse(404, result, locale);

		}

		boolean isFileExist = false;
		try {
			// The resolved path is kept in the instance field because the anonymous
			// StreamingOutput below reads it when the runtime writes the body.
			fileNamePath = TKLMUtil.appendDataFolderPathToFileName(fileName);
			debug.trace("server",CLASS_NAME, METHOD_NAME, "fileNamePath: "+fileNamePath);
			File file = new File(fileNamePath);
			// The existence test runs only when the resolved file lies within the data folder. A
			// path that escapes the folder is therefore reported exactly like a missing file, with
			// the same 404 message.
			isFileExist = TKLMUtil.isFileWithinDataFolderPath(file);
			if (isFileExist) {
				isFileExist = file.exists();
			}
			debug.trace("server",CLASS_NAME, METHOD_NAME, "isFileExist : "+isFileExist);
		} catch (Exception e) {
			APIUtil.auditResourceMgmtEventFailureForFile(this, "Download file", fileName, resource.getFormattedString("CTGKM3462E",new Object[] { "download", fileName }));
			debug.trace("server",CLASS_NAME, METHOD_NAME, e);
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			result.put("code", "1");
			result.put("messageId", "CTGKM3462E");
			result.put("status", resource.getFormattedString("CTGKM3462E", new Object[] { "download", fileName }));
			return Util.errorResponse(404, result, locale);
		}

		if (!isFileExist) {
			APIUtil.auditResourceMgmtEventFailureForFile(this, "Download file", fileName, resource.getFormattedString("CTGKM3462E", new Object[] { "download", fileName }));
			debug.trace("server",CLASS_NAME, METHOD_NAME, "File :" + fileNamePath + " doesn't exisit");
			result.put("code", "1");
			result.put("messageId", "CTGKM3462E");
			result.put("status", resource
					.getFormattedString("CTGKM3462E", new Object[] {
							"download", fileName }));
			return Util.errorResponse(404, result, locale);
		}
		// The JAX-RS runtime calls write after this method has returned. A KLMException from the
		// service is only traced, so the client then gets whatever bytes were written before the
		// failure, under the 200 status already chosen.
		StreamingOutput output = new StreamingOutput() {
			public void write(OutputStream outputStream)
					throws IOException, WebApplicationException {

				try {

					fileTransferService.getFileDataInOutputStream(fileNamePath,
							outputStream);

				} catch (KLMException e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				}

			}
		};
		
		// Success is audited when the response is built, before any file data has been written.
		APIUtil.auditResourceMgmtEventSuccessForFile(this, "Download file", fileName, null);
		debug.exit("server",CLASS_NAME, METHOD_NAME);
	
		// The Content-Disposition filename is the fileName query value as given, not the resolved
		// data-folder path.
		return Response
				.status(200)
				.entity(output)
				.header("Content-Disposition",
						"attachment; filename=" + fileName).build();

	}

	/**
	 * Searches the data folder for a file whose name ends with the given fileName and returns that
	 * file's full name in the fileName property of a code-0 JSON. For example, fileName "a.csr"
	 * with "host_a.csr" in the folder yields "host_a.csr". Names not ending in ".csr" skip the
	 * search and still get code 0 with an empty string.
	 */
	@GET
	@Path("getCSRFileName")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response getCSRFileName(
			@QueryParam("fileName") String fileName) {

		final String METHOD_NAME = "getCSRFileName";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		debug.trace("server",CLASS_NAME, METHOD_NAME, "fileName : "+fileName);
		OrderedJSONObject result = new OrderedJSONObject();
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server",CLASS_NAME, METHOD_NAME, "Authentication Failed in downloadFiles");
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		/* Check for permission users have - FileTransfer */
		if (!authorizationService.userHasPermission(userSession, KLMPermission.FileTransfer)) {			
			result.put("code", "1");
			result.put("messageId", "CTGKM3407E");
			result.put("status", resource.getFormattedString(
					"CTGKM3407E", new Object[] { userSession.getUsername() }));	
			return Util.errorResponse(401, result, locale);
		}
		
		if(fileName == null || fileName.trim().equalsIgnoreCase("")){
			debug.trace("server",CLASS_NAME, METHOD_NAME, "fileName is empty or not having valid values");
			result.put("code", "1");
			result.put("messageId", "CTGKM3467E");
			result.put("status", resource.getFormattedString(
					"CTGKM3467E", new Object[] { "'fileName'" }));
			return Util.errorResponse(404, result, locale);
		}
		String DataFolderPath = null;
		File file = null;
		File[] fileList = null;
		String csrFileName = "";
		try {
			if(fileName.endsWith(".csr")){
				DataFolderPath = TKLMUtil.getDataFolderPath();
				file = new File(DataFolderPath);
			    fileList = file.listFiles();
			    // Every match overwrites csrFileName, so when several files end with the given
			    // name the last one listed wins; listFiles gives no ordering guarantee.
			    for (File listedFile : fileList){
			     if(listedFile.getName().endsWith(fileName)){
			     csrFileName = listedFile.getName();
			     }
			    }
			    debug.trace("server",CLASS_NAME, METHOD_NAME, "csr file name: -"+csrFileName);

			}
			
		} catch (Exception e) {
			// Exceptions during the listing return a 404 whose first message argument is the
			// method name. No audit record is written on this path.
			debug.trace("server",CLASS_NAME, METHOD_NAME, e);
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			result.put("code", "1");
			result.put("messageId", "CTGKM3462E");
			result.put("status", resource.getFormattedString("CTGKM3462E", new Object[] { METHOD_NAME, fileName }));
			return Util.errorResponse(404, result, locale);
		}
		
		result.put("code", "0");
		result.put("fileName", csrFileName);
		return Util.successResponse(result, locale);
	
	}
	@GET
	@Path("download/logs")
	@Produces({ MediaType.APPLICATION_OCTET_STREAM })
	@SwaggerDescription(tag = "tag.fileTransfer")
	
	public Response downloadLogFiles() {
		final String METHOD_NAME = "downloadFiles";
		debug.entry("server",CLASS_NAME, METHOD_NAME);
		
		OrderedJSONObject result = new OrderedJSONObject();
		
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server",CLASS_NAME, METHOD_NAME, "Authentication Failed in download log Files");
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		/* Check for permission users have - FileTransfer */
		if (!authorizationService.userHasPermission(userSession, KLMPermission.FileTransfer)) {			
			result.put("code", "1");
			result.put("messageId", "CTGKM3407E");
			result.put("status", resource.getFormattedString(
					"CTGKM3407E", new Object[] { userSession.getUsername() }));	
			return Util.errorResponse(401, result, locale);
		}
		String logfileName = "logs.zip";
		
		StreamingOutput output = new StreamingOutput() {
			public void write(OutputStream outputStream)
					throws IOException, WebApplicationException { 

				try {
					// Any exception from writelog is only traced here, including the KLMException
					// it raises on an I/O failure; the status and headers were already set to 200.
					writelog(outputStream);

				} catch (Exception e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, e);
				}

			}
		};
		
		// Audited as a success when the response is built, before writelog has read any log file.
		APIUtil.auditResourceMgmtEventSuccessForFile(this, "Download file", logfileName, null);
		debug.exit("server",CLASS_NAME, METHOD_NAME);
	
		return Response
				.status(200)
				.entity(output)
				.header("Content-Disposition",
						"attachment; filename=" + logfileName).build();
		
	}
	/**
	 * Gathers several sets of files: the logs folder under the logs base directory (minus .jar and
	 * .lck names), its audit and replication subfolders, and the application server logs when
	 * WAS_HOME is known. It writes them as entries of a jar archive on outputStream, grouping
	 * entry names under logs/replication, logs/server, logs/audit or logs/debug by path. The
	 * finally block closes the jar stream, which also closes the caller's stream. I/O failures are
	 * audited and rethrown as KLMException.
	 */
	public void writelog(OutputStream outputStream) throws KLMException {
		JarOutputStream jos = null;
		File[] fileItems = new File(BaseTKLMUtil.getLOGS_BASE_DIR()
				+ File.separatorChar + "logs")
				.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						// The filter keeps subdirectories such as audit and replication in this
						// list. They are skipped later by the isFile test, and their files are
						// added by the two listings below.
						return (!name.endsWith(".jar") && !name.endsWith(".lck"));
					}
				});
		List<File> filesToZip = new ArrayList<File>();
		filesToZip.addAll(Arrays.asList(fileItems));

		fileItems = new File(BaseTKLMUtil.getLOGS_BASE_DIR()
				+ File.separatorChar + "logs" + File.separatorChar + "audit")
				.listFiles();
		// listFiles returns null when a directory is missing or unreadable, so an absent audit or
		// replication folder simply adds nothing.
		if (fileItems != null)
			filesToZip.addAll(Arrays.asList(fileItems));

		fileItems = new File(BaseTKLMUtil.getLOGS_BASE_DIR()
				+ File.separatorChar + "logs" + File.separatorChar
				+ "replication").listFiles();
		if (fileItems != null)
			filesToZip.addAll(Arrays.asList(fileItems));
		// The environment variable takes precedence over the system property. When neither is set,
		// server logs are left out of the archive.
		String WASLocation = System.getenv("WAS_HOME");

		if (WASLocation == null) {
			WASLocation = System.getProperty("WAS_HOME");
		}

		if (WASLocation != null) {
			// In a container, server logs are read from the root-level logs and logs/ffdc folders
			// instead of the KLMProfile server1 folder under WAS_HOME.
			if (PropertyChecker.isRunningInContainer()) {
				fileItems = new File(File.separatorChar + "logs").listFiles();
				filesToZip.addAll(Arrays.asList(fileItems));

				fileItems = new File(File.separatorChar + "logs"
						+ File.separatorChar + "ffdc").listFiles();
				filesToZip.addAll(Arrays.asList(fileItems));
			} else {
				fileItems = new File(WASLocation + File.separatorChar
						+ "profiles" + File.separatorChar + "KLMProfile"
						+ File.separatorChar + "logs" + File.separatorChar
						+ "server1").listFiles();
				filesToZip.addAll(Arrays.asList(fileItems));
			}
		}

		Manifest manifest = new Manifest();
		Attributes global = manifest.getMainAttributes();
		global.put(new Attributes.Name("OSType"), BackupRestoreUtils.getOS());
		global.put(
				new Attributes.Name("Created-Time"),
				BackupRestoreUtils.getFormattedTimestamp(DATE_FORMAT,
						new Date(), TimeZone.getTimeZone("GMT")));
		global.put(new Attributes.Name("Created-By"), TKLMUtil.getCallerId());

		// One 1024-byte buffer is reused for every file copied into the archive.
		byte[] buffer = new byte[1024];

		try {
			jos = new JarOutputStream(outputStream);

			// iterating to get zipStream of each file
			for (File fileItem : filesToZip) {
				// Directories and files that vanished since listing are skipped, so only regular
				// files become jar entries.
				if (!fileItem.isFile() || !fileItem.exists()) {
					continue;
				}

				RandomAccessFile raf = new RandomAccessFile(
						fileItem.getAbsolutePath(), "r");
				JarEntry entry = null;
				// The tests run in order and the first match picks the folder; replication comes
				// first because those paths also contain "logs" and would otherwise fall into
				// debug. For example, <base>/logs/replication/r.log becomes
				// logs/replication/r.log, and a file from the profile's server1 folder becomes
				// logs/server/<name>. <base>/logs/trace.log becomes logs/debug/trace.log.
				if (fileItem.getAbsolutePath().contains("replication")) {
					entry = new JarEntry("logs/replication/" + fileItem.getName());
				} else if (fileItem.getAbsolutePath().contains("KLMProfile")
						|| fileItem.getAbsolutePath().startsWith(
								File.separatorChar + "logs")) {
					entry = new JarEntry("logs/server/" + fileItem.getName());
				} else if (fileItem.getAbsolutePath().contains("audit")) {
					entry = new JarEntry("logs/audit/" + fileItem.getName());
				} else if (fileItem.getAbsolutePath().contains("logs")) {
					entry = new JarEntry("logs/debug/" + fileItem.getName());
				} else {
					entry = new JarEntry("logs/" + fileItem.getName());
				}

				jos.putNextEntry(entry);

				// The CRC is accumulated from exactly the bytes written for this entry and set on
				// the entry before closeEntry completes it.
				CRC32 checksum = new CRC32();
				checksum.reset();

				// copy the file content in bytes
				try {
					int nRead;
					while ((nRead = raf.read(buffer)) >= 0) {
						jos.write(buffer, 0, nRead);
						checksum.update(buffer, 0, nRead);
					}
					entry.setCrc(checksum.getValue());
					jos.closeEntry();

				} finally {
					// Each file handle is closed in its own finally, so a read failure does not
					// leave it open. The IOException itself still propagates to the outer catch
					// and ends the whole archive.
					try {
						raf.close();
						raf = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (IOException e) {

			// An I/O failure anywhere while writing the archive is traced under the label
			// "extract" and audited as a failed logs.zip download. It is then rethrown as a
			// KLMException carrying the message id.
			String errorMsgId = "CTGKM3474E";
			String errorMsg = resource.getString(errorMsgId);

			final String METHOD_NAME = "extract";
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, errorMsg,
					e);
			APIUtil.auditResourceMgmtEventFailureForFile(this, "Download file",
					"logs.zip", resource.getString("CTGKM3474E"));
			throw new KLMException(errorMsgId);
		} finally {
			// Closing the jar stream writes the zip central directory and also closes the response
			// stream passed in; errors while closing are only printed.
			if (jos != null) {
				try {
					jos.flush();
					jos.close();
					jos = null;
				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Delegates to uploadFile with isLicenseFile true. That skips the authentication and
	 * permission checks, fixes the destination to the license folder under the config location and
	 * accepts only .zip names. LicenseValidator.isValidLicense() is called after the upload
	 * whatever its outcome, and the upload's response is returned unchanged.
	 */
	@POST
	@Path("upload/license")
	@Consumes({ MediaType.MULTIPART_FORM_DATA })
	@Produces({ MediaType.APPLICATION_JSON })
	@SwaggerDescription(tag = "tag.fileTransfer")
	@SwaggerParam(name = "fileToUpload", type = "file")
	
	public Response licenseUpload(@Context HttpServletRequest request)
			throws IOException, ServletException {
		
		Response response= uploadFile(request, true);
		//Validate license
		LicenseValidator.isValidLicense();
		return response;
	}
	
	/**
	 * Delegates to uploadFile with isLicenseFile false. The destination and overwrite come from
	 * request parameters, and the target must lie within the data folder.
	 */
	@POST
	@Path("upload/objectfiles")
	@Consumes({ MediaType.MULTIPART_FORM_DATA })
	@Produces({ MediaType.APPLICATION_JSON })
	@SwaggerDescription(tag = "tag.fileTransfer")
	@SwaggerObject({ @SwaggerParam(name = "fileToUpload", type = "file"),
		@SwaggerParam(name = "destination", type = "string", required = false),
		@SwaggerParam(name="overwrite", type="string", required = false)
	})
	public Response fileUpload(@Context HttpServletRequest request)
			throws IOException, ServletException {
		
		return uploadFile(request, false);
	}
	
	
	/**
	 * Steps run in order: authentication and permission (object files only), destination, required
	 * file part, name extraction, size limits, extension check, blank-name check, and a
	 * request-length check for certificate-type names. Then come the destination and containment
	 * checks, the overwrite rule, a streamed copy with the .jar/.exp limit and an empty-file
	 * check. Content validation for object files runs last. Each failure audits and returns a JSON
	 * error, mostly with 406.
	 */
	private Response uploadFile(HttpServletRequest request, boolean isLicenseFile){
		final String METHOD_NAME = "fileUpload";
		debug.entry("server",CLASS_NAME, METHOD_NAME);

		OrderedJSONObject result = new OrderedJSONObject();
		boolean isFilePathValid = true;
		File file = null;
		String fullFileNamePath = null;
		
		// The if without braces governs only this try, so license uploads never call
		// verifyUserAuthentication.
		if(!isLicenseFile)
		try {
			verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server",CLASS_NAME, METHOD_NAME, "Authentication Failed in downloadFiles");
			debug.exit("server",CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		/* Check for permission users have - FileTransfer */
		if (!isLicenseFile && !authorizationService.userHasPermission(userSession, KLMPermission.FileTransfer)) {			
			result.put("code", "1");
			result.put("messageId", "CTGKM3407E");
			result.put("status", resource.getFormattedString(
					"CTGKM3407E", new Object[] { userSession.getUsername() }));	
			return Util.errorResponse(401, result, locale);
		}

		int counter = 0;
		InputStream inStream=null;
		String fileName =  null;
		OutputStream outStream = null;
		String overwrite = null;
		try {
			String  destination = null;
			if(!isLicenseFile){
				destination = request.getParameter("destination");
				overwrite = request.getParameter("overwrite");
			}else{
				destination = TKLMUtil.getConfigLocation()+File.separatorChar+"license";
			}
			// Both the requested destination and the fixed license folder pass through the mask
			// handler's unmask before any check uses them.
			destination = SKLMDataPathMaskHandler.getInstance().unmask(destination);
			debug.trace("server",CLASS_NAME, METHOD_NAME, "destination ==>"+destination);
			debug.trace("server",CLASS_NAME, METHOD_NAME, "overwrite existing file ==>"+overwrite);
			/**
			 * Multi parts data file reading
			 */
			Part filePart = request.getPart("fileToUpload");
			if (filePart == null) {

				APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM0631E", new Object[] { "fileToUpload" }));
				result.put("code", "1");
				result.put("messageId",  "CTGKM0631E");
				result.put("status", resource.getFormattedString(
						"CTGKM0631E", new Object[] { "fileToUpload" }));
				return Util.errorResponse(406, result, locale);
			}
			// The name comes from the part's Content-Disposition header, with any directory prefix
			// removed by getFileName.
			fileName = getFileName(filePart);
			debug.trace("server",CLASS_NAME, METHOD_NAME, "fileName ==>"+fileName);
			
			// This is the length of the whole request body, including multipart boundaries and
			// part headers, not just the file; the servlet API reports -1 when it is unknown.
			int contentLength = servletRequest.getContentLength();
			// Defaults are 20 * 1024 * 1024 = 20971520 bytes for .jar and .exp copies and 20 *
			// 1024 = 20480 bytes for certificate-type files. Configured values such as "10MB"
			// replace them through extractFileSizeFromString.
			int jarallowedValue = DEFAULT_LARGE_FILE_SIZE*1024*1024;
			int certKeysAllowedValue = DEFAULT_KEYCERTS_FILE_SIZE*1024;
			debug.trace("server",CLASS_NAME, METHOD_NAME, "contentLength ==>"+contentLength);
			
			try{
				if (null != config.get("backup.export.fileuploadsize")){
					jarallowedValue = extractFileSizeFromString((String) config.get("backup.export.fileuploadsize"));
				}				
				
				if(null != config.get("key.cert.fileuploadsize")){
					certKeysAllowedValue = extractFileSizeFromString((String) config.get("key.cert.fileuploadsize"));
				}
				debug.trace("server",CLASS_NAME, METHOD_NAME, "jarAllowedValue ==>"+jarallowedValue);
				debug.trace("server",CLASS_NAME, METHOD_NAME, "certKeysAllowedValue ==>"+certKeysAllowedValue);
			}catch(KLMException e1){
				// A KLMException while reading the properties is traced, and whichever limits were
				// already assigned stay in force.
				debug.trace("server",CLASS_NAME, METHOD_NAME, "Failed to read property for fileSize : "+e1);
							
			}
			
			if(!isLicenseFile){
				// Object-file names must have a permitted extension, and .csr is refused here even
				// when permitted, so CSR files cannot be uploaded through this endpoint.
				if (!FileUtil.isFileWithExtensionPermitted(fileName) || fileName.endsWith(".csr")) {

					APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3463E", new Object[] { "upload" }));
					debug.trace("server",CLASS_NAME, METHOD_NAME, "File :" + fileName + " is not having valid or allowed extension");
					result.put("code", "1");
					result.put("messageId", "CTGKM3463E");
					result.put("status", resource.getFormattedString("CTGKM3463E", new Object[] { "upload" }));
					return Util.errorResponse(406, result, locale);

				}
			}else{
				if (!fileName.endsWith(".zip")) {

					APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3463E", new Object[] { "upload" }));
					debug.trace("server",CLASS_NAME, METHOD_NAME, "File :" + fileName + " is not having valid or allowed extension");
					result.put("code", "1");
					result.put("messageId", "CTGKM3463E");
					result.put("status", resource.getFormattedString("CTGKM3463E", new Object[] { "upload" }));
					return Util.errorResponse(406, result, locale);

				}
			}
			if(fileName == null || fileName.trim().equalsIgnoreCase("")){
				APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3467E", new Object[] { "'fileToUpload'" }));
				debug.trace("server",CLASS_NAME, METHOD_NAME, "fileName is empty or not having valid values");
				result.put("code", "1");
				result.put("messageId", "CTGKM3467E");
				result.put("status", resource.getFormattedString(
						"CTGKM3467E", new Object[] { "'fileToUpload'" }));
				return Util.errorResponse(404, result, locale);
			}
			// For these extensions the whole request length must not exceed the certificate limit.
			// With the 20480-byte default, a 30000-byte request is refused with 406 before
			// anything is written. .zip is in the list, so license uploads face this limit too.
			if(fileName.endsWith(".cer") || fileName.endsWith(".der") || fileName.endsWith(".csr")|| fileName.endsWith(".p12") || fileName.endsWith(".zip") || fileName.endsWith(".pem")){
				if (contentLength > certKeysAllowedValue) {
					APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3469E", new Object[] { escapeHtmlCharacters(fileName) }));					
					result.put("code", "1");
					result.put("messageId", "CTGKM3469E");
					result.put("status", resource.getFormattedString(
							"CTGKM3469E", new Object[] { escapeHtmlCharacters(fileName) }));
					return Util.errorResponse(406, result, locale);
				}
			}
			try {
				// A non-empty destination must already exist, and the file is placed directly
				// inside it; otherwise the name is resolved into the data folder.
				if(destination != null && !destination.isEmpty()){
					File destFolder = new File(destination);
					if(!destFolder.exists()){
						APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3462E", new Object[] { "upload", escapeHtmlCharacters(fileName) }));	
						result.put("code", "1");
						result.put("messageId", "CTGKM3462E");
						result.put("status", resource.getFormattedString("CTGKM3462E", new Object[] { "upload", escapeHtmlCharacters(fileName) }));
						return Util.errorResponse(406, result, locale);
					}
					fullFileNamePath= destination + File.separatorChar +  fileName;
				}else{
					fullFileNamePath = TKLMUtil.appendDataFolderPathToFileName(fileName);
				}
				debug.trace("server",CLASS_NAME, METHOD_NAME, "fullFileNamePath : " + fullFileNamePath);
				file = new File(fullFileNamePath);
				// Only object-file targets must lie within the data folder, so a destination
				// outside it is rejected for them; the license folder is accepted without this
				// test.
				if(!isLicenseFile)
					isFilePathValid = TKLMUtil.isFileWithinDataFolderPath(file);
				else
					isFilePathValid = true;
				debug.trace("server",CLASS_NAME, METHOD_NAME, "isFilePathValid : " + isFilePathValid);
				if (!isFilePathValid) {
					APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3462E", new Object[] { "upload", escapeHtmlCharacters(fileName) }));
					result.put("code", "1");
					result.put("messageId", "CTGKM3462E");
					result.put("status", resource.getFormattedString("CTGKM3462E", new Object[] { "upload", escapeHtmlCharacters(fileName) }));
					return Util.errorResponse(406, result, locale);
				}
			} catch (Exception e) {
				APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3462E", new Object[] { "upload", escapeHtmlCharacters(fileName) }));
				debug.trace("server",CLASS_NAME, METHOD_NAME, e);
				debug.exit("server",CLASS_NAME, METHOD_NAME);
				result.put("code", "1");
				result.put("messageId", "CTGKM3462E");
				result.put("status", resource.getFormattedString("CTGKM3462E", new Object[] { "upload", escapeHtmlCharacters(fileName) }));
				return Util.errorResponse(406, result, locale);
			}
			try {	
				if(!isLicenseFile)
					if (file.exists()) {
						// An existing object file is replaced only when overwrite equals "yes",
						// ignoring case; any other value, or none, gives 406. Replacement deletes
						// the old file first. License uploads skip this, and the FileOutputStream
						// below truncates any existing file.
						if (overwrite == null || overwrite.isEmpty() || !overwrite.equalsIgnoreCase("yes")) {
						APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3466E", new Object[] {escapeHtmlCharacters(fileName)}));
						debug.trace("server",CLASS_NAME, METHOD_NAME, "file : "+file+" already exists");
						debug.exit("server",CLASS_NAME, METHOD_NAME);						
						result.put("code", "1");
						result.put("messageId", "CTGKM3466E");
						result.put("status", resource.getFormattedString("CTGKM3466E", new Object[] {escapeHtmlCharacters(fileName)}));
						return Util.errorResponse(406, result, locale);
					
						} else {
							file.delete();
							file = new File(fullFileNamePath);
						}
					}
			} catch (Exception e) {
				APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3466E", new Object[] {escapeHtmlCharacters(fileName)}));
				debug.trace("server",CLASS_NAME, METHOD_NAME, e);
				debug.exit("server",CLASS_NAME, METHOD_NAME);				
				result.put("code", "1");
				result.put("messageId", "CTGKM3466E");
				result.put("status", resource.getFormattedString("CTGKM3466E", new Object[] {escapeHtmlCharacters(fileName)}));
				return Util.errorResponse(406, result, locale);
			}
			int read = 0;
			long readCounter = 0;
			// The part is copied in chunks of 102400 bytes, flushing after each write.
			final byte[] bytes = new byte[1024 * 100];
			outStream = new FileOutputStream(fullFileNamePath);
			inStream = filePart.getInputStream();
			while ((read = inStream.read(bytes)) != -1) {
				readCounter = readCounter + read;
				debug.trace("server", CLASS_NAME, METHOD_NAME, "readCounter==> " + readCounter);
				// The running count is checked before each chunk is written, and only for .jar and
				// .exp names. With the default 20971520-byte limit and full 102400-byte reads, 204
				// chunks (20889600 bytes) pass, and the 205th raises the count to 20992000. The
				// partial file is then closed and deleted, and a 406 is returned.
				if(!(readCounter <= jarallowedValue) && (fileName.endsWith(".jar")||fileName.endsWith(".exp")) ){
					try {
						outStream.flush();
						outStream.close();
						file.delete();
					} catch (Exception e) {
						debug.trace("server", CLASS_NAME, METHOD_NAME, "Fail to close files : " + e);
					}
					finally{
						outStream.close();
						file.delete();
					}
					APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3469E", new Object[] {escapeHtmlCharacters(fileName)}));
					result.put("code", "1");
					result.put("messageId", "CTGKM3469E");
					result.put("status", resource.getFormattedString(
							"CTGKM3469E", new Object[] {escapeHtmlCharacters(fileName)}));
					return Util.errorResponse(406, result, locale);
					
				}
				outStream.write(bytes,0, read);
				outStream.flush();
			}
			// A zero-byte part would leave an empty file, so the file is closed, deleted and
			// reported with 406.
			if(readCounter == 0){
				try {
					outStream.flush();
					outStream.close();
					file.delete();
				} catch (Exception e) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, "Fail to close files : " + e);
				}
				finally{
					outStream.close();
					file.delete();
				
				}

				APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3489E", new Object[] {escapeHtmlCharacters(fileName)}));
				result.put("code", "1");
				result.put("messageId", "CTGKM3489E");
				result.put("status", resource.getFormattedString(
						"CTGKM3489E", new Object[] {escapeHtmlCharacters(fileName)}));
				return Util.errorResponse(406, result, locale);
			}
			
			outStream.close();

			debug.trace("server",CLASS_NAME, METHOD_NAME, "File :" + fileName + " saved successfully");
		} catch (IOException e) {
			// I/O failures in the block give 500, while any other exception gives 404; both audit
			// the same message id.
			APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3464E", new Object[] {}));
			debug.trace("server",CLASS_NAME, METHOD_NAME, e);
			result.put("code", "1");
			result.put("messageId", "CTGKM3464E");
			result.put("status", resource.getFormattedString(
					"CTGKM3464E", new Object[] {}));
			return Util.errorResponse(500, result, locale);
		} catch (Exception e) {
			APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3464E", new Object[] {}));
			debug.trace("server",CLASS_NAME, METHOD_NAME, e);
			result.put("code", "1");
			result.put("messageId", "CTGKM3464E");
			result.put("status", resource.getFormattedString(
					"CTGKM3464E", new Object[] {}));
			return Util.errorResponse(404, result, locale);
		} finally {
			try {				
				// Runs on every exit from the try block, including early returns taken before
				// outStream was opened; anything thrown here is only traced.
				outStream.close();				
			} catch (Exception e) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, "Fail to close file outputstream while uploading file " + e);
			}
		}
		// Content validation runs only for object files, after the file is fully written and
		// closed. A false result or any exception deletes the file and returns 500, so a rejected
		// upload does not stay on disk.
		if(!isLicenseFile)
		try {			
				boolean contentValidatorResult = FileContentValidtor.getInstance().validateContent(file);
				if (!contentValidatorResult) {
					file.delete();
					APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3472E", new Object[] { escapeHtmlCharacters(fileName) }));
					debug.trace("server", CLASS_NAME, METHOD_NAME, "File :" + fileName + " deleted successfully");
					result.put("code", "1");
					result.put("messageId", "CTGKM3472E");
					result.put("status", resource.getFormattedString(
							"CTGKM3472E", new Object[] { escapeHtmlCharacters(fileName)}));
					return Util.errorResponse(500, result, locale);
				}
		} catch (Exception e) {			
			debug.trace("server",CLASS_NAME, METHOD_NAME, "File Deletion failed : " + e);
			file.delete();
			APIUtil.auditResourceMgmtEventFailureForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3472E", new Object[] { escapeHtmlCharacters(fileName) }));
			result.put("code", "1");
			result.put("messageId", "CTGKM3472E");
			result.put("status", resource.getFormattedString(
					"CTGKM3472E", new Object[] { escapeHtmlCharacters(fileName)}));
			return Util.errorResponse(500, result, locale);
		}
		// Reached only after every check has passed; the success audit and the reply both carry
		// the HTML-escaped file name.
		APIUtil.auditResourceMgmtEventSuccessForFile(this, "Upload file", fileName, resource.getFormattedString("CTGKM3465I", new Object[] { escapeHtmlCharacters(fileName)}));
		result.put("code", "0");
		result.put("status", resource.getFormattedString(
				"CTGKM3465I", new Object[] { escapeHtmlCharacters(fileName)}));
		result.put("messageId",  "CTGKM3465I");
		debug.exit("server",CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result, locale );
	}

	/*
	 * Used to extract file name
	 */
	private String getFileName(Part part) {

		// The header is split on ';', and the first token starting with "filename" wins; the text
		// after its first '=' is trimmed and stripped of double quotes. For form-data;
		// name="fileToUpload"; filename="dir/a.pem" the result is a.pem, since File.getName drops
		// directory parts using the platform separator. Null is returned when no such token
		// exists.
		String contentDisp = part.getHeader("content-disposition");
		String[] items = contentDisp.split(";");
		for (String s : items) {
			if (s.trim().startsWith("filename")) {
				String fileName = s.substring(s.indexOf('=') + 1).trim().replace("\"", "");
				File file = new File(fileName);
				debug.trace("server",CLASS_NAME, "getFileName","fileName="+fileName); 
				debug.trace("server",CLASS_NAME, "getFileName","file.getName()="+file.getName()); 
				return file.getName();
			}
		}
		return null;
	}
	
	public int extractFileSizeFromString(String sizeText) throws KLMException {
		// Converts text such as "10MB" to 10 * 1024 * 1024 = 10485760 and "512kb" to 512 * 1024 =
		// 524288. Only 1 to 3 digits immediately followed by MB, mb, KB or kb, as a whole word,
		// can match. Inputs such as "1000MB", "10 MB" or "10Mb" therefore find nothing, and -1 is
		// returned.
		final String METHOD_NAME = "extractFileSizeFromString";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String regex = "\\b(\\d{1,3})(MB|mb|KB|kb)\\b";
		String fileSize = null;
		String unit = "";
		int fileSizeInInteger = -1;
		/*
		 * 1 to 3 digits directly followed by an MB or KB unit, as a whole word.
		 */
		Pattern pattern = Pattern.compile(regex);

		Matcher matcher = pattern.matcher(sizeText);
		// When the text holds several matches the last one decides; for example "5MB or 10KB"
		// gives 10 * 1024 = 10240.
		while (matcher.find()) {
			fileSize = matcher.group(1);
			unit = matcher.group(2);
		}
		// equalsIgnoreCase covers both letter cases the pattern allows. The empty unit left when
		// nothing matched takes neither branch, so the -1 initial value is returned.
		if (unit.equalsIgnoreCase("KB")) {
			fileSizeInInteger = Integer.parseInt(fileSize) * 1024;
			debug.trace("server", CLASS_NAME, METHOD_NAME, "fileSizeInInteger : " + fileSizeInInteger);
		}
		else if(unit.equalsIgnoreCase("MB")){
			fileSizeInInteger = Integer.parseInt(fileSize) * 1024*1024;
			debug.trace("server", CLASS_NAME, METHOD_NAME, "fileSizeInInteger : " + fileSizeInInteger);
		}

		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return fileSizeInInteger;
	}
}
