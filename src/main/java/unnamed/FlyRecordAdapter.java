/*
 * Builds each flight-log row once as a FrameLayout whose child 0 is the map button and children 1
 * to 5 are text cells, then rebinds recycled rows. Every bind lays the six cells out left to
 * right, each taking its weight's share of the parent's width, and fills the texts with distances
 * converted by lxFlySetView. The button carries the row's entry in its tag, and the click hands
 * that entry to listener.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneRia.lxFlySetView;
import com.xdrone.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the flight log: a map button, then the date, distance, height, latitude and longitude
 * of each recorded flight, in metres or feet. The columns take the row's width by
 * setColumnWeights (six shares, the button's first).
 */
public class FlyRecordAdapter extends BaseAdapter {

    public interface OnItemButtonListener {
        void onFlyLogAptBtnClick(FlyRecordAdapter adapter, LogStore.LogEntry entry);
    }

    public OnItemButtonListener listener = null;

    private final Context context;
    private final List<LogStore.LogEntry> entries;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private boolean metric = true;
    private float rowHeight = 60, padding = 0;
    /**
     * The six shares add up to 1.0, so by default the columns fill the parent's width exactly.
     */
    private float[] weights = {0.1f, 0.3f, 0.15f, 0.15f, 0.15f, 0.15f};

    public FlyRecordAdapter(Context context, List<LogStore.LogEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    public void setMetricMode(boolean metric) {
        this.metric = metric;
        notifyDataSetChanged();
    }

    public void setRowSize(float rowHeight, float padding) {
        this.rowHeight = rowHeight;
        this.padding = padding;
        notifyDataSetChanged();
    }

    /**
     * getView reads weights[0] to weights[5], so the array needs six entries; a weight of 0 hides
     * its column.
     */
    public void setColumnWeights(float[] weights) {
        this.weights = weights;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public LogStore.LogEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout row = (FrameLayout) convertView;
        if (row == null) {
            row = new FrameLayout(context);
            ImageView button = ViewFactory.createScaledImageView(context, row, R.mipmap.map_center_nor, true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time and rewritten on every bind, so a recycled row
                    // reports the entry it currently shows.
                    if (listener != null) listener.onFlyLogAptBtnClick(FlyRecordAdapter.this, (LogStore.LogEntry) v.getTag());
                }
            });
            // Five text cells follow the button, matching the five strings built below.
            for (int i = 1; i < 6; i++) ViewFactory.createAlignedTextView(context, row, null, 0xFF333333, 0, null);
        }
        final LogStore.LogEntry entry = getItem(position);
        row.getChildAt(0).setTag(entry);
        String unit = lxFlySetView.getDistanceUnit(metric, context);
        String[] texts = {
                dateFormat.format(new Date(entry.getStartTime())),
                String.format(Locale.ENGLISH, "%.1f%s", lxFlySetView.toDisplayUnit(metric, (float) entry.distance), unit),
                String.format(Locale.ENGLISH, "%.1f%s", lxFlySetView.toDisplayUnit(metric, (float) entry.high), unit),
                String.format(Locale.ENGLISH, "%.6f", entry.droneLocation.latitude),
                String.format(Locale.ENGLISH, "%.6f", entry.droneLocation.longitude)};

        // Column widths are parent pixels times weight: with a 1000 px parent, cell 1 is 300 px
        // wide and starts at x = 100.
        float width = parent.getWidth();
        float x = 0;
        row.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) rowHeight));
        for (int i = 0; i < 6; i++) {
            float w = width * weights[i];
            View cell = row.getChildAt(i);
            // padding insets each cell on both sides, and the width is clamped at 0 when a column
            // is narrower than twice the padding.
            ViewFactory.setFrameWithMargins(x + padding, 0, Math.max(0, w - padding * 2), rowHeight, cell);
            cell.setVisibility(w > 0 ? View.VISIBLE : View.GONE);
            // Cell 0 is the button, so text cell i shows texts[i - 1]; the text size is 30% of the
            // row height, 18 px for the default 60.
            if (i > 0) {
                ((TextView) cell).setText(texts[i - 1]);
                ((TextView) cell).setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f);
            }
            x += w;
        }
        return row;
    }
}
