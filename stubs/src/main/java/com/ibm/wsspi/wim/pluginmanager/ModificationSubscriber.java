// Stand-in for the interface of a user-registry plug-in that may change the data of an operation
// (com.ibm.wsspi.wim.pluginmanager.ModificationSubscriber).
package com.ibm.wsspi.wim.pluginmanager;

public interface ModificationSubscriber {
}
