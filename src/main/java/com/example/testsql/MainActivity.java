/*
 * Loads the connection settings and admin password from the "MyPref" preferences into public
 * static fields that the other screens read. On each resume it checks the device against the
 * database through registration. A device id not yet stored is inserted. Once a manager is found
 * for it, the manager code and warehouses are loaded and the work button is enabled; otherwise the
 * button stays disabled and the id is shown with a waiting note. The settings screen opens only
 * after the typed text equals the stored admin password.
 */
package com.example.testsql;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Main screen. Holds the connection settings and this device's manager and warehouses for the
 * other screens, and opens the warehouses only for a device that has a manager in gdv_reg_android.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Process-wide state shared with other screens, holding what the last onResume loaded; userkod
     * and otdels are not cleared when the device has no manager, so they keep any earlier values.
     */
    public static String servid, sdbid, userid, password, passAdmin, UUID, userkod, otdels;
    Button btnWork;
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnWork = findViewById(R.id.btnWork);
        status = findViewById(R.id.status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every return, so the settings saved in setting take effect at once.
        SharedPreferences sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        servid = sPref.getString("host", "");
        sdbid = sPref.getString("db", "");
        userid = sPref.getString("login", "");
        password = sPref.getString("pass", "");
        passAdmin = sPref.getString("admin", "");

        // The id is read before the registration checks and is shown in status in both branches
        // below.
        UUID = registration.getDeviceUniqueID(this);
        if (!registration.getDeviceInDB(this)) {
            registration.insertUUIDinDB(this);
        }
        if (registration.getManInDB(this)) {
            userkod = registration.getKodManInDB(this);
            otdels = registration.getSklInDB(this);
            btnWork.setEnabled(true);
            status.setText(UUID);
        } else {
            btnWork.setEnabled(false);
            status.setText(getString(R.string.wait_approval) + ": " + UUID);
        }
    }

    public void onWork(View v) {
        startActivity(new Intent(this, work.class));
    }

    public void onSetting(View v) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.admin_password);
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        adb.setView(et);
        adb.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Exact, case-sensitive match against passAdmin as loaded by the last onResume; a
                // mismatch only shows a toast, and no screen is started.
                if (et.getText().toString().equals(passAdmin)) {
                    startActivity(new Intent(MainActivity.this, setting.class));
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                }
            }
        });
        adb.setNegativeButton("Отмена", null);
        adb.show();
    }
}
