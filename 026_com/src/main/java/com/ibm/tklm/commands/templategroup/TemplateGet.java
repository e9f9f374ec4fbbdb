/*
 * Looks up templates for one command run. validate requires a non-blank name or application.
 * doCmdExecute runs that check again, then picks one of three lookups on the shared client.
 * Failures are put on the command result instead of being thrown, so the exit trace is written on
 * both success and failure.
 */
package com.ibm.tklm.commands.templategroup;

import com.ibm.tklm.common.exception.KLMException;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

public class TemplateGet extends AbstractTemplateCommand {
    static final String CLASS_NAME = TemplateGet.class.getName();

	public TemplateGet(CommandMetadata cmdMetadata)
    throws CommandNotFoundException
    {
        super(cmdMetadata);
    }

    public TemplateGet(CommandData cmdData)
	throws CommandNotFoundException,
	               CommandLoadException
			{
        super(cmdData);        
    }

    @Override
    public void validate()
        throws CommandValidationException
    {
        super.validate();
        String name = getParameterString("name");
        String app = getParameterString("application");
        // A value counts as missing when it is null or only whitespace. For example, name "  "
        // with no application fails, while name "  " with application "app1" passes.
        if ((name == null || name.trim().length() == 0) && (app == null || app.trim().length() == 0)) {
            throw new CommandValidationException("TemplateGet: missing parameter: either name or application required");
        }
    }
	

	  @Override
	    protected void doCmdExecute(CommandResultImpl cmdResultImpl)
	    {
	        debug.entry("klmcli", CLASS_NAME, "doCmdExecute");
	        try {
	            validate();
	            String name = getParameterString("name");
	            String type = getParameterString("type");
	            String application = getParameterString("application");

	            // The choice depends on whether a value is present, not on its content. A given
	            // name wins, even a blank one that passed validation because of the application.
	            // Without a name, a type narrows the lookup to that application, and with neither
	            // the application's full template list is returned. Whenever name is null here,
	            // validation has already ensured that application is non-blank.
	            if (name != null) {
	                cmdResultImpl.setResult(client.getTemplate(name));
	            } else if (type != null) {
	                cmdResultImpl.setResult(client.getTemplate(application, type));
	            } else {
	                cmdResultImpl.setResult(client.getTemplates(application));
	            }	            
	        } catch (CommandValidationException ex) {
	            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", ex);
	            cmdResultImpl.setException(ex);
	        } catch (KLMException ex) {
	            debug.trace("klmcli", CLASS_NAME, "doCmdExecute", ex);
	            cmdResultImpl.setException(ex);
	        }
	        debug.exit("klmcli", CLASS_NAME, "doCmdExecute");
	    }
}
