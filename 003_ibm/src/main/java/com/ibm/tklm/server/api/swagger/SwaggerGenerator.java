/*
 * Builds a Swagger YAML description of the REST resources by reflecting over JAX-RS annotated
 * resource classes and their Swagger* annotations, then writes one localized copy per language.
 * getYaml scans each class with analyzeClass; each annotated HTTP method goes through
 * generateBodyAndDefinitions, which appends its path section to a per-path map and its
 * request-body schemas to a shared definitions list. getCompleteYaml then orders the paths by tag
 * and appends the definitions after the components header. main adds fixed header text, then for
 * each language swaps the description and tag keys in the text for values from that language's
 * properties file and writes the result.
 */
package com.ibm.tklm.server.api.swagger;

import static com.ibm.tklm.common.util.SwaggerUtil.*;

import com.ibm.tklm.common.annotations.SwaggerDescription;
import com.ibm.tklm.common.annotations.SwaggerJSON;
import com.ibm.tklm.common.annotations.SwaggerJSONArray;
import com.ibm.tklm.common.annotations.SwaggerObject;
import com.ibm.tklm.common.annotations.SwaggerParam;
import com.ibm.tklm.common.annotations.SwaggerParamArray;
import com.ibm.tklm.common.annotations.SwaggerQueryParam;
import com.ibm.tklm.common.annotations.SwaggerQueryParamsArray;
import com.ibm.tklm.common.util.SwaggerUtil;
import com.ibm.tklm.server.api.rest.resources.AgentResource;
import com.ibm.tklm.server.api.rest.resources.AgentStatusResource;
import com.ibm.tklm.server.api.rest.resources.BackupInfoResource;
import com.ibm.tklm.server.api.rest.resources.BackupResource;
import com.ibm.tklm.server.api.rest.resources.BackupRestoreResource;
import com.ibm.tklm.server.api.rest.resources.CKLMCountResource;
import com.ibm.tklm.server.api.rest.resources.CertificateAttributeResource;
import com.ibm.tklm.server.api.rest.resources.CertificateDefaultRolloverResource;
import com.ibm.tklm.server.api.rest.resources.CertificateResource;
import com.ibm.tklm.server.api.rest.resources.ClientObjectResource;
import com.ibm.tklm.server.api.rest.resources.ClientResource;
import com.ibm.tklm.server.api.rest.resources.ConfigurationResource;
import com.ibm.tklm.server.api.rest.resources.ConflictResolutionResource;
import com.ibm.tklm.server.api.rest.resources.DeviceGroupAttributeResource;
import com.ibm.tklm.server.api.rest.resources.DeviceGroupBaseResource;
import com.ibm.tklm.server.api.rest.resources.DeviceGroupResource;
import com.ibm.tklm.server.api.rest.resources.DeviceResource;
import com.ibm.tklm.server.api.rest.resources.DeviceTypeKeyResource;
import com.ibm.tklm.server.api.rest.resources.DeviceTypesResource;
import com.ibm.tklm.server.api.rest.resources.ExportResource;
import com.ibm.tklm.server.api.rest.resources.FileTransferOperationsResource;
import com.ibm.tklm.server.api.rest.resources.GroupResource;
import com.ibm.tklm.server.api.rest.resources.ImportResource;
import com.ibm.tklm.server.api.rest.resources.KMIPTemplateResource;
import com.ibm.tklm.server.api.rest.resources.KerberosConfigResource;
import com.ibm.tklm.server.api.rest.resources.KeyAttributeResource;
import com.ibm.tklm.server.api.rest.resources.KeyGroupDefaultRolloverResource;
import com.ibm.tklm.server.api.rest.resources.KeyGroupEntryResource;
import com.ibm.tklm.server.api.rest.resources.KeyResource;
import com.ibm.tklm.server.api.rest.resources.KeyServerStatusResource;
import com.ibm.tklm.server.api.rest.resources.MachineDeviceResource;
import com.ibm.tklm.server.api.rest.resources.MachineIdentityResource;
import com.ibm.tklm.server.api.rest.resources.MasterKeyResource;
import com.ibm.tklm.server.api.rest.resources.MasterKeyTransmitterResource;
import com.ibm.tklm.server.api.rest.resources.NodeConfigResource;
import com.ibm.tklm.server.api.rest.resources.NodeResource;
import com.ibm.tklm.server.api.rest.resources.PasswordChangeResource;
import com.ibm.tklm.server.api.rest.resources.PendingClientCertResource;
import com.ibm.tklm.server.api.rest.resources.PendingDeviceResource;
import com.ibm.tklm.server.api.rest.resources.PendingMachineDeviceResource;
import com.ibm.tklm.server.api.rest.resources.ReplicationConfigResource;
import com.ibm.tklm.server.api.rest.resources.ReplicationResource;
import com.ibm.tklm.server.api.rest.resources.SKLMDB2ArchiveTablesResource;
import com.ibm.tklm.server.api.rest.resources.SecretDataResource;
import com.ibm.tklm.server.api.rest.resources.ServedDataResource;
import com.ibm.tklm.server.api.rest.resources.ServerManagementResource;
import com.ibm.tklm.server.api.rest.resources.StartStopAgentResource;
import com.ibm.tklm.server.api.rest.resources.SystemDetailsResource;
import com.ibm.tklm.server.api.rest.resources.TrustStoreCertificateResource;
import com.ibm.tklm.server.api.rest.resources.UserPasswordResource;
import com.ibm.tklm.server.api.rest.resources.VersionInfoResource;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Holds no mutable instance state; the maps and lists that collect output are created in getYaml
 * and passed down through every helper call.
 */
