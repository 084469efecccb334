/*
 * Property delegate that runs its initializer on the first read and returns the stored result on
 * every later read.
 */
package com.android.mileslife.xutil

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Lazy (Used Internally)
 */
internal class Lazy<in T, out V>(private val initializer : (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {

    @Suppress("ClassName")
    private object EMPTY

    /**
     * The private EMPTY sentinel marks the unset state, so a null result is still cached and the
     * initializer is not run again.
     */
    private var value : Any? = EMPTY

    override fun getValue(thisRef : T, property : KProperty<*>) : V =
            if (value == EMPTY) {
                value = initializer(thisRef, property)
                value as V
            } else {
                value as V
            }

}
