/*
 * Carries the config JSON from server to client as a single string under the id mon:config. CODEC
 * writes and reads only jsonString, and method_56479 returns that same ID, which must match the
 * registration.
 */
package net.welrenia.monserver

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

data class ServerConfigPayload(val jsonString: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<ServerConfigPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ServerConfigPayload> = class_8710.class_9154(class_2960.method_60655("mon", "config"))
        val CODEC: class_9139<class_9129, ServerConfigPayload> = class_9139.method_56434(
            class_9135.field_48554,
            ServerConfigPayload::jsonString,
            ::ServerConfigPayload
        )
    }

}
