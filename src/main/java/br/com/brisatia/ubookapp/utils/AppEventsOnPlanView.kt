/*
 * Reports plan list views and single plan views to FirebaseUtils, FacebookUtils and CleverTapUtils
 * in that order, each after AppEvents.checkSession. Both functions resolve the action the same
 * way: the stored reference for their own key wins, and the caller's refAction is used only when
 * that lookup returns null.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * Reports the plan list view; a stored "plan-list-view" reference action takes precedence over the
 * given one.
 */
internal fun sendPlanListView(refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
    AppEvents.checkSession()

    val action = (ReferenceUtil.getReferenceAction("plan-list-view", true) ?: refAction)

    FirebaseUtils.onPlanListView(action, refScreen)
    FacebookUtils.onPlanListView(action, refScreen)
    CleverTapUtils.onPlanListView(action, refScreen)
}

/**
 * Reports the view of one plan; the action reference leads, as AppEvents.onPlanView passes it, and
 * a stored "plan-view" reference action takes precedence over it.
 */
internal fun sendPlanView(refAction: ReferenceAction?, planId: String, planName: String?, refScreen: ReferenceScreen?) {
    AppEvents.checkSession()

    // Only the action can be overridden; planId, planName and refScreen always come from the
    // caller unchanged.
    val action = (ReferenceUtil.getReferenceAction("plan-view", true) ?: refAction)

    FirebaseUtils.onPlanView(planId, planName, action, refScreen)
    FacebookUtils.onPlanView(planId, planName, action, refScreen)
    CleverTapUtils.onPlanView(planId, planName, action, refScreen)
}
