/*
 * Two-column month filter. The left list holds "全部" and the last YEAR_COUNT years, newest first;
 * the right list holds the months of the chosen year. It starts with the current year and month
 * highlighted, and every pick goes to the OnSelectListener as one string. The right adapter shares
 * childrenItem, so fillMonths refills that list in place when a year is chosen.
 */
package com.prilalor.business.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilalor.business.R;
import com.prilalor.business.ui.widget.adapter.TextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Month filter: years on the left ("全部" first), their months on the right. A month is reported
 * as "yyyy年,MM月", the "全部" row as "全部".
 */
public class ViewLeft extends LinearLayout implements ViewBaseAction {
    /**
     * With 3 and current year Y, groups is "全部", "Y年", "Y-1年", "Y-2年" (years as numbers), at rows
     * 0 to 3.
     */
    private static final int YEAR_COUNT = 3;

    private ListView regionListView;// 年
    private ListView plateListView;// 月

    private List<String> groups = new ArrayList<>();
    /**
     * The month adapter's backing list, refilled in place when another year is chosen.
     */
    private LinkedList<String> childrenItem = new LinkedList<>();

    private int currentYear;
    private int currentMonth;
    /**
     * Starts at 1 to match the preselected current-year row, so a month tapped before any year tap
     * is reported with the current year.
     */
    private int yearPosition = 1;

    private OnSelectListener mOnSelectListener;

    public interface OnSelectListener {
        void getValue(String showText);
    }

    public ViewLeft(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
        regionListView = (ListView) findViewById(R.id.listView);
        plateListView = (ListView) findViewById(R.id.listView2);
        setBackgroundResource(R.color.c_ffffff);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        groups.add("全部");
        for (int i = 0; i < YEAR_COUNT; i++) {
            groups.add((currentYear - i) + "年");
        }
        // 默认选中本年本月
        fillMonths(1);

        TextAdapter earaListViewAdapter = new TextAdapter(context, groups, R.drawable.choose_item_selected,
                R.drawable.choose_eara_item_selector);
        earaListViewAdapter.setTextSize(12);
        // Row 1, not 0, because row 0 is "全部" and the current year comes next.
        earaListViewAdapter.setSelectedPositionNoNotify(1);
        regionListView.setAdapter(earaListViewAdapter);

        final TextAdapter plateListViewAdapter = new TextAdapter(context, childrenItem, R.drawable.choose_item_right,
                R.drawable.choose_plate_item_selector);
        plateListViewAdapter.setTextSize(12);
        // Month n sits at index n-1, for example currentMonth 5 highlights "05月" at index 4.
        plateListViewAdapter.setSelectedPositionNoNotify(currentMonth - 1);
        plateListView.setAdapter(plateListViewAdapter);

        earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // "全部" is reported at once with no month, since fillMonths leaves the month list
                // empty for it.
                if (position == 0) {
                    if (mOnSelectListener != null) {
                        mOnSelectListener.getValue(groups.get(0));
                    }
                }
                // Stored so that later month taps are paired with this year row.
                yearPosition = position;
                fillMonths(position);
                // Clears the month highlight, because the old index would point at a month of
                // another year.
                plateListViewAdapter.setSelectedPosition(-1);
            }
        });
        plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (mOnSelectListener != null) {
                    // For example, year row 2 and month row 2 report the text of row 2 in groups,
                    // a comma, then "03月".
                    mOnSelectListener.getValue(groups.get(yearPosition) + "," + childrenItem.get(position));
                }
            }
        });
    }

    /**
     * Lists the months of the year at this group position, up to the current month for this year;
     * "全部" has none.
     */
    private void fillMonths(int position) {
        childrenItem.clear();
        if (position == 0) {
            return;
        }
        // Inverts the group layout: row 1 is the current year, row 2 the year before, and so on.
        int year = currentYear - position + 1;
        // The current year stops at the current month; earlier years list all twelve.
        int last = year == currentYear ? currentMonth : 12;
        for (int month = 1; month <= last; month++) {
            // "%02d" pads to two digits, so month 3 becomes "03月", which is the form reported to
            // the listener.
            childrenItem.add(String.format(Locale.CHINA, "%02d月", month));
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * Opening and closing change nothing; the selection stays as the user left it.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
