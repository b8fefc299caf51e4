// Stand-in for the Bukkit API of a Minecraft server: something that happened on the server.
package org.bukkit.event;

public abstract class Event {
}
