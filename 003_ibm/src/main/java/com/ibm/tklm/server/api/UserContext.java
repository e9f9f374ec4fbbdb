package com.ibm.tklm.server.api;

import java.util.Date;

/*
 * This class contains information about the caller
 * - UserID
 * - UserAuthID
 * - UserLoginTime
 * - UserLastAccessTime
 * - UserHost
 */
public class UserContext {

  public String userID = "";
  public String userAuthID = "";
  public Date userLoginTime;
  public Date userLastAccessTime;
  public String userHost = ""; /* User host name/IP Address */
  
  public UserContext() {
  }
  
}
