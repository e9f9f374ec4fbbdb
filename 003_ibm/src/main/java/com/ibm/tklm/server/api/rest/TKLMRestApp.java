/*
 * Builds the JAX-RS application's class set by listing the compiled classes in the resources
 * package directory, and records which endpoints carry each access annotation along the way.
 * getClasses drives everything. For each accepted resource class it runs five update methods. Each
 * one reads the class-level @Path, walks the class's public methods and adds a "verb-path" key to
 * one of the public static sets. Keys whose method path holds a {template} go to separate
 * parametric sets, with the template replaced by (.*). The sets are filled only as a side effect
 * of getClasses, so they stay empty until it has run.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.annotations.RestrictInContainer;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.websphere.jaxrs.providers.json4j.JSON4JArrayProvider;
import com.ibm.websphere.jaxrs.providers.json4j.JSON4JObjectProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Application;

    public class TKLMRestApp extends Application {  
     
   public static Set<String> readableResources = new HashSet();             
   public static Set<String> delModRestrictedResources = new HashSet();        
   public static Set<String> restrictAdministrationResources = new HashSet();   
   /**
    * Parametric sets hold keys whose method path contained a {template}, with the template
    * replaced by (.*), as in get-/keys/(.*).
    */
   public static Set<String> parametricRestrictAdministrationResources = new HashSet(); 
   
   /**
    * The ForPrimary sets repeat entries from the two restrict-administration sets, but only for
    * classes whose class path contains replication or replicate.
    */
   public static Set<String> restrictAdministrationResourcesForPrimary = new HashSet();   
   public static Set<String> parametricRestrictAdministrationResourcesForPrimary = new HashSet();   
   
   public static Set<String> parametricReadableResources = new HashSet();
   public static Set<String> parametricdelModRestrictedResources = new HashSet(); 	
   
   public static Set<String> restrictedContainerResources = new HashSet();
   public static Set<String> parametricRestrictedContainerResources = new HashSet();
   
   public static Set<String> restrictedDualClusterResources = new HashSet();
   public static Set<String> parametricRestrictedDualClusterResources = new HashSet();
   
   	
   	
	private static final KMSDebug debug = KMSDebug.getDebug(); 
	private static final String CLASS_NAME = TKLMRestApp.class.getName();
	
		public TKLMRestApp() {
			
		}
		
		
		/**
		 * Returns the scanned resource classes plus the two JSON4J providers, filling the static
		 * sets as it goes. The scan needs the package to be a plain directory reachable through
		 * the context class loader. A null resource URL, or a path that is not a directory
		 * (listFiles then returns null), throws inside the try. The error is logged and the
		 * classes gathered so far are still returned. A repeated call adds the same keys again,
		 * which the sets simply absorb.
		 */
		public Set<Class<?>> getClasses() {
			String method_name = "getClasses";
			
			Set<Class<?>> classes = new HashSet<Class<?>>();			



			try {
				
				String packageNameOrg = "com.ibm.tklm.server.api.rest.resources";
				// Class-loader resource names use slashes, so
				// com.ibm.tklm.server.api.rest.resources becomes
				// com/ibm/tklm/server/api/rest/resources.
				String packageName = packageNameOrg.replace('.', '/');
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

				// The URL's file part is then decoded with plus signs first turned into %2B,
				// because URLDecoder would otherwise turn a literal + in the directory path into a
				// space.
				URL packageURL = classLoader.getResource(packageName);

				// resource classes are discovered by listing the package directory
				File folder = new File(URLDecoder.decode(packageURL.getFile().replace("+", "%2B"), "UTF-8"));
				File[] contenuti = folder.listFiles();
				for (File actual : contenuti) {
					String fileName = actual.getName();
			
					// Cuts the name at its last dot, so Foo.class gives Foo. A name with no dot
					// makes substring(0, -1) throw, and the whole scan then ends in the catch
					// block.
					fileName = fileName.substring(0, fileName.lastIndexOf('.'));
	   
					// Class.forName loads and initializes each listed class, so an exception from
					// a static initializer also ends the scan.
					Class clazz =  Class.forName(packageNameOrg+"." + fileName);
					
					// Names containing $ are nested or anonymous classes such as Foo$1. This is a
					// substring test, so any class whose name merely contains GUIBaseResource or
					// APIResource is also skipped and gets no entries in the sets.
					if(clazz.getName().contains("$") || clazz.getName().contains("GUIBaseResource")
							|| clazz.getName().contains("APIResource")){
						continue;
					}
					
					classes.add(clazz);	
					debug.info("server",CLASS_NAME, method_name, "clazz =  " + clazz);
					debug.info("server",CLASS_NAME, method_name, "clazz name=" + clazz.getName());

					// Each update method returns at once for a class without a class-level @Path.
					// The order of the calls does not matter, since each writes only its own sets.
					updateReadableResources(clazz);
					updateDelModRestrictedResourcesList(clazz);
					updateRestrictAdministrationResourcesList(clazz);
					updateRestrictedContainerResources(clazz);
					updateRestrictedDualClusterResources(clazz);
				}				

				
				
			} catch (Exception e) {

				// could not scan the resources package
				debug.error("server",CLASS_NAME, method_name, "Error while loading REST resource classes - ", e);			
				
			}

			
			
			
			debug.info("server",CLASS_NAME, method_name, "readable resources="+readableResources);
			debug.info("server",CLASS_NAME, method_name, "DelModRestricted resources="+delModRestrictedResources);
			debug.info("server",CLASS_NAME, method_name, "parametric readable resources="+parametricReadableResources);
			debug.info("server",CLASS_NAME, method_name, "Restricted container resources="+restrictedContainerResources);
			debug.info("server",CLASS_NAME, method_name, "Parametric Restricted container resources="+parametricRestrictedContainerResources);
			// The providers are added after the try block, so they are returned even when the scan
			// failed.
			classes.add(JSON4JObjectProvider.class);
			classes.add(JSON4JArrayProvider.class);
			
			    return classes;
		}

		/**
		 * Examines the methods from getMethods, so only public ones, inherited ones included. When
		 * a method has several verb annotations the last check wins: DELETE overrides POST, POST
		 * overrides PUT, and PUT overrides GET. Methods with none of the four are ignored.
		 */
		private static void updateReadableResources(Class clazz) {
			Path path = (Path) clazz.getAnnotation(Path.class);
			if (path == null)
				return;
			String resourcePath = path.value();
			debug.info("server",CLASS_NAME, "updateReadableResources", resourcePath);
			Method[] methods = clazz.getMethods();
			for (Method method : methods) {
				String requestMethod = null;
				GET get = method.getAnnotation(GET.class);
				if (get != null) {
					requestMethod = "get";
				}
				PUT put = method.getAnnotation(PUT.class);
				if (put != null) {
					requestMethod = "put";
				}
				POST post = method.getAnnotation(POST.class);
				if (post != null) {
					requestMethod = "post";
				}
				DELETE delete = method.getAnnotation(DELETE.class);
				if (delete != null) {
					requestMethod = "delete";
				}
				if(requestMethod != null) {
					boolean readableFlag = false;
					// A @ReadOnly whose property is WRITE counts as not readable, and any other
					// property value keeps the method readable. A method without @ReadOnly is
					// never added.
					ReadOnly readable = method.getAnnotation(ReadOnly.class); 
					if (readable != null) {
						readableFlag = true;
						if (readable.property().equals(ReadOnly.ReadProperty.WRITE))
							readableFlag = false;
					}
					if(readableFlag) {
						Path methodPath = method.getAnnotation(Path.class);
						String methodResourcePath = resourcePath;
						boolean parametric = false;
						if(methodPath != null) {
							String methodPathValue = methodPath.value();
							// For a template, the part before the first { is kept and (.*)
							// appended when the method path contains a slash anywhere, so
							// members/{id} becomes members/(.*). Otherwise the whole value becomes
							// (.*), so {uuid} under class path /keys yields /keys/(.*). A value
							// like {id}/x has its brace at index 0 and also reduces to (.*).
							if (methodPathValue.contains("{")) {
								if (methodPathValue.indexOf("/") != -1) {
									methodPathValue = methodPathValue.substring(0, methodPathValue.indexOf("{")) + "(.*)";
								} else {
									methodPathValue = "(.*)";
								}
								debug.info("server",CLASS_NAME, "updateReadableResources", "methodPathValue = " + methodPathValue);
								parametric = true;
							}
							// A slash is always inserted between the two parts, so a method path
							// that itself starts with / gives a double slash: /keys plus /list
							// becomes /keys//list.
							methodResourcePath += "/"+methodPathValue;	
						}

						if(parametric) {
							// The verb and the lowercased path are joined by a hyphen, giving for
							// example get-/keys/(.*). A method without a method @Path is keyed by
							// the class path alone, as in get-/keys.
							parametricReadableResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());			
						} else {
							readableResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());

						}
					}
				}
			}
		}// updateReadableResources(Class clazz)
		
		
		
		
		
		
		
		
		private static void updateRestrictedContainerResources(Class clazz) {
			Path path = (Path) clazz.getAnnotation(Path.class);
			if (path == null)
				return;
			String resourcePath = path.value();
			debug.info("server",CLASS_NAME, "updateRestrictedContainerResources", resourcePath);
			Method[] methods = clazz.getMethods();
			for (Method method : methods) {
				String requestMethod = null;
				GET get = method.getAnnotation(GET.class);
				if (get != null) {
					requestMethod = "get";
				}
				PUT put = method.getAnnotation(PUT.class);
				if (put != null) {
					requestMethod = "put";
				}
				POST post = method.getAnnotation(POST.class);
				if (post != null) {
					requestMethod = "post";
				}
				DELETE delete = method.getAnnotation(DELETE.class);
				if (delete != null) {
					requestMethod = "delete";
				}
				if(requestMethod != null) {
					boolean restrictedInContainerFlag = false;
					RestrictInContainer readable = method.getAnnotation(RestrictInContainer.class); 
					if (readable != null) {
						restrictedInContainerFlag = true;
					}
					if(restrictedInContainerFlag) {
						Path methodPath = method.getAnnotation(Path.class);
						String methodResourcePath = resourcePath;
						boolean parametric = false;
						if(methodPath != null) {
							String methodPathValue = methodPath.value();
							if (methodPathValue.contains("{")) {
								if (methodPathValue.indexOf("/") != -1) {
									methodPathValue = methodPathValue.substring(0, methodPathValue.indexOf("{")) + "(.*)";
								} else {
									methodPathValue = "(.*)";
								}
								debug.info("server",CLASS_NAME, "updateRestrictedContainerResources", "methodPathValue = " + methodPathValue);
								parametric = true;
							}
							methodResourcePath += "/"+methodPathValue;	
						}
						if(parametric) {
							parametricRestrictedContainerResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());			
						} else {
							restrictedContainerResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
						}
					}
				}
			}
		}// updateRestrictedContainerResources(Class clazz)
		
		
		
		
		
		private static void updateRestrictedDualClusterResources(Class clazz) {
			Path path = (Path) clazz.getAnnotation(Path.class);
			if (path == null)
				return;
			String resourcePath = path.value();
			debug.info("server",CLASS_NAME, "updateRestrictedDualClusterResources", resourcePath);
			Method[] methods = clazz.getMethods();
			for (Method method : methods) {
				String requestMethod = null;
				GET get = method.getAnnotation(GET.class);
				if (get != null) {
					requestMethod = "get";
				}
				PUT put = method.getAnnotation(PUT.class);
				if (put != null) {
					requestMethod = "put";
				}
				POST post = method.getAnnotation(POST.class);
				if (post != null) {
					requestMethod = "post";
				}
				DELETE delete = method.getAnnotation(DELETE.class);
				if (delete != null) {
					requestMethod = "delete";
				}
				if(requestMethod != null) {
					boolean restrictedInDualClusterFlag = false;
					DualClusterRestricted readable = method.getAnnotation(DualClusterRestricted.class); 
					if (readable != null) {
						restrictedInDualClusterFlag = true;
					}
					if(restrictedInDualClusterFlag) {
						Path methodPath = method.getAnnotation(Path.class);
						String methodResourcePath = resourcePath;
						boolean parametric = false;
						if(methodPath != null) {
							String methodPathValue = methodPath.value();
							if (methodPathValue.contains("{")) {
								if (methodPathValue.indexOf("/") != -1) {
									methodPathValue = methodPathValue.substring(0, methodPathValue.indexOf("{")) + "(.*)";
								} else {
									methodPathValue = "(.*)";
								}
								debug.info("server",CLASS_NAME, "updateRestrictedDualClusterResources", "methodPathValue = " + methodPathValue);
								parametric = true;
							}
							methodResourcePath += "/"+methodPathValue;	
						}
						if(parametric) {
							parametricRestrictedDualClusterResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());			
						} else {
							restrictedDualClusterResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
						}
					}
				}
			}
		}// updateRestrictedDualClusterResources(Class clazz)
		
		
		
		
		
		
		

		
		
		private static void updateDelModRestrictedResourcesList(Class clazz) {
			Path path = (Path) clazz.getAnnotation(Path.class);
			if (path == null)
				return;
			String resourcePath = path.value();
			debug.info("server",CLASS_NAME, "updateDelModRestrictedResourcesList", resourcePath);
			Method[] methods = clazz.getMethods();
			for (Method method : methods) {
				String requestMethod = null;
				GET get = method.getAnnotation(GET.class);
				if (get != null) {
					requestMethod = "get";
				}
				PUT put = method.getAnnotation(PUT.class);
				if (put != null) {
					requestMethod = "put";
				}
				POST post = method.getAnnotation(POST.class);
				if (post != null) {
					requestMethod = "post";
				}
				DELETE delete = method.getAnnotation(DELETE.class);
				if (delete != null) {
					requestMethod = "delete";
				}
				if(requestMethod != null) {
					boolean isDelModRestricted = false;
					DelModRestricted delmodrestricted = method.getAnnotation(DelModRestricted.class);
					if (delmodrestricted != null) {
						isDelModRestricted = true;
					}
					if(isDelModRestricted) {
						Path methodPath = method.getAnnotation(Path.class);
						String methodResourcePath = resourcePath;
						boolean parametric = false;
						if(methodPath != null) {
							String methodPathValue = methodPath.value();
							if (methodPathValue.contains("{")) {
								if (methodPathValue.indexOf("/") != -1) {
									methodPathValue = methodPathValue.substring(0, methodPathValue.indexOf("{")) + "(.*)";
								} else {
									methodPathValue = "(.*)";
								}
								debug.info("server",CLASS_NAME, "updateDelModRestrictedResourcesList", "methodPathValue = " + methodPathValue);
								parametric = true;
							}
							methodResourcePath += "/"+methodPathValue;	
						}

						if(parametric) {
							parametricdelModRestrictedResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());			
						} else {
							delModRestrictedResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
						}
					}
				}
			}
		}// updateDelModRestrictedResourcesList(Class clazz)


		
		private static void updateRestrictAdministrationResourcesList(Class clazz) {
			String methodName = "updateRestrictAdministrationResourcesList(class)";
			Path path = (Path) clazz.getAnnotation(Path.class);
			if (path == null)
				return;
			String resourcePath = path.value();
			debug.info("server",CLASS_NAME, methodName, resourcePath);
			Method[] methods = clazz.getMethods();
			for (Method method : methods) {
				String requestMethod = null;
				PUT put = method.getAnnotation(PUT.class);
				if (put != null) {
					requestMethod = "put";
				}
				POST post = method.getAnnotation(POST.class);
				if (post != null) {
					requestMethod = "post";
				}
				GET get = method.getAnnotation(GET.class);
				if (get != null) {
					requestMethod = "get";
				}
				DELETE delete = method.getAnnotation(DELETE.class);
				if (delete != null) {
					requestMethod = "delete";
				}
				
				if(requestMethod != null) {
					boolean isAdministrationRestricted = false;
					RestrictAdministration restrictAdministration = method.getAnnotation(RestrictAdministration.class);

					if (restrictAdministration != null) {
						isAdministrationRestricted = true;
					}
					if(isAdministrationRestricted) {
						Path methodPath = method.getAnnotation(Path.class);
						String methodResourcePath = resourcePath;
						boolean parametric = false;
						if(methodPath != null) {
							String methodPathValue = methodPath.value();
							if (methodPathValue.contains("{")) {
								if (methodPathValue.indexOf("/") != -1) {
									methodPathValue = methodPathValue.substring(0, methodPathValue.indexOf("{")) + "(.*)";
								} else {
									methodPathValue = "(.*)";
								}
								parametric = true;
							}
							methodResourcePath += "/"+methodPathValue;	
						}else {
							methodResourcePath = resourcePath;
						}
						
						if(parametric) {
							parametricRestrictAdministrationResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
							// replication resources are additionally tracked for the primary
							if(resourcePath.contains("replication") || (resourcePath.contains("replicate")) ) {
								parametricRestrictAdministrationResourcesForPrimary.add(requestMethod + "-" + methodResourcePath.toLowerCase());			
							}
							
						} else {
							restrictAdministrationResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
							// replication resources are additionally tracked for the primary
							if(resourcePath.contains("replication") || (resourcePath.contains("replicate")) ) {
								restrictAdministrationResourcesForPrimary.add(requestMethod + "-" + methodResourcePath.toLowerCase());			
							}
						}
					}
				}
			}

	}// updateRestrictAdministrationResourcesList(Class clazz)
}
