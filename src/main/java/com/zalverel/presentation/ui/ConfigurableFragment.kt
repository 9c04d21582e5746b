/*
 * Fragment base that keeps a Parcelable options object across recreation by saving it into the
 * instance-state bundle and restoring it in onCreate when a saved copy exists.
 */
package com.zalverel.presentation.ui

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment

open class ConfigurableFragment<T : Parcelable> : Fragment() {
    companion object {
        private const val EXTRA_FRAGMENT_OPTIONS = "EXTRA_FRAGMENT_OPTIONS"
    }

    internal lateinit var options: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getParcelable<T>(EXTRA_FRAGMENT_OPTIONS)?.let {
            options = it
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Options must be set by now, since reading an unset lateinit throws.
        outState.putParcelable(EXTRA_FRAGMENT_OPTIONS, options)
    }
}
