/*
 * Rebuilds the WAS init script from its .copy file, masking the last word of every line that
 * contains "-password". The masked lines go to a temporary file in /etc/init.d, which is then
 * renamed over the init script before its permissions are set. Nothing happens when the copy file
 * is absent. I/O errors are printed, not thrown.
 */
package com.ibm.sklm.im.helper;

import com.ibm.cic.agent.core.api.IInvokeContext;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Updates the service file with masked password
 */
public class UpdateServiceFile
{
    ILogger logger = IMLogger.getLogger(getClass().getCanonicalName());

    /**
     * Standard constructor.
     */
    public UpdateServiceFile() {
    }

    public void run(IInvokeContext cntx, String[] args, final PrintWriter writer, IProgressMonitor monitor)
      throws Exception
    {
        File initCopyFile = new File("/etc/init.d/SecurityKeyLifecycleManager_was.init.copy");
        File initFile = new File("/etc/init.d/SecurityKeyLifecycleManager_was.init");
        File myTempFile = new File("/etc/init.d/myTempFile.txt");
        BufferedReader br = null;
        BufferedWriter bw = null;
        String oldPassword = "-password";

        try
        {
            // Returning here leaves the init script and the temporary file untouched.
            if(!initCopyFile.exists())
                return;
            br = new BufferedReader(new FileReader(initCopyFile));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        try
        {
            bw = new BufferedWriter(new FileWriter(myTempFile));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        String line, maskedLine;
        try
        {
            while((line = br.readLine()) != null)
            {
                if (line.trim().contains(oldPassword))
                {
                    // The pattern replaces the last space plus the non-space run after it. For
                    // example, `  -password secret"` becomes `  -password ****"`. The closing
                    // quote is consumed by \S* and then re-added.
                    maskedLine = line.replaceAll(" \\S*$", " ****\"");
                    // readLine strips line endings, so every line is rewritten with the platform
                    // line.separator.
                    bw.write(maskedLine + System.getProperty("line.separator"));
                }
                else
                    bw.write(line + System.getProperty("line.separator"));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Closing flushes the buffered text, so it must happen before the rename.
            bw.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The .copy file is left in place, so a later run masks it again from the same source.
        myTempFile.renameTo(initFile);
        initFile.setExecutable(true);
        initFile.setReadable(true);
        initFile.setWritable(true);
        // Mode 711 gives the owner full access and group and others execute only. This replaces
        // the owner-only bits set just above.
        Runtime.getRuntime().exec("chmod 711 /etc/init.d/SecurityKeyLifecycleManager_was.init");
    }
}
