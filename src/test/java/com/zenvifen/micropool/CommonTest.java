/*
 * Each test measures a display given by Robolectric qualifiers and checks the borders, scales and
 * shape that Common computes for it. The measurement comes from a new Common put in place of its
 * static instance. The instance in place before each test is put back after it, so tests do not
 * see each other's displays.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Common measures the display: scales, borders and the table's shape.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void aPhoneNarrowerThan3To2HasSideBorders() {
        // At mdpi one dp is one pixel, so the screen is 320 by 470 px, and a 3 px border on each
        // side leaves 314 px, the numerator of both scales.
        measure("w320dp-h470dp-mdpi");
        assertFalse(Common.is169());
        assertEquals(3, Common.getBorderX());
        assertEquals(0, Common.getBorderY());
        assertEquals(314.0 / 320, Common.getFullScale(), 1e-9);
        assertEquals(314.0 / 1080, Common.getBitmapScale(), 1e-9);
    }

    @Test
    public void a16To9PhoneGetsTheLongTableAtBitmapScale1() {
        // At xxhdpi, three pixels per dp, this is 1080 by 1920 px, exactly 16:9, so no border is
        // needed.
        measure("w360dp-h640dp-xxhdpi");
        assertTrue(Common.is169());
        assertEquals(0, Common.getBorderX());
        assertEquals(27.0 / 8.0, Common.getPhysicsScale(), 1e-9);
        assertEquals(1.0, Common.getBitmapScale(), 1e-9);
        Bitmap cue = Common.generateScaledBitmap(R.drawable.cue, true, false);
        assertEquals(2048, cue.getWidth());
        assertEquals(2048, cue.getHeight());
    }

    @Test
    public void aTallerPhoneGetsBordersAboveAndBelow() {
        // This is 1080 by 2400 px; a 16:9 table 1080 wide is 1920 tall, leaving 240 px above and
        // below.
        measure("w360dp-h800dp-xxhdpi");
        assertTrue(Common.is169());
        assertEquals((2400 - 1920) / 2, Common.getBorderY());
    }

    @Test
    public void aLargeTabletIsUpscaled() {
        // At xhdpi this is 1536 by 2048 px; 85 px on each side leaves 1366, the numerator of the
        // full scale.
        measure("w768dp-h1024dp-xhdpi");
        assertFalse(Common.is169());
        assertEquals(85, Common.getBorderX());
        assertEquals(27.0 / 8.0, Common.getPhysicsScale(), 1e-9);
        assertEquals(1366.0 / 320, Common.getFullScale(), 0.01);
    }

    @Test
    public void spritesArePowersOfTwo() {
        // Sizes round up to the next power of two, and an exact power stays as it is.
        assertEquals(128, Common.fittingSpriteSizeForImageSize(100));
        assertEquals(128, Common.fittingSpriteSizeForImageSize(128));
        assertEquals(256, Common.fittingSpriteSizeForImageSize(129));
    }

    /** Measures the display of the given qualifiers. */
    private static void measure(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Replacing the static instance makes the following Common calls use one built for these
        // qualifiers.
        ReflectionHelpers.setStaticField(Common.class, "mInstance", new Common());
    }

    // The other tests share the instance measured on the default display.
    @Before
    public void keepTheSharedInstance() {
        mShared = Common.getInstance();
    }

    @After
    public void restoreTheSharedInstance() {
        ReflectionHelpers.setStaticField(Common.class, "mInstance", mShared);
    }

    private Common mShared;
}
