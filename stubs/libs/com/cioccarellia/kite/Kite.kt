// Stand-in for the Kite resource-access library (com.cioccarellia.kite), which no registry serves:
// only the members the app calls, each reading the application's own resources.
package com.cioccarellia.kite

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Resource lookups through the Context given to [fly] once, at Application.onCreate, so that code
 * without a Context at hand can read strings, colours, dimensions and the rest.
 */
object Kite {
    private lateinit var context: Context

    fun fly(context: Context) {
        this.context = context.applicationContext ?: context
    }

    object string {
        operator fun get(id: Int): String = context.getString(id)

        operator fun get(id: Int, vararg args: Any?): String = context.getString(id, *args)
    }

    object stringArray {
        operator fun get(id: Int): Array<String> = context.resources.getStringArray(id)
    }

    object color {
        operator fun get(id: Int): Int = ContextCompat.getColor(context, id)
    }

    object colorStateList {
        operator fun get(id: Int): ColorStateList? = ContextCompat.getColorStateList(context, id)
    }

    object dimension {
        operator fun get(id: Int): Float = context.resources.getDimension(id)
    }

    object integer {
        operator fun get(id: Int): Int = context.resources.getInteger(id)
    }

    object drawable {
        operator fun get(id: Int): Drawable = ContextCompat.getDrawable(context, id)!!
    }
}
