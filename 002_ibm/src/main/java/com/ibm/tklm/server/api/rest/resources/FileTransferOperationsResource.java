/*
 * Serves REST endpoints under v1/filetransfer that stream a file from the data folder, look up a
 * CSR file name there, pack the log directories into a JAR-format stream, and accept multipart
 * uploads into the data folder, a requested folder or the license folder. Each handler first runs
 * verifyUserAuthentication and the FileTransfer permission check (the license upload skips both),
 * then validates its input and answers through Util.errorResponse or Util.successResponse with a
 * JSON body. Downloads build their body in a StreamingOutput that runs after the handler returns,
 * so the resolved path is kept in the fileNamePath field. Upload size limits come from config
 * strings parsed by extractFileSizeFromString, and only non-license uploads go through
 * FileContentValidtor.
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
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.FileTransferService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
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

/**
 * File download and upload Handler.
 *
 */
@Path("v1/filetransfer")
public class FileTransferOperationsResource extends APIResource {

    /**
     * Runtime class name passed as the source to every debug entry, trace and exit call.
     */
    private final String CLASS_NAME = this.getClass().getCanonicalName();
    
    /**
     * Static, yet reassigned from ServiceFactory on every construction; the download
     * StreamingOutput reads it when the body is written, not when the handler runs.
     */
    private static FileTransferService fileTransferService = null;

    /**
     * Consulted by every endpoint except the license upload for the FileTransfer permission.
     */
    private AuthorizationService authorizationService = null;
    
    /**
     * Megabytes: uploadFile multiplies it by 1024 * 1024, giving a 20971520-byte ceiling for .jar
     * and .exp uploads unless backup.export.fileuploadsize overrides it.
     */
    private static int DEFAULT_LARGE_FILE_SIZE = 20;
    
    /**
     * Multiplied by 1024 only, so the default ceiling for .cer, .der, .csr, .p12, .zip and .pem
     * uploads is 20480 bytes unless key.cert.fileuploadsize overrides it.
     */
    private static int DEFAULT_KEYCERTS_FILE_SIZE = 20;
    

    /**
     * Pattern for the Created-Time manifest attribute, which writelog formats in GMT.
     */
    private final static String  DATE_FORMAT ="yyyy.MM.dd HH:mm:ssZ";
    /**
     * Set by downloadFiles and read again inside the StreamingOutput's write(), so the file sent
     * is whatever this field holds when the container writes the body.
     */
    public String fileNamePath;
    /**
     * Loaded in the constructor; uploadFile reads the two upload-size keys from it.
     */
    Config config = null;
    /**
     * Constructor, it will initialize fileTransferService, authorizationService and config instances.
     * 
     * @param httpHeaders
     * @param servletContext
     * @param servletRequest
     * @throws KLMException
     */
    public FileTransferOperationsResource(@Context HttpHeaders httpHeaders,
            @Context ServletContext servletContext,
            @Context HttpServletRequest servletRequest) throws KLMException{
        super(httpHeaders, servletContext, servletRequest);
        fileTransferService = ServiceFactory.getFileTransferService(); 
        authorizationService = ServiceFactory.getAuthorizationService();
        // The flag passed to getConfig is used as is; uploadFile relies on this instance being
        // ready before any request is handled.
        config = TKLMUtil.getConfig(true);
    }

