/*
 * Shows a list of strings as fixed-height rows and tracks one selected index, drawing that row
 * with selectedDrawable and every other row with normalDrawable. getView builds or reuses a
 * TextView, stores the row's position in its tag, and attaches one shared click listener. That
 * listener reads the tag back, stores it as the selection, redraws the list and then tells the
 * outside listener. selectedPosition is the one piece of state that the click path and the drawing
 * path share.
 */
package com.prilalor.business.ui.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.lib.utils.Utils;

import java.util.List;

/**
 * One line of text per item. The selected item gets the selected background, the others the
 * normal one; a click selects the item and reports it.
 */
public class TextAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private int selectedDrawable;
    private int normalDrawable;
    /**
     * -1 matches no row, so until a selection is made every row draws normalDrawable.
     */
    private int selectedPosition = -1;
    /**
     * 0 means the TextView keeps its own size, because getView applies this value only when it is
     * positive.
     */
    private float textSize;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public TextAdapter(Context context, List<String> list, int selectedDrawable, int normalDrawable) {
        this.context = context;
        this.list = list;
        this.selectedDrawable = selectedDrawable;
        this.normalDrawable = normalDrawable;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Stores the selection without calling notifyDataSetChanged, so rows already on screen keep
     * their old backgrounds until the list redraws for another reason.
     */
    public void setSelectedPositionNoNotify(int position) {
        selectedPosition = position;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Any view recycled here was created by this method, so its layout, padding and color are
        // already set and only the per-row fields below are refreshed.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            // Rows are 44dp high with 15dp of horizontal padding, converted to pixels by
            // Utils.dip2px.
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(44)));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(Utils.dip2px(15), 0, Utils.dip2px(15), 0);
            textView.setTextColor(context.getResources().getColor(R.color.c_747474));
        }
        textView.setText(list.get(position));
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }
        textView.setBackgroundResource(position == selectedPosition ? selectedDrawable : normalDrawable);
        // The position goes into the tag because the single shared listener has no other way to
        // know which row was clicked.
        textView.setTag(position);
        textView.setOnClickListener(mOnClickListener);
        return textView;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setSelectedPosition runs first, so the redraw is already requested and the listener
            // receives the new index. Example: tapping row 3 sets selectedPosition to 3, repaints
            // the list, then calls onItemClick(v, 3).
            setSelectedPosition((Integer) v.getTag());
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, selectedPosition);
            }
        }
    };
}
