/*
 * Pulls the trimmed text of a named element out of an XML string using plain string search, with
 * no parsing. indexOfElement finds the position just after the first start tag, trying the bare
 * form first and then the form with attributes. getElementValue then searches from that position
 * for the next closing tag and returns the text in between, or null when either tag is missing.
 */
package com.eltevo.netsso.client.util;

public class UtilXml
{
    public static String getElementValue(String xml, String elementName)
    {
        String value = null;

        int start = indexOfElement(xml, elementName, 0);
        if (start != -1)
        {
            final char BEGIN = '<';
            final char SLASH = '/';
            final char END = '>';
            int end = xml.indexOf(new StringBuffer().append(BEGIN).append(SLASH).append(elementName).append(END)
                    .toString(), start);
            // When elements of the same name are nested, the value stops at the first closing tag
            // found.
            if (end > 0)
            {
                value = xml.substring(start, end).trim();
            }
        }

        return value;
    }

    private static int indexOfElement(String xml, String elementName, int begin)
    {
        final char BEGIN = '<';
        final char END = '>';

        String startFlag = new StringBuffer().append(BEGIN).append(elementName).append(END).toString();
        int pos = xml.indexOf(startFlag, begin);
        if (pos != -1)
        {
            // The position points just past the '>', so for "<a>v" at index 0 the value starts at
            // index 3.
            pos += startFlag.length();
        }
        else
        {
            // 处理带属性的起始标签，如 <name attr="..">
            startFlag = new StringBuffer().append(BEGIN).append(elementName).append(' ').toString();
            pos = xml.indexOf(startFlag, begin);
            if (pos != -1)
            {
                pos += startFlag.length();
                // Skips the attributes: for <a x="1">v at 0, pos becomes 3 + 5 + 1 = 9.
                pos = xml.substring(pos).indexOf(">") + pos + 1;
            }
        }
        return pos;
    }
}
