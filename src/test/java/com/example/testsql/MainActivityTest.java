package com.example.testsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends StandIn {

    private MainActivity start(String device) {
        Context ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("host", MainActivity.servid)
                .putString("db", "erp").putString("login", "sa").putString("pass", "secret").putString("admin", "42").commit();
        MainActivity.servid = MainActivity.userkod = MainActivity.otdels = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void approvedDeviceOpensItsWarehouses() {
        MainActivity main = start("dev-1");
        assertEquals("dev-1", MainActivity.UUID);
        assertEquals("1", MainActivity.userkod);
        assertEquals("1", MainActivity.otdels);
        assertEquals("42", MainActivity.passAdmin);
        main.btnWork.performClick();
        work screen = Robolectric.buildActivity(work.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(java.util.List.of("1 Склад А"), shown(screen.findViewById(R.id.listview)));
    }
}
