/*
 * Drives Parser, a Thread subclass, on small JSON contents trees and checks the items it passes to
 * onComplete. The parse helper overrides onComplete to capture the result, starts the thread and
 * joins it for up to five seconds before reading the items. The tests cover the full tree, search
 * filtering and ordering, and an early stop on an unexpected value type.
 */
package com.telbeza.lonestar.repository.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telbeza.lonestar.repository.parsertasks.ParseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private static final String CONTENTS = "{\"version\":\"1\",\"items\":["
            + "{\"Name\":\"Cardiology\",\"Type\":\"folder\",\"Locked\":\"0\",\"TargetId\":\"T100\",\"items\":["
            + "{\"Name\":\"Atrial Fibrillation\",\"TargetId\":\"T101\",\"Anchor\":\"af\",\"items\":null},"
            + "{\"Name\":\"Heart Failure\",\"TargetId\":\"T102\"}]},"
            + "{\"Name\":\"Fibromyalgia\",\"TargetId\":\"T200\"},"
            + "{\"Name\":\"Renal Fibrosis\",\"TargetId\":\"T300\",\"Locked\":\"1\"}]}";

    private static List<Item> parse(String json, String search) throws InterruptedException {
        // Written on the parser thread and read here after join, which orders the write before the
        // read. The AtomicReference also lets the anonymous class assign it. If the parse takes
        // longer than 5 s, the result is still null and getItems throws NullPointerException.
        AtomicReference<ParseResult> result = new AtomicReference<>();
        Parser parser = new Parser() {
            @Override
            public void onComplete(Parser p, ParseResult r) {
                result.set(r);
            }
        };
        parser.setInputStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        parser.setSearchText(search);
        parser.start();
        parser.join(5000);
        return result.get().getItems();
    }

    @Test
    public void parsesTheWholeTreeWithoutSearchText() throws Exception {
        List<Item> items = parse(CONTENTS, "");
        assertEquals(3, items.size());
        Item cardiology = items.get(0);
        assertEquals("T100", cardiology.TargetId);
        assertEquals(2, cardiology.items.size());
        assertEquals("af", cardiology.items.get(0).Anchor);
        // items: null in the source stays null rather than becoming an empty list.
        assertNull(cardiology.items.get(0).items);
        assertEquals("1", items.get(2).Locked);
    }

    @Test
    public void searchKeepsMatchingChildrenAndPutsPrefixMatchesFirst() throws Exception {
        // Matching ignores case: FIB finds Fibromyalgia, Fibrillation and Fibrosis, while Heart
        // Failure is dropped.
        List<Item> items = parse(CONTENTS, "FIB");
        assertEquals(3, items.size());
        // "Fibromyalgia" starts with the search text, so it moves ahead of the others
        assertEquals("Fibromyalgia", items.get(0).Name);
        // "Cardiology" stays only for its matching child, which replaces its children
        assertEquals("Cardiology", items.get(1).Name);
        assertEquals(1, items.get(1).items.size());
        assertEquals("Atrial Fibrillation", items.get(1).items.get(0).Name);
        assertEquals("Renal Fibrosis", items.get(2).Name);
    }

    @Test
    public void aBooleanValueEndsTheParseWithTheItemsReadSoFar() throws Exception {
        // The second item's Locked is a JSON boolean, not a string. Parsing stops there, keeping A
        // and losing both B and C.
        String json = "{\"items\":[{\"Name\":\"A\"},{\"Name\":\"B\",\"Locked\":true},{\"Name\":\"C\"}]}";
        List<Item> items = parse(json, "");
        assertEquals(1, items.size());
        assertEquals("A", items.get(0).Name);
    }
}
