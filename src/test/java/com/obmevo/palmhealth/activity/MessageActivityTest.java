/*
 * Walks the local message screens in sequence with Robolectric: MessageActivity's list of message
 * kinds, the NoticeListActivity that a kind opens, and the MessageDetailActivity that a notice
 * opens. Each screen is built from the intent its predecessor started, read back through shadowOf.
 * The test checks what each screen shows and the extras that carry the message type forward.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.fragment.MessageFollowUpDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The local message screens (no server; started by the host, as no code opens them). */
public class MessageActivityTest extends ServerTest {

    @Test
    public void messagesOpenTheirNoticeListAndANoticeItsDetail() {
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().visible().get();
        ListView kinds = (ListView) a.findViewById(R.id.notice_list);
        assertEquals(6, kinds.getAdapter().getCount());
        assertEquals("随访提醒", rowText(kinds, 0, R.id.title));
        assertEquals("6", rowText(kinds, 1, R.id.unread_msg_number));

        // Clicking position 1, the row whose unread badge reads 6, must start the notice list with
        // the follow-up type. getChildAt needs laid-out rows, which is why the activity is made
        // visible.
        kinds.performItemClick(kinds.getChildAt(1), 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NoticeListActivity.NOTICE_FOLLOWUP, next.getStringExtra(NoticeListActivity.NOTICE_TYPE));

        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, next).setup().visible().get();
        ListView list = (ListView) notices.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("您有一个高血压上门随访提醒", rowText(list, 0, R.id.title));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertEquals(MessageDetailActivity.MESSAGE_DETAIL_FOLLOWUP, detail.getStringExtra(MessageDetailActivity.MESSAGE_DETAIL_TYPE));

        // This activity is built without visible(). The detail type extra alone decides which
        // fragment fills fragment_container and what title the screen takes, and that title
        // matches the first row of the kinds list.
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertNotNull(d.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(MessageFollowUpDetailFragment.class,
                d.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        assertEquals("随访提醒", d.getTitle().toString());
    }
}
