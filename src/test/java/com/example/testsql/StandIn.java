package com.example.testsql;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import sqlserver.TdsServer;

/** Starts the SQL Server stand-in with the schema and the tests' data, and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandIn {
    TdsServer server;

    @Before
    public void startServer() throws Exception {
        server = new TdsServer(0, "src/main/sql/schema.sql", "src/test/resources/data.sql");
        MainActivity.servid = "127.0.0.1:" + server.port();
        MainActivity.sdbid = "erp";
        MainActivity.userid = "sa";
        MainActivity.password = "secret";
        MainActivity.userkod = "1";
        MainActivity.otdels = "";
        work.kodskl = "1";
    }

    @After
    public void stopServer() throws Exception {
        // each screen closes the connections that it opened
        for (int i = 0; i < 100 && server.sessions() > 0; i++) Thread.sleep(20);
        int open = server.sessions();
        server.close();
        assertEquals(0, open);
    }

    /** Runs SQL on the database; the rows of a query come back, each as its columns joined by '|'. */
    static List<String> sql(String sql, String... params) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection con = new ConnectionClass().CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) stmt.setString(i + 1, params[i]);
            if (!stmt.execute()) return rows;
            ResultSet rs = stmt.getResultSet();
            while (rs.next()) {
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int c = 2; c <= rs.getMetaData().getColumnCount(); c++) row.append('|').append(rs.getString(c));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** What the list shows: the texts of each row, joined by spaces. */
    static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).replaceAll("\\s+", " ").trim());
        }
        return rows;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, as ДА (BUTTON_POSITIVE) or НЕТ (BUTTON_NEGATIVE). */
    static void press(int which) {
        Dialog d = dialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /** Sets the date of the latest dialog's date picker and presses its ДА. */
    static void pickDate(int year, int month, int day) {
        Dialog d = dialog();
        if (d instanceof DatePickerDialog) ((DatePickerDialog) d).updateDate(year, month, day);
        else find(d.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks 1 and 31 December 2026 in a screen's two date fields, then presses its button. */
    static void showDecember(Consumer<View> date1, Consumer<View> date2, Consumer<View> show) {
        date1.accept(null);
        pickDate(2026, 11, 1);
        date2.accept(null);
        pickDate(2026, 11, 31);
        show.accept(null);
    }

    /** Types into the latest dialog's text field and presses its ДА. */
    static void enter(String text) {
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A context menu item chosen on a row of a list. */
    static MenuItem longPress(int id, ListView list, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, position);
            }
        };
    }
}