public class SwaggerGenerator {

	/**
	 * The login and logout endpoints are written from these constants by getLoginLogoutUpper and
	 * getLoginLogoutComp rather than by scanning a resource class; the POST and DELETE strings are
	 * the lowercase method names given to getMethod.
	 */
	private final String LOGINPATH = "/SKLM/rest/v1/ckms/login";
	private final String LOGINID = "login";
	private final String POST = "post";
	private final String DELETE = "delete";
	private final String LOGOUTPATH = "/SKLM/rest/v1/ckms/logout";
	private final String LOGOUTID = "logout";

	/**
	 * This function will return the http method of the input method
	 * 
	 * @param method
	 * @return
	 */
	private String getNameOfThehttpMethod(Method method) {
		// Checks POST, PUT, DELETE, then GET, so a method carrying several of these annotations is
		// reported under the first one found; null makes analyzeClass skip the method.
		if (method.getAnnotation(POST.class) != null) {
			return "post";
		} else if (method.getAnnotation(PUT.class) != null) {
			return "put";
		} else if (method.getAnnotation(DELETE.class) != null) {
			return "delete";
		} else if (method.getAnnotation(GET.class) != null) {
			return "get";
		}
		return null;
	}

	/**
	 * This function will return the value present in @Path annotation
	 * 
	 * @param method
	 * @return
	 */
	private String checkMethodHasPathAnnotation(Method method) {
		// The returned value is appended after the class-level path, separated by a slash, in
		// analyzeClass.
		if (method.getAnnotation(Path.class) != null) {
			return method.getAnnotation(Path.class).value();
		}
		return null;
	}

	/**
	 * This applies even when the @Produces is at method level in Resource.class
	 * 
	 * @param method
	 * @return produces value
	 */
	private String[] getMethodProduces(Method method) {
		// With no method-level @Produces the method is documented as producing JSON; analyzeClass
		// uses only the first element of either array.
		String[] retVal = { "application/json" };
		if (method.getAnnotation(Produces.class) != null) {
			return method.getAnnotation(Produces.class).value();
		}
		return retVal;
	}

	/**
	 * fetch summary from property file
	 * 
	 * @param method
	 * @param classname
	 * @return summary from property file
	 */
	private String getSummary(Method method, String classname) {
		SwaggerDescription summary = method
				.getAnnotation(SwaggerDescription.class);

		// The summary is emitted only for methods annotated with @SwaggerDescription, which
		// analyzeClass already requires, so the empty-string branch is not reached from there.
		if (summary != null) {
			// The key has the form SimpleClassName.methodName.summary, for example
			// KeyResource.list.summary; main later replaces such keys in the output with text from
			// the language properties file.
			String restDesc = classname + "." + method.getName() + "."
					+ "summary";
			return SwaggerUtil.getSummary(restDesc);
		}
		return "";
	}

	/**
	 * This function will get all the path parameters outside the method
	 * 
	 * @param method
	 * @return Parameter for path variables
	 */
	private String getPathParamOutsideMethod(Method method) {
		String fullPathParam = "";
		PathParam pathParam = method.getAnnotation(PathParam.class);
		// Covers @PathParam placed on the method itself rather than on an argument; it gets an
		// empty description string.
		if (pathParam != null) {
			fullPathParam = fullPathParam
					+ getPathParamBody(pathParam.value(), "");
		}
		return fullPathParam;
	}

	/**
	 * 
	 * @param method
	 * @param classname
	 * @return
	 */
	private String getQueryParamOutsideMethod(Method method, String classname) {
		String fullPathParam = "";
		QueryParam queryParam = method.getAnnotation(QueryParam.class);
		if (queryParam != null) {
			// Description key follows the Class.method.paramName pattern, and the parameter is
			// always passed "false" for required.
			String paramDesc = classname + "." + method.getName() + "."
					+ queryParam.value();
			fullPathParam = fullPathParam
					+ getQueryParamBody(queryParam.value(), "", paramDesc, "false");
		}
		return fullPathParam;
	}

