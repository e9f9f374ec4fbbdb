package com.ibm.tklm.server.api;

import java.rmi.Remote;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class InstanceServiceBeanUtil
{
    private static InstanceServiceLocalHome          _instanceServiceHome   = null;

	/**
	 * The context is closed in finally, even when the lookup throws. Only Remote types are
	 * narrowed; local homes are returned as looked up.
	 */
	private static Object lookupHome(Hashtable environment, String jndiName, Class narrowTo) throws NamingException
	{
		//  Create a JNDI initial context to be able to lookup the EJB Home object
		InitialContext initialContext = new InitialContext(environment);
		try
		{
			//  Lookup the EJB Home object in the JNDI tree and cast it to the Home
			//  interface that the client needs
			Object objRef = initialContext.lookup(jndiName);
			//  Only narrow if necessary
			if (!Remote.class.isAssignableFrom(narrowTo))
			{
				return objRef;
			}
			else
			{
				return PortableRemoteObject.narrow(objRef, narrowTo);
			}
		}
		finally
		{
			initialContext.close();
		}
	}

    public static InstanceServiceLocalHome getLocalHome()
    throws NamingException
    {
    	  // The home is cached only after a successful lookup, and access is not synchronized.
    	  // Concurrent first calls may each perform their own lookup.
    	  if (_instanceServiceHome != null)
          return _instanceServiceHome;
       // A null environment makes InitialContext use its default settings.
       _instanceServiceHome = (InstanceServiceLocalHome)lookupHome(null, InstanceServiceLocalHome.JNDI_NAME, InstanceServiceLocalHome.class);
       return _instanceServiceHome;
    } 
}
