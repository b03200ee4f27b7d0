/*
 * Chooses and plays a computer opponent's shot. On AIMING, processFrame calls findShot once from
 * the current cue ball position. When the rules let the cue ball be placed, it instead calls
 * findShot at every valid point of a placement grid and keeps the best result. findShot builds a
 * virtual board of object-ball copies and scores every touchable ball against every pocket in
 * mHoles through evaluatePotShotOption. It falls back to evaluateTouchShotOption when no pot is
 * found, then adds strength-dependent aim error. The chosen angle and speed go to the cue, the cue
 * is drawn back over AIMING_STRENGTH_SETTING frames, and the base class takes over to strike.
 */
package com.zenvifen.micropool;

import java.util.ArrayList;
import java.util.List;

public class PlayerAi extends PlayerBase {

	// Private constants ----------------------------------------------------
	
	private static final double REBOUNCE_MULTIPLIER = 2.0;
	/**
	 * Sentinel for an option with no usable shot; every score comparison treats lower as better,
	 * so any real score beats it.
	 */
	private static final double USELESS_SCORE = 10000000000.0;
	/**
	 * Added to every chosen speed in findShot before the final clamp to Common.BALL_MAX_SPEED.
	 */
	private static final double MIN_SHOT_SPEED = 90;
	/**
	 * Base of the fallback speed when no shot is found; findShot adds a random share of up to
	 * BALL_MAX_SPEED.
	 */
	private static final double AIMING_RANDOM_SHOT_SPEED = 450.0;
	
	/**
	 * Rate at which the cue is drawn back during AIMING_STRENGTH_SETTING, in cue-position units
	 * per second of frameTimeSec.
	 */
	private static final double SHOT_STRENGTH_SETTINGS_SPEED = 100;		// Every sec
	private static final double SHOT_STRENGTH_POWER = 0.7;
	private static final double SHOT_STRENGTH_DIVIDER = 1000;
	
	private static final int GRID_MARGIN = 5;
	/**
	 * Number of parts the vertical span is divided into for the ball-in-hand placement grid
	 * scanned by processFrame.
	 */
	private static final int SCAN_DENSITY = 8;
	
	/**
	 * Minimum cosine between the cue ball's path and the object ball's path to the pocket; at 0.2,
	 * cuts wider than about 78 degrees are rejected.
	 */
	private static final double MAX_ANGLE_RATIO = 0.2;
	
	/**
	 * Width of the random aim error in radians before the CPU strength multiplier; it is centred
	 * on zero, so LEVEL3 misses by up to 0.0075 either way.
	 */
	private static final double MIN_SHOT_ANGLE_DIFF = 0.015;
	
	private static final double MIN_TOUCH_SHOT_SPEED = 630.0;
	
	/**
	 * Sideways aim offsets for a touch shot, in ball radii; the loop tries -1.5, 0 and 1.5.
	 */
	private static final double TOUCH_SEARCH_LIMIT = 1.5;
	/**
	 * Half-width of the band of approach angles that the middle pockets refuse.
	 */
	private static final double MAX_SIDE_ANGLE = Math.PI / 4.0;

