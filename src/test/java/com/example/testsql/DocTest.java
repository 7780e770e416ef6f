/*
 * Checks the documents and revisions screens against the test database. Each lists the warehouse's
 * documents between the first and last of December 2026, and a tap opens rabsod with the chosen
 * document's code and header text. Rows are compared as the texts of each list row, joined by
 * spaces.
 */
package com.example.testsql;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DocTest extends StandIn {

    /**
     * Sorts a copy so the document list is compared whatever order the screen gives its rows.
     */
    private static List<String> sorted(List<String> rows) {
        List<String> copy = new ArrayList<>(rows);
        Collections.sort(copy);
        return copy;
    }

    /**
     * Opens rabsod directly for one document code with a fixed header, to check only its lines.
     */
    private static rabsod lines(String kodnakl) {
        Intent intent = new Intent().putExtra("kodnakl", kodnakl).putExtra("full", "Документ");
        return Robolectric.buildActivity(rabsod.class, intent).setup().get();
    }

    @Test
    public void listsDocumentsOfTheWarehouseAndOpensTheirLines() {
        doc screen = Robolectric.buildActivity(doc.class).setup().get();
        showDecember(screen::onclick1, screen::onclick2, screen::onClick);
        ListView list = screen.findViewById(R.id.listnk);
        // a transfer within the warehouse is both out (5) and in (55); not posted and other dates stay out
        assertEquals(sorted(List.of("Клиент Один Приход П1 2026-12-01 37.50", "Клиент Два Возврат В2 2026-12-02 40.00",
                "Перем исх Т3 2026-12-03 50.00", "Перем вх Т3 2026-12-03 50.00", "Перем вх Т4 2026-12-04 60.00")),
                sorted(shown(list)));

        // Position 4 of the list in the screen's own order, not of the sorted expectation; the
        // asserts below show it is document 1.
        list.performItemClick(null, 4, 4);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("kodnakl"));
        rabsod lines = Robolectric.buildActivity(rabsod.class, next).setup().get();
        assertEquals("Приход Клиент Один №П1 от 2026-12-01 на сумму 37.50грн.",
                ((TextView) lines.findViewById(R.id.namedoc)).getText().toString());
        assertEquals(List.of("Сок 3.000 12.50 37.50"), shown(lines.findViewById(R.id.rabsod)));
    }

    @Test
    public void documentLinesShowTheQuantityOfTheirType() {
        assertEquals(List.of("Нектар 2.000 20.00 40.00"), shown(lines("2").findViewById(R.id.rabsod)));
        // Document 5 shows its quantity as 2.5 while documents 1 and 2 show three decimals, which
        // is what the test name ties to the document's type.
        assertEquals(List.of("Сок 2.5 12.00 30.00"), shown(lines("5").findViewById(R.id.rabsod)));
    }

    @Test
    public void listsRevisionsAndOpensTheirLines() {
        reviziya screen = Robolectric.buildActivity(reviziya.class).setup().get();
        showDecember(screen::onclick1, screen::onclick2, screen::onClick);
        ListView list = screen.findViewById(R.id.listnk);
        assertEquals(List.of("Ревизия Ревизия Р5 2026-12-05 30.00"), shown(list));

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // reviziya builds the whole header itself and hands it on in the "full" extra.
        assertEquals("Ревизия №Р5 от 2026-12-05 на сумму 30.00грн.", next.getStringExtra("full"));
        assertEquals(List.of("Сок 2.5 12.00 30.00"), shown(Robolectric.buildActivity(rabsod.class, next).setup().get()
                .findViewById(R.id.rabsod)));
    }
}
