package com.synolin.util;

import java.util.function.Predicate;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_2168;

/**
 * Helper qui encapsule les vérifications de permission via fabric-permissions-api.
 *
 * <p>Si le mod fabric-permissions-api n'est pas chargé,
 * tous les checks retombent automatiquement sur le vanilla permission level.
 *
 * <p>L'implémentation utilise une inner class (PermissionsProxy) chargée à la demande,
 * ce qui évite de résoudre la classe Permissions au chargement de PermHelper lui-même.
 */
public class PermHelper {

    /**
     * This is decided once, when the class is initialised. An API that appears later is not
     * detected.
     */
    private static final boolean HAS_API;

    static {
        boolean found;
        try {
            // The class is probed by name, so PermHelper itself holds no direct link to
            // Permissions.
            Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            found = true;
        } catch (ClassNotFoundException e) {
            found = false;
        }
        HAS_API = found;
    }

    /**
     * Vérifie si la source a la permission {@code perm}.
     * Si fabric-permissions-api n'est pas chargé, vérifie que la source a un niveau d'opérateur
     * d'au moins {@code fallbackLevel}.
     */
    public static boolean check(class_2168 src, String perm, int fallbackLevel) {
        if (HAS_API) {
            // PermissionsProxy is only reached when HAS_API is true, so its reference to
            // Permissions is resolved only then.
            return PermissionsProxy.check(src, perm, fallbackLevel);
        }
        // Without the API, this falls back to the vanilla operator-level check with fallbackLevel.
        return src.method_9259(fallbackLevel);
    }

    /**
     * Vérifie si la source a explicitement la permission {@code perm}.
     * Retourne {@code false} si fabric-permissions-api n'est pas chargé.
     */
    public static boolean has(class_2168 src, String perm) {
        // Without the API this is always false, even for operators. There is no level fallback
        // here.
        return HAS_API && PermissionsProxy.check(src, perm);
    }

    /**
     * Predicate réutilisable pour {@code requires()} dans les modificateurs de commandes Brigadier.
     */
    public static Predicate<class_2168> require(String perm, int fallbackLevel) {
        // Each evaluation goes through check(), so the API choice follows HAS_API.
        return src -> check(src, perm, fallbackLevel);
    }

    // -------------------------------------------------------------------------
    // Inner class chargée seulement si HAS_API == true.
    // Évite de résoudre Permissions au chargement de PermHelper lui-même.
    // -------------------------------------------------------------------------
    private static class PermissionsProxy {

        static boolean check(class_2168 src, String perm, int fallbackLevel) {
            return Permissions.check(src, perm, fallbackLevel);
        }

        static boolean check(class_2168 src, String perm) {
            return Permissions.check(src, perm);
        }
    }
}
