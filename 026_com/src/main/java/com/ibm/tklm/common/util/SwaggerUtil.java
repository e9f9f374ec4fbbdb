/*
 * Builds an OpenAPI 3.0 YAML document as plain text. Each static method returns one fragment with
 * its column baked in through the space constants, and shares no mutable state. Because every
 * fragment hard-codes its indentation, fragments only form valid YAML when concatenated in nesting
 * order: generateUpperBody, then per path getFormatPath and per operation getMethod with its
 * fields, then getCompAndSchema with schemas, component responses and the security scheme. The
 * $ref lines written for request bodies and responses point at names that getSchema,
 * getArraySchema and getComponentResponse must also emit.
 */
package com.ibm.tklm.common.util;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.POST;

public class SwaggerUtil {
	public static final String DTString= "string";
	public static final String DTInt = "integer";
	public static final String DTBool = "boolean";
	public static final String DTFile = "file";
	public static final String DTArray = "array";
	/**
	 * Indentation levels in two-space YAML steps: column 0 for top-level keys, 2 for path keys and
	 * component groups, 4 for HTTP methods and schema names, 6 for operation fields, and 8 upward
	 * for list items and nested maps; a fragment written at the wrong level re-parents its keys.
	 */
	final static String SPACE1 = " ";
	final static String SPACE2 = "  ";
	final static String SPACE4 = "    ";	
	final static String SPACE6 = "      ";
	final static String SPACE8 = "        ";
	final static String SPACE10 = "          ";
	final static String SPACE12 = "            ";
	final static String SPACE14 = "              ";
	final static String SPACE16 = "                ";
	final static String RESPONSES = "responses";
	final static String NLINE = "\n";
	final static String COLON = ":";
	final static String PARAMETERS = "parameters"; 
	final static String HYPHEN = "-"; 
	final static String IN = "in"; 
	final static String HEADER ="header"; 
	final static String NAME ="name"; 
	final static String SCHEMA ="schema"; 
	final static String TYPE ="type"; 
	final static String REQUIRED ="required"; 
	public final static String TRUE ="true";
	final static String FALSE="false";
	final static String DESCRIPTION = "description"; 
	public final static String STRING = "string";
	final static String SUMMARY = "summary";
	final static String PATH = "path";
	final static String QUERY = "query";
	final static String REQUESTBODY = "requestBody";
	final static String CONTENT = "content";
	final static String APPLICATIONJSON = "application/json";
	final static String REF = "$ref";
	final static String COMPONENTSCHEMA = "#/components/schemas/";
	final static String OBJECT = "object";
	final static String PROPERTIES = "properties";
	/**
	 * Security scheme name shared by getAuthHeader, getSecurity and getSecurityScheme, so each
	 * requirement entry resolves to the scheme defined under components.
	 */
	final static String APIKEYAUTH = "SKLM";
	final static String URL = "url";
	final static String DESCSER = "Use this when using ";
	final static String VERSION = "version";
	final static String VERSIONNUM = "4.1.0";
	final static String SERVERS = "servers";
	final static String URLHTTPS = "https://";
	final static String URLPATH = "/SKLM/rest";
	final static String LOCALHOST = "localhost";
	final static String PATHS = "paths";
	final static String ARRAY = "array";
	final static String ITEMS = "items";
	final static String EXAMPLE = "example";
	/**
	 * Operation field at column 6 under the key from getMethod; the text goes in as a bare YAML
	 * scalar, so it must not contain YAML syntax such as a colon followed by a space.
	 */
	public static String getSummary(String summary) {
		return SPACE6+SUMMARY+COLON+SPACE2+summary+NLINE;
	}
	
	/**
	 * httpMethod becomes the operation key at column 4 under a path from getFormatPath; OpenAPI
	 * expects lowercase names such as get or post.
	 */
	public static String getMethod(String httpMethod) {
		return SPACE4+httpMethod+COLON+NLINE;
	}
	
	/**
	 * Opens the list that the column-8 '- in:' entries from getAcceptLanguage, getPathParamBody
	 * and getQueryParamBody fill.
	 */
	public static String getParameter() {
		return SPACE6+PARAMETERS+COLON+NLINE;
	}
	
