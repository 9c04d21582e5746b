/*
 * Three link-opening modes; fromString compares each constant's name ignoring case, so "external"
 * and "EXTERNAL" both give EXTERNAL.
 */
package com.zalverel.config.type

enum class OpeningMethod {
    NATIVE, INTERNAL, EXTERNAL;

    companion object {
        /** The name in any case; an unknown or missing name opens internally. */
        fun fromString(value: String?): OpeningMethod =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: INTERNAL
    }
}
