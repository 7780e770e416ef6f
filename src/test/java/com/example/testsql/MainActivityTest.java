/*
 * Drives MainActivity against the test database with an Android id chosen per test. A device with
 * a manager reaches only its warehouses, an unknown device is registered once and kept out, and
 * one without a manager or without an id stays out. Settings open only after the admin password.
 * start saves fixed preferences and clears static fields, so each checked value must come from the
 * screen's own onResume.
 */
package com.example.testsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends StandIn {

    private MainActivity start(String device) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Robolectric's secure settings hold the id each test picks for the device.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // The saved host is the server address set by the base class, taken before servid is
        // cleared on the next line, so onResume can restore it from preferences.
        ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("host", MainActivity.servid)
                .putString("db", "erp").putString("login", "sa").putString("pass", "secret").putString("admin", "42").commit();
        // Cleared so the asserts prove that onResume reloaded these values instead of keeping the
        // base class's ones.
        MainActivity.servid = MainActivity.userkod = MainActivity.otdels = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void approvedDeviceOpensOnlyItsWarehouses() {
        MainActivity main = start("dev-1");
        assertEquals("dev-1", MainActivity.UUID);
        assertEquals("1", MainActivity.userkod);
        assertEquals("42", MainActivity.passAdmin);
        main.btnWork.performClick();
        // For dev-1, work lists only warehouse 1, though WorkTest sees two when otdels is empty.
        work screen = Robolectric.buildActivity(work.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(List.of("1 Склад А"), shown(screen.findViewById(R.id.listview)));
    }

    @Test
    public void unknownDeviceIsRegisteredAndKeptOut() throws Exception {
        MainActivity main = start("dev-9");
        assertEquals(List.of("1|null|null"), sql("select typ, kodman, kodsklad from gdv_reg_android where uuid = ?", "dev-9"));
        assertFalse(main.btnWork.isEnabled());
        assertTrue(main.status.getText().toString().startsWith(main.getString(R.string.wait_approval)));
        // coming back to the front does not register it twice
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second activity for the same id finds the existing row, so the count stays at one.
        assertEquals(1, sql("select id from gdv_reg_android where uuid = ?", "dev-9").size());
    }

    @Test
    public void deviceWithoutManagerIsKeptOut() throws Exception {
        MainActivity main = start("dev-2");
        assertFalse(main.btnWork.isEnabled());
        assertEquals(1, sql("select id from gdv_reg_android where uuid = ?", "dev-2").size());
        // a device that reports no id has no row of its own
        assertFalse(start(null).btnWork.isEnabled());
    }

    @Test
    public void settingsOpenOnlyWithTheAdminPasswordAndSave() {
        MainActivity main = start("dev-1");
        main.onSetting(null);
        enter("41");
        assertEquals(main.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // A wrong password starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onSetting(null);
        enter("42");
        Intent next = shadowOf(main).getNextStartedActivity();
        setting screen = Robolectric.buildActivity(setting.class, next).setup().get();
        EditText host = screen.findViewById(R.id.setHost);
        // setting fills its host field from what was saved, here the address start stored.
        assertEquals(MainActivity.servid, host.getText().toString());
        host.setText("127.0.0.1:1444");
        ((EditText) screen.findViewById(R.id.passAdm)).setText("77");
        screen.onClick(null);
        assertEquals(screen.getString(R.string.saveok), ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = screen.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Only the edited host and admin values change; "db" keeps the value start saved.
        assertEquals("127.0.0.1:1444", prefs.getString("host", null));
        assertEquals("erp", prefs.getString("db", null));
        assertEquals("77", prefs.getString("admin", null));
    }
}
