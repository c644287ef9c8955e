/*
 * A single test writes the user ID, the login, real-name and deposit flags, an account amount and
 * three searches through Utils. It then drops Android's cached preferences so every later read
 * loads from the stored file, and checks each value survives. The repeated search leaves two
 * entries, not three.
 */
package com.altavik.app.banyuereading;

import android.content.Context;

import com.altavik.app.banyuereading.tools.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** tools.Utils keeps the signed-in user and its state across a restart of the app. */
public class UtilsTest extends AppTest {

    @Test
    public void signedInStateOutlivesARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Utils.setUserID(app, "2");
        Utils.setUserIsLogin(app, true);
        Utils.setUserRealName(app, true);
        Utils.setUserDesipote(app, false);
        Utils.setUserAcount(app, 0.5f);
        Utils.addToSearchHistory(app, "三体");
        Utils.addToSearchHistory(app, "活着");
        Utils.addToSearchHistory(app, "三体");

        // a new process: the preferences are read again from their file
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);

        assertEquals("2", Utils.getUserID(app));
        assertTrue(Utils.getUserIsLogin(app));
        assertTrue(Utils.getUserRealName(app));
        assertFalse(Utils.getUserDesipote(app));
        // A delta of 0 demands exact equality, which holds because 0.5 is exactly representable as
        // a float.
        assertEquals(0.5f, Utils.getUserAcount(app), 0);
        assertEquals("三体,活着", Utils.getSearchHistory(app));
    }
}
