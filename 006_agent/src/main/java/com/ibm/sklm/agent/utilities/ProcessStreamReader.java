package com.ibm.sklm.agent.utilities;

import com.ibm.tklm.common.agent.AgentLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a child process stream on its own thread. Optionally it keeps the text for later
 * retrieval.
 */
public class ProcessStreamReader extends Thread {

	private InputStream is;
	private StringBuffer streamContent;
	private boolean saveContent;
	private static final String PLUGIN_ID = "com.ibm.sklm.agent.utilities"; 
	/** Static values for logging purposes */
	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = ProcessStreamReader.class
			.getSimpleName();

	/**
	 * ProcessStreamReader constructor.
	 * 
	 * @param is the stream to read
	 * @param saveContent whether the read content is kept
	 */
	public ProcessStreamReader(InputStream is, boolean saveContent) {
		String function = "ProcessStreamReader(InputStream,boolean)";
		debug.entry(PLUGIN_ID, CLASS_NAME, function);
		this.is = is;
		this.saveContent = saveContent;
		streamContent = new StringBuffer();
		// Maximum priority helps the reader keep up with the child's output.
		this.setPriority(MAX_PRIORITY);
		debug.exit(PLUGIN_ID, CLASS_NAME, function);
	}

	/**
	 * Method to retrieve the stream content.
	 * 
	 * @return String containing the content read from the stream. Empty if the saveContent 
	 * has been set to false.
	 */
	public String getStreamContent() {
		String function = "getStreamContent()";
		debug.entry(PLUGIN_ID, CLASS_NAME, function);
		if(saveContent){
			debug.trace(PLUGIN_ID, CLASS_NAME, function, "savecontent is true");
			debug.exit(PLUGIN_ID, CLASS_NAME, function);
			return streamContent.toString();
		}
		debug.trace(PLUGIN_ID, CLASS_NAME, function, "savecontent is false, returning <empty string>");
		debug.exit(PLUGIN_ID, CLASS_NAME, function);
		// When saveContent is false nothing is kept, so callers get an empty string, never null.
		return "";
	}

	/**
	 * Main method to process the stream content.
	 */
	@Override
	public void run() {
		String function = "run()";
		debug.entry(PLUGIN_ID, CLASS_NAME, function);
		try {
			// The buffer is reset here, so content from any earlier run of this reader is
			// discarded.
			streamContent = new StringBuffer();

			// This uses the platform default charset.
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;

			debug.trace(PLUGIN_ID, CLASS_NAME, function, "reading content.");
			if(saveContent){
				while ((line = br.readLine()) != null) {
					// readLine strips line terminators, so every line is rejoined with "\n"
					// whatever the platform.
					streamContent.append(line).append("\n");
				}
			}else{
				while ((line = br.readLine()) != null) {
					// Drain the stream so the process does not block.
				}
			}

			br.close();
		} catch (IOException ioe) {
			debug.exit(PLUGIN_ID, CLASS_NAME, function);
			ioe.printStackTrace();
		}
	}
}
