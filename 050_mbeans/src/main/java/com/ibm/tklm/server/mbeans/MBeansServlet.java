/*
 * Activates the key manager's management beans through the WebSphere admin MBean factory when the
 * servlet starts. When it is destroyed, it deactivates them and stops a cache clean-up thread, and
 * on HTTP GET it reports whether each bean is active. All three paths walk the same fixed
 * mBeanDefs table and derive each bean's ID, descriptor and implementation class from its name. A
 * missing factory or a failing bean is written to standard output, and the loop moves on to the
 * next bean.
 */
package com.ibm.tklm.server.mbeans;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.MBeanFactory;
import com.ibm.websphere.management.RuntimeCollaborator;
import com.ibm.websphere.management.exception.AdminException;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that runs the initial setup upon starup
 * and cleans up configured threads before unloading
 *
 */
public class MBeansServlet extends HttpServlet {
    
	private static final long serialVersionUID = 222170442363584305L;
	
	
	/**
	 * Derives every name from one bean name. "ConfigServiceMBean" gives the ID
	 * "ConfigServiceMBeanId", the descriptor "ConfigServiceMBean.xml" and the class
	 * "com.ibm.tklm.server.mbeans.impl.ConfigServiceMBeanImpl". These IDs match the ID constants
	 * the interfaces declare.
	 */
	private static class MBeanDef {
		private String mbeanName;
		
		MBeanDef(String mbeanName) {
			super();
			this.mbeanName = mbeanName;
		}
		public String getMBeanName() {
			return mbeanName; 
		}
		public String getMBeanID() {
			return mbeanName + "Id"; 
		}
		public String getMBeanDescr() {
			return mbeanName + ".xml"; 
		}
		public String getMBeanImplClass() {
			return "com.ibm.tklm.server.mbeans.impl." + mbeanName + "Impl"; 
		}
		public String toString() {
			return "MBean " + getMBeanName() +  "\n" +
			" MBean ID: " + getMBeanID() +  "\n" +
			" MBean Descriptor: " + getMBeanDescr() +  "\n" +			 
			" collaborator: " + getMBeanImplClass();
		}
	}
	
	/**
	 * The order here is the order of activation, of deactivation and of rows on the status page.
	 * Adding a bean needs an entry plus a matching Impl class and descriptor.
	 */
	private static final MBeanDef[] mBeanDefs = {
	    new MBeanDef("ConfigServiceMBean"),
	    new MBeanDef("ReplicationConfigServiceMBean"),
	    new MBeanDef("DeviceServiceMBean"),
	    new MBeanDef("TemplateServiceMBean"), 
	    new MBeanDef("KeyCertManagementMBean"),
	    new MBeanDef("KeyStoreServiceMBean"), 
	    new MBeanDef("GroupServiceMBean"), 
	    new MBeanDef("BackupServiceMBean"),
	    new MBeanDef("TaskSchedulerServiceMBean"),
	    new MBeanDef("KeyServerServiceMBean"),
	    new MBeanDef("AuthorizationServiceMBean"),
	    new MBeanDef("MachineIdentityServiceMBean"),
	    new MBeanDef("PendingAutoServiceMBean"),
	    new MBeanDef("InfoServiceMBean"),
	    new MBeanDef("KMIPServiceMBean"),
	    new MBeanDef("ReplicationServiceMBean"),
	    new MBeanDef("MultiMasterServiceMBean"),
		new MBeanDef("InstanceServiceMBean")
	};
	
	/**
     * Initialize the servlet
     */
    @Override
    public void init(ServletConfig config) throws ServletException {

		System.out.println("TKLM MBeansServlet init");
		
		super.init(config);
		
		// When the factory cannot be obtained it is null, and no bean is activated.
		MBeanFactory mbfactory = getMBeanFactory();
		if (mbfactory != null) {
		
		for (MBeanDef mbeanDef : mBeanDefs) {
		System.out.println("TKLM MBeansServlet, initializing " + mbeanDef.toString());
		
		String beanName = mbeanDef.getMBeanName();
		// Skips beans already found under their ID, so initialising again does not activate a bean
		// twice.
		if (!isActive(mbeanDef, mbfactory)) {
		        try {
		        	// If the Impl class is not a RuntimeCollaborator, the cast throws
		        	// ClassCastException, which the generic catch below logs.
		        	RuntimeCollaborator beanImpl = (RuntimeCollaborator) getInstance(mbeanDef.getMBeanImplClass());
		            mbfactory.activateMBean(beanName, beanImpl, mbeanDef.getMBeanID(), mbeanDef.getMBeanDescr());
		            System.out.println("MBean " + beanName + " activated");		             
		        }catch (AdminException e) {
		            System.out.println("MBean " + beanName + " activation failed: " + e.toString()); 
		        } catch (KLMException e) {
		        	// getInstance wraps loading failures in KLMException, so the cause is checked
		        	// to print the expected class name for a missing implementation.
		        	if (e.getCause() instanceof ClassNotFoundException) {
		        		System.out.println("MBean " + beanName + " Implementation class not found: " + mbeanDef.getMBeanImplClass());
		        	} else {
		        		System.out.println("MBean " + beanName + " activation failed: " + e.toString());
		        	}
		        } catch (Exception e) {
		            System.out.println("MBean " + beanName + " activation failed: " + e.toString());		            
		        } 					        								
			} else {
				System.out.println("MBean " + beanName + " already activated");								
			}
		    }
		}
		
    }

