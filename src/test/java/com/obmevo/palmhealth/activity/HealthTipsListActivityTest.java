/*
 * Starts the health tips list against the test server and waits for the header and rows to load.
 * It then follows a row tap to the tip screen and checks title, date, content and picture there.
 * The tip passes between the two screens as a serializable HealthTip extra under
 * HealthTipsActivity.INTENT_HEALTH_TIP.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.HealthTip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Health tips (started by the host: no code opens it): the newest in the header, the rest listed, one tip read. */
public class HealthTipsListActivityTest extends ServerTest {

    /**
     * The list count includes the header view, so five tips give 1 + 5. Position 1 is therefore
     * the first tip row, not the header.
     */
    @Test
    public void headerShowsTheNewestTipAndARowOpensItsTip() throws Exception {
        HealthTipsListActivity a = Robolectric.buildActivity(HealthTipsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthTipsListActivity.class)).setup().visible().get();
        ListView list = (ListView) a.findViewById(R.id.health_tips_list_list);
        TextView header = (TextView) a.findViewById(R.id.health_tips_title);
        // The wait needs both the row count and a non-empty header, since either may fill in
        // first.
        waitFor(() -> list.getCount() == 1 + 5 && header.getText().length() > 0);
        assertEquals("多喝水，但别一次喝太多", header.getText().toString());
        assertEquals("饭后别马上躺下", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.health_tips_list_item_title)).getText().toString());

        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HealthTipsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("饭后别马上躺下", ((HealthTip) next.getSerializableExtra(HealthTipsActivity.INTENT_HEALTH_TIP)).title);

        HealthTipsActivity tip = Robolectric.buildActivity(HealthTipsActivity.class, next).setup().get();
        assertEquals("饭后别马上躺下", ((TextView) tip.findViewById(R.id.health_tips_title)).getText().toString());
        assertEquals("2025-03-17", ((TextView) tip.findViewById(R.id.health_tips_date)).getText().toString());
        assertEquals("饭后立即平躺容易引起胃食管反流，最好散步或坐着休息半小时。",
                ((TextView) tip.findViewById(R.id.health_tips_content)).getText().toString());
        ImageView picture = (ImageView) tip.findViewById(R.id.health_tips_image);
        // The picture loads asynchronously. The test ends once any drawable is set and does not
        // check which image it is.
        waitFor(() -> picture.getDrawable() != null);
    }
}
