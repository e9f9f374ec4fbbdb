/*
 * Serves the paged key listing for the GUI under v2/keys. listKeys reads deviceType, the alias
 * filter, the key type and the sort order from the query. getAliasKeys maps the key type to
 * secretkey or privatekey and fetches keys in the active and limited-active states from the
 * default key store, one page at a time. It turns each key into a row of alias, group names and
 * UUID, and sends the combined total of both states in a range header beside the JSON array.
 * getSortColumn, getColumnForParamName and convertWildCards translate GUI query syntax into SQL
 * column names, sort order and LIKE wildcards, and getFilterParameters builds a column-to-pattern
 * map with the same helpers.
 */
package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.db.dao.jdbc.NamedParameters;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v2/keys")
public class GUIKeyResource extends GUIBaseResource {
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
    ConfigService configService = ServiceFactory.getConfigService();

    private KeyOperationService keyOpService = ServiceFactory
			.getKeyOperationService();

    /**
     * Config entry name that getAliasKeys looks up for the requested device type.
     */
    public static final String ZOS_COMPATIBILITY = "zOSCompatibility";

	private static final String KEYSTORE_NAME = "config.keystore.name";	
	
	/**
	 * Query parameters that getFilterParameters accepts; only keyAlias and keyUid have a column
	 * mapping, so keyMembership is always skipped there.
	 */
	private static final String FILTER_PARAMS[] = { 
		"keyAlias",	"keyUid", "keyMembership"
	};
	
	public GUIKeyResource(@Context HttpHeaders headers, @Context ServletContext servletContext, @Context HttpServletRequest httpRequest) throws KLMException {
		super(headers, servletContext, httpRequest);
	}
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response listKeys() {
		String deviceType = getParameterString(servletRequest, "deviceType");
		String keyAlias = getParameterString(servletRequest,"keyAlias");
		String keyType = getParameterString(servletRequest,"keyType");
		String sortCol = getSortColumn(servletRequest);
		getFilterParameters(servletRequest, FILTER_PARAMS);
		// Without deviceType no listing is attempted and null is returned as the response.
		if (deviceType != null) {
			return getAliasKeys(deviceType, keyAlias, sortCol, keyType);
		}
		else {
			return null;
		}
	}
	
