/*
 * Saved faction home: world name, coordinates and yaw/pitch facing.
 */
package com.synolin.faction.model;

public record FactionHome(String world, double x, double y, double z, float yaw, float pitch) {}
