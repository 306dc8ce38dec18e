package com.synolin.grade.data;

import java.util.UUID;

/** Données de grade d'un joueur ; {@code currentGrade} vaut null tant qu'il est au grade de départ. */
public final class PlayerGradeData {

    private final UUID uuid;
    private final String name;
    private volatile String currentGrade;

    public PlayerGradeData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID uuid() {
        return uuid;
    }

    public String name() {
        return name;
    }

    public String currentGrade() {
        return currentGrade;
    }

    public void setCurrentGrade(String currentGrade) {
        this.currentGrade = currentGrade;
    }
}
