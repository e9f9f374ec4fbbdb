/*
 * Describes the resource an audit event acted on: its name in the application, an optional policy
 * name, a type and an optional numeric unique id, plus free-form string attributes. Unless a
 * constructor supplies them, the policy name stays "Not Available" and the type stays TYPE_FILE.
 * toString renders everything as semicolon-separated pairs in brackets.
 */
package com.ibm.tklm.common.audit;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ResourceInfo implements Serializable {
    private static final long serialVersionUID = 560034002524304414L;
    public final static String TYPE_APPLICATION = "application";
    public final static String TYPE_FILE = "file";
    public final static String TYPE_USER = "user";
    public final static String NAME_DRIVETABLE = "EKM drive table";
    public final static String NAME_CONFIGFILE = "EKM configuration file";
    public final static String NAME_EKMID = "EKM identifier";
    public final static String TYPE_LICENSE = "License";
    
    private String nameInApp;
    private String nameInPolicy = "Not Available";
    private String type = TYPE_FILE;
    private Long uuid;
    /**
     * Created by the first setAttribute call and null until then, which is why the attribute
     * readers check it first.
     */
    private HashMap attributes;
    
    public ResourceInfo(String nameInApp) {
        this.nameInApp = nameInApp;
    }
    
    public ResourceInfo(String nameInApp, String type) {
        this.nameInApp = nameInApp;
        this.type = type;
    }
    
    public ResourceInfo(String nameInApp, String nameInPolicy, String type) {
        this.nameInApp = nameInApp;
        this.nameInPolicy = nameInPolicy;
        this.type = type;
    }
    
    /**
     * A repeated name replaces the earlier value, since HashMap.put overwrites.
     */
    public void setAttribute(String name, String value){
        if (this.attributes == null){
            this.attributes = new HashMap();
        }
        this.attributes.put(name, value);
    }
    
    /**
     * Returns null, not an empty set, while no attribute has been set. Otherwise it returns a
     * read-only view of the live key set, so later setAttribute calls show through it.
     */
    public Set getAttributeNames(){
        if (this.attributes != null){
            return Collections.unmodifiableSet(this.attributes.keySet());
        }
        
        return null;
    }
    
    public String getAttribute(String name){
        if (this.attributes != null){
            return (String) this.attributes.get(name);
        }
        
        return null;        
    }
    
    public void setUniqueId(Long uuid){
        this.uuid = uuid;
    }
    
    public Long getUniqueId(){
        return this.uuid;
    }
    
    public String getName(){
        return this.nameInApp;
    }
    
    public String getType(){
        return this.type;
    }
    public String getPolicy() {
    	return this.nameInPolicy;
    }
    /**
     * The policy part is left out while the field still holds its default, and uuid is left out
     * while unset. Attributes follow HashMap iteration order, which is not fixed; name a, default
     * type and one attribute k=v give [name=a;type=file;k=v].
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append("name="+this.nameInApp);
        if (this.nameInPolicy != "Not Available"){
            sb.append(";name in policy=" + this.nameInPolicy);
        }
        sb.append(";type="+this.type);
        if (this.uuid != null){
            sb.append(";uuid="+this.uuid.toString());
        }
        
        if(this.attributes != null){
            Set keyset = this.attributes.keySet();
            for(Iterator it = keyset.iterator(); it.hasNext(); ){
                String key = (String)it.next();
                String value = (String)this.attributes.get(key);
                sb.append(";"+key+"="+value);
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
