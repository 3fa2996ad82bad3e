// Stand-in: a small working replacement of the app's API server for runs and tests on this machine.
// This part makes the binary answers: PNG images and media files, generated from their names.
package com.veltarel.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

final class Assets {
    static final int MAX_SIDE = 1920;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Assets() {
    }

    /** Colour of an image, derived from its name only, so the same name always looks the same. */
    static Color colorOf(String name) {
        float hue = (name.hashCode() & 0xFFFF) / 65536f;
        return Color.getHSBColor(hue, 0.55f, 0.80f);
    }

    /** A solid PNG of the given size (clamped to 1..MAX_SIDE) in the colour of the name. */
    static byte[] png(String name, int width, int height) throws IOException {
        int w = Math.max(1, Math.min(MAX_SIDE, width));
        int h = Math.max(1, Math.min(MAX_SIDE, height));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(colorOf(name));
            g.fillRect(0, 0, w, h);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Deterministic bytes for a media file: an MP4 "ftyp" box followed by pseudo-random bytes seeded
     * by the name, 4 to 8 KB long depending on the name.
     */
    static byte[] media(String name) {
        int size = 4096 + (name.hashCode() & 0x0FFF);
        byte[] data = new byte[size];
        new Random(name.hashCode()).nextBytes(data);
        byte[] head = {0, 0, 0, 0x18};
        System.arraycopy(head, 0, data, 0, 4);
        byte[] box = "ftypmp42\0\0\0\0mp42isom".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(box, 0, data, 4, box.length);
        return data;
    }

    /** Media type answered for a media file name. */
    static String mediaType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".m3u8")) {
            return "application/x-mpegurl";
        }
        return n.endsWith(".mp3") ? "audio/mpeg" : "video/mp4";
    }
}
