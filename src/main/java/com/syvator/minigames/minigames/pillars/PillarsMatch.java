/*
 * Runs one Pillars of Fortune round in an arena world. onStart saves the world's border and
 * difficulty, sets the difficulty to normal, fits the border to the arena bounds, teleports
 * players and starts a countdown. The countdown shows a round mode picked by weighted chance from
 * the config. When the countdown finishes, the match goes in progress, mode effects are applied
 * and a repeating task hands out or reshuffles items. Players are tracked by UUID in alivePlayers,
 * and eliminations or leaves end the match once one or no online player remains. onEnd cancels the
 * tasks, clears jump boost, cleans up lava, restores the world and frees the arena for the queue.
 */
package com.syvator.minigames.minigames.pillars;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.arena.Arena;
import com.syvator.minigames.framework.match.BaseMatch;
import com.syvator.minigames.framework.match.MatchState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages the Pillars of Fortune minigame in-match logic.
 * Handles item distribution, round modes, elimination, and match lifecycle.
 */
public class PillarsMatch extends BaseMatch {
    /**
     * Length of the pre-fight countdown, in seconds.
     */
    private static final int COUNTDOWN_SECONDS = 3;

    private final MinigamePlugin plugin;
    private final ItemPoolManager itemPoolManager;
    private final PillarsMinigame pillarsMinigame;

    /**
     * Set in startCountdown, so getActiveMode returns null before the countdown begins.
     */
    private RoundMode activeMode;

    /**
     * Seeded with every starting player and only ever shrunk by eliminatePlayer; offline players
     * stay listed, and getAlivePlayers filters them out.
     */
    private List<UUID> alivePlayers;
    /**
     * Task handles are kept so onEnd can cancel them; the two timers also cancel themselves once
     * the state is no longer IN_PROGRESS.
     */
    private BukkitTask countdownTask;
    private BukkitTask itemDistributionTask;
    private BukkitTask lavaRiseTask;

    private LavaRiser lavaRiser;

    /**
     * Captured in onStart before anything is changed, then written back by restoreWorldBorder.
     */
    private double originalBorderSize;
    private Location originalBorderCenter;
    private Difficulty originalDifficulty;

    public PillarsMatch(Arena arena, List<Player> players, MinigamePlugin plugin,
                        ItemPoolManager itemPoolManager, PillarsMinigame pillarsMinigame) {
        super(arena, players, plugin.getExitHandler(), plugin.getInventoryManager(),
              plugin.getTeleportManager(), plugin.getCountdownManager(),
              plugin.getArenaStateManager(), plugin);
        this.alivePlayers = new ArrayList<>();
        this.plugin = plugin;
        this.itemPoolManager = itemPoolManager;
        this.pillarsMinigame = pillarsMinigame;

        for (Player player : players) {
            alivePlayers.add(player.getUniqueId());
        }
    }

    @Override
    protected void onStart() {
        World world = arena.getWorld();
        WorldBorder border = world.getWorldBorder();
        // The world is read before setWorldBorder and the difficulty change run; the center is
        // cloned so the saved copy is a separate Location.
        originalBorderSize = border.getSize();
        originalBorderCenter = border.getCenter().clone();
        originalDifficulty = world.getDifficulty();
        world.setDifficulty(Difficulty.NORMAL);

        setWorldBorder();
        teleportPlayersToSpawns();
        startCountdown();
    }

    private void setWorldBorder() {
        ArenaBounds bounds = ArenaBounds.fromCustomData(arena.getCustomData());
        // Without bounds the world border is left as it was.
        if (bounds == null) {
            return;
        }

        World world = arena.getWorld();
        WorldBorder border = world.getWorldBorder();

        border.setCenter(bounds.getCenterX(), bounds.getCenterZ());
        // Adds a margin to the longer side; for 40 by 60 bounds the border is 80 wide, leaving 10
        // blocks beyond each end of the long axis.
        double size = bounds.getLargerDimension() + 20;
        border.setSize(size);
    }

    private void startCountdown() {
        List<Player> onlinePlayers = getOnlinePlayers();

        // The mode is picked before the countdown so its name can be shown as the countdown
        // subtitle.
        activeMode = selectRandomMode();
        String modeName = formatModeName(activeMode);

        // The same onlinePlayers snapshot is used for the countdown and for the mode message in
        // the completion callback.
        countdownTask = countdownManager.startCountdown(
            onlinePlayers,
            COUNTDOWN_SECONDS,
            "§a§lFIGHT!",
            "§7Gamemode: " + modeName,
            () -> {
                setState(MatchState.IN_PROGRESS);
                // Fight time is measured from the end of the countdown, not from onStart.
                startTime = System.currentTimeMillis();

                for (Player player : onlinePlayers) {
                    player.sendMessage("§6§lPillars of Fortune §7- Gamemode: " + modeName);
                }

                applyModeEffects();
                startItemDistribution();
            }
        );
    }