	/**
	 * Optional header parameter limited to an enum of nine language codes, each item at column 14
	 * under enum at 12.
	 */
	public static String getAcceptLanguage() {
		return SPACE8+HYPHEN+SPACE1+IN+COLON+SPACE1+HEADER+NLINE+
				SPACE10+NAME+COLON+SPACE1+"Accept-Language"+NLINE+
				SPACE10+SCHEMA+COLON+NLINE+
				SPACE12+TYPE+COLON+SPACE1+"string"+NLINE+
				SPACE12+"enum"+COLON+NLINE+
				SPACE14+HYPHEN+SPACE1+"en"+NLINE +
				SPACE14+HYPHEN+SPACE1+"de"+NLINE +
				SPACE14+HYPHEN+SPACE1+"es"+NLINE +
				SPACE14+HYPHEN+SPACE1+"fr"+NLINE +
				SPACE14+HYPHEN+SPACE1+"it"+NLINE +
				SPACE14+HYPHEN+SPACE1+"ja"+NLINE +
				SPACE14+HYPHEN+SPACE1+"ko"+NLINE +
				SPACE14+HYPHEN+SPACE1+"zh-CN"+NLINE +
				SPACE14+HYPHEN+SPACE1+"zh-TW"+NLINE +
				SPACE10+REQUIRED+COLON+SPACE1+"false"+NLINE;

	}
	
	/**
	 * Operation-level requirement with an empty scope list; under OpenAPI it replaces the
	 * top-level list from getSecurity for this operation.
	 */
	public static String getAuthHeader() {
		return SPACE6+"security"+COLON+NLINE+
				SPACE8+HYPHEN+SPACE1+APIKEYAUTH+COLON+SPACE1+"[]"+NLINE;
	}
		
	/**
	 * Path parameters are always written with required true, as OpenAPI demands for in: path, and
	 * are typed as string.
	 */
	public static String getPathParamBody(String value, String description) {
		return SPACE8+HYPHEN+SPACE1+IN+COLON+SPACE1+"path"+NLINE+
				SPACE10+NAME+COLON+SPACE1+value+NLINE+
				SPACE10+REQUIRED+COLON+SPACE1+"true"+NLINE+
				SPACE10+SCHEMA+COLON+NLINE+
				SPACE12+TYPE+COLON+SPACE1+"string"+NLINE+
				SPACE10+DESCRIPTION+COLON+SPACE1+description+NLINE;
	}
	
	/**
	 * required and type are written verbatim, so required 'false' and type 'integer' give the
	 * lines 'required: false' and 'type: integer'.
	 */
	public static String getQueryParamBody(String value,String type, String description,String required) {
		if (type == "") {
			type = "string";
		}
		return SPACE8+HYPHEN+SPACE1+IN+COLON+SPACE1+"query"+NLINE+
				SPACE10+NAME+COLON+SPACE1+value+NLINE+
				SPACE10+REQUIRED+COLON+SPACE1+required+NLINE+
				SPACE10+SCHEMA+COLON+NLINE+
				SPACE12+TYPE+COLON+SPACE1+type+NLINE+
				SPACE10+DESCRIPTION+COLON+SPACE1+description+NLINE;
	}
	
	/**
	 * consumes becomes the only media type key, and defId must match a schema key written under
	 * components.schemas, e.g. defId 'Foo' yields $ref: '#/components/schemas/Foo'.
	 */
	public static String getBodyDef(String defId, String consumes) {
		return SPACE6+REQUESTBODY+COLON+NLINE+
				SPACE8+REQUIRED+COLON+SPACE1+"true"+NLINE+
				SPACE8+CONTENT+COLON+NLINE+
				SPACE10+consumes+":"+NLINE+
				SPACE12+SCHEMA+COLON+NLINE+
				SPACE14+REF+COLON+SPACE1+"'"+COMPONENTSCHEMA+defId+"'"+NLINE ;
	}
	
	/**
	 * Starts an object schema at column 4; getSchemaBody and getJSONCompRef entries at column 8
	 * fill its properties, and getRequiredList can follow at column 6.
	 */
	public static String getSchema(String defId) {
		return SPACE4+defId+COLON+NLINE + 
				SPACE6+TYPE+COLON+SPACE1+OBJECT+NLINE +
				SPACE6+PROPERTIES+COLON+NLINE;
	}
	
