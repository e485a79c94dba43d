/*
 * Checks that DBHelper.insertUser keeps a single row per uid: inserting again with the same row
 * key replaces its values, and inserting with a null key also updates the row found by uid.
 */
package cn.zalsazo.baoxianguanjia.greendao;

import static org.junit.Assert.assertEquals;

import cn.zalsazo.baoxianguanjia.AppTest;
import cn.zalsazo.baoxianguanjia.application.BXApplication;
import cn.zalsazo.baoxianguanjia.greendao.database.DBHelper;
import cn.zalsazo.baoxianguanjia.greendao.database.DaoSession;
import cn.zalsazo.baoxianguanjia.greendao.database.User;

import org.junit.Test;

public class DBHelperTest extends AppTest {

    @Test
    public void userRowIsInsertedThenUpdated() {
        DaoSession session = BXApplication.getDaoSession(app());
        DBHelper.insertUser(session, new User(42L, 42, 1, 1, 1, 0, 1, 1, 1));
        DBHelper.insertUser(session, new User(42L, 42, 1, 5, 1, 0, 1, 1, 1));
        assertEquals(5, DBHelper.getUserByUid(session, 42).getP_version());
        // A newly built user, with no row key, updates the row stored under its uid.
        DBHelper.insertUser(session, new User(null, 42, 1, 7, 1, 0, 1, 1, 1));

        // Three inserts for uid 42 leave one row, holding the last version written, 7.
        assertEquals(1, session.getUserDao().loadAll().size());
        assertEquals(7, DBHelper.getUserByUid(session, 42).getP_version());
    }
}
