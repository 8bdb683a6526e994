/*
 * Works out a screen class from the display's density and pixel count, then lazily loads map
 * overlay images from the app's assets into a shared static cache indexed by slot. a(Context) must
 * run before any image lookup, because it stores the context used to open assets and sets d, which
 * chooses the file-name table. a(int) reads the cache, reloading a slot from the matching table
 * when it is empty or recycled, and a() recycles and drops the whole cache. Two further helpers
 * wrap an asset bitmap in a BitmapDrawable or a NinePatchDrawable.
 */
package com.sydedex.mapapi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.lang.reflect.Field;

class ConfigableConst
{
  public static int a = 4097;
  public static int b = 4098;
  public static int c = 10000;
  // Screen class: 1 = QVGA, 2 = WVGA, 3 = HVGA
  public static int d = 0;

  /**
   * The three tables list the same thirteen slots in the same order and differ only in file-name
   * suffix; the index passed to a(int) picks the slot.
   */
  private static final String[] a_3 = { "nomap.png", "beta.png", "poi_1.png", "compass_bg.png", "compass_pointer.png", "loc1.png", "loc2.png", "zoom_in_true_HVGA.9.png", "zoom_out_true_HVGA.9.png", "zoom_in_disabled_HVGA.9.png", "zoom_out_disabled_HVGA.9.png", "zoom_in_selected_HVGA.9.png", "zoom_out_selected_HVGA.9.png" };

  private static final String[] b_2 = { "nomap.png", "beta.png", "poi_1_WVGA.png", "compass_bg.png", "compass_pointer.png", "loc1.png", "loc2.png", "zoom_in_true_WVGA.9.png", "zoom_out_true_WVGA.9.png", "zoom_in_disabled_WVGA.9.png", "zoom_out_disabled_WVGA.9.png", "zoom_in_selected_WVGA.9.png", "zoom_out_selected_WVGA.9.png" };

  private static final String[] c_2 = { "nomap.png", "beta.png", "poi_1_QVGA.png", "compass_bg__QVGA.png", "compass_pointer_QVGA.png", "loc1_QVGA.png", "loc2_QVGA.png", "zoom_in_true_QVGA.9.png", "zoom_out_true_QVGA.9.png", "zoom_in_disabled_QVGA.9.png", "zoom_out_disabled_QVGA.9.png", "zoom_in_selected_QVGA.9.png", "zoom_out_selected_QVGA.9.png" };

  /**
   * Shared cache with one bitmap per slot; a null or recycled entry is reloaded on demand.
   */
  private static Bitmap[] a_4 = null;
  private static Context a_6 = null;

  public static String a_7 = "Android_MapSDKV1.3.0_1.1.0-B07";
  public static String b_3 = "5.1";
  public static int e = 30;
  public static int f = 2500;
  public static boolean a_8 = true;
  public static boolean b_4 = true;

  public static void a(Context context)
  {
    // Replacing the array drops references to bitmaps loaded earlier without recycling them.
    a_4 = new Bitmap[a_3.length];
    a_6 = context;

    DisplayMetrics dm = new DisplayMetrics();
    dm = a_6.getApplicationContext().getResources().getDisplayMetrics();

    Field densityDpiField = null;
    try {
      // If densityDpi cannot be found by reflection, the field stays null and the class is chosen
      // from pixel count alone.
      densityDpiField = dm.getClass().getField("densityDpi");
    } catch (SecurityException e) {
    }
    catch (NoSuchFieldException e) {
    }
    if (densityDpiField != null) {
      long pixelCount = dm.widthPixels * dm.heightPixels;

      int ni = 160;
      try {
        ni = densityDpiField.getInt(dm);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        ni = 160;
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        ni = 160;
      }

      // Trace: 120 dpi gives 1 and 160 dpi gives 3; above 240 dpi, a 480x800 screen (384000 >
      // 153600) gives 2, and exactly 153600 pixels gives 3.
      if (ni <= 120) {
        d = 1;
      }
      else if (ni <= 160) {
        d = 3;
      }
      else if (ni <= 240) {
        d = 2;
      }
      else if (pixelCount > 153600L)
        d = 2;
      else if (pixelCount < 153600L)
        d = 1;
      else
        d = 3;
    }
    else
    {
      long pixelCount = dm.widthPixels * dm.heightPixels;
      if (pixelCount > 153600L)
        d = 2;
      else if (pixelCount < 153600L)
        d = 1;
      else
        d = 3;
    }
  }

  /**
   * After this, a(int) rebuilds the array and reloads each slot from assets.
   */
  public static void a() {
    if (a_4 != null) {
      int len = a_4.length;
      for (int i = 0; i < len; i++) {
        if (a_4[i] != null) {
          a_4[i].recycle();
          a_4[i] = null;
        }
      }
      a_4 = null;
    }
  }

  /**
   * id must be between 0 and 12, or the array access throws.
   */
  public static Bitmap a(int id) {
    if (a_4 == null) {
      a_4 = new Bitmap[a_3.length];
    }
    // A failed load leaves the slot null, so the next call for the same id tries the asset again.
    if ((a_4[id] == null) || (a_4[id].isRecycled())) {
      String fileName = "";
      if (d == 2)
        fileName = b_2[id];
      else if (d == 1)
      {
        fileName = c_2[id];
      }
      else if (d == 3) {
        fileName = a_3[id];
      }
      Bitmap bm = a(a_6, fileName);
      if (bm != null)
        a_4[id] = bm;
    }
    return a_4[id];
  }

  /**
   * Returns null when opening or decoding fails; the exception is printed, not rethrown.
   */
  private static Bitmap a(Context context, String srcImage)
  {
    Bitmap bitmap = null;
    AssetManager am = context.getAssets();
    try {
      InputStream bitmapIs = am.open(srcImage);

      bitmap = BitmapFactory.decodeStream(bitmapIs);
      bitmapIs.close();
      bitmapIs = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  public static Drawable a_3(Context context, String srcImage) {
    Bitmap bitmap = a(context, srcImage);
    BitmapDrawable drable = new BitmapDrawable(bitmap);

    // Bounds are set to the bitmap's own size so the drawable can be drawn without being laid out
    // first.
    drable.setBounds(0, 0, drable.getIntrinsicWidth(), drable.getIntrinsicHeight());
    return drable;
  }

  public static NinePatchDrawable a(Context context, String srcImage, byte[] chunk, Rect padding)
  {
    Bitmap bitmap = a(context, srcImage);

    // The nine-patch chunk and padding come from the caller, which must match the image.
    NinePatchDrawable drable = new NinePatchDrawable(bitmap, chunk, padding, null);

    return drable;
  }

  /**
   * The thirteen constants follow the same order as the thirteen entries in each file-name table.
   */
  public static enum ENUM_ID
  {
    enomap, 
    ewatermark, 
    emarker, 
    ecompassback, 
    ecommpasspoint, 
    eloc1, 
    eloc2, 
    ezoomin, 
    ezoomout, 
    ezoomindisable, 
    ezoomoutdisable, 
    ezoominselected, 
    ezoomoutselected;
  }
}