    /**
     * This download file endpoint(v1/filetransfer/download/objectfiles) retrieves a file from the
     * data directory on the EKM server.  This end point will verify authentication 
     * and authorization of logged in user before return fileToDownload.
     * 
     * @param fileName, 
     * @return
     */
    @GET
    @Path("download/objectfiles")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @SwaggerDescription(tag ="tag.fileTransfer")
    public Response downloadFiles(@QueryParam("fileName") final String fileName)  {
        // Tag for the debug calls of this handler.
        final String METHOD_NAME = "downloadFiles";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        debug.trace("server", CLASS_NAME, METHOD_NAME, "fileName : " + fileName); 
        final OrderedJSONObject result = new OrderedJSONObject();
        try {
            // On failure the handler returns the exception's own response unchanged, so the status
            // and body come from the authentication code.
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed in downloadFiles");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        // An authenticated user without FileTransfer gets 401, and the message is formatted with
        // that user's name.
        if (!authorizationService.userHasPermission(userSession, KLMPermission.FileTransfer)) {
            result.put("code", "1");
            result.put("messageId","CTGKM3407E");
            result.put("status", resource.getFormattedString("CTGKM3407E", new Object[] {userSession.getUsername()}));
            return Util.errorResponse(401, result, locale);  
        }
        
        // Null or blank names are rejected with 404 before any path is built or the file system is
        // touched.
        if(fileName == null || fileName.trim().equalsIgnoreCase("")) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "fileName is empty or not having valid values");
            result.put("code", "1");
            result.put("messageId","CTGKM3467E");
            result.put("status", resource.getFormattedString("CTGKM3467E", new Object[] {"'fileName'"}));
            return Util.errorResponse(404, result, locale);
        } else {
            // Only names whose extension FileUtil allows go on; others get 404 with the operation
            // word "download" in the message.
            if (!FileUtil.isFileWithExtensionPermitted(fileName)){
                debug.trace("server", CLASS_NAME, METHOD_NAME, "File :"
                        + fileName + " is not having valid or allowed extension");
                result.put("code", "1");
                result.put("messageId","CTGKM3463E");
                result.put("status", resource.getFormattedString("CTGKM3463E", new Object[] {"download"}));
                return Util.errorResponse(404, result, locale);
            }
            boolean isFileExist = false;
            try {
            	// Stored in the field rather than a local because the streaming writer below runs
            	// after this method has returned.
            	fileNamePath = TKLMUtil.appendDataFolderPathToFileName(fileName);
                debug.trace("server", CLASS_NAME, METHOD_NAME, "fileNamePath: " + fileNamePath);
                File file = new File(fileNamePath);
                // Containment in the data folder is checked before existence, so a path outside it
                // gets the same 404 and message as a file that is missing.
                isFileExist = TKLMUtil.isFileWithinDataFolderPath(file);
                if (isFileExist) {
                    isFileExist = file.exists();
                }
                debug.trace("server", CLASS_NAME, METHOD_NAME, "isFileExist : " + isFileExist);
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, e);
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                result.put("code", "1");
                result.put("messageId","CTGKM3462E");
                result.put("status", resource.getFormattedString("CTGKM3462E", new Object[] {"download", fileName}));
                return Util.errorResponse(404, result, locale);
            }
            if (!isFileExist) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "File :"
                        + fileNamePath + " doesn't exisit");
                result.put("code", "1");
                result.put("messageId","CTGKM3462E");
                result.put("status", resource.getFormattedString("CTGKM3462E", new Object[] {"download", fileName}));
                return Util.errorResponse(404, result, locale);
            }
            // The container calls write() while sending the body; a KLMException from the service
            // is only traced, so the 200 status set below still stands with whatever bytes were
            // written.
            StreamingOutput output = new StreamingOutput() {
                @Override
                public void write(OutputStream outputStream) throws IOException, WebApplicationException {
                    try {
                        fileTransferService.getFileDataInOutputStream(fileNamePath, outputStream);                
                    } catch (KLMException e) {
                        debug.trace("server", CLASS_NAME, METHOD_NAME, e);
                    }
                }
            };
            debug.exit("server", CLASS_NAME, METHOD_NAME);                
            // The Content-Disposition name is the fileName parameter as given, not the resolved
            // path.
            return Response.status(200).entity(output)
                .header("Content-Disposition", "attachment; filename=" + fileName).build(); 
        }
    }
    
    
    
    
    /**
     * This end point(v1/filetransfer/getCSRFileName) retrieves a CSR File name from 
     * the data directory on the EKM server.  This end point will verify authentication 
     * and authorization of logged in user before return the file name.
     * 
     * @param fileName, 
     * @return
     */
    @GET
    @Path("getCSRFileName")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getCSRFileName(@QueryParam("fileName") final String fileName)  {
        // Reuses the downloadFiles tag, so this endpoint's trace lines appear under that name.
        final String METHOD_NAME = "downloadFiles";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        debug.trace("server", CLASS_NAME, METHOD_NAME, "fileName : " + fileName); 
        final OrderedJSONObject result = new OrderedJSONObject();
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed in downloadFiles");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        if (!authorizationService.userHasPermission(userSession, KLMPermission.FileTransfer)) {
            result.put("code", "1");
            result.put("messageId","CTGKM3407E");
            result.put("status", resource.getFormattedString("CTGKM3407E", new Object[] {userSession.getUsername()}));
            return Util.errorResponse(401, result, locale);  
        }
        
        // Null or blank names get 404 with the parameter name 'fileName' in the message.
        if(fileName == null || fileName.trim().equalsIgnoreCase("")) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "fileName is empty or not having valid values");
            result.put("code", "1");
            result.put("messageId","CTGKM3467E");
            result.put("status", resource.getFormattedString("CTGKM3467E", new Object[] {"'fileName'"}));
            return Util.errorResponse(404, result, locale);
        }
        // Stays empty and is returned with code 0 when the name does not end in .csr or no file in
        // the data folder matches.
        String csrFileName = "";
        try {
        	// Only .csr names trigger the folder scan; any other name skips straight to the
        	// success response.
        	if(fileName.endsWith(".csr")){
	            String dataFolderPath =TKLMUtil.getDataFolderPath();
	            File file= new File(dataFolderPath);
	            // Lists only the direct children of the data folder; if listFiles returns null the
	            // loop throws and the catch below answers 404.
	            File[] list = file.listFiles();
	            // Suffix match, so "a.csr" matches both "a.csr" and "xa.csr"; the last match in
	            // listing order wins, and File.listFiles gives no guaranteed order.
	            for(File item : list) {
	            	if(item.getName().endsWith(fileName)){
	            		csrFileName = item.getName();
	            	}	
	            }
	            debug.trace("server", CLASS_NAME, METHOD_NAME, "csr file name: -"+csrFileName);
        	}
        } catch (Exception e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, e);
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                result.put("code", "1");
                result.put("messageId","CTGKM3462E");
                result.put("status", resource.getFormattedString("CTGKM3462E", new Object[] {"getCSRFileName", fileName}));
                return Util.errorResponse(404, result, locale);
        }
            // Success carries code 0 and the matched name, which may be an empty string.
            result.put("code", "0");
            result.put("fileName", csrFileName);            
            return Util.successResponse(result,locale);  
    }

    
    
    
    
    /**
     * This download log files endpoint(v1/filetransfer/download/logs) returns a 
     * logs.zip archive of the debug, audit and replication logs and, when WAS_HOME 
     * is set, the server logs. This endpoint will verify 
     * authentication and authorization of logged in user before returning 
     * the log files. 
     * 
     * @return
     */
    @GET
    @Path("download/logs")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @SwaggerDescription(tag ="tag.fileTransfer")
    public Response downloadLogFiles()  {
        // Shares the downloadFiles tag for its trace lines.
        final String METHOD_NAME = "downloadFiles";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        final OrderedJSONObject result = new OrderedJSONObject();
        try {
            verifyUserAuthentication();
        } catch (AuthVerificationException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed in download log Files");
            debug.exit("server", CLASS_NAME, METHOD_NAME);
            return e.getResponse();
        }

        if (!authorizationService.userHasPermission(userSession, KLMPermission.FileTransfer)) {
            result.put("code", "1");
            result.put("messageId","CTGKM3407E");
            result.put("status", resource.getFormattedString("CTGKM3407E", new Object[] {userSession.getUsername()}));
            return Util.errorResponse(401, result, locale);  
        }

        // Fixed download name; the content is a JAR stream, which is ZIP-formatted.
        final String logfileName = "logs.zip";;
            // writelog runs while the body is sent; any exception is traced and swallowed, so the
            // client still gets the 200 response with a truncated or empty archive.
            StreamingOutput output = new StreamingOutput() {
                @Override
                public void write(OutputStream outputStream)
                        throws IOException, WebApplicationException {
                    try {
                        writelog(outputStream);                
                    } catch (Exception e) {
                        debug.trace("server", CLASS_NAME, METHOD_NAME, e);
                    }
                }
            };
            debug.exit("server", CLASS_NAME, METHOD_NAME);                
            return Response.status(200).entity(output)
                .header("Content-Disposition", "attachment; filename=" + logfileName).build(); 
    }    
    /**
     * @param outputStream
     * @throws KLMException 
     */
    public void writelog(OutputStream outputStream) throws KLMException {
        // Declared outside the try so the finally block can flush and close it.
        JarOutputStream jos  =null;
        // Top-level log folder minus .jar and .lck names; subfolders such as audit appear in this
        // listing too but are dropped later by the isFile test.
        File[] fileItems = new File(BaseTKLMUtil.getLOGS_BASE_DIR()+File.separatorChar+"logs").listFiles(new FilenameFilter() {            
            @Override
            public boolean accept(File dir, String name) {
                return !name.endsWith(".jar") && !name.endsWith(".lck");
            }
        });
        List<File> filesToZip = new ArrayList<File>();
        filesToZip.addAll(Arrays.asList(fileItems));
        // The audit and replication folders are read separately; when a folder is missing
        // listFiles returns null and that folder is skipped.
        fileItems = new File(BaseTKLMUtil.getLOGS_BASE_DIR()+File.separatorChar+"logs"+File.separatorChar+"audit").listFiles();
        if (fileItems != null) {
            filesToZip.addAll(Arrays.asList(fileItems));
        }
        fileItems = new File(BaseTKLMUtil.getLOGS_BASE_DIR()+File.separatorChar+"logs"+File.separatorChar+"replication").listFiles();
        if (fileItems != null) {
            filesToZip.addAll(Arrays.asList(fileItems));
        }
        // The environment variable wins over the system property of the same name; if neither is
        // set no server logs are added.
        String WASLocation = System.getenv("WAS_HOME");
        if(WASLocation == null) {
            WASLocation = System.getProperty("WAS_HOME");
        }
        if(WASLocation != null) {
            // Server logs come from the server1 folder of the KLMProfile profile under that
            // location.
            fileItems = new File(WASLocation 
                    + File.separatorChar + "profiles" + File.separatorChar + "KLMProfile" + File.separatorChar + "logs"
                    + File.separatorChar + "server1").listFiles();
            filesToZip.addAll(Arrays.asList(fileItems));
        }

        Manifest manifest = new Manifest();
        Attributes global = manifest.getMainAttributes();
        global.put(new Attributes.Name("OSType"),BackupRestoreUtils.getOS());
        global.put(new Attributes.Name("Created-Time"), BackupRestoreUtils.getFormattedTimestamp(DATE_FORMAT, new Date(),TimeZone.getTimeZone("GMT")));
        global.put(new Attributes.Name("Created-By"), TKLMUtil.getCallerId());
        // One 1 KB buffer is reused for every file copied into the archive.
        byte[] buffer = new byte[1024];
        JarEntry entry = null;
        try {
            jos = new JarOutputStream(outputStream);
            for (File fileItem : filesToZip) {
                // Directories and entries that vanished since listing are skipped.
                if(fileItem.isFile() && fileItem.exists()){
                    // Opened read-only; closed in the finally block below after each file.
                    RandomAccessFile raf = new RandomAccessFile(fileItem.getAbsolutePath(), "r");
                    entry = null;
                                        
                    // The archive folder is chosen by the first substring found in the absolute
                    // path, in the order replication, KLMProfile, audit, logs; the order matters
                    // because audit, replication and server paths also contain "logs". Example:
                    // base/logs/audit/a.log becomes logs/audit/a.log and base/logs/b.log becomes
                    // logs/debug/b.log. A base path that itself contains one of these words steers
                    // every file.
                    if((fileItem.getAbsolutePath()).contains("replication")){
                        entry = new JarEntry("logs/replication/" + fileItem.getName());
                    }
                    else if((fileItem.getAbsolutePath()).contains("KLMProfile")){
                        entry = new JarEntry("logs/server/" + fileItem.getName());
                    }
                    else if((fileItem.getAbsolutePath().contains("audit"))){
                        entry = new JarEntry("logs/audit/" + fileItem.getName());
                    }
                    else if((fileItem.getAbsolutePath().contains("logs"))){                        
                        entry = new JarEntry("logs/debug/" + fileItem.getName());
                    }
                    else{
                        // Reached only when the absolute path contains none of the four words.
                        entry = new JarEntry("logs/" + fileItem.getName());
                    }
                    jos.putNextEntry(entry);
                    // Accumulated over exactly the bytes written for this entry and stored on it
                    // before closeEntry.
                    CRC32 crc32 = new CRC32();
                    crc32.reset();
                    try {
                        int bytesRead;
                        // RandomAccessFile.read returns -1 at end of file, which ends the copy.
                        while ((bytesRead = raf.read(buffer)) >= 0) {
                            jos.write(buffer, 0, bytesRead);
                            crc32.update(buffer, 0, bytesRead);
                        }

                        entry.setCrc(crc32.getValue());
                        jos.closeEntry();
                    }
                    finally{
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } 
        catch (IOException e) {
            final String errorMsgId = "CTGKM3474E";
            final String errorMsg = resource.getString("CTGKM3474E");
            debug.trace("klmapi", CLASS_NAME, "extract", errorMsg, e);
            throw new KLMException(errorMsgId);
        }
        finally{
            // Closing the JarOutputStream also closes the response stream it wraps.
            if(jos != null){
                try {
                    jos.flush();
                    jos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }   
    }


    /**
     * This upload endpoint(v1/filetransfer/upload/license) will upload a license .zip file
     * to the license folder under the config location on the EKM server.
     * 
     * @param request
     * @return
     * @throws IOException
     * @throws ServletException
     */
    @POST
    @Path("upload/license")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces("application/json")
    @SwaggerDescription(tag = "tag.fileTransfer")
    @SwaggerParam(name = "fileToUpload", type = "file")
    public Response licenseUpload(@Context HttpServletRequest request)
            throws IOException, ServletException {

        // License mode: no authentication or permission check, the destination is fixed to the
        // license folder under the config location, only .zip names pass, an existing file is
        // overwritten and no content validation runs.
        return uploadFile(request, true);
    }


    /**
     * This upload file endpoint(v1/filetransfer/upload/objectfiles) will upload file to the data
     * directory or the given destination on the EKM server. This end point will verify authentication
     * and authorization of logged in user before uploading fileToUpload.
     * 
     * @param request carrying fileToUpload, destination(optional)
     * @return
     * @throws IOException
     * @throws ServletException
     */
    @POST
    @Path("upload/objectfiles")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces("application/json")
    @SwaggerDescription(tag = "tag.fileTransfer")
    @SwaggerObject({
        @SwaggerParam(name = "fileToUpload", type = "file"),
        @SwaggerParam(name = "destination", type = "string", required=false)  })
    public Response fileUpload(@Context HttpServletRequest request)
            throws IOException, ServletException {

        // Regular mode: checks the user, honours the optional destination parameter, refuses
        // existing files and validates content after saving.
        return uploadFile(request, false);
    }

    /**
     * @param request
     * @param isLicenseFile true to skip the user checks and store the file in the license folder
     * @return
     */
    private Response uploadFile(HttpServletRequest request, boolean isLicenseFile) {
        // Tag for all trace lines of both upload endpoints.
        final String METHOD_NAME = "fileUpload";
        debug.entry("server", CLASS_NAME, METHOD_NAME);

        final OrderedJSONObject result = new OrderedJSONObject();
        // Starts true; in license mode it is forced true, otherwise set by the data folder
        // containment check.
        boolean isFilePathValid = true;
        File file = null;
        String fullFileNamePath= null;
        
        // The user checks run only for regular uploads and must precede any parameter or part
        // access.
        if (!isLicenseFile) {
            try {
                verifyUserAuthentication();
            } catch (AuthVerificationException e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed in downloadFiles");
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                return e.getResponse();
            }

            if (!authorizationService.userHasPermission(userSession,
                    KLMPermission.FileTransfer)) {
                result.put("code", "1");
                result.put("messageId", "CTGKM3407E");
                result.put(
                        "status",
                        resource.getFormattedString("CTGKM3407E",
                                new Object[] { userSession.getUsername() }));
                return Util.errorResponse(401, result, locale);
            }
        }
        int counter = 0;
        OutputStream outStream = null;
        InputStream inStream = null;
        String fileName = null;

        try {
            String destination = null;
            // A missing or empty destination makes the upload land in the data folder further
            // down.
            if (!isLicenseFile) {
                destination = request.getParameter("destination");
            } else {
                destination = TKLMUtil.getConfigLocation() + File.separatorChar + "license";
            }
            destination = SKLMDataPathMaskHandler.getInstance().unmask(destination);
            debug.trace("server", CLASS_NAME, METHOD_NAME, "destination ==>"+destination);
            // A request without a fileToUpload part gets 406 with message id CTGKM0631E.
            Part filePart = request.getPart("fileToUpload");
            if (filePart == null) {
                result.put("code", "1");
                result.put("messageId", "CTGKM0631E");
                result.put("status", resource.getFormattedString("CTGKM0631E",
                        new Object[] { "fileToUpload" }));
                return Util.errorResponse(406, result, locale);
            }

            // getFileName keeps only the last path component of the client-supplied name, or null
            // when the header has no filename.
            fileName = getFileName(filePart);
            debug.trace("server", CLASS_NAME, METHOD_NAME, "fileName ==>"+fileName);
            
            // Length of the whole request as reported for servletRequest (the request given to the
            // constructor), including multipart boundaries and other fields, not the size of the
            // file part; it is -1 when the length is unknown.
            int contentLength = servletRequest.getContentLength();
            // Defaults: 20 * 1024 * 1024 = 20971520 bytes and 20 * 1024 = 20480 bytes.
            int jarAllowedValue = DEFAULT_LARGE_FILE_SIZE * 1024 * 1024;
            int certKeysAllowedValue = DEFAULT_KEYCERTS_FILE_SIZE * 1024 ;
            
            debug.trace("server", CLASS_NAME, METHOD_NAME, "contentLength ==>"+contentLength);
            try {
                // extractFileSizeFromString returns -1 when the text has no match, so a setting
                // such as "20 MB" makes the limit -1 and any nonempty file of the affected types
                // is refused.
                if (config.get("backup.export.fileuploadsize") != null) {
                    jarAllowedValue = extractFileSizeFromString((String) config.get("backup.export.fileuploadsize"));
                }
                if (config.get("key.cert.fileuploadsize") != null) {
                    certKeysAllowedValue = extractFileSizeFromString((String)config.get("key.cert.fileuploadsize"));
                }
                
                debug.trace("server", CLASS_NAME, METHOD_NAME,  "jarAllowedValue ==>"+ jarAllowedValue);
                debug.trace("server", CLASS_NAME, METHOD_NAME,  "certKeysAllowedValue ==>"+ certKeysAllowedValue);
                 
            } catch (KLMException e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed to read property for fileSize : " + e);
            } 

            if (!isLicenseFile) {
                // Regular uploads need an extension FileUtil permits, and .csr is refused here
                // even if it is permitted.
                if ((!FileUtil.isFileWithExtensionPermitted(fileName))
                        || fileName.endsWith(".csr")) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "File :"
                            + fileName
                            + " is not having valid or allowed extension");
                    result.put("code", "1");
                    result.put("messageId", "CTGKM3463E");
                    result.put("status", resource.getFormattedString(
                            "CTGKM3463E", new Object[] { "upload" }));
                    return Util.errorResponse(406, result, locale);
                }
            }
            else {
                // For license mode a null name throws at endsWith and ends in the generic catch as
                // 404 with CTGKM3464E.
                if (!fileName.endsWith(".zip")) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "File :"
                            + fileName + " is not having valid or allowed extension");
                    result.put("code", "1");
                    result.put("messageId", "CTGKM3463E");
                    result.put("status",
                            resource.getFormattedString("CTGKM3463E",
                                    new Object[] { "upload" }));
                    return Util.errorResponse(406, result, locale);
                }
            }
            // Runs after the extension checks, so it catches names that passed them yet are blank.
            if (fileName == null || fileName.trim().equalsIgnoreCase("")) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "fileName is empty or not having valid values");
                result.put("code", "1");
                result.put("messageId", "CTGKM3467E");
                result.put("status", resource.getFormattedString("CTGKM3467E",
                        new Object[] { "'fileToUpload'" }));
                return Util.errorResponse(404, result, locale);
            }
                       
            // Gated on the request length, not on bytes read; example: with the 20480 default, a
            // 30000-byte request carrying a .p12 gets 406, and .zip license uploads fall under
            // this limit too.
            if ((fileName.endsWith(".cer") || fileName.endsWith(".der") 
                    || fileName.endsWith(".csr") || fileName.endsWith(".p12") || fileName.endsWith(".zip") || fileName.endsWith(".pem")) 
                    && contentLength > certKeysAllowedValue) {
                result.put("code", "1");
                result.put("messageId", "CTGKM3469E");
                result.put("status", resource.getFormattedString(
                        "CTGKM3469E", new Object[] { escapeHtmlCharacters(fileName) }));
                return Util.errorResponse(406, result, locale);
            }
            
            try {
                // An explicit destination must already exist; the name is then joined to it with
                // the platform separator.
                if (destination != null && !destination.isEmpty()) {
                    File destFolder = new File(destination);
                    if (!destFolder.exists()) {
                        result.put("code", "1");
                        result.put("messageId", "CTGKM3462E");
                        result.put("status", resource.getFormattedString(
                                "CTGKM3462E",
                                new Object[] { "upload", escapeHtmlCharacters(fileName) }));
                        return Util.errorResponse(406, result, locale);
                    }
                    fullFileNamePath = destination + File.separatorChar + fileName;
                } else {
                    fullFileNamePath = TKLMUtil.appendDataFolderPathToFileName(fileName);    
                }
                debug.trace("server", CLASS_NAME, METHOD_NAME, "fullFileNamePath : " + fullFileNamePath);
                file = new File(fullFileNamePath);
                if (!isLicenseFile) {
                    // For regular uploads even an explicit destination must resolve inside the
                    // data folder, or the upload gets 406.
                    isFilePathValid = TKLMUtil.isFileWithinDataFolderPath(file);
                } else {
                    isFilePathValid = true;
                }
                debug.trace("server", CLASS_NAME, METHOD_NAME, "isFilePathValid : " + isFilePathValid);
                if (!isFilePathValid) {
                    result.put("code", "1");
                    result.put("messageId", "CTGKM3462E");
                    result.put("status", resource.getFormattedString(
                            "CTGKM3462E",
                            new Object[] { "upload", escapeHtmlCharacters(fileName) }));
                    return Util.errorResponse(406, result, locale);
                }
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, e);
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                result.put("code", "1");
                result.put("messageId", "CTGKM3462E");
                result.put("status", resource.getFormattedString(
                        "CTGKM3462E",
                        new Object[] { "upload", escapeHtmlCharacters(fileName) }));
                return Util.errorResponse(406, result, locale);
            }
            try{
                // Regular uploads never overwrite an existing file; license uploads skip this
                // check, and FileOutputStream truncates the old file.
                if (!isLicenseFile && file.exists()) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "file : "+ file + " already exists");
                    debug.exit("server", CLASS_NAME, METHOD_NAME);
                    result.put("code", "1");
                    result.put("messageId","CTGKM3466E");
                    result.put("status", resource.getFormattedString("CTGKM3466E", new Object[] { escapeHtmlCharacters(fileName) }));
                    return Util.errorResponse(406, result, locale);
                }
            }catch (Exception e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, e);
                debug.exit("server", CLASS_NAME, METHOD_NAME);
                result.put("code", "1");
                result.put("messageId","CTGKM3466E");
                result.put("status", resource.getFormattedString("CTGKM3466E", new Object[] { escapeHtmlCharacters(fileName) }));
                return Util.errorResponse(406, result, locale);
            }   
            
            // Creates or truncates the target; from here on every early return must close the
            // stream and delete the partial file.
            outStream = new FileOutputStream(fullFileNamePath);      
            inStream = filePart.getInputStream();
            int read = 0;
            long readCounter = 0;
            // Copies in 100 KB chunks.
            final byte[] bytes = new byte[1024*100];

            // readCounter counts the bytes actually read from the part, unlike the request-length
            // gate above.
            while ((read = inStream.read(bytes)) != -1) {
            	readCounter += read; 
            	debug.trace("server", CLASS_NAME, METHOD_NAME, "readCounter==> "+ readCounter);
                // Checked before the chunk is written, so an oversize .jar or .exp upload stops
                // with its partial file deleted. Example: with the 20971520 limit and every read
                // filling the buffer, 205 chunks give 20992000 bytes, which trips the check.
                if (readCounter > jarAllowedValue && (fileName.endsWith(".jar") || fileName.endsWith(".exp"))) {
                	// The finally block repeats close and delete so both are attempted even if the
                	// first try threw.
                	try{
                		outStream.flush();
	                    outStream.close();
	                    file.delete();
                	}
                	catch (Exception e) {
                        debug.trace("server", CLASS_NAME, METHOD_NAME, "Fail to close files : " + e);
                    }finally{
                    	outStream.close();
                        file.delete();
                    }
                    
                	result.put("code", "1");
                	result.put("messageId", "CTGKM3469E");
                	result.put("status", resource.getFormattedString(
                			"CTGKM3469E", new Object[] { escapeHtmlCharacters(fileName) }));
                	return Util.errorResponse(406, result, locale);
                }
                outStream.write(bytes, 0, read);
                outStream.flush();
            }
            // An empty part leaves a zero-length file, which is deleted before answering 406 with
            // CTGKM3489E.
            if(readCounter == 0) {
            	try{
            		outStream.flush();
                    outStream.close();
                    file.delete();
            	}
            	catch (Exception e) {
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "Fail to close files : " + e);
                }finally{
                	outStream.close();
                    file.delete();
                }
            	result.put("code", "1");
            	result.put("messageId", "CTGKM3489E");
            	result.put("status", resource.getFormattedString(
            			"CTGKM3489E", new Object[] { escapeHtmlCharacters(fileName) }));
            	return Util.errorResponse(406, result, locale);
            }
            
            // Closed here so the full content is on disk before the validator reads it.
            outStream.close();
            debug.trace("server", CLASS_NAME, METHOD_NAME, "File :" + fileName
                    + " saved successfully");

        } catch (IOException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            result.put("code", "1");
            result.put("messageId", "CTGKM3464E");
            result.put("status", resource.getFormattedString("CTGKM3464E",
                    new Object[] {}));
            return Util.errorResponse(500, result, locale);
        } catch (Exception e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);
            result.put("code", "1");
            result.put("messageId", "CTGKM3464E");
            result.put("status", resource.getFormattedString("CTGKM3464E",
                    new Object[] {}));
            return Util.errorResponse(404, result, locale);
        }finally {
            try{
                outStream.close();
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "Fail to close file outputstream while uploading file " + e); 
            } 
        }
        //Verify the uploaded file content using FileContentValidtor 
        //If file is not valid delete file from system and return the error message.
        if(!isLicenseFile) {
        	// Regular uploads only: a file the validator rejects, or one whose validation throws,
        	// is deleted and answered with 500 and CTGKM3472E.
        	try {
                boolean contentValidatorResult = FileContentValidtor.getInstance().validateContent(file);   
                if(!contentValidatorResult){
                    file.delete();
                    debug.trace("server", CLASS_NAME, METHOD_NAME, "File :" + fileName
                            + " deleted successfully");
                    result.put("code", "1");
                    result.put("messageId", "CTGKM3472E");
                    result.put("status", resource.getFormattedString("CTGKM3472E",
                           new Object[] { escapeHtmlCharacters(fileName)  }));
                    return Util.errorResponse(500, result, locale);
                }
            } catch (Exception e) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "File Deletion failed : " + e);
                file.delete();
                result.put("code", "1");
                result.put("messageId", "CTGKM3472E");
                result.put("status", resource.getFormattedString("CTGKM3472E",
                       new Object[] { escapeHtmlCharacters(fileName)  }));
                return Util.errorResponse(500, result, locale);
            }
        }
        
        // Success message CTGKM3465I with the HTML-escaped file name.
        result.put("code", "0");
        result.put("status", resource.getFormattedString("CTGKM3465I",
                new Object[] { escapeHtmlCharacters(fileName) }));
        result.put("messageId", "CTGKM3465I");
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return Util.successResponse(result, locale);
    }

    /**
     * Takes the first semicolon-separated segment of the content-disposition header that starts
     * with "filename", drops the text up to the first '=' and all double quotes, then keeps
     * File.getName of it. Example: filename="../x/a.pem" yields "a.pem"; backslashes are not
     * separators on Unix, so there a Windows path comes back whole. Returns null when no segment
     * matches.
     */
    private String getFileName(Part part) {
        String header = part.getHeader("content-disposition");
        for (String content : part.getHeader("content-disposition").split(";")) {
             if (content.trim().startsWith("filename")) {
                String  fileName = content.substring(content.indexOf('=') + 1).trim().replace("\"", "");
                File file = new File(fileName);
                debug.trace("server", CLASS_NAME, "getFileName", "fileName="+ fileName);
                debug.trace("server", CLASS_NAME, "getFileName", "file.getName()="+ file.getName());
                return file.getName();
            }
        }
        return null;  
    }
    
    /**
     * Parses a size setting into bytes: one to three digits followed by MB, mb, KB or kb as a
     * whole word, with the last match in the string used. Examples: "50MB" gives 52428800, "512kb"
     * gives 524288, while "20 MB", "5Mb" and "1000MB" find no match and give -1; the largest
     * value, 999MB, is 1047527424 and fits in an int.
     */
    public int extractFileSizeFromString(String value) throws KLMException {
        
        final String METHOD_NAME = "extractFileSizeFromString";
        debug.entry("server", CLASS_NAME, METHOD_NAME);
        // Regular expression pattern to extract the fileSize and unit
        String regex = "\\b(\\d{1,3})(MB|mb|KB|kb)\\b";
        
        String fileSize =null;
        String unit = "";
        int fileSizeInInteger = -1;
        
        // Compiled on each call; callers pass only non-null config values.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        
        while (matcher.find()) {
            fileSize = matcher.group(1);
            unit = matcher.group(2);
        }
        // With no match unit stays empty, neither branch runs and -1 is returned, so
        // Integer.parseInt never sees a null size.
        if(unit.equalsIgnoreCase("KB")) {
            fileSizeInInteger = Integer.parseInt(fileSize)*1024;
            debug.trace("server", CLASS_NAME, METHOD_NAME, "fileSizeInInteger : " + fileSizeInInteger);        
        }else if(unit.equalsIgnoreCase("MB")){
            fileSizeInInteger = Integer.parseInt(fileSize)*1024*1024;
            debug.trace("server", CLASS_NAME, METHOD_NAME, "fileSizeInInteger : " + fileSizeInInteger);
        }
        
        debug.exit("server", CLASS_NAME, METHOD_NAME);
        return fileSizeInInteger;
         
    }
    
}