	/**
	 * Writes one property at column 8; the array branch adds an items block whose element type is
	 * always string and puts the description before the type.
	 */
	public static String getSchemaBody(String value,String type, Boolean required, String description) {
		if(type == ARRAY)
			return SPACE8+value+COLON+NLINE +
				SPACE10+DESCRIPTION+COLON+SPACE1+description+NLINE+
			SPACE10+TYPE+COLON+SPACE1+type+NLINE+
			SPACE10+ITEMS+COLON+NLINE+
			SPACE12+TYPE+COLON+SPACE1+STRING+NLINE;
		else
			return SPACE8+value+COLON+NLINE +
				SPACE10+TYPE+COLON+SPACE1+type+NLINE +
		SPACE10+DESCRIPTION+COLON+SPACE1+description+NLINE;
	}
	
	/**
	 * Writes no responses header, so its output is only valid after get200Body's output.
	 */
	private static String get201Body (String producesVal) {
		return SPACE8 + "'201':" + NLINE+
				SPACE10 + DESCRIPTION + COLON + SPACE1 + "Created" + NLINE +
				SPACE10 + CONTENT + COLON + NLINE +
				SPACE12 + producesVal + COLON + NLINE +
				SPACE14 + SCHEMA + COLON + NLINE +
				SPACE16 + REF + COLON + SPACE1 + "'#/components/responses/Error201'" + NLINE;
	}
	
	/**
	 * The only status builder that writes the responses: header, which is why getResponseBody
	 * always puts it first.
	 */
	public static String get200Body (String producesVal) {		
		return SPACE6 + RESPONSES + COLON + NLINE +
				SPACE8 + "'200':" + NLINE+
					SPACE10 + DESCRIPTION + COLON + SPACE1 + "OK" + NLINE +
					SPACE10 + CONTENT + COLON + NLINE +
					SPACE12 + producesVal + COLON  +NLINE+
					SPACE14 + SCHEMA + COLON + NLINE +
					SPACE16 + REF + COLON + SPACE1 + "'#/components/responses/Error200'" + NLINE;

	}
	
	private static String get204Body () {		
		return SPACE8 + "'204':" + NLINE+
				SPACE10 + DESCRIPTION + COLON + SPACE1 + "No Content" + NLINE;
	}
	
	/**
	 * Error statuses shared by every operation, each always typed application/json whatever the
	 * operation's produces value is.
	 */
	public static String getGeneralBody () {
		return SPACE8 + "'300':" + NLINE+
				SPACE10 + DESCRIPTION + COLON + SPACE1 + "Multiple Choices" + NLINE +
				SPACE10 + CONTENT + COLON + NLINE +
				SPACE12 + APPLICATIONJSON + COLON  + NLINE+
				SPACE14 + SCHEMA + COLON + NLINE +
				SPACE16 + REF + COLON + SPACE1 + "'#/components/responses/Error300'" + NLINE +
				SPACE8 + "'400':" + NLINE+
				SPACE10 + DESCRIPTION + COLON + SPACE1 + "Bad Request" + NLINE +
				SPACE10 + CONTENT + COLON + NLINE +
				SPACE12 + APPLICATIONJSON + COLON  + NLINE+
				SPACE14 + SCHEMA + COLON + NLINE +
				SPACE16 + REF + COLON + SPACE1 + "'#/components/responses/Error400'" + NLINE +
				SPACE8 + "'401':" + NLINE+
				SPACE10 + DESCRIPTION + COLON + SPACE1 + "Unauthorized" + NLINE +
				SPACE10 + CONTENT + COLON + NLINE +
				SPACE12 + APPLICATIONJSON + COLON  + NLINE+
				SPACE14 + SCHEMA + COLON + NLINE +
				SPACE16 + REF + COLON + SPACE1 + "'#/components/responses/Error400'" + NLINE +
				SPACE8 + "'404':" + NLINE+
				SPACE10 + DESCRIPTION + COLON + SPACE1 + "Not Found" + NLINE +
				SPACE10 + CONTENT + COLON + NLINE +
				SPACE12 + APPLICATIONJSON + COLON  + NLINE+
				SPACE14 + SCHEMA + COLON + NLINE +
				SPACE16 + REF + COLON + SPACE1 + "'#/components/responses/Error400'" + NLINE +
				SPACE8 + "'500':" + NLINE+
				SPACE10 + DESCRIPTION + COLON + SPACE1 + "Internal Server Error" + NLINE +
				SPACE10 + CONTENT + COLON + NLINE +
				SPACE12 + APPLICATIONJSON + COLON  + NLINE+
				SPACE14 + SCHEMA + COLON + NLINE +
				SPACE16 + REF + COLON + SPACE1 + "'#/components/responses/Error500'" + NLINE;
	}
	
