/*
 * Fills a fixed-size buffer with characters drawn uniformly from 62 letters and digits by
 * SecureRandom, and returns a new String built from it on each call.
 */
package com.veltarel.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random strings of letters and digits of a fixed length.
 */
public class RandomString {

    private static final char[] SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private final Random random = new SecureRandom();
    private final char[] buf;

    public RandomString(int length) {
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        buf = new char[length];
    }

    /**
     * Synchronized because every call writes the one shared buffer before copying it.
     */
    public synchronized String nextString() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = SYMBOLS[random.nextInt(SYMBOLS.length)];
        }
        return new String(buf);
    }
}
