package com.synolin.dungeon.hud;

/** Une ligne d’objectif à afficher dans le panneau donjon. */
public record HudObjective(String label, int current, int target, boolean done) {}
