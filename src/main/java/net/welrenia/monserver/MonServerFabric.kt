/*
 * Sets up a server mod that pushes a JSON config to each player and relays errors that clients
 * report back. On startup it loads MonServerConfig first, then registers both payload types before
 * any join handler can send. Joining players receive a packet built by sendConfigPacket from the
 * current config. A client error payload is logged and relayed as an alert to online players who
 * pass the level-2 check. The "mon reload" command reloads the config and sends it again to every
 * online player.
 */
package net.welrenia.monserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_2170
import net.minecraft.class_2561
import net.minecraft.class_3222
import org.slf4j.LoggerFactory

class MonServerFabric : ModInitializer {

	private val logger = LoggerFactory.getLogger("MonServer")
	private val gson = Gson()

	override fun onInitialize() {
		MonServerConfig.load()

		PayloadTypeRegistry.playS2C().register(ServerConfigPayload.ID, ServerConfigPayload.CODEC)
		PayloadTypeRegistry.playC2S().register(MonErrorPayload.ID, MonErrorPayload.CODEC)

		// Each player gets the config only once, on join, so later config changes reach them only
		// through the reload command.
		ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
			val player = handler.field_14140
			sendConfigPacket(player)
		}

		ServerPlayNetworking.registerGlobalReceiver(MonErrorPayload.ID) { payload, context ->
			val player = context.player()
			logger.warn("Client Error from ${player.method_5477().string}: ${payload.message}")
			// A missing "client-error" key falls back to this built-in template, and %player%
			// becomes the reporting player's name.
			val template = MonServerConfig.messages["client-error"]
				?: "&c[MonServer] The ID set in the config is invalid, please check! (Reported by %player%)"
			// '&' color codes become section-sign formatting codes
			val msg = template
				.replace("&", "§")
				.replace("%player%", player.method_5477().string)
			val alert = class_2561.method_43470(msg)
			// Only online players for whom method_64475(2) holds see the alert, so the reporter
			// sees it only if they also pass that check.
			context.server().method_3760().method_14571().forEach { p ->
				if (p.method_64475(2)) {
					p.method_64398(alert)
				}
			}
		}
		CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
			dispatcher.register(class_2170.method_9247("mon")
				.requires { it.method_9259(2) }
				.then(class_2170.method_9247("reload")
					.executes { ctx ->
						MonServerConfig.load()
						val template = MonServerConfig.messages["reload-success"]
							?: "&a[MonServer] Configuration reloaded and updates sent to players."
						val cleanMessage = template.replace("&", "§")
						ctx.source.method_45068(class_2561.method_43470(cleanMessage))
						// Resending is needed because clients keep whatever config they got on
						// join until another packet arrives.
						for (player in ctx.source.method_9211().method_3760().method_14571()) {
							sendConfigPacket(player)
						}
						// Brigadier treats the returned int as the command's result, and 1 marks
						// one successful run.
						1
					}
				)
			)
		}
	}

	/**
	 * Empty strings and false flags are left out of the JSON rather than sent as blanks. For
	 * example, details "Playing", state "" and hideIp false give just {"details":"Playing"}.
	 */
	private fun sendConfigPacket(player: class_3222) {
		val json = JsonObject()

		val cid = MonServerConfig.discordClientId
		if (cid.isNotEmpty()) json.addProperty("clientId", cid)

		val details = MonServerConfig.details
		if (details.isNotEmpty()) json.addProperty("details", details)

		val state = MonServerConfig.state
		if (state.isNotEmpty()) json.addProperty("state", state)

		if (MonServerConfig.hideIp) json.addProperty("hideIp", true)
		if (MonServerConfig.hideServerName) json.addProperty("hideServerName", true)

		if (MonServerConfig.buttonsEnable) {
			val b1Label = MonServerConfig.button1Label
			val b1Url = MonServerConfig.button1Url
			val b2Label = MonServerConfig.button2Label
			val b2Url = MonServerConfig.button2Url

			// A button is sent only when both its label and its URL are set, and when
			// buttonsEnable is false no button keys are sent at all.
			if (b1Label.isNotEmpty() && b1Url.isNotEmpty()) {
				json.addProperty("button1Label", b1Label)
				json.addProperty("button1Url", b1Url)
			}
			if (b2Label.isNotEmpty() && b2Url.isNotEmpty()) {
				json.addProperty("button2Label", b2Label)
				json.addProperty("button2Url", b2Url)
			}
		}

		ServerPlayNetworking.send(player, ServerConfigPayload(json.toString()))
	}

}
