// Stand-in for the kinds of user-registry plug-in (com.ibm.wsspi.wim.pluginmanager.SubscriberType).
package com.ibm.wsspi.wim.pluginmanager;

public enum SubscriberType {
    MODIFICATION_SUBSCRIBER_LITERAL,
    NOTIFICATION_SUBSCRIBER_LITERAL
}
