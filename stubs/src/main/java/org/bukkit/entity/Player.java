// Stand-in for Bukkit's org.bukkit.entity.Player: an online player of the stand-in server; what it is sent is printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> potionEffects = new LinkedHashMap<>();
    private final Spigot spigot = new Spigot();
    private double health = 20;
    private int foodLevel = 20;
    private int fireTicks;
    private float fallDistance;
    private boolean op;
    private boolean online = true;
    private boolean dead;

    public Player(Server server, String name, UUID uniqueId, Location location) {
        super(location);
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print(name, "title: " + title + " | " + subtitle);
    }

    /**
     * Empty in this stub; Bukkit plays the sound to the player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any permission is granted exactly when the player is op, whereas Bukkit checks the
        // permission's defaults and the player's attachments.
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public double getMaxHealth() {
        // Fixed at 20 here, while Bukkit reads the player's max health attribute, which can
        // differ.
        return 20;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(potionEffects.values());
    }

    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        potionEffects.remove(type);
    }

    public boolean isDead() {
        return dead;
    }

    /** Health reached 0: PlayerDeathEvent fires; unless the inventory is kept, the drops fall into the world. */
    public void die() {
        dead = true;
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(inventory.getContents()).filter(Objects::nonNull).toList());
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops);
        server.getPluginManager().callEvent(event);
        if (!event.getKeepInventory()) {
            inventory.clear();
            event.getDrops().forEach(drop -> getWorld().dropItem(getLocation(), drop));
        }
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {

        /** A dead player respawns: PlayerRespawnEvent fires, then the player stands at its respawn location. */
        public void respawn() {
            if (!dead) {
                return;
            }
            // The respawn location offered to listeners is always the spawn of "world", with no
            // bed or anchor spawn as in Bukkit.
            PlayerRespawnEvent event = new PlayerRespawnEvent(Player.this, server.getWorld("world").getSpawnLocation());
            server.getPluginManager().callEvent(event);
            dead = false;
            health = getMaxHealth();
            teleport(event.getRespawnLocation());
        }
    }
}
