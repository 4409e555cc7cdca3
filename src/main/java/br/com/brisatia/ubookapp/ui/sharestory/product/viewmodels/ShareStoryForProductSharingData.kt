/*
 * Status-bearing result of preparing a share, carrying either an error message or a share intent
 * with its stories background.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels

import android.content.Intent
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

public open class ShareStoryForProductSharingData(status: ViewModelDataStatusEnum) : BaseViewModelData(status, null) {
   public var intent: Intent? = null
   public var storiesBackground: String? = null
   public var errorMessage: String? = null

   /**
    * Failure form: only errorMessage is set, while intent and storiesBackground stay null.
    */
   public constructor(status: ViewModelDataStatusEnum, errorMessage: String) : this(status) {
      this.errorMessage = errorMessage;
   }

   /**
    * Success form: errorMessage stays null.
    */
   public constructor(status: ViewModelDataStatusEnum, intent: Intent, storiesBackground: String) : this(status) {
      this.intent = intent;
      this.storiesBackground = storiesBackground;
   }
}
