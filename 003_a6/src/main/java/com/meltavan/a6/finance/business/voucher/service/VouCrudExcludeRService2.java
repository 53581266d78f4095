/*
 * Gives out one lazily created VouCrudExcludeRService2 for the whole process; getInstance is
 * synchronized, so concurrent first calls share one object.
 */
package com.meltavan.a6.finance.business.voucher.service;

public class VouCrudExcludeRService2
  extends VouCrudExcludeRService
{
  private static VouCrudExcludeRService2 instance = null;
  
  private VouCrudExcludeRService2() {}
  
  public static synchronized VouCrudExcludeRService2 getInstance()
  {
    if (instance != null) {
      return instance;
    }
    instance = new VouCrudExcludeRService2();
    return instance;
  }
}
