package com.example.testsql;

import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens a connection to the Microsoft SQL Server through the jTDS driver. The server is given as
 * the settings hold it, "host" or "host:port". Errors reach the caller, which shows them.
 */
public class ConnectionClass {

    public Connection CONN(String server, String database, String user, String password) throws Exception {
        // The screens run their SQL on the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        String url = "jdbc:jtds:sqlserver://" + server + ";databaseName=" + database + ";user=" + user
                + ";password=" + password + ";";
        return DriverManager.getConnection(url);
    }
}
