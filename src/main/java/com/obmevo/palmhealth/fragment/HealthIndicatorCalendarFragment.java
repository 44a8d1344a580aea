/*
 * Shows a resident's health readings as a scrolling list of month grids, with a list of the chosen
 * day's readings below. CalendarAdapter builds one RecyclerAdapter grid per month and feeds each
 * grid the monitoring times in dateList, so days with readings get a dot. Tapping a day moves the
 * shared calendar field and the time string, rebinds the months and runs refresh. refresh reloads
 * the reading types recorded that day for the list Adapter. dateList starts empty and is filled by
 * reload, which runs on every resume and on every resident change.
 */
package com.obmevo.palmhealth.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.ManualInputActivity;
import com.obmevo.palmhealth.bean.Physiology;
import com.obmevo.palmhealth.util.DateUtil;
import com.obmevo.palmhealth.util.ResidentRequired;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sqlcipher.Cursor;

public class HealthIndicatorCalendarFragment extends BaseListFragment implements ResidentRequired {

    /**
     * Read from the host activity in initParams and replaced by setResidentId; every query in this
     * class filters on it.
     */
    private String residentId;
    private ListView lvCalendar;
    /**
     * The selected day. Both the type list and the grid highlight read it, and day taps and the
     * today button replace it.
     */
    private Calendar calendar;
    /**
     * Set once in initData, so the today highlight stays on that day until initData runs again.
     */
    private Calendar today;
    /**
     * Distinct reading types recorded on the selected day, rebuilt by refresh and served as the
     * list Adapter's items.
     */
    private List<Integer> types;
    private CalendarAdapter calendarAdapter;
    /**
     * The selected day as a DateUtil date string, passed to manual entry as its time extra; day
     * taps and the today button keep it in step with calendar.
     */
    private String time = "";
    /**
     * Monitoring times of all the resident's readings, newest first; each month grid keeps only
     * the ones in its own month as dot days.
     */
    private List<String> dateList = new ArrayList<String>();
    private List<Physiology> data1;
    private int dayofState;

    @Override
    protected void initParams() {
        super.initParams();
        // The host activity must implement ResidentRequired, or this cast throws.
        residentId = ((ResidentRequired) getActivity()).getResidentId();
    }

    @Override
    protected int getLayout() {
        return R.layout.health_indicator_calendar;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        lvCalendar = (ListView) v.findViewById(R.id.health_indicator_calendar_calendar);
    }

