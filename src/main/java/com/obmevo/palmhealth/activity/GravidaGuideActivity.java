/*
 * Shows week-by-week pregnancy guidance for a person chosen by name. Forty week rows are seeded
 * once from a bundled spreadsheet into the common database. Each person's week, day and birth date
 * come from the last matching YunfuHealth record in the user database. Three inputs move the
 * horizontal week strip: tapping an item, the week-grid dialog and the name popup. The strip also
 * reports scroll results back through a Handler, and every path ends in ChangeView. Shared fields
 * tie these together: yunzhouString and dayString hold the person's week and day, tempYunzhou
 * holds the week last shown, and i and j count blocks of 40 positions used for short jumps.
 */
package com.obmevo.palmhealth.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.bean.Pregnancy;
import com.obmevo.palmhealth.bean.YunfuHealth;
import com.obmevo.palmhealth.database.CommonOpenHelper;
import com.obmevo.palmhealth.dto.CustomDialog;
import com.obmevo.palmhealth.dto.HorizontalListView;
import com.obmevo.palmhealth.util.DeviceUtils;
import com.obmevo.palmhealth.widget.PopAdapter;
import com.obmevo.palmhealth.widget.PopGridViewAdapter;
import com.obmevo.palmhealth.widget.dialog.PopupDialog;
import com.obmevo.palmhealth.widget.dialog.PopupDialogFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Pregnancy guide screen. It shows one of 40 weeks in a horizontal list whose positions repeat
 * every 40, so any position p maps to week (p + 1) % 40, whose row is entry p % 40 of list.
 */
public class GravidaGuideActivity extends BaseActivity {

    private ImageView iv_right;
    private ImageButton ib_back;
    private TextView tv_title;
    private CustomDialog alertDialog;

    private View vTitleRightBox;
    /**
     * Holds the names of the YunfuHealth records in query order, one per record, so duplicates are
     * possible; the popup's clicked index is looked up directly in this list.
     */
    private ArrayList<String> name;
    private PopupWindow popupWindow;
    /**
     * Replaced by each per-name query; the Handler treats the last element of whatever this
     * currently holds as the current week.
     */
    private List<YunfuHealth> yunfuList;
    /**
     * Points at the common database only while initDBdata runs; initData then switches it to the
     * user database, which every later query uses.
     */
    private SQLiteDatabase db;

    private ImageView yunfu_health_more;
    private LinearLayout linear;

    private HorizontalListView listview;
    private TextView yunzhouTextView;
    private TextView daytoBirthView;
    private TextView birthDayView;
    private TextView guide;
    private TextView babyTextView;
    private TextView momTextView;
    private TextView attentionTextView;
    private TextView yunjianTextView;
    private ImageView current_week;

    /**
     * The current week as a decimal string, "0" when the person has no record; it is parsed with
     * Integer.valueOf at each use.
     */
    private String yunzhouString = "0";
    private String dayString;
    private String birthDay;

    private int InitPosition;
    /**
     * Block counters for short jumps: each short jump increments one of them and copies it into
     * the other, so both the popup path and the grid path continue from the same block.
     */
    private int i = 1;
    int j = 1;
    private List<Pregnancy> list;
    private String result;
    /**
     * The week most recently shown, compared against a newly chosen week to decide whether the
     * move counts as a short jump of 1 to 3 weeks.
     */
    private String tempYunzhou;

    /**
     * Width of one strip item in pixels, computed by setLinearMargin and passed to every
     * setSelection call.
     */
    private int itemWidth;

    private Handler handler;
    private Handler.Callback callback;

    private LinearLayout layout;

    private LinearLayout yunfu_guide;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_yunfu_health_result;
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("孕产妇指导");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setBackgroundResource(R.drawable.select_person);
        vTitleRightBox = iv_right;
        ib_back = (ImageButton) findViewById(R.id.ib_back);

        layout = (LinearLayout) findViewById(R.id.ll);

