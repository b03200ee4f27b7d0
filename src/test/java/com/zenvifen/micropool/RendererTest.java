/*
 * Runs the native ball renderer inside a Robolectric game activity on small images built here,
 * then reads back the RGBA bytes of the 16×16 sprites it writes. setUp loads two 8×8 images with
 * initJniRendering. The first three tests render them by type index through render(), with a
 * rotation matrix and an opacity flag. Pixels are packed and unpacked in native byte order, so
 * byte 0 is red and byte 3 alpha on any platform. The last test draws a whole nine-ball table
 * through GlStandIn and reads the renderer's private sprite buffers and texture ids by reflection.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    /**
     * Image side, sprite side and ball radius in sprite pixels: a 12-pixel disc centred in the
     * 16-pixel sprite.
     */
    private static final int IMAGE = 8;
    private static final int SPRITE = 16;
    private static final int RADIUS = 6;
    private static final double[] IDENTITY = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    /**
     * A half turn about the y axis: x and z change sign, so the image's left and right halves
     * swap.
     */
    private static final double[] HALF_TURN = {-1, 0, 0, 0, 1, 0, 0, 0, -1};
    private static final double[] QUARTER_TURN = {1, 0, 0, 0, 0, -1, 0, 1, 0};
    private static final double[] CENTRE = {0, 0, 0};

    private Renderer mRenderer;

    @Before
    public void setUp() {
        mRenderer = Robolectric.setupActivity(GameActivity.class).mRenderer;
        // Type 0: a disc with transparent corners, as the ball images are, left half red, right
        // half blue; type 1: green.
        int[] images = new int[2 * IMAGE * IMAGE];
        // Fills both images in one pass: index i gives column i % 8 and row i / 8, and type 1's
        // pixels follow type 0's at offset 64.
        for (int i = 0; i < IMAGE * IMAGE; i++) {
            // Pixels whose centre lies outside radius 4 stay 0, fully transparent: pixel (0,0) has
            // its centre about 4.95 from the middle, while (3,0) is about 3.54.
            if (inDisc(i % IMAGE, i / IMAGE, IMAGE, IMAGE / 2.0)) {
                images[i] = i % IMAGE < IMAGE / 2 ? rgba(255, 0, 0, 255) : rgba(0, 0, 255, 255);
            }
            images[IMAGE * IMAGE + i] = rgba(0, 255, 0, 255);
        }
        mRenderer.initJniRendering(RADIUS, IMAGE, SPRITE, images);
    }

    @Test
    public void drawsTheBallsImageInADisc() {
        int[] sprite = render(1, IDENTITY, false);
        byte[] centre = bytes(sprite[SPRITE / 2 * SPRITE + SPRITE / 2]);
        // The green image's middle pixel must come out pure green and opaque, with green above
        // 250.
        assertTrue(centre[0] == 0 && (centre[1] & 0xff) > 250 && centre[2] == 0 && centre[3] == (byte) 255);
        // The sprite's corners, about 10.6 pixels from the centre, lie outside the radius-6 disc
        // and stay zero.
        assertEquals(0, sprite[0]);
        assertEquals(0, sprite[SPRITE * SPRITE - 1]);
    }

    @Test
    public void turningShowsTheOtherHalfWithNoHoles() {
        // Row 8, column 4: a pixel in the disc's left half.
        int left = SPRITE / 2 * SPRITE + SPRITE / 4;
        byte[] turned = bytes(render(0, HALF_TURN, false)[left]);
        byte[] straight = bytes(render(0, IDENTITY, false)[left]);
        assertTrue((straight[0] & 0xff) > 200 && straight[2] == 0);
        assertTrue((turned[2] & 0xff) > 200 && turned[0] == 0);
        // A quarter turn about the x axis brings the image's rim across the middle of the sprite.
        int[] quarterTurned = render(0, QUARTER_TURN, false);
        for (int i = 0; i < SPRITE * SPRITE; i++) {
            // Alpha must be exactly 255 at every pixel whose centre is within radius 6 and 0
            // outside, so the rim seen edge-on leaves no transparent gap.
            assertEquals(inDisc(i % SPRITE, i / SPRITE, SPRITE, RADIUS) ? 255 : 0, bytes(quarterTurned[i])[3] & 0xff);
        }
    }

    @Test
    public void opacityHalvesTheAlpha() {
        int centre = SPRITE / 2 * SPRITE + SPRITE / 2;
        assertEquals(255, bytes(render(1, IDENTITY, false)[centre])[3] & 0xff);
        // With the opacity flag, alpha 255 becomes 128, half rounded up.
        assertEquals(128, bytes(render(1, IDENTITY, true)[centre])[3] & 0xff);
    }

    @Test
    public void eachBallOnTheTableIsDrawnFromItsOwnImageAlsoAfterAPause() {
        MyApplication.setGameType(RuleBase.GameType.NINE_BALL);
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        for (Ball ball : game.mEngine.getModel().getBalls()) {
            // Resets each ball's rotation before drawing, so the sprite's centre pixel can be
            // compared with the bitmap's centre.
            ball.getRotMatrix().reset();
        }
        new GlStandIn(game).frame();
        List<IntBuffer> sprites = ReflectionHelpers.getField(game.mRenderer, "mBallRenderBufferArray");
        // The sprites are square: a capacity of 256 gives a side of 16.
        int size = (int) Math.sqrt(sprites.get(0).capacity());
        for (Ball.Type type : new Ball.Type[] {Ball.Type.CUEBALL, Ball.Type.TYPE_3, Ball.Type.TYPE_6}) {
            Bitmap image = Common.generateScaledBitmap(Ball.getResId(type), false, false);
            IntBuffer pixels = IntBuffer.allocate(image.getWidth() * image.getHeight());
            image.copyPixelsToBuffer(pixels);
            byte[] expected = bytes(pixels.get(image.getHeight() / 2 * image.getWidth() + image.getWidth() / 2));
            // Sprites are indexed by the type's code, as the texture ids are below.
            byte[] centre = bytes(sprites.get(type.getCode()).get(size / 2 * size + size / 2));
            for (int i = 0; i < 4; i++) {
                // Each RGBA channel must match within 8.
                assertEquals(expected[i] & 0xff, centre[i] & 0xff, 8);
            }
        }

        // After a pause the surface comes back with a new context, and each ball gets a texture
        // made in it.
        GlStandIn resumed = new GlStandIn(game);
        // The new GlStandIn has already created and sized the surface again, and its glGenTextures
        // count restarts from zero.
        resumed.frame();
        int[] ids = ReflectionHelpers.getField(game.mRenderer, "mBallTextureIdArray");
        int shadowId = ReflectionHelpers.getField(game.mRenderer, "mShadowTextureId");
        int lastId = ReflectionHelpers.getField(resumed, "mLastTextureId");
        for (Ball ball : game.mEngine.getModel().getBalls()) {
            int id = ids[ball.getType().getCode()];
            // Each ball's id must come after the shadow texture's and be no higher than the new
            // instance's last id, so it was made in the new context rather than kept from the
            // first.
            assertTrue(id > shadowId && id <= lastId);
        }
    }

    private int[] render(int type, double[] matrix, boolean opacity) {
        int[] sprite = new int[SPRITE * SPRITE];
        // Every render must return 0.
        assertEquals(0, mRenderer.renderBall(type, sprite, matrix, CENTRE, opacity));
        return sprite;
    }

    private static boolean inDisc(int x, int y, int size, double radius) {
        // Tests a pixel by its centre (x + 0.5, y + 0.5) against the middle of a square of the
        // given size.
        return Math.hypot(x + 0.5 - size / 2.0, y + 0.5 - size / 2.0) <= radius;
    }

    private static int rgba(int r, int g, int b, int a) {
        // Writes r, g, b, a as bytes and reads them back as an int in native order, so the int's
        // memory holds the bytes in RGBA order.
        return ByteBuffer.wrap(new byte[] {(byte) r, (byte) g, (byte) b, (byte) a}).order(ByteOrder.nativeOrder()).getInt();
    }

    private static byte[] bytes(int pixel) {
        // Inverse of rgba: splits a pixel back into its four bytes in memory order.
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(pixel).array();
    }
}
