package com.ibm.tklm.commands;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.audit.TransactionId;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.websphere.management.cmdframework.CommandLoadException;
import com.ibm.websphere.management.cmdframework.CommandNotFoundException;
import com.ibm.websphere.management.cmdframework.CommandValidationException;
import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.commanddata.CommandData;
import com.ibm.websphere.management.cmdframework.commandmetadata.CommandMetadata;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandResultImpl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Base class for TKLM admin commands. Handles auditing, restriction
 * checks and result messages; subclasses implement doCmdExecute().
 */
public abstract class AbstractTKLMCommand extends AbstractAdminCommand {
	public static final String EXCPT_INVALID_PARAM_VALUE = "CTGKM0630E";
    public static final String EXCPT_MISSING_REQUIRED_PARAM = "CTGKM0631E";
    public static final String EXCPT_MISSING_REQUIRED_PROPERTY_PARAM = "CTGKM0632E";
    public static final String EXCPT_INVALID_PROPERTY_PARAM = "CTGKM0633E";
    public static final String EXCPT_INVALID_UUID = "CTGKM0746E";
    public static final String MESSAGE_COMMAND_SUCCESSFUL = "CTGKM0001I";
    public static final String MESSAGE_COMMAND_FAILED = "CTGKM0002E";

    /**
     * Set from getClass() in both constructors, so traces carry the concrete subclass name rather
     * than this base class.
     */
    protected final String CLASS_NAME;
    private DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
    private DateFormat dtf = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
    
    protected static KMSDebug debug = Utils.getDebug();
    private static Object uuidFactoryObj = null;
    
    /**
     * When non-null, execute() fails the command before validate() or any restriction check runs.
     */
    protected KLMException getSvcException = null;  // exception encountered when getting mBeanClient instance
    
    private static PropertyResource resource = new PropertyResource("com.ibm.tklm.messages.");
	private static PropertyResource allLabelsAndMessages = new PropertyResource();

	/**
	 * Constructor.
	 *
	 * @param metadata - object describing target command
	 */
	public AbstractTKLMCommand(CommandMetadata metadata) throws CommandNotFoundException {
		super(metadata);
        CLASS_NAME = getClass().getName();
	}
	
	   /**
     * Constructor.
     *
     * @param cmdData - object containing properties describing target command
     */
	public AbstractTKLMCommand(CommandData cmdData) throws CommandNotFoundException, CommandLoadException  {
    	super(cmdData);
        CLASS_NAME = getClass().getName();
	}


	/**
	 * Command-specific command execution method. Subclasses should
	 * implement this method; avoid implementing the execute() method.
	 *
	 * @param result - holds the result of a command execution
	 */
	protected abstract void doCmdExecute(CommandResultImpl result);
	
	
    /**
     * Every audit event in the command shares the random transaction id set here, so this must run
     * before anything audits. Each exit path of execute() must pair it with unsetThreadVariables.
     */
    private void setThreadVariables(String action) {
		
        // get operation name + type and set them to thread local
		TransactionId.setOperationName(action);
		TransactionId.setOperationType("CLI");
		
		// generate transaction uuid
		String uuid = UUID.randomUUID().toString();

		// set transaction uuid to thread local
		TransactionId.set(uuid);
        TKLMUtil.auditRuntimeEventSuccess(this, "Start Operation", "CLI", null);	
	}

	
	/**
	 * The end event is audited before the thread locals are cleared, so it still carries the
	 * transaction id and operation name.
	 */
	private void unsetThreadVariables(boolean outcome) {
		if (outcome) {
			TKLMUtil.auditRuntimeEventSuccess(this, "End Operation", "CLI", null);
		} else {
			TKLMUtil.auditRuntimeEventFailure(this, "End Operation", "CLI", null);	
		}
		TransactionId.unsetId();
		TransactionId.unsetName();
		TransactionId.unsetType();
	}

