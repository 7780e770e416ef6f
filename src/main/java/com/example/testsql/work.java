/*
 * Loads rows from a database when the activity is created, shows them as a list with a long-press
 * context menu, and launches another activity for the chosen menu item. Connection details and an
 * optional filter are read from static fields of MainActivity. Before any launch, the picked row's
 * kod is stored in the static kodskl.
 */
package com.example.testsql;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class work extends AppCompatActivity {
    /**
     * Holds the kod of the row whose context menu was last used. It is written before the switch,
     * so it is set even for cMReport and the default case.
     */
    public static String kodskl;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Built in onCreate; onContextItemSelected reads rows back from it by list position.
     */
    SimpleAdapter ADAhere;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String query1 = new query().getSql_getsklad();

        // Try-with-resources closes the connection once the list is built. Any exception is shown
        // as a toast, and the content view is set only after the query succeeds.
        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid,
                    MainActivity.password)) {
            ResultSet rs;
            // An empty otdels means no filter. Otherwise its text is placed into an IN list, e.g.
            // "1,5" gives "... and kod in (1,5) order by sname". Because the appended text starts
            // with "and", query1 must already contain a where clause.
            if ("".equals(MainActivity.otdels)) {
                Statement stmt = con.createStatement();
                String query11 = query1 + " order by sname";
                rs = stmt.executeQuery(query11);
            } else {
                Statement stmt = con.createStatement();
                String query11 = query1 + " and kod in (" + MainActivity.otdels + ") order by sname";
                rs = stmt.executeQuery(query11);
            }
            List<Map<String, String>> data = new ArrayList<>();
            while (rs.next()) {
                Map<String, String> datanum = new HashMap<>();
                // Each row becomes a map keyed "kod" and "name" (from column sname). The adapter
                // binds these keys, in that order, to kodMan and nameMan.
                datanum.put("kod", rs.getString("kod"));
                datanum.put("name", rs.getString("sname"));
                data.add(datanum);
            }
            String[] fromwhere = {"kod", "name"};
            int[] viewswhere = {R.id.kodMan, R.id.nameMan};
            ADAhere = new SimpleAdapter(this, data, R.layout.man_item, fromwhere, viewswhere);
            setContentView(R.layout.work);
            ListView lstsklad = findViewById(R.id.listview);
            // Registering the list makes a long press open the menu inflated in
            // onCreateContextMenu.
            registerForContextMenu(lstsklad);
            lstsklad.setAdapter(ADAhere);
        } catch (Exception e)
        {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu is registered on a ListView, which supplies AdapterContextMenuInfo carrying the
        // pressed position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Returns the map added in onCreate; each one was created as a HashMap, so the cast
        // matches.
        HashMap<String, String> mp = (HashMap<String, String>)ADAhere.getItem(info.position);
        kodskl = mp.get("kod");

        Intent intent;
        switch (item.getItemId()) {
            case R.id.cM1:
                intent = new Intent(this, order.class);
                startActivity(intent);
                return true;
            case R.id.cM2:
                intent = new Intent(this, doc.class);
                startActivity(intent);
                return true;
            case R.id.cM3:
                intent = new Intent(this, add_order.class);
                startActivity(intent);
                return true;
            case R.id.cM4:
                intent = new Intent(this, tovar.class);
                // Only cM4 and cM6 pass an "owner" extra, "work" and "reviziya" respectively.
                intent.putExtra("owner", "work");
                startActivity(intent);
                return true;
            case R.id.cM5:
                intent = new Intent(this, manager.class);
                startActivity(intent);
                return true;
            case R.id.cM6:
                intent = new Intent(this, reviziya.class);
                intent.putExtra("owner", "reviziya");
                startActivity(intent);
                return true;
            case R.id.cMReport:
                // cMReport starts nothing and only shows the testing string.
                Toast.makeText(this,getString(R.string.testing), Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
