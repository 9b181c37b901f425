/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.event.inventory;

/** What a click does; UNKNOWN stands for the plain pick-up, place and swap actions. */
public enum InventoryAction { UNKNOWN, MOVE_TO_OTHER_INVENTORY, HOTBAR_SWAP, COLLECT_TO_CURSOR }
