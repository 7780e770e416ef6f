/*
 * Static helpers that look up or register this device in gdv_reg_android over JDBC. Each database
 * method opens its own connection from MainActivity's static server, database, user and password
 * values, and try-with-resources closes it. Every lookup runs the same typ '1' query with
 * MainActivity.UUID bound, keeps values from the last row read, and falls back to a default when
 * no row matches or an error occurs. The Activity argument only shows an exception as a long
 * toast, except in getDeviceUniqueID, which reads a system setting through it. Each database call
 * blocks the calling thread for the network round trip.
 */
package com.example.testsql;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class registration {
    /**
     * Reads Settings.Secure.ANDROID_ID without touching the database. The lookups below bind
     * MainActivity.UUID, not this return value.
     */
    public static String getDeviceUniqueID(Activity activity){
        return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static Boolean getDeviceInDB (Activity activity){
        // Starts false, so a failed connection or query also reports the device as not registered.
        Boolean r = false;
        ConnectionClass connectionClass = new ConnectionClass();
        String query = " select * from gdv_reg_android where typ = '1' and uuid = ?";
        String CurrID = "";

        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, MainActivity.UUID);
            ResultSet rs = stmt.executeQuery();
            // Each row overwrites CurrID, so ids 5 then 7 leave 7 for the check. With no rows
            // CurrID stays empty and the result is false. A null id in the last row makes the
            // equals call throw, and the catch turns that into a toast and false.
            while (rs.next()) {
                CurrID = rs.getString("id");
            }
            if (!CurrID.equals(""))
            {
                r = true;
            } else r = false;
        }
        catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return r;
    }

    /**
     * Only the kodman of the last row read decides the result. With no rows there is no manager.
     */
    public static Boolean getManInDB (Activity activity){
        Boolean r = false;
        ConnectionClass connectionClass = new ConnectionClass();
        String query = " select * from gdv_reg_android where typ = '1' and uuid = ?";
        // A null kodman column in the last row counts the same as no row, and errors also leave
        // false.
        String kodman = null;

        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, MainActivity.UUID);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                kodman = rs.getString("kodman");
            }
            if (kodman != null)
            {
                r = true;
            } else r = false;
        }
        catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return r;
    }

    /**
     * Returns kodsklad of the last matching row. The result is an empty string when no row matches
     * or an error occurs, and null when that column is null.
     */
    public static String getSklInDB (Activity activity){
        ConnectionClass connectionClass = new ConnectionClass();
        String query = " select * from gdv_reg_android where typ = '1' and uuid = ?";
        String skl = "";

        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, MainActivity.UUID);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                skl = rs.getString("kodsklad");
            }
        }
        catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return skl;
    }

    public static void insertUUIDinDB (Activity activity){
        ConnectionClass connectionClass = new ConnectionClass();

        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            // Stores MainActivity.UUID with typ 1 and sets no kodman or kodsklad.
            PreparedStatement stmt2 = con.prepareStatement("insert into gdv_reg_android (uuid, typ) values (?,1)");
            stmt2.setString(1, MainActivity.UUID);
            stmt2.execute();
        }
        catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the same lookup as getManInDB but returns the value itself. The result is an empty
     * string with no matching row or on error, and null when the last row's kodman is null.
     */
    public static String getKodManInDB (Activity activity){
        ConnectionClass connectionClass = new ConnectionClass();
        String query = " select * from gdv_reg_android where typ = '1' and uuid = ?";
        String kodman = "";

        try (Connection con = connectionClass.CONN(MainActivity.servid, MainActivity.sdbid, MainActivity.userid, MainActivity.password)) {
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, MainActivity.UUID);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                kodman = rs.getString("kodman");
            }
        }
        catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return kodman;
    }
}
