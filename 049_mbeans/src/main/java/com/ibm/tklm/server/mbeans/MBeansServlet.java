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
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Activates every MBean listed in mBeanDefs when the servlet starts, deactivates them when it is
 * destroyed, and shows their status on GET.
 */
public class MBeansServlet extends HttpServlet  {

	private static final long serialVersionUID = 222170442363584305L;
	
	/**
	 * Derives every name from one base name. For example, "InfoServiceMBean" gives ID
	 * "InfoServiceMBeanId", descriptor "InfoServiceMBean.xml" and class
	 * "com.ibm.tklm.server.mbeans.impl.InfoServiceMBeanImpl".
	 */
	private static class MBeanDef {
		private String mbeanName;
		
		MBeanDef(String mbeanName) {
			this.mbeanName = mbeanName;
		}
		
		public String getMBeanName() {
			return this.mbeanName;
		}
		
	    /**
	     * Retrieve ID
	     * 
	     * @returns String The ID string for this MBean
	     */
		public String getMBeanID() {
			return mbeanName+"Id";
		}
		
	    /**
	     * Retrieve descriptor
	     * 
	     * @returns String The descriptor string for this MBean
	     */
		public String getMBeanDescr() {
			return mbeanName + ".xml";
		}
		
		/**
		 * The class must exist under this exact name, have a public no-argument constructor and
		 * extend RuntimeCollaborator, because init casts the new instance to that type.
		 */
		public String getMBeanImplClass() {
			return "com.ibm.tklm.server.mbeans.impl."+mbeanName+"Impl";
		}

		/**
		 * String representation for a MBeanDef instance.
		 */
		public String toString() {			
			StringBuffer sb = new StringBuffer();
			sb.append("MBean ");
			sb.append(getMBeanName());
			sb.append("\n MBean ID: ");
			sb.append(getMBeanID());
			sb.append("\n MBean Descriptor: ");
			sb.append(getMBeanDescr());		
			sb.append("\n collaborator: ");
			sb.append(getMBeanImplClass());	

			return sb.toString();
		}
		
	}
	
	/**
	 * Sets the order of activation, deactivation and status rows. Each new entry needs a matching
	 * Impl class and descriptor.
	 */
	private final static MBeanDef[] mBeanDefs = {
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
		new MBeanDef("ReplicationServiceMBean")		
	};

	
	/**
	 * This the init method of the servlet. It activates each TKLM MBean
	 * that is not active yet.
	 * @param config  servlet configuration
	 */
	public void init(ServletConfig config) throws ServletException {	

		System.out.println("TKLM MBeansServlet init");
		super.init(config);

		// If no factory can be obtained, init activates nothing and still completes without
		// throwing.
		MBeanFactory mBeanFactory = getMBeanFactory();
		if(mBeanFactory != null) {
			for(MBeanDef mbeanDef: mBeanDefs) {
				System.out.println("TKLM MBeansServlet, initializing " + mbeanDef.toString());
				String mbeanName = mbeanDef.getMBeanName();
				// Looks the MBean up by ID first, so a second init does not activate it again.
				if(!isActive(mbeanDef, mBeanFactory)) {

					// Each MBean is activated in its own try block, so one failure is only logged
					// and the rest still activate.
					try {
						//
						// - create an instance of the collaborator
						// - activate the MBean
						mBeanFactory.activateMBean(mbeanName,
													(RuntimeCollaborator)getInstance(mbeanDef.getMBeanImplClass()),
													mbeanDef.getMBeanID(),
													mbeanDef.getMBeanDescr()); 

						System.out.println("MBean "+mbeanName+" activated");

					} catch (AdminException e) {
						System.out.println("MBean "+mbeanName+" activation failed: "+e.toString());
					} catch (KLMException ke) {
						// getInstance wraps load failures in KLMException, so the cause tells a
						// missing Impl class apart from other errors.
						if(ke.getCause() instanceof ClassNotFoundException) {
							System.out.println("MBean "+mbeanName+" Implementation class not found: "+mbeanDef.getMBeanImplClass());
						} else {
							System.out.println("MBean "+mbeanName+" activation failed: "+ke.toString());
						}
					} catch (Exception e) {
						System.out.println("MBean "+mbeanName+" activation failed: "+e.toString());
					}
				} else {
					System.out.println("MBean "+mbeanName+" already activated");
				}
			}
		}
	}
	
    private MBeanFactory getMBeanFactory() {
    	MBeanFactory mBeanFactory=null;
        try {
            // - retrieve an MBeanFactory to use in activating the MBean
        	mBeanFactory = AdminServiceFactory.getMBeanFactory(); 

        } catch (Exception e) {
            System.out.println("Error obtaining WAS Admin Service MBean Factory: "+e.getMessage());
        }

        return mBeanFactory;

    }
    
