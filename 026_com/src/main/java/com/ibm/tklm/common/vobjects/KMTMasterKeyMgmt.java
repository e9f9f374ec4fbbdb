/*
 * Carries one record of a master key operation: an int serial number, operation, source and target
 * store and status codes, the host and user id that started it, the key size, processed tables as
 * one string, a description, and creation and last-modified dates. The nested enums name the
 * statuses, the KS and HSM store types and the three operation kinds, but the class itself does no
 * conversion between them and the int fields. All accessors simply read or assign a field.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Date;

public class KMTMasterKeyMgmt implements Serializable {

    private static final long serialVersionUID = 5107668504639700947L;

    public static enum MKMstatus {
        Success, Failed, InProgress
    }

    public static enum MKMStoreType {
        KS, HSM
    }

    public static enum MKMOperationType {
        KSToHSM, HSMToKS, Refresh
    }

    /**
     * getSRNO returns -1 until setSrno is called, so a record that has not yet been given a number
     * reads as -1.
     */
    private int SRNO = -1;
    private int operation;
    private int from_Store;
    private int to_Store;
    private int Status;
    private String started_on_host;
    private String started_by_userid;
    private int masterKeySize;
    /**
     * The processed tables are kept as a single string, not a list; any format inside it is left
     * to callers.
     */
    private String tables_processed;
    private String description;
    /**
     * The date setters keep the Date passed in rather than a copy, so changing that Date later
     * also changes this record.
     */
    private Date creationDate;
    private Date lastModifyDate;

    public void setSrno(int srNo) {
        this.SRNO = srNo;
    }

    public int getSRNO() {
        return this.SRNO;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public int getStatus() {
        return this.Status;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return this.operation;
    }

    public void setFromStore(int fromStore) {
        this.from_Store = fromStore;
    }

    public int getFromStore() {
        return this.from_Store;
    }

    public void setToStore(int toStore) {
        this.to_Store = toStore;
    }

    public int getToStore() {
        return this.to_Store;
    }

    public void setStartedOnHost(String startedOnHost) {
        this.started_on_host = startedOnHost;
    }

    public String getStartedOnHost() {
        return this.started_on_host;
    }

    public void setStartedByUserid(String startedByUserid) {
        this.started_by_userid = startedByUserid;
    }

    public String getStartedByUserid() {
        return this.started_by_userid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifyDate = lastModifiedDate;
    }

    public Date getLastModifiedDate() {
        return this.lastModifyDate;
    }

    public String getTablesProcessed() {
        return this.tables_processed;
    }

    public void setTablesProcessed(String tablesProcessed) {
        this.tables_processed = tablesProcessed;
    }

    public void setMasterKeySize(int masterKeySize) {
        this.masterKeySize = masterKeySize;
    }

    public int getMasterKeySize() {
        return this.masterKeySize;
    }

}
