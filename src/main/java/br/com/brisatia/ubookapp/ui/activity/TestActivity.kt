package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File

/**
 * The test screen reached from the account and search screens: it copies the app's databases to
 * the app's external files folder, where they can be pulled for inspection, and lists each step
 * as a line of text.
 */
class TestActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    companion object {
        fun newIntent(context: Context) = Intent(context, TestActivity::class.java)
    }

    private lateinit var messages: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        messages = TextView(this)
        setContentView(ScrollView(this).apply { addView(messages) })

        addMessageText("> Copying database")
        launch {
            val copied = withContext(Dispatchers.IO) { copyDatabases() }
            if (copied) TestActivityCopyDatabaseLambda(this@TestActivity)()
            else addMessageText("> No database to copy")
        }
    }

    fun addMessageText(text: String) {
        messages.append(text + "\n")
    }

    private fun copyDatabases(): Boolean {
        val folder = getDatabasePath("any").parentFile ?: return false
        val target = getExternalFilesDir(null) ?: filesDir
        val files = folder.listFiles()?.filter { it.isFile } ?: return false
        files.forEach { it.copyTo(File(target, it.name), overwrite = true) }
        return files.isNotEmpty()
    }
}
