/*
 * Tests the catalogue screen tovar and the new-order screen add_order against the test database.
 * catalogue reads every group and child row through the adapter, so collapsed rows count too. add
 * finds goods by name across all groups and taps them as a user would. The order tests follow one
 * order, code 101, from its header through its lines to the total kept in zakazsag, including what
 * is left when the server can't be reached.
 */
package com.example.testsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewOrderTest extends StandIn {

    /**
     * The "owner" extra names the calling screen; with "order", taps add lines to the order that
     * is open.
     */
    private static tovar goods(String owner) {
        return Robolectric.buildActivity(tovar.class, new Intent().putExtra("owner", owner)).setup().get();
    }

    /** Each group with its goods, as the catalogue shows them. */
    private static List<String> catalogue(tovar screen) {
        // One string per group, e.g. "Крупы - рис / Рис 5.00 2.00": the group text, then its child
        // rows.
        List<String> shown = new ArrayList<>();
        ExpandableListView list = screen.findViewById(R.id.lvTov);
        for (int g = 0; g < screen.listAdapter.getGroupCount(); g++) {
            List<String> group = new ArrayList<>();
            for (int c = 0; c < screen.listAdapter.getChildrenCount(g); c++) {
                group.add(texts(screen.listAdapter.getChildView(g, c, false, null, list)).trim());
            }
            // Children are sorted before the group text is put first, and the groups are sorted
            // below, so the result does not depend on the order of the query's rows.
            group.sort(null);
            group.add(0, texts(screen.listAdapter.getGroupView(g, true, null, list)).trim());
            shown.add(String.join(" / ", group));
        }
        shown.sort(null);
        return shown;
    }

    /** Taps the goods of that name in the catalogue and enters the quantity. */
    private static void add(tovar screen, String name, String quantity) {
        ExpandableListView list = screen.findViewById(R.id.lvTov);
        for (int g = 0; g < screen.listAdapter.getGroupCount(); g++) {
            // Expanding first gives the child a place in the flat list; getFlatListPosition finds
            // no position for the child of a collapsed group.
            list.expandGroup(g);
            for (int c = 0; c < screen.listAdapter.getChildrenCount(g); c++) {
                if (screen.listAdapter.getChildName(g, c).equals(name)) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // The tap on the flat position opens the quantity dialog that enter fills in.
                    list.performItemClick(null, flat, 0);
                    enter(quantity);
                    // Only the first match is tapped; a name found nowhere taps nothing and opens
                    // no dialog.
                    return;
                }
            }
        }
    }

    @Test
    public void catalogueShowsTheManagersGroupsWithPriceAndStock() {
        assertEquals(List.of("Крупы - рис / Рис 5.00 2.00", "Соки - фрукты / Нектар 20.00 0.00 / Сок 10.00 10.00"),
                catalogue(goods("work")));
    }

    @Test
    public void specialSupplierSeesOnlyItsGoodsWhenTheSettingIsOn() throws Exception {
        add_order.kodkl = "2";
        // With fl_zak_spec_post not set, supplier 2 still sees both groups.
        assertEquals(2, catalogue(goods("order")).size());
        sql("update gdv_varcst set valpar = 'T' where name = 'fl_zak_spec_post'");
        // Once the setting is on, supplier 2 sees only its Сок, and supplier 1 below sees nothing.
        assertEquals(List.of("Соки - фрукты / Сок 10.00 10.000"), catalogue(goods("order")));
        add_order.kodkl = "1";
        assertTrue(catalogue(goods("order")).isEmpty());
    }

    @Test
    public void newOrderIsWrittenAsItIsFilled() throws Exception {
        add_order screen = Robolectric.buildActivity(add_order.class).setup().get();
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1; parts are not padded, e.g. 3.7.2026 for 7
        // March.
        String today = (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DAY_OF_MONTH) + "." + now.get(Calendar.YEAR);
        assertEquals("Заказ #m8 от " + today, screen.info.getText().toString());
        // The header row exists as soon as the screen opens, with a zero total.
        assertEquals(List.of("m8|1|0|1|0.00"), sql("select num, kodman, kodpost, sklad, sumz from zakazsag where kod = 101"));

        screen.tvDD.performClick();
        // Month 11 is December in the picker, so the stored date is 2026-12-24.
        pickDate(2026, 11, 24);
        screen.tvPrim.performClick();
        enter("срочно");
        screen.ChReady.performClick();
        assertEquals(List.of("2026-12-24|срочно|T"), sql("select cast(datazak as date), prim, flk from zakazsag where kod = 101"));

        screen.btnTovar(null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        tovar goods = Robolectric.buildActivity(tovar.class, next).setup().get();
        add(goods, "Сок", "2");
        assertEquals("Запись успешно добавлена", ShadowToast.getTextOfLatestToast());
        goods.onBackPressed();
        // Hands the catalogue's result back so add_order reloads its lines and total: 2 × 12.50 =
        // 25.00.
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, shadowOf(goods).getResultIntent());
        assertEquals("Сумма заявки 25.00", screen.summa.getText().toString());
        assertEquals(List.of("Сок 2.000 12.5 25.00"), shown(screen.findViewById(R.id.lbZakSod)));
        assertEquals(List.of("1|2.000|12.50|25.00"), sql("select z.kodtov, z.kol, z.cu, h.sumz from zakazsod z "
                + "inner join zakazsag h on h.kod = z.kod where z.kod = 101"));

        // a next order whose header can't be written edits no earlier order
        MainActivity.servid = "127.0.0.1:1";
        add_order failed = Robolectric.buildActivity(add_order.class).setup().get();
        // Restored at once so the other calls in this test reach the server.
        MainActivity.servid = "127.0.0.1:" + server.port();
        failed.tvPrim.performClick();
        enter("другой");
        assertEquals(List.of("срочно"), sql("select prim from zakazsag where kod = 101"));
    }

    @Test
    public void orderLinesKeepTheTotal() throws Exception {
        add_order screen = Robolectric.buildActivity(add_order.class).setup().get();
        tovar goods = goods("order");
        add(goods, "Сок", "2");
        add(goods, "Нектар", "1");
        add(goods, "Сок", "5");
        // Adding Сок a second time is refused, so only Сок and Нектар are stored.
        assertEquals("Запись с таким кодом уже существует", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sql("select kodtov from zakazsod where kod = 101").size());

        ListView lines = screen.findViewById(R.id.lbZakSod);
        // Item 2 on row 0 sets Сок to 3, so its line is 3 × 12.50 = 37.50, and the total 45.50
        // still includes Нектар's line.
        screen.onContextItemSelected(longPress(2, lines, 0));
        enter("3");
        assertEquals("Сумма заявки 45.50", screen.summa.getText().toString());
        // Item 3 on row 1 deletes Нектар after ДА, leaving 37.50.
        screen.onContextItemSelected(longPress(3, lines, 1));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Сумма заявки 37.50", screen.summa.getText().toString());
        // An empty quantity adds no line and an empty edit changes nothing, as the query below
        // shows.
        add(goods, "Нектар", "");
        screen.onContextItemSelected(longPress(2, lines, 0));
        enter("");
        assertEquals(List.of("1|3.000|37.50"), sql("select z.kodtov, z.kol, h.sumz from zakazsod z "
                + "inner join zakazsag h on h.kod = z.kod where z.kod = 101"));

        // with the server out of reach, the screen keeps to what is stored
        MainActivity.servid = "127.0.0.1:1";
        add(goods, "Нектар", "1");
        screen.onContextItemSelected(longPress(2, lines, 0));
        enter("4");
        screen.onContextItemSelected(longPress(3, lines, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Сумма заявки 37.50", screen.summa.getText().toString());
        assertEquals(List.of("Сок 3.000 12.5 37.50"), shown(lines));
    }

    @Test
    public void clientIsPickedFromTheList() throws Exception {
        add_order screen = Robolectric.buildActivity(add_order.class).setup().get();
        screen.tvKlt.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        klient clients = Robolectric.buildActivity(klient.class, next).setup().get();
        ListView list = clients.findViewById(R.id.lvKlt);
        assertEquals(List.of("Клиент Два", "Клиент Один"), shown(list));
        list.performItemClick(null, 1, 1);
        assertTrue(clients.isFinishing());
        shadowOf(screen).receiveResult(next, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
        // Row 1 is Клиент Один, whose code 1 becomes the order's kodpost.
        assertEquals("Клиент Один", screen.tvKlt.getText().toString());
        assertEquals(List.of("1"), sql("select kodpost from zakazsag where kod = 101"));
    }
}
