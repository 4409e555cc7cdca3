/*
 * Removes a bookmark through the service; on success it deletes the local copy, drops it from the
 * view model and runs BookmarkRemovedSuccessTask on Main, otherwise BookmarkRemovedFailureTask.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import com.brisatia.domain.LocalBookmark
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BookmarkRemovalTask(private val bookmark: LocalBookmark,private val fragment: ProductDetailsFragment) {

    fun run(scope: CoroutineScope) {
        // Runs on the caller's thread; only the follow-up tasks switch to Main.
        if (BookmarkSystemService.remove(bookmark).response.success) {
            BookmarkRepository.removeById(bookmark.id)
            fragment.viewModel.removeFromBookmarkList(bookmark)
            scope.launch(Dispatchers.Main) {
                BookmarkRemovedSuccessTask(fragment).run()
            }
        } else {
            scope.launch(Dispatchers.Main) {
                BookmarkRemovedFailureTask().run()
            }
        }
    }
}
