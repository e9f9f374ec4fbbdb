package com.ibm.tklm.keyserver.ekm.drivetable;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;

import java.util.Enumeration;
import java.util.Map;

/**
 * A singleton entry point to the drive table backend. The drive table holds the representation for each tape drive in
 * the data center and the associated information.
 */
public class DriveTable{
    /** Config passed to the backend on initialization. */
    private static Config conf = null;

    private static Audit audit = null;

    /** Singleton DriveTable instance */
    private static DriveTable instance = null;

    /** Backend holding the tape drive entries */
    private DriveTable2 backend = null;

    private static final String driveClassName = "";

    /**
     * Creates a DriveTable object and loads the backend.
     */
    private DriveTable(String driveClassName) throws KLMException{
        backend = loadDriveTable(driveClassName);
        init(conf, audit);
    }

    /**
     * DriveTable getInstance.
     */
    public static synchronized DriveTable getInstance(Config config, Audit audit, String driveClassName) throws KLMException{
        // The singleton object is cached after the first call and reused.
        if (instance == null){
            // The backend class name comes from the static field, not from the argument.
            instance = new DriveTable(DriveTable.driveClassName);
        }
        return instance;
    }

    /**
     * DriveTable initialize.
     */
    public synchronized void init() throws KLMException{
        backend.init(conf, audit);
    }

    /**
     * Create a new drive entry.
     */
    public synchronized DriveTableEntry createDriveEntry(byte[] wwname, byte[] SN, Map queryStrings)
            throws KLMException{
        return backend.createEntry(wwname, SN, queryStrings);
    }

    /**
     * Create drive entry out of byte stream
     */
    public synchronized DriveTableEntry createDriveEntry(byte[] data)
            throws KLMException{
        return backend.createEntryFrom(data);
    }

    /**
     * Fetch all drive entries
     */
    public synchronized Enumeration fetchAllDriveEntries()
            throws KLMException{
        return backend.entries();
    }
    
    /**
     * Delete a drive entry.
     */
    public synchronized void deleteDriveEntry(byte[] wwname)
            throws KLMException{
        backend.deleteEntry(wwname);
    }

    /**
     * Export the drivetable to a byte array
     */
    public synchronized byte[] export()
            throws KLMException{
        return backend.exportData2();
    }

    /**
     * Merge serialized drive table data into the drivetable
     */
    public synchronized void mergeTable(byte[] data)
            throws KLMException{
        backend.mergeEntries(data);
    }

    /**
     * Override the drivetable with serialized drive table data
     */
    public synchronized void overrideTable(byte[] data)
            throws KLMException{
        backend.loadData(data);
    }

    /**
     * Refresh the drive table backend.
     * 
     * @param conf
     *            The config
     * @param audit
     *            The audit object
     * @exception KLMException
     *                if the backend fails to refresh.
     */
    public synchronized void refresh(Config conf, Audit audit) throws KLMException{
        backend.initialize(conf, audit);
    }

    /**
     * shutdown the drive table and unload the singleton instance.
     */
    public synchronized void shutdown() throws KLMException{
        backend.save();
        instance = null;
    }

    /* Private methods */
    /**
     * Loads the drive table backend by calling loadClass.
     * 
     * @exception KLMException
     *                if the backend class cannot be loaded or instantiated.
     */
    private DriveTable2 loadDriveTable(String driveClassName) throws KLMException{
        try{
            return loadClass(driveClassName);
        } catch (Exception e){
            throw new KLMException(e.toString());
        }// try
    }// loadDriveTable

    /**
     * Loads and creates backend instance for the drive table.
     * 
     * @exception Exception
     *                is thrown if fails to load the class or failed to create a new instance for the class loader.
     */
    private DriveTable2 loadClass(String backendClassName) throws Exception{
        Class<?> implClass = null;
        ClassLoader clsLdr = null;
        if (clsLdr == null){
            implClass = Class.forName(backendClassName);
        } else{
            implClass = clsLdr.loadClass(backendClassName);
        }// if
        return (DriveTable2) implClass.newInstance();
    }// loadClass

    public synchronized void init(Config config, Audit audit) throws KLMException{
        backend.init(config,DriveTable.audit);
    }

    public synchronized void modifyDriveEntry(byte[] WWName, byte[] SN, Map queryStrings) throws KLMException{
        backend.updateEntry(WWName, SN, queryStrings);
    }

    public synchronized DriveTableEntry fetchDriveEntry(byte[] WWName, Map queryStrings) throws KLMException{
        return backend.findEntry(WWName, queryStrings);
    }

    public synchronized void saveDriveEntry(DriveTableEntry entry) throws KLMException{
        backend.addEntry(entry);
    }

    public synchronized boolean driveExists(byte[] WWName, Map queryStrings) throws KLMException{
        return backend.matchesEntry(WWName, queryStrings);
    }

    public synchronized DriveTableEntry queryDriveEntry(Map queryStrings) throws KLMException{
        return backend.lookupEntry(queryStrings);
    }
}
