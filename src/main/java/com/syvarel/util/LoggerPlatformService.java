/*
 * Declares a logger contract: a settable group plus five abstract methods, each taking a single
 * string.
 */
package com.syvarel.util;

public abstract class LoggerPlatformService {
  public abstract void setGroup(String group);

  public abstract void v(String v);

  public abstract void d(String v);

  public abstract void i(String v);

  public abstract void w(String v);

  public abstract void e(String v);
}