	/**
     * First validates cmd params based on metadata then executes
     * this command instance. Sets exception or success message
     * based on command execution results.
     *
     */
	public void execute() {
        debug.entry("klmcli", CLASS_NAME, "execute");
        
        setThreadVariables(getName());
        
        debug.info("klmcli", CLASS_NAME, "execute", "Comand execution started :" + getName());
        CommandResultImpl result = new CommandResultImpl();
        result.reset();
        
        // fail the command if getting mBeanClient instance failed
        if (getSvcException != null){
        	// This early return skips the warning conversion below, so the result keeps this
        	// exception as-is and the end audit records failure.
        	result.setException(new KLMException(CLASS_NAME + ".execute: get mBeanClient Instance failed", getSvcException));
            setCommandResult(result);
            unsetThreadVariables(false);
            debug.info("klmcli", CLASS_NAME, "execute", "Comand execution complete");
            return;
        }
        
        try {
            // Validate command against standard WAS admin command rules
            validate();
	    	System.out.println("Class=" + PropertyChecker.isSystemReadOnly());
	    	System.out.println("Class=" + getClass().getName());
	    	
	    	// A flag becomes true only when the system is in that mode and the concrete class
	    	// carries the matching annotation. Any true flag blocks the command before
	    	// doCmdExecute runs.
	    	boolean readableFlag = false;
	    	boolean isDelModRestricted = false;
	    	boolean isDualClusterRestricted = false;
		      boolean isAdministrationRestricted = false;
		    	
	    	// readable flag restriction
	    	if (PropertyChecker.isSystemReadOnly()) {
	    		ReadOnly readable = getClass().getAnnotation(ReadOnly.class);
	    		if (readable != null) {
		    		readableFlag = true;
		    		// Only @ReadOnly classes are blocked in read-only mode, except those whose
		    		// property is WRITE. Unannotated classes still run.
		    		if (readable.property().equals(ReadOnly.ReadProperty.WRITE)) {
			    		readableFlag = false;
		    		}
	    		}
	    	}
	    	
	    	// delete/modify restriction
	    	if (PropertyChecker.isSystemDelModRestricted()) {
	    		DelModRestricted isDelModAnnotated = getClass().getAnnotation(DelModRestricted.class);
	  	    	if (isDelModAnnotated != null) {
	  	    		isDelModRestricted = true;
	  	    	}
	    	}
	    	
	    	// DualCluster restriction
	    	if (PropertyChecker.isSystemDualClusterRestricted()) {
	    		DualClusterRestricted isDualRestricted = getClass().getAnnotation(DualClusterRestricted.class);
	  	    	if (isDualRestricted != null) {
	  	    		isDualClusterRestricted = true;
	  	    	}
	    	}
     
	       // Administration restriction
	        if (PropertyChecker.isSystemInMultiMasterCluster()) {
	            // Non-primary instances are always restricted; on the primary the
	            // annotation's specific restriction decides
	           RestrictAdministration administrationRestricted = getClass().getAnnotation(RestrictAdministration.class);
	          	   if (administrationRestricted != null) {
	          	    	// The role is compared to the PRIMARY name ignoring case. Classes without
	          	    	// @RestrictAdministration are never blocked by this check.
	          	    	if(!PropertyChecker.getMultimasterRole().equalsIgnoreCase(KMTMultiMasterInstance.HADR_TYPE.PRIMARY.name())) {
	          	    		isAdministrationRestricted = true;
	          	    	}
	          	    	else {
	          	    		// If the annotation has a specific restriction it is processed here
	          	    		if (administrationRestricted.getRestriction() == RestrictAdministration.SpecificRestriction.REPLICATION) {
	          	    			  isAdministrationRestricted = true;
	          	    		}
	          	    	}
	          	    }
	          }
	    	
	    	if (readableFlag || isDelModRestricted || isAdministrationRestricted || isDualClusterRestricted) {
				// Command is not allowed in the current system mode.
				result.setException(new KLMException("CTGKM2935E"));
				// Like the service failure path, this return bypasses the warning conversion, so
				// the exception stays on the result.
				setCommandResult(result);
				unsetThreadVariables(false);
			    debug.info("klmcli", CLASS_NAME, "execute", "Comand execution complete");
				return;
			}
	    	
            doCmdExecute(result);
            
            Object resultObj = result.getResult();
            
            // A null or whitespace-only String result becomes the standard success text. Any other
            // result object set by the subclass is kept.
            if (resultObj == null
                    || (resultObj instanceof String && ((String)resultObj).trim().length() == 0)) {
                result.setResult(getMessage(MESSAGE_COMMAND_SUCCESSFUL, null));
            }
        } catch(CommandValidationException e) {
            debug.trace("klmcli", CLASS_NAME, "execute", e);
            result.setException(e);
        }
        
        Throwable cmdException = result.getException();
        
        // Set the exception message to warning message.
        if (cmdException != null)
        {
            // The message is read before the exception is cleared. Without the exception, the
            // failure is reported as a warning plus CTGKM0002E text, which overwrites any result
            // doCmdExecute set.
            String message = cmdException.getLocalizedMessage();
            result.setException(null);
            result.addWarnings(message);
            String resultMsg = getMessage(MESSAGE_COMMAND_FAILED, new Object[] {message} );
            result.setResult(resultMsg);
        }
        
        setCommandResult(result);
        
        // The end audit outcome follows whether any exception was present, from validation or from
        // doCmdExecute.
        if (cmdException != null) {
        	unsetThreadVariables(false);
        } else {
        	unsetThreadVariables(true);
        }
        
        debug.info("klmcli", CLASS_NAME, "execute", "Comand execution complete");
        debug.exit("klmcli", CLASS_NAME, "execute");
    }

