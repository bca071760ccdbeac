/*
 * Drives a sectioned RecyclerView grid of media files. Two source lists, normal and mode, are
 * supplied from outside and feed an AlbumFilter, and the filter's result replaces the displayed
 * sections list that all header, footer and item binding reads. applyFilter records the mode flag
 * and type code, packs them into a JSON string and runs the filter; publishResults then refills
 * sections, sorts, redraws and reports to the CountListener. updateSections and refreshSections
 * change the active source list and then re-run the filter, so their changes appear only after
 * filtering. A background thread started in the constructor keeps posting refreshProgressViews to
 * the Handler until the RecyclerView detaches.
 */
package com.activity.album.apt;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.xdrone.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.FileItem;
import unnamed.LxUtil;
import unnamed.MediaTrack;
import unnamed.ViewFactory;

/**
 * Implements Filterable so the displayed sections can be rebuilt through getFilter(), with
 * filtering done off the calling thread; the three generic arguments are the header, item and
 * footer holders defined below.
 */
public class lxHfvAdapter extends SectionedRecyclerViewAdapter<lxHfvAdapter.MyHeaderViewHolder, lxHfvAdapter.MyItemViewHolder, lxHfvAdapter.MyFooterViewHolder> implements Filterable {
    private static final String TAG = "lxHfvAdapter";
    public final static int PADDING_SMALL = 16;
    public final static int PADDING_LARGE = 32;
    public final static int MODE_FLAG_A = 1;
    public final static int MODE_FLAG_B = 2;
    private static final String KEY_FILTER_TYPE = "FilterType";
    private static final String KEY_FILTER_MODE = "FilterMode";
    /**
     * The list actually displayed; every count and bind method reads it. It is final, and only
     * publishResults clears and refills it, so anyone holding it through getAllSections sees
     * current contents. It also serves as the lock for section-level work.
     */
    private final List<MediaTrack> sections = new ArrayList<>();
    /**
     * getSectionsFor(false) returns this list and getSectionsFor(true) returns modeSections. Each
     * stays null until its setter runs, and in that case updateSections and refreshSections return
     * early.
     */
    private List<MediaTrack> normalSections = null;
    private List<MediaTrack> modeSections = null;
    private Context context = null;
    public ActionListener actionListener = null;
    private RecyclerView recyclerView = null;
    /**
     * Loop condition of the refresher thread; it starts true and turns false when the RecyclerView
     * detaches from its window.
     */
    private boolean running = true;
    /**
     * Built while the adapter is constructed, so it posts to the looper of the constructing
     * thread, and refreshProgressViews runs there.
     */
    private Handler handler = new Handler();
    private int spanCount = 1;
    private float widthRatio = 0;
    private boolean selectionMode = false;
    private int textColor = 0xff333333;
    /**
     * Decode size given to Fresco ResizeOptions in bindItem; a width of 0 skips building the
     * resized request.
     */
    private float resizeWidth=240, resizeHeight=240;
    /**
     * Bar size used by setProgress. Every MyItemViewHolder constructor overwrites these defaults
     * with values derived from its cell size, so all holders share the last computed size.
     */
    private float progressWidth = 150,progressHeight =30;
    public CountListener countListener = null;
    /**
     * Last filter settings, kept so updateSections and refreshSections can re-run the same filter;
     * -1 means no type filtering.
     */
    private int filterType = -1;
    private boolean filterMode = false;
    private AlbumFilter filter = null;
    /**
     * Static accessors let the inner holder and filter classes read and write adapter state
     * through an explicit adapter reference; the setters return the value they store.
     */
    public static float getProgressHeight(lxHfvAdapter adapter){ return adapter.progressHeight; }
    public static float setProgressHeight(lxHfvAdapter adapter, float height){ adapter.progressHeight = height; return height; }

    public static int getTextColor(lxHfvAdapter adapter){ return adapter.textColor; }
    public static List getAllSections(lxHfvAdapter adapter){ return adapter.sections; }