	/**
	 * This function will get all the path parameters and query parameters if they are
	 * defined as annotations to the method arguments inside method
	 * 
	 * @param method
	 * @return all Parameters in method arguments
	 */
	private String getPathorQueryParam(Method method, String classname) {
		String temp = null;
		// Returns one row per method argument, each holding that argument's annotations; an
		// argument with no annotations gives an empty row.
		Annotation[][] annotations = method.getParameterAnnotations();
		if (annotations != null) {
			temp = "";
			for (Annotation[] annotationRow : annotations) {
				for (Annotation annotationvalue : annotationRow) {
					try {
						// The cast acts as a type test: a @PathParam succeeds here, and anything
						// else throws ClassCastException and falls through to the @QueryParam
						// attempt below.
						String paramDesc = classname + "." + method.getName() + "." + ((PathParam) annotationvalue).value();
						String pathTemp = getPathParamBody(((PathParam) annotationvalue).value(), paramDesc);
						if (pathTemp != null) {
							temp = temp + pathTemp;
						}
					} catch (ClassCastException e) {
						try {
							// Query parameters named isSKLMUI, in any letter case, are left out of
							// the generated documentation; annotations that are neither path nor
							// query parameters are ignored by the inner catch.
							if (!((QueryParam) annotationvalue).value().equalsIgnoreCase("isSKLMUI")) {
								String paramDesc = classname + "." + method.getName() + "." + ((QueryParam) annotationvalue).value();
								String queryTemp = getQueryParamBody(((QueryParam) annotationvalue).value(), "", paramDesc, "false");
								if (queryTemp != null) {
									temp = temp + queryTemp;
								}
							}	
						} catch (ClassCastException e1) {
							// do nothing
						}
					}
				}

			}
		}
		// Extra query parameters declared through @SwaggerQueryParamsArray carry their own type
		// and required flag, unlike the JAX-RS ones above, which get an empty type and "false".
		SwaggerQueryParamsArray arr = method
				.getAnnotation(SwaggerQueryParamsArray.class);
		if (arr != null) {
			SwaggerQueryParam[] queryParams = arr.value();

			for (SwaggerQueryParam param : queryParams) {
				String paramDesc = classname + "." + method.getName() + "." + param.name();
				String queryTemp = getQueryParamBody(param.name(), param.type(), paramDesc, param.required());
				
				if (queryTemp != null) {
					temp = temp + queryTemp;
				}
			}

		}
		// A single @SwaggerQueryParam is handled the same way as each entry of the array form.
		SwaggerQueryParam param = method
				.getAnnotation(SwaggerQueryParam.class);
		if (param != null) {
			String paramDesc = classname + "." + method.getName() + "." + param.name();
			String queryTemp = getQueryParamBody(param.name(), param.type(), paramDesc, param.required());
			

			if (queryTemp != null) {
				temp = temp + queryTemp;
			}
		}
		return temp;
	}

	/**
	 * This function adds the definition of the body inside method to
	 * definitionsPart
	 * 
	 * @param defId
	 * @param swaggerParam
	 * @param definitionsPart
	 * @param requiredList
	 */

	private void getDefinitions(String defId, SwaggerParam swaggerParam,
			List<String> definitionsPart, List<String> requiredList, Method method, String classname) {
		// Opens the schema named defId and writes one property, but does not append the required
		// list; getRequestBody then calls generateJSONdefinition, which appends
		// getRequiredList(requiredList) and so closes this schema.
		String definitions = getSchema(defId);
		String paramDesc = classname + "." + method.getName() + "." + swaggerParam.name();
		String temp = getSchemaBody(swaggerParam.name(), swaggerParam.type(),
				swaggerParam.required(), paramDesc);
		definitions = definitions + temp;
		if (swaggerParam.required())
			requiredList.add(swaggerParam.name());

		definitionsPart.add(definitions);

	}

	/**
	 * This function adds the definition of the body inside method to
	 * definitionsPart
	 * 
	 * @param defId
	 * @param sparams
	 * @param definitionsPart
	 * @param requiredList
	 */

	private void getDefinitions(String defId, SwaggerParam[] sparams,
			List<String> definitionsPart, List<String> requiredList, Method method, String classname) {
		// Same as the single-parameter form, except that every SwaggerParam in the array becomes a
		// property of one schema and each required one is added to requiredList in declaration
		// order.
		String definitions = getSchema(defId);
		String temp = "";
		for (SwaggerParam sparam : sparams) {
			if (sparam.required())
				requiredList.add(sparam.name());
			String paramDesc = classname + "." + method.getName() + "." + sparam.name();
			temp = temp
					+ getSchemaBody(sparam.name(), sparam.type(),
							sparam.required(), paramDesc);

		}

		definitions = definitions + temp;
		definitionsPart.add(definitions);

	}

	/**
	 * This function generates JSON parameters under the body, as defined as
	 * annotations to the method, and adds them to definitionsPart
	 * 
	 * @param method
	 * @param id
	 * @param classname
	 */

