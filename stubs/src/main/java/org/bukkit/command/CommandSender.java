/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.command;

/** A player or the console. */
public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String node);
}
