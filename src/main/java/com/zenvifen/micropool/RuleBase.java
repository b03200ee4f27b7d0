/*
 * Base for the game rules: each subclass decides how a finished shot is judged (evaluateShot) and
 * which balls may legally be hit first (getTouchableBalls), while this class keeps the shared turn
 * state. mPlayer1 is always the player whose turn it is, so switchPlayers hands over the turn by
 * swapping the two fields. After each shot a subclass first inspects balls still in POTTING state
 * through isBallPotted, optionally putting a ball back on the table, and then calls
 * prepareNextShot, which commits those pots and resets the cue. That order matters, because once
 * prepareNextShot has run isBallPotted no longer finds the ball.
 */
package com.zenvifen.micropool;

import com.zenvifen.micropool.Ball.PotState;
import com.zenvifen.micropool.Ball.SpinType;
import com.zenvifen.micropool.Ball.Type;
import com.zenvifen.micropool.Engine.GameState;
import com.zenvifen.micropool.PlayerBase.TouchControl;

import java.util.List;

public abstract class RuleBase
{
	public enum GameResult
	{
		NONE,
		PLAYER_WON,
		PLAYER_LOST,
		NEUTRAL
	}

	public enum GameType
	{
		US_EIGHT(0),
		NINE_BALL(1),
		KILLER(2),
		SPEED(3);
		
		private int _code;
		
		private GameType(int code)
		{
			_code = code;
		}
		
		public int getCode()
		{
			return _code;
		}
		
		/**
		 * Linear search over the declared codes; an unknown code such as 7 yields null, so callers
		 * must handle that.
		 */
		public static GameType getValue(int code)
		{
			GameType[] values = values();
			for (int i = 0; i < values.length; i++)
			{
				if (values[i]._code == code)
				{
					return values[i];
				}
			}
			return null;
		}
		
		public String getLocalized()
		{
			String retVal = null;
			switch (this)
			{
				case US_EIGHT:
					retVal = MyApplication.getAppContext().getResources().getString(R.string.game_type_us_8);
					break;
				case NINE_BALL:
					retVal = MyApplication.getAppContext().getResources().getString(R.string.game_type_9_ball);
					break;
				case KILLER:
					retVal = MyApplication.getAppContext().getResources().getString(R.string.game_type_killer);
					break;
				case SPEED:
					retVal = MyApplication.getAppContext().getResources().getString(R.string.game_type_speed);
					break;
			}
			return retVal;
		}
	}
	
	/**
	 * Filter a rule passes to getTouchableBalls; getBallTypeForTargetType maps each value to a
	 * Ball.Type.
	 */
	public enum TargetType
	{
		ANY,
		SOLID,
		STRIPED,
		EIGHT_BALL
	}
	
	public GameResult getGameResult()
	{
		return mGameResult;
	}
	
	public PlayerBase getPlayer1()
	{
		return mPlayer1;
	}

	public Ball getFirstTouchedBall()
	{
		return mFirstTouchedBall;
	}

	public void setFirstTouchedBall(Ball firstTouchedBall)
	{
		mFirstTouchedBall = firstTouchedBall;
	}

	public boolean getCueBallMoveEnabled()
	{
		return mCueBallMoveEnabled;
	}

	public abstract void evaluateShot(Engine engine);
	
	public abstract List<Ball> getTouchableBalls(Model model, TargetType shotType);
	
	/**
	 * Current shooter; swapped with mPlayer2, which may stay null in a single-player setup.
	 */
	protected PlayerBase mPlayer1;
	protected PlayerBase mPlayer2;
	/**
	 * Set from outside during the shot; null at evaluation means the cue ball touched nothing.
	 */
	protected Ball mFirstTouchedBall = null;
	/**
	 * Raised by subclasses after a foul to give ball in hand, and lowered again at the start of
	 * each evaluation.
	 */
	protected boolean mCueBallMoveEnabled = false;
	protected GameResult mGameResult = GameResult.NONE;

	/**
	 * Turns the table into the aiming state for whoever is mPlayer1 after any switch, so
	 * subclasses call it after switchPlayers.
	 */
	protected void prepareNextShot(Model model)
	{
		//Change state of all potted balls to POTTED
		for (Ball ball : model.getBalls())
		{
			// Only balls still POTTING are committed; ON_TABLE balls, including any just recalled,
			// are left alone.
			if (ball.getPotState() == PotState.POTTING)
			{
				ball.setPotState(PotState.POTTED);
			}
		}
		//Clear first collided ball
		mFirstTouchedBall = null;
		//Make sure cue ball spin type is centre
		model.getCueBall().setSpinType(SpinType.CENTER);
		//Set player shot position
		model.getCue().setShotPos(model.getCueBall().getPos());
		//Set player cue position to default
		model.getCue().setCuePos(Common.DEFAULT_CUE_DISTANCE);
		//Reset side cue position
		model.getCue().setSideCuePos(Common.DEFAULT_CUE_DISTANCE);
		//Set player 1 as passive
		mPlayer1.setTouchControl(TouchControl.IDLE);
	}
	
