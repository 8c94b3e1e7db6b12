// Stand-in for Minecraft's server classes, under the host's intermediary names, which no registry
// serves here: identifiers, payloads and their codecs over a byte buffer, chat text, players with a
// permission level, their connections and command sources.
package net.minecraft

import com.mojang.brigadier.LiteralArgumentBuilder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.server.MinecraftServer

// An identifier namespace:path.
data class class_2960(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

// A custom payload; class_9154 is its id.
interface class_8710 {
    fun method_56479(): class_9154<out class_8710>

    data class class_9154<T : class_8710>(val id: class_2960) {
        override fun toString() = id.toString()
    }
}

// The packet buffer: what is written comes out of bytes(); a buffer made from bytes reads them back.
class class_9129(bytes: ByteArray = ByteArray(0)) {
    private val written = ByteArrayOutputStream()
    val output = DataOutputStream(written)
    val input = DataInputStream(ByteArrayInputStream(bytes))

    fun bytes(): ByteArray = written.toByteArray()
}

// A packet codec of values V over buffers B.
interface class_9139<B, V> {
    fun encode(buf: B, value: V)
    fun decode(buf: B): V

    companion object {
        // The codec of a value with one field, got by getter and made back by constructor.
        fun <B, V, F> method_56434(codec: class_9139<B, F>, getter: (V) -> F, constructor: (F) -> V) = object : class_9139<B, V> {
            override fun encode(buf: B, value: V) = codec.encode(buf, getter(value))
            override fun decode(buf: B) = constructor(codec.decode(buf))
        }
    }
}

object class_9135 {
    val field_48554 = object : class_9139<class_9129, String> {
        override fun encode(buf: class_9129, value: String) = buf.output.writeUTF(value)
        override fun decode(buf: class_9129): String = buf.input.readUTF()
    }
}

class class_2561(val string: String) {
    companion object {
        fun method_43470(string: String) = class_2561(string)
    }
}

// A player; what reaches it is printed as [name] line and kept in inbox.
class class_3222(private val name: String, private val level: Int) {
    val connection = class_3244(this)
    val inbox = mutableListOf<Any>()

    fun method_5477() = class_2561.method_43470(name)
    fun method_64475(level: Int) = this.level >= level
    fun method_64398(text: class_2561) = receive(text.string, text.string)

    fun receive(item: Any, line: String) {
        inbox += item
        println("[$name] $line")
    }
}

// A player's play connection. Its client decodes each payload with the codec registered for the id;
// the line shows the payload's one string field, read from the same bytes.
class class_3244(val field_14140: class_3222) {
    fun receive(id: class_8710.class_9154<*>, bytes: ByteArray) {
        val payload = PayloadTypeRegistry.playS2C().codec(id).decode(class_9129(bytes))
        field_14140.receive(payload, "$id ${class_9135.field_48554.decode(class_9129(bytes))}")
    }
}

class class_3324 {
    val players = mutableListOf<class_3222>()

    fun method_14571(): List<class_3222> = players
}

// A command source: a player, or the console.
class class_2168(private val player: class_3222, private val server: MinecraftServer) {
    fun method_9259(level: Int) = player.method_64475(level)
    fun method_45068(text: class_2561) = player.method_64398(text)
    fun method_9211() = server
}

object class_2170 {
    fun method_9247(name: String) = LiteralArgumentBuilder<class_2168>(name)
}
