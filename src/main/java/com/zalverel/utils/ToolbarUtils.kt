/*
 * Applies the config's action bar colour to a screen's toolbar and status bar, with the title text
 * grey or white according to the dark-text switch. setUpToolbar runs the whole setup in order.
 */
package com.zalverel.utils

import android.app.Activity
import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.ncvnews.app.android.R
import com.zalverel.config.Config

object ToolbarUtils {
    /** The config's action bar colour, 0 when it has none. */
    @JvmStatic
    fun getBackgroundColor() = Utils.safeParseColor(Config.instance().actionBarColor, 0)

    @JvmStatic
    fun changeStatusBarColor(activity: Activity) {
        val color = getBackgroundColor()
        // A colour of 0, which is also what an unparsable config value gives, leaves the system
        // defaults.
        if (color != 0) {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            // Dims the brightness by a fifth, so a value of 1.0 becomes 0.8 for a darker status
            // bar.
            hsv[2] *= 0.8f
            activity.window.statusBarColor = Color.HSVToColor(hsv)
        }
    }

    @JvmStatic
    fun setBackgroundColor(activity: Activity, toolbar: Toolbar) {
        val color = getBackgroundColor()
        if (color != 0) {
            toolbar.setBackgroundColor(color)
        }
        toolbar.setTitleTextColor(SettingsUtils.getBackgroundTextColor())
    }

    /** The screen's toolbar as its action bar: titled, with the up button, in the config's colours. */
    @JvmStatic
    fun setUpToolbar(activity: AppCompatActivity, title: String?) {
        changeStatusBarColor(activity)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
        // Must come before the supportActionBar call, which needs the toolbar installed first.
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setBackgroundColor(activity, toolbar)
    }
}
