// Stand-in for the host: StatusEffectInstance (duration -1 lasts forever)
package net.minecraft;

public final class class_1293 {
    private final class_6880<class_1291> effect;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    @Override
    public String toString() {
        return effect.comp_349() + " x " + (amplifier + 1) + ", duration " + (duration == -1 ? "infinite" : duration)
                + (ambient ? ", ambient" : "") + (showParticles ? "" : ", no particles") + (showIcon ? "" : ", no icon");
    }
}