	private void generateJSONdefinition(Method method, String id,
			Boolean isDefWithIdReq, List<String> definitionsPart,
			List<String> requiredList, String classname) {
		// Both annotations may be present, and each then adds its own entry to definitionsPart;
		// every branch ends by emitting getRequiredList(requiredList), which also closes a schema
		// opened earlier by getDefinitions.
		SwaggerJSONArray parent = method
				.getAnnotation(SwaggerJSONArray.class);
		SwaggerJSON oneParent = method.getAnnotation(SwaggerJSON.class);
		if (oneParent != null) {
			// Derives the nested schema id from the first five characters of id, so id must be at
			// least five characters long; for id "keylistget" and parent "info" this gives
			// "keyliinfo".
			String tempId = id.substring(0, 5) + oneParent.parent();
			String paramDesc = classname + "." + method.getName() + "." + oneParent.child();
			String temp = getJSONCompSingleParent(oneParent.parent(),
					oneParent.child(), oneParent.type(), oneParent.required(), paramDesc,
					tempId);

			if (oneParent.required())
				requiredList.add(oneParent.child());
			// When true the entry starts its own schema named id; when false it continues the
			// schema getDefinitions already opened, then opens a second schema tempId for the
			// child property with its own required list.
			if (isDefWithIdReq) {
				definitionsPart.add(getSchema(id) + temp
						+ getRequiredList(requiredList));
			} else {
				List<String> childRequiredList = new ArrayList<>();
				if (oneParent.required()) {
					childRequiredList.add(oneParent.child());
				}
				definitionsPart.add(temp + getRequiredList(requiredList)
						+ getSchema(tempId)
						+ getSchemaBody(oneParent.child(), oneParent.type(),
								oneParent.required(), paramDesc)
						+ getRequiredList(childRequiredList));
			}

		}
		if (parent != null) {
			String temp = "";
			String defHead = "";
			String defBody = "";
			// Groups children by parent name, joining each parent's children with commas and the
			// fields of each child with colons, to be split apart again below.
			HashMap<String, String> parentChildJSON = new HashMap<String, String>();
			SwaggerJSON[] childs = parent.value();
			for (SwaggerJSON child : childs) {
				String paramDesc = classname + "." + method.getName() + "." + child.child();
				// Example: children x (string, required) and y (integer, optional) under parent a
				// give "x:string:true:Cls.m.x,y:integer:false:Cls.m.y". Names, types and
				// description keys must not contain ',' or ':', or the split below misaligns the
				// fields.
				String childValueSepWithColon = child.child() + ":"
						+ child.type() + ":" + child.required() + ":"
						+ paramDesc;
				if (parentChildJSON.containsKey(child.parent()))
					parentChildJSON.put(
							child.parent(),
							parentChildJSON.get(child.parent()) + ","
									+ childValueSepWithColon);
				else
					parentChildJSON.put(child.parent(), childValueSepWithColon);
			}
			// Parents are visited in HashMap order, not annotation order, so the order of nested
			// schemas in the output follows the map's iteration.
			Set<String> keys = parentChildJSON.keySet();
			for (String key : keys) {
				String tempChild = parentChildJSON.get(key);
				String[] getIndividualChild = tempChild.split(",");
				// Each parent gets a reference in the outer schema (temp) and its own schema named
				// id plus the parent name, for example "keylistget" plus "a" gives "keylistgeta".
				String idTemp = id + key;
				temp = temp + getJSONCompRef(key, idTemp);
				defHead = defHead + getSchema(idTemp);
				defBody = "";
				List<String> childRequiredList = new ArrayList<>();
				for (String childWithColonSep : getIndividualChild) {
					String[] sepChild = childWithColonSep.split(":");
					// Only the exact text "true" marks a child as required, matching how the
					// boolean was packed with string concatenation above.
					if (getBool(sepChild[2]))
						childRequiredList.add(sepChild[0]);
					defBody = defBody
							+ getSchemaBody(sepChild[0], sepChild[1],
									getBool(sepChild[2]), sepChild[3]);
				}
				defHead = defHead + defBody + getRequiredList(childRequiredList);

			}
			// The outer references and required list come first, then all the per-parent schemas
			// collected in defHead.
			if (isDefWithIdReq) {
				definitionsPart.add(getSchema(id) + temp
						+ getRequiredList(requiredList) + defHead);
			} else {
				definitionsPart.add(temp + getRequiredList(requiredList)
						+ defHead);
			}
		}
		// With neither annotation the entry is only the required list, which still closes any
		// schema getDefinitions opened for the same method.
		if (oneParent == null && parent == null) {
			String requiredParamList = getRequiredList(requiredList);
			definitionsPart.add(requiredParamList);
		}

	}

	/**
	 * Returns true only for the exact lowercase text "true"; any other value, including "TRUE",
	 * gives false.
	 */
	private Boolean getBool(String childReq) {
		if (childReq.equals("true"))
			return true;
		return false;
	}

	/**
	 * This function returns the body if the method contains @schema defined
	 * under request body
	 * 
	 * @param method
	 * @param id
	 * @param definitionsPart
	 * @param requiredList
	 * @param consumes
	 * @param classname
	 * @return body if @schema defined All the possibilities of JSON annotation
	 *         will be taken into consideration like SwaggerJSONArray,
	 *         SwaggerJSON, SwaggerParamArray, SwaggerObject
	 */
	private String generateJSONdefinitonAndReturnID(Method method, String id,
			List<String> definitionsPart, List<String> requiredList,
			String consumes, String classname) {
		// Chooses which builder to use and returns the request-body reference for id, or null when
		// the method has none of the four body annotations.
		SwaggerJSONArray parent = method
				.getAnnotation(SwaggerJSONArray.class);
		SwaggerJSON oneParent = method.getAnnotation(SwaggerJSON.class);
		SwaggerObject json = method.getAnnotation(SwaggerObject.class);
		SwaggerParamArray parentjson = method
				.getAnnotation(SwaggerParamArray.class);
		// SwaggerObject or SwaggerParamArray alone leads to the array builder; if SwaggerJSON or
		// SwaggerJSONArray is present, the JSON builder is used even when the others are also
		// present.
		if (parent == null && oneParent == null) {
			if (json == null && parentjson == null)
				return null;
			generateArrayJSONdefinition(method, id, true, definitionsPart,
					classname);
			return getBodyDef(id, consumes);

		} else {

			// Passes true so the JSON builder opens the schema named id itself, since no
			// getDefinitions call has done so for this method.
			generateJSONdefinition(method, id, true, definitionsPart,
					requiredList, classname);
			return getBodyDef(id, consumes);
		}

	}

