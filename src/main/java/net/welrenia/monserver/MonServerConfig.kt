/*
 * Holds presence settings and chat message templates in memory, backed by two TOML-style files in
 * a MonServer folder under the loader's config directory. load writes default files only when they
 * are absent, then reads both files over the in-memory values. The writers serialize the current
 * field values, so on a first run they write the property initializers. Parsing goes line by line
 * and is lenient: unknown keys and sections are ignored, and any exception is printed rather than
 * thrown.
 */
package net.welrenia.monserver

import java.nio.file.Files

import net.fabricmc.loader.api.FabricLoader

object MonServerConfig {
    /**
     * These paths are resolved once, when the object is initialized.
     */
    private val configDir = FabricLoader.getInstance().configDir
    private val folder = configDir.resolve("MonServer")
    private val configFile = folder.resolve("mon-server.toml").toFile()
    private val messagesFile = folder.resolve("messages.toml").toFile()

    var discordClientId = ""
    var details = "Playing on Server Name"
    var state = "Go on!"
    var hideIp = false
    var hideServerName = false
    var buttonsEnable = false
    var button1Label = "SpigotMC"
    var button1Url = "https://www.spigotmc.org/"
    var button2Label = "Discord Server"
    var button2Url = "https://discord.gg/changethisinvitewithyourown"

    /**
     * Keyed by message name. loadMessages refills it with built-in defaults first, so entries in
     * the file override them, and keys missing from the file still resolve.
     */
    val messages = mutableMapOf<String, String>()

    /**
     * Files must be written before they are read, so that a first run parses the files it just
     * created. A repeated call does not reset config fields missing from the file; they keep their
     * previous values.
     */
    fun load() {
        if (!Files.exists(folder)) Files.createDirectories(folder)
        if (!configFile.exists()) saveConfig()
        if (!messagesFile.exists()) saveMessages()
        loadConfig()
        loadMessages()
    }

