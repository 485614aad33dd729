/*
 * Runs the game's top-level state machine: update(ms) and paint(g) are called each frame and
 * dispatch on state to the splash sequence, the menu, the staged scene loaders, the running
 * Engine, the pause menu or camera mode. Public methods called from outside mostly just set state
 * and a few fields; the real work happens on the following update calls, which lets loading spread
 * over many frames. The manager owns the Engine and Menu instances, the score, lives and
 * high-score table, and the language and music settings, and persists them as one record in a
 * record store through saveGame and loadGame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import ru.lanvetia.magicball.MIDlet;

public final class GameManager 
{
    public static String emptyString = "";
    
//menu    
    static final int MENU = 0;    
    static final int GAME = 1; 
    static final int BACK_TO_MENU = 2;   
    
    static final int LOAD_GAME = 3;   
    static final int SPLASH_SHOW = 4;
    static final int LOAD_LEVEL = 5;
    static final int GAME_MENU = 6;  
    
    static final int SPLASH = 8;

//images    
    private Image splashImage;    
    private Image presentImage;
    private Image publisherImage;
    private Image logoImage;
    private Image developerImage;
    
// UI
public static Image [] bonusImages; 
private Image playfonImage;
 

    /**
     * Stage 2 shows the first full-screen image, 0 the three credit images and 1 the logo; the
     * sequence runs 2, 0, 1 and then MENU.
     */
    private int splashStage;
    private int splashTimer;
 
    //stage
    public static boolean canContinue = false;
 
    
    private Display display;
  
    private Engine engine;
     
    /**
     * -2 asks the load states to rebuild the Engine on the next frame; after that it counts the
     * setup steps.
     */
    public int loadStep;
    public boolean musicFlag;
  
    //language
    private static final String [] lang_names = {"en", "ru"};
    /**
     * Index into lang_names, or 100 for the device locale.
     */
    private int languageId;    
 
    //player

    public int selectedSlot;    
    public int currentScore;
    public int lives;
    private InputForm inputForm;
    /**
     * Nine scores in descending order, index 0 highest; highScoreNames runs parallel to it.
     */
    public int [] highScores;
    public String [] highScoreNames;    
    public String playerName;
    /**
     * One of the state constants above, or 7 for camera mode.
     */
    public int state;    
    public Menu mainMenu;    
    public int levelCount;
    /**
     * The value each level flag starts with; unlock and index 0 get its opposite.
     */
    private static boolean lockState = false;
    public int stageId;
    
    private boolean [] unlockState;
 
 
    //midlet
    private GameCanvas gameCanvas;
    private MIDlet midlet;
    
    public SoundPlayer musicPlayer;
    public SoundPlayer effectPlayer;
    
    /**
     * -1 until enableMusic or setMusic picks a track.
     */
    public int currentTrack;
  
    //
    public GameManager(GameCanvas gameCanvas, MIDlet midlet) 
       {
        this.gameCanvas = gameCanvas;
        this.midlet = midlet;
      
        display = Display.getDisplay(this.midlet);
        // The first update call therefore loads the splash images.
        state = SPLASH;
                       
       }
 
    public void update(long ms) 
       {
        switch (state) 
           {

            case SPLASH:   
                              
                splashStage = 2;
                splashTimer = 0;
                try 
                   {
                    playfonImage = Image.createImage("/ui/playfon.png");
                    splashImage = Image.createImage("/ui/splashBG.png");        
                    
                    presentImage = Image.createImage("/ui/present.png");        
                    publisherImage = Image.createImage("/ui/alawar.png");        
                    developerImage = Image.createImage("/ui/newedge.png"); 
  
                   } catch (Exception e) 
                          {
                           ErrorAlert.show("Error loading splash " + splashStage);
                          }        
            
                state = SPLASH_SHOW;
        
            break;
            
                        
            case SPLASH_SHOW:                    
                    splashTimer += ms;
                    
                // Stage 2 ends after at least 3000 ms; the switch to stage 0 resets the timer, so
                // the check below stays false on this frame.
                if (splashStage == 2 && splashTimer >= 3000 )  
                   {
                    splashStage = 0;
                    splashTimer = 0;
                   }

                // On the next frame the timer equals exactly that frame's ms, so this block runs
                // once per splash run and loads all game resources while the credits show; its
                // break skips the stage timer below for that frame.
                if (splashStage == 0 && splashTimer == ms) 
                   {
//load game here

        bonusImages = new Image[8];
        for (int i = 0; i < 8; i++) {            
            try {
                bonusImages[i] = Image.createImage("/" + GameConfig.bonusImagePrefix + (i + 1) + ".png");
            } catch (Exception e) {
                ErrorAlert.show("Bonus::load - bonus image " + i + " - " + e);
                // A failed bonus image is replaced by a blank 16 by 16 image, so every index still
                // holds an image.
                bonusImages[i] = Image.createImage(16, 16);
            }
        }
        
        levelCount = 0;
        levelCount = CodeTable.codes.length;                 
        // One unlock flag per level; all start locked except index 0.
        unlockState = new boolean[levelCount];
        for (int i = 0; i < levelCount; i++) 
            {
                unlockState[i] = lockState;
            }
        unlockState[0] = !lockState;
        
        // The tables are allocated before loadGame, which fills them in place; resetHighScores
        // gives defaults that a saved record then overwrites.
        highScores = new int[9];
        highScoreNames = new String[9];        
        resetHighScores();
    
        languageId = 1;
        musicFlag = false;
        currentTrack = -1;
        
        
        effectPlayer = new SoundPlayer(CodeTable.effectPaths, CodeTable.effectTypes, CodeTable.effectEnabled);
        musicPlayer = new SoundPlayer(CodeTable.musicPaths, CodeTable.musicTypes, CodeTable.musicEnabled);
        
        
        // loadGame may replace languageId with the saved one, so the strings load in the saved
        // language.
        loadGame();
        loadStringResources(languageId);
        
        mainMenu = new Menu(this, gameCanvas);
        mainMenu.init();
        mainMenu.showMusicQuestion();
        break;
                    }

                // Stages 0 and 1 each last just over 3000 ms; leaving stage 0 frees the credit
                // images and loads the logo, and leaving stage 1 frees the remaining splash images
                // and hands over to the menu.
                if (splashTimer > 3000) 
                    {
                if (splashStage < 1) 
                   {    
                    splashStage++;
                    splashTimer = 0; 
                                        
                    presentImage = null;        
                    publisherImage = null;        
                    developerImage = null;        
                                        
                            try 
                               {
                                logoImage = Image.createImage("/ui/logo.png");        
                               } catch (Exception e) 
                                      {
                                          ErrorAlert.show("Error loading splash " + splashStage);
                                      }
                   } else 
                     {                     
                        logoImage = null;
                        splashImage = null;
                        state = MENU;
                      }
                    }
                break;
                        
            case MENU: 
                mainMenu.update(ms);
                break;

            case GAME:
                engine.update(ms);                
                break;
            
            case BACK_TO_MENU:  
                disposeScene();
                mainMenu.init();
                mainMenu.showMainMenu();                
                state = MENU;

                // A slot chosen by submitScore opens the name form over the menu, prefilled with
                // the last name; insertHighScore later reads the name from this form.
                if (selectedSlot >= 0) 
                   {
                    inputForm = new InputForm(this);
                    inputForm.setText(playerName);
                    display.setCurrent(inputForm);
                   }
                break;
       
                       
            case LOAD_LEVEL:
                // Load states start with loadStep at -2: the first frame disposes the old
                // scene and builds a new Engine, then frames 0 to 30 each run one loadStep, and at
                // 31 the game starts.
                if (loadStep > -2) 
                   {
                    loadStep ++;
                    if (loadStep < 31) 
                       {
                        engine.setupStage(stageId, loadStep);
                       } else state = GAME;                           
                   } else 
                     {
                      disposeScene();
                      engine = new Engine(gameCanvas, this);                   
                      loadStep = -1;                    
                     }                        
                break;
                
                
            case LOAD_GAME:        
                // Same staged load as LOAD_LEVEL, but the first frame also frees menu resources
                // before building the Engine, since this path comes from the main menu.
                if (loadStep > -2) 
                   {
                    loadStep ++;
                    if (loadStep < 31)
                       {
                        engine.setupStage( stageId, loadStep );
                       }
                    else state = GAME;                           
                   } else                 
                        {
                         disposeScene();
                         mainMenu.release();
                         System.gc();
                         engine = new Engine(gameCanvas, this);
                         loadStep = -1;
                        }
                break;
                                        
            // if game is paused
            case GAME_MENU:
                mainMenu.update(ms);
                break;

            // scene and menu run together
            case 7:
                engine.update(ms);
                mainMenu.update(ms);
                break;
           }
       }    
    
    public void paint(Graphics g) 
       {
        switch (state) 
           {
            case SPLASH_SHOW:
                
            // Stage 2 draws its image centred on a black 132 by 176 area; the other stages release
            // that image and draw the splash background from the top-left corner.
            if( splashStage == 2 )
                {
                 g.setColor(0x000000);
                 g.fillRect(0, 0, 132, 176);
                 g.drawImage(playfonImage, 132/2, 176/2, Graphics.HCENTER|Graphics.VCENTER);
                } else
                     {
                    playfonImage = null;
                    g.setColor(0x1E4E7E);
                    g.fillRect(0, 0, 132, 176);
                    g.drawImage(splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
                       }
                
                if (splashStage == 0) 
                   {
                    // The developer and publisher images sit 33 units left and right of x 66, each
                    // moved 4 units inward, so at x 37 and 95, and are vertically centred on y 77;
                    // the third image is centred on y 121.
                    int dX = 4;
                    int dY = 11;
                    g.drawImage(developerImage, 66 + dX - 33, 88 - dY - (developerImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(publisherImage, 66 - dX + 33, 88 - dY - (publisherImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(presentImage, 66, 132 - dY - (presentImage.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                   }
                
                if (splashStage == 1) 
                   {
                        // The logo is centred vertically within the 176-unit height.
                        g.drawImage(logoImage, 66, (176 - logoImage.getHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
                   }
                
            break;
                
            case MENU:
                mainMenu.paint(g);
            break;
                
            case GAME:
                engine.render(g);
            break;
                
            case BACK_TO_MENU:
                case LOAD_GAME:
                    case LOAD_LEVEL:
                        // During the staged loads only the menu is drawn, when it exists, since
                        // the Engine is still being built.
                        if ( mainMenu != null) mainMenu.paint(g);
                   break;
                                                                                                                                 
            case GAME_MENU:
                // The frame left in engine.buffer is the backdrop for the pause, level-complete
                // and game-over menus.
                g.drawImage( engine.buffer , 0, 0, Graphics.TOP|Graphics.LEFT );
                mainMenu.paint(g);
                break;                                                 

            case 7:
                engine.render(g);
                mainMenu.paint(g);
                break;
           }    
       }    
 
    public void startGame(int levelId) 
       {
        // A selectedSlot of -1 means no high score entry, so BACK_TO_MENU opens no name form.
        selectedSlot = -1;
        // A new game starts with score 0 and 2 lives and is saved at once with canContinue false,
        // so any older continue point is discarded.
        currentScore = 0;
        lives = 2;        
        stageId = levelId;
        mainMenu.showLoading();
        loadStep = -2;
        state = LOAD_GAME;
        canContinue = false;        
        saveGame();        
       }
    public void continueGame()
	{
	// Continuing reuses the stageId, score and lives restored by loadGame or left by the last
	// game.
	selectedSlot = -1;	
	mainMenu.showLoading();
	loadStep = -2;
	state = LOAD_GAME;
	}
                
    // loads a level, keeping the score and lives
        public void loadLevel(int levelId) 
           {
            stageId = levelId;
            mainMenu.showLoading();
            loadStep = -2;
            state = LOAD_LEVEL;
            canContinue = true;                        
           }
    
        public void quitToMenu() 
           {
            // With no slot selected, BACK_TO_MENU opens no name form.
            selectedSlot = -1;
            state = BACK_TO_MENU;
           }

    // puts the entered name into the high score table at the selected slot
    public void insertHighScore()
       {
        playerName = inputForm.getText();
        // An empty name takes the default name.
        if (playerName.length() == 0) playerName = StringTable.strings[14];
        // Entries from index 7 down to selectedSlot move one place down and the last entry drops
        // out; with selectedSlot 2, entries 2 to 7 become 3 to 8 and slot 2 takes the new score.
        // With selectedSlot 8 the loop does not run and the last entry is replaced.
        for (int i = 7; i >= selectedSlot; i--)
           {
            highScores[i + 1] = highScores[i];
            highScoreNames[i + 1] = highScoreNames[i];
           }
        highScores[selectedSlot] = currentScore;
        highScoreNames[selectedSlot] = playerName;
        // Hands the display back to the game canvas and drops the form.
        display.setCurrent(gameCanvas);
        inputForm = null;
        System.gc();
        mainMenu.showHighScores();
       }
    
        public void pauseGame() 
           {
            state = GAME_MENU;
            mainMenu.showPauseMenu();
        }
    
 
private String getLanguageCode(int languageId) 
   {    
    // Any id outside the table falls back to English.
    if ((languageId >= 0) && (languageId < lang_names.length)) 
       {
        return lang_names[languageId];
       } else {
               return "en";
               }
   }
 
    private void loadStringResources(int languageId ) 
    {
        boolean updatePlayer = false;
        // The name is marked for replacement only when it is the empty literal or the same string
        // object as the current default, so a typed name survives a language change.
        if (playerName == "" || playerName == StringTable.strings[14])
            updatePlayer = true;
        
        String lang;
        // Id 100 reads the device locale and keeps only its first two characters.
        if (languageId == 100) 
            {
            lang = System.getProperty("microedition.locale");
            if (lang.length() > 2) 
                lang = lang.substring(0, 2);
            } else lang = getLanguageCode(languageId);
        
        // A missing or malformed file for the chosen language falls back to the English file; if
        // that also fails, only an error is shown.
        try 
            {
            StringTable.loadStringTable("/lang/" + lang + ".lng");                
            } catch (Exception e) 
            { 
                ErrorAlert.show("loadStringResources(" + languageId + ")" + e); 
                try 
                   {
                    StringTable.loadStringTable("/lang/en.lng");                    
                   } catch (Exception e2) 
                          {            
                          ErrorAlert.show("loadStringResources(" + languageId + ")" + e2);                
                          }                    
            }
        if (updatePlayer)
            playerName = StringTable.strings[14];
    }
      
    public void setLanguage(int languageId) 
       {
        this.languageId = languageId;
        loadStringResources(this.languageId); 
       } 

    public void enableMusic()
       {
        musicFlag = true;
        // Earlier music resources are released before a random track is loaded and started.
        musicPlayer.releaseAll();
        currentTrack = Engine.nextRandom(CodeTable.musicPaths.length);
        // In the GAME_MENU state effects 0 and 1 are loaded too; these are the ones completeLevel
        // and submitScore play.
        if (state == GAME_MENU)
           {
            effectPlayer.load(0);
            effectPlayer.load(1);
           }
        musicPlayer.load(currentTrack);
        musicPlayer.play(currentTrack, -1);
       }

    public void disableMusic()
       {
        musicFlag = false;
        musicPlayer.releaseAll();
        effectPlayer.releaseAll();
       }
 
    public void completeLevel() 
       {
        musicPlayer.stopAll();
        effectPlayer.stopAll();
        // musicFlag gates this effect as well as the music.
        if (musicFlag) effectPlayer.play(0, 0);        
        state = GAME_MENU;        
        mainMenu.showLevelComplete();
       }
 
    public void submitScore() 
       {
        canContinue = false;        
        musicPlayer.stopAll();
        effectPlayer.stopAll();
        if (musicFlag) effectPlayer.play(1, 0);        
        selectedSlot = -1;
        // Scans from the top for the first score the current one beats; setting slotId to 9 ends
        // the loop. For scores 9500, 8200, 7100 and a current score of 8500, slot 1 is chosen; a
        // tie does not qualify, and -1 remains when no slot is beaten.
        for (int slotId = 0; slotId < 9; slotId++) 
           {
            if (currentScore > highScores[slotId]) 
               {
                selectedSlot = slotId;
                slotId = 9;
               } 
           }
        state = GAME_MENU;        
        mainMenu.showGameOver();
       }

    public void showMenu() 
       {
        state = BACK_TO_MENU;
       }
 
    public boolean isUnlocked(int id) 
       {
        return unlockState[id] == lockState;
       }
    public void unlock(int id) 
       {
        unlockState[id] = !lockState;
       }    
    
    public void setMusic(boolean music) 
       {
        musicFlag = music;
        if (musicFlag)
           {
            // Unlike enableMusic this releases nothing first, and it returns to the main menu
            // afterwards.
            currentTrack = Engine.nextRandom(CodeTable.musicPaths.length);
            musicPlayer.load(currentTrack);
            musicPlayer.play(currentTrack, -1);
           }
        mainMenu.showMainMenu();
       }

    public void saveGame() 
       {
        RecordStore stor = null;
        try 
           {
            stor = RecordStore.openRecordStore("MagicBallStorage", true);
            if (stor != null) 
               {                                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // The save record layout is: language, player name, 9 name/score pairs, one
                // boolean per level, canContinue, stageId, score, lives. loadGame must read the
                // same fields in the same order.
                dos.writeInt(languageId);
                // An empty name is stored as the default name.
                if (playerName.length() == 0) playerName = StringTable.strings[14];
                dos.writeUTF(playerName);
                for (int i = 0; i < 9; i++) 
                   {
                    dos.writeUTF(highScoreNames[i]);
                    dos.writeInt(highScores[i]);
                   }
                for (int i = 0; i < unlockState.length; i++)
                   {
                    dos.writeBoolean(unlockState[i]);
                   }
                dos.writeBoolean(canContinue);                    
                dos.writeInt(stageId);
                dos.writeInt(currentScore);
                dos.writeInt(lives);                
                byte [] data = bos.toByteArray();
                // The first save adds the only record, which a new store numbers 1; later saves
                // overwrite record 1, so the store holds one record.
                if (stor.getNumRecords() == 0)                
                   {
                    stor.addRecord(data, 0, data.length);
                   } else
                     {
                      stor.setRecord(1, data, 0, data.length);
                     } 
                data = null;
                bos.close();
                dos.close();
                stor.closeRecordStore();
                bos = null;
                dos = null;
                stor = null;
               }
           } catch (Exception e) {
                    ErrorAlert.show("saveGameData() : " + e);
                   } 
        finally
           {
            // Still open only when an error came first.
            try { if (stor != null) stor.closeRecordStore(); } catch (Exception e) { }
           }
           
       }
   
    private void loadGame() 
       {
        RecordStore stor = null;
        try 
           {
            stor = RecordStore.openRecordStore("MagicBallStorage", true);
            // A new, empty store leaves every field at its default.
            if (stor != null && stor.getNumRecords() > 0) 
               {                
                byte [] data = stor.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                languageId = dis.readInt();
                playerName = dis.readUTF();
                for (int i = 0; i < 9; i++) 
                   {
                    highScoreNames[i] = dis.readUTF();
                    highScores[i] = dis.readInt();
                   }
                // The number of level flags read comes from the current unlockState length, so a
                // record reads back in step only when it was written with the same level count.
                for (int i = 0; i < unlockState.length; i++) 
                   {
                    unlockState[i] = dis.readBoolean();
                   }
                canContinue = dis.readBoolean(); 
                stageId = dis.readInt();
                currentScore = dis.readInt();
                lives = dis.readInt();
                data = null;
                dis = null;
                stor.closeRecordStore();
                stor = null;
               }
           } catch (Exception e) 
                    {
                    ErrorAlert.show("loadSettings() : " + e); 
                   } 
        finally
           {
            // Still open only when the store was empty or an error came first.
            try { if (stor != null) stor.closeRecordStore(); } catch (Exception e) { }
           }
           
       }
      
    public void resetHighScores() 
       {
        for (int i = 0; i < 9; i++) 
           {
            // Bases step down by 1000, from 9000 at slot 0 to 1000 at slot 8, each raised by
            // Engine.nextRandom(999), so the table stays descending while that value stays below
            // 1000.
            highScores[i] = (9 - i) * 1000 + Engine.nextRandom(999);                
           }
        highScoreNames[0] = "Orion";
        highScoreNames[1] = "Willow";
        highScoreNames[2] = "Falcon";
        highScoreNames[3] = "Maple";
        highScoreNames[4] = "Bruno";
        highScoreNames[5] = "Zephyr";
        highScoreNames[6] = "Shadow";
        highScoreNames[7] = "Max";
        highScoreNames[8] = "Luna";
            selectedSlot = -1;
       }
      
    public void disposeScene() 
              {
               // Does nothing when there is no Engine, so the loaders call it on their first frame
               // whether or not a game was running.
               if (engine != null) 
                  {
                   engine.dispose();
                   engine = null;                   
                   System.gc();                   
                  }
              }  

    public void resumeGame() {
	state = GAME;
	}
	

    public void startCameraMode() 
       {
        // State 7 updates and draws both the scene and the menu.
        state = 7;
        engine.startCameraMode();
       }
    public void cancelCamera() 
       {
        state = GAME_MENU;
        // The screen is captured before the scene stops so GAME_MENU can draw it behind the
        // menu.
        engine.restoreCamera();  
        engine.redraw();
        engine.resumePlay();
       }
    
   public void keepCamera() 
      {
       state = GAME_MENU;
       // Same as cancelCamera, but without restoreCamera.
       engine.redraw();
       engine.resumePlay();      
      }   
    
    public void quit() 
       {
        gameCanvas.quit();
       }



}
