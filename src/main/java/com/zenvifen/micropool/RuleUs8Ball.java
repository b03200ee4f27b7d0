/*
 * Applies US eight-ball rules on top of RuleBase. The constructor builds the two players from the
 * configured setup, randomly chooses who breaks, racks fifteen balls and announces the breaker.
 * After each shot, evaluateShot reads each ball's pot state and mFirstTouchedBall, then decides
 * between a win, a loss, a foul or a continuation. It reports the outcome on the status view and
 * prepares the next shot. Every status message names mPlayer1 after any switchPlayers call, so
 * mPlayer1 is treated as the player whose turn it is. getTouchableBalls maps a target type to the
 * balls that count as that player's group.
 */
package com.zenvifen.micropool;

import java.util.ArrayList;
import java.util.List;

public class RuleUs8Ball extends RuleBase {
    public RuleUs8Ball(Engine engine) {
        // In USER_VS_CPU the computer takes the mPlayer1 slot, and the human takes mPlayer2 under
        // the first player's name.
        switch (MyApplication.getPlayerSetupNormal()) {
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

        // The random swap comes before the status update, so the breaker announced is whoever ends
        // up in mPlayer1.
        if (Math.random() > 0.5) {
            switchPlayers();
        }
        setupTable15(engine.getModel());
        engine.getGameStatusView().update(R.string.status_player_breaks, null, mPlayer1.getName(), null, null, null, Ball.Type.ANY);
        prepareNextShot(engine.getModel());
    }

    @Override
    public void evaluateShot(Engine engine) {
        Model model = engine.getModel();
        engine.setGameState(Engine.GameState.AIMING);
        // Ball-in-hand is cleared on every shot and set again only by the foul branches below.
        mCueBallMoveEnabled = false;
        boolean cueBallPotted = isBallPotted(model, Ball.Type.CUEBALL, true);
        boolean ball8Potted = isBallPotted(model, Ball.Type.TYPE_8, false);
        List<Ball> player1Balls = getTouchableBalls(model, mPlayer1.getTargetType());
        boolean potOfTheOtherGroup = false;

        // This flags any ball potted this shot that is outside the shooter's group, e.g. a SOLID
        // shooter potting the 11.
        for (Ball ball : model.getBalls())
            if (ball.getPotState() == Ball.PotState.POTTING)
                if (!isBallInList(player1Balls, ball))
                    potOfTheOtherGroup = true;

        // The opponent's group is checked here because the shooter may have just potted the
        // opponent's last ball. With none of them ON_TABLE, the opponent moves on to the 8-ball.
        if (((mPlayer2.getTargetType() == TargetType.STRIPED) || (mPlayer2.getTargetType() == TargetType.SOLID))) {
            List<Ball> player2Balls = getTouchableBalls(model, mPlayer2.getTargetType());
            boolean instead8 = false;
            for (Ball ball : model.getBalls())
                if ((ball.getPotState() == Ball.PotState.ON_TABLE) && isBallInList(player2Balls, ball))
                    instead8 = true;
            if (!instead8)
                mPlayer2.setTargetType(TargetType.EIGHT_BALL);
        }

        // Potting the 8 ends the game in every branch. The opponent wins if the shooter was not
        // yet on the 8, also potted the cue ball, potted another ball with it, or first touched a
        // different ball. Each of those branches swaps players first, so the winner named is
        // mPlayer1.
        if (ball8Potted) {
            if (mPlayer1.getTargetType() != TargetType.EIGHT_BALL) {
                switchPlayers();
                setGameOver(engine);
                engine.getGameStatusView().update(R.string.status_potted_8_ball, R.string.status_player_wins, mPlayer1.getName(), null, null, null, null);
            } else if (cueBallPotted) {
                switchPlayers();
                setGameOver(engine);
                engine.getGameStatusView().update(R.string.status_potted_cueball, R.string.status_player_wins, mPlayer1.getName(), null, null, null, null);
            } else if (model.getPottingBalls().size() > 1) {
                switchPlayers();
                setGameOver(engine);
                engine.getGameStatusView().update(R.string.status_wrong_ball_potted, R.string.status_player_wins, mPlayer1.getName(), null, null, null, null);
            } else if (mFirstTouchedBall.getType() != Ball.Type.TYPE_8) {
                switchPlayers();
                setGameOver(engine);
                engine.getGameStatusView().update(R.string.status_wrong_ball_touched, R.string.status_player_wins, mPlayer1.getName(), null, null, null, null);
            } else {
                setGameOver(engine);
                engine.getGameStatusView().update(R.string.status_player_wins, null, mPlayer1.getName(), null, null, null, null);
            }
        } else if (cueBallPotted) {
            switchPlayers();
            mCueBallMoveEnabled = true;
            engine.getGameStatusView().update(R.string.status_potted_cueball, R.string.status_players_turn, mPlayer1.getName(), null, null, null, getBallTypeForTargetType(mPlayer1.getTargetType()));
        } else if (mFirstTouchedBall == null) {
            switchPlayers();
            mCueBallMoveEnabled = true;
            engine.getGameStatusView().update(R.string.status_no_ball_touched, R.string.status_players_turn, mPlayer1.getName(), null, null, null, getBallTypeForTargetType(mPlayer1.getTargetType()));
        } else if (!isBallInList(player1Balls, mFirstTouchedBall)) {
            switchPlayers();
            mCueBallMoveEnabled = true;
            engine.getGameStatusView().update(R.string.status_wrong_ball_touched, R.string.status_players_turn, mPlayer1.getName(), null, null, null, getBallTypeForTargetType(mPlayer1.getTargetType()));
        } else if (model.getPottingBalls().size() == 0) {
            switchPlayers();
            engine.getGameStatusView().update(R.string.status_no_ball_potted, R.string.status_players_turn, mPlayer1.getName(), null, null, null, getBallTypeForTargetType(mPlayer1.getTargetType()));
        } else if (potOfTheOtherGroup) {
            switchPlayers();
            mCueBallMoveEnabled = true;
            engine.getGameStatusView().update(R.string.status_wrong_ball_potted, R.string.status_players_turn, mPlayer1.getName(), null, null, null, getBallTypeForTargetType(mPlayer1.getTargetType()));
        } else {
            // ALL OK
            if (mPlayer1.getTargetType() == TargetType.ANY) {
                List<Ball> solidBalls = getTouchableBalls(model, TargetType.SOLID);
                List<Ball> pottedBalls = model.getPottingBalls();
                boolean allPottedInSameGroup = true;
                for (int i = 1; i < pottedBalls.size(); i++) {
                    if (isBallInList(solidBalls, pottedBalls.get(0)) != isBallInList(solidBalls, pottedBalls.get(i))) {
                        allPottedInSameGroup = false;
                        break;
                    }
                }
                if (allPottedInSameGroup) {
                    // Assign the potted group to the currently playing player
                    if (isBallInList(solidBalls, pottedBalls.get(0))) {
                        mPlayer1.setTargetType(TargetType.SOLID);
                        mPlayer2.setTargetType(TargetType.STRIPED);
                    } else {
                        mPlayer1.setTargetType(TargetType.STRIPED);
                        mPlayer2.setTargetType(TargetType.SOLID);
                    }
                }
                engine.getGameStatusView().update(R.string.status_player_continues, null, mPlayer1.getName(), null, null, null, getBallTypeForTargetType(mPlayer1.getTargetType()));
            } else {
                // Once none of the shooter's group is ON_TABLE, the shooter's target becomes the
                // 8-ball for the next shot.
                boolean instead8 = false;
                for (Ball ball : model.getBalls())
                    if ((ball.getPotState() == Ball.PotState.ON_TABLE) && isBallInList(player1Balls, ball))
                        instead8 = true;
                if (!instead8)
                    mPlayer1.setTargetType(TargetType.EIGHT_BALL);
                engine.getGameStatusView().update(R.string.status_player_continues, null, mPlayer1.getName(), null, null, null, getBallTypeForTargetType(mPlayer1.getTargetType()));
            }
        }
        // This runs after every outcome, game over included.
        prepareNextShot(model);
    }


    @Override
    public List<Ball> getTouchableBalls(Model model, TargetType targetPoolType) {
        List<Ball> ret = new ArrayList<Ball>();
        if (targetPoolType == TargetType.EIGHT_BALL) {
            ret.add(model.getBallByType(Ball.Type.TYPE_8));
        } else {
            if ((targetPoolType != TargetType.STRIPED)) {
                ret.add(model.getBallByType(Ball.Type.TYPE_1));
                ret.add(model.getBallByType(Ball.Type.TYPE_2));
                ret.add(model.getBallByType(Ball.Type.TYPE_3));
                ret.add(model.getBallByType(Ball.Type.TYPE_4));
                ret.add(model.getBallByType(Ball.Type.TYPE_5));
                ret.add(model.getBallByType(Ball.Type.TYPE_6));
                ret.add(model.getBallByType(Ball.Type.TYPE_7));
            }
            if ((targetPoolType != TargetType.SOLID)) {
                ret.add(model.getBallByType(Ball.Type.TYPE_9));
                ret.add(model.getBallByType(Ball.Type.TYPE_10));
                ret.add(model.getBallByType(Ball.Type.TYPE_11));
                ret.add(model.getBallByType(Ball.Type.TYPE_12));
                ret.add(model.getBallByType(Ball.Type.TYPE_13));
                ret.add(model.getBallByType(Ball.Type.TYPE_14));
                ret.add(model.getBallByType(Ball.Type.TYPE_15));
            }
        }
        return ret;
    }
}
