/*
 * Checks UtilXml.getElementValue on padded text, an opening tag with attributes, and null for a
 * missing element or closing tag.
 */
package com.eltevo.netsso.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilXmlTest
{
    @Test
    public void readsElementWithAndWithoutAttributes()
    {
        String xml = "<r><uid> alice </uid><ticket id=\"7\">T-1</ticket></r>";
        // Surrounding spaces are trimmed from the value.
        assertEquals("alice", UtilXml.getElementValue(xml, "uid"));
        // An opening tag with attributes still matches.
        assertEquals("T-1", UtilXml.getElementValue(xml, "ticket"));
    }

    @Test
    public void absentElementOrClosingTagGivesNull()
    {
        assertNull(UtilXml.getElementValue("<r><uid>alice</uid></r>", "receipt"));
        assertNull(UtilXml.getElementValue("<r><uid>alice</r>", "uid"));
    }
}
