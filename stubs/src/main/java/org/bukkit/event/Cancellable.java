/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.event;

/** Cancelling stops the server's own action; handlers with ignoreCancelled are then skipped. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
