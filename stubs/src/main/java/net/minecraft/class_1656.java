// Stand-in for the host: PlayerAbilities (may fly, is flying)
package net.minecraft;

public class class_1656 {
    public boolean field_7478;
    public boolean field_7479;
}
