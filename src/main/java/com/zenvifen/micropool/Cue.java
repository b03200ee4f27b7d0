/*
 * Holds the cue's aiming and shot state and draws the cue, the aiming dots, the side power cue and
 * the spin indicator through the renderer. processFrame only animates the aiming dots, and the
 * setters are driven from outside. renderFrame1 draws the faint small cues at the cue ball.
 * renderFrame2 draws the full cue and the side controls, reading Engine state to decide what to
 * show.
 */
package com.zenvifen.micropool;

import javax.microedition.khronos.opengles.GL10;

public class Cue {

	/**
	 * Starts within ±0.025 radians of zero without passing through setCueAngle, so the initial
	 * value can be slightly negative.
	 */
	private double mCueAngle = Math.random() * Common.CUE_ANGLE_INIT_RAND - Common.CUE_ANGLE_INIT_RAND / 2;
	private double mSpeed;
	private double mCuePos;
	private double mCueShotWaitTimer;
	private double mSideCuePos;
	private double mAimingDotOffset;

	private Vector mShotPos = new Vector();

	public double getCueShotWaitTimer() {
		return mCueShotWaitTimer;
	}

	public void setCueShotWaitTimer(double cueShotWaitTimer) {
		mCueShotWaitTimer = cueShotWaitTimer;
	}

	public double getCuePos() {
		return mCuePos;
	}

	public void setCuePos(double cuePos) {
		this.mCuePos = cuePos;
	}

	public double getSideCuePos() {
		return mSideCuePos;
	}

	public void setSideCuePos(double pos) {
		mSideCuePos = pos;
	}

	public void setShotPos(Vector pos) {
		mShotPos.setVector(pos);
	}

	public double getCueAngle() {
		return mCueAngle;
	}

	/**
	 * Wraps the angle into the range 0 to 2π inclusive; for example, −0.5 becomes about 5.78.
	 */
	public void setCueAngle(double angle) {
		while (angle > 2 * Math.PI) angle -= 2 * Math.PI;
		while (angle < 0) angle += 2 * Math.PI;
		mCueAngle = angle;
	}

	public double getSpeed() {
		return mSpeed;
	}

	public void setSpeed(double speed) {
		mSpeed = speed;
	}

	public void processFrame(Engine engine, double frameTimeSec) {
		// The dots move 20 units per second and jump back after 12, so the pattern repeats every
		// 0.6 s and matches the 12-unit dot spacing.
		mAimingDotOffset += frameTimeSec * Common.AIMING_DOT_SPEED;
		if (mAimingDotOffset >= Common.AIMING_DOT_DISTANCE) {
			mAimingDotOffset = 0;
		}
	}

	public void renderFrame1(Renderer renderer, Engine engine, GL10 baseGl, int textureCue, int textureLockedCue, int textureCuePulling, int textureGhostCue) {
		PlayerBase.TouchControl touchControl = engine.getRule().getPlayer1().getTouchControl();

		// first the small cues
		renderer.setOpacity(baseGl, 0.3f);
		// The small cues are drawn at 30% opacity, using the locked or free aiming texture or the
		// pulling texture. Opacity is reset to 1 afterwards so later draws are unaffected.
		if (touchControl == PlayerBase.TouchControl.AIMING) {
			if (engine.getTouchHandler().isLocked()) {
				renderer.drawTexture(baseGl, textureLockedCue, engine.getModel().getCueBall().getPos(), mCueAngle, null);
			} else {
				renderer.drawTexture(baseGl, textureCue, engine.getModel().getCueBall().getPos(), mCueAngle, null);
			}
		}
		if (touchControl == PlayerBase.TouchControl.MAIN_CUE_PULLING) {
			renderer.drawTexture(baseGl, textureCuePulling, engine.getModel().getCueBall().getPos(), mCueAngle, null);
		}

		// The ghost cue appears only when the cue ball may be moved while the game is aiming and
		// the player is not in aiming touch mode.
		if (engine.getRule().getCueBallMoveEnabled() && engine.getGameState() == Engine.GameState.AIMING &&
				engine.getRule().getPlayer1().getTouchControl() != PlayerBase.TouchControl.AIMING) {
			renderer.drawTexture(baseGl, textureGhostCue, engine.getModel().getCueBall().getPos(), 0.0, null);
		}
		renderer.setOpacity(baseGl, 1.0f);
	}