        linear = (LinearLayout) findViewById(R.id.linear);
        listview = (HorizontalListView) findViewById(R.id.yunfu_health_listview);
        yunzhouTextView = (TextView) findViewById(R.id.yunzhou_day);
        birthDayView = (TextView) findViewById(R.id.birth_day);
        daytoBirthView = (TextView) findViewById(R.id.day_to_birth);
        guide = (TextView) findViewById(R.id.yunfu_health_guide);
        babyTextView = (TextView) findViewById(R.id.yunfu_health_baby);
        momTextView = (TextView) findViewById(R.id.yunfu_health_mom);
        attentionTextView = (TextView) findViewById(R.id.yunfu_health_attention);
        yunjianTextView = (TextView) findViewById(R.id.yunfu_health_item);

        current_week = (ImageView) findViewById(R.id.current_week);
        yunfu_health_more = (ImageView) findViewById(R.id.yunfu_health_more);

        yunfu_guide = (LinearLayout) findViewById(R.id.yunfuhealth_guide);

    }

    @Override
    protected void initData() {

        // This must run first: it fills list, which ChangeView reads, and it leaves db on the
        // common database until the next lines replace it.
        initDBdata();
        // 收集所有孕妇姓名
        name = new ArrayList<String>();
        db = getUserDatabase();
        yunfuList = DatabaseUtil.query(db, YunfuHealth.class, null, null, null);
        if (yunfuList.size() != 0) {
            for (int i = 0; i < yunfuList.size(); i++) {
                name.add(yunfuList.get(i).name);
            }
        }

        // The handler has to exist before it is given to the list view, which delivers its scroll
        // results through it.
        initHandler();

        listview.setHandler(handler);
        listview.setOnItemClickListener(new MyClickListner());

        // Runs before getWeek so that itemWidth is set when the first setSelection happens; before
        // this it is still 0.
        setLinearMargin();

        // 根据传入的姓名获取孕周
        getWeek(getIntent().getStringExtra("name"), false);

        yunfu_health_more.setOnClickListener(new MyImageListener());

    }

    /**
     * Seeds the Pregnancy table only when it is empty, so the spreadsheet is read just on first
     * use, and then loads all rows into list.
     */
    private void initDBdata() {
        db = CommonOpenHelper.getDatabase(getApplicationContext());

        List<Pregnancy> listTempList = DatabaseUtil.query(db, Pregnancy.class,
                null, null, null);
        // Add Recode to database only once
        if (listTempList.size() == 0) {
            // Each of the 40 weeks reads columns 2 to 6 of spreadsheet row i + 1. Every readExcel
            // call reopens the asset, so one seeding parses the workbook 200 times. For example, i
            // = 0 gives the label "1周" and the image "1.jpg".
            for (int i = 0; i < 40; i++) {
                Pregnancy pregnancy = new Pregnancy(i + 1 + "周", i + 1
                        + ".jpg", readExcel(2, i + 1), readExcel(3, i + 1),
                        readExcel(4, i + 1), readExcel(5, i + 1),
                        readExcel(6, i + 1), "udid", "name");
                DatabaseUtil.insert(db, pregnancy);
            }
        }

        // Query Recode
        list = DatabaseUtil
                .query(db, Pregnancy.class, null, null, null);
    }

    /**
     * Opens the bundled workbook and returns the text of one cell in its first sheet. jxl's
     * getCell takes the column first and counts both column and row from zero.
     */
    public String readExcel(int column, int row) {
        Workbook book = null;
        try (InputStream is = getResources().getAssets().open("babytest.xls")) {
            // 获取工作簿
            book = Workbook.getWorkbook(is);
            // 获取第一个工作表
            book.getNumberOfSheets();
            Sheet sheet = book.getSheet(0);

            sheet.getRows();
            sheet.getColumns();

            Cell cell1 = sheet.getCell(column, row);
            // The value is stored in a field, so if a later call throws, it returns the previous
            // call's text, or null if no call has yet succeeded.
            result = cell1.getContents();

            Log.i("result=====", result);
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            // Closing the workbook in finally happens on both success and failure; the stream
            // itself is closed by try-with-resources.
            if (book != null) {
                book.close();
            }
        }

        return result;
    }

    /**
     * Loads the named person's week and moves the strip to it. isInFive selects the short-jump
     * placement in a later block of 40 positions. Without it, the plain placement one block in is
     * used.
     */
    private void getWeek(String name, boolean isInFive) {
        yunfuList.clear();

        yunfuList = DatabaseUtil.query(
                db,
                YunfuHealth.class,
                "name = ?",
                new String[] { name }, null);

        if (yunfuList.size() != 0) {

            // With several records for one name, the last one returned supplies the week, the day
            // and the birth date.
            yunzhouString = yunfuList.get(yunfuList.size() - 1).yunzhou;
            dayString = yunfuList.get(yunfuList.size() - 1).yunzhou_day;
            birthDay = yunfuList.get(yunfuList.size() - 1).birthDay;

            tempYunzhou = yunzhouString;
        } else {
            // Someone with no record gets all zeros, which the code below shows as the first week
            // row.
            yunzhouString = "0";
            dayString = "0";
            birthDay = "0";
            tempYunzhou = yunzhouString;
        }

        try {
            if (Integer.valueOf(yunzhouString) == 0) {
                // Week 0 selects position 41 and shows ChangeView(0), which is row 0 of the list.
                InitPosition = 41;
                listview.setSelection(InitPosition, itemWidth, true);
                listview.setInitPosition(4);
            } else {
                if (isInFive) {
                    i++;
                    // The first short jump raises i from 1 to 2. For week 10 this gives position 2
                    // * 40 + 10 = 90 and an initial position of 10 + 3 - 2 = 11.
                    InitPosition = i * 40 + Integer.valueOf(yunzhouString);
                    listview.setSelection(InitPosition, itemWidth, true);
                    listview.setInitPosition(Integer.valueOf(yunzhouString) + 3
                            - ((i - 1) * 2));
                    // Copying i into j lets a later grid short jump continue from this block
                    // rather than an older one.
                    j = i;
                } else {
                    // Week 10 selects position 50 and sets the initial position to 13.
                    // ChangeView(9) then shows row 9, which is week 10.
                    InitPosition = Integer.valueOf(yunzhouString) + 40;
                    listview.setSelection(InitPosition, itemWidth, true);
                    listview.setInitPosition(Integer.valueOf(yunzhouString) + 3);
                }
            }

            // 如果是第一个
            if (Integer.valueOf(yunzhouString) == 0) {
                ChangeView(0, Integer.valueOf(dayString));
            } else {
                // Week w is shown from position w - 1. For week 40 that is position 39, which
                // ChangeView handles as week 40.
                ChangeView(Integer.valueOf(yunzhouString) - 1,
                        Integer.valueOf(dayString));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTitleRightPressed() {
        showPopWindow();
    }

    /**
     * Lists every collected name under the title-right view; picking a name reloads that person's
     * data.
     */
    private void showPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_main, null);
        ListView listView = (ListView) view.findViewById(R.id.pop_list);
        TextView add = (TextView) view.findViewById(R.id.pop_add);
        PopAdapter adapter = new PopAdapter(getApplicationContext(), name);
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        Log.d("list", listView.getWidth() + "");

        Log.d("add", add.getWidth() + "");
        Drawable drawable = getResources().getDrawable(
                android.R.color.transparent);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.showAsDropDown(vTitleRightBox, 0, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the row index in the popup, and it is used directly as an index into
                // name.
                String nameString = name.get(arg2);
                setTitle(nameString);
                yunfuList.clear();
                yunfuList = DatabaseUtil.query(db, YunfuHealth.class, "name = ?",
                        new String[] { nameString }, null);

                if (yunfuList.size() != 0) {
                    String yunzhou = yunfuList.get(yunfuList.size() - 1).yunzhou;
                    // A week 1 to 3 away from the one last shown, in either direction, counts as a
                    // short jump. With tempYunzhou = 10, week 12 or week 8 passes, while week 10
                    // or week 14 uses the plain placement.
                    if (Integer.valueOf(yunzhou) - Integer.valueOf(tempYunzhou) > 0
                            && Integer.valueOf(yunzhou)
                            - Integer.valueOf(tempYunzhou) < 4) {
                        getWeek(nameString, true);
                    } else if (Integer.valueOf(tempYunzhou)
                            - Integer.valueOf(yunzhou) > 0
                            && Integer.valueOf(tempYunzhou)
                            - Integer.valueOf(yunzhou) < 4) {
                        getWeek(nameString, true);
                    } else {
                        getWeek(nameString, false);
                    }

                }
                // With no record for the name, the popup is simply closed and the view is not
                // changed.
                popupWindow.dismiss();

            }
        });
    }

    private void initHandler() {

        // Handles the strip's scroll reports, which carry the new index under "SelectIndex".
        callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();

                String week;

                // The week for the marker check is read here each time, so choosing another person
                // in the popup changes it.
                if (yunfuList.size() != 0) {
                    week = yunfuList.get(yunfuList.size() - 1).yunzhou;
                } else {
                    week = "0";
                }
                // Week-matching example: index 40 gives (40 - 36) % 40 = 4. Adding 40 before the
                // final remainder keeps indexes below 36 from giving a negative week.
                int index = bundle.getInt("SelectIndex");

                switch (msg.what) {
                    case 0:
                        // A negative index is moved up one block. For example, -1 selects 43 and
                        // shows position 42, which is row 2, or week 3.
                        if (index < 0) {
                            listview.setSelection(index + 44, itemWidth, true);
                            listview.setInitPosition(index + 43);
                            ChangeView(index + 43, Integer.valueOf(dayString));
                        } else {
                            // Index 10 shows position 13, or week 14. The marker check below gives
                            // the same week, because index - 36 and index + 4 leave the same
                            // remainder modulo 40.
                            ChangeView(index + 3, Integer.valueOf(dayString));
                        }

                        if (((index - 36) % 40 + 40) % 40 == Integer.valueOf(week)) {
                            current_week.setVisibility(View.VISIBLE);
                        } else {
                            current_week.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 1:
                        ChangeView(index + 3, Integer.valueOf(dayString));
                        if (((index - 36) % 40 + 40) % 40 == Integer.valueOf(week)) {
                            current_week.setVisibility(View.VISIBLE);
                        } else {
                            current_week.setVisibility(View.INVISIBLE);
                        }
                        break;

                }

                // Returning false lets the Handler's own handleMessage run next, which does
                // nothing on a plain Handler.
                return false;
            }
        };

        handler = new Handler(callback);

    }

    /**
     * Gives days left as 280 - weeks * 7 - day, with week 40 fixed at 0. For example, week 10 day
     * 3 gives 280 - 70 - 3 = 207, and week 0 day 0 gives 280.
     */
    private String dayToBirth(int yunzhou, int day) {
        String str;
        if (yunzhou == 40) {
            str = String.valueOf(0);
        } else {
            str = String.valueOf((280 - (yunzhou) * 7) - day);
        }
        return str;
    }

    /**
     * Opens a grid of weeks sized to the guide panel's current width; tapping a cell jumps
     * straight to that week.
     */
    private void ActionDialog() {
        alertDialog = new CustomDialog(this);

        CustomDialog.Builder builder = new CustomDialog.Builder(this,
                yunfu_guide.getWidth());

        alertDialog = builder.create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);

        GridView gridView = builder.gridView;

        PopGridViewAdapter adapter = new PopGridViewAdapter(this);
        adapter.setWeek(Integer.valueOf(yunzhouString));

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // if select the same as current week;
                if (arg2 + 1 == Integer.valueOf(yunzhouString)) {
                    current_week.setVisibility(View.VISIBLE);
                } else {
                    current_week.setVisibility(View.INVISIBLE);
                }

                // 第一行
                if (arg2 == 0 || arg2 == 1 || arg2 == 2) {
                    SameFunction(arg2);

                }
                // 下面的行
                else if (arg2 + 1 - Integer.valueOf(tempYunzhou) > 0
                        && arg2 + 1 - Integer.valueOf(tempYunzhou) < 4) {

                    SameFunction(arg2);

                } else if (Integer.valueOf(tempYunzhou) - (arg2 + 1) > 0
                        && Integer.valueOf(tempYunzhou) - (arg2 + 1) < 4) {

                    SameFunction(arg2);

                } else {
                    // Position arg2 is week arg2 + 1. The direct path passes false to
                    // setSelection, while the short-jump paths pass true.
                    listview.setSelection(arg2, itemWidth, false);
                    listview.setInitPosition(arg2);
                    ChangeView(arg2, Integer.valueOf(dayString));
                }
                // This is recorded after the move, so the next short-jump test measures the
                // distance from this week.
                tempYunzhou = String.valueOf(arg2 + 1);
                alertDialog.dismiss();
            }

            // 连续
            private void SameFunction(int arg2) {
                j++;
                InitPosition = j * 40 + arg2;
                listview.setSelection(InitPosition + 1, itemWidth, true);
                listview.setInitPosition(InitPosition);
                ChangeView(InitPosition, Integer.valueOf(dayString));
                i = j;

            }
        });
    }

    /**
     * Fills the week, days-to-birth, birth-date and five guidance text views from position p,
     * using row p % 40. p must be non-negative, because a negative remainder would index outside
     * the list.
     */
    private boolean ChangeView(int position, int weekDay) {
        String fomaString = getResources().getString(R.string.yunzhou_day);
        String finalString = "";

        // 如果是当前孕周
        if ((position + 1) % 40 == Integer.valueOf(yunzhouString)
                && position % 40 != 39) {
            // A day count of 0 switches to the week-only format string.
            if (weekDay != 0) {
                finalString = String.format(fomaString, "" + (position + 1)
                        % 40, dayString);
                yunzhouTextView.setText(Html.fromHtml(finalString));
            } else {
                fomaString = getResources().getString(
                        R.string.yunzhou_other);
                String finalString1 = String.format(fomaString, ""
                        + (position + 1) % 40);
                yunzhouTextView.setText(Html.fromHtml(finalString1));

            }

            fomaString = getResources().getString(R.string.day_to_birth);

            finalString = String.format(fomaString,
                    dayToBirth((position + 1) % 40, weekDay));

        } else if (position % 40 == 39) {
            fomaString = getResources().getString(R.string.yunzhou_other);
            finalString = String.format(fomaString, "40", "0");
            yunzhouTextView.setText(Html.fromHtml(finalString));


            fomaString = getResources().getString(R.string.day_to_birth);
            finalString = String.format(fomaString, dayToBirth(40, weekDay));
        } else {
            fomaString = getResources().getString(R.string.yunzhou_other);
            finalString = String.format(fomaString,
                    "" + (position + 1) % 40);
            yunzhouTextView.setText(Html.fromHtml(finalString));


            fomaString = getResources().getString(R.string.day_to_birth);
            finalString = String.format(fomaString,
                    dayToBirth((position + 1) % 40, weekDay));

        }

        daytoBirthView.setText(Html.fromHtml(finalString));

        fomaString = getResources().getString(R.string.birth_day);
        finalString = String.format(fomaString, birthDay);
        birthDayView.setText(Html.fromHtml(finalString));

        /**
         * Refresh every view
         *
         */
        guide.setText(list.get(position % 40).guidence);
        attentionTextView.setText(list.get(position % 40)
                .attention);
        babyTextView.setText(list.get(position % 40).baby);
        momTextView.setText(list.get(position % 40).mother);
        yunjianTextView.setText(list.get(position % 40).yunjian);

        return true;
    }

    /**
     * Fits seven strip items across the screen and centres them by left padding.
     */
    private void setLinearMargin() {
        int ScreenWidth = DeviceUtils.getWidth(getApplicationContext());

        int marginLeft;

        // 7 items share the screen width minus 24px of side margins
        int mod = (ScreenWidth - 24) % 7;
        // 12 pixels of side margin plus the larger half of the leftover pixels go on the left. A
        // 720 px screen gives 696 % 7 = 3, so the padding is 1 + 13 = 14. A 1080 px screen gives
        // 1056 % 7 = 6, so the padding is 3 + 12 = 15.
        if (mod % 2 == 1) {
            marginLeft = mod / 2 + 13;
        } else {
            marginLeft = mod / 2 + 12;
        }

        // Integer division drops the leftover pixels: 696 / 7 = 99 and 1056 / 7 = 150.
        itemWidth = (ScreenWidth - 24) / 7;

        /**
         * Set padding to distance
         */
        linear.setPadding(marginLeft, 0, 0, 0);
    }

    /**
     * The back button closes the screen and the right-hand title image opens the bottom popup
     * dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_right:
                popupDialog();
                break;
            default:
                break;
        }
    }

    private class MyImageListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ActionDialog();
        }
    }

    /**
     * Shows a popup dialog at the bottom of the root layout, 40 pixels narrower than the screen,
     * and fades the window while it is open.
     */
    private void popupDialog() {
        DisplayMetrics dm = new DisplayMetrics();

        int width = App.gApp.getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;

        width = width - 40;
        PopupDialog dialog = PopupDialogFactory.getPopupDialog(
                3, this, width,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置背景
        WindowManager.LayoutParams winlp = getWindow().getAttributes();
        // Window alpha drops to 0.7 here and returns to 1 only in onDialogDismiss, so a dialog
        // that is closed without that callback leaves the window faded.
        winlp.alpha = 0.7f;
        getWindow().setAttributes(winlp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        dialog.setPopupDialogListener(new PopupDialog.PopupDialogInterface() {
            @Override
            public void onPopupDialogItemClicked(View v) {
            }

            @Override
            public void onItemClicked(View v, int position) {

            }

            @Override
            public void onDialogDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }

        });
    }

    /**
     * Handles a direct tap on a strip item: it moves the selection, highlights the tapped text and
     * refreshes the week details.
     */
    public class MyClickListner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The first three positions are treated as the same weeks one block later. Example:
            // position 1 becomes 41, which is week 2.
            if (position < 3) {
                // This keeps the positions before week 4 from being used as the start of the
                // strip.
                position = position + 40;
            }

            listview.setSelection(position, itemWidth, false);
            TextView text = (TextView) view.findViewById(R.id.item_textview);

            listview.setInitPosition(position);

            // Position 39 gives (39 + 1) % 40 = 0, so the week-40 item is recorded as "0".
            tempYunzhou = String.valueOf((position + 1) % 40);

            if ((position + 1) % 40 != Integer.valueOf(yunzhouString)) {
                current_week.setVisibility(View.INVISIBLE);
            } else {
                current_week.setVisibility(View.VISIBLE);
            }

            /**
             * Reset every visible item's text colour to black
             */
            for (int i = 0; i < parent.getChildCount(); i++) {
                View testView = parent.getChildAt(i);
                TextView testTextView = (TextView) testView
                        .findViewById(R.id.item_textview);
                testTextView.setTextColor(getResources().getColor(
                        R.color.black));
            }

            // The tapped item's text was looked up before the loop, and the loop turns it black
            // too, so it is made green again here.
            text.setTextColor(getResources().getColor(R.color.green));

            ChangeView(position, Integer.valueOf(dayString));
        }
    }

}