	/**
	 * This function handles array JSON annotation
	 * 
	 * @param method
	 * @param id
	 * @param isDefWithIdReq
	 * @param definitionsPart
	 * @param classname
	 */
	private void generateArrayJSONdefinition(Method method, String id,
			Boolean isDefWithIdReq, List<String> definitionsPart,
			String classname) {

		// requiredList here is local, so only the SwaggerParamArray objects' required names reach
		// the emitted list, gathered across all objects into one list.
		SwaggerParamArray jsonArray = method
				.getAnnotation(SwaggerParamArray.class);
		List<String> requiredList = new ArrayList<>();
		String finalRequestBody = null;
		String requestBody = null;
		String schemaProperties = null;
		if (jsonArray != null) {
			SwaggerObject[] jsonObjects = jsonArray.value();

			for (SwaggerObject childr : jsonObjects) {
				// Reset for each object so every SwaggerObject yields its own example block, while
				// schemaProperties keeps growing across objects.
				String exampleProperties = null;
				requestBody = null;
				for (SwaggerParam obj : childr.value()) {
					if (obj.required())
						requiredList.add(obj.name());
					// The first property of each example object is marked "initial" and later ones
					// "consecutive"; each object's example is built separately, while schemaProperties
					// collects the properties of all objects into one item schema.
					exampleProperties = exampleProperties != null ? exampleProperties
							+ getJSONSchemaBody(obj.name(), obj.type(),
									obj.required(), "consecutive")
							: getJSONSchemaBody(obj.name(), obj.type(),
									obj.required(), "initial");
					String paramDesc = classname + "." + method.getName() + "." + obj.name();
					schemaProperties = schemaProperties != null ? schemaProperties 
							+ getSchemaBody(obj.name(), obj.type(),
									obj.required(), paramDesc)
							: getSchemaBody(obj.name(), obj.type(),
									obj.required(), paramDesc);
				}
				// Each example is the template text followed by that object's properties; the
				// examples of all objects are concatenated in annotation order.
				requestBody = getJSONExampleTemplate() + exampleProperties;
				finalRequestBody = finalRequestBody != null ? finalRequestBody
						+ requestBody : requestBody;

			}

			String requiredParamsList = getRequiredList(requiredList);
			// The item schema id drops the first three characters of id, the path prefix added in
			// generateBodyAndDefinitions; for "keylistget" it is "listget".
			String bodySchema = getSchema(id.substring(3)) + schemaProperties;
			definitionsPart.add(getArraySchema(id) + finalRequestBody
					+ bodySchema + requiredParamsList);

		}

	}

	/**
	 * This returns the complete body of a method after checking for
	 * SwaggerParam annotations and SwaggerObject annotations
	 * 
	 * @param method
	 * @param definitionsPart
	 * @param defId
	 * @param classname
	 * @return
	 */

	private String getRequestBody(Method method,
			List<String> definitionsPart, String defId, String classname) {
		// flag records whether getDefinitions already opened a schema for defId, which decides
		// whether the later JSON builder must open one itself.
		int flag = 0;
		String body = null;
		String consumes = null;
		List<String> requiredList = new ArrayList<>();
		if (method.getAnnotation(Consumes.class) != null) {
			String[] consumesArray = method.getAnnotation(Consumes.class)
					.value();
			// Only the first @Consumes media type is used for the request-body reference; JSON is
			// the default when the annotation is absent.
			consumes = consumesArray[0];
		} else {
			consumes = "application/json";
		}
		SwaggerObject swaggerObj = method
				.getAnnotation(SwaggerObject.class);
		// @SwaggerObject takes precedence over @SwaggerParam; when both are present the single
		// parameter is not documented.
		if (swaggerObj != null) {
			flag = 1;
			SwaggerParam[] Sparams = swaggerObj.value();
			body = getBodyDef(defId, consumes);
			getDefinitions(defId, Sparams, definitionsPart, requiredList, method, classname);
		} else if (method.getAnnotation(SwaggerParam.class) != null) {
			SwaggerParam swaggerParam = method
					.getAnnotation(SwaggerParam.class);
			if (swaggerParam != null) {
				flag = 1;
				body = getBodyDef(defId, consumes);
				getDefinitions(defId, swaggerParam, definitionsPart,
						requiredList, method, classname);
			}
		}
		// After a flat schema the JSON builder is called with false so it adds to that schema
		// rather than starting a new one with the same id.
		if (flag == 1)
			generateJSONdefinition(method, defId, false, definitionsPart,
					requiredList, classname);
		else{
			body = generateJSONdefinitonAndReturnID(method, defId,
					definitionsPart, requiredList, consumes, classname);
			if(body == null && requiredList.size() > 0){
				String requiredParamList = getRequiredList(requiredList);
				definitionsPart.add(requiredParamList);
			}
		}

		return body;

	}

