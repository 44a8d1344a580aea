package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.fragment.MainFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The start as the launcher does it: StartActivity opens MainActivity on its home tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest extends ServerTest {

    @Test
    public void launcherStartShowsHomeTab() throws Exception {
        // The native graphics runtime looks up its NIO classes once, on the first thread that needs them. Done here on
        // the test's thread: when the home tab's xUtils workers got there first, the lookup sometimes failed and aborted the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        waitFor(() -> true);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.main_main, ((RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof MainFragment);

        // The first screen as a picture, for the README's start command.
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Always under ./target, where the README looks, also when -Dbuild.dir puts the build elsewhere.
        File picture = new File(System.getProperty("user.dir"), "target/first-screen.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
