// Stand-in for Minecraft's dedicated server with Fabric Loader, which no registry serves here: it loads
// the mod from fabric.mod.json, lets players join, receives their clients' payloads and runs commands.
// main() reads one line a step from standard input: join NAME [LEVEL], error NAME TEXT...,
// as NAME COMMAND..., or a console command.
package net.minecraft.server

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.CommandSyntaxException
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2168
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3324
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135

class MinecraftServer {
    private val playerManager = class_3324()
    private val dispatcher = CommandDispatcher<class_2168>()
    val console = class_3222("console", 4)

    fun method_3760() = playerManager

    // As the loader does: the class that entrypoints.main names is created and initialized, then
    // commands are registered.
    fun start() = apply {
        val mod = JsonParser.parseReader(javaClass.getResourceAsStream("/fabric.mod.json")!!.reader()).asJsonObject
        for (entrypoint in mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            (Class.forName(entrypoint.asString).getConstructor().newInstance() as ModInitializer).onInitialize()
        }
        CommandRegistrationCallback.EVENT.listeners.forEach { it.register(dispatcher, null, null) }
    }

    fun join(name: String, level: Int) = class_3222(name, level).also { player ->
        playerManager.players += player
        ServerPlayConnectionEvents.JOIN.listeners.forEach { it.onPlayReady(player.connection, null, this) }
    }

    // The player's client writes text as a payload id's one string field; the server decodes it with
    // the C2S codec registered for id and hands it to the receiver.
    @Suppress("UNCHECKED_CAST")
    fun receive(player: class_3222, id: class_2960, text: String) {
        val type = class_8710.class_9154<class_8710>(id)
        val buf = class_9129()
        class_9135.field_48554.encode(buf, text)
        val payload = PayloadTypeRegistry.playC2S().codec(type).decode(class_9129(buf.bytes()))
        (ServerPlayNetworking.receivers[type] as ServerPlayNetworking.PlayPayloadHandler<class_8710>)
            .receive(payload, ServerPlayNetworking.Context(player, this))
    }

    fun command(player: class_3222, command: String) {
        try {
            dispatcher.execute(command, class_2168(player, this))
        } catch (e: CommandSyntaxException) {
            player.method_64398(class_2561.method_43470(e.message!!))
        }
    }
}

fun main() {
    val server = MinecraftServer().start()
    val players = mutableMapOf<String, class_3222>()
    while (true) {
        val line = readLine() ?: break
        val words = line.trim().split(" ", limit = 3)
        when (words[0]) {
            "join" -> players[words[1]] = server.join(words[1], words.getOrNull(2)?.toInt() ?: 0)
            "error" -> server.receive(players.getValue(words[1]), class_2960.method_60655("mon", "error"), words.getOrElse(2) { "" })
            "as" -> server.command(players.getValue(words[1]), words.getOrElse(2) { "" })
            else -> server.command(server.console, line)
        }
    }
}
