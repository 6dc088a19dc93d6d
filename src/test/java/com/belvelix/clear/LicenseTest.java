/*
 * Checks both ways onEnable stops at the licence: a key the licence server refuses, and no key at
 * all, after which commands answer only the licence message.
 */
package com.belvelix.clear;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.license.LicenseServer;
import stub.server.StubPlayer;

class LicenseTest {

    @TempDir
    Path root;

    @Test
    void refusedKeyStopsEnableAtTheCheck() throws IOException {
        // Port 0 lets the system pick a free port, which is read back to build the server URL.
        HttpServer licenceServer = LicenseServer.start(0);
        try {
            Harness h = Harness.load(root, "license.key", "SOME-KEY",
                    "license.server", "http://127.0.0.1:" + licenceServer.getAddress().getPort() + "/verify");
            assertTrue(h.logged("refused the key (HTTP 403)"));
            assertFalse(h.plugin.getLicenseValidator().isLicenseValid());
            // A refused key leaves the plugin itself as the command executor and schedules no
            // tasks.
            assertSame(h.plugin, h.plugin.getCommand("psgopclear").getExecutor());
            assertTrue(h.server.getScheduler().getPendingTasks().isEmpty());
        } finally {
            licenceServer.stop(0);
        }
    }

    @Test
    void noKeyIsRefusedWithoutAskingAndCommandsAnswerTheLicenceMessage() throws IOException {
        Harness h = Harness.begin(root);
        assertTrue(h.logged("no licence key is set"));
        StubPlayer player = h.player("Steve", 0, 0);
        // dispatchCommand goes through the executor's licence check, which Harness.run skips.
        h.server.dispatchCommand(player, "psgopclear status");
        assertTrue(Harness.received(player, "Plugin license invalid"));
        assertFalse(Harness.received(player, "Status"));
    }
}
