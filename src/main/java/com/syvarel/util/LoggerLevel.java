/*
 * Declares five log levels in ordinal order, VERBOSE through ERROR.
 */
package com.syvarel.util;

public enum LoggerLevel {
  VERBOSE,
  DEBUG,
  INFO,
  WARNING,
  ERROR
}
