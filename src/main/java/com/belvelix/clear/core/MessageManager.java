/*
 * Loads messages.yml from the plugin folder, first copying the bundled one out if it is absent,
 * and sends keyed messages after placeholder substitution and & colour translation. sendMessage
 * chooses channels from messages.display-mode: chat, title or action bar alone, or the pairs
 * chat_title, action_bar_chat and title_action_bar. broadcast repeats sendMessage for each online
 * player.
 */
package com.belvelix.clear.core;

import com.belvelix.clear.BELVELIXClear;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Player messages from messages.yml, shown the way messages.display-mode says
 */
public class MessageManager {

    private final BELVELIXClear plugin;
    private FileConfiguration messages;

    public MessageManager(BELVELIXClear plugin) {
        this.plugin = plugin;
        loadMessages();
    }

    /**
     * Public so a reload can reread the file; it replaces the whole message set.
     */
    public void loadMessages() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public void sendMessage(Player player, String key, Map<String, String> placeholders) {
        String message = format(key, placeholders);
        String mode = plugin.getConfig().getString("messages.display-mode", "chat_title");

        // A mode outside the six names matches none of the three checks, so nothing is sent.
        if (mode.equals("chat") || mode.equals("action_bar_chat") || mode.equals("chat_title")) {
            player.sendMessage(message);
        }
        if (mode.equals("title") || mode.equals("chat_title") || mode.equals("title_action_bar")) {
            // Title timings are in ticks: 10 fade-in, 40 stay, 10 fade-out.
            player.sendTitle(message, "", 10, 40, 10);
        }
        if (mode.equals("action_bar") || mode.equals("action_bar_chat") || mode.equals("title_action_bar")) {
            player.sendActionBar(message);
        }
    }

    public void sendTitleOnly(Player player, String key, Map<String, String> placeholders) {
        player.sendTitle(format(key, placeholders), "", 0, 25, 5);
    }

    public void broadcast(String key, Map<String, String> placeholders) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            sendMessage(player, key, placeholders);
        }
    }

    private String format(String key, Map<String, String> placeholders) {
        // A key missing from messages.yml falls back to the key text itself, so the player sees
        // e.g. gc.completed instead of an error.
        String message = messages.getString(key, key);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            // Placeholders are replaced as plain text before colour codes are translated, so an &
            // in a placeholder value can also become a colour.
            message = message.replace(placeholder.getKey(), placeholder.getValue());
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
