// Stand-in for Fabric API's networking, which no registry serves here: payload codecs kept per id and
// direction, the join event, and payloads encoded for a player's connection or decoded for a receiver.
package net.fabricmc.fabric.api.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_3222
import net.minecraft.class_3244
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer

class PayloadTypeRegistry {
    private val codecs = mutableMapOf<class_8710.class_9154<*>, class_9139<class_9129, *>>()

    fun <T : class_8710> register(id: class_8710.class_9154<T>, codec: class_9139<class_9129, T>) {
        codecs[id] = codec
    }

    // A payload id that was never registered is refused.
    @Suppress("UNCHECKED_CAST")
    fun codec(id: class_8710.class_9154<*>) = codecs[id] as class_9139<class_9129, class_8710>?
        ?: throw IllegalArgumentException("Payload type $id is not registered")

    companion object {
        private val s2c = PayloadTypeRegistry()
        private val c2s = PayloadTypeRegistry()

        fun playS2C() = s2c
        fun playC2S() = c2s
    }
}

object ServerPlayConnectionEvents {
    val JOIN = Event<Join>()

    fun interface Join {
        fun onPlayReady(handler: class_3244, sender: Any?, server: MinecraftServer)
    }
}

object ServerPlayNetworking {
    val receivers = mutableMapOf<class_8710.class_9154<*>, PlayPayloadHandler<*>>()

    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>) {
        receivers[type] = handler
    }

    fun send(player: class_3222, payload: class_8710) {
        val buf = class_9129()
        PayloadTypeRegistry.playS2C().codec(payload.method_56479()).encode(buf, payload)
        player.connection.receive(payload.method_56479(), buf.bytes())
    }

    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    class Context(private val player: class_3222, private val server: MinecraftServer) {
        fun player() = player
        fun server() = server
    }
}
