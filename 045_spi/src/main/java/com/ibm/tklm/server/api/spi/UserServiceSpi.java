/*
 * Abstract base for user-management providers that also act as a KLMService. Users are registered,
 * updated, deleted and searched, and KLMRole values are assigned or removed. A user can be
 * addressed by a user_id string or by a KLMUser object.
 */
package com.ibm.tklm.server.api.spi;

import com.ibm.tklm.server.api.KLMRole;
import com.ibm.tklm.server.api.KLMService;
import com.ibm.tklm.server.api.KLMUser;

import java.util.Collection;

public abstract class UserServiceSpi implements KLMService {
	      
	public abstract String registerNewUser(KLMUser user);
	
	public abstract boolean updateUser(KLMUser oldUser, KLMUser newUser);
	
	public abstract void deleteUser(String user_id);
	
	public abstract void deleteUser(KLMUser user);
	
	public abstract void assignRole(KLMUser user, KLMRole role);
	
	/**
	 * The roles collection is raw, so element types are not checked at compile time.
	 */
	public abstract void assignRoles(KLMUser user, Collection roles);
	
	public abstract void deleteRole(KLMUser user, KLMRole role);
	
	public abstract KLMUser searchUser(String user_id);
	
	public abstract Collection searchUsers(KLMUser user);
	
	public abstract boolean isUserValid(KLMUser user);

}
