package com.ibm.tklm.common.vobjects;

import java.io.Serializable;
import java.util.Date;

public class KLMLicenseMatricsUploaderTask implements Serializable 
{

	/**
	 * Defaults to the time the task object was created.
	 */
	Date submitDate =new Date();
	
	private static final long serialVersionUID = 6610476231973729786L;
	
	//Number of times this task has been executed.
	private int executionCounter=1;

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		StringBuffer sb=new StringBuffer();
		sb.append("\n KLMLicenseMatricsUploaderTask [");
		sb.append(super.toString());
		sb.append("\n submitDate = " + this.submitDate);
		sb.append("\n executionCounter = " + this.executionCounter);
		sb.append("\n ]");
		return sb.toString();
	}
	/**
	 * This method return the time on which this task get submitted.
	 * @return submitDate
	 */
	public Date getSubmitDate() 
	{
		return submitDate;
	}
	
	/**
	 * This method sets the submission date for this task.
	 * @param submitDate
	 */
	public void setSubmitDate(Date submitDate) 
	{
		this.submitDate = submitDate;
	}
	
	/**
	 * The method increments the execution counter by one.
	 */
	public void incrementexEcutionCounter() 
	{
		// The counter starts at 1 for the first run, so after one increment it reads 2. Nothing
		// caps it.
		this.executionCounter++;
	}
	
	/**
	 * This method returns the execution counter of this task.
	 * @return executionCounter
	 */
	public int getExecutionCounter() 
	{
		return this.executionCounter;
	}
}
