/*
 * Drives the admin commands /mg win and /mg reload from console lines, checking permission
 * refusals, argument errors and what each command changes: the match result and win stats for win,
 * the arena counts in placeholders for reload.
 */
package com.syvator.minigames.framework.commands;

import com.syvator.minigames.StandInServer;

import org.junit.jupiter.api.Test;

class MinigameCommandTest extends StandInServer {

    @Test
    void winEndsThePlayersMatchWithThemAsWinner() throws Exception {
        writeArena("sumo", "duel", "SumoA", 2);
        start();
        // tick 61 gets the duel past its countdown, so Bob is in a running match; the win calls
        // before his go through the usage, offline-player, not-in-a-match and no-permission
        // replies in turn, and Alice's 0 wins show the loser gets no credit.
        run("world SumoA", "console /mg reload", "join Admin", "op Admin", "join Alice", "join Bob",
                "Alice /mg sumo join type1", "Bob /mg sumo join type1", "tick 61", "Admin /mg win", "Admin /mg win Nobody",
                "Admin /mg win Admin", "Alice /mg win Alice", "Admin /mg win Bob", "status Alice", "status Bob",
                "papi Bob %minigames_sumo_wins%", "papi Alice %minigames_sumo_wins%");
        assertOutput("[Admin] Usage: /mg win <player>", "[Admin] Player 'Nobody' is not online!",
                "[Admin] Player 'Admin' is not in a match!", "[Alice] You do not have permission to use this command!",
                "[Bob] title: VICTORY! | You won the match!", "[Admin] Forced Bob to win their match!",
                "[Bob] You have been declared the winner by an administrator!", "[status] Alice world 0.50 64.00 0.50",
                "[status] Bob world 0.50 64.00 0.50", "[papi] 1\n[papi] 0\n");
    }

    @Test
    void reloadReadsArenaFilesAgainForTheConsoleAndOpsOnly() throws Exception {
        start();
        run("world SumoA", "join Admin", "op Admin", "join Alice");
        writeArena("sumo", "a1", "SumoA", 2);
        // The arena file is written after start, so the count stays 0 after Alice's refused reload
        // and only becomes 1 after the op's reload.
        run("Alice /mg reload", "papi Alice %minigames_sumo_type1_arenas_total%", "Admin /mg reload",
                "papi Alice %minigames_sumo_type1_arenas_total%");
        assertOutput("[Alice] You do not have permission to use this command!\n[papi] 0\n",
                "[Admin] Reloading minigame configuration...", "Loaded 1 Sumo arena(s)", "[papi] 1\n");
        // With four spawns the same file loads as a type2 arena on the next reload, so the type1
        // count drops to 0 and type2 rises to 1.
        writeArena("sumo", "a1", "SumoA", 4);
        run("console /mg reload", "papi Alice %minigames_sumo_type1_arenas_total% %minigames_sumo_type2_arenas_total%");
        assertOutput("[console] Configuration reloaded successfully!", "[papi] 0 1\n");
    }
}