	/**
	 * The six real pockets, which the constructor marks primary.
	 */
	private static final Vector HOLE_1 = new Vector(Common.REBOUNCE_LEFT, Common.REBOUNCE_TOP, 0);
	private static final Vector HOLE_2 = new Vector(Common.RAIL_LEFT, Common.getTableHeight() / 2.0, 0);
	private static final Vector HOLE_3 = new Vector(Common.REBOUNCE_LEFT, Common.REBOUNCE_BOTTOM, 0);
	private static final Vector HOLE_4 = new Vector(Common.REBOUNCE_RIGHT, Common.REBOUNCE_TOP, 0);
	private static final Vector HOLE_5 = new Vector(Common.RAIL_RIGHT, Common.getTableHeight() / 2.0, 0);
	private static final Vector HOLE_6 = new Vector(Common.REBOUNCE_RIGHT, Common.REBOUNCE_BOTTOM, 0);
	/**
	 * Non-primary pocket images beyond the side cushions, placed at fixed x values.
	 */
	private static final Vector HOLE_LEFT_1 = new Vector(-212.0, Common.REBOUNCE_TOP, 0);
	private static final Vector HOLE_LEFT_2 = new Vector(-223.0, Common.getTableHeight() / 2.0, 0);
	private static final Vector HOLE_LEFT_3 = new Vector(-212.0, Common.REBOUNCE_BOTTOM, 0);
	private static final Vector HOLE_RIGHT_4 = new Vector(532.0, Common.REBOUNCE_TOP, 0);
	private static final Vector HOLE_RIGHT_5 = new Vector(543.0, Common.getTableHeight() / 2.0, 0);
	private static final Vector HOLE_RIGHT_6 = new Vector(532.0, Common.REBOUNCE_BOTTOM, 0);
	/**
	 * 2 * REBOUNCE_TOP - y mirrors the real pocket across the top rebound line.
	 */
	private static final Vector HOLE_UP_2 = new Vector(Common.RAIL_LEFT, Common.REBOUNCE_TOP * REBOUNCE_MULTIPLIER - Common.getTableHeight() / 2.0, 0);
	private static final Vector HOLE_UP_3 = new Vector(Common.REBOUNCE_LEFT, Common.REBOUNCE_TOP * REBOUNCE_MULTIPLIER - Common.REBOUNCE_BOTTOM, 0);
	private static final Vector HOLE_UP_5 = new Vector(Common.RAIL_RIGHT, Common.REBOUNCE_TOP * REBOUNCE_MULTIPLIER - Common.getTableHeight() / 2.0, 0);
	private static final Vector HOLE_UP_6 = new Vector(Common.REBOUNCE_RIGHT, Common.REBOUNCE_TOP * REBOUNCE_MULTIPLIER - Common.REBOUNCE_BOTTOM, 0);
	/**
	 * 72.0 - y is the same reflection that createVirtualBoard applies to ball copies.
	 */
	private static final Vector HOLE_DOWN_1 = new Vector(Common.REBOUNCE_LEFT, 72.0 - Common.REBOUNCE_TOP, 0);
	private static final Vector HOLE_DOWN_2 = new Vector(Common.RAIL_LEFT, 72.0 - Common.getTableHeight() / 2.0, 0);
	private static final Vector HOLE_DOWN_4 = new Vector(Common.REBOUNCE_RIGHT, 72.0 - Common.REBOUNCE_TOP, 0);
	private static final Vector HOLE_DOWN_5 = new Vector(Common.RAIL_RIGHT, 72.0 - Common.getTableHeight() / 2.0, 0);
	
	/**
	 * Fixed points added to the virtual board as CUEBALL-type entries; checkIfBallsInPath never
	 * counts that type as a blocker.
	 */
	private static final Vector ANTI_POT_POS_1 = new Vector(27.0, 27.0, 0);
	private static final Vector ANTI_POT_POS_2 = new Vector(15.0, Common.getTableHeight() / 2.0, 0);
	private static final Vector ANTI_POT_POS_3 = new Vector(27.0, 453.0, 0);
	private static final Vector ANTI_POT_POS_4 = new Vector(293.0, 27.0, 0);
	private static final Vector ANTI_POT_POS_5 = new Vector(305.0, Common.getTableHeight() / 2.0, 0);
	private static final Vector ANTI_POT_POS_6 = new Vector(293.0, 453.0, 0);
	
	// Private fields -------------------------------------------------------

	private class PlayerAiHole {
		/**
		 * Pocket target: mPrimary marks the six real pockets, and mSide marks the middle pockets
		 * and their images, whose approach angle evaluatePotShotOption checks.
		 */
		private Vector mPos;
		private boolean mPrimary;
		private boolean mSide;
		PlayerAiHole(Vector pos, boolean primary, boolean side) { mPos = pos; mPrimary = primary; mSide = side; }
	}
	/**
	 * Twenty targets in fixed order, with indices 0 to 5 being the real pockets; Option.mHoleIndex
	 * indexes this list.
	 */
	List<PlayerAiHole> mHoles;
	
