package com.zenvifen.micropool;

import com.zenvifen.micropool.Ball.Type;
import com.zenvifen.micropool.Engine.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * Killer rules: every shot passes the turn, and each foul costs the shooter one life. The player
 * who runs out of lives loses.
 */
public class RuleKiller extends RuleBase
{
	/**
	 * mPlayer1 and mPlayer2 swap every turn, so these keep a fixed order for the score line.
	 */
	private PlayerBase mOriginalPlayer1;
	private PlayerBase mOriginalPlayer2;
	/**
	 * While true, touching a ball without potting is not penalized. It is cleared when any ball is
	 * potted and set again on a re-rack.
	 */
	private boolean mJustTouchAllowed;

	public RuleKiller(Engine engine)
	{
		//Get player setup
		switch (MyApplication.getPlayerSetupNormal())
		{
			case USER_VS_USER:
				mPlayer1 = new PlayerUser(MyApplication.getPlayer1Name());
				mPlayer2 = new PlayerUser(MyApplication.getPlayer2Name());
				break;
			case USER_VS_CPU:
				mPlayer1 = new PlayerAi(MyApplication.getAppContext().getResources().getString(R.string.cpu));
				mPlayer2 = new PlayerUser(MyApplication.getPlayer1Name());
				break;
			case CPU_VS_CPU:
				mPlayer1 = new PlayerAi(MyApplication.getAppContext().getResources().getString(R.string.cpu_1));
				mPlayer2 = new PlayerAi(MyApplication.getAppContext().getResources().getString(R.string.cpu_2));
				break;
		}
		//Preserve originals so names can still be printed
		mOriginalPlayer1 = mPlayer1;
		mOriginalPlayer2 = mPlayer2;
		//Randomly decide who starts the game
		if (Math.random() > 0.5)
		{
			switchPlayers();
		}
		//Allow touch for first time
		mJustTouchAllowed = true;
		//Setup balls to start the game
		setupTable15(engine.getModel());
		//Print status
		updateStatusView(engine, R.string.status_player_breaks, null, mPlayer1.getName());
		//Prepare player for the next shot
		prepareNextShot(engine.getModel());
	}

	/**
	 * Takes a life from the shooter and passes the turn, returning true when this ended the game.
	 * For example, 1 life left becomes 0 and the opponent wins, while 3 becomes 2 and play goes
	 * on.
	 */
	private boolean loseLife(Engine engine)
	{
		if (mPlayer1.getLives() <= 1)
		{
			mPlayer1.setLives(0);
			// The switch comes before setGameOver, which treats mPlayer1 as the winner.
			switchPlayers();
			setGameOver(engine);
			updateStatusView(engine, R.string.status_player_wins, null, mPlayer1.getName());
			return true;
		}
		else
		{
			mPlayer1.setLives(mPlayer1.getLives() - 1);
			//Player lost a life so switch player
			switchPlayers();
			return false;
		}
	}

	private void updateStatusView(Engine engine, Integer statusMessageId, Integer currentTurnMessageId, String currentPlayerName)
	{
		// Each entry is the player name, then " : ", then the remaining lives.
		String player1 = String.format("%s : %d", mOriginalPlayer1.getName(), mOriginalPlayer1.getLives());
		String player2 = String.format("%s : %d", mOriginalPlayer2.getName(), mOriginalPlayer2.getLives());
		engine.getGameStatusView().update(statusMessageId, currentTurnMessageId, currentPlayerName, player1, player2, null, null);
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
		//Note: in this naive check, it's impossible to tell whether the potted ball was a good one or bad one but that does not matter
		boolean ballPotted = (model.getPottingBalls().size() > 0);
		//Evaluate results
		if (cueBallPotted)
		{
			//Scratch is penalized
			mCueBallMoveEnabled = true;
			// On game over, loseLife has already shown the win, so the foul status is only shown
			// otherwise.
			if (!loseLife(engine))
			{
				updateStatusView(engine, R.string.status_potted_cueball, R.string.status_players_turn, mPlayer1.getName());
			}
		}
		else if (mFirstTouchedBall == null)
		{
			//Not hitting anything is penalized
			mCueBallMoveEnabled = true;
			if (!loseLife(engine))
			{
				updateStatusView(engine, R.string.status_no_ball_touched, R.string.status_players_turn, mPlayer1.getName());
			}
		}
		else if (!ballPotted)
		{
			//No ball potted is not penalized if just touch is allowed
			if (mJustTouchAllowed)
			{
				switchPlayers();
				updateStatusView(engine, R.string.status_no_ball_potted, R.string.status_players_turn, mPlayer1.getName());
			}
			else
			{
				//If not allowed just touch then it is penalized
				if (!loseLife(engine))
				{
					updateStatusView(engine, R.string.status_no_ball_potted, R.string.status_players_turn, mPlayer1.getName());
				}
			}
		}
		else
		{
			//Touched and potted, no life lost
			//Turn passes to the opponent
			switchPlayers();
			updateStatusView(engine, R.string.status_players_turn, null, mPlayer1.getName());
		}
		// This is checked after the foul branches, so a pot on a foul shot also ends the free
		// touches.
		if (ballPotted)
		{
			//Stop giving free turn as soon as someone pots a ball
			mJustTouchAllowed = false;
		}
		//Reset table if only one ball is left
		if (model.getOnTableBalls().size() == 1)
		{
			// Re-racks all fifteen balls, and prepareNextShot below then works on the fresh balls.
			setupTable15(model);
			//Allow players to warm up again
			mJustTouchAllowed = true;
		}
		//Make preparation for the next shot
		prepareNextShot(model);
	}

	@Override
	public List<Ball> getTouchableBalls(Model model, TargetType shotType)
	{
		//In killer, both players can touch any ball
		List<Ball> retVal = new ArrayList<Ball>();
		// Always fifteen entries in number order. shotType is not used.
		retVal.add(model.getBallByType(Type.TYPE_1));
		retVal.add(model.getBallByType(Type.TYPE_2));
		retVal.add(model.getBallByType(Type.TYPE_3));
		retVal.add(model.getBallByType(Type.TYPE_4));
		retVal.add(model.getBallByType(Type.TYPE_5));
		retVal.add(model.getBallByType(Type.TYPE_6));
		retVal.add(model.getBallByType(Type.TYPE_7));
		retVal.add(model.getBallByType(Type.TYPE_8));
		retVal.add(model.getBallByType(Type.TYPE_9));
		retVal.add(model.getBallByType(Type.TYPE_10));
		retVal.add(model.getBallByType(Type.TYPE_11));
		retVal.add(model.getBallByType(Type.TYPE_12));
		retVal.add(model.getBallByType(Type.TYPE_13));
		retVal.add(model.getBallByType(Type.TYPE_14));
		retVal.add(model.getBallByType(Type.TYPE_15));
		return retVal;
	}
}