	/**
	 * Gets a command parameter of type String
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as string
	 */
	protected String getParameterString(String name) {
        try {
            // The cast requires the parameter to hold a String. An unknown parameter name returns
            // null, the same as an omitted one.
            String temp = (String) super.getParameter(name);
            if(temp != null) {
                // Trimming can yield an empty string, for example "   " becomes "".
                temp = temp.trim();
            }
            return temp;
        } catch (InvalidParameterNameException ex) {
            return null;  // swallow exception
        }
	}

	/**
	 * Gets a command parameter of type String.
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as string
	 */
	protected String getOrigParameterString(String name) {
        try {
        	// The value is returned untrimmed, so surrounding whitespace is preserved.
        	return (String) super.getParameter(name);
        } catch (InvalidParameterNameException ex) {
        	return null;  // swallow exception
        }
	}

	/**
	 * Gets a command parameter of type String and ensures that it
	 * is not white space only (if not null).
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as string (blank spaces only not permitted)
	 */
	protected String getOrigParameterStringNonBlank(String name)  throws KLMException{
        try {
            String result = (String) super.getParameter(name);
            // The blank check runs on the untrimmed value. An unknown name returns null without
            // being checked.
            Utils.checkBlankInput(result, name);
            return result;
        } catch (InvalidParameterNameException ex) {
        	return null;  // swallow exception
        }
	}

	/**
	 * Gets a command parameter of type String and strips leading/trailing
	 * white space. Additionally checks for the case where the trimmed string
	 * ends up as length zero (ensures that it is empty string or one or more
	 * non-white space characters).
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as string (blank spaces only not permitted)
	 */
	protected String getParameterStringNonBlank(String name) throws KLMException {
        try {
            String result = (String) super.getParameter(name);
            if (result != null) {
            	// Trimming before the check means a whitespace-only value is checked as "".
            	result = result.trim();
            }
            Utils.checkBlankInput(result, name);
            return result;
        } catch (InvalidParameterNameException ex) {
        	return null;  // swallow exception
        }
	}

	/**
	 * Gets a required command parameter of type String and strips
	 * leading/trailing white space. Additionally checks for the case
	 * where the trimmed string ends up as length zero
	 * (ensures that it is empty string or one or more non-white space
	 * characters).
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as string (blank spaces only not permitted)
	 */
	protected String getParameterStringRequiredNonBlank(String name) throws KLMException {
        try {
			String result = (String) super.getParameter(name);
			if (result == null) {
	    		throw new KLMException(EXCPT_MISSING_REQUIRED_PARAM, new Object[] { name });
			}
			result = result.trim();
			Utils.checkBlankInput(result, name);
			return result;
        } catch (InvalidParameterNameException ex) {
    		// An unknown parameter name and a missing value both report CTGKM0631E.
    		throw new KLMException(EXCPT_MISSING_REQUIRED_PARAM, new Object[] { name });
        }
	}

	/**
	 * Gets a required command parameter of type String without stripping
	 * white space, and checks that it is not blank.
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as string (blank spaces only not permitted)
	 */
	protected String getOrigParameterStringRequiredNonBlank(String name) throws KLMException {
        try {
			String result = (String) super.getParameter(name);
			if (result == null) {
	    		throw new KLMException(EXCPT_MISSING_REQUIRED_PARAM, new Object[] { name });
			}
		    Utils.checkBlankInput(result, name);
      		return result;
        } catch (InvalidParameterNameException ex) {
    		throw new KLMException(EXCPT_MISSING_REQUIRED_PARAM, new Object[] { name });
        }
	}

