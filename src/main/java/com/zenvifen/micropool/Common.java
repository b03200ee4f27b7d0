/*
 * Holds the pool table geometry in table units, 320 wide and 480 or 568 tall, with y growing
 * upward, together with the factors that map those units to the device screen. A lazily created
 * singleton reads the real display size once, picks the 3:2 or 16:9 table, and computes the
 * letterbox borders and scales. Every static getter goes through getInstance. Several static
 * positions call getTableHeight while the class loads, so the application context must exist
 * before Common is first used. generateScaledBitmap and fittingSpriteSizeForImageSize use the
 * bitmap scale to resize drawable resources.
 */
package com.zenvifen.micropool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Common {

    /**
     * Table heights for the two aspect ratios: 320 × 16/9 ≈ 568 and 320 × 3/2 = 480.
     */
    private static final double TABLE_HEIGHT_169 = 568;
    private static final double TABLE_HEIGHT_32 = 480;
    public static final double TABLE_WIDTH = 320;
    public static final double TABLE_BORDER = 25;
    public static final double RATIO_32 = 3.0/2.0;
    public static final double RATIO_169 = 16.0/9.0;
    public static final double CENTER_X = 160;
    public static final double SPIN_BOTTOM_MULTIPLIER = 4;
    /**
     * A ball's center bounces at the rail line moved inward by one radius, for example 25 + 11 =
     * 36 on the left and 320 − 36 = 284 on the right.
     */
    public static final double REBOUNCE_LEFT = Common.TABLE_BORDER + Common.BALL_RADIUS;
    public static final double REBOUNCE_RIGHT = Common.TABLE_WIDTH - Common.TABLE_BORDER - Common.BALL_RADIUS;
    public static final double REBOUNCE_BOTTOM = Common.TABLE_BORDER + Common.BALL_RADIUS;
    public static final double REBOUNCE_TOP = getTableHeight() - Common.TABLE_BORDER - Common.BALL_RADIUS;
    public static final double RAIL_LEFT = Common.TABLE_BORDER;
    public static final double RAIL_RIGHT = Common.TABLE_WIDTH - Common.TABLE_BORDER;
    public static final double RAIL_BOTTOM = Common.TABLE_BORDER;
    public static final double RAIL_TOP = getTableHeight() - Common.TABLE_BORDER;
    public static final double BALL_MAX_SPEED = 900;
    public static final double BALL_RADIUS = 11;
    /**
     * The corner pocket centers sit 27 units in from both edges. The side pockets are at mid
     * height, 22 units in from the left edge and from the right edge (x 298).
     */
    public static final Vector POT_LOCATION1 = new Vector(27, 27, 0);
    public static final Vector POT_LOCATION2 = new Vector(22, getTableHeight() / 2, 0);
    public static final Vector POT_LOCATION3 = new Vector(27, getTableHeight() - 27, 0);
    public static final Vector POT_LOCATION4 = new Vector(TABLE_WIDTH - 27, 27, 0);
    public static final Vector POT_LOCATION5 = new Vector(298, getTableHeight() / 2, 0);
    public static final Vector POT_LOCATION6 = new Vector(TABLE_WIDTH - 27, getTableHeight() - 27, 0);

    /**
     * Racks are placed relative to this row, 70 units below the top; the cue ball starts far below
     * it at y 128.
     */
    private static final double BALL_BASE_POSITION_Y = getTableHeight() - 70;
    public static final Vector CUE_BALL_POSITION = new Vector(Common.TABLE_WIDTH / 2, 128, 0);

    public static final Vector CENTER_POS = new Vector(CENTER_X, getTableHeight() / 2, 0);

    /**
     * Nine-ball diamond: rows of 1, 2, 3, 2 and 1 balls, about 20 units apart. The 1 ball sits 77
     * units below the base row, nearest the cue ball.
     */
    public static final Vector LAYOUT_NINE_8 = new Vector(CENTER_X, BALL_BASE_POSITION_Y + 0 * 1, 0);
    public static final Vector LAYOUT_NINE_2 = new Vector(CENTER_X - 10, BALL_BASE_POSITION_Y - 1 * 20, 0);
    public static final Vector LAYOUT_NINE_3 = new Vector(CENTER_X + 10, BALL_BASE_POSITION_Y - 1 * 20, 0);
    public static final Vector LAYOUT_NINE_5 = new Vector(CENTER_X - 21, BALL_BASE_POSITION_Y - 39, 0);
    public static final Vector LAYOUT_NINE_9 = new Vector(CENTER_X, BALL_BASE_POSITION_Y - 2 * 20, 0);
    public static final Vector LAYOUT_NINE_4 = new Vector(CENTER_X + 21, BALL_BASE_POSITION_Y - 39, 0);
    public static final Vector LAYOUT_NINE_6 = new Vector(CENTER_X - 10, BALL_BASE_POSITION_Y - 58, 0);
    public static final Vector LAYOUT_NINE_7 = new Vector(CENTER_X + 10, BALL_BASE_POSITION_Y - 58, 0);
    public static final Vector LAYOUT_NINE_1 = new Vector(CENTER_X, BALL_BASE_POSITION_Y - 77, 0);

    /**
     * Fifteen-ball triangle: rows of 5, 4, 3, 2 and 1 balls stepping down from the base row, so
     * the 1 ball is the apex nearest the cue ball.
     */
    public static final Vector LAYOUT_FIFTEEN_4 = new Vector(CENTER_X, BALL_BASE_POSITION_Y + 0 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_5 = new Vector(CENTER_X - 2 * 21, BALL_BASE_POSITION_Y + 0 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_15 = new Vector(CENTER_X - 21, BALL_BASE_POSITION_Y + 0 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_9 = new Vector(CENTER_X + 21, BALL_BASE_POSITION_Y + 0, 0);
    public static final Vector LAYOUT_FIFTEEN_13 = new Vector(CENTER_X + 2 * 21, BALL_BASE_POSITION_Y + 0, 0);
    public static final Vector LAYOUT_FIFTEEN_14 = new Vector(CENTER_X - 2 * 16, BALL_BASE_POSITION_Y - 1 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_3 = new Vector(CENTER_X - 10, BALL_BASE_POSITION_Y - 1 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_10 = new Vector(CENTER_X + 10, BALL_BASE_POSITION_Y - 1 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_6 = new Vector(CENTER_X + 2 * 16, BALL_BASE_POSITION_Y - 1 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_7 = new Vector(CENTER_X - 21, BALL_BASE_POSITION_Y - 2 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_8 = new Vector(CENTER_X + 0, BALL_BASE_POSITION_Y - 41, 0);
    public static final Vector LAYOUT_FIFTEEN_12 = new Vector(CENTER_X + 21, BALL_BASE_POSITION_Y - 2 * 20, 0);
    public static final Vector LAYOUT_FIFTEEN_11 = new Vector(CENTER_X - 10, BALL_BASE_POSITION_Y - 58, 0);
    public static final Vector LAYOUT_FIFTEEN_2 = new Vector(CENTER_X + 10, BALL_BASE_POSITION_Y - 58, 0);
    public static final Vector LAYOUT_FIFTEEN_1 = new Vector(CENTER_X, BALL_BASE_POSITION_Y - 77, 0);


    /**
     * Screen pixels per table unit, held at 27/8 on screens whose table area is wider than 1080
     * pixels.
     */
    private double mPhysicsScale;
    /**
     * Scale for bitmap resources relative to a 1080-pixel-wide table area, never above 1.
     */
    private double mBitmapScale;
    /**
     * Extra factor beyond the capped scales; it stays 1 unless the table area is wider than 1080
     * pixels.
     */
    private double mUpscale;
    private DisplayMetrics mMetrics;
    /**
     * Letterbox size in pixels on each side. At most one of mBorderX and mBorderY is nonzero.
     */
    private int mBorderX;
    private int mBorderY;
    private boolean mIs169;

    public static final double SIDE_CUE_WIDTH = 25;
    public static final double SIDE_CUE_TOP_Y = 166;
    /**
     * Side cue slot starts at the right rail, x 295, and spans y 166 down to 65. That 101-unit
     * height equals MAX_CUE_DISTANCE.
     */
    public static final Vector SIDE_CUE_TOP_LEFT = new Vector(Common.RAIL_RIGHT, SIDE_CUE_TOP_Y, 0);
    public static final Vector SIDE_CUE_BOTTOM_RIGHT = new Vector(SIDE_CUE_TOP_LEFT.mX + 2 * Common.SIDE_CUE_WIDTH, 65, 0);
    public static final Vector SIDE_CUE_CENTER = new Vector(Common.RAIL_RIGHT + Common.SIDE_CUE_WIDTH / 2, (SIDE_CUE_TOP_LEFT.mY + SIDE_CUE_BOTTOM_RIGHT.mY) / 2, 0);

    public static final double SPIN_INDICATOR_OFFSET = 5;
    /**
     * Spin indicator square, 25 units across and centered at (307.5, 196). Its top-left corner has
     * the larger y because y grows upward.
     */
    public static final Vector SPIN_INDICATOR_CENTER = new Vector(Common.RAIL_RIGHT + Common.SIDE_CUE_WIDTH / 2, 196, 0);
    public static final Vector SPIN_INDICATOR_TOP_LEFT = new Vector(SPIN_INDICATOR_CENTER.mX - SIDE_CUE_WIDTH / 2, SPIN_INDICATOR_CENTER.mY + SIDE_CUE_WIDTH / 2, 0);
    public static final Vector SPIN_INDICATOR_BOTTOM_RIGHT = new Vector(SPIN_INDICATOR_CENTER.mX + SIDE_CUE_WIDTH / 2, SPIN_INDICATOR_CENTER.mY - SIDE_CUE_WIDTH / 2, 0);

    public static final double MENU_BUTTON_WIDTH = 30;
    public static final double STATUS_BAR_LEFT = 20;
    public static final double STATUS_BAR_HEIGHT = 60;
    public static final String CUSTOM_FONT = "agencyfbregular.otf";

    public static final double MAX_CUE_DISTANCE = 101.0d;
    public static final double DEFAULT_CUE_DISTANCE = 7.0d;

    public static final double AIMING_SHOOTING_TIME = 0.5;
    public static final double MAIN_SHOT_CANCEL_X_OFFSET = 30;
    public static final double SIDE_SHOT_CANCEL_X_OFFSET = 55;
    public static final double CUE_RETRACING_SPEED = 700;
    public static final double CUE_SPEED_MULTIPLIER = 2;
    public static final double CUE_ANGLE_INIT_RAND = 0.05;
    public static final double CUE_HEIGHT = 1143;

    public static final double SPIN_X_DECCELERATION = 0.15;
    public static final double SPIN_Y_DECCELERATION = 0.3;
    public static final double AIMING_DOT_DISTANCE = 12;
    public static final double AIMING_DOT_SPEED = 20;
    public static final int CUE_DOT_COUNT = 30;
    public int notchHeight = 0;


    private static Common mInstance = null;

    public static Common getInstance() {
        if (mInstance == null) {
            mInstance = new Common();
        }
        return mInstance;
    }

    public Common() {
        // On KitKat and later, the real metrics include the system bars, so the sizes cover the
        // full panel.
        WindowManager windowManager = (WindowManager)MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        mMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealMetrics(mMetrics);
        } else {
            display.getMetrics(mMetrics);
        }

        double width = mMetrics.widthPixels;
        double height = mMetrics.heightPixels;
        // The ratio is height over width, so a portrait 1080×1920 screen gives 1.78. Any ratio
        // above 1.51 selects the 568-unit table.
        double ratio = height / width;
        mIs169 = ratio > 1.51;
        // Screens squarer than 3:2 get side borders. For 768×1024 that is (768 − 1024/1.5)/2 = 42
        // pixels on each side.
        if (!mIs169) {
            mBorderX = (int)((width - height / RATIO_32) / 2);
            mBorderY = 0;
        } else if (ratio <= RATIO_169) {
            mBorderX = (int)((width - height / RATIO_169) / 2);
            mBorderY = 0;
        } else {
            mBorderX = 0;
            mBorderY = (int)((height - width * RATIO_169) / 2);
        }
        // Both scales use only the width between the borders. A 1080-wide screen gives physics
        // 3.375 and bitmap 1.0, and 768×1024 gives physics (768 − 84)/320 ≈ 2.14.
        mPhysicsScale = (width - mBorderX * 2) / TABLE_WIDTH;
        mBitmapScale = (width - mBorderX * 2) / 1080;

        // when have a very large screen
        if (mBitmapScale > 1) {
            // For a 1440-wide screen, the bitmap scale of 1.33 moves into mUpscale. Bitmaps stay
            // at 1 and physics stays at 27/8, so getFullScale is still 3.375 × 1.33 = 4.5 =
            // 1440/320.
            mUpscale = mBitmapScale;
            mBitmapScale = 1;
            mPhysicsScale = 27.0/8.0;
        } else {
            mUpscale = 1;
        }
    }

    public static double getBitmapScale() {
        return getInstance().mBitmapScale;
    }

    public static double getPhysicsScale() {
        return getInstance().mPhysicsScale;
    }

    public static double getUpScale() {
        return getInstance().mUpscale;
    }

    /**
     * Pixels per table unit on the actual screen, used for view sizes; getPhysicsScale alone is
     * capped on large screens.
     */
    public static double getFullScale() {
        return getInstance().mPhysicsScale * getInstance().mUpscale;
    }

    public static int getBorderX() {
        return getInstance().mBorderX;
    }

    public static int getBorderY() {
        return getInstance().mBorderY;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getInstance().mMetrics;
    }

    public static boolean is169() {
        return getInstance().mIs169;
    }

    /**
     * Reads the instance, so the first call builds the singleton.
     */
    public static final double getTableHeight() {
        return is169() ? TABLE_HEIGHT_169 : TABLE_HEIGHT_32;
    }

    /**
     * Scales the resource by the bitmap scale, doubled when doubleIt is set. Without square the
     * image fills the whole bitmap. With square, the canvas grows to the next power of two and the
     * image is centered: a 100×60 image at scale 0.5 becomes 50×30, drawn at (7,17)–(57,47) on a
     * 64×64 bitmap.
     */
    public static Bitmap generateScaledBitmap(int resourceId, boolean square, boolean doubleIt) {
        Bitmap originalBitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), resourceId);
        Point finalSize = new Point((int)(originalBitmap.getWidth() * getInstance().mBitmapScale * (doubleIt ? 2 : 1)),
                (int)(originalBitmap.getHeight() * getInstance().mBitmapScale * (doubleIt ? 2 : 1)));

        if (square) {
            double maxSize = Math.max(finalSize.x, finalSize.y);
            finalSize = new Point(fittingSpriteSizeForImageSize(maxSize), fittingSpriteSizeForImageSize(maxSize));
        }

        Bitmap resizedBitmap = Bitmap.createBitmap(finalSize.x, finalSize.y, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(resizedBitmap);
        int left = (finalSize.x - (int)(originalBitmap.getWidth() * getInstance().mBitmapScale * (doubleIt ? 2 : 1))) / 2;
        int top  = (finalSize.y - (int)(originalBitmap.getHeight() * getInstance().mBitmapScale * (doubleIt ? 2 : 1))) / 2;
        int right = finalSize.x - (finalSize.x - (int)(originalBitmap.getWidth() * getInstance().mBitmapScale * (doubleIt ? 2 : 1))) / 2;
        int bottom = finalSize.y - (finalSize.y - (int)(originalBitmap.getHeight() * getInstance().mBitmapScale * (doubleIt ? 2 : 1))) / 2;
        tempCanvas.drawBitmap(originalBitmap, null, new Rect(left, top, right, bottom), new Paint(Paint.FILTER_BITMAP_FLAG));
        return resizedBitmap;
    }

    public static int fittingSpriteSizeForImageSize(double size) {
        // Smallest power of two not below size. For 50, log2(49.99) truncates to 5, giving 2^6 =
        // 64. Subtracting 0.01 stops exact powers from doubling, so 64 stays 64.
        return (int)Math.pow(2, (int)(Math.log(size - 0.01) / Math.log(2)) + 1);
    }
}
