package com.synolin.spawn;

/**
 * Effets non-Cobblemon attachés à un spawn override. Lus depuis le bloc
 * {@code "synolin": { "glow": true, "broadcast_message": "..." }} dans
 * {@code config/synolin/spawns/*.json} et appliqués quand un Pokémon de cette
 * espèce spawn dans le monde.
 *
 * @param glow             si {@code true}, applique l'effet statut GLOWING sans limite de durée.
 * @param broadcastMessage message diffusé à tous les joueurs
 *                         (ex: {@code "Un %pokemon% est apparu près de %player% !"}).
 *                         Placeholders supportés : {@code %pokemon%}, {@code %player%}.
 *                         {@code null}, vide ou {@code "none"} = pas de broadcast.
 */
public record SpawnExtras(boolean glow, String broadcastMessage) {
    /**
     * Blank input, or "none" in any case with surrounding spaces, means no broadcast: " None "
     * gives false.
     */
    public boolean hasBroadcast() {
        return broadcastMessage != null && !broadcastMessage.isBlank()
            && !"none".equalsIgnoreCase(broadcastMessage.trim());
    }
}
