/*
 * Process-wide record of the DB, Java, TKLM, build, WAS, OS, agent and image-tag version strings,
 * reached through the static getInstance and filled by one of the setVersions overloads.
 * isComplete decides whether the cached instance is reused: getInstance keeps it only while every
 * field except imageTag is non-null. The seven- and eight-argument setVersions chain down to the
 * six-argument one, so each overload sets a superset of the previous one's fields. toString lays
 * the values out one per line.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

public class Versions implements Serializable{

	private static final long serialVersionUID = 1608844106555646628L;
    private String DBVersion;
    private String javaVersion;
    private String TKLMVersion;
    private String buildVersion;
    private String WASVersion;
    private String OSVersion;
    private String agentVersion;
    private String imageTag;
    
    private static Versions instance = null;
    
    private Versions()
    {};
    
    /**
     * Returns the cached instance once isComplete holds; otherwise a new instance with all fields
     * null replaces it on each call, so callers must set all seven required values on the returned
     * object before asking again.
     */
    public static Versions getInstance()
    {
    	if(!isComplete())
    	{
    		instance = new Versions();
    	}
    	
    	return instance;
    }
    
    /**
     * imageTag is not checked, while agentVersion is, so an instance filled only by the
     * six-argument setVersions never counts as complete.
     */
    public static boolean isComplete()
    {
    	return instance != null 
    			&& instance.getDBVersion() != null 
    			&& instance.getJavaVersion() != null
    			&& instance.getTKLMVersion() != null
    			&& instance.getBuildVersion() != null
    			&& instance.getWASVersion() != null
    			&& instance.getOSVersion() != null
    			&& instance.getAgentVersion() != null;
    }
    public String getOSVersion() {
        return OSVersion;
    }

    /**
     * Sets six fields only; agentVersion and imageTag keep whatever values they already held.
     */
    public void setVersions(String DBVersion, String javaVersion, String TKLMVersion, String buildVersion, String wasVersion, String osVersion) {
        this.DBVersion = DBVersion;
        this.javaVersion = javaVersion;
        this.buildVersion = buildVersion;
        this.TKLMVersion = TKLMVersion;
        this.WASVersion = wasVersion;
        this.OSVersion = osVersion;
    }
    
    public void setVersions(String DBVersion, String javaVersion, String TKLMVersion, String buildVersion, String wasVersion, String osVersion, String agentVersion) {
        setVersions(DBVersion, javaVersion, TKLMVersion, buildVersion, wasVersion, osVersion);
        this.agentVersion = agentVersion;
    }

    public void setVersions(String DBVersion, String javaVersion, String TKLMVersion, String buildVersion, String wasVersion, String osVersion, String agentVersion, String imageTag) {
        setVersions(DBVersion, javaVersion, TKLMVersion, buildVersion, wasVersion, osVersion, agentVersion);
        this.imageTag = imageTag;
    }
    
    public String getDBVersion() {
        return this.DBVersion;
    }
    
    public String getJavaVersion() {
        return javaVersion;
    }
    
    public String getTKLMVersion() {
        return TKLMVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getWASVersion() {
        return WASVersion;
    }
    public String getAgentVersion() {
        return agentVersion;
    }    
    
    public String getImageTag() {
        return imageTag;
    } 
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nTKLM Version : ");
        sb.append(TKLMVersion);
        sb.append("\nTKLM Build Level : ");
        sb.append(buildVersion);
        sb.append("\nWAS Version : ");
        sb.append(WASVersion);
        sb.append("\nDB2 Version : ");
        sb.append(DBVersion);
        sb.append("\nJava Version : ");
        sb.append(javaVersion);
        sb.append("\nOS Version : ");
        sb.append(OSVersion);
        sb.append("\nAgent Version : ");
        sb.append(agentVersion);
        sb.append("\nImage Tag : ");        
        sb.append(imageTag);
        sb.append('\n');
        return sb.toString();
   }

}
