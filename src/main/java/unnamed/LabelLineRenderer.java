/*
 * Draws a scale label: the primary ScaleLabel's text with an L-shaped line under it whose tick
 * rises toward the text, plus an optional secondary label's text below with its own tick. When
 * right-aligned, each x is mirrored to offset − x. With highlight on, texts and lines are first
 * drawn in a wider white stroke paint, so the colored drawing sits on a white outline. Vertical
 * positions come from textHeight and baselineY, which updateTextMetrics recomputes whenever text
 * size, line width or highlight changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class LabelLineRenderer {
    private final Paint textPaint;
    private final Paint strokePaint;
    private final Path linePath;
    private final Paint highlightPaint;
    private final Path highlightPath;
    /**
     * Width of the white outline behind the line, twice the stroke width.
     */
    private float lineWidth;
    /**
     * Half the stroke width, used to inset the line's start and to size the short extensions drawn
     * in highlightPath.
     */
    private float halfStroke;
    /**
     * Width of the white text outline, twice the value passed in.
     */
    private float highlightWidth;
    private boolean showHighlight;
    /**
     * Equal to 1.5 × textHeight; the y of the horizontal line.
     */
    private float baselineY;
    private float textHeight;
    private boolean alignRight;
    /**
     * Right-edge x used when alignRight is set; it stays 0 until setOffset is called.
     */
    private int offset;


    public LabelLineRenderer(int paintColor, float textSize, float strokeWidth, float highlightWidth,
                             boolean showHighlight, boolean alignRight) {
        this.textPaint = new Paint();
        this.strokePaint = new Paint();
        this.linePath = new Path();
        this.highlightPaint = new Paint();
        this.highlightPath = new Path();
        this.lineWidth = 2;
        this.halfStroke = 2F / 2F / 2F;
        this.highlightWidth = 3;
        this.showHighlight = true;

        textPaint.setAntiAlias(true);
        textPaint.setColor(paintColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(paintColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        // Copies color, STROKE style and width from strokePaint and is then forced to opaque
        // white, so the highlight draws outlines rather than filled text.
        highlightPaint.set(strokePaint);
        highlightPaint.setARGB(255, 255, 255, 255);

        // These overwrite the defaults above; for example, strokeWidth 4 gives lineWidth 8 and
        // halfStroke 2.
        this.lineWidth = strokeWidth * 2;
        this.halfStroke = strokeWidth / 2F;
        this.highlightWidth = highlightWidth * 2;
        this.showHighlight = showHighlight;
        this.alignRight = alignRight;

        // Must follow the paint setup, because the text height is measured with whichever paint
        // the highlight flag selects.
        updateTextMetrics();
    }

    public void draw(Canvas canvas, ScaleLabels labelData) {
        if (labelData == null || labelData.getPrimary() == null) {
            return;
        }
        // Right alignment with offset 0 would draw everything left of x = 0, so it is switched
        // off. This also clears the field for later draws until setAlignRight sets it again.
        if (this.alignRight && this.offset == 0) {
            this.alignRight = false;
        }

        ScaleLabel axisX = labelData.getPrimary();
        ScaleLabel axisY = labelData.getSecondary();

        if (alignRight) {
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            this.highlightPaint.setTextAlign(Paint.Align.RIGHT);
        } else {
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.highlightPaint.setTextAlign(Paint.Align.LEFT);
        }


        // 绘制带白色描边的标签
        if (showHighlight) {
            this.highlightPaint.setStrokeWidth(highlightWidth);
            // The primary text's baseline sits at textHeight, so its glyphs occupy roughly y 0 to
            // textHeight.
            canvas.drawText(axisX.getText(), alignRight ? offset : 0, textHeight, highlightPaint);
        }
        canvas.drawText(axisX.getText(), alignRight ? offset : 0, textHeight, textPaint);

        linePath.rewind();
        // Example with textHeight 20, halfStroke 1, length 100, left-aligned: the line runs from
        // (1,30) to (100,30), then up to (100,21) with highlight or (100,20) without.
        linePath.moveTo(alignRight ? offset - halfStroke : halfStroke, baselineY);
        linePath.lineTo(alignRight ? offset - axisX.getLength() : axisX.getLength(), baselineY);
        if (showHighlight) {
            linePath.lineTo(alignRight ? offset - axisX.getLength() : axisX.getLength(), textHeight + halfStroke);
        } else {
            linePath.lineTo(alignRight ? offset - axisX.getLength() : axisX.getLength(), textHeight);
        }

        if (axisY != null) {
            // When the secondary label is longer, the horizontal line is extended to its length;
            // otherwise only its tick is added at its own x.
            if (axisY.getLength() > axisX.getLength()) {
                linePath.moveTo(alignRight ? offset - axisX.getLength() : axisX.getLength(), baselineY);
                linePath.lineTo(alignRight ? offset - axisY.getLength() : axisY.getLength(), baselineY);
            } else {
                linePath.moveTo(alignRight ? offset - axisY.getLength() : axisY.getLength(), baselineY);
            }
            // The secondary tick runs from baselineY down to 2 × textHeight.
            linePath.lineTo(alignRight ? offset - axisY.getLength() : axisY.getLength(), textHeight * 2);

            // Equal to 3 × textHeight, for example 60 when textHeight is 20.
            float yStartY = baselineY + textHeight + textHeight / 2F;
            if (showHighlight) {
                canvas.drawText(axisY.getText(), alignRight ? offset : 0, yStartY, highlightPaint);
            }
            canvas.drawText(axisY.getText(), alignRight ? offset : 0, yStartY, textPaint);
        }

        if (showHighlight) {
            // 绘制线条的白色加粗描边
            this.highlightPaint.setStrokeWidth(lineWidth);
            highlightPath.rewind();
            // Short extra segments cover the halfStroke gaps at the line's start and at the tick
            // ends, so the outline reaches past the colored ends.
            highlightPath.moveTo(alignRight ? offset : 0, baselineY);
            highlightPath.lineTo(alignRight ? offset - halfStroke : halfStroke, baselineY);

            highlightPath.moveTo(alignRight ? offset - axisX.getLength() : axisX.getLength(), textHeight + halfStroke);
            highlightPath.lineTo(alignRight ? offset - axisX.getLength() : axisX.getLength(), textHeight);

            if (axisY != null) {
                highlightPath.moveTo(alignRight ? offset - axisY.getLength() : axisY.getLength(), textHeight * 2);
                highlightPath.lineTo(alignRight ? offset - axisY.getLength() : axisY.getLength(), textHeight * 2 + halfStroke);
            }
            canvas.drawPath(highlightPath, highlightPaint);
            canvas.drawPath(linePath, highlightPaint);
        }

        canvas.drawPath(linePath, strokePaint);
    }

    public int getTotalHeight() {
        // textPaint's stroke width is never set in this class, so with Paint's default of 0 this
        // is text size × 3, truncated; for example, 24.5 gives 73.
        return (int) (textPaint.getTextSize() * 3 + textPaint.getStrokeWidth());
    }


    public void setColor(int color) {
        // The highlight paint is not recolored and stays white.
        this.textPaint.setColor(color);
        this.strokePaint.setColor(color);
    }

    public void setAlignRight(boolean yRightAlign) {
        // Takes effect on the next draw, which sets the paints' text alignment.
        this.alignRight = yRightAlign;
    }

    public void setShowHighlight(boolean yShowHighlight) {
        this.showHighlight = yShowHighlight;
        this.updateTextMetrics();
    }

    // 更新画笔参数
    public void setLineWidth(float stroke) {
        this.strokePaint.setStrokeWidth(stroke);
        this.lineWidth = stroke * 2;
        this.halfStroke = stroke / 2F;
        this.updateTextMetrics();
    }

    public void setTextSize(float textSize) {
        this.textPaint.setTextSize(textSize);
        this.updateTextMetrics();
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void updateTextMetrics() {
        highlightPaint.setTextSize(textPaint.getTextSize());
        // Restores the outline width, because draw leaves highlightPaint at lineWidth after
        // stroking the paths.
        highlightPaint.setStrokeWidth(this.highlightWidth);

        Rect textBounds = new Rect();
        Paint paint = showHighlight ? highlightPaint : textPaint;
        // Measures a fixed 15-character sample with the paint that will draw the text: the
        // highlight paint when highlight is on, otherwise the text paint.
        paint.getTextBounds("1234567890kmift", 0, 15, textBounds);
        this.textHeight = (float) textBounds.height();
        this.baselineY = this.textHeight + this.textHeight / 2F;
    }
}
