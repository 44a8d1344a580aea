/*
 * Opens screens reached only by tapping through the app, using Robolectric, and checks what each
 * shows or starts. The interrogation test fills rows of the patient-info tab's list, moves to the
 * condition tab with the next button, and checks that a second press stays on that tab. The
 * progress test follows taps from the progress screen to the waiting and tell-doctor screens. It
 * builds each screen from the intent the previous one started, so extras travel as the app passes
 * them. The last test opens the order-detail, submit-order, service-list and service-remind
 * screens directly and checks a single view, a row count or that the screen is still open.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.fragment.InterrogationInfoFragment;
import com.obmevo.palmhealth.fragment.InterrogationSickFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens of the area that no job reaches through the server: the interrogation form, the older progress
 * prototypes and the goods-order screens, each opened the way the host or its caller opens it.
 */
public class OrderOtherScreensTest extends ServerTest {

    /**
     * Pre-order depth-first search: the root is tested before its children, and children are
     * tested left to right, so the first match in layout order wins. It returns null when no view
     * of the type is found, and also for a null root, since both instance checks fail on null.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so two calls after two
     * clicks read the two starts in order. If nothing was started, the intent is null and this
     * line throws NullPointerException instead of failing an assertion.
     */
    private static String nextClass(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void interrogationFormGoesFromPatientInfoToConditionAndSubmits() throws Exception {
        // visible() attaches the window so the ListView lays out and gets child rows; without it,
        // getChildCount would stay at zero and the wait below would never be met.
        InterrogationActivity form = Robolectric.buildActivity(InterrogationActivity.class).setup().visible().get();
        FragmentTabHost tabs = (FragmentTabHost) form.findViewById(android.R.id.tabhost);
        assertEquals(InterrogationInfoFragment.class.getName(), tabs.getCurrentTabTag());
        ListView fields = (ListView) form.findViewById(R.id.template_list);
        // Rows are reached by position: row 1 holds the duration question with its text field, and
        // row 2 the hospital check box. A change in the template's order breaks these lines.
        waitFor(() -> fields.getAdapter() != null && fields.getChildCount() == 3);
        assertEquals("患病多久", ((TextView) ((ViewGroup) fields.getChildAt(1)).getChildAt(0)).getText().toString());
        first(fields.getChildAt(1), EditText.class).setText("两周");
        CheckBox hospital = first(fields.getChildAt(2), CheckBox.class);
        assertEquals("社区卫生服务中心", hospital.getText().toString());
        hospital.setChecked(true);

        // With the fields filled, next moves the tab host to the condition fragment and relabels
        // the same button with the submit text checked below.
        form.findViewById(R.id.interrogation_next).performClick();
        waitFor(() -> true);
        assertEquals(InterrogationSickFragment.class.getName(), tabs.getCurrentTabTag());
        assertEquals("提交", ((TextView) form.findViewById(R.id.interrogation_next)).getText().toString());
        // The second press, now acting as submit, leaves the current tab on the condition
        // fragment.
        form.findViewById(R.id.interrogation_next).performClick();
        assertEquals(InterrogationSickFragment.class.getName(), tabs.getCurrentTabTag());
    }

    @Test
    public void olderProgressScreensLeadToEachOther() throws Exception {
        OrderProgressActivity progress = Robolectric.buildActivity(OrderProgressActivity.class).setup().get();
        assertEquals("预约进度", ((TextView) progress.findViewById(R.id.tv_title)).getText().toString());
        progress.findViewById(R.id.tv_tell_doctor).performClick();
        assertEquals(TellDoctorActivity.class.getName(), nextClass(progress));
        progress.findViewById(R.id.ll_quhao).performClick();
        assertEquals(QuHaoYuLanActivity.class.getName(), nextClass(progress));
        progress.findViewById(R.id.ll_houzheng).performClick();
        // Kept as an Intent instead of going through nextClass, because it is reused to build the
        // waiting screen with the same extras.
        Intent houzheng = shadowOf(progress).getNextStartedActivity();
        assertEquals(HouZhengYuLanActivity.class.getName(), houzheng.getComponent().getClassName());

        HouZhengYuLanActivity waiting = Robolectric.buildActivity(HouZhengYuLanActivity.class, houzheng).setup().get();
        assertEquals("候诊预览", ((TextView) waiting.findViewById(R.id.tv_title)).getText().toString());
        waiting.findViewById(R.id.tv_tell_doctor).performClick();
        Intent tell = shadowOf(waiting).getNextStartedActivity();
        assertEquals(TellDoctorActivity.class.getName(), tell.getComponent().getClassName());

        TellDoctorActivity doctor = Robolectric.buildActivity(TellDoctorActivity.class, tell).setup().get();
        TextView yes = (TextView) doctor.findViewById(R.id.tv_yes);
        TextView no = (TextView) doctor.findViewById(R.id.tv_no);
        // The two options act as one choice: after tapping no, it takes the colour yes had, and
        // yes changes to another.
        yes.performClick();
        int chosen = yes.getCurrentTextColor();
        no.performClick();
        assertEquals(chosen, no.getCurrentTextColor());
        assertTrue(yes.getCurrentTextColor() != chosen);
        doctor.findViewById(R.id.tv_finish).performClick();
        assertTrue(doctor.isFinishing());
    }

    @Test
    public void goodsOrderAndServiceScreensOpen() throws Exception {
        // As a 订单消息 notification opens it, and as login opens the goods order (from 713) and the services.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("ddid", "1");
        // ddid is the only extra given; the check is only that the detail screen does not finish
        // itself during setup.
        assertTrue(!Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get().isFinishing());
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class).setup().get();
        // Both the submit-order and service-list screens are checked only for a login_button view
        // in their layout.
        assertTrue(submit.findViewById(R.id.login_button) != null);
        ServiceListActivity services = Robolectric.buildActivity(ServiceListActivity.class).setup().get();
        assertTrue(services.findViewById(R.id.login_button) != null);

        ServiceRemindActivity remind = Robolectric.buildActivity(ServiceRemindActivity.class).setup().visible().get();
        ListView list = (ListView) remind.findViewById(R.id.service_remind_list);
        // Four rows are expected right after setup with no wait, unlike the server-backed lists
        // elsewhere.
        assertEquals(4, list.getAdapter().getCount());
    }
}
