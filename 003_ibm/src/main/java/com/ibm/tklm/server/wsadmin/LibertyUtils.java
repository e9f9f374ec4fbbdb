/*
 * Resolves user names through the WebSphere user registry and falls back to the given name
 * whenever the lookup is skipped or fails. getUniqueUserId asks the registry only when running in
 * a container and logs failures as errors. getUserDisplayName always tries the registry and logs
 * failures at trace level.
 */
package com.ibm.tklm.server.wsadmin;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.wsspi.security.registry.RegistryHelper;

import java.rmi.RemoteException;

public class LibertyUtils {

    private static KMSDebug debug = TKLMUtil.getDebug();

    public static String getUniqueUserId( String username )
    {
        if (TKLMUtil.isRunningInContainer())
        {
            try
            {
                // The unique id is lowercased.
                return RegistryHelper.getUserRegistry( null ).getUniqueUserId( username ).toLowerCase();
            }
            catch (CustomRegistryException e)
            {
                debug.error("server", "TKLMUtil", "getUniqueUserId", e.getLocalizedMessage(), e);
            }
            catch (RemoteException e)
            {
                debug.error("server", "TKLMUtil", "getUniqueUserId", e.getLocalizedMessage(), e);
            }
            catch (WSSecurityException e)
            {
                debug.error("server", "TKLMUtil", "getUniqueUserId", e.getLocalizedMessage(), e);
            }
        }
        // Reached outside a container or after one of the three caught exceptions, returning the
        // input unchanged.
        return username;
    }

    public static String getUserDisplayName( String username )
    {
        try
        {
            UserRegistry userRegistry = RegistryHelper.getUserRegistry( null );
            // Overwrites the parameter only on success, so any exception leaves the original name
            // to be returned.
            username = userRegistry.getUserDisplayName( username );
        }
        catch (Exception e) 
        {
            debug.trace("server", "TKLMUtil", "getUsers", "Error reading user display Name: " + e.getLocalizedMessage());
        }
        return username;
    }
}
