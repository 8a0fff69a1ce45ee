/*
 * Starts the plug-in twice: first with no config.yml, where both minigames register, the default
 * config.yml is saved and /mg list shows each arena type with its capacity and start threshold;
 * then with a config that turns Sumo off.
 */
package com.syvator.minigames;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MinigamePluginTest extends StandInServer {

    @Test
    void enablesBothMinigamesOrOnlyThoseSwitchedOn() throws Exception {
        start();
        run("join Alice", "Alice /mg list");
        assertOutput("Registered Sumo minigame", "Registered Pillars of Fortune minigame", "Registered 2 minigame(s)",
                "PlaceholderAPI expansion registered successfully!", "Minigame Framework has been enabled!",
                "[Alice] - Sumo Arena (sumo)", "[Alice]     type1 (1v1): 0/2 (starts with 2 players)",
                "[Alice] - Pillars of Fortune (pillars)", "[Alice]     type4 (16 FFA): 0/16 (starts with 12 players)");
        assertTrue(dataFile("config.yml").exists());
        stop();

        // This config.yml is written over the one the first run saved, so only Pillars registers
        // and a Sumo command is answered as an unknown minigame.
        start("minigames:", "  sumo: false");
        run("join Alice", "Alice /mg list", "Alice /mg sumo join type1");
        String text = assertOutput("Sumo minigame is disabled in config", "Registered 1 minigame(s)",
                "[Alice] - Pillars of Fortune (pillars)", "[Alice] Unknown minigame: sumo");
        // assertOutput only checks that texts are present, so the missing Sumo list entry needs
        // its own check.
        assertFalse(text.contains("Sumo Arena"));
    }
}
