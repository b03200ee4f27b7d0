/*
 * Holds the state of one pool ball: position, speed and spin vectors, a type, a potting state, a
 * spin type, a rotation matrix that orients its image, a primary flag and a cache-valid flag. The
 * position, speed and spin objects are never replaced; setters update them in place through
 * setVector, so references obtained from the getters stay live. The nested Type enum maps numeric
 * codes to drawable resources, and SpinType cycles through its five values. createBall builds a
 * ball and places it, which also leaves its cache flag false.
 */
package com.zenvifen.micropool;

// ============================================================================
// Balls class
// ============================================================================
public class Ball
{
	
	// Constants
	public static int BALL_TYPE_COUNT = 19;
	
	// The enumerated types
	public enum Type {
		
		/**
		 * Each code equals the constant's ordinal, 0 to 18, matching BALL_TYPE_COUNT of 19; ANY,
		 * SOLID and STRIPED follow the fifteen numbered balls.
		 */
		CUEBALL(0), TYPE_1(1), TYPE_2(2), TYPE_3(3),
		TYPE_4(4), TYPE_5(5), TYPE_6(6), TYPE_7(7),
		TYPE_8(8), TYPE_9(9), TYPE_10(10), TYPE_11(11),
		TYPE_12(12), TYPE_13(13), TYPE_14(14), TYPE_15(15),
		ANY(16), SOLID(17), STRIPED(18);
		
		/*
		 * Class variables
		 */
		
	    // The value
	    private int _code;
	    
	    
	    /*
	     *  Constructor
	     */
	    
	    private Type(int c) {
	        _code = c;
	    }
	    
	    
	    /*
	     *  Public methods
	     */
	    
	    // ---------------------------------------------------
	    // getCode method
	    // ---------------------------------------------------
	    public int getCode() { return _code; }
	    
	    
	    // ---------------------------------------------------
	    // getValue method
	    // ---------------------------------------------------
	    public static Type getValue(int code) {
	        
	        // A linear scan over all 19 constants. Any code outside 0 to 18, such as -1 or 19,
	        // falls through and returns null, so callers have to check the result.
	        Type[] v = values();
	        
	        for (int i = 0; i < v.length; i++) {
	            if (v[i]._code == code) return v[i];
	        }
	        
	        return null;
	        
	    }
	    
	    // ---------------------------------------------------
	    // getResId method
	    // Returns the resource to the ball type
	    // ---------------------------------------------------
	    public static int getResId(Type type)
	    {
			int resId = 0;
			
			// Switching on a null type throws NullPointerException. Every constant has its own
			// case, so no current value reaches the default that yields 0.
			switch (type) {
				case CUEBALL:	resId = R.drawable.ball_cue;		        break;
				case TYPE_1:	resId = R.drawable.ball_1;		            break;
				case TYPE_2:	resId = R.drawable.ball_2;		            break;
				case TYPE_3:	resId = R.drawable.ball_3;		            break;
				case TYPE_4:	resId = R.drawable.ball_4;		            break;
				case TYPE_5:	resId = R.drawable.ball_5;		            break;
				case TYPE_6:	resId = R.drawable.ball_6;		            break;
				case TYPE_7:	resId = R.drawable.ball_7;		            break;
				case TYPE_8:	resId = R.drawable.ball_8;		            break;
				case TYPE_9:	resId = R.drawable.ball_9;		            break;
				case TYPE_10:	resId = R.drawable.ball_10;		            break;
				case TYPE_11:	resId = R.drawable.ball_11;		            break;
				case TYPE_12:	resId = R.drawable.ball_12;		            break;
				case TYPE_13:	resId = R.drawable.ball_13;		            break;
				case TYPE_14:	resId = R.drawable.ball_14;		            break;
				case TYPE_15:	resId = R.drawable.ball_15;		            break;
				case ANY:		resId = R.drawable.ball_unchosen;			break;
				case SOLID:		resId = R.drawable.ball_solid;				break;
				case STRIPED:	resId = R.drawable.ball_striped;			break;
				default:		resId = 0;									break;
			}
			
			return resId;
	    }

	};
	

