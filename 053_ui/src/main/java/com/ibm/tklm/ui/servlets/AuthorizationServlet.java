package com.ibm.tklm.ui.servlets;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.mbeanclient.AuthorizationService;
import com.ibm.tklm.ui.util.JSONResult;
import com.ibm.tklm.ui.util.ServletUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthorizationServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 5101477637079121872L;
	private static final String CLASS_NAME = AuthorizationServlet.class
			.getName();
	private static final KMSDebug debug = KMSDebug.getDebug();

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		final String METHOD_NAME = "doGet";

		request.getLocale();

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		request.getSession();

		// no-store and an Expires date of 0, the epoch, tell clients not to reuse a cached copy of
		// the result.
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);

		ServletOutputStream outputStream = response.getOutputStream();
		String actionRequest = request.getParameter("actionRequest");

		// Dispatch to the public handler method named by the actionRequest parameter
		Class<?>[] paramClasses = new Class[] { HttpServletRequest.class,
				HttpServletResponse.class };
		try {
			// getMethod finds only public methods whose parameters are exactly
			// (HttpServletRequest, HttpServletResponse). A missing parameter or an unknown name
			// throws NullPointerException or NoSuchMethodException, and the last catch handles it.
			Method method = AuthorizationServlet.class.getMethod(actionRequest,
					paramClasses);
			Object result = method.invoke(this, request, response);
			outputStream.print("/*" + (String) result + "*/");
			outputStream.flush();
			outputStream.close();
		} catch (InvocationTargetException e) {
			Throwable throwable = e.getTargetException();
			// A KLMException goes to ServletUtil as it is; any other failure in a handler is
			// wrapped in one first.
			if (throwable instanceof KLMException)
				ServletUtil.handleException(CLASS_NAME, METHOD_NAME,
						(KLMException) throwable, request, response);
			else if (throwable instanceof Exception)
				ServletUtil.handleException(CLASS_NAME, METHOD_NAME,
						new KLMException((Exception) throwable), request, response);
		} catch (Exception e) {
			// Only a trace is written here, and the response body stays empty.
			debug.trace("console", CLASS_NAME, METHOD_NAME, e.toString());
		}
	}

	public String getPermissions(HttpServletRequest requestIn,
			HttpServletResponse responseIn) throws KLMException {

        JSONObject itemsJson = new JSONObject();
        JSONArray json = new JSONArray();
        JSONObject generalRightsJson = new JSONObject();
        
        Collection<KLMPermission> permissionColl=AuthorizationService.getInstance().getPermissions();
       
        // A null collection still yields a valid document with an empty items array and empty
        // generalPermissions.
        if(permissionColl!=null){
            // For example, a permission with a device type and actions ["create","view"] becomes
            // an item with that type's name and actions {"create":"create","view":"view"}.
            for (KLMPermission perm:permissionColl) {
                KLMDeviceType deviceType=perm.getDeviceType();
                if (deviceType!=null){

                    JSONObject item = new JSONObject();
                    item.put("deviceType", deviceType.getName());
                    JSONObject actionJson = new JSONObject();
    
                    String[] permsArray=perm.getActionAsString(perm.getAction());
                    for (int k=0;k<permsArray.length;k++){
                        actionJson.put(permsArray[k], permsArray[k]);
                    }
                    item.put("actions", actionJson);
                    json.add(item);
                }else{
                    // Only the first action string of a permission with no device type is kept.
                    String permAction=perm.getActionAsString(perm.getAction())[0];
                    generalRightsJson.put(permAction, permAction);
                }
                
            }
        }
        
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("items", json);
        
        itemsJson.put("deviceTypePermissions",jsonObject);
        itemsJson.put("generalPermissions",generalRightsJson);
        // The data string has the shape
        // {"deviceTypePermissions":{"items":[...]},"generalPermissions":{...}}.
        JSONResult result = new JSONResult(JSONResult.RESULT_CODE_SUCCESS, itemsJson.toString(), "", "");
        return result.toString();

	}

}
