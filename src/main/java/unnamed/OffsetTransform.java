/*
 * Stores a fixed x and y offset when constructed and writes both onto every OffsetTarget passed to
 * apply.
 */
package unnamed;

public class OffsetTransform extends Transformation<OffsetTarget> {
    private final float offsetX;
    private final float offsetY;

    public OffsetTransform(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void apply(OffsetTarget offsetTarget) {
        offsetTarget.setOffset(offsetX, offsetY);
    }
}
