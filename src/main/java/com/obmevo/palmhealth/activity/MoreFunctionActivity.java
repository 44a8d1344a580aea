/*
 * Lets the user pick which shortcut functions to keep, from a fixed two-level list of groups and
 * labels. initData reads the stored Function rows and marks each label whose name matches.
 * isCheckss then holds that state and is shared by the adapter, onChildClick and onClick. Tapping
 * a child flips its mark and redraws the list. The OK action accepts 1 to 4 marks, replaces every
 * stored row with the marked labels and returns RESULT_OK.
 */
package com.obmevo.palmhealth.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Function;

import java.util.List;

public class MoreFunctionActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
    private static final String[] GROUPS = {"家庭健康", "健康工具", "我的医生"};
    /**
     * Row i of CHILDS holds the labels for GROUPS[i], so the two arrays must stay the same length
     * and in the same order.
     */
    private static final String[][] CHILDS = {{"我的健康档案"}, Function.HEALTH_TOOL_FUNCTION, {"医生一号"}};
    private ExpandableListView elvList;

    private Adapter adapter;
    /**
     * Check marks with the same shape as CHILDS: isCheckss[i][j] is true when label CHILDS[i][j]
     * is selected.
     */
    private boolean[][] isCheckss;

    @Override
    protected int getLayout() {
        return R.layout.activity_more_function;
    }

    @Override
    protected void initView() {
        super.initView();
        elvList = (ExpandableListView) findViewById(R.id.more_function_list);
        View v = inflate(R.layout.more_function_footer);
        elvList.addFooterView(v);
        elvList.setOnChildClickListener(this);
    }

    @Override
    protected void initData() {
        // Every stored row is compared with every label. A stored name that matches no label is
        // ignored, and duplicate rows just set the same mark again.
        List<Function> functions = DatabaseUtil.query(getUserDatabase(), Function.class, null, null, null);
        isCheckss = new boolean[CHILDS.length][];
        for (int i = 0; i < isCheckss.length; i++) {
            isCheckss[i] = new boolean[CHILDS[i].length];
            for (int j = 0; j < isCheckss[i].length; j++) {
                for (int k = 0; k < functions.size(); k++) {
                    if (functions.get(k).name.equals(CHILDS[i][j]))
                        isCheckss[i][j] = true;
                }
            }
        }
        adapter = new Adapter();
        elvList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_function_ok:
                int count = 0;
                for (int i = 0; i < isCheckss.length; i++) {
                    for (int j = 0; j < isCheckss[i].length; j++) {
                        if (isCheckss[i][j])
                            count++;
                    }
                }
                // Marks are counted across all groups. For example, 5 marks shows the maximum
                // message and saves nothing.
                if (count == 0) {
                    Toast.makeText(this, "请至少选择1个功能", Toast.LENGTH_SHORT).show();
                } else if (count > 4) {
                    Toast.makeText(this, "最多选择4个功能", Toast.LENGTH_SHORT).show();
                } else {
                    // Existing rows are deleted before the selection is inserted, so the table
                    // ends up holding exactly the marked labels in group and child order.
                    DatabaseUtil.delete(getUserDatabase(), Function.class, null, null);
                    for (int i = 0; i < isCheckss.length; i++) {
                        for (int j = 0; j < isCheckss[i].length; j++) {
                            if (isCheckss[i][j]) {
                                Function function = new Function(CHILDS[i][j]);
                                DatabaseUtil.insert(getUserDatabase(), function);
                            }
                        }
                    }
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        isCheckss[groupPosition][childPosition] = !isCheckss[groupPosition][childPosition];
        adapter.notifyDataSetChanged();
        // Returning true marks the click as handled by this listener.
        return true;
    }

    private class Adapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return GROUPS.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return CHILDS[groupPosition].length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return GROUPS[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return CHILDS[groupPosition][childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are all 0 and not stable. Rows are identified only by their positions in GROUPS
            // and CHILDS.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflate(R.layout.more_function_group);
            }

            TextView tvTitle = (TextView) convertView.findViewById(R.id.more_function_group_title);
            View vDivider = convertView.findViewById(R.id.more_function_group_divider);
            // The header shows marked and total counts joined by a backslash. For example, a
            // checked 我的健康档案 gives 家庭健康（1\1）.
            int count = 0;
            int length = isCheckss[groupPosition].length;
            for (int i = 0; i < length; i++) {
                if (isCheckss[groupPosition][i])
                    count++;
            }
            tvTitle.setText(GROUPS[groupPosition] + "（" + count + "\\" + length + "）");
            // The divider is hidden only under the last group while it is collapsed. When
            // expanded, its children follow the header and the divider stays.
            if (isExpanded || groupPosition != getGroupCount() - 1) {
                vDivider.setVisibility(View.VISIBLE);
            } else {
                vDivider.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflate(R.layout.more_function_child);
            }
            CheckedTextView ctvTitle = (CheckedTextView) convertView.findViewById(R.id.more_function_child_title);
            View vDivider = convertView.findViewById(R.id.more_function_child_divider);
            ctvTitle.setChecked(isCheckss[groupPosition][childPosition]);
            ctvTitle.setText(CHILDS[groupPosition][childPosition]);
            // Only the final child of the final group drops its divider, so the list ends without
            // a trailing line.
            if (groupPosition != getGroupCount() - 1 || childPosition != getChildrenCount(groupPosition) - 1) {
                vDivider.setVisibility(View.VISIBLE);
            } else {
                vDivider.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