    @Override
    protected void initData() {
        super.initData();
        today = Calendar.getInstance();
        calendar = Calendar.getInstance();
        time = DateUtil.getDateString(today.getTime());
        // Two adapters are wired here: the month calendar in lvCalendar, and the day's type list
        // through the base list fragment.
        calendarAdapter = new CalendarAdapter();
        lvCalendar.setAdapter(calendarAdapter);
        setListAdapter(new Adapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes readings added in manual entry show up on return.
        reload();
    }

    /** Reloads the resident's readings into the month dots, then the type list. */
    private void reload() {
        // Fetches every reading of the resident only to collect its monitoring time for the month
        // dots.
        data1 = DatabaseUtil.query(getUserDatabase(), Physiology.class, "residentId = ? ",
                new String[]{residentId}, "monitoringTime desc");
        dateList.clear();
        for (Physiology physiology : data1) {
            dateList.add(physiology.getMonitoringTime());
        }
        // Rebinding the month rows rebuilds each visible grid from the new dateList.
        calendarAdapter.notifyDataSetChanged();
        refresh();
    }

    private void refresh() {
        types = new ArrayList<Integer>();
        // The prefix match on monitoringTime selects every reading on the selected day, as long as
        // stored times begin with the same string getDateString produces; distinct keeps one row
        // per type.
        net.sqlcipher.Cursor cursor = getUserDatabase().query("Physiology", new String[]{"distinct type"},
                "residentId = ? and monitoringTime like ?",
                new String[]{residentId, DateUtil.getDateString(calendar.getTime()) + "%"}, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and types stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            types.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.health_indicator_today:
                // Moves the selection back to now and sets a fresh CalendarAdapter, so the month
                // list rebinds from scratch.
                calendar = Calendar.getInstance();
                calendarAdapter = new CalendarAdapter();
                lvCalendar.setAdapter(calendarAdapter);
                notifyDataSetChanged();
                time = DateUtil.getDateString(calendar.getTime());
                refresh();
                break;
            case R.id.health_indicator_add:
                // Dialog items follow Physiology.TYPES order, so the tapped index picks the
                // matching type constant.
                String[] items = new String[Physiology.TYPES.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = Physiology.getName(Physiology.TYPES[i]);
                }
                new AlertDialog.Builder(getActivity())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), ManualInputActivity.class);
                                intent.putExtra("resident id", residentId);
                                intent.putExtra("type", Physiology.TYPES[which]);
                                // time carries the selected day, which is not necessarily today,
                                // so the new reading is entered for that date.
                                intent.putExtra("time", time);
                                startActivity(intent);
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public String getResidentId() {
        return residentId;
    }

    @Override
    public void setResidentId(String residentId) {
        this.residentId = residentId;
        // The month dots come from dateList, so it is reloaded for the new resident along with
        // the type list.
        reload();
    }

    /**
     * One row per reading type found on the selected day, each showing that type's newest reading
     * from that day.
     */
    private class Adapter extends BaseAdapter<Integer> {

        @Override
        public List<Integer> getItems() {
            return types;
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return inflate(R.layout.health_indicator_calendar_list_item);
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, final Integer item) {
            TextView tvName = (TextView) v.findViewById(R.id.health_indicator_calendar_list_item_name);
            TextView tvValue = (TextView) v.findViewById(R.id.health_indicator_calendar_list_item_value);
            String value = "";
            String state = "";
            List<Physiology> listssList = DatabaseUtil.query(
                    getUserDatabase(),
                    Physiology.class,
                    "residentId = ? and type = ? and monitoringTime like ?",
                    new String[]{residentId, String.valueOf(item), DateUtil.getDateString(calendar.getTime()) + "%"},
                    "monitoringTime desc");
            if (listssList.size() != 0 && listssList != null) {
                Physiology physiology = listssList.get(0);

                tvName.setText(Physiology.getName(item));
                if ("1".equals(physiology.getZt())) {
                    state = "正常";
                } else if ("2".equals(physiology.getZt())) {
                    state = "异常";
                }
                // Only type 1 (systolic/diastolic in mmHg) and type 2 (glucose in mmol/L) get a
                // value; other types show an empty value.
                switch (item) {
                    case 1:
                        value = physiology.getSystolic() + "/" + physiology.getDiastolic() + "mmHg(" + state + ")";
                        break;
                    case 2:
                        // The first non-empty glucose field wins, in the order fasting, after
                        // meal, random. For example, beforeMeal 5.6 with zt 1 shows the fasting
                        // prefix, 5.6mmol/L and the normal label in brackets. If all three are
                        // empty, the value stays blank.
                        if (!TextUtils.isEmpty(physiology.getBeforeMeal())) {
                            value = "空腹" + physiology.getBeforeMeal() + "mmol/L(" + state + ")";
                        } else if (!TextUtils.isEmpty(physiology.getAfterMeal())) {
                            value = "餐后" + physiology.getAfterMeal() + "mmol/L(" + state + ")";
                        } else if (!TextUtils.isEmpty(physiology.getAutoGlucose())) {
                            value = "随机" + physiology.getAutoGlucose() + "mmol/L(" + state + ")";
                        }
                        break;
                }
                tvValue.setText(value);
                if ("2".equals(physiology.getZt())) {
                    dayofState = calendar.get(Calendar.DAY_OF_MONTH);
                }
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Day grid for one month, seven columns per week with Sunday first; padding cells before day 1
     * hold 0.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

        private int[] days;
        private int year;
        private int month;
        private List<Integer> pointDays;

        /**
         * Sets the passed Calendar to day 1 to find the month's starting weekday, so it changes
         * the caller's Calendar. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so firstDay
         * - 1 zero cells pad the first row. Example: a 30-day month starting on Wednesday (4)
         * gives 33 cells, with days[0..2] = 0 and days[3..32] = 1..30.
         */
        public RecyclerAdapter(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            pointDays = new ArrayList<Integer>();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
            int daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            days = new int[daysOfMonth + firstDay - 1];
            for (int i = 0; i < daysOfMonth; i++) {
                days[firstDay + i - 1] = i + 1;
            }
        }

        /**
         * Keeps only the dateList entries that fall in this grid's year and month. A day with
         * several readings is added once per reading, which contains() below tolerates.
         */
        private void setList(List<String> dateList) {
            pointDays.clear();
            for (String dateString : dateList) {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(DateUtil.getDate(dateString));
                int mYear = mCalendar.get(Calendar.YEAR);
                int mMonth = mCalendar.get(Calendar.MONTH);
                if (mYear == year && mMonth == month) {
                    pointDays.add(mCalendar.get(Calendar.DAY_OF_MONTH));
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Rounds up to whole weeks: 33 cells give (33 + 6) / 7 = 5 rows, which sets the grid's
         * height.
         */
        public int getRowCount() {
            return (days.length + 6) / 7;
        }

        @Override
        public int getItemCount() {
            return days.length;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            View v = viewHolder.itemView;
            final Integer item = days[position];
            TextView tvText = (TextView) v.findViewById(R.id.health_indicator_calendar_grid_item_text);
            ImageView ivPoint = (ImageView) v.findViewById(R.id.health_indicator_calendar_grid_item_point);
            // The dot is hidden first because holders are reused; it is shown again below only for
            // days with readings.
            ivPoint.setVisibility(View.INVISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Padding cells hold 0 and ignore taps.
                    if (item > 0) {
                        // This sets the fragment-wide selection, not a grid field. Notifying the
                        // month list rebinds every visible grid so the highlight moves, and
                        // refresh reloads the type list.
                        calendar.set(year, month, item);
                        time = DateUtil.getDateString(calendar.getTime());
                        calendarAdapter.notifyDataSetChanged();
                        refresh();
                    }
                }
            });
            if (item > 0) {
                tvText.setText(String.valueOf(item));
                // With the Sunday-first layout, columns 0 and 6 are Sunday and Saturday, drawn in
                // gray.
                if (position % 7 == 0 || position % 7 == 6) {
                    tvText.setTextColor(getResources().getColor(R.color.c808080));
                } else {
                    tvText.setTextColor(Color.BLACK);
                }
            } else {
                tvText.setText("");
            }
            // The selection check comes first, so a selected today shows as selected. Item 0 never
            // matches because DAY_OF_MONTH starts at 1.
            if (calendar.get(Calendar.YEAR) == year &&
                    calendar.get(Calendar.MONTH) == month &&
                    calendar.get(Calendar.DAY_OF_MONTH) == item) {
                tvText.setTextColor(Color.WHITE);
                tvText.setBackgroundResource(R.drawable.health_indicator_calendar_grid_item_selected);
            }else {
                // When today is not selected, its blue text replaces the weekday color set above.
                if (today.get(Calendar.YEAR) == year &&
                        today.get(Calendar.MONTH) == month &&
                        today.get(Calendar.DAY_OF_MONTH) == item) {
                    tvText.setTextColor(getResources().getColor(R.color.c6692ff));
                }
                tvText.setBackgroundColor(Color.TRANSPARENT);
            }
            // A dot marks any day with a reading. It switches to the abnormal style when the
            // newest type 1 or type 2 reading of that day has zt 2, which costs two queries per
            // dotted cell on every bind.
            if (pointDays.contains(item)) {
                ivPoint.setVisibility(View.VISIBLE);
                ivPoint.setBackgroundResource(R.drawable.calendar_grid_item_point);
                String monitoringTime = getTime(year, month, item);
                List<Physiology> listssList = DatabaseUtil.query(
                        getUserDatabase(),
                        Physiology.class,
                        "residentId = ? and type = ? and monitoringTime like ?",
                        new String[]{residentId, String.valueOf(1), monitoringTime + "%"},
                        "monitoringTime desc");
                List<Physiology> listssList2 = DatabaseUtil.query(
                        getUserDatabase(),
                        Physiology.class,
                        "residentId = ? and type = ? and monitoringTime like ?",
                        new String[]{residentId, String.valueOf(2), monitoringTime + "%"},
                        "monitoringTime desc");
                if (listssList.size() != 0 && listssList != null) {
                    if ("2".equals(listssList.get(0).getZt())) {
                        ivPoint.setBackgroundResource(R.drawable.calendar_grid_item_point_abnormal);
                    }
                }
                if (listssList2.size() != 0 && listssList2 != null) {
                    if ("2".equals(listssList2.get(0).getZt())) {
                        ivPoint.setBackgroundResource(R.drawable.calendar_grid_item_point_abnormal);
                    }
                }
            } else {
                ivPoint.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Builds a zero-padded year-month-day prefix from the 0-based Calendar month for the like
         * queries; month index 2 and day 5 give the year followed by -03-05.
         */
        private String getTime(int year, int month, int day) {
            String time = String.valueOf(year);
            String mString;
            if ((month + 1) < 10) {
                mString = "0" + (month + 1);
            } else {
                mString = String.valueOf(month + 1);
            }

            String dString;
            if (day < 10) {
                dString = "0" + day;
            } else {
                dString = String.valueOf(day);
            }
            time = time + "-" + mString + "-" + dString;

            return time;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflate(R.layout.health_indicator_calendar_grid_item));
        }
    }

    /**
     * Month offsets run from -32766 at position 0 up to 0 at the last position, so no month after
     * the current one is listed.
     */
    private class CalendarAdapter extends BaseAdapter<Integer> {

        @Override
        public int getCount() {
            return 32767;
        }

        // Items are month offsets from the current month; the last position is the current month.
        @Override
        public Object getItem(int position) {
            return position + 1 - 32767;
        }

        @Override
        protected View getLayout(int itemViewType, int position) {
            return inflate(R.layout.health_indicator_calendar_calendar_item);
        }

        @Override
        protected void initView(int position, int itemViewType, View v, ViewGroup parent, Integer item) {
            TextView tvDate = (TextView) v.findViewById(R.id.health_indicator_calendar_calendar_item_date);
            RecyclerView rvRecycler = (RecyclerView) v.findViewById(R.id.health_indicator_calendar_calendar_item_recycler);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, item);
            tvDate.setText(DateUtil.getDateString(calendar.getTime(), "yyyy年M月"));
            rvRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 7));
            RecyclerAdapter recyclerAdapter = new RecyclerAdapter(calendar);
            recyclerAdapter.setList(dateList);
            // The grid height is fixed at rows times the dp50 cell height, so the whole month fits
            // inside the list row.
            rvRecycler.getLayoutParams().height = recyclerAdapter.getRowCount()
                    * getResources().getDimensionPixelSize(R.dimen.dp50);
            rvRecycler.setAdapter(recyclerAdapter);
            // Draws a separator under each week row: it takes the first child of every group of
            // seven and draws a line at that child's bottom across the full width.
            rvRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    int right = parent.getWidth();
                    Paint paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.ccccccc));
                    int count = (parent.getChildCount() + 6) / 7;
                    for (int i = 0; i < count; i++) {
                        View child = parent.getChildAt(i * 7);
                        int top = child.getBottom();
                        c.drawLine(0, top, right, top, paint);
                    }
                }
            });
        }
    }
}
