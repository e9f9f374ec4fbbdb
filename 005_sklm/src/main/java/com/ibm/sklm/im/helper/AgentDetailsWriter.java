/*
 * Turns installer arguments and values from the inherited AgentDetailsLoader helpers into a
 * three-line SQL script that registers this instance. run derives a seed, instance id, host name
 * and agent port, reads twelve positional arguments and prepares the key serving files. It then
 * passes each password through the KEYSTORE password handler, so only the handler's output reaches
 * the script and the plaintext passwords do not. writePropertiesToFile puts the script in the home
 * directory, and formatDateToUTC supplies the last-update timestamp. Any failure is logged and
 * swallowed, so run returns normally and the script may simply be absent.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.tklm.obfuscation.factories.PasswordHandlerFactory;
import com.ibm.tklm.obfuscation.handlers.PasswordHandler;
import com.ibm.tklm.obfuscation.handlers.PasswordHandlerType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

public class AgentDetailsWriter extends AgentDetailsLoader
{
    private final String CLASS_NAME = "AgentDetailsWriter";

    public AgentDetailsWriter()
    {

    }

    /**
     * Expects args in this order: HTTP port, admin port, database port, database name, database
     * user, database password, SKLM user, SKLM password, WAS user, WAS password, WAS home, key
     * serving ports path. Fewer than twelve entries or a non-numeric port raises an exception
     * inside the try, so no script is written.
     */
    @Override
    public void run(IInvokeContext ctx, String[] args, PrintWriter out, IProgressMonitor pm) throws Exception
    {
        Properties instanceProperties = new Properties();
        String METHOD_NAME = "run";
        long inputSeed=0L;
        String instanceID=null;
        String dbIP = null;
        String agentIP = null;
        // hadrType, instanceType and ownerEmail are never reassigned, so the INSERT always writes
        // 0, 0 and an empty email address.
        int dbPort=0;
		int agentPort;
        int hadrType=0;
        int instanceType=0;
        String hostname=null;
        String dbName=null;
        String dbUsername=null;
        String dbPassword=null;
        String sklmUsername=null;
        String sklmPassword=null;
        String wasUsername=null;
        String wasPassword=null;
        String wasHome=null;
        String agentKeyStorePassword=null;
        String keyservingportsPath=null;
        String ownerEmail="";

        String obfuscatedAgentKeyStorePassword=null;
        String obfuscatedWasPassword=null;
        String obfuscatedSklmPassword=null;
        String obfuscatedDbPassword=null;

        try
        {

            inputSeed = this.generateInputSeed();
            instanceID = this.calculateInstanceID(inputSeed,7);
            hostname = this.getHostName();
			agentPort = this.getAgentPort();
            int httpPort = Integer.parseInt(args[0]);
            int adminPort = Integer.parseInt(args[1]);
            dbPort = Integer.parseInt(args[2]);
            dbName = args[3];
            dbUsername = args[4];
            dbPassword = args[5];
            sklmUsername = args[6];
            sklmPassword = args[7];
            wasUsername = args[8];
            wasPassword = args[9];
            wasHome = args[10];
            keyservingportsPath = args[11];

            agentKeyStorePassword = this.generateKSPassword(12);

            copyEncPackets(wasHome, keyservingportsPath);

            System.setProperty("WAS_HOME",wasHome);

            // Runs before the INSERT is built, and that INSERT reads the inherited ippTCPPort,
            // ippSSLPort and kmipSSLPort fields.
            updateKeyservingPorts(keyservingportsPath);

            initObfuscator();

            PasswordHandler handler = PasswordHandlerFactory.getInstance().getPasswordHandler( PasswordHandlerType.KEYSTORE );

            obfuscatedAgentKeyStorePassword = handler.operation1(agentKeyStorePassword);

            obfuscatedWasPassword=handler.operation1(wasPassword);

            obfuscatedSklmPassword=handler.operation1(sklmPassword);

            obfuscatedDbPassword = handler.operation1(dbPassword);

            // GENERATEDTIME uses the JVM's local zone, while LAST_UPDATE_TIMESTAMP goes through
            // formatDateToUTC, so the two columns can differ by the zone offset.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date date = new Date();

            String generationTime = simpleDateFormat.format(date);

            String connectStmt = "connect to "+dbName+" user "+dbUsername+";";

            // Every value, numbers included, is wrapped in single quotes; a seed of 12345 becomes
            // '12345'.
            String instDetailsInsert = "INSERT INTO KMT_CFGT_INSTDETAILS (INPUTSEED, INSTANCEID, GENERATEDTIME) VALUES('"+inputSeed+"','"+instanceID+"','"+generationTime+"');";
            
            // ippTCPPort, ippSSLPort and kmipSSLPort are the inherited key serving port fields
            String instInsert = "INSERT INTO KMT_MM_INSTANCE (INSTANCE_ID,NAME,IP_HOSTNAME,TCP_PORT,HTTP_PORT,ADMIN_PORT,SSL_PORT,KMIP_PORT,DB_PORT,AGENT_PORT,HADR_TYPE,INSTANCE_TYPE,DB_NAME,DB_USERNAME,DB_PASSWORD,SKLM_USERNAME,SKLM_PASSWORD,WAS_USERNAME, WAS_PASSWORD, AGENT_KEYSTORE_PASSWORD, OWNER_EMAIL_ADDR1, LAST_UPDATE_TIMESTAMP) VALUES('"+instanceID+"','"+instanceID+"','"+hostname+"','"+ippTCPPort+"','"+httpPort+"','"+adminPort+"','"+ippSSLPort+"','"+kmipSSLPort+"','"+dbPort+"','"+agentPort+"','"+hadrType+"','"+instanceType+"','"+dbName+"','"+dbUsername+"','"+obfuscatedDbPassword+"','"+sklmUsername+"','"+obfuscatedSklmPassword+"','"+wasUsername+"','"+obfuscatedWasPassword+"','"+obfuscatedAgentKeyStorePassword+"','"+ownerEmail+"','"+formatDateToUTC(new Date())+"');";


            // The arguments are passed as connect, instance, details, but the file is written in
            // the order connect, details, instance.
            writePropertiesToFile("nonrootqry.sql",connectStmt,instInsert,instDetailsInsert);
        }
        catch(Exception e)
        {
            // The exception is not rethrown, so the caller cannot tell from run whether the script
            // was produced.
            debug.log("INSTALL", CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * With HOME unset this returns null, and string concatenation then yields a path that starts
     * with "null".
     */
    private String getHomePath()
    {
        return System.getenv("HOME");
    }

    /**
     * Creates or truncates the file and writes one statement per line; the last statement has no
     * trailing newline. An error opening the file propagates to run's catch.
     */
    private void writePropertiesToFile(String fileName,String connectStmt,String instInsert, String instDetailsInsert) throws IOException
    {
        String METHOD_NAME = "writePropertiesToFile(fileName, properties)";

        String filePath = getHomePath()+File.separator+fileName;
        PrintWriter pw = null;

        try
        {
            pw = new PrintWriter(filePath);
            pw.write(connectStmt+'\n');
            pw.write(instDetailsInsert+'\n');
            pw.write(instInsert);
            pw.close();
            // Clearing pw after a normal close keeps the finally block from closing it twice;
            // finally only acts when an exception left pw set.
            pw = null;
        }
        finally
        {
            if(pw != null)
            {
                pw.flush();
                pw.close();
            }
        }
    }

    /**
     * Formats the date as UTC text and parses it back with Timestamp.valueOf, which reads the text
     * in the JVM zone. The result therefore shows UTC wall-clock fields and drops milliseconds.
     * For 10:00:00.500 local time in a UTC+2 zone, the text is 08:00:00 and the Timestamp prints
     * as 08:00:00.0. Returns null for null.
     */
    public static Timestamp formatDateToUTC(Date date)
    {
        if(date==null)
        {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat holds mutable state and is
        // not thread-safe.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Timestamp.valueOf(format.format(date));
    }
}