	private MBeanFactory getMBeanFactory() {
		MBeanFactory mbfactory = null;
		
		try {
			mbfactory = AdminServiceFactory.getMBeanFactory(); 
        } catch(Exception e){
        	System.out.println("Error obtaining WAS Admin Service MBean Factory: " + e.getMessage());
        }
		
		return mbfactory;
	}

    /**
     * Counts both a null ObjectName and InstanceNotFoundException as not active. Other failures
     * from findMBean are not caught here.
     */
    private boolean isActive(MBeanDef mbeanDef, MBeanFactory mbfactory) {
    	boolean isActive = false;
    	
        try {
        	ObjectName runtimeMBeanObjs = mbfactory.findMBean(mbeanDef.getMBeanID()); 
			isActive = runtimeMBeanObjs != null;
		} catch (InstanceNotFoundException e) {//ignore
		}
		return isActive;
	}

	/**
     * Destroy the servlet (deactivate MBeans)
     * 
     */
    @Override
    public void destroy() {
		MBeanFactory mbfactory = getMBeanFactory();
		if (mbfactory != null) {
			for (MBeanDef mbeanDef : mBeanDefs) {			
			String beanName = mbeanDef.getMBeanName();
			String beanID = mbeanDef.getMBeanID();
			try {
				// InstanceNotFoundException from either call is ignored, so shutdown carries on
				// with the next bean.
				ObjectName mBeanObjs = mbfactory.findMBean(beanID);				
				mbfactory.deactivateMBean(mBeanObjs);
			} catch (InstanceNotFoundException e) {//ignore
			} catch (AdminException e) {
				System.out.println("Exception destroying MBean " + beanName + ": " + e.getMessage());
			}
		   }
		}

		Class classObj = null;
		try {
			// CleanUpCache is loaded and its stopThread is called by name, so this module has no
			// compile-time dependency on that class. A missing class or method is only logged.
			classObj = Class.forName("com.ibm.tklm.server.api.spi.impl.CleanUpCache");
		} catch (java.lang.ClassNotFoundException ex) {
			System.out.println("Cannot find CleanUpCach class: " + ex);
		}

		if (classObj != null) {
			Method stopThread = null;
			try {
				stopThread = classObj.getMethod("stopThread", null);
			} catch (Exception ex) {
				System.out.println("Exception getting stopThread method " + ex);
			}

			if (stopThread != null) {
				try {
					// The null argument array means no arguments. If stopThread is static, the
					// class object passed as the receiver is ignored.
					stopThread.invoke(classObj, null);
				} catch (Exception ex) {
					System.out.println("Exception invoking stopThread method " + ex);
				}
			}
		}		
		// Runs last, after beans are deactivated and the clean-up thread has been asked to stop.
		super.destroy();

		
    }
	
	
	/**
	 * Both loading and instantiation failures keep the original exception as the KLMException's
	 * cause, which init inspects. newInstance needs an accessible no-argument constructor.
	 */
	private static Object getInstance(String providerClass) throws KLMException {
		
		Class classObj = null;
		Object obj = null;
		try {
			classObj = Class.forName(providerClass);
		} catch (Exception e) {
			throw new KLMException(e);
		}
		try {
			obj = classObj.newInstance();
		} catch (Exception e) {
			throw new KLMException(e);
		} 
		return obj;
	}
	
	/**
     * Handle the HTTP POST method (does nothing).
     * 
     * @param     req     servlet request
     * @param     resp     servlet response
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	
    }
	    	    
	    
    /**
     * Handle the HTTP GET method by listing the status of each MBean.
     * 
     * @param req  servlet request
     * @param resp servlet response
     */
    public void doGet(HttpServletRequest req, 
			      HttpServletResponse resp)
            throws ServletException, IOException
    {
    	try {
		resp.setContentType("text/html");
		PrintWriter out = resp.getWriter();

		out.println("<html>");
		out.println("<style type=\"text/css\"><!--");
		out.println("body      {  font-family: Tahoma, Helvetica, sans-serif; text-decoration: none; background-color: #9bb0c4 }");
		out.println("code      {  color: white }");
		out.println("--></style>");
		out.println("<body>");
		out.println("<B>TKLM MBeans status</B>");        
		out.println("<hr>");		
		
		MBeanFactory mbfactory = getMBeanFactory();
		if (mbfactory != null) {
			out.println("<table class=\"header\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
			out.print("<th>");
			out.print("<td>Bean name</td><td>Status</td>");
			out.println("</th>");
			for (MBeanDef mbeanDef : mBeanDefs) {
		       String beanName = mbeanDef.getMBeanName();
		       // Each row asks the factory at request time, so the page shows live state rather
		       // than what init recorded.
		       boolean isActive = isActive(mbeanDef, mbfactory);
		       out.print("<tr>");
		       out.print("<td>" + beanName + "</td>");
		       out.print("<td>" + (isActive ? "Active" : "Not Active") + "</td>");
			   out.println("</tr>");
			}
			out.println("</table>");
		} else {
			out.println("<P><B>Error obtaining WAS Admin Service MBean Factory</B></P>");
		}
		out.println("</body>");
		
		out.println("</html>");
		out.flush();		
		
		return;
    	} 
    	catch(IOException e) {
    		throw e;
    	}
    	
    }

}
