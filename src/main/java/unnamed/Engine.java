/*
 * Runs one stage of a 3D brick-breaking game on a 132x176 screen, from loading through play to
 * teardown. setupStage is called once for each step number 0 to 30 in ascending order, since later
 * steps use objects built by earlier ones; step 30 enters mode 0. update then advances the game by
 * mode: 0 sweeps the camera in, 1 updates bricks, bonuses, explosions, the Bite object, balls and
 * bullets and checks for win or loss, and 2 lets keys turn the camera. render blits a cached
 * background image, draws the 3D world over it and adds the HUD. Bricks live both in the tiles
 * list and in a column/row grid of chains, and the visibility methods pause bricks hidden by their
 * neighbours and resume them when those neighbours go. dispose releases everything, after which
 * the instance is not usable.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public class Engine {

	private Graphics3D graphics3D;
	/**
	 * 0 is the intro camera sweep, 1 is play and 2 is manual camera control; only setMode changes
	 * it.
	 */
	private int mode;
	private Group backgroundGroup;
	private World world;
	private Field field;
	private Bite bite;
	private WorldCamera camera;
	/**
	 * Balls in play; newUnit caps this at 6 and balls move back and forth between this list and
	 * unitPool.
	 */
	public Vector activeUnits;
	/**
	 * projectiles and effects both hold BrickTable bonuses: falling ones, and ones whose active
	 * flag is set; tiles holds every brick, including those attached to another brick's cell.
	 */
	private Vector unitPool, projectiles, effects, tiles, particles, bullets;
	private Group rootGroup, groupUI;
	private Group tileGroup, projectileGroup, particleGroup, bulletGroup;
	private static Random rand = new Random(System.currentTimeMillis());
	private GameManager game;
	private GameCanvas input;
	/**
	 * skinColor is the ball texture index (0, 1 or 2 are used here); tileCount counts the normal
	 * bricks read from the level file and does not drop as bricks are destroyed.
	 */
	private int skinColor, tileCount;
	/**
	 * Takes the absolute value of a random int and reduces it modulo |upper|, e.g. upper 5 and a
	 * draw of -13 give 13 % 5 = 3; an upper of 0 throws ArithmeticException.
	 */
	public static int nextRandom(int upper) {return Math.abs(rand.nextInt())%Math.abs(upper);}

	public Engine(GameCanvas in, GameManager game) {
		input = in;
		this.game = game;
	}

	/**
	 * Indexed [column][row]; each cell keeps the first brick placed there, and later bricks for
	 * the same cell are attached to it and reached through getPrev and getNext.
	 */
	private Brick[][] grid;

	/**
	 * The flag is static, so the next drawBackground call of any Engine re-renders the cached
	 * background.
	 */
	public static void requestBackgroundRedraw() {
		backdrawing = true;
	}

	// loading data
	public void setupStage(int stageId, int stage) {
		// Each step does one bounded piece of loading, which lets the caller spread the work over
		// several frames.
		switch (stage) {
			case 0:
				tileCount = 0;
				graphics3D = Graphics3D.getInstance();
				// Matches the 132x176 size used for the clip and the background buffer.
				graphics3D.setViewport(0, 0, 132, 176);
				break;
			case 1: {
				skinColor = 1;
				// Bonus counters start at zero so no bonus icon or rocket shooting carries over
				// into a new stage.
				exploserCount = slowCount = kickerCount = accelerateCount = rocketCount = 0;
				try {
					heartImage = Image.createImage("/heart.png");
					hudImage = Image.createImage("/bar.png");
				} catch (Exception e) {ErrorAlert.show(("Engine::load() : heart'n'bar : " + e));}
				break;
			}
			case 2:
				Brick.initialize();
				// A mesh that fails to load reuses the previous index's mesh; a failure at index 0
				// gets no fallback.
				for (int i = 0; i < 12; ++ i)
					if (!Brick.loadMesh(i) && i > 0)
						Brick.brickMeshes[i] = Brick.brickMeshes[i - 1];
				break;
			case 3:
				for (int i = 0; i < 10; ++ i)
					if (!Brick.loadTexture(i) && i > 0)
						Brick.textures[i] = Brick.textures[i - 1];
				break;
			case 4:
				// The world has three top-level groups: rootGroup for gameplay objects, groupUI,
				// and backgroundGroup, which drawBackground toggles against the other two.
				world = new World();
				rootGroup = new Group();
				world.addChild(rootGroup);
				groupUI = new Group();
				world.addChild(groupUI);
				tileGroup = new Group();
				rootGroup.addChild(tileGroup);
				projectileGroup = new Group();
				rootGroup.addChild(projectileGroup);
				particleGroup = new Group();
				rootGroup.addChild(particleGroup);
				bulletGroup = new Group();
				rootGroup.addChild(bulletGroup);
				backgroundGroup = new Group();
				world.addChild(backgroundGroup);
				// The background group is only switched on while the background is drawn into the buffer.
				backgroundGroup.setRenderingEnable(false);
				break;
			case 5:
				field = new Field(world, backgroundGroup);
				break;
			case 6:
				camera = new WorldCamera(world);
				break;
			case 7:
				bite = new Bite(this, input, rootGroup);
				break;
			case 8:
				grid = new Brick[GameConfig.mapWidth][GameConfig.mapDepth];
				tiles = new Vector();
				projectiles = new Vector();
				effects = new Vector();
				particles = new Vector();
				bullets = new Vector();
				activeUnits = new Vector();
				unitPool = new Vector();
				break;
			case 9:
				// Six pooled balls, the same number as the active cap in newUnit; the call below
				// takes the first ball for play.
				for(int i = 0; i < 6; i ++) {
					Ball ball = new Ball(this, input, rootGroup, bite);
					unitPool.addElement(ball);
				}
				newUnit();
				break;
			case 10:
				for (int i = 0; i < 8; i ++) BrickTable.preload(i);
				break;
			case 11:
				Explosion.preload();
				break;
			case 12:
				// loading the level file
        String path = "/levels/" + CodeTable.codes[stageId] + ".3dl";
        try {
          InputStream is = this.getClass().getResourceAsStream(path);
          byte[] header = new byte[8];
          is.read(header);
          // The 8-byte header must start with two bytes of 1, or the whole level is rejected
          // through the catch below.
          if (header[0] != 1 || header[1] != 1) throw new IOException("Victor, what error did you ment here?");
          // Relies on available() reaching zero at the end of the resource; a short final read
          // leaves the rest of record as zeros.
          while (is.available() != 0) {
            // Each brick record is 12 bytes: type flag, packed mesh and texture, column, row, one
            // unused byte, then red, green and blue, with the rest unused.
            byte[] record = new byte[(32 + 32 + 32) / 8];
            is.read(record);
            // A zero type byte marks a glass brick, which is not counted with the normal
            // bricks.
            boolean glass = record[0] == 0;
            byte packed = record[1];
            // The second byte packs the mesh index in the high nibble and the texture index in the
            // low nibble, so 0x3A gives mesh 3 and texture 10; both are limited to 0..15.
            int meshIndex = (packed & 240) >> 4;
            int textureIndex = packed & 15;
            // Record bytes are signed and flipped against fixed bounds, e.g. a column byte of 3
            // gives column 14 - 3 = 11 and a row byte of 5 gives row 15.
            int column = 14 - record[2];
            int row = 20 - record[3];
            // Masking with 255 reads each channel as 0..255, and each non-zero channel is then
            // lowered by one, so 0x80 becomes 0x7F while 0 stays 0.
            int red = record[5] & 255;
            int green = record[6] & 255;
            int blue = record[7] & 255;
            if (red > 0) -- red;
            if (green > 0) -- green;
            if (blue > 0) -- blue;
            // Packs an opaque ARGB color, e.g. channels 0x7F, 0x10, 0x00 give 0xFF7F1000.
            int color = (0xff << 24) + (red << 16) + (green << 8) + (blue << 0);
            // Once the normal brick count reaches GameConfig.brickMaxCount, further glass records are
            // skipped, while normal ones are still placed.
            if (tileCount >= GameConfig.brickMaxCount && glass) continue;
            // else creating our new brick
            Brick t = new Brick(this, game, (glass) ? (Brick.GLASS_BRICK) : (Brick.NORMAL_BRICK), meshIndex, textureIndex, color);
            placeTile(t, column, row);
            if (!glass) ++ tileCount;
          }
          is.close();
        } catch (Exception e) {ErrorAlert.show(("Engine::loadLevel(" + path + ") : " + e));}
        System.out.println("done!");
        break;
			case 13:
				// Bricks start moving in batches of 24 per step, spreading the work across loading
				// frames; step 27 takes whatever remains and then updates which of them are shown.
				for (int i = 0; i < 24 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 14:
				for (int i = 24; i < 48 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 15:
				for (int i = 48; i < 72 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 16:
				for (int i = 72; i < 96 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 17:
				for (int i = 96; i < 120 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 18:
				for (int i = 120; i < 144 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 19:
				for (int i = 144; i < 168 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 20:
				for (int i = 168; i < 192 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 21:
				for (int i = 192; i < 216 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 22:
				for (int i = 216; i < 240 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 23:
				for (int i = 240; i < 264 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 24:
				for (int i = 264; i < 288 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 25:
				for (int i = 288; i < 312 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 26:
				for (int i = 312; i < 336 && i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				break;
			case 27:
				for (int i = 336; i < tiles.size(); i ++)
					((Brick)tiles.elementAt(i)).startMoving();
				updateAllVisibility();
				break;
			case 28:
				// Holds the pre-rendered background that render blits each frame.
				buffer = Image.createImage(132, 176);
				break;
			case 29:
				// Music is set up only when enabled; a track is picked at random from
				// CodeTable.musicPaths and two effects are loaded.
				if(game.musicFlag) {
					game.musicPlayer.stopAll();
					game.currentTrack = nextRandom(CodeTable.musicPaths.length);
					game.musicPlayer.load(game.currentTrack);
					game.effectPlayer.load(0);
					game.effectPlayer.load(1);
					game.musicPlayer.play(game.currentTrack, -1);
				}
				break;
			case 30:
				setMode(0);
				break;
			default:
				break;
		}
	}

	// removes all children of a group recursively
	private void clearGroup(Group where) {
		while(where.getChildCount() > 0) {
			Node subgroup = where.getChild(0);
			if (subgroup instanceof Group)
				clearGroup((Group)subgroup);
			where.removeChild(subgroup);
		}
	}

	/**
	 * The camera is unbound and the world emptied before the helpers release their own resources;
	 * game is nulled last because the players are stopped through it.
	 */
	public void dispose() {
		graphics3D.setCamera(null, null);
		graphics3D = null;
		world.setBackground(null);
		clearGroup(world);
		world = null;
		field.release();
		field = null;
		bite.release();
		bite = null;
		camera.release();
		camera = null;
		backgroundGroup = null;

    // Every list is drained from the front, each element released with its own call before
    // removal.
    while (activeUnits.size() > 0) {
			((Ball)activeUnits.elementAt(0)).dispose();
			activeUnits.removeElementAt(0);
		}
		activeUnits = null;

    while (unitPool.size() > 0) {
			((Ball)unitPool.elementAt(0)).dispose();
			unitPool.removeElementAt(0);
		}
		unitPool = null;

    while (projectiles.size() > 0) {
			((BrickTable)projectiles.elementAt(0)).releaseAll();
			projectiles.removeElementAt(0);
		}
		projectiles = null;

    while (effects.size() > 0) {
			((BrickTable)effects.elementAt(0)).releaseAll();
			effects.removeElementAt(0);
		}
		effects = null;

    while (tiles.size() > 0) {
			((Brick)tiles.elementAt(0)).dispose();
			tiles.removeElementAt(0);
		}
		tiles = null;

    while (particles.size() > 0) {
			((Explosion)particles.elementAt(0)).release();
			particles.removeElementAt(0);
		}
		particles = null;

    while (bullets.size() > 0) {
			((Bullet)bullets.elementAt(0)).dispose();
			bullets.removeElementAt(0);
		}
		bullets = null;
		tileGroup = projectileGroup = particleGroup = bulletGroup = rootGroup = groupUI = null;
		for(int i = 0; i < GameConfig.mapWidth; i ++) {
			// Only the first GameConfig.mapDepth rows of each column are cleared before the column
			// itself is dropped.
			for(int j = 0; j < GameConfig.mapDepth; j ++)
				grid[i][j] = null;
			grid[i] = null;
		}
		grid = null;
		buffer = null;
		hudImage = null;
		heartImage = null;
		game.musicPlayer.stopAll();
		game.effectPlayer.stopAll();
		game = null;
	}

	// setting mode code
	private void setMode(int newMode) {
		mode = newMode;
		if(mode == 1) {
			tileGroup.setRenderingEnable(true);
			updateAllVisibility();
		}
		if(mode == 2 || mode == 0) {
			tileGroup.setRenderingEnable(false);
		}
	}

	/**
	 * startTime is taken on the first mode-0 update rather than in setMode, so the sweep time
	 * counts from the first frame of the sweep.
	 */
	private boolean sweepStarted = false;
	private long startTime = 0;

	private long playTime = 0;

	public void update(long diffTime) {
		// Accumulates in every mode, including the sweep and manual camera.
		playTime += diffTime;
		switch (mode) {
      /** Camera movement animation */
      case 0:
				if(!sweepStarted) {
					sweepStarted = true;
					startTime = System.currentTimeMillis();
				}

				// With an angle of 30 and a begin time of 2000, 1000 ms elapsed gives a rotation
				// of 15.
				long movingTime = System.currentTimeMillis() - startTime;
				// The angles grow linearly with elapsed time and reach GameConfig.cameraAngleX and GameConfig.cameraAngleY
				// when movingTime equals GameConfig.cameraBeginTime, which then switches to play mode.
				float anglex = (movingTime*GameConfig.cameraAngleX/GameConfig.cameraBeginTime);//камера сейчас
				float angley = (movingTime*GameConfig.cameraAngleY/GameConfig.cameraBeginTime);//под углом
				camera.rotate(anglex, angley);
				if(movingTime >= GameConfig.cameraBeginTime)
					setMode(1);
				break;
      /** Game world animation */
      case 1:
				// main game cycle
				if (input.wasPressed(524288))
					onPause();
				// A type-6 projectile is spawned only when none is alive and few enough tiles
				// remain, and only after GameConfig.spawnWinBonusDelay ms of such time has built up.
				if (winBonuses <= 0 && tiles.size() <= GameConfig.brickWinCount) {
					// The delay builds up only while the condition above holds and is cut to int
					// milliseconds.
					winBonusDelay = (int) (winBonusDelay + diffTime);
					if(winBonusDelay >= GameConfig.spawnWinBonusDelay) {
						winBonusDelay = 0;
						spawnProjectile(6, GameConfig.fieldX, GameConfig.fieldY);
					}
				}
				// Finished bricks are removed in place, and i steps back so the next brick is not
				// skipped.
				for(int i = 0; i < tiles.size(); i ++) {
					Brick brick = (Brick)tiles.elementAt(i);
					brick.update(diffTime);
					if(brick.done) {
						// Neighbours are resumed before the brick is detached, while its column,
						// row and chain can still be read.
						notifyNeighbors(brick);
						brick.detach();
						tiles.removeElementAt(i);
						-- i;
					}
				}
				for(int i = 0; i < effects.size(); i ++) {
					BrickTable bonusEffect = (BrickTable)effects.elementAt(i);
					bonusEffect.update(diffTime);
					if(!bonusEffect.active) {
						effects.removeElementAt(i);
						-- i;
					}
				}

				// A collected bonus leaves projectiles; a type 6 bonus also lowers winBonuses and
				// restarts the delay, so the next win bonus waits the full time again.
				for(int i = 0; i < projectiles.size(); i ++) {
					BrickTable bonusBullet = (BrickTable)projectiles.elementAt(i);
					bonusBullet.update(diffTime);
					if (bonusBullet.collected) {
						projectiles.removeElementAt(i);
						-- i;
						if(bonusBullet.getType() == 6) {
							winBonuses--;
							winBonusDelay = 0;
						}
					}
					// Any bonus whose active flag is set is appended to effects, which updates it
					// from then on.
					if(bonusBullet.active) effects.addElement(bonusBullet);
				}
				for(int i = 0; i < particles.size(); i ++) {
					Explosion explosion = (Explosion)particles.elementAt(i);
					explosion.update(diffTime);
					if(explosion.finished) {
						particles.removeElementAt(i);
						--i;
					}
				}
				bite.update(diffTime);
				for(int i = 0; i < activeUnits.size(); i ++) {
					Ball entity = (Ball)activeUnits.elementAt(i);
					entity.update(diffTime);
					// releaseUnit removes the ball from activeUnits, so i steps back as in the other
					// loops.
					if (entity.lost) {
						releaseUnit(entity);
						-- i;
					}
				}
				for (int i = 0; i < bullets.size(); i++) {
					Bullet bullet = (Bullet)bullets.elementAt(i);
					bullet.update(diffTime);
					if (bullet.hit) {
						bullets.removeElementAt(i);
						bullet.detach();
						-- i;
					}
				}
				//Обработка поражений и побед
				if (tiles.size() == 0)
					onTilesCleared();
				// Unit spawn stage
				if (activeUnits.size() == 0) {
					if (game.lives > 0) {
						for (int i = 0; i < effects.size(); i++) {
							BrickTable bonusEffect = (BrickTable) effects.elementAt(i);
							bonusEffect.deactivate();
							if (!bonusEffect.active) {
								effects.removeElementAt(i);
								i--;
							}
						}
						for (int i = 0; i < projectiles.size(); i++) {
							BrickTable bonusBullet = (BrickTable) projectiles.elementAt(i);
							bonusBullet.discard();
							if (bonusBullet.collected) {
								projectiles.removeElementAt(i);
								i--;
								if (bonusBullet.getType() == 6) {
									winBonuses--;
									winBonusDelay = 0;
								}
							}
						}
						game.lives--;
						newUnit();
					}
					else
						onGameOver();
				}
				// Shooting needs a rocket bonus and either of these two keys.
				if(rocketCount > 0 && (input.wasPressed(4) || input.wasPressed(8)))
					bite.shoot();
				break;
      /** All manual moving the camera for test */
      case 2:
				// Each key held turns the camera by a fixed 2.0 per update, independent of frame
				// time.
				if (input.isHeld(32))
					camera.rotate(0.0F, 2.0F);
				if (input.isHeld(64))
					camera.rotate(0.0F, -2.0F);
				if (input.isHeld(8))
					camera.rotate(2.0F, 0.0F);
				if (input.isHeld(16))
					camera.rotate(-2.0F, -0.0F);
				break;
			default:
				break;
		}
	}

	public Image buffer;
	/**
	 * All modes draw the same way; mode 0 also overlays the stage label, shown as stageId + 1.
	 */
	public void render(Graphics g) {
		switch (mode) {
			default:
				g.setClip(0, 0, 132, 176);
				drawBackground(g);

				graphics3D.bindTarget(g);
				graphics3D.render(world);
				graphics3D.releaseTarget();

				g.setColor(0xff0000);
				drawHud(g);

				if(mode == 0) {
					g.setColor(0xff0000);
					g.setFont(CodeTable.bodyFont);
					// Four red copies offset by one pixel around (66, 88) form an outline under
					// the white copy drawn last; the anchor is horizontal centre and top.
					g.drawString(StringTable.strings[6] + " " + (game.stageId + 1), 65, 88, 0x1 | 0x10);
					g.drawString(StringTable.strings[6] + " " + (game.stageId + 1), 67, 88, 0x1 | 0x10);
					g.drawString(StringTable.strings[6] + " " + (game.stageId + 1), 66, 87, 0x1 | 0x10);
					g.drawString(StringTable.strings[6] + " " + (game.stageId + 1), 66, 89, 0x1 | 0x10);

					g.setColor(0xffffff);
					g.drawString(StringTable.strings[6] + " " + (game.stageId + 1), 66, 88, 0x1 | 0x10);
				}
				break;
		}
	}

	public void addNode(Node node) {
		// A null node is ignored.
		if(node != null)
			tileGroup.addChild(node);

	}

	public void removeNode(Node node) {
		if(node != null)
			tileGroup.removeChild(node);

	}

	// we getting a link to current brick
	public Brick getTile(int x, int y) {
		// Outside the map it returns null, so neighbour lookups past the edge see an empty cell.
		if(x >= 0 && y >= 0 && x < GameConfig.mapWidth && y < GameConfig.mapDepth)
			return grid[x][y];
		return null; //no tile found
	}

	/**
	 * Every brick joins tiles, but only the first one in a cell takes the grid slot and gets a
	 * position at the cell centre, e.g. x 2 with brick width 10 gives offsetX + 25; later bricks
	 * are attached to that one.
	 */
	private void placeTile(Brick what, int x, int y) {
		tiles.addElement(what);
		Brick test = getTile(x, y);
		if (test == null){
			grid[x][y] = what;
			what.setCell(x, y);
			what.setPosition(Field.offsetX + x * GameConfig.brickWidth + GameConfig.halfBrickWidth, Field.offsetY + y * GameConfig.brickDepth + GameConfig.halfBrickDepth, GameConfig.fieldZ + GameConfig.halfBrickHeight);
		}
		else
			test.attach(what);
	}
	/**
	 * Keeps the first ball and adds up to two more at its position, each with half of |vx| + |vy|
	 * on both axes and moving toward negative Y, one to negative X and one to positive X; e.g. vx
	 * 3 and vy -4 give 7, so (-3.5, -3.5) and (3.5, -3.5). newUnit may return null, and then that
	 * ball is skipped.
	 */
	public void splitFirstUnit() {
		float[] pos = new float[3];
		Ball currentUnit, splitted;
		float vel1, vel2, initvel;
		if(activeUnits.size() > 0) {
			currentUnit = (Ball) activeUnits.elementAt(0);
			currentUnit.getPosition(pos); vel1 = currentUnit.velocityX; vel2 = currentUnit.velocityY;
			initvel = Math.abs(vel1) + Math.abs(vel2);

			splitted = newUnit();
			if(splitted != null) {
				splitted.setPosition(pos[0], pos[1], pos[2]);
				splitted.state = Ball.STATE_MOVING;
				splitted.velocityX = -1 * initvel / 2;
				splitted.velocityY = -1 * initvel / 2;
			}
			splitted = newUnit();
			if(splitted != null) {
				splitted.setPosition(pos[0], pos[1], pos[2]);
				splitted.state = Ball.STATE_MOVING;
				splitted.velocityX = initvel / 2;
				splitted.velocityY = -1 * initvel / 2;
			}
		}
	}

	// OBJECT POOLING

	public Ball newUnit() {
		// Returns null when the pool is empty or 6 balls are already active; otherwise the ball
		// starts hidden and still, above the Bite object at its Y plus halfBiteHeight plus two
		// ball heights, with the current skin.
		Ball ball = null;
		if(unitPool.size() > 0 && activeUnits.size() < 6) {
			ball = (Ball)unitPool.elementAt(0);
			unitPool.removeElementAt(0);
			activeUnits.addElement(ball);
			ball.addToScene();
			ball.lost = false;
			ball.state = Ball.STATE_HIDDEN;
			ball.setPosition(bite.getX(), bite.getY() + GameConfig.halfBiteHeight + GameConfig.ballHeight * 2, bite.getZ());
			ball.setTexture(skinColor);
			ball.velocityX = 0;
			ball.velocityY = 0;
		}
		return ball;
	}

	public void releaseUnit(Ball what) {
		// Reverses newUnit, so the ball can be reused later.
		activeUnits.removeElement(what);
		unitPool.addElement(what);
		what.removeFromScene();
	}

	public void spawnProjectile(int type, float x, float y) {
		// Bonuses always sit at fieldZ; type 6 also counts toward winBonuses, which keeps a second
		// one from spawning while it is alive.
		BrickTable bonus = new BrickTable(this, game, projectileGroup, type, bite);
		bonus.setPosition(x, y, GameConfig.fieldZ);
		projectiles.addElement(bonus);
		if(type == 6)
			winBonuses ++;

	}

	public void spawnParticle(float x, float y, float z) {
		Explosion explosion = new Explosion(particleGroup);
		explosion.setPosition(x, y, z);
		particles.addElement(explosion);
	}

	public void setTile(Brick brk, int x, int y) {
		grid[x][y] = brk;
	}


	/**
	 * Starts true so the first frame builds the background buffer.
	 */
	private static boolean backdrawing = true;
	private Image hudImage, heartImage;

	/**
	 * Renders only backgroundGroup into the buffer, with colour clear and the field texture
	 * switched on for that pass, then restores the previous rendering flags of the other groups;
	 * later frames only blit the buffer until the flag is set again.
	 */
	public void drawBackground(Graphics g) {
		if (backdrawing) {
			field.background.setColorClearEnable(true);
			field.background.setImage(field.texture);
			backgroundGroup.setRenderingEnable(true);
			boolean render = rootGroup.isRenderingEnabled();
			boolean uiRender = groupUI.isRenderingEnabled();
			rootGroup.setRenderingEnable(false);
			groupUI.setRenderingEnable(false);

			Graphics imageGraph = buffer.getGraphics();
			graphics3D.bindTarget(imageGraph);
			graphics3D.render(world);
			graphics3D.releaseTarget();

			field.background.setColorClearEnable(false);
			field.background.setImage(null);
			backgroundGroup.setRenderingEnable(false);
			rootGroup.setRenderingEnable(render);
			groupUI.setRenderingEnable(uiRender);

			backdrawing = false;
		}
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawHud(Graphics g) {
		g.drawImage(hudImage, 6, 6, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x000000);
		g.setFont(CodeTable.bodyFont);
		int i=0, j=0, pr=0;
		// j and i are half the bar's width and height, pr half the font height, so the score is
		// centred in the left bar.
		j = hudImage.getWidth()>>1;
		i = hudImage.getHeight()>>1;
		pr = CodeTable.bodyFont.getHeight()>>1;
		// Four black copies offset diagonally by one pixel outline the red score drawn last.
		g.drawString("" + game.currentScore, 6+j-1, 6+i-pr+1-1, 0x0001|0x0010);
		g.drawString("" + game.currentScore, 6+j-1, 6+i-pr+1+1, 0x0001|0x0010);
		g.drawString("" + game.currentScore, 6+j+1, 6+i-pr+1-1, 0x0001|0x0010);
		g.drawString("" + game.currentScore, 6+j+1, 6+i-pr+1+1, 0x0001|0x0010);
		g.setColor(0xff0000);
		g.drawString("" + game.currentScore, 6 + j, 6 + i - pr + 1, 0x0001 | 0x0010);

		g.drawImage(hudImage, 126, 6, Graphics.TOP | Graphics.RIGHT);
		for (int k = 0; k < game.lives; k ++)
			g.drawImage(heartImage, 126 - hudImage.getWidth() + 6 + heartImage.getWidth()*k + k, 9, Graphics.TOP | Graphics.LEFT);

		// active bonus icons, blinking when about to expire
		j = 0;
		if(accelerateCount > 0 && (BrickTable.bonusTimers[0] > 1500L || BrickTable.bonusTimers[0]/250L%2L == 1L)) {
			g.drawImage(GameManager.bonusImages[0], 2 + 2, 172, Graphics.BOTTOM | Graphics.LEFT);
			j = j + GameManager.bonusImages[0].getWidth() + 4;
		}
		if(slowCount > 0 && (BrickTable.bonusTimers[1] > 1500L || BrickTable.bonusTimers[1]/250L%2L == 1L)) {
			g.drawImage(GameManager.bonusImages[1], 2 + 2 + j, 172, Graphics.BOTTOM | Graphics.LEFT);
			j = j + GameManager.bonusImages[1].getWidth() + 4;
		}
		if(kickerCount > 0 && (BrickTable.bonusTimers[3] > 1500L || BrickTable.bonusTimers[3]/250L%2L == 1L)) {
			g.drawImage(GameManager.bonusImages[3], 2 + 2 + j, 172, Graphics.BOTTOM | Graphics.LEFT);
			j = j + GameManager.bonusImages[3].getWidth() + 4;
		}
		if(exploserCount > 0 && (BrickTable.bonusTimers[4] > 1500L || BrickTable.bonusTimers[4]/250L%2L == 1L)) {
			g.drawImage(GameManager.bonusImages[4], 2 + 2 + j, 172, Graphics.BOTTOM | Graphics.LEFT);
			j = j + GameManager.bonusImages[4].getWidth() + 4;
		}
		if(rocketCount > 0 && (BrickTable.bonusTimers[5] > 1500L || BrickTable.bonusTimers[5]/250L%2L == 1L)) {
			g.drawImage(GameManager.bonusImages[5], 2 + 2 + j, 172, Graphics.BOTTOM | Graphics.LEFT);
			j = j + GameManager.bonusImages[5].getWidth() + 4;
		}
	}

	// SECONDARY GAME LOGIC - not g.loop, callbacks

	public void spawnBullet(int type, float x, float y, float z) {
		// The z argument sets the bullet's speed; its position uses fieldZ for height.
		Bullet bullet = new Bullet(this, bulletGroup);
		bullet.setPosition(x, y, GameConfig.fieldZ);
		bullet.setSpeed(z);
		bullets.addElement(bullet);
	}

	public int getTileCount() {
		return tileCount;
	}

	public void onTilesCleared() {
		// The current frame is captured into the buffer before the game manager is told the level
		// is complete.
		redraw();
		game.completeLevel();
	}

	private void onPause() {
		redraw();
		game.pauseGame();
	}

	public boolean over = false;

	public void startCameraMode() {
		// The orientation is saved first so restoreCamera can return to it after manual control.
		camera.saveOrientation();
		setMode(2);
	}

	public void restoreCamera() {
		camera.restoreOrientation();
	}

	public void resumePlay() {
		setMode(1);
	}

	public void onGameOver() {
		redraw();
		game.submitScore();
	}
	// Applies a texture to every mesh in a hierarchy of 3D objects
	public static void applyTexture (Object3D obj, Texture2D tex) {
		if(obj instanceof Group) {
			Group group = (Group) obj;
			int childCount = group.getChildCount();
			for(int i = 0; i < childCount; i ++)
				applyTexture(group.getChild(i), tex);

		} else if(obj instanceof Mesh) {
			Mesh mesh = (Mesh)obj;
			Appearance app = new Appearance();
			app.setTexture(0, tex);
			mesh.setAppearance(0, app);
		}
	}

	/**
	 * winBonusDelay counts milliseconds toward the next win bonus; winBonuses counts type 6
	 * bonuses still falling.
	 */
	private int winBonusDelay;
	private int winBonuses;
	/**
	 * Counters for active bonuses, read by the HUD, the rocket shooting check and restoreSkin.
	 */
	public long kickerCount, slowCount, accelerateCount, rocketCount, exploserCount;
	/**
	 * Only active balls are retextured here; pooled balls pick up skinColor when newUnit takes
	 * them.
	 */
	private void setSkinColor(int color) {
		if(skinColor != color) {
			for(int i = 0; i < activeUnits.size(); i ++) {
				((Ball)activeUnits.elementAt(i)).setTexture(color);
			}
			skinColor = color;
		}
	}

	public void setBonusSkin(int type) {
		// Type 3 selects skin 2 and type 4 skin 0; other types leave the skin as it is.
		switch (type) {
			case 3:
				setSkinColor(2);
				break;
			case 4:
				setSkinColor(0);
				break;
		}
	}

	public void restoreSkin() {

		// When one skin bonus ends, the skin falls back to the other one if its counter is still
		// positive, else to 1; e.g. skin 0 with kickerCount 1 becomes skin 2.
		if(skinColor == 0) {
			if(kickerCount <= 0)
				setSkinColor(1);
			else {
				setSkinColor(2);
			}
		} else if (skinColor == 2) {
			if(exploserCount <= 0)
				setSkinColor(1);
			else {
				setSkinColor(0);
			}
		}
	}

	public int projectileCount() {
		return projectiles.size();
	}

	public void updateVisibility(Brick brick) {
		// A brick with no previous brick in its chain is never hidden and always resumed.
		if (brick == null) return;
		boolean hidden = false;
		if (brick.getPrev() != null) {
			int x = brick.getColumn(), y = brick.getRow();
			int z = stackHeight(brick);
			// The side neighbour tested is the one toward the camera: x + 1 when the brick is left
			// of the camera's projected X, x - 1 when it is right of it.
			float cameraX = camera.getProjectedX();
			Brick front = getTileAbove(x, y - 1, z);

			// A brick is hidden only when the brick in front of it at the same height lacks
			// face 1 and the side brick facing the camera lacks face 0, or when it sits exactly on
			// the camera's projected X.
			if (front != null && !front.hasFace(1)) {
				float brickX = brick.getX();
				if (brickX < cameraX) {
					Brick side = getTileAbove(x + 1, y, z);
					if(side != null && !side.hasFace(0)){
						brick.pause();
						hidden = true;
					}
				} else if (brickX > cameraX) {
					Brick side = getTileAbove(x - 1, y, z);
					if (side != null && !side.hasFace(0)){
						brick.pause();
						hidden = true;
					}
				} else if (brickX == cameraX) {
					brick.pause();
					hidden = true;
				}
			}
		}
		if (!hidden) {
			brick.resume();
		}
	}

  public int stackHeight(Brick where) {
		// Counts the bricks reached by following getNext from this one; 0 when there are none.
		Brick p = where.getNext(); int l = 0;
		while (p != null) {
      p = p.getNext();
      ++ l;
		}
		return l;
	}

	public Brick getTileAbove(int x, int y, int height) {
		// Starts at the grid cell and follows getPrev height times; returns null when the cell is
		// empty or the chain is shorter.
		Brick sp = getTile(x, y);
		while (height > 0 && sp != null) {
      sp = sp.getPrev();
      -- height;
		}
		return sp;
	}

	public void activateNeighbors(Brick what) {
		// Recomputes visibility for the next brick in the chain, the brick at row y + 1 and the
		// side brick away from the camera, each at the same height.
		int x = what.getColumn(), y = what.getRow();
		int z = stackHeight(what);
		float brickX = what.getX(), cameraX = camera.getProjectedX();
		Brick b = what.getNext();
		if (b != null) updateVisibility(b);
    if ((b = getTileAbove(x, y + 1, z)) != null)	updateVisibility(b);
		if(brickX < cameraX) {
			if ((b = getTileAbove(x - 1, y, z)) != null)	updateVisibility(b);
		} else if (brickX > cameraX) {
			if ((b = getTileAbove(x + 1, y, z)) != null)	updateVisibility(b);
		}
	}

	/**
	 * Resumes the same neighbours that activateNeighbors checks, without testing whether they are
	 * still covered.
	 */
	public void notifyNeighbors(Brick what) {
		Brick below, behind;
		int y,
		   x, z;
		float brickX, cameraX;
		x = what.getColumn();
		y = what.getRow();
		brickX = what.getX();
		z = stackHeight(what);

		cameraX = camera.getProjectedX();
		below = what.getNext();
		if (below != null) {
			below.resume();
		}
		behind = getTileAbove(x, y + 1, z);
		if (behind != null) {
			behind.resume();
		}
		if (brickX < cameraX) {
			Brick left = getTileAbove(x - 1, y, z);
			if (left != null) {
				left.resume();
			}
		} else if (brickX > cameraX) {
			Brick right = getTileAbove(x + 1, y, z);
			if (right != null) {
				right.resume();
			}
		}
	}

	/**
	 * Like notifyNeighbors but one level higher (z + 1), and without the next brick in the chain.
	 */
	public void notifyDiagonal(Brick what) {
		int x = what.getColumn(), y = what.getRow();
		int z = stackHeight(what);
		float
				brickX = what.getX();
		float cameraX = camera.getProjectedX();
		Brick w = getTileAbove(x, y + 1, z + 1);
		if (w != null)
			w.resume();
		if (brickX < cameraX) {
			w = getTileAbove(x - 1, y, z + 1);
			if (w != null)
				w.resume();
		} else if (brickX > cameraX) {
			w = getTileAbove(x + 1, y, z + 1);
			if (w != null)
				w.resume();
		}
	}

	private void updateAllVisibility() {
		for (int i = 0; i < tiles.size(); i++)
			updateVisibility((Brick)tiles.elementAt(i));
	}

	// renders the current frame into the buffer and marks the background for redrawing
	public void redraw() {
		Graphics g = buffer.getGraphics();
		render(g);
		backdrawing = true;
	}
}
