/*
 * Checks the warehouse screen. With otdels empty it lists both warehouses, and each of the six
 * context items puts the pressed row's warehouse code in work.kodskl before starting its screen. A
 * seventh item only shows a note.
 */
package com.example.testsql;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WorkTest extends StandIn {

    @Test
    public void listsWarehousesAndOpensEachJobForTheChosenOne() {
        work screen = Robolectric.buildActivity(work.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(List.of("1 Склад А", "2 Склад Б"), shown(list));

        int[] items = {R.id.cM1, R.id.cM2, R.id.cM3, R.id.cM4, R.id.cM5, R.id.cM6};
        // Paired with items by index: cM1 opens order, cM2 doc, and so on through cM6, reviziya;
        // tovar also gets owner "work".
        Class<?>[] screens = {order.class, doc.class, add_order.class, tovar.class, manager.class, reviziya.class};
        for (int i = 0; i < items.length; i++) {
            // Row 1 is warehouse 2, so every item must leave kodskl at "2".
            screen.onContextItemSelected(longPress(items[i], list, 1));
            assertEquals("2", work.kodskl);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == tovar.class) assertEquals("work", next.getStringExtra("owner"));
        }
        screen.onContextItemSelected(longPress(R.id.cMReport, list, 0));
        assertEquals(screen.getString(R.string.testing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsManagers() {
        manager screen = Robolectric.buildActivity(manager.class).setup().get();
        // The managers come in the screen's order, code 2 first.
        assertEquals(List.of("2 Менеджер Второй", "1 Менеджер Первый"), shown(screen.findViewById(R.id.listMan)));
    }
}
