package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the sectioned RecyclerView adapter library (not served by any registry): a list of
 * sections, each a header, its items and an optional footer. Subclasses give the sections through
 * the abstract methods, named as the app's adapter overrides them:
 * s/r/q create header/footer/item holders, p/o/n bind them, e counts sections, d counts a
 * section's items, i tells whether a section has a footer.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    protected abstract H s(ViewGroup parent, int viewType);

    protected abstract F r(ViewGroup parent, int viewType);

    protected abstract VH q(ViewGroup parent, int viewType);

    protected abstract void p(H holder, int section);

    protected abstract void o(F holder, int section);

    protected abstract void n(VH holder, int section, int position);

    protected abstract int d(int section);

    protected abstract int e();

    protected abstract boolean i(int section);

    /** {section, index}: index -1 for the header, d(section) for the footer. */
    private int[] locate(int position) {
        for (int section = 0, count = e(); section < count; section++) {
            int size = 1 + d(section) + (i(section) ? 1 : 0);
            if (position < size) return new int[]{section, position - 1};
            position -= size;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for (int section = 0, count = e(); section < count; section++) {
            total += 1 + d(section) + (i(section) ? 1 : 0);
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) return TYPE_SECTION_HEADER;
        return at[1] < d(at[0]) ? TYPE_ITEM : TYPE_SECTION_FOOTER;
    }

    public boolean isSectionHeaderPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return s(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return r(parent, viewType);
        return q(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) p((H) holder, at[0]);
        else if (at[1] < d(at[0])) n((VH) holder, at[0], at[1]);
        else o((F) holder, at[0]);
    }
}
