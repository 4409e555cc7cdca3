/*
 * Sends every log call, whatever its level, to one shared LoggerPlatformService, built on first
 * use with the group name brisatia. getPlatformService uses double-checked locking on a volatile
 * field, so only one service is built even when threads log at once. Once it exists, calls take no
 * lock.
 */
package com.brisatia.util;

import com.syvarel.util.LoggerPlatformService;
import com.syvarel.util.LoggerPlatformServiceImpl;

/**
 * Static log entry points of the core. Each call goes to the logger platform service, which on
 * Android writes to android.util.Log.
 */
public abstract class Logger {

    private static final String DEFAULT_GROUP = "brisatia";

    /**
     * Created on first use, so logging works from any point of the start, even before the core is
     * initialized.
     */
    private static volatile LoggerPlatformService platformService;

    public static void v(String message) {
        getPlatformService().v(message);
    }

    public static void d(String message) {
        getPlatformService().d(message);
    }

    public static void i(String message) {
        getPlatformService().i(message);
    }

    public static void w(String message) {
        getPlatformService().w(message);
    }

    public static void e(String message) {
        getPlatformService().e(message);
    }

    private static LoggerPlatformService getPlatformService() {
        // One volatile read into a local serves both the null check and the return.
        LoggerPlatformService service = platformService;
        if (service == null) {
            synchronized (Logger.class) {
                // Checked again under the lock, since another thread may have built the service
                // after the first check; without this, two services could be created.
                if (platformService == null) {
                    platformService = new LoggerPlatformServiceImpl(DEFAULT_GROUP);
                }
                service = platformService;
            }
        }
        return service;
    }
}