	/**
	 * Gets a UUID string parameter that can be null or 1 to 64 in length.
	 * @param name - parameter name
	 * @param isRequired - whether the parameter must be supplied
	 * @return uuid string parameter
	 * @throws KLMException if uuid string parameter length not in range
	 */
	protected String getUuidParameter(String name, boolean isRequired) throws KLMException {
		// The length limit applies to the trimmed value. 64 characters pass and 65 raise
		// CTGKM0746E. Without isRequired, null is returned as-is.
		String val = getParameterStringNonBlank(name);
		if (isRequired && val == null) {
    		throw new KLMException(EXCPT_MISSING_REQUIRED_PARAM, new Object[] { name });
		} else if (val != null && val.length() > 64) {
			throw new KLMException(EXCPT_INVALID_UUID);
		}
		return val;
	}
	
	/**
	 * Gets a command parameter of type Character
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as char
	 */
	protected char getParameterChar(String name) throws KLMException {
        try {
			Character ch = (Character) super.getParameter(name);
			// '\0' is the "not supplied" sentinel that getBooleanCharParameter relies on.
			return ch == null ? '\0' : ch.charValue();
        } catch (InvalidParameterNameException ex) {
        	return '\0';  // swallow exception
        }
	}

	/**
	 * Gets a command parameter of type int
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as int, or 0 if not specified
	 */
	protected int getParameterInt(String name) throws KLMException {
        try {
			Integer intVal = (Integer) super.getParameter(name);
			// Returns 0 when the parameter is absent, which cannot be told apart from an explicit
			// 0. getParameterInteger keeps null for that case.
			return intVal == null ? 0 : intVal.intValue();
        } catch (InvalidParameterNameException ex) {
        	return 0;  // swallow exception
        }
	}
    /**
     * This method retuns optional int parameter as a Integer object
     * @param name - the parameter name
     * @return commmand parameter as Integer, or null if not specified
     * @throws KLMException
     */
	protected Integer getParameterInteger(String name) throws KLMException{
		try{
			return (Integer)super.getParameter(name);
		} catch(InvalidParameterNameException ex){
			return null;
		}
	}
	/**
	 * Gets a required command parameter of type int
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as int
	 */
	protected int getParameterIntRequired(String name) throws KLMException {
        // The empty catch falls through to the throw, so an unknown name and a null value both
        // become CTGKM0631E.
        try {
			Integer intVal = (Integer) super.getParameter(name);
			if (intVal != null) {
				return intVal.intValue();
			}
        } catch (InvalidParameterNameException ex) {
        }
		throw new KLMException(EXCPT_MISSING_REQUIRED_PARAM, new Object[] { name });
	}
	/**
	 * Gets a command parameter of type Date
	 *
	 * @param dateName - the parameter name (only date is specified in the format yyyy-MM-dd)
	 *
	 * @return commmand parameter as Date
	 */
	protected Date getParameterDate(String dateName) throws KLMException {
		String date = null;
		
		try {
			date = (String)super.getParameter(dateName);
		} catch (InvalidParameterNameException ex) {
			return null;
		}
		
		// An empty string is treated the same as an omitted parameter.
		if (date == null || date.length() == 0) {
			return null;
		}
		
		// A fresh formatter is made per call because SimpleDateFormat is not thread-safe. The
		// parsed Date is midnight in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    // Non-lenient parsing rejects impossible days, such as February 30, instead of rolling
	    // them into the next month.
	    formatter.setLenient(false);
		
	    Date resDate = null;
		
	    try {
			resDate = formatter.parse(date);
		} catch (ParseException pe) {
			throw new KLMException("CTGKM1526E", new Object[] {"yyyy-MM-dd"});
		}
		
		return resDate;
	}
	
	/**
	 * Gets a command parameter of type Properties
	 *
	 * @param name - the parameter name
	 *
	 * @return commmand parameter as Properties object or null if not specified
	 */
	protected Properties getParameterProperties(String name) {
        try {
			return (Properties) super.getParameter(name);
        } catch (InvalidParameterNameException ex) {
        	return null;  // swallow exception
        }
	}
	
	/**
	 * Checks the names of and possible required properties within the Properties
	 * object.
	 *
	 * @param props - the Properties object
	 * @param validAttributeNames - map of name/isRequired pairs
	 * @param propAttrName - name of field used for Properties parameter (used for error messages)
	 */
	protected void validatePropertyNames(Properties props,
			Map <String, Boolean> validAttributeNames,
			String propAttrName) throws KLMException {
		// check unexpected property name keys and values.
		if (props != null) {
			// First pass: any key not in validAttributeNames is rejected, and the message lists
			// the allowed names. A null props skips this pass.
			for (Object propName : props.keySet()) {
				if (!validAttributeNames.containsKey(propName)) {
		    		throw new KLMException(EXCPT_INVALID_PROPERTY_PARAM, new Object[] { propAttrName, propName, validAttributeNames.keySet() });
				}
			}
		}
		
		// check required property name(s) exist
		for (String validName : validAttributeNames.keySet()) {
			if (validAttributeNames.get(validName).booleanValue()) {
				String propValue = (props == null) ? null : props.getProperty(validName);
				if (Utils.isEmptyOrNull(propValue)) {
					throw new KLMException(EXCPT_MISSING_REQUIRED_PROPERTY_PARAM, new Object[] { propAttrName, validName });
				}
			}
		}
	}


