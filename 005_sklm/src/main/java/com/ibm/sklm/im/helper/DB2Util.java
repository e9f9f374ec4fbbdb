/*
 * Registers the database instance's TCP port in the operating system services file when it is not
 * already listed. run reads the instance name and start port from the details file through
 * DetailsLoader, then picks the Windows or the Unix services file. getServices builds a map from
 * port/protocol to name out of that file, and appendService adds one aligned line.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;

public class DB2Util {

	ILogger logger = IMLogger.getLogger(getClass().getCanonicalName());

	public DB2Util() {

	}

	public void run(IInvokeContext ctx, String[] args, PrintWriter out, IProgressMonitor pm) throws Exception 
	{
		DetailsLoader loader = new DetailsLoader();
		Properties db2DetailsProp = loader.loadInstalledDB2Details();
		String port = db2DetailsProp.getProperty("DB2PORTSTART");

		String instanceName = db2DetailsProp.getProperty("DB2INSTANCE");
		// For instance inst1 and port 50000, the entry is named DB2_inst1 with port 50000/tcp.
		String servicename = "DB2_"+instanceName;
		String porttcp = port+"/tcp";
		String osname=System.getProperty("os.name");
		String filepath ;

		if (osname.startsWith("Win")) 
		{
			filepath=System.getenv("systemroot")+"\\system32\\drivers\\etc\\services";
			// Keys in the map are port/protocol and values are service names, so contains checks
			// the name and containsKey checks the port.
			Hashtable<String,String> hm=getServices(filepath);
			// only add the service when neither its name nor its port is registered yet
			if(!hm.contains(servicename) && !hm.containsKey(porttcp))
			{
				this.appendService(filepath,servicename,porttcp);
			}

		} 
		else 
		{
			filepath="/etc/services";
			Hashtable<String,String> hash_map=getServices(filepath);
			if(!hash_map.contains(servicename) && !hash_map.containsKey(porttcp))
			{
				this.appendService(filepath,servicename,porttcp);
			}

		}
	}

	/**
	 * Skips blank and '#' lines and maps the second token to the first; for "http 80/tcp www" the
	 * key is 80/tcp and the value is http. A repeated port keeps the last name seen. Returns null
	 * when the file cannot be read.
	 */
	protected Hashtable<String,String> getServices(String filepath)
	{
		Hashtable<String,String> services = new Hashtable<String,String>();

		try 
		{
			BufferedReader reader = new BufferedReader(new FileReader(filepath));
			String line;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if ((line.length() > 0) && (line.charAt(0) != '#')) 
				{
					StringTokenizer st = new StringTokenizer(line);
					if (st.countTokens() >= 2) 
						{
						String serviceName = st.nextToken();
						services.put(st.nextToken(), serviceName); // port/protocol -> service name
						}
					}
			}

			return services;
		} 
		catch (FileNotFoundException e) 
		{
		} 
		catch (IOException e) 
		{
		}

		return null;
	}

	/**
	 * Refuses only when both the port and the name are already present. Otherwise it appends in
	 * append mode and returns true, or returns false on an I/O error.
	 */
	protected boolean appendService(String fileName, String serviceName, String listenPort) 
	{
		if (getServices(fileName).containsKey(listenPort) && getServices(fileName).contains(serviceName))
			return false;

		try 
		{
			PrintWriter out = new PrintWriter(new FileWriter(fileName, true));

			// Pads so that the name plus spaces fill 25 minus the port length: DB2_inst1 and
			// 50000/tcp give padding 6 and seven spaces.
			int padding = 24 - serviceName.length() - listenPort.length();

			// Starts with a newline so the entry does not run onto a last line that lacks one.
			out.println();
			out.print(serviceName);
			for (int i = 0; i <= padding; i++) 
			{
				out.write(" ");
			}
			out.println(listenPort);
			out.close();

			return true;
		} 
		catch (IOException e) 
		{
			return false;
		}
	}
}