	/**
	 * Sets final game result and leaves winner player 1
	 * @param engine 
	 */
	void setGameOver(Engine engine)
	{
		engine.setGameState(GameState.GAME_OVER);
		// The result is told from the human's side: with a user winner against the AI it is
		// PLAYER_WON, the reverse is PLAYER_LOST, and two users, two AIs or no second player give
		// NEUTRAL.
		if ((mPlayer1 instanceof PlayerUser) && (mPlayer2 != null) && (mPlayer2 instanceof PlayerAi))
		{
			mGameResult = GameResult.PLAYER_WON;
		}
		else if ((mPlayer1 instanceof PlayerAi) && (mPlayer2 != null) && (mPlayer2 instanceof PlayerUser))
		{
			mGameResult = GameResult.PLAYER_LOST;
		}
		else
		{
			mGameResult = GameResult.NEUTRAL;
		}
	}
	
	/**
	 * Returns true if a ball of the given type is in POTTING state; the loop stops at the first
	 * match. With recall set, that ball is put back on the table at rest, and only the cue ball or
	 * the nine can be recalled.
	 */
	protected boolean isBallPotted(Model model, Type type, boolean recall)
	{
		boolean retVal = false;
		for (Ball ball : model.getBalls())
		{
			if ((ball.getPotState() == PotState.POTTING) && ball.getType() == type)
			{
				if (recall)
				{
					//Recall ball
					ball.setPotState(PotState.ON_TABLE);
					ball.setSpeed(Vector.NULL_VECTOR);
					if (ball.getType() == Type.CUEBALL)
					{
						//Spawn cue ball at default place (or next to it)
						int x = (int)Common.CUE_BALL_POSITION.mX;
						//Look at right side
						while ((x > Common.REBOUNCE_LEFT) && !model.checkLocationValid(new Vector(x, Common.CUE_BALL_POSITION.mY, 0)))
						{
							// Steps one unit at a time away from the default spot, e.g. start,
							// start-1, start-2, until checkLocationValid accepts it or the left
							// bound is reached.
							x -= 1;
						}
						// The whole left side was tried without success, so the search restarts at
						// the default spot and moves right instead.
						if (!(x > Common.REBOUNCE_LEFT)) //Not nice
						{
							//Look at left side
							x = (int)Common.CUE_BALL_POSITION.mX;
							while ((x < Common.REBOUNCE_RIGHT) && !model.checkLocationValid(new Vector(x, Common.CUE_BALL_POSITION.mY, 0)))
							{
								x += 1;
							}
						}
						// If neither direction found a free spot, x is left at the bound where the
						// search stopped.
						ball.setPos(new Vector(x, Common.CUE_BALL_POSITION.mY, 0));
					}
					else if (ball.getType() == Type.TYPE_9)
					{
						//Spawn ball number 9 at default place (or next to it)
						int y = (int)Common.LAYOUT_NINE_9.mY;
						//Look at top side
						while ((y > Common.REBOUNCE_BOTTOM) && !model.checkLocationValid(new Vector(Common.CENTER_X, y, 0)))
						{
							y -= 1;
						}
						// Same two-way search as for the cue ball, but along y on the centre line,
						// downward first and then upward.
						if (!(y > Common.REBOUNCE_BOTTOM)) //Not nice
						{
							//Look at bottom side
							y = (int)Common.LAYOUT_NINE_9.mY;
							while ((y < Common.REBOUNCE_TOP) && !model.checkLocationValid(new Vector(Common.CENTER_X, y, 0)))
							{
								y += 1;
							}
						}
						ball.setPos(new Vector(Common.CENTER_X, y, 0));
					}
					else
					{
						// Reached only when a POTTING ball of another type is asked to be
						// recalled.
						throw new IllegalArgumentException("Wrong ball type to recall");
					}
				}
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	protected void switchPlayers()
	{
		PlayerBase temp = mPlayer1;
		mPlayer1 = mPlayer2;
		mPlayer2 = temp;
	}

	/**
	 * Only the current shooter gets the frame, so the idle player does nothing between shots.
	 */
	protected void processFrame(Engine engine, double elapsedTimeSinceLastUpdate)
	{
		mPlayer1.processFrame(engine, elapsedTimeSinceLastUpdate);
	}

	protected void setupTable9(Model model)
	{
		// Any balls from a previous rack are dropped before the nine-ball layout is added.
		model.getBalls().clear();
		model.getBalls().add(Ball.createBall(Type.CUEBALL, Common.CUE_BALL_POSITION));
		model.getBalls().add(Ball.createBall(Type.TYPE_1, Common.LAYOUT_NINE_1));
		model.getBalls().add(Ball.createBall(Type.TYPE_2, Common.LAYOUT_NINE_2));
		model.getBalls().add(Ball.createBall(Type.TYPE_3, Common.LAYOUT_NINE_3));
		model.getBalls().add(Ball.createBall(Type.TYPE_4, Common.LAYOUT_NINE_4));
		model.getBalls().add(Ball.createBall(Type.TYPE_5, Common.LAYOUT_NINE_5));
		model.getBalls().add(Ball.createBall(Type.TYPE_6, Common.LAYOUT_NINE_6));
		model.getBalls().add(Ball.createBall(Type.TYPE_7, Common.LAYOUT_NINE_7));
		model.getBalls().add(Ball.createBall(Type.TYPE_8, Common.LAYOUT_NINE_8));
		model.getBalls().add(Ball.createBall(Type.TYPE_9, Common.LAYOUT_NINE_9));
	}
	
	protected void setupTable15(Model model)
	{
		model.getBalls().clear();
		model.getBalls().add(Ball.createBall(Type.CUEBALL, Common.CUE_BALL_POSITION));
		model.getBalls().add(Ball.createBall(Type.TYPE_1, Common.LAYOUT_FIFTEEN_1));
		model.getBalls().add(Ball.createBall(Type.TYPE_2, Common.LAYOUT_FIFTEEN_2));
		model.getBalls().add(Ball.createBall(Type.TYPE_3, Common.LAYOUT_FIFTEEN_3));
		model.getBalls().add(Ball.createBall(Type.TYPE_4, Common.LAYOUT_FIFTEEN_4));
		model.getBalls().add(Ball.createBall(Type.TYPE_5, Common.LAYOUT_FIFTEEN_5));
		model.getBalls().add(Ball.createBall(Type.TYPE_6, Common.LAYOUT_FIFTEEN_6));
		model.getBalls().add(Ball.createBall(Type.TYPE_7, Common.LAYOUT_FIFTEEN_7));
		model.getBalls().add(Ball.createBall(Type.TYPE_8, Common.LAYOUT_FIFTEEN_8));
		model.getBalls().add(Ball.createBall(Type.TYPE_9, Common.LAYOUT_FIFTEEN_9));
		model.getBalls().add(Ball.createBall(Type.TYPE_10, Common.LAYOUT_FIFTEEN_10));
		model.getBalls().add(Ball.createBall(Type.TYPE_11, Common.LAYOUT_FIFTEEN_11));
		model.getBalls().add(Ball.createBall(Type.TYPE_12, Common.LAYOUT_FIFTEEN_12));
		model.getBalls().add(Ball.createBall(Type.TYPE_13, Common.LAYOUT_FIFTEEN_13));
		model.getBalls().add(Ball.createBall(Type.TYPE_14, Common.LAYOUT_FIFTEEN_14));
		model.getBalls().add(Ball.createBall(Type.TYPE_15, Common.LAYOUT_FIFTEEN_15));
	}

	/**
	 * Matches by ball type rather than by object, so a different Ball of the same type counts as
	 * present; a null ball gives false.
	 */
	public boolean isBallInList(List<Ball> list, Ball ball)
	{
		boolean retVal = false;
		if (ball != null)
		{
			for (Ball tmp : list)
			{
				if (tmp.getType().equals(ball.getType()))
				{
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
	
	public Type getBallTypeForTargetType(TargetType targetType)
	{
		Type retVal = null;
		switch (targetType)
		{
			case ANY:
				retVal = Type.ANY;
				break;
			case SOLID:
				retVal = Type.SOLID;
				break;
			case STRIPED:
				retVal = Type.STRIPED;
				break;
			// The eight-ball target maps to the single ball type, not to a ball group.
			case EIGHT_BALL:
				retVal = Type.TYPE_8;
				break;
		}
		return retVal;
	}
}
