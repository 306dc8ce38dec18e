package com.synolin.champions.data;

/**
 * Arène d'un type de champion.
 * Une arène existe par type ; son ouverture est contrôlée par l'admin.
 * On enregistre l'emplacement où la téléportation des combattants s'effectue.
 */
public final class Arena {
    private String typeId;
    /** Ouverte (l'admin la valide). Combiné à {@link #placed} pour décider si un match peut se lancer. */
    private boolean open;
    private String worldKey;
    private double x, y, z;
    /** Vrai si l'admin a défini un emplacement (worldKey + x/y/z). */
    private boolean placed;

    /**
     * Lets the JSON reader build an instance without a type; a new arena starts closed and without
     * a location in both cases.
     */
    private Arena() { }

    public Arena(String typeId) {
        this.typeId = typeId;
        this.open = false;
        this.placed = false;
    }

    public String typeId() { return typeId; }
    public boolean open() { return open; }
    public boolean placed() { return placed; }
    public String worldKey() { return worldKey; }
    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public void setOpen(boolean open) { this.open = open; }

    /** Définit l'emplacement où les combattants sont téléportés pour le duel. */
    public void setLocation(String worldKey, double x, double y, double z) {
        this.worldKey = worldKey;
        this.x = x;
        this.y = y;
        this.z = z;
        // Nothing in this class clears placed again, so once a location is set, whether a match
        // can run depends only on open.
        this.placed = true;
    }
}
