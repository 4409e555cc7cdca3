package com.brisatia.core;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ApplicationData;
import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.brisatia.domain.InitializationData;
import com.brisatia.domain.LastProduct;
import com.brisatia.domain.Marketplace;
import com.brisatia.helper.ApplicationDataHelper;
import com.brisatia.helper.SharedDataHelper;
import com.brisatia.systemservice.ExternalProductSystemService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application-wide state of the core; code reaches it only through this interface.
 */
public abstract class ApplicationCore {

    /**
     * Returns one process-wide instance rather than a new one, so state set through it is visible
     * to every caller of shared().
     */
    public static ApplicationCore shared() {
        return CppProxy.INSTANCE;
    }

    public abstract void initialize(InitializationData initializationData,
                                    DeviceData deviceData);

    public abstract InitializationData getInitializationData();

    public abstract DeviceData getDeviceData();

    public abstract ArrayList<Marketplace> getMarketplaceList();

    public abstract void setMarketplaceList(ArrayList<Marketplace> marketplaceList);

    public abstract Marketplace getMarketplace();

    public abstract void setMarketplace(Marketplace marketplace);

    public abstract Customer getCustomer();

    public abstract void setCustomer(Customer customer);

    public abstract LastProduct getLastProduct();

    public abstract void setLastProduct(LastProduct lastProduct);

    public abstract void setExternalProductSystemService(
            ExternalProductSystemService externalProductSystemService);

    public abstract ExternalProductSystemService getExternalProductSystemService();

    public abstract boolean hasExternalProductSystemService();

    public abstract String getVersion();

    public abstract void setInitializationData(
            InitializationData initializationData);

    public abstract void setDeviceData(DeviceData deviceData);

    public abstract void setDeviceUniqueIdentifier(String deviceUniqueIdentifier);

    public abstract void setApplicationData(ApplicationData applicationData);

    public abstract ApplicationData getApplicationData();

    /**
     * Thin Java handle over one native ApplicationCore: each override forwards to a native method,
     * passing nativeRef so the call reaches the object this proxy was built for.
     */
    public static final class CppProxy extends ApplicationCore
    {
        private static final CppProxy INSTANCE = new CppProxy(1);

        /**
         * Address of the app's API and web site; a setting, so runs and tests can point the app
         * at their own server.
         */
        private static final String API_URL_PROPERTY = "brisatia.api.url";

        /**
         * The core state lives in these fields. They are volatile because the start sets them on
         * the main thread and the system services read them on worker threads.
         */
        private volatile InitializationData initializationData;
        private volatile DeviceData deviceData;
        private volatile ArrayList<Marketplace> marketplaceList = new ArrayList<>();
        private volatile Marketplace marketplace;
        private volatile Customer customer;
        private volatile ApplicationData applicationData;
        private volatile ExternalProductSystemService externalProductSystemService;

        /**
         * The core ships inside the app, so it carries the app's version.
         */
        private static final String VERSION = "19.1.1";

