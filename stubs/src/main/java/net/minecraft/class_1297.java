// Stand-in for the host: Entity (uuid, world, position, rotation, velocity, removal)
package net.minecraft;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import standin.Output;

public class class_1297 {
    /** Why an entity left its world. */
    public enum class_5529 {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    private final class_1299<?> type;
    private class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private double vx;
    private double vy;
    private double vz;
    private class_5529 removalReason;
    public int field_6012;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_2561 method_5477() {
        // The name is the type id as plain text, where Minecraft gives a custom name or the type's
        // translated name.
        return class_2561.method_43470(type.toString());
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world.method_8503();
    }

    public class_5819 method_59922() {
        return world.method_8409();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_23327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_23327(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_18800(double vx, double vy, double vz) {
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
    }

    /** setNoGravity: nothing falls here, so there is nothing to change. */
    public void method_5875(boolean noGravity) {
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    /** teleport to a world (moving between the worlds' entity lists when it changes). */
    public boolean method_48105(class_3218 target, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
        // The same object moves between the worlds' lists, while in Minecraft a non-player entity
        // changing dimension is recreated in the target world.
        if (target != world) {
            world.entities.remove(this);
            world = target;
            target.entities.add(this);
        }
        method_5808(x, y, z, yaw, pitch);
        return true;
    }

    public int permissionLevel() {
        return 0;
    }

    public boolean method_5687(int level) {
        return permissionLevel() >= level;
    }

    public class_2168 method_5671() {
        return new class_2168(method_5682(), this, method_5477().getString(), permissionLevel(), false);
    }

    /** playSound: heard by this entity's name. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Prints a line instead of playing the sound in the world for nearby players.
        Output.line("[sound " + method_5477().getString() + "] " + sound.method_14833());
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    public class_5529 removalReason() {
        return removalReason;
    }

    public boolean method_5805() {
        return !method_31481();
    }

    /** remove: leaves its world for this reason. */
    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        world.entities.remove(this);
    }

    public void method_31472() {
        method_5650(class_5529.DISCARDED);
    }

    /** damage: a plain entity takes none. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    /** tick: ages and moves by its velocity. */
    public void method_5773() {
        // Minecraft's base Entity tick does not move it; here each tick adds the velocity with no
        // collision, gravity or drag.
        field_6012++;
        method_23327(x + vx, y + vy, z + vz);
    }
}
