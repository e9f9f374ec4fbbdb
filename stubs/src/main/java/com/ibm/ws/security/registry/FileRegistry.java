// Stand-in for the application server's user registry, a sign-in service: it reads users, their
// passwords and groups from a text file named by the system property user.registry.file, one user a
// line as "name:password:group1,group2" ('#' starts a comment). The file is read on each call;
// names match in any case, as the server lowercases the ids it keeps.
package com.ibm.ws.security.registry;

import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FileRegistry implements UserRegistry {

	/** name to {password, groups} */
	private static Map<String, String[]> users() throws CustomRegistryException {
		String file = System.getProperty("user.registry.file");
		if (file == null) {
			throw new CustomRegistryException("user.registry.file is not set");
		}
		Map<String, String[]> users = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
		try {
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					String[] f = line.split(":", 3);
					users.put(f[0], new String[] { f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "" });
				}
			}
		} catch (IOException e) {
			throw new CustomRegistryException(e.getMessage());
		}
		return users;
	}

	private static String[] user(String name) throws CustomRegistryException {
		String[] u = users().get(name);
		if (u == null) {
			throw new CustomRegistryException("no such user: " + name);
		}
		return u;
	}

	/** True when the user exists and the password is the user's. */
	public boolean checkPassword(String userSecurityName, String password) throws CustomRegistryException {
		String[] u = users().get(userSecurityName);
		return u != null && u[0].equals(password);
	}

	public boolean isValidUser(String userSecurityName) throws CustomRegistryException {
		return users().containsKey(userSecurityName);
	}

	public String getUserDisplayName(String userSecurityName) throws CustomRegistryException {
		user(userSecurityName);
		return userSecurityName;
	}

	public String getUniqueUserId(String userSecurityName) throws CustomRegistryException {
		user(userSecurityName);
		return userSecurityName;
	}

	public String getUserSecurityName(String uniqueUserId) throws CustomRegistryException {
		user(uniqueUserId);
		return uniqueUserId;
	}

	public Result getUsers(String pattern, int limit) throws CustomRegistryException {
		String regex = pattern.replace(".", "\\.").replace("*", ".*");
		Result result = new Result();
		for (String name : users().keySet()) {
			if (name.matches(regex) && (limit <= 0 || result.getList().size() < limit)) {
				result.getList().add(name);
			}
		}
		return result;
	}

	public List getGroupsForUser(String userSecurityName) throws CustomRegistryException {
		String groups = user(userSecurityName)[1];
		return groups.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(groups.split(",")));
	}

	public Result getUsersForGroup(String groupSecurityName, int limit) throws CustomRegistryException {
		Result result = new Result();
		for (Map.Entry<String, String[]> e : users().entrySet()) {
			if (Arrays.asList(e.getValue()[1].split(",")).contains(groupSecurityName)
					&& (limit <= 0 || result.getList().size() < limit)) {
				result.getList().add(e.getKey());
			}
		}
		return result;
	}
}
