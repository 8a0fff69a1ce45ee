package com.syvator.minigames.framework.commands;

import com.syvator.minigames.MinigamePlugin;
import com.syvator.minigames.framework.match.MatchManager;
import com.syvator.minigames.framework.minigame.Minigame;
import com.syvator.minigames.framework.queue.QueueManager;
import com.syvator.minigames.framework.registry.MinigameRegistry;
import com.syvator.minigames.minigames.pillars.PillarsMinigame;
import com.syvator.minigames.minigames.sumo.SumoMinigame;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Executor and tab completer for the minigame command. Fixed words (reload, list, leave, win) are
 * matched before the registry is asked, so a minigame whose command name is one of those words can
 * never be reached through onCommand.
 */
public class MinigameCommand implements CommandExecutor, TabCompleter {
    private final MinigameRegistry registry;
    private final QueueManager queueManager;
    private final MatchManager matchManager;
    private final MinigamePlugin plugin;

    public MinigameCommand(MinigamePlugin plugin, MinigameRegistry registry, QueueManager queueManager,
                          MatchManager matchManager) {
        this.plugin = plugin;
        this.registry = registry;
        this.queueManager = queueManager;
        this.matchManager = matchManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Lowercased once here, so every subcommand comparison and the registry lookup below see
        // lower case. Later arguments are lowercased separately where they are compared.
        String subCommand = args[0].toLowerCase();

        // Handle reload before player check (can be console)
        if (subCommand.equals("reload")) {
            // Reload is handled before the player check so the console can use it. Its permission
            // check lives in handleReload.
            handleReload(sender);
            return true;
        }

        // Everything past this point, including win, is only reached by players.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;

        if (subCommand.equals("list")) {
            listMinigames(player);
            return true;
        }

        // Handle universal leave command
        if (subCommand.equals("leave")) {
            handleUniversalLeave(player);
            return true;
        }

        // Handle admin win command
        if (subCommand.equals("win")) {
            // Check permission
            if (!sender.hasPermission("minigames.admin") && !sender.isOp()) {
                sender.sendMessage("§cYou do not have permission to use this command!");
                return true;
            }
            // Permission is checked here and not inside handleWinCommand, so any other caller of
            // that method must check minigames.admin or op itself.
            return handleWinCommand(sender, args);
        }

        // Get minigame by command name
        Minigame minigame = registry.getMinigameByCommand(subCommand);

        if (minigame == null) {
            player.sendMessage("§cUnknown minigame: " + subCommand);
            player.sendMessage("§7Use /mg list to see available minigames.");
            return true;
        }

        // Handle special commands for PillarsMinigame
        if (minigame instanceof PillarsMinigame) {
            // Pillars and Sumo take over the whole argument list before the generic join shortcut
            // below. A bare /mg pillars or /mg sumo therefore shows usage instead of joining a
            // queue.
            return handlePillarsCommand(player, (PillarsMinigame) minigame, args);
        }

        // Handle special commands for SumoMinigame
        if (minigame instanceof SumoMinigame) {
            return handleSumoCommand(player, (SumoMinigame) minigame, args);
        }

        // If only minigame command is given, join its queue
        if (args.length == 1) {
            // A bare minigame command joins its queue, the same as the explicit join action.
            handleJoin(player, minigame);
            return true;
        }

        String action = args[1].toLowerCase();

        switch (action) {
            case "join":
                handleJoin(player, minigame);
                break;
            case "leave":
                handleLeave(player, minigame);
                break;
            default:
                player.sendMessage("§cUnknown action: " + action);
                player.sendMessage("§7Available actions: join, leave");
                break;
        }

        return true;
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage("§6=== Minigame Framework ===");
        sender.sendMessage("§7/mg list - List available minigames");
        sender.sendMessage("§7/mg reload - Reload configuration files (requires permission)");
        if (sender.hasPermission("minigames.admin") || sender.isOp()) {
            sender.sendMessage("§7/mg win <player> - Force a player to win their current match (admin)");
        }
        if (sender instanceof Player) {
            sender.sendMessage("§7/mg leave - Leave your current queue");
            sender.sendMessage("§7/mg <gametype> - Join a minigame queue");
            sender.sendMessage("§7/mg <gametype> join - Join a minigame queue");
            sender.sendMessage("§7/mg <gametype> leave - Leave a minigame queue");
        }
    }

