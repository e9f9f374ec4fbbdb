/*
 * JAX-RS application that finds its resource classes by listing a classpath package directory, and
 * records which HTTP methods of each loaded class carry the ReadOnly, DelModRestricted or
 * RestrictAdministration annotations. Each entry is a lower-case key of the form
 * "method-classpath/methodpath". It is kept in an exact set, or, when the path has "{...}"
 * placeholders, turned into a regular expression and kept in a parametric set. The public static
 * sets are read by RestServletFilter on every request and are filled only while getClasses runs.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.annotations.RestrictAdministration;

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
	public static Set<String> readableResources;				// Resources annotated ReadOnly (not WRITE)
	public static Set<String> delModRestrictedResources;		// Resources annotated DelModRestricted
	public static Set<String> restrictAdministrationResources;	// Resources annotated RestrictAdministration
	public static Set<String> parametricRestrictAdministrationResources;	// Resources annotated RestrictAdministration using the parametric paths
	public static Set<String> restrictAdministrationResourcesForPrimary;	// Resources annotated RestrictAdministration whose path contains 'replication' or 'replicate' / restricted for PRIMARY instance
	public static Set<String> parametricRestrictAdministrationResourcesForPrimary;	// Resources annotated RestrictAdministration whose path contains 'replication' or 'replicate', using the parametric paths
	public static Set<String> parametricReadableResources;	// Resources annotated ReadOnly (not WRITE) using the parametric paths
	public static Set<String> parametricdelModRestrictedResources;		// Resources annotated DelModRestricted using the parametric paths
	
	static {
		// All sets start empty here and are only ever added to; being hash sets, a repeated
		// getClasses call adds no duplicate keys.
		readableResources = new HashSet<String>();
		delModRestrictedResources = new HashSet<String>();
		restrictAdministrationResources =  new HashSet<String>();
		parametricRestrictAdministrationResources =  new HashSet<String>();
		restrictAdministrationResourcesForPrimary =  new HashSet<String>();
		parametricRestrictAdministrationResourcesForPrimary =  new HashSet<String>();
		parametricReadableResources =  new HashSet<String>();
		parametricdelModRestrictedResources =  new HashSet<String>();
	}
	
    @Override
    public Set<Class<?>> getClasses(){
    	final Set<Class<?>> classes = new HashSet<Class<?>>();
		try {
			String packageNameOrg = "com.ibm.tklm.server.api.rest.resources";
			String packageName = packageNameOrg.replace(".", "/");
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			// The package is located as a resource, and its URL path is then decoded into a File
			// and listed as a directory.
			URL packageURL = classLoader.getResource(packageName);


			// A literal '+' is escaped to %2B first because URLDecoder would otherwise turn it
			// into a space and name a different folder.
			File folder = new File(URLDecoder.decode(packageURL.getFile().replace("+", "%2B"), "UTF-8"));
			File[] fileList = folder.listFiles();

			for (File actual : fileList) {
				String fileName = actual.getName();
				// The extension is cut at the last dot, so "Foo.class" becomes "Foo"; a file name
				// without a dot makes substring throw, which the catch below handles.
				fileName = fileName.substring(0, fileName.lastIndexOf('.'));

				// Each file is loaded by name from the same package and registered, and the three
				// update calls then add its annotated methods to the static sets.
				Class clazz = (Class.forName(packageNameOrg+"."+fileName));
				classes.add(clazz);
				System.out.println("clazz="+clazz);
				System.out.println("clazz name="+clazz.getName());
				updateReadableResources(clazz);
				updateDelModRestrictedResourcesList(clazz);
				updateRestrictAdministrationResourcesList(clazz);
			}
		} catch (final Exception e) {
			System.out.println("Error while loading REST resource classes - " + e.getMessage());
			e.printStackTrace();
		}
		
		System.out.println("readable resources="+readableResources);
		System.out.println("DelModRestricted resources="+delModRestrictedResources);
		System.out.println("parametric readable resources="+parametricReadableResources);
				
		return classes;
    }
    
    /**
     * Records methods that have an HTTP annotation and a ReadOnly annotation whose property is not
     * WRITE. When a method has several HTTP annotations, the last one checked wins, in the order
     * GET, PUT, POST, DELETE. Classes without a class-level Path are skipped.
     */
    private static void updateReadableResources(Class clazz) {
    	
    	Path path = (Path)clazz.getAnnotation(Path.class);
    	
    	if(path == null) return;
    	
    	String resourcePath = path.value();
    	
    	System.out.println(resourcePath);
    	
    	// getMethods returns public methods, including inherited ones, so annotated superclass
    	// methods are recorded under this class's path.
    	Method[] methods = clazz.getMethods();
    	
    	for(Method method : methods) {
    		String requestMethod = null;
    		
    		GET get = (GET)method.getAnnotation(GET.class);
    		if(get != null) {
    			requestMethod = "get";
    		}
    		PUT put = (PUT)method.getAnnotation(PUT.class);
    		if(put != null) {
    			requestMethod = "put";
    		}
    		POST post = (POST)method.getAnnotation(POST.class);
    		if(post != null) {
    			requestMethod = "post";
    		}
    		DELETE delete = (DELETE)method.getAnnotation(DELETE.class);
    		if(delete != null) {
    			requestMethod = "delete";
    		}
    		
    		if(requestMethod != null) {
    			
    			boolean readableFlag = false;
    			
    			ReadOnly readable = method.getAnnotation(ReadOnly.class);
        		if(readable != null) {
        			readableFlag = true;
        			
        		    if(readable.property().equals(ReadOnly.ReadProperty.WRITE)) {
        		    	readableFlag = false;
        		    }
        		}
        		
        		if(readableFlag) {
        			Path methodPath = method.getAnnotation(Path.class);
        			
        			// With no method-level Path the key is just the class path. Otherwise the two
        			// are joined by one slash after any leading slash is stripped from the method
        			// path; for example, class "keys" with GET method "/{uuid}" gives the
        			// parametric key "get-keys/(.*)".
        			String methodResourcePath = resourcePath;
        			
        			boolean parametric = false;
        			
        			if(methodPath != null) {
        				String methodPathValue = methodPath.value();
        				
        				// Each "{...}" placeholder becomes "(.*)". For example,
        				// "keys/{uuid}" becomes "keys/(.*)", and "{uuid}" alone becomes "(.*)".
        				if(methodPathValue.contains("{")) {
        					
        					methodPathValue = methodPathValue.replaceAll("\\{[^/]*\\}", "(.*)");
        					System.out.println("methodPathValue = " + methodPathValue);
        					
        					parametric = true;
        				}
        				if(methodPathValue.startsWith("/")) {
        					methodPathValue = methodPathValue.substring(1);
        				}
        				methodResourcePath += "/"+methodPathValue;
        			}
        			
    				// Parametric entries are later matched as whole-string regular expressions,
    				// and plain entries by exact lookup.
    				if(parametric) {
    					parametricReadableResources.add(requestMethod+"-"+methodResourcePath.toLowerCase());	
    				}
    				else {
    					readableResources.add(requestMethod+"-"+methodResourcePath.toLowerCase());
    				}
        		}
    		}
    	}
    }
    
    /**
     * Builds paths the same way as updateReadableResources, but records any method that carries
     * DelModRestricted, whatever the annotation's contents.
     */
    private static void updateDelModRestrictedResourcesList(Class clazz) {
    	
    	Path path = (Path)clazz.getAnnotation(Path.class);
    	
    	if(path == null) return;
    	
    	String resourcePath = path.value();
    	
    	System.out.println(resourcePath);
    	
    	Method[] methods = clazz.getMethods();
    	
    	for(Method method : methods) {
    		String requestMethod = null;
    		
    		GET get = (GET)method.getAnnotation(GET.class);
    		if(get != null) {
    			requestMethod = "get";
    		}
    		PUT put = (PUT)method.getAnnotation(PUT.class);
    		if(put != null) {
    			requestMethod = "put";
    		}
    		POST post = (POST)method.getAnnotation(POST.class);
    		if(post != null) {
    			requestMethod = "post";
    		}
    		DELETE delete = (DELETE)method.getAnnotation(DELETE.class);
    		if(delete != null) {
    			requestMethod = "delete";
    		}
    		
    		if(requestMethod != null) {
    			
    			boolean isDelModRestricted = false;
    			
    			DelModRestricted delmodrestricted = method.getAnnotation(DelModRestricted.class);
        		if(delmodrestricted != null) {
        			isDelModRestricted = true;
        		}
        		
        		if(isDelModRestricted) {
        			Path methodPath = method.getAnnotation(Path.class);
        			
        			String methodResourcePath = resourcePath;
        			
        			boolean parametric = false;
        			
        			if(methodPath != null) {
        				String methodPathValue = methodPath.value();
        				
        				if(methodPathValue.contains("{")) {
        					
        					methodPathValue = methodPathValue.replaceAll("\\{[^/]*\\}", "(.*)");
        					System.out.println("methodPathValue = " + methodPathValue);
        					
        					parametric = true;
        				}
        				if(methodPathValue.startsWith("/")) {
        					methodPathValue = methodPathValue.substring(1);
        				}
        				methodResourcePath += "/"+methodPathValue;
        			}
        			
    				if(parametric) {
    					parametricdelModRestrictedResources.add(requestMethod+"-"+methodResourcePath.toLowerCase());	
    				}
    				else {
    					delModRestrictedResources.add(requestMethod+"-"+methodResourcePath.toLowerCase());	
    				}
        		}
    		}
    	}
    }
    
    /**
     * Uses the same scheme for RestrictAdministration, but checks the HTTP annotations in the
     * order PUT, POST, GET, DELETE, so on a method with several the last one present in that order
     * wins. Every match goes to the general sets, and some also go to the ForPrimary sets.
     */
    private static void updateRestrictAdministrationResourcesList(Class clazz) {

		final String methodName = "updateRestrictAdministrationResourcesList(class)";
    	Path path = (Path)clazz.getAnnotation(Path.class);
    	
    	if(path == null) return;
    	
    	String resourcePath = path.value();
    	
    	System.out.println(methodName + " : " + resourcePath);
    	
    	Method[] methods = clazz.getMethods();
    	
    	for(Method method : methods) {
    		String requestMethod = null;
    		
    		PUT put = (PUT)method.getAnnotation(PUT.class);
    		if(put != null) {
    			requestMethod = "put";
    		}
    		POST post = (POST)method.getAnnotation(POST.class);
    		if(post != null) {
    			requestMethod = "post";
    		}
    		GET get = (GET)method.getAnnotation(GET.class);
    		if(get != null) {
    			requestMethod = "get";
    		}
    		DELETE delete = (DELETE)method.getAnnotation(DELETE.class);
    		if(delete != null) {
    			requestMethod = "delete";
    		}
    		
    		if(requestMethod != null) {
    			
    			boolean isAdministrationRestricted = false;
    			
    			RestrictAdministration restrictAdministration = method.getAnnotation(RestrictAdministration.class);
        		if(restrictAdministration != null) {
        			isAdministrationRestricted = true;
        		}
        		
        		if(isAdministrationRestricted) {
        			Path methodPath = method.getAnnotation(Path.class);
        			
        			String methodResourcePath = resourcePath;
        			
        			boolean parametric = false;
        			
        			if(methodPath != null) {
        				String methodPathValue = methodPath.value();
        				
        				if(methodPathValue.contains("{")) {
        					
        					methodPathValue = methodPathValue.replaceAll("\\{[^/]*\\}", "(.*)");
        					
        					parametric = true;
        				}
        				if(methodPathValue.startsWith("/")) {
        					methodPathValue = methodPathValue.substring(1);
        				}
        				methodResourcePath += "/"+methodPathValue;
        			}
					else {
						methodResourcePath = resourcePath;
					}

					if(parametric) {
						parametricRestrictAdministrationResources.add(requestMethod+"-"+methodResourcePath.toLowerCase());
						// The ForPrimary choice tests the class path rather than the method path,
						// and the test is case-sensitive because it runs before lower-casing.
						if(resourcePath.contains("replication") || resourcePath.contains("replicate")) {
							parametricRestrictAdministrationResourcesForPrimary.add(requestMethod+"-"+methodResourcePath.toLowerCase());
						}
					}
					else {
						restrictAdministrationResources.add(requestMethod+"-"+methodResourcePath.toLowerCase());
						if(resourcePath.contains("replication") || resourcePath.contains("replicate")) {
							restrictAdministrationResourcesForPrimary.add(requestMethod+"-"+methodResourcePath.toLowerCase());
						}
					}
        		}
    		}
    	}
    }		
}
