/*
 * Loads the client list with the query from query over a connection built from MainActivity's
 * static settings and shows each client's name as one list line. A tap returns that client's kod
 * and name to the calling activity as a RESULT_OK result and closes the screen. The chosen values
 * are also kept in the public static klkod and klname. The loader callbacks create a MyCurLoader
 * from the context alone and ignore load results.
 */
package com.example.testsql;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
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

public class klient extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    ConnectionClass connectionClass= new ConnectionClass();
    SimpleAdapter ADAhere;
    public static String klkod, klname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klient);
        // The query runs on creation, so the list is filled before the user can pick. On failure,
        // the exception toast shows and the list gets no adapter.
        getKlient();
    }
    public void onExit(View v){
        finish();
    }
    public void getKlient(){
        String query1=new query().getSql_getKlient();
        try(Connection con= connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)){
            Statement stmt=con.createStatement();
            ResultSet rs=stmt.executeQuery(query1);
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            while (rs.next()){
                Map<String, String> datanum = new HashMap<String, String>();
                datanum.put("kod", rs.getString("kod"));
                // The kname column is stored under the key name, which the adapter maps to text1
                // and the tap handler reads back.
                datanum.put("name",rs.getString("kname"));
                data.add(datanum);
            }
            String [] fromwhere={ "name" };
            int [] viewswhere={android.R.id.text1};

            ListView listView = findViewById(R.id.lvKlt);
            ADAhere=new SimpleAdapter(this,data,android.R.layout.simple_list_item_1,fromwhere,viewswhere);
            listView.setAdapter(ADAhere);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String,Object> obj = (HashMap<String, Object>)ADAhere.getItem(position);
                    klkod = (String) obj.get("kod");
                    klname = (String) obj.get("name");
                    Intent ain=new Intent();
                    // The extras are keyed kodkl and klname, and the caller reads the choice under
                    // these names from the result intent.
                    ain.putExtra("kodkl",klkod);
                    ain.putExtra("klname",klname);
                    setResult(RESULT_OK,ain);
                    finish();
                }
            });
        }catch (Exception ex){
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bnd) {
        return new MyCurLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    }
    static class MyCurLoader extends CursorLoader{
        public MyCurLoader(Context con) {
            super(con);
        }
    }
}
