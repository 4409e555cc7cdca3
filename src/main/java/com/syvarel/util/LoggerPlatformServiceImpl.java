/*
 * Writes each string to Android's Log at the priority matching the method name, using the current
 * group as the tag.
 */
package com.syvarel.util;

import android.util.Log;

public class LoggerPlatformServiceImpl extends LoggerPlatformService {
  private String group;

  public LoggerPlatformServiceImpl(String group) {
    this.group = group;
  }

  @Override
  public void v(String v) {
    Log.v(group, v);
  }

  @Override
  public void d(String v) {
    Log.d(group, v);
  }

  @Override
  public void i(String v) {
    Log.i(group, v);
  }

  @Override
  public void w(String v) {
    Log.w(group, v);
  }

  @Override
  public void e(String v) {
    Log.e(group, v);
  }

  @Override
  public void setGroup(String group) {
    // Replaces the tag for every later call on this instance; messages already logged keep their
    // old tag.
    this.group = group;
  }
}
