/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit;

/** A point in the one world of the stand-in. */
public record Location(double x, double y, double z) {}
