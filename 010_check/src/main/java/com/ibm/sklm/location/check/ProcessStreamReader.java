/*
 * Drains an input stream on a background thread and keeps each line in an in-memory list for later
 * reading. A caller creates the reader, starts it, and should join it before calling hasOutput,
 * getOutputLines or getStreamContent, because run fills the list and reads made earlier may see
 * only part of it. getStreamContent builds on the other two accessors to rebuild the text, and
 * every method logs its entry and exit through the shared logger.
 */
package com.ibm.sklm.location.check;

import com.ibm.sklm.common.installer.SKLMLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an input stream on its own thread and collects its lines.
 */
public class ProcessStreamReader extends Thread {
    
    /** The stream to read from. */
    private InputStream is;

    /** The lines read from the stream. */
    private List<String> output;
    
    private static final String PLUGIN_ID = "com.ibm.sklm.location.check";
    private static SKLMLogger logger = SKLMLogger.getLogger();
    
    private static final String CLASS_NAME = "ProcessStreamReader";
    
    /**
     * Instantiates a new process stream reader.
     *
     * @param is the stream to read from
     */
    public ProcessStreamReader( InputStream is) {
        logger.log(
              PLUGIN_ID,
              CLASS_NAME,
              "ProcessStreamReader(InputStream is)",
              "entry");
        this.is = is;
        // The list is created here rather than in run, so the accessors report no output instead
        // of failing when run never executes.
        output = new ArrayList<String>();
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "ProcessStreamReader(InputStream is)",
          "exit");
    }

    /**
     * Reads all lines from the stream until it ends.
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "run()",
           "entry");
        try{
            // No charset is given, so bytes are decoded with the platform default.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            logger.log(
              PLUGIN_ID,
              CLASS_NAME,
              "run()",
              "reading from stream : start");
            // readLine strips line terminators and returns null only at end of stream, so this
            // loop blocks until the writer closes its end.
            while ((line = br.readLine()) != null) {
                output.add(line);
            }
            logger.log(
              PLUGIN_ID,
              CLASS_NAME,
              "run()",
              "reading from stream : end");
            logger.log( PLUGIN_ID, CLASS_NAME, "run()",  "Data collected from stream : " + output );
        } catch (IOException e) {
            logger.log( PLUGIN_ID, CLASS_NAME, "run()",   "IOException : "+e);
            // The exception is logged and not rethrown, so run ends normally and callers keep
            // whatever lines were collected before the failure.
            e.printStackTrace();
        }
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "run()",
          "exit");
    }
    
    public boolean hasOutput() {
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "hasOutput()",
          "entry");
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "hasOutput()",
          "returning value : "+ (output.size() > 0));
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "hasOutput()",
          "exit");
        // True once any line was read, even a blank one, since a blank line is stored as an empty
        // string.
        return output.size() > 0;
    }
    
    
    public String[] getOutputLines() {
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "hasOutput()",
          "entry");
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "hasOutput()",
          "returning value : "+ output.toArray(new String[0]));
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "hasOutput()",
          "exit");
        // Each call builds a new array from the list.
        return output.toArray(new String[0]);
    }

    public String getStreamContent() {
        logger.log(
          PLUGIN_ID,
          CLASS_NAME,
          "getStreamContent()",
          "entry");
        if (hasOutput()) {
            String[] linesArray=getOutputLines();
            StringBuffer buffer=new StringBuffer();
            for(int i=0;i<linesArray.length;i++) {
                buffer.append(linesArray[i]);
                // A newline is added only between lines, so the lines "a" and "b" give "a\nb" with
                // no trailing newline, and original terminators such as CR LF come back as plain
                // LF.
                if(i < linesArray.length-1)
                    buffer.append("\n");
            }
            logger.log(
              PLUGIN_ID,
              CLASS_NAME,
              "getStreamContent()",
              "returning value : "+buffer.toString());
            logger.log(
              PLUGIN_ID,
              CLASS_NAME,
              "getStreamContent()",
              "exit");
            return buffer.toString();
        } else {
            logger.log(
              PLUGIN_ID,
              CLASS_NAME,
              "getStreamContent()",
              "returning value : <empty string>");
            logger.log(
              PLUGIN_ID,
              CLASS_NAME,
              "getStreamContent()",
              "exit");
            // A stream that produced no lines yields the empty string.
            return "";
        }
    }
}
