/*
 * Callable object that logs a database-copy success message to TestActivity.
 */
package br.com.brisatia.ubookapp.ui.activity

class TestActivityCopyDatabaseLambda(private val activity: TestActivity) {
    operator fun invoke() {
        activity.addMessageText("> Database copied with success")
    }
}