	public void renderFrame2(Renderer renderer, Engine engine, GL10 baseGl, int textureCue, int textureCueShadow, int textureDot, int textureSideCue, int textureSideCueBody, int textureSpinIndicator, int textureSpinMark) {
		if (engine.getGameState() != Engine.GameState.ROLLING &&
				engine.getGameState() != Engine.GameState.GAME_OVER &&
				engine.getRule().getPlayer1().getTouchControl() != PlayerBase.TouchControl.IDLE_OVERLAP) {
			
			// The shadow shifts away from the table center by 2.5% of the distance, so a shot
			// position at the center gets no offset.
			Vector shadowOffset = mShotPos.minus(Common.CENTER_POS).multi(0.025);
			// The offset places the cue tip mCuePos beyond the ball edge. It adds the ball radius
			// and half the cue bitmap length (1143 pixels times the bitmap scale, converted to
			// table units).
			renderer.drawTexture(baseGl, textureCueShadow,
					mShotPos.plus(shadowOffset),
					mCueAngle,
					new Vector(0, - (mCuePos + Common.BALL_RADIUS) - Common.getBitmapScale() * Common.CUE_HEIGHT / Common.getPhysicsScale() / 2, 0)
					);
						
			renderer.drawTexture(baseGl, textureCue,
					mShotPos,
					mCueAngle,
					new Vector(0, - (mCuePos + Common.BALL_RADIUS) - Common.getBitmapScale() * Common.CUE_HEIGHT / Common.getPhysicsScale() / 2, 0)
					);

			if (engine.getGameState() == Engine.GameState.AIMING) {
				// Thirty dots start at the ball edge plus the animated offset and step 12 units
				// each. They fade from opacity 1 to 1/30 across 360 units.
				Vector pos = engine.getModel().getCueBall().getPos().plus(Vector.getVector(mCueAngle).multiMe(Common.BALL_RADIUS + mAimingDotOffset));
				Vector dif = Vector.getVector(mCueAngle).multiMe(Common.AIMING_DOT_DISTANCE);
				for (int i = 0; i < Common.CUE_DOT_COUNT; ++i) {
					renderer.setOpacity(baseGl, 1.0f - (float)i / (float)Common.CUE_DOT_COUNT);
					renderer.drawTexture(baseGl, textureDot, pos, Math.PI, null);
					pos.plusMe(dif);
				}
				renderer.setOpacity(baseGl, 1.0f);
			}

			renderer.drawTexture(baseGl, textureSideCue, Common.SIDE_CUE_CENTER, 0.0, null);

			// The side cue body is drawn under the cue viewport. Its center starts 50.5 units,
			// half the 101-unit slot, below the slot top and moves down by mSideCuePos.
			// setScreenViewPort switches back before the other draws.
			renderer.setCueViewPort(baseGl, (int)mSideCuePos);
			renderer.drawTexture(baseGl, textureSideCueBody, new Vector(Common.SIDE_CUE_WIDTH / 2, -50.5 - mSideCuePos, 0).plusMe(Common.SIDE_CUE_TOP_LEFT), 0.0, null);
			renderer.setScreenViewPort(baseGl);

			Vector spinPos = null;
			// The mark moves 5 units toward the spin direction. Every spin type the cue ball
			// reports needs a case here, or spinPos stays null.
			switch (engine.getModel().getCueBall().getSpinType()) {
			case CENTER:
				spinPos = new Vector();
				break;
			case LEFT:
				spinPos = new Vector(- Common.SPIN_INDICATOR_OFFSET, 0, 0);
				break;
			case RIGHT:
				spinPos = new Vector(Common.SPIN_INDICATOR_OFFSET, 0, 0);
				break;
			case TOP:
				spinPos = new Vector(0, Common.SPIN_INDICATOR_OFFSET, 0);
				break;
			case BOTTOM:
				spinPos = new Vector(0, - Common.SPIN_INDICATOR_OFFSET, 0);
				break;
			}

			spinPos.plusMe(Common.SPIN_INDICATOR_CENTER);

			renderer.drawTexture(baseGl, textureSpinIndicator, Common.SPIN_INDICATOR_CENTER, 0.0, null);
			renderer.drawTexture(baseGl, textureSpinMark, spinPos, 0.0, null);
		}
	}

}
