/*
 * Base for serializable configuration objects: subclasses implement validateFields and use the
 * checkAndConfigure overloads to replace null fields with defaults.
 */
package com.zalverel.config

import java.io.Serializable

abstract class ConfigBase: Serializable {
    abstract fun validateFields()

    protected fun checkAndConfigure(str: String?, defaultValue: String = "") = str ?: defaultValue

    protected fun <T> checkAndConfigure(obj: T?, defaultValue: T?): T? = obj ?: defaultValue

    protected fun checkAndConfigure(bool: Boolean?, defaultValue: Boolean = false) = bool ?: defaultValue

    protected fun checkAndConfigure(value: Int?, defaultValue: Int = 0) = value ?: defaultValue

    /**
     * Picks obj, else defaultValue, then validates the chosen value, so nested configs are checked
     * recursively; returns null when both are null.
     */
    protected fun checkAndConfigure(obj: ConfigBase?, defaultValue: ConfigBase?): ConfigBase? {
        var result = obj
        if(result == null) {
            result = defaultValue
        }
        result?.validateFields()
        return result
    }
}
