/*
 * Every public method ends in save, which compresses the bitmap into a file stream that
 * try-with-resources closes; the format comes from the file suffix, from an explicit argument, or
 * is fixed to JPEG. An IOException is printed and the path is still returned.
 */
package com.lanvezo.xjcphotolisttool.Util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files. Every method returns the path it wrote.
 */
public class ImgUtil {
    /**
     * 保存图片，格式由文件后缀决定
     */
    public static String saveBitmpToFile(Bitmap bitmap, File file) {
        // The suffix check ignores case, so "A.PNG" is PNG; any other name, including ".jpg", is
        // written as JPEG at quality 100.
        String name = file.getName().toLowerCase();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (name.endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (name.endsWith(".webp")) {
            format = Bitmap.CompressFormat.WEBP;
        }
        return save(bitmap, format, 100, file.getAbsolutePath());
    }

    /**
     * 转换格式
     */
    public static String formate(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        return save(bitmap, format, 100, path);
    }

    /**
     * 按质量压缩
     */
    public static String press(Bitmap bitmap, int quality, String path) {
        return save(bitmap, Bitmap.CompressFormat.JPEG, quality, path);
    }

    /**
     * 旋转
     */
    public static String rotate(Bitmap bitmap, int degree, String path) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotation builds a new bitmap, so a 90 degree turn makes a 40x30 picture 30x40; the
        // output format then follows the suffix of path.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return saveBitmpToFile(rotated, new File(path));
    }

    private static String save(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }
}
