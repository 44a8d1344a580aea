/*
 * Covers the doctor tab of MainActivity, the MyDoctorInfoActivity profile, ChatActivity, and two
 * screens checked only for their layouts. logIn makes a new user on each call and stores his chat
 * credentials. profile builds the profile from the extras a doctor list would send, and openChat
 * taps the profile's message button and builds the chat from the intent it starts. Doctors come
 * from DoctorApi.DOCTORS, so all tests share that fixed list while each test has its own user.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.hyphenate.chat.EMClient;
import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.DoctorApi;
import standin.Store;

/** The "my doctor" tab, the doctor's profile, the chat with the doctor, and the two leftover screens. */
public class MyDoctorTest extends ServerTest {

    /**
     * The counter is shared by all tests of the class and only ever incremented, so each logIn
     * gets a distinct suffix: the first call gives 1001, the second 1002.
     */
    private static int users;

    /** A logged-in user with his chat account in prefs, as LoginActivity stores it. */
    private static Store.User logIn() {
        users++;
        // The suffix goes into both the ID number and the phone, which keeps both unique in the
        // server's store across tests.
        Store.User u = Accounts.loggedIn(server, "33010219800101" + (1000 + users), "沈若溪", "1390000" + (1000 + users), "123456");
        // commit writes synchronously, so the chat id and password are in the prefs before any
        // screen built afterwards reads them.
        App.getPreferences().edit().putString("hxid", u.hxid).putString("hxpwd", u.hxpwd).commit();
        return u;
    }

    /** The profile as a doctor list would open it, with the extras of that doctor. */
    private static MyDoctorInfoActivity profile(DoctorApi.Doctor d, String sc, String zw) {
        // sc and zw are parameters rather than taken from the doctor, so a test can pass other
        // values, such as the literal string null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDoctorInfoActivity.class)
                .putExtra("name", d.xm).putExtra("sc", sc).putExtra("hxid", d.hxid).putExtra("zw", zw)
                .putExtra("jg", d.jg).putExtra("txtbid", d.txtbid);
        return Robolectric.buildActivity(MyDoctorInfoActivity.class, intent).setup().visible().get();
    }

    private static ChatActivity openChat(DoctorApi.Doctor d) throws Exception {
        MyDoctorInfoActivity info = profile(d, d.sc, d.zw);
        info.findViewById(R.id.send_msg).performClick();
        // The message button logs into chat before starting ChatActivity, and nextStarted returns
        // the intent that this start produced.
        Intent next = Accounts.nextStarted(info);
        return Robolectric.buildActivity(ChatActivity.class, next).setup().visible().get();
    }

    private static void send(ChatActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(message);
        chat.findViewById(R.id.chat_send).performClick();
    }

    @Test
    public void doctorTabShowsTheSignedDoctorPageOfTheUser() throws Exception {
        Store.User u = logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.main_my_doctor);
        waitFor(() -> true);
        // Once the tab is checked, the pager shows page 2, which holds the doctor page.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());

