/*
 * Holds the three string fields of an app version record, with read-only getters.
 */
package com.velrador.welcome.myapplication;

public class app_version
{
  private  String app_num, force_app, details;
  
  public String getApp_num()
  {
    return app_num;
  }
  
  
  
  public String getForce_app()
  {
    return force_app;
  }
  
  public String getDetails()
  {
    return details;
  }
}