        /**
         * Final and checked non-zero at construction, so every forwarded call uses the same valid
         * native object for the proxy's lifetime.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means no proxy exists without a native object, so later native_
            // calls never receive a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // After registration the native object's release is tied to this proxy being
            // collected, so the handle must not be destroyed elsewhere while the proxy is in use.
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static and given the raw handle, so it can run after the proxy itself is unreachable.
         */
        public static native void nativeDestroy(long nativeRef);
        /**
         * Instance natives take the handle explicitly instead of reading the field from native
         * code; each public method passes this.nativeRef.
         */
        private void native_initialize(long _nativeRef, InitializationData initializationData, DeviceData deviceData)
        {
            this.initializationData = initializationData;
            this.deviceData = deviceData;
            String baseUrl = System.getProperty(API_URL_PROPERTY, "").replaceAll("/+$", "");
            this.marketplaceList = marketplacesFor(initializationData.getApp(), baseUrl);
            this.marketplace = startMarketplace(SharedDataHelper.getMarketplace(), deviceData.getRegion());
            // The stored marketplace id is brought in line with the chosen one, so a later
            // storeMarketplace writes a marketplace that exists.
            SharedDataHelper.setMarketplace(this.marketplace.getMarketplaceId());
            // A customer stored by an earlier login is logged in again without a request; without
            // one the customer is empty, with no token.
            this.customer = SharedDataHelper.getCustomer();
            this.applicationData = ApplicationDataHelper.create();
        }
        private InitializationData native_getInitializationData(long _nativeRef)
        {
            return this.initializationData;
        }
        private DeviceData native_getDeviceData(long _nativeRef)
        {
            return this.deviceData;
        }
        private ArrayList<Marketplace> native_getMarketplaceList(long _nativeRef)
        {
            return new ArrayList<>(this.marketplaceList);
        }
        private void native_setMarketplaceList(long _nativeRef, ArrayList<Marketplace> marketplaceList)
        {
            this.marketplaceList = new ArrayList<>(marketplaceList);
        }
        private Marketplace native_getMarketplace(long _nativeRef)
        {
            return this.marketplace;
        }
        private void native_setMarketplace(long _nativeRef, Marketplace marketplace)
        {
            this.marketplace = marketplace;
            // SharedDataHelper.storeMarketplace persists the marketplace last set here.
            SharedDataHelper.setMarketplace(marketplace.getMarketplaceId());
        }
        private Customer native_getCustomer(long _nativeRef)
        {
            return this.customer;
        }
        private void native_setCustomer(long _nativeRef, Customer customer)
        {
            this.customer = customer;
            // SharedDataHelper.storeCustomer persists the customer last set here.
            SharedDataHelper.setCustomer(customer);
        }
        private LastProduct native_getLastProduct(long _nativeRef)
        {
            // SharedDataHelper keeps the last product; storeLastProduct persists the one set here.
            return SharedDataHelper.getLastProduct();
        }
        private void native_setLastProduct(long _nativeRef, LastProduct lastProduct)
        {
            SharedDataHelper.setLastProduct(lastProduct);
        }
        private void native_setExternalProductSystemService(long _nativeRef, ExternalProductSystemService externalProductSystemService)
        {
            this.externalProductSystemService = externalProductSystemService;
        }
        private ExternalProductSystemService native_getExternalProductSystemService(long _nativeRef)
        {
            return this.externalProductSystemService;
        }
        private boolean native_hasExternalProductSystemService(long _nativeRef)
        {
            return this.externalProductSystemService != null;
        }
        private String native_getVersion(long _nativeRef)
        {
            return VERSION;
        }
        private void native_setInitializationData(long _nativeRef, InitializationData initializationData)
        {
            this.initializationData = initializationData;
        }
        private void native_setDeviceData(long _nativeRef, DeviceData deviceData)
        {
            this.deviceData = deviceData;
        }
        private void native_setDeviceUniqueIdentifier(long _nativeRef, String deviceUniqueIdentifier)
        {
            DeviceData current = this.deviceData;
            if (current == null) return;
            // The record is immutable, so the identifier replaces it with every other field kept.
            this.deviceData = new DeviceData(deviceUniqueIdentifier, current.getName(), current.getSystemName(),
                    current.getSystemVersion(), current.getModel(), current.getLocalizedModel(), current.getAppVersion(),
                    current.getAppShortVersion(), current.getAppName(), current.getScreenWidth(), current.getScreenHeight(),
                    current.getScreenScale(), current.getSystemOsName(), current.getLanguage(), current.getImei(),
                    current.getRegion(), current.getAppStore());
        }
        private void native_setApplicationData(long _nativeRef, ApplicationData applicationData)
        {
            this.applicationData = applicationData;
        }
        private ApplicationData native_getApplicationData(long _nativeRef)
        {
            return this.applicationData;
        }

        /**
         * The marketplaces the app offers. Their web address is the API address setting, so no
         * host is fixed here. Each offers Facebook and Google sign-in; Mexico, where customers
         * also sign in through their carrier (Telcel), signs in by SMS code instead of e-mail.
         */
        private static ArrayList<Marketplace> marketplacesFor(String app, String baseUrl)
        {
            ArrayList<Marketplace> list = new ArrayList<>();
            list.add(marketplace("br", "pt", false, baseUrl, true));
            list.add(marketplace("mx", "es", false, baseUrl, false));
            // News, newsstand, radio and uplay content is only published in Brazil. Ecuador is the
            // Brisatia Plus store; the other apps only know it for customers registered there.
            list.add(marketplace("ec", "es", !"brisatiaPlus".equals(app), baseUrl, false));
            return list;
        }

