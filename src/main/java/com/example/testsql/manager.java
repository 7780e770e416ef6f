/*
 * Shows the managers' kod and mname side by side in man_item rows, using the query from query and
 * the connection helper held statically by orderD.
 */
package com.example.testsql;

import android.app.Activity;
import android.os.Bundle;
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

public class manager extends Activity {

    SimpleAdapter ADAhere;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query1=new query().getSql_manager();
        // setContentView sits inside the try, after the query. If connecting or querying throws,
        // the activity gets no layout and only the exception toast appears.
        try(Connection con= orderD.connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)){
            Statement stmt=con.createStatement();
            ResultSet rs=stmt.executeQuery(query1);
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            while (rs.next()){
                Map<String, String> datanum = new HashMap<String, String>();
                datanum.put("kod", rs.getString("kod"));
                datanum.put("mname",rs.getString("mname"));
                data.add(datanum);
            }
            // Paired by position: kod goes to kodMan and mname to nameMan.
            String [] fromwhere={ "kod", "mname" };
            int [] viewswhere={R.id.kodMan,R.id.nameMan};

            this.setContentView(R.layout.manager);
            ListView lstman=findViewById(R.id.listMan);
            registerForContextMenu(lstman);
            ADAhere=new SimpleAdapter(this,data,R.layout.man_item,fromwhere,viewswhere);
            lstman.setAdapter(ADAhere);
        }catch (Exception ex){
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
        }


    }
}
