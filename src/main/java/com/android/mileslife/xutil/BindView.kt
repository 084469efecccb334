package com.android.mileslife.xutil

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * `private val title by bindView<TextView>(R.id.title)`: the view is looked up with findViewById on
 * the first read (after setContentView) and kept. A missing id fails that read with an
 * IllegalStateException naming the id and the property.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
        Lazy { activity: Activity, desc: KProperty<*> ->
            @Suppress("UNCHECKED_CAST")
            activity.findViewById<View>(id) as V? ?: viewNotFound(id, desc)
        }

private fun viewNotFound(id: Int, desc: KProperty<*>): Nothing =
        throw IllegalStateException("View ID $id for '${desc.name}' not found.")
