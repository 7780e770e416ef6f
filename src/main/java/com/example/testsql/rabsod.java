/*
 * Shows the lines of one document. onCreate copies the "kodnakl" and "full" extras from the
 * launching Intent into fields and then calls getrabsod. getrabsod writes the title into the
 * header, runs getSql_getrabsod with kn as its only parameter, and turns each row into a map keyed
 * for the delaildok row layout. The quantity and sum columns taken for each row depend on that
 * row's typd. Query and binding failures are shown as a long Toast.
 */
package com.example.testsql;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class rabsod extends Activity  {
    /**
     * The document code from the "kodnakl" extra, bound as a string to the query's only
     * placeholder.
     */
    String kn;
    String fname;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Kept as a field once getrabsod has built it; it is null until then, or if the query failed.
     */
    SimpleAdapter ADAhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docview);

        // getExtras returns null when the Intent carries no extras, and an exception here is
        // thrown outside getrabsod's catch.
        kn = getIntent().getExtras().getString("kodnakl");
        fname = getIntent().getExtras().getString("full");

        getrabsod();
    }

    public void getrabsod(){
        TextView nameDoc = findViewById(R.id.namedoc);
        nameDoc.setText(fname);

        String query = new query().getSql_getrabsod();
        ResultSet rs;
        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1,kn);
            rs = stmt.executeQuery();
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            while(rs.next()) {
                Map<String, String> datanum = new HashMap<String, String>();
                datanum.put("kod", rs.getString("kod"));
                // A null typd makes the string switch throw NullPointerException, which the catch
                // below turns into a Toast, so no list is shown. A typd not listed here adds a map
                // holding only kod, and that row's views stay empty.
                switch(rs.getString("typd")) {
                    // Types 1, 5 and 55 show the kolpr quantity and the ss sum.
                    case "1":
                        datanum.put("full", rs.getString("tname")+" "+rs.getString("kolpr")+"X"+rs.getString("cu")+" на сумму "+rs.getString("ss")+"грн.");
                        datanum.put("tname", rs.getString("tname"));
                        datanum.put("kol", rs.getString("kolpr"));
                        datanum.put("cu", rs.getString("cu"));
                        datanum.put("sumSTR", rs.getString("ss"));
                        break;
                    case "5":
                        datanum.put("full", rs.getString("tname")+" "+rs.getString("kolpr")+"X"+rs.getString("cu")+" на сумму "+rs.getString("ss")+"грн.");
                        datanum.put("tname", rs.getString("tname"));
                        datanum.put("kol", rs.getString("kolpr"));
                        datanum.put("cu", rs.getString("cu"));
                        datanum.put("sumSTR", rs.getString("ss"));
                        break;
                    case "55":
                        datanum.put("full", rs.getString("tname")+" "+rs.getString("kolpr")+"X"+rs.getString("cu")+" на сумму "+rs.getString("ss")+"грн.");
                        datanum.put("tname", rs.getString("tname"));
                        datanum.put("kol", rs.getString("kolpr"));
                        datanum.put("cu", rs.getString("cu"));
                        datanum.put("sumSTR", rs.getString("ss"));
                        break;
                    // Type 8 shows the kolrs quantity and the sv sum.
                    case "8":
                        datanum.put("full", rs.getString("tname")+" "+rs.getString("kolrs")+"X"+rs.getString("cu")+" на сумму "+rs.getString("sv")+"грн.");
                        datanum.put("tname", rs.getString("tname"));
                        datanum.put("kol", rs.getString("kolrs"));
                        datanum.put("cu", rs.getString("cu"));
                        datanum.put("sumSTR", rs.getString("sv"));
                        break;
                    case "9":
                        datanum.put("full", rs.getString("tname")+" "+rs.getString("kolrs")+"X"+rs.getString("cu")+" на сумму "+rs.getString("sv")+"грн.");
                        datanum.put("tname", rs.getString("tname"));
                        // The shown quantity is kolpr minus kolrs, for example 10 - 7.5 gives
                        // "2.5". The sum on the next line multiplies that by cu: with cu 4 it
                        // formats as "10.00" plus a line separator from %n. It uses the default
                        // locale, so some locales show "10,00".
                        datanum.put("kol", ""+(rs.getFloat("kolpr") - rs.getFloat("kolrs")));
                        datanum.put("cu", rs.getString("cu"));
                        datanum.put("sumSTR", String.format("%.2f%n", ((rs.getFloat("kolpr") - rs.getFloat("kolrs")) * rs.getFloat("cu"))));
                        break;
                }
                data.add(datanum);
            }

            // Same key-to-view pairing as in orderD, so both screens can share the delaildok row
            // layout.
            String[] fromwhere = {"tname", "kol", "cu", "sumSTR"};
            int[] viewswhere = {R.id.tname,R.id.kol,R.id.cu,R.id.sumstr};
            ListView lsttovar = findViewById(R.id.rabsod);
            this.ADAhere = new SimpleAdapter(this,data, R.layout.delaildok, fromwhere, viewswhere);
            lsttovar.setAdapter(ADAhere);
        } catch (Exception ex){
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
