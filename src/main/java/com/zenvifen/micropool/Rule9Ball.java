package com.zenvifen.micropool;

import com.zenvifen.micropool.Ball.PotState;
import com.zenvifen.micropool.Ball.Type;
import com.zenvifen.micropool.Engine.GameState;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine ball rules: the shooter must first touch the lowest numbered ball left, and potting the 9
 * on a legal shot wins. mPlayer1 is always the player at the table.
 */
public class Rule9Ball extends RuleBase
{
	public Rule9Ball(Engine engine)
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
		//Randomly decide who starts the game
		if (Math.random() > 0.5)
		{
			// Swapping makes the second configured player break, because mPlayer1 always takes the
			// shot.
			switchPlayers();
		}
		//Setup balls to start the game
		setupTable9(engine.getModel());
		//Print status
		engine.getGameStatusView().update(R.string.status_player_breaks, null, mPlayer1.getName(), null, null,
				null, getTouchableBalls(engine.getModel(), TargetType.ANY).get(0).getType());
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
		// The cue ball is recalled at once. The 9 is only checked here, so it stays POTTING until
		// the outcome decides whether it comes back.
		boolean cueBallPotted = isBallPotted(model, Type.CUEBALL, true);
		boolean ball9Potted = isBallPotted(model, Type.TYPE_9, false);
		//Get current ball on the table to check the first touched ball
		List<Ball> touchableBalls = getTouchableBalls(model, TargetType.ANY);
		// This is read before prepareNextShot. Balls potted on this shot are still POTTING and
		// still count. For example, if the 1 was potted this shot, it is still the ball that had
		// to be hit first.
		Ball oldCurrentBall = touchableBalls.get(0);
		Integer turnMessage = R.string.status_players_turn;
		//Evaluate results
		if (cueBallPotted)
		{
			//Scratch is penalized with giving ball in hand to other player
			//Recall ball 9 if it was potted
			isBallPotted(engine.getModel(), Type.TYPE_9, true);
			// The 9 must be recalled before prepareNextShot, which would otherwise mark it POTTED
			// for good.
			switchPlayers();
			//Allow ball in hand for opponent
			mCueBallMoveEnabled = true;
			prepareNextShot(model);
			engine.getGameStatusView().update(R.string.status_potted_cueball, turnMessage, mPlayer1.getName(), null, null,
					null, getTouchableBalls(model, TargetType.ANY).get(0).getType());
		}
		else if (mFirstTouchedBall == null)
		{
			//Not hitting anything is penalized with giving ball in hand to other player
			switchPlayers();
			//Allow ball in hand for opponent
			mCueBallMoveEnabled = true;
			prepareNextShot(model);
			engine.getGameStatusView().update(R.string.status_no_ball_touched, turnMessage, mPlayer1.getName(), null, null,
					null, getTouchableBalls(model, TargetType.ANY).get(0).getType());
		}
		else if (mFirstTouchedBall == oldCurrentBall)
		{
			//First touched ball is the lowest ball, considered correct shot
			if (model.getPottingBalls().size() > 0)
			{
				// Potting the 9 on a legal shot wins even when lower balls are still on the table.
				if (ball9Potted)
				{
					//Winning shot so calculate scores
					setGameOver(engine);
					// setGameOver leaves the shooter in mPlayer1 as the winner, so no switch
					// happens here.
					prepareNextShot(model);
					engine.getGameStatusView().update(R.string.status_player_wins, null, mPlayer1.getName(), null, null,
							null, null);
				}
				else
				{
					//This shot counts, player keeps turn
					prepareNextShot(model);
					engine.getGameStatusView().update(R.string.status_player_continues, null, mPlayer1.getName(), null, null,
							null, getTouchableBalls(model, TargetType.ANY).get(0).getType());
				}
			}
			else
			{
				//No ball potted, switch players
				switchPlayers();
				prepareNextShot(model);
				engine.getGameStatusView().update(R.string.status_no_ball_potted, turnMessage, mPlayer1.getName(), null, null,
						null, getTouchableBalls(model, TargetType.ANY).get(0).getType());
			}
		}
		else
		{
			//Wrong ball touched rule applies even if pot was made
			//Recall ball 9 if it was potted
			isBallPotted(engine.getModel(), Type.TYPE_9, true);
			switchPlayers();
			//Allow ball in hand for opponent
			mCueBallMoveEnabled = true;
			prepareNextShot(model);
			engine.getGameStatusView().update(R.string.status_wrong_ball_touched, turnMessage, mPlayer1.getName(), null, null,
					null, getTouchableBalls(model, TargetType.ANY).get(0).getType());
		}
	}

	/**
	 * Returns a single-entry list, and the entry is null when no object ball is left. shotType is
	 * not used.
	 */
	@Override
	public List<Ball> getTouchableBalls(Model model, TargetType shotType)
	{
		//In nine ball, only the lowest numbered ball on the table may be touched first
		Ball lowestBall = null;
		for (Ball ball : model.getBalls())
		{
			// Balls potted on the current shot are still POTTING and are therefore included.
			if ((ball.getPotState() != PotState.POTTED) && (ball.getType() != Type.CUEBALL))
			{
				if ((lowestBall == null) || (ball.getType().getCode() < lowestBall.getType().getCode()))
				{
					lowestBall = ball;
				}
			}
		}
		List<Ball> retVal = new ArrayList<Ball>();
		retVal.add(lowestBall);
		return retVal;
	}
}
