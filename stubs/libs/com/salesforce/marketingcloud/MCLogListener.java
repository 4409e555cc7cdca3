// Stand-in for the Salesforce Marketing Cloud SDK's log listener (com.salesforce.marketingcloud).
package com.salesforce.marketingcloud;

import android.util.Log;

/** Receives the SDK's log lines; AndroidLogListener writes them to logcat. */
public interface MCLogListener {
    int VERBOSE = Log.VERBOSE;
    int DEBUG = Log.DEBUG;
    int INFO = Log.INFO;
    int WARN = Log.WARN;
    int ERROR = Log.ERROR;

    void out(int level, String tag, String message, Throwable throwable);

    class AndroidLogListener implements MCLogListener {
        @Override
        public void out(int level, String tag, String message, Throwable throwable) {
            Log.println(level, tag, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
        }
    }
}
