package unnamed;

/** Something drawn at an offset that a transformation sets. */
public interface OffsetTarget {
    void setOffset(float offsetX, float offsetY);
}
