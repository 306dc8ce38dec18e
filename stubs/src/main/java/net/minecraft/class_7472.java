// Stand-in for the host: CommandExecutionC2SPacket (a command typed by a player, without its '/')
package net.minecraft;

public record class_7472(String comp_808) {
}
