// Stand-in for the context the installer agent hands to a custom action (com.ibm.cic.agent.core.api.IInvokeContext).
package com.ibm.cic.agent.core.api;

public interface IInvokeContext {

    IProfile getProfile();
}
