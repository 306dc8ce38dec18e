package com.synolin.grade.config;

/**
 * Snapshot de progression d'un pré-requis, prêt à être rendu dans la GUI.
 *
 * @param type     identifiant court (ex: item, jobs_level, job, money, playtime)
 * @param label    nom affichable (ex: "Temps de jeu")
 * @param icon     item minecraft (id Identifier) qui illustre le pré-requis
 * @param current  valeur actuelle côté joueur
 * @param required valeur attendue du pré-requis
 * @param met      vrai si le pré-requis est rempli
 */
public record RequirementProgress(
    String type, String label, String icon,
    long current, long required, boolean met) {}
