package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.testsql.MainActivity;
import com.example.testsql.R;
import com.example.testsql.work;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sqlserver.TdsServer;

/**
 * Host stand-in for the start command (not part of the app): runs the app under Robolectric, as
 * a device would, against the SQL Server stand-in holding stubs/data.sql, and prints what the
 * main screen shows and the warehouses that it opens.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        try (TdsServer db = new TdsServer(0, "src/main/sql/schema.sql", "stubs/data.sql")) {
            Context app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "shop-tablet-1");
            // the connection settings, as the setting screen saves them
            app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("host", "127.0.0.1:" + db.port())
                    .putString("db", "erp").putString("login", "sa").putString("pass", "sa").commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Main screen: " + texts(main.getWindow().getDecorView()));
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
            main.findViewById(R.id.btnWork).performClick();
            Activity warehouses = Robolectric.buildActivity(work.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView list = warehouses.findViewById(R.id.listview);
            System.out.println("Warehouses:");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
            }
        }
    }

    private static String texts(View v) {
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "] ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