    private RoundMode selectRandomMode() {
        FileConfiguration config = plugin.getConfig();
        Map<RoundMode, Integer> weights = new HashMap<>();
        int totalWeight = 0;

        for (RoundMode mode : RoundMode.values()) {
            String path = "pillars.modes." + mode.name();
            // A mode with no config entry counts as enabled with weight 1.
            boolean enabled = config.getBoolean(path + ".enabled", true);

            if (enabled) {
                int weight = config.getInt(path + ".weight", 1);
                weights.put(mode, weight);
                totalWeight += weight;
            }
        }

        if (totalWeight == 0) {
            return RoundMode.NORMAL;
        }

        // Each entry covers a slice as wide as its weight, so each mode's chance is its weight
        // over the total, in any HashMap order. For example, with NORMAL 2 and SHUFFLE 1 and
        // NORMAL iterated first, rolls 0 and 1 give NORMAL and 2 gives SHUFFLE.
        int random = new Random().nextInt(totalWeight);
        int current = 0;

        for (Map.Entry<RoundMode, Integer> entry : weights.entrySet()) {
            current += entry.getValue();
            if (random < current) {
                return entry.getKey();
            }
        }

        return RoundMode.NORMAL;
    }

    private String formatModeName(RoundMode mode) {
        switch (mode) {
            case NORMAL:
                return "§eNormal";
            case RISING_LAVA:
                return "§cRising Lava";
            case LOW_GRAVITY:
                return "§bLow Gravity";
            case SHUFFLE:
                return "§6Shuffle";
            default:
                return mode.name();
        }
    }

    private void applyModeEffects() {
        switch (activeMode) {
            case RISING_LAVA:
                startLavaRising();
                break;
            case LOW_GRAVITY:
                // Apply permanent Jump Boost IV to all alive players
                for (Player player : getOnlinePlayers()) {
                    if (alivePlayers.contains(player.getUniqueId())) {
                        // An Integer.MAX_VALUE duration keeps the boost until eliminatePlayer or
                        // onEnd removes it.
                        player.addPotionEffect(new PotionEffect(
                            PotionEffectType.JUMP,
                            Integer.MAX_VALUE,
                            3,  // Amplifier 3 = Jump Boost IV
                            false,
                            false
                        ));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startItemDistribution() {
        FileConfiguration config = plugin.getConfig();

        int intervalSeconds;
        // Shuffle mode swaps the whole hotbar, so it reads its own interval key with a default of
        // 10 seconds.
        if (activeMode == RoundMode.SHUFFLE) {
            intervalSeconds = config.getInt("pillars.shuffle_interval", 10);
        } else {
            intervalSeconds = config.getInt("pillars.item_interval", 5);
        }

        // Converts seconds to ticks at 20 ticks per second; 5 seconds gives 100 ticks, which is
        // used both as the first delay and as the period.
        long intervalTicks = intervalSeconds * 20L;

        itemDistributionTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Stops the timer once the match leaves IN_PROGRESS, even if onEnd has not cancelled
            // it yet.
            if (getState() != MatchState.IN_PROGRESS) {
                if (itemDistributionTask != null) itemDistributionTask.cancel();
                return;
            }
            distributeItems();
        }, intervalTicks, intervalTicks);
    }

    private void startLavaRising() {
        FileConfiguration config = plugin.getConfig();
        int riseIntervalSeconds = config.getInt("pillars.modes.RISING_LAVA.rise_interval", 3);
        long riseIntervalTicks = riseIntervalSeconds * 20L;

        // Starting Y level of the lava, taken from the arena's custom data
        int startY = (Integer) arena.getCustomData().getOrDefault("dq_y", 0);

        ArenaBounds bounds = ArenaBounds.fromCustomData(arena.getCustomData());
        if (bounds == null) {
            plugin.getLogger().warning("No arena bounds found for arena " + arena.getName() + " - lava rising disabled");
            return;
        }

        // Built only when bounds exist; otherwise no rise task is scheduled and lavaRiseTask stays
        // null.
        lavaRiser = new LavaRiser(arena, bounds, startY);

        lavaRiseTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (getState() != MatchState.IN_PROGRESS) {
                if (lavaRiseTask != null) lavaRiseTask.cancel();
                return;
            }

            if (lavaRiser != null) {
                lavaRiser.rise();
            }
        }, riseIntervalTicks, riseIntervalTicks);
    }

    private void distributeItems() {
        List<Player> alive = getAlivePlayers();

        // Items stop once one or no online alive player remains; ending the match is left to
        // eliminatePlayer.
        if (alive.size() <= 1) {
            return;
        }

        for (Player player : alive) {
            if (activeMode == RoundMode.SHUFFLE) {
                shuffleInventory(player);
            } else {
                giveItem(player);
            }
        }
    }

