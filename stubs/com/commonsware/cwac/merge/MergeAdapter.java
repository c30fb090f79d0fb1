// Stand-in for CWAC MergeAdapter com.commonsware.cwac.merge.MergeAdapter (not served by Maven): one list adapter made of pieces (adapters and single views) in order.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<Object> pieces = new ArrayList<>();
    private final List<Boolean> viewEnabled = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        viewEnabled.add(Boolean.FALSE);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        pieces.add(view);
        viewEnabled.add(enabled);
        notifyDataSetChanged();
    }

    private static int sizeOf(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    /** Index of the piece holding position, and the position inside it. */
    private int[] locate(int position) {
        int offset = position;
        for (int i = 0; i < pieces.size(); i++) {
            int size = sizeOf(pieces.get(i));
            if (offset < size) {
                return new int[]{i, offset};
            }
            offset -= size;
        }
        // A position past the end throws here. The library's MergeAdapter instead falls through,
        // giving null from getItem and getView, -1 from getItemId and getItemViewType, and false
        // from isEnabled.
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += sizeOf(piece);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(at[1]) : piece;
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(at[1]) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter
                ? ((ListAdapter) piece).getView(at[1], convertView, parent)
                : (View) piece;
    }

    /** Every adapter's types, one after the other, plus one type for single views. */
    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int base = 1;
        for (int i = 0; i < at[0]; i++) {
            Object piece = pieces.get(i);
            if (piece instanceof ListAdapter) {
                base += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        Object piece = pieces.get(at[0]);
        if (!(piece instanceof ListAdapter)) {
            // A single view gets IGNORE_ITEM_VIEW_TYPE here, so ListView never recycles it. The
            // library wraps added views in an adapter of its own, which gives each view its own
            // type.
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int type = ((ListAdapter) piece).getItemViewType(at[1]);
        return type < 0 ? type : base + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter
                ? ((ListAdapter) piece).isEnabled(at[1])
                : viewEnabled.get(at[0]);
    }
}
