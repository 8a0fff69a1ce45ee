/*
 * Plays a Sumo duel on a stone platform that starts shrinking after a delay, then checks the
 * configured winner command, the win stat and the platform being put back before the arena is free
 * again; then the setup commands write an arena file that reload loads, with their error replies.
 */
package com.syvator.minigames.minigames.sumo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syvator.minigames.StandInServer;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class SumoTest extends StandInServer {

    @Test
    void duelIsWonByTheLastOneOnTheShrinkingPlatform() throws Exception {
        writeArena("sumo", "duel", "SumoA", 2);
        // The winner command is run with {player} replaced by the winner; shrinking starts 2
        // seconds after the fight and removes a ring every second.
        start("settings:", "  winner_command: give {player} DIAMOND 1",
                "sumo:", "  shrink_start_delay: 2", "  shrink_interval: 1");
        // The 11 by 11 stone platform from -5 to 5 at y 63 matches the platform that writeArena
        // records; 41 ticks show countdown titles 3, 2 and 1 but not yet FIGHT.
        run("world SumoA", "console /mg reload", "fill SumoA -5 63 -5 5 63 5 STONE", "join Alice", "join Bob",
                "give Alice DIAMOND 3", "Alice /mg sumo join type1", "Bob /mg sumo join type1", "inv Alice", "status Bob",
                "tick 41");
        String countdown = assertOutput("[inv] Alice empty", "[status] Bob SumoA 3.50 64.00 0.50",
                "[Alice] title: 3 | ", "[Bob] title: 2 | ", "[Alice] title: 1 | ");
        assertFalse(countdown.contains("FIGHT!"));

        // Breaking and placing are refused, so 0 63 0 stays stone and 0 64 0 stays air; after 40
        // ticks, the 2-second delay, the outer ring at -5 is gone while ring -4 remains.
        run("tick 20", "break Alice 0 63 0", "place Alice 0 64 0 STONE", "block SumoA 0 63 0", "block SumoA 0 64 0",
                "damage Alice 5 Bob", "tick 40", "block SumoA -5 63 -5", "block SumoA -4 63 -4");
        assertOutput("[Bob] title: FIGHT! | ", "[block] STONE\n[block] AIR\n", "[Alice] title: PLATFORM SHRINKING!",
                "[block] AIR\n[block] STONE\n");

        // One more second removes ring -4; after Bob falls, Alice gets back her 3 diamonds plus 1
        // from the winner command, 4 in all, and 14 ticks after the end the platform is still
        // missing and the arena still busy.
        run("tick 20", "block SumoA -4 63 -4", "move Bob SumoA 3.5 50 0.5", "move Bob SumoA 3.5 40 0.5",
                "status Alice", "status Bob", "inv Alice", "papi Alice %minigames_sumo_wins%", "tick 14",
                "block SumoA -5 63 -5", "papi Alice %minigames_sumo_type1_arenas_available%");
        assertOutput("[block] AIR\n", "[Bob] title: DEFEAT", "[Alice] title: VICTORY!", "[console] Gave 1 [DIAMOND] to Alice",
                "[status] Alice world 0.50 64.00 0.50 yaw 0 pitch 0 health 20.0",
                "[status] Bob world 0.50 64.00 0.50", "[inv] Alice 0:DIAMOND x4", "[papi] 1",
                "[block] AIR\n[papi] 0");

        // On the 15th tick after the end the platform is restored and the arena is available
        // again.
        run("tick 1", "block SumoA -5 63 -5", "papi Alice %minigames_sumo_type1_arenas_available%");
        assertOutput("[block] STONE\n[papi] 1");
    }

    @Test
    void setUpCommandsWriteTheArenaThatReloadLoads() throws Exception {
        start();
        // Spawns and corners are stored by block: -3.7 and 0.2 give -3.5 and 0.5, corner1 at -5.5,
        // -5.2 gives block -6, -6; the floor level taken at y 64 and the disqualification level at
        // y 60.5 each land one below the standing block, at 63 and 59.
        run("world SumoA", "join Admin", "op Admin", "join Alice", "Admin /mg sumo create duel type1",
                "move Admin SumoA -3.7 64 0.2 -100 10", "Admin /mg sumo setworld duel", "Admin /mg sumo setspawn duel 1",
                "move Admin SumoA 3.5 64 0.5 80 -50", "Admin /mg sumo setspawn duel 2",
                "move Admin SumoA -5.5 64 -5.2", "Admin /mg sumo addcorner duel corner1",
                "move Admin SumoA 5 64 5", "Admin /mg sumo addcorner duel corner2", "Admin /mg sumo setfloorlevel duel",
                "move Admin SumoA 5 60.5 5", "Admin /mg sumo setdqlevel duel", "console /mg reload");
        assertOutput("[Admin] Created arena configuration: duel", "[Admin] Set corner1 for arena duel to (-6, -6)",
                "Loaded 1 Sumo arena(s)");
        YamlConfiguration arena = YamlConfiguration.loadConfiguration(dataFile("arenas/sumo/duel.yml"));
        assertEquals("SumoA", arena.getString("world"));
        List<Map<?, ?>> spawns = arena.getMapList("spawns");
        // Yaw -100 and pitch 10 are rounded to the nearest 45 degrees, -90 and 0; for spawn 2 the
        // same rule turns 80 and -50 into 90 and -45.
        assertEquals(List.of(-3.5, 64.0, 0.5, -90.0, 0.0), List.of(spawns.get(0).get("x"), spawns.get(0).get("y"),
                spawns.get(0).get("z"), spawns.get(0).get("yaw"), spawns.get(0).get("pitch")));
        assertEquals(List.of(90.0, -45.0), List.of(spawns.get(1).get("yaw"), spawns.get(1).get("pitch")));
        assertEquals(List.of(-6, -6, 5, 5, 63, 59), List.of(arena.getInt("platform.corner1.x"),
                arena.getInt("platform.corner1.z"), arena.getInt("platform.corner2.x"), arena.getInt("platform.corner2.z"),
                arena.getInt("platform.floor_y"), arena.getInt("platform.dq_y")));

        // Sumo only accepts type1 and type2 and a two-spawn arena only spawns 1 and 2; Alice, not
        // an op, is told each setup action is unknown and is offered only join and leave.
        run("Admin /mg sumo create other type3", "Admin /mg sumo create duel type2", "Admin /mg sumo setworld nothere",
                "Admin /mg sumo setspawn duel 3", "Admin /mg sumo setspawn duel x", "Admin /mg sumo addcorner duel corner3",
                "Alice /mg sumo create mine type1", "Alice /mg sumo setworld duel", "tab Alice /mg sumo ");
        assertOutput("[Admin] Invalid arena type! Use: type1 or type2",
                "[Admin] An arena with the name 'duel' already exists!", "[Admin] Arena 'nothere' does not exist!",
                "[Admin] Invalid spawn index! For this arena type, valid range is 1-2",
                "[Admin] Invalid spawn index! Must be a number.", "[Admin] Invalid corner! Use: corner1 or corner2",
                "[Alice] Unknown action: create", "[Alice] Unknown action: setworld", "[tab] join leave\n");
        // The refused create must not leave an arena file behind.
        assertFalse(dataFile("arenas/sumo/mine.yml").exists());
    }
}