	/**
	 * POST is checked before DELETE, so a method annotated with both gets the 201 variant; any
	 * other method gets only 200 plus the general statuses. For example, a DELETE method yields
	 * 200, 204, then 300, 400, 401, 404 and 500.
	 */
	public static String getResponseBody(String producesVal, Method method) {
		String responseBody = null;
	    if(method.getAnnotation(POST.class)!= null ) {
	    	responseBody = get200Body(producesVal) + get201Body(producesVal) + getGeneralBody();
	    	return responseBody;
	    }
	    if(method.getAnnotation(DELETE.class)!= null ) {
	    	responseBody = get200Body(producesVal) + get204Body() + getGeneralBody();
	    	return responseBody;
	    }
	    responseBody = get200Body(producesVal) + getGeneralBody();
	    return responseBody;
	 }
	
	/**
	 * Defines the response components that the status builders reference; at column 2 it belongs
	 * under components:, so it must come after getCompAndSchema and after the last schema entry,
	 * or later schemas would nest under it.
	 */
	public static String getComponentResponse () {
		return SPACE2 + RESPONSES + COLON +NLINE +
			SPACE4 + "Error200" + COLON + NLINE +
			SPACE6 + DESCRIPTION + COLON + SPACE1 + "OK" + NLINE +
			SPACE4 + "Error201" + COLON + NLINE +
			SPACE6 + DESCRIPTION + COLON + SPACE1 + "Created" + NLINE +
			SPACE4 + "Error300" + COLON + NLINE +
			SPACE6 + DESCRIPTION + COLON + SPACE1 + "Multiple Choices" + NLINE +
			SPACE4 + "Error400" + COLON + NLINE +
			SPACE6 + DESCRIPTION + COLON + SPACE1 + "Bad Request" + NLINE +
			SPACE4 + "Error401" + COLON + NLINE +
			SPACE6 + DESCRIPTION + COLON + SPACE1 + "Unauthorized" + NLINE +
			SPACE4 + "Error404" + COLON + NLINE +
			SPACE6 + DESCRIPTION + COLON + SPACE1 +"Not found" + NLINE +
			SPACE4 + "Error500" + COLON + NLINE +
			SPACE6 + DESCRIPTION + COLON + SPACE1 +"Internal Server Error" + NLINE;
	}
	
	/**
	 * Declares an apiKey scheme read from the Authorization header, at column 2 under components.
	 */
	public static String getSecurityScheme() {
		return SPACE2 + "securitySchemes" + COLON +NLINE +
				SPACE4 + APIKEYAUTH + COLON + NLINE +
				SPACE6 + TYPE + COLON + SPACE1+ "apiKey" + NLINE +
				SPACE6 + IN + COLON + SPACE1 + "header" + NLINE +
				SPACE6 + NAME + COLON + SPACE1 + "Authorization" + NLINE +
				SPACE6 + DESCRIPTION + COLON + SPACE1 + "use as SKLMAuth userAuthId=authIdValue" +NLINE;
	}
	
	/**
	 * Document-wide requirement at column 0, applying the scheme to each operation that does not
	 * set its own.
	 */
	public static String getSecurity() {
		return "security:" + NLINE +
				SPACE2 + HYPHEN + SPACE1 + APIKEYAUTH + COLON + SPACE1 +"[]" +NLINE;
	}

	/**
	 * Path key at column 2 under paths:, e.g. '/keys' yields '  /keys:'.
	 */
	public static String getFormatPath(String key) {
		return SPACE2 + key + COLON + NLINE;
	}
	public static String getCompAndSchema() {
		return "components:" +NLINE +
			SPACE2 + "schemas:" + NLINE;
	}	
	
