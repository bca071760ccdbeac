package unnamed;

/** What a scale gesture zooms: its scale, and the end of a gesture. */
public interface ZoomTarget {
    float getScale();

    void setScale(float scale);

    void onScaleEnd();
}
