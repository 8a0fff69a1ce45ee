package com.syvator.minigames;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Runs the plug-in from target/classes on the stand-in server (stubs/), in a temporary server folder,
 * driven by console lines as README.md describes.
 */
public abstract class StandInServer {
    @TempDir
    protected File folder;
    private ByteArrayOutputStream output;
    private Console console;

    /** Starts the server; the given YAML, if any, is written as the plug-in's config.yml first. */
    protected void start(String... configYaml) throws Exception {
        if (configYaml.length > 0) {
            write("config.yml", String.join("\n", configYaml));
        }
        output = new ByteArrayOutputStream();
        console = new Console(folder, new PrintStream(output, true, StandardCharsets.UTF_8), new File("target/classes"));
    }

    protected void run(String... lines) {
        console.run(lines);
    }

    @AfterEach
    protected void stop() {
        if (console != null) {
            console.stop();
            console = null;
        }
    }

    /** Everything printed since the last call. */
    protected String output() {
        String text = output.toString(StandardCharsets.UTF_8);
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

    protected File dataFile(String path) {
        return new File(folder, "plugins/MinigameFramework/" + path);
    }

    protected String read(String path) throws IOException {
        return Files.readString(dataFile(path).toPath());
    }

    protected void write(String path, String text) throws IOException {
        dataFile(path).getParentFile().mkdirs();
        Files.writeString(dataFile(path).toPath(), text);
    }
}
