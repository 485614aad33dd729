/*
 * Holds the game's tuning values as static fields with built-in defaults; loadConfig overrides
 * them from the /game.cfg resource, read as key=value lines. Keys are matched case-insensitively
 * and unknown keys are skipped. After reading, or after any failure, loadConfig derives the half
 * sizes from the full sizes. It must therefore run before code reads those half sizes, which are 0
 * until then.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Has only static members; the private constructor blocks instances, so values are read and
 * written as GameConfig.field.
 */
public class GameConfig
{
	//Camera configs

	public static int cameraBeginTime = 600, bgImageCount = 0;
	/**
	 * Camera values, each overridden by its lower-case key, such as camerar or camerafovy.
	 */
	public static float cameraR = 80.0f, cameraAngleX = 0.0f, cameraAngleY = 0.0f, cameraAngleMaxX = 160.0f, cameraAngleMinX = 20.0f, 
	cameraAngleMaxY = 160.0f, cameraAngleMinY = 20.0f, cameraFovY = 50.0f, 
	cameraNear = 1.0f, cameraFar = 500.0f;

	//Platform configs

	public static String bgImagePrefix = "", brickFilePrefix = "", brickGlassFile = "", brickStonesFilePrefix = "", brickTextureFilePrefix = "";
	/**
	 * Ball divides positions by brickWidth and brickDepth to find a tile column and row, so both
	 * must be non-zero. Example: 20 units in with width 6 is column 3.
	 */
	public static float brickWidth = 6.0f, brickDepth = 3.0f, brickHeight = 3.0f, brickFallSpeed = 0.1f; 
	public static int brickDefaultScore = 100, brickNormalScore = -1, brickGlassScore = -1, brickStoneScore = -1;
	public static int brickVibraDuration = 0, brickMaxCount = 1;

	public static String ballFile = "";
	/**
	 * ballSpeed is the total of the ball's two velocity magnitudes at launch; loadConfig halves
	 * width and depth into the collision half sizes.
	 */
	public static float ballSpeed = 2.0f, ballWidth = 0.97999996f, ballDepth = 0.97999996f, ballHeight = 0.97999996f;

	public static String fieldFile = "";
	/**
	 * Together with the field offsets, fieldWidth and fieldDepth set where the ball meets the side
	 * and far walls.
	 */
	public static float fieldX = 0.0f, fieldY = 0.0f, fieldZ = 0.0f, fieldWidth = 50.0f, fieldDepth = 50.0f;

	public static String biteFile = "";
	public static String gunFile = "";
	/**
	 * biteBallSpeedCoef scales how much of the ball's speed turns sideways on a paddle hit. At
	 * 0.5, a hit at the paddle's end sends half the speed along X.
	 */
	public static float biteWidth = 14.0f, biteDepth = 8.0f, biteHeight = 3.0f, biteSpeed = 1.5f, biteBallSpeedCoef = 0.5f;
	public static int biteVibraDuration = 0;

	public static String explosionFilePrefix = "";
	/**
	 * Although these are longs, they are parsed with Integer.parseInt, so config values must fit
	 * in an int.
	 */
	public static long explosionAnimDelay = 250, explosionPreloadCount = 12;

	public static float bonusAccelerateCoef = 1.5f, bonusSlowCoef = 0.5f, bonusFallSpeed = 1.0f;
	/**
	 * The lifetimes and the rocket brick limit are parsed with Integer.parseInt as well.
	 */
	public static long bonusAccelerateLifetime = 3000, bonusSlowLifetime = 3000, bonusKickerLifetime = 3000, bonusExploserLifetime = 3000, bonusRocketLifetime = 3000, bonusRocketBrickLimit = 30; 
	public static String bonusFilePrefix = "", bonusImagePrefix = "";
	public static int bonusPercentage = 7, bonusAccelerateP = 15, bonusSlowP = 15, bonusTrioP = 15, bonusKickerP = 15, bonusExploserP = 15, bonusRocketP = 10, bonusLiveP = 15, bonusScore = 500;