    public static boolean isSelectionModeOf(lxHfvAdapter adapter) {return  adapter.selectionMode;  }
    public static float getResizeWidth(lxHfvAdapter adapter){ return adapter.resizeWidth; }
    public static float getResizeHeight(lxHfvAdapter adapter){ return adapter.resizeHeight; }
    public static float widthRatioOf(lxHfvAdapter adapter){return adapter.widthRatio;}
    public static int spanCountOf(lxHfvAdapter adapter){return adapter.spanCount;}
    public static boolean isRunning(lxHfvAdapter adapter){ return adapter.running; }
    public static Handler getHandler(lxHfvAdapter adapter){ return adapter.handler; }
    public static float getProgressWidth(lxHfvAdapter adapter){return adapter.progressWidth; }
    public static float setProgressWidth(lxHfvAdapter adapter, float width){

        adapter.progressWidth = width; return width;
    }

    /**
     * Walks only the child views currently attached and reaches each item holder through the view
     * tag set in q. Header and footer views carry no such tag and are skipped. For an item whose
     * isRetained() is true, release() is called before rebind(), so each retained state causes one
     * redraw.
     */
    public void refreshProgressViews()
    {
        if(recyclerView ==null) return;
        for(int i =0; i< recyclerView.getChildCount(); i++)
        {
            View v = recyclerView.getChildAt(i);
            if(v ==null)  continue;
            if(v.getTag() instanceof MyItemViewHolder)
            {
                MyItemViewHolder o = (MyItemViewHolder)v.getTag();
                if(MyItemViewHolder.getItem(o) !=null)
                {
                    if(MyItemViewHolder.getItem(o).isRetained())
                    {
                        MyItemViewHolder.getItem(o).release();
                        o.rebind();
                    }

                }
            }

        }
    }
    /**
     * Must run on a thread that has a Looper, because the handler field is created here. It stores
     * the configuration, stops the refresher when the view detaches and starts the refresher
     * thread.
     */
    public lxHfvAdapter(final Context context, RecyclerView view, int spanCount, float widthRatio, int textColor, CountListener countListener, ActionListener listener) {
        super();
        this.context = context;
        recyclerView = view;
        this.countListener = countListener;
        // Clamped to at least 1 because the item holder divides the row width by spanCount.
        this.spanCount = Math.max(spanCount, 1);
        this.widthRatio = widthRatio;
        this.actionListener = listener;
        this.textColor = textColor;
        if (view != null) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) { }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The screen holding the list is gone, so the refresher thread ends.
                    running = false;
                }
            });
        }
        // Sleeps in 20 ms steps and posts a refresh when more than 100 ms have passed since the
        // last post. ts starts at 0, so the first tick posts at once; with exact 20 ms sleeps the
        // next post comes on the sixth tick, at 120 ms. An interrupt during sleep ends the loop.
        Thread progressRefresher = new Thread(new Runnable() {
            @Override
            public void run() {
                long ts = 0;
                while (isRunning(lxHfvAdapter.this)) {
                    long delta = 20;
                    try { Thread.sleep(delta);  } catch (Exception ex) { break; }
                    long time = System.currentTimeMillis();
                    if (time - ts > 100){
                        ts = time;
                        getHandler(lxHfvAdapter.this).post(new Runnable() { @Override public void run() {  refreshProgressViews(); }  });
                    }
                }
            }
        });
        progressRefresher.start();

    }

    /**
     * Refreshes each section of the source list chosen by the stored filterMode with the given
     * paths and drops any section left with no items. It then re-runs the stored filter so the
     * displayed list picks up the change; a null source list or a null path array does nothing.
     */
    public void updateSections(@NonNull Context context, String localPath[]) {

        List<MediaTrack> sections = getSectionsFor(filterMode);
        if (sections == null || localPath == null) return;

        synchronized (sections) {
            Iterator<MediaTrack> iterator = sections.iterator();
            // Removal goes through the iterator, because removing from the list itself during
            // iteration would throw ConcurrentModificationException.
            while (iterator.hasNext()){
                MediaTrack section = iterator.next();
                section.refresh(context, localPath);
                if(section.getItems().size() ==0)
                    iterator.remove();
            }

        }
        applyFilter(filterMode, filterType);

    }

    public void refreshSections(@NonNull Context context) {
        List<MediaTrack> sections = getSectionsFor(filterMode);
        if (sections == null) return;
        synchronized (sections) {
            for (MediaTrack section : sections) {
                // While the normal list is being reloaded, each section is given modeSections.
                // While modeSections itself is being reloaded, null is passed instead, so the list
                // is never handed to its own sections.
                List<MediaTrack> scanned = ((sections == modeSections) ? null : modeSections);
                section.reload(context, scanned);
            }
        }

        applyFilter(filterMode, filterType);

    }

    /**
     * Counts displayed items for which isDone(selectionMode) is true, the same test that gives an
     * item full opacity and a click handler in bindItem.
     */
    public int countMatching(){
        int matchingCount = 0;
        for (MediaTrack section: sections){
            for (FileItem item: section.getItems()){
                if (item.isDone( isSelectionMode())) matchingCount ++;
            }
        }
        return matchingCount;
    }
    public int getSpanCount(){return spanCount;}
    public float getItemWidthRatio(){return widthRatio;}
    /**
     * Counts only the displayed, filtered sections, not the source lists.
     */
    public int countItems(){
        int itemCount = 0;
        for (MediaTrack section: sections){
            itemCount += section.getItems().size();
        }
        return itemCount;
    }

    /**
     * Every displayed section appends to one shared list while the sections lock is held, and the
     * result is then copied into an array.
     */
    public String[] getSelectedPaths(){
        List<String> items = new ArrayList<>();
        synchronized (sections) {
            for (MediaTrack section : sections) {
                section.collectPaths(items);

            }
        }
        return items.toArray(new String[0]);
    }

    /**
     * Reads the selected flag of the displayed items only; items that the filter removed are not
     * counted.
     */
    public int countSelected(){
        int selectedCount = 0;
        for (MediaTrack section: sections) {
            for (FileItem item: section.getItems()) {
                if (item.selected) selectedCount ++;
            }
        }
        return selectedCount;
    }

    public List<String> getSelectedNames(){
        ArrayList<String> names = new ArrayList<>();
        for(MediaTrack section: sections)
            section.collectNames(names);
        return names;
    }

    public List<MediaTrack> getSectionsFor(boolean flag){
        return flag? modeSections : normalSections;

    }
    public boolean isSelectionMode() { return  selectionMode; }

    // Creates the section header view holder.
    @Override
    public MyHeaderViewHolder s(ViewGroup parent, int viewType) {
        // The header gets the parent's width as read at creation time and a fixed height of 100.
        View view =  LayoutInflater.from(context).inflate(R.layout.item_rv_header, parent, false);
        float width = parent.getWidth();
        ViewFactory.setFrameWithMargins(0, 0, width, 100, view);

        MyHeaderViewHolder viewHolder = new MyHeaderViewHolder(view);
        return viewHolder;
    }

    // Creates the section footer view holder.
    @Override
    public MyFooterViewHolder r(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_footer, parent, false);

        MyFooterViewHolder viewHolder = new MyFooterViewHolder(view);
        return viewHolder;
    }

    // Creates the item view holder.
    @Override
    public MyItemViewHolder q(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_content, parent, false);

        MyItemViewHolder viewHolder = new MyItemViewHolder(view, parent);
        // This tag is how refreshProgressViews gets from a child view back to its holder.
        view.setTag(viewHolder);
        return viewHolder;
    }

    // Binds a section header.
    @Override
    public void p(final MyHeaderViewHolder holder, int sectionIndex) {
        // sectionIndex indexes the displayed list, so it reflects the last filter result.
        final MediaTrack section = sections.get(sectionIndex);
        if (section == null) return;

        MyHeaderViewHolder.getTitleView(holder).setText(section.getSubtitle());
        MyHeaderViewHolder.getTitleView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionListener actionListener = lxHfvAdapter.this.actionListener;
                if (actionListener != null) {
                    // The click reports the section and index captured when the header was bound.
                    actionListener.onHeaderClick(lxHfvAdapter.this, holder, section, sectionIndex);
                }
            }
        });
    }

    // Binds a section footer.
    @Override
    public void o(MyFooterViewHolder holder, int sectionIndex) {
        final MediaTrack section = sections.get(sectionIndex);
        if (section == null) return;

        MyFooterViewHolder.getTitleView(holder).setText(section.getTitle());

    }

    // Binds an item within a section.
    @Override
    public void n(final MyItemViewHolder holder, final int sectionIndex, final int itemIndex) {
        final MediaTrack section = sections.get(sectionIndex);
        if (section == null) return;
        // The lookup has no bounds check; it relies on d() having reported this section's item
        // count from the same list.
        FileItem item = section.getItems().get(itemIndex);

        // The listener is handed to the holder, and bindItem attaches it to the thumbnail only
        // when the item passes isDone.
        holder.bind(section, item, sectionIndex, itemIndex, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionListener actionListener = lxHfvAdapter.this.actionListener;
                if (actionListener != null) {
                    actionListener.onItemClick(lxHfvAdapter.this, holder, section, sectionIndex, item, itemIndex);
                }
            }
        });


    }



    /**
     * Turning selection mode on clears the selected flag of every item that passes isDone in the
     * new mode, then sorts and redraws. Turning it off only redraws and keeps the flags.
     */
    public void setSelectionMode(boolean flag){
        selectionMode = flag;
        if (flag) selectAll(false) ;
        else notifyDataSetChanged();
    }

    public void setCountListener(CountListener countListener){
        this.countListener = countListener;
    }

    // Number of items in a section.
    @Override
    public int d(int section) {
        // Item count of one displayed section.
        return sections.get(section).getItems().size();
    }


    public void setTextColor(int color) {
        this.textColor = color;
        this.notifyDataSetChanged();
    }

    // Number of sections.
    @Override
    public int e() {
        return sections.size();

    }

    /**
     * Only stores the reference; nothing is displayed until applyFilter runs.
     */
    public void setNormalSections(List<MediaTrack> sections){
        normalSections = sections;
    }
    public void setModeSections(List<MediaTrack> sections){
        modeSections = sections;
    }

    /**
     * Only items that pass isDone(selectionMode) change; all others keep their flag. A sort and a
     * full redraw follow.
     */
    public void selectAll(boolean option) {

        for (MediaTrack section: sections) {
            for (FileItem item: section.getItems()) {
                if (item.isDone(selectionMode)) item.selected = option;
            }
        }
        sortSections();
        notifyDataSetChanged();

    }

    /**
     * Sorts the sections by their natural order, then each section's items, locking the list and
     * then each item list. With no type filter the displayed sections are the same objects as
     * those in the source list, so the item order there changes too.
     */
    public void sortSections(){
        synchronized (sections){
            Collections.sort(sections);
            for(MediaTrack section: sections){
                synchronized (section.getItems()) {
                    Collections.sort(section.getItems());
                }
            }
        }

    }

    /**
     * Android's Filter accepts only a CharSequence, so the mode flag and type code are packed into
     * a JSON string and unpacked again in AlbumFilter. performFiltering runs on a worker thread,
     * and publishResults runs on the thread that created the filter.
     */
    public void applyFilter(boolean res, int code){
        filterMode = res;
        filterType = code;
        try {
            org.json.JSONObject json = new JSONObject();
            json.put(KEY_FILTER_MODE, res);
            json.put(KEY_FILTER_TYPE, code);
            this.getFilter().filter(json.toString());
        } catch (Exception ex) { ex.printStackTrace(); }

    }

    // Every section has a footer.
    @Override
    public boolean i(int sectionIndex) {
        return true;
    }
    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every applyFilter call goes through one Filter
        // instance.
        if(filter ==null) filter = new AlbumFilter();
        return filter;
    }
    /**
     * Click callbacks; the indexes are positions in the displayed list as they were at bind time.
     */
    public interface ActionListener{
        void onItemClick(lxHfvAdapter adapter, MyItemViewHolder holder, MediaTrack section, int sectionIndex, FileItem item, int itemIndex);
        void onHeaderClick(lxHfvAdapter adapter, MyHeaderViewHolder holder, MediaTrack section, int sectionIndex);
    }
    /**
     * Receives the number of displayed sections after each filter pass.
     */
    public interface CountListener{
        void onCountChanged(int count);
    }

    public class MyHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        public static TextView getTitleView(MyHeaderViewHolder header){
            return  header.titleView;
        }
        public MyHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_header_title);
            // The header colour is set once, when the holder is created. p only sets text and a
            // listener, so headers created earlier keep their colour after setTextColor.
            titleView.setTextColor( getTextColor(lxHfvAdapter.this));
        }
    }

    public class MyFooterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        public static TextView getTitleView(MyFooterViewHolder header){ return   header.titleView; }

        public MyFooterViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_footer_title);
        }
    }

    /**
     * One square grid cell. Its sizes are computed once from the parent's width, and bind or
     * rebind fills it from its FileItem.
     */
    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView thumbnail;
        private TextView titleView;
        private FrameLayout mainView = null;
        private FileItem item = null;
        private ImageView selectIcon = null;
        private ImageView funIcon = null;
        private ImageView tfIcon = null;
        private MediaTrack section = null;
        private int sectionIndex = -1;
        private int itemIndex = -1 ;
        public FrameLayout percentView;
        public View percentBar;
        public TextView percentText;
        private View.OnClickListener clickListener = null;
        public static FileItem getItem(MyItemViewHolder holder){ return  holder.item; }
        public MyItemViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            mainView = itemView.findViewById(R.id.main_view);
            thumbnail = itemView.findViewById(R.id.item_fresco);
            titleView = itemView.findViewById(R.id.item_tv_title);
            selectIcon = itemView.findViewById(R.id.item_sel_image);
            funIcon = itemView.findViewById(R.id.item_fun_image);
            tfIcon = itemView.findViewById(R.id.item_tf_image);
            percentView = itemView.findViewById(R.id.item_PercentMView);
            percentBar = itemView.findViewById(R.id.item_PercentView);
            percentText = itemView.findViewById(R.id.item_PercentText);
            titleView.setVisibility(View.GONE);
            // Example: parent width 1080, widthRatio 0.01, spanCount 3 gives rtOffset 10.8 and
            // vSpan (1080 - 64.8) / 3 = 338.4. From that: select icon 67.68, margin 8.46, fun icon
            // 135.36, tf icon 84.6, and a progress box 270.72 by about 45.68.
            float rtWidth = parent.getWidth();
            float rtOffset = rtWidth * widthRatio;
            float vSpan = (rtWidth - 2 * spanCount * rtOffset) / spanCount;
            float vSpanSelectIcon = vSpan * 0.2f;
            float vSpanMargin = vSpan * 0.025f;
            float vSpanFunIcon = vSpan * 0.4f;
            float vSpanTfIcon = vSpan * 0.25f;
            float vSpanPercentWidth = vSpan * 0.8f;
            float vSpanPercentHeight = vSpan * 0.135f;
            // Subtracting 4 and 2 leaves the bar a 2 px inset on the left and right and a 1 px
            // inset above and below inside percentView, which matches the x of 2 and the base y of
            // 1 in setProgress.
            lxHfvAdapter.setProgressWidth(lxHfvAdapter.this, vSpanPercentWidth - 4);
            lxHfvAdapter.setProgressHeight(lxHfvAdapter.this, vSpanPercentHeight - 2);
            // Placement: thumbnail inset by the margin on every side, select icon top right, title
            // strip along the bottom, fun icon centred, tf icon bottom right, progress box centred
            // horizontally near the bottom.
            ViewFactory.setListFrameSize(vSpan, vSpan, itemView);
            ViewFactory.setFrameWithMargins(vSpanMargin, vSpanMargin, vSpan - 2 * vSpanMargin, vSpan - 2 * vSpanMargin, thumbnail);
            ViewFactory.setFrameWithMargins(vSpan - vSpanSelectIcon - vSpanMargin, vSpanMargin, vSpanSelectIcon, vSpanSelectIcon, selectIcon);
            ViewFactory.setFrameWithMargins(vSpanMargin, vSpan - vSpanSelectIcon - vSpanMargin, vSpan - 2 * vSpanMargin, vSpanSelectIcon, titleView);
            ViewFactory.setFrameWithMargins((vSpan - vSpanFunIcon) / 2, (vSpan - vSpanFunIcon) / 2, vSpanFunIcon, vSpanFunIcon, funIcon);
            ViewFactory.setFrameWithMargins(vSpan - vSpanTfIcon - vSpanMargin, vSpan - vSpanTfIcon - vSpanMargin, vSpanTfIcon, vSpanTfIcon, tfIcon);
            ViewFactory.setFrameWithMargins((vSpan - vSpanPercentWidth) / 2, vSpan - vSpanPercentHeight - 2* vSpanMargin, vSpanPercentWidth, vSpanPercentHeight, percentView);
            ViewFactory.setFrameWithMargins(0, 0, vSpanPercentWidth, vSpanPercentHeight, percentText);
            // Each background gets half its view's height as the corner radius; the bar uses the
            // shared progressHeight.
            LxUtil.setRoundedBackground(Color.TRANSPARENT, 1, Color.WHITE, vSpanPercentHeight / 2f, percentView);
            LxUtil.setRoundedBackground(0xff62B3D1, 0, 0, lxHfvAdapter.getProgressHeight(lxHfvAdapter.this) / 2f, percentBar);
            percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, vSpanPercentHeight * 0.6f);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vSpanPercentHeight * 0.33f);
            // Starts at 0% so a newly created holder shows an empty bar until it is bound.
            setProgress(0);


        }

        /**
         * Name, selection and image path come from the argument, but everything else reads
         * this.item, so callers must store the item in the field first, as bind and rebind do.
         */
        private void bindItem(FileItem item) {
            titleView.setText(item.name);
            selectIcon.setImageResource(item.selected ? R.mipmap.album_sel_sel : R.mipmap.album_sel_nor);
            selectIcon.setVisibility(isSelectionModeOf(lxHfvAdapter.this) ? View.VISIBLE : View.GONE);

            if (this.item.isVideo()) {
                // For videos, localState values 1 and 2 each get their own icon and any other
                // value gets the default one. Non-video items get resource 0, which leaves the
                // ImageView without an image.
                switch (this.item.localState) {
                    case 1: {
                        funIcon.setImageResource(R.mipmap.album_download_sel);
                        break;
                    }
                    case 2: {
                        funIcon.setImageResource(R.mipmap.album_play_nor);
                        break;
                    }
                    default: {
                        funIcon.setImageResource(R.mipmap.album_download_nor);
                    }
                }
            }else{
                funIcon.setImageResource(0);
            }
            funIcon.setVisibility(this.item.isSupported() ? View.VISIBLE : View.GONE);
            tfIcon.setVisibility(this.item.isMissing() ? View.VISIBLE : View.GONE);
            setProgress(this.item.progress);
            // The progress box is shown only when needsRefetch() is true; setProgress still runs
            // either way.
            percentView.setVisibility(this.item.needsRefetch() ? View.VISIBLE : View.GONE);

            Uri imageUri = Uri.parse("file://" + item.getPlayPath());

            ImageRequest ctrlRequest = null;
            // With the default 240 by 240, Fresco decodes the file downscaled toward that size. A
            // zero width leaves ctrlRequest null.
            if(getResizeWidth(lxHfvAdapter.this) !=0)
            {
                ctrlRequest = (ImageRequestBuilder
                        .newBuilderWithSource(imageUri)
                        .setResizeOptions(new ResizeOptions( (int)getResizeWidth(lxHfvAdapter.this),  (int)getResizeHeight(lxHfvAdapter.this))))

                        .build();
            }
            AbstractDraweeController ctrl =  Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setImageRequest(ctrlRequest)
                    .setOldController(thumbnail.getController())
                    .setAutoPlayAnimations(true)
                    .build();

            thumbnail.setController(ctrl);

            boolean isDone = this.item.isDone(isSelectionModeOf(lxHfvAdapter.this));

            // Items that fail isDone are dimmed to 30% and get no thumbnail click handler.
            mainView.setAlpha(isDone?1.0f:0.3f);
            thumbnail.setOnClickListener(isDone ? clickListener: null);
        }

        public void rebind(){
            bindItem(item);
        }
        public void bind(MediaTrack section, FileItem item, int sectionIndex, int itemIndex, View.OnClickListener clickListener) {
            // The item field is written while the holder's own lock is held.
            synchronized (this) {
                this.item = item;
            }
            this.section = section;
            this.sectionIndex = sectionIndex;
            this.itemIndex = itemIndex;
            this.clickListener = clickListener;
            bindItem(item);
        }


        /**
         * Example with the default 150 by 30 bar: 0.1 gives l = 15, h = 15 and y2 = 1 + 7.5 = 8.5,
         * so a 15 by 15 bar centred vertically and the text "10%". 0.5 gives a 75 by 30 bar at y 1
         * and the text "50%". 1.7 is clamped to 1.
         */
        public void setProgress(float progress){
            if (progress >1) progress = 1;
            else if (progress<0) progress = 0;
            float l = progressWidth * progress;
            float w = progressHeight;
            // Capping the height at the length makes a bar near 0% shrink to a square of side l
            // rather than a thin, tall sliver.
            float h = Math.min(l, w);
            float y2 = 1 + (progressHeight - h) / 2f;

            ViewFactory.setFrameWithMargins(2, y2, progressWidth * progress, h, percentBar);
            // Locale.ENGLISH keeps the digits and percent sign the same whatever the device
            // locale.
            percentText.setText(String.format(Locale.ENGLISH, "%.0f%%", progress * 100));
        }


    }
    /**
     * Rebuilds the displayed sections from one source list according to the JSON that applyFilter
     * packed.
     */
    public class AlbumFilter extends Filter {

        private AlbumFilter() {}

        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            boolean flag = false;
            int code = - 1;
            try {
                org.json.JSONObject json = new JSONObject(constraint.toString());
                // A missing or null key falls back to -1 or false, and an unparsable constraint
                // keeps both defaults, which selects normalSections with no type filter.
                code = (json.has(KEY_FILTER_TYPE) && !json.isNull(KEY_FILTER_TYPE))? json.getInt(KEY_FILTER_TYPE): -1;
                flag = (json.has(KEY_FILTER_MODE) && !json.isNull(KEY_FILTER_MODE))? json.getBoolean(KEY_FILTER_MODE): false;
            }catch(Exception ignored){}

            List<MediaTrack> fromList = getSectionsFor (flag);
            long time1 = System.currentTimeMillis();



            FilterResults results = new FilterResults();
            List<MediaTrack> filtered = new ArrayList<>();

            try{
                // An empty constraint or code -1 passes the source list itself through, not a
                // copy. Otherwise each section becomes a new MediaTrack with the same subtitle and
                // title that holds the same FileItem objects, so a selection made in the display
                // also marks the source item. Code 0 keeps items whose getCacheType() is 1, code 1
                // keeps items whose getTypeCode() is 1, and any other code keeps all items;
                // sections left empty are dropped.
                if (TextUtils.isEmpty(constraint) || ( code == -1)) {
                    filtered = fromList;
                }else if(fromList !=null) {
                    // Locks the source list and then each item list, the same objects that
                    // updateSections, refreshSections and sortSections lock, so a rebuild cannot
                    // interleave with their changes.
                    synchronized (fromList) {
                    for (MediaTrack section: fromList) {
                        MediaTrack item = new MediaTrack(section.getSubtitle(), section.getTitle());
                        synchronized (section.getItems()) {
                            for (FileItem sectionItem : section.getItems()) {
                                if (((code == 0) && (sectionItem.getCacheType() != 1)) ||
                                        ((code == 1 ) && (sectionItem.getTypeCode() != 1))) continue;
                                item.getItems().add(sectionItem);
                            }
                        }
                        if (item.getItems().size() > 0) filtered.add(item);
                    }
                    }

                }
            }catch (Exception ex){ ex.printStackTrace(); }

            results.values = filtered;
            results.count = filtered.size();
            long time2 = System.currentTimeMillis();


            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills the displayed list while its lock is held; a null or empty result
            // leaves it empty. Sorting comes before notifyDataSetChanged so the redraw sees the
            // final order.
            synchronized (getAllSections(lxHfvAdapter.this)) {
                getAllSections(lxHfvAdapter.this).clear();

                if (results != null && results.count > 0) {
                    getAllSections(lxHfvAdapter.this).addAll((List<MediaTrack>)results.values);
                }
                sortSections();
            }

            notifyDataSetChanged();



            int code= - 1;
            boolean flag = false;
            try {
                org.json.JSONObject json = new JSONObject(constraint.toString());
                code = (json.has(KEY_FILTER_TYPE) && !json.isNull(KEY_FILTER_TYPE))? json.getInt(KEY_FILTER_TYPE): -1;
                flag = (json.has(KEY_FILTER_MODE) && !json.isNull(KEY_FILTER_MODE))? json.getBoolean(KEY_FILTER_MODE): false;
            }catch(Exception ignored){}

            List<MediaTrack> fromList = getSectionsFor (flag);

            // The count reported is the number of displayed sections, not the number of items.
            if(countListener !=null)
                countListener.onCountChanged( getAllSections(lxHfvAdapter.this).size());

        }
    }
}
