/*
 * Plays Pillars of Fortune matches through console lines: the world border and difficulty set for
 * a match and reset after it, items handed out on an interval, kills credited to the latest
 * attacker, each round mode's effect until the end, blocks placed during a match removed after it,
 * and the setup commands, item pool reload and their error replies.
 */
package com.syvator.minigames.minigames.pillars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvator.minigames.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PillarsTest extends StandInServer {

    /** A type1 arena in PillarsA with a pillar under spawn 1 and a water block, and Alice (holding 3 DIAMOND) and Bob past FIGHT! in the mode. */
    private void startDuel(RoundMode mode) throws Exception {
        // Spawns at x -5.5 and 5.5 stand on block columns -6 and 5 at y 70, and dq_y 59 sets the
        // disqualification level.
        write("arenas/pillars/p1.yml", "world: PillarsA\nspawns:\n- {x: -5.5, y: 70.0, z: 0.5}\n- {x: 5.5, y: 70.0, z: 0.5}\ndq_y: 59\n");
        List<String> config = new ArrayList<>(List.of("pillars:", "  item_interval: 1", "  shuffle_interval: 1", "  modes:"));
        // Only the requested mode is enabled, so each round uses it; all intervals are set to 1 so
        // effects show within a few ticks.
        for (RoundMode each : RoundMode.values()) {
            config.add("    " + each + ": {enabled: " + (each == mode) + ", rise_interval: 1}");
        }
        start(config.toArray(String[]::new));
        // The stone pillar fills column -6 from y 60 to 69, just under spawn 1, and the water
        // block lets a later check see that blocks present before the match are kept.
        run("world PillarsA", "console /mg reload", "fill PillarsA -6 60 0 -6 69 0 STONE", "fill PillarsA 3 60 3 3 60 3 WATER", "join Alice", "join Bob",
                "give Alice DIAMOND 3", "Alice /mg pillars join type1", "Bob /mg pillars join type1", "inv Alice", "tick 61");
    }

    @Test
    void normalDuelCreditsTheKillToTheLastAttacker() throws Exception {
        startDuel(RoundMode.NORMAL);
        World world = Bukkit.getWorld("PillarsA");
        // The center agrees with ArenaBounds for spawn blocks x -6 and 5 at z 0, whatever the
        // padding: (-6 + 5 + 1) / 2 = 0 and (0 + 0 + 1) / 2 = 0.5.
        assertEquals(List.of(0.0, 0.5, 52.0), List.of(world.getWorldBorder().getCenter().getX(),
                world.getWorldBorder().getCenter().getZ(), world.getWorldBorder().getSize()));
        assertEquals(Difficulty.NORMAL, world.getDifficulty());
        // Alice's three diamonds are gone once she joins, and the fight title names the round
        // mode.
        assertOutput("[inv] Alice empty", "[Alice] title: FIGHT! | Gamemode: Normal");

        // After 20 ticks Alice holds one handed-out item in slot 0, and Bob's health is 20 - 5 =
        // 15 after her hit.
        run("tick 20", "inv Alice", "place Alice 0 75 0 COBBLESTONE", "damage Bob 5 Alice", "status Bob");
        String text = assertOutput("[status] Bob PillarsA 5.50 70.00 0.50 yaw 0 pitch 0 health 15.0");
        assertTrue(text.matches("(?s).*\\[inv] Alice 0:\\w+ x1 \\|.*"), text);

        // Alice's fall damage comes after Bob's death has ended the match, so she must not also be
        // defeated; both are reset to full health at the default spawn, and Alice gets her three
        // diamonds back.
        run("damage Bob 30 Alice", "damage Alice 30 FALL", "status Bob", "status Alice", "inv Alice",
                "papi Alice %minigames_pillars_kills% %minigames_pillars_wins%");
        text = assertOutput("[Bob] title: DEFEAT", "[Alice] title: VICTORY!", "[status] Bob world 0.50 64.00 0.50 yaw 0 pitch 0 health 20.0",
                "[status] Alice world 0.50 64.00 0.50 yaw 0 pitch 0 health 20.0", "[inv] Alice 0:DIAMOND x3 |", "[papi] 1 1");
        assertFalse(text.contains("[Alice] title: DEFEAT"), text);
        // After the match the border size and difficulty no longer hold the values set for it.
        assertEquals(5.9999968E7, world.getWorldBorder().getSize());
        assertEquals(Difficulty.EASY, world.getDifficulty());

        // The cobblestone placed in the match is still there at the end and gone 15 ticks later,
        // while the water from before the match stays and the arena is available again.
        run("block PillarsA 0 75 0", "tick 15", "block PillarsA 0 75 0", "block PillarsA 3 60 3",
                "papi Alice %minigames_pillars_type1_arenas_available%");
        assertOutput("[block] COBBLESTONE\n", "[block] AIR\n[block] WATER\n[papi] 1");
    }

    @Test
    void freeForAllKillGoesToTheLatestAttacker() throws Exception {
        // 681 ticks cover the free-for-all wait and countdown; Alice hits Carol first and Bob 60
        // ticks later, so after Carol falls the kill is Bob's alone.
        writeArena("pillars", "pf", "PillarsB", 4);
        start();
        run("world PillarsB", "console /mg reload", "join Alice", "join Bob", "join Carol", "Alice /mg pillars join type2",
                "Bob /mg pillars join type2", "Carol /mg pillars join type2", "tick 681", "damage Carol 2 Alice", "tick 60",
                "damage Carol 2 Bob", "tick 50");
        fall("Carol", "PillarsB");
        run("papi Alice %minigames_pillars_kills%", "papi Bob %minigames_pillars_kills%");
        assertOutput("[Carol] title: DEFEAT", "[papi] 0\n[papi] 1\n");
    }

    @Test
    void eachOtherRoundModeAppliesItsEffectUntilTheEnd() throws Exception {
        // In Shuffle mode Alice holds items from slot 0 to slot 8 after 20 ticks, and her three
        // diamonds come back after the win.
        startDuel(RoundMode.SHUFFLE);
        run("tick 20", "inv Alice", "move Bob PillarsA 5.5 50 0.5", "move Bob PillarsA 5.5 40 0.5", "inv Alice");
        String text = assertOutput("[Alice] title: FIGHT! | Gamemode: Shuffle", "[Alice] title: VICTORY!", "[inv] Alice 0:DIAMOND x3 |");
        assertTrue(text.matches("(?s).*\\[inv] Alice 0:\\w+ x1, 1:.*, 8:\\w+ x1 \\|.*"), text);
        stop();

        // In Low Gravity mode both players carry JUMP level 4, and the effect is gone from both
        // once the match ends.
        startDuel(RoundMode.LOW_GRAVITY);
        run("status Alice", "status Bob", "move Bob PillarsA 5.5 50 0.5", "move Bob PillarsA 5.5 40 0.5", "status Alice", "status Bob");
        assertOutput("Gamemode: Low Gravity", "[status] Alice PillarsA -5.50 70.00 0.50 yaw 0 pitch 0 health 20.0 effects [JUMP 4]",
                "[status] Bob PillarsA 5.50 70.00 0.50 yaw 0 pitch 0 health 20.0 effects [JUMP 4]", "[Bob] title: DEFEAT",
                "[status] Alice world 0.50 64.00 0.50 yaw 0 pitch 0 health 20.0 effects []",
                "[status] Bob world 0.50 64.00 0.50 yaw 0 pitch 0 health 20.0 effects []");
        stop();

        // In Rising Lava mode the lava reaches y 60 after 20 ticks, leaving the stone pillar and
        // reaching 25 60 26, and y 61 after 40 ticks; after the match the lava at y 60 and 61 is
        // gone while the pillar stays.
        startDuel(RoundMode.RISING_LAVA);
        run("tick 20", "block PillarsA 0 60 0", "block PillarsA -6 60 0", "block PillarsA 25 60 26", "block PillarsA 0 61 0",
                "tick 20", "block PillarsA 0 61 0", "move Bob PillarsA 5.5 50 0.5", "move Bob PillarsA 5.5 40 0.5",
                "block PillarsA 0 60 0", "block PillarsA 0 61 0", "block PillarsA -6 60 0");
        assertOutput("Gamemode: Rising Lava", "[block] LAVA\n[block] STONE\n[block] LAVA\n[block] AIR\n[block] LAVA\n",
                "[Alice] title: VICTORY!", "[block] AIR\n[block] AIR\n[block] STONE\n");
    }

    @Test
    void setUpCommandsWriteTheArenaAndReloadTheItemPool() throws Exception {
        start();
        // The stored spawn is snapped to its block center, -5.2 and 0.9 giving -5.5 and 0.5, with
        // yaw 30 and pitch 20 rounded to the nearest 45 degrees, 45 and 0; standing at y 60.5 sets
        // the disqualification level one below that block, 59.
        run("world PillarsA", "join Admin", "op Admin", "join Alice", "Admin /mg pillars create p1 type1",
                "move Admin PillarsA -5.2 70 0.9 30 20", "Admin /mg pillars setworld p1", "Admin /mg pillars setspawn p1 1",
                "move Admin PillarsA 5.5 70 0.5", "Admin /mg pillars setspawn p1 2", "move Admin PillarsA 5.5 60.5 0.5",
                "Admin /mg pillars setdqlevel p1", "console /mg reload");
        assertOutput("[Admin] Created arena configuration: p1", "[Admin] Set DQ level for arena p1 to 59", "Loaded 1 Pillars arena(s)");
        YamlConfiguration arena = YamlConfiguration.loadConfiguration(dataFile("arenas/pillars/p1.yml"));
        Map<?, ?> spawn = arena.getMapList("spawns").get(0);
        assertEquals(List.of("PillarsA", -5.5, 70.0, 0.5, 45.0, 0.0, 59), List.of(arena.getString("world"), spawn.get("x"),
                spawn.get("y"), spawn.get("z"), spawn.get("yaw"), spawn.get("pitch"), arena.getInt("dq_y")));

        // The unknown material is logged and skipped, leaving BOW as the only whitelisted item.
        write("itempools/pillars.yml", "Items:\n  - BOW\n  - NOT_A_THING\n");
        run("Admin /mg pillars reload");
        assertOutput("Invalid material in item pool: NOT_A_THING", "Loaded 1 items into the pool (whitelist mode)",
                "[Admin] Item pool reloaded!");
        // With BlackListedItems true the listed BOW is excluded from the pool instead of being its
        // only entry.
        write("itempools/pillars.yml", "BlackListedItems: true\nItems:\n  - BOW\n");
        run("Admin /mg pillars reload");
        assertOutput("Loaded 10 items into the pool (blacklist mode, excluded 1 items)");

        // type5 is outside type1 to type4, a type1 arena has only spawns 1 and 2, and the non-op
        // Alice is answered as if the setup actions did not exist.
        run("Admin /mg pillars create p1 type2", "Admin /mg pillars create p2 type5", "Admin /mg pillars setworld nothere",
                "Admin /mg pillars setspawn p1 3", "Admin /mg pillars setspawn p1 x", "Alice /mg pillars create p3 type1",
                "Alice /mg pillars reload");
        assertOutput("[Admin] An arena with the name 'p1' already exists!",
                "[Admin] Invalid arena type! Use: type1, type2, type3, or type4", "[Admin] Arena 'nothere' does not exist!",
                "[Admin] Invalid spawn index! For this arena type, valid range is 1-2",
                "[Admin] Invalid spawn index! Must be a number.", "[Alice] Unknown action: create", "[Alice] Unknown action: reload");
    }
}