	/**
	 * Gets a command parameter of type Character (converts 'y' or 'n' to boolean value)
	 *
	 * @param name - the parameter name
	 */
	protected boolean getBooleanCharParameter(String name) throws KLMException {
		boolean value = false;
		char ch = getParameterChar(name);
		// Matching ignores case, so 'Y' and 'N' are accepted. An omitted option reads as '\0' and
		// gives false. Any other character raises CTGKM0630E with the name and the character.
		switch(Character.toLowerCase(ch)) {
			case 'y':
				value = true;
				break;
			case 'n': // fall through
			case '\0': // option not supplied
				value = false;
				break;
			default:
				throw new KLMException(EXCPT_INVALID_PARAM_VALUE,
						new Object[] { name, ch } );
		}
		return value;
	}

	/**
	 * Gets verbose option parameter which specifies whether verbose mode is enabled or not.
	 * The verbose parameter if specified contains 'y' or 'n' char value.
	 */
	protected boolean getVerboseParameter() throws KLMException {
		return getBooleanCharParameter("v");
	}
	
	/**
	 * Gets confirm parameter.  The parameter accepts 'y' or 'n' char value.
	 */
	protected boolean getConfirmParameter(String name) throws KLMException {
		return getBooleanCharParameter(name);
	}
	
	/**
	 * Gets the replica option parameter.
	 * The replica parameter if specified contains 'y' or 'n' char value.
	 */
	protected boolean getReplicaParameter() throws KLMException {
		return getBooleanCharParameter("replica");
	}

	/**
	 * Gets date value as formatted string
	 *
	 * @param date - the date to format
	 *
	 * @return formatted date, or "null" if date is null
	 */
	protected String getDateValue(final Date date) {
		if (date == null) {
			return "null";
		} else {
	        DateFormat datef = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return datef.format(date);
		}
	}

	/**
	 * Gets date plus time value as formatted string
	 *
	 * @param date - the date to format
	 *
	 * @return formatted date and time, or "null" if date is null
	 */
	protected String getDateTimeValue(Date date) {
		if (date == null) {
			return "null";
		} else {
	        DateFormat dtformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return dtformat.format(date);
		}
	}

    /**
     * Looks up ids in the com.ibm.tklm.messages. bundle. getLabel uses the default resource
     * instead.
     */
    protected static String getMessage(String messageId, Object[] tokens) {
        try {
            return resource.getFormattedString(messageId, tokens);
        } catch (MissingResourceException e) {
            debug.trace("klmcli", AbstractTKLMCommand.class.getName(), "getMessage", "Message key missing from resource file: "+messageId);
            // For a missing key, the id plus tokens is returned instead of throwing. For example,
            // id "X" with tokens {"a", 1} gives "X [a, 1]", and null tokens give just "X".
            return messageId + (tokens == null || tokens.length == 0 ?
                    "" : (" "+Arrays.toString(tokens)));
        }
    }
    
    protected static String getLabel(String labelId, Object[] tokens) {
        try {
        	return allLabelsAndMessages.getFormattedString(labelId, tokens);
        } catch (MissingResourceException e) {
        	debug.trace("klmcli", AbstractTKLMCommand.class.getName(), "getLabel", "Message key missing from resource file: "+labelId);
            return labelId + (tokens == null || tokens.length == 0 ?
                    "" : (" "+Arrays.toString(tokens)));
        }
    }

    protected void trace(final Level level, final String methodName, final String msg) {
    	// The level argument is not forwarded. Output depends only on the "klmcli" debug switch.
    	debug.trace("klmcli", CLASS_NAME, methodName, msg);
    }

    protected void trace(final Level level, final String methodName, final String msg, Throwable t) {
    	debug.trace("klmcli", CLASS_NAME, methodName, msg, t);
    }

    // whether CLI tracing is on; the level is not considered
    protected boolean isEnabled(Level level) {
    	return debug.isOn("klmcli");
    }
}