	private class Option {
		/**
		 * Cue ball position the shot is played from.
		 */
		private Vector mPos;
		/**
		 * Target ball, a virtual-board copy rather than the model's ball.
		 */
		private Ball mBall;
		private int mHoleIndex;
		private double mSpeed;
		private double mAngle;
		/**
		 * Lower is better; USELESS_SCORE means no usable shot.
		 */
		private double mScore;
		private boolean mPotShot;
		
		public Option() {}
		
		/**
		 * Field-by-field copy; mPos and mBall are shared references, while the primitives are
		 * snapshotted so the reused potOption can change afterwards.
		 */
		public Option(Option option) {
			mPos = option.mPos;
			mBall = option.mBall;
			mHoleIndex = option.mHoleIndex;
			mSpeed = option.mSpeed;
			mAngle = option.mAngle;
			mScore = option.mScore;
			mPotShot = option.mPotShot;
		}
		
	}
	
	// Constructors ---------------------------------------------------------

	public PlayerAi(String name) {
		mName = name;
		mTouchControl = TouchControl.IDLE;
		// Primary holes come first, then the left, right, up and down images; the side flag
		// carries over from each middle pocket to its images.
		mHoles = new ArrayList<>();
		mHoles.add(new PlayerAiHole(HOLE_1, true, false));
		mHoles.add(new PlayerAiHole(HOLE_2, true, true));
		mHoles.add(new PlayerAiHole(HOLE_3, true, false));
		mHoles.add(new PlayerAiHole(HOLE_4, true, false));
		mHoles.add(new PlayerAiHole(HOLE_5, true, true));
		mHoles.add(new PlayerAiHole(HOLE_6, true, false));
		mHoles.add(new PlayerAiHole(HOLE_LEFT_1, false, false));
		mHoles.add(new PlayerAiHole(HOLE_LEFT_2, false, true));
		mHoles.add(new PlayerAiHole(HOLE_LEFT_3, false, false));
		mHoles.add(new PlayerAiHole(HOLE_RIGHT_4, false, false));
		mHoles.add(new PlayerAiHole(HOLE_RIGHT_5, false, true));
		mHoles.add(new PlayerAiHole(HOLE_RIGHT_6, false, false));
		mHoles.add(new PlayerAiHole(HOLE_UP_2, false, true));
		mHoles.add(new PlayerAiHole(HOLE_UP_3, false, false));
		mHoles.add(new PlayerAiHole(HOLE_UP_5, false, true));
		mHoles.add(new PlayerAiHole(HOLE_UP_6, false, false));
		mHoles.add(new PlayerAiHole(HOLE_DOWN_1, false, false));
		mHoles.add(new PlayerAiHole(HOLE_DOWN_2, false, true));
		mHoles.add(new PlayerAiHole(HOLE_DOWN_4, false, false));
		mHoles.add(new PlayerAiHole(HOLE_DOWN_5, false, true));
	}
	
	// Private methods ------------------------------------------------------

