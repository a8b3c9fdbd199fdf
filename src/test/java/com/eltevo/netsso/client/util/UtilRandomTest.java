package com.eltevo.netsso.client.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilRandomTest
{
    @Test
    public void givesExactlyLengthDigits()
    {
        // 6 is under the 13 digits of the epoch milliseconds; 17 goes through the multiplying loop.
        assertTrue(UtilRandom.getRandom(6).matches("[0-9]{6}"));
        assertTrue(UtilRandom.getRandom(17).matches("[0-9]{17}"));
    }
}
