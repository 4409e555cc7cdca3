/*
 * Turns a server Response into one user-facing string, resolved through Kite.string.
 * getResponseMessage checks in order: a missing response or httpResponse, then an HTTP code
 * outside 2xx, then an error object carried by the response, and last the response's message code.
 * That code is looked up in a table chosen by the ResponseSourceEnum. Each getMessageFor method
 * builds its own code-to-resource map on every call and hands it to getSpecificMessage, which
 * returns an empty string when no key matches. That empty result makes getResponseMessage fall
 * back to a generic request or connection error.
 */
package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Response

import java.util.HashMap

object ResponseUtils {

    /**
     * Message codes sent by the server; getSpecificMessage matches them exactly and
     * case-sensitively, so each value must equal the server text character for character.
     */
    private const val BOOK_MARK_FAILED = "bookmarkFailed"
    private const val CREATE_FROM_FACEBOOK_FAIL = "createFromFacebookFail"
    private const val EMAIL_NOT_SET = "emailNotSet"
    private const val FAIL_TO_ADD = "failToAdd"
    /**
     * Holds the same text as ASSOCIATED_TO_OTHER_USER, so both constants match one server code,
     * and the source table decides which resource it gets.
     */
    private const val FACEBOOK_ERROR_ASSOCIATED = "associatedToOtherUser"
    private const val USER_NOT_FOUND = "userNotFound"
    private const val ACCESS_DENIED = "accessDenied"
    private const val LOGIN_INVALID = "loginInvalid"
    private const val NOT_SUBSCRIBER = "not_subscriber"
    private const val LOGIN_NOT_ALLOWED_IN_THIS_SITE = "loginNotAllowedInThisSite"
    private const val MAX_DEVICES = "maxDevices"
    private const val AUTH_FAIL = "authFail"
    private const val SUBSCRIPTION_FAIL = "subscriptionFail"
    private const val LOGIN_FAIL = "loginFail"
    private const val USED_IN_OTHER_ACCOUNT = "usedInOtherAccount"
    private const val GOOGLE_NO_ASSOCIATION = "noAssociation"
    private const val ASSOCIATED_TO_OTHER_USER = "associatedToOtherUser"
    private const val INVALID_PURCHASE = "invalidPurchase"
    private const val INVALID_PAYMENT = "invalidPayment"
    private const val INVALID_PLAN = "invalidPlan"
    private const val ACCESS_TOKEN_INVALID = "accessTokenInvalid"
    /**
     * Public unlike the other codes, so callers outside this object can compare a message against
     * it.
     */
    const val NOT_FOUND = "notFound"

    /**
     * Shorthand using the NORMAL source, which takes the else branch of the when below and so uses
     * the default table.
     */
    @JvmStatic
    fun getResponseMessage(response: Response?): String {
        return getResponseMessage(response, ResponseSourceEnum.NORMAL)
    }

    /**
     * Never returns null: every branch ends in a Kite string lookup or a non-empty mapped message.
     */
    @JvmStatic
    fun getResponseMessage(response: Response?, source: ResponseSourceEnum?): String {
        if (response == null || response.httpResponse == null) {
            return Kite.string.get(R.string.error_generic_request)
        }

        // Kotlin's && binds tighter than ||, so this reads as (0 < code < 200) or code > 299. A
        // 404 or 500 is reported to AppEvents.onApiError with its URL and yields the generic
        // request error, while a code of 0 or below skips this branch and goes on to the later
        // checks.
        if (response.httpResponse.code > 0 && response.httpResponse.code < 200 || response.httpResponse.code > 299) {
            val url = response.httpResponse.url
            AppEvents.onApiError(url, response.httpResponse.code)
            return Kite.string.get(R.string.error_generic_request)
        }

        // An error object on the response takes priority over its message field, and its text is
        // returned as sent, without mapping.
        if (response.hasError) {
            return response.error.message
        }

        var msg = response.message
        if (!msg.isNullOrEmpty()) {
            // A null source, and any source not listed, uses the default table. The same code can
            // map differently per source: notFound becomes error_search_empty_result for SEARCH,
            // error_product_not_found by default, and gets no match for LOGIN.
            msg = when (source) {
                ResponseSourceEnum.LOGIN -> getMessageForAuth(msg)
                ResponseSourceEnum.GOOGLE_LOGIN -> getMessageForGoogleLogin(msg)
                ResponseSourceEnum.FACEBOOK_LOGIN -> getMessageForFacebookLogin(msg)
                ResponseSourceEnum.SEARCH -> getMessageForSearch(msg)
                ResponseSourceEnum.ADD_GOOGLE_IAB_PURCHASE -> getMessageForAddGoogleIABPurchase(msg)
                else -> getMessageDefault(msg)
            }

            // An unmatched code comes back as an empty string, so the raw server message is never
            // shown and control drops to the fallback below.
            if (!msg.isNullOrEmpty()) {
                return msg
            }
        }

        // A 200 flagged unsuccessful is a request error. Anything else reaching here, such as a
        // successful response with no mapped message or a code of 0 or below, is shown as a
        // connection error.
        return if (response.httpResponse.code == 200 && !response.success) {
            Kite.string.get(R.string.error_generic_request)
        } else Kite.string.get(R.string.error_generic_connection)
    }

