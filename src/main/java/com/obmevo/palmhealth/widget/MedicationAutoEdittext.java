/*
 * An AutoCompleteTextView that shows a clear icon at its right edge while it holds text and
 * empties itself when that icon is tapped. init registers one internal TextWatcher, which toggles
 * the icon after each change. It also forwards all three callbacks, with this view as the first
 * argument, to an optional CleanEditTextWatcher set through setWatcher. onTouchEvent detects a
 * release over the right padding area, and setEnabled(false) hides the icon.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.obmevo.palmhealth.R;

public class MedicationAutoEdittext extends AutoCompleteTextView {
    private Context mContext = null;
    /**
     * May be null or replaced at any time, because each callback checks it before forwarding.
     */
    private CleanEditTextWatcher mTextWatcher = null;
    /**
     * Non-null while the text is non-empty and null once it is cleared. It tracks the text, not
     * whether the icon is currently drawn, because setEnabled(false) removes the icon without
     * resetting this field.
     */
    private Drawable cleanDrawable = null;

    public MedicationAutoEdittext(Context context) {
        super(context);
        init(context);
    }


    public MedicationAutoEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public MedicationAutoEdittext(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public void setWatcher(CleanEditTextWatcher watcher) {
        mTextWatcher = watcher;
    }


    private void init(Context context) {
        mContext = context;
        TextWatcher textWatcher = new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mTextWatcher != null) {
                    mTextWatcher.onTextChanged(MedicationAutoEdittext.this,
                            s, start, before, count);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (mTextWatcher != null) {
                    mTextWatcher.beforeTextChanged(MedicationAutoEdittext.this,
                            s, start, count, after);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                // The drawable is loaded on the first non-empty text and kept while typing
                // continues.
                if (TextUtils.isEmpty(s.toString())) {
                    if (cleanDrawable != null) {
                        cleanDrawable = null;
                    }
                } else {
                    if (cleanDrawable == null) {
                        cleanDrawable = ContextCompat.getDrawable(mContext,R.drawable.edit_clear);

                    }
                }
                // Only the right slot (index 2) is replaced, and the drawables at 0, 1 and 3 are
                // passed back so the left, top and bottom ones survive.
                Drawable[] drawables = getCompoundDrawables();
                setCompoundDrawablesWithIntrinsicBounds(drawables[0],
                        drawables[1], cleanDrawable, drawables[3]);

                if (mTextWatcher != null) {
                    mTextWatcher.afterTextChanged(MedicationAutoEdittext.this,
                            s);
                }
            }
        };
        addTextChangedListener(textWatcher);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-enabling does not restore the icon; it returns on the next text change.
        if (!enabled) {
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                    null, drawables[3]);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            int action = event.getAction();
            // Only a finger release is checked, and only while the drawable is set.
            if (cleanDrawable != null && action == MotionEvent.ACTION_UP) {
                float xlenth = event.getX();
                int right = getWidth();
                // The tap counts as on the icon when x plus this padding exceeds the width. For
                // example, width 300 with total right padding 40 and left compound padding 10
                // clears for x > 250.
                int padding = getTotalPaddingRight() + getCompoundPaddingLeft();


                // 点击清除图标时清空文本
                if (xlenth + padding > right) {


                    // Clearing fires afterTextChanged, which removes the icon and notifies the
                    // watcher.
                    setText("");
                    // Turning the release into a cancel before super handles it keeps the tap from
                    // also counting as a click.
                    event.setAction(MotionEvent.ACTION_CANCEL);

                }
            }
        }

        return super.onTouchEvent(event);
    }


    /**
     * The same callbacks as TextWatcher with the source view added, so one listener can tell
     * several fields apart.
     */
    public interface CleanEditTextWatcher {
        void onTextChanged(MedicationAutoEdittext et, CharSequence s,
                           int start, int before, int count);


        void beforeTextChanged(MedicationAutoEdittext et, CharSequence s,
                               int start, int count, int after);


        void afterTextChanged(MedicationAutoEdittext et, Editable s);
    }
}
