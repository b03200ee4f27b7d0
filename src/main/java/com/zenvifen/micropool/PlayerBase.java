package com.zenvifen.micropool;

// Objects from this class will handle the player decisions. Based on it it's a local player or a CPU
public abstract class PlayerBase {

	// Public enums ---------------------------------------------------------
	
	public enum TouchControl {
		IDLE,				// Waiting for touch down
		IDLE_OVERLAP,		// Waiting for touch lift after overlap
		CUE_BALL_MOVING,	// Processing the cue ball dragging
		AIMING_CUE_PULLING,	// Waiting for touch lift after universal cue pulling
		AIMING,				// Can do aiming until the cue hit action
		MAIN_CUE_PULLING,	// Processing top view cue dragging - finishes after cue hit action
		SIDE_CUE_PULLING,	// Processing side view cue dragging - finishes after cue hit action
		SPIN_SETTING		// Processing spin setting - finishes after cue hit action
	}
	
	public enum CpuStrength {
		LEVEL0(0),
		LEVEL1(1),
		LEVEL2(2),
		LEVEL3(3),
		LEVEL4(4);
		private int _code;
		CpuStrength(int code){ _code=code; }
		public int getCode() { return _code; }
		/**
		 * Returns null for an unknown code.
		 */
		public static CpuStrength getValue(int value) {
			for(CpuStrength iterator: values()) {
				if(iterator._code == value){
					return iterator;
				}
			}
			return null;
		} 
	}	

	public enum PlayerSetupSpeed {
		USER(0),
		CPU(1);
		private int _code;
		PlayerSetupSpeed(int code){ _code=code; }
		public int getCode() { return _code; }
		public static PlayerSetupSpeed getValue(int value) {
			for(PlayerSetupSpeed iterator: values()) {
				if(iterator._code == value){
					return iterator;
				}
			}
			return null;
		} 
	}	
	
	public enum PlayerSetupNormal {
	    USER_VS_USER(0),
	    USER_VS_CPU(1),
	    CPU_VS_CPU(2);
	    private int _code;
	    PlayerSetupNormal(int code) { _code = code; }
	    public int getCode(){ return _code; }
	    public static PlayerSetupNormal getValue(int value) {
	    	for(PlayerSetupNormal iterator: values()) {
	    		if(iterator._code == value){
	    			return iterator;
	    		}
	    	}
	    	return null;
	    }
	}
	
	// Private fields -------------------------------------------------------
	
	protected String mName;
	protected TouchControl mTouchControl = PlayerBase.TouchControl.IDLE;
	protected RuleBase.TargetType mTargetType = RuleBase.TargetType.ANY;
	private Integer mLives = 5;

	// Public methods -------------------------------------------------------
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public TouchControl getTouchControl() {
		return mTouchControl;
	}

	public void setTouchControl(TouchControl touchControl) {
		this.mTouchControl = touchControl;
	}

	public Integer getLives() {
		return mLives;
	}

	public void setLives(Integer lives) {
		this.mLives = lives;
	}
	
	public RuleBase.TargetType getTargetType() {
		return mTargetType;
	}

	public void setTargetType(RuleBase.TargetType targetType) {
		this.mTargetType = targetType;
	}

	public void makeShot(Engine engine) {
		Ball cueBall = engine.getModel().getCueBall();					
		// The velocity must be set first, because spinStrength below is read back from it.
		cueBall.setSpeed(Vector.getVector(engine.getModel().getCue().getCueAngle()).multiMe(engine.getModel().getCue().getSpeed()));
		engine.getModel().getCue().setCuePos(0.0);
		engine.getModel().getCue().setCueShotWaitTimer(0.0);
		engine.setGameState(Engine.GameState.ROLLING_AIMING_WAITING);

		Vector spin;
		switch (engine.getModel().getCueBall().getSpinType())
		{
		case CENTER:
			spin = new Vector();
			break;
		case LEFT:
			spin = new Vector(-1, 0, 0);
			break;
		case RIGHT:
			spin = new Vector(1, 0, 0);
			break;
		case TOP:
			spin = new Vector(0, 1, 0);
			break;
		case BOTTOM:
			spin = new Vector(0, -1, 0);
			break;
		default:
			spin = null;
		}
		// Equals 1 at full speed 900 and 0.5 at 450. It scales both the spin and the strike sound.
		double spinStrength = cueBall.getSpeed().getLength() / Common.BALL_MAX_SPEED;
		cueBall.setSpin(spin.multiMe(spinStrength));	
		
		SoundPlayer.play(SoundPlayer.Type.STRIKE, spinStrength);
	}

	public void processFrame(Engine engine, double frameTimeSec) {
		
		Model model = engine.getModel();
		
		switch (engine.getGameState()) {
		case AIMING_SHOOTING:
			// Make the shot if the cue reaches the cue ball
			model.getCue().setCuePos( engine.getModel().getCue().getCuePos() - engine.getModel().getCue().getSpeed() * Common.CUE_SPEED_MULTIPLIER * frameTimeSec);
			if (engine.getModel().getCue().getCuePos() <= 0) {
				// Clamped because the last frame usually overshoots past 0.
				engine.getModel().getCue().setCuePos(0.0);
				makeShot(engine);
			}
			break;
		case ROLLING_AIMING_WAITING:
			// Wait a short time after the shot
			model.getCue().setCueShotWaitTimer(model.getCue().getCueShotWaitTimer() + frameTimeSec);
			// Half-second pause before the cue retracts.
			if (model.getCue().getCueShotWaitTimer() >= 0.5) {
				engine.setGameState(Engine.GameState.ROLLING_AIMING_RETRACING);
			}
			break;
		case ROLLING_AIMING_RETRACING:
			// Retrace
			if (model.getCue().getCuePos() < Common.getTableHeight()) {
				// Retracts at 700 per second until it reaches the table height, then rolling
				// starts.
				model.getCue().setCuePos(model.getCue().getCuePos() + frameTimeSec * Common.CUE_RETRACING_SPEED);
			} else {
				engine.setGameState(Engine.GameState.ROLLING);
			}
			break;
		}
	}
}
