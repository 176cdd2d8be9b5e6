/*
 * Static helpers that turn Bitmaps and Drawables into bytes or other Bitmaps, and load image files
 * into Bitmaps at reduced size. Most file loaders follow one pattern. A bounds-only decode fills
 * Options.outWidth/outHeight without allocating pixels, a sample size is derived from those
 * numbers, and a second decode of the same file produces the smaller Bitmap. computeSampleSize,
 * backed by computeInitialSampleSize, turns a pixel-count or side-length limit into that sample
 * size. Both resizeImage methods may recycle the Bitmap passed in, so callers must stop using the
 * input once a scaled copy comes back.
 */
package com.brarorio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 对图片进行处理的工具类
 * ImageTools provides some simple tools for handling image.
 *  
 */
public class ImageTools {

    public static final String TAG = ImageTools.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * 将bitmap转换为byte[]
     * 
     * @param bm
     * @return
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        // Encodes as JPEG at quality 100 into an in-memory stream; JPEG keeps no alpha channel, so
        // transparent pixels do not survive the conversion.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 剪切图片
     * 
     * 剪裁图片的大小要小于原始图片。否则返回原始图片
     * 
     * @param originalImage
     *            原始图片
     * @param destWidth
     *            剪裁图片的宽度
     * @param destHeight
     *            剪裁图片的高度
     * @return
     */
    public static Bitmap cutImage(Bitmap originalImage, int destWidth, int destHeight) {
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        // Crops only when the source is strictly larger on both axes, and always from the top-left
        // corner; e.g. 800x600 with 400x300 gives the upper-left quarter, while a 400x700 source
        // is returned as the same instance.
        if (width > destWidth && height > destHeight) {
            Bitmap newOne = Bitmap.createBitmap(originalImage, 0, 0, destWidth, destHeight,
                    new Matrix(), true);
            return newOne;
        } else {
            return originalImage;
        }
    }

    /**
     * Drawable转了bitmap
     * 
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // A BitmapDrawable hands back its own backing Bitmap rather than a copy, or null when it
        // has none.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            } else {
                return bitmap;
            }
        }
        // Nine-patches are rendered onto a fresh Bitmap at their intrinsic size; any other
        // Drawable type falls through and returns null.
        if (drawable instanceof NinePatchDrawable) {
            // Non-opaque drawables get ARGB_8888 so transparency is kept; opaque ones use the
            // 2-byte RGB_565 format.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, and the drawable keeps these bounds afterwards for
            // anyone else drawing it.
            drawable.setBounds(0, 0,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * 转化图片，转成我们想要的大小
     * 
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        Bitmap BitmapOrg = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = w;
        int newHeight = h;

        // Scales to exactly w x h, ignoring the source aspect ratio.
        Bitmap targetBitmap = Bitmap.createScaledBitmap(BitmapOrg, newWidth, newHeight, true);

        // 这里把原先的bitmap回收了
        // 如果是在View的OnDraw函数里，不要这么干。。。
        // Bitmap在释放的过程中，会出现【Can't sample from a recycled bitmap】的exception。
        if (width != w && height != h) {
            // Reached only when both width and height differ from the target; if just one side
            // already matches, the source is left alive.
            BitmapOrg.recycle();
        }
        return targetBitmap;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int w) {
        Bitmap BitmapOrg = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = w;
        // Height follows the aspect ratio with integer division, e.g. 1000x750 at w=400 gives
        // 750*400/1000 = 300, and a 1000x333 source gives 133 after truncation.
        int newHeight = height * w / width;

        Bitmap targetBitmap = Bitmap.createScaledBitmap(BitmapOrg, newWidth, newHeight, true);

        // 这里把原先的bitmap回收了
        // 如果是在View的OnDraw函数里，不要这么干。。。
        // Bitmap在释放的过程中，会出线【Can't sample from a recycled bitmap】的exception。
        if (width != w && height != newHeight) {
            BitmapOrg.recycle();
        }
        return targetBitmap;
    }

    /**
     * 加载本地图片
     * 
     * @param filepath
     * @param w
     * @return
     */
    public static Bitmap loadResizeImage(String filepath, int w) {
        Bitmap bitmap = null;

        try {
            Options options = new Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // Decodes the whole file at full resolution in RGB_565 (2 bytes per pixel, no alpha)
            // before scaling, so peak memory follows the original image size.
            InputStream is = new FileInputStream(filepath);
            Bitmap localBitmap = BitmapFactory.decodeStream(is, null, options);

            int width = localBitmap.getWidth();
            int height = localBitmap.getHeight();
            Log.d("ImageTools", "图片尺寸：bitmap.getWidth=" + width + ", bitmap.getHeight=" + height);
            int newWidth = w;
            int newHeight = height * w / width;

            bitmap = Bitmap.createScaledBitmap(localBitmap, newWidth, newHeight, true);
            Log.d("ImageTools", "图片尺寸：bitmap.getWidth=" + bitmap.getWidth() + ", bitmap.getHeight="
                    + bitmap.getHeight());
            // 这里把原先的bitmap回收了
            // 如果是在View的OnDraw函数里，不要这么干。。。
            // Bitmap在释放的过程中，会出线【Can't sample from a recycled bitmap】的exception。
            if (width != w && height != newHeight) {
                localBitmap.recycle();
            }
        } catch (Exception e) {
            // A failure before scaling, such as a missing file or a null decode result reaching
            // getWidth, is only printed, and the method returns null.
            e.printStackTrace();
        }

        return bitmap;
    }
    