	// The potting states
	public enum PotState
	{
		/**
		 * The constructor starts every ball at ON_TABLE, and setPotState is the only way to change
		 * it.
		 */
		ON_TABLE,
		POTTING,
		POTTED
	}
	
	// The spin types
	public enum SpinType
	{
		CENTER,
		RIGHT,
		BOTTOM,
		TOP,
		LEFT;
		
		/*
		 * Constructor
		 */
		
	    private SpinType() {
	    }
	    
		// ---------------------------------------------------
	    // getNext method
	    // Returns the "next" enum value after the given one
	    // ---------------------------------------------------
	    public SpinType getNext()
		{
	        // Advances by ordinal and wraps around: CENTER goes to RIGHT, and LEFT (ordinal 4,
	        // which is not below 5 - 1) goes back to CENTER.
	        return this.ordinal() < SpinType.values().length - 1 ?
	             SpinType.values()[this.ordinal() + 1] :
	             SpinType.values()[0];
	    }

	};
	
	
	// The member fields
	private Vector			mPos = new Vector();	// position in world coordinates
	/**
	 * Like mPos, this is never reassigned after construction; setSpeed and setSpin pass the new
	 * value to setVector on the existing object.
	 */
	private Vector			mSpeed;				// speed
	private Vector			mSpin;				// current spin
	private Type			mType;				// ball type
	private PotState		mPotState;			// potting state of the ball
	private Matrix			mRotMatrix;			// rotation matrix for spinning the ball
	private SpinType		mSpinType;			// current spin type
	/**
	 * Only setPos clears this flag. Changing speed, spin, rotation or pot state leaves it as it
	 * is, and outside code sets it to true through setCached.
	 */
	private boolean			mCached;			// true if a valid cache exists, false otherwise
	private boolean			mPrimary;			// if true, then the ball is the "primary" one
	
	
	// ---------------------------------------------------
    // Ball Constructor
    // ---------------------------------------------------
	Ball(Type type, boolean primary)
	{
		
		// Record type and primary flag
		mType = type;
		mPrimary = primary;
		
		// Initialize rotation matrix to random values
		// (effectively randomizing the look of the ball to hide the symmetry of images)
		mRotMatrix = new Matrix();
		mSpin = new Vector();
		mSpeed = new Vector();
		mPotState = PotState.ON_TABLE;
		mSpinType = SpinType.CENTER;
		
		// Five rotations about random axes give each ball a different starting orientation. Each
		// axis has components drawn from [-1, 1) and is normalized before use, and fixMatrix runs
		// after every step.
		for (int i = 0; i < 5; i++) {
			Vector v = new Vector((Math.random() * 2) - 1, (Math.random() * 2) - 1, (Math.random() * 2) - 1);
			v.normalizeMe();
			mRotMatrix.rotate(v, 1);
			mRotMatrix.fixMatrix();
		}
		
	}

	// ---------------------------------------------------
    // getCached method
    // ---------------------------------------------------
	public boolean getCached() {
		return mCached;
	}
	
	
	// ---------------------------------------------------
    // setCached method
    // ---------------------------------------------------
	public void setCached(boolean cached) {
		// Callers use this to mark the cache valid; setPos is the only code in this class that
		// sets it back to false.
		mCached = cached;
	}
	
	
	// ---------------------------------------------------
    // getPos method
    // ---------------------------------------------------
	public Vector getPos() {
		// Returns the live mPos object; editing it directly does not clear mCached, unlike setPos.
		return mPos;
	}
	

	// ---------------------------------------------------
    // setPos method
    // ---------------------------------------------------
	public void setPos(Vector p) {
		// Hands p to mPos.setVector instead of storing p, so the caller's vector and this ball's
		// position remain separate objects. Any position change through setPos leaves getCached
		// false until something sets it again.
		mPos.setVector(p);
		mCached = false; // Invalidate cache
	}


	// ---------------------------------------------------
    // getSpeed method
    // ---------------------------------------------------
	public Vector getSpeed() {
		return mSpeed;
	}
	

