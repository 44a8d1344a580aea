package com.obmevo.palmhealth;

import com.obmevo.palmhealth.database.CommonOpenHelper;
import com.obmevo.palmhealth.database.UserOpenHelper;

import java.lang.reflect.Field;

import net.sqlcipher.database.SQLiteOpenHelper;

import org.junit.Before;

/**
 * A ServerTest whose app opens its databases afresh: the open helpers are process-wide statics, and a helper kept
 * from an earlier test would still point at that test's files. The old one is closed first.
 */
public abstract class DatabaseServerTest extends ServerTest {

    @Before
    public void freshDatabaseHelpers() throws Exception {
        for (String[] helper : new String[][]{{CommonOpenHelper.class.getName(), "commonOpenHelper"},
                {UserOpenHelper.class.getName(), "userOpenHelper"}}) {
            Field f = Class.forName(helper[0]).getDeclaredField(helper[1]);
            f.setAccessible(true);
            if (f.get(null) != null) {
                ((SQLiteOpenHelper) f.get(null)).close();
            }
            f.set(null, null);
        }
    }
}
