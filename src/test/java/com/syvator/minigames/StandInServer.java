package com.syvator.minigames;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Runs the plug-in from target/classes on the stand-in server (stubs/), in a temporary server folder,
 * driven by console lines as README.md describes.
 */
public abstract class StandInServer {
    /**
     * JUnit gives each test a new folder; a restart within one test keeps it, so data files
     * survive stop() and start().
     */
    @TempDir
    protected File folder;
    private ByteArrayOutputStream output;
    private Console console;

    /** Starts the server; the given YAML, if any, is written as the plug-in's config.yml first. */
    protected void start(String... configYaml) throws Exception {
        // Without YAML, any config.yml already in the folder is kept.
        if (configYaml.length > 0) {
            write("config.yml", String.join("\n", configYaml));
        }
        // A new buffer on each start, so text printed before a restart is dropped.
        output = new ByteArrayOutputStream();
        console = new Console(folder, new PrintStream(output, true, StandardCharsets.UTF_8), new File("target/classes"));
    }

    protected void run(String... lines) {
        console.run(lines);
    }

    @AfterEach
    protected void stop() {
        // Tests may call stop() themselves before @AfterEach does; clearing console makes the
        // second call do nothing.
        if (console != null) {
            console.stop();
            console = null;
        }
    }

    /** Everything printed since the last call. */
    protected String output() {
        String text = output.toString(StandardCharsets.UTF_8);
        // Cleared so the next call returns only newer text.
        output.reset();
        return text;
    }

    /** Asserts that everything printed since the last call holds each expected text; returns it. */
    protected String assertOutput(String... expected) {
        String text = output();
        for (String line : expected) {
            assertTrue(text.contains(line), () -> "Expected \"" + line + "\" in:\n" + text);
        }
        return text;
    }

    /**
     * Writes an arena file for either minigame in its own world: spawns 3 blocks west, east, south and north of
     * 0.5 64 0.5 (2 for type1, 4 for the others), a platform from -5 -5 to 5 5 at y 63, disqualification below y 59.
     */
    protected void writeArena(String minigame, String name, String world, int spawns) throws IOException {
        String[] around = {"{x: -3.5, y: 64.0, z: 0.5}", "{x: 3.5, y: 64.0, z: 0.5}", "{x: 0.5, y: 64.0, z: 3.5}",
            "{x: 0.5, y: 64.0, z: -3.5}"};
        // Only the first spawns entries are written, so 2 keeps the x -3.5 and 3.5 pair a duel
        // uses.
        write("arenas/" + minigame + "/" + name + ".yml", "world: " + world + "\nspawns: ["
                + String.join(", ", Arrays.copyOf(around, spawns)) + "]\ndq_y: 59\n"
                + "platform: {corner1: {x: -5, z: -5}, corner2: {x: 5, z: 5}, floor_y: 63, dq_y: 59}\n");
    }

    /** The player falls below the arena's disqualification level (two moves, as a fall is several). */
    protected void fall(String player, String world) {
        // Both heights, 50 and 40, are under the dq_y of 59 that writeArena writes.
        run("move " + player + " " + world + " 0.5 50 0.5", "move " + player + " " + world + " 0.5 40 0.5");
    }

    protected File dataFile(String path) {
        return new File(folder, "plugins/MinigameFramework/" + path);
    }

    protected String read(String path) throws IOException {
        return Files.readString(dataFile(path).toPath());
    }

    protected void write(String path, String text) throws IOException {
        // The plug-in's folders may not exist yet, for instance before the first start.
        dataFile(path).getParentFile().mkdirs();
        Files.writeString(dataFile(path).toPath(), text);
    }
}
