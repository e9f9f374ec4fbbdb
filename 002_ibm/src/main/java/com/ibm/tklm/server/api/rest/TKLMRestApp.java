/*
 * Finds the JAX-RS resource classes of one package at startup by listing the class files in that
 * package's directory and loading each one by name, then returns them to the JAX-RS runtime. For
 * each loaded class, five scanners read the class-level @Path and each public method's HTTP-verb
 * and marker annotations. They record each matching endpoint as a lowercased "verb-path" key in
 * the public static sets. These sets are process-wide state and are filled only as a side effect
 * of getClasses, so they stay empty until the runtime has called it. A repeated call adds the same
 * keys again, and the sets drop the duplicates.
 */
package com.ibm.tklm.server.api.rest;

import com.ibm.tklm.common.annotations.DelModRestricted;
import com.ibm.tklm.common.annotations.DualClusterRestricted;
import com.ibm.tklm.common.annotations.ReadOnly;
import com.ibm.tklm.common.annotations.RestrictAdministration;
import com.ibm.tklm.common.annotations.RestrictInContainer;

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
	public static Set<String> readableResources = new HashSet<String>();
	public static Set<String> delModRestrictedResources = new HashSet<String>();
	public static Set<String> restrictAdministrationResources = new HashSet<String>();
	public static Set<String> parametricRestrictAdministrationResources = new HashSet<String>();
	public static Set<String> restrictAdministrationResourcesForPrimary = new HashSet<String>();
	/**
	 * Holds the parametric counterpart of that replication subset, filled by the same class-path
	 * test.
	 */
	public static Set<String> parametricRestrictAdministrationResourcesForPrimary = new HashSet<String>();

	public static Set<String> parametricReadableResources = new HashSet<String>();
	public static Set<String> parametricdelModRestrictedResources = new HashSet<String>();
	public static Set<String> restrictedContainerResources = new HashSet<String>();
	public static Set<String> parametricRestrictedContainerResources = new HashSet<String>();
	public static Set<String> restrictedDualClusterResources = new HashSet<String>();
	public static Set<String> parametricRestrictedDualClusterResources = new HashSet<String>();

	@Override
	public Set<Class<?>> getClasses() {
		final Set<Class<?>> classes = new HashSet<Class<?>>();
		try {
			String packageNameOrg = "com.ibm.tklm.server.api.rest.resources";
			String packageName = packageNameOrg.replace(".", "/");
			// The context class loader resolves the package as a resource, so packageURL points at
			// whatever location that loader maps the package directory to.
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			URL packageURL = classLoader.getResource(packageName);

			// A literal '+' is turned into "%2B" before decoding so that URLDecoder keeps it as
			// '+' in the directory name instead of decoding it to a space.
			File folder = new File(URLDecoder.decode(packageURL.getFile().replace("+", "%2B"), "UTF-8"));
			// listFiles gives null when the decoded path is not a listable directory, and then the
			// loop below throws, which the catch reports.
			File[] fileList = folder.listFiles();

			for (File actual : fileList) {
				String fileName = actual.getName();
				// Drops the extension after the last dot, so "Keys.class" becomes "Keys". A name
				// with no dot makes substring throw and ends the scan.
				fileName = fileName.substring(0, fileName.lastIndexOf('.'));
				// Nested-class files such as "Keys$1.class" also load here, under their binary
				// name "Keys$1".
				Class<?> clazz = Class.forName(packageNameOrg + "." + fileName);
				classes.add(clazz);
				System.out.println("clazz=" + clazz);
				System.out.println("clazz name=" + clazz.getName());
				// Each scanner reads the class on its own and writes only its own pair of sets, so
				// their order here does not change the result.
				updateReadableResources(clazz);
				updateDelModRestrictedResourcesList(clazz);
				updateRestrictAdministrationResourcesList(clazz);
				updateRestrictedContainerResources(clazz);
				updateRestrictedDualClusterResources(clazz);
			}
		} catch (Exception e) {
			System.out.println("Error while loading REST resource classes - " + e.getMessage());
			e.printStackTrace();
		}
		System.out.println("readable resources=" + readableResources);
		System.out.println("DelModRestricted resources=" + delModRestrictedResources);
		System.out.println("parametric readable resources=" + parametricReadableResources);
		System.out.println("Restricted container resources=" + restrictedContainerResources);
		System.out.println("Parametric Restricted container resources=" + parametricRestrictedContainerResources);
		return classes;
	}

	private static void updateReadableResources(Class clazz) {
		Path path = (Path) clazz.getAnnotation(Path.class);
		if (path == null) {
			return;
		}
		String resourcePath = path.value();
		System.out.println(resourcePath);
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			String requestMethod = null;
			// The verbs are checked in the order GET, PUT, POST, DELETE, and each found one
			// overwrites the last. A method carrying both @GET and @DELETE is therefore recorded
			// as "delete".
			GET get = (GET) method.getAnnotation(GET.class);
			if (get != null) {
				requestMethod = "get";
			}
			PUT put = (PUT) method.getAnnotation(PUT.class);
			if (put != null) {
				requestMethod = "put";
			}
			POST post = (POST) method.getAnnotation(POST.class);
			if (post != null) {
				requestMethod = "post";
			}
			DELETE delete = (DELETE) method.getAnnotation(DELETE.class);
			if (delete != null) {
				requestMethod = "delete";
			}
			if (requestMethod != null) {
				boolean readableFlag = false;
				ReadOnly readable = (ReadOnly) method.getAnnotation(ReadOnly.class);
				if (readable != null) {
					readableFlag = true;
					// An explicit WRITE property cancels the mark, so only @ReadOnly with any
					// other property counts as readable.
					if (readable.property().equals(ReadOnly.ReadProperty.WRITE)) {
						readableFlag = false;
					}

				}
				if (readableFlag) {
					Path methodPath = (Path) method.getAnnotation(Path.class);
					String methodResourcePath = resourcePath;
					boolean parametric = false;
					if (methodPath != null) {
						String methodPathValue = methodPath.value();
						// A method path without "/" becomes "(.*)" as a whole. For class path
						// "/keys" and method path "{id}" that gives "/keys/(.*)". With a "/" in
						// it, the text before the first "{", less any leading "/", is kept and
						// "(.*)" is appended.
						if (methodPathValue.contains("{")) {
							if (methodPathValue.indexOf("/") != -1) {
								methodPathValue = methodPathValue.substring(methodPathValue.startsWith("/") ? 1 : 0, methodPathValue.indexOf("{")) + "(.*)";
							} else {
								methodPathValue = "(.*)";
							}
							System.out.println("methodPathValue = " + methodPathValue);
							parametric = true;
						}
						// A method path without a template is appended as written after a "/":
						// class path "/keys" with method path "list" gives "/keys/list". Without a
						// method @Path, the key uses the class path alone.
						methodResourcePath = methodResourcePath + "/" + methodPathValue;
					}
					if (parametric) {
						// The whole path, class part included, is lowercased. Class "/Keys" with
						// method GET "{id}" gives "get-/keys/(.*)".
						parametricReadableResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					} else {
						readableResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					}
				}
			}
		}
	}

	private static void updateRestrictedContainerResources(Class clazz) {
		Path path = (Path) clazz.getAnnotation(Path.class);
		if (path == null) {
			return;
		}
		String resourcePath = path.value();
		System.out.println(resourcePath);
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			String requestMethod = null;
			GET get = (GET) method.getAnnotation(GET.class);
			if (get != null) {
				requestMethod = "get";
			}
			PUT put = (PUT) method.getAnnotation(PUT.class);
			if (put != null) {
				requestMethod = "put";
			}
			POST post = (POST) method.getAnnotation(POST.class);
			if (post != null) {
				requestMethod = "post";
			}
			DELETE delete = (DELETE) method.getAnnotation(DELETE.class);
			if (delete != null) {
				requestMethod = "delete";
			}
			if (requestMethod != null) {
				boolean restrictedInContainerFlag = false;
				RestrictInContainer readable = (RestrictInContainer) method.getAnnotation(RestrictInContainer.class);
				if (readable != null) {
					restrictedInContainerFlag = true;
				}
				if (restrictedInContainerFlag) {
					Path methodPath = (Path) method.getAnnotation(Path.class);
					String methodResourcePath = resourcePath;
					boolean parametric = false;
					if (methodPath != null) {
						String methodPathValue = methodPath.value();
						// Template handling matches updateReadableResources: "/{id}" reduces to
						// "(.*)", and "groups/{name}" becomes "groups/(.*)".
						if (methodPathValue.contains("{")) {
							if (methodPathValue.indexOf("/") != -1) {
								methodPathValue = methodPathValue.substring(methodPathValue.startsWith("/") ? 1 : 0, methodPathValue.indexOf("{")) + "(.*)";
							} else {
								methodPathValue = "(.*)";
							}
							System.out.println("methodPathValue = " + methodPathValue);
							parametric = true;
						}
						methodResourcePath = methodResourcePath + "/" + methodPathValue;
					}
					if (parametric) {
						parametricRestrictedContainerResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					} else {
						restrictedContainerResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					}
				}
			}
		}
	}

	private static void updateRestrictedDualClusterResources(Class clazz) {
		Path path = (Path) clazz.getAnnotation(Path.class);
		if (path == null) {
			return;
		}
		String resourcePath = path.value();
		System.out.println(resourcePath);
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			String requestMethod = null;
			GET get = (GET) method.getAnnotation(GET.class);
			if (get != null) {
				requestMethod = "get";
			}
			PUT put = (PUT) method.getAnnotation(PUT.class);
			if (put != null) {
				requestMethod = "put";
			}
			POST post = (POST) method.getAnnotation(POST.class);
			if (post != null) {
				requestMethod = "post";
			}
			DELETE delete = (DELETE) method.getAnnotation(DELETE.class);
			if (delete != null) {
				requestMethod = "delete";
			}
			if (requestMethod != null) {
				boolean restrictedInDualClusterFlag = false;
				DualClusterRestricted readable = (DualClusterRestricted) method.getAnnotation(DualClusterRestricted.class);
				if (readable != null) {
					restrictedInDualClusterFlag = true;
				}
				if (restrictedInDualClusterFlag) {
					Path methodPath = (Path) method.getAnnotation(Path.class);
					String methodResourcePath = resourcePath;
					boolean parametric = false;
					if (methodPath != null) {
						String methodPathValue = methodPath.value();
						if (methodPathValue.contains("{")) {
							if (methodPathValue.indexOf("/") != -1) {
								methodPathValue = methodPathValue.substring(methodPathValue.startsWith("/") ? 1 : 0, methodPathValue.indexOf("{")) + "(.*)";
							} else {
								methodPathValue = "(.*)";
							}
							System.out.println("methodPathValue = " + methodPathValue);
							parametric = true;
						}
						methodResourcePath = methodResourcePath + "/" + methodPathValue;
					}
					if (parametric) {
						parametricRestrictedDualClusterResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					} else {
						restrictedDualClusterResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					}
				}
			}
		}
	}

	private static void updateDelModRestrictedResourcesList(Class clazz) {
		Path path = (Path) clazz.getAnnotation(Path.class);
		if (path == null) {
			return;
		}
		String resourcePath = path.value();
		System.out.println(resourcePath);
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			String requestMethod = null;
			GET get = (GET) method.getAnnotation(GET.class);
			if (get != null) {
				requestMethod = "get";
			}
			PUT put = (PUT) method.getAnnotation(PUT.class);
			if (put != null) {
				requestMethod = "put";
			}
			POST post = (POST) method.getAnnotation(POST.class);
			if (post != null) {
				requestMethod = "post";
			}
			DELETE delete = (DELETE) method.getAnnotation(DELETE.class);
			if (delete != null) {
				requestMethod = "delete";
			}
			if (requestMethod != null) {
				boolean isDelModRestricted = false;
				DelModRestricted delmodrestricted = (DelModRestricted) method.getAnnotation(DelModRestricted.class);
				if (delmodrestricted != null) {
					isDelModRestricted = true;
				}
				if (isDelModRestricted) {
					Path methodPath = (Path) method.getAnnotation(Path.class);
					String methodResourcePath = resourcePath;
					boolean parametric = false;
					if (methodPath != null) {
						String methodPathValue = methodPath.value();
						if (methodPathValue.contains("{")) {
							if (methodPathValue.indexOf("/") != -1) {
								methodPathValue = methodPathValue.substring(methodPathValue.startsWith("/") ? 1 : 0, methodPathValue.indexOf("{")) + "(.*)";
							} else {
								methodPathValue = "(.*)";
							}
							System.out.println("methodPathValue = " + methodPathValue);
							parametric = true;
						}
						methodResourcePath = methodResourcePath + "/" + methodPathValue;
					}
					if (parametric) {
						parametricdelModRestrictedResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					} else {
						delModRestrictedResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					}
				}
			}
		}
	}

	private static void updateRestrictAdministrationResourcesList(Class clazz) {
		String methodName = "updateRestrictAdministrationResourcesList(class)";
		Path path = (Path) clazz.getAnnotation(Path.class);
		if (path == null) {
			return;
		}
		String resourcePath = path.value();
		System.out.println(methodName + " : " + resourcePath);
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			String requestMethod = null;
			PUT put = (PUT) method.getAnnotation(PUT.class);
			if (put != null) {
				requestMethod = "put";
			}
			POST post = (POST) method.getAnnotation(POST.class);
			if (post != null) {
				requestMethod = "post";
			}
			GET get = (GET) method.getAnnotation(GET.class);
			if (get != null) {
				requestMethod = "get";
			}
			DELETE delete = (DELETE) method.getAnnotation(DELETE.class);
			if (delete != null) {
				requestMethod = "delete";
			}
			if (requestMethod != null) {
				boolean isAdministrationRestricted = false;
				RestrictAdministration restrictAdministration = (RestrictAdministration) method.getAnnotation(RestrictAdministration.class);
				if (restrictAdministration != null) {
					isAdministrationRestricted = true;
				}
				if (isAdministrationRestricted) {
					Path methodPath = (Path) method.getAnnotation(Path.class);
					String methodResourcePath = resourcePath;
					boolean parametric = false;
					if (methodPath != null) {
						String methodPathValue = methodPath.value();
						if (methodPathValue.contains("{")) {
							if (methodPathValue.indexOf("/") != -1) {
								methodPathValue = methodPathValue.substring(methodPathValue.startsWith("/") ? 1 : 0, methodPathValue.indexOf("{")) + "(.*)";
							} else {
								methodPathValue = "(.*)";
							}
							parametric = true;
						}
						methodResourcePath = methodResourcePath + "/" + methodPathValue;
					} else {
						methodResourcePath = resourcePath;
					}
					if (parametric) {
						parametricRestrictAdministrationResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
						// The replication test runs on the class path before lowercasing and is
						// case-sensitive. A class path "/replication" qualifies, for example,
						// while "/Replication" does not, even though both produce the same
						// lowercased key.
						if (resourcePath.contains("replication") || resourcePath.contains("replicate"))
							parametricRestrictAdministrationResourcesForPrimary.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					} else {
						restrictAdministrationResources.add(requestMethod + "-" + methodResourcePath.toLowerCase());
						if (resourcePath.contains("replication") || resourcePath.contains("replicate"))
							restrictAdministrationResourcesForPrimary.add(requestMethod + "-" + methodResourcePath.toLowerCase());
					}
				}
			}
		}
	}
}