    /**
     * Needs minigames.reload or op; minigames.admin alone is not enough. Any exception from
     * reloadConfigs is reported to the sender and the log instead of propagating, so the command
     * always returns normally.
     */
    private void handleReload(CommandSender sender) {
        // Check permission
        if (!sender.hasPermission("minigames.reload") && !sender.isOp()) {
            sender.sendMessage("§cYou do not have permission to use this command!");
            return;
        }

        sender.sendMessage("§7Reloading minigame configuration...");
        
        try {
            plugin.reloadConfigs();
            sender.sendMessage("§aConfiguration reloaded successfully!");
        } catch (Exception e) {
            sender.sendMessage("§cError reloading configuration: " + e.getMessage());
            plugin.getLogger().severe("Error reloading configuration: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The target's name is args[1] and extra arguments are ignored. The target is passed to
     * match.end as the winner of their current match.
     */
    private boolean handleWinCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /mg win <player>");
            sender.sendMessage("§7Forces a player to win their current match");
            return true;
        }

        String targetName = args[1];
        // A null here means no online player matched the name.
        Player targetPlayer = org.bukkit.Bukkit.getPlayer(targetName);

        if (targetPlayer == null || !targetPlayer.isOnline()) {
            sender.sendMessage("§cPlayer '" + targetName + "' is not online!");
            return true;
        }

        // Get the match the target player is in
        com.syvator.minigames.framework.match.BaseMatch match = matchManager.getMatch(targetPlayer);
        
        if (match == null) {
            sender.sendMessage("§cPlayer '" + targetName + "' is not in a match!");
            return true;
        }

        // Force the target player to win
        match.end(targetPlayer);
        sender.sendMessage("§aForced " + targetName + " to win their match!");
        targetPlayer.sendMessage("§6You have been declared the winner by an administrator!");
        
        return true;
    }

    /**
     * Games that report arena types get one line per type, each with its own queue. Other games
     * show a single queue total.
     */
    private void listMinigames(Player player) {
        List<Minigame> minigames = new ArrayList<>(registry.getAllMinigames());
        
        if (minigames.isEmpty()) {
            player.sendMessage("§cNo minigames are currently available.");
            return;
        }

        player.sendMessage("§6=== Available Minigames ===");
        for (Minigame minigame : minigames) {
            // Check if minigame has arena types
            List<String> types = minigame.getArenaTypes();
            // A null or empty type list falls through to the flat display.
            if (types != null && !types.isEmpty()) {
                // Display with type breakdown
                player.sendMessage("§7- §e" + minigame.getDisplayName() + " §7(" + minigame.getCommandName() + ")");
                String minigameName = minigame.getName();
                for (String arenaType : types) {
                    int queueSize = queueManager.getQueueSize(minigameName, arenaType);
                    int max = minigame.getMaxPlayers(arenaType);
                    int required = minigame.getRequiredPlayers(arenaType);
                    // Counts are shown as queued/max, with the start threshold reported separately
                    // as the required value.
                    String label = getTypeLabel(arenaType, max);
                    player.sendMessage("    §7" + label + ": §a" + queueSize + "§7/§a" + max + " §7(starts with " + required + " players)");
                }
            } else {
                // Display without type breakdown
                int queueSize = queueManager.getQueueSize(minigame.getName());
                player.sendMessage("§7- §e" + minigame.getDisplayName() + " §7(" + minigame.getCommandName() + ")");
                player.sendMessage("  §7Players in queue: §a" + queueSize);
                int req = minigame.getRequiredPlayers();
                // The required count is only shown when positive; zero or a negative value prints
                // nothing.
                if (req > 0) {
                    player.sendMessage("  §7Required players: §a" + req);
                }
            }
        }
    }
    
    /**
     * The label depends only on max. With max 2, type1 becomes "type1 (1v1)"; with max 8, type3
     * becomes "type3 (8 FFA)". Every other max, including 1 or 0, is labelled FFA.
     */
    private String getTypeLabel(String arenaType, int max) {
        // Generic label based on max players
        if (max == 2) {
            return arenaType + " (1v1)";
        } else {
            return arenaType + " (" + max + " FFA)";
        }
    }

    /**
     * The match check comes before the queue check, so someone in both is told about the match.
     * Joins the minigame's untyped queue by name.
     */
    private void handleJoin(Player player, Minigame minigame) {
        // Check if player is already in a match or queue
        if (matchManager.isInMatch(player)) {
            player.sendMessage("§cYou are already in a match!");
            return;
        }

        if (queueManager.isInQueue(player)) {
            player.sendMessage("§cYou are already in a queue!");
            return;
        }

        if (queueManager.joinQueue(player, minigame.getName())) {
            // Read after a successful join, so the count includes this player. The figure after
            // the slash is the required player count, not the maximum.
            int queueSize = queueManager.getQueueSize(minigame.getName());
            player.sendMessage("§aYou have joined the " + minigame.getDisplayName() + " queue!");
            player.sendMessage("§7Players in queue: §a" + queueSize + "§7/§a" + minigame.getRequiredPlayers());
        } else {
            player.sendMessage("§cFailed to join the queue!");
        }
    }

    private void handleLeave(Player player, Minigame minigame) {
        // leaveQueue takes only the player, so this removes them from whatever queue they are in.
        // The message names this minigame either way.
        if (queueManager.leaveQueue(player)) {
            player.sendMessage("§aYou have left the " + minigame.getDisplayName() + " queue!");
        } else {
            player.sendMessage("§cYou are not in the " + minigame.getDisplayName() + " queue!");
        }
    }

    /**
     * Queue membership is checked first. A player recorded in both a queue and a match only leaves
     * the queue on this call.
     */
    private void handleUniversalLeave(Player player) {
        // Check if player is in a queue
        if (queueManager.isInQueue(player)) {
            if (queueManager.leaveQueue(player)) {
                player.sendMessage("§aYou have left the queue!");
            } else {
                player.sendMessage("§cFailed to leave the queue!");
            }
            return;
        }
        
        // Check if player is in a match
        if (matchManager.isInMatch(player)) {
            // isInMatch and getMatch are separate lookups. The null check covers the case where
            // getMatch finds nothing even though isInMatch reported a match.
            com.syvator.minigames.framework.match.BaseMatch match = matchManager.getMatch(player);
            if (match != null) {
                // Exit the player and count as a loss
                plugin.getExitHandler().exitPlayer(
                    player, 
                    com.syvator.minigames.framework.util.ExitHandler.ExitReason.LOSS, 
                    match
                );
                // Exit handling with a LOSS result runs before onPlayerLeave is called on the
                // match; keep that order when changing either call.
                match.onPlayerLeave(player);
                player.sendMessage("§cYou have left the match!");
            } else {
                player.sendMessage("§cYou are not in a match!");
            }
            return;
        }
        
        // Player is in neither queue nor match
        player.sendMessage("§cYou are not in a queue or match!");
    }

    /**
     * Builds candidates for the current argument position, then filters them by what has been
     * typed.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // First argument: command names (list, leave, reload and win if permitted, or minigame names)
            completions.add("list");
            completions.add("leave");
            
            // Add reload if user has permission or is op
            if (sender.hasPermission("minigames.reload") || sender.isOp()) {
                completions.add("reload");
            }
            
            // Add win if user has permission or is op
            if (sender.hasPermission("minigames.admin") || sender.isOp()) {
                completions.add("win");
            }
            
            for (Minigame minigame : registry.getAllMinigames()) {
                completions.add(minigame.getCommandName());
            }
        } else if (args.length == 2) {
            // Second argument: actions (join, leave) or player names for win command
            if (args[0].equalsIgnoreCase("win")) {
                // For win command, show online player names
                for (Player player : org.bukkit.Bukkit.getOnlinePlayers()) {
                    // All online players are offered, and the prefix filter below narrows them.
                    completions.add(player.getName());
                }
            } else {
                Minigame minigame = registry.getMinigameByCommand(args[0]);
                if (minigame != null) {
                    completions.add("join");
                    completions.add("leave");
                }
            }
        }
        
        // Use special tab completion for PillarsMinigame and SumoMinigame
        if (args.length >= 2) {
            // From the second argument on, Pillars and Sumo return their own lists, replacing the
            // join and leave candidates built above.
            Minigame minigame = registry.getMinigameByCommand(args[0]);
            if (minigame instanceof PillarsMinigame) {
                return handlePillarsTabComplete(sender, args);
            } else if (minigame instanceof SumoMinigame) {
                return handleSumoTabComplete(sender, args);
            }
        }

        // Filter based on current input
        String current = args[args.length - 1].toLowerCase();
        // Prefix match ignoring case, so typing "Jo" keeps "join".
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(current))
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Admin actions are tried before join and leave. A non-admin who types create, reload or a set
     * action gets the unknown action reply, the same as for any unrecognised word.
     */
    private boolean handlePillarsCommand(Player player, PillarsMinigame pillars, String[] args) {
        if (args.length == 1) {
            // Just /mg pillars - show usage
            player.sendMessage("§6=== Pillars of Fortune ===");
            player.sendMessage("§7/mg pillars join <type> - Join an arena queue");
            player.sendMessage("§7  Types: type1 (1v1), type2 (4 FFA), type3 (8 FFA), type4 (16 FFA)");
            player.sendMessage("§7/mg pillars leave - Leave queue");
            if (player.hasPermission("minigames.admin") || player.isOp()) {
                player.sendMessage("§7/mg pillars create <name> <type> - Create arena config");
                player.sendMessage("§7/mg pillars reload - Reload item pool");
                player.sendMessage("§7/mg pillars setworld <arenaName> - Set arena world");
                player.sendMessage("§7/mg pillars setspawn <arenaName> <spawnIndex> - Set spawn location");
                player.sendMessage("§7/mg pillars setdqlevel <arenaName> - Set DQ level");
            }
            return true;
        }
        
        String action = args[1].toLowerCase();
        
        // Check admin permission for special commands
        if (player.hasPermission("minigames.admin") || player.isOp()) {
            if (action.equals("reload")) {
                pillars.reloadItemPool();
                player.sendMessage("§aItem pool reloaded!");
                return true;
            } else if (action.equals("create")) {
                return handlePillarsCreate(player, args);
            } else if (action.equals("setworld")) {
                return handlePillarsSetWorld(player, args);
            } else if (action.equals("setspawn")) {
                return handlePillarsSetSpawn(player, args);
            } else if (action.equals("setdqlevel")) {
                return handlePillarsSetDqLevel(player, args);
            }
        }
        
        if (action.equals("join")) {
            if (args.length < 3) {
                player.sendMessage("§cUsage: /mg pillars join <type1|type2|type3|type4>");
                return true;
            }
            
            // Lowercased before validation, so TYPE2 is accepted and queued as type2.
            String arenaType = args[2].toLowerCase();
            
            // Validate arena type
            if (!arenaType.equals("type1") && !arenaType.equals("type2") && 
                !arenaType.equals("type3") && !arenaType.equals("type4")) {
                player.sendMessage("§cInvalid arena type! Use: type1 (1v1), type2 (4 FFA), type3 (8 FFA), or type4 (16 FFA)");
                return true;
            }
            
            // Check if player is already in a match or queue
            if (matchManager.isInMatch(player)) {
                player.sendMessage("§cYou are already in a match!");
                return true;
            }
            
            if (queueManager.isInQueue(player)) {
                player.sendMessage("§cYou are already in a queue!");
                return true;
            }
            
            // Join the arena-specific queue
            if (queueManager.joinQueue(player, "pillars", arenaType)) {
                // Read after joining, so the count includes this player.
                int queueSize = queueManager.getQueueSize("pillars", arenaType);
                int required = pillars.getRequiredPlayers(arenaType);
                int max = pillars.getMaxPlayers(arenaType);
                
                player.sendMessage("§aYou have joined " + arenaType + " queue!");
                player.sendMessage("§7Players in queue: §a" + queueSize + "§7/§a" + max + " §7(starts with " + required + " players)");
            } else {
                player.sendMessage("§cFailed to join the queue!");
            }
            
            return true;
        } else if (action.equals("leave")) {
            // Leaves whatever queue the player is in, not only a Pillars queue.
            if (queueManager.leaveQueue(player)) {
                player.sendMessage("§aYou have left the queue!");
            } else {
                player.sendMessage("§cYou are not in a queue!");
            }
            return true;
        } else {
            player.sendMessage("§cUnknown action: " + action);
            return true;
        }
    }

    
    /**
     * Candidates depend on the argument count: actions at 2, types or arena names at 3, and create
     * types or spawn indexes at 4.
     */
    private List<String> handlePillarsTabComplete(CommandSender sender, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 2) {
            // Second argument: actions
            completions.add("join");
            completions.add("leave");
            
            if (sender.hasPermission("minigames.admin") || sender.isOp()) {
                completions.add("reload");
                completions.add("create");
                completions.add("setworld");
                completions.add("setspawn");
                completions.add("setdqlevel");
            }
        } else if (args.length == 3) {
            // Third argument: depends on action
            String action = args[1].toLowerCase();
            if (action.equals("join")) {
                completions.add("type1");
                completions.add("type2");
                completions.add("type3");
                completions.add("type4");
            } else if (action.equals("create")) {
                // No tab completion for arena name
            } else if (action.equals("setworld") || action.equals("setspawn") || action.equals("setdqlevel")) {
                // Arena names come from the .yml files on disk, so an arena appears as soon as
                // create has written its file.
                completions.addAll(getArenaNames("pillars"));
            }
        } else if (args.length == 4 && args[1].equalsIgnoreCase("create")) {
            // Fourth argument for create: arena type
            completions.add("type1");
            completions.add("type2");
            completions.add("type3");
            completions.add("type4");
        } else if (args.length == 4 && args[1].equalsIgnoreCase("setspawn")) {
            // Fourth argument for setspawn: spawn index (1-based, up to spawn count)
            String arenaName = args[2];
            if (arenaExists("pillars", arenaName)) {
                String configFile = getArenaFilePath("pillars", arenaName);
                FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
                List<Map<?, ?>> spawnsList = config.getMapList("spawns");
                int spawnCount = spawnsList.size();
                // Indexes are offered only when the spawn count is one Pillars accepts. Any other
                // count gives -1 and nothing is suggested.
                int maxIndex = getMaxSpawnIndex(spawnCount, false);
                if (maxIndex > 0) {
                    for (int i = 1; i <= maxIndex; i++) {
                        completions.add(String.valueOf(i));
                    }
                }
            }
        }
        
        // Filter based on current input
        String current = args[args.length - 1].toLowerCase();
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(current))
                .collect(java.util.stream.Collectors.toList());
    }
    
    /**
     * Writes a new arena file with zeroed spawns and a DQ level of 0. The world, spawns and DQ
     * level are then filled in with the set commands or by editing the file, followed by a reload.
     */
    private boolean handlePillarsCreate(Player player, String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /mg pillars create <ARENANAME> <ARENATYPE>");
            player.sendMessage("§7Arena types: type1 (1v1), type2 (4 FFA), type3 (8 FFA), type4 (16 FFA)");
            return true;
        }
        
        String arenaName = args[2];
        String arenaType = args[3].toLowerCase();
        
        // Validate arena type and determine spawn count
        int spawnCount;
        // The spawn count is fixed by type: type1 2, type2 4, type3 8, type4 16. setspawn later
        // derives the valid index range from the length of this list, so the file must keep one of
        // these lengths.
        switch (arenaType) {
            case "type1":
                spawnCount = 2;
                break;
            case "type2":
                spawnCount = 4;
                break;
            case "type3":
                spawnCount = 8;
                break;
            case "type4":
                spawnCount = 16;
                break;
            default:
                player.sendMessage("§cInvalid arena type! Use: type1, type2, type3, or type4");
                return true;
        }
        
        // Determine arena file path
        String arenasDir = "arenas/pillars";
        // Relative to the plugin data folder, so arena alpha becomes arenas/pillars/alpha.yml.
        String configFile = arenasDir + "/" + arenaName + ".yml";
        
        // Check if arena already exists
        File arenaFile = new File(plugin.getDataFolder(), configFile);
        // Checked on disk before getConfig and saveConfig so that an existing arena file is never
        // overwritten by the defaults below.
        if (arenaFile.exists()) {
            player.sendMessage("§cAn arena with the name '" + arenaName + "' already exists!");
            return true;
        }
        
        // Create the config file using ConfigManager
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Set default values
        config.set("world", "");
        
        // Create default spawn list
        List<Map<String, Object>> spawnsList = new ArrayList<>();
        for (int i = 0; i < spawnCount; i++) {
            Map<String, Object> spawnMap = new HashMap<>();
            spawnMap.put("x", 0.0);
            spawnMap.put("y", 0.0);
            spawnMap.put("z", 0.0);
            spawnMap.put("yaw", 0.0);
            spawnMap.put("pitch", 0.0);
            spawnsList.add(spawnMap);
        }
        // Pillars keeps dq_y at the top level of the file; Sumo keeps it under platform.
        config.set("spawns", spawnsList);
        
        // Add default DQ level
        config.set("dq_y", 0);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aCreated arena configuration: §e" + arenaName);
        player.sendMessage("§7Type: §e" + arenaType + " §7(" + spawnCount + " spawns)");
        player.sendMessage("§7Edit the config file to set world name and spawn locations:");
        player.sendMessage("§7Location: §eplugins/" + plugin.getName() + "/" + configFile);
        player.sendMessage("§7After editing, use §e/mg reload §7to load the arena.");
        
        return true;
    }
    
    private boolean handlePillarsSetWorld(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /mg pillars setworld <arenaName>");
            return true;
        }
        
        String arenaName = args[2];
        
        // Check if arena exists
        if (!arenaExists("pillars", arenaName)) {
            player.sendMessage("§cArena '" + arenaName + "' does not exist!");
            return true;
        }
        
        // Load the config file
        String configFile = getArenaFilePath("pillars", arenaName);
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Set the world name to player's current world
        String worldName = player.getWorld().getName();
        // The world is taken from where the admin stands, and nothing else in the file changes.
        config.set("world", worldName);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aSet world for arena §e" + arenaName + " §ato §e" + worldName);
        return true;
    }
    
    /**
     * Spawn indexes are 1-based for the admin and stored 0-based, so index 3 writes list slot 2.
     * The valid range comes from the current length of the spawn list, not from the arena type.
     */
    private boolean handlePillarsSetSpawn(Player player, String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /mg pillars setspawn <arenaName> <spawnIndex>");
            player.sendMessage("§7Spawn index: 1-2 for type1, 1-4 for type2, 1-8 for type3, 1-16 for type4");
            return true;
        }
        
        String arenaName = args[2];
        
        // Check if arena exists
        if (!arenaExists("pillars", arenaName)) {
            player.sendMessage("§cArena '" + arenaName + "' does not exist!");
            return true;
        }
        
        int spawnIndex;
        try {
            // Parsed before the config is read, so a non-numeric index fails without touching the
            // file.
            spawnIndex = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid spawn index! Must be a number.");
            return true;
        }
        
        // Load the config to check arena type
        String configFile = getArenaFilePath("pillars", arenaName);
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Load the spawn locations list and get spawn count to determine max index
        List<Map<?, ?>> spawnsList = config.getMapList("spawns");
        // A missing spawns key yields an empty list, which counts as 0 and is rejected below as an
        // invalid configuration.
        int spawnCount = spawnsList.size();
        
        // Determine max index based on spawn count
        int maxIndex = getMaxSpawnIndex(spawnCount, false);
        // Only lengths 2, 4, 8 or 16 are accepted. A file edited to any other length must be
        // corrected by hand before spawns can be set.
        if (maxIndex == -1) {
            player.sendMessage("§cInvalid arena configuration! Arena has " + spawnCount + " spawns (expected 2, 4, 8, or 16).");
            return true;
        }
        
        // Validate spawn index: 1 to max, converting to (0 to max-1) internally
        if (spawnIndex < 1 || spawnIndex > maxIndex) {
            player.sendMessage("§cInvalid spawn index! For this arena type, valid range is 1-" + maxIndex);
            return true;
        }
        
        // Convert 1-based index to 0-based index
        int listIndex = spawnIndex - 1;
        
        // Ensure the list is large enough
        while (spawnsList.size() <= listIndex) {
            Map<String, Object> spawnMap = new HashMap<>();
            spawnMap.put("x", 0.0);
            spawnMap.put("y", 0.0);
            spawnMap.put("z", 0.0);
            spawnMap.put("yaw", 0.0);
            spawnMap.put("pitch", 0.0);
            spawnsList.add(spawnMap);
        }
        
        // Set player's current location as the spawn point, centered on block
        Location centeredLoc = centerOnBlock(player.getLocation());
        // Position is snapped to the block centre and rotation to 45 degree steps before saving,
        // so spawns set from slightly different spots in one block come out identical.
        Map<String, Object> spawnMap = new HashMap<>();
        spawnMap.put("x", centeredLoc.getX());
        spawnMap.put("y", centeredLoc.getY());
        spawnMap.put("z", centeredLoc.getZ());
        spawnMap.put("yaw", centeredLoc.getYaw());
        spawnMap.put("pitch", centeredLoc.getPitch());
        
        // The whole list is written back, so every other spawn keeps its stored values. Yaw and
        // pitch go in as floats, coordinates as doubles.
        spawnsList.set(listIndex, spawnMap);
        config.set("spawns", spawnsList);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aSet spawn §e" + spawnIndex + " §afor arena §e" + arenaName);
        return true;
    }
    
    private boolean handlePillarsSetDqLevel(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /mg pillars setdqlevel <arenaName>");
            return true;
        }
        
        String arenaName = args[2];
        
        // Check if arena exists
        if (!arenaExists("pillars", arenaName)) {
            player.sendMessage("§cArena '" + arenaName + "' does not exist!");
            return true;
        }
        
        // Load the config file
        String configFile = getArenaFilePath("pillars", arenaName);
        // The DQ level is the block below the player's feet. Standing at y 64.0 gives 63, and
        // standing at y -0.5 gives -2, because floor is taken before subtracting.
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Get player's current Y level and subtract 1, floored to whole number
        int dqY = (int) Math.floor(player.getLocation().getY()) - 1;
        
        // Set the DQ level
        config.set("dq_y", dqY);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aSet DQ level for arena §e" + arenaName + " §ato §e" + dqY);
        return true;
    }
    
    // ********** SUMO COMMANDS **********
    
    private boolean handleSumoCommand(Player player, SumoMinigame sumo, String[] args) {
        // Sumo commands follow the Pillars layout, with admin actions tried before join and leave,
        // so a non-admin typing an admin action gets the unknown action reply. Sumo only has type1
        // and type2.
        if (args.length == 1) {
            // Just /mg sumo - show usage
            player.sendMessage("§6=== Sumo Arena ===");
            player.sendMessage("§7/mg sumo join <type> - Join an arena queue");
            player.sendMessage("§7  Types: type1 (1v1), type2 (4 FFA)");
            player.sendMessage("§7/mg sumo leave - Leave queue");
            if (player.hasPermission("minigames.admin") || player.isOp()) {
                player.sendMessage("§7/mg sumo create <name> <type> - Create arena config");
                player.sendMessage("§7/mg sumo setworld <arenaName> - Set arena world");
                player.sendMessage("§7/mg sumo setspawn <arenaName> <spawnIndex> - Set spawn location");
                player.sendMessage("§7/mg sumo addcorner <arenaName> <corner1|corner2> - Set corner");
                player.sendMessage("§7/mg sumo setdqlevel <arenaName> - Set DQ level");
                player.sendMessage("§7/mg sumo setfloorlevel <arenaName> - Set floor level");
            }
            return true;
        }
        
        String action = args[1].toLowerCase();
        
        // Check admin permission for special commands
        if (player.hasPermission("minigames.admin") || player.isOp()) {
            if (action.equals("create")) {
                return handleSumoCreate(player, args);
            } else if (action.equals("setworld")) {
                return handleSumoSetWorld(player, args);
            } else if (action.equals("setspawn")) {
                return handleSumoSetSpawn(player, args);
            } else if (action.equals("addcorner")) {
                return handleSumoAddCorner(player, args);
            } else if (action.equals("setdqlevel")) {
                return handleSumoSetDqLevel(player, args);
            } else if (action.equals("setfloorlevel")) {
                return handleSumoSetFloorLevel(player, args);
            }
        }
        
        if (action.equals("join")) {
            if (args.length < 3) {
                player.sendMessage("§cUsage: /mg sumo join <type1|type2>");
                return true;
            }
            
            // Lowercased before validation, so type1 or type2 pass in any letter case.
            String arenaType = args[2].toLowerCase();
            
            // Validate arena type
            if (!arenaType.equals("type1") && !arenaType.equals("type2")) {
                player.sendMessage("§cInvalid arena type! Use: type1 (1v1) or type2 (4 FFA)");
                return true;
            }
            
            // Check if player is already in a match or queue
            if (matchManager.isInMatch(player)) {
                player.sendMessage("§cYou are already in a match!");
                return true;
            }
            
            if (queueManager.isInQueue(player)) {
                player.sendMessage("§cYou are already in a queue!");
                return true;
            }
            
            // Join the arena-specific queue
            if (queueManager.joinQueue(player, "sumo", arenaType)) {
                // Read after joining, so the count includes this player.
                int queueSize = queueManager.getQueueSize("sumo", arenaType);
                int required = sumo.getRequiredPlayers(arenaType);
                int max = sumo.getMaxPlayers(arenaType);
                
                player.sendMessage("§aYou have joined " + arenaType + " queue!");
                player.sendMessage("§7Players in queue: §a" + queueSize + "§7/§a" + max + " §7(starts with " + required + " players)");
            } else {
                player.sendMessage("§cFailed to join the queue!");
            }
            
            return true;
        } else if (action.equals("leave")) {
            if (queueManager.leaveQueue(player)) {
                player.sendMessage("§aYou have left the queue!");
            } else {
                player.sendMessage("§cYou are not in a queue!");
            }
            return true;
        } else {
            player.sendMessage("§cUnknown action: " + action);
            return true;
        }
    }
    
    /**
     * Same layout as the Pillars completer. Here addcorner and setfloorlevel replace reload, and
     * addcorner takes corner names as its fourth argument.
     */
    private List<String> handleSumoTabComplete(CommandSender sender, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 2) {
            // Second argument: actions
            completions.add("join");
            completions.add("leave");
            
            if (sender.hasPermission("minigames.admin") || sender.isOp()) {
                completions.add("create");
                completions.add("setworld");
                completions.add("setspawn");
                completions.add("addcorner");
                completions.add("setdqlevel");
                completions.add("setfloorlevel");
            }
        } else if (args.length == 3) {
            // Third argument: depends on action
            String action = args[1].toLowerCase();
            if (action.equals("join")) {
                completions.add("type1");
                completions.add("type2");
            } else if (action.equals("create")) {
                // No tab completion for arena name
            } else if (action.equals("setworld") || action.equals("setspawn") || action.equals("addcorner") || action.equals("setdqlevel") || action.equals("setfloorlevel")) {
                completions.addAll(getArenaNames("sumo"));
            }
        } else if (args.length == 4) {
            String action = args[1].toLowerCase();
            if (action.equals("create")) {
                // Fourth argument for create: arena type
                completions.add("type1");
                completions.add("type2");
            } else if (action.equals("setspawn")) {
                // Fourth argument for setspawn: spawn index (1-based, up to spawn count)
                String arenaName = args[2];
                if (arenaExists("sumo", arenaName)) {
                    String configFile = getArenaFilePath("sumo", arenaName);
                    FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
                    List<Map<?, ?>> spawnsList = config.getMapList("spawns");
                    int spawnCount = spawnsList.size();
                    // Sumo accepts only 2 or 4 spawns; other counts give -1 and no suggestions.
                    int maxIndex = getMaxSpawnIndex(spawnCount, true); // true for sumo
                    if (maxIndex > 0) {
                        for (int i = 1; i <= maxIndex; i++) {
                            completions.add(String.valueOf(i));
                        }
                    }
                }
            } else if (action.equals("addcorner")) {
                // Fourth argument for addcorner: corner1 or corner2
                completions.add("corner1");
                completions.add("corner2");
            }
        }
        
        // Filter based on current input
        String current = args[args.length - 1].toLowerCase();
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(current))
                .collect(java.util.stream.Collectors.toList());
    }
    
    /**
     * Unlike Pillars, the Sumo file also gets a platform section with two corners plus floor and
     * DQ levels. All are zero until set with addcorner, setfloorlevel and setdqlevel.
     */
    private boolean handleSumoCreate(Player player, String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /mg sumo create <ARENANAME> <ARENATYPE>");
            player.sendMessage("§7Arena types: type1 (1v1), type2 (4 FFA)");
            return true;
        }
        
        String arenaName = args[2];
        String arenaType = args[3].toLowerCase();
        
        // Validate arena type and determine spawn count
        int spawnCount;
        // type1 has 2 spawns and type2 has 4; these are the only lengths setspawn accepts for
        // Sumo.
        switch (arenaType) {
            case "type1":
                spawnCount = 2;
                break;
            case "type2":
                spawnCount = 4;
                break;
            default:
                player.sendMessage("§cInvalid arena type! Use: type1 or type2");
                return true;
        }
        
        // Determine arena file path
        String arenasDir = "arenas/sumo";
        String configFile = arenasDir + "/" + arenaName + ".yml";
        
        // Check if arena already exists
        File arenaFile = new File(plugin.getDataFolder(), configFile);
        // Checked on disk before the config is loaded so an existing arena file is never
        // overwritten.
        if (arenaFile.exists()) {
            player.sendMessage("§cAn arena with the name '" + arenaName + "' already exists!");
            return true;
        }
        
        // Create the config file using ConfigManager
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Set default values
        config.set("world", "");
        
        // Create default spawn list
        List<Map<String, Object>> spawnsList = new ArrayList<>();
        for (int i = 0; i < spawnCount; i++) {
            Map<String, Object> spawnMap = new HashMap<>();
            spawnMap.put("x", 0.0);
            spawnMap.put("y", 0.0);
            spawnMap.put("z", 0.0);
            spawnMap.put("yaw", 0.0);
            spawnMap.put("pitch", 0.0);
            spawnsList.add(spawnMap);
        }
        config.set("spawns", spawnsList);
        
        // Add platform section
        ConfigurationSection platformSection = config.createSection("platform");
        
        // Create corner1 and corner2 sub-sections with x, z
        ConfigurationSection corner1Section = platformSection.createSection("corner1");
        // Corners store only whole block X and Z; no Y is kept per corner.
        corner1Section.set("x", 0);
        corner1Section.set("z", 0);
        
        ConfigurationSection corner2Section = platformSection.createSection("corner2");
        corner2Section.set("x", 0);
        corner2Section.set("z", 0);
        
        platformSection.set("floor_y", 0);
        platformSection.set("dq_y", 0);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aCreated arena configuration: §e" + arenaName);
        player.sendMessage("§7Type: §e" + arenaType + " §7(" + spawnCount + " spawns)");
        player.sendMessage("§7Edit the config file to set world name, spawn locations, and platform:");
        player.sendMessage("§7Location: §eplugins/" + plugin.getName() + "/" + configFile);
        player.sendMessage("§7After editing, use §e/mg reload §7to load the arena.");
        
        return true;
    }
    
    private boolean handleSumoSetWorld(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /mg sumo setworld <arenaName>");
            return true;
        }
        
        String arenaName = args[2];
        
        // Check if arena exists
        if (!arenaExists("sumo", arenaName)) {
            player.sendMessage("§cArena '" + arenaName + "' does not exist!");
            return true;
        }
        
        // Load the config file
        String configFile = getArenaFilePath("sumo", arenaName);
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Set the world name to player's current world
        String worldName = player.getWorld().getName();
        config.set("world", worldName);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aSet world for arena §e" + arenaName + " §ato §e" + worldName);
        return true;
    }
    
    /**
     * Same 1-based index rules as the Pillars setspawn, but only spawn lists of length 2 or 4 are
     * accepted.
     */
    private boolean handleSumoSetSpawn(Player player, String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /mg sumo setspawn <arenaName> <spawnIndex>");
            player.sendMessage("§7Spawn index: 1-2 for type1, 1-4 for type2");
            return true;
        }
        
        String arenaName = args[2];
        
        // Check if arena exists
        if (!arenaExists("sumo", arenaName)) {
            player.sendMessage("§cArena '" + arenaName + "' does not exist!");
            return true;
        }
        
        int spawnIndex;
        try {
            spawnIndex = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid spawn index! Must be a number.");
            return true;
        }
        
        // Load the config to check arena type
        String configFile = getArenaFilePath("sumo", arenaName);
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Load the spawn locations list and get spawn count to determine max index
        List<Map<?, ?>> spawnsList = config.getMapList("spawns");
        int spawnCount = spawnsList.size();
        
        // Determine max index based on spawn count
        int maxIndex = getMaxSpawnIndex(spawnCount, true);
        if (maxIndex == -1) {
            player.sendMessage("§cInvalid arena configuration! Arena has " + spawnCount + " spawns (expected 2 or 4).");
            return true;
        }
        
        // Validate spawn index
        if (spawnIndex < 1 || spawnIndex > maxIndex) {
            player.sendMessage("§cInvalid spawn index! For this arena type, valid range is 1-" + maxIndex);
            return true;
        }
        
        // Convert 1-based index to 0-based index
        int listIndex = spawnIndex - 1;
        
        // Ensure the list is large enough
        while (spawnsList.size() <= listIndex) {
            Map<String, Object> spawnMap = new HashMap<>();
            spawnMap.put("x", 0.0);
            spawnMap.put("y", 0.0);
            spawnMap.put("z", 0.0);
            spawnMap.put("yaw", 0.0);
            spawnMap.put("pitch", 0.0);
            spawnsList.add(spawnMap);
        }
        
        // Set player's current location as the spawn point, centered on block
        Location centeredLoc = centerOnBlock(player.getLocation());
        Map<String, Object> spawnMap = new HashMap<>();
        spawnMap.put("x", centeredLoc.getX());
        spawnMap.put("y", centeredLoc.getY());
        spawnMap.put("z", centeredLoc.getZ());
        spawnMap.put("yaw", centeredLoc.getYaw());
        spawnMap.put("pitch", centeredLoc.getPitch());
        
        spawnsList.set(listIndex, spawnMap);
        config.set("spawns", spawnsList);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aSet spawn §e" + spawnIndex + " §afor arena §e" + arenaName);
        return true;
    }
    
    /**
     * Records the block column the admin stands in as one corner of the platform. The other corner
     * takes a second call.
     */
    private boolean handleSumoAddCorner(Player player, String[] args) {
        if (args.length < 4) {
            player.sendMessage("§cUsage: /mg sumo addcorner <arenaName> <corner1|corner2>");
            return true;
        }
        
        String arenaName = args[2];
        
        // Check if arena exists
        if (!arenaExists("sumo", arenaName)) {
            player.sendMessage("§cArena '" + arenaName + "' does not exist!");
            return true;
        }
        
        // Lowercased so CORNER1 matches the corner1 key.
        String corner = args[3].toLowerCase();
        
        // Validate corner
        if (!corner.equals("corner1") && !corner.equals("corner2")) {
            player.sendMessage("§cInvalid corner! Use: corner1 or corner2");
            return true;
        }
        
        // Load the config file
        String configFile = getArenaFilePath("sumo", arenaName);
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Get or create platform section
        if (!config.contains("platform")) {
            // An arena file written by hand may lack the platform or corner sections. They are
            // created here so the set calls below have a section to write into.
            config.createSection("platform");
        }
        ConfigurationSection platformSection = config.getConfigurationSection("platform");
        
        // Get or create the corner sub-section
        if (!platformSection.contains(corner)) {
            platformSection.createSection(corner);
        }
        ConfigurationSection cornerSection = platformSection.getConfigurationSection(corner);
        
        // Set player's current block X and Z coordinates
        int[] blockCoords = getBlockCoordinates(player.getLocation());
        // Only x and z of the block coordinates are used; y is discarded.
        cornerSection.set("x", blockCoords[0]);
        cornerSection.set("z", blockCoords[2]);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aSet §e" + corner + " §afor arena §e" + arenaName + " §ato (§e" + blockCoords[0] + ", " + blockCoords[2] + "§a)");
        return true;
    }
    
    private boolean handleSumoSetDqLevel(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /mg sumo setdqlevel <arenaName>");
            return true;
        }
        
        String arenaName = args[2];
        
        // Check if arena exists
        if (!arenaExists("sumo", arenaName)) {
            player.sendMessage("§cArena '" + arenaName + "' does not exist!");
            return true;
        }
        
        // Load the config file
        String configFile = getArenaFilePath("sumo", arenaName);
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Get or create platform section
        if (!config.contains("platform")) {
            config.createSection("platform");
        }
        // Sumo keeps dq_y inside platform, unlike Pillars. It uses the same floor-then-subtract
        // rule, so y 64.0 stores 63.
        ConfigurationSection platformSection = config.getConfigurationSection("platform");
        
        // Get player's current Y level and subtract 1, floored to whole number
        int dqY = (int) Math.floor(player.getLocation().getY()) - 1;
        
        // Set the DQ level
        platformSection.set("dq_y", dqY);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aSet DQ level for arena §e" + arenaName + " §ato §e" + dqY);
        return true;
    }
    
    private boolean handleSumoSetFloorLevel(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage("§cUsage: /mg sumo setfloorlevel <arenaName>");
            return true;
        }
        
        String arenaName = args[2];
        
        // Check if arena exists
        if (!arenaExists("sumo", arenaName)) {
            player.sendMessage("§cArena '" + arenaName + "' does not exist!");
            return true;
        }
        
        // Load the config file
        String configFile = getArenaFilePath("sumo", arenaName);
        FileConfiguration config = plugin.getConfigManager().getConfig(configFile);
        
        // Get or create platform section
        if (!config.contains("platform")) {
            config.createSection("platform");
        }
        // floor_y uses the same rule as dq_y, the block under the feet, so y 70.5 stores 69. The
        // two values differ only by where the admin stands when running each command.
        ConfigurationSection platformSection = config.getConfigurationSection("platform");
        
        // Get player's current Y level and subtract 1, floored to whole number
        int floorY = (int) Math.floor(player.getLocation().getY()) - 1;
        
        // Set the floor level
        platformSection.set("floor_y", floorY);
        
        // Save the config
        plugin.getConfigManager().saveConfig(config, configFile);
        
        player.sendMessage("§aSet floor level for arena §e" + arenaName + " §ato §e" + floorY);
        return true;
    }

    // ********** HELPER METHODS **********
    
    /**
     * Rounds an angle to the nearest 45 degree increment.
     * @param angle The angle in degrees
     * @param isYaw True if this is yaw, false if this is pitch
     * @return The rounded angle clamped to valid ranges
     */
    private float roundAngleTo45(float angle, boolean isYaw) {
        // Normalize yaw to -180 to 180, or clamp pitch to -90 to 90
        if (isYaw) {
            // Normalize yaw to -180 to 180
            while (angle > 180) angle -= 360;
            while (angle < -180) angle += 360;
        } else {
            // Clamp pitch to -90 to 90
            if (angle > 90) angle = 90;
            // Pitch is clamped before rounding, so it always ends up as -90, -45, 0, 45 or 90. Yaw
            // is wrapped by whole turns instead, so 200 becomes -160 before rounding.
            if (angle < -90) angle = -90;
        }
        
        // Round to nearest 45 degrees
        return Math.round(angle / 45.0f) * 45.0f;
    }
    
    /**
     * Converts a Location to a Location centered on the block it's on.
     * X and Z are set to the center of the block (floor + 0.5), Y remains the same, and rotations are rounded.
     * @param loc The location to convert
     * @return A new Location centered on the block
     */
    private Location centerOnBlock(Location loc) {
        // Worked example: x 10.7 becomes 10.5 and x -3.2 becomes -3.5, because floor rounds
        // negatives down. Rotations use Math.round on floats, which rounds halves upward. So 22.5
        // gives 45 but -22.5 gives 0, and yaw 170 gives 180 while yaw 190 (wrapped to -170) gives
        // -180.
        return new Location(
            loc.getWorld(),
            Math.floor(loc.getX()) + 0.5, // Center X on block
            loc.getY(), // Keep Y as is (floating is fine)
            Math.floor(loc.getZ()) + 0.5, // Center Z on block
            roundAngleTo45(loc.getYaw(), true),
            roundAngleTo45(loc.getPitch(), false)
        );
    }
    
    /**
     * Gets the block coordinates for a location (floored values, used for arena configs).
     * @param loc The location
     * @return Array containing [x, y, z] block coordinates
     */
    private int[] getBlockCoordinates(Location loc) {
        // Floor is used rather than a plain int cast so negative coordinates land on the right
        // block: -0.3 gives -1, where a cast would give 0.
        return new int[] {
            (int) Math.floor(loc.getX()),
            (int) Math.floor(loc.getY()),
            (int) Math.floor(loc.getZ())
        };
    }
    
    /**
     * Gets the YAML file path for an arena config.
     * @param minigameName The name of the minigame (e.g., "sumo", "pillars")
     * @param arenaName The name of the arena
     * @return The relative path to the arena config file, or null for unsupported minigames
     */
    private String getArenaFilePath(String minigameName, String arenaName) {
        // Only sumo and pillars have arena files. Other names yield null, which arenaExists treats
        // as no arena.
        if ((minigameName.equals("sumo") || minigameName.equals("pillars"))) {
            return "arenas/" + minigameName + "/" + arenaName + ".yml";
        }
        return null;
    }
    
    /**
     * Checks if an arena config file exists.
     * @param minigameName The name of the minigame
     * @param arenaName The name of the arena
     * @return True if the arena config file exists
     */
    private boolean arenaExists(String minigameName, String arenaName) {
        String configFile = getArenaFilePath(minigameName, arenaName);
        if (configFile == null) return false;
        File arenaFile = new File(plugin.getDataFolder(), configFile);
        return arenaFile.exists();
    }
    
    /**
     * Gets the maximum valid spawn index for an arena based on spawn count.
     * @param spawnCount The current spawn count
     * @param isSumo True if this is a sumo arena, false for pillars
     * @return The maximum valid spawn index, or -1 if invalid
     */
    private int getMaxSpawnIndex(int spawnCount, boolean isSumo) {
        // Returns the spawn count itself when the game accepts that length, so the maximum index
        // always equals the list length. An empty or missing spawn list gives a count of 0 and
        // therefore -1.
        if (isSumo) {
            if (spawnCount == 2) return 2;
            if (spawnCount == 4) return 4;
        } else {
            if (spawnCount == 2) return 2;  // type1
            if (spawnCount == 4) return 4;  // type2
            if (spawnCount == 8) return 8;  // type3
            if (spawnCount == 16) return 16; // type4
        }
        return -1; // Invalid spawn count
    }
    
    /**
     * Gets a list of all arena names for a given minigame.
     * @param minigameName The name of the minigame
     * @return List of arena names (without .yml extension)
     */
    private List<String> getArenaNames(String minigameName) {
        List<String> arenaNames = new ArrayList<>();
        String arenasDir = "arenas/" + minigameName;
        File dir = new File(plugin.getDataFolder(), arenasDir);
        if (dir.exists() && dir.isDirectory()) {
            // Only names ending in lowercase .yml are listed, and the last four characters are
            // stripped. A missing directory or a null from listFiles on an I/O error both give an
            // empty list. Order follows the file system.
            File[] files = dir.listFiles((d, name) -> name.endsWith(".yml"));
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    arenaNames.add(name.substring(0, name.length() - 4)); // Remove .yml extension
                }
            }
        }
        return arenaNames;
    }
}
