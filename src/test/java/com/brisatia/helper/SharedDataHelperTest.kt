package com.brisatia.helper

import android.content.Context
import br.com.brisatia.ubookapp.R
import com.brisatia.data.SharedData
import com.brisatia.data.SharedDataPlatformServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The core's preferences as Application.onCreate sets them up: SharedDataHelper writes through
 * SharedData's platform service into the app's SharedPreferences, under the app's resources.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SharedDataHelperTest {

    @Test
    fun themeChosenIsKeptInThePreferencesOfTheApp() {
        val context = RuntimeEnvironment.getApplication()
        SharedData.shared().setPlatformService(SharedDataPlatformServiceImpl(context))

        SharedDataHelper.setTheme("dark")

        assertEquals("dark", SharedDataHelper.getTheme())
        val stored = context.getSharedPreferences("brisatia-shared-data", Context.MODE_PRIVATE).all
        assertEquals(true, stored.containsValue("dark"))
        assertEquals("Ubook", context.getString(R.string.app_name))
    }
}
