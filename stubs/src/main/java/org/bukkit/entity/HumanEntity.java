/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** Whoever works in an inventory view; here always a Player. */
public interface HumanEntity extends CommandSender {}
