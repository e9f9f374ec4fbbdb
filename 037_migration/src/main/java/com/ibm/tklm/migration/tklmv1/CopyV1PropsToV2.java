/*
 * Copies the database connection settings (instance owner, database name, port, instance owner
 * home, JDBC password and host name) from one MigrationProps object into another, setter by
 * setter. Each value except the password is also written to the debug trace under the "migrate"
 * component. Both arguments are the same MigrationProps type, so afterwards the target holds the
 * source's values for these six settings, and no other setter of the target is called.
 */
package com.ibm.tklm.migration.tklmv1;

/** 
	 * CopyV1PropsToV2 copy the V1 migration property-value attributes to V2 migration property-value attributes.
	 */
public class CopyV1PropsToV2 {
    private static final com.ibm.tklm.common.debug.KMSDebug debug = com.ibm.tklm.common.debug.KMSDebug.getDebug();
    private static final String className = CopyV1PropsToV2.class.getName();

    public static void copy( com.ibm.tklm.migration.tklmv1.MigrationProps v1MigrationProps, com.ibm.tklm.migration.tklmv1.MigrationProps v2MigrationProps ) {
        String methodName = "copy(v1MigrationProps, v2MigrationProps)";
        debug.entry("migrate", className, methodName);
        v2MigrationProps.setDbInstOwner( v1MigrationProps.getDbInstOwner() );
        debug.trace("migrate", className, methodName, v1MigrationProps.getDbInstOwner() );
        v2MigrationProps.setDbName( v1MigrationProps.getDbName() );
        debug.trace("migrate", className, methodName, (v1MigrationProps.getDbName() ) );
        v2MigrationProps.setDbPort( v1MigrationProps.getDbPort() );
        debug.trace("migrate", className, methodName, String.valueOf( v1MigrationProps.getDbPort() ) );
        v2MigrationProps.setDbInstOwnerHome( v1MigrationProps.getDbInstOwnerHome() );
        debug.trace("migrate", className, methodName, ( v1MigrationProps.getDbInstOwnerHome() ) );
        // The password is copied like the other values but is not passed to the debug trace.
        v2MigrationProps.setJdbcPwd( v1MigrationProps.getJdbcPwd() );
        v2MigrationProps.setHostname( v1MigrationProps.getHostname() );
        debug.trace("migrate", className, methodName, ( v1MigrationProps.getHostname() ) );
        debug.exit("migrate", className, methodName);
    }
}
