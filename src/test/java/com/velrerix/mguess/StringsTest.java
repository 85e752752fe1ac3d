/*
 * Reads entries of the game's string table through Strings.get, with and without parameters, and
 * checks that entries filled in from parameters have no placeholders left and that texts told
 * apart with equals differ.
 */
package com.velrerix.mguess;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import unnamed.Strings;

/** The string table that the game reads from its resource. */
public class StringsTest {

    @Test
    public void formatEntryTakesItsParametersInOrder() {
        String text = Strings.get(135, new String[] { "Owls", "3" });
        // Both parameters must appear in order, and no brace may remain once they are filled in.
        assertTrue(text, text.indexOf("Owls") >= 0 && text.indexOf("Owls") < text.indexOf('3'));
        assertFalse(text, text.indexOf('{') >= 0);
        assertFalse(Strings.get(137, new String[] { "1" }).equals(Strings.get(137, new String[] { "2" })));
        assertEquals("0", Strings.get(157));
    }

    @Test
    public void textsComparedWithEqualsDiffer() {
        // Each group holds entries that are compared with equals; a duplicate inside a group would
        // make one text stand for two.
        int[][] groups = { { 90, 92 }, { 65, 71, 54 }, { 117, 87, 43 }, { 23, 84, 55, 123, 58 } };
        for (int[] group : groups) {
            Set<String> seen = new HashSet<String>();
            for (int id : group) {
                assertTrue("entry " + id + " repeats", seen.add(Strings.get(id)));
            }
        }
        Set<String> modes = new HashSet<String>();
        modes.add(Strings.get(126));
        modes.add(Strings.get(79));
        // Entries 126 and 79 plus entry 140 filled with 2, 3 and 4 make five mode names, and all
        // five must differ.
        for (int n = 2; n <= 4; n++) {
            modes.add(Strings.get(140, new String[] { String.valueOf(n) }));
        }
        assertEquals(5, modes.size());
    }
}
