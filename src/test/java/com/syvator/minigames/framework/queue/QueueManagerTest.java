/*
 * Covers the queues of both minigames through console lines: a duel starting as soon as two
 * players queue, the free-for-all waiting period with its 30-second wait, early start when full
 * and cancellation below three players, queued players taking an arena once it is released,
 * leaving a queue or match by command or by disconnecting, and the usage, error and tab-completion
 * replies of /mg.
 */
package com.syvator.minigames.framework.queue;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.syvator.minigames.StandInServer;

import org.junit.jupiter.api.Test;

class QueueManagerTest extends StandInServer {

    /**
     * Each arena gets its own world, and the worlds are created before the reload that loads the
     * arena files: a two-spawn Sumo duel, a four-spawn Sumo free-for-all and a four-spawn Pillars
     * arena.
     */
    private void startWithArenas() throws Exception {
        writeArena("sumo", "duel", "SumoA", 2);
        writeArena("sumo", "ffa", "SumoB", 4);
        writeArena("pillars", "pf", "PillarsB", 4);
        start();
        run("world SumoA", "world SumoB", "world PillarsB", "console /mg reload",
                "join Alice", "join Bob", "join Carol", "join Dave");
        // Clears the start-up log so each test's assertions only see its own lines.
        output();
    }

    @Test
    void duelStartsAsSoonAsTwoAreQueued() throws Exception {
        startWithArenas();
        // With one of two players queued nothing starts, and Alice is still in the default world.
        run("Alice /mg sumo join type1", "status Alice");
        assertOutput("[Alice] You have joined type1 queue!", "[Alice] Players in queue: 1/2 (starts with 2 players)",
                "[status] Alice world ");
        // The second player fills the duel at once: players go to the spawns in join order (-3.5
        // then 3.5 on x), and one tick later both see the first countdown title.
        run("Bob /mg sumo join type1", "status Alice", "status Bob", "tick 1");
        assertOutput("[status] Alice SumoA -3.50 64.00 0.50", "[status] Bob SumoA 3.50 64.00 0.50",
                "[Alice] title: 3 | \n[Bob] title: 3 | ");
    }

    @Test
    void freeForAllWaitsThirtySecondsStartsWhenFullAndIsCancelledBelowTheMinimum() throws Exception {
        startWithArenas();
        // Three players reach the minimum, which starts the 30-second wait; 120 ticks is 6 seconds
        // at 20 ticks a second, enough for the notice with 25 seconds left.
        run("Alice /mg pillars join type2", "Bob /mg pillars join type2", "Carol /mg pillars join type2", "tick 120");
        assertOutput("[Carol] Waiting 30 seconds for additional players to join...", "[Alice] Match starting in 25 seconds...");
        // Dave fills all four spawns, so the countdown title follows one tick later instead of
        // waiting out the remaining time.
        run("Dave /mg pillars join type2", "tick 1");
        assertOutput("[Dave] Match starting in 25 seconds...", "[Dave] title: 3 | ");

        // Gina leaving before the 20 ticks pass drops the Sumo free-for-all queue to two, below
        // the minimum of three, which cancels the wait.
        run("join Erin", "join Finn", "join Gina", "Erin /mg sumo join type2", "Finn /mg sumo join type2",
                "Gina /mg sumo join type2", "Gina /mg sumo leave", "tick 20");
        assertOutput("[Erin] Waiting period cancelled – need at least 3 players.");
        // Rejoining starts a fresh 30-second wait; 600 ticks reach the notices for 5 and 1 seconds
        // left, but the countdown title has not shown yet.
        run("Gina /mg sumo join type2", "tick 600");
        String waiting = assertOutput("[Gina] Waiting 30 seconds", "[Finn] Match starting in 5 seconds...",
                "[Erin] Match starting in 1 seconds...");
        assertFalse(waiting.contains("title: 3"));
        // 21 more ticks end the wait and start the countdown for all three.
        run("tick 21");
        assertOutput("[Erin] title: 3 | \n[Finn] title: 3 | \n[Gina] title: 3 | ");
    }

