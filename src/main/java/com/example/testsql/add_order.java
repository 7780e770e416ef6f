/*
 * Builds a new order on screen and in the database. On opening it fetches a new id and number and
 * inserts the order header, and each later edit on the screen is written straight back to that
 * header or to its rows, each write over its own connection. The static CurrID ties every write to
 * the header made by createOrderSQL, so that call must come first. The rows live in the static
 * dataOrder list behind ADAhere, and sum_order holds the running total, which is shown in summa
 * and written to the header by setTotalSum after each change. Client choice and item addition go
 * through other activities, whose results come back through onActivityResult.
 */
package com.example.testsql;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class add_order extends Activity {
    TextView tvDD, tvKlt, tvPrim, info, summa;
    int myYear, myMonth, myDay;
    static SimpleAdapter ADAhere;
    /**
     * Shared order state: CurrID keys every update of the header and its rows, CurrNum is shown
     * after an "m" prefix, DD is the header date, and kodkl is the last client code returned by
     * the client screen.
     */
    static String DD, kodkl, CurrID, CurrNum;
    CheckBox ChReady;
    /**
     * Running order total. Each edit or delete adjusts it by price times quantity instead of
     * summing all rows again. It is static, so it keeps its value between activity instances until
     * onCreate resets it.
     */
    static Double sum_order = 0.0;
    /**
     * Row maps for the list, keyed "kod", "tname", "kol", "cu" and "sumSTR". The adapter and the
     * edit and delete dialogs all read this one list, so list positions match adapter positions.
     */
    static List<Map<String, String>> dataOrder = null;
    /**
     * Request codes that let onActivityResult tell a client pick from an item pick.
     */
    private final static int SelKlt = 0;
    private final static int SelTov = 1;

    /**
     * Creates the header first, so that CurrNum and DD exist before the title text is set. It then
     * builds two tabs, one for the header fields and one for the item list, and wires each header
     * field to a dialog or screen that writes its change back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new list for each opening, so rows from an earlier order are not shown. It must exist
        // before ADAhere is built over it.
        dataOrder = new ArrayList<Map<String, String>>();
        createOrderSQL();

        setContentView(R.layout.new_order);
        info = findViewById(R.id.info);
        // CurrNum and DD are set by createOrderSQL. They are static, so if that call fails they
        // keep the previous order's values, or null. CurrID is then null, so no edit reaches
        // the previous order.
        info.setText("Заказ #m"+CurrNum+" от "+DD);
        // The total starts at zero for the new, empty order.
        sum_order = 0.0;
        summa = findViewById(R.id.tvsumma);
        summa.setText("Сумма заявки "+String.format("%.2f", sum_order));
        TabHost tabHost=findViewById(R.id.tabhost);
        tabHost.setup();
        TabHost.TabSpec HeadSpec=tabHost.newTabSpec("Head");
        HeadSpec.setIndicator("Заголовок");
        HeadSpec.setContent(R.id.head);

        TabHost.TabSpec SodSpec=tabHost.newTabSpec("Sod");
        SodSpec.setIndicator("Содержимое");
        SodSpec.setContent(R.id.sod);

        tabHost.addTab(HeadSpec);
        tabHost.addTab(SodSpec);
        tabHost.setCurrentTab(0);

        tvDD = findViewById(R.id.dpost);
        tvKlt = findViewById(R.id.klt);
        tvPrim = findViewById(R.id.prim);
        ChReady = findViewById(R.id.chReady);
        tvDD.setOnClickListener(selDD_click);
        tvPrim.setOnClickListener(selPrim_click);
        tvKlt.setOnClickListener(selKlt_click);
        ChReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle is written to the header at once through setReady.
                setReady(((CheckBox) v).isChecked());
            }
        });

        ListView lv = findViewById(R.id.lbZakSod);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        // The keys in fromwhere map in order onto the view ids below. "kod" is kept in each row
        // but is not displayed.
        String[] fromwhere = {"tname","kol","cu","sumSTR"};
        ADAhere = new SimpleAdapter(this,
                dataOrder, R.layout.delaildok,
                fromwhere,
                new int[]{
                        R.id.tname,
                        R.id.kol,
                        R.id.cu,
                        R.id.sumstr
                });

        lv.setAdapter(ADAhere);
    }

    /**
     * Runs three queries on one connection. The id query and the number query each keep the last
     * row returned. The header insert then binds eight parameters in order: the id, the date
     * twice, MainActivity.userkod, "0", an empty string, the number with an "m" prefix, and
     * work.kodskl.
     */
    public void createOrderSQL () {
        ConnectionClass connectionClass = new ConnectionClass();
        CurrID = null;
        // Connection settings come from static fields of MainActivity. The try-with-resources
        // block closes the connection on both success and failure.
        try (Connection con = connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)) {
            Statement stmt = con.createStatement();
            // Get the ID and number for the new document, then insert its header
            String query = new query().getSql_getID();
            ResultSet rs = stmt.executeQuery(query);
            // Only the last returned row's id is kept. With no rows, CurrID stays null.
            while(rs.next()) {
                CurrID = rs.getString("id");
            }
            query = new query().getSql_getNum();
            rs = stmt.executeQuery(query);
            while(rs.next()) {
                CurrNum = rs.getString("num");
            }
            Calendar cal = Calendar.getInstance();
            myYear = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1. DD is month.day.year with no zero
            // padding, so a single-digit month or day stays one digit.
            myMonth = cal.get(Calendar.MONTH)+1;
            myDay = cal.get(Calendar.DAY_OF_MONTH);
            DD = myMonth+"."+myDay+"."+myYear;

            query = new query().getSql_createOrder();
            PreparedStatement stmt2=con.prepareStatement(query);
            stmt2.setString(1,CurrID);
            stmt2.setString(2,DD);
            stmt2.setString(3,DD);
            stmt2.setString(4,MainActivity.userkod);
            stmt2.setString(5,"0");
            stmt2.setString(6,"");
            stmt2.setString(7, "m"+CurrNum);
            stmt2.setString(8, work.kodskl);
            stmt2.execute();
        } catch(Exception ex) {
            // No header was written, so the screen edits no order.
            CurrID = null;
            Toast.makeText(this,ex.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Item ids 1 to 3 are the values onContextItemSelected compares against.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0,1,0,"Добавить позицию");
        menu.add(0,2,0,"Изменить позицию");
        menu.add(0,3,0,"Удалить позицию");
    }

    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId()==1) {
            // As btnTovar, so that onActivityResult refreshes the total on return.
            Intent intent = new Intent(this, tovar.class);
            intent.putExtra("owner","order");
            startActivityForResult(intent, SelTov);
            return true;
        } else if (item.getItemId()==2) {
            EditTovar(item);
            return true;
        } else if (item.getItemId()==3) {
            DelTovar(item);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows a numeric input prefilled with the row's quantity. On confirmation it checks that the
     * number parses, writes the new quantity for this order and item code, and only then patches
     * the row and the total. The position is taken from the menu info when the dialog opens, so it
     * indexes dataOrder as the list stood then.
     */
    public void EditTovar(MenuItem item) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Подтвердить изменение...");
        alertDialog.setMessage("Вы уверены, что хотите это изменить?");
        alertDialog.setIcon(R.mipmap.ic_edit);
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(60);
        alertDialog.setView(et);
        et.requestFocus();

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        HashMap<String, Object> obj = (HashMap<String, Object>)ADAhere.getItem(info.position);
        final String kodtov = (String) obj.get("kod");
        final String oldkol = (String) obj.get("kol");
        final String cena = (String) obj.get("cu");
        et.setText(oldkol);
        alertDialog.setPositiveButton("ДА",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                final String newkol = et.getText().toString();
                String query = new query().getSql_editOrderD();
                try (Connection con = orderD.connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
                    // An empty or non-numeric quantity throws here, before anything is written.
                    Double.valueOf(newkol.replace(',','.'));
                    PreparedStatement stmt2 = con.prepareStatement(query);
                    // Commas become dots, so input such as 2,5 is sent as 2.5.
                    stmt2.setString(1, newkol.replace(',','.'));
                    stmt2.setString(2, CurrID);
                    stmt2.setString(3, kodtov);
                    stmt2.execute();
                } catch(Exception ex) {
                    Toast.makeText(add_order.this, ex.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The row and total are updated only after the database write succeeded.
                add_order.dataOrder.get(info.position).put("kol", String.format("%.3f", Double.valueOf(newkol.replace(',','.'))));
                add_order.dataOrder.get(info.position).put("sumSTR", String.format("%.2f",
                        Double.valueOf(newkol.replace(',','.'))*Double.valueOf(cena.replace(',','.'))));
                add_order.ADAhere.notifyDataSetChanged();
                // The total moves by the difference of the two line sums. With price 10.5, old
                // quantity 2 and new quantity 3, ss is 31.5 and ss2 is 21, so a total of 100
                // becomes 110.5.
                Double ss = Double.valueOf(newkol.replace(',','.'))*Double.valueOf(cena.replace(',','.'));
                Double ss2 = Double.valueOf(oldkol.replace(',','.'))*Double.valueOf(cena.replace(',','.'));
                sum_order = sum_order - ss2 + ss;
                summa.setText("Сумма заявки "+String.format("%.2f", sum_order));
                // Writes the new total to the header right away, so the database matches the
                // label.
                setTotalSum(String.valueOf(sum_order));

                Toast.makeText(getApplicationContext(), "Изменено", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialog.setNegativeButton("НЕТ",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Toast.makeText(getApplicationContext(), "Изменение отменено", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Asks for confirmation, then deletes the row for this order and item code. The local row and
     * the total change only if the delete succeeded.
     */
    public void DelTovar(MenuItem item) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Подтвердить удаление...");
        alertDialog.setMessage("Вы уверены, что хотите это удалить?");
        alertDialog.setIcon(R.mipmap.ic_delete);
        alertDialog.setPositiveButton("ДА",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // The position is read at confirmation, from the menu info of the row that was
                // long-pressed.
                final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                HashMap<String, Object> obj = (HashMap<String, Object>)ADAhere.getItem(info.position);
                final String kodtov = (String) obj.get("kod");
                final String cz = (String) obj.get("cu");
                final String kol = (String) obj.get("kol");
                String query = new query().getSql_delOrderD();
                try (Connection con = orderD.connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
                    PreparedStatement stmt2 = con.prepareStatement(query);
                    stmt2.setString(1, CurrID);
                    stmt2.setString(2, kodtov);
                    stmt2.execute();
                } catch(Exception ex) {
                    Toast.makeText(add_order.this, ex.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                add_order.dataOrder.remove(info.position);
                ADAhere.notifyDataSetChanged();
                // The line's value, price times quantity, comes off the total. For example, price
                // 4 and quantity 2.5 lower a total of 50 to 40.
                Double ss = Double.valueOf(cz.replace(',','.'))*Double.valueOf(kol.replace(',','.'));
                sum_order = sum_order - ss;
                summa.setText("Сумма заявки "+String.format("%.2f", sum_order));
                setTotalSum(String.valueOf(sum_order));
                Toast.makeText(getApplicationContext(), "Удалено", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialog.setNegativeButton("НЕТ",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Toast.makeText(getApplicationContext(), "Удаление отменено", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public void btnexit (View view) {
        finish();
    }

    /**
     * For a client pick, the code and name come back as the extras "kodkl" and "klname"; the name
     * is shown and the code is written to the header. Both branches require RESULT_OK, so a
     * cancelled screen changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelKlt && resultCode == RESULT_OK) {
            kodkl = data.getExtras().getString("kodkl");
            String kn = data.getExtras().getString("klname");
            tvKlt.setText(kn);
            setKlt(kodkl);
        }
        // No row data is read here. The static total is shown and written as it stands when the
        // item screen returns.
        if (requestCode == SelTov && resultCode == RESULT_OK) {
            summa.setText("Сумма заявки "+String.format("%.2f", sum_order));
            setTotalSum(String.valueOf(sum_order));
        }
    }

    /**
     * Same launch as the "Добавить позицию" menu item, with "owner" set to "order" for the item
     * screen.
     */
    public void btnTovar (View view) {
        Intent intent = new Intent(this, tovar.class);
        intent.putExtra("owner","order");
        startActivityForResult(intent, SelTov);
    }

    public View.OnClickListener selKlt_click = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(add_order.this, klient.class);
            startActivityForResult(intent, SelKlt);
        }
    };

    /**
     * Opens a date picker. DatePicker months are zero-based like those of Calendar.set, so the
     * picked values pass straight through. The result is formatted as zero-padded yyyy-MM-dd,
     * unlike the month.day.year form used for the header date.
     */
    public View.OnClickListener selDD_click = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder adb = new AlertDialog.Builder(add_order.this);
            adb.setTitle("Дата поставки");
            final DatePicker et = new DatePicker(add_order.this);
            adb.setView(et);

            adb.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int dd = et.getDayOfMonth();
                    int md = et.getMonth();
                    int yd = et.getYear();
                    Calendar cal = Calendar.getInstance();
                    // Hour and minute are set to zero; only the date part reaches the formatted
                    // text.
                    cal.set(yd, md, dd, 0, 0);
                    String sd = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                    tvDD.setText(sd);
                    setDD(sd);
                }
            });
            adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            adb.show();

        }
    };

    /**
     * Prefills a text dialog with the current note, caps it at 60 characters through the length
     * filter, and opens the soft keyboard together with the dialog.
     */
    public View.OnClickListener selPrim_click = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder adb = new AlertDialog.Builder(add_order.this);
            adb.setTitle("Примечание");
            final EditText et = new EditText(add_order.this);
            et.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(60);
            et.setFilters(filters);
            et.setText(tvPrim.getText());
            adb.setView(et);
            et.requestFocus();

            adb.setPositiveButton("Да",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    // The label is updated before setPrim runs, and a failed write is reported
                    // only by a toast.
                    tvPrim.setText(et.getText().toString());
                    setPrim(et.getText().toString());
                }
            });
            adb.setNegativeButton("Отмена",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                }
            });
            Dialog d = adb.create();
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            d.show();
        }
    };

    /**
     * setDD, setPrim, setKlt, setReady and setTotalSum share one shape. Each opens a connection,
     * binds the new value as parameter 1 and CurrID as parameter 2, and runs the update. On any
     * exception it shows the exception text as a toast and returns.
     */
    public void setDD(String dd){
        ConnectionClass connectionClass = new ConnectionClass();
        try (Connection con = connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)) {
            String query = new query().getSql_updateDate();
            PreparedStatement stmt2=con.prepareStatement(query);
            stmt2.setString(1,dd);
            stmt2.setString(2,CurrID);
            stmt2.execute();
        } catch(Exception ex) {
            Toast.makeText(this,ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void setPrim(String prim){
        ConnectionClass connectionClass = new ConnectionClass();
        try (Connection con = connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)) {
            String query = new query().getSql_updatePrim();
            PreparedStatement stmt2=con.prepareStatement(query);
            stmt2.setString(1,prim);
            stmt2.setString(2,CurrID);
            stmt2.execute();
        } catch(Exception ex) {
            Toast.makeText(this,ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void setKlt(String kk){
        ConnectionClass connectionClass = new ConnectionClass();
        try (Connection con = connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)) {
            String query = new query().getSql_updateKlt();
            PreparedStatement stmt2=con.prepareStatement(query);
            stmt2.setString(1,kk);
            stmt2.setString(2,CurrID);
            stmt2.execute();
        } catch(Exception ex) {
            Toast.makeText(this,ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void setReady(Boolean status){
        ConnectionClass connectionClass = new ConnectionClass();
        try (Connection con = connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)) {
            String query = new query().getSql_updateReady();
            PreparedStatement stmt2=con.prepareStatement(query);
            // The checkbox state is stored as "T" or "F".
            stmt2.setString(1,status?"T":"F");
            stmt2.setString(2,CurrID);
            stmt2.execute();
        } catch(Exception ex) {
            Toast.makeText(this,ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the total as String.valueOf of a Double, so it carries Java's default double text,
     * such as 110.5, not the two-decimal text of the label.
     */
    public void setTotalSum(String ss){
        ConnectionClass connectionClass = new ConnectionClass();
        try (Connection con = connectionClass.CONN(MainActivity.servid,MainActivity.sdbid,MainActivity.userid,MainActivity.password)) {
            String query = new query().getSql_updateTotalSum();
            PreparedStatement stmt2=con.prepareStatement(query);
            stmt2.setString(1,ss);
            stmt2.setString(2,CurrID);
            stmt2.execute();
        } catch(Exception ex) {
            Toast.makeText(this,ex.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
