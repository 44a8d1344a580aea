package com.obmevo.palmhealth.activity;

import static com.obmevo.palmhealth.Accounts.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.dialog.TwoDCodeDialog;
import com.obmevo.palmhealth.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The home shell and its Mine tab: login gate, exit, the Mine rows, profile and avatar, feedback with pictures. */
public class MainActivityTest extends ServerTest {

    private static MainActivity mineTab(ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        main.findViewById(R.id.main_mine).performClick();
        return main;
    }

    /** Taps a row of the picture popup the screen shows. */
    private static void choose(int row) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
    }

    @Test
    public void attentionAndDoctorTabsSendALoggedOutUserToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my_attention).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_my_doctor).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_main).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backTwiceExitsThroughStartActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        main.onBackPressed();
        // App.exit() starts StartActivity without ACTION_MAIN, which ends the process: only its intent is checked.
        Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), exit.getComponent().getClassName());
        assertNull(exit.getAction());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsScreensAndTheQrDialog() throws Exception {
        loggedIn(server, "330102199001011234", "张三", "13800000001", "abc12345");
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class));
        assertEquals("张三", ((TextView) main.findViewById(R.id.phone_number)).getText().toString());
        assertEquals(R.drawable.mine_head,
                shadowOf(((ImageView) main.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        int[] rows = {R.id.mine_account, R.id.mine_settings, R.id.mine_idea, R.id.mine_appoinment, R.id.mine_event};
        Class<?>[] screens = {MineAccountActivity.class, SettingActivity.class, IdearReportActivity.class,
                MyOrderActivity.class, MineHealthActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.mine_guanzhuwomen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TwoDCodeDialog);
        dialog.findViewById(R.id.t_d_code_img).performLongClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        dialog.findViewById(R.id.close_icon).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void accountProfileShowsTheUserAndTakesAGalleryPictureAsAvatar() throws Exception {
        loggedIn(server, "330902198506124567", "李四", "13900000002", "abc12345");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = mineTab(controller);
        assertEquals(R.drawable.mine_head_girl,
                shadowOf(((ImageView) main.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.mine_account).performClick();
        MineAccountActivity account = Robolectric.buildActivity(MineAccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("13900000002", ((TextView) account.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals("李四", ((TextView) account.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("330902198506124567", ((TextView) account.findViewById(R.id.tv_sfzh)).getText().toString());
        assertEquals("女", ((TextView) account.findViewById(R.id.tv_xbmc)).getText().toString());

        account.findViewById(R.id.mine_head).performClick();
        choose(R.id.select_from_photo);
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(account).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        assertNotNull(CommonUtil.getHeadPortrait());
        assertEquals(cropped, ((BitmapDrawable) ((ImageView) account.findViewById(R.id.head_portrait)).getDrawable()).getBitmap());
        controller.pause().resume();
        assertTrue(((ImageView) main.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void feedbackWithAPictureUploadsItAndSendsTheText() throws Exception {
        loggedIn(server, "330102199001011234", "张三", "13800000001", "abc12345");
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(R.id.mine_idea).performClick();
        IdearReportActivity report = Robolectric.buildActivity(IdearReportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        GridView grid = (GridView) report.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        choose(R.id.select_from_photo);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) report.findViewById(R.id.idea)).setText("预约页面希望能显示医生照片");
        ((EditText) report.findViewById(R.id.phone)).setText("13800000001");
        report.findViewById(R.id.bt_submit).performClick();
        waitFor(report::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.store.feedback.get(server.store.feedback.size() - 1);
        assertEquals("预约页面希望能显示医生照片", sent.getString("nr"));
        assertEquals("13800000001", sent.getString("lxdh"));
        assertTrue(server.store.resources.get(sent.getString("tpid")).length > 0);
    }
}