    /**
     * An MBean counts as active only when findMBean returns an object for its ID.
     * InstanceNotFoundException is read as not active.
     */
    private boolean isActive(MBeanDef mbeanDef, MBeanFactory mBeanFactory) {
		try {
			return (mBeanFactory.findMBean(mbeanDef.getMBeanID()) != null);
		} catch (InstanceNotFoundException e) {
			return false;
		}
    }
    
    
    /**
     * The destroy method is called by the web container when the Servlet instance is being destroyed and taken 
     * out of service. This method should enable you to reverse the effects of the initialization process.
     */
    public void destroy(){
                  
        MBeanFactory mBeanFactory = getMBeanFactory();
        if(mBeanFactory != null) {
			for(MBeanDef mbeanDef: mBeanDefs) {
				String mbeanName = mbeanDef.getMBeanName();
		    	String mbeanID = mbeanDef.getMBeanID();
		        
				// Deactivates every listed MBean, whether or not init activated it.
				// InstanceNotFoundException from the lookup is ignored.
				try {
					// - retrieve the deployed MBean instance by ID
					// - deactivate the MBean
					mBeanFactory.deactivateMBean(mBeanFactory.findMBean(mbeanID)); 
		        
				} catch (InstanceNotFoundException e) {
					// do nothing
				} catch (AdminException e) {
					System.out.println("Exception destroying MBean "+mbeanName+": "+e.getMessage());
				}
			}
        }
        
    	// Find the CleanUpCache class and stop the cache thread.        
        Class cacheClass = null;
        // CleanUpCache is loaded by name. A missing class or method is only logged and does not
        // stop destroy.
        try {
			cacheClass = Class.forName("com.ibm.tklm.server.api.spi.impl.CleanUpCache");
		} catch (ClassNotFoundException e1) {
			System.out.println("Cannot find CleanUpCach class: " + e1);
		}
    	   
		if(cacheClass != null) {
        	Method stopMethod = null;
        	try {
        		stopMethod = cacheClass.getMethod("stopThread", null);
        	} catch (Exception ex) {
        		System.out.println("Exception getting stopThread method "+ex);
        	}

        	if(stopMethod != null) {
    			try {
    				// Passes the Class object as the target. This works only if stopThread is
    				// static, because Java ignores the target for static methods.
    				stopMethod.invoke(cacheClass, null);
    			} catch (Exception e) {
					System.out.println("Exception invoking stopThread method "+e);
				}
        	}
		}
		
        
        // Called last, after the MBeans and the cache thread have been stopped.
        super.destroy(); 
    }

    /**
     * @param className fully qualified Java class name
     * @return Object Instance of the given class name
     */
    private static Object getInstance(String className) throws KLMException {

        Object instance = null;
        Class clazz        = null;
        
        try {
        	// - getting the Class
        	clazz = Class.forName(className);
        } catch (Exception e) {
        	throw new KLMException(e);
        }
    	
        try {
            // - instantiate an instance of the given class
            instance = clazz.newInstance();
        
        } catch (Exception e) {
        	throw new KLMException(e);
        }
        
        return instance;
    }    
    
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{}
	
	/**
	 * The method will display an HTML page which lists the activation status of each TKLM MBean.
	 * 
	 * @param request  HTTPServletRequest		  
	 * @param response  HTTPServletResponse 
	 * @throws ServletException
	 * @throws IOException
	 */	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		
		try
		{
			 response.setContentType("text/html");
			 
			 PrintWriter out=response.getWriter();
			 out.println("<html>");
		     out.println("<style type=\"text/css\"><!--");
			 out.println("body      {  font-family: Tahoma, Helvetica, sans-serif; text-decoration: none; background-color: #9bb0c4 }");
			 out.println("code      {  color: white }");
		     out.println("--></style>");
			 out.println("<body>");
			 
			 out.println("<B>TKLM MBeans status</B>");
			 out.println("<hr>");
			 
			 // Status is looked up again on each request. If there is no factory, an error line
			 // replaces the table.
			 MBeanFactory mBeanFactory = getMBeanFactory();
			if(mBeanFactory != null) {
				// draw the MBeans status
				 
				 out.println("<table class=\"header\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
				 out.print("<th>");
				 out.print("<td>Bean name</td>");
				 out.print("<td>Status</td>");
				 out.println("</th>");
				 
				 for(MBeanDef mbeanDef: mBeanDefs) {
					 String mbeanName = mbeanDef.getMBeanName();
					 boolean active = isActive(mbeanDef, mBeanFactory);
					 out.print("<tr>");
					 out.print("<td>"+mbeanName+"</td>");
					 out.print("<td>"+(active?"Active":"Not Active")+"</td>");
					 out.println("</tr>");
				 }
				 
				 out.println("</table>");
			}
			else {
				// display an error message
				out.println("<P><B>Error obtaining WAS Admin Service MBean Factory</B></P>");
			}
			

			out.println("</body>");
			out.println("</html>");
			out.flush();

		}catch (IOException ex){
		  throw ex ;
		}
		
	}

}
