/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.event;

/** Something the server tells its listeners; only events that are Cancellable use the flag. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
