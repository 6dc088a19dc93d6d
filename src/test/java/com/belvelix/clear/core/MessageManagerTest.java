/*
 * Checks how the message manager delivers configured messages: the display mode picks the channels
 * a player receives on, placeholders and & colour codes are replaced, and an edited messages.yml
 * takes effect after the reload command. The stub player records each delivery as a line that
 * starts with its channel name and a colon, which the assertions match on or split off.
 */
package com.belvelix.clear.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvelix.clear.Harness;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.server.StubPlayer;

class MessageManagerTest {

    @TempDir
    Path root;

    @Test
    void reloadAllAsPlayerSendsReloadSuccess() throws IOException {
        Harness h = Harness.begin(root, "messages.display-mode", "chat");
        StubPlayer player = h.player("Steve", 0, 0);
        h.run(player, "reload", "all");
        // Comparing the whole list shows that the reload sends exactly one chat line and no title
        // or action bar.
        assertEquals(List.of("chat: §aBELVELIX Clear reloaded."), player.getReceived());
    }

    @Test
    void displayModesChooseWhereTheMessageShows() throws IOException {
        Harness h = Harness.begin(root);
        StubPlayer player = h.player("Steve", 0, 0);
        Map<String, List<String>> kinds = Map.of(
                "chat", List.of("chat"),
                "title", List.of("title"),
                "action_bar", List.of("actionbar"),
                "title_action_bar", List.of("title", "actionbar"));
        // Map.of gives no fixed order, so each pass clears the recorded lines first and passes the
        // mode name as the failure message.
        for (Map.Entry<String, List<String>> mode : kinds.entrySet()) {
            // The mode is set on the live config with no reload, so this passes only if
            // sendMessage reads the display mode each time it sends.
            h.plugin.getConfig().set("messages.display-mode", mode.getKey());
            player.getReceived().clear();
            h.plugin.getMessageManager().sendMessage(player, "reload.error", Map.of());
            // Splitting on the first colon keeps only the channel name; list equality also checks
            // that title_action_bar sends the title before the action bar.
            assertEquals(mode.getValue(), player.getReceived().stream().map(line -> line.split(":")[0]).toList(), mode.getKey());
        }
    }

    @Test
    void placeholdersAndColoursAreReplacedAndAnEditedFileTakesEffectOnReload() throws IOException {
        Harness h = Harness.begin(root, "messages.display-mode", "chat");
        StubPlayer player = h.player("Steve", 0, 0);
        // Placeholder keys include the percent signs, so %time% in the template becomes 5.
        h.plugin.getMessageManager().sendMessage(player, "countdown.warning", Map.of("%time%", "5"));
        assertTrue(Harness.received(player, "§eGround items will be cleared in §c5§e seconds!"));

        // The messages file lives under plugins/BELVELIXClear in the temporary root; this edit
        // writes a new clear.completed message with a &b colour code.
        Files.writeString(root.resolve("plugins/BELVELIXClear/messages.yml"), "clear:\n  completed: '&bGone: %count%'\n");
        h.run(player, "reload", "messages");
        // broadcast takes no recipient, yet the player still receives the line.
        h.plugin.getMessageManager().broadcast("clear.completed", Map.of("%count%", "7"));
        assertTrue(Harness.received(player, "chat: §bGone: 7"));
    }
}