	/**
	 * Ends with a bare paths: key, so the next fragment written must be a path entry from
	 * getFormatPath.
	 */
	public static String generateUpperBody() {
		return "openapi: 3.0.0" +NLINE +
			"info:" + NLINE + 
			SPACE2 + "title: IBM Security Guardium Key Lifecycle Manager" + NLINE +
			SPACE2 + "description: Swagger for IBM Security Guardium Key Lifecycle Manager RESTful resources" + NLINE +
			SPACE2 + VERSION + COLON + SPACE1 + VERSIONNUM + NLINE +
			PATHS + COLON +NLINE;
	}

	/**
	 * Property whose value is a reference to another named schema, at the same column 8 as
	 * getSchemaBody properties.
	 */
	public static String getJSONCompRef(String parent, String id) {
         return SPACE8 + parent + COLON + NLINE +
                 SPACE10 + REF + COLON + SPACE1 + "'" +COMPONENTSCHEMA + id + "'" + NLINE;
 }

 public static String getJSONCompSingleParent(String parent,  String child, String type, Boolean required, String description, String tempId) {
	 return getJSONCompRef(parent, tempId);
}

 	/**
 	 * Column-8 list dash with no value; text written after it on the same line, such as a
 	 * non-consecutive getJSONSchemaBody pair, becomes the first key of the list item.
 	 */
 	public static String getJSONExampleTemplate() {
 		return SPACE8+HYPHEN+SPACE1;
 	}
 
	/**
	 * 'consecutive', matched case-insensitively, indents the pair to column 10 so it continues the
	 * current list item; any other value adds no indent. paramPosition must be non-null.
	 */
	public static String getJSONSchemaBody(String value,String type, Boolean required, String paramPosition) {
		String space = "";
		if( paramPosition.equalsIgnoreCase("consecutive") ) {
			space = SPACE10;
		}
		return space+value+COLON+SPACE1+type+NLINE;
	}
	
	/**
	 * The items reference drops the first three characters of defId, e.g. 'xyzKey' refers to
	 * '#/components/schemas/Key'; a defId shorter than three characters throws
	 * StringIndexOutOfBoundsException. The trailing example: key is left open for entries that
	 * follow.
	 */
	public static String getArraySchema(String defId) {
		String def1 = defId.substring(3);
		return SPACE4+defId+COLON+NLINE + 
				SPACE6+TYPE+COLON+SPACE1+ARRAY+NLINE +
				SPACE6+ITEMS+COLON+NLINE+
				SPACE8+TYPE+COLON+SPACE1+OBJECT+NLINE+
				SPACE8+REF+COLON+SPACE1+"'"+COMPONENTSCHEMA+def1+"'"+NLINE +
				SPACE6+EXAMPLE+COLON+NLINE;
	}
	
 	/**
 	 * Uses null as the not-started marker; an empty list gives only '      required:\n', while
 	 * ['a','b'] adds '        - a' and '        - b'. requiredList must be non-null.
 	 */
 	public static String getRequiredList(List<String> requiredList) {
 		String list = null;
		String commonPart = SPACE8+HYPHEN+SPACE1;
		for( Iterator<String> requiredParams = requiredList.iterator(); requiredParams.hasNext(); ) {
			list = list == null? commonPart + requiredParams.next() + NLINE: list + commonPart + requiredParams.next() + NLINE;
		}

    	if (list == null) return "      required:\n";
		return "      required:\n" + list;
     }	

 	/**
 	 * Tag list for one operation, with the key at column 6 and its single dash entry at 8.
 	 */
 	public static String getTag(String tag) {
 		return SPACE6+"tags:\n"+SPACE8+HYPHEN+SPACE1+ tag + NLINE;
 	}
	
 	/**
 	 * Document-level tag list: "tags:" at column 0, each "- name:" entry at 2.
 	 */
 	public static String getUniversalTags(List<String> tags) {
 		// Appends one '  - name: tag' line per entry; an empty list yields just 'tags:\n'.
 		String tagNames = "";
 		String indent = SPACE2+"- name:";
 		for( String tag: tags ) {
 			String attach = indent + SPACE1 + tag +NLINE;
 			tagNames = tagNames + attach;
 		}
    	return "tags:\n" + tagNames;
 	}
    
}
