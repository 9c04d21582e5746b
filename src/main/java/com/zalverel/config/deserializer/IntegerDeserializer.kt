/*
 * Gson deserializer for Int that accepts numbers sent as strings, so one malformed field yields 0
 * instead of aborting the parse.
 */
package com.zalverel.config.deserializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/***** numeric strings are parsed as ints, other strings become 0 *****/
class IntegerDeserializer : JsonDeserializer<Int> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Int {
        if (json.isJsonPrimitive) {
            val jsonPrimitive = json.asJsonPrimitive
            if (jsonPrimitive.isNumber) {
                return jsonPrimitive.asInt
            }
            // Reached by string primitives: Gson parses the text on toInt, so "42" gives 42 while
            // "abc" throws into the catch below.
            try {
                return jsonPrimitive.asNumber.toInt()
            } catch (e: Exception) {
                if (jsonPrimitive.isString) {
                    return 0
                }
            }
        }

        // Booleans, arrays and objects end here.
        throw JsonParseException("Wrong integer")
    }
}