    // Simple line-based TOML reader: tracks the current [section] and applies known keys
    private fun loadConfig() {
        try {
            var currentSection = ""
            configFile.forEachLine { line ->
                val trimmed = line.trim()
                // Blank lines and whole-line # comments are skipped. A # after a value is not
                // stripped.
                if (trimmed.isEmpty() || trimmed.startsWith("#")) return@forEachLine

                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    // The whole bracketed header, brackets included, becomes the section key. A
                    // header such as "[ settings ]" with inner spaces matches no case below, so
                    // its keys are ignored.
                    currentSection = trimmed
                    return@forEachLine
                }

                val parts = trimmed.split("=", limit = 2)
                if (parts.size == 2) {
                    val key = parts[0].trim()
                    // Every double quote is removed, not only the outer ones. For example, state =
                    // "Go" # note becomes Go # note.
                    val value = parts[1].trim().replace("\"", "")

                    when (currentSection) {
                        "[settings]" -> {
                            // Unrecognised keys fall through silently. toBoolean gives true only
                            // for "true" in any letter case, so "yes" or "1" read as false.
                            when (key) {
                                "discord-client-id" -> discordClientId = value
                                "details" -> details = value
                                "state" -> state = value
                                "hide-ip" -> hideIp = value.toBoolean()
                                "hide-server-name" -> hideServerName = value.toBoolean()
                            }
                        }
                        "[settings.buttons]" -> {
                            if (key == "enable") buttonsEnable = value.toBoolean()
                        }
                        "[settings.buttons.button-1]" -> {
                            // If a key appears more than once in a section, the later line
                            // overwrites the earlier value.
                            if (key == "label") button1Label = value
                            if (key == "url") button1Url = value
                        }
                        "[settings.buttons.button-2]" -> {
                            if (key == "label") button2Label = value
                            if (key == "url") button2Url = value
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only printed. Fields assigned before the failure keep their new values,
            // and the rest keep their old ones.
            e.printStackTrace()
        }
    }

    private fun loadMessages() {
        // The map is cleared and reseeded on each load, so keys deleted from the file fall back to
        // these defaults instead of stale values.
        messages.clear()
        messages["no-permission"] = "&cYou do not have permission to execute this command."
        messages["reload-success"] = "&a[MonServer] Configuration reloaded and updates sent to players."
        messages["client-error"] = "&c[MonServer] The ID set in the config is invalid, please check! (Reported by %player%)"
        try {
            // Sections are not tracked here. Every key=value line is stored, including keys the
            // defaults lack, and a plain [header] line has no '=' and is skipped.
            messagesFile.forEachLine { line ->
                val trimmed = line.trim()
                if (trimmed.isEmpty() || trimmed.startsWith("#")) return@forEachLine
                val parts = trimmed.split("=", limit = 2)
                if (parts.size == 2) {
                    val key = parts[0].trim()
                    val value = parts[1].trim().replace("\"", "")
                    // For duplicate keys, the last line in the file wins.
                    messages[key] = value
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveConfig() {
        // The current field values are interpolated, so when load calls this on a first run it
        // writes the initializer defaults. trimIndent removes the common leading indentation from
        // every line.
        val content = """
            # WARNING: Changing ANY of these settings will modify the discord status shown to players
            # Doing so may make people's status not available to use when they are on your server
            # But this also WILL alert the users when they join that you are changing these settings
            
            [settings]
            # The Custom Application ID
            # This sets the Discord Application ID that players will use specifically when they connect to your server.
            #
            # To get one:
            # 1. Go to https://discord.com/developers/applications
            # 2. Create a "New Application"
            # 3. Copy the "Application ID" and paste it below
            #
            # If this value is left blank (""), the client will use either the mod's built-in default ID
            # or the custom ID the player has manually set in their own mod config.
            #
            # Default: "" (Blank to usually prevent any errors)
            discord-client-id = "$discordClientId"


            # Details and State 
            # These settings below define the text shown in the player's Discord Rich Presence
            # below the application's title, so when players join your server, instead of showing
            # generic text like "Playing <Server> (Multiplayer)", "<IP Address>", you can
            # edit it to reflect your branding, something like "Playing on My Awesome Server" or
            # "Go on!"

            # Details
            # This defines the text appearing below the application name, this can give examples of "Playing on Server Name"
            details = "$details"

            # State
            # This defines the text appearing below the details, this can give examples of "Go on!"
            state = "$state"

            # Privacy Settings

            # If true, this hides the actual Server IP/Address in the player's status.
            # This is useful for protecting server privacy and preventing accidental exposure
            # of private server details in public profiles.
            hide-ip = $hideIp

            # If true, this hides the detected Server Name (from the server list of the client).
            # If enabled, the default status will show as "Playing Multiplayer" unless you override
            # it with the 'details' setting above. This is useful when you want to keep the server name
            # private but still show the player’s activity.
            hide-server-name = $hideServerName
            
            # Button Settings
            # These settings allow you to configure custom buttons that appear on the player's profile
            # while they are playing on your server.
            #
            # IMPORTANT: If 'enable' is set to true, these buttons will override any buttons the player
            # has configured in their own local settings, This effectively forces these buttons to appear.
            [settings.buttons]
            
            # Set to true to enable server-controlled buttons.
            # If false, the player's local button settings (if any) will be used.
            enable = $buttonsEnable
            
            # Button 1 Configuration
            [settings.buttons.button-1]
            # The text displayed on the first button (Max 32 characters)
            label = "$button1Label"
            
            # The URL opened when the button is clicked
            # Must start with http:// or https://
            url = "$button1Url"
            
            # Button 2 Configuration
            [settings.buttons.button-2]
            # The text displayed on the second button (Max 32 characters)
            label = "$button2Label"
            
            # The URL opened when the button is clicked
            # Must start with http:// or https://
            url = "$button2Url"
        """.trimIndent()
        // writeString creates or truncates the file but not its parent folder, which load creates
        // before calling this.
        try {
            Files.writeString(configFile.toPath(), content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveMessages() {
        // These entries match the defaults seeded in loadMessages, so a freshly written file
        // yields the same messages as having no overrides.
        val content = """
no-permission = "&cYou do not have permission to execute this command."
reload-success = "&a[MonServer] Configuration reloaded and updates sent to players."
client-error = "&c[MonServer] The ID set in the config is invalid, please check! (Reported by %player%)"
        """.trimIndent()
        try {
            Files.writeString(messagesFile.toPath(), content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
