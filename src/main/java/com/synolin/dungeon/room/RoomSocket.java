package com.synolin.dungeon.room;

import net.minecraft.class_2338;

/**
 * Un point de raccord encastré dans une salle par un bloc-marqueur socket.
 *
 * @param localPos position du marqueur, coordonnées relatives au coin min
 * @param dir sortie horizontale
 */
public record RoomSocket(class_2338 localPos, SocketDir dir) {
}
