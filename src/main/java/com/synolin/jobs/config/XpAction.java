package com.synolin.jobs.config;

/**
 * Définition d'une action d'xp (métier) : sa clé, son libellé d'affichage et l'xp accordé.
 */
public record XpAction(String id, String display, int xp) {
}
