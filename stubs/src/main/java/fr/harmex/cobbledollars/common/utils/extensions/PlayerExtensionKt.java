// Stand-in for the host: fr.harmex.cobbledollars.common.utils.extensions.PlayerExtensionKt
package fr.harmex.cobbledollars.common.utils.extensions;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

/** A balance per player (by UUID), starting at zero. */
public final class PlayerExtensionKt {
    private static final Map<UUID, BigInteger> BALANCES = new ConcurrentHashMap<>();

    private PlayerExtensionKt() {
    }

    public static BigInteger getCobbleDollars(class_1657 player) {
        return BALANCES.getOrDefault(player.method_5667(), BigInteger.ZERO);
    }

    public static void setCobbleDollars(class_1657 player, BigInteger amount) {
        BALANCES.put(player.method_5667(), amount);
    }

    public static boolean canBuy(class_1657 player, BigInteger price) {
        return getCobbleDollars(player).compareTo(price) >= 0;
    }
}
