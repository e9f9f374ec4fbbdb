/*
 * Serves a browser-side file picker over HTTP. Each GET or POST does one of three things: creates
 * a directory, lists the server's file-system roots, or lists one directory's contents. doGet
 * reads the actionRequest and type parameters to choose among createDirectory, getRootDrives and
 * getFileSystem. The two listing methods return a JSON object whose "label" names the "name" field
 * and whose "items" array holds the entries. getFileSystem calls getChildren for each
 * subdirectory, so a listing reaches two levels, with folders sorted ahead of files at each level.
 */
package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.ui.util.FileComparator;
import com.ibm.tklm.ui.util.JSONResult;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileBrowseControllerServlet extends HttpServlet implements Servlet {

    private static final long serialVersionUID = 6148634685306970696L;
    private final static String CLASS_NAME = FileBrowseControllerServlet.class
            .getName();

    private static final KMSDebug debug = KMSDebug.getDebug();

    private static final String ACTION_CREATE_DIRECTORY = "createDirectory";
    private static final String PARAM_FOLDER_NAME = "folderName";

    /*
     * (non-Java-doc)
     * 
     * @see javax.servlet.http.HttpServlet#HttpServlet()
     */
    public FileBrowseControllerServlet() {
        super();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        try {
            // The request encoding must be set before the first getParameter call to take effect
            // on parameter decoding, so non-ASCII folder and path names arrive intact.
            request.setCharacterEncoding("UTF-8");
            response.setCharacterEncoding("UTF-8");
            // no-store plus an Expires date in the past stop the browser from reusing an earlier
            // listing, so each browse reflects the disk as it is now.
            response.setHeader("Cache-Control", "no-store");
            response.setDateHeader("Expires", 0);
            // get response output stream
            ServletOutputStream out = response.getOutputStream();
            String actionRequest = request.getParameter("actionRequest");
            // The match ignores case; any other value, including an absent parameter, falls
            // through to the listing branches.
            if ("createDirectory".equalsIgnoreCase(actionRequest)) {
                out.print("/*" + createDirectory(request) + "*/");
            } else {
                String path = request.getParameter("path");
                String action = request.getParameter("type");
                // Unlike actionRequest, "rootDrives" is matched case-sensitively; every other
                // type, including null, goes to getFileSystem.
                if (action != null && action.equals("rootDrives")) {
                    out.print("/*" + getRootDrives(path) + "*/");
                } else {
                    out.print("/*" + getFileSystem(action, path) + "*/");
                }
            }
            out.flush();

            out.close();
            return;
        } catch (Exception e) {
            debug.trace("console", CLASS_NAME, "doGet", e);
            // Any failure in the helpers, checked or unchecked, is logged and rethrown, so the
            // client gets the container's error response instead of a JSON body.
            throw new ServletException(e);
        }
    }

    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // POST takes exactly the same path as GET.
        doGet(request, response);

    }

    /**
     * Returns a JSONResult string. On success its data is {"dirCreated":"true"}; on failure the
     * data is empty and it carries a message key with text localized to the request's locale.
     */
    private String createDirectory(HttpServletRequest request) {
        JSONResult ret = null;

        String folderPath = request.getParameter(PARAM_FOLDER_NAME);
        File folder = new File(folderPath);

        JSONObject entry = null;
        if (!folder.exists()) {
            // mkdir creates only the last path element, so a missing parent directory ends in the
            // failure branch.
            boolean created = folder.mkdir();
            if (!created) {
                String msgKey = "CTGKM0117E";
                KLMException e_ = new KLMException(msgKey,
                        new String[] { folder.toString() });
                String msg = e_.getMessage(request.getLocale());
                ret = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", msgKey, msg);
            } else {
                entry = new JSONObject();
                // created is always true at this point, so the value sent is always the string
                // "true".
                entry.put("dirCreated", Boolean.toString(created));
                ret = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, entry.toString(), "",
                        "");
            }
        } else {
            // An existing path, whether a directory or a plain file, is reported under a different
            // key from a failed mkdir.
            String msgKey = "CTGKM0118E";

            KLMException e_ = new KLMException(msgKey);
            String msg = e_.getMessage(request.getLocale());
            ret = new JSONResult(JSONResult.RESULT_CODE_FAILURE, "", msgKey, msg);

        }
        return ret.toString();
    }

    /**
     * Builds {"label":"name","items":[{"name":root},...]}. A selected drive, if given, comes first
     * and is then skipped when the loop reaches the same root. Example: on Windows with roots C:\
     * and D:\ and selectedDrive "d:\", the items are d:\ then C:\.
     */
    private String getRootDrives(String selectedDrive) {
        debug.entry("console", "FileBrowseControllerServlet",
                "getRootDrives()");

        File[] paths;

        paths = File.listRoots();
        // JSONObject for ajaxStore jsonWriter
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        // dropdown list for all the hard, flash, and removable drives
        String lastRoot = "";
        String label = "name";
        jsonObject.put("label", label);

        // Add drive to the drop down list
        JSONObject fileObject = new JSONObject();

        // A null value, the literal text "null" and a blank value all mean no selection; lastRoot
        // then stays empty and matches no root.
        if (selectedDrive == null || "null".equals(selectedDrive)
                || selectedDrive.trim().length() <= 0) {
        } else {
            lastRoot = selectedDrive;
            // Add drive to the drop down list
            fileObject = new JSONObject();
            fileObject.put("name", selectedDrive);
            jsonArray.add(fileObject);
        }

        // With a "/" separator, roots are compared exactly; otherwise the comparison ignores case,
        // so drive letters in any case match.
        String systemType = System.getProperty("file.separator");
        // Add the current drives to the drop down list
        for (int i = 0; i < paths.length; i++) {
            fileObject = new JSONObject();
            // The A:\ root is never listed.
            if (paths[i].toString().equals("A:\\")) {
                continue;
            }
            if ("/".equals(systemType)) {
                if (!paths[i].toString().equals(lastRoot)) {
                    // Add drive to the drop down list
                    fileObject.put("name", paths[i].toString());
                    jsonArray.add(fileObject);
                }
            } else {
                if (!paths[i].toString().equalsIgnoreCase(lastRoot)) {
                    // Add drive to the drop down list
                    fileObject.put("name", paths[i].toString());
                    jsonArray.add(fileObject);
                }
            }
        }

        jsonObject.put("items", jsonArray);
        debug.trace("console", CLASS_NAME, "getRootDrives",
                jsonObject.toString());
        debug.exit("console", "FileBrowseControllerServlet",
                "getRootDrives()");
        return jsonObject.toString();

    }

    private String getFileSystem(String type, String pathToDirectory)

    {
        debug.entry("console", "FileBrowseControllerServlet",
                "getFileSystem()");

        // Accepts visible directories only; used when the client asks for type "folder".
        FileFilter directoryFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.isHidden() && file.isDirectory();
            }
        };
        // Rejects hidden entries and plain files whose names start with a dot, but keeps dot-named
        // directories. On Unix-like systems File.isHidden already treats dot names as hidden.
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isHidden())
                    return false;
                else if (file.isFile() && file.getName().startsWith("."))
                    return false;
                else
                    return true;
            }
        };
        File selectedFolder = new File(pathToDirectory);
        JSONObject jsonObject = new JSONObject();
        JSONArray rootObject = new JSONArray();
        JSONArray fileObjects = new JSONArray();
        String label = "name";
        jsonObject.put("label", label);

        File[] FileList = null;
        // "folder" is matched ignoring case, and the same choice of filter is reused for the child
        // listings below.
        if (type != null && type.equalsIgnoreCase("folder")) {
            FileList = selectedFolder.listFiles(directoryFilter);
        } else {
            FileList = selectedFolder.listFiles(fileFilter);
        }
        // listFiles returns null when the path is not a directory or cannot be read, so a bad path
        // gives an empty items array rather than an error.
        if (FileList != null) {
            for (int i = 0; i < FileList.length; i++) {
                File fn = FileList[i];
                JSONObject object = new JSONObject();

                object.put("name", fn.getName());

                // Only this level gets a "children" array. getChildren does not recurse, so
                // grandchildren appear as entries without children.
                if (fn.isDirectory()) {
                    object.put("type", "folder");
                    JSONArray children = null;
                    if (type != null && type.equalsIgnoreCase("folder")) {
                        children = getChildren(fn, directoryFilter);
                    } else {
                        children = getChildren(fn, fileFilter);
                    }
                    // The key is left out when empty, so an empty folder and a folder whose
                    // entries are all filtered out look the same.
                    if (children.size() > 0)
                        object.put("children", children);

                    rootObject.add(object);

                } else {
                    object.put("type", "file");
                    fileObjects.add(object);
                }
            }
        }

        // sort directories and list alphabetically and then add list of files below
        // it.

        Collections.sort(fileObjects, new FileComparator());
        // Folders and files are sorted separately and the files are appended after the folders, so
        // all folders lead the list.
        Collections.sort(rootObject, new FileComparator());
        rootObject.addAll(fileObjects);

        jsonObject.put("items", rootObject);
        debug.trace("console", CLASS_NAME, "getFileSystem",
                jsonObject.toString());
        debug.exit("console", "FileBrowseControllerServlet",
                "getFileSystem()");
        return jsonObject.toString();

    }

    /**
     * Construct a JSON array of child objects representing files in the local file
     * system.
     * 
     * @param File
     *            folder - sub-directory of file system
     * @param FileFilter
     *            filter - filter defining file selection to include in the
     *            JSONArray
     * @return - JSONArray representing file identifiers.
     */
    private JSONArray getChildren(File folder, FileFilter filter)

    {
        // Uses the same folder-then-file ordering as getFileSystem but never adds "children"; a
        // null listing yields an empty array.
        JSONArray rootObject = new JSONArray();
        JSONArray fileObjects = new JSONArray();
        File selectedFolder = folder;
        File[] FileList = selectedFolder.listFiles(filter);

        if (FileList != null) {
            for (int i = 0; i < FileList.length; i++) {
                File child = FileList[i];

                JSONObject object = new JSONObject();

                object.put("name", child.getName());

                if (child.isDirectory()) {
                    object.put("type", "folder");
                    rootObject.add(object);

                } else {
                    object.put("type", "file");
                    fileObjects.add(object);
                }
            }
        }
        // Sort the results. Directories are always sorted first before the files.
        Collections.sort(fileObjects, new FileComparator());
        Collections.sort(rootObject, new FileComparator());
        rootObject.addAll(fileObjects);
        return rootObject;
    }
}