    /**
     * 加载本地图片
     * 
     * @param filepath
     * @param w
     * @return
     */
    public static Bitmap loadJustBitmap(String filepath, int w) {
        Bitmap bitmap = null;

        try {
            Options options = new Options();
            // First pass reads only the header: with inJustDecodeBounds set, no pixels are
            // allocated and outWidth/outHeight are filled.
            options.inJustDecodeBounds = true;
            
            BitmapFactory.decodeFile(filepath, options);
            Log.d("ImageTools", "图片实际尺寸 options outWidth=" + options.outWidth + ", options outHeight=" + options.outHeight);   

            // Sample size is the integer width ratio, e.g. outWidth 3000 with w 1000 gives 3; the
            // second decode subsamples both sides with it.
            options.inSampleSize = options.outWidth / w;
            // Bounds mode must be cleared, or the second decode would again produce no pixels.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream is = new FileInputStream(filepath);
            bitmap = BitmapFactory.decodeStream(is, null, options);

            Log.d("ImageTools", "图片调整后尺寸：bitmap.getWidth=" + bitmap.getWidth() + ", bitmap.getHeight="
                    + bitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    
    /**
     * 加载本地图片
     * 
     * @param w 最大像素数
     * @param filepath
     * @return
     */
    public static Bitmap loadJustBitmap(int w, String filepath) {
        Bitmap bitmap = null;

        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            
            BitmapFactory.decodeFile(filepath, options);
            Log.d("ImageTools", "图片实际尺寸 options outWidth=" + options.outWidth + ", options outHeight=" + options.outHeight);   
            // Here w limits the total pixel count; -1 switches off the side-length limit, so the
            // factor comes only from outWidth*outHeight against w.
            options.inSampleSize = computeSampleSize(options, -1, w);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            InputStream is = new FileInputStream(filepath);
            bitmap = BitmapFactory.decodeStream(is, null, options);

            Log.d("ImageTools", "图片调整后尺寸：bitmap.getWidth=" + bitmap.getWidth() + ", bitmap.getHeight="
                    + bitmap.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    
    /**
     * 根据需求的来动态生成相应大小地图片
     * 
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static int computeSampleSize (BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) { 
           int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels); 
           int roundedSize; 
           // Rounds the raw factor: up to 8 it becomes the next power of two (3 gives 4, 5 gives
           // 8); above 8 it rounds up to a multiple of 8, e.g. 11 gives (11+7)/8*8 = 16.
           if (initialSize <= 8) { 
                roundedSize = 1 ; 
                while (roundedSize < initialSize) { 
                   roundedSize <<= 1; 
              } 
           } else { 
           roundedSize = (initialSize + 7 ) / 8 * 8; 
           }
           return roundedSize; 
    } 

    /**
     * Derives an unrounded sample factor from the decoded bounds; -1 in either limit means that
     * limit is not applied.
     */
    private static int computeInitialSampleSize (BitmapFactory.Options options, 
           int minSideLength, int maxNumOfPixels) { 
           double w = options.outWidth; 
           double h = options.outHeight; 
           // Smallest factor that brings w*h under maxNumOfPixels, e.g. 4000x3000 with 1,000,000
           // gives ceil(sqrt(12)) = 4.
           int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math. ceil(Math. sqrt(w * h / maxNumOfPixels)); 
           // Largest factor that keeps both sides at least minSideLength; with no side limit it is
           // 128.
           int upperBound = (minSideLength == -1) ? 128 : (int) Math. min(Math. floor(w / minSideLength), Math. floor(h / minSideLength)); 

           // When the pixel limit needs more shrinking than the side limit allows, the pixel limit
           // wins.
           if (upperBound < lowerBound) { 
                // return the larger one when there is no overlapping zone. 
                return lowerBound; 
           }

           // Only a pixel limit gives lowerBound, a side limit gives upperBound, and neither gives
           // 1.
           if ((maxNumOfPixels == -1) && (minSideLength == -1)) { 
                return 1 ; 
           } else if (minSideLength == -1) { 
                return lowerBound; 
          } else { 
                return upperBound; 
          } 
       }
    
   /**
    * 根据需求动态生成相应大小的图片
    * @param filePath
    * @param width
    * @return
    */
    public static Bitmap createBitmap(String filePath, int width) {  
        Bitmap bitmap;  

        Options opts = new Options();           //得到 的信息放在Options,JustDecodeBounds设置为true，不加载到内存  
        opts.inJustDecodeBounds = true;  
        BitmapFactory.decodeFile(filePath, opts);  
        int imgWidth = opts.outWidth;  
        int screenWidth = width;  
          
        // Bounds mode is cleared and RGB_565 set before the branch, so both decode paths produce
        // pixels in the 2-byte format; an image narrower than width, or width 0, takes the
        // full-size path.
        opts.inJustDecodeBounds = false;  
        opts.inPreferredConfig = Bitmap.Config.RGB_565;  
        if (imgWidth >= screenWidth && screenWidth != 0) {  
            // Factor comes from the width ratio: with width 720, a 1000-wide image gets 1, a
            // 2000-wide one 2, and anything at least 2880 wide 3.
            if (screenWidth<<1 > imgWidth)  
                opts.inSampleSize = 1;  
            else if (screenWidth<<2 > imgWidth)  
                opts.inSampleSize = 2;  
            else   
                opts.inSampleSize = 3;  
              
            //  根据规定的宽度来进行压缩, inSampleSize:缩放比例  
            bitmap = BitmapFactory.decodeFile(filePath, opts);  
        } else {  
            bitmap = BitmapFactory.decodeFile(filePath, opts);//加载整个图片  
        }       
       return bitmap;  
    } 
    
    /**
     * 加载指定大小的图片
     * 
     * @param imageFile
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap loadBitmapFromFile(File imageFile, int maxWidth,
            int maxHeight) {
        Bitmap bitmap = null;
        // A null or missing file returns null before any decoding.
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        BitmapFactory.Options opts = null;
        try {
            // Without two positive limits opts stays null, and the file is decoded at full size
            // with default settings.
            if (maxWidth > 0 && maxHeight > 0) {
                opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // Each decode opens its own FileInputStream because the bounds pass consumes the
                // first one.
                BitmapFactory.decodeStream(new FileInputStream(imageFile), null, opts);
                double scaleW = opts.outWidth * 1.0 / maxWidth;
                double scaleH = opts.outHeight * 1.0 / maxHeight;
                double scale = Math.max(scaleW, scaleH);
                opts.inJustDecodeBounds = false;
                // The larger ratio decides and is rounded to nearest: 3000x2000 within 800x600
                // gives max(3.75, 3.33) = 3.75, and floor(4.25) = 4.
                opts.inSampleSize = (int) Math.floor(0.5 + scale);
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inInputShareable = true;
                opts.inPurgeable = true;
            }
            
            bitmap = BitmapFactory.decodeStream(new FileInputStream(imageFile), null, opts);
        } catch (Exception e) {
            // Decoding errors are only printed; the method then returns whatever bitmap holds,
            // null if the final decode never completed.
            e.printStackTrace();
        }
        return bitmap;
    }
}
