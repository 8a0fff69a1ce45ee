/*
 * Checks stats.yml and the PlaceholderAPI placeholders built on it: wins and kills are written
 * without a shutdown and read back after a restart, an entry whose key is not a UUID is skipped
 * with a warning, and placeholders report per-player totals, arena counts by type and the top
 * players per minigame.
 */
package com.syvator.minigames.framework.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvator.minigames.StandInServer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StatsManagerTest extends StandInServer {
    /**
     * UUID strings under which stats.yml keeps the stats of Alice, Bob and Carol; the tests read
     * and seed the file directly by these keys.
     */
    private static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";
    private static final String BOB = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";
    private static final String CAROL = "0af3f783-cbb9-32f0-953c-0d7e29e82d58";

    @Test
    void winsAndKillsAreAutosavedAndLoadedAfterARestart() throws Exception {
        writeArena("pillars", "p1", "PillarsA", 2);
        start();
        // Bob takes 5 and then 30 damage from Alice, dying, which gives Alice a kill and a win;
        // tick 6001 runs long enough for stats.yml to be written while the server keeps running.
        run("world PillarsA", "console /mg reload", "join Alice", "join Bob", "Alice /mg pillars join type1",
                "Bob /mg pillars join type1", "tick 61", "damage Bob 5 Alice", "damage Bob 30 Alice", "tick 6001");
        YamlConfiguration stats = YamlConfiguration.loadConfiguration(dataFile("stats.yml"));
        assertEquals(1, stats.getInt("players." + ALICE + ".wins.pillars"));
        assertEquals(1, stats.getInt("players." + ALICE + ".kills.pillars"));

        // In the second match Alice falls and Bob wins, and the server stops with no ticks in
        // between, so Bob's win only survives the restart if it is saved at stop.
        run("Alice /mg pillars join type1", "Bob /mg pillars join type1", "tick 61");
        fall("Alice", "PillarsA");
        stop();
        // Two spaces of indent put the extra entry under players, so loading must reject its key
        // and still count two players.
        write("stats.yml", read("stats.yml") + "  not-a-uuid:\n    wins:\n      sumo: 5\n");
        start();
        run("join Alice", "join Bob", "papi Alice %minigames_pillars_wins% %minigames_pillars_kills%", "papi Bob %minigames_total_wins%");
        assertOutput("Invalid UUID in stats file: not-a-uuid", "Loaded stats for 2 player(s)", "[papi] 1 1\n[papi] 1\n");
    }

    @Test
    void placeholdersShowStatsArenasAndTheTopPlayers() throws Exception {
        // Seeds Alice with 2 Sumo wins, 1 Pillars win and 3 Pillars kills, and Bob and Carol with
        // 1 Sumo win each.
        write("stats.yml", "players:\n  " + ALICE + ": {wins: {sumo: 2, pillars: 1}, kills: {pillars: 3}}\n  "
                + BOB + ": {wins: {sumo: 1}}\n  " + CAROL + ": {wins: {sumo: 1}}\n");
        writeArena("sumo", "a1", "SumoA", 2);
        writeArena("sumo", "a2", "SumoB", 2);
        start();
        // Alice's total is 2 + 1 = 3 and a missing kill count reads 0, as do all stats of Dave,
        // who has no entry; of the two type1 Sumo arenas one is in use by Alice and Bob, giving 2,
        // 1 and 1; Bob and Carol tie at 1 win behind Alice, and a fourth rank that nobody holds is
        // empty for both name and wins.
        run("world SumoA", "world SumoB", "console /mg reload", "join Alice", "join Bob", "join Carol", "join Dave",
                "Alice /mg sumo join type1", "Bob /mg sumo join type1",
                "papi Alice %minigames_total_wins% %minigames_sumo_wins% %minigames_pillars_kills% %minigames_sumo_kills%",
                "papi Dave %minigames_total_wins% %minigames_sumo_wins%",
                "papi Dave %minigames_sumo_type1_arenas_total% %minigames_sumo_type1_arenas_available% "
                        + "%minigames_sumo_type1_arenas_in_use% %minigames_sumo_type2_arenas_total%",
                "papi - %minigames_sumo_top_1_name%=%minigames_sumo_top_1_wins% %minigames_sumo_top_2_name% "
                        + "%minigames_sumo_top_3_name% [%minigames_sumo_top_4_name%] [%minigames_sumo_top_4_wins%]",
                "papi Dave %minigames_pillars_top_1_name%");
        assertOutput("[papi] 3 2 3 0\n[papi] 0 0\n[papi] 2 1 1 0\n[papi] Alice=2 Bob Carol [] []\n"
                + "[papi] Alice\n");
    }
}
