package unnamed;

/** A change applied to a target (OffsetTransform moves an OffsetTarget). */
public abstract class Transformation<T> {
    public abstract void apply(T target);
}
