/*
 * Lists documents for the warehouse work.kodskl within a date range and opens rabsod for the row
 * tapped. onclick1 and onclick2 record in DIALOG_DATE which date field is being set, then open the
 * shared date picker. myCallBack writes the chosen date into that field. onClick runs getnakl,
 * which binds the warehouse and both field texts into the query and rebuilds the list. Tapping a
 * row copies its values into the static fields and starts rabsod.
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

public class reviziya extends Activity {

    /**
     * Static, so they outlive this screen. They hold the last tapped row and are set only by the
     * list click handler.
     */
    public static String kodnakl, full, kname, num, datadok2, so2, typd;

    SimpleAdapter ADAhere;

    int myYear;
    int myMonth;
    int myDay;
    TextView tvDate1, tvDate2;
    /**
     * 1 means tvDate1 gets the next picked date and 2 means tvDate2. The same number is passed as
     * the dialog id.
     */
    int DIALOG_DATE = 1;

    ConnectionClass connectionClass = new ConnectionClass();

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

    public void onclick1(View view) {
        DIALOG_DATE = 1;
        // tvDate1 is declared as a TextView, so this cast needs the view to be an EditText in the
        // layout.
        hideSoftKeyboard((EditText) tvDate1);
        showDialog(DIALOG_DATE);
    }

    public void onclick2(View view) {
        DIALOG_DATE = 2;
        hideSoftKeyboard((EditText) tvDate2);
        showDialog(DIALOG_DATE);
    }

    /**
     * TYPE_NULL stops the keyboard opening when the field gains focus later, and
     * hideSoftInputFromWindow closes a keyboard already shown.
     */
    protected void hideSoftKeyboard(EditText input) {
        input.setInputType(InputType.TYPE_NULL);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void onClick(View view) {
        getnakl();
    }

    /**
     * showDialog keeps the dialog it builds for each id. This method therefore runs once per id,
     * and later opens reuse that dialog rather than the current myYear, myMonth and myDay.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == 1 || id == 2)
            return new DatePickerDialog(this, myCallBack, myYear, myMonth, myDay);
        return super.onCreateDialog(id);
    }

    DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            myYear = year;
            // The picker month is zero-based. It is raised by one for the displayed text and
            // lowered again below, so January arrives as 0, shows as 1 and is stored as 0.
            myMonth = monthOfYear + 1;
            myDay = dayOfMonth;
            if (DIALOG_DATE == 1)
                tvDate1.setText("" + myMonth + "." + myDay + "." + myYear);
            else if (DIALOG_DATE == 2)
                tvDate2.setText("" + myMonth + "." + myDay + "." + myYear);
            myMonth--;
        }
    };

    public void getnakl() {

        String query1 = new query().getSql_getRev();

        // The appended text begins with "and", so the base SQL must end inside a WHERE clause. The
        // three placeholders are the warehouse, the start date and the end date.
        String query2 = query1 + " and sklad = ? and datadok between ? and ?";
        final String query21 = query2 + " order by datadok desc, num";

        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(query21);
            stmt.setString(1, work.kodskl);
            stmt.setString(2, tvDate1.getText().toString());
            stmt.setString(3, tvDate2.getText().toString());
            ResultSet rs = stmt.executeQuery();

            List<Map<String, String>> data =
                    new ArrayList<Map<String, String>>();
            Map<String, String> datanum;
            while (rs.next()) {
                datanum = new HashMap<String, String>();
                datanum.put("kod", rs.getString("kod"));
                // full is not displayed in the list; it is only carried to rabsod on click.
                datanum.put("full", "Ревизия №" + rs.getString("num") + " от " + rs.getString("datadok2") + " на сумму " + rs.getString("SO2")+ "грн.");
                datanum.put("num", rs.getString("num"));
                datanum.put("datadok2", rs.getString("datadok2"));
                datanum.put("SO2", rs.getString("SO2"));
                datanum.put("typd", "Ревизия ");
                data.add(datanum);
            }
            // Keys and view ids pair by index: typd fills both klt and typd, num fills numDok,
            // datadok2 fills dataDok and SO2 fills sumDok. kod and full are kept only for the
            // click.
            String[] fromwhere = {"typd", "num", "typd", "datadok2", "SO2"};
            int[] viewswhere = {R.id.klt, R.id.numDok, R.id.typd, R.id.dataDok, R.id.sumDok};

            ListView lstnakl = findViewById(R.id.listnk);
            // The adapter is kept in ADAhere so the click handler reads from the same list. Each
            // getnakl call replaces both the adapter and the listener.
            lstnakl.setAdapter(ADAhere = new SimpleAdapter(this, data, R.layout.lbdok1, fromwhere, viewswhere));

            lstnakl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, Object> obj = (HashMap<String, Object>) ADAhere.getItem(position);
                    kodnakl = (String) obj.get("kod");
                    full = (String) obj.get("full");
                    num = (String) obj.get("num");
                    datadok2 = (String) obj.get("datadok2");
                    so2 = (String) obj.get("SO2");
                    typd = (String) obj.get("typd");
                    // Only owner, kodnakl and full travel as extras; num, datadok2, so2 and typd
                    // are kept only in the static fields.
                    Intent intent = new Intent(reviziya.this, rabsod.class);
                    intent.putExtra("owner", "reviziya");
                    intent.putExtra("kodnakl", kodnakl);
                    intent.putExtra("full", full);
                    startActivity(intent);
                }
            });
        } catch (Exception ex) {
            // On any error, including a failed connection, the previous list stays as it was and
            // the exception text is shown.
            Toast.makeText(this,ex.toString(), Toast.LENGTH_LONG).show();
        }

    }
}
