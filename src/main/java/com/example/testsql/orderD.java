/*
 * Shows the line items of one order. onCreate puts the order title from order.full into the header
 * and passes order.kodzak to getOrderD. getOrderD appends a filter and a sort to the base SELECT
 * from query, binds the code, and feeds each row to a SimpleAdapter for the list. The connection
 * is opened with the credentials held in MainActivity's static fields and is closed by
 * try-with-resources. Any failure, including a failed connection, is shown as a long Toast and is
 * not thrown.
 */
package com.example.testsql;

import android.app.Activity;
import android.content.Context;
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

public class orderD extends Activity {

    /**
     * Static, so one instance is shared by every orderD activity.
     */
    static ConnectionClass connectionClass = new ConnectionClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_d);

        TextView nameOrder = findViewById(R.id.nameorder);
        nameOrder.setText(order.full);

        getOrderD(order.kodzak, R.id.orderd, this);
    }

    public void getOrderD(String kz, int listId, Context context){
        String query = new query().getSql_getOrderD();
        // In the base query z is the alias of zakazsod and z1 of zakazsag, so this keeps only the
        // lines whose kod equals kz. The base text ends with a space, so the appended clause
        // starts a new token.
        query += " where z.kod = ?";
        query += " order by tname";
        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, kz);
            ResultSet rs = stmt.executeQuery();

            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            while(rs.next()) {
                Map<String, String> datanum = new HashMap<String, String>();
                datanum.put("kod", rs.getString("kod"));
                datanum.put("full", rs.getString("tname")+" "+rs.getString("kol")+"X"+rs.getString("cu")+" на сумму "+rs.getString("ss")+"грн.");
                datanum.put("tname", rs.getString("tname"));
                datanum.put("kol", rs.getString("kol"));
                datanum.put("cu", rs.getString("cu"));
                datanum.put("sumSTR", rs.getString("ss"));
                data.add(datanum);
            }

            // The keys and view ids pair by position, so tname fills R.id.tname, kol fills
            // R.id.kol, and so on in each delaildok row.
            String[] fromwhere = {"tname", "kol", "cu", "sumSTR"};
            int[] viewswhere = {R.id.tname,R.id.kol,R.id.cu,R.id.sumstr};
            ListView orders = findViewById(listId);
            SimpleAdapter ADAhere = new SimpleAdapter(context,data, R.layout.delaildok, fromwhere, viewswhere);
            orders.setAdapter(ADAhere);
        } catch (Exception ex){
            // This uses the activity itself, not the context parameter, so the message appears
            // even when another context was passed in.
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

}
