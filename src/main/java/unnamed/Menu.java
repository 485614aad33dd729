/*
 * Runs the game's menu screens on a fixed 132 by 176 pixel display. setScreen builds a numbered
 * screen's items, soft keys and per-item actions, and layoutItems measures them. update turns key
 * input into selection, scrolling and soft-key presses, and paint draws the backdrop, the framed
 * panel, the items, the scroll bar and the soft-key bars. A soft-key press only records its action
 * through deferAction and changes phase, so a paint in between shows a waiting message; the next
 * update then calls runAction, which switches screens or calls into GameManager. init must run
 * before update or paint, because it loads the backdrop images and computes the panel geometry
 * that every layout step reads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu
{
   /**
    * Phase values. PHASE_RUNNING_ACTION lasts until the next update, which runs the pending action
    * and returns to PHASE_ACTIVE.
    */
   private static final int PHASE_ACTIVE = 0;
   private static final int PHASE_RUNNING_ACTION = 1;
   /**
    * Screen ids index selectedIndices and itemScrollOffsets, so every id passed to setScreen must
    * stay below this; ids 0 to 33 are used.
    */
   private static final int MAX_SCREENS = 34;
   private static final int MAX_SOFT_KEYS = 2;
   /**
    * These delays are compared with sums of the delta values passed to update, so they are in the
    * same units as delta.
    */
   private static final int BACKGROUND_SWAY_DELAY = 200;
   private static final int SWAY_RANGE = 6;
   private static final int BACKGROUND_TRANSLATION_DELAY = 50;
   /**
    * Interval between repeated selection moves while up or down stays held on a multiple-choice
    * screen.
    */
   private static final int INPUT_REPEAT_RATE = 250;
   private static final int SOFTKEY_COLOR = 0xFFFF00;
   /**
    * Menu types choose how update reads keys and how paint draws the panel; resetMenu sets
    * menuType to -1 until a screen case picks one.
    */
   private static final int MENU_TYPE_MULTIPLE_CHOICE = 0;
   private static final int MENU_TYPE_SCROLL_TEXT = 1;
   private static final int MENU_TYPE_ARROWS = 3;
   private static final int MENU_TYPE_LOADING = 4;
   /**
    * Bit masks passed to inputState.wasPressed and isHeld.
    */
   private static final int SOFT_LEFT = 1;
   private static final int SOFT_RIGHT = 2;
   private static final int OK_PRESSED = 4;
   private static final int UP_PRESSED = 8;
   private static final int DOWN_PRESSED = 16;
   private static final int LEFT_PRESSED = 32;
   private static final int RIGHT_PRESSED = 64;
   private static final int BACK_PRESSED = 4194304;
   /**
    * While true, paint returns at once; building screen 32 clears it.
    */
   private boolean suspended = false;
   /**
    * Set for the length of paint so that update skips its whole step meanwhile.
    */
   private boolean drawing = false;
   /**
    * Player and leaderboard strings are never assigned in this class; screens 31 and 33 and action
    * 24 only read them.
    */
   public static String playerName;
   public static String playerKey;
   public static String playerSummary;
   public static String firstPlayerName;
   public static String secondPlayerName;
   public static String thirdPlayerName;
   public static String firstPlayerScore;
   public static String secondPlayerScore;
   public static String thirdPlayerScore;

   /**
    * Sprites of the current screen, in top-to-bottom order; their heights add up to contentHeight.
    */
   private Vector items = new Vector();
   /**
    * Parallel to items on multiple-choice screens: action 0 looks up the selected index in both
    * arrays.
    */
   private int[] itemActions;
   private int[] itemArgs;
   private GameManager gameState;
   private InputState inputState;
   /**
    * Time gathered toward the next repeated move or scroll step; a fresh press sets it to
    * INPUT_REPEAT_RATE so the first step happens at once.
    */
   private int repeatTimer;
   private int phase;
   private int[] selectionHistory;
   /**
    * Selected item per screen id, kept across visits so a screen reopens on its last choice.
    */
   private int[] selectedIndices;
   /**
    * Pixels scrolled from the top of the content, per screen id; 0 shows the first item at the top
    * of the panel.
    */
   private int[] itemScrollOffsets;
   /**
    * Slot 0 is the left soft key and slot 1 the right; an empty label means the key is not drawn
    * and pressing it does nothing.
    */
   private int[] softKeyActions;
   private int[] softKeyArgs;
   private String[] softKeyTexts;
   /**
    * Action and argument stored by deferAction for the next update to run.
    */
   private int pendingAction;
   private int pendingArg;
   private int screenId;
   private static int scrollBorderColor = 0xAA0000;
   private static int scrollFillColor = 0xAA0000;
   /**
    * One of the MENU_TYPE values, or -1 when the screen case sets none.
    */
   private int menuType;
   /**
    * Which soft key the OK key fires; resetMenu sets 0 and screens 4 and 9 set 1.
    */
   private int okSoftKey;
   /**
    * Panel rectangle in screen pixels, computed once in init from the backdrop and border image
    * sizes.
    */
   private int panelX;
   private int panelY;
   private int panelWidth;
   private int panelHeight;
   /**
    * Space between the content column and the scroll bar.
    */
   private int itemGap;
   /**
    * Width of the column items are laid out and wrapped in; narrowed by the scroll bar and gap
    * while the content overflows.
    */
   private int contentWidth;
   private int contentHeight;
   private int contentX;
   /**
    * Width of the framed area drawFrame draws, which includes room for the scroll bar when one is
    * shown.
    */
   private int frameWidth;
   private int textAnchor;
   /**
    * Widest item plus two left-border widths; also the width of the selection bar.
    */
   private int maxItemWidth;
   /**
    * Scroll bar rectangle and thumb, refreshed by layoutItems and updateScrollBar and drawn by
    * paint only when content overflows.
    */
   public int scrollBarX;
   public int scrollBarY;
   public int scrollBarWidth;
   public int scrollBarHeight;
   public int scrollThumbOffset;
   public int scrollThumbHeight;
   /**
    * When true, the ice texture, side and top images and snow are neither animated nor drawn;
    * resetMenu clears it and the in-game screens set it.
    */
   private boolean hideBackdrop;
   private Image menuUpImage;
   private Image menuBackdropImage;
   private Image menuLeftImage;
   private Image menuRightImage;
   private Image iceTextureImage;
   /**
    * Backdrop motion state: the texture drifts right or left by swayAmount and down by
    * textureSpeedY, while swayAmount swings back and forth.
    */
   private int textureTimer;
   private int textureOffsetX;
   private int textureOffsetY;
   private int swayAmount;
   private int textureSpeedY;
   private int swayTimer;
   private int swayDirection;
   private Image[] snowImages;
   /**
    * Live snowflakes, each an int[5]; laid out in the comment above updateSnow.
    */
   private Vector snowflakes;
   /**
    * Border pieces used by drawFrame: 8, 2, 4 and 6 are the corners, 7 and 3 the left and right
    * edges, and 1 and 5 the top and bottom edges.
    */
   private Image[] frameImages;
   private Image subBarLeftImage;
   private Image subBarMidImage;
   private Image subBarRightImage;
   private Image rightBarLeftImage;
   private Image rightBarMidImage;
   private Image rightBarRightImage;
   private Image arrowLeftOnImage;
   private Image arrowLeftOffImage;
   private Image arrowRightOnImage;
   private Image arrowRightOffImage;
   private Image arrowUpOnImage;
   private Image arrowUpOffImage;
   private Image arrowDownOnImage;
   private Image arrowDownOffImage;

   /**
    * Leaves itemActions and itemArgs null until a screen sets them, zeroes the per-screen state
    * for all 34 ids, disables both soft keys with an empty label and action -1, and loads the
    * border, soft-key bar and arrow images. Unlike the backdrop images, release does not drop
    * these.
    */
   public Menu(GameManager gameState, InputState inputState)
   {
      phase = PHASE_ACTIVE;
      this.gameState = gameState;
      this.inputState = inputState;
      itemActions = null;
      itemArgs = null;
      selectionHistory = new int[MAX_SCREENS];
      selectedIndices = new int[MAX_SCREENS];
      itemScrollOffsets = new int[MAX_SCREENS];
      for (int i = 0; i < MAX_SCREENS; i++)
      {
         selectionHistory[i] = 0;
         selectedIndices[i] = 0;
         itemScrollOffsets[i] = 0;
      }
      softKeyTexts = new String[MAX_SOFT_KEYS];
      softKeyActions = new int[MAX_SOFT_KEYS];
      softKeyArgs = new int[MAX_SOFT_KEYS];
      softKeyTexts[0] = "";
      softKeyTexts[1] = "";
      softKeyActions[0] = -1;
      softKeyActions[1] = -1;
      softKeyArgs[0] = -1;
      softKeyArgs[1] = -1;
      try
      {
         frameImages = new Image[9];
         frameImages[0] = javax.microedition.lcdui.Image.createImage("/ui/frame/m.png");
         frameImages[1] = javax.microedition.lcdui.Image.createImage("/ui/frame/t.png");
         frameImages[2] = javax.microedition.lcdui.Image.createImage("/ui/frame/tr.png");
         frameImages[3] = javax.microedition.lcdui.Image.createImage("/ui/frame/r.png");
         frameImages[4] = javax.microedition.lcdui.Image.createImage("/ui/frame/br.png");
         frameImages[5] = javax.microedition.lcdui.Image.createImage("/ui/frame/b.png");
         frameImages[6] = javax.microedition.lcdui.Image.createImage("/ui/frame/bl.png");
         frameImages[7] = javax.microedition.lcdui.Image.createImage("/ui/frame/l.png");
         frameImages[8] = javax.microedition.lcdui.Image.createImage("/ui/frame/tl.png");
         subBarLeftImage = Image.createImage("/ui/sbLL.png");
         subBarMidImage = Image.createImage("/ui/sbLM.png");
         subBarRightImage = Image.createImage("/ui/sbLR.png");
         rightBarLeftImage = Image.createImage("/ui/sbRL.png");
         rightBarMidImage = Image.createImage("/ui/sbRM.png");
         rightBarRightImage = Image.createImage("/ui/sbRR.png");
         arrowLeftOnImage = Image.createImage("/ui/arrow_left_on.png");
         arrowLeftOffImage = Image.createImage("/ui/arrow_left_off.png");
         arrowRightOnImage = Image.createImage("/ui/arrow_right_on.png");
         arrowRightOffImage = Image.createImage("/ui/arrow_right_off.png");
         arrowUpOnImage = Image.createImage("/ui/arrow_up_on.png");
         arrowUpOffImage = Image.createImage("/ui/arrow_up_off.png");
         arrowDownOnImage = Image.createImage("/ui/arrow_down_on.png");
         arrowDownOffImage = Image.createImage("/ui/arrow_down_off.png");
      }
      catch (Exception e)
      {
         // On failure the alert is shown and every image after the failing one stays null.
         ErrorAlert.show("Error creating menu : " + e);
      }
   }

   /**
    * Loads the backdrop and ten snow images, computes the panel geometry and starts a random music
    * track when music is on. It must run before the first setScreen, because wrapping and layout
    * read panelWidth and panelHeight, and again after any release.
    */
   public void init()
   {
      try
      {
         menuUpImage = Image.createImage("/ui/menuUp.png");
         menuLeftImage = Image.createImage("/ui/menuLeft.png");
         menuRightImage = Image.createImage("/ui/menuRight.png");
         iceTextureImage = Image.createImage("/ui/iceTexture.png");

         snowImages = new Image[10];
         for (int s = 0; s < 10; s++)
         {
            snowImages[s] = Image.createImage("/ui/snow/snow" + s + ".png");
         }
      }
      catch (Exception e)
      {
         ErrorAlert.show("Error loading GUI : " + e);
      }
      snowflakes = new Vector();
      // The panel starts to the right of the left backdrop image plus twice the left border width,
      // and below the top image plus twice the top border height.
      panelX = menuLeftImage.getWidth() + 2 * frameImages[7].getWidth();
      panelY = menuUpImage.getHeight() + 2 * frameImages[1].getHeight();
      scrollBarWidth = 5;
      itemGap = 2;
      // Worked example: with 10-pixel side images and 4-pixel side borders, panelX = 10 + 8 = 18
      // and panelWidth = 132 - 18 - 10 - 8 = 96.
      panelWidth = 132 - panelX - menuRightImage.getWidth() - 2
            * frameImages[3].getWidth();
      // The height leaves room at the bottom for the soft-key bar and the bottom border, mirroring
      // the top.
      panelHeight = 176 - panelY - subBarMidImage.getHeight() - 2
            * frameImages[5].getHeight();
      // Starting scroll bar at the panel's right edge and full height; resetMenu recomputes
      // scrollBarX and layoutItems moves it beside the selection bar.
      scrollBarX = panelX + panelWidth - scrollBarWidth;
      scrollBarY = panelY;
      scrollBarHeight = panelHeight;
      textAnchor = Graphics.HCENTER | Graphics.TOP;
      swayTimer = 0;
      textureTimer = 0;
      // Sway starts at nextRandom(SWAY_RANGE) + 1 and moves by one step each
      // BACKGROUND_SWAY_DELAY; animateBackground reverses it at plus or minus SWAY_RANGE.
      swayAmount = Engine.nextRandom(SWAY_RANGE) + 1;
      swayDirection = -1;
      textureSpeedY = 3;
      // Releases whatever the player holds, then loads and plays a track chosen at random from
      // Resources.musicPaths.
      if (gameState.musicFlag)
      {
         gameState.musicPlayer.releaseAll();
         gameState.currentTrack = Engine.nextRandom(Resources.musicPaths.length);
         gameState.musicPlayer.load(gameState.currentTrack);
         gameState.musicPlayer.play(gameState.currentTrack, -1);
      }
   }

   /**
    * Drops the backdrop and snow images, the item list and the snowflake list, and stops music.
    * The border and bar images stay loaded, but snowflakes is null afterwards, so init must run
    * again before a screen with a visible backdrop is updated.
    */
   public void release()
   {
      iceTextureImage = null;
      menuUpImage = null;
      menuLeftImage = null;
      menuRightImage = null;
      menuBackdropImage = null;
      items.setSize(0);
      for (int s = 0; s < 10; s++)
      {
         snowImages[s] = null;
      }
      snowImages = null;
      snowflakes.setSize(0);
      snowflakes = null;
      gameState.musicPlayer.releaseAll();
   }

   /**
    * Rebuilds the menu for one screen id. resetMenu clears the items and soft keys first, then the
    * case adds items, per-item actions, soft keys and flags, and layoutItems measures the result.
    * Text is wrapped to the contentWidth that resetMenu set, which already leaves room for a
    * scroll bar, so wrapped lines fit whether or not the scroll bar appears.
    */
   private void setScreen(int screen)
   {
      screenId = screen;
      resetMenu();
      switch (screenId)
      {
         // Main menu. Every entry uses action 1, which opens the screen named in itemArgs.
         case 0 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            items.addElement(new TextLabel(StringTable.strings[0],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[1],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[2],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[3],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[37],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[4],
                  Resources.bodyFont, 0xFFFF00));
            // itemActions holds the action run for each entry when action 0 fires, and itemArgs
            // holds the argument for that action, both indexed by the selected entry.
            itemActions = new int[]{1, 1, 1, 1, 1, 1, 1};
            // Only the first entry's target depends on whether a saved game can be continued:
            // screen 22 offers continuing or choosing a level, while screen 20 lists the levels
            // directly.
            if (GameManager.canContinue)
            {
               itemArgs = new int[]{22, 2, 3, 4, 16, 6};
            }
            else
            {
               itemArgs = new int[]{20, 2, 3, 4, 16, 6};
            }
            // The left key runs action 0, the selected entry's action. No right key is set, so
            // BACK and the right soft key do nothing on this screen.
            setSoftKey(0, StringTable.strings[9], 0, -1);
            break;
         // Three-entry submenu leading to text screens 23, 24 and 25; the right key returns to the
         // main menu.
         case 2 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            items.addElement(new TextLabel(StringTable.strings[42],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[43],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[44],
                  Resources.bodyFont, 0xFFFF00));
            itemActions = new int[]{1, 1, 1};
            itemArgs = new int[]{23, 24, 25};
            setSoftKey(0, StringTable.strings[9], 0, -1);
            setSoftKey(1, StringTable.strings[10], 1, 0);
            break;
         // Settings. addHeaderItems adds the music line and then the language line, matching
         // itemActions: action 4 toggles music, and action 1 opens language screen 7.
         case 3 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            itemActions = new int[]{4, 1};
            itemArgs = new int[]{-1, 7};
            setSoftKey(0, StringTable.strings[9], 0, -1);
            setSoftKey(1, StringTable.strings[10], 1, 0);
            addHeaderItems();
            break;
         case 4 :
         {
            menuType = MENU_TYPE_SCROLL_TEXT;
            // One row per high score, with name and score side by side. The row for
            // gameState.selectedSlot is drawn white and the others yellow.
            Sprite[][] scoreRows = new Sprite[9][2];
            for (int i = 0; i < 9; i++)
            {
               int color;
               if (i == gameState.selectedSlot)
               {
                  color = 0xFFFFFF;
               }
               else
               {
                  color = 0xFFFF00;
               }
               TextLabel nameItem = new TextLabel(
                     gameState.highScoreNames[i], Resources.smallFont, color);
               scoreRows[i][0] = nameItem;
               TextLabel scoreItem = new TextLabel("" + gameState.highScores[i],
                     Resources.smallFont, color);
               scoreRows[i][1] = scoreItem;
            }
            // All nine rows go into one grid item, so the screen scrolls as a single block of
            // text.
            items.addElement(new GridLayout(scoreRows, 1, 1));
            // The left key opens confirmation screen 9, and the right key returns to the main
            // menu, which OK also does because okSoftKey is 1.
            setSoftKey(0, StringTable.strings[29], 1, 9);
            setSoftKey(1, StringTable.strings[10], 1, 0);
            okSoftKey = 1;
            break;
         }
         // Text screen whose left key quits through action 2 and whose right key returns to the
         // main menu.
         case 6 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[5], Resources.smallFont, contentWidth),
                  Resources.smallFont, 0xFFFF00));
            setSoftKey(0, StringTable.strings[11], 2, -1);
            setSoftKey(1, StringTable.strings[12], 1, 0);
            break;
         // Language list. Action 6 passes the item's argument to setLanguage and then reopens
         // settings screen 3.
         case 7 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            items.addElement(new TextLabel(StringTable.strings[20],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[21],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[22],
                  Resources.bodyFont, 0xFFFF00));
            itemActions = new int[]{6, 6, 6};
            itemArgs = new int[]{100, 0, 1};
            setSoftKey(0, StringTable.strings[9], 0, -1);
            setSoftKey(1, StringTable.strings[10], 1, 3);
            break;
         // Music question. The left key turns music on (action 7) and the right key turns it off
         // (action 8); neither changes the screen here.
         case 8 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[25], Resources.smallFont, contentWidth),
                  Resources.smallFont, 0xFFFF00));
            setSoftKey(0, StringTable.strings[11], 7, -1);
            setSoftKey(1, StringTable.strings[12], 8, -1);
            break;
         // Confirmation for clearing high scores. The left key runs action 9, which resets them
         // and shows screen 4; OK fires the right key and goes back to screen 4 unchanged.
         case 9 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[28], Resources.smallFont,
                  contentWidth), Resources.smallFont, 0xFFFF00));
            setSoftKey(0, StringTable.strings[11], 9, -1);
            setSoftKey(1, StringTable.strings[12], 1, 4);
            okSoftKey = 1;
            break;
         // Pause menu, shown without the backdrop. The entries resume (10), enter camera mode
         // (11), open screens 12 and 13, and quit to the menu (12).
         case 10 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            items.addElement(new TextLabel(StringTable.strings[30],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[31],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[1],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[2],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[32],
                  Resources.bodyFont, 0xFFFF00));
            itemActions = new int[]{10, 11, 1, 1, 12};
            itemArgs = new int[]{-1, -1, 12, 13, -1};
            setSoftKey(0, StringTable.strings[9], 0, -1);
            hideBackdrop = true;
            // Each visit to the pause menu starts on the first entry, unlike other screens, which
            // keep their last selection.
            selectedIndices[10] = 0;
            break;
         // Camera screen with arrows only. The left key cancels (action 15) and the right key
         // keeps (action 14); both return to the pause menu.
         case 11 :
            menuType = MENU_TYPE_ARROWS;
            hideBackdrop = true;
            setSoftKey(0, StringTable.strings[33], 15, -1);
            setSoftKey(1, StringTable.strings[34], 14, -1);
            break;
         // Pause-side copy of screen 2, leading to screens 26 to 28 and returning to the pause
         // menu.
         case 12 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            items.addElement(new TextLabel(StringTable.strings[42],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[43],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[44],
                  Resources.bodyFont, 0xFFFF00));
            itemActions = new int[]{1, 1, 1};
            itemArgs = new int[]{26, 27, 28};
            setSoftKey(0, StringTable.strings[9], 0, -1);
            setSoftKey(1, StringTable.strings[10], 1, 10);
            hideBackdrop = true;
            break;
         // Pause-side settings. The language entry opens screen 14, and the right key returns to
         // the pause menu.
         case 13 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            itemActions = new int[]{4, 1};
            itemArgs = new int[]{-1, 14};
            setSoftKey(0, StringTable.strings[9], 0, -1);
            setSoftKey(1, StringTable.strings[10], 1, 10);
            addHeaderItems();
            hideBackdrop = true;
            break;
         // Pause-side language list. Action 13 sets the language and reopens screen 13 rather than
         // screen 3.
         case 14 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            items.addElement(new TextLabel(StringTable.strings[20],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[21],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[22],
                  Resources.bodyFont, 0xFFFF00));
            itemActions = new int[]{13, 13, 13};
            itemArgs = new int[]{100, 0, 1};
            setSoftKey(0, StringTable.strings[9], 0, -1);
            setSoftKey(1, StringTable.strings[10], 1, 13);
            hideBackdrop = true;
            break;
         // Level complete, showing strings[35] followed by the current score. The left key
         // advances to the next level (action 16), and the right key reloads the current level
         // (action 17).
         case 15 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[35] + gameState.currentScore,
                  Resources.smallFont, contentWidth), Resources.smallFont, 0xFFFF00));
            setSoftKey(0, StringTable.strings[13], 16, -1);
            setSoftKey(1, StringTable.strings[36], 17, -1);
            hideBackdrop = true;
            break;
         // Text screen with only a right key, leading back to the main menu.
         case 16 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[38], Resources.smallFont,
                  contentWidth), Resources.smallFont, 0xFFFF00));
            setSoftKey(1, StringTable.strings[10], 1, 0);
            break;
         // Game over. When selectedSlot is 0 or more, a blank line and strings[7] are added after
         // the score.
         case 17 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            if (gameState.selectedSlot >= 0)
            {
               items.addElement(new MultiLineLabel(TextWrapper.wrap(
                     StringTable.strings[39] + gameState.currentScore + "\n\n"
                           + StringTable.strings[7], Resources.smallFont, contentWidth),
                     Resources.smallFont, 0xFFFF00));
            }
            else
            {
               items.addElement(new MultiLineLabel(TextWrapper.wrap(
                     StringTable.strings[39] + gameState.currentScore, Resources.smallFont,
                     contentWidth), Resources.smallFont, 0xFFFF00));
            }
            // The left key runs action 18, which shows screen 30 and then hands control to
            // gameState.showMenu.
            setSoftKey(0, StringTable.strings[13], 18, -1);
            hideBackdrop = true;
            break;
         // Loading screen with no items or soft keys; update returns early for it and paint draws
         // the progress bar.
         case 19 :
            hideBackdrop = true;
            menuType = MENU_TYPE_LOADING;
            break;
         // Level list. Each label is strings[6] followed by the 1-based level number, so index 0
         // reads strings[6] + " 1"; the left key runs action 20 with the selected index.
         case 20 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            for (int i = 0; i < gameState.levelCount && !gameState.isUnlocked(i); i++)
            {
               items.addElement(new TextLabel(StringTable.strings[6] + " "
                     + (i + 1), Resources.bodyFont, 0xFFFF00));
            }
            setSoftKey(0, StringTable.strings[9], 20, -1);
            setSoftKey(1, StringTable.strings[10], 1, 0);
            break;
         // Text screen returning to the level list.
         case 21 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[41], Resources.smallFont, contentWidth),
                  Resources.smallFont, 0xFFFF00));
            setSoftKey(1, StringTable.strings[10], 1, 20);
            break;
         // Continue choice: the first entry continues the saved game (action 21) and the second
         // opens the level list.
         case 22 :
            menuType = MENU_TYPE_MULTIPLE_CHOICE;
            items.addElement(new TextLabel(StringTable.strings[30],
                  Resources.bodyFont, 0xFFFF00));
            items.addElement(new TextLabel(StringTable.strings[16],
                  Resources.bodyFont, 0xFFFF00));
            itemActions = new int[]{21, 1};
            itemArgs = new int[]{-1, 20};
            setSoftKey(0, StringTable.strings[9], 0, -1);
            setSoftKey(1, StringTable.strings[10], 1, 0);
            break;
         // Text screens 23 and 24 return to submenu 2.
         case 23 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[45], Resources.smallFont, contentWidth),
                  Resources.smallFont, 0xFFFF00));
            setSoftKey(1, StringTable.strings[10], 1, 2);
            break;
         case 24 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[46], Resources.smallFont, contentWidth),
                  Resources.smallFont, 0xFFFF00));
            setSoftKey(1, StringTable.strings[10], 1, 2);
            break;
         case 25 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            // Each bonus gives two items: an icon-and-name row followed by its wrapped
            // description, so the item count is 16.
            for (int i = 0; i < 8; i++)
            {
               // Bonus i uses bonusImages[i], its name from strings[47 + i] and its description
               // from strings[55 + i], so the name and description ranges must stay eight apart.
               ImageSprite iconItem = new ImageSprite(GameManager.bonusImages[i]);
               TextLabel infoItem = new TextLabel(StringTable.strings[47 + i], Resources.bodyFont, 0xFFFF00);
               Sprite[][] infoItems = new Sprite[1][2];
               infoItems[0][0] = iconItem;
               infoItems[0][1] = infoItem;
               items.addElement(new GridLayout(infoItems, 1, 1));
               items.addElement(new MultiLineLabel(TextWrapper.wrap(
                     StringTable.strings[55 + i],
                     Resources.smallFont, contentWidth), Resources.smallFont, 0xFFFF00));
            }
            setSoftKey(1, StringTable.strings[10], 1, 2);
            break;
         // Screens 26 to 28 repeat 23 to 25 without the backdrop and return to the pause-side
         // submenu 12.
         case 26 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[45], Resources.smallFont, contentWidth),
                  Resources.smallFont, 0xFFFF00));
            setSoftKey(1, StringTable.strings[10], 1, 12);
            hideBackdrop = true;
            break;
         case 27 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[46], Resources.smallFont, contentWidth),
                  Resources.smallFont, 0xFFFF00));
            setSoftKey(1, StringTable.strings[10], 1, 12);
            hideBackdrop = true;
            break;
         case 28 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            for (int i = 0; i < 8; i++)
            {
               ImageSprite iconItem = new ImageSprite(GameManager.bonusImages[i]);
               TextLabel infoItem = new TextLabel(StringTable.strings[47 + i], Resources.bodyFont, 0xFFFF00);
               Sprite[][] infoItems = new Sprite[1][2];
               infoItems[0][0] = iconItem;
               infoItems[0][1] = infoItem;
               items.addElement(new GridLayout(infoItems, 1, 1));
               items.addElement(new MultiLineLabel(TextWrapper.wrap(
                     StringTable.strings[55 + i],
                     Resources.smallFont, contentWidth), Resources.smallFont, 0xFFFF00));
            }
            setSoftKey(1, StringTable.strings[10], 1, 12);
            hideBackdrop = true;
            break;
         // Shown by action 16 after the last stage. The left key runs action 22, which submits the
         // score and saves.
         case 29 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(
                  StringTable.strings[63], Resources.smallFont, contentWidth),
                  Resources.smallFont, 0xFFFF00));
            setSoftKey(0, StringTable.strings[13], 22, -1);
            hideBackdrop = true;
            break;
         // Holding screen showing strings[15], the same text paint shows while an action is
         // pending; actions 12 and 18 set it before handing control to gameState.
         case 30 :
            menuType = MENU_TYPE_SCROLL_TEXT;
            hideBackdrop = true;
            items.addElement(new TextLabel(StringTable.strings[15], Resources.bodyFont, 0xFFFF00));
            break;
         // Suspension notice. When GameManager.emptyString holds text, only the right key is
         // offered and the player name and key are added to the message. Otherwise strings[65] is
         // added and the left key offers action 24, which sends the name and key by SMS.
         case 31 :
         {
            hideBackdrop = true;
            menuType = MENU_TYPE_SCROLL_TEXT;
            String suspendInfo = StringTable.strings[64];
            if (GameManager.emptyString != "" && GameManager.emptyString != null)
            {
               setSoftKey(1, StringTable.strings[71], 12, -1);
               suspendInfo = suspendInfo + " " + StringTable.strings[66] + " "
                     + playerName + " " + StringTable.strings[67] + " "
                     + playerKey;
            }
            else
            {
               suspendInfo = suspendInfo + " " + StringTable.strings[65];
               setSoftKey(0, StringTable.strings[70], 24, -1);
               setSoftKey(1, StringTable.strings[71], 12, -1);
            }
            // A line with strings[73] and playerSummary always follows.
            suspendInfo += "\n";
            suspendInfo += StringTable.strings[73] + " ";
            suspendInfo += playerSummary;
            // The leaderboard block appears only when at least one of the three names is
            // non-blank, and each non-blank name is printed with its score on its own line.
            if ((firstPlayerName == null || firstPlayerName.trim().equals(""))
                  && (secondPlayerName == null || secondPlayerName.trim().equals(""))
                  && (thirdPlayerName == null || thirdPlayerName.trim().equals("")))
            {
               // show nothing
            }
            else
            {
               suspendInfo += "\n" + StringTable.strings[68] + " " + playerKey + "\n";
               if (firstPlayerName != null && !firstPlayerName.trim().equals(""))
               {
                  suspendInfo += "\n" + firstPlayerName + " : " + firstPlayerScore;
               }
               if (secondPlayerName != null && !secondPlayerName.trim().equals(""))
               {
                  suspendInfo += "\n" + secondPlayerName + " : " + secondPlayerScore;
               }
               if (thirdPlayerName != null && !thirdPlayerName.trim().equals(""))
               {
                  suspendInfo += "\n" + thirdPlayerName + " : " + thirdPlayerScore;
               }
            }
            // Unlike the other text screens, this one wraps with bodyFont at the full panelWidth.
            items.addElement(new MultiLineLabel(TextWrapper.wrap(suspendInfo,
                  Resources.bodyFont, panelWidth), Resources.bodyFont, 0xFFFF00));
            break;
         }
         // Shown after the SMS send succeeds; the right key quits to the menu through action 12.
         case 32 :
            hideBackdrop = true;
            menuType = MENU_TYPE_SCROLL_TEXT;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(StringTable.strings[72],
                  Resources.bodyFont, panelWidth), Resources.bodyFont, 0xFFFF00));
            setSoftKey(1, StringTable.strings[71], 12, -1);
            break;
         // Shown after the SMS send fails; it repeats the player name and key.
         case 33 :
         {
            hideBackdrop = true;
            menuType = MENU_TYPE_SCROLL_TEXT;
            String suspendMessage = StringTable.strings[69] + " "
                  + StringTable.strings[66] + " " + playerName + " "
                  + StringTable.strings[67] + " " + playerKey;
            items.addElement(new MultiLineLabel(TextWrapper.wrap(suspendMessage,
                  Resources.bodyFont, panelWidth), Resources.bodyFont, 0xFFFF00));
            setSoftKey(1, StringTable.strings[71], 12, -1);
            break;
         }
         // An unknown id leaves no items, menuType -1 and no soft keys, so paint draws an empty
         // frame and no key does anything.
         default :
            break;
      }
      // Layout must come after the case, because it measures the items just added and highlights
      // the stored selection.
      layoutItems();
      if (screenId == 32 && suspended)
      {
         suspended = false;
      }
   }

   /**
    * One menu step. It returns early while paint is running or on the loading screen, animates the
    * backdrop when one is shown, and then either reads keys (PHASE_ACTIVE) or runs the deferred
    * action (PHASE_RUNNING_ACTION).
    */
   public void update(long delta)
   {
      if (drawing)
      {
         return;
      }
      // No key is read on the loading screen, so only a call to a show method replaces it.
      if (menuType == MENU_TYPE_LOADING)
      {
         return;
      }
      if (!hideBackdrop)
      {
         animateBackground(delta);
         updateSnow();
      }
      switch (phase)
      {
         case PHASE_ACTIVE :
            // A fresh press primes repeatTimer so the move below happens on this same update;
            // holding the key then repeats every INPUT_REPEAT_RATE. On text screens the primed
            // value already exceeds BACKGROUND_TRANSLATION_DELAY, so the first scroll step is
            // immediate too.
            if (inputState.wasPressed(DOWN_PRESSED)
                  || inputState.wasPressed(UP_PRESSED))
            {
               repeatTimer = INPUT_REPEAT_RATE;
            }
            switch (menuType)
            {
               case MENU_TYPE_MULTIPLE_CHOICE :
                  // An empty list, such as a level list with no labels, skips navigation, which
                  // would otherwise index past the end.
                  if (items.size() > 0)
                  {
                     if (inputState.isHeld(UP_PRESSED)
                           || inputState.wasPressed(UP_PRESSED))
                     {
                        repeatTimer += delta;
                        if (repeatTimer >= INPUT_REPEAT_RATE)
                        {
                           repeatTimer = 0;
                           clearItemHighlight(selectedIndices[screenId]);
                           // When every item fits in the panel, moving up just wraps from the
                           // first item to the last without scrolling.
                           if (contentHeight <= panelHeight)
                           {
                              if (selectedIndices[screenId] > 0)
                              {
                                 selectedIndices[screenId]--;
                              }
                              else
                              {
                                 selectedIndices[screenId] = items.size() - 1;
                              }
                           }
                           else
                           {
                              if (selectedIndices[screenId] > 0)
                              {
                                 selectedIndices[screenId]--;
                                 // itemY becomes the top of the newly selected item. If the view
                                 // starts below one bodyFont height above that item, it scrolls up
                                 // to keep that margin, stopping at 0. Example: items 20 pixels
                                 // tall, font 15, selecting index 3 gives itemY 60, so an offset
                                 // of 50 becomes 45.
                                 int itemY = 0;
                                 for (int i = 0; i < selectedIndices[screenId]; i++)
                                 {
                                    itemY += ((Sprite) items.elementAt(i))
                                          .getHeight();
                                 }
                                 if (itemScrollOffsets[screenId] > itemY
                                       - Resources.bodyFont.getHeight())
                                 {
                                    itemScrollOffsets[screenId] = itemY
                                          - Resources.bodyFont.getHeight();
                                    if (itemScrollOffsets[screenId] < 0)
                                    {
                                       itemScrollOffsets[screenId] = 0;
                                    }
                                 }
                              }
                              else
                              {
                                 // Wrapping from the first item to the last jumps to the bottom.
                                 // The formula adds the positive font height and so always exceeds
                                 // contentHeight - panelHeight, which the clamp then applies.
                                 selectedIndices[screenId] = items.size() - 1;
                                 itemScrollOffsets[screenId] = contentHeight
                                       + Resources.bodyFont.getHeight()
                                       - panelHeight;
                                 if (itemScrollOffsets[screenId] > contentHeight
                                       - panelHeight)
                                 {
                                    itemScrollOffsets[screenId] = contentHeight
                                          - panelHeight;
                                 }
                              }
                           }
                           highlightItem(selectedIndices[screenId]);
                           updateScrollBar();
                        }
                     }
                     if (inputState.isHeld(DOWN_PRESSED)
                           || inputState.wasPressed(DOWN_PRESSED))
                     {
                        repeatTimer += delta;
                        if (repeatTimer >= INPUT_REPEAT_RATE)
                        {
                           repeatTimer = 0;
                           clearItemHighlight(selectedIndices[screenId]);
                           if (contentHeight <= panelHeight)
                           {
                              if (selectedIndices[screenId] < items.size() - 1)
                              {
                                 selectedIndices[screenId]++;
                              }
                              else
                              {
                                 selectedIndices[screenId] = 0;
                              }
                           }
                           else
                           {
                              if (selectedIndices[screenId] < items.size() - 1)
                              {
                                 selectedIndices[screenId]++;
                                 // Here itemY is the bottom of the newly selected item, and the
                                 // view scrolls so one font height shows below it. Example:
                                 // panelHeight 100, items 20 tall, font 15, selecting index 5
                                 // gives itemY 120; offset 0 fails 100 >= 135, so the offset
                                 // becomes 35, clamped to the bottom limit.
                                 int itemY = 0;
                                 for (int i = 0; i < selectedIndices[screenId] + 1; i++)
                                 {
                                    itemY += ((Sprite) items.elementAt(i))
                                          .getHeight();
                                 }
                                 if (itemScrollOffsets[screenId] + panelHeight < itemY
                                       + Resources.bodyFont.getHeight())
                                 {
                                    itemScrollOffsets[screenId] = itemY
                                          + Resources.bodyFont.getHeight()
                                          - panelHeight;
                                    if (itemScrollOffsets[screenId] > contentHeight
                                          - panelHeight)
                                    {
                                       itemScrollOffsets[screenId] = contentHeight
                                             - panelHeight;
                                    }
                                 }
                              }
                              else
                              {
                                 // Wrapping from the last item back to the first also returns the
                                 // view to the top.
                                 selectedIndices[screenId] = 0;
                                 itemScrollOffsets[screenId] = 0;
                              }
                           }
                           highlightItem(selectedIndices[screenId]);
                           updateScrollBar();
                        }
                     }
                  }
                  break;
               case MENU_TYPE_SCROLL_TEXT :
                  // Text scrolls only when it is taller than the panel, by 6 pixels each
                  // BACKGROUND_TRANSLATION_DELAY while up or down is held.
                  if (items.size() > 0 && contentHeight > panelHeight)
                  {
                     if (inputState.isHeld(UP_PRESSED)
                           || inputState.wasPressed(UP_PRESSED))
                     {
                        repeatTimer += delta;
                        if (repeatTimer >= BACKGROUND_TRANSLATION_DELAY)
                        {
                           repeatTimer = 0;
                           if (itemScrollOffsets[screenId] > 0)
                           {
                              itemScrollOffsets[screenId] -= 6;
                              if (itemScrollOffsets[screenId] < 0)
                              {
                                 itemScrollOffsets[screenId] = 0;
                              }
                           }
                           updateScrollBar();
                        }
                     }
                     if (inputState.isHeld(DOWN_PRESSED)
                           || inputState.wasPressed(DOWN_PRESSED))
                     {
                        repeatTimer += delta;
                        if (repeatTimer >= BACKGROUND_TRANSLATION_DELAY)
                        {
                           repeatTimer = 0;
                           // The lowest offset is contentHeight - 1 - panelHeight. Example:
                           // content 300 and panel 100 give a limit of 199, so a step from 195 to
                           // 201 is clamped back to 199.
                           if (itemScrollOffsets[screenId] < contentHeight - 1
                                 - panelHeight)
                           {
                              itemScrollOffsets[screenId] += 6;
                              if (itemScrollOffsets[screenId] > contentHeight
                                    - 1 - panelHeight)
                              {
                                 itemScrollOffsets[screenId] = contentHeight
                                       - 1 - panelHeight;
                              }
                           }
                           updateScrollBar();
                        }
                     }
                  }
                  break;
               default :
                  break;
            }
            // Soft keys are read after navigation. If several fire in one update, each deferAction
            // overwrites the last, so OK wins over right and right wins over left.
            if (inputState.wasPressed(SOFT_LEFT))
            {
               triggerSoftKey(0);
            }
            if (inputState.wasPressed(SOFT_RIGHT)
                  || inputState.wasPressed(BACK_PRESSED))
            {
               triggerSoftKey(1);
            }
            if (inputState.wasPressed(OK_PRESSED))
            {
               // OK fires the soft key chosen by okSoftKey: 0 is the left key, and 1 is the
               // right key on the screens that set it.
               triggerSoftKey(okSoftKey);
            }
            break;
         // The action runs one update after the key press. It may rebuild the screen through
         // setScreen before the phase returns to active.
         case PHASE_RUNNING_ACTION :
            runAction(pendingAction, pendingArg);
            phase = PHASE_ACTIVE;
            break;
         default :
            break;
      }
   }

   /**
    * Draws the whole frame: the backdrop if shown, then the content for the phase, the soft-key
    * bars, and snow on top. drawing stays true throughout so that update waits.
    */
   public void paint(Graphics g)
   {
      if (suspended)
      {
         return;
      }
      drawing = true;
      // Resets the clip to the full screen, because earlier drawing and drawFrame narrow it.
      g.setClip(0, 0, 132, 176);
      if (!hideBackdrop)
      {
         // Tiles the ice texture over the screen. Each loop starts one tile before the current
         // offset, and animateBackground keeps the offset within one tile of zero, so the left and
         // top edges are always covered.
         int textureHeight = iceTextureImage.getHeight();
         for (int y = textureOffsetY - textureHeight; y < 176; y += textureHeight)
         {
            int textureWidth = iceTextureImage.getWidth();
            for (int x = textureOffsetX - textureWidth; x < 132; x += textureWidth)
            {
               g.drawImage(iceTextureImage, x, y, Graphics.LEFT | Graphics.TOP);
            }
         }
         // The left, right and top backdrop images are drawn over the texture, with the top image
         // placed just after the left one.
         g.drawImage(menuLeftImage, 0, 0, Graphics.LEFT | Graphics.TOP);
         g
               .drawImage(menuRightImage, 132, 0, Graphics.RIGHT
                     | Graphics.TOP);
         g.drawImage(menuUpImage, menuLeftImage.getWidth(), 0, Graphics.LEFT
               | Graphics.TOP);
      }
      switch (phase)
      {
         case PHASE_ACTIVE :
            switch (menuType)
            {
               // Each arrow uses its lit image while that direction is held; they sit at the
               // screen edges around the centre point 66, 88.
               case MENU_TYPE_ARROWS :
                  if (inputState.isHeld(LEFT_PRESSED))
                  {
                     g.drawImage(arrowLeftOnImage, 1, 88, Graphics.LEFT
                           | Graphics.VCENTER);
                  }
                  else
                  {
                     g.drawImage(arrowLeftOffImage, 1, 88, Graphics.LEFT
                           | Graphics.VCENTER);
                  }
                  if (inputState.isHeld(RIGHT_PRESSED))
                  {
                     g.drawImage(arrowRightOnImage, 132 - 1, 88,
                           Graphics.RIGHT | Graphics.VCENTER);
                  }
                  else
                  {
                     g.drawImage(arrowRightOffImage, 132 - 1, 88,
                           Graphics.RIGHT | Graphics.VCENTER);
                  }
                  if (inputState.isHeld(UP_PRESSED))
                  {
                     g.drawImage(arrowUpOnImage, 66, 1, Graphics.HCENTER
                           | Graphics.TOP);
                  }
                  else
                  {
                     g.drawImage(arrowUpOffImage, 66, 1, Graphics.HCENTER
                           | Graphics.TOP);
                  }
                  if (inputState.isHeld(DOWN_PRESSED))
                  {
                     g.drawImage(arrowDownOnImage, 66, 176 - 1,
                           Graphics.HCENTER | Graphics.BOTTOM);
                  }
                  else
                  {
                     g.drawImage(arrowDownOffImage, 66, 176 - 1,
                           Graphics.HCENTER | Graphics.BOTTOM);
                  }
                  break;
               // Loading view: a dark fill, a full-width frame, strings[15] just above the middle,
               // and a 116-pixel bar whose inner progress fill is inset by one pixel.
               case MENU_TYPE_LOADING :
               {
                  g.setColor(0x000033);
                  g.fillRect(0, 0, 132, 176);
                  drawFrame(g);
                  g.setFont(Resources.bodyFont);
                  drawShadowedText(g, StringTable.strings[15], panelX
                        + (panelWidth >> 1), panelY + (panelHeight >> 1)
                        - Resources.bodyFont.getHeight(), Graphics.HCENTER
                        | Graphics.TOP, 0xFFFF00, 0xAA0000);
                  g.setColor(0xC1210C);
                  g.fillRect(8, panelY + (panelHeight >> 1), 116,
                        Resources.bodyFont.getHeight());
                  int barWidth = 116;
                  int progressWidth;
                  // Worked example: (116 << 10) / 31 = 3831; at loadStep 10, 3831 * 10 = 38310,
                  // and 38310 >> 10 = 37 pixels; at step 31 the fill reaches 115 pixels.
                  if (gameState.loadStep > 0)
                  {
                     // progress runs over 31 steps, scaled in 10-bit fixed point
                     progressWidth = (barWidth << 10) / 31
                           * gameState.loadStep >> 10;
                  }
                  else
                  {
                     progressWidth = 0;
                  }
                  g.setColor(0x4E0800);
                  g.fillRect(9, panelY + (panelHeight >> 1) + 1, progressWidth,
                        Resources.bodyFont.getHeight() - 2);
                  break;
               }
               default :
               {
                  // Item list view. Drawing is clipped to the panel rows, so partly scrolled items
                  // are cut at the panel edges.
                  drawFrame(g);
                  g.setClip(0, panelY, 132, panelHeight);
                  int itemY = 0;
                  int itemYOffset = 0;
                  // Content shorter than the panel is centred vertically. Example: panel 100 and
                  // content 60 start the items 20 pixels down.
                  if (contentHeight < panelHeight)
                  {
                     itemYOffset = (panelHeight - contentHeight) / 2;
                  }
                  for (int i = 0; i < items.size(); i++)
                  {
                     Sprite item = (Sprite) items.elementAt(i);
                     // Each item is drawn only when intersects reports overlap with the band from
                     // panelY of height panelHeight, given the item's scrolled y.
                     if (item.intersects(panelY + itemYOffset
                           + (itemY - itemScrollOffsets[screenId]), panelY,
                           panelHeight))
                     {
                        // The selected item on a multiple-choice screen gets a red bar behind it,
                        // maxItemWidth wide and centred on the content column, the same x that
                        // drawFrame uses.
                        if (menuType == MENU_TYPE_MULTIPLE_CHOICE
                              && selectedIndices[screenId] == i)
                        {
                           g.setColor(0xAA0000);
                           g
                                 .fillRect(
                                       panelX + (contentWidth >> 1)
                                             - (maxItemWidth >> 1),
                                       panelY + itemYOffset
                                             + (itemY - itemScrollOffsets[screenId]),
                                       maxItemWidth, item.getHeight());
                        }
                        // Items are anchored HCENTER | TOP at contentX, the middle of the content
                        // column.
                        item.draw(g, contentX,
                              panelY + itemYOffset
                                    + (itemY - itemScrollOffsets[screenId]),
                              textAnchor);
                     }
                     // itemY advances for every item, drawn or not, so later items keep their
                     // positions.
                     itemY += item.getHeight();
                  }
                  g.setClip(0, 0, 132, 176);
                  // The scroll bar is drawn as an outline with the thumb inset by 2 pixels, and
                  // only when the content overflows.
                  if (contentHeight > panelHeight)
                  {
                     g.setColor(scrollBorderColor);
                     g.drawRect(scrollBarX, scrollBarY, scrollBarWidth,
                           scrollBarHeight - 1);
                     g.setColor(scrollFillColor);
                     g.fillRect(scrollBarX + 2, scrollBarY + 2
                           + scrollThumbOffset, scrollBarWidth - 3,
                           scrollThumbHeight);
                  }
                  break;
               }
            }
            // Soft-key bars are drawn for every menu type except loading, and only for keys with a
            // label.
            if (menuType != MENU_TYPE_LOADING)
            {
               g.setFont(Resources.titleFont);
               g.setColor(SOFTKEY_COLOR);
               if (softKeyTexts[0] != "" && softKeyTexts[0] != null)
               {
                  int textWidth = Resources.titleFont
                        .stringWidth(softKeyTexts[0]);
                  int barWidth = subBarLeftImage.getWidth()
                        + subBarMidImage.getWidth()
                        + subBarRightImage.getWidth();
                  // The bar starts with one middle piece and gains another while the label is at
                  // least as wide as the bar plus 4. Example: with 10-pixel pieces the bar is 30
                  // wide, and a 40-pixel label needs 40 >= 34, so a second middle piece makes the
                  // bar 40 wide; 40 >= 44 is false, so growth stops.
                  int centerCount = 1;
                  while (textWidth >= barWidth + 4)
                  {
                     centerCount++;
                     barWidth += subBarMidImage.getWidth();
                  }
                  g.drawImage(subBarLeftImage, 0, 176, Graphics.LEFT
                        | Graphics.BOTTOM);
                  int barX = subBarLeftImage.getWidth();
                  for (int i = 0; i < centerCount; i++)
                  {
                     g.drawImage(subBarMidImage, barX, 176, Graphics.LEFT
                           | Graphics.BOTTOM);
                     barX += subBarMidImage.getWidth();
                  }
                  g.drawImage(subBarRightImage, barX, 176, Graphics.LEFT
                        | Graphics.BOTTOM);
                  // The label is centred on the bar, with its middle at the middle of the bar's
                  // height above the bottom edge.
                  g.drawString(softKeyTexts[0], (barWidth >> 1), 176
                        - (subBarMidImage.getHeight() >> 1)
                        - (Resources.titleFont.getHeight() >> 1), Graphics.HCENTER
                        | Graphics.TOP);
               }
               if (softKeyTexts[1] != "" && softKeyTexts[1] != null)
               {
                  int textWidth = Resources.titleFont
                        .stringWidth(softKeyTexts[1]);
                  int barWidth = rightBarLeftImage.getWidth()
                        + rightBarMidImage.getWidth()
                        + rightBarRightImage.getWidth();
                  int centerCount = 1;
                  while (textWidth >= barWidth + 4)
                  {
                     centerCount++;
                     barWidth += rightBarMidImage.getWidth();
                  }
                  // The right bar is built from the right edge leftward: the right cap first, then
                  // the middle pieces, then the left cap, all anchored at their right side.
                  g.drawImage(rightBarRightImage, 132, 176, Graphics.RIGHT
                        | Graphics.BOTTOM);
                  int barX = 132 - rightBarRightImage.getWidth();
                  for (int i = 0; i < centerCount; i++)
                  {
                     g.drawImage(rightBarMidImage, barX, 176, Graphics.RIGHT
                           | Graphics.BOTTOM);
                     barX -= rightBarMidImage.getWidth();
                  }
                  g.drawImage(rightBarLeftImage, barX, 176, Graphics.RIGHT
                        | Graphics.BOTTOM);
                  g.drawString(softKeyTexts[1], 132 - (barWidth >> 1), 176
                        - (rightBarMidImage.getHeight() >> 1)
                        - (Resources.titleFont.getHeight() >> 1), Graphics.HCENTER
                        | Graphics.TOP);
               }
            }
            break;
         // While an action is pending, only the frame and the waiting text strings[15] are drawn,
         // with no items and no soft keys.
         case PHASE_RUNNING_ACTION :
            drawFrame(g);
            g.setFont(Resources.bodyFont);
            drawShadowedText(g, StringTable.strings[15], panelX
                  + (panelWidth >> 1), panelY + (panelHeight >> 1)
                  - (Resources.bodyFont.getHeight() >> 1), Graphics.HCENTER
                  | Graphics.TOP, 0xFFFF00, 0xAA0000);
            break;
         default :
            break;
      }
      // Snow is drawn last so that it falls over the panel and the soft-key bars.
      if (!hideBackdrop)
      {
         drawSnow(g);
      }
      drawing = false;
   }

   /**
    * Public show methods map to screen ids: main menu 0, music question 8, loading 19, high scores
    * 4, pause 10, level complete 15 and game over 17.
    */
   public void showMainMenu()
   {
      setScreen(0);
   }

   /**
    * Defers the action so that a paint can show the waiting message before runAction, which may
    * load a level or change state, runs on the next update.
    */
   private void deferAction(int action, int arg)
   {
      pendingAction = action;
      pendingArg = arg;
      phase = PHASE_RUNNING_ACTION;
   }

   /**
    * Carries out one action code. Codes 1 and 0 drive navigation: 1 shows screen arg, and 0 looks
    * up the selected item's action and argument and runs that instead. The other codes call
    * GameManager, often followed by a screen change. Unknown codes do nothing.
    */
   private void runAction(int action, int arg)
   {
      switch (action)
      {
         case 0 :
         {
            int subAction = itemActions[selectedIndices[screenId]];
            // When itemArgs is null, the soft key's own arg is passed on unchanged.
            if (itemArgs != null)
            {
               arg = itemArgs[selectedIndices[screenId]];
            }
            runAction(subAction, arg);
            break;
         }
         case 1 :
            setScreen(arg);
            break;
         case 2 :
            gameState.quit();
            break;
         case 3 :
            gameState.startGame(gameState.stageId);
            break;
         case 4 :
            if (gameState.musicFlag)
            {
               gameState.disableMusic();
            }
            else
            {
               gameState.enableMusic();
            }
            // Rebuilding the current screen refreshes the music line's on or off text, and the
            // selection is kept because selectedIndices persists per screen.
            setScreen(screenId);
            break;
         case 6 :
            gameState.setLanguage(arg);
            // Action 6 returns to main settings screen 3, while action 13 returns to pause
            // settings screen 13.
            setScreen(3);
            break;
         case 7 :
            gameState.setMusic(true);
            break;
         case 8 :
            gameState.setMusic(false);
            break;
         case 9 :
            gameState.resetHighScores();
            setScreen(4);
            break;
         case 10 :
            gameState.resumeGame();
            break;
         case 11 :
            setScreen(11);
            // The arrow screen is set before camera mode starts, so the camera runs with screen 11
            // already showing.
            gameState.startCameraMode();
            break;
         case 12 :
            // Shows the holding screen before quitToMenu, so the game manager takes over with that
            // screen already set.
            setScreen(30);
            gameState.quitToMenu();
            break;
         case 13 :
            gameState.setLanguage(arg);
            setScreen(13);
            break;
         case 14 :
            gameState.keepCamera();
            setScreen(10);
            break;
         case 15 :
            gameState.cancelCamera();
            setScreen(10);
            break;
         case 16 :
            // Before the last stage, the next stage is unlocked, loaded and saved; on the last
            // stage, screen 29 asks to submit the score instead. Example: with 5 levels, stageId 3
            // moves to 4, while stageId 4 shows screen 29.
            if (gameState.stageId < gameState.levelCount - 1)
            {
               gameState.stageId++;
               gameState.unlock(gameState.stageId);
               gameState.loadLevel(gameState.stageId);
               gameState.saveGame();
            }
            else
            {
               setScreen(29);
            }
            break;
         case 17 :
            gameState.loadLevel(gameState.stageId);
            break;
         case 18 :
            setScreen(30);
            gameState.showMenu();
            break;
         // The selected list index is used as the level number: one branch shows text screen 21,
         // and the other starts that level.
         case 20 :
            if (gameState.isUnlocked(selectedIndices[screenId]))
            {
               setScreen(21);
            }
            else
            {
               gameState.startGame(selectedIndices[screenId]);
            }
            break;
         case 21 :
            gameState.continueGame();
            break;
         case 22 :
            // The score is submitted before the game is saved.
            gameState.submitScore();
            gameState.saveGame();
            break;
         case 24 :
            // The result of the SMS send chooses between the success screen 32 and the failure
            // screen 33.
            if (SmsSender.sendSms(playerName, playerKey))
            {
               setScreen(32);
            }
            else
            {
               setScreen(33);
            }
            break;
         default :
            break;
      }
   }

   /**
    * Stores a soft key's label, action and argument; an empty label disables the key.
    */
   private void setSoftKey(int keyNo, String label, int action, int arg)
   {
      softKeyTexts[keyNo] = label;
      softKeyActions[keyNo] = action;
      softKeyArgs[keyNo] = arg;
   }

   /**
    * A key whose label was cleared by resetMenu does nothing. Otherwise its action is deferred to
    * the next update rather than run now.
    */
   private void triggerSoftKey(int keyNo)
   {
      if (softKeyTexts[keyNo] != "")
      {
         deferAction(softKeyActions[keyNo], softKeyArgs[keyNo]);
      }
   }

   /**
    * Scales the thumb to the visible share of the content within the bar's inner height
    * (scrollBarHeight - 3). Example: bar and panel 100 and content 200 give a thumb of 100 * 97 /
    * 200 = 48, and an offset of 50 puts it at 50 * 97 / 200 = 24.
    */
   private void updateScrollBar()
   {
      if (contentHeight > panelHeight)
      {
         scrollThumbOffset = (itemScrollOffsets[screenId] * (scrollBarHeight - 3) / contentHeight);
         scrollThumbHeight = (panelHeight * (scrollBarHeight - 3) / contentHeight);
      }
      else
      {
         scrollThumbOffset = 0;
         scrollThumbHeight = scrollBarHeight - 3;
      }
   }

   /**
    * Casts the item to FontWidget, so it is called only for multiple-choice screens.
    */
   private void highlightItem(int itemNo)
   {
      ((FontWidget) items.elementAt(itemNo)).setColor(0xFFFF00);
   }

   private void clearItemHighlight(int itemNo)
   {
      ((FontWidget) items.elementAt(itemNo)).setColor(0xFFFF00);
   }

   /**
    * Clears the items and both soft keys, sets okSoftKey to 0, menuType to -1 and shows the
    * backdrop, and sets contentWidth as if a scroll bar were present so that text wrapped in
    * setScreen fits either layout. Selections, scroll offsets, itemActions and itemArgs are left
    * as they were.
    */
   private void resetMenu()
   {
      scrollBarX = panelX + panelWidth - scrollBarWidth;
      contentWidth = panelWidth - scrollBarWidth - itemGap;
      contentX = panelX + (contentWidth >> 1);
      items.setSize(0);
      setSoftKey(0, "", -1, -1);
      setSoftKey(1, "", -1, -1);
      okSoftKey = 0;
      menuType = -1;
      hideBackdrop = false;
   }

   /**
    * Sums the item heights into contentHeight and finds the widest item, then chooses the column
    * width, frame width and scroll bar position, and sets the starting highlight and scroll for
    * the screen type.
    */
   private void layoutItems()
   {
      contentHeight = 0;
      maxItemWidth = 0;
      for (int i = 0; i < items.size(); i++)
      {
         Sprite item = (Sprite) items.elementAt(i);
         contentHeight += item.getHeight();
         if (item.getWidth() > maxItemWidth)
         {
            maxItemWidth = item.getWidth();
         }
      }
      // Adds two left-border widths, so the selection bar and frame stay wider than the widest
      // item.
      maxItemWidth += 2 * frameImages[7].getWidth();
      // Content that fits uses the whole panel width. Content that overflows reserves
      // scrollBarWidth + itemGap, and the frame widens to cover the scroll bar.
      if (contentHeight <= panelHeight)
      {
         contentWidth = panelWidth;
         frameWidth = maxItemWidth;
      }
      else
      {
         contentWidth = panelWidth - scrollBarWidth - itemGap;
         frameWidth = maxItemWidth + itemGap + scrollBarWidth;
      }
      contentX = panelX + (contentWidth >> 1);
      // The scroll bar sits just right of the selection bar: half of maxItemWidth past the column
      // centre, plus the gap.
      scrollBarX = contentX + ((maxItemWidth) >> 1) + itemGap;
      if (menuType == MENU_TYPE_MULTIPLE_CHOICE)
      {
         if (items.size() > 0)
         {
            highlightItem(selectedIndices[screenId]);
         }
         if (itemScrollOffsets[screenId] < 0)
         {
            if (contentHeight > panelHeight)
            {
               int itemY = 0;
               for (int i = 0; i < selectedIndices[screenId]; i++)
               {
                  itemY += ((Sprite) items.elementAt(i)).getHeight();
               }
               itemScrollOffsets[screenId] = itemY
                     - Resources.bodyFont.getHeight();
               if (itemScrollOffsets[screenId] < 0)
               {
                  itemScrollOffsets[screenId] = 0;
               }
               if (itemScrollOffsets[screenId] > contentHeight - panelHeight)
               {
                  itemScrollOffsets[screenId] = contentHeight - panelHeight;
               }
            }
            else
            {
               itemScrollOffsets[screenId] = 0;
            }
         }
      }
      // Text screens always open scrolled to the top.
      if (menuType == MENU_TYPE_SCROLL_TEXT)
      {
         itemScrollOffsets[screenId] = 0;
      }
      updateScrollBar();
   }

   /**
    * Adds the two settings lines in the order that screens 3 and 13 expect: the music line, with
    * strings[23] or strings[24] in brackets depending on musicFlag, then the language label.
    */
   private void addHeaderItems()
   {
      String music = StringTable.strings[18] + ": ";
      String language = StringTable.strings[17];
      String on = "[" + StringTable.strings[23] + "]";
      String off = "[" + StringTable.strings[24] + "]";
      String musicStatus;
      if (gameState.musicFlag)
      {
         musicStatus = music + on;
      }
      else
      {
         musicStatus = music + off;
      }
      items.addElement(new TextLabel(musicStatus, Resources.bodyFont, 0xFFFF00));
      items.addElement(new TextLabel(language, Resources.bodyFont, 0xFFFF00));
   }

   /**
    * Two timers run in the units of delta. Every BACKGROUND_SWAY_DELAY the sway moves one step
    * toward its current direction, reversing at plus or minus SWAY_RANGE. Every
    * BACKGROUND_TRANSLATION_DELAY the texture offset moves by swayAmount horizontally and
    * textureSpeedY vertically.
    */
   private void animateBackground(long delta)
   {
      swayTimer += delta;
      if (swayTimer >= BACKGROUND_SWAY_DELAY)
      {
         swayTimer = 0;
         swayAmount += swayDirection;
         // Example: starting at 3 with direction -1, the sway runs 2, 1, 0 and on down to -6, then
         // turns back and climbs to 6.
         if (swayAmount <= -SWAY_RANGE || swayAmount >= SWAY_RANGE)
         {
            swayDirection *= -1;
         }
      }
      textureTimer += delta;
      if (textureTimer >= BACKGROUND_TRANSLATION_DELAY)
      {
         textureTimer = 0;
         textureOffsetX += swayAmount;
         textureOffsetY += textureSpeedY;
         // Takes the remainder by the tile size so the offset stays within one tile of zero on
         // either side, which the tiling loops in paint rely on.
         if (textureOffsetX <= iceTextureImage.getWidth()
               || textureOffsetX >= iceTextureImage.getWidth())
         {
            textureOffsetX %= iceTextureImage.getWidth();
         }
         if (textureOffsetY <= iceTextureImage.getHeight()
               || textureOffsetY >= iceTextureImage.getHeight())
         {
            textureOffsetY %= iceTextureImage.getHeight();
         }
      }
   }

   // each flake: image index, x and y in 10-bit fixed point, x and y speed
   private void updateSnow()
   {
      // Moves each flake by its speeds, with an extra random downward jitter from nextRandom(256)
      // each step, and removes any flake wholly off the screen. The i-- keeps the loop from
      // skipping the flake that shifts into the removed slot.
      for (int i = 0; i < snowflakes.size(); i++)
      {
         int[] flake = (int[]) snowflakes.elementAt(i);
         flake[1] += flake[3];
         flake[2] += flake[4] + Engine.nextRandom(256);
         if (flake[1] >> 10 > 132
               || (flake[1] >> 10)
                     + snowImages[flake[0]].getWidth() < 0
               || flake[2] >> 10 > 176
               || (flake[2] >> 10)
                     + snowImages[flake[0]].getHeight() < 0)
         {
            snowflakes.removeElementAt(i);
            i--;
         }
      }
      // Refills the list to 24 flakes, so removed flakes are replaced on the same update.
      while (snowflakes.size() < 24)
      {
         int[] flake = new int[5];
         flake[0] = Engine.nextRandom(10);
         // The x position keeps the whole image inside the 132-pixel width when spawned.
         flake[1] = Engine.nextRandom(132 - snowImages[flake[0]].getWidth()) << 10;
         // Spawns the flake with only its bottom row at screen row 0. Example: an image 5 pixels
         // tall starts at y -4.
         flake[2] = (1 - snowImages[flake[0]].getHeight()) << 10;
         // The horizontal speed is (r - 512) >> 2 in fixed point. Example: r = 0 gives -128, an
         // eighth of a pixel leftward per update.
         flake[3] = (Engine.nextRandom(1024) - 512) >> 2;
         flake[4] = Engine.nextRandom(1024);
         snowflakes.addElement(flake);
      }
   }

   /**
    * Shifts the fixed-point positions right by 10 to get pixel coordinates.
    */
   private void drawSnow(Graphics g)
   {
      for (int i = 0; i < snowflakes.size(); i++)
      {
         int[] flake = (int[]) snowflakes.elementAt(i);
         g.drawImage(snowImages[flake[0]], flake[1] >> 10,
               flake[2] >> 10, Graphics.LEFT | Graphics.TOP);
      }
   }

   /**
    * Draws the border and dark fill around the panel area: the full width between corners on the
    * loading screen, otherwise the item area centred on the content column and shrunk to the
    * content height when it fits. The corners and edges are anchored outward, so the border sits
    * outside the rectangle.
    */
   private void drawFrame(Graphics g)
   {
      int cornerWidth = frameImages[8].getWidth();
      int cornerHeight = frameImages[8].getHeight();
      int x, y, width, height;
      if (menuType == MENU_TYPE_LOADING)
      {
         x = cornerWidth;
         y = panelY;
         width = 132 - 2 * cornerWidth;
         height = panelHeight;
      }
      else
      {
         x = panelX + (contentWidth >> 1) - (maxItemWidth >> 1);
         y = panelY;
         width = frameWidth;
         height = panelHeight;
         if (contentHeight < panelHeight)
         {
            y = panelY + (panelHeight >> 1) - (contentHeight >> 1);
            height = contentHeight;
         }
      }
      // Each corner is anchored at its inner point, so it lies just outside that corner of the
      // rectangle.
      g.drawImage(frameImages[8], x, y, Graphics.RIGHT | Graphics.BOTTOM);
      g.drawImage(frameImages[2], x + width, y, Graphics.LEFT | Graphics.BOTTOM);
      g.drawImage(frameImages[4], x + width, y + height, Graphics.LEFT
            | Graphics.TOP);
      g.drawImage(frameImages[6], x, y + height, Graphics.RIGHT
            | Graphics.TOP);
      // Clips to the rectangle's rows so that the last side tile is cut at the bottom corner; the
      // tiles step by the corner height.
      g.setClip(x - cornerWidth, y, width + 2 * cornerWidth, height);
      for (int py = y; py < y + height; py += cornerHeight)
      {
         g.drawImage(frameImages[7], x, py, Graphics.RIGHT | Graphics.TOP);
         g.drawImage(frameImages[3], x + width, py, Graphics.LEFT
               | Graphics.TOP);
      }
      // The same cut applies horizontally for the top and bottom edges, which step by the corner
      // width.
      g.setClip(x, y - cornerHeight, width, height + 2 * cornerHeight);
      for (int px = x; px < x + width; px += cornerWidth)
      {
         g.drawImage(frameImages[1], px, y, Graphics.LEFT | Graphics.BOTTOM);
         g.drawImage(frameImages[5], px, y + height, Graphics.LEFT
               | Graphics.TOP);
      }
      // The clip is reset before the fill, which covers the inside of the rectangle.
      g.setClip(0, 0, 132, 176);
      g.setColor(0x2F1048);
      g.fillRect(x, y, width, height);
   }

   /**
    * Draws the text four times in shadowColor, offset one pixel diagonally each way, then once in
    * textColor on top, giving a one-pixel outline.
    */
   public static void drawShadowedText(Graphics g, String text, int x, int y,
         int stringAnchor, int textColor, int shadowColor)
   {
      g.setColor(shadowColor);
      g.drawString(text, x - 1, y - 1, stringAnchor);
      g.drawString(text, x - 1, y + 1, stringAnchor);
      g.drawString(text, x + 1, y - 1, stringAnchor);
      g.drawString(text, x + 1, y + 1, stringAnchor);
      g.setColor(textColor);
      g.drawString(text, x, y, stringAnchor);
   }

   public void showMusicQuestion()
   {
      setScreen(8);
   }

   public void showLoading()
   {
      setScreen(19);
   }

   public void showHighScores()
   {
      setScreen(4);
   }

   public void showPauseMenu()
   {
      setScreen(10);
   }

   public void showLevelComplete()
   {
      setScreen(15);
   }

   public void showGameOver()
   {
      setScreen(17);
   }
}
