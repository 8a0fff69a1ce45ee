package com.syvator.minigames.framework.util;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages countdown timers with title displays and sounds.
 * Sends the number countdown, then "FIGHT!" on the last tick.
 */
public class CountdownManager {
    
    private final Plugin plugin;
    
    public CountdownManager(Plugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Start a countdown for a list of players.
     * Sends title updates for each second and plays sounds.
     * The final countdown number (1) is displayed for 1 second, then the match begins.
     * 
     * @param players List of players to show countdown to
     * @param seconds How many seconds to count down
     * @param onComplete Callback to run when countdown completes (called after the "1" second)
     * @return The BukkitTask that can be cancelled if needed
     */
    public BukkitTask startCountdown(List<Player> players, int seconds, Runnable onComplete) {
        // One-element arrays let the anonymous Runnable change the counter and reach its own task
        // handle.
        BukkitTask[] taskRef = new BukkitTask[1];
        final int[] countdown = {seconds};
        
        // Runs at once, then every 20 ticks. With seconds = 3, titles 3, 2, 1 show at ticks 0, 20
        // and 40, and FIGHT! plus onComplete come at tick 60. With zero or fewer seconds, FIGHT!
        // comes on the first run.
        taskRef[0] = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                if (countdown[0] > 0) {
                    // Send countdown number
                    String message = "§6§l" + countdown[0];
                    for (Player player : players) {
                        if (player != null && player.isOnline()) {
                            // Fade in 0, stay 20, fade out 10 ticks, so each number stays up for
                            // one timer period.
                            player.sendTitle(message, "", 0, 20, 10);
                            
                            // Play sound for countdown
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
                        }
                    }
                    countdown[0]--;
                } else {
                    // Countdown finished - show FIGHT! and start the match
                    for (Player player : players) {
                        if (player != null && player.isOnline()) {
                            player.sendTitle("§a§lFIGHT!", "", 0, 20, 20);
                            player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 1.0f);
                        }
                    }
                    
                    // Start the match immediately when FIGHT! is shown
                    if (onComplete != null) {
                        // The callback runs before the task is cancelled, inside the scheduler
                        // task.
                        onComplete.run();
                    }
                    
                    // Cancel countdown task
                    if (taskRef[0] != null) {
                        taskRef[0].cancel();
                    }
                }
            }
        }, 0L, 20L);
        // Cancelling this handle before the final run means onComplete never runs.
        return taskRef[0];
    }
    
    /**
     * Start a countdown with custom "FIGHT!" message and subtitle.
     * The final countdown number (1) is displayed for 1 second, then the custom message.
     * 
     * @param players List of players to show countdown to
     * @param seconds How many seconds to count down
     * @param fightMessage Custom message after countdown (e.g., "§6Go For It!")
     * @param fightSubtitle Custom subtitle after countdown
     * @param onComplete Callback to run when countdown completes (called immediately when fightMessage is shown)
     * @return The BukkitTask that can be cancelled if needed
     */
    public BukkitTask startCountdown(List<Player> players, int seconds, String fightMessage, String fightSubtitle, Runnable onComplete) {
        BukkitTask[] taskRef = new BukkitTask[1];
        final int[] countdown = {seconds};
        
        // Same schedule as the three-argument overload. Only the final title, its null defaults
        // and the 0/40/40 timings differ.
        taskRef[0] = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                if (countdown[0] > 0) {
                    // Send countdown number
                    String message = "§6§l" + countdown[0];
                    for (Player player : players) {
                        if (player != null && player.isOnline()) {
                            player.sendTitle(message, "", 0, 20, 10);
                            
                            // Play sound for countdown
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
                        }
                    }
                    countdown[0]--;
                } else {
                    // Countdown finished - show custom message
                    String finalMessage = fightMessage != null ? fightMessage : "§a§lFIGHT!";
                    String finalSubtitle = fightSubtitle != null ? fightSubtitle : "";
                    
                    for (Player player : players) {
                        if (player != null && player.isOnline()) {
                            player.sendTitle(finalMessage, finalSubtitle, 0, 40, 40);
                            player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 1.0f);
                        }
                    }
                    
                    // Start the match immediately when custom message is shown
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    
                    // Cancel countdown task
                    if (taskRef[0] != null) {
                        taskRef[0].cancel();
                    }
                }
            }
        }, 0L, 20L);
        return taskRef[0];
    }
}
