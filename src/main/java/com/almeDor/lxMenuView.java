/*
 * Provides a drop-down language picker: a header label, with an optional icon at its left, and a
 * ListView of LanguageItem rows beneath it. Clicking the label toggles the list, and picking a row
 * makes it the only selected item, copies its name into the label, closes the list and notifies
 * the listener. setLanguages fills the items list that the adapter shares by reference and marks a
 * default selection. setLayoutParams sizes the header and grows the view's own height to fit up to
 * five rows. The color and radius setters store values that the next background refresh applies.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class lxMenuView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxBtnTextView";
    private Context context = null;
    private ImageView leftIcon = null;
    private TextView label = null;
    private LanguageAdapter adapter = null;
    private ListView listView = null;
    /**
     * The adapter receives this same list instance, so setLanguages changes it in place and only
     * needs notifyDataSetChanged.
     */
    private final List<LanguageItem> items = new ArrayList<>();
    public OnLanguageSelectedListener listener = null;
    private int borderColor = 0x80FFFFFF;
    private int backgroundColor = 0x40000000;
    private int textColor = 0xFFFFFFFF;
    /**
     * Corner value as a fraction of the header height; 0.5 with a 50 px header gives 25.
     */
    private float radius = 0.5f;
    private float itemHeight = 0f;
    private int padding = 0;

    public lxMenuView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        // The label gets this view as its click listener, which routes label clicks to onClick
        // below.
        this.context = context;
        leftIcon = ViewFactory.createScaledImageView(context,this, 0, true);
        label = ViewFactory.createAlignedTextView(this.context,this, null, 0xFFFFFFFF, 0, this);
        this.addView(listView = new ListView(this.context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every flag is cleared before this one is set, keeping at most one item selected;
                // row colors then refresh through notifyDataSetChanged.
                LanguageItem item = (LanguageItem) parent.getAdapter().getItem(position);
                adapter.clearSelection();
                item.selected = true;
                adapter.notifyDataSetChanged();
                label.setText(item.name);
                setListVisible(lxMenuView.this,false);
                if (listener!=null){
                    listener.onLanguageSelected(lxMenuView.this,item);
                }
            }
        });
        adapter = new LanguageAdapter(this.context,items);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        updateListVisibility(false);
    }

    /**
     * The view's own rounded background is filled only while the list is open, so the closed
     * header shows just the label's background.
     */
    private void updateListVisibility(boolean show){
        listView.setVisibility(show?VISIBLE:GONE);
        LxUtil.setRoundedBackground(show?backgroundColor:0,0,0,itemHeight*radius,this);
    }

    /**
     * Call this before setLayoutParams: the row count that sizes the view is read from the adapter
     * when layout params are set, so items added later do not resize it.
     */
    public void setLanguages(int iconRes, Locale defaultLangs, LanguageItem... languages){
        leftIcon.setImageResource(iconRes);
        // An icon resource of 0 hides the icon, and setLayoutParams then gives the label a small
        // left padding instead of a square the size of the header height.
        leftIcon.setVisibility(iconRes==0?GONE:VISIBLE);
        items.clear();
        label.setText(null);
        if (languages!=null  && languages.length>0){
            items.addAll(Arrays.asList(languages));
        }

        adapter.clearSelection();
        boolean selected = false;
        if (defaultLangs!=null) {
            for (LanguageItem li : items) {
                // A preferred locale matches an item whose language code equals its own or is a
                // prefix of it, and the first match wins; a preferred "en" picks the first item
                // whose language is "en".
                if (defaultLangs.getLanguage().equals(li.locale.getLanguage()) ||
                        defaultLangs.getLanguage().startsWith(li.locale.getLanguage())) {
                    label.setText(li.name);
                    li.selected = true;
                    selected = true;
                    break;
                }
            }
        }
        if (!selected){ //未从偏爱中选出项目，则选用默认语种
            // English is the fallback, matched by the same equal-or-prefix test; if nothing
            // matches, no item is selected and the label stays empty.
            for (LanguageItem li : items) {
                if (Locale.ENGLISH.getLanguage().equals(li.locale.getLanguage()) ||
                        Locale.ENGLISH.getLanguage().startsWith(li.locale.getLanguage())) {
                    label.setText(li.name);
                    li.selected = true;
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Clicking the label flips the list between open and closed.
        if (view == label){
            updateListVisibility(listView.getVisibility()!=VISIBLE);
        }
    }

    public interface OnLanguageSelectedListener{
        void onLanguageSelected(lxMenuView view, LanguageItem item);
    }

    /**
     * Only stores the color; it shows on the next setRadius, list toggle or setLayoutParams.
     */
    public void setBgColor(int color){
        backgroundColor = color;
    }
    public void setRadius(float k){
        radius = k;
        // Before setLayoutParams has run, itemHeight is 0, so the corner value computed here is 0
        // too.
        LxUtil.setRoundedBackground(backgroundColor,1,borderColor,itemHeight*radius,label);
        updateListVisibility(listView.getVisibility()==VISIBLE);
    }
    /**
     * Only stores the color, as setBgColor does; setRadius or setLayoutParams uses it the next
     * time they redraw the label background.
     */
    public void setBrColor(int color){
        borderColor = color;
    }
    public void setTColor(int color){
        textColor = color;
        label.setTextColor(color);
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        int width = params.width;
        int height = params.height;

        // Only non-negative sizes are handled; when either is negative, as with the match-parent
        // or wrap-content constants, nothing is applied, not even super.setLayoutParams.
        if (width >= 0 && height >= 0) {
            itemHeight = height;
            // Padding is 15 percent of the header height, so a 50 px header gives 7.
            padding = (int) (height*0.15f);
            int itemCount = Math.min(adapter.getCount(), 5);
            // The height passed in is taken as the header height, and the view grows to the header
            // plus at most five rows plus 1 px. For example, height 50 with 3 items gives 4*50+1 =
            // 201; with 8 items it gives 301, and the list frame is 250 tall.
            params.height = (int) ((itemCount + 1) * itemHeight) + 1;

            super.setLayoutParams(params);

            ViewFactory.setFrameWithMargins(0f, 0f, width, height, label);
            ViewFactory.setFrameWithMargins(0f, 0f, height, height, leftIcon);
            ViewFactory.setFrameWithMargins(0f, height, width, itemCount * height, listView);

            adapter.setItemMetrics(itemHeight, textColor);

            // With the icon visible, the text starts after a square the size of the header height;
            // otherwise it starts after the small padding.
            int lPadding = leftIcon.getVisibility() == VISIBLE ? (int)height : padding;
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.4f);
            label.setPadding(lPadding, 0, padding, 0);
            leftIcon.setPadding(padding, padding, padding, padding);

            LxUtil.setRoundedBackground(backgroundColor, 1, borderColor, itemHeight*radius, label);
        }
    }
    /**
     * Static entry point that opens or closes the list of the given view and refreshes its
     * background.
     */
    public static void setListVisible(lxMenuView view, boolean show) {
        view.updateListVisibility(show);
    }

    /** 语种项 */
    public static class LanguageItem{
        public Locale locale = null;
        public String name = null;
        public boolean selected = false;
        /**
         * The name comes first and the locale second; setLanguages reads the locale without a null
         * check, so each item needs one.
         */
        public LanguageItem(String name,Locale locale){
            this.locale = locale;
            this.name = name;
        }
    }

    /** 语种选择列表适配器 */
    public static class LanguageAdapter extends BaseAdapter {
        private static final String TAG = "LanguageApt";
        private Context context = null;
        private LayoutInflater inflater = null;
        private List<LanguageItem> items = null;
        private LanguageItem selectedItem = null;
        private int itemHeight = 60;
        private int textColor = 0xFFFFFFFF;

        /**
         * Keeps the caller's list reference, so changes made through lxMenuView appear here after
         * notifyDataSetChanged.
         */
        public LanguageAdapter(Context context, List<LanguageItem> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.items = items;
            String s = TAG+": "+this.items.size();
        }

        /**
         * Does nothing when the list is null; otherwise it clears the flag on every item.
         */
        public void clearSelection(){
            if (items==null) return;
            for (LanguageItem item : items){
                item.selected=false;
            }
        }

        public static class ViewHolder {
            private TextView textView;
            private View divider;

            public static TextView getTextView(ViewHolder holder) {
                return holder.textView;
            }

            public static TextView setTextView(ViewHolder holder, TextView textView) {
                holder.textView = textView;
                return holder.textView;
            }

            public static View getDivider(ViewHolder holder) {
                return holder.divider;
            }

            public static View setDivider(ViewHolder holder, View divider) {
                holder.divider = divider;
                return holder.divider;
            }
        }

        public void setItemHeight(float height) {
            itemHeight = (int) height;
            this.notifyDataSetChanged();
        }
        /**
         * Called from setLayoutParams. The height is truncated to whole pixels and affects only
         * rows created afterwards, because recycled rows keep the size they were built with.
         */
        public void setItemMetrics(float height, int color) {
            itemHeight = (int) height;
            textColor = color;
            this.notifyDataSetChanged();
        }
        public void setNormalColor(int color){
            textColor = color;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout layout = null;
            ViewHolder holder = null;
            // A new row is sized from the parent's current width and the item height at that
            // moment. Recycled rows skip this block and keep those sizes, though their text and
            // color are set again below on every bind.
            if (convertView == null) {
                convertView = layout = new FrameLayout(context);
                holder = new ViewHolder();

                ViewHolder.setTextView(holder,ViewFactory.createAlignedTextView(context, layout, null, textColor, 0, null));
                ViewHolder.setDivider(holder,ViewFactory.createFrameLayout(this.context, layout, 0xFF999999));

                float width = parent.getWidth();
                int height = itemHeight;
                // The divider is inset by a third of the row height on each side and is 1 px tall;
                // with 60 px rows that is 20 px in from each edge.
                float padding = height / 3;

                ViewFactory.setFrameSize(width,height,convertView);
                ViewFactory.setFrameWithMargins(0f, 0f, width, height, ViewHolder.getTextView(holder));
                ViewFactory.setFrameWithMargins(padding, 0f, width - padding * 2, 1f, ViewHolder.getDivider(holder));
                // Text is 40 percent of the row height, so a 60 px row gets 24 px text.
                ViewHolder.getTextView(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX,itemHeight/2.5f);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            Object o = getItem(position);
            if (o instanceof LanguageItem){
                LanguageItem item = (LanguageItem) o;
                ViewHolder.getTextView(holder).setText(item.name);
                // The selected item is drawn red; the others use the current textColor.
                ViewHolder.getTextView(holder).setTextColor(item.selected?0xFFFF0000:textColor);
            }

            // The first row has no divider above it, and every other row shows one.
            ViewHolder.getDivider(holder).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
