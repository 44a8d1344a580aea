/*
 * A text field with a dropdown button. Tapping the button opens a PopupWindow below the container
 * that lists the strings given to initData, and picking an entry fills the field. The list is
 * shown through a WindowAdapter that receives this view's Handler; a message with what 1 carrying
 * an int under "SelectIndex" writes that entry into the EditText and closes the popup. Only the
 * (Context, AttributeSet) constructor inflates down_list and wires the views.
 */
package com.obmevo.palmhealth.dto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.widget.WindowAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownEditText  extends LinearLayout{
    private LinearLayout imageView;
    private EditText editText;
    private PopupWindow popupWindow = null;
    /**
     * Each DownEditText holds its own list. initData on one instance changes only that instance.
     */
    private List<String> dataStrings = new ArrayList<>();

    private WindowAdapter windowAdapter;
    private int popwidth;
    private Handler handler;
    private Handler.Callback callback ;
    private LinearLayout parent;

    /**
     * Neither inflates the layout nor calls init, so editText, imageView, parent and handler stay
     * null and the button gets no listener.
     */
    public DownEditText(Context context) {
        super(context);
    }

    public DownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.down_list, this, true);
        init();
    }

    /**
     * The list is kept by reference, not copied. The next initData call replaces it without
     * changing the earlier list.
     */
    public void initData(List<String> list){
        dataStrings = list;
    }

    /**
     * Does nothing when no popup has been opened yet or the last one is already closed.
     */
    public void popDismiss(){
        if (popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    private void init() {
        editText = findViewById(R.id.down_list_edit);
        imageView = findViewById(R.id.down_list_image);
        parent = findViewById(R.id.parent);
        imageView.setOnClickListener(new MyClickListener());
        // 列表项选中后填入输入框并关闭弹窗
        callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what){
                    case 1:
                        // The index is applied to the current dataStrings; a value outside that
                        // list makes get throw IndexOutOfBoundsException.
                        int selectIndex = bundle.getInt("SelectIndex");
                        if (dataStrings != null){
                            editText.setText(dataStrings.get(selectIndex));
                        }
                        // The popup is closed even when dataStrings is null and no text is set.
                        popupWindow.dismiss();
                        break;
                }
                return false;
            }
        } ;

        handler = new Handler(callback);
    }

    private class MyClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new view, adapter and PopupWindow are built on every tap from the list set at that
            // moment, so a later initData shows up on the next open; the previous popupWindow
            // reference is replaced.
            View windowView = LayoutInflater.from(getContext()).inflate(R.layout.window_list, parent, false);
            ListView listView = windowView.findViewById(R.id.listview);
            // Read at tap time, after layout, so the popup matches the container's current width.
            popwidth = parent.getWidth();
            windowAdapter = new WindowAdapter(getContext(),handler,dataStrings);
            listView.setAdapter(windowAdapter);
            // The last argument makes the popup focusable, so it takes key and touch input while
            // it is open.
            popupWindow = new PopupWindow(windowView,popwidth,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            popupWindow.setOutsideTouchable(true);
            // The y offset of -3 moves the popup 3 pixels up so it overlaps the container's bottom
            // edge.
            popupWindow.showAsDropDown(parent,0,-3);
            windowView.setOnTouchListener(new OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow!=null&&popupWindow.isShowing()){
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Re-shows the popup last built by a tap, with that tap's list; before the first tap
     * popupWindow is null and this throws NullPointerException.
     */
    public void PopupWindowShowing() {
        popupWindow.showAsDropDown(parent,0,-3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
