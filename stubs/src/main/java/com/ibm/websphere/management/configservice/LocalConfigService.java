// Stand-in for the application server's local configuration repository, reduced to what this
// process reads from it: one cell whose authorization table (AuthorizationTableExt) gives each
// administrative role its users and groups. The table is read from a text file, one role a line as
// "role:user1,user2:group1,group2" ('#' starts a comment), on each read.
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.AdminException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;

class LocalConfigService implements ConfigService {

	private final String file;

	LocalConfigService(String file) {
		this.file = file;
	}

	/** role to {users, groups} */
	private Map<String, String[]> table() throws AdminException {
		Map<String, String[]> roles = new LinkedHashMap<String, String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					String[] f = (line + "::").split(":", -1);
					roles.put(f[0], new String[] { f[1], f[2] });
				}
			}
		} catch (IOException e) {
			throw new AdminException(e.getMessage());
		}
		return roles;
	}

	private static ObjectName name(String type, String name) {
		Hashtable<String, String> keys = new Hashtable<String, String>();
		keys.put(ConfigServiceHelper.TYPE_KEY, type);
		keys.put("name", ObjectName.quote(name));
		try {
			return new ObjectName(ConfigServiceHelper.DOMAIN, keys);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	private static ArrayList<ObjectName> names(String type, String list) {
		ArrayList<ObjectName> names = new ArrayList<ObjectName>();
		for (String n : list.split(",")) {
			if (!n.trim().isEmpty()) {
				names.add(name(type, n.trim()));
			}
		}
		return names;
	}

	public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) {
		// Scope and query are ignored in this stub, and only a pattern of type Cell matches,
		// always giving the one cell, unlike the server's repository, which limits the search to
		// the scope and filters by the query.
		return "Cell".equals(ConfigServiceHelper.getConfigDataType(pattern)) ? new ObjectName[] { name("Cell", "cell") }
				: new ObjectName[0];
	}

	public ObjectName[] resolve(Session session, ObjectName scope, String containmentPath) {
		return "AuthorizationTableExt".equals(containmentPath) ? new ObjectName[] { name(containmentPath, "admin-authz") }
				: new ObjectName[0];
	}

	public Object getAttribute(Session session, ObjectName object, String attribute, boolean withDefaults)
			throws AdminException {
		// withDefaults is ignored in this stub, which only ever returns values drawn from the
		// authorization table file, unlike the server's repository, which uses it to decide
		// whether unset attributes come back with their defaults.
		String type = ConfigServiceHelper.getConfigDataType(object);
		String name = ObjectName.unquote(object.getKeyProperty("name"));
		if ("AuthorizationTableExt".equals(type) && ("authorizations".equals(attribute) || "roles".equals(attribute))) {
			ArrayList<ObjectName> list = new ArrayList<ObjectName>();
			for (String role : table().keySet()) {
				list.add(name("authorizations".equals(attribute) ? "RoleAssignmentExt" : "AdminRoleExt", role));
			}
			return list;
		}
		if ("RoleAssignmentExt".equals(type) && table().containsKey(name)) {
			switch (attribute) {
			case "role":
				return name("AdminRoleExt", name);
			case "users":
				return names("UserExt", table().get(name)[0]);
			case "groups":
				return names("GroupExt", table().get(name)[1]);
			case "specialSubjects":
				return new ArrayList<ObjectName>();
			}
		}
		if ("AdminRoleExt".equals(type) && "roleName".equals(attribute)
				|| ("UserExt".equals(type) || "GroupExt".equals(type)) && "name".equals(attribute)) {
			return name;
		}
		throw new AdminException("no attribute " + attribute + " of " + object);
	}

	/**
	 * Empty body, since this stub's repository is only read and never changed, unlike the server's
	 * repository, where discard drops the session's workspace and its unsaved changes.
	 */
	public void discard(Session session) {
	}
}
