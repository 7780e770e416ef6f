/*
 * Tests the order list screen against the test database. For December 2026 it lists the
 * warehouse's orders, and a tap opens orderD with the header and lines. The context menu opens
 * add_order, or deletes an order only after ДА.
 */
package com.example.testsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderTest extends StandIn {

    private ListView listOrders(order screen) {
        showDecember(screen::onclick1, screen::onclick2, screen::onClick);
        // The date field shows month.day.year without padding, so 1 December reads 12.1.2026.
        assertEquals("12.1.2026", screen.tvDate1.getText().toString());
        return screen.findViewById(R.id.orderlist);
    }

    @Test
    public void listsOrdersOfTheWarehouseAndOpensTheirLines() {
        order screen = Robolectric.buildActivity(order.class).setup().get();
        ListView list = listOrders(screen);
        assertEquals(List.of("Клиент Один Заявка m1 2026-12-10 25.00"), shown(list));

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // orderD is built from the intent the tap started, so its header and lines depend only on
        // the extras passed.
        orderD lines = Robolectric.buildActivity(orderD.class, next).setup().get();
        assertEquals("Заказ №m1 от 2026-12-10 по менеджеру Менеджер Первый на сумму 25.00",
                ((TextView) lines.findViewById(R.id.nameorder)).getText().toString());
        assertEquals(List.of("Сок 2.000 12.50 25.00"), shown(lines.findViewById(R.id.orderd)));
    }

    @Test
    public void deletesAnOrderOnlyOnYes() throws Exception {
        order screen = Robolectric.buildActivity(order.class).setup().get();
        ListView list = listOrders(screen);
        // The addItem item starts add_order.
        screen.onContextItemSelected(longPress(R.id.addItem, list, 0));
        assertEquals(add_order.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.onContextItemSelected(longPress(R.id.delItem, list, 0));
        // НЕТ leaves order 1 in zakazsag.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("1"), sql("select kod from zakazsag where kod = 1"));

        screen.onContextItemSelected(longPress(R.id.delItem, list, 0));
        press(DialogInterface.BUTTON_POSITIVE);
        // After ДА the row leaves the table and the list below is reloaded empty.
        assertTrue(sql("select kod from zakazsag where kod = 1").isEmpty());
        assertTrue(shown(screen.findViewById(R.id.orderlist)).isEmpty());
    }
}
