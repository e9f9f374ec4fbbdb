/*
 * Serves the GUI's key list as a JSON array for one device type. listKeys reads the request
 * parameters and hands off to getAliasKeys, which maps the requested key type and strips the alias
 * filter. It then queries the default key store once for ACTIVE keys (private keys only) and once
 * for LIMITED_ACTIVE keys, and builds one JSON entry per key with its group names resolved. The
 * helpers at the end turn GUI sort and filter parameters into SQL column names, order keywords and
 * LIKE wildcards.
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

// REST resource listing keys for the GUI

@Path("v2/keys")
public class GUIKeyResource extends GUIBaseResource{

	/**
	 * Tags every debug trace written by this class.
	 */
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	ConfigService configService = ServiceFactory.getConfigService();
	private KeyOperationService keyOpService = ServiceFactory.getKeyOperationService();
	public static final String ZOS_COMPATIBILITY = "zOSCompatibility";
	private static final String KEYSTORE_NAME = "config.keystore.name";

	/**
	 * Request parameters treated as filters; only keyAlias and keyUid map to a column in
	 * getColumnForParamName, so keyMembership passes isFilterParam but is then dropped.
	 */
	private static final String[] FILTER_PARAMS = {"keyAlias","keyUid","keyMembership"};

	public GUIKeyResource(@Context HttpHeaders headers, @Context ServletContext context, @Context HttpServletRequest request) throws KLMException{
		super(headers, context, request);
	}


	/**
	 * Without a deviceType parameter nothing is queried and null is returned; otherwise the alias,
	 * key type and sort column are passed on to getAliasKeys.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response listKeys() {

		String deviceType = getParameterString(servletRequest,"deviceType"); // required
		String keyAlias = getParameterString(servletRequest,"keyAlias"); // optional
		String keyType = getParameterString(servletRequest,"keyType"); // optional
		String sortCol = getSortColumn(servletRequest); // optional
		getFilterParameters(servletRequest, FILTER_PARAMS);

		if (deviceType != null) {
			return getAliasKeys(deviceType, keyAlias, sortCol, keyType);
		}

		return null;
	}

	/**
	 * Handle request to get keys for given device type.
	 * @param deviceType device type to search keys for
	 * @param filter quoted alias filter, may contain * and ? wildcards
	 * @param sortCol sort column and order, or null
	 * @param keyType requested key type (symmetric or private)
	 * @return response with a JSON array of the matching keys
	 */
	public Response getAliasKeys(String deviceType, String filter, String sortCol, String keyType) {

		final String METHOD_NAME = "getAliasKeys";
		int totalCount = 0;
		NamedParameters params = new NamedParameters();
		JSONArray keyEntries = new JSONArray();
		CountHolder cntHolder = new CountHolder();
		boolean needCount = true;
		try {
			// Normalises the requested type to a store type: null, "symmetric" or anything
			// unrecognised gives "secretkey", while "asymmetric" or anything containing "private"
			// gives "privatekey". "asymmetric" is checked first because it also contains
			// "symmetric".
			if ( keyType == null) {
				keyType = "secretkey";
			}else if(keyType.contains("symmetric") && !keyType.contains("asymmetric")) {
				keyType = "secretkey";
			}else if(keyType.contains("private") || keyType.contains("asymmetric")) {
				keyType = "privatekey";
			}else
				keyType = "secretkey";

			// Paging values come back as Integer objects and are unboxed here; the same offset and
			// count are passed to both store queries below, so each key state is paged on its own.
			OrderedJSONObject obj = getGUIPaginatedParameters();
			int offset = (Integer) obj.get("offset");
			int count = (Integer) obj.get("count");
			Object zosCompatibleObj = configService.getConfigEntry(session,ZOS_COMPATIBILITY,deviceType);
			boolean isZOSCompatible = false;
			// Only a non-blank config value equal to "true", in any case, sets the flag; a missing
			// or blank entry leaves it false.
			if (zosCompatibleObj!=null && zosCompatibleObj.toString().trim().length() > 0) {
				String compatible = zosCompatibleObj.toString();
				debug.trace("server", CLASS_NAME, METHOD_NAME,ZOS_COMPATIBILITY + " is "+compatible);
				if (compatible.equalsIgnoreCase("true")) {
					isZOSCompatible = true;
				}
			}
			String passFilter = null;
			// A non-empty filter is taken to be wrapped in one character on each side, e.g.
			// "\"ab*\"" becomes ab*, which convertWildCards then turns into ab%.
			if (filter == null || filter.equalsIgnoreCase("") ||  filter.length() < 1) {
				passFilter =null;
			}else {
				// remove surrounding quotes
				passFilter = filter.substring(1, filter.length()-1);
			}
			// Get all the keys for this device type from the key store
			int activetotalCount=0 ;
			List activeCol=null;
			String newPassFilter = convertWildCards(passFilter);
			// This is a reference comparison, which works because every branch above assigns one
			// of the two literals, so it is true only for "privatekey".
			if(keyType != "secretkey") {
				activeCol = keyOpService.getKeysInStore(session, "defaultKeyStore",keyType,KeyState.ACTIVE,newPassFilter, offset, count,deviceType,sortCol,needCount,cntHolder);
				activetotalCount = cntHolder.getCount();
				debug.trace("server", CLASS_NAME, METHOD_NAME, "activetotalCount is "+activetotalCount);
			}
			// LIMITED_ACTIVE keys are always fetched. cntHolder is shared with the ACTIVE query,
			// so its count has to be read right after each call, before the next call overwrites
			// it.
			List limitedCol = keyOpService.getKeysInStore(session, "defaultKeyStore", keyType, KeyState.LIMITED_ACTIVE, newPassFilter, offset, count, deviceType, sortCol, needCount,cntHolder);

			int limitedActiveTotalCount = cntHolder.getCount();
			debug.trace("server", CLASS_NAME, METHOD_NAME, "limitedActiveTotalCount of limitedCol is "+limitedActiveTotalCount);

			// The total spans both states, e.g. 3 active plus 5 limited-active keys gives 8.
			totalCount =activetotalCount+ limitedActiveTotalCount;
			debug.trace("server", CLASS_NAME, METHOD_NAME, "TOTALCOUNT is "+totalCount);

			debug.trace("server", CLASS_NAME, METHOD_NAME, "offset is "+offset);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "count is "+count);
			debug.trace("server", CLASS_NAME, METHOD_NAME, "newPassFilter is "+newPassFilter);

			if (activeCol != null) {

				Iterator activeitr = activeCol.iterator();
				while (activeitr.hasNext()) {

					KLMKey key = (KLMKey) activeitr.next();
					OrderedJSONObject keyEntry = new OrderedJSONObject();
					String keyAlias = key.getAlias();
					if(keyAlias != null)
						keyEntry.put("keyAlias", keyAlias);
					else
						keyEntry.put("keyAlias", "");
					Collection groupNames = getKeyGroupNames(key.getKeyGroupIDs());
					String groupNameStr = groupNames.toString();
					// Trims the brackets from the collection's text, e.g. [g1, g2] becomes "g1,
					// g2", and a key with no groups gives "" from "[]".
					keyEntry.put("keyMembership", groupNameStr.substring(1, groupNameStr.length()-1));
					keyEntry.put("keyUid", key.getUUID());
					debug.trace("server", CLASS_NAME, METHOD_NAME, "keyMembership is "+groupNameStr.substring(1, groupNameStr.length()-1)+"\tkeyUid :"+ key.getUUID());

					keyEntries.add(keyEntry);
				}
			}

			// Limited-active keys follow the active ones in the array and have the same entry
			// shape, but they are not traced.
			Iterator inactiveitr = limitedCol.iterator();
			while(inactiveitr.hasNext()) {
				KLMKey key = (KLMKey) inactiveitr.next();
				OrderedJSONObject keyEntry = new OrderedJSONObject();
				String keyAlias = key.getAlias();
				if(keyAlias != null) {
					keyEntry.put("keyAlias", keyAlias);
				}else
					keyEntry.put("keyAlias", "");
				Collection groupNames = getKeyGroupNames(key.getKeyGroupIDs());
				String groupNameStr = groupNames.toString();
				keyEntry.put("keyMembership", groupNameStr.substring(1, groupNameStr.length()-1));
				keyEntry.put("keyUid", key.getUUID());

				keyEntries.add(keyEntry);
			}
		}
		catch (Exception e) {

			// Any failure in the steps above, including group lookup, becomes an error response
			// with message CTGKM0229E instead of a partial list.
			return handleException(e, "GET", "error", "CTGKM0229E");

		}

		// The header echoes the request's Range value and appends the total, e.g. "items=0-24"
		// with 8 keys gives "items=0-24/8".
		String headerValue =  servletRequest.getHeader("Range") + "/"+String.valueOf(totalCount);
		debug.trace("server", CLASS_NAME, METHOD_NAME, "keyEntries are : \n" + keyEntries.toString());

		return Util.successGUIResponse(keyEntries.toString(), locale, headerValue);
	}

	/**
	 * Resolves each group ID through one GroupService lookup and returns the names in the same
	 * order as the IDs.
	 */
	private Collection getKeyGroupNames(Collection keyGroupIds) throws KLMException {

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
	 * Scans the raw query string for the first sort(...) term whose column maps, and returns it
	 * with its order, e.g. sort(-keyAlias) gives "T3.ALIAS DESC" and sort(keyUid) gives "T3.UUID
	 * ASC". It returns null when there is no such term.
	 */
	protected String getSortColumn(HttpServletRequest request) {
		try {
			String queryStr = request.getQueryString();
			String[] paramNames = null;
			String colName = null;
			String order = "ASC";

			if (queryStr!=null) {
				paramNames = queryStr.split("&");
			}

			// With no query string, paramNames stays null, the loop throws, and the catch returns
			// null.
			for (int i=0 ; i<paramNames.length ; i++) {
				String paramName = paramNames[i];
				if (paramName.startsWith("sort(")) {
					int stIdx = paramName.indexOf('(') + 1;
					int endIdx = paramName.indexOf(')');

					// A term without a closing parenthesis still yields the rest of the term as
					// the column name.
					if (endIdx != -1) {
						colName = paramName.substring(stIdx, endIdx);
					}else {
						colName = paramName.substring(stIdx);
					}

					// A leading "-" selects descending order and a leading "+" ascending; the sign
					// is removed before the name is mapped.
					if (colName.startsWith("-")) {
						order = "DESC";
						colName = colName.substring(1);
						colName = getColumnForParamName(colName);
					} else if (colName.startsWith("+")) {
						order = "ASC";
						colName = colName.substring(1);
						colName = getColumnForParamName(colName);
					} else {
						colName = getColumnForParamName(colName);
					}

					// An unmapped column does not end the search, so a later sort term can still
					// match.
					if (colName != null) {
						return colName + " " + order;
					}
				}
			}
			return null;
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get a map of filter column names to corresponding filter value from
	 * HttpServletRequest.
	 *
	 * @param servletRequest request carrying the filter parameters
	 * @param FILTER_PARAMS names of the parameters usable as filters
	 * @return map of column name to filter value with SQL wildcards
	 */
	private Map<String, String> getFilterParameters(HttpServletRequest servletRequest, String[] FILTER_PARAMS) {
		// Only parameters that are in FILTER_PARAMS, map to a column and contain * or ? are kept,
		// e.g. keyAlias=ab* becomes T3.ALIAS -> ab%.
		Map<String,String> filters = new HashMap<String,String>();
		Iterator<String> iter = servletRequest.getParameterMap().keySet().iterator();
		while (iter.hasNext()) {
			String param = iter.next();
			if (isFilterParam(param, FILTER_PARAMS)) {
				String colName = getColumnForParamName(param);
				if (colName != null) {
					String value = getParameterString(servletRequest, param);
					if (value.contains("*") || value.contains("?")) { //filter by column name only if filter value has * or ?
						String newValue = convertWildCards(value);
						filters.put(colName, newValue);
					}
				}
			}
		}
		return filters;
	}

	private boolean isFilterParam(String param, String[] FILTER_PARAMS) {
		for (int i=0 ; i<FILTER_PARAMS.length ; i++) {
			if (FILTER_PARAMS[i].equals(param)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a GUI field name to its SQL column; blank or unknown names give null, which callers use
	 * to skip the parameter.
	 */
	private String getColumnForParamName(String param) {
		if (param == null || param.trim().length() == 0) {
			return null;
		}

		if (param.equals("keyAlias")) {
			return "T3.ALIAS";
		} else if (param.equals("keyUid")) {
			return "T3.UUID";
		} else {
			return null;
		}
	}

	/**
	 * Turns GUI wildcards into SQL LIKE wildcards, * to % and ? to _, e.g. a?c* becomes a_c%; null
	 * passes through unchanged.
	 */
	private String convertWildCards(String value) {
		if (value != null) {
			if (value.contains("*")) {
				value = value.replace("*", "%");
			}
			if (value.contains("?")) {
				value = value.replace("?","_");
			}
		}
		return value;
	}
}
