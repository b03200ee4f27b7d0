/*
 * Draws the pool table with OpenGL ES 1.x fixed-function calls. Ball sprites are rendered per ball
 * type by native code into pixel buffers and uploaded as textures whenever a ball is not cached.
 * All other images are loaded as textures when the surface is created. Each frame, onDrawFrame
 * stores the GL handle and asks the engine to process the frame, and processFrame then layers
 * pocketed balls, table, cue hints, shadows, balls, cue and reflections in that order. Every
 * texture id is mapped to a power-of-two quad size, which drawTexture uses to pick its vertex
 * buffer.
 */
package com.zenvifen.micropool;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer
{
	/**
	 * Side length of the unscaled ball bitmaps; with a bitmap scale of 0.5 the scaled size becomes
	 * 108 pixels.
	 */
	private static double BALL_BITMAP_RESOURCE_SIZE = 216;
	/**
	 * The shadow reaches 1.2 ball radii, so the fading rim is 0.2 radii wide.
	 */
	private static double SHADOW_RADIUS_MULTIPLIER = 1.2;
	/**
	 * Shadows and reflections are shifted by (pos - centre) * 10 / table height, so they lean away
	 * from or toward the table centre; with a table height of 500, a ball 100 units right of
	 * centre gets a 2-unit offset.
	 */
	private static double SHADOW_OFFSET_MULTIPLIER = 10;

	private int mBallRadius;
	private int mBallBitmapSize;
	private int mShadowTextureId;
	private int mBackgroundTextureId;
	private int mCueTextureId;
	private int mCueShadowTextureId;
	private int mCueDotTextureId;
	private int mReflectionTextureId;
	private int mSideCueBackgroundTextureId;
	private int mSideCueForegroundTextureId;
	private int mRotationHintTextureId;
	private int mRotationLockedHintTextureId;
	private int mShotHintTextureId;
	private int mBallMoveHintTextureId;
	private int mSpinBackgroundTextureId;
	private int mSpinIndicatorTextureId;

	/**
	 * Unscaled-source ball pixels for all types, laid end to end, mBallBitmapSize squared ints per
	 * type, handed once to the native renderer.
	 */
	private int mBallBitmapBufferArray[] = null;
	/**
	 * Current texture id per ball type, indexed by type code; 0 means no texture yet. Balls of the
	 * same type share one entry.
	 */
	private int mBallTextureIdArray[] = new int[Ball.BALL_TYPE_COUNT];
	/**
	 * Texture id to index into mVertexBufferArray, i.e. floor(log2(texture width)), so each
	 * texture is drawn on a quad matching its pixel size.
	 */
	private HashMap<Integer, Integer> mVertexIdMap = new HashMap<Integer, Integer>();

	private Engine mEngine;
	private GL10 mGl;

	/**
	 * One native render buffer per ball type, each sized for the sprite square that fits the ball
	 * diameter.
	 */
	private List<IntBuffer> mBallRenderBufferArray;
	private List<FloatBuffer> mVertexBufferArray;
	private FloatBuffer mTextureBuffer;

	/**
	 * Table colour choice, with a stable integer code for storing and restoring it.
	 */
	public enum TableColor
	{
		GREEN(0), BLUE(1), RED(2);

		private int _code;

		private TableColor(int code)
		{
			_code = code;
		}

		public int getCode()
		{
			return _code;
		}

		/**
		 * Linear search by code; returns null when no constant has that code.
		 */
		public static TableColor getValue(int code)
		{
			TableColor[] items = TableColor.values();
			for (int i = 0; i < items.length; i++)
				if (items[i]._code == code)
					return items[i];
			return null;
		}
	}

	/**
	 * Builds the GPU-independent state: quad vertex buffers, shared texture coordinates and the
	 * ball pixel data, then initialises the native renderer. No GL calls happen here, since
	 * textures need the context that onSurfaceCreated receives.
	 */
	public Renderer(Engine engine)
	{
		mEngine = engine;

		// Generate ball bitmap
		mBallRadius = (int)(Common.BALL_RADIUS * Common.getPhysicsScale());
		if (Common.getDisplayMetrics().widthPixels == 240 && Common.getDisplayMetrics().heightPixels == 320) // Enlarge radius by one on 240x320 displays
			mBallRadius++;
		// Ball sprites rendered by native code use this scaled source size, not the on-screen
		// radius.
		mBallBitmapSize = (int)(BALL_BITMAP_RESOURCE_SIZE * Common.getBitmapScale());

		mBallRenderBufferArray = new ArrayList<IntBuffer>();
		mVertexBufferArray = new ArrayList<FloatBuffer>();

		// Twelve centred quads whose side doubles each time: index 0 is upScale wide and index 11
		// is upScale * 2048. A texture of width 2^n is drawn with quad n.
		float width = (float)Common.getUpScale();
		for (int i = 0; i <= 11; i++)
		{
			float vertices[] =
			{
				-width / 2, -width / 2, 0.0f,
				-width / 2, +width / 2, 0.0f,
				+width / 2, -width / 2, 0.0f,
				+width / 2, +width / 2, 0.0f
			};
	
			// Doubled after building the array, so the first quad keeps the starting width.
			width *= 2;
	
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			FloatBuffer vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
			mVertexBufferArray.add(vertexBuffer);
		}

		// The bottom-left vertex gets v = 1, which flips the image vertically so bitmap rows,
		// stored top first, show the right way up.
		float textureCoordinates[] =
		{
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f
		};

		ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asFloatBuffer();
		mTextureBuffer.put(textureCoordinates);
		mTextureBuffer.position(0);

		// Room for one ball image of mBallBitmapSize^2 pixels per ball type. Each scaled bitmap
		// needs at least that many pixels.
		mBallBitmapBufferArray = new int[Ball.BALL_TYPE_COUNT * mBallBitmapSize * mBallBitmapSize];
		// Side of the square render buffer and texture for one ball sprite, a sprite size that
		// fits the ball diameter.
		int size = Common.fittingSpriteSizeForImageSize(mBallRadius * 2);

		for (int i = 0; i < Ball.BALL_TYPE_COUNT; i++)
		{
			IntBuffer ballRenderBuffer = IntBuffer.allocate(size * size);
			mBallRenderBufferArray.add(ballRenderBuffer);
			// Ball types are walked by code 0..BALL_TYPE_COUNT-1, so the slot for type i in the
			// shared array is i * mBallBitmapSize^2.
			Bitmap ballBitmap = Common.generateScaledBitmap(Ball.getResId(Ball.Type.getValue(i)), false, false);
			IntBuffer ballBuffer = IntBuffer.allocate(ballBitmap.getWidth() * ballBitmap.getHeight());
			ballBitmap.copyPixelsToBuffer(ballBuffer);
			int[] array = ballBuffer.array();
			// Only the first mBallBitmapSize^2 pixels of each bitmap are copied, which matches the
			// slot size given to the native side.
			System.arraycopy(array, 0, mBallBitmapBufferArray, i * mBallBitmapSize * mBallBitmapSize, mBallBitmapSize * mBallBitmapSize);
		}

		// Init JNI
		initJniRendering(mBallRadius, mBallBitmapSize, size, mBallBitmapBufferArray);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Textures are treated as premultiplied: source colour is added as is and the destination
		// is scaled by one minus source alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor( 0, 0, 0, 0.5f);
		gl.glClearDepthf(1);

		// Every quad is drawn at z = 0, so LEQUAL lets each later draw cover earlier ones and draw
		// order alone decides layering.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		// A surface made again after a pause has a new context without the old ball textures, so
		// every ball is rendered again and no stale id is deleted.
		mBallTextureIdArray = new int[Ball.BALL_TYPE_COUNT];
		for (Ball ball : mEngine.getModel().getBalls())
			ball.setCached(false);

		// Table background texture
		switch (MyApplication.getTableColor())
		{
			case GREEN:
				if (Common.getBitmapScale() <= 0.5f)
				{
					mBackgroundTextureId = loadTextureFromBitmap(
						gl,
						Common.generateScaledBitmap(Common.is169() ? R.drawable.table_green_lores_169 : R.drawable.table_green_lores_32, true, true));
					}
				else
				{
					mBackgroundTextureId = loadTextureFromBitmap(
						gl,
						Common.generateScaledBitmap(Common.is169() ? R.drawable.table_green_169 : R.drawable.table_green_32, true, false));
				}
				break;
			case BLUE:
				if (Common.getBitmapScale() <= 0.5f)
				{
					mBackgroundTextureId = loadTextureFromBitmap(
						gl,
						Common.generateScaledBitmap(Common.is169() ? R.drawable.table_blue_lores_169 : R.drawable.table_blue_lores_32, true, true));
				}
				else
				{
					mBackgroundTextureId = loadTextureFromBitmap(
						gl,
						Common.generateScaledBitmap(Common.is169() ? R.drawable.table_blue_169 : R.drawable.table_blue_32, true, false));
				}
				break;
			case RED:
				if (Common.getBitmapScale() <= 0.5f)
				{
					mBackgroundTextureId = loadTextureFromBitmap(
						gl,
						Common.generateScaledBitmap(Common.is169() ? R.drawable.table_red_lores_169 : R.drawable.table_red_lores_32, true, true));
				}
				else
				{
					mBackgroundTextureId = loadTextureFromBitmap(
						gl,
						Common.generateScaledBitmap(Common.is169() ? R.drawable.table_red_169 : R.drawable.table_red_32, true, false));
				}
				break;
		}

		// Each loaded texture is registered in mVertexIdMap by width so drawTexture can size its
		// quad.
		mCueTextureId = loadTextureFromResource(gl, R.drawable.cue);
		mCueShadowTextureId = loadTextureFromResource(gl, R.drawable.cue_shadow);
		mCueDotTextureId = loadTextureFromResource(gl, R.drawable.cue_dot);
		mReflectionTextureId = loadTextureFromResource(gl, R.drawable.reflections);
		mSideCueBackgroundTextureId = loadTextureFromResource(gl, R.drawable.side_cue_background);
		mSideCueForegroundTextureId = loadTextureFromResource(gl, R.drawable.side_cue_foreground);
		mRotationHintTextureId = loadTextureFromResource(gl, R.drawable.rotation_hint);
		mRotationLockedHintTextureId = loadTextureFromResource(gl, R.drawable.rotation_locked_hint);
		mShotHintTextureId = loadTextureFromResource(gl, R.drawable.shot_hint);
		mBallMoveHintTextureId = loadTextureFromResource(gl, R.drawable.ball_move_hint);
		mSpinBackgroundTextureId = loadTextureFromResource(gl, R.drawable.spin_background);
		mSpinIndicatorTextureId = loadTextureFromResource(gl, R.drawable.spin_indicator);

		// Ball shadow: solid core with alpha fading out in four rings
		int size = Common.fittingSpriteSizeForImageSize(2 * SHADOW_RADIUS_MULTIPLIER * mBallRadius);
		// The shadow is built pixel by pixel; colour channels stay zero, so only the alpha steps
		// from 0x65 in the core down to 0x25 in the outer ring, then 0.
		IntBuffer bitmapBuffer = IntBuffer.allocate(size * size);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
			{
				// Centre of the square sprite; the distance from it decides which ring a pixel
				// falls in.
				int baseRadius = size / 2;
				double r = Math.sqrt((x - baseRadius) * (x - baseRadius) + (y - baseRadius) * (y - baseRadius));
				// Rings are 0.05 radii wide; for a radius of 10 the limits are 10, 10.5, 11, 11.5
				// and 12 pixels, and anything farther is transparent.
				if (r < mBallRadius)
					bitmapBuffer.put(x * size + y, 0x65000000);
				else if (r < mBallRadius + (SHADOW_RADIUS_MULTIPLIER - 1) * 0.25 * mBallRadius)
					bitmapBuffer.put(x * size + y, 0x56000000);
				else if (r < mBallRadius + (SHADOW_RADIUS_MULTIPLIER - 1) * 0.5 * mBallRadius)
					bitmapBuffer.put(x * size + y, 0x45000000);
				else if (r < mBallRadius + (SHADOW_RADIUS_MULTIPLIER - 1) * 0.75 * mBallRadius)
					bitmapBuffer.put(x * size + y, 0x35000000);
				else if (r < mBallRadius + (SHADOW_RADIUS_MULTIPLIER - 1) * 1 * mBallRadius)
					bitmapBuffer.put(x * size + y, 0x25000000);
				else
					bitmapBuffer.put(x * size + y, 0);
			}
		// The buffer size is the sprite side, so the shadow's quad matches its pixel size.
		mShadowTextureId = loadTextureFromBuffer(gl, bitmapBuffer, size);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// processFrame and its helpers draw with mGl, so it must be set before the engine handles
		// the frame.
		mGl = gl;
		mEngine.processFrame(this);
	}

	/**
	 * Draws one frame with the model's balls and cue; it relies on mGl from onDrawFrame and on the
	 * projection set up in onSurfaceChanged.
	 */
	public void processFrame(Model model, double frameTime)
	{
		List<Ball> ballArray = model.getBalls();
		Ball cueBall = null;
		// The cue ball is moved to the end of the model's own list, so it is drawn after, and
		// therefore over, every other ball in each pass below.
		for (Ball ball : ballArray)
			if (ball.getType() == Ball.Type.CUEBALL)
			{
				cueBall = ball;
				break;
			}
		if (cueBall != null)
		{
			ballArray.remove(cueBall);
			ballArray.add(cueBall);
		}
		// render into a bitmap
		for (Ball ball : ballArray)
			if (!ball.getCached())
			{
				// The stale texture for this type is deleted before a new one replaces it, so each
				// type holds at most one texture.
				if (mBallTextureIdArray[ball.getType().getCode()] != 0)
					unloadTexture(mGl, mBallTextureIdArray[ball.getType().getCode()]);
				// Unlike the on-screen shadow offset, this one is also scaled by the physics
				// scale, since it is applied inside the sprite's pixel space by native code. A
				// ball that is not on the table is rendered faded.
				Vector offset = ball.getPos().minus(Common.CENTER_POS).multi(SHADOW_OFFSET_MULTIPLIER / Common.getTableHeight() * Common.getPhysicsScale());
				renderBall(mGl, ball, offset, ball.getPotState() != Ball.PotState.ON_TABLE);
				ball.setCached(true);
			}

		// Render field
		mGl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		//Select Model View
		mGl.glMatrixMode(GL10.GL_MODELVIEW);
		// Modelview starts at identity each frame; drawTexture pushes and pops around each quad,
		// so it stays there.
		mGl.glLoadIdentity();

		// Balls out of table
		for (Ball ball : ballArray)
			if (ball.getPotState() == Ball.PotState.POTTING)
				drawTexture(mGl, mBallTextureIdArray[ball.getType().getCode()], ball.getPos(), 0, null);

		// Field
		drawTexture(mGl, mBackgroundTextureId, Common.CENTER_POS, 0, null);

		// The first cue pass draws after the table but before shadows and balls, with the
		// rotation, shot and ball-move hint textures.
		model.getCue().renderFrame1(this, mEngine, mGl, mRotationHintTextureId, mRotationLockedHintTextureId, mShotHintTextureId, mBallMoveHintTextureId);

		// Set up special viewport for shadows
		setFieldViewPort(mGl);
		for (Ball ball : ballArray)
		{
			// Shadows lean away from the table centre by the same rule as the pre-rendered ball
			// highlight.
			Vector shadowOffset = ball.getPos().minus(Common.CENTER_POS).multi(SHADOW_OFFSET_MULTIPLIER / Common.getTableHeight());
			if (ball.getPotState() == Ball.PotState.ON_TABLE)
				drawTexture(mGl, mShadowTextureId, ball.getPos(), 0, shadowOffset);
		}
		setScreenViewPort(mGl);

		// balls
		for (Ball ball : ballArray)
			if (ball.getPotState() == Ball.PotState.ON_TABLE)
				drawTexture(mGl, mBallTextureIdArray[ball.getType().getCode()], ball.getPos(), 0, null);

		// Cue
		model.getCue().renderFrame2(this,
				mEngine,
				mGl,
				mCueTextureId,
				mCueShadowTextureId,
				mCueDotTextureId,
				mSideCueBackgroundTextureId,
				mSideCueForegroundTextureId,
				mSpinBackgroundTextureId,
				mSpinIndicatorTextureId
		);

		// Reflections
		for (Ball ball : ballArray)
		{
			// Reflections lean toward the centre, the reverse of the shadow offset, and are drawn
			// last so they sit over the cue.
			Vector refOffset = Common.CENTER_POS.minus(ball.getPos()).multi(SHADOW_OFFSET_MULTIPLIER / Common.getTableHeight());
			if (ball.getPotState() == Ball.PotState.ON_TABLE)
				drawTexture(mGl, mReflectionTextureId, ball.getPos(), 0, refOffset);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// The ortho range equals the surface size in pixels with the origin at bottom left, so
		// drawTexture positions are screen pixels.
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glOrthof(0, width, 0, height, -1, 1);
	}

	/**
	 * Uploads a square RGBA int buffer of side size as a new texture and registers its quad index.
	 */
	private int loadTextureFromBuffer(GL10 gl, IntBuffer bitmapBuffer, int size)
	{
		IntBuffer textureIdBuffer = IntBuffer.allocate(1);
		gl.glGenTextures(1, textureIdBuffer);
		int id = textureIdBuffer.get(0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIdBuffer.get(0));

		// nearest filter when shrinking, linear when enlarging
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, size, size, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmapBuffer);

		// For a 64-pixel sprite this gives 6, so quad 6, 64 * upScale wide, is used.
		int lod = (int)(Math.log(size) / Math.log(2));
		mVertexIdMap.put(id, lod);
		return id;
	}

	private int loadTextureFromResource(GL10 gl, int resourceId)
	{
		Bitmap bitmap = Common.generateScaledBitmap(resourceId, true, false);
		return loadTextureFromBitmap(gl, bitmap);
	}

	/**
	 * Same as loadTextureFromBuffer but from a bitmap; the quad index comes from the bitmap width
	 * only, so images are assumed square or sized by width.
	 */
	private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap)
	{
		//generate one texture pointer...
		IntBuffer textureIdBuffer = IntBuffer.allocate(1);
		gl.glGenTextures(1, textureIdBuffer);
		int id = textureIdBuffer.get(0);

		//...and bind it to our array
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIdBuffer.get(0));

		// nearest filter when shrinking, linear when enlarging
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		int lod = (int)(Math.log(bitmap.getWidth()) / Math.log(2));
		mVertexIdMap.put(id, lod);

		// The bitmap is recycled after upload, so callers must not use it again.
		bitmap.recycle();
		return id;
	}

	/**
	 * Removes the mapping as well, so a later drawTexture with this id cannot find a quad size.
	 */
	private void unloadTexture(GL10 gl, int id)
	{
		gl.glDeleteTextures(1, new int[] {id}, 0);
		mVertexIdMap.remove(id);
	}
	
	/**
	 * At full opacity the premultiplied blend is kept; otherwise source alpha blending is used so
	 * the colour alpha set below fades the texture. Callers must reset to 1.0 to get normal
	 * blending back.
	 */
	public void setOpacity(GL10 gl, float opacity)
	{
		if (opacity == 1.0f)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		else
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glColor4f(1.0f, 1.0f, 1.0f, opacity);
	}

	// Set viewport for field
	public void setFieldViewPort(GL10 gl)
	{
		// Viewport and ortho both cover the field inside the table border and use the same screen
		// coordinates as drawTexture, so positions stay the same while drawing outside the field
		// is cut off.
		gl.glViewport(
				Common.getBorderX() + (int)(Common.TABLE_BORDER * Common.getFullScale()), 
				Common.getBorderY() + (int)(Common.TABLE_BORDER * Common.getFullScale()), 
				(int)(270 * Common.getFullScale()), 
				(int)((Common.getTableHeight() - 50) * Common.getFullScale()));
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glOrthof(
				Common.getBorderX() + (int)(Common.TABLE_BORDER * Common.getFullScale()),
				Common.getBorderX() + (int)(Common.RAIL_RIGHT * Common.getFullScale()), 
				Common.getBorderY() + (int)(Common.TABLE_BORDER * Common.getFullScale()),
				Common.getBorderY() + (int)((Common.getTableHeight() - Common.TABLE_BORDER) * Common.getFullScale()),
				-1, 1);
		// Leaves modelview selected, as drawTexture expects.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void setScreenViewPort(GL10 gl)
	{
		// Covers the whole table area, the normal state for drawing balls and the cue.
		gl.glViewport(Common.getBorderX(), Common.getBorderY(), (int)(Common.TABLE_WIDTH * Common.getFullScale()), (int)(Common.getTableHeight() * Common.getFullScale()));

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glOrthof(Common.getBorderX(), Common.getBorderX() + (int)(Common.TABLE_WIDTH * Common.getFullScale()), Common.getBorderY(), Common.getBorderY() + (int)(Common.getTableHeight() * Common.getFullScale()), -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void setCueViewPort(GL10 gl, int borderY)
	{
		// Limits drawing to the part of the table above the side cue's bottom edge, in the same
		// screen coordinates.
		gl.glViewport(
				Common.getBorderX(), 
				Common.getBorderY() + (int)(Common.SIDE_CUE_BOTTOM_RIGHT.mY * Common.getFullScale()),
				(int)(Common.TABLE_WIDTH * Common.getFullScale()), 
				(int)((Common.getTableHeight() - Common.SIDE_CUE_BOTTOM_RIGHT.mY) * Common.getFullScale()));

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glOrthof(Common.getBorderX(), Common.getBorderX() + (int)(Common.TABLE_WIDTH * Common.getFullScale()), Common.getBorderY() + (int)(Common.SIDE_CUE_BOTTOM_RIGHT.mY * Common.getFullScale()), Common.getBorderY() + (int)(Common.getTableHeight() * Common.getFullScale()), -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	// draws float data into the graphics
	// pos = position on screen;
	// rot - rotation in rad
	public void drawTexture(GL10 gl, int textureId, Vector pos, double rot, Vector offset)
	{
		// textureId must have been registered by one of the load methods, since its quad size is
		// looked up in mVertexIdMap.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		//Point to our buffers
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glFrontFace(GL10.GL_CW);

		//Point to our vertex buffer
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBufferArray.get(mVertexIdMap.get(textureId)));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);

		// Translation maps table units to screen pixels plus the border; rotation is about the
		// sprite centre, and the offset is applied after it, so it turns with the sprite.
		gl.glPushMatrix();
		gl.glTranslatef((float)(pos.mX * Common.getFullScale() + Common.getBorderX()), (float)(pos.mY * Common.getFullScale() + Common.getBorderY()), 0);
		// Radians are converted to degrees and negated, so a positive rot turns clockwise on
		// screen.
		gl.glRotatef((float)(-rot / Math.PI * 180), 0, 0, 1);
		if (offset != null)
			gl.glTranslatef((float)(offset.mX * Common.getFullScale()), (float)(offset.mY * Common.getFullScale()), 0);

		//Draw the vertices as triangle strip
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();

		//Disable the client state before leaving
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Has native code draw the ball into its type's buffer with the ball's rotation matrix and
	 * highlight offset, then uploads the result as that type's texture. The caller must first
	 * delete the old texture for the type.
	 */
	void renderBall(GL10 gl, Ball ball, Vector offs, boolean faded)
	{
		IntBuffer data = mBallRenderBufferArray.get(ball.getType().getCode());
		renderBall(ball.getType().getCode(), data.array(), ball.getRotMatrix().getArray(), offs.getArray(), faded);
		// Same sprite side as the constructor used for the render buffer, so the upload size
		// matches the data.
		int size = Common.fittingSpriteSizeForImageSize(mBallRadius * 2);
		mBallTextureIdArray[ball.getType().getCode()] = loadTextureFromBuffer(gl, data, size);
	}

	/**
	 * Called once from the constructor with the radius, source and sprite sizes and all ball
	 * pixels, before any renderBall call.
	 */
	public native void initJniRendering(int ballRadius, int ballBitmapSize, int bitmapSize, int buffer[]);
	public native int renderBall(int ballType, int buffer[], double mat[], double offset[], boolean faded);
}