        String url = shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
        // The web view loads signDoc.html from the server with the user's token, jmid and type 5.
        // The test then fetches that URL itself to check that the page names the user and at least
        // one known doctor.
        assertEquals(server.base() + "web/signDoc.html?token=" + u.token + "&jmid=" + u.jmid + "&type=5", url);
        String page = Bookings.text(url, "GET", null);
        assertTrue(page, page.contains("沈若溪 的签约医生"));
        assertTrue(page, DoctorApi.DOCTORS.stream().anyMatch(d -> page.contains("<h3>" + d.xm + "</h3>")));
    }

    @Test
    public void doctorTabSendsAUserWhoIsNotLoggedInToLogin() {
        App.getPreferences().edit().putString("isLogin", "no").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ((RadioGroup) main.findViewById(R.id.main_tab)).check(R.id.main_my_doctor);
        // With isLogin set to no, checking the doctor tab starts LoginActivity instead of loading
        // the page.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsTheDoctorAndChatOpensTheChatWithHim() throws Exception {
        Store.User u = logIn();
        DoctorApi.Doctor d = DoctorApi.DOCTORS.get(0);
        MyDoctorInfoActivity info = profile(d, d.sc, d.zw);
        ImageView head = (ImageView) info.findViewById(R.id.head);

        assertEquals(d.xm, text(info.getWindow().getDecorView(), R.id.name));
        assertEquals(d.zw, text(info.getWindow().getDecorView(), R.id.duty));
        assertEquals(d.jg, text(info.getWindow().getDecorView(), R.id.institutions));
        // The grid shows two entries for this doctor's sc value, and none when sc is the string
        // null.
        assertEquals(2, ((GridView) info.findViewById(R.id.fortes)).getAdapter().getCount());
        // the stand-in's doctor avatar is 4x4 pixels; the layout's placeholder head is larger
        waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 4);

        info.findViewById(R.id.send_msg).performClick();
        Intent next = Accounts.nextStarted(info);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // The chat intent carries the doctor's chat id, name and avatar id. The chat login has
        // made the user's hxid the current chat user.
        assertEquals(d.hxid, next.getStringExtra("userId"));
        assertEquals(d.xm, next.getStringExtra("doctorName"));
        assertEquals(d.txtbid, next.getStringExtra("uesrImage"));
        assertEquals(u.hxid, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void profileLeavesNullDutyAndSpecialtyEmpty() {
        logIn();
        // The literal string null for duty and specialty must show as an empty duty and an empty
        // grid, not as text.
        MyDoctorInfoActivity info = profile(DoctorApi.DOCTORS.get(1), "null", "null");
        assertEquals("", text(info.getWindow().getDecorView(), R.id.duty));
        assertEquals(0, ((GridView) info.findViewById(R.id.fortes)).getAdapter().getCount());
    }

    @Test
    public void leavingTheProfileWhileTheChatLoginRunsOpensNoChat() {
        logIn();
        MyDoctorInfoActivity info = profile(DoctorApi.DOCTORS.get(0), "全科", "主治医师");
        // The click starts the chat login. The profile's fragment is then removed from container
        // before the main looper runs, and the test requires that no chat is started once the
        // queued work has run.
        info.findViewById(R.id.send_msg).performClick();
        FragmentManager fragments = info.getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.container)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void chatKeepsTheSentMessagesInTheConversationShown() throws Exception {
        logIn();
        ChatActivity chat = openChat(DoctorApi.DOCTORS.get(1));
        assertEquals(DoctorApi.DOCTORS.get(1).xm, chat.getTitle().toString());
        // Two messages sent in order appear as two rows in that order, and each send clears the
        // input.
        send(chat, "周医生您好");
        send(chat, "我最近血压偏高");

        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("周医生您好", text(list.getAdapter().getView(0, null, list), R.id.chat_item_content));
        assertEquals("我最近血压偏高", text(list.getAdapter().getView(1, null, list), R.id.chat_item_content));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
    }

    @Test
    public void chatDoesNotSendAnEmptyMessage() throws Exception {
        logIn();
        DoctorApi.Doctor d = DoctorApi.DOCTORS.get(0);
        ChatActivity chat = openChat(d);
        // Whitespace alone counts as empty, so nothing reaches the list or the doctor's chat
        // conversation.
        send(chat, "   ");
        assertEquals(0, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
        assertTrue(EMClient.getInstance().chatManager().getConversation(d.hxid).getAllMessages().isEmpty());
    }

    @Test
    public void chatTitleIsTheContactsNickWhenTheLocalContactTableKnowsTheDoctor() throws Exception {
        logIn();
        DoctorApi.Doctor d = DoctorApi.DOCTORS.get(0);
        Contact contact = new Contact();
        contact.username = d.hxid;
        contact.nick = "周大夫";
        // A Contact row whose username is the doctor's hxid makes the chat title show its nick
        // instead of the doctor's name.
        DatabaseUtil.insert(App.getUserDatabase(), contact);
        assertEquals("周大夫", openChat(d).getTitle().toString());
    }

    @Test
    public void leftoverScreensShowTheirLayouts() {
        PickContactNoCheckboxActivity pick = Robolectric.buildActivity(PickContactNoCheckboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickContactNoCheckboxActivity.class)).setup().get();
        // The pick screen's container starts with no children, and back(null) finishes the screen.
        assertEquals(0, ((ViewGroup) pick.findViewById(R.id.container)).getChildCount());
        pick.back(null);
        assertTrue(pick.isFinishing());

        // A bare FragmentActivity hosts MyDoctorFragments in android.R.id.content. commitNow
        // attaches the fragment synchronously, so its view exists for the check.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyDoctorFragments doctor = new MyDoctorFragments();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, doctor).commitNow();
        assertTrue(doctor.getView() != null && doctor.getView().isShown());
    }
}
