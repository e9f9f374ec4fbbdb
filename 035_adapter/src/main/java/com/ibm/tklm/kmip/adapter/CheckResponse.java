/*
 * Result holder for a check: an identifier, an optional count, usage mask and lease time, and a
 * message, which the four-argument constructor leaves null. isOK is fixed at construction and is
 * true only when the count, mask and lease time are all null.
 */
package com.ibm.tklm.kmip.adapter;

public class CheckResponse
{
  private String uniqueIdentifier;
  private Long currentCount;
  private Integer usageMask;
  private Integer leaseTime;
  private String resultMessage;
  private boolean ok;

  public CheckResponse(String uniqueIdentifier, Long currentCount, Integer usageMask, Integer leaseTime)
  {
    this(uniqueIdentifier, currentCount, usageMask, leaseTime, (String)null);
  }
  public CheckResponse(String uniqueIdentifier, Long currentCount, Integer usageMask, Integer leaseTime, String resultMessage) {
    this.uniqueIdentifier = uniqueIdentifier;
    this.currentCount = currentCount;
    this.usageMask = usageMask;
    this.leaseTime = leaseTime;
    this.resultMessage = resultMessage;
    // Any non-null value among the three marks the result as not OK. For example, currentCount 5
    // with the mask and lease time null gives isOK() false.
    this.ok = ((this.currentCount == null) && (this.usageMask == null) && (this.leaseTime == null));
  }

  public String getUniqueIdentifier() {
    return this.uniqueIdentifier;
  }

  public Long getCurrentCount() {
    return this.currentCount;
  }

  public Integer getUsageMask() {
    return this.usageMask;
  }

  public Integer getLeaseTime() {
    return this.leaseTime;
  }

  public String getResultMessage() {
    return this.resultMessage;
  }

  public boolean isOK() {
    return this.ok;
  }
}
