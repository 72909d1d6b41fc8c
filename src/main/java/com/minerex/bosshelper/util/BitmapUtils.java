/*
 * Converts raw pixel data into bitmaps, renders views and watermarks into new bitmaps, and moves
 * bitmaps to and from files and Base64 strings. Every method is static and keeps no state between
 * calls. convertByteToColor produces colors with a zero top byte, and createMyBitmap turns that
 * byte into full opacity. The two text-watermark methods share one layout: scale the image to
 * screen width, split up to three captions into rows, paint a dark band at the bottom and draw the
 * rows over it. Failures are caught and reported as null or false rather than thrown.
 */
package com.minerex.bosshelper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.minerex.bosshelper.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {
    /**
     * Builds a w by h ARGB_8888 bitmap; colors must hold at least w*h entries laid out row by row,
     * since the stride passed is w.
     */
    public static Bitmap createMyBitmap(int[] colors, int w, int h) {
        int[] modified = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Subtracting 0x1000000 lowers the top (alpha) byte by one with wraparound, so a color
            // with alpha 0 such as 0x00FF0000 becomes 0xFFFF0000, which is opaque red.
            modified[i] = (colors[i] - 0x1000000);
        }
        return Bitmap.createBitmap(modified, 0, w, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Unpacks RGB565 values: red is bits 15-11, green 10-5 and blue 4-0, each copied into its own
     * byte without rescaling, so 0xFFFF gives 0x001F3F1F. The alpha byte stays 0, and an empty
     * input returns null instead of an empty array.
     */
    public static int[] convertByteToColor(short[] data) {
        int size = data.length;
        int color[] = null;

        if (size == 0)
            return null;

        color = new int[size];
        for (int i = 0; i < data.length; i++) {
            // The masks discard the sign extension of the short, so a negative value such as
            // (short)0xF800 still gives r = 31.
            int r = (data[i] & 0xF800) >>> 11;
            int g = (data[i] & 0x07E0) >>> 5;
            int b = (data[i] & 0x001F);
            color[i] = (r<<16)|(g<<8)|b;
        }

        return color;
    }

    /**
     * Returns the byte read as unsigned, 0 to 255: (byte)0xAB is -85, its high nibble is 0xA and
     * its low nibble 0xB, giving 10*16+11 = 171. The & 0x0F after the shift drops the copied sign
     * bits.
     */
    public static int convertByteToInt(byte data) {

        int heightBit = (data >> 4) & 0x0F;
        int lowBit = 0x0F & data;
        return heightBit * 16 + lowBit;
    }

    /**
     * Sizes and lays out the view itself, so it can be rendered without being attached to a
     * window, then returns its drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED specs let the view measure to its own preferred size, and the layout gives
        // it that size before the drawing cache is built.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The cache is built only after layout so that it takes the measured size.
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 将图片透明化
     *
     * @param src
     * @param value
     * @return
     */
    public static Bitmap getTransparentBitmap(Bitmap src, int value) {
        // Returns a new bitmap of the same size and leaves src unchanged.
        int size = src.getWidth() * src.getHeight();
        int[] pixels = new int[size];

        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(),
                src.getHeight());
        // value is a percentage: 50 gives 50*255/100 = 127 and 100 gives 255, with integer
        // division truncating.
        int alpha = value * 255 / 100;

        // Each pixel's alpha is replaced, not scaled, so pixels that were already transparent
        // become as opaque as the rest; RGB is kept by masking the low 24 bits.
        for (int i = 0; i < pixels.length; i++) {
            int second = 0X00FFFFFF & pixels[i];
            int first = (alpha << 24);
            pixels[i] = first | second;
        }

        return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Replaces any file at path with a JPEG of the bitmap at quality 100. If the old file survives
     * the delete, createNewFile returns false and so does this method. A missing parent folder
     * makes createNewFile throw, which also gives false. true means the file was created and the
     * stream flushed and closed without an exception.
     */
    public static boolean saveMyBitmap(Bitmap mBitmap, String path) {
        File f = new File(path);
        if (f.exists()) {
            try {
                f.delete();
            } catch (Exception e) {
                return false;
            }
        }

        boolean isSuccess = false;
        try {
            isSuccess = f.createNewFile();
            if (!isSuccess) {
                return false;
            }
        } catch (Exception e1) {
            return false;
        }
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Same steps as saveMyBitmap but writes PNG, where the quality argument has no effect, and
     * logs the compress result instead of returning it.
     */
    public static boolean saveIcon(Bitmap mBitmap, String path) {
        File f = new File(path);
        if (f.exists()) {
            try {
                f.delete();
            } catch (Exception e) {
                return false;
            }
        }

        boolean isSuccess = false;
        try {
            isSuccess = f.createNewFile();
            if (!isSuccess) {
                return false;
            }
        } catch (Exception e1) {
            return false;
        }
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(f);
            boolean ret = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            LogUtils.log("icon compress", ret+"");
            fOut.flush();
            fOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 给图片添加水印
     *
     * @param bitmap
     * @param icon
     * @return
     */
    public static Bitmap addWatermark(Bitmap bitmap, Bitmap icon) {
        // A null icon returns the original bitmap itself; a null or zero-sized base bitmap gives
        // null.
        if (icon == null) {
            return bitmap;
        } else if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int icon_w = icon.getWidth();
        int icon_h = icon.getHeight();

        Bitmap img = null;

        if (w == 0 || h == 0) {
            return null;
        }
        // The result has the base's size, and the icon is drawn unscaled at the top-left corner,
        // so any part of it beyond w by h is clipped.
        Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(icon, 0, 0, null);
            canvas.save();
            canvas.restore();
            img = canvasBitmap;
        } catch (Exception e) {
            // A drawing failure leaves img null, which is what gets returned.
            e.getStackTrace();
        }

        return img;
    }

    /**
     * Returns a new bitmap as wide as the screen, with src scaled into it and up to three captions
     * drawn in white over a dark band at the bottom. Null or empty captions are skipped, and any
     * exception gives null.
     */
    public static Bitmap addTextWaterMark(Context activity, Bitmap src, String text, String text1, String text2) {

        if (src == null) {
            return null;
        }
        try {
            int w = src.getWidth();
            int h = src.getHeight();

            System.out.println("宽" + w + "高" + h);

            int swidth = ScreenUtil.getScreenWidth(activity);
            float swidthFloat = swidth;

            // Height keeps the aspect ratio: a 1000x750 source on a 1080-pixel screen gives
            // 750/1000*1080 = 810.
            int newHeight = (int) (h * 1.0f / w * swidthFloat);

            Bitmap newBitmap = Bitmap.createBitmap(swidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Paint bitPaint = new Paint();
            bitPaint.setDither(true);
            bitPaint.setFilterBitmap(true);
            // The destination rect stretches the whole source onto the whole new bitmap; filtering
            // and dither smooth the scaled copy.
            canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                    new Rect(0, 0, swidth, newHeight), bitPaint);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

            // 设置字体大小
            paint.setTextSize(ScreenUtil.sp2px(activity, 12));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(Color.WHITE);

            // rows must end equal to contents.size(), because the drawing loop reads
            // contents.get(i) for each row. textHeight keeps the last measured caption's height
            // and sizes every row.
            int rows = 0;
            float contentWidth = 0;
            float textHeight = 0;
            List<String> contents = new ArrayList<String>();
            if (!StringUtils.isStrEmpty(text)) {
                Rect textRect = new Rect();
                paint.getTextBounds(text, 0, text.length(), textRect);
                contentWidth = textRect.width() * 1.0f;
                textHeight = textRect.height() * 1.0f;

                // fontCount estimates characters per row by treating each one as textHeight wide
                // inside a 20-pixel margin on each side. textCopies counts full rows by measured
                // width. Example: screen 1080, height 30 and width 2500 give fontCount 1040/30 =
                // 34 and textCopies 2, so rows hold chars 0-34 and 34-68 and the rest goes on a
                // third row.
                int fontCount = (int) ((swidth - 40) / textHeight);
                int textCopies = (int) (contentWidth / (swidth - 40));
                rows += textCopies;
                for (int i = 0; i < textCopies; i++) {
                    contents.add(text.substring(Math.min(i * fontCount, text.length()), Math.min((i + 1) * fontCount, text.length())));
                }
                // The remainder row is added whenever the width isn't an exact multiple of the
                // screen width. For a short caption textCopies is 0, so this single row holds the
                // whole text.
                if (contentWidth % swidthFloat != 0) {
                    contents.add(text.substring(Math.min(textCopies * fontCount, text.length())));
                    rows++;
                }
            }

            // The second caption is split the same way and its rows follow the first caption's
            // rows.
            if (!StringUtils.isStrEmpty(text1)) {
                Rect rectText2 = new Rect();
                paint.getTextBounds(text1, 0, text1.length(), rectText2);
                contentWidth = rectText2.width() * 1.0f;
                textHeight = rectText2.height() * 1.0f;
                int fontCount = (int) ((swidth - 40) / textHeight);
                int textCopies = (int) (contentWidth / (swidth - 40));
                rows += textCopies;
                for (int i = 0; i < textCopies; i++) {
                    contents.add(text1.substring(Math.min(i * fontCount, text1.length()), Math.min((i + 1) * fontCount, text1.length())));
                }
                if (contentWidth % swidthFloat != 0) {
                    contents.add(text1.substring(Math.min(textCopies * fontCount, text1.length())));
                    rows++;
                }
            }
            if (!StringUtils.isStrEmpty(text2)) {
                Rect rectText3 = new Rect();
                paint.getTextBounds(text2, 0, text2.length(), rectText3);
                contentWidth = rectText3.width() * 1.0f;
                textHeight = rectText3.height() * 1.0f;
                int fontCount = (int) ((swidth - 40) / textHeight);
                int textCopies = (int) (contentWidth / (swidth - 40));
                rows += textCopies;
                // set when the whole text already fits into the first row
                boolean endInFirstRow = false;
                for (int i = 0; i < textCopies; i++) {
                    int start = i * fontCount;
                    // Start and end are clamped to the length because fontCount is only an
                    // estimate and can run past the end of the string.
                    if (start >= text2.length()) {
                        start = text2.length();
                    }
                    int end = (i + 1) * fontCount;
                    if (end >= text2.length()) {
                        end = text2.length();
                        if (i == 0) {
                            endInFirstRow = true;
                        }
                    }
                    contents.add(text2.substring(start, end));
                }
                // The remainder row is skipped when the first full row already reached the end of
                // text2. Otherwise substring(length) can add an empty row, which still keeps rows
                // and contents in step.
                if (contentWidth % swidthFloat != 0 && !endInFirstRow) {
                    if (textCopies * fontCount >= text2.length()) {
                        contents.add(text2.substring(text2.length()));
                    } else {
                        contents.add(text2.substring(textCopies * fontCount));
                    }


                    rows++;
                }
            }
            Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            rectPaint.setColor(activity.getResources().getColor(R.color.marker_info_dark));
            // The band reaches one textHeight above the first row's slot and runs down to the
            // bottom edge. Example: height 810, rows 2, textHeight 30 and a 2dp gap of 6 pixels
            // give a step of 36 and a band top of 810 - 72 - 30 = 708.
            canvas.drawRect(0, newBitmap.getHeight() - rows * (textHeight + ScreenUtil.dip2px(activity, 2)) - textHeight, swidthFloat, newBitmap.getHeight(), rectPaint);
            // Row i sits (rows - i) steps above the bottom plus half a text height, so with the
            // numbers above the baselines fall at 753 and 789, each drawn 20 pixels from the left.
            for (int i = 0; i < rows; i++) {
                canvas.drawText(contents.get(i), 20,
                        newBitmap.getHeight() - (rows - i) * (textHeight + ScreenUtil.dip2px(activity, 2)) + textHeight / 2, paint);
            }
            canvas.save();
            canvas.restore();
            return newBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes src, renders it the same way addTextWaterMark does, then writes the result to a new
     * file under a smartwork folder on external storage and returns that file, or null on any
     * failure.
     */
    public static File addTextWaterMarkForFile(Context activity, File src, String text, String text1, String text2) {

        if (src == null) {
            return null;
        }
        try {
            // decodeFile gives null for an unreadable image; the getWidth call below then throws,
            // and the catch turns that into a null result.
            Bitmap srcBmp = BitmapFactory.decodeFile(src.getAbsolutePath());
            int w = srcBmp.getWidth();
            int h = srcBmp.getHeight();

            System.out.println("宽" + w + "高" + h);

            int swidth = ScreenUtil.getScreenWidth(activity);
            float swidthFloat = swidth;

            int newHeight = (int) (h * 1.0f / w * swidthFloat);

            Bitmap newBitmap = Bitmap.createBitmap(swidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Paint bitPaint = new Paint();
            bitPaint.setDither(true);
            bitPaint.setFilterBitmap(true);
            canvas.drawBitmap(srcBmp, new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight()),
                    new Rect(0, 0, swidth, newHeight), bitPaint);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

            // 设置字体大小
            paint.setTextSize(ScreenUtil.sp2px(activity, 12));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(Color.WHITE);

            int rows = 0;
            float contentWidth = 0;
            float textHeight = 0;
            List<String> contents = new ArrayList<String>();
            if (!StringUtils.isStrEmpty(text)) {
                Rect textRect = new Rect();
                paint.getTextBounds(text, 0, text.length(), textRect);
                contentWidth = textRect.width() * 1.0f;
                textHeight = textRect.height() * 1.0f;

                int fontCount = (int) ((swidth - 40) / textHeight);
                int textCopies = (int) (contentWidth / (swidth - 40));
                rows += textCopies;
                for (int i = 0; i < textCopies; i++) {
                    contents.add(text.substring(Math.min(i * fontCount, text.length()), Math.min((i + 1) * fontCount, text.length())));
                }
                if (contentWidth % swidthFloat != 0) {
                    contents.add(text.substring(Math.min(textCopies * fontCount, text.length())));
                    rows++;
                }
            }

            if (!StringUtils.isStrEmpty(text1)) {
                Rect rectText2 = new Rect();
                paint.getTextBounds(text1, 0, text1.length(), rectText2);
                contentWidth = rectText2.width() * 1.0f;
                textHeight = rectText2.height() * 1.0f;
                int fontCount = (int) ((swidth - 40) / textHeight);
                int textCopies = (int) (contentWidth / (swidth - 40));
                rows += textCopies;
                for (int i = 0; i < textCopies; i++) {
                    contents.add(text1.substring(Math.min(i * fontCount, text1.length()), Math.min((i + 1) * fontCount, text1.length())));
                }
                if (contentWidth % swidthFloat != 0) {
                    contents.add(text1.substring(Math.min(textCopies * fontCount, text1.length())));
                    rows++;
                }
            }
            if (!StringUtils.isStrEmpty(text2)) {
                Rect rectText3 = new Rect();
                paint.getTextBounds(text2, 0, text2.length(), rectText3);
                contentWidth = rectText3.width() * 1.0f;
                textHeight = rectText3.height() * 1.0f;
                int fontCount = (int) ((swidth - 40) / textHeight);
                int textCopies = (int) (contentWidth / (swidth - 40));
                rows += textCopies;
                // set when the whole text already fits into the first row
                boolean endInFirstRow = false;
                for (int i = 0; i < textCopies; i++) {
                    int start = i * fontCount;
                    if (start >= text2.length()) {
                        start = text2.length();
                    }
                    int end = (i + 1) * fontCount;
                    if (end >= text2.length()) {
                        end = text2.length();
                        if (i == 0) {
                            endInFirstRow = true;
                        }
                    }
                    contents.add(text2.substring(start, end));
                }
                if (contentWidth % swidthFloat != 0 && !endInFirstRow) {
                    if (textCopies * fontCount >= text2.length()) {
                        contents.add(text2.substring(text2.length()));
                    } else {
                        contents.add(text2.substring(textCopies * fontCount));
                    }


                    rows++;
                }
            }
            Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            rectPaint.setColor(activity.getResources().getColor(R.color.marker_info_dark));
            canvas.drawRect(0, newBitmap.getHeight() - rows * (textHeight + ScreenUtil.dip2px(activity, 2)) - textHeight, swidthFloat, newBitmap.getHeight(), rectPaint);
            for (int i = 0; i < rows; i++) {
                canvas.drawText(contents.get(i), 20,
                        newBitmap.getHeight() - (rows - i) * (textHeight + ScreenUtil.dip2px(activity, 2)) + textHeight / 2, paint);
            }
            canvas.save();
            canvas.restore();

            // The name takes the current time from TimerTool. FileOutputStream throws when the
            // smartwork folder doesn't exist, which also ends in null.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "smartwork" + File.separator + "FromPhoto" + TimerTool.GetCurrentTime()+".png");//将要保存图片的路径
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // The bytes are encoded as JPEG at quality 80; the extension in the file name plays no
            // part in the format.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();

            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes the bitmap as PNG and then as Base64 with default flags, which wrap lines. A null
     * quality becomes 100, though PNG output ignores quality. Any exception, including one from a
     * null bitmap, gives null.
     */
    public static String bitmap2String(Bitmap bitmap, Integer quality) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (quality == null) {
                quality = 100;
            }
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);

            byte[] bitmapBytes = baos.toByteArray();
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses bitmap2String: strips the first PNG data-URL prefix if there is one, then decodes
     * the Base64 and the image. A null value or unreadable bytes end in null, as decodeByteArray
     * returns null for data it can't parse.
     */
    public static Bitmap string2Bitmap(String value) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode( value.replaceFirst("data:image/png;base64,", ""), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
