/*
 * Exercises DatabaseUtil's insert, query, update and delete on the user database App opens, using
 * Physiology rows. Four rows for two residents and two types are inserted, then read back through
 * filters with bound arguments, changed, and removed, checking values and counts after each step.
 */
package com.obmevo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obmevo.framework.database.DatabaseUtil;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.Physiology;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;

/** The reflection mapper the local tables rest on, through the user database the app opens. */
public class DatabaseUtilTest extends ServerTest {

    /**
     * Builds an unsaved reading with a fixed time and AUTO input, so the tests vary only resident,
     * type and detail.
     */
    private static Physiology reading(String resident, int type, String detail) {
        Physiology p = new Physiology();
        p.residentId = resident;
        p.type = type;
        p.detail = detail;
        p.monitoringTime = "2026-12-01 08:00";
        p.inputMethod = Physiology.AUTO;
        return p;
    }

    @Test
    public void roundTripBindsWhereArgsAndOrdersByImplicitId() {
        SQLiteDatabase db = App.getUserDatabase();
        // The resident id contains a single quote, so the filters below match only if the where
        // arguments are bound rather than pasted into the SQL.
        DatabaseUtil.insert(db, reading("O'Neil", 1, "120;80;70"));
        DatabaseUtil.insert(db, reading("O'Neil", 1, "130;85;72"));
        DatabaseUtil.insert(db, reading("O'Neil", 2, "5.6"));
        DatabaseUtil.insert(db, reading("other", 1, "110;70;60"));

        // Of the four rows, two match this resident with type 1; ordering by the implicit id
        // descending puts the later insert, 130;85;72, first.
        List<Physiology> rows = DatabaseUtil.query(db, Physiology.class, "residentId=? and type=?",
                new String[]{"O'Neil", "1"}, "_id desc limit 10");
        assertEquals(2, rows.size());
        assertEquals("130;85;72", rows.get(0).detail);
        assertEquals(Physiology.AUTO, rows.get(0).inputMethod);
        assertEquals("2026-12-01 08:00", rows.get(1).monitoringTime);

        // Update rewrites the matching type-2 row with this object's fields. The single-result
        // query overload returns that row here, and null when nothing matches, as the check after
        // the delete shows.
        Physiology changed = reading("O'Neil", 2, "7.1");
        DatabaseUtil.update(db, changed, "residentId=? and type=?", new String[]{"O'Neil", "2"});
        assertEquals("7.1", DatabaseUtil.query(db, Physiology.class, "type=?", "2").detail);

        // Deleting by resident removes three rows and leaves only the other resident's, so the
        // unfiltered query counts one.
        DatabaseUtil.delete(db, Physiology.class, "residentId=?", new String[]{"O'Neil"});
        assertNull(DatabaseUtil.query(db, Physiology.class, "residentId=?", "O'Neil"));
        assertEquals(1, DatabaseUtil.query(db, Physiology.class, null, null, null).size());
    }
}