    private void giveItem(Player player) {
        ItemStack item = itemPoolManager.getRandomItem();
        // An empty draw from the pool skips this player for this interval only.
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        
        try {
            // Validate item before giving
            if (item.getType() == null || item.getAmount() <= 0) {
                return;
            }
            
            // addItem returns whatever did not fit, and those stacks are dropped at the player's
            // feet so a full inventory loses nothing.
            HashMap<Integer, ItemStack> excess = player.getInventory().addItem(item);
            
            if (!excess.isEmpty()) {
                for (ItemStack excessItem : excess.values()) {
                    if (excessItem != null && excessItem.getType() != Material.AIR) {
                        player.getWorld().dropItem(player.getLocation(), excessItem);
                    }
                }
            }
        } catch (Exception e) {
            // The failure is logged at FINE level, so one bad item does not stop distribution to
            // the other players.
            plugin.getLogger().fine("Could not give item to player " + player.getName() + ": " + e.getMessage());
        }
    }

    private void shuffleInventory(Player player) {
        // Hotbar slots 0 to 8 are cleared first, so any slot without a valid new item ends up
        // empty.
        for (int i = 0; i < 9; i++) {
            player.getInventory().setItem(i, null);
        }

        List<ItemStack> items = itemPoolManager.getRandomItems(9);
        // The pool may return fewer than nine items, so the loop is bounded by both counts.
        for (int i = 0; i < Math.min(items.size(), 9); i++) {
            ItemStack item = items.get(i);
            if (item != null && item.getType() != null && item.getType() != Material.AIR && item.getAmount() > 0) {
                try {
                    player.getInventory().setItem(i, item);
                } catch (Exception e) {
                    plugin.getLogger().fine("Could not set item in slot " + i + " for player " + player.getName() + ": " + e.getMessage());
                }
            }
        }
    }

    public void eliminatePlayer(Player player) {
        // Repeat calls for the same player, such as a death followed by a leave, do nothing.
        if (!alivePlayers.contains(player.getUniqueId())) {
            return;
        }
        
        alivePlayers.remove(player.getUniqueId());
        
        // Remove permanent potion effects (e.g., Jump Boost from low gravity mode)
        player.removePotionEffect(PotionEffectType.JUMP);

        // Show defeat title
        showDefeatToPlayer(player);
        
        // Only online alive players count. With three alive, one elimination leaves two and play
        // continues; the next ends with the last player as winner. If none remain, the match ends
        // with no winner.
        List<Player> remaining = getAlivePlayers();
        if (remaining.size() == 1) {
            end(remaining.get(0));
        } else if (remaining.isEmpty()) {
            end(null);
        }
    }

    /**
     * A player leaving the match (command or disconnect) is eliminated, so no longer counts as alive.
     */
    @Override
    public void onPlayerLeave(Player player) {
        // While the match is ending, leaves are ignored so end is not triggered again.
        if (getState() != MatchState.ENDING) {
            eliminatePlayer(player);
        }
    }

    /**
     * Builds a new list on each call from the UUIDs, skipping players who are not online.
     */
    public List<Player> getAlivePlayers() {
        List<Player> alive = new ArrayList<>();
        for (UUID uuid : alivePlayers) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                alive.add(player);
            }
        }
        return alive;
    }

    public boolean isAlive(Player player) {
        return alivePlayers.contains(player.getUniqueId());
    }

    public RoundMode getActiveMode() {
        return activeMode;
    }

    /**
     * Replaces the riser that onEnd cleans up; lavaRiseTask below is likewise the task onEnd
     * cancels.
     */
    public void setLavaRiser(LavaRiser lavaRiser) {
        this.lavaRiser = lavaRiser;
    }

    public void setLavaRiseTask(BukkitTask task) {
        this.lavaRiseTask = task;
    }

    @Override
    protected void onEnd(Player winner) {
        // The countdown is cancelled too, in case the match ends before the fight starts.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (itemDistributionTask != null) {
            itemDistributionTask.cancel();
        }
        if (lavaRiseTask != null) {
            lavaRiseTask.cancel();
        }

        // Remove any permanent potion effects from players (e.g., Jump Boost from low gravity mode)
        for (Player player : getOnlinePlayers()) {
            player.removePotionEffect(PotionEffectType.JUMP);
        }

        if (lavaRiser != null) {
            lavaRiser.cleanup();
        }

        restoreWorldBorder();
        sendEndMessagesAndExit(winner);

        // Runs 16 ticks later so the queue is told about the arena only after BaseMatch.end has
        // released it.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (pillarsMinigame != null) {
                pillarsMinigame.onArenaAvailable(arena.getName());
            }
        }, 16L); // after BaseMatch.end releases the arena (15 ticks)
    }

    private void restoreWorldBorder() {
        World world = arena.getWorld();
        // Without a world nothing can be restored, so the saved values are left unused.
        if (world == null) {
            return;
        }
        WorldBorder border = world.getWorldBorder();
        if (originalBorderCenter != null) {
            border.setCenter(originalBorderCenter);
        }
        border.setSize(originalBorderSize);
        if (originalDifficulty != null) {
            world.setDifficulty(originalDifficulty);
        }
    }
}
