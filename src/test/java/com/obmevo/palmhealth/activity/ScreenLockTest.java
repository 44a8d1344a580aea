/*
 * Drives the PIN and pattern lock screens under Robolectric and checks what they save in the
 * SettingInfo row and what they return. The flows covered are setting a lock (each entry made
 * twice), changing it after the old one is checked, switching from a PIN to a pattern, turning the
 * lock off, and choosing a timeout. Clicks on the update fragment only record the next intent, so
 * each test builds the next screen from that intent itself. The lock fragments are shown through
 * Host, whose static field must hold the fragment before the activity is built.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.SettingInfo;
import com.obmevo.palmhealth.fragment.BaseFragment;
import com.obmevo.palmhealth.fragment.SettingScreenLockTimeFragment;
import com.obmevo.palmhealth.fragment.SettingScreenLockUpdateFragment;
import com.obmevo.palmhealth.view.DrawLockView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Screen lock: a 4-digit PIN or a drawn pattern, each entered twice, kept in the local SettingInfo row; change,
 * switch type, turn off; the lock timeout. The lock screens are started by the host (no code of the app reaches
 * them); the lock fragments that no activity hosts are hosted by {@link Host}.
 */
public class ScreenLockTest extends ServerTest {

    /** Hosts a fragment that no activity of the app hosts. */
    public static class Host extends BaseFragmentActivity {
        /**
         * Read by getFragment while the activity is being created, so it must be set before
         * buildActivity. Being static, it keeps its value from one test to the next unless it is
         * cleared.
         */
        static BaseFragment fragment;

        @Override
        protected BaseFragment getFragment() {
            return fragment;
        }
    }

