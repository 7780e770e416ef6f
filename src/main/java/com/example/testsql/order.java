/*
 * Lists the orders of store work.kodskl between two dates chosen in date dialogs, and lets the
 * user open, add to or delete an order. Date selection works as in doc: two text fields, one
 * shared OnDateSetListener, and DIALOG_DATE choosing which field it fills. getorder appends a
 * date-and-store filter to the order query and builds one map per row with the keys doc uses, so
 * the shared lbdok1 row layout can show it. A tap starts orderD. A long press sets kodzak, then
 * either starts add_order or confirms a delete, after which the list is queried again.
 */
package com.example.testsql;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class order extends Activity {

    TextView tvDate1, tvDate2;
    int myYear, myMonth, myDay;
    int DIALOG_DATE = 1;
    ConnectionClass connectionClass= new ConnectionClass();
    SimpleAdapter ADAhere;
    /**
     * Hold the kod and full text of the last tapped or long-pressed order. They are public and
     * static, and the intents to orderD and add_order carry no extras.
     */
    public static String kodzak, full;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        tvDate1 = findViewById(R.id.tvDate1);
        tvDate2 = findViewById(R.id.tvDate2);
        Calendar cal = Calendar.getInstance();
        myYear = cal.get(Calendar.YEAR);
        myMonth = cal.get(Calendar.MONTH);
        myDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    public void onclick1(View v) {
        DIALOG_DATE = 1;
        // The cast requires tvDate1 to be an EditText in the order layout.
        hideSoftKeyboard((EditText)tvDate1);
        showDialog(DIALOG_DATE);
    }

    public void onclick2(View v){
        DIALOG_DATE = 2;
        hideSoftKeyboard((EditText)tvDate2);
        showDialog(DIALOG_DATE);
    }

    public void onClick (View v){
        getorder();
    }
    protected Dialog onCreateDialog(int id) {
        if (id == 1 || id == 2) {
            // The dialog opens on myYear/myMonth/myDay, which start at today and then follow the
            // last picked date.
            return new DatePickerDialog(this, myCallBack, myYear, myMonth, myDay);
        }
        return super.onCreateDialog(id);
    }
    DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myYear = year;
            // The shown month is one-based: monthOfYear 11 and dayOfMonth 31 give "12.31."
            // followed by the year.
            myMonth = monthOfYear+1;
            myDay = dayOfMonth;
            if (DIALOG_DATE == 1) {
                tvDate1.setText(myMonth + "." + myDay + "." + myYear);
            } else if (DIALOG_DATE == 2) {
                tvDate2.setText(myMonth+ "." + myDay + "." + myYear);
            }
            // Puts the month back to zero-based, the form DatePickerDialog takes.
            myMonth--;
        }
    };
    protected void hideSoftKeyboard(EditText input){
        input.setInputType(InputType.TYPE_NULL);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
    public void getorder(){
        String query1=new query().getSql_getOrder();
        // Appends three placeholders, bound below as start date text, end date text and store
        // code, in that order.
        query1+="where datazak between ? and ? and sklad = ?";
        try(Connection con= connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)){
            PreparedStatement stmt=con.prepareStatement(query1);
            stmt.setString(1,tvDate1.getText().toString());
            stmt.setString(2,tvDate2.getText().toString());
            stmt.setString(3,work.kodskl);
            ResultSet rs=stmt.executeQuery();

            final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            while (rs.next()){

                Map<String, String> datanum = new HashMap<String, String>();
                datanum.put("kod", rs.getString("kod"));
                // full joins num, datazak2, mname and sumz2 into one line that is kept for the tap
                // handler; the list itself shows the separate columns.
                datanum.put("full","Заказ №"+ rs.getString("num")+
                        " от " + rs.getString("datazak2")+" по менеджеру "+rs.getString("mname")+" на сумму "+rs.getString("sumz2"));
                datanum.put("kname",rs.getString("kname"));
                datanum.put("num",rs.getString("num"));
                // datazak2 and sumz2 are stored under datadok2 and SO2, the keys doc uses, so
                // fromwhere maps them onto the same lbdok1 views.
                datanum.put("datadok2",rs.getString("datazak2"));
                datanum.put("SO2",rs.getString("sumz2"));
                datanum.put("typd","Заявка ");
                data.add(datanum);
            }
            String [] fromwhere={ "kname","num","typd","datadok2","SO2" };
            int [] viewswhere={R.id.klt,R.id.numDok,R.id.typd,R.id.dataDok,R.id.sumDok};

            ListView lstorder=findViewById(R.id.orderlist);
            // The context menu can open only on a long press, after this method has set ADAhere,
            // which onContextItemSelected reads.
            registerForContextMenu(lstorder);
            ADAhere=new SimpleAdapter(this,data,
                    R.layout.lbdok1,fromwhere,viewswhere);
            lstorder.setAdapter(ADAhere);
            lstorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String,Object> obj = (HashMap<String, Object>)ADAhere.getItem(position);
                    kodzak = (String) obj.get("kod");
                    full = (String) obj.get("full");
                    Intent intent= new Intent(order.this, orderD.class);
                    startActivity(intent);
                }
            });
        }catch (Exception ex){
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
        }
    }
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater mif=getMenuInflater();
        mif.inflate(R.menu.context_menu_order,menu);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the adapter's data list, so kodzak is set for both menu actions
        // before the switch picks one.
        HashMap<String,Object> obj = (HashMap<String, Object>)ADAhere.getItem(info.position);
        kodzak = (String) obj.get("kod");
        switch (item.getItemId()){
            case R.id.addItem:
                Intent intent = new Intent(this,add_order.class);
                startActivity(intent);
                return true;
            case R.id.delItem:

                // The delete waits on the dialog; this method returns true as soon as the dialog
                // is shown.
                showAlertWithTwoButton();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
    public void showAlertWithTwoButton(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(order.this);
        alertDialog.setTitle("Подтвердить удаление...");
        alertDialog.setMessage("Вы уверены, что хотите это удалить?");
        alertDialog.setIcon(R.mipmap.ic_delete);
        alertDialog.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The delete runs only on ДА. delorder catches its own errors, so the reload with
                // the current date fields always follows, and this toast only a delete that ran.
                boolean deleted = delorder(kodzak);
                getorder();
                if (deleted) Toast.makeText(getApplicationContext(), "Удалено", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialog.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // НЕТ only shows a toast and closes the dialog; nothing is deleted and the list is
                // not reloaded.
                Toast.makeText(getApplicationContext(), "Удаление отменено", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
    public boolean delorder(String k){
        String query1 = new query().getSql_getdelOrder();
        // The order code is bound to the single placeholder appended to the delete query text.
        query1+="?";
        try(Connection con= connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)){
            PreparedStatement stmt=con.prepareStatement(query1);
            stmt.setString(1,k);
            stmt.execute();
        }catch (Exception ex){
            // A failed delete shows its exception here and returns false to the caller.
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
            return false;
        }
        // Reached only when execute returned without an exception. The affected row count is not
        // checked, so a kod that matches no row still returns true.
        return true;
    }

}
