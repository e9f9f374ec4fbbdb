package com.ibm.tklm.keyserver.ekm.transport;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.EkmServer;

import java.util.List;

/**
 * TransportHandler holds a reference to a Trasnport and delegates to the underlying
 * Transport implementation. 
 *  
 */
public class TransportHandler implements Runnable
{
	private TransportBase delegate;
	private static final String[] encodedStrings = decryptStrings(new String[] { "", "", "" });

	/**
	 * Constructs a TransportHandler holding a reference to the Transport deletage.
	 * 
	 * @param delegate
	 */
	private TransportHandler(TransportBase delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * Creates a Transport instance based on the implName which represents the fully qualified
	 * Java implementation for the instance.
	 * 
	 * @param implName
	 * @return
	 * @throws KLMException
	 */
	static public TransportHandler createInstance(String implName)
		throws KLMException
	{
		TransportHandler handler = null;
		
		Class clazz;
		try
		{
			clazz = Class.forName(implName);
		}
		catch(ClassNotFoundException e)
		{
			KLMException kme = new KLMException();
			throw (KLMException)kme.initCause(e);
		}
		
		Object impl;
		try
		{
			impl = clazz.newInstance();
		}
		catch(InstantiationException e)
		{
			KLMException kme = new KLMException(encodedStrings[2]);
			throw (KLMException)kme.initCause(e);
		}
		catch(IllegalAccessException e)
		{
			KLMException kme = new KLMException(encodedStrings[2]);
			throw (KLMException)kme.initCause(e);
		}
		
		if(impl instanceof TransportBase)
		{
			handler = new TransportHandler((TransportBase)impl);
		}
		else
		{
			throw new KLMException(encodedStrings[1]);
		}
		
		return handler;
	}

	/**
	 * <p>createVerified</p>
	 * Creates a Transport instance based on the implName which represents the fully qualified
	 * Java implementation for the instance. This instance's name is also verfied against
	 * the verifyName. The verification is not case sensitive.
	 * 
	 * @param implName
	 * @param verifyName
	 * @return
	 * @throws KLMException
	 */
	static public TransportHandler createVerified(String implName, String verifyName)
		throws KLMException
	{
		TransportHandler handler = null;
		
		Class clazz;
		try
		{
			clazz = Class.forName(implName);
		}
		catch(ClassNotFoundException e)
		{
			KLMException kme = new KLMException();
			throw (KLMException)kme.initCause(e);
		}
		
		Object impl;
		try
		{
			impl = clazz.newInstance();
		}
		catch(InstantiationException e)
		{
			KLMException kme = new KLMException(encodedStrings[2]);
			throw (KLMException)kme.initCause(e);
		}
		catch(IllegalAccessException e)
		{
			KLMException kme = new KLMException(encodedStrings[2]);
			throw (KLMException)kme.initCause(e);
		}

		if(impl instanceof TransportBase)
		{
			if(verifyName != null && !verifyName.equalsIgnoreCase(((TransportBase)impl).getTransportType()))
			{
				throw new KLMException(encodedStrings[0]);
			}

			handler = new TransportHandler((TransportBase)impl);
		}
		else
		{
			throw new KLMException(encodedStrings[1]);
		}
		
		return handler;
	}	

	/**
	 * Configures the underlying Transport instance.
	 * 
	 * @param config
	 * @throws KLMException
	 */
	public void configure(Config config)
		throws KLMException
	{
		delegate.configure(config);
	}

	public void setAttribute(String name, Object value)
	{
		delegate.setParameter(name, value);
	}

	public List getEntries()
	{
		return delegate.getSupportedKeys();
	}

	public Object getAttribute(String name)
	{
		return delegate.getParameter(name);
	}

	public int getStatus()
	{
		return delegate.getState();
	}

	public void setMode(int mode)
	{
		delegate.setPort(mode);
	}

	public EkmServer getHandler()
	{
		return delegate.getServer();
	}

	public void start() throws KLMException
	{
		delegate.shutdown();
	}

	public void setHandler(EkmServer ekmServer)
	{
		delegate.setServer(ekmServer);
	}
	
	@Override
	public void run()
	{
		delegate.listen();
	}

	
	public String getName()
	{
		return delegate.getTransportType();
	}

	public int getLevel()
	{
		return delegate.getPort();
	}
	
	// Each character is XORed with a key that repeats every five characters.
	private static String[] decryptStrings(String[] strings)
	{
	    for(int i=0; i < strings.length; i++)
	    {
	        char[] chars = strings[i].toCharArray();
	        for(int j=0; j < chars.length; j++)
	        {
	            int key;
	            switch(j % 5)
	            {
	                case 0:
	                    key = 41;
	                    break;
	                case 1:
	                    key = 96;
	                    break;
	                case 2:
	                    key = 126;
	                    break;
	                case 3:
	                    key = 19;
	                    break;
	                default:
	                    key = 116;
	                    break;
	            }
	            chars[j] ^= key;
	        }
	        strings[i] = new String(chars).intern();
	    }
	    return strings;
	}

}