	//calculated

	public static float halfBrickDepth = 0.0f, halfBrickWidth = 0.0f, halfBrickHeight = 0.0f, halfBiteHeight = 0.0f, 
	halfBiteDepth = 0.0f, halfBiteWidth = 0.0f, halfBallWidth = 0.0f, halfBallDepth = 0.0f, halfFieldDepth = 0.0f;

	//Map configs
	public static String levelFile = "test.3dl";
	/**
	 * Map sizes, set by the keys mapwidth, mapdepth and mapheight.
	 */
	public static int mapWidth = 20, mapDepth = 20, mapHeight = 10;
	public static float bulletVelocity = 1.5f;
	public static int brickWinCount = 3;
	public static int spawnWinBonusDelay = 5000;

	private GameConfig()
	{
	}

	/**
	 * Reads the whole resource in one pass; calling it again re-applies the file over the current
	 * values and recomputes the half sizes.
	 */
	public static void loadConfig()
	{
		// Any exception, whether from opening, reading or parsing a number, ends reading at that
		// point; values already applied stay.
		try
		{
			// "game.cfg".getClass() is String.class, and the leading slash makes the lookup start
			// at the resource root.
			InputStream stream= "game.cfg".getClass().getResourceAsStream("/game.cfg");

			// Characters are decoded with the platform's default encoding.
			InputStreamReader reader = new InputStreamReader(stream);
			
			if (reader != null)
			{
				// Collects the characters of the current line.
				StringBuffer stringBuff = new StringBuffer();
				// isConfigLine marks that a line just ended; isEOF stops the loop once read
				// returns -1.
				boolean isConfigLine = false, isEOF = false;
				String config_name;
				String config_val;
				// readBuff holds the last character code read, or -1; separator is the index of
				// the first '='.
				int readBuff = 0, separator = 0;				

				//the first character is skipped
				readBuff = reader.read();

				while (!isEOF)
				{
					// read returns one character code, or -1 at the end of the stream.
					readBuff = reader.read();

					// A newline or the end of the stream ends the line; the newline itself is not
					// stored.
					if ((char)readBuff != '\n' && readBuff >= 0)
					{
						if (readBuff >= 0)
							stringBuff.append((char)readBuff);
					}
					else
					{
						isConfigLine = true;
						
						// The last line is still handled below before the loop ends, so the file
						// need not end with a newline.
						if (readBuff < 0)
							isEOF = true;
					}

					if (isConfigLine)
					{
						// Reset so that the next line is only handled once another newline or the
						// end of the stream arrives.
						isConfigLine = false;
						// config_name briefly holds the whole line; it is cut down to the key at
						// the '=' further down.
						config_name = stringBuff.toString();
						// Cleared now so the next line starts empty, whatever happens to this one.
						stringBuff.setLength(0);
						separator = config_name.indexOf('=');

						// Lines with no '=', or with '=' as the first character, are skipped; this
						// also drops blank lines.
						if (separator > 0)
						{
							config_val = config_name;
							// No spaces are trimmed: "ballspeed = 2" gives the key "ballspeed ",
							// which matches nothing and is ignored.
							config_name = config_name.substring(0, separator);

							// A key starting with ';' marks a comment line.
							if (config_name.length() <= 0 || config_name.charAt(0) == ';')
								continue;

							// The '\r' of a CR LF line end is dropped.
							config_val = config_val.substring(separator+1, config_val.length() - (config_val.endsWith("\r") ? 1 : 0));

							// equalsIgnoreCase makes "BallSpeed" and "ballspeed" the same key.
							// Some keys differ from their field names: bgimagefileprefix sets
							// bgImagePrefix and brickstonefileprefix sets brickStonesFilePrefix. A
							// value that fails to parse throws out of the loop, so later lines are
							// not applied.
							if (config_name.equalsIgnoreCase("bgimagefileprefix"))
								GameConfig.bgImagePrefix = config_val;
							else if (config_name.equalsIgnoreCase("bgimagefilecount"))
								GameConfig.bgImageCount = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("brickfileprefix"))
								GameConfig.brickFilePrefix = config_val;
							else if (config_name.equalsIgnoreCase("brickstonefileprefix"))
								GameConfig.brickStonesFilePrefix = config_val;
							else if (config_name.equalsIgnoreCase("bricktexturefileprefix"))
								GameConfig.brickTextureFilePrefix = config_val;
							else if (config_name.equalsIgnoreCase("brickwidth"))
								GameConfig.brickWidth = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("brickdepth"))
								GameConfig.brickDepth = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("brickheight"))
								GameConfig.brickHeight = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("brickfallspeed"))
								GameConfig.brickFallSpeed = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("brickDefaultScore"))
								GameConfig.brickDefaultScore = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("brickNormalScore"))
								GameConfig.brickNormalScore = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("brickGlassScore"))
								GameConfig.brickGlassScore = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("brickStoneScore"))
								GameConfig.brickStoneScore = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("brickVibraDuration"))
								GameConfig.brickVibraDuration = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("brickMaxCount"))
								GameConfig.brickMaxCount = Integer.parseInt(config_val);

							else if (config_name.equalsIgnoreCase("ballfile"))
								GameConfig.ballFile = config_val;
							else if (config_name.equalsIgnoreCase("ballspeed"))
								GameConfig.ballSpeed = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("ballwidth"))
								GameConfig.ballWidth = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("balldepth"))
								GameConfig.ballDepth = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("ballheight"))
								GameConfig.ballHeight = Float.parseFloat(config_val);

							else if (config_name.equalsIgnoreCase("fieldfile"))
								GameConfig.fieldFile = config_val;
							else if (config_name.equalsIgnoreCase("fieldx"))
								GameConfig.fieldX = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("fieldy"))
								GameConfig.fieldY = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("fieldz"))
								GameConfig.fieldZ = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("fieldwidth"))
								GameConfig.fieldWidth = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("fielddepth"))
								GameConfig.fieldDepth = Float.parseFloat(config_val);

							else if (config_name.equalsIgnoreCase("bitefile"))
								GameConfig.biteFile = config_val;
							else if (config_name.equalsIgnoreCase("gunFile"))
								GameConfig.gunFile = config_val;
							else if (config_name.equalsIgnoreCase("bitewidth"))
								GameConfig.biteWidth = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("bitedepth"))
								GameConfig.biteDepth = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("biteheight"))
								GameConfig.biteHeight = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("bitespeed"))
								GameConfig.biteSpeed = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("biteballspeedcoef"))
								GameConfig.biteBallSpeedCoef = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("biteVibraDuration"))
								GameConfig.biteVibraDuration = Integer.parseInt(config_val);

							else if (config_name.equalsIgnoreCase("explosionfileprefix"))
								GameConfig.explosionFilePrefix = config_val;
							else if (config_name.equalsIgnoreCase("explosionanimdelay"))
								GameConfig.explosionAnimDelay = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("explosionPreloadCount"))
								GameConfig.explosionPreloadCount = Integer.parseInt(config_val);

							else if (config_name.equalsIgnoreCase("bonusacceleratecoef"))
								GameConfig.bonusAccelerateCoef = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("bonusacceleratelifetime"))
								GameConfig.bonusAccelerateLifetime = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusslowcoef"))
								GameConfig.bonusSlowCoef = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("bonusslowlifetime"))
								GameConfig.bonusSlowLifetime = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonuskickerlifetime"))
								GameConfig.bonusKickerLifetime = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusexploserlifetime"))
								GameConfig.bonusExploserLifetime = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusrocketlifetime"))
								GameConfig.bonusRocketLifetime = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusrocketbricklimit"))
								GameConfig.bonusRocketBrickLimit = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusfallspeed"))
								GameConfig.bonusFallSpeed = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("bonusfileprefix"))
								GameConfig.bonusFilePrefix = config_val;
							else if (config_name.equalsIgnoreCase("bonusImagePrefix"))
								GameConfig.bonusImagePrefix = config_val;
							else if (config_name.equalsIgnoreCase("bonusPercentage"))
								GameConfig.bonusPercentage = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusAccelerateP"))
								GameConfig.bonusAccelerateP = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusSlowP"))
								GameConfig.bonusSlowP = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusTrioP"))
								GameConfig.bonusTrioP = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusKickerP"))
								GameConfig.bonusKickerP = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusExploserP"))
								GameConfig.bonusExploserP = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusRocketP"))
								GameConfig.bonusRocketP = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusLiveP"))
								GameConfig.bonusLiveP = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bonusScore"))
								GameConfig.bonusScore = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("camerabegintime"))
								GameConfig.cameraBeginTime = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("camerar"))
								GameConfig.cameraR = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("cameraanglex"))
								GameConfig.cameraAngleX = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("cameraangley"))
								GameConfig.cameraAngleY = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("cameraanglemaxx"))
								GameConfig.cameraAngleMaxX = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("cameraangleminx"))
								GameConfig.cameraAngleMinX = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("cameraanglemaxy"))
								GameConfig.cameraAngleMaxY = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("cameraangleminy"))
								GameConfig.cameraAngleMinY = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("camerafovy"))
								GameConfig.cameraFovY = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("cameranear"))
								GameConfig.cameraNear = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("camerafar"))
								GameConfig.cameraFar = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("brickglassfile"))
								GameConfig.brickGlassFile = config_val;
							else if (config_name.equalsIgnoreCase("mapwidth"))
								GameConfig.mapWidth = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("mapdepth"))
								GameConfig.mapDepth = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("mapheight"))
								GameConfig.mapHeight = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("bulletVelocity"))
								GameConfig.bulletVelocity = Float.parseFloat(config_val);
							else if (config_name.equalsIgnoreCase("brickWinCount"))
								GameConfig.brickWinCount = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("spawnWinBonusDelay"))
								GameConfig.spawnWinBonusDelay = Integer.parseInt(config_val);
							else if (config_name.equalsIgnoreCase("levelfile"))
								GameConfig.levelFile = config_val;
						}
					}
				}
				
				reader.close();
			}
		}
		catch(Exception ex)
		{
			// Reports the failure; the defaults and any values read before it remain in place.
			ErrorAlert.show("Config::loadConfig() : " + ex);
		}
		// Runs after the try block, so the half sizes are set even when the file failed to load.
		// Example with defaults: brickWidth 6 gives halfBrickWidth 3.
		GameConfig.halfBrickWidth = GameConfig.brickWidth/2.0f;
		GameConfig.halfBrickHeight = GameConfig.brickHeight/2.0f;
		GameConfig.halfBrickDepth = GameConfig.brickDepth/2.0f;
		// With the default biteWidth of 14 this is 7, the paddle half width Ball uses for its hit
		// box and bounce angle.
		GameConfig.halfBiteWidth = GameConfig.biteWidth/2.0f;
		GameConfig.halfBiteHeight = GameConfig.biteHeight/2.0f;
		GameConfig.halfBiteDepth = GameConfig.biteDepth/2.0f;
		// The default ballWidth of 0.97999996 gives about 0.49, the ball's collision half width.
		GameConfig.halfBallWidth = GameConfig.ballWidth/2.0f;
		GameConfig.halfBallDepth = GameConfig.ballDepth/2.0f;
		// With the default fieldDepth of 50 this is 25.
		GameConfig.halfFieldDepth = GameConfig.fieldDepth/2.0f;
	}
}