	public Response getAliasKeys(String deviceType, String filter, String sortCol, String keyType) {
		final String METHOD_NAME = "getAliasKeys";
		
		/*
		 * sum of the active and limited active counts
		 */
		int totalCount = 0;
		
		NamedParameters namedParameters = new NamedParameters();
		JSONArray keyEntries = new JSONArray();
		
		CountHolder cntHolder = new CountHolder();
		boolean needCount = true;
		
		try { 
			if(keyType == null){
				keyType = "secretkey";
			}else {
				// Values containing "asymmetric" or "private" select privatekey; anything else
				// maps to secretkey.
				if(keyType.contains("symmetric") && !keyType.contains("asymmetric")) {
					keyType = "secretkey";
				} else if(keyType.contains("private") || keyType.contains("asymmetric")) {
					keyType = "privatekey";
				} else {
					keyType = "secretkey";
				}
			}
			
			// Get count and offset values
			OrderedJSONObject obj = getGUIPaginatedParameters();
			// Page window from the GUI request; both store queries below use the same offset and
			// count.
			int offset = (Integer) obj.get("offset");
			int count = (Integer) obj.get("count");
			
			Object zosCompatibleObj = configService.getConfigEntry(session, ZOS_COMPATIBILITY , deviceType);
			// isZOSCompatible is set only for a case-insensitive "true"; a missing or blank entry
			// leaves it false.
			boolean isZOSCompatible = false;
			if (zosCompatibleObj != null && zosCompatibleObj.toString().trim().length() > 0) {
				String compatible = zosCompatibleObj.toString();
				debug.trace("server", CLASS_NAME, METHOD_NAME, "zosCompatibility is " +  compatible);
				if (compatible.equalsIgnoreCase("true")) {
					isZOSCompatible = true;
				}
			}
			
			
			String passFilter = null;
			// The first and last characters of the filter are dropped; for example "(ab*)" becomes
			// "ab*", and then "ab%" after wildcard conversion.
			if(filter != null && !filter.equalsIgnoreCase("") && filter.length() >= 1){
				passFilter = filter.substring(1, filter.length()-1);
			}
			
			int activetotalCount = 0;
			List activeCol = null;
			 
			debug.trace("server", CLASS_NAME, METHOD_NAME, "passFilter is " +  passFilter);
			String newPassFilter =  convertWildCards(passFilter);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "offset is " +  offset);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "count is " +  count);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "newPassFilter is " +  newPassFilter);
			
			// keyType always holds one of the two literals assigned above, so active keys are
			// fetched only for privatekey; secret keys come from the limited-active query alone.
			if(keyType != "secretkey") {
				
				activeCol = keyOpService.getKeysInStore(session,
						"defaultKeyStore", keyType, Integer
								.valueOf(KeyState.ACTIVE), newPassFilter,
						offset, count, deviceType, sortCol, needCount, cntHolder);
				
				// cntHolder is shared with the next query, so the active total must be read before
				// that call overwrites it.
				activetotalCount = cntHolder.getCount();
				
				debug.trace("server", CLASS_NAME, METHOD_NAME, "activetotalCount is " +  activetotalCount);
			}
			
			/*
			 * List of limited active keys
			 */
			List limitedCol = keyOpService.getKeysInStore(session,
					"defaultKeyStore", keyType, Integer
							.valueOf(KeyState.LIMITED_ACTIVE), newPassFilter,
					offset, count, deviceType, sortCol, needCount, cntHolder);

			int limitedActiveTotalCount = cntHolder.getCount();
			
			debug.trace("server", CLASS_NAME, METHOD_NAME, "limitedActiveTotalCount of limitedCol is " +  limitedActiveTotalCount);
			// The total adds both states' full counts, not just the rows on this page; for example
			// 12 active and 3 limited-active keys give 15.
			totalCount = activetotalCount + limitedActiveTotalCount;
									
			debug.trace("server", CLASS_NAME, METHOD_NAME,  "TOTALCOUNT is " +  totalCount);
			
			/*
			 * Entries for the active keys
			 */
			if(activeCol != null) {
				Iterator activeitr = activeCol.iterator();
				
				while (activeitr.hasNext()) {
					
					KLMKey key = (KLMKey)activeitr.next();
					OrderedJSONObject keyEntry = new OrderedJSONObject();
					String keyAlias = key.getAlias();
					if(keyAlias != null) {
						keyEntry.put("keyAlias", keyAlias);
						debug.trace("server", CLASS_NAME, METHOD_NAME,  "keyAlias is " +  keyAlias);						
					} else {
						keyEntry.put("keyAlias","");
					}
					
					// The group list prints as "[a, b]"; stripping the brackets leaves "a, b", and
					// a key with no groups gets "".
					Collection groupNames = getKeyGroupNames(key.getKeyGroupIDs());
					String groupNameStr = groupNames.toString();
					keyEntry.put("keyMembership",groupNameStr.substring(1, groupNameStr.length() - 1));				
		
					keyEntry.put("keyUid", key.getUUID());
					
					keyEntries.add(keyEntry);
				}
			}
			/*
			 * Entries for the limited active keys
			 */
			Iterator inactiveitr = limitedCol.iterator();
			
			while (inactiveitr.hasNext()) {
				
				KLMKey key = (KLMKey)inactiveitr.next();
				OrderedJSONObject keyEntry = new OrderedJSONObject();
				String keyAlias = key.getAlias();
				if(keyAlias != null) {
					keyEntry.put("keyAlias", keyAlias);
				} else {
					keyEntry.put("keyAlias","");
				}
				
				Collection groupNames = getKeyGroupNames(key.getKeyGroupIDs());
				String groupNameStr = groupNames.toString();
				keyEntry.put("keyMembership",groupNameStr.substring(1, groupNameStr.length() - 1));				

				keyEntry.put("keyUid", key.getUUID());
				
				keyEntries.add(keyEntry);
			}
			
		} catch (Exception e) {
			// Any failure, including a group or count lookup, returns the CTGKM0229E error reply
			// instead of a partial list.
			return handleException(e, "GET", "error", "CTGKM0229E");
		}
		
		// The header value is the request's Range value, a slash and totalCount, for example R/15.
		String headerValue = servletRequest.getHeader("Range") + "/" + String.valueOf(totalCount);
		return Util.successGUIResponse(keyEntries.toString(), locale, headerValue);
	}
	
	/**
	 * Resolves each group ID with a separate service lookup and keeps the IDs' order; duplicate
	 * IDs give duplicate names.
	 */
	private Collection getKeyGroupNames(Collection keyGroupIds)
			throws KLMException {
		GroupService groupService = ServiceFactory.getGroupService();
		Vector<String> names = new Vector<String>();
		Iterator itr = keyGroupIds.iterator();
		while (itr.hasNext()) {
			String groupId = (String) itr.next();
			KLMKeyGroup template = new KLMKeyGroup(groupId);
			KLMGroup group = groupService.getGroup(session, template);
			names.add(group.getGroupName());
		}
		return names;
	}
	
	
	/**
	 * Returns the first sort(...) query term that maps to a column, as "column ORDER"; for example
	 * sort(-keyAlias) gives "T3.ALIAS DESC". A term with no sign sorts ASC, and unknown columns
	 * are skipped.
	 */
	protected String getSortColumn(HttpServletRequest request) {

		try {

			String queryStr = request.getQueryString();

			String[] paramNames = null;
			String order = "ASC";
			if(queryStr!=null)
			{
				paramNames = queryStr.split("&");
			}
			// With no query string, paramNames stays null, so this loop throws and the catch makes
			// the method return null.
			for (int i = 0; i < paramNames.length; i++) {
				String paramName = paramNames[i];
				if (paramName.startsWith("sort(")) {
					int stIdx = paramName.indexOf('(') + 1;
					int endIdx = paramName.indexOf(')');
					// If there is no ')', the rest of the term is taken as the column name.
					String colName = (endIdx != -1) ? paramName.substring(
							stIdx, endIdx) : paramName.substring(stIdx);
					if (colName.startsWith("-")) {
						order = "DESC";
						colName = getColumnForParamName(colName.substring(1));
					} else if (colName.startsWith("+")) {
						order = "ASC";
						colName = getColumnForParamName(colName.substring(1));
					} else {
						colName = getColumnForParamName(colName);
					}
					if (colName != null) {
						return colName + " " + order;
					}
				}
			}
			return null;
		} catch (Exception e) {
			// Ignore
		}
		return null;
	}
	
	/**
	 * Keeps only accepted parameters whose value contains * or ?, mapped from column to pattern;
	 * for example keyUid=12* gives T3.UUID mapped to 12%. All other values are dropped.
	 */
	private Map<String,String> getFilterParameters(HttpServletRequest servletRequest, String FILTER_PARAMS[]){

		final String METHOD_NAME = "getFilterParameters";
		
		Map<String, String> filters = new HashMap<String, String>();

		Iterator<String> iter = servletRequest.getParameterMap().keySet().iterator();

		while (iter.hasNext()) {

			String param = iter.next();
			if(!isFilterParam(param,FILTER_PARAMS)) continue;

			String colName = getColumnForParamName(param);
			if (colName == null) continue;
			String value = getParameterString(servletRequest, param);
			if (value.contains("*") || value.contains("?")) {
				String newValue = convertWildCards(value);
				debug.trace("server", CLASS_NAME, METHOD_NAME, "colName :" + colName + "\tnewValue:" + newValue );
				filters.put(colName, newValue);
			}
		}
		return filters;
	}
	
	/**
	 * Exact, case-sensitive match against the accepted names.
	 */
	private boolean isFilterParam(String param, String[] FILTER_PARAMS2) {
		for(int i=0;i<FILTER_PARAMS2.length;i++){
			if(FILTER_PARAMS2[i].equals(param)) return true;
		}
		return false;
	}
	
	/**
	 * Maps GUI field names to SQL columns; blank or unknown names give null, which callers treat
	 * as not sortable or not filterable.
	 */
	private String getColumnForParamName(String param) {
		if(param == null || param.trim().length() == 0) return null;
		if(param.equals("keyAlias")) return "T3.ALIAS";		
		if(param.equals("keyUid")) return "T3.UUID";
		return null;
	}

	/**
	 * Turns GUI wildcards into SQL LIKE wildcards, * to % and ? to _, so "a?c*" becomes "a_c%";
	 * null is returned unchanged.
	 */
	private String convertWildCards(String value) {
		if(value!=null){
			if (value.contains("*")) {
				value = value.replace("*", "%");
			}
			if (value.contains("?")) {
				value = value.replace("?", "_");
			}
		}
		return value;
	}
}