	/**
	 * This function builds the upper part of each path say http
	 * method,summary,params and request-body and stores it in upperBodyHM
	 * 
	 * @param method
	 * @param fullPath
	 * @param httpMethod
	 * @param upperBodyHM
	 * @param definitionsPart
	 * @param producesVal
	 * @param classname
	 */
	private void generateBodyAndDefinitions(Method method, String fullPath,
			String httpMethod, HashMap<String, String> upperBodyHM,
			List<String> definitionsPart, String producesVal, String classname,
			HashMap<String, String> tagsOrdering) {
		// The definition id joins the first three characters of the fifth path segment, the Java
		// method name and the HTTP method. For "/SKLM/rest/v1/keys", method list and get, the
		// segments are "", "SKLM", "rest", "v1", "keys", giving "keylistget"; the path must have
		// that segment with at least three characters.
		String[] pathArray = fullPath.split("/");
		String defId = (pathArray[4].substring(0, 3)) + method.getName()
				+ httpMethod;
		String upperBody = "";
		upperBody += getMethod(httpMethod);
		upperBody += getSummary(method, classname);
		SwaggerDescription desc = method
				.getAnnotation(SwaggerDescription.class);
		// desc is non-null here because analyzeClass only passes methods carrying
		// @SwaggerDescription.
		upperBody += getTag(desc.tag());
		// A path's tag is taken from the first method seen for it, and getCompleteYaml sorts paths
		// by this lowercased value.
		if (!tagsOrdering.containsKey(fullPath))
			tagsOrdering.put(fullPath, desc.tag().toLowerCase());
		// The fragments are appended in the order the path entry is expected to have: HTTP method,
		// summary, tag, auth header, parameters, request body and response.
		upperBody += getAuthHeader();
		upperBody += getParameter();
		upperBody += getAcceptLanguage();
		upperBody += getPathParamOutsideMethod(method);
		upperBody += getQueryParamOutsideMethod(method, classname);
		if (getPathorQueryParam(method, classname) != null)
			upperBody += getPathorQueryParam(method, classname);
		String temp = getRequestBody(method, definitionsPart, defId, classname);
		if (temp != null)
			upperBody += temp;
		upperBody += getResponseBody(producesVal, method);
		// Several HTTP methods on the same full path are concatenated under one path key, so
		// getCompleteYaml emits the path line once followed by every method block.
		if (upperBodyHM.containsKey(fullPath)) {
			String tempValue = upperBodyHM.get(fullPath);
			tempValue = tempValue + upperBody;
			upperBodyHM.put(fullPath, tempValue);
		} else {
			upperBodyHM.put(fullPath, upperBody);
		}
	}

	/**
	 * This function will automatically call all the path within the class and
	 * generate the upper part of each path say path,http method,summary,params
	 * and request-body and definitions in it
	 * 
	 * @param className
	 * @param pathClass
	 * @param upperBodyHM
	 * @param definitionsPart
	 * @param tagsOrdering
	 */

	private void analyzeClass(Class<?> className, String pathClass,
			HashMap<String, String> upperBodyHM, List<String> definitionsPart,
			HashMap<String, String> tagsOrdering) {
		String fullPath = null;
		// The simple class name is the prefix of every description key built for its methods.
		String classname = className.getSimpleName();
		Method[] methods = className.getDeclaredMethods();
		if (methods != null) {
			for (Method method : methods) {
				// Only check the methods that have an http method and @SwaggerDescription
				String httpMethod = getNameOfThehttpMethod(method);
				// Methods without an HTTP annotation or without @SwaggerDescription are left out
				// of the output.
				if (httpMethod != null
						&& method
								.getAnnotation(SwaggerDescription.class) != null) {
					String getPath = checkMethodHasPathAnnotation(method);
					String[] produces = getMethodProduces(method);
					String producesVal = produces[0];
					// With no method-level @Path the class path alone is used, so every such
					// method of the class shares one path entry.
					if (getPath == null) {
						fullPath = "/" + pathClass;
					} else {
						fullPath = "/" + pathClass + "/" + getPath;
					}
					// Every documented path is given the fixed "/SKLM/rest" prefix, which the
					// segment index in generateBodyAndDefinitions depends on.
					generateBodyAndDefinitions(method, "/SKLM/rest" + fullPath,
							httpMethod, upperBodyHM, definitionsPart,
							producesVal, classname, tagsOrdering);

				}
			}
		}
	}

	/**
	 * This function returns the entire swagger yaml string
	 * 
	 * @param classes
	 * @param tags
	 * @return the entire swagger yaml file in string format
	 */

	private String getYaml(List<Class<?>> classes, List<String> tags) {
		// These three collectors are shared by every analyzeClass call and read together in
		// getCompleteYaml.
		HashMap<String, String> upperBodyHM = new HashMap<String, String>();
		HashMap<String, String> tagsOrdering = new HashMap<String, String>();
		List<String> definitionsPart = new ArrayList<String>();
		for (int i = 0; i < classes.size(); i++) {
			// A class without a class-level @Path makes getAnnotation return null, and the
			// resulting NullPointerException skips that class; the catch covers the whole
			// analyzeClass call, so such an exception anywhere in a class ends that class while
			// keeping what it already added.
			try {
				analyzeClass(classes.get(i), classes.get(i)
						.getAnnotation(Path.class).value(), upperBodyHM,
						definitionsPart, tagsOrdering);
			} catch (NullPointerException e) {
				continue;
			}
		}
		// The login and logout paths come before the scanned paths, and their schemas are appended
		// after the collected definitions, following the components header emitted by
		// getCompleteYaml.
		return getLoginLogoutUpper()
				+ getCompleteYaml(upperBodyHM, definitionsPart, tagsOrdering)
				+ getLoginLogoutComp() 
				+ getComponentResponse()
				+ getSecurityScheme()
				+ getUniversalTags(tags)
				+ getSecurity();
	}

