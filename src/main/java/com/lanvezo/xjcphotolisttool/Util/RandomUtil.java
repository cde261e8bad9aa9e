/*
 * Returns a random int from min to max inclusive: for 3 and 5, nextInt(3) gives 0 to 2, and adding
 * 3 gives 3 to 5.
 */
package com.lanvezo.xjcphotolisttool.Util;

import java.util.Random;

public class RandomUtil {
    /**
     * min 到 max 之间的随机数，包含两端
     */
    public static int getRandomNum(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }
}
