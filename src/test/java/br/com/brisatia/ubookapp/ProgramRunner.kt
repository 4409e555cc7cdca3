package br.com.brisatia.ubookapp

import javax.inject.Named
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric as the program's host: like the system, and unlike Robolectric's default, it creates
 * the content providers of the manifest (androidx.startup's, Firebase's) before
 * Application.onCreate, which relies on what they set up.
 */
class ProgramRunner(testClass: Class<*>) : RobolectricTestRunner(testClass, injector) {

    class Environment @javax.inject.Inject constructor(
        @Named("runtimeSdk") runtimeSdk: Sdk,
        @Named("compileSdk") compileSdk: Sdk,
        shadowProviders: Array<ShadowProvider>,
        plugins: Array<TestEnvironmentLifecyclePlugin>
    ) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, plugins) {
        init {
            setInstallContentProviders(true)
            // A crash on a background thread is reported, as the system's log would, instead of
            // ending the host's JVM (Crashlytics' handler exits when no default handler is set).
            Thread.setDefaultUncaughtExceptionHandler { thread, error ->
                System.err.println("Uncaught on ${thread.name}:")
                error.printStackTrace()
            }
        }
    }

    companion object {
        private val injector = defaultInjector()
            .bind(AndroidSandbox.TestEnvironmentSpec::class.java, AndroidSandbox.TestEnvironmentSpec(Environment::class.java))
            .build()
    }
}
