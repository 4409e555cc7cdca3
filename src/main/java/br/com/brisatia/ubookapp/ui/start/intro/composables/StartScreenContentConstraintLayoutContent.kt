/*
 * Builds the content of a start-screen ConstraintLayout. It creates four references and two
 * horizontal guidelines, then places a logo, a title and subtitle block, a signup/login button
 * group and, when enabled, a marketplace selector, each tied to its constraints through
 * constrainAs. The private builder functions at the bottom produce the constraint lambdas, which
 * are cached in the composer and rebuilt only when the orientation, a guideline or the buttons
 * reference they read changes. After all children are declared, a side effect clones the scope's
 * constraint set and publishes it through the start and end states or the channel.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import android.text.Spanned
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import kotlinx.coroutines.channels.Channel

/**
 * Every input arrives as a constructor value, so invoke reads only these fields plus the composer
 * and change mask it is given.
 */
class StartScreenContentConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val isLandscapeOrientation: Boolean,
    private val title: String,
    private val subtitle: String,
    private val isBrisatiaKids: Boolean,
    private val signupButtonIsVisible: Boolean,
    private val onClickSignup: () -> Unit,
    private val onClickLogin: () -> Unit,
    private val marketplaceIsVisible: Boolean,
    @StringRes private val marketplaceTitleId: Int,
    @DrawableRes private val marketplaceIcon: Int,
    private val onClickMarketplace: () -> Unit,
) : Function2<Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8")
        // When the mask's low two bits read 0b0010 and the composer allows skipping, the whole
        // body is skipped and the earlier content is kept; every other case runs the body again.
        if (changed and 0b0011 == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The early return above happens before this start, so traceEventEnd at the bottom always
        // has a matching start.
        if (isTraceInProgress()) {
            traceEventStart(
                -74958949,
                changed,
                -1,
                "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)"
            )
        }
        // The tracker is written on every pass that gets past the skip check.
        contentTracker.value = Unit
        // The source moves from Unknown to Content at most once; any other value already set is
        // left as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting first makes createRefs below hand out references afresh on each pass instead
        // of continuing from the previous pass.
        scope.reset()
        composer.startReplaceGroup(-1425912813)
        sourceInformation(
            composer,
            "C79@3389L25,84@3525L222,81@3424L389,102@4231L359,91@3823L778:StartIntroSlideComposables.kt#d6ofaq"
        )
        // The four references are created even when the marketplace selector is hidden, so the
        // destructuring always yields four.
        val references = scope.createRefs()
        val logo = references.component1()
        val textBlock = references.component2()
        val buttons = references.component3()
        val marketplace = references.component4()
        // Fractions are of the container height from its top. For a 1000 px tall portrait
        // container, the top guideline sits at 580 px and the bottom one at 600 px; in landscape
        // they sit at 380 px and 420 px.
        val guidelineTop = scope.createGuidelineFromTop(if (isLandscapeOrientation) 0.38f else 0.58f)
        val guidelineBottom = scope.createGuidelineFromTop(if (isLandscapeOrientation) 0.42f else 0.6f)
        CheckOrientationCompose(composer, 0)

        sourceInformationMarkerStart(composer, -461631073, "CC(remember):StartIntroSlideComposables.kt#9igjgp")
        // On the first pass rememberedValue yields Composer.Empty, so the block is built. Later
        // passes reuse the same lambda instance unless the orientation flag changed.
        val logoChanged = composer.changed(isLandscapeOrientation)
        var rememberedLogo = composer.rememberedValue()
        if (logoChanged || rememberedLogo === Composer.Empty) {
            rememberedLogo = logoConstrainBlock(isLandscapeOrientation)
            composer.updateRememberedValue(rememberedLogo)
        }
        val logoBlock = rememberedLogo as ConstrainScope.() -> Unit
        sourceInformationMarkerEnd(composer)
        // The logo width is 40% of the available width in landscape and 60% in portrait.
        AppLogo(
            with(scope) { Modifier.constrainAs(logo, logoBlock) }
                .fillMaxWidth(if (isLandscapeOrientation) 0.4f else 0.6f),
            composer,
            0
        )

        // The subtitle is parsed as compact HTML and converted to an annotated string on every
        // pass; unlike the constraint blocks, it is not cached.
        val spanned: Spanned = HtmlCompat.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_COMPACT)
        val annotatedSubtitle = spanned.toComposableAnnotatedString()
        sourceInformationMarkerStart(composer, -461608344, "CC(remember):StartIntroSlideComposables.kt#9igjgp")
        // The non-short-circuit or makes all three changed calls run on every pass, so each keeps
        // its stored comparison value in step. With || a later call could be skipped, and the one
        // after it would compare against the wrong stored slot.
        val textBlockChanged = composer.changed(isLandscapeOrientation) or composer.changed(guidelineBottom) or
            composer.changed(guidelineTop)
        var rememberedTextBlock = composer.rememberedValue()
        if (textBlockChanged || rememberedTextBlock === Composer.Empty) {
            rememberedTextBlock = textBlockConstrainBlock(isLandscapeOrientation, guidelineBottom, guidelineTop)
            composer.updateRememberedValue(rememberedTextBlock)
        }
        val textBlockBlock = rememberedTextBlock as ConstrainScope.() -> Unit
        sourceInformationMarkerEnd(composer)
        TextBlock(
            title,
            isLandscapeOrientation,
            annotatedSubtitle,
            with(scope) { Modifier.constrainAs(textBlock, textBlockBlock) },
            composer,
            0
        )

        // Each branch opens its own replace group with a distinct key, so switching isBrisatiaKids
        // discards the other branch's remembered blocks instead of reusing them.
        if (isBrisatiaKids) {
            composer.startReplaceGroup(-1424531454)
            sourceInformation(composer, "114@4705L37,115@4774L37,122@5132L846,113@4642L1351")
            val startText = stringResource(R.string.button_start, composer, 0)
            val loginText = stringResource(R.string.button_login, composer, 0)
            sourceInformationMarkerStart(composer, -461579025, "CC(remember):StartIntroSlideComposables.kt#9igjgp")
            // The guideline is compared before the orientation here, matching the order used in
            // the other branch.
            val guidelineChanged = composer.changed(guidelineBottom)
            val buttonsChanged = composer.changed(isLandscapeOrientation) or guidelineChanged
            var rememberedButtons = composer.rememberedValue()
            if (buttonsChanged || rememberedButtons === Composer.Empty) {
                rememberedButtons = buttonsConstrainBlock(guidelineBottom, isLandscapeOrientation)
                composer.updateRememberedValue(rememberedButtons)
            }
            val buttonsBlock = rememberedButtons as ConstrainScope.() -> Unit
            sourceInformationMarkerEnd(composer)
            // The kids variant receives exactly the same texts, visibility flag, callbacks,
            // orientation and modifier as ButtonsSignupLogin below.
            ButtonsSignupLoginForBrisatiaKids(
                startText,
                loginText,
                signupButtonIsVisible,
                onClickSignup,
                onClickLogin,
                isLandscapeOrientation,
                with(scope) { Modifier.constrainAs(buttons, buttonsBlock) },
                composer,
                0
            )
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(-1423161874)
            sourceInformation(composer, "143@6074L37,144@6143L37,151@6501L846,142@6023L1339")
            val startText = stringResource(R.string.button_start, composer, 0)
            val loginText = stringResource(R.string.button_login, composer, 0)
            sourceInformationMarkerStart(composer, -461535217, "CC(remember):StartIntroSlideComposables.kt#9igjgp")
            val buttonsChanged = composer.changed(guidelineBottom) or composer.changed(isLandscapeOrientation)
            var rememberedButtons = composer.rememberedValue()
            if (buttonsChanged || rememberedButtons === Composer.Empty) {
                rememberedButtons = buttonsConstrainBlock(guidelineBottom, isLandscapeOrientation)
                composer.updateRememberedValue(rememberedButtons)
            }
            val buttonsBlock = rememberedButtons as ConstrainScope.() -> Unit
            sourceInformationMarkerEnd(composer)
            ButtonsSignupLogin(
                startText,
                loginText,
                signupButtonIsVisible,
                onClickSignup,
                onClickLogin,
                isLandscapeOrientation,
                with(scope) { Modifier.constrainAs(buttons, buttonsBlock) },
                composer,
                0
            )
            composer.endReplaceGroup()
        }

        // The selector's constraints read the buttons reference, so it hangs directly under
        // whichever button group was placed.
        if (marketplaceIsVisible) {
            composer.startReplaceGroup(-1421779553)
            sourceInformation(composer, "179@7712L857,173@7422L1162")
            sourceInformationMarkerStart(composer, -461496454, "CC(remember):StartIntroSlideComposables.kt#9igjgp")
            // The buttons reference is one of the cache keys because the remembered block captures
            // it for the top link.
            val marketplaceChanged = composer.changed(buttons) or composer.changed(isLandscapeOrientation)
            var rememberedMarketplace = composer.rememberedValue()
            if (marketplaceChanged || rememberedMarketplace === Composer.Empty) {
                rememberedMarketplace = marketplaceConstrainBlock(buttons, isLandscapeOrientation)
                composer.updateRememberedValue(rememberedMarketplace)
            }
            val marketplaceBlock = rememberedMarketplace as ConstrainScope.() -> Unit
            sourceInformationMarkerEnd(composer)
            MarketplaceSelector(
                marketplaceTitleId,
                marketplaceIcon,
                onClickMarketplace,
                with(scope) { Modifier.constrainAs(marketplace, marketplaceBlock) },
                composer,
                0
            )
            composer.endReplaceGroup()
        } else {
            // The empty group keeps the group structure the same shape whether or not the selector
            // is shown.
            composer.startReplaceGroup(-1420639807)
            composer.endReplaceGroup()
        }
        // Closes the group opened before createRefs, after both conditional groups have ended.
        composer.endReplaceGroup()

        sourceInformationMarkerStart(composer, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp")
        // changedInstance compares by identity, so the effect lambda is rebuilt only when a
        // different scope or channel object is passed in.
        val effectChanged = composer.changedInstance(scope) or composer.changedInstance(channel)
        var value = composer.rememberedValue()
        if (effectChanged || value === Composer.Empty) {
            // The first constraint set seeds both start and end; later ones are sent through the channel.
            value = {
                val cloned = RawConstraintSet(scope.containerObject.clone())
                if (start.value != null && end.value != null) {
                    // trySend does not suspend, which lets the send run inside this non-suspending
                    // effect.
                    channel.trySend(cloned)
                } else {
                    start.value = cloned
                    // end holds the same instance as start after seeding.
                    end.value = start.value
                }
            }
            composer.updateRememberedValue(value)
        }
        val effect = value as () -> Unit
        sourceInformationMarkerEnd(composer)
        // SideEffect runs only after the composition is applied, so the cloned set already
        // contains every constrainAs block declared above.
        SideEffect(effect, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/**
 * Centers the logo horizontally and pins it to the parent top, 8 dp down in landscape and 20 dp in
 * portrait.
 */
private fun logoConstrainBlock(isLandscapeOrientation: Boolean): ConstrainScope.() -> Unit = {
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    top.linkTo(parent.top, margin = if (isLandscapeOrientation) 8.dp else 20.dp)
}

/**
 * In landscape the block's bottom sits on the lower guideline with no margin. In portrait it sits
 * 20 dp above the upper guideline, so in a 1000 px tall container it ends 20 dp above 580 px.
 */
private fun textBlockConstrainBlock(
    isLandscapeOrientation: Boolean,
    guidelineBottom: ConstraintLayoutBaseScope.HorizontalAnchor,
    guidelineTop: ConstraintLayoutBaseScope.HorizontalAnchor,
): ConstrainScope.() -> Unit = {
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    bottom.linkTo(
        if (isLandscapeOrientation) guidelineBottom else guidelineTop,
        margin = if (isLandscapeOrientation) 0.dp else 20.dp
    )
}

/**
 * Stretches the buttons between the lower guideline and the parent bottom. Vertical margins are 16
 * dp in landscape and 82 dp in portrait, and side margins are 40 dp and 60 dp.
 */
private fun buttonsConstrainBlock(
    guidelineBottom: ConstraintLayoutBaseScope.HorizontalAnchor,
    isLandscapeOrientation: Boolean,
): ConstrainScope.() -> Unit = {
    top.linkTo(guidelineBottom, margin = if (isLandscapeOrientation) 16.dp else 82.dp)
    start.linkTo(parent.start, margin = if (isLandscapeOrientation) 40.dp else 60.dp)
    end.linkTo(parent.end, margin = if (isLandscapeOrientation) 40.dp else 60.dp)
    bottom.linkTo(parent.bottom, margin = if (isLandscapeOrientation) 16.dp else 82.dp)
}

/**
 * Places the selector 8 dp (landscape) or 16 dp (portrait) below the buttons' bottom edge,
 * centered horizontally in the parent.
 */
private fun marketplaceConstrainBlock(
    buttons: ConstrainedLayoutReference,
    isLandscapeOrientation: Boolean,
): ConstrainScope.() -> Unit = {
    top.linkTo(buttons.bottom, margin = if (isLandscapeOrientation) 8.dp else 16.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}
