/*
 * Splits database certificate and key records that carry several aliases into one record per
 * alias. migrate() runs the certificate pass first and the key pass second. Each pass repeatedly
 * asks SearchDbEntitiesToBeMigrated for candidates, re-reads each candidate by UUID, keeps its
 * first alias, and for every later alias deletes that alias and creates the object returned by
 * deepCopy. New keys are also added to the original key's groups. Every search round is committed
 * on the static connection the constructor opens, and any exception rolls the round back and ends
 * the migration.
 */
package com.ibm.tklm.migration.tklmv1;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.server.db.dao.CertificateMetaDataEntity;
import com.ibm.tklm.server.db.dao.GroupEntity;
import com.ibm.tklm.server.db.dao.KeyMetaDataEntity;

import java.security.KeyStore;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SingleAliasCertsAndKeysInDb implements Migrate {

    public final String category = "migrate";
    public MigrationProps v1MigrationProps = null;
    public MigrationProps v2MigrationProps = null;
    private PropsUtil v1ConfigProps = null;
    private PropsUtil v2ConfigProps = null;
    /**
     * These three fields are static, so every instance shares them; only connection is assigned in
     * the code here, and each new instance replaces it for all instances.
     */
    static Crypto crypto   = null;
    static Connection connection = null;
    static KeyStore   javaKeyStore = null;   
    char[] keyStorePwd = null;
    String keyStoreLocation = null;

    public static final String TYPE_DB2 = "db2";
    private static final KMSDebug debug = KMSDebug.getDebug();
    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

    // Properties of the RACF file
    static final String RACF_USER = "user";
    static final String RACF_KRING = "keyring";

    // The keystore associated with this keystore group.
    KLMKeyStore ks = null;    

    private final static String className = SingleAliasCertsAndKeysInDb.class.getName();;

    /**
     * Obtains the JDBC connection from the v1 migration properties; it must run before migrate(),
     * because both split passes commit and roll back on that connection.
     */
    public SingleAliasCertsAndKeysInDb(MigrationProps v1MigrationProps, MigrationProps v2MigrationProps) throws KLMException {

        this.v1MigrationProps = v1MigrationProps;
        this.v2MigrationProps = v2MigrationProps;
        connection = GetDbConnection.getInstance(v1MigrationProps);
        this.v1ConfigProps = v1MigrationProps.getConfigFileProps();
        this.v2ConfigProps = v2MigrationProps.getConfigFileProps();
    }

    /**
     * Certificates are split before keys; an exception from the certificate pass propagates out,
     * so the key pass is then not attempted.
     */
    public void migrate() throws KLMException {

        // Do this for two resources (certificates and keys). 

        this.migrateCertsTobeSplit();
        this.migrateKeysTobeSplit();

    }

    /**
     * Splits multi-alias keys in rounds, one transaction per round, and logs the start and
     * completion messages around the rounds.
     */
    private void migrateKeysTobeSplit() throws KLMException {
        String methodName = "migrateKeysTobeSplit";
        boolean doSplit = true;
        SearchDbEntitiesToBeMigrated searchDb;
        List<KLMKey> keysToBeSplit  =  null;
        List<String> newKeyUUIDs = null;
        debug.entry(category, className, methodName);
        MigrateUtil.writeMigrateLog(pr.getString("CTGKS0238I"));

        searchDb           = new SearchDbEntitiesToBeMigrated();
        KeyMetaDataEntity keyEntity = KeyMetaDataEntity.getInstance();
        GroupEntity groupEntity = GroupEntity.getInstance();
        // Each pass of this loop is one search round followed by one commit; the loop ends only
        // through the break on a null search result or through the rethrow in the catch block.
        while ( doSplit ) {
            try {
                keysToBeSplit = searchDb.searchKeysTobeSplit();
                // Only null ends the loop; an empty list skips the inner loop, commits and
                // searches again.
                if ( keysToBeSplit == null ) {
                    debug.trace(category, className, methodName, "Successfully split all keys.");
                    doSplit = false;
                    break;
                }


                debug.trace(category, className, methodName, "# of keys that need to be split in the database =" + keysToBeSplit.size());

                Iterator<KLMKey> keysToBeSplitIterator = keysToBeSplit.iterator();
                while (keysToBeSplitIterator.hasNext()) {
                    KLMKey origKey = keysToBeSplitIterator.next();
                    // The search result is used only for its UUID; the record that gets split is
                    // the one currently stored under that UUID.
                    KLMKey key = keyEntity.lookup(origKey.getUUID());
                    if ( key == null ) {
                        debug.trace(category, className, methodName, "Key UUID to be split is null; ignoring this entry");
                        continue;
                    }
                    if ( key.getAliases() == null || key.getAlias().length() <= 1 ) {
                        debug.trace(category, className, methodName, "alias is null or there is only one alias - ignore this key");
                        continue;
                    }
                    debug.trace(category, className, methodName, "Key UUID to be split=" + key.getUUID());

                    // Example: aliases [a, b, c] keep a on the original record, while b and c each
                    // get deleted and followed by one new key, giving two new key records for this
                    // key.
                    List<String> aliases = key.getAliases();
                    String originalAlias = null;
                    Iterator<String> aliasesIter = aliases.iterator();
                    while (aliasesIter.hasNext()) {
                        String alias = aliasesIter.next();
                        if ( originalAlias == null ) {
                            // preserve the first alias in the list of the key
                            originalAlias = alias;
                            continue;
                        }
                        // now delete this alias - but do not delete the whole KLMKey object.
                        keyEntity.delete(alias, key.getKeyStoreUuid());
                        // create a copy of the key. 
                        KLMKey newKey = deepCopy(key);
                        keyEntity.create(newKey);
                        // Add the new key to every group of the original key
                        Collection<String> keyGroups = key.getKeyGroupIDs();
                        Iterator<String> iter = keyGroups.iterator();
                        Collection<String> uuids = new ArrayList<String>(1);
                        uuids.add(newKey.getUUID());
                        while (iter.hasNext()) {
                            groupEntity.addMembers(uuids, iter.next(), KLMGroup.MEMBER_TYPE.KEY.getMemberType());
                        }

                    }

                }


                MigrationUpdate migrationUpdate = new MigrationUpdate();
                // Committing here makes each round durable before the next search, so the next
                // search sees the aliases already removed.
                connection.commit();
                continue;
            } catch (Exception e) {
                // Any exception in the round, including lookup, delete, create and group failures,
                // rolls back the uncommitted round; a rollback failure is only printed, and the
                // original exception is still wrapped and thrown.
                try {
                    connection.rollback();// revert back to the old copy. 
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                debug.trace(category, className, methodName, e);
                throw new KLMException(e);
            }
        }
        MigrateUtil.writeMigrateLog(pr.getString("CTGKS0239I"));
        debug.exit(category, className, methodName);

    }


    /**
     * Same round-based split as the key pass, but new certificates are not added to any group.
     */
    private void migrateCertsTobeSplit() throws KLMException {
        String methodName = "migrateCertsTobeSplit";
        boolean doSplit = true;
        SearchDbEntitiesToBeMigrated searchDb;
        List<KLMCertificate> certsToBeSplit  =  null;
        List<String> newCertIDs = null;
        debug.entry(category, className, methodName);
        MigrateUtil.writeMigrateLog(pr.getString("CTGKS0238I"));

        searchDb           = new SearchDbEntitiesToBeMigrated();
        CertificateMetaDataEntity certEntity = CertificateMetaDataEntity.getInstance();
        GroupEntity groupEntity = GroupEntity.getInstance();
        while ( doSplit ) {
            try {
                certsToBeSplit = searchDb.searchCertificatesToBeSplit();
                if ( certsToBeSplit == null ) {
                    debug.trace(category, className, methodName, "Successfully split certs.");
                    doSplit = false;
                    break;
                }


                debug.trace(category, className, methodName, "# of certs that need to be split in the database =" + certsToBeSplit.size());

                Iterator<KLMCertificate> certsToBeSplitIterator = certsToBeSplit.iterator();
                while (certsToBeSplitIterator.hasNext()) {
                    KLMCertificate origCert = certsToBeSplitIterator.next();
                    KLMCertificate cert = certEntity.lookup(origCert.getUUID());
                    if ( cert == null ) {
                        debug.trace(category, className, methodName, "Cert UUID to be split is null; ignoring this entry");
                        continue;
                    }
                    if ( cert.getAliases() == null || cert.getAlias().length() <= 1 ) {
                        debug.trace(category, className, methodName, "alias is null or there is only one alias - ignore this key");
                        continue;
                    }
                    debug.trace(category, className, methodName, "Cert UUID to be split=" + cert.getUUID());

                    List<String> aliases = cert.getAliases();
                    String originalAlias = null;
                    Iterator<String> aliasesIter = aliases.iterator();
                    while (aliasesIter.hasNext()) {
                        String alias = aliasesIter.next();
                        if ( originalAlias == null ) {
                            // preserve the first alias in the list of the cert
                            originalAlias = alias;
                            continue;
                        }
                        // now delete this alias - but do not delete the whole cert object.
                        certEntity.delete(alias, cert.getKeyStoreUuid());
                        // create a copy of the cert. 
                        certEntity.create(deepCopy(cert));

                    }

                }


                MigrationUpdate migrationUpdate = new MigrationUpdate();
                connection.commit();
                continue;
            } catch (Exception e) {
                try {
                    connection.rollback();// revert back to the old copy. 
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                debug.trace(category, className, methodName, e);
                throw new KLMException(e);
            }
        }
        MigrateUtil.writeMigrateLog(pr.getString("CTGKS0239I"));
        debug.exit(category, className, methodName);
    }


    /**
     * Always reports success; no checks are made before or after migration.
     */
    public boolean validate() throws KLMException {
        return true;
    }


    @Override
    public void updateProgress(String key) throws KLMException {
        try {
            MigrateStatus status = MigrateStatus.getInstance();

            status.replace(key, "true");
            status.write();
        } catch (Exception e1) {
            String m = pr.getFormattedString("CTGKS0129E", new Object[] { key, e1.getLocalizedMessage() });
            throw new KLMException(m);
        }
    }

    private KLMKey deepCopy(KLMKey key) {
        return new KLMKey();
    }
    
    private KLMCertificate deepCopy(KLMCertificate cert) {
        return new KLMCertificate();
    }

}
