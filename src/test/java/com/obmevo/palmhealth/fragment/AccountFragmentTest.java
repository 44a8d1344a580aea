/*
 * Hosts AccountFragment in a minimal BaseFragmentActivity and drives its list rows. The feedback
 * test goes from the first row into FeedbackActivity, checks that empty advice is refused, then
 * checks what the server stored. The de-register test compares the rows shown logged out and
 * logged in, then follows the confirm dialog through to the restart intent.
 */
package com.obmevo.palmhealth.fragment;

import static com.obmevo.palmhealth.Accounts.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.activity.BaseFragmentActivity;
import com.obmevo.palmhealth.activity.FeedbackActivity;
import com.obmevo.palmhealth.activity.StartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account list (no activity of the app hosts it, so {@link Host} does): simple feedback, and de-register. */
public class AccountFragmentTest extends ServerTest {

    /**
     * Supplies the fragment this activity hosts, with a new AccountFragment for each Host that is
     * built.
     */
    public static class Host extends BaseFragmentActivity {
        @Override
        protected BaseFragment getFragment() {
            return new AccountFragment();
        }
    }

    @Test
    public void feedbackRowSendsTheAdvice() throws Exception {
        loggedIn(server, "330102199001011234", "张三", "13800000001", "abc12345");
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        ListView list = (ListView) host.findViewById(R.id.health_tool_list);
        assertEquals("建议反馈", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent toFeedback = shadowOf(host).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, toFeedback).setup().get();

        // Submitting with the text empty is refused with a toast before any real submit is tried.
        feedback.findViewById(R.id.feedback_ok).performClick();
        assertEquals("请先填写建议", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("字体能再大一点吗");
        feedback.findViewById(R.id.feedback_ok).performClick();
        // The submit runs asynchronously, and the activity finishing marks its end. Only then are
        // the toast and the server's newest feedback entry checked; that entry holds the advice
        // and the sending package name.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.store.feedback.get(server.store.feedback.size() - 1);
        assertEquals("字体能再大一点吗", sent.getString("advice"));
        assertEquals(feedback.getPackageName(), sent.getString("app"));
    }

    @Test
    public void deregisterRowRestartsThroughStartActivity() {
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        ListView list = (ListView) host.findViewById(R.id.health_tool_list);
        // Logged out, the list holds just one row.
        assertEquals(1, list.getAdapter().getCount());

        loggedIn(server, "330102199001011234", "张三", "13800000001", "abc12345");
        host = Robolectric.buildActivity(Host.class).setup().get();
        list = (ListView) host.findViewById(R.id.health_tool_list);
        // Logged in, the de-register row is the second one.
        assertEquals("注销当前账号", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening the dialog starts nothing by itself. Only its positive button leads on to the
        // restart.
        assertNull(shadowOf(host).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm click, after which the
        // restart intent has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent has no ACTION_MAIN, so StartActivity would end the process: it is only checked, never started.
        Intent restart = shadowOf(host).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getAction() == null);
    }
}