	private boolean checkIfBallsInPath(List<Ball> ballList, Ball.Type alsoIgnoredType, Ball ignoredBall,
			Vector ballStart, Vector ballEnd) {
		
		// Tests whether any counted ball lies within 22 units of the segment from ballStart to
		// ballEnd; with an ignored target ball, the segment is first extended by one ball diameter
		// past its end.
		Vector sightLine = ballEnd.minus(ballStart);
		
		if (ignoredBall != null) {
			// Extend the line by one ball diameter
			sightLine = sightLine.plus( sightLine.multi((Common.BALL_RADIUS * 2.0) / sightLine.getLength()) );
		}
		
		boolean result = false;
		for (Ball ball : ballList) {
			// Skips the ignored type, every CUEBALL-type entry, the ignored ball itself and, when
			// that ball is primary, every ball sharing its type.
			if (alsoIgnoredType != ball.getType() &&
				Ball.Type.CUEBALL != ball.getType() &&
				ignoredBall != ball &&
				!(ignoredBall != null && ignoredBall.getPrimary() && ignoredBall.getType() == ball.getType()) &&
				!(ignoredBall != null && ignoredBall.getPrimary() && ignoredBall.getType() == ball.getType())) {
				Vector ballLine = ball.getPos().minus(ballStart);
				// Length of the ball's projection onto the sight line; only projections strictly
				// between the ends are tested, so balls behind the start or past the end never
				// block.
				double targetLineLength =  sightLine.scalarMulti(ballLine.multi(1.0 / sightLine.getLength()));
				if (targetLineLength < sightLine.getLength() && targetLineLength > 0) {
					// Perpendicular distance from the ball centre to the line; for example, a ball
					// 100 along and 15 aside gives 15, which blocks.
					double blockingBallHorizontalDistance = ballLine.minus(sightLine.multi(targetLineLength / sightLine.getLength())).getLength();
					if (blockingBallHorizontalDistance < 22) {
						// There is no early exit: the whole list is scanned, and any single
						// blocker makes the result true.
						result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	private void evaluatePotShotOption(Engine engine, List<Ball> ballList, Option option) {

		PlayerAiHole hole = mHoles.get(option.mHoleIndex);
		Vector targetLine = hole.mPos.minus(option.mBall.getPos());
		// This is not a point but the target line lengthened by 22; subtracting it from the hole
		// gives the ghost-ball point 22 behind the object ball, on the side away from the pocket.
		Vector optionBallAimingPos = targetLine.plus( targetLine.multi(22.0 / targetLine.getLength()) );
		// Runs from the cue ball to the ghost-ball point, the contact position that sends the
		// object ball along targetLine.
		Vector optionLine = hole.mPos.minus(optionBallAimingPos).minus(option.mPos);
		
		option.mScore = USELESS_SCORE;
		// Stored even when the option is later rejected.
		option.mAngle = optionLine.getAngle();
		
		// Cosine of the cut angle between the cue path and the object path; 1 is a straight shot.
		double score = optionLine.scalarMulti( targetLine.multi((1.0 / targetLine.getLength()) / optionLine.getLength()) );
		
		// Needs a cut within the MAX_ANGLE_RATIO limit, at least one real element (pocket or
		// ball), a clear cue path to the ghost point ignoring the target, and a clear object path
		// ignoring balls of its type.
		if (score > MAX_ANGLE_RATIO && (hole.mPrimary || option.mBall.getPrimary())
				&& !checkIfBallsInPath(ballList, Ball.Type.CUEBALL, option.mBall, option.mPos, hole.mPos.minus(optionBallAimingPos))
				&& !checkIfBallsInPath(ballList, option.mBall.getType(), null, option.mBall.getPos(), hole.mPos) ) {
			// Speed grows with both distances and with thinner cuts; for example, a cue path of
			// 200, an object path of 100 and a cosine of 0.5 give (200 + 200) / 1000 * 0.9 = 0.36
			// of BALL_MAX_SPEED.
			option.mSpeed = ((optionLine.getLength() + targetLine.getLength() / score) / 1000.0 * Common.BALL_MAX_SPEED * 0.9);
			option.mScore = optionLine.getLength() + targetLine.getLength();
			// Total travel divided by the cosine, so the same example scores 300 / 0.5 = 600;
			// wider cuts and longer shots score worse.
			option.mScore = option.mScore / ( optionLine.multi(1.0 / optionLine.getLength()).scalarMulti(targetLine.multi(1.0 / targetLine.getLength()) ));
		}
		
		// Applied after scoring, so it can only turn a usable option into USELESS_SCORE.
		if (mHoles.get(option.mHoleIndex).mSide) {
			double angle = targetLine.getAngle();
			// Middle pockets reject balls approaching within 45 degrees of their cushion, the y
			// axis that getAngle measures from; the test covers angles near 0, 2 * PI and PI.
			if (angle < MAX_SIDE_ANGLE || angle > Math.PI * 2.0 - MAX_SIDE_ANGLE || (angle > Math.PI - MAX_SIDE_ANGLE && angle < Math.PI + MAX_SIDE_ANGLE)) {
				option.mScore = USELESS_SCORE;
			}
		}
	}

	private void evaluateTouchShotOption(Engine engine, List<Ball> ballList, Option option) {
		
		// Stays USELESS_SCORE if all three aim lines are blocked.
		option.mScore = USELESS_SCORE;
		
		option.mSpeed = MIN_TOUCH_SHOT_SPEED;
		// Random speed in [MIN_TOUCH_SHOT_SPEED, BALL_MAX_SPEED).
		option.mSpeed = option.mSpeed + (Math.random() * (Common.BALL_MAX_SPEED - option.mSpeed));
		
		Vector cueBallPos = option.mPos;
		Vector targetLine = option.mBall.getPos().minus(cueBallPos);
		// Perpendicular to the cue-to-ball line; the next line scales it to one ball radius.
		Vector ortho = new Vector(targetLine.mY, -targetLine.mX, 0);
		Vector minOffset = ortho.multi( Common.BALL_RADIUS / ortho.getLength() );
		
		for (double offset = -TOUCH_SEARCH_LIMIT; offset <= TOUCH_SEARCH_LIMIT; offset += TOUCH_SEARCH_LIMIT) {
			// Aim vector from the cue ball: the ball centre shifted sideways by offset radii.
			Vector cueEnd = targetLine.plus(minOffset.multi(offset));

			if (	!checkIfBallsInPath(ballList, option.mBall.getType(), null, cueBallPos, cueBallPos.plus(cueEnd)) &&
					cueEnd.getLength() < option.mScore) {
				option.mScore = cueEnd.getLength();
				option.mAngle = cueEnd.getAngle();
			}
		}
	}
	
	/**
	 * Primary copies of on-table object balls. With cueSearch each ball also gets four non-primary
	 * reflections, one across each cushion line, as the reflected pockets are.
	 */
	private List<Ball> createVirtualBoard(Engine engine, boolean cueSearch) {
		
		List<Ball> result = new ArrayList<Ball>();

		for (Ball ball : engine.getModel().getBalls()) {
			// Pocketed balls and the real cue ball are left out; the copies are built from type
			// and position only.
			if (ball.getPotState() == Ball.PotState.ON_TABLE && ball.getType() != Ball.Type.CUEBALL) {
				Ball clone = Ball.createBall(ball.getType(), ball.getPos(), true);
				result.add(clone);
				if (cueSearch) {
					Ball mirrorClone = Ball.createBall(ball.getType(), new Vector(72.0 - clone.getPos().mX, clone.getPos().mY, 0), false);
					result.add(mirrorClone);
					Ball mirrorCloneHoriz = Ball.createBall(ball.getType(), new Vector(568.0 - clone.getPos().mX, clone.getPos().mY, 0), false);
					result.add(mirrorCloneHoriz);
					Ball mirrorCloneVert = Ball.createBall(ball.getType(), new Vector(clone.getPos().mX, 2.0 * Common.REBOUNCE_TOP - clone.getPos().mY, 0), false);
					result.add(mirrorCloneVert);
					Ball mirrorCloneVertHoriz = Ball.createBall(ball.getType(), new Vector(clone.getPos().mX, 72.0 - clone.getPos().mY, 0), false);
					result.add(mirrorCloneVertHoriz);
				}
			}
		}

		// Add anti-pot positions
		result.add(Ball.createBall(Ball.Type.CUEBALL, ANTI_POT_POS_1, true));
		// The anti-pot entries are appended whatever the value of cueSearch.
		result.add(Ball.createBall(Ball.Type.CUEBALL, ANTI_POT_POS_2, true));
		result.add(Ball.createBall(Ball.Type.CUEBALL, ANTI_POT_POS_3, true));
		result.add(Ball.createBall(Ball.Type.CUEBALL, ANTI_POT_POS_4, true));
		result.add(Ball.createBall(Ball.Type.CUEBALL, ANTI_POT_POS_5, true));
		result.add(Ball.createBall(Ball.Type.CUEBALL, ANTI_POT_POS_6, true));
		
		return result;
	}
	
	
	
	
	private Option findShot(Engine engine, Vector cueBallPos) {

		// Mirror copies are built only when the cue ball must be played from where it lies; the
		// ball-in-hand grid calls this at every point without them.
		List<Ball> ballList = createVirtualBoard(engine, !engine.getRule().getCueBallMoveEnabled());
		
		Option bestOption = new Option();
		bestOption.mScore = USELESS_SCORE;
		bestOption.mPos = cueBallPos;
		bestOption.mAngle = Math.random() * Math.PI * 2.0;	// Just in case no shots are found at all
		// The fallback speed can exceed BALL_MAX_SPEED; the clamp at the end caps it.
		bestOption.mSpeed = AIMING_RANDOM_SHOT_SPEED + Math.random() * Common.BALL_MAX_SPEED;
		bestOption.mPotShot = false;
		
		// Touchable balls come from the rule for this player's target type; isBallInList decides
		// whether each virtual copy matches one of them.
		List<Ball> commonTouchableBalls = engine.getRule().getTouchableBalls(engine.getModel(), mTargetType);
		
		// Check for pot shots first - find the best one
		for (int i = 0; i < ballList.size(); i++) {
			Option potOption = new Option();
			potOption.mScore = USELESS_SCORE;
			potOption.mPos = cueBallPos;
			potOption.mBall = ballList.get(i);
			
			if (engine.getRule().isBallInList(commonTouchableBalls, potOption.mBall)) {
				for (int holeIndex = 0; holeIndex < mHoles.size(); holeIndex++) {
					potOption.mHoleIndex = holeIndex;
					// potOption is reused across holes; each evaluation overwrites speed, angle
					// and score, and a winner is copied out.
					evaluatePotShotOption(engine, ballList, potOption);
					
					if (!mHoles.get(holeIndex).mPrimary || !potOption.mBall.getPrimary()) {	// Prefer primary holes for primary balls
						// Doubling USELESS_SCORE keeps it above the sentinel, so a rejected option
						// never wins.
						potOption.mScore = potOption.mScore * 2;
					}
					
					// The strict comparison keeps the first of equal scores.
					if (potOption.mScore < bestOption.mScore) {
						bestOption = new Option(potOption);
						bestOption.mPotShot = true;
					}
				}
			}
		}
		
		// Touch shots are considered only when no pot option beat the sentinel.
		if (bestOption.mScore == USELESS_SCORE) {
			// Check for touching shots if no pot shots are available
			for (int i = 0; i < ballList.size(); i++) {
				Option touchOption = new Option();
				touchOption.mScore = USELESS_SCORE;
				touchOption.mPos = cueBallPos;
				touchOption.mBall = ballList.get(i);
				
				if (engine.getRule().isBallInList(commonTouchableBalls, touchOption.mBall)) {
					evaluateTouchShotOption(engine, ballList, touchOption);
					
					// Same doubling as for pot shots, which also keeps blocked options above the
					// sentinel.
					if (!touchOption.mBall.getPrimary()) {	// Prefer primary balls to touch
						touchOption.mScore = touchOption.mScore * 2;
					}
					
					if (touchOption.mScore < bestOption.mScore) {
						bestOption = new Option(touchOption);
						bestOption.mPotShot = false;
					}
				}
			}
		}
		
		// Added to whichever option won, including the random fallback.
		bestOption.mSpeed += MIN_SHOT_SPEED;	// Add a bit of extra speed
		// Uniform in [-0.0075, 0.0075) radians; LEVEL0 widens this to about ±0.06, and LEVEL4
		// removes it.
		double miss = Math.random() * MIN_SHOT_ANGLE_DIFF - MIN_SHOT_ANGLE_DIFF / 2.0;
		switch (MyApplication.getCpuStrength()) {
			case LEVEL0:
				miss *= 8;
				break;
			case LEVEL1:
				miss *= 5;
				break;
			case LEVEL2:
				miss *= 3;
				break;
			case LEVEL3:
				miss *= 1;
				break;
			case LEVEL4:
				miss = 0.0;
				break;
		}
		bestOption.mAngle += miss;
		// Wraps by one turn in each direction, which is enough for the small miss added above.
		if (bestOption.mAngle >= Math.PI * 2.0) {
			bestOption.mAngle -= Math.PI * 2.0;
		}
		if (bestOption.mAngle < 0) {
			bestOption.mAngle += Math.PI * 2.0;
		}
		
		if (bestOption.mSpeed > Common.BALL_MAX_SPEED) {
			bestOption.mSpeed = Common.BALL_MAX_SPEED;
		}
		
		return bestOption;
	}
	
	// Public methods -------------------------------------------------------
	
	@Override
	public void processFrame(Engine engine, double frameTimeSec) {
		switch (engine.getGameState()) {
		case AIMING:
			if (engine.getRule().getCueBallMoveEnabled()) {
				
		        // Scan all valid locations, and find the best pot opening options
	
				Option bestOption = null;
				double verticalStep = (Common.REBOUNCE_TOP - Common.REBOUNCE_BOTTOM - 10.0) / SCAN_DENSITY;
				double horizontalStep = 29.75; 
				// Both loops start at 41; every point that passes checkLocationValid gets a full
				// findShot with a freshly built board.
				for (double x = 41.0; x <= Common.REBOUNCE_RIGHT; x += horizontalStep) {
					for (double y = 41.0; y <= Common.REBOUNCE_TOP; y += verticalStep) {
						Vector cueBallPos = new Vector(x, y, 0);
						if (engine.getModel().checkLocationValid(cueBallPos)) {
							Option option = findShot(engine, cueBallPos);
							// Any pot shot beats any non-pot shot; otherwise the lower score wins,
							// and ties keep the earlier grid point.
							if (bestOption == null ||
								(option.mPotShot && !bestOption.mPotShot) ||
								(option.mPotShot == bestOption.mPotShot && option.mScore < bestOption.mScore)) {
								bestOption = new Option(option);
							}
						}
					}
				}
				
				if (bestOption.mSpeed > Common.BALL_MAX_SPEED) {
					bestOption.mSpeed = Common.BALL_MAX_SPEED;
				}
				// The cue ball moves to the chosen point, and the cue starts at 0 so the strength
				// state can draw it back from the ball.
				engine.getModel().getCueBall().setPos(bestOption.mPos);
				engine.getModel().getCue().setCueAngle(bestOption.mAngle);
				engine.getModel().getCue().setShotPos(bestOption.mPos);
				engine.getModel().getCue().setSpeed(bestOption.mSpeed);
				engine.getModel().getCue().setCuePos(0.0);
				
				engine.setGameState(Engine.GameState.AIMING_STRENGTH_SETTING);					
			} else {
				// Without ball in hand, the search runs once from the current position, so setPos
				// below keeps the cue ball where it is.
				Option bestOption = findShot(engine, engine.getModel().getCueBall().getPos());
				engine.getModel().getCueBall().setPos(bestOption.mPos);
				engine.getModel().getCue().setCueAngle(bestOption.mAngle);
				engine.getModel().getCue().setShotPos(bestOption.mPos);
				engine.getModel().getCue().setSpeed(bestOption.mSpeed);
				engine.getModel().getCue().setCuePos(0.0);
				engine.setGameState(Engine.GameState.AIMING_STRENGTH_SETTING);					
			}
			// Keeps the side-view cue position in step with the main cue in both branches.
			engine.getModel().getCue().setSideCuePos(engine.getModel().getCue().getCuePos());
			break;
		case AIMING_STRENGTH_SETTING:
			// Increase the CUE distance from the cueball, from 0 to the needed length
			engine.getModel().getCue().setCuePos(
				engine.getModel().getCue().getCuePos()	 + 
				SHOT_STRENGTH_SETTINGS_SPEED * (frameTimeSec));
			// The draw-back target is proportional to speed: a shot at half of BALL_MAX_SPEED
			// stops at half of MAX_CUE_DISTANCE, after which AIMING_SHOOTING drives the cue
			// forward and strikes.
			if (engine.getModel().getCue().getCuePos() >= engine.getModel().getCue().getSpeed() * Common.MAX_CUE_DISTANCE / Common.BALL_MAX_SPEED) {
				engine.setGameState(Engine.GameState.AIMING_SHOOTING);
			}
			engine.getModel().getCue().setSideCuePos(engine.getModel().getCue().getCuePos());
			break;
		default:
			// Shooting and the post-shot rolling states are handled by the base class.
			super.processFrame(engine, frameTimeSec);
			break;
		}
	}
}
