package br.com.brisatia.ubookapp.extensions

import android.text.Spanned

import androidx.compose.ui.text.AnnotatedString

import br.com.brisatia.ubookapp.utils.UIUtil

/**
 * Converts HTML-formatted text for Compose Text, through UIUtil's conversion, so the screens and
 * UIUtil.getFormattedHTMLTextForCompose keep the same bold, italic and underline handling.
 */
fun Spanned.toComposableAnnotatedString(): AnnotatedString = with(UIUtil) { toAnnotatedString() }