    /**
     * Table for LOGIN; it shares its keys with the Facebook table but maps EMAIL_NOT_SET to
     * email_not_set rather than error_email_not_set.
     */
    private fun getMessageForAuth(message: String?): String {
        val map = HashMap<String, Int>()
        map[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid
        map[USER_NOT_FOUND] = R.string.user_not_found
        map[MAX_DEVICES] = R.string.max_devices
        map[AUTH_FAIL] = R.string.auth_fail
        map[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account
        map[CREATE_FROM_FACEBOOK_FAIL] = R.string.create_from_facebook_fail
        map[EMAIL_NOT_SET] = R.string.email_not_set
        map[FACEBOOK_ERROR_ASSOCIATED] = R.string.associated_to_other_user
        map[LOGIN_FAIL] = R.string.login_fail
        map[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site_facebook
        return getSpecificMessage(map, null, message)
    }

    /**
     * Google sign-in uses Google-specific resources for most codes and adds GOOGLE_NO_ASSOCIATION,
     * while MAX_DEVICES and AUTH_FAIL reuse the shared strings.
     */
    private fun getMessageForGoogleLogin(message: String?): String {
        val map = HashMap<String, Int>()
        map[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid_google
        map[USER_NOT_FOUND] = R.string.user_not_found_google
        map[MAX_DEVICES] = R.string.max_devices
        map[AUTH_FAIL] = R.string.auth_fail
        map[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account_google
        map[ASSOCIATED_TO_OTHER_USER] = R.string.associated_to_other_user_google
        map[LOGIN_FAIL] = R.string.login_fail_google
        map[GOOGLE_NO_ASSOCIATION] = R.string.google_no_association
        return getSpecificMessage(map, null, message)
    }

    /**
     * Codes for recording a Google in-app billing purchase; only AUTH_FAIL reuses a login string.
     */
    private fun getMessageForAddGoogleIABPurchase(message: String?): String {
        val map = HashMap<String, Int>()
        map[INVALID_PURCHASE] = R.string.error_google_iab_invalid_purchase
        map[AUTH_FAIL] = R.string.auth_fail
        map[INVALID_PAYMENT] = R.string.error_google_iab_invalid_payment
        map[INVALID_PLAN] = R.string.error_google_iab_invalid_plan
        map[SUBSCRIPTION_FAIL] = R.string.error_google_iab_subscription_fail
        return getSpecificMessage(map, null, message)
    }

    private fun getMessageForFacebookLogin(message: String?): String {
        val map = HashMap<String, Int>()
        map[ACCESS_TOKEN_INVALID] = R.string.access_token_invalid
        map[USER_NOT_FOUND] = R.string.user_not_found
        map[MAX_DEVICES] = R.string.max_devices
        map[AUTH_FAIL] = R.string.auth_fail
        map[USED_IN_OTHER_ACCOUNT] = R.string.user_in_other_account
        map[CREATE_FROM_FACEBOOK_FAIL] = R.string.create_from_facebook_fail
        map[EMAIL_NOT_SET] = R.string.error_email_not_set
        map[FACEBOOK_ERROR_ASSOCIATED] = R.string.associated_to_other_user
        map[LOGIN_FAIL] = R.string.login_fail
        map[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site_facebook
        return getSpecificMessage(map, null, message)
    }

    /**
     * Search recognises only NOT_FOUND; every other code returns an empty string.
     */
    private fun getMessageForSearch(message: String?): String {
        val map = HashMap<String, Int>()
        map[NOT_FOUND] = R.string.error_search_empty_result
        return getSpecificMessage(map, null, message)
    }

    /**
     * Used for NORMAL, null and any unlisted source; here LOGIN_NOT_ALLOWED_IN_THIS_SITE maps to
     * the plain resource, not the Facebook variant used by the login tables.
     */
    private fun getMessageDefault(message: String?): String {
        val map = HashMap<String, Int>()
        map[MAX_DEVICES] = R.string.error_max_devices
        map[AUTH_FAIL] = R.string.error_auth_fail
        map[NOT_FOUND] = R.string.error_product_not_found
        map[ACCESS_DENIED] = R.string.error_access_denied
        map[LOGIN_INVALID] = R.string.error_login_invalid
        map[FAIL_TO_ADD] = R.string.error_fail_to_add_favorite
        map[BOOK_MARK_FAILED] = R.string.error_bookmark_failed
        map[CREATE_FROM_FACEBOOK_FAIL] = R.string.error_create_from_facebook_fail
        map[EMAIL_NOT_SET] = R.string.error_email_not_set
        map[USER_NOT_FOUND] = R.string.error_user_not_found
        map[FACEBOOK_ERROR_ASSOCIATED] = R.string.error_association_facebook
        map[ACCESS_TOKEN_INVALID] = R.string.error_token_invalid
        map[LOGIN_NOT_ALLOWED_IN_THIS_SITE] = R.string.login_not_allowed_in_this_site
        map[NOT_SUBSCRIBER] = R.string.error_access_denied_not_subscriber
        return getSpecificMessage(map, null, message)
    }

    /**
     * Scans the entries for one whose key equals message and resolves its resource id through
     * Kite.string. A null or unmatched message leaves genericMessage, and since every caller
     * passes null, the result is then the empty string. HashMap keys are unique, so at most one
     * entry can match.
     */
    private fun getSpecificMessage(errorsList: HashMap<String, Int>, genericMessage: String?, message: String?): String {
        var result = genericMessage
        for ((key, value) in errorsList) {
            if (message != null && message == key) {
                result = Kite.string.get(value)
                break
            }
        }
        return if (result == null) {
            ""
        } else result
    }
}
