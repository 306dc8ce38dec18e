// Stand-in for the host: DamageSource (only passed along to the damage methods; nothing here builds one)
package net.minecraft;

public class class_1282 {
}
