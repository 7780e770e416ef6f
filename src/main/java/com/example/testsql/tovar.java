/*
 * Shows goods grouped under headers and, when opened with owner "order", adds a tapped item to the
 * current order. onCreate runs one query for the groups and then, for each group row, a second
 * query on the same connection for that group's items. Both queries bind the warehouse
 * work.kodskl, a client code, a T or F value read from the fl_zak_spec_post setting, and a final
 * key. Group maps go into listDataHeader and item lists into listDataChild keyed by group name,
 * and the adapter reads both. A child click asks for a quantity; addTovar inserts the order line
 * and, only if that succeeds, addSTROrder appends it to add_order's static list and total.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class tovar extends Activity {
    ExpandableListView elvTov, elvMain;
    ExpandableListAdapter listAdapter;
    /**
     * Item lists are keyed by group name, so two groups with the same name leave only the later
     * list.
     */
    HashMap<String, ArrayList<Map<String, String>>> listDataChild;
    ArrayList<Map<String, String>> listDataHeader;
    Map<String, String> m;
    Map<String, String> m1;
    int grPos = -1;
    int kodtov;
    String tname;
    double koltov, cena;
    Statement st = null;
    ResultSet rs = null;
    ResultSet rs2 = null;
    Button btnExp;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        listDataChild = new HashMap<String, ArrayList<Map<String, String>>>();
        listDataHeader = new ArrayList<Map<String, String>>();
        setContentView(R.layout.tovar);
        final ConnectionClass connectionClass = new ConnectionClass();

        String query1 = new query().getSql_getGrouptov_new();

        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(query1);
            stmt.setString(1, work.kodskl);
            // The client code add_order.kodkl is bound only in order mode, and "0" otherwise. The
            // extras must carry owner, or the exception ends in the outer catch with an empty
            // list.
            if (this.getIntent().getExtras().getString("owner").equals("order"))
                stmt.setString(2, add_order.kodkl);
            else stmt.setString(2, "0");
            try {
                // For each setting row, a valpar of T binds T to parameter 3. Any other value
                // binds F and resets parameter 2 to "0", which drops the client code even in order
                // mode. Parameter 3 is bound only here, so it stays unbound when the setting
                // returns no row.
                st = con.createStatement();
                rs = st.executeQuery(new query().getSql_VarCST("fl_zak_spec_post"));
                while (rs.next()) {
                    if (rs.getString("valpar").equals("T")) {
                        stmt.setString(3, "T");
                    }
                    else {
                        stmt.setString(2, "0");
                        stmt.setString(3, "F");
                    }
                }

            } catch (SQLException xe) {
                // A failed setting query is only printed; the group query still runs with whatever
                // was bound before.
                xe.printStackTrace();
            }

            // Parameter 4 is MainActivity.userkod here, while the item query below binds the group
            // kod in that place.
            stmt.setString(4, MainActivity.userkod);
            ResultSet rs = stmt.executeQuery();
            ArrayList<Map<String, String>> datanum;
            // i follows the header just added, so each item list is stored under its own group
            // name.
            int i = 0;
            while (rs.next()) {
                m = new HashMap<String, String>();
                m.put("groupName", rs.getString("grnm"));
                m.put("gkod", rs.getString("kod"));
                listDataHeader.add(m);

                String query11 = new query().getSql_getTovar_new();
                // One item query runs per group, while the group result set is still open on the
                // same connection. The setting is read again each time, with the same T and F
                // rule.
                PreparedStatement stmt2 = con.prepareStatement(query11);
                stmt2.setString(1, work.kodskl);
                if (this.getIntent().getExtras().getString("owner").equals("order"))
                    stmt2.setString(2, add_order.kodkl);
                else stmt2.setString(2, "0");
                try {
                    st = con.createStatement();
                    rs2 = st.executeQuery(new query().getSql_VarCST("fl_zak_spec_post"));
                    while (rs2.next()) {
                        if (rs2.getString("valpar").equals("T")) {
                            stmt2.setString(3, "T");
                        }
                        else {
                            stmt2.setString(2, "0");
                            stmt2.setString(3, "F");
                        }
                    }

                } catch (SQLException xe) {
                    xe.printStackTrace();
                }
                stmt2.setString(4, rs.getString("kod"));
                ResultSet rs2 = stmt2.executeQuery();

                datanum = new ArrayList<Map<String, String>>();
                while (rs2.next()) {
                    // Column values are stored as returned, so a null column stays null in the
                    // map.
                    m1 = new HashMap<String, String>();
                    m1.put("tname", rs2.getString("tname"));
                    m1.put("tkod", rs2.getString("tkod"));
                    m1.put("fasov", rs2.getString("fasov"));
                    m1.put("id_scan", rs2.getString("id_scan"));
                    m1.put("cena", rs2.getString("cena"));
                    m1.put("ost", rs2.getString("ost"));
                    m1.put("article", rs2.getString("article"));
                    m1.put("cenaspec", rs2.getString("cenaspec"));
                    m1.put("kratn", rs2.getString("kratn"));
                    datanum.add(m1);
                }
                listDataChild.put(listDataHeader.get(i).get("groupName"), datanum);
                i++;
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }

        // getChild is overridden to return null. The click handler reads children through
        // getChildKod, getChildSpec and getChildName.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild) {
            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return null;
            }
        };

        //настраиваем список ВЕРХНИЙ
        elvMain = findViewById(R.id.lvTov);
        elvMain.setAdapter(listAdapter);
        elvMain.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });
        elvMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Outside order mode a child click does nothing and returns false.
                if (tovar.this.getIntent().getExtras().getString("owner").equals("order")) {
                    final String kt = listAdapter.getChildKod(groupPosition, childPosition);
                    final String cenaspec = listAdapter.getChildSpec(groupPosition, childPosition);
                    AlertDialog.Builder adb = new AlertDialog.Builder(tovar.this);
                    adb.setTitle("Количество");
                    final EditText et = new EditText(tovar.this);
                    // The input accepts decimals and a sign, so negative quantities reach the
                    // parser.
                    et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    final InputFilter[] editFilters = new InputFilter[1];
                    editFilters[0] = new InputFilter.LengthFilter(60);
                    adb.setView(et);
                    et.requestFocus();
                    adb.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int count = 0;
                            // Counts the order lines with the same kod. If the order already holds
                            // item 12, tapping item 12 again gives a count of 1 and only the
                            // duplicate message is shown.
                            for (int i = 0; i < add_order.dataOrder.size(); i++) {
                                String kt1 = add_order.dataOrder.get(i).get("kod");
                                if (kt.equals(kt1))
                                    count++;
                            }
                            if (count == 0) {
                                final String order_kol = et.getText().toString();
                                // The quantity is parsed before addTovar writes the row, and
                                // Double.valueOf throws on empty or non-numeric text. The comma
                                // becomes a dot, so "1,5" parses as 1.5.
                                try {
                                    Double kol = Double.valueOf(order_kol.replace(',', '.'));
                                    // addTovar reports database errors itself and returns false,
                                    // in which case no local line is added.
                                    if (addTovar(kt, order_kol, cenaspec)) {
                                        addSTROrder(kt, listAdapter.getChildName(groupPosition, childPosition), kol, Double.valueOf(cenaspec));
                                        Toast.makeText(tovar.this, "Запись успешно добавлена", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (NumberFormatException ex) {
                                    Toast.makeText(tovar.this, ex.toString(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(tovar.this, "Запись с таким кодом уже существует", Toast.LENGTH_LONG).show();
                            }
                            // Runs after every confirm, whether or not a line was added, so the
                            // order list redraws from add_order.dataOrder.
                            add_order.ADAhere.notifyDataSetChanged();
                        }
                    });
                    adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    Dialog d = adb.create();
                    // Makes the keyboard appear as soon as the dialog opens.
                    d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    d.show();
                }
                return false;
            }
        });
    }

    /**
     * Appends one order line and adds its sum to add_order.sum_order. With kol 1.5 and cu 20.0,
     * the line holds kol 1.500, cu 20.0 and sumSTR 30.00, and the total grows by 30.0.
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private void addSTROrder(String kt, String tname, Double kol, Double cu) {
        Map<String, String> datanum = new HashMap<String, String>();
        datanum.put("kod", kt);
        datanum.put("tname", tname);
        datanum.put("kol", String.format("%.3f", kol));
        datanum.put("cu", String.valueOf(cu));
        datanum.put("sumSTR", String.format("%.2f", kol * cu));
        add_order.dataOrder.add(datanum);
        add_order.sum_order = add_order.sum_order + kol * cu;
    }

    /**
     * Inserts an order line for add_order.CurrID. cenaspec is bound to both parameter 4 and
     * parameter 5. Errors show as a toast and return false, so the caller adds no line.
     */
    private boolean addTovar(String kt, String kol, String cenaspec) {
        ConnectionClass connectionClass = new ConnectionClass();
        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {

            String query1 = new query().getSql_addOrder();
            PreparedStatement stmt = con.prepareStatement(query1);

            stmt.setString(1, add_order.CurrID);
            stmt.setString(2, kt);
            // A decimal comma becomes a dot, so 1,5 is sent as 1.5. The quantity and both price
            // parameters are bound as strings.
            stmt.setString(3, kol.replace(',','.'));
            stmt.setString(4, cenaspec);
            stmt.setString(5, cenaspec);
            stmt.execute();
        } catch (Exception ex) {
            Toast.makeText(tovar.this, ex.toString(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with an empty Intent before closing, whether or not any line
        // was added.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
