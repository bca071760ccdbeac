package unnamed;

/** One line of a scale bar: its text ("50 m") and its length in pixels. */
public class ScaleLabel {
    private final String text;
    private final float length;

    public ScaleLabel(String text, float length) {
        this.text = text;
        this.length = length;
    }

    public String getText() {
        return text;
    }

    public float getLength() {
        return length;
    }
}
