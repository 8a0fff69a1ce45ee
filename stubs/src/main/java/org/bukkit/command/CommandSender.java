// Stand-in for Bukkit's org.bukkit.command.CommandSender: who runs a command and gets its answers.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);

    boolean isOp();
}