    /**
     * Each call builds a new activity around a new fragment, so that fragment reads the
     * SettingInfo row as it stands at that moment. For example, the label of update_pwd_type_text
     * follows the current lock type.
     */
    private static Activity host(BaseFragment fragment) {
        Host.fragment = fragment;
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Extras in the intent reach the screen, so an intent taken from an earlier screen selects the
     * change or turn-off mode. An empty Intent gives the plain set-a-lock flow.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each character replaces the field's text, so the screen sees one digit at a time. Eight
     * digits make up a 4-digit entry followed by its confirmation: "24682468" enters 2468 twice.
     */
    private static void typePin(Activity a, String digits) {
        EditText edit = (EditText) a.findViewById(R.id.edit);
        for (char c : digits.toCharArray()) {
            edit.setText(String.valueOf(c));
        }
    }

    /**
     * Hands the pattern string straight to the view's delegate, skipping touch events, and then
     * presses confirm as a user would.
     */
    private static void draw(Activity a, String pattern) {
        DrawLockView lock = (DrawLockView) a.findViewById(R.id.lock);
        lock.delegate.onComplete(lock, pattern);
        a.findViewById(R.id.confirm).performClick();
    }

    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.tip)).getText().toString();
    }

    /**
     * The null where clause updates every SettingInfo row. This lets a test start from a PIN lock
     * without going through the set screen.
     */
    private static void storePin(String pin) {
        ContentValues values = new ContentValues();
        values.put("numLockScreenpwd", pin);
        values.put("lockType", SettingInfo.PWD_LOCKTYPE_NUM);
        App.getUserDatabase().update("SettingInfo", values, null, null);
    }

    @Test
    public void pinIsSetChangedAndTurnedOff() {
        SettingPwdLockActivity set = start(SettingPwdLockActivity.class, new Intent());
        typePin(set, "24682468");
        assertTrue(set.isFinishing());
        // The result extra holds only the 4-digit PIN, not the eight typed digits.
        assertEquals("2468", shadowOf(set).getResultIntent().getStringExtra("pwdlock"));
        assertEquals(SettingInfo.PWD_LOCKTYPE_NUM, SettingInfo.getSettingInfo().lockType);
        assertEquals("2468", SettingInfo.getSettingInfo().numLockScreenpwd);

        // Built after the PIN is stored, so the label offers a switch to a pattern.
        Activity update = host(new SettingScreenLockUpdateFragment());
        assertEquals("使用图案解锁", ((TextView) update.findViewById(R.id.update_pwd_type_text)).getText().toString());
        update.findViewById(R.id.update_pwd).performClick();
        // Built from the intent the click recorded; its extras make the screen ask for the old PIN
        // first.
        SettingPwdLockActivity change = start(SettingPwdLockActivity.class, shadowOf(update).getNextStartedActivity());
        assertEquals("请输入旧密码", tip(change));
        // A wrong old PIN gives a toast and leaves the screen on the old-PIN step. The right one
        // moves it on to the new-PIN prompt.
        typePin(change, "0000");
        assertEquals("输入的密码不正确", ShadowToast.getTextOfLatestToast());
        typePin(change, "2468");
        assertEquals("请输入新的密码", tip(change));
        typePin(change, "97319731");
        assertTrue(change.isFinishing());
        assertEquals("9731", SettingInfo.getSettingInfo().numLockScreenpwd);

        // A new fragment, built after the change to 9731. Turning the lock off asks for the
        // current PIN once, so four digits end the screen.
        Activity update2 = host(new SettingScreenLockUpdateFragment());
        update2.findViewById(R.id.close_pwd).performClick();
        SettingPwdLockActivity off = start(SettingPwdLockActivity.class, shadowOf(update2).getNextStartedActivity());
        typePin(off, "9731");
        assertTrue(off.isFinishing());
        assertEquals(SettingInfo.PWD_LOCKTYPE_NULL, SettingInfo.getSettingInfo().lockType);
        assertEquals("", SettingInfo.getSettingInfo().numLockScreenpwd);
    }

    @Test
    public void pinLockSwitchesToAPatternWhichIsThenTurnedOff() {
        // Starts from a stored PIN lock, so the switch has an old PIN to check.
        storePin("1357");
        Activity update = host(new SettingScreenLockUpdateFragment());
        update.findViewById(R.id.update_pwd_type).performClick();
        SettingPwdLockActivity pin = start(SettingPwdLockActivity.class, shadowOf(update).getNextStartedActivity());
        typePin(pin, "1357");
        // On the switch path, a correct PIN leads on to the pattern set screen.
        Intent toDraw = shadowOf(pin).getNextStartedActivity();
        assertEquals(SettingDrawLockActivity.class.getName(), toDraw.getComponent().getClassName());

        SettingDrawLockActivity set = start(SettingDrawLockActivity.class, toDraw);
        // The first drawing only changes the prompt. An identical second drawing stores the
        // pattern and sets lockType to the draw type.
        draw(set, "0125");
        assertEquals("再次绘制图案进行确认", tip(set));
        draw(set, "0125");
        assertTrue(set.isFinishing());
        assertEquals(SettingInfo.PWD_LOCKTYPE_DRAW, SettingInfo.getSettingInfo().lockType);
        assertEquals("0125", SettingInfo.getSettingInfo().drawLockScreenPwd);

        Activity update2 = host(new SettingScreenLockUpdateFragment());
        assertEquals("使用密码解锁", ((TextView) update2.findViewById(R.id.update_pwd_type_text)).getText().toString());
        update2.findViewById(R.id.close_pwd).performClick();
        SettingDrawLockActivity off = start(SettingDrawLockActivity.class, shadowOf(update2).getNextStartedActivity());
        assertEquals("请绘制原始图案", tip(off));
        // Differs from the stored "0125" in its last character, so the toast appears and the
        // screen stays open.
        draw(off, "0124");
        assertEquals("绘制的图案不正确", ShadowToast.getTextOfLatestToast());
        draw(off, "0125");
        assertTrue(off.isFinishing());
        assertEquals(SettingInfo.PWD_LOCKTYPE_NULL, SettingInfo.getSettingInfo().lockType);
    }

    @Test
    public void bothEntriesMustMatchBeforeALockIsStored() {
        SettingPwdLockActivity pin = start(SettingPwdLockActivity.class, new Intent());
        // 2468 and then 1357 do not match. The mismatch prompt shows, the screen stays open and
        // nothing is stored.
        typePin(pin, "24681357");
        assertEquals("您两次输入的密码不一样,请输入密码", tip(pin));
        assertFalse(pin.isFinishing());
        assertEquals(SettingInfo.PWD_LOCKTYPE_NULL, SettingInfo.getSettingInfo().lockType);
        typePin(pin, "13571357");
        assertEquals("1357", SettingInfo.getSettingInfo().numLockScreenpwd);

        SettingDrawLockActivity pattern = start(SettingDrawLockActivity.class, new Intent());
        draw(pattern, "0125");
        // The mismatched pattern leaves lockType at the PIN type just stored, so a failed pattern
        // does not replace an existing lock.
        draw(pattern, "0126");
        assertEquals("请重试", tip(pattern));
        assertFalse(pattern.isFinishing());
        assertEquals(SettingInfo.PWD_LOCKTYPE_NUM, SettingInfo.getSettingInfo().lockType);
    }

    @Test
    public void lockTimeoutChoiceIsReturned() {
        // Index 2 marks the third row as selected.
        Host.fragment = new SettingScreenLockTimeFragment(2);
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // Cleared before recreate, so the recreated activity cannot take a new fragment from this
        // field. The check that follows runs on whatever the recreation restored.
        Host.fragment = null;
        Activity time = controller.recreate().get();
        assertEquals(R.drawable.mine_settings_select,
                shadowOf(((ImageView) time.findViewById(R.id.third_image)).getBackground()).getCreatedFromResId());
        // The fourth row returns selectindex 3, counted from zero like the 2 given for the third
        // row, with result code 1.
        time.findViewById(R.id.fourth_select).performClick();
        assertTrue(time.isFinishing());
        assertEquals(1, shadowOf(time).getResultCode());
        assertEquals(3, shadowOf(time).getResultIntent().getIntExtra("selectindex", -1));
    }
}
