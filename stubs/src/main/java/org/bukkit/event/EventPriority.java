/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.event;

/** Handlers are called in this order. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
