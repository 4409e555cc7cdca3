/*
 * Builds the listed view models for a saved-state-aware ViewModelProvider by matching the
 * requested class against a fixed if-else chain. The lifecycle library calls create only when the
 * owner's store has no instance under the key yet. create returns a new no-argument instance of
 * the first listed class that can be assigned to the requested one, and throws for any other
 * class. Adding a view model therefore means adding a branch here.
 */
package br.com.brisatia.ubookapp.ui.common.viewmodels

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel
import br.com.brisatia.ubookapp.ui.aichat.home.viewmodels.AiChatHomeViewModel
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import br.com.brisatia.ubookapp.ui.aichat.threadlist.viewmodels.AiChatThreadListViewModel
import br.com.brisatia.ubookapp.ui.bottomsheetmenu.viewsmodels.BottomSheetMenuViewModel
import br.com.brisatia.ubookapp.ui.customersupport.viewmodels.CustomerSupportViewModel
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels.DigitalLicenseExchangeViewModel
import br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels.DigitalLicenseListViewModel
import br.com.brisatia.ubookapp.ui.nps.viewmodels.NetPromotingScoreViewModel
import br.com.brisatia.ubookapp.ui.product.chapterorder.viewsmodels.ProductChapterOrderViewModel
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.ui.product.seasons.viewsmodels.ProductSeasonsViewModel
import br.com.brisatia.ubookapp.ui.product.serie.viewmodels.ProductSerieDetailsViewModel
import br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels.PurchaseHistoryListViewModel
import br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels.RadioCategoryListViewModel
import br.com.brisatia.ubookapp.ui.radio.detail.viewmodels.RadioCategoryDetailViewModel
import br.com.brisatia.ubookapp.ui.radio.details.viewmodels.RadioCategoryDetailsViewModel
import br.com.brisatia.ubookapp.ui.radio.player.viewmodels.RadioPlayerViewModel
import br.com.brisatia.ubookapp.ui.settings.viewmodels.SettingsViewModel
import br.com.brisatia.ubookapp.ui.share.viewmodels.ShareViewModel
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel
import br.com.brisatia.ubookapp.ui.start.intro.viewmodels.StartIntroViewModel
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel
import br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels.StartMarketplaceViewModel
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel

/**
 * owner supplies the saved-state registry that the base factory uses to restore each model's
 * SavedStateHandle. defaultArgs, when given, seed that handle for a model that has no saved state
 * yet. One factory instance can serve any of the listed classes.
 */
class ViewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle? = null) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The unchecked cast at the end holds because a branch is taken only when its class can be
     * assigned to modelClass, so the object built is a T. The final branch throws instead of
     * returning.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Matching uses isAssignableFrom, not equality, so a request for a supertype also matches,
        // and the first branch whose class extends modelClass wins. A request for an exact listed
        // class returns that class only if no earlier listed class extends it, so a subclass of a
        // listed model must sit above its parent.
        return (if (modelClass.isAssignableFrom(BottomSheetMenuViewModel::class.java)) {
            BottomSheetMenuViewModel()
        } else if (modelClass.isAssignableFrom(RadioCategoryListViewModel::class.java)) {
            // Each branch constructs a new instance. The provider keeps it in the owner's
            // ViewModelStore under the key, so later requests with the same key reuse it and do
            // not reach here until that store is cleared.
            RadioCategoryListViewModel()
        } else if (modelClass.isAssignableFrom(RadioCategoryDetailsViewModel::class.java)) {
            RadioCategoryDetailsViewModel()
        } else if (modelClass.isAssignableFrom(RadioPlayerViewModel::class.java)) {
            RadioPlayerViewModel()
        } else if (modelClass.isAssignableFrom(ProductDetailsViewModel::class.java)) {
            ProductDetailsViewModel()
        } else if (modelClass.isAssignableFrom(NetPromotingScoreViewModel::class.java)) {
            NetPromotingScoreViewModel()
        } else if (modelClass.isAssignableFrom(DigitalLicenseListViewModel::class.java)) {
            DigitalLicenseListViewModel()
        } else if (modelClass.isAssignableFrom(DigitalLicenseExchangeViewModel::class.java)) {
            DigitalLicenseExchangeViewModel()
        } else if (modelClass.isAssignableFrom(StartIntroViewModel::class.java)) {
            StartIntroViewModel()
        } else if (modelClass.isAssignableFrom(StartSignUpViewModel::class.java)) {
            StartSignUpViewModel()
        } else if (modelClass.isAssignableFrom(StartLoginViewModel::class.java)) {
            StartLoginViewModel()
        } else if (modelClass.isAssignableFrom(StartMarketplaceViewModel::class.java)) {
            StartMarketplaceViewModel()
        } else if (modelClass.isAssignableFrom(StartCompleteRegistrationViewModel::class.java)) {
            StartCompleteRegistrationViewModel()
        } else if (modelClass.isAssignableFrom(StartLoginMobileViewModel::class.java)) {
            StartLoginMobileViewModel()
        } else if (modelClass.isAssignableFrom(AccountProfileViewModel::class.java)) {
            AccountProfileViewModel()
        } else if (modelClass.isAssignableFrom(ShareViewModel::class.java)) {
            ShareViewModel()
        } else if (modelClass.isAssignableFrom(ShareStoryForProductViewModel::class.java)) {
            ShareStoryForProductViewModel()
        } else if (modelClass.isAssignableFrom(ProductSeasonsViewModel::class.java)) {
            ProductSeasonsViewModel()
        } else if (modelClass.isAssignableFrom(ProductChapterOrderViewModel::class.java)) {
            ProductChapterOrderViewModel()
        } else if (modelClass.isAssignableFrom(AiChatThreadListViewModel::class.java)) {
            AiChatThreadListViewModel()
        } else if (modelClass.isAssignableFrom(AiChatMessageListViewModel::class.java)) {
            AiChatMessageListViewModel()
        } else if (modelClass.isAssignableFrom(AiChatHomeViewModel::class.java)) {
            AiChatHomeViewModel()
        } else if(modelClass.isAssignableFrom(CustomerSupportViewModel::class.java)) {
            CustomerSupportViewModel()
        } else if(modelClass.isAssignableFrom(PurchaseHistoryListViewModel::class.java)) {
            PurchaseHistoryListViewModel()
        } else if(modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            SettingsViewModel()
        } else if (modelClass.isAssignableFrom(RadioCategoryDetailViewModel::class.java)) {
            // The two screens of the older version still in use; the other factory in ui.common
            // built them.
            RadioCategoryDetailViewModel()
        } else if (modelClass.isAssignableFrom(ProductSerieDetailsViewModel::class.java)) {
            // This is the last listed match; a class that neither this branch nor any earlier one
            // catches falls through to the exception below.
            ProductSerieDetailsViewModel()
        } else {
            // The exception is thrown synchronously from the provider's get call, so a request for
            // an unlisted class fails at the caller instead of yielding a default model. The
            // message names the class that needs a branch.
            throw IllegalArgumentException(
                "[ViewModelFactory : constructor] Unknown view model class: ${modelClass.name}, " +
                        "check if you have added it to the list"
            )
        })
                as T
    }
}
