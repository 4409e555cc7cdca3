/*
 * Runs the program's tests in Robolectric with a test environment of its own. The companion's
 * injector binds the nested Environment into each sandbox, so Robolectric builds it in place of
 * its default environment. When constructed, the environment turns on content-provider
 * installation and a printing uncaught-exception handler. Once the base class has set up the
 * application, it warms native graphics where that mode is on, then installs the Play packages and
 * the billing service. That order holds because the installing needs the application object that
 * the base setup creates.
 */
package br.com.brisatia.ubookapp

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.google.android.gms.common.GooglePlayServicesUtilLight
import javax.inject.Named
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric as the program's host: like the system, and unlike Robolectric's default, it creates
 * the content providers of the manifest (androidx.startup's, Firebase's) before
 * Application.onCreate, which relies on what they set up. Like a device with Google Play, it has
 * Google Play services and the Play Store installed, with the Play Store's billing service
 * ([PlayBillingService], a stand-in).
 */
class ProgramRunner(testClass: Class<*>) : RobolectricTestRunner(testClass, injector) {

    /**
     * Built by Robolectric's injector, which supplies the four constructor arguments by their
     * types and the two names.
     */
    class Environment @javax.inject.Inject constructor(
        @Named("runtimeSdk") runtimeSdk: Sdk,
        @Named("compileSdk") compileSdk: Sdk,
        shadowProviders: Array<ShadowProvider>,
        plugins: Array<TestEnvironmentLifecyclePlugin>
    ) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, plugins) {
        /**
         * Runs when the environment is constructed, before any application is set up, so the
         * provider flag already holds for the first setup.
         */
        init {
            setInstallContentProviders(true)
            // A crash on a background thread is reported, as the system's log would, instead of
            // ending the host's JVM (Crashlytics' handler exits when no default handler is set).
            Thread.setDefaultUncaughtExceptionHandler { thread, error ->
                System.err.println("Uncaught on ${thread.name}:")
                error.printStackTrace()
            }
        }

        /**
         * Called by Robolectric for each test with that test's configuration; a null configuration
         * skips the native-graphics step, since the comparison then yields false.
         */
        override fun setUpApplicationState(tmpDirName: String?, configuration: org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration?, appManifest: org.robolectric.manifest.AndroidManifest?) {
            // The base setup comes first: it creates the application that
            // RuntimeEnvironment.getApplication returns further down.
            super.setUpApplicationState(tmpDirName, configuration, appManifest)
            // Under native graphics, the graphics library's buffer classes are looked up here, on the
            // main thread: looked up first on an image loader's thread, they may not be found, which
            // ends the JVM.
            if (configuration?.get(org.robolectric.annotation.GraphicsMode.Mode::class.java) == org.robolectric.annotation.GraphicsMode.Mode.NATIVE) {
                // A 1 by 1 ARGB_8888 bitmap holds 1 × 1 × 4 = 4 bytes, so a direct buffer of 4
                // bytes takes all of its pixels.
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                    .copyPixelsToBuffer(java.nio.ByteBuffer.allocateDirect(4))
            }
            installPlayServices()
        }

        /**
         * The Play services package as a device has it: enabled, at the version the app's library
         * asks for and signed with the certificate that the library itself checks it against.
         */
        private fun installPlayServices() {
            // Reflection with isAccessible set reads the private static field (the null receiver
            // works because it is static) as an array; only its first element is used.
            val known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza")
                .apply { isAccessible = true }.get(null) as Array<*>
            // The method is invoked on that first element, and the bytes it returns become the
            // only signature of both packages.
            val certificate = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf")
                .apply { isAccessible = true }.invoke(known[0]) as ByteArray
            // Play services and the Play Store, which the library checks beside them on a phone.
            for (name in listOf(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, GooglePlayServicesUtilLight.GOOGLE_PLAY_STORE_PACKAGE)) {
                // Both packages get the same version, signature and enabled application info; only
                // the package name differs.
                val info = PackageInfo()
                info.packageName = name
                @Suppress("DEPRECATION")
                info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
                @Suppress("DEPRECATION")
                info.signatures = arrayOf(Signature(certificate))
                info.applicationInfo = ApplicationInfo().apply {
                    packageName = name
                    enabled = true
                }
                // Installed into the package manager of the current application, so each test's
                // fresh application gets the packages again.
                shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
            }
            // The host runs no advertising-id service: Robolectric would connect its client to a null
            // binder, which it cannot take, so the binding fails as where no such service answers.
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
            // The Play Store's in-app billing service, which the billing library binds to.
            PlayBillingService.install(RuntimeEnvironment.getApplication())
        }
    }

    companion object {
        /**
         * Built once when the class loads and shared by every runner; the binding names the
         * environment class that each sandbox creates.
         */
        private val injector = defaultInjector()
            .bind(AndroidSandbox.TestEnvironmentSpec::class.java, AndroidSandbox.TestEnvironmentSpec(Environment::class.java))
            .build()
    }
}
