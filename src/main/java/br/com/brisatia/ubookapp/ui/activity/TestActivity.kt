/*
 * Shows a scrolling text log, then on an IO thread copies the core database files from the files
 * directory and every file in the databases folder into the external files directory, or into the
 * files directory when there is no external one. Copies with the same name are overwritten. The
 * coroutine runs in MainScope, so the log line that reports the outcome is written on the main
 * thread after the copy returns.
 */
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
 * The test screen reached from the account and search screens: it copies the app's databases (the
 * core's and the libraries') to the app's external files folder, where they can be pulled for inspection, and lists each step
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
        // The core's tables are in brisatia.db in the files directory; the libraries' databases
        // (WorkManager's) in the databases folder.
        val target = getExternalFilesDir(null) ?: filesDir
        // Matching on the prefix takes every file whose name begins with brisatia.db, not only the
        // database file itself.
        val core = filesDir.listFiles { file -> file.name.startsWith("brisatia.db") }?.toList() ?: emptyList()
        // getDatabasePath only builds a path, so no file named "any" has to exist; its parent is
        // the databases folder.
        val libraries = getDatabasePath("any").parentFile?.listFiles()?.toList() ?: emptyList()
        // Folders are dropped, and so is anything already in the target. When the target falls
        // back to filesDir, the core files are skipped rather than copied onto themselves.
        val files = (core + libraries).filter { it.isFile && it.parentFile != target }
        files.forEach { it.copyTo(File(target, it.name), overwrite = true) }
        // False when no file qualified, which the log reports as nothing to copy.
        return files.isNotEmpty()
    }
}
