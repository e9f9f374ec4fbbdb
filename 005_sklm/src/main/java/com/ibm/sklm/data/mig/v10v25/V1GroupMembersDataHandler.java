/*
 * Reuses the group-member migration of V2GroupMembersDataHandler unchanged for this path.
 */
package com.ibm.sklm.data.mig.v10v25;

import com.ibm.sklm.data.mig.v20v25.V2GroupMembersDataHandler;

public class V1GroupMembersDataHandler extends V2GroupMembersDataHandler {

}