	/**
	 * This function fetches the code for fixed login and logout annotation
	 * 
	 * @return partial yaml for login and logout in String format
	 */
	private String getLoginLogoutUpper() {
		// Both endpoints use "tag.login" as their tag key and take summary keys from the login and
		// logout resources, all of which main replaces with localized text.
		return getFormatPath(LOGINPATH)
				+ getMethod(POST)
				+ SwaggerUtil.getSummary("CKMSLoginResource.login.summary")
				+ getTag("tag.login")
				+ getParameter()
				+ getAcceptLanguage()
				+ getBodyDef(LOGINID, "application/json")
				+ get200Body("application/json")
				+ getGeneralBody()

				+ getFormatPath(LOGOUTPATH)
				+ getMethod(DELETE)
				+ SwaggerUtil.getSummary("CKMSLogoffResource.logout.summary")
				+ getTag("tag.login")
				+ getParameter()
				+ getAcceptLanguage()
				+ getBodyDef(LOGOUTID, "application/json")
				+ get200Body("application/json")
				+ getGeneralBody();

	}

	/**
	 * This function fetches the code for fixed login and logout annotation
	 * under components
	 * 
	 * @return partial yaml for login and logout for components in String format
	 */

	private String getLoginLogoutComp() {
		List<String> requiredListForLogin = new ArrayList<>();
		requiredListForLogin.add("userid");
		requiredListForLogin.add("password");
		List<String> requiredListForLogout = new ArrayList<>();
		requiredListForLogout.add("userAuthId");

		// The login schema requires userid and password and the logout schema requires userAuthId;
		// the description keys follow the same Class.method.field pattern as the scanned methods.
		return getSchema(LOGINID) + getSchemaBody("userid", "string", true, "CKMSLoginResource.login.userid") + getSchemaBody(
				"password", "string", true, "CKMSLoginResource.login.password")
				+ getRequiredList(requiredListForLogin)

				+ getSchema(LOGOUTID) + getSchemaBody("userAuthId", "string",
						true,
						"CKMSLogoffResource.logout.userAuthId")
				+ getRequiredList(requiredListForLogout);

	}

	/**
	 * This function will sort the UpperBodyHM based on the tag names and append
	 * them along with definition for the definitionsPart List
	 * 
	 * @param upperBodyHM
	 * @param definitionsPart
	 * @param tagsOrdering
	 * @return partial yaml with upperbody of each path/method and definitions in
	 *         the string format
	 */
	private String getCompleteYaml(HashMap<String, String> upperBodyHM,
			List<String> definitionsPart, HashMap<String, String> tagsOrdering) {
		String yaml = "";
		// Paths are emitted only when at least one method was documented; the components header
		// and definitions are appended either way.
		if (upperBodyHM.size() != 0) {
			// Orders paths by lowercased tag, then by path text to break ties; the LinkedHashMap
			// keeps that sorted order, and the merge function keeps the first value if a key
			// repeats.
			LinkedHashMap<String, String> resultSet = tagsOrdering
					.entrySet()
					.stream()
					.sorted(Map.Entry.<String, String> comparingByValue()
							.thenComparing(Map.Entry.<String, String> comparingByKey()))
					.collect(
							Collectors.toMap(Map.Entry::getKey,
									Map.Entry::getValue, (oldValue, newValue) -> oldValue, LinkedHashMap::new));
			// Each path line is written once, followed by all HTTP method blocks gathered for it
			// in upperBodyHM.
			for (Map.Entry<String, String> entry : resultSet
					.entrySet()) {
				yaml = yaml
						+ getFormatPath(entry.getKey())
						+ upperBodyHM.get(entry.getKey());
			}
		}
		// Definitions are appended in the order methods were analyzed, after the components
		// header.
		yaml = yaml + getCompAndSchema();
		for (int i = 0; i < definitionsPart.size(); i++) {
			yaml = yaml + definitionsPart.get(i);
		}
		return yaml;

	}
	
