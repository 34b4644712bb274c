/*
 * Reads JSON values that may be numbers or numeric strings; a non-primitive, null or unparsable
 * value gives null from the Double reader.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

// Safe accessor-i sa tolerantnim parsiranjem (broj ili string).
internal fun JsonElement?.asDoubleOrNull(): Double? =
    (this as? JsonPrimitive)?.let { p ->
        if (p.isString) p.content.toDoubleOrNull() else p.doubleOrNull
    }

/**
 * Falls back to 0, so absent or non-integer input such as "2.5" reads as 0.
 */
internal fun JsonElement?.asIntOrZero(): Int =
    (this as? JsonPrimitive)?.let { p ->
        if (p.isString) p.content.toIntOrNull() ?: 0 else p.intOrNull ?: 0
    } ?: 0
