/*
 * Builds one template row in code: a label, then a value view chosen by the template type and the
 * adapter's mode. A section stops after a bold label. In show mode the value is the template's
 * display string. In edit mode a select template gets one check box per option, and any other
 * template gets a full-width text field. Each edit listener writes into the adapter's out map
 * under the template's name, so the map holds the user's edits as they happen.
 */
package com.obmevo.framework.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevo.framework.bean.BaseTemplate;
import com.obmevo.framework.bean.SectionTemplate;
import com.obmevo.framework.bean.SelectTemplate;
import com.obmevo.framework.config.TemplateConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The default row of a template, built in code: the label, then the value. A section shows only
 * its label. In TemplateAdapter.MODE_SHOW the value is the template's show string; in
 * MODE_EDIT a select template shows one check box per option and any other template an edit
 * field, and changes go straight into the adapter's out map.
 */
public class TemplateItemView extends BaseTemplateView<BaseTemplate> {

    public TemplateItemView(Context context) {
        super(context);
        // 8dp converted to pixels for the screen's density, e.g. 16 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    /**
     * No layout id: initView builds every child view in code.
     */
    @Override
    public int getlayout() {
        return 0;
    }

    @Override
    public void initView(final TemplateAdapter adapter, String info, final BaseTemplate template) {
        super.initView(adapter, info, template);
        // The view can be reused for another template, so the previous call's children are dropped
        // first.
        removeAllViews();
        TextView tvLabel = new TextView(getContext());
        tvLabel.setText(template.label);
        addView(tvLabel);
        if (template instanceof SectionTemplate) {
            tvLabel.setTypeface(Typeface.DEFAULT_BOLD);
            return;
        }
        final Map<String, String> outMap = adapter.getOutMap();
        if (adapter.getMode() == TemplateAdapter.MODE_SHOW) {
            TextView tvValue = new TextView(getContext());
            tvValue.setText(template.getShowString(getContext(), info, outMap));
            addView(tvValue);
        } else if (template instanceof SelectTemplate) {
            // Codes checked in this row. It starts from the codes in info, and all the row's check
            // boxes share it.
            final List<String> chosen = new ArrayList<>();
            if (info != null && info.length() > 0) {
                chosen.addAll(Arrays.asList(info.split(TemplateConfig.getSelectDividerJoin())));
            }
            for (Map.Entry<String, String> option : ((SelectTemplate) template).getCodeMap().entrySet()) {
                final String code = option.getKey();
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setText(option.getValue());
                checkBox.setChecked(chosen.contains(code));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Removing before adding keeps each code at most once, and a newly checked
                        // code goes to the end. So with [a, b], unchecking and then rechecking a
                        // stores b then a.
                        chosen.remove(code);
                        if (isChecked) {
                            chosen.add(code);
                        }
                        outMap.put(template.name, join(chosen));
                    }
                });
                addView(checkBox);
            }
        } else {
            EditText etValue = new EditText(getContext());
            // Filled before the watcher is attached, so the initial value is not written to the
            // out map.
            etValue.setText(info);
            etValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    outMap.put(template.name, s.toString());
                }
            });
            addView(etValue, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Joins codes with the select divider, the reverse of the split in initView; an empty list
     * gives an empty string.
     */
    private static String join(List<String> codes) {
        StringBuilder sb = new StringBuilder();
        for (String code : codes) {
            if (sb.length() > 0) {
                sb.append(TemplateConfig.getSelectDividerJoin());
            }
            sb.append(code);
        }
        return sb.toString();
    }
}
