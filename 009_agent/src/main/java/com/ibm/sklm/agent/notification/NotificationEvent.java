/*
 * Value object for one notification: message code and text, a time string, source and target
 * nodes, a recommended-solution text and a publish flag. Its equality, which the collectors use to
 * drop repeated events, ignores data, time, solution and the flag.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;

public class NotificationEvent {
private String eventData;
private String eventCode;
private String eventDateTime;
private KMTMultiMasterInstance eventSourceMMInstance;
private KMTMultiMasterInstance eventTargetMMInstance;
private String recommendedSolution;
private boolean needPublish;


public KMTMultiMasterInstance getEventTargetMMInstance() {
		return eventTargetMMInstance;
	}

	public void setEventTargetMMInstance(
			KMTMultiMasterInstance eventTargetMMInstance) {
		this.eventTargetMMInstance = eventTargetMMInstance;
	}

public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

public boolean isNeedPublish() {
	return needPublish;
}

public void setNeedPublish(boolean needPublish) {
	this.needPublish = needPublish;
}

public  String getEventData() {
	return eventData;
}

public void setEventData(String eventData) {
	this.eventData = eventData;
}

public String getEventDateTime() {
	return eventDateTime;
}

public void setEventDateTime(String eventDateTime) {
	this.eventDateTime = eventDateTime;
}

public KMTMultiMasterInstance getEventSourceMMInstance() {
	return eventSourceMMInstance;
}

public void setEventSourceMMInstance(
		KMTMultiMasterInstance eventSourceMMInstance) {
	this.eventSourceMMInstance = eventSourceMMInstance;
}

public String getRecommendedSolution() {
	return recommendedSolution;
}

public void setRecommendedSolution(String recommendedSolution) {
	this.recommendedSolution = recommendedSolution;
}


@Override
public boolean equals(Object eventObj){

	boolean result=false;
	// The argument must be a NotificationEvent or the cast throws. When the other code is
	// non-null, this event's code and source must be set.
	NotificationEvent event = (NotificationEvent) eventObj;

	String eventCode = event.getEventCode();
	// Codes and source host names compare ignoring case; for example, hosts node1 and NODE1 with
	// the same code pass here, and the targets then decide.
	if(eventCode !=null && this.eventCode.equalsIgnoreCase(eventCode) && this.eventSourceMMInstance.getIpHostname().equalsIgnoreCase(event.getEventSourceMMInstance().getIpHostname())){
		result = true;
		// Targets match when both are null or both have the same host name ignoring case. One null
		// and one set means not equal.
		if(this.eventTargetMMInstance != null && event.getEventTargetMMInstance() != null && this.eventTargetMMInstance.getIpHostname().equalsIgnoreCase(event.getEventTargetMMInstance().getIpHostname())){
			result = true;
		}else if(this.eventTargetMMInstance == null && event.getEventTargetMMInstance() == null){
			result =true;
		}
		else{
			result =false;
		}
	}

	return result;

}

@Override
public String toString(){
	// Tab-separated code, time, source host and target host; both nodes must be set.
	return this.eventCode+"\t"+this.eventDateTime+"\t"+this.eventSourceMMInstance.getIpHostname()+"\t"+this.eventTargetMMInstance.getIpHostname();
}

}
