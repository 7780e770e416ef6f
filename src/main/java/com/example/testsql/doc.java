/*
 * Lets the user pick a start and end date in two date dialogs, then on a click runs the document
 * query from query over a connection built from MainActivity's static settings, filtered by
 * work.kodskl and the two date texts. Each result row becomes a map whose typd code picks a label,
 * and the list shows kname, num, that label, the date and the sum through the lbdok1 row layout.
 * Tapping a row copies its fields into the public static fields and opens rabsod. Both date
 * dialogs share one callback, the myYear/myMonth/myDay fields and the DIALOG_DATE selector.
 */
package com.example.testsql;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class doc extends Activity {

    TextView tvDate1, tvDate2;
    /**
     * Holds a zero-based month, as Calendar and DatePickerDialog use it; onDateSet raises it by
     * one only while formatting the text, then lowers it again.
     */
    int myYear, myMonth, myDay;
    /**
     * Tells the shared onDateSet which field to write: 1 for tvDate1, 2 for tvDate2. It must be
     * set before showDialog, since both dialogs use the same callback.
     */
    int DIALOG_DATE = 1;
    ConnectionClass connectionClass= new ConnectionClass();
    SimpleAdapter ADAhere;
    /**
     * Fields of the last tapped row, public and static so they stay readable after rabsod is
     * started.
     */
    public static String kodnakl, kname, num, datadok2, so2, full, typd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.document);
        tvDate1 = findViewById(R.id.tvDate1);
        tvDate2 = findViewById(R.id.tvDate2);
        Calendar cal = Calendar.getInstance();
        myYear = cal.get(Calendar.YEAR);
        myMonth = cal.get(Calendar.MONTH);
        myDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    public void onclick1(View v) {
        DIALOG_DATE = 1;
        // The cast requires tvDate1 to be an EditText in the document layout; otherwise a
        // ClassCastException is thrown here.
        hideSoftKeyboard((EditText)tvDate1);
        showDialog(DIALOG_DATE);
    }
    public void onclick2(View v){
        DIALOG_DATE = 2;
        hideSoftKeyboard((EditText)tvDate2);
        showDialog(DIALOG_DATE);
    }

    public void onClick (View v){
        getnakl();
    }
    protected Dialog onCreateDialog(int id) {
        // Both ids build the same dialog. The callback tells them apart through DIALOG_DATE, not
        // through the id.
        if (id == 1 || id == 2) {
            return new DatePickerDialog(this, myCallBack, myYear, myMonth, myDay);
        }
        return super.onCreateDialog(id);
    }
    DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myYear = year;
            // The text is month.day.year with a one-based month. For example, monthOfYear 0 and
            // dayOfMonth 5 give "1.5." followed by the year. getnakl passes these strings
            // unchanged as query parameters.
            myMonth = monthOfYear+1;
            myDay = dayOfMonth;
            if (DIALOG_DATE == 1) {
                tvDate1.setText(myMonth + "." + myDay + "." + myYear);
            } else if (DIALOG_DATE == 2) {
                tvDate2.setText(myMonth+ "." + myDay + "." + myYear);
            }
            // Restores the zero-based month, so the next dialog setup gets the value
            // DatePickerDialog expects.
            myMonth--;
        }
    };
    protected void hideSoftKeyboard(EditText input){
        // TYPE_NULL keeps the keyboard from opening on the field, and the hide call closes one
        // already shown, so only the date dialog fills the text.
        input.setInputType(InputType.TYPE_NULL);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    public void getnakl(){
        String query1=new query().getSql_getdok();
        // Opens a fresh connection on each call and closes it through try-with-resources. Any
        // failure in connecting, querying or building the list ends in the toast below and leaves
        // the list as it was.
        try(Connection con= connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)){
            PreparedStatement stmt = con.prepareStatement(query1);
            // The parameters go in this order: the store code from work.kodskl, then the start and
            // end date texts exactly as displayed.
            stmt.setString(1,work.kodskl);
            stmt.setString(2,tvDate1.getText().toString());
            stmt.setString(3,tvDate2.getText().toString());
            ResultSet rs=stmt.executeQuery();
            final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            while (rs.next()){
                Map<String, String> datanum = new HashMap<String, String>();
                datanum.put("kod",rs.getString("kod"));
                // A null typd makes this String switch throw NullPointerException, which ends in
                // the toast. A code other than the four listed leaves the map holding only kod, so
                // the row still appears with empty columns.
                switch (rs.getString("typd")){
                    case "1":
                        datanum.put("full","Приход "+ rs.getString("kname")+" №"+rs.getString("num")+
                                " от " + rs.getString("datadok2")+" на сумму " + rs.getString("SO2")+"грн.");
                        datanum.put("kname",rs.getString("kname"));
                        datanum.put("num",rs.getString("num"));
                        datanum.put("datadok2",rs.getString("datadok2"));
                        datanum.put("SO2",rs.getString("SO2"));
                        datanum.put("typd","Приход ");
                        break;
                    case "5":
                        // Codes 5 and 55 leave kname out of the full text but still store it for
                        // the list column.
                        datanum.put("full","Перем исх №"+ rs.getString("num")+
                                " от " + rs.getString("datadok2")+" на сумму " + rs.getString("SO2")+"грн.");
                        datanum.put("kname",rs.getString("kname"));
                        datanum.put("num",rs.getString("num"));
                        datanum.put("datadok2",rs.getString("datadok2"));
                        datanum.put("SO2",rs.getString("SO2"));
                        datanum.put("typd","Перем исх ");
                        break;
                    case "8":
                        datanum.put("full","Возврат "+ rs.getString("kname")+" №"+rs.getString("num")+
                                " от " + rs.getString("datadok2")+" на сумму " + rs.getString("SO2")+"грн.");
                        datanum.put("kname",rs.getString("kname"));
                        datanum.put("num",rs.getString("num"));
                        datanum.put("datadok2",rs.getString("datadok2"));
                        datanum.put("SO2",rs.getString("SO2"));
                        datanum.put("typd","Возврат ");
                        break;
                    case "55":
                        datanum.put("full","Перем вх №"+ rs.getString("num")+
                                " от " + rs.getString("datadok2")+" на сумму " + rs.getString("SO2")+"грн.");
                        datanum.put("kname",rs.getString("kname"));
                        datanum.put("num",rs.getString("num"));
                        datanum.put("datadok2",rs.getString("datadok2"));
                        datanum.put("SO2",rs.getString("SO2"));
                        datanum.put("typd","Перем вх ");
                        break;
                }

                data.add(datanum);
            }
            // Keys and view ids pair by position: kname to klt, num to numDok, typd to typd,
            // datadok2 to dataDok, SO2 to sumDok.
            String [] fromwhere={ "kname","num","typd","datadok2","SO2" };
            int [] viewswhere={R.id.klt,R.id.numDok,R.id.typd,R.id.dataDok,R.id.sumDok};

            ListView lstnakl=findViewById(R.id.listnk);
            ADAhere=new SimpleAdapter(this,data,
                    R.layout.lbdok1,fromwhere,viewswhere);
            lstnakl.setAdapter(ADAhere);
            lstnakl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem returns the HashMap built above, so the cast holds; a key the row
                    // never got yields null.
                    HashMap<String,Object> obj = (HashMap<String, Object>)ADAhere.getItem(position);
                    kodnakl = (String) obj.get("kod");
                    full = (String) obj.get("full");
                    num = (String) obj.get("num");
                    kname = (String) obj.get("kname");
                    datadok2 = (String) obj.get("datadok2");
                    so2 = (String) obj.get("SO2");
                    typd = (String) obj.get("typd");
                    // Only kodnakl and full go into the intent; the other row fields are left in
                    // the static fields set just above.
                    Intent intent= new Intent(doc.this, rabsod.class);
                    intent.putExtra("kodnakl", kodnakl);
                    intent.putExtra("full", full);
                    startActivity(intent);
                }
            });
        }catch (Exception ex){
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
        }
    }

}
