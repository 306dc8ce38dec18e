// Stand-in for the host: PlayerEntity (profile, inventory, abilities, messages)
package net.minecraft;

import com.mojang.authlib.GameProfile;

import standin.Output;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    public final class_1723 field_7498;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        setUuid(profile.getId());
        this.field_7498 = new class_1723(inventory);
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    /** sendMessage: to the chat, or to the action bar when {@code overlay}. */
    public void method_7353(class_2561 message, boolean overlay) {
        Output.line("[" + (overlay ? "actionbar " : "chat ") + profile.getName() + "] " + message.getString());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public boolean method_7337() {
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    /** giveItemStack: into the inventory; what does not fit stays in {@code stack}. */
    public boolean method_7270(class_1799 stack) {
        return inventory.method_7394(stack);
    }

    /** dropItem: the stack falls at the player's feet as an item entity. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318(), method_23321());
        method_37908().method_8649(item);
        return item;
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.getMainHandStack() : inventory.method_5438(class_1661.OFF_HAND);
    }

    @Override
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        inventory.method_5447(hand == class_1268.field_5808 ? inventory.selectedSlot : class_1661.OFF_HAND, stack);
    }
}
