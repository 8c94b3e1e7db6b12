/*
 * Defines a record carrying one message string, tied to the identifier with namespace "mon" and
 * path "error", plus a codec that converts it through that string alone.
 */
package net.welrenia.monserver

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class MonErrorPayload(val message: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<MonErrorPayload> = ID
    companion object {
        val ID: class_8710.class_9154<MonErrorPayload> = class_8710.class_9154(class_2960.method_60655("mon", "error"))
        /**
         * The codec reads and writes only the message field and rebuilds instances through the
         * constructor reference.
         */
        val CODEC: class_9139<class_9129, MonErrorPayload> = class_9139.method_56434(class_9135.field_48554, MonErrorPayload::message, ::MonErrorPayload)
    }
}
