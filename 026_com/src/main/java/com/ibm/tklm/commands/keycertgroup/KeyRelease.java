/*
 * Runs a key release through the shared client and reports the outcome as command result text. On
 * success two message lines are written into an in-memory buffer, and the buffer's contents become
 * the result. A KLMException from the release is stored on the result instead, and no text is set.
 */
package com.ibm.tklm.commands.keycertgroup;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

@ReadOnly
@DelModRestricted
public class KeyRelease extends AbstractKeyCertCommand {
	private PrintWriter wtr = null;

	public KeyRelease(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
	}

	public KeyRelease(CommandData cmdData) throws CommandNotFoundException, CommandLoadException {
		super(cmdData);
	}

	@Override
	public void validate() throws CommandValidationException {
		super.validate();
	}


	@Override
	protected void doCmdExecute(CommandResultImpl result) {
		debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
		CharArrayWriter chWtr = new CharArrayWriter();
		// The writer is recreated on every run, so text from an earlier run never carries over
		// into this result.
		wtr = new PrintWriter(chWtr);
		
		try {
			client.releaseKeys();
			//success
			wtr.println(getMessage("CTGKM0001I", null));
			wtr.println(getMessage("CTGKM1306I", null));
			// Each println ends its line with the platform line separator, so the result is the
			// two messages on separate lines.
			result.setResult(chWtr.toString());
		}catch(KLMException ex){
			result.setException(ex);
		}
		
		debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	}
}
