/*
 * Plain bean linking a client UUID to an application policy UUID, with an entity type and an
 * entity reference; setters store values without checks and every field starts as null.
 */
package com.ibm.tklm.common.vobjects;

import java.io.Serializable;

public class KLMClientPolicyAccess implements Serializable {

    private static final long serialVersionUID = 4010577637535149733L;

    private String clientUUID;
    private String appPolicyUUID;
    private String typeofEntity;
    private String entityRef;

    public KLMClientPolicyAccess() {

    }

    public String getClientUUID() {
        return clientUUID;
    }

    public void setClientUUID(String clientUUID) {
        this.clientUUID = clientUUID;
    }

    public String getAppPolicyUUID() {
        return appPolicyUUID;
    }

    public void setAppPolicyUUID(String appPolicyUUID) {
        this.appPolicyUUID = appPolicyUUID;
    }

    public String getTypeofEntity() {
        return typeofEntity;
    }

    public void setTypeofEntity(String typeofEntity) {
        this.typeofEntity = typeofEntity;
    }

    public String getEntityRef() {
        return entityRef;
    }

    public void setEntityRef(String entityRef) {
        this.entityRef = entityRef;
    }

}
