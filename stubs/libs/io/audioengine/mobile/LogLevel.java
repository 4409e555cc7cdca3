// Stand-in for the Findaway AudioEngine SDK's LogLevel (the SDK is not served).
package io.audioengine.mobile;

import android.util.Log;

/** The lowest priority the engine logs; each level carries the android.util.Log priority it stands for. */
public enum LogLevel {
  VERBOSE(Log.VERBOSE),
  DEBUG(Log.DEBUG),
  INFO(Log.INFO),
  WARN(Log.WARN),
  ERROR(Log.ERROR);

  private final int priority;

  LogLevel(int priority) {
    this.priority = priority;
  }

  public int priority() {
    return priority;
  }
}