    @Test
    void nextMatchStartsWhenTheArenaIsReleased() throws Exception {
        startWithArenas();
        // Four players queue for the only two-spawn Sumo arena; the first two start a match after
        // 61 ticks, and Carol and Dave are told the arena is full.
        run("Alice /mg sumo join type1", "Bob /mg sumo join type1", "Carol /mg sumo join type1", "Dave /mg sumo join type1",
                "tick 61");
        assertOutput("[Carol] The arena is currently full. An arena will be available shortly.");
        // Once Bob falls and Alice wins, 17 ticks are enough for the arena to be released and for
        // the two waiting players to start their countdown.
        fall("Bob", "SumoA");
        run("tick 17");
        assertOutput("[Alice] title: VICTORY!", "[Carol] title: 3 | \n[Dave] title: 3 | ");
    }

    @Test
    void leavingAQueueOrAThreePlayerMatchByCommandOrDisconnect() throws Exception {
        startWithArenas();
        // Bob quitting while queued also takes him out of the queue, which is why the list shows
        // 0/2.
        run("Alice /mg sumo join type1", "Alice /mg leave", "Bob /mg sumo join type1", "quit Bob", "join Bob",
                "Carol /mg list");
        assertOutput("[Alice] You have left the queue!", "[Carol] - Sumo Arena (sumo)\n[Carol]     type1 (1v1): 0/2");

        // 681 ticks cover the 30-second wait and the countdown; Alice leaving by command is sent
        // back to the default world with her two diamonds, and Bob disconnecting leaves Carol as
        // the winner.
        run("give Alice DIAMOND 2", "Alice /mg sumo join type2", "Bob /mg sumo join type2", "Carol /mg sumo join type2",
                "tick 681", "Alice /mg leave", "status Alice", "inv Alice", "quit Bob");
        assertOutput("[Alice] You have left the match!", "[status] Alice world 0.50 64.00 0.50", "[inv] Alice 0:DIAMOND x2",
                "[Carol] title: VICTORY!");

        // The same three play Pillars; after Carol leaves, the match goes on between two players
        // until Bob falls, and Alice wins.
        run("tick 16", "join Bob", "Alice /mg pillars join type2", "Bob /mg pillars join type2", "Carol /mg pillars join type2",
                "tick 681", "Carol /mg leave");
        fall("Bob", "PillarsB");
        assertOutput("[Carol] You have left the match!", "[Bob] title: DEFEAT", "[Alice] title: VICTORY!");
    }

    @Test
    void usageListErrorsAndTabCompletion() throws Exception {
        startWithArenas();
        // Only Dave is op, so only his help lists /mg win; Sumo has no type3, Alice is refused the
        // Pillars join while in the Sumo queue, and Bob's Sumo join fills the duel, so his Pillars
        // join is refused because he is in a match.
        run("op Dave", "Alice /mg", "Dave /mg", "Alice /mg list", "Alice /mg nosuchgame", "Alice /mg sumo join type3",
                "Alice /mg sumo leave", "Alice /mg leave", "Alice /mg sumo join type1", "Alice /mg pillars join type1",
                "Bob /mg sumo join type1", "Bob /mg pillars join type2");
        String text = assertOutput("[Alice] /mg leave - Leave your current queue", "[Dave] /mg win <player> - Force a player",
                "[Alice] - Pillars of Fortune (pillars)\n[Alice]     type1 (1v1): 0/2 (starts with 2 players)",
                "[Alice] Unknown minigame: nosuchgame", "[Alice] Invalid arena type! Use: type1 (1v1) or type2 (4 FFA)",
                "[Alice] You are not in a queue!", "[Alice] You are not in a queue or match!",
                "[Alice] You are already in a queue!", "[Bob] You are already in a match!");
        // The non-op help must not offer /mg win.
        assertFalse(text.contains("[Alice] /mg win"));

        // Completion lists reload and win only for the op, online names after win, the Sumo setup
        // actions starting with s, arena names, spawn numbers 1 to 4 for the four-spawn ffa arena
        // and the Pillars types type1 to type4; the non-op Alice gets no setup actions under the
        // /minigame alias.
        run("tab Alice /mg ", "tab Dave /mg ", "tab Dave /mg win ", "tab Dave /mg sumo s", "tab Dave /mg sumo setspawn ",
                "tab Dave /mg sumo setspawn ffa ", "tab Alice /mg pillars join ", "tab Alice /minigame pillars s");
        assertOutput("[tab] list leave sumo pillars\n[tab] list leave reload win sumo pillars\n[tab] Alice Bob Carol Dave\n"
                + "[tab] setworld setspawn setdqlevel setfloorlevel\n[tab] duel ffa\n[tab] 1 2 3 4\n"
                + "[tab] type1 type2 type3 type4\n[tab] \n");
    }
}
