/*
 * Two-column category filter. refurbishData loads the merchant's categories on a worker thread and
 * posts them to mHandler, which builds both adapters on the UI thread. The left list holds "全部"
 * then the top-level categories; tapping one refills the right list with its children. Picks go to
 * OnSelectListener, "全部" as a new ChildrenEntity and a child as its name and its entity. Until a
 * load succeeds, both lists stay without adapters.
 */
package com.prilalor.business.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilalor.business.R;
import com.prilalor.business.bean.CategoryEntity;
import com.prilalor.business.bean.ChildrenEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.widget.adapter.TextAdapter;
import com.prilalor.lib.bean.JsonResultEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Category filter: the merchant's categories on the left ("全部" first), the chosen one's child
 * categories on the right. "全部" is reported as a child entity named "全部".
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {
    /**
     * The only message type mHandler acts on; others are dropped.
     */
    private static final int msgType_Category = 0;

    private Context context;
    private ListView regionListView;// 大类
    private ListView plateListView;// 小类

    private List<String> groups = new ArrayList<>();
    /**
     * Replaced on each successful load; left row i (i ≥ 1) is element i-1 here.
     */
    private List<CategoryEntity> categoryEntities = new ArrayList<>();
    /**
     * The child adapter's backing lists: names and entities stay index-aligned.
     */
    private LinkedList<String> childrenItem = new LinkedList<>();
    private List<ChildrenEntity> childrenEntities = new ArrayList<>();

    private TextAdapter plateListViewAdapter;

    private OnSelectListener mOnSelectListener;

    public interface OnSelectListener {
        void getValue(String showText);

        void getValue(ChildrenEntity childrenEntity);
    }

    /**
     * Created on the thread that builds this view, so the lists are filled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != msgType_Category) {
                return;
            }
            @SuppressWarnings("unchecked")
            JsonResultEntity<List<CategoryEntity>> jsonResultEntity = (JsonResultEntity<List<CategoryEntity>>) msg.obj;
            // Any other code, a null result or null data leaves the current lists and adapters as
            // they are.
            if (jsonResultEntity == null || !"000000".equals(jsonResultEntity.getCode())
                    || jsonResultEntity.getData() == null) {
                return;
            }
            categoryEntities = jsonResultEntity.getData();
            // Rebuilt from scratch on each load, so repeated refurbishData calls do not stack
            // duplicate rows.
            groups.clear();
            groups.add("全部");
            for (CategoryEntity categoryEntity : categoryEntities) {
                groups.add(categoryEntity.getCategoryName());
            }
            TextAdapter earaListViewAdapter = new TextAdapter(context, groups, R.drawable.choose_item_selected,
                    R.drawable.choose_eara_item_selector);
            earaListViewAdapter.setTextSize(12);
            // Row 0, "全部", starts highlighted, while the right list shows whatever childrenItem
            // holds.
            earaListViewAdapter.setSelectedPositionNoNotify(0);
            regionListView.setAdapter(earaListViewAdapter);
            earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Both lists are cleared together, so names and entities keep matching
                    // indexes.
                    childrenItem.clear();
                    childrenEntities.clear();
                    if (position == 0) {
                        // The entity carries only the name "全部"; its id and icon path stay null,
                        // so listeners must not rely on them.
                        ChildrenEntity childrenEntity = new ChildrenEntity();
                        childrenEntity.setCategoryName("全部");
                        if (mOnSelectListener != null) {
                            mOnSelectListener.getValue(childrenEntity);
                        }
                    } else if (categoryEntities.get(position - 1).getChildList() != null) {
                        // position-1 skips the "全部" row; a category whose child list is null
                        // leaves the right side empty.
                        for (ChildrenEntity childrenEntity : categoryEntities.get(position - 1).getChildList()) {
                            childrenItem.add(childrenEntity.getCategoryName());
                            childrenEntities.add(childrenEntity);
                        }
                    }
                    // plateListViewAdapter is assigned further down in this same handler run,
                    // before any tap can reach this listener.
                    plateListViewAdapter.setSelectedPosition(-1);
                }
            });

            // Built on the same childrenItem object that the left listener refills, so the right
            // list follows each left tap.
            plateListViewAdapter = new TextAdapter(context, childrenItem, R.drawable.choose_item_right,
                    R.drawable.choose_plate_item_selector);
            plateListViewAdapter.setTextSize(12);
            plateListView.setAdapter(plateListViewAdapter);
            plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if (mOnSelectListener != null) {
                        // Both overloads fire for one tap, the name first, then the entity at the
                        // same index.
                        mOnSelectListener.getValue(childrenItem.get(position));
                        mOnSelectListener.getValue(childrenEntities.get(position));
                    }
                }
            });
        }
    };

    public ViewMiddle(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
        regionListView = (ListView) findViewById(R.id.listView);
        plateListView = (ListView) findViewById(R.id.listView2);
        setBackgroundResource(R.color.c_ffffff);
    }

    /**
     * Loads the merchant's categories on a worker thread; the lists are filled when they arrive.
     */
    public void refurbishData() {
        // Each call starts its own thread, and each result replaces the lists completely, so the
        // last message handled decides what is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = msgType_Category;
                // The server call runs here, off the UI thread, and its result reaches mHandler as
                // msg.obj.
                msg.obj = ServerHelper.getInstance().getMerchantCategoryList();
                // mHandler belongs to the thread that built this view, so handleMessage runs there
                // and not on this worker.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
