package com.brisatia.systemservice;

import com.brisatia.core.ApiClient;
import com.brisatia.core.ApplicationCore;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.helper.EnvironmentHelper;
import com.brisatia.repository.DownloadRepository;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App system service.
 *
 */
public abstract class AppSystemService {

    /**
     * platform is sent to the API as given. The result carries response, customer and upgrade
     * method together.
     */
    public static AppSystemServicePingData ping(String platform) {
        // The app's version goes along, so the server can tell whether it must be upgraded.
        DeviceData device = ApplicationCore.shared().getDeviceData();
        String version = device == null ? "" : device.getAppVersion();
        ApiClient.Result result = ApiClient.get("/ping?platform=" + URLEncoder.encode(platform == null ? "" : platform, StandardCharsets.UTF_8)
                + "&version=" + URLEncoder.encode(version, StandardCharsets.UTF_8));
        Customer customer = result.data.has("customer")
                ? RecordJson.fromJson(result.data.optJSONObject("customer"), Customer.class) : null;
        return new AppSystemServicePingData(result.response, customer, result.data.optString("upgradeMethod", ""));
    }

    /**
     * Unlike ping, these two calls return no result object.
     */
    public static native void removeAllData();

    /**
     * Removes the downloaded content (books, chapters, news audio) and the temporary files with
     * their download records; the customer's library, progress and settings stay.
     */
    public static void removeTemporaryData() {
        removeContents(new File(EnvironmentHelper.getDownloadDir()));
        removeContents(new File(EnvironmentHelper.getNewsDownloadDir()));
        removeContents(new File(EnvironmentHelper.getTempDir()));
        DownloadRepository.truncate();
    }

    private static void removeContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            removeContents(child);
            child.delete();
        }
    }

    public static final class CppProxy extends AppSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
