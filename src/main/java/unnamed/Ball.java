/*
 * Simulates one ball. While hidden, it rides above the paddle each update and launches when input
 * 4 or 8 is held. It then moves by velocity times elapsed time, scaled by the arena's accelerate
 * and slow counts. resolveCollisions then clamps it at the side and far walls, bounces it off the
 * paddle, strikes tiles fetched from the arena and sets velocity signs. Dropping past the paddle's
 * near side sets lost instead of bouncing. The three textures are static and shared by all Ball
 * objects; the first constructor loads them and any dispose call clears them.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Texture2D;

public class Ball
{
	public static final int STATE_HIDDEN = 0;
	public static final int STATE_MOVING = 1;

	/**
	 * Set by resolveCollisions when the ball drops past the paddle; nothing in this class sets it
	 * back to false.
	 */
	public boolean lost;
	public Group model;
	public int state;
	/**
	 * Launch keeps |velocityX| + |velocityY| at GameConfig.ballSpeed. Wall bounces only change
	 * signs, and a paddle hit keeps the prior total.
	 */
	public float velocityX, velocityY;

	private float posX, posY, posZ;
	private Group parentGroup;
	private Bite paddle;
	private InputState input;
	private Engine arena;
	/**
	 * Index 0 holds ball_red.png, 1 holds ball_blue.png and 2 holds ball_purple.png.
	 */
	private static Texture2D[] textures;
	
	public Ball(Engine arena, InputState input, Group parent, Bite bite)
	{
		this.input = input;
		this.arena = arena;
		this.parentGroup = parent;
		this.paddle = bite;
		this.model = null;

		this.state = Ball.STATE_HIDDEN;
		this.posX = this.paddle.getX();
		// With loaded defaults (halfBiteHeight 1.5, ballHeight 0.98) this sits 3.46 above the
		// paddle in Y; halfBiteHeight is 0 until GameConfig.loadConfig runs.
		this.posY = this.paddle.getY() + GameConfig.halfBiteHeight + GameConfig.ballHeight*2.0f;
		this.posZ = this.paddle.getZ();
		this.velocityX = 0;
		this.velocityY = 0;
		this.lost = false;

		try
		{
			this.model = (Group)Loader.load( "/" + GameConfig.ballFile + ".m3g")[0];
			this.model.setUserID(666);
			Field.applyAppearance(model, false);
			model.scale(0.7f, 0.7f, 0.7f);
		}
		catch(Exception ex)
		{
			ErrorAlert.show("new Ball() : " + ex);
		}

		if (Ball.textures == null)
		{
			Ball.textures = new Texture2D[3];

			try
			{
				Ball.textures[0] = new Texture2D((Image2D)(Loader.load("/ball_red.png")[0]));
				Ball.textures[1] = new Texture2D((Image2D)(Loader.load("/ball_blue.png")[0]));
				Ball.textures[2] = new Texture2D((Image2D)(Loader.load("/ball_purple.png")[0]));
			}
			catch(Exception ex)
			{
				ErrorAlert.show("error loading ball textures! - " + ex);
			}
		}

		Engine.applyTexture(model, Ball.textures[1]); //set blue by default
	}

	public void update(long time)
	{
		switch(this.state)
		{
			case Ball.STATE_HIDDEN:
			{
				setPosition(this.paddle.getX(), this.paddle.getY() + GameConfig.halfBiteHeight + GameConfig.ballHeight*2.0f, this.paddle.getZ());
				if (this.input.isHeld(4) || this.input.isHeld(8))
				{
					// Example with ballSpeed 2: velocityX is 0.03125 and velocityY is 1.96875, for
					// a total of 2.
					this.velocityX = GameConfig.ballSpeed * (1.0f/64.0f); //small sideways component, direction chosen at random
					this.velocityY = GameConfig.ballSpeed - this.velocityX;
					
					if (Engine.nextRandom(2) == 1)
						this.velocityX *= -1.0f;
					
					this.setState(Ball.STATE_MOVING);
				}

				break;
			}
			case Ball.STATE_MOVING:
			{
				float velocityTempX = this.velocityX*time;
				float velocityTempY = this.velocityY*time;

				// An accelerate bonus alone doubles the step and a slow bonus alone halves it; when
				// both are active they cancel and the step is unchanged.
				if (this.arena.accelerateCount > 0)
				{
					if (this.arena.slowCount <= 0)
					{
						velocityTempX *= 2.0f;
						velocityTempY *= 2.0f;
					}
				}
				else if (this.arena.slowCount > 0)
				{
					velocityTempX /= 2.0f;
					velocityTempY /= 2.0f;
				}

				this.posX += velocityTempX;
				this.posY += velocityTempY;

				// Must follow the move and precede setTranslation, since it may clamp posX or posY
				// to a wall or to the paddle face.
				this.resolveCollisions();

				this.model.setTranslation(this.posX, this.posY, this.posZ);
				
				// M3G angles are in degrees, so this spins the model 0.3 degrees per time unit
				// about the (1, 1, 1) axis.
				this.model.postRotate(0.3f * time, 1.0f, 1.0f, 1.0f);

				break;
			}
		}
	}

	/**
	 * Index 0 probes left, 1 right, 2 the far wall (+Y) and 3 the near side (-Y). probeCells holds
	 * each probe's tile column and row, and -1 means no probe was made.
	 */
	private void resolveCollisions()
	{
		int i;
		int[][] probeCells = new int[4][2];
		Brick[] brick = new Brick[4];
		boolean[] solid = new boolean[4];
		boolean bitePaddleCollision = false;
		float paddlePosX = 0.0f;

		for (i = 0; i < 4; i++)
		{
			solid[i] = false;
			brick[i] = null;
			probeCells[i][0] = -1;
			probeCells[i][1] = -1;
		}

		// Because this test uses >= and the next uses <=, a zero X velocity probes both sides.
		if (this.velocityX >= 0)
		{
			// With Field.offsetX 0, fieldWidth 50 and halfBallWidth 0.49 the limit is 49.51; past
			// it the ball is clamped and the side made solid without a tile probe.
			if (this.posX >= (Field.offsetX + GameConfig.fieldWidth - GameConfig.halfBallWidth))
			{
				solid[1] = true;
				this.posX = (Field.offsetX + GameConfig.fieldWidth - GameConfig.halfBallWidth);
			}
			else
			{
				// Probes at the ball's right edge. Example: posX 20 and offsetX 0 give 20.49 / 6 =
				// 3.4, which truncates to column 3.
				probeCells[1][0] = (int)((this.posX - Field.offsetX + GameConfig.halfBallWidth)/GameConfig.brickWidth);
				probeCells[1][1] = (int)((this.posY - Field.offsetY)/GameConfig.brickDepth);

				brick[1] = this.arena.getTile(probeCells[1][0], probeCells[1][1]);
			}
		}

		if (this.velocityX <= 0)
		{
			if (this.posX <= (Field.offsetX + GameConfig.halfBallWidth))
			{
				solid[0] = true;
				this.posX = (Field.offsetX + GameConfig.halfBallWidth);
			}
			else
			{
				probeCells[0][0] = (int)((this.posX - Field.offsetX - GameConfig.halfBallWidth)/GameConfig.brickWidth);
				probeCells[0][1] = (int)((this.posY - Field.offsetY)/GameConfig.brickDepth);

				brick[0] = this.arena.getTile(probeCells[0][0], probeCells[0][1]);
			}
		}

		if (this.velocityY >= 0)
		{
			if (this.posY >= (Field.offsetY + GameConfig.fieldDepth - GameConfig.halfBallDepth))
			{
				solid[2] = true;
				this.posY = (Field.offsetY + GameConfig.fieldDepth - GameConfig.halfBallDepth);
			}
			else
			{
				probeCells[2][0] = (int)((this.posX - Field.offsetX)/GameConfig.brickWidth);
				probeCells[2][1] = (int)((this.posY - Field.offsetY + GameConfig.halfBallDepth)/GameConfig.brickDepth);

				brick[2] = this.arena.getTile(probeCells[2][0], probeCells[2][1]);
			}
		}

		if (this.velocityY <= 0)
		{
			// The near side has no wall: half a ball depth past the paddle's near face the ball is
			// lost, with no clamp or bounce.
			if (this.posY <= (this.paddle.getY() - GameConfig.halfBiteDepth - GameConfig.halfBallDepth))
			{
				this.lost = true;
			}
			else
			{
				// Hit box: in Y, from the paddle centre to its far face plus half a ball; in X,
				// within half the paddle width plus half a ball either side.
				if (this.posY <= (this.paddle.getY() + GameConfig.halfBiteDepth + GameConfig.halfBallDepth) &&
					this.posY >= this.paddle.getY() &&
					this.posX >= (this.paddle.getX() - GameConfig.halfBiteWidth - GameConfig.halfBallWidth) &&
					this.posX <= (this.paddle.getX() + GameConfig.halfBiteWidth + GameConfig.halfBallWidth))
				{
					bitePaddleCollision = true;
					paddlePosX = this.posX - this.paddle.getX();
					this.posY = this.paddle.getY() + GameConfig.halfBiteDepth + GameConfig.halfBallDepth;
				}
				
				if (!bitePaddleCollision)
				{
					probeCells[3][0] = (int)((this.posX - Field.offsetX)/GameConfig.brickWidth);
					probeCells[3][1] = (int)((this.posY - Field.offsetY - GameConfig.halfBallDepth)/GameConfig.brickDepth);

					brick[3] = this.arena.getTile(probeCells[3][0], probeCells[3][1]);
				}
			}
		}

		//to avoid double-hits if the ball is right in the corner
		if (Math.abs(this.velocityY) >= Math.abs(this.velocityX))
		{
			// On the dominant axis the hit is kept, and the other axis's probe is cleared when
			// both found the same brick. Example: moving far and right with |velocityY| >=
			// |velocityX|, a corner brick seen by probes 1 and 2 is struck once, through probe 2,
			// and bounces Y.
			if (this.velocityY >= 0)
			{
				if (this.velocityX >= 0)
				{
					if (brick[1] == brick[2])
						brick[1] = null;
				}
				else
				{
					if (brick[0] == brick[2])
						brick[0] = null;
				}
			}
			else
			{
				if (this.velocityX >= 0)
				{
					if (brick[1] == brick[3])
						brick[1] = null;
				}
				else
				{
					if (brick[0] == brick[3])
						brick[0] = null;
				}
			}
		}
		else
		{
			if (this.velocityX >= 0)
			{
				if (this.velocityY >= 0)
				{
					if (brick[2] == brick[1])
						brick[2] = null;
				}
				else
				{
					if (brick[3] == brick[1])
						brick[3] = null;
				}
			}
			else
			{
				if (this.velocityY >= 0)
				{
					if (brick[2] == brick[0])
						brick[2] = null;
				}
				else
				{
					if (brick[3] == brick[0])
						brick[3] = null;
				}
			}
		}

		for (i = 0; i < 4; i++)
		{
			if (brick[i] != null)
			{
				// tryStrike runs before the kicker test, so the brick is still hit while
				// a kicker bonus is active, but the ball does not bounce.
				solid[i] = solid[i] || (brick[i].tryStrike() && (this.arena.kickerCount <= 0));

				// While an exploser bonus is active, the 3x3 tiles around the probed cell (layer 0)
				// are struck too, but do not bounce the ball.
				if (this.arena.exploserCount > 0)
				{
					// The offsets include 0, 0, so the probed cell itself is also passed to
					// getTileAbove.
					for (int dx = -1; dx < 2; dx++)
						for (int dy = -1; dy < 2; dy++)
						{
							Brick neighbour = this.arena.getTileAbove(probeCells[i][0] + dx, probeCells[i][1] + dy, 0);

							if (neighbour != null)
								neighbour.tryStrike();
						}
				}
			}
		}

		// If both sides are solid in one step, velocityX is left unchanged; Y below works the same
		// way.
		if (!solid[0] || !solid[1])
		{
			// Math.abs rather than negation points the ball away from the solid side even if it is
			// already moving that way.
			if (solid[0])
				this.velocityX = Math.abs(this.velocityX);

			if (solid[1])
				this.velocityX = -1.0f * Math.abs(this.velocityX);
		}

		if (!solid[2] || !solid[3])
		{
			if (solid[2])
				this.velocityY = -1.0f * Math.abs(this.velocityY);

			if (solid[3])
				this.velocityY = Math.abs(this.velocityY);
		}

		if (bitePaddleCollision)
		{
			this.velocityY = Math.abs(this.velocityY);

			float speedCoef = Math.abs(this.velocityX) + Math.abs(this.velocityY);

			// Example: paddlePosX 3.5, halfBiteWidth 7, biteBallSpeedCoef 0.5 and speedCoef 2 give
			// velocityX 0.5 and velocityY 1.5. A centre hit sends the ball straight along Y.
			this.velocityX = speedCoef * ((Math.abs(paddlePosX)/GameConfig.halfBiteWidth) * GameConfig.biteBallSpeedCoef);
			this.velocityY = speedCoef - this.velocityX;

			if (paddlePosX < 0.0f)
				this.velocityX *= -1.0f;

			this.paddle.triggerBite();
		}
	}

	public void setPosition(float x, float y, float z)
	{
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.model.setTranslation(this.posX, this.posY, this.posZ);
	}

	private void setState(int state)
	{
		this.state = state;
	}

	public void getPosition(float[] position)
	{
		position[0] = this.posX;
		position[1] = this.posY;
		position[2] = this.posZ;
	}

	public void addToScene()
	{
		this.parentGroup.addChild(this.model);
	}

	public void removeFromScene()
	{
		this.parentGroup.removeChild(this.model);
	}
	
	public void setTexture(int textureIndex)
	{
		if (textureIndex == 0 || textureIndex == 2 || textureIndex == 1)
			Engine.applyTexture(this.model, Ball.textures[textureIndex]);
	}

	/**
	 * textures is static, so this clears them for every Ball; the next constructor reloads them.
	 */
	public void dispose()
	{
		if (Ball.textures != null)
		{
			for (int i = 0; i < Ball.textures.length; i++)
				Ball.textures[i] = null;

			Ball.textures = null;
		}

		this.parentGroup = null;
		this.model = null;
		this.arena = null;
		this.input = null;
	}
}
