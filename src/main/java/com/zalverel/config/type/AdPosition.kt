/*
 * The two ad slots a configuration can name: top or bottom.
 */
package com.zalverel.config.type

enum class AdPosition { TOP, BOTTOM }
