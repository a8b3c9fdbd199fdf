/*
 * Builds random digit strings of a requested length from a single shared SecureRandom.
 */
package com.eltevo.netsso.client.util;

import java.security.SecureRandom;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * <p>
 * Title: 随机数
 * </p>
 * <p>
 * Description: 此类实现随机长度与随机大小的随机数。
 * </p>
 *
 */
public class UtilRandom {
    private static Random random = new SecureRandom();

    /**
     * 获得一个1至9（不含零）之间的随机数
     *
     * @return int
     */
    private static int getRandomInt() {
        int r = 0;
        while ((r = random.nextInt(10)) == 0) {
        }
        return r;
    }

    /**
     * 生成指定位数的随机数字串
     *
     * @return String
     */
    public static String getRandom(
                                   int length) {
        // The start value is a random fraction of the current epoch millis, and it is multiplied
        // by random factors from 1 to 9 until it reaches 10^length. For example, with length 3, 42
        // times 7 gives 294, which is still below 1000, so another multiply follows.
        long s = (long) (random.nextDouble() * GregorianCalendar.getInstance().getTimeInMillis());
        double p = Math.pow(10, length);
        while (s < p) {
            s = s * getRandomInt();
        }
        // Only the leading length digits are kept, so any extra digits are dropped.
        return String.valueOf(s).substring(0, length);
    }
}