	// ---------------------------------------------------
    // setSpeed method
    // ---------------------------------------------------
	public void setSpeed(Vector s) {
		// Like setPos, this updates the existing vector, but it leaves mCached untouched.
		mSpeed.setVector(s);
	}
	
	
	// ---------------------------------------------------
    // getSpin method
    // ---------------------------------------------------
	public Vector getSpin() {
		return mSpin;
	}
	
	
	// ---------------------------------------------------
    // setSpin method
    // ---------------------------------------------------
	public void setSpin(Vector s) {
		mSpin.setVector(s);
	}
	

	// ---------------------------------------------------
    // getType method
    // ---------------------------------------------------
	public Type getType() {
		return mType;
	}
	

	// ---------------------------------------------------
    // getSpinType method
    // ---------------------------------------------------
	public SpinType getSpinType() {
		return mSpinType;
	}
	
	
	// ---------------------------------------------------
    // setSpinType method
    // ---------------------------------------------------
	public void setSpinType(SpinType spinType) {
		mSpinType = spinType;
	}


	// ---------------------------------------------------
    // getPotState method
    // ---------------------------------------------------
	public PotState getPotState() {
		return mPotState;
	}
	

	// ---------------------------------------------------
    // setPotState method
    // ---------------------------------------------------
	public void setPotState(PotState potState) {
		mPotState = potState;
	}
	
	
	// ---------------------------------------------------
    // getRotMatrix method
    // ---------------------------------------------------
	public Matrix getRotMatrix() {
		// Returns the matrix itself, so rotations that callers apply change this ball's
		// orientation directly.
		return mRotMatrix;
	}
	
	
	// ---------------------------------------------------
    // getPrimary method
    // ---------------------------------------------------
	public boolean getPrimary() {
		return mPrimary;
	}
	

	// ---------------------------------------------------
    // createBall method
    // ---------------------------------------------------
	public static Ball createBall(Type type, Vector position)
	{
		
		// This overload always marks the ball primary; setPos then places it and leaves mCached
		// false.
		Ball ball = new Ball(type, true);
		
		ball.setPos(position);
		
		return ball;
		
	}
	
	// ---------------------------------------------------
    // createBall method
    // ---------------------------------------------------
	public static Ball createBall(Type type, Vector position, boolean primary)
	{
		
		// Same as the two-argument form, except the caller chooses the primary flag.
		Ball ball = new Ball(type, primary);
		
		ball.setPos(position);
		
		return ball;
		
	}
	
	// ---------------------------------------------------
    // getResId method
    // Returns the resource to the ball type
    // ---------------------------------------------------
    public static int getResId(Type type)
    {
		int resId = 0;
		
		// Gives the same drawable for each type as Type.getResId. A null type throws
		// NullPointerException at the switch, and no current constant reaches the default of 0.
		switch (type) {
			case CUEBALL:	resId = R.drawable.ball_cue;		        break;
			case TYPE_1:	resId = R.drawable.ball_1;		            break;
			case TYPE_2:	resId = R.drawable.ball_2;		            break;
			case TYPE_3:	resId = R.drawable.ball_3;		            break;
			case TYPE_4:	resId = R.drawable.ball_4;		            break;
			case TYPE_5:	resId = R.drawable.ball_5;		            break;
			case TYPE_6:	resId = R.drawable.ball_6;		            break;
			case TYPE_7:	resId = R.drawable.ball_7;		            break;
			case TYPE_8:	resId = R.drawable.ball_8;		            break;
			case TYPE_9:	resId = R.drawable.ball_9;		            break;
			case TYPE_10:	resId = R.drawable.ball_10;		            break;
			case TYPE_11:	resId = R.drawable.ball_11;		            break;
			case TYPE_12:	resId = R.drawable.ball_12;		            break;
			case TYPE_13:	resId = R.drawable.ball_13;		            break;
			case TYPE_14:	resId = R.drawable.ball_14;		            break;
			case TYPE_15:	resId = R.drawable.ball_15;		            break;
			case ANY:		resId = R.drawable.ball_unchosen;			break;
			case SOLID:		resId = R.drawable.ball_solid;				break;
			case STRIPED:	resId = R.drawable.ball_striped;			break;
			default:		resId = 0;									break;
		}
		
		return resId;
    }

}
