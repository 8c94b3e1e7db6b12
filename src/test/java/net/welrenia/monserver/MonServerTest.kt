package net.welrenia.monserver

import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

// One server loads the mod for the whole class, in target/test-run (surefire's working folder);
// the jobs run first, in order, from the defaults.
@TestMethodOrder(MethodOrderer.MethodName::class)
class MonServerTest {
    companion object {
        val folder = FabricLoader.getInstance().configDir.resolve("MonServer")
        val config = folder.resolve("mon-server.toml")
        val messages = folder.resolve("messages.toml")
        lateinit var server: MinecraftServer

        @JvmStatic
        @BeforeAll
        fun start() {
            // Wiping the folder makes the server's start look like a first run, so the config file
            // is written from defaults.
            folder.toFile().deleteRecursively()
            Files.createDirectories(folder)
            // The messages file holds only one edited key, so job1 can check that the file is left
            // untouched while missing keys still resolve from defaults in memory.
            Files.writeString(messages, "client-error = \"&eBad id from %player%\"\n")
            server = MinecraftServer().start()
        }

        /**
         * Takes the last payload because a reload sends a new one to every player, and it throws
         * if the player never got one.
         */
        fun json(player: class_3222) = player.inbox.filterIsInstance<ServerConfigPayload>().last().jsonString
        fun chat(player: class_3222) = player.inbox.filterIsInstance<String>()
    }

    @Test
    fun job1StartUpWritesMissingDefaultsAndKeepsEditedFile() {
        val written = Files.readString(config)
        assertTrue("details = \"Playing on Server Name\"" in written && "enable = false" in written)
        assertEquals("client-error = \"&eBad id from %player%\"\n", Files.readString(messages))
        assertEquals("&eBad id from %player%", MonServerConfig.messages["client-error"])
        assertEquals("&a[MonServer] Configuration reloaded and updates sent to players.", MonServerConfig.messages["reload-success"])
        // With the file deleted, the next load writes it out again from defaults, which start with
        // the no-permission key.
        Files.delete(messages)
        MonServerConfig.load()
        assertTrue(Files.readString(messages).startsWith("no-permission = "))
    }

    @Test
    fun job2JoiningPlayerGetsConfig() {
        val player = server.join("alice", 0)
        assertEquals("""{"details":"Playing on Server Name","state":"Go on!"}""", json(player))
    }

    @Test
    fun job3ClientErrorReachesOnlyLevelTwo() {
        val admin = server.join("admin", 2)
        val reporter = server.join("reporter", 1)
        // A level-1 reporter sends an error payload, and only players at level 2 or above get the
        // red report line.
        server.receive(reporter, class_2960.method_60655("mon", "error"), "bad id")
        assertEquals(listOf("§c[MonServer] The ID set in the config is invalid, please check! (Reported by reporter)"), chat(admin))
        assertEquals(listOf<String>(), chat(reporter))
    }

    @Test
    fun job4ReloadRereadsAndResends() {
        val op = server.join("op", 2)
        val guest = server.join("guest", 0)
        // Both files are edited before the reloads, so a refused reload must leave details
        // unchanged.
        Files.writeString(config, Files.readString(config).replace("Playing on Server Name", "Reloaded"))
        Files.writeString(messages, "reload-success = \"&bDone\"\n")
        // The reload node's requirement fails for level 0, so the dispatcher finds no node and the
        // syntax error comes back as chat.
        server.command(guest, "mon reload")
        assertEquals(listOf("Unknown or incomplete command"), chat(guest))
        assertEquals("Playing on Server Name", MonServerConfig.details)

        // This reload also rereads messages.toml, so the success line uses the new text with &
        // turned into §.
        server.command(op, "mon reload")
        assertEquals(listOf("§bDone"), chat(op))
        // This covers players who joined in earlier tests too, such as alice, admin and reporter.
        for (player in server.method_3760().method_14571()) {
            assertEquals("""{"details":"Reloaded","state":"Go on!"}""", json(player))
        }
    }

    @Test
    fun payloadJsonLeavesOutEmptyAndFalseAndHalfButtons() {
        Files.writeString(config, """
            [settings]
            discord-client-id = "123"
            details = ""
            state = "s"
            hide-ip = true
            hide-server-name = false
            [settings.buttons]
            enable = true
            [settings.buttons.button-1]
            label = ""
            url = "u1"
            [settings.buttons.button-2]
            label = "b2"
            url = "u2"
        """.trimIndent())
        MonServerConfig.load()
        // Details is empty and hide-server-name is false, so both are left out, and button 1 is
        // dropped because its label is empty.
        assertEquals("""{"clientId":"123","state":"s","hideIp":true,"button2Label":"b2","button2Url":"u2"}""", json(server.join("p1", 0)))
        Files.writeString(config, Files.readString(config).replace("enable = true", "enable = false"))
        MonServerConfig.load()
        // With buttons disabled, button 2 is dropped even though both of its fields are set.
        assertEquals("""{"clientId":"123","state":"s","hideIp":true}""", json(server.join("p2", 0)))
    }

    @Test
    fun tomlReaderKeepsKnownSectionsAndKeys() {
        // State only appears under an unknown section here, so the loaded value must stay what it
        // was before this load.
        val stateBefore = MonServerConfig.state
        Files.writeString(config, """
            hide-server-name = true
            [settings]
            details = "a "quoted" b"
            hide-ip = FALSE
            unknown = "x"
            [settings.buttons]
            enable = True
            [settings.buttons.button-1]
            label = "l1"
            [settings.buttons.button-2]
            url = "u2b"
            [other]
            state = "ignored"
        """.trimIndent())
        MonServerConfig.load()
        with(MonServerConfig) {
            assertEquals(listOf("a quoted b", stateBefore, "l1", "u2b"), listOf(details, state, button1Label, button2Url))
            // The key placed before any section is ignored, so hideServerName stays false, and
            // FALSE and True parse case-insensitively.
            assertEquals(listOf(false, false, true), listOf(hideIp, hideServerName, buttonsEnable))
        }
    }
}
