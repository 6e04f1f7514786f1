/*
 * Builds a two-column picker in which the left list shows group labels and the right list shows
 * the employee names of the chosen group. refurbishData fetches grouped staff data on a worker
 * thread and posts it to mHandler, which rebuilds the group labels, the per-group name lists and
 * entity lists, creates both adapters and wires their click listeners. A tap on a name sends that
 * name and its EmployeeInfoEntity to the OnSelectListener. tEaraPosition and tBlockPosition hold
 * the chosen group and name, so a rebuild or updateShowText restores the same selection. Both
 * adapters exist only after the first successful fetch, so updateShowText and setDefaultSelect
 * only have a visible effect after that.
 */
package com.prilalor.business.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilalor.business.R;
import com.prilalor.business.bean.EmployeeInfoEntity;
import com.prilalor.business.bean.StaffConditionEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.widget.adapter.TextAdapter;
import com.prilalor.lib.bean.JsonResultEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewRight extends LinearLayout implements ViewBaseAction {
    private Context context;
    private ListView regionListView;// 区域
    private ListView plateListView;// 板块

    /**
     * Left-list labels; index i here lines up with key i in children and map.
     */
    private ArrayList<String> groups = new ArrayList<>();
    /**
     * The one list instance backing the right adapter; it is always cleared and refilled in place,
     * so the adapter sees new content after notifyDataSetChanged without being rebuilt.
     */
    private LinkedList<String> childrenItem = new LinkedList<>();
    /**
     * Names per group index; index 0 ("全部") always maps to an empty list.
     */
    private SparseArray<LinkedList<String>> children = new SparseArray<>();// child

    /**
     * Entities parallel to childrenItem, so right-list position p names the employee at index p
     * here; map has no key 0, so choosing group 0 sets this to null while the right list is empty.
     */
    private List<EmployeeInfoEntity> employeeInfoEntities = new ArrayList<>();
    /**
     * Group index (1 to 6) to that group's entities; keys are overwritten on each rebuild rather
     * than cleared.
     */
    private Map<Integer, List<EmployeeInfoEntity>> map = new HashMap<>();

    private TextAdapter earaListViewAdapter;
    private TextAdapter plateListViewAdapter;

    /**
     * Remembered indices of the chosen group and name, used to preselect rows and scroll after a
     * rebuild or updateShowText.
     */
    private int tEaraPosition = 0;
    private int tBlockPosition = 0;

    /**
     * Text of the last chosen name, read by getShowText; it keeps its old value when the
     * remembered name index is out of range.
     */
    private String showString = "不限";

    /**
     * getValue(String) receives the display name and getValue(EmployeeInfoEntity) the full record;
     * a right-list tap calls both in that order.
     */
    public interface OnSelectListener {
        void getValue(String showString);

        void getValue(EmployeeInfoEntity employeeInfoEntity);
    }

    ;

    private OnSelectListener mOnSelectListener;

    private static final int msgType_StaffByAleph = 0;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, so this
     * rebuild runs there and not on the fetch thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgType_StaffByAleph:
                    @SuppressWarnings("unchecked")
                    JsonResultEntity<StaffConditionEntity> jsonResultEntity = (JsonResultEntity<StaffConditionEntity>) msg.obj;
                    // Nothing changes unless a result arrived, its code equals the literal checked
                    // here, and it carries data.
                    if (jsonResultEntity != null && "000000".equals(jsonResultEntity.getCode())) {
                        StaffConditionEntity entity = jsonResultEntity.getData();
                        if (entity != null) {
                            // Clearing first keeps a repeated refresh from appending a second set
                            // of labels and names.
                            if (groups != null && groups.size() > 0) {
                                groups.clear();
                            }
                            if (children != null && children.size() > 0) {
                                children.clear();
                            }
                            // Index 0 is the "全部" entry, which has no employees of its own.
                            groups.add("全部");
                            LinkedList<String> item = new LinkedList<>();
                            children.put(0, item);
                            // 按首字母分组添加员工
                            groups.add("A-D");
                            LinkedList<String> childrenItemA_D = new LinkedList<>();
                            List<EmployeeInfoEntity> childrenEntities1 = new ArrayList<>();
                            // Each of the six ranges follows the same pattern: names and entities
                            // are added in the same order, so children.get(g) and map.get(g) stay
                            // index-aligned, and a null or empty source list yields an empty
                            // group.
                            List<EmployeeInfoEntity> employeeInfoEntityList = entity.getA_DList();
                            if (entity.getA_DList() != null && entity.getA_DList().size() > 0) {
                                for (EmployeeInfoEntity employeeInfoEntity : employeeInfoEntityList) {
                                    childrenItemA_D.add(employeeInfoEntity.getName());
                                    childrenEntities1.add(employeeInfoEntity);
                                }
                            }
                            children.put(1, childrenItemA_D);
                            map.put(1, childrenEntities1);


                            groups.add("E-H");
                            LinkedList<String> childrenItemE_H = new LinkedList<>();
                            List<EmployeeInfoEntity> childrenEntities2 = new ArrayList<>();
                            List<EmployeeInfoEntity> employeeInfoEntityList2 = entity.getE_HList();
                            if (entity.getE_HList() != null && entity.getE_HList().size() > 0) {
                                for (EmployeeInfoEntity employeeInfoEntity : employeeInfoEntityList2) {
                                    childrenItemE_H.add(employeeInfoEntity.getName());
                                    childrenEntities2.add(employeeInfoEntity);
                                }
                            }
                            children.put(2, childrenItemE_H);
                            map.put(2, childrenEntities2);


                            groups.add("I-M");
                            LinkedList<String> childrenItemI_M = new LinkedList<>();
                            List<EmployeeInfoEntity> childrenEntities3 = new ArrayList<>();
                            List<EmployeeInfoEntity> employeeInfoEntityList3 = entity.getI_MList();
                            if (entity.getI_MList() != null && entity.getI_MList().size() > 0) {
                                for (EmployeeInfoEntity employeeInfoEntity : employeeInfoEntityList3) {
                                    childrenItemI_M.add(employeeInfoEntity.getName());
                                    childrenEntities3.add(employeeInfoEntity);
                                }
                            }
                            children.put(3, childrenItemI_M);
                            map.put(3, childrenEntities3);

                            groups.add("N-R");
                            LinkedList<String> childrenItemN_R = new LinkedList<>();
                            List<EmployeeInfoEntity> childrenEntities4 = new ArrayList<>();
                            List<EmployeeInfoEntity> employeeInfoEntityList4 = entity.getN_RList();
                            if (entity.getN_RList() != null && entity.getN_RList().size() > 0) {
                                for (EmployeeInfoEntity employeeInfoEntity : employeeInfoEntityList4) {
                                    childrenItemN_R.add(employeeInfoEntity.getName());
                                    childrenEntities4.add(employeeInfoEntity);
                                }
                            }
                            children.put(4, childrenItemN_R);
                            map.put(4, childrenEntities4);
                            groups.add("S-V");
                            LinkedList<String> childrenItemS_V = new LinkedList<>();
                            List<EmployeeInfoEntity> childrenEntities5 = new ArrayList<>();
                            List<EmployeeInfoEntity> employeeInfoEntityList5 = entity.getS_VList();
                            if (entity.getS_VList() != null && entity.getS_VList().size() > 0) {
                                for (EmployeeInfoEntity employeeInfoEntity : employeeInfoEntityList5) {
                                    childrenItemS_V.add(employeeInfoEntity.getName());
                                    childrenEntities5.add(employeeInfoEntity);
                                }
                            }
                            children.put(5, childrenItemS_V);
                            map.put(5, childrenEntities5);
                            groups.add("W-Z");
                            LinkedList<String> childrenItemW_Z = new LinkedList<>();
                            List<EmployeeInfoEntity> childrenEntities6 = new ArrayList<>();
                            List<EmployeeInfoEntity> employeeInfoEntityList6 = entity.getW_ZList();
                            if (entity.getW_ZList() != null && entity.getW_ZList().size() > 0) {
                                for (EmployeeInfoEntity employeeInfoEntity : employeeInfoEntityList6) {
                                    childrenItemW_Z.add(employeeInfoEntity.getName());
                                    childrenEntities6.add(employeeInfoEntity);
                                }
                            }
                            children.put(6, childrenItemW_Z);
                            map.put(6, childrenEntities6);
                            // Both adapters and their listeners are recreated on every successful
                            // fetch, replacing the previous ones.
                            earaListViewAdapter = new TextAdapter(context, groups, R.drawable.choose_item_selected,
                                    R.drawable.choose_eara_item_selector);
                            earaListViewAdapter.setTextSize(12);
                            // The adapter was just created, so the remembered index is set without
                            // a change notification before it is attached.
                            earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
                            regionListView.setAdapter(earaListViewAdapter);
                            earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // children holds seven entries, one per label, so this only
                                    // skips positions beyond them.
                                    if (position < children.size()) {
                                        // Choosing "全部" reports a placeholder entity with that
                                        // name through the entity overload only; the right list
                                        // then becomes empty.
                                        if (groups.get(position).trim().equals("全部")) {
                                            EmployeeInfoEntity employeeInfoEntity = new EmployeeInfoEntity();
                                            employeeInfoEntity.setName("全部");
                                            if (mOnSelectListener != null) {
                                                mOnSelectListener.getValue(employeeInfoEntity);
                                            }
                                        }
                                        // Refilling in place keeps plateListViewAdapter bound to
                                        // childrenItem; for position 2 the right list becomes the
                                        // E-H names.
                                        childrenItem.clear();
                                        childrenItem.addAll(children.get(position));
                                        employeeInfoEntities = map.get(position);
                                        plateListViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                            // The right list starts from the remembered group; with tEaraPosition
                            // 3 it shows the I-M names.
                            childrenItem.clear();
                            if (tEaraPosition < children.size()) {
                                childrenItem.addAll(children.get(tEaraPosition));
                                employeeInfoEntities = map.get(tEaraPosition);
                            }
                            plateListViewAdapter = new TextAdapter(context, childrenItem, R.drawable.choose_item_right,
                                    R.drawable.choose_plate_item_selector);
                            plateListViewAdapter.setTextSize(12);
                            plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
                            plateListView.setAdapter(plateListViewAdapter);
                            plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // Name and entity are taken at the same index, which relies on
                                    // childrenItem and employeeInfoEntities being filled together.
                                    showString = childrenItem.get(position);
                                    EmployeeInfoEntity employeeInfoEntity = employeeInfoEntities.get(position);
                                    if (mOnSelectListener != null) {
                                        mOnSelectListener.getValue(showString);
                                        mOnSelectListener.getValue(employeeInfoEntity);
                                    }
                                }
                            });

                            // Restores the display text from the remembered name index when it
                            // still falls inside the list.
                            if (tBlockPosition < childrenItem.size()) {
                                showString = childrenItem.get(tBlockPosition);
                            }
                            // The literal "不限" is removed from the display text, leaving an empty
                            // string if the text was only that literal.
                            if (showString.contains("不限")) {
                                showString = showString.replace("不限", "");
                            }

                            setDefaultSelect();
                        }
                    }
                    break;
            }
        }
    };

    public ViewRight(Context context) {
        super(context);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Restores a selection from labels: area must equal a group label exactly, and plate is
     * compared after trimming it and removing "不限" from each name. For area "N-R" the group index
     * becomes 4 and the right list is refilled before plate is searched. If no group matches,
     * plate is searched in the current right list.
     */
    public void updateShowText(String area, String plate) {
        // A null argument leaves the selection and lists unchanged.
        if (area == null || plate == null) {
            return;
        }

        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).equals(area)) {
                earaListViewAdapter.setSelectedPosition(i);
                childrenItem.clear();
                if (i < children.size()) {
                    childrenItem.addAll(children.get(i));
                    employeeInfoEntities = map.get(i);
                }
                tEaraPosition = i;
                break;
            }
        }

        // Only the first matching name is selected; with no match tBlockPosition keeps its old
        // value.
        for (int i = 0; i < childrenItem.size(); i++) {
            if (childrenItem.get(i).replace("不限", "").equals(plate.trim())) {
                plateListViewAdapter.setSelectedPosition(i);
                tBlockPosition = i;
                break;
            }
        }

        // Scrolls both lists to the stored indices.
        setDefaultSelect();
    }

    /**
     * Inflates the two-list layout into this view and keeps both lists; they stay empty until
     * mHandler gets data.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_region, this, true);

        regionListView = (ListView) findViewById(R.id.listView);
        plateListView = (ListView) findViewById(R.id.listView2);
        setBackgroundResource(R.color.c_ffffff);
    }

    /**
     * The network call runs on a new thread each time, and its result is handed to mHandler,
     * because views may only be changed on the handler's thread.
     */
    public void refurbishData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonResultEntity<StaffConditionEntity> jsonResultEntity = ServerHelper.getInstance().getStaffByAleph();
                Message msg = Message.obtain();
                msg.what = msgType_StaffByAleph;
                msg.obj = jsonResultEntity;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Scrolls each list so the remembered row is visible; it does not change the highlighted row.
     */
    public void setDefaultSelect() {
        regionListView.setSelection(tEaraPosition);
        plateListView.setSelection(tBlockPosition);

    }

    public String getShowText() {
        return showString;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * show and hide do nothing in this view.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