        private static Marketplace marketplace(String id, String language, boolean hidden, String baseUrl,
                                               boolean hasNewsAndRadio)
        {
            return new Marketplace(
                    id, id, id, language, hidden, baseUrl, baseUrl.isEmpty() ? "" : baseUrl + "/faq", true,
                    // sign-up; Facebook, Google and SMS sign-in; kids mode; AI chat
                    true, true, true, id.equals("mx"), true, true,
                    // in-app, Google and voucher subscriptions
                    true, true, true,
                    // audiobook, ebook, book, podcast, abridgment, uplay, news, newsstand, radio
                    true, true, true, true, true,
                    hasNewsAndRadio, hasNewsAndRadio, hasNewsAndRadio, hasNewsAndRadio,
                    // featured: home, general, audiobook, ebook, podcast, abridgment, uplay,
                    // newsstand
                    true, true, true, true, true, true, hasNewsAndRadio, hasNewsAndRadio);
        }

        /**
         * The stored marketplace wins; without one, the device region picks a visible marketplace,
         * else the first visible one is used.
         */
        private Marketplace startMarketplace(String storedId, String region)
        {
            for (Marketplace item : this.marketplaceList) {
                if (item.getMarketplaceId().equals(storedId)) return item;
            }
            Marketplace firstVisible = null;
            for (Marketplace item : this.marketplaceList) {
                if (item.getHidden()) continue;
                if (firstVisible == null) firstVisible = item;
                if (region != null && item.getMarketplaceId().equalsIgnoreCase(region)) return item;
            }
            return firstVisible;
        }

        @Override
        public void initialize(InitializationData initializationData, DeviceData deviceData)
        {
            // Both arguments are passed in one call, so initialization data and device data reach
            // the native side together rather than through two setter calls.
            native_initialize(this.nativeRef, initializationData, deviceData);
        }

        @Override
        public InitializationData getInitializationData()
        {
            return native_getInitializationData(this.nativeRef);
        }

        @Override
        public DeviceData getDeviceData()
        {
            return native_getDeviceData(this.nativeRef);
        }

        @Override
        public ArrayList<Marketplace> getMarketplaceList()
        {
            // The list is built by the native call on each invocation; changes made to it reach
            // the native side only through setMarketplaceList.
            return native_getMarketplaceList(this.nativeRef);
        }

        @Override
        public void setMarketplaceList(ArrayList<Marketplace> marketplaceList)
        {
            // Passes the whole list in one call; adding to a list after this call does not go
            // through this setter.
            native_setMarketplaceList(this.nativeRef, marketplaceList);
        }

        @Override
        public Marketplace getMarketplace()
        {
            return native_getMarketplace(this.nativeRef);
        }

        @Override
        public void setMarketplace(Marketplace marketplace)
        {
            native_setMarketplace(this.nativeRef, marketplace);
        }

        @Override
        public Customer getCustomer()
        {
            return native_getCustomer(this.nativeRef);
        }

        @Override
        public void setCustomer(Customer customer)
        {
            native_setCustomer(this.nativeRef, customer);
        }

        @Override
        public LastProduct getLastProduct()
        {
            return native_getLastProduct(this.nativeRef);
        }

        @Override
        public void setLastProduct(LastProduct lastProduct)
        {
            native_setLastProduct(this.nativeRef, lastProduct);
        }

        @Override
        public void setExternalProductSystemService(ExternalProductSystemService externalProductSystemService)
        {
            native_setExternalProductSystemService(this.nativeRef, externalProductSystemService);
        }

        @Override
        public ExternalProductSystemService getExternalProductSystemService()
        {
            return native_getExternalProductSystemService(this.nativeRef);
        }

        @Override
        public boolean hasExternalProductSystemService()
        {
            // Lets callers ask first instead of calling getExternalProductSystemService and
            // handling whatever it returns when no service was set.
            return native_hasExternalProductSystemService(this.nativeRef);
        }

        @Override
        public String getVersion()
        {
            return native_getVersion(this.nativeRef);
        }

        @Override
        public void setInitializationData(InitializationData initializationData)
        {
            native_setInitializationData(this.nativeRef, initializationData);
        }

        @Override
        public void setDeviceData(DeviceData deviceData)
        {
            native_setDeviceData(this.nativeRef, deviceData);
        }

        @Override
        public void setDeviceUniqueIdentifier(String deviceUniqueIdentifier)
        {
            native_setDeviceUniqueIdentifier(this.nativeRef, deviceUniqueIdentifier);
        }

        @Override
        public void setApplicationData(ApplicationData applicationData)
        {
            native_setApplicationData(this.nativeRef, applicationData);
        }

        @Override
        public ApplicationData getApplicationData()
        {
            return native_getApplicationData(this.nativeRef);
        }
    }
}
