package unnamed;

/** The lines a scale bar shows: the primary one, and a secondary one (other units) or null. */
public class ScaleLabels {
    private final ScaleLabel primary;
    private final ScaleLabel secondary;

    public ScaleLabels(ScaleLabel primary, ScaleLabel secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public ScaleLabel getPrimary() {
        return primary;
    }

    public ScaleLabel getSecondary() {
        return secondary;
    }
}
