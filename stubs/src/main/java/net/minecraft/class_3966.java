// Stand-in for the host: net.minecraft.class_3966 (EntityHitResult)
package net.minecraft;

/** The entity a player's click hit (the mod only passes it along). */
public class class_3966 {
}