	private static String uescape(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 6);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < 128 && ch != '"')
				sb.append(ch);
			else if (ch == '"')
				sb.append("\\\"");
			else
				sb.append(String.format("\\u%04X", (int) ch));
		}
		return sb.toString();
	}

	
	/**
	 * This is the entry point of this Swagger Generator class
	 * 
	 * @param args
	 */

	public static void main(String[] args) {
		// Exactly two arguments are required: the output location and the root folder of the
		// per-language description properties; anything else prints usage and exits.
		if (args.length != 2){
			printUsageAndExit();
		}
		SwaggerGenerator swagGen = new SwaggerGenerator();
		// Only classes in this list are scanned; a resource class must be added here to appear in
		// the output.
		List<Class<?>> classes = new ArrayList<>();
		classes.add(AgentResource.class);
		classes.add(AgentStatusResource.class);
		classes.add(BackupInfoResource.class);
		classes.add(BackupResource.class);
		classes.add(BackupRestoreResource.class);
		classes.add(CertificateAttributeResource.class);
		classes.add(CertificateDefaultRolloverResource.class);
		classes.add(CertificateResource.class);
		classes.add(CKLMCountResource.class);
		classes.add(ClientResource.class);
		classes.add(ClientObjectResource.class);
		classes.add(ConfigurationResource.class);
		classes.add(ConflictResolutionResource.class);
		classes.add(DeviceGroupAttributeResource.class);
		classes.add(DeviceGroupBaseResource.class);
		classes.add(DeviceGroupResource.class);
		classes.add(DeviceResource.class);
		classes.add(DeviceTypeKeyResource.class);
		classes.add(DeviceTypesResource.class);
		classes.add(ExportResource.class);
		classes.add(GroupResource.class);
		classes.add(ImportResource.class);
		classes.add(KeyGroupDefaultRolloverResource.class);
		classes.add(KeyGroupEntryResource.class);
		classes.add(KeyResource.class);
		classes.add(KeyServerStatusResource.class);
		classes.add(KMIPTemplateResource.class);
		classes.add(MachineDeviceResource.class);
		classes.add(MachineIdentityResource.class);
		classes.add(MasterKeyResource.class);
		classes.add(MasterKeyTransmitterResource.class);
		classes.add(NodeConfigResource.class);
		classes.add(NodeResource.class);
		classes.add(PasswordChangeResource.class);
		classes.add(PendingClientCertResource.class);
		classes.add(PendingDeviceResource.class);
		classes.add(PendingMachineDeviceResource.class);
		classes.add(ReplicationConfigResource.class);
		classes.add(ReplicationResource.class);
		classes.add(SecretDataResource.class);
		classes.add(ServedDataResource.class);
		classes.add(ServerManagementResource.class);
		classes.add(SKLMDB2ArchiveTablesResource.class);
		classes.add(StartStopAgentResource.class);
		classes.add(SystemDetailsResource.class);
		classes.add(TrustStoreCertificateResource.class);
		classes.add(VersionInfoResource.class);
		classes.add(FileTransferOperationsResource.class);
		classes.add(UserPasswordResource.class);
		classes.add(KeyAttributeResource.class);
		classes.add(KerberosConfigResource.class);
		
		// The order of this list is passed to getUniversalTags; the tag names are keys that the
		// language properties replace.
		List<String> tags = Arrays.asList("tag.login", "tag.backupRestore",
				"tag.certificate", "tag.client", "tag.conflictResolution",
				"tag.deviceGroup", "tag.devices", "tag.fileTransfer",
				"tag.keygroup", "tag.keys", "tag.KMIPSecretData",
				"tag.KMIPTemplate", "tag.masterKey", "tag.multiMaster",
				"tag.object", "tag.pendingObject", "tag.replication",
				"tag.servedDataArchival", "tag.serverConfiguration",
				"tag.serverManagement", "tag.truststore", "tag.usermanagement");
		// location is joined directly to "swagger_", so it must end with a path separator to place
		// the files inside a folder.
		String location = args[0];
		String descriptionLoc = args[1];
		// The YAML is built once with its keys in place; each language then substitutes its own
		// values into a copy.
		String finalYaml = generateUpperBody()
				+ swagGen.getYaml(classes, tags);
		// Each language reads its own properties file from a subfolder named by the language code.
		List<String> languages = Arrays.asList("en", "de", "es", "fr", "it", "ja", "ko", "zh_CN", "zh_TW");
		for(String lan : languages){
			try{
				// Example: descriptionLoc "/opt/desc" and lan "de" read
				// "/opt/desc/de/swaggerdescriptioni18n.properties".
				String resname = descriptionLoc + "/" + lan + "/swaggerdescriptioni18n.properties";
			    InputStream input = new FileInputStream(resname);
			    Properties props = new Properties();
			    props.load(input);
			    String finalYaml_lan = finalYaml;
			    // Keys are applied in sorted order so the replacements happen in the same order on
			    // every run.
			    Set<Object> keySet = props.keySet();

				// Now create the sorted set.
	            TreeSet<Object> sortedSet = new TreeSet<Object>(
	                            keySet);

	            // Iterate over sorted set to see sorted property.
	            Iterator<Object> iterator = sortedSet.iterator();
			    while ( iterator.hasNext() ) {
			    	String key = (String) iterator.next();
		            String value = props.getProperty(key).toString();
		            // English values are inserted as they are; values for every other language are
		            // escaped and wrapped in double quotes.
		            if(!lan.equalsIgnoreCase("en"))
		            	value = "\"" + uescape(value) + "\"";
	            	// Tag keys are replaced wherever their text appears, without boundary checks.
	            	if (key.startsWith("tag")) { 
	            		finalYaml_lan = finalYaml_lan.replace(key,value);
	            	} else { 
				    	// ": " is collapsed to a space so the inserted text does not contain a
				    	// YAML key separator.
				    	String value1 = value.replaceAll(": ", " ");
					    // Other keys are replaced only where preceded by a space and followed by a
					    // newline, which avoids replacing a key that appears inside a longer key.
					    finalYaml_lan = finalYaml_lan.replace(" " + key + "\n", " "+ value1 + "\n");
				    }
			    }

				// Produces one file per language, for example swagger_fr.yaml.
				String path = location + "swagger_" + lan + ".yaml";
				FileWriter fw = new FileWriter(path);

				fw.write(finalYaml_lan);
				fw.close();
			}
			catch (Exception e) {
			    System.out.println(e);
			}
		}

	}
	
	/**
	 * Prints the usage text and exits with status 1 before any output is produced.
	 */
	private static void printUsageAndExit(){
		System.out.println("Enter first argument as location to generate swagger.yaml file");
		System.out.println("Swagger2.bat \"C:\\Program Files\\IBM\\WebSphere\\Appserver\" hostname ipaddress 9443 \"C:\\Programs Files\\IBM\\WebSphere\\AppServer\\swagger.yaml\"");
		System.out.println("./Swagger2.sh /opt/IBM/WebSphere/AppServer hostname ipaddress 9443 /opt/IBM/WebSphere/AppServer/swagger.yaml");
		System.exit(1);
	}
}
