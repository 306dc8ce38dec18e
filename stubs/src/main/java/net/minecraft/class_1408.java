// Stand-in for the host: EntityNavigation (nothing here sets a path, so stopping has nothing to clear)
package net.minecraft;

public class class_1408 {
    // stop
    public void method_6340() {
    }
}
