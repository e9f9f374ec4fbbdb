/*
 * REST resource that reads and rewrites the server's replication configuration for a management
 * UI. getConfigProperties turns the service's newline-separated key=value listing into a JSON
 * object whose keys use underscores in place of dots. updateConfiguration reverses that mapping
 * and writes only changed values the role allows. It then deletes every stored entry the request
 * did not resend, so the request acts as the full new configuration. addClone and removeClone
 * touch only backup.Client entries. All methods share the injected service, the static role lists
 * and the snapshot map built by getCurrentProperties, which the update and delete helpers mutate.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.crypto.util.EncryptorFactory;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.util.SmudgedBytes;
import com.ibm.tklm.password.policy.PasswordPolicyAuthority;
import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException;
import com.ibm.tklm.server.api.ReplicationConfigService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

@Path("v2/replicationConfigProperties")
public class GUIReplicationConfigResource extends GUIBaseResource {
	/**
	 * Used as the source class name in every entry, exit and trace call.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	/**
	 * Obtained once per instance. Every read, write and delete below goes through it with the
	 * session held by GUIBaseResource.
	 */
	private ReplicationConfigService replicationConfigService = ServiceFactory.getReplicationConfigService();
   	/**
   	 * Keys of the JSON result. CODE is "0" on success, "1" on a generic failure, or a message ID.
   	 */
   	private static final String CODE = "code";
    private static final String STATUS = "status";
    /**
     * Assigned by getConfigProperties just before it returns a 400 response.
     */
    OrderedJSONObject error; 
    
    /**
     * Keys a master may set. isPropertyValidForRole also accepts any backup.Client or
     * replication.var prefix for master.
     */
    private static ArrayList masterProperties = new ArrayList();
    /**
     * Complete list of keys accepted for the clone role.
     */
    private static ArrayList cloneProperties;
    /**
     * Master entries the UI never sends. They are taken out of the snapshot before cleanup so that
     * the deletion step keeps them.
     */
    private static ArrayList propertiesNotSetFromUIInMaster;
    /**
     * Clone counterpart of the list above; for a clone, only the audit log name survives cleanup
     * this way.
     */
    private static ArrayList propertiesNotSetFromUIInClone;
    
    static {
    	masterProperties.add("replication.role");
    	masterProperties.add("replication.MasterListenPort");
    	masterProperties.add("backup.ObfuscatedEncryptionPassword");
    	masterProperties.add("replication.auditLogName");
    	masterProperties.add("replication.MaxLogFileSize");
    	masterProperties.add("replication.MaxLogFileNum");
    	masterProperties.add("replication.BackupDestDir");
    	masterProperties.add("replication.MaxBackupNum");
    	masterProperties.add("backup.CheckFrequency");
    	masterProperties.add("backup.DailyStartReplicationBackupTime");
    	masterProperties.add("backup.SerializeRestores");
    	masterProperties.add("backup.TLSCertAlias");
    	masterProperties.add("replication.Incremental.CheckFrequency");
    	masterProperties.add("replication.Incremental.Enable");
    	masterProperties.add("replication.Incremental.MaxBackupNum");    	
    	
    	cloneProperties = new ArrayList();
    	cloneProperties.add("replication.role");
    	cloneProperties.add("replication.MasterListenPort");
    	cloneProperties.add("restore.ListenPort");
    	cloneProperties.add("restore.TipadminUsername");
    	cloneProperties.add("restore.TipadminPassword");
    	cloneProperties.add("replication.auditLogName");
    	cloneProperties.add("replication.MaxLogFileSize");
    	cloneProperties.add("replication.MaxLogFileNum");
    	cloneProperties.add("replication.retry");
    	
    	propertiesNotSetFromUIInMaster = new ArrayList();
    	propertiesNotSetFromUIInMaster.add("backup.TLSCertAlias");
    	propertiesNotSetFromUIInMaster.add("backup.SerializeRestores");
    	propertiesNotSetFromUIInMaster.add("replication.auditLogName");
    	
    	propertiesNotSetFromUIInClone = new ArrayList();
    	propertiesNotSetFromUIInClone.add("replication.auditLogName");
    }
    
	/**
	 * Hands the injected headers, servlet context and request to GUIBaseResource, which may throw
	 * KLMException.
	 */
	public GUIReplicationConfigResource(@Context HttpHeaders headers, @Context ServletContext context,
			@Context HttpServletRequest request) throws KLMException {
		super(headers, context, request);
	}
	
	/**
	 * GET properties: returns every stored replication entry as JSON, followed by code "0" and
	 * status "Succeeded". A null listing, or an ArrayIndexOutOfBoundsException while parsing,
	 * gives a 400 error.
	 */
	@GET
	@Path("properties")
	@Produces("application/json")
	public Response getConfigProperties(){
		final String METHOD_NAME = "getConfigProperties";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject obj = new OrderedJSONObject();
		String propertyList= null;
		// The stored value of this key is sent only when the role is master. For any other role it
		// is replaced by an empty string.
		String passKey="backup.ObfuscatedEncryptionPassword";
	    String replicationBackupDestDir="replication.BackupDestDir";
	    String passValue=null;
		try{
			// The role is read first because it decides what passValue holds before the listing is
			// walked.
			String replicationRole = (String)replicationConfigService.getReplicationConfigEntry(session,"replication.role",null);
			if (replicationRole!=null && replicationRole.equalsIgnoreCase("master")) {
				passValue = (String)replicationConfigService.getReplicationConfigEntry(session,passKey,null);
		        }else
		        passValue = "";
			 // A null listing is treated as an error rather than as an empty configuration.
			 propertyList =  replicationConfigService.listReplicationConfig(session);
			  if (propertyList == null){
			    	error = Util.errorMessage(new KLMException("CTGKM6002E"), locale); 
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.errorResponse(400, error, locale);
			  }
			  // Each line is split at its first '=' only, so a value that contains '=' stays
			  // whole. For example, "replication.MaxLogFileSize=10" yields key
			  // "replication.MaxLogFileSize" and value "10". Lines without '=' are skipped.
			  String[] list = propertyList.split("\n");
			  String key = "";
			  String value = "";
			  for(int i=0;i<list.length;i++){
				
				  if(list[i].contains("=")){
					  String[] parts = list[i].split("=", 2);
					 if(parts.length==2) {
				      key =  parts[0];
					  value = parts[1];
					 }else
					 {
						 key = parts[0];
					 }
					  // password values are kept out of the trace
					  String traceValue = key.contains("Password") ? "********" : value;
					  // The stored password value is swapped for passValue, and its trace line is
					  // skipped.
					  if(key.equalsIgnoreCase(passKey)){
						  value=passValue;
					  }else{
						  debug.trace("server", CLASS_NAME, METHOD_NAME, "property "+key+": "+traceValue);
					  }
					  
					  // The backup directory is masked before it leaves the server;
					  // updateConfiguration unmasks it when the UI sends it back.
					  if(key.equalsIgnoreCase(replicationBackupDestDir)) {
					    	value=SKLMDataPathMaskHandler.getInstance().mask(value);
					    }else{
							  debug.trace("server", CLASS_NAME, METHOD_NAME, "property "+key+": "+(key.contains("Password") ? "********" : value));
						  }
					  // For example, "backup.CheckFrequency" becomes "backup_CheckFrequency".
					  // updateConfiguration turns every underscore back into a dot, so the round
					  // trip holds only for keys that have no underscore of their own.
					  key = key.replace(".", "_");
					  obj.put(key,value);
				  }
			  }
		  }catch(KLMException e)
		  {
			  // A KLMException still yields a success response, with code "1" and a fixed status
			  // text.
			  debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage()); 
			  e.printStackTrace();
			  obj.put(CODE, "1");   
      		  obj.put(STATUS, "Exception occurred while retrieving replication configuration properties !");
      		  return Util.successResponse(obj, locale);
		  }catch(java.lang.ArrayIndexOutOfBoundsException e)
		  {
			  // A parse failure is reported as a 400 with the same message ID used for a null
			  // listing.
			  error = Util.errorMessage(new KLMException("CTGKM6002E"), locale);    	
			  debug.exit("server", CLASS_NAME, METHOD_NAME);
			  e.printStackTrace();
			  return Util.errorResponse(400, error, locale);
		  }
		  debug.exit("server", CLASS_NAME, METHOD_NAME);
		  // OrderedJSONObject keeps insertion order, so code and status follow the property
		  // entries.
		  obj.put(CODE, "0");
		  obj.put(STATUS, "Succeeded");
		  return Util.successResponse(obj, locale);

	}
	
	
	/**
	 * PUT update, restricted to administrators. It applies a full configuration for one role, then
	 * deletes stored entries that were not resent. Every outcome, including errors, is returned
	 * through successResponse.
	 */
	@PUT
	@Path("update")
	@RestrictAdministration
	@Produces("application/json")
	public Response updateConfiguration(OrderedJSONObject properties){
		final String METHOD_NAME = "updateConfiguration";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		OrderedJSONObject result = new OrderedJSONObject();
		String propertyValue = null;
		String propertyName = null;
		String presentRole = null;
		try {
			// If the body is not a valid JSON object, nothing is written and the result is still
			// code "0".
			if(JSONObject.isValidObject(properties)){
				Set propertyNames = properties.keySet();
				if (propertyNames != null) {	
					// The request is expected to carry replication_role; the role checks below
					// dereference it.
					String role = (String)properties.get("replication_role");
					debug.trace("server", CLASS_NAME, METHOD_NAME, "role from UI = "+role);
				    Iterator itr = propertyNames.iterator();
				    // First snapshot. If the stored role differs from the requested one, the old
				    // role's entries are purged before the new values are applied, for example
				    // when switching from master to clone.
				    Map currentProperties_tmp = getCurrentProperties();
				    if(!currentProperties_tmp.isEmpty()){
				    	presentRole = (String)currentProperties_tmp.get("replication.role");
				    	debug.trace("server", CLASS_NAME, METHOD_NAME, "role from properties file = "+presentRole);
				    	if(!(role.equalsIgnoreCase(presentRole))){
				    		deleteNotRoleSpecificProperties(currentProperties_tmp,role);
				    	}				    		
				    }
				    // Second snapshot, read after any purge. Each entry accepted below is removed
				    // from it, and whatever is left at the end is deleted from storage.
				    final Map currentProperties = getCurrentProperties();
				    while (itr.hasNext()) {
						 propertyName = (String) itr.next();
						 Object obj = properties.get(propertyName);
						 // Integer values become decimal text; any other value uses its toString
						 // form.
						 propertyValue =(obj instanceof Integer) ? Integer.toString(((Integer) obj).intValue()) : obj.toString();
						 propertyName = propertyName.replace("_", ".");
						 
						if (propertyName.equalsIgnoreCase("backup.EncryptionPassword") ) {
		   					if (null != propertyValue && !EncryptorFactory.isHSMInUse()) { 
		   						try {
		   							PasswordPolicyAuthority.getInstance().validate(propertyValue);
		   						}catch (PasswordPolicyAuthorityException e) {
		   							OrderedJSONObject error = new OrderedJSONObject();
		   							// Policy failures return early, with the first ten characters
		   							// of the localized message as the code. Nothing after this
		   							// point runs, including the cleanup.
		   							error.put("code", (e.getMessage(locale).substring(0, 10)));
		   							error.put("status",(e.getMessage(locale)));
		   							return Util.successResponse(error, locale);
		   						}
		   					
		   					} 
	   						propertyName = "backup.ObfuscatedEncryptionPassword";
	   						propertyValue = SmudgedBytes.operation1(propertyValue.getBytes());
		   				} if (propertyName.equalsIgnoreCase("replication.BackupDestDir")) {
		   					if(null != propertyValue) {
		   						// Reverses the masking applied by getConfigProperties, so the real
		   						// path is compared and stored.
		   						propertyValue=SKLMDataPathMaskHandler.getInstance().unmask(propertyValue);
		   					}		
		    			} 
						 // An invalid client address or host name aborts the whole update with
						 // CTGKM0630E. The catch block reports it with that message ID.
						 if(propertyName.contains("backup.ClientIP") && !isValidIpHostName(propertyValue)){
							 throw new KLMException("CTGKM0630E",new Object[]{propertyName,propertyValue});
						 }

						 debug.trace("server", CLASS_NAME, METHOD_NAME, "PropertyName = "+propertyName+" ; PropertyValue ="+(propertyName.contains("Password") ? "********" : propertyValue));
		
						 // A blank value is neither written nor removed from the snapshot. If that
						 // entry is stored, the final cleanup therefore deletes it. Keys not
						 // allowed for the role are left in the snapshot in the same way.
						 if (null != propertyValue && !propertyValue.trim().equals("")){
							 if(isPropertyValidForRole(role, propertyName)) {
								 // update only the properties whose value has changed
								if (checkIfValueIsChanged(currentProperties, propertyName,propertyValue)) {
									debug.trace("server", CLASS_NAME, METHOD_NAME,"Updating properties file for " + propertyName);
									replicationConfigService.updateReplicationConfig(session, propertyName, propertyValue, (String) null);
								}
								// properties sent from the UI for this role are kept; for master the
								// status of the matching clone is kept as well
									debug.trace("server", CLASS_NAME, METHOD_NAME,
											"Removing  " + propertyName + " from currentProperties list");
									currentProperties.remove(propertyName);
									// For a master, resending a clone's address or port also keeps
									// that clone's status entry. For example, backup.ClientIP2
									// gives index 2, so backup.ClientStatus2 is kept. The text
									// after the prefix must be a decimal number for parseInt.
									if(propertyName.contains("backup.Client") && role.trim().equalsIgnoreCase("MASTER")){
										int cloneIndex =0 ;
										if(propertyName.contains("backup.ClientIP")){
											cloneIndex  = Integer.parseInt(propertyName.substring("backup.ClientIP".length()));
											String statusPropertyName = "backup.ClientStatus"+cloneIndex;
											debug.trace("server", CLASS_NAME, METHOD_NAME,
												"Removing  " + propertyName + " from currentProperties list");
											currentProperties.remove(statusPropertyName);
										}else if(propertyName.contains("backup.ClientPort")){
											cloneIndex = Integer.parseInt(propertyName.substring("backup.ClientPort".length()));										
											String statusPropertyName = "backup.ClientStatus"+cloneIndex;
											debug.trace("server", CLASS_NAME, METHOD_NAME,
												"Removing  " + propertyName + " from currentProperties list");
												currentProperties.remove(statusPropertyName);
										}							
										
									}
									
								}				
							
						 
					}
				    
				    }
					// enable incremental replication if the frequency is not empty
					Object incrementalReplication = properties.get("replication_Incremental_CheckFrequency");
				    // A non-empty incremental frequency switches incremental replication on. The
				    // enable flag is written only when the snapshot does not already hold "true".
				    if(incrementalReplication != null && !incrementalReplication.toString().isEmpty() ) {
				    	
				    	if(!"true".equalsIgnoreCase((String)currentProperties.get("replication.Incremental.Enable"))) {
				    		replicationConfigService.updateReplicationConfig(session, "replication.Incremental.Enable", "true", (String) null);
				    	}
				    	// keep these incremental properties out of the list, otherwise they would be deleted
				    	currentProperties.remove("replication.Incremental.MaxBackupNum");
				    	// Removing these two entries from the snapshot keeps them from being
				    	// deleted in the cleanup that follows.
				    	currentProperties.remove("replication.Incremental.Enable");
				    }
				
					// currentProperties now holds the properties that were not sent from the UI;
					// delete them from the properties file
					deleteNotRoleSpecificProperties(currentProperties,role);
					
				}

			}
			result.put(CODE, "0");
			result.put(STATUS,"Succeeded");
		}catch(KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			e.printStackTrace();
			// Message IDs containing "CTGK" are passed to the UI with their localized text. Any
			// other ID gets code "1" and the resource text for CTGKM3238E.
			if(e.getMessageID().contains("CTGK")) {
				result.put(CODE, e.getMessageID());
	       		result.put(STATUS, e.getMessage(locale));
	       	}else {
	       		result.put(CODE, "1");
	       		result.put(STATUS,resource.getString("CTGKM3238E"));
	       	}
			return Util.successResponse(result.toString(),locale);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result.toString(),locale);
	}
	
	 /**
	  * PUT addClone, restricted to administrators. Each key is mapped back to dotted form, and
	  * only backup.Client entries are written, unconditionally and without a change check. A
	  * KLMException gives code "1" with the resource text for CTGKM3239E.
	  */
	 @PUT
	 @Path("addClone")
	 @RestrictAdministration
	 @Produces("application/json")
	 public Response addClone(OrderedJSONObject properties) {
		 final String METHOD_NAME = "addClone";
		 debug.entry("server", CLASS_NAME, METHOD_NAME); 
		 OrderedJSONObject result = new OrderedJSONObject();
		 String propertyValue = null;
		 String propertyName = null;
		 try
		 {
			if(JSONObject.isValidObject(properties)){
				Set propertyNames = properties.keySet();
				if (propertyNames != null){				
				    Iterator itr = propertyNames.iterator();
				     while (itr.hasNext()) {
					     propertyName = (String) itr.next();
						 // Values are cast to String, so the UI is expected to send clone fields
						 // as JSON strings.
						 propertyValue = (String)properties.get(propertyName);					
						 propertyName = propertyName.replace("_", ".");
						 
						 if(isPropertyValidForClone(propertyName)){
							 
							replicationConfigService.updateReplicationConfig(session, propertyName, propertyValue, (String)null);
				
						}
					     
					}
				}
			}
			result.put(CODE, "0");
			result.put(STATUS, "Succeeded");
		 }catch(KLMException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
				e.printStackTrace();
				result.put(CODE, "1");
		       	result.put(STATUS,resource.getString("CTGKM3239E"));
		       	return Util.successResponse(result.toString(), locale);
			}
		 debug.exit("server", CLASS_NAME, METHOD_NAME);
		 return Util.successResponse(result.toString(), locale);
	 }
 	
	 /**
	  * PUT removeClone, restricted to administrators. It deletes each backup.Client entry named by
	  * a key in the body. Other keys are ignored.
	  */
	 @PUT
	 @Path("removeClone")
	 @RestrictAdministration
	 @Produces("application/json")
	 public Response removeClone(OrderedJSONObject properties) {
		 final String METHOD_NAME = "removeClone";
		 debug.entry("server", CLASS_NAME, METHOD_NAME);
		 String propertyValue = null;
		 String propertyName = null;
		 OrderedJSONObject result = new OrderedJSONObject();

		 try
		 {
			if(JSONObject.isValidObject(properties)){
				Set propertyNames = properties.keySet();
				if (propertyNames != null){	
				    Iterator itr = propertyNames.iterator();
				     while (itr.hasNext()) {
					     propertyName = (String) itr.next();
						 propertyValue =(String)properties.get(propertyName);					
						 propertyName = propertyName.replace("_", ".");
						 
						 if(isPropertyValidForClone(propertyName)){
							 
							 replicationConfigService.deleteReplicationConfigEntry(session, propertyName, (String) null);
					
						 }
					}
				}
			}
			result.put(CODE, "0");
			result.put(STATUS, "Succeeded");
			
		 }catch(KLMException e)
		 {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
				e.printStackTrace();
				result.put(CODE, "0");
		       	result.put(STATUS,"Succeeded");
			return Util.successResponse(result.toString(), locale);

		 }
		 debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(result.toString(), locale);
	 }

	/**
	 * Master accepts any backup.Client or replication.var key, plus masterProperties. Clone
	 * accepts only cloneProperties, and any other role accepts nothing. The role is trimmed and
	 * compared without case, so " master " counts. For example, backup.ClientIP3 is valid for a
	 * master, but restore.ListenPort is not.
	 */
	private boolean isPropertyValidForRole(String role,
			String propertyName) {
		if (role.trim().equalsIgnoreCase("MASTER")) {
			if (propertyName.startsWith("backup.Client")|| propertyName.startsWith("replication.var") ) {
				return true;
			} else // check for allowed master properties
			{
				return masterProperties.contains(propertyName);
			}
		} 
		else if (role.trim().equalsIgnoreCase("CLONE")) {			
			return cloneProperties.contains(propertyName);
		}
		return false;
	}
	
	/**
	 * A prefix test only, so backup.ClientIP1, backup.ClientPort1 and backup.ClientStatus1 all
	 * qualify.
	 */
	private boolean isPropertyValidForClone(String propertyName){
		if (propertyName.startsWith("backup.Client"))
			return true;
		else
			return false;
		
	}
	
	/**
	 * Takes out of the caller's map the entries that must survive, then deletes everything left
	 * from storage. The map passed in is modified. For a role that is neither master nor clone,
	 * nothing is preserved and every entry in the map is deleted.
	 */
	private void deleteNotRoleSpecificProperties(Map currentProperties, String role) {
		final String METHOD_NAME = "deleteNotRoleSpecificProperties";
		debug.trace("server", CLASS_NAME, METHOD_NAME, "Removing property for " + role + "  from currentProperites list");
	
		if(role.trim().equalsIgnoreCase("MASTER"))
		{
			for(int i=0;i<propertiesNotSetFromUIInMaster.size();i++) {
				currentProperties.remove(propertiesNotSetFromUIInMaster.get(i));
			}
			if(currentProperties.get("lastSuccessfulReplicationDate")!=null || currentProperties.get("lastSuccessfulReplicationDate")!="") {
				// Keeps the last successful replication date out of the deletion for a master.
				currentProperties.remove("lastSuccessfulReplicationDate");
			}
			// The keys are copied first so that entries can be removed from the map while
			// iterating without disturbing the HashMap's own iterator.
			List list = new ArrayList(currentProperties.keySet());
			Iterator it = list.iterator();
			while(it.hasNext()) {
				Object key = it.next();
				// Clone status, replication results, failure reasons, replication dates and
				// replication.var entries are runtime records, not UI settings, so a master keeps
				// them.
				if (((String)key).contains("backup.ClientStatus") || ((String)key).contains("backup.Client.LastReplication.result")||((String)key).contains("backup.Client.replication.failure.reason")||((String)key).contains("lastReplicationDate")||((String)key).startsWith("replication.var") ) {
					currentProperties.remove(key);
				}
			}			
		}else if(role.trim().equalsIgnoreCase("CLONE")) {
			for(int i=0;i<propertiesNotSetFromUIInClone.size();i++) {
				currentProperties.remove(propertiesNotSetFromUIInClone.get(i));
			}
		}
		// Whatever remains in the map is deleted from storage.
		deleteReplicationConfigEntry(currentProperties); 
				
	}
			
	
	/**
	 * Deletes each key in turn. A failure is caught so that the remaining deletes still run; stack
	 * traces are printed except for messages containing CTGKM0556E.
	 */
	private void deleteReplicationConfigEntry(Map currentProperties) {
		final String METHOD_NAME = "deleteReplicationConfigEntry";

		for (Object propertyKey : currentProperties.keySet()) {

			String propertyName = ((String) propertyKey).toString();
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Removing property for " + propertyName + " from properties file");
			try {

				replicationConfigService.deleteReplicationConfigEntry(session,
						propertyName, (String) null);
			} catch (Exception e) {
				if(!e.getMessage().contains("CTGKM0556E")){
					e.printStackTrace();
				}
				
			}
		}
	}

	/**
	 * Builds a HashMap from the listing. Names are trimmed, values are kept as listed, and lines
	 * without '=' are skipped. A null listing or a KLMException yields an empty map.
	 * updateConfiguration treats an empty map as having no stored role and then skips the
	 * role-change purge.
	 */
	private Map getCurrentProperties(){
		final String METHOD_NAME = "getCurrentProperties";
		  String propertyList =null;
		  Map currentproperties = new HashMap();
		  debug.trace("server", CLASS_NAME, METHOD_NAME, "fetching current replication properties");
		  try{
			  propertyList =  replicationConfigService.listReplicationConfig(session);
			  if(propertyList != null){
				  String[] list = propertyList.split("\n");
				  for(int i=0;i<list.length;i++){
					  if(list[i].contains("=")){
						  String[] parts = list[i].split("=", 2);
						  currentproperties.put(parts[0].trim(), parts[1]);	
					  }
				  }
			  }
			  debug.trace("server", CLASS_NAME, METHOD_NAME, "Total "+currentproperties.size()+"properties fetched");
			 
		  }catch(KLMException e){
			  debug.trace("server", CLASS_NAME, METHOD_NAME, e.getLocalizedMessage());
			  e.printStackTrace();
		  }
		  return currentproperties;
			  
	  }
	
	/**
	 * Returns true when propertyValue should be written. For keys containing Password, the stored
	 * entry is read directly and compared with SmudgedBytes.operation2 of the input. A missing
	 * stored value counts as changed, and a read failure counts as unchanged, so nothing is
	 * written. Other keys are compared with the snapshot: with "replication.MaxBackupNum" stored
	 * as "3", an input of "3" returns false, while an absent key returns true.
	 */
	private boolean checkIfValueIsChanged(Map currentProperties,String propertyName,String propertyValue) {
		
		if (propertyName.contains("Password")) {
			try {
				String oldValue = (String)replicationConfigService.getReplicationConfigEntry(session, propertyName, (String)null);
				String input = SmudgedBytes.operation2(propertyValue);
				if(oldValue!=null) {
					if (oldValue.equals(input)) {
					      return false;
					    }
					    return true;
				}
				return true;
			} catch (KLMException e) {
				return false;
      		}
		} else {
	    	String currentValue = (String) currentProperties.get(propertyName);
	    	if (currentValue != null && currentValue.equals(propertyValue)) {
	    		return false;
	    	}
	    	return true;
		}
	}
		 
}
