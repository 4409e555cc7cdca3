package com.telnetro.readingsystem.base

/*
 *
 *  Controls the level of WebView logging.
 */
public enum class WebViewLogLevel {
  /*
   * Show only debug logs from the WebView.
   */
  DEBUG,

  /*
   * Show only info logs from the WebView.
   */
  INFO,

  /*
   * Show only warning logs from the WebView.
   */
  WARNING,

  /*
   * Show only error logs from the WebView.
   */
  ERROR,

  /*
   * Do not show any logs from the WebView.
   */
  NONE
}
