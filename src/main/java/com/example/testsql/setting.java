/*
 * Edits the database connection settings. loadText fills the fields from MainActivity's static
 * values. onClick saves the host, database, login, password and admin fields into the MyPref
 * preferences and confirms with a toast. Saving writes only the preferences; MainActivity's static
 * fields are not changed here.
 */
package com.example.testsql;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class setting extends AppCompatActivity {

    SharedPreferences sPref;

    EditText setHost, setDB, setLogin, setPass, setUser, lstSklad, setAdmin;
    /**
     * Preference keys. saveText writes under HOST, DB, LOGIN, PASS and Admin.
     */
    final String HOST = "host";
    final String DB = "db";
    final String LOGIN = "login";
    final String PASS = "pass";
    final String USER = "user";
    final String sklads = "skl";

    final String Admin = "admin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        setHost = findViewById(R.id.setHost);
        setDB = findViewById(R.id.setDB);
        setLogin = findViewById(R.id.setLogin);
        setPass = findViewById(R.id.setPass);
        setAdmin = findViewById(R.id.passAdm);
        loadText();

    }

    public void onClick(View v) {
            saveText();
            Toast.makeText(this, getString(R.string.saveok), Toast.LENGTH_SHORT).show();
    }

    void saveText() {
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(HOST, setHost.getText().toString());
        ed.putString(DB, setDB.getText().toString());
        ed.putString(LOGIN, setLogin.getText().toString());
        ed.putString(PASS, setPass.getText().toString());
        ed.putString(Admin, setAdmin.getText().toString());
        // commit writes synchronously, so the values are stored before the confirmation toast
        // appears.
        ed.commit();
    }

    // загрузка
    void loadText() {
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // The fields show MainActivity's current static values rather than what MyPref holds.
        setHost.setText(MainActivity.servid);
        setDB.setText(MainActivity.sdbid);
        setLogin.setText(MainActivity.userid);
        setPass.setText(MainActivity.password);
        setAdmin.setText(MainActivity.passAdmin);
    }

}
