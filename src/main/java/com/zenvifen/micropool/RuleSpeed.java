package com.zenvifen.micropool;

import com.zenvifen.micropool.Ball.Type;
import com.zenvifen.micropool.Engine.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed rules: one player clears the nine balls against the clock, and each foul adds PENALTY to
 * the time. The game ends on a cleared table or at MAX_TIME.
 */
public class RuleSpeed extends RuleBase
{
	private static final double MAX_TIME = 999;
	private static final double PENALTY = 10;

	/**
	 * Zero means the clock has not started, and processFrame relies on this.
	 */
	private double mGameTime = 0;

	public RuleSpeed(Engine engine)
	{
		//Get player setup
		switch (MyApplication.getPlayerSetupSpeed())
		{
			case USER:
				mPlayer1 = new PlayerUser(MyApplication.getPlayer1Name());
				break;
			case CPU:
				mPlayer1 = new PlayerAi(MyApplication.getAppContext().getResources().getString(R.string.cpu));
				break;
		}
		//Setup balls to start the game
		setupTable9(engine.getModel());
		//Print status
		engine.getGameStatusView().update(R.string.status_player_breaks, null, mPlayer1.getName(), null, null,
				null, getTouchableBalls(engine.getModel(), TargetType.ANY).get(0).getType());
		//Print time
		engine.getBottomStatusView().update(mGameTime);
		//Prepare player for the next shot
		prepareNextShot(engine.getModel());
	}

	@Override
	public void evaluateShot(Engine engine)
	{
		Model model = engine.getModel();
		//Back to aiming, cue ball can only be moved after a foul
		engine.setGameState(GameState.AIMING);
		mCueBallMoveEnabled = false;
		//Process shot
		boolean cueBallPotted = isBallPotted(model, Type.CUEBALL, true);
		//Evaluate results
		if (model.getOnTableBalls().size() <= 1)
		{
			if (cueBallPotted)
			{
				mGameTime += PENALTY;
			}
			//Game over
			setGameOver(engine);
			engine.getGameStatusView().update(R.string.status_game_over, null, null, null, null, null, null);
		}
		else if (cueBallPotted)
		{
			mGameTime += PENALTY;
			//Scratch is penalized
			mCueBallMoveEnabled = true;
			engine.getGameStatusView().update(R.string.status_potted_cueball, null, null, null, null, null, null);
		}
		else if (mFirstTouchedBall == null)
		{
			mGameTime += PENALTY;
			//Not hitting anything is penalized
			mCueBallMoveEnabled = true;
			engine.getGameStatusView().update(R.string.status_no_ball_touched, null, null, null, null, null, null);
		}
		else
		{
			engine.getGameStatusView().update(R.string.status_player_continues, null, mPlayer1.getName(), null, null, null, null);
		}
		// This is checked after penalties. For example, 995 plus a penalty of 10 is clamped to 999
		// and ends the game.
		if (mGameTime >= MAX_TIME)
		{
			mGameTime = MAX_TIME;
			//Time out
			engine.getGameStatusView().update(R.string.status_out_of_time, null, null, null, null, null, null);
			setGameOver(engine);
		}
		//Show the time with any penalty at once, as the clock stops when the game is over
		engine.getBottomStatusView().update(mGameTime);
		//Make preparation for the next shot
		prepareNextShot(model);
	}

	@Override
	public List<Ball> getTouchableBalls(Model model, TargetType shotType)
	{
		//In speed, any of the nine balls may be touched
		List<Ball> retVal = new ArrayList<Ball>();
		retVal.add(model.getBallByType(Type.TYPE_1));
		retVal.add(model.getBallByType(Type.TYPE_2));
		retVal.add(model.getBallByType(Type.TYPE_3));
		retVal.add(model.getBallByType(Type.TYPE_4));
		retVal.add(model.getBallByType(Type.TYPE_5));
		retVal.add(model.getBallByType(Type.TYPE_6));
		retVal.add(model.getBallByType(Type.TYPE_7));
		retVal.add(model.getBallByType(Type.TYPE_8));
		retVal.add(model.getBallByType(Type.TYPE_9));
		return retVal;
	}

	@Override
	protected void processFrame(Engine engine, double elapsedTimeSinceLastUpdate)
	{
		// The value before this frame, used to tell whether the displayed whole second changed.
		double previousGameTime = mGameTime;
		//Start game timer when first move of cue ball is rolling
		if (previousGameTime == 0 && engine.getGameState() == GameState.ROLLING_AIMING_WAITING)
		{
			mGameTime = elapsedTimeSinceLastUpdate;
		}
		else if (mGameTime != 0 && engine.getGameState() != GameState.GAME_OVER)
		{
			//Increment game timer, if game has started and not over
			mGameTime += elapsedTimeSinceLastUpdate;
		}
		//Limit max game time
		if (mGameTime >= MAX_TIME)
		{
			mGameTime = MAX_TIME;
			//Time out while aiming; a shot under way is timed out when it is evaluated
			if (engine.getGameState() == GameState.AIMING)
			{
				engine.getGameStatusView().update(R.string.status_out_of_time, null, null, null, null, null, null);
				setGameOver(engine);
			}
		}
		// Truncates to whole seconds. For example, going from 4.9 to 5.1 changes 4 to 5 and
		// triggers one update.
		int oldGameTime = (int)previousGameTime;
		int newGameTime = (int)mGameTime;
		//Only send updates to view if the whole seconds have changed
		if (newGameTime != oldGameTime)
		{
			engine.getBottomStatusView().update(mGameTime);
		}
		// Passes the frame on to the shooter.
		super.processFrame(engine, elapsedTimeSinceLastUpdate);
	}
}
