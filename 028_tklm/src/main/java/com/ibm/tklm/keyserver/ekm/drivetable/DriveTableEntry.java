/*
 * A drive table entry that forwards every operation to a delegate implementation chosen at
 * construction time. The constructor requires a non-null config and audit, reads the delegate
 * class name from the config under a fixed key, and falls back to a built-in default name when
 * that key is absent. It then instantiates the class by reflection through its no-argument
 * constructor. All later calls, from init through export, go straight to that delegate, and this
 * class adds no fields beyond it. A failed load surfaces as KLMException, and no entry is created.
 */
package com.ibm.tklm.keyserver.ekm.drivetable;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;

import java.util.Date;
import java.util.Map;

/**
 * The drive table entries.
 */

public class DriveTableEntry extends DriveTableEntry2{

    // Delegate object for all requests to the drive table entry
    private DriveTableEntry2 delegate = null;

    /**
     * Indexes 0 and 2 are the messages for a null config and a null audit, 1 is the config key
     * naming the delegate class, and 3 is the default class name.
     */
    private static final String[] entryStrings = {
            "\u1D90\u2491\u1BC9\u2B05\u7082\u4D2B\u6FD7\u37BA\u180A", "\u8D98\u21F5\u4ACA\u7A3A\u05A1\u13C1\u7BDE\uC639\u60A8\u680F\u5CA5",
            "\u7A54\u1587\uDAB6\u4722\u38B3\u63F0\uC8BE\u5DA0\u4DEE\uDEBE\u082F\u6ECD\u571B\u261F\u6EFA\u53B1\u31E8\u9118",
            "\u6F22\u4469\uC4F4\u6ABF\u17FB\u4ABB\uBE11\u64D9\u6DDB\u5CA4\u4E8D\u84EC\u719E\uFAA9\u059F\u3CA9\u6CD7\u6B95\u17C8\u38C9\u5229\u7D1B\u5D98\uB64F\u4368\uEED6\u0452\u5BA6\u542A\u0F7A\u5A63\u4242\u0141\uBC60\u8FAB\u611C\u2A29\u6A09\u5F03\u4E55\u163D\uA88C\u570A\u3CFE\u68E0\u8633\uAA02\u03C8\u4E34\u6681\u4E40\u65C4\u130D\u0902\u5D57\u3D26\u6E05"};

    public DriveTableEntry(Config config, Audit audit)
            throws KLMException{
        if (config == null){
            throw new KLMException(entryStrings[0]);
        }
        if (audit == null){
            throw new KLMException(entryStrings[2]);
        }
        // The config value is cast to String, so a non-string setting under this key fails with
        // ClassCastException rather than KLMException.
        String entryClassName = ((String) config.get(entryStrings[1]));
        
        // Only a missing setting triggers the default; an empty string is passed on to the loader
        // as it is.
        if (entryClassName == null){
            /*
             * Default class name for the entry implementation.
             */
            entryClassName = entryStrings[3];
        }
        delegate = loadDriveTableEntry(entryClassName);
    }

    @Override
    public String toEntryString() throws KLMException{
        return delegate.toEntryString();
    }

    @Override
    public String toEntryString(boolean mask) throws KLMException{
        return delegate.toEntryString(mask);
    }

    /**
     * Both init forms only forward their arguments, so any checking of the identifiers or
     * serialized bytes is left to the delegate class.
     */
    @Override
    public void init(byte[] driveWWNN, byte[] serialNumber,
                     Map queryStrings)
                             throws KLMException{
        delegate.init(driveWWNN, serialNumber, queryStrings);

    }

    @Override
    public void init(byte[] data)
            throws KLMException{
        delegate.init(data);
    }

    /**
     * Loads the DriveTable entry class using class loader.
     * 
     * @exception KLMException
     *                if the entry class cannot be loaded or instantiated.
     */
    private DriveTableEntry2 loadDriveTableEntry(String entryClassName) throws KLMException{
        try{
            return loadClass(entryClassName);
        } catch (Exception e){
            // Every loading or instantiation failure, including a wrong class type, is rethrown as
            // KLMException carrying only the original exception's text.
            throw new KLMException(e.toString());
        }// try
    }// loadDriveTableEntry

    /**
     * Loads DriveTableEntry class and creates the DriveTableEntry Base object.
     * 
     * @exception Exception
     *                is thrown if fails to load the class or failed to create a new instance for the class loader.
     */
    private DriveTableEntry2 loadClass(String entryClassName) throws Exception{
        Class<?> implClass = null;
        ClassLoader clsLdr = null;
        if (clsLdr == null){
            // Class.forName runs the class's static initialisers, and newInstance then needs an
            // accessible no-argument constructor.
            implClass = Class.forName(entryClassName);
        } else{
            implClass = clsLdr.loadClass(entryClassName);
        }// if
        // If the named class is not a DriveTableEntry2, this cast throws ClassCastException, which
        // loadDriveTableEntry wraps.
        return (DriveTableEntry2) implClass.newInstance();
    }// loadClass

    @Override
    public byte[] getWWName() throws KLMException{
        return delegate.getWWName();
    }

    @Override
    public void setWWName(byte[] wwName) throws KLMException{
        delegate.setWWName(wwName);
    }

    @Override
    public byte[] getSN() throws KLMException{
        return delegate.getSN();
    }

    @Override
    public void setSN(byte[] SN) throws KLMException{
        delegate.setSN(SN);
    }

    /**
     * The updated and deleted flags live in the delegate, so they reflect only calls made through
     * it.
     */
    @Override
    public boolean isUpdated() throws KLMException{
        return delegate.isUpdated();
    }

    @Override
    public boolean isDeleted() throws KLMException{
        return delegate.isDeleted();
    }

    @Override
    public void setDeleted()throws KLMException{
        delegate.setDeleted();
    }

    /**
     * How attrName is matched and how value is compared are decided by the delegate's
     * implementation.
     */
    @Override
    public boolean equalsEntry(String attrName, Object value)
            throws KLMException{
        return delegate.equalsEntry(attrName, value);
    }

    @Override
    public Object getObject(String name) throws KLMException{
        return delegate.getObject(name);
    }

    @Override
    public void setObject(String name, Object value) throws KLMException{
        delegate.setObject(name, value);
    }

    @Override
    public void removeObject(String name) throws KLMException{
        delegate.removeObject(name);
    }

    @Override
    public Date getTimeStamp() throws KLMException{
        return delegate.getTimeStamp();
    }

    @Override
    public boolean isValidEntryType(String type) throws KLMException{
        return delegate.isValidEntryType(type);
    }

    /**
     * The byte layout returned here is the delegate's own format, which the byte-array init form
     * is given back when an entry is rebuilt.
     */
    @Override
    public byte[] exportData() throws KLMException{
        return delegate.exportData();
    }

    @Override
    public void setUpdated()  throws KLMException{
        delegate.setUpdated();
    }
}
