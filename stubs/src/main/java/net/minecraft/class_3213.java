// Stand-in for the host: ServerBossBar (shown to its players; each change is printed once per player)
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import standin.Output;

public class class_3213 extends class_1259 {
    private final List<class_3222> players = new ArrayList<>();
    private boolean visible = true;
    private String shown;

    /**
     * Colour and style are ignored; the game's boss bar keeps both.
     */
    public class_3213(class_2561 name, class_1260 color, class_1261 style) {
        super(name);
    }

    private String text() {
        return name.getString() + " " + Math.round(percent * 100.0f) + "%";
    }

    private void print(class_3222 player, String what) {
        Output.line("[bossbar " + player.method_7334().getName() + "] " + what);
    }

    /**
     * Prints only when the rounded text changes; the game updates on any percent change.
     */
    private void refresh() {
        String now = text();
        if (visible && !now.equals(shown)) {
            for (class_3222 p : players) {
                print(p, now);
            }
        }
        shown = visible ? now : null;
    }

    public void method_14088(class_3222 player) {
        if (!players.contains(player)) {
            players.add(player);
            if (visible) {
                print(player, text());
            }
        }
    }

    public void method_14089(class_3222 player) {
        if (players.remove(player) && visible) {
            print(player, "removed");
        }
    }

    public void method_14094() {
        for (class_3222 p : new ArrayList<>(players)) {
            method_14089(p);
        }
    }

    public void method_14091(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            for (class_3222 p : players) {
                print(p, visible ? text() : "hidden");
            }
            shown = visible ? text() : null;
        }
    }

    @Override
    public void method_5408(float percent) {
        super.method_5408(percent);
        refresh();
    }

    @Override
    public void method_5413(class_2561 name) {
        super.method_5413(name);
        refresh();
    }
}
