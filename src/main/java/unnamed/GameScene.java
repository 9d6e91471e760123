/*
 * Runs a side-scrolling single-player game on a MIDP canvas. A thread started by init calls
 * loadLevel once, then calls update at a fixed frame delay and repaints after each tick, while
 * paint draws whatever the current state value selects. The int state drives the flow: LOADING
 * becomes LOGO or MENU after the first load, NEWLEVEL shows a goal text and reloads when level
 * changed, START waits for FIRE, and PLAY runs the fox, enemy vectors, projectiles and drips until
 * a death, a stage change or the finish. Progress lives in level, stage, score, lives, deaths and
 * healTimer, which init reads from SettingsStore and saveState writes back. Ticks run under the
 * scene's monitor, and stop clears thread and calls notify so the loop's timed wait ends and the
 * loop exits.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import evlenia.CWNPMIDlet;

// Core single-player loop: the state machine, the fixed-rate tick, the scroll
// view and every entity manager live in this one class.
public class GameScene implements Runnable
{
    /**
     * State codes held in state. They are only ever compared with == and !=, so their numeric
     * order carries no meaning.
     */
    private static final int STATE_LOADING = -1;
    private static final int STATE_NEWLEVEL = 1;
    private static final int STATE_MENU = 2;
    private static final int STATE_DIED = 3;
    private static final int STATE_LOGO = 4;
    private static final int STATE_PLAY = 0;
    private static final int STATE_START = 5;
    private static final int STATE_COMPLETED = 6;

    /**
     * Milliseconds per tick that run tries to keep. The constructor overwrites the 40 with 75, so
     * a tick that takes 20 ms is followed by a 55 ms wait.
     */
    public static int frameDelay = 40;

    public Canvas canvas = null;
    public MenuListener screen = null;
    public volatile Thread thread = null;
    /**
     * Set by run when the canvas is not shown and cleared only by resume. While it is set, run
     * skips update and repaint but still waits out each frame.
     */
    public volatile boolean paused = false;
    /**
     * Read and written both by the run thread and by the key and paint callbacks, so the field is
     * volatile.
     */
    public volatile int state = STATE_LOADING;
    private int mapWidth = 0;
    private int mapHeight = 0;

    public CWNPMIDlet midlet = null;
	
	public Font font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN ,Font.SIZE_SMALL);

    public Random random = new Random();
    public int score = 0;
    /**
     * Trails score by one point per update so the HUD number counts up or down to it; init,
     * newGame and the first load set it equal to score.
     */
    public int displayedScore = 0;
    public int bestScore = 0;
    public int lives = 3;
    public int level = 0;
    public int deaths = 0;
    /**
     * Nonzero when saved progress exists, which makes the first load open menu type 1 instead of
     * the logo menu. saveState writes 0 after a death that used up the third try.
     */
    public int canContinue = 0;
    /**
     * Score at the start of the current level load. saveState stores this, not the live score, in
     * record 5, which init reads back as score.
     */
    public int checkpointScore = 0;
    public SpriteSheet digitImages = null;
    /**
     * Counts down once per update on the completion screen. At zero a random visible tile is
     * exploded and the count restarts at 60/speed.
     */
    public int spawnTimer = 0;
    /**
     * Colour of the completion text, stepped by 5 per paint. Values stay multiples of 5, so the ==
     * 0xff tests in paint are met exactly.
     */
    public int flashRed = 0xff;
    public int flashGreen = 0x00;
    public int flashBlue = 0x00;
    public Texts strings = null;
    public int cameraX = 0;
    public int cameraY = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Horizontal camera lead in pixels that paint adds to cameraX. update moves it by 2*speed per
     * tick toward scrollMax when fox.facing is 2, toward scrollMin when it is 1, and back toward 0
     * otherwise.
     */
    public int scrollOffset = 0;
    /**
     * loadLevel sets scrollMin and scrollMax to minus and plus (viewWidth/2 - player width - 20);
     * a 176-pixel view and a 20-pixel-wide player give -48 and 48.
     */
    public int scrollMin = 0;
    public int scrollMax = 0;
    public BoardTiles tileLayer = null;
    public Gate tileMap = null;
    public Pickup background = null;
    public FoxController fox = null;
    public SpriteSheet foxImages = null;
    /**
     * Level loaded last, or -1 after newGame. loadLevel sets it to level when done; paint reloads
     * only when it differs from level, and placePlayer picks its spawn tile by comparing the two.
     */
    public int lastLevel = -1;
    /**
     * Counters that subtract speed scale with it; the constructor sets 2, so they finish in half
     * the calls they would need at 1.
     */
    public int speed = 1;
    public Vector arrows = null;
    public SpriteSheet arrowImages = null;
    public Vector fishes = null;
    public SpriteSheet fishImages = null;
    public Vector drips = null;
    public SpriteSheet evleniaImages = null;
    public Vector bosses = null;
    public SpriteSheet skeletonImages = null;
    public SpriteSheet crabImages = null;
    public SpriteSheet goldImages = null;
    public Vector crabs = null;
    public SpriteSheet heartImages;
    /**
     * Starts at 6 and loses speed per tick, so at speed 2 animFrame flips every third tick.
     */
    public int frameTimer = 6;
    public int animFrame = 0;
    /**
     * Shared damage and regeneration counter. hitPlayer counts it down while the player overlaps a
     * hazard, updateHealth counts it up toward healInterval to give back a life, and drawHud shows
     * only healTimer pixels of the last heart while it is nonzero.
     */
    public int healTimer = 0;
    public int healInterval = 16;
    /**
     * Level 3 only: animation steps left before the next score point is taken; reset to 8 each
     * time.
     */
    public int goldTimer = 0;
    public int tailX = 0;
    public int tailY = 0;

    public SpriteSheet itemImages = null;
    /**
     * Source rectangles as {x, y, width, height} inside /Items1.png. drawRect calls pick one by
     * index, such as 5 for the corner marker and 12, 22, 23 and 24 for the level 3 finish line.
     */
    public int[][] itemRects = null;
    /**
     * fireArrow refuses new arrows while this many are alive.
     */
    public int maxArrows = 15;
    public Menu menuScreen = null;
    public boolean soundOn = true;
    public int stage = 0;

    /**
     * Menu command created once by resumeGame or newGame and handed to the listener by openMenu.
     */
    public Command backCommand = null;
    /**
     * Number of bosses the level started with. drawHud divides the summed boss health by it to get
     * the bar width.
     */
    public int bossCount = 0;

    /**
     * Only stores references and sets the timing; nothing is loaded until init starts the thread.
     */
    public GameScene(CWNPMIDlet midlet, Texts strings) {
        this.midlet = midlet;
        this.strings = strings;
        frameDelay=75;
        speed=2;
    }

    /**
     * Wires the canvas and the menu listener and forces an immediate paint. The return value is
     * always 0.
     */
    public final long attach(Canvas canvas, MenuListener screen) {
        this.canvas = canvas;
        this.screen = screen;
        if(screen!=null){
            screen.setScene(this,false);
        }
        if(canvas!=null){
            canvas.repaint();
            canvas.serviceRepaints();
        }
        return 0;
    }

    /**
     * Body of the game thread: one full level load, then a loop that lasts while thread still
     * names this thread and canvas is set, so stop ends it by clearing both.
     */
    public void run() {
        loadLevel();
    
        if(canvas!=null){
            canvas.repaint();
            canvas.serviceRepaints();
        }
        Thread thisThread = Thread.currentThread();
        while(thisThread == thread&&canvas!=null)
        {
            try
            {    
                long startTime = System.currentTimeMillis();
                boolean requiresRepaint = false;
                // A hidden canvas pauses the game instead of ticking it; resume has to be called
                // to clear paused again.
                if(paused==false)
                {
                    if(canvas.isShown()){
                        // update runs under the scene's monitor, the same lock that stop, openMenu
                        // and resume take, so their changes land between ticks.
                        synchronized(this){
                            requiresRepaint = update();
                        }
                    }
                    else{
                        paused=true;
                    }
                    if(requiresRepaint&&canvas.isShown()){
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                }
                long elapsedTime;
                // Only the rest of the frame budget is waited out. A timed wait on this, rather
                // than a sleep, lets the notify in stop cut the delay short.
                if((elapsedTime = System.currentTimeMillis() - startTime)<frameDelay){
                    synchronized (this){
                            wait(frameDelay - elapsedTime);
                    }
                }
                else{
                    // An overrun frame skips the wait and only yields, so a slow device runs ticks
                    // back to back instead of adding a full extra delay.
                    synchronized (this){
                         
                    }
                    Thread.yield();
                }
            }
            catch (Exception e){
                // Any exception in a frame is printed and the loop continues with the next frame.
                System.out.println("CWScene2D.run() Exception" + e.toString());
            }
        }
    }

    /**
     * Restores saved progress from SettingsStore, then starts the game thread, which performs the
     * first loadLevel. Record slots read here: 1 level, 2 stage, 3 canContinue, 4 bestScore, 5
     * score, 6 deaths, 7 lives, 8 healTimer, 9 lastLevel, 10 sound flag.
     */
    public final void init() {
        SettingsStore recs = new SettingsStore();
        level = recs.getRecordValue(1);
        stage = recs.getRecordValue(2);
        canContinue = recs.getRecordValue(3);
        score = recs.getRecordValue(5);
        displayedScore = score;
        bestScore = recs.getRecordValue(4);
        lives = recs.getRecordValue(7);
        healTimer = recs.getRecordValue(8);
        deaths = recs.getRecordValue(6);
        // Zero lives together with zero deaths is treated as a fresh game and gets three lives.
        if(lives == 0 && deaths == 0){
            lives = 3;
        }
        lastLevel = recs.getRecordValue(9);
        soundOn = recs.getRecordValue(10)!= 0;
        if(midlet.state!= 2){
            System.gc();
        }
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Writes the same record slots init reads. It calls updateStage first, so the stored stage is
     * the checkpoint for the current stage and the fox is dropped as a side effect; any exception
     * ends the save silently.
     */
    private final void saveState(){
        SettingsStore recs = new SettingsStore();
        try{
            canContinue = 1;
            // A death that used up the third try clears the continue flag, so the next start goes
            // to the logo menu.
            if(state == STATE_DIED&& deaths >= 3){
                canContinue = 0;
            }
            recs.setRecordValue(3,canContinue);
            updateStage();
            recs.setRecordValue(1,level);
            recs.setRecordValue(2,stage);
            recs.setRecordValue(4,bestScore);
            recs.setRecordValue(5,checkpointScore);
            recs.setRecordValue(7,lives);
            recs.setRecordValue(8,healTimer);
            // Deaths are reset once they reach three, so a restored game begins with every try
            // available.
            if(deaths >= 3){
                deaths = 0;
            }
            recs.setRecordValue(6,deaths);
            recs.setRecordValue(9,lastLevel);
            if(soundOn){
                recs.setRecordValue(10,1);
            }
            else{
                recs.setRecordValue(10,0);
            }
        }
        catch (Exception e){
        }
    }
    
       /**
        * Saves progress first, then ends the loop in run by clearing thread and waking its timed
        * wait; screen and canvas are released last.
        */
       public synchronized final void stop() {
        saveState();
        thread = null;
        synchronized(this)
        {
            notify();
        }
        screen = null;
        canvas = null;
    }
    

    // Opens the menu when the EXIT command arrives during play, death or completion
    public final void onMenuKey(int commandType) {
        if ((this.state == STATE_PLAY || this.state == STATE_COMPLETED || this.state == STATE_DIED)
                && commandType == Command.EXIT) {
            this.openMenu();
        }
    }

    // Drops every cached sprite sheet and manager reference before leaving the scene, then hints GC
    public final void releaseResources() {
        // fox, foxImages and heartImages are left alone here, so the player object survives a
        // level change unless newGame or updateStage has already dropped it.
        drips = null;
        fishes = null;
        crabs = null;
        bosses = null;
        fishImages = null;
        crabImages = null;
        goldImages = null;
        skeletonImages = null;
        evleniaImages = null;
        digitImages = null;
        tileLayer = null;
        tileMap = null;
        background = null;
        arrows = null;
        arrowImages = null;
        itemImages = null;
        itemRects = null;
        if(midlet.state!= 2){
            System.gc();
        }
    }

    // Places the player on the spawn tile; the marker used depends on whether the player came back from a later level
    private final void placePlayer(){
        // The whole map is scanned and each matching tile overwrites the position, so with several
        // markers the last one in row-major order wins, and with none the player keeps its old
        // position. y sits 55 pixels above the tile's top edge: row 10 with 16-pixel tiles gives
        // 160 - 55 = 105.
        int spawnTile=0;
        int x;
        int y;
        if(lastLevel<=level){
            spawnTile=-108;
        }
        else{
            spawnTile=-107;
        }
        for(y=0;y<tileMap.tiles.length;y++){
            for(x=0;x<tileMap.tiles[0].length;x++){
                if(x>=0&&y>=0&&tileMap.tiles[y][x]==spawnTile){
                    fox.player.x=x*tileMap.tileSize;
                    fox.player.y=y*tileMap.tileSize-55;
                }
            }
        }
    }

    // Chooses the back map layers and tile art for the current level before any enemies are added
    public void initMapLayers(){
        // Every branch loads the same tile art and the same background; they differ in map and
        // decoration files, and level 3 also turns on tileMap.wrapping. background receives
        // skeletonImages, so loadLevel must load that sheet before calling this.
        SpriteSheet theme;
        if(level==0){
            tileMap = new Gate("/Map01.bin", this);
            SpriteSheet sheet;
            sheet = new SpriteSheet();
            sheet.loadImage("/ImgsMap01.png", 6, 3);
            tileMap.setTiles(sheet);
            background=new Pickup("/Back.bin",skeletonImages);
            theme=new SpriteSheet();
            theme.loadImage("/Background.png",1,1);
            background.setIcon(theme);
            tileLayer = new BoardTiles("/Map01_f.bin", random, this);
        }
        else if(level==1){
            tileMap = new Gate("/Boss01.bin", this);
            SpriteSheet sheet;
            sheet = new SpriteSheet();
            sheet.loadImage("/ImgsMap01.png", 6, 3);
            tileMap.setTiles(sheet);
            background=new Pickup("/Back.bin",skeletonImages);
            theme=new SpriteSheet();
            theme.loadImage("/Background.png",1,1);
            background.setIcon(theme);
            tileLayer = new BoardTiles("/Boss01_f.bin", random, this);
        }
        else if(level==2){
            tileMap = new Gate("/Map02.bin", this);
            SpriteSheet sheet;
            sheet = new SpriteSheet();
            sheet.loadImage("/ImgsMap01.png", 6, 3);
            tileMap.setTiles(sheet);
            background=new Pickup("/Back.bin",skeletonImages);
            theme=new SpriteSheet();
            theme.loadImage("/Background.png",1,1);
            background.setIcon(theme);
            tileLayer = new BoardTiles("/Map02_f.bin", random, this);
        }
        else if(level==3){
            tileMap = new Gate("/Map03.bin", this);
            SpriteSheet sheet;
            sheet = new SpriteSheet();
            sheet.loadImage("/ImgsMap01.png", 6, 3);
            tileMap.setTiles(sheet);
            tileMap.wrapping=true;
            background=new Pickup("/Back.bin",skeletonImages);
            theme=new SpriteSheet();
            theme.loadImage("/Background.png",1,1);
            background.setIcon(theme);
            tileLayer = new BoardTiles("/Map03_f.bin", random, this);
        }
        // The decoration sheets are attached after the branch, so every level shares the same
        // three.
        SpriteSheet bushes;
        SpriteSheet decors;
        SpriteSheet stones;
        bushes=new SpriteSheet();bushes.loadImage("/Grass1.png", 3, 6);
        decors=new SpriteSheet();decors.loadImage("/Grass2.png", 3, 5);
        stones=new SpriteSheet();stones.loadImage("/Shells.png", 3, 1);
        tileLayer.setSheets(bushes, decors, stones);
    }

    // Allocates the sprite sheets needed by the current level
    public void createImageSets(){
            // Only the sheets a level uses are created; the others stay null from
            // releaseResources. Level 1, for example, gets evleniaImages but keeps fishImages,
            // goldImages, crabImages and arrowImages null.
            try{
            foxImages = new SpriteSheet(); 
            digitImages = new SpriteSheet();
            skeletonImages = new SpriteSheet();
            itemImages = new SpriteSheet();
            if(level==0||level==2||level==3){
                fishImages = new SpriteSheet(); 
            }
            if(level==0||level==3){
                goldImages = new SpriteSheet(); 
            }
            if(level==0){
                crabImages = new SpriteSheet(); 
            }
            if(level==1){
                evleniaImages = new SpriteSheet(); 
            }
            if(level==2||level==3){
                arrowImages = new SpriteSheet(); 
            }
            heartImages = new SpriteSheet(); 
            }
            catch(Exception e){
            }
    }

    // Orchestrates a level load: frees old sheets, then builds tiles, enemies and HUD sprites, and picks the next state
    public final void loadLevel() {
        // Order matters: resources are freed, sheets created, skeletonImages loaded before
        // initMapLayers hands it to the background, and the map built before placePlayer, drips
        // and enemies read tileMap. An exception skips the rest of the build, but the state change
        // at the end still runs.
        this.releaseResources();
        try{
            this.createImageSets();
            // The score the level starts with becomes the checkpoint that saveState stores.
            checkpointScore = score;
            digitImages.loadImage("/numfont.png", 10, 1);
            skeletonImages.loadImage("/Skeletons.png", 3, 1);
            itemRects = new int[][] {
                {29,0,24,21},
                {0,0,28,20},
                {0,20,24,29},
                {54,24,6,11},
                {49,24,6,11},
                {49,29,11,6},
                {49,24,11,6},
                {32,49,16,16},
                {48,49,16,16},
                {27,39,16,10},
                {27,39,16,5},
                {51,35,16,14},
                {0,50,16,16},
                {53,16,14,8},
                {53,5,14,11},
                {53,0,14,11},
                {24,21,19,12},
                {43,21,6,21},
                {24,33,19,6},
                {16,51,13,14},
                {60,24,7,8},
                {43,42,7,7},
                {0,50,3,16},
                {3,52,6,13},
                {9,50,7,14}
            };
            itemImages.loadRects("/Items1.png", itemRects);
            this.initMapLayers();
            // A fox carried over from the previous level is reused; only a new one is built with
            // initFox.
            if(fox == null){
                fox = new FoxController(this);
                fox.initFox(speed,foxImages);
            }
            // On every load the fox is placed on its spawn tile, stopped, and has each cooldown
            // slot set to -1; level 3 also turns on canAttack.
            if(fox!=null){
                for(int i=0;i<fox.cooldowns.length;i++){
                    fox.cooldowns[i]=-1;
                }
                placePlayer();
                fox.player.setVxAndClamp(0);
                fox.player.setVy(0);
                if(level ==3){
                    fox.canAttack = true;
                }
            }
            if(canvas!=null){
                viewWidth = canvas.getWidth();
                viewHeight = canvas.getHeight();
                if(fox.player!=null){
                    // The camera centres on a point 6 pixels right of and 27 below the player
                    // origin; paint recomputes it every frame with scrollOffset and clamps it.
                    cameraX = fox.player.x + 6 - viewWidth / 2;
                    cameraY = fox.player.y + 27 - viewHeight / 2;
                }
                else{
                    cameraX = 0;
                    cameraY = 0;
                }
                scrollMin = -(viewWidth / 2 - fox.player.width - 20);
                scrollMax = viewWidth / 2 - fox.player.width - 20;
                if(tileMap != null && tileMap.tiles != null){
                    // Map size in pixels for the camera clamp in paint: 100 columns of 16-pixel
                    // tiles give a mapWidth of 1600.
                    mapHeight = tileMap.tiles.length * tileMap.tileSize;
                    mapWidth = tileMap.tiles[0].length * tileMap.tileSize;
                }
                else{
                    mapWidth = canvas.getWidth();
                    mapHeight = canvas.getHeight();
                }
                if(background!=null){
                    // The background's vertical offset is four fifths of the view height times its
                    // scale: a 208-pixel view gives 208 - 41 = 167 before scaling.
                    background.offsetY = (viewHeight - viewHeight / 5) * background.scale;
                }
            }
            drips = new Vector();
            int spawnCount;
            // A rising drip is made at the lowest tile of each vertical run of tileMap value 22,
            // where the tile below is not 22 or lies off the map. Row 0 is never used as a run
            // bottom.
            if(drips!=null&&tileLayer!=null&&tileLayer.tiles!=null){
                for(int y=0;y<tileMap.tiles.length;y++){
                    for(int x=0;x<tileMap.tiles[0].length;x++){
                        if(x>=0&&y>0&&tileMap.tiles[y][x]==22&&(y+1==tileMap.tiles.length||tileMap.tiles[y+1][x]!=22)){
                            try{
                                int startY;
                                // The rise ends at the bottom edge of that tile and its top is 16
                                // pixels higher per tile in the run: three tiles ending at row 10
                                // with 16-pixel tiles give end 176 and riseTop 128.
                                int end=(y+1)*tileLayer.tileSize;
                                int riseTop=end;
                                for(startY=y;startY>=0&&tileMap.tiles[startY][x]==22;startY--){
                                    riseTop-=16;
                                }
                            Drip nd;
                                nd = new Drip(this);
                                nd.initRise(x*tileLayer.tileSize,end,riseTop);
                                drips.addElement(nd);
                            }
                            catch(Exception e){
                                System.out.println("Baloon Preload Exception: "+e.toString());
                            }
                        }
                    }
                }
                // A second set of drips comes from tileLayer cells whose low four bits equal 4,
                // each starting at the bottom edge of its cell.
                for(int y=0;y<tileLayer.tiles.length;y++){
                    for(int x=0;x<tileLayer.tiles[0].length;x++){
                        if(x>=0&&y>=0&&(tileLayer.tiles[y][x] & 0xf)==4){
                            Drip nd;
                            nd = new Drip(this);
                            nd.initDrip(x*tileLayer.tileSize,(y+1)*tileLayer.tileSize,-10,4);
                            drips.addElement(nd);
                        }
                    }
                }
            }
            // Fish counts: level 0 has 4 at stage 0 and 7 later, level 2 uses the five fixed
            // positions in sp, and level 3 has 9. Only level 2 fish take positions from sp and
            // carry an item; the rest get spawn arguments derived from the camera and view size.
            if(level==0||level==2||level==3){
                fishes = new Vector();
                fishImages.loadImage("/Fish1.png", 11, 1);
                int[][] sp={{0,352},{128,288},{144,416},{240,352},{304,384}};
                spawnCount=sp.length;
                if(level==0){
                    if(stage==0){
                        spawnCount=4;
                    }
                    else{
                        spawnCount=7;
                    }
                }
                if(level==3){
                    spawnCount=9;
                }
                for(int i=0;i<spawnCount;i++){
                    Walker nw;
                    nw = new Walker(this);
                    if(level==2){
                        nw.spawn(sp[i][0], sp[i][1], 4, 4, false, 1);
                        nw.hasItem=true;
                    }
                    else{
                        nw.spawn(cameraX + viewWidth, cameraY - viewHeight, viewWidth * 2, viewHeight * 3, false, 0);
                    }
                    fishes.addElement(nw);
                }
            }
            if((level==0||level==3)&&goldImages!=null){
                goldImages.loadImage("/Gold.png", 2, 2);
            }
            if(level ==0){
                crabs = new Vector();
                try{
                    if(crabImages!=null&&crabs!=null){
                        Monster em;
                        crabImages.loadImage("/Crab.png", 1, 2);
                        // Ten crabs are created on level 0, each placing itself through respawn;
                        // one that throws while being built is skipped.
                        for(int i=0;i<10;i++){
                            if(tileMap!=null){
                            try{
                                em = new Monster(this);
                                em.respawn();
                                crabs.addElement(em);
                            }
                            catch(Exception e){
                            }
                            }
                        }
                    }
                }
                catch(Exception e){
                }
            }
            if(level ==1){
                bosses=new Vector();
                if(bosses!=null&&evleniaImages!=null){
                Enemy em;
                evleniaImages.loadImage("/Evlenia_idx.png", 2, 3);
                // Level 1 always gets one boss; stages 10 and 11 add a second at another position,
                // and bossCount records how many so the health bar keeps the same scale.
                em = new Enemy(this);
                em.setup(evleniaImages, random, 160, 60, 108, 74, speed, tileMap);
                bosses.addElement(em);
                bossCount=1;
                if(stage>=10&&stage<12){
                Enemy em2 = new Enemy(this);
                em2.setup(evleniaImages, random, 350, 120, 108, 74, speed, tileMap);
                bosses.addElement(em2);
                bossCount=2;
                }
                }
            }
            // The arrow vector exists only on levels 2 and 3; elsewhere it stays null and
            // fireArrow does nothing.
            if(level ==2||level ==3){
                try{
                    arrows = new Vector();
                    if(arrows!=null&&arrowImages!=null){
                        arrowImages.loadImage("/Arrow.png", 3, 2);
                    }
                }
                catch(Exception e){
                }
            }
            if(heartImages!=null){
                heartImages.loadImage("/Hart.png", 2, 1);
            }
       }
       catch(Exception e){
       }
        // After the first load the game opens menu type 1 when saved progress exists and the logo
        // menu type 0 otherwise; a load reached from NEWLEVEL moves to START to wait for FIRE.
        if(state==STATE_LOADING){
            displayedScore=score;
            state=STATE_LOGO;
            if(canContinue!=0){
                state=STATE_MENU;
                menuScreen=new Menu(this,strings,1);
            }
            else{
                state=STATE_LOGO;
                menuScreen=new Menu(this,strings,0);
            }
            if(soundOn){
                midlet.playSound(5);
            }
        }
        else if(state==STATE_NEWLEVEL){
            state=STATE_START;
        }
        // Recorded last, so paint's lastLevel != level test does not reload again until level
        // changes.
        lastLevel=level;
    }

    // Switches to the main or pause menu depending on the current state
    public final void openMenu(){
        // Completion and a third death lead to the logo menu type 0; a death with tries left and
        // any other active state lead to menu type 1; menu and logo states are left unchanged.
        if(soundOn){
            midlet.playSound(5);
        }
        synchronized(this){
            if(state == STATE_COMPLETED){
                state = STATE_LOGO;
                menuScreen = new Menu(this,strings,0);
            }
            else if(state == STATE_DIED){
                if(deaths >= 3){
                    state = STATE_LOGO;
                    menuScreen = new Menu(this,strings,0);
                }
                else{
                    state = STATE_MENU;
                    menuScreen = new Menu(this,strings,1);
                }
            }
            else if(state != STATE_MENU && state != STATE_LOGO){
                state = STATE_MENU;
                menuScreen = new Menu(this, strings,1);
            }
            // The command is handed to the listener and then dropped, so the next resumeGame or
            // newGame creates a new one.
            if(menuScreen !=null && screen!=null){
                screen.handleCommand(backCommand);
                backCommand = null;
            }
        }
    }

    /**
     * Lets run tick again after it paused itself on a hidden canvas.
     */
    public final void resume(){
        synchronized(this)
        {
            paused=false;
        }
    }

    /**
     * One game tick. It returns true every time, so run repaints after every tick while the canvas
     * is shown. In START nothing moves, not even the map layers, until FIRE switches to PLAY.
     */
    public final boolean update(){
        if(state != STATE_START){
            if (tileLayer != null) {
                tileLayer.advance();
            }
            if (tileMap != null) {
                tileMap.tick();
            }

            try {
                // The shown score steps one point per tick toward score: a 5-point pickup is
                // caught up after 5 ticks.
                if (displayedScore < score) {
                    displayedScore++;
                } else if (displayedScore > score) {
                    displayedScore--;
                }
                // The menu and logo states freeze the fox, enemies and projectiles. Map layers
                // and drips keep animating behind the menu.
                if(state != STATE_MENU&& state != STATE_LOGO){
                    if(fox!=null){
                        try{
                        fox.tick();
                        if(fox.facing==2){
                            // At speed 2 the lead moves 4 pixels a tick, so going from 0 to a
                            // scrollMax of 48 takes 12 ticks.
                            if(scrollOffset<scrollMax){
                                scrollOffset+=2*speed;
                            }
                        }
                        else if(fox.facing==1){
                            if(scrollOffset>scrollMin){
                                scrollOffset-=2*speed;
                            }
                        }
                        else{
                            if(scrollOffset>0){
                                scrollOffset-=2*speed;
                            }
                            else if(scrollOffset<0){
                                scrollOffset+=2*speed;
                            }
                        }
                        }
                        catch(Exception e){
                        }
                    }
                    Monster em;
                    Walker nw;
                    if(crabs!=null){
                        for(int i=0;i<crabs.size();i++){
                            em = (Monster)(crabs.elementAt(i));
                            if(em!=null){
                                em.update();
                            }
                        }
                    }
                    if(fishes!=null){
                        for(int i=0;i<fishes.size();i++){
                            nw = (Walker)(fishes.elementAt(i));
                            if(nw!=null){
                                nw.update();
                            }
                        }
                    }
                    if(bosses!=null){
                        if(bosses.size()>0){
                            Enemy em2;
                            for(int i=0;i<bosses.size();i++){
                                em2 = (Enemy)(bosses.elementAt(i));
                                if(em2!=null){
                                em2.updateFrame();
                                }
                                // A boss whose state reaches 4 is removed and i is stepped back so
                                // the next one is not skipped. Only the removal of the last
                                // remaining boss advances the stage.
                                if(em2.state==4){
                                    if(bosses.size()==1){
                                        if(level==1&&tileLayer != null && tileLayer.tiles!=null){
                                            try{
                                                int offX=(em2.body.x)/tileLayer.tileSize;
                                                int offY=(em2.body.y+em2.body.height)/tileLayer.tileSize;
                                                // When the last level 1 boss falls at stage 3, the
                                                // tile under its feet becomes 23, which is the stage
                                                // 4 target tile in interactWithMap.
                                                if(stage==3){
                                                    tileLayer.tiles[offY][offX]=23;
                                                }
                                            }
                                            catch(Exception e){
                                            }
                                        }
                                        advanceStage();
                                    }
                                    bosses.removeElementAt(i);
                                    i--;
                                }
                            }
                        }
                        // With every boss gone the vector is dropped, which also hides the boss
                        // bar in drawHud, and a gold sheet is loaded so the gold icon and
                        // collectOrDrawItem have frames to draw.
                        if(bosses.size()==0){
                            bosses=null;
                            goldImages = new SpriteSheet();
                            if(goldImages!=null){
                            goldImages.loadImage("/Gold.png", 2, 2);
                            }
                        }
                    }
                    if(arrows!=null){
                        Fireball ne;
                        for(int i=0;i<arrows.size();i++){
                            ne = (Fireball)(arrows.elementAt(i));
                            if(ne!=null){
                                ne.update();
                                // Arrows whose state is 0 are removed in place, with the same
                                // index step-back.
                                if(ne.state==0){
                                    arrows.removeElementAt(i);
                                    i--;
                                }
                            }
                        }
                    }
                    // tick runs in every state except menu and logo, so lives, animation and the
                    // death check stop while a menu is open.
                    tick();
                } else {
                    try{
                        // In menu and logo states the menu's takeRepaint is called each tick
                        // instead of moving the world.
                        if(menuScreen!=null){
                            menuScreen.takeRepaint();
                        }
                    }
                    catch(Exception e){
                    }
                }
                Drip nd;
                if(drips!=null){
                    for(int i=0;i<drips.size();i++){
                        nd = (Drip)(drips.elementAt(i));
                        if(nd!=null){
                            nd.update();
                        }
                    }
                }

                if(state==STATE_COMPLETED){
                    // bestScore keeps the highest score reached, which the completion screen shows.
                    if(bestScore<score){
                        bestScore=score;
                    }
                    spawnTimer--;
                    if(spawnTimer<=0){
                        try{
                            spawnTimer=60/speed;
                            // Picks a random tile inside the current view by adding an abs
                            // remainder of the view size in tiles to the camera tile, then wraps
                            // it by the map size. With 16-pixel tiles and a 176-pixel view, fcX is
                            // cameraX/16 plus 0 to 10.
                            int fcX=(cameraX/tileMap.tileSize)+Fixed.abs(random.nextInt()%(viewWidth/tileMap.tileSize));
                            int fcY=(cameraY/tileMap.tileSize)+Fixed.abs(random.nextInt()%(viewHeight/tileMap.tileSize));
                            fcX=fcX%tileMap.tiles[0].length;
                            fcY=fcY%tileMap.tiles.length;
                            this.explodeAt(fcY,fcX,false);
                        }
                        catch(Exception e){
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Fox cooldowns advance in every state except START, menus included.
            if(fox!=null){
                try{
                fox.updateCooldowns();
                }
                catch(Exception e){
                }
            }
        }
        return true;
    }

    // Paints a score number one digit at a time with the digit font sheet
    public final void drawNumber(Graphics g,int number,int x,int y){
        if(digitImages!=null){
            int tx=x;
            // Digits are extracted from 10^9 down to 1, which covers every positive int
            // (2147483647 has 10 digits). printed holds the value printed so far, so leading zeros
            // are skipped. A zero value still prints one "0" because of the p == 1 case. For
            // example, 305 prints 3, 0, 5.
            int p=1000000000,digit=1,printed=0;
            for(int i=9;i>=0;i--){
                    digit=number/p;
                    printed+=(digit*p);
                if(printed>0||(p==1&&digit==0)){
                    digitImages.drawFrame(g,tx,y,digit,0);tx+=digitImages.frameWidth+1;
                }
                number-=(digit*p);
                p/=10;
            }
        }
    }

  

   /**
    * Fills the view with one flat colour; paint uses it behind the level goal text.
    */
   public void drawBackground(Graphics g){
         g.setColor(0xff, 0xd7, 0x5d);
         g.fillRect(0, 0, this.viewWidth, this.viewHeight);
    }
    // Root paint: branches on state for logo, cut-scenes, gameplay, menu, and completion screens
    public final void paint(Graphics g) {
        // Mostly read-only drawing, except in NEWLEVEL, where it may call loadLevel and always
        // ends in START.
        g.setFont(font);
        if(state==STATE_LOADING){
        try{
            // The logo image is loaded from the jar on each paint in this state; if that throws,
            // the localized loading text is drawn instead.
            g.setColor(0);g.fillRect(0,0,220,200);
            Image image = Image.createImage("/Logo.png");
            if(image != null){
                g.drawImage(image, g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        return;
        }
        catch(Exception e){
            g.drawString(strings.getText(Texts.LOADING), g.getClipWidth()/2, g.getClipHeight()/2, Graphics.TOP|Graphics.HCENTER);
            return;
        }
        }
        else if(state == STATE_NEWLEVEL){
            if(lastLevel!=level){
                releaseResources();
            }
            // The goal text is chosen by stage, as the entry GOLD_GOAL plus stage.
            String text=strings.getText(Texts.GOLD_GOAL+stage);
            int wi=0;
            int py=20;
            int pos=0;
            drawBackground(g);
            // Word wrap: wi grows until the substring from pos reaches viewWidth - 10 pixels or
            // the text ends. On overflow it is cut back to the last space after pos, so that space
            // begins the next line; the line is drawn centred and py drops by the font height. A
            // word too wide to wrap has no space to fall back on and is drawn at the width
            // reached.
            for(;pos+wi<=text.length();wi++){
                if(font.substringWidth(text,pos,wi)>=viewWidth-10||pos+wi>=text.length()){
                    if(font.substringWidth(text,pos,wi)>=viewWidth-10){
                        int space;
                        if((space=text.lastIndexOf(' ',pos+wi))>pos){
                            wi=space-pos;
                        }
                    }
                    g.setColor(0,0,0xff);
                    g.drawSubstring(text,pos,wi,viewWidth / 2,py,Graphics.HCENTER|Graphics.TOP);
                    pos+=wi;
                    wi=0;py+=font.getHeight();
                }
            }
            // The level is reloaded here only when level changed; loadLevel itself then moves the
            // state from NEWLEVEL to START.
            if(lastLevel!=level){
                this.loadLevel();
                return;
            }
            state=STATE_START;return;
        }
        else if(state == STATE_START){
            // The prompt is drawn twice, grey one pixel right and down and then blue, to give a
            // shadow.
            String text=strings.getText(Texts.PRESS_FIRE);
            g.setColor(170,170,170);            
            g.drawString(text,viewWidth / 2+1,viewHeight-2,Graphics.HCENTER|Graphics.BOTTOM);
            g.setColor(0,0,255);            
            g.drawString(text,viewWidth / 2,viewHeight-3,Graphics.HCENTER|Graphics.BOTTOM);
            return;
        }
        try{
            Monster em;
            Walker nw;
            if(fox!=null&&fox.player!=null){
                // The camera follows the player plus the scroll lead and is clamped to the map; on
                // level 3 the right edge is not clamped, so the view can run past the map's pixel
                // width.
                cameraX = fox.player.x + 6 - viewWidth / 2+scrollOffset;
                cameraY = fox.player.y + 27 - viewHeight / 2;
            }
            if (cameraX < 0) {
                cameraX = 0;
            }
            if(level!=3){
            if (cameraX + viewWidth > mapWidth) {
                cameraX = mapWidth - viewWidth;
            }
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraY + viewHeight > mapHeight) {
                cameraY = mapHeight - viewHeight;
            }
            // Draw order: world layers, bosses, the fox (hidden while dead or on the logo),
            // tileLayer a second time over them, then crabs, fish, arrows, drips and the HUD, with
            // menus and messages on top.
            drawWorld(g);
            Enemy em2;
            if(bosses!=null){
                for(int i=0;i<bosses.size();i++){
                    em2 = (Enemy)(bosses.elementAt(i));
                    if(em2!=null){
                        em2.paint(g, cameraX, cameraY, viewWidth, viewHeight);
                    }
                }
            }
            if(fox!=null){
                if(state==STATE_DIED||state==STATE_LOGO){
                    
                }
                else{
                    fox.drawFox(g,cameraX,cameraY,viewWidth,viewHeight);
                }
            }
            g.setClip(0,0,viewWidth,viewHeight);
            if (tileLayer != null) {
                tileLayer.paint(g, cameraX, cameraY, viewWidth, viewHeight);
            }
            if(crabs!=null){
                for(int i=0;i<crabs.size();i++){
                    em = (Monster)(crabs.elementAt(i));
                    if(em!=null){
                        em.paint(g, cameraX, cameraY, viewWidth, viewHeight);
                    }
                }
            }
            if(fishes!=null){
                for(int i=0;i<fishes.size();i++){
                    nw = (Walker)(fishes.elementAt(i));
                    if(nw!=null){
                        nw.render(g, cameraX, cameraY, viewWidth, viewHeight);
                    }
                }            
            }
            if(arrows!=null){
                Fireball ne;
                for(int i=0;i<arrows.size();i++){
                    ne = (Fireball)(arrows.elementAt(i));
                    if(ne!=null){
                        ne.paint(g, cameraX, cameraY, viewWidth, viewHeight);
                    }
                }
            }
            g.setClip(0,0,viewWidth, viewHeight);
            Drip nd;
            if(drips!=null){
                for(int i=0;i<drips.size();i++){
                    nd = (Drip)(drips.elementAt(i));
                    if(nd!=null){
                        nd.draw(g, cameraX, cameraY, viewWidth, viewHeight);
                    }
                }
            }
            drawHud(g);
            // Gold icon at the top left with the trailing score drawn right after it.
            if(goldImages!=null){
                goldImages.drawFrame(g, 2, 2, 0, 0);
                drawNumber(g,displayedScore,2+goldImages.frameWidth,4);
            }
            g.setClip(0,0,viewWidth, viewHeight);
            if(itemImages!=null&&midlet!=null&&midlet.state == 1||midlet.state == 7){
                itemImages.drawRect(g, viewWidth-10, viewHeight-10, 5);
            }
            if(menuScreen!=null&&(state==STATE_MENU||state==STATE_LOGO)){
                menuScreen.paint(g, viewWidth, viewHeight);
            }
            if (state == STATE_DIED) {
                g.setClip(0,0,viewWidth, viewHeight);
                String text=null;
                if (strings != null) {
                    // Death banner: a dark box offset by 3 pixels under a light one gives a
                    // shadow. The tries line shows 3 - deaths, so after the first death it reads
                    // 2.
                    if (deaths >= 3) {
                            text=strings.getText(Texts.GAME_OVER);
                    } else {
                        text=strings.getText(Texts.MISSION_INCOMPLETE);
                    }
                    g.setColor(10,100,100);
                    g.fillRect(0+6, viewHeight / 2-font.getHeight()+6, viewWidth - 2-6, font.getHeight() + 10-6);
                    g.setColor(100,254,254);
                    g.fillRect(0+3, viewHeight / 2-font.getHeight()+2, viewWidth - 2-6, font.getHeight() + 10-6);
                    g.setColor(1,1,1);
                    g.drawString(text,viewWidth / 2, viewHeight / 2 + 2, Graphics.BOTTOM | Graphics.HCENTER);
                    if (deaths < 3) {
                        g.setColor(10,100,100);
                        g.fillRect(0+6, viewHeight / 2+6, viewWidth - 2-6, font.getHeight() + 15-6);
                        g.setColor(100,254,254);
                        g.fillRect(0+3, viewHeight / 2+2, viewWidth - 2-6, font.getHeight() + 15-6);
                        text=strings.getText(Texts.TRIES_LEFT);
                        text=text + (3 - deaths);
                        g.setColor(1,1,1);
                        g.drawString(text,viewWidth / 2, viewHeight / 2 + 10, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
            if(state==STATE_COMPLETED){
                // Each paint moves one channel by 5: from red, green rises to full, then red
                // falls, blue rises, green falls, red rises and blue falls, which returns to red.
                // 255 is 51 steps of 5, so each ramp takes 51 paints.
                if(flashRed==0xff){
                    if(flashBlue>0){
                        flashBlue-=5;
                    }
                    else{
                        flashGreen+=5;
                        if(flashGreen==0xff){
                            flashRed-=5;
                        }
                    }
                }
                else if(flashGreen==0xff){
                    if(flashRed>0){
                        flashRed-=5;
                    }
                    else{
                        flashBlue+=5;
                        if(flashBlue==0xff){
                            flashGreen-=5;
                        }
                    }
                }
                else if(flashBlue==0xff){
                    if(flashGreen>0){
                        flashGreen-=5;
                    }
                    else{
                        flashRed+=5;
                        if(flashRed==0xff){
                            flashBlue-=5;
                        }
                    }
                }
                g.setClip(0,0,viewWidth, viewHeight);
                // Each line gets a dark shadow 2 pixels offset and then a different ordering of
                // the three flash channels, so the four lines cycle out of step.
                String text=strings.getText(Texts.CONGRATULATIONS);
                g.setColor(30,30,30);
                g.drawString(text,viewWidth / 2+2, viewHeight / 2 - 40+2, Graphics.TOP | Graphics.HCENTER);
                g.setColor(flashRed,flashGreen,flashBlue);
                g.drawString(text,viewWidth / 2, viewHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
                
                text=strings.getText(Texts.YOU_DID_IT);
                g.setColor(30,30,30);
                g.drawString(text,viewWidth / 2+2, viewHeight / 2 - 20+2, Graphics.TOP | Graphics.HCENTER);
                g.setColor(flashGreen,flashRed,flashBlue);
                g.drawString(text,viewWidth / 2, viewHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
        
                text=strings.getText(Texts.YOUR_SCORE_IS);
                text+=" "+score;
                g.setColor(30,30,30);
                g.drawString(text,viewWidth / 2+2, viewHeight / 2+2, Graphics.TOP | Graphics.HCENTER);
                g.setColor(flashGreen,flashBlue,flashRed);
                g.drawString(text,viewWidth / 2, viewHeight / 2, Graphics.TOP | Graphics.HCENTER);
                
                text=strings.getText(Texts.HIGH_SCORES);
                text+=": "+bestScore;
                g.setColor(30,30,30);
                g.drawString(text,viewWidth / 2+2, viewHeight / 2 + 20+2, Graphics.TOP | Graphics.HCENTER);
                g.setColor(flashBlue,flashGreen,flashRed);
                g.drawString(text,viewWidth / 2, viewHeight / 2 + 20, Graphics.TOP | Graphics.HCENTER);
            }
        } catch (Exception e) {   
            System.out.println("CWNPScene.Render()"+e.toString());
        }
    }

    // Counts the heal timer up and restores one life, up to three, when it completes
    public final void updateHealth(){
        // Only a nonzero timer counts up, so regeneration starts only after hitPlayer has set it;
        // a timer at 10 restores a life after six calls, and lives never go past 3.
        if(healTimer>0){
            healTimer++;
            if(healTimer>=healInterval){
                healTimer=0;
                lives++;
                if(lives>3){
                    lives=3;
                }
            }
        }
    }

    // Per-frame counters: animation frame, level 3 score drain, damage timer and the death check
    private final void tick(){
        // At speed 2, frameTimer falls from 6 to 0 in three ticks, so this block runs every third
        // update.
        frameTimer-=speed;
        if(frameTimer<=0){
            frameTimer=6;
            animFrame++;
            // Level 3 play takes one point every 8 animation steps, about every 24 ticks at speed
            // 2, and never takes the score below 0.
            if(level ==3&&state == STATE_PLAY&&score>0){
                goldTimer--;
                if(goldTimer<=0){
                    goldTimer=8;
                    score--;
                }
            }
            if(animFrame>=2){
                animFrame=0;
            }
            // While a fish is held, a running damage timer keeps draining by speed each
            // animation step. A life is lost when it reaches 0.
            if(fox!=null&&fox.heldFish!=null){
                // speed is subtracted once per animation step, so a timer at 16 reaches 0 after
                // eight steps at speed 2.
                if(healTimer>0&&healTimer<=healInterval){
                    healTimer-=speed;
                    if(healTimer<=0){
                        healTimer=0;
                        lives--;
                    }
                    if(soundOn){
                        midlet.playSound(0);
                    }
                }
            }
            // Running out of lives refills them to 3, counts a death and rolls the stage back to
            // its checkpoint. updateStage also drops the fox, so the next resume reloads the
            // level.
            if(lives==0){
                state=STATE_DIED;
                deaths++;
                lives=3;
                healTimer=0;
                updateStage();
            }
        }
    }

    // Checks the rectangle against the player and drains the damage timer, costing a life when it runs out
    public final boolean hitPlayer(int ox,int oy,int cw,int ch){
        // Overlap uses strict inequalities, so rectangles that only share an edge do not count as
        // a hit.
        boolean hit=false;
        if(fox!=null){
            int px=fox.player.x,py=fox.player.y,pw=fox.player.width,ph=fox.player.height;
            if(ox+cw-px>0&&ox<px+pw&&oy+ch-py>0&&oy<py+ph){
                hit=true;
            }
        }
        if(hit){
            // The first hit starts the timer at healInterval, and each further overlapping call
            // takes one off; the call that brings it to 0 costs a life and restarts it. With
            // healInterval 16, sixteen consecutive hits cost one life.
            if(healTimer==0){
                healTimer=healInterval;
            }
            healTimer--;
            if(healTimer<=0){
                healTimer=healInterval;
                lives--;
            }
            if(soundOn){
                midlet.playSound(0);
            }
        }
        return hit;
    }

    // Draws the hearts, the boss health bar and the level 3 progress bar
    private final void drawHud(Graphics g){
        int px,py;
        // Hearts are laid right to left from the right edge, one per life. While healTimer is
        // nonzero the leftmost heart is clipped to its rightmost healTimer pixels, and the sheet
        // image is drawn one frame width to the left so its second frame fills the slot.
        if(heartImages!=null){
            px=viewWidth-heartImages.frameWidth-2;
            py=0;
            for(int i=0;i<lives;i++){
                if(healTimer>0&&i==lives - 1){
                    py=2;
                    g.setClip(px+heartImages.frameWidth-healTimer,py,healTimer,heartImages.frameHeight);
                    g.drawImage(heartImages.image,px-heartImages.frameWidth,py,Graphics.TOP|Graphics.LEFT);
                }
                else{
                    py=2;
                    heartImages.drawFrame(g,px,py,animFrame,0);
                }
                px-=heartImages.frameWidth;
            }
        }
        // Boss bar: summed health divided by bossCount, drawn as a green fill with yellow and
        // darker stripes inside a 42 by 12 frame; two bosses with 40 health each give a 40-pixel
        // bar.
        if(bosses!=null&&bosses.size()>0){
            Enemy em2;
            int totalhp=0;
            for(int i=0;i<bosses.size();i++){
                em2 = (Enemy)(bosses.elementAt(i));
                if(em2!=null){
                    totalhp+=em2.health;
                }
            }
            px=1;py=1;
            g.setClip(px,py,42,12);
            g.setColor(1,1,1);
            g.drawRect(px,py,41,11);
            g.setColor(36,255,0);
            g.fillRect(px+1,py+1,totalhp/bossCount,10);
            g.setColor(255,255,0);
            g.fillRect(px+1,py+2,totalhp/bossCount,2);
            g.setColor(30,205,22);
            g.fillRect(px+1,py+8,totalhp/bossCount,3);
        }
        // Level 3 progress marker: the player's x is scaled so 10000 maps to 80 pixels, so x 5000
        // puts it 40 pixels into the bar.
        if(level ==3&&fox!=null){
            px=viewWidth/2-40;py=1;
            g.setClip(px,py,82,5);
            g.setColor(1,1,1);
            g.drawRect(px,py,81,4);
            g.setColor(255,156,49);
            g.fillRect(px+1+fox.player.x*80/10000,py+1,4,3);
        }
        g.setClip(0,0,viewWidth,viewHeight);
    }
    
    /**
     * Empty hooks that drawWorld calls before and after the background; since they are public and
     * not final, a subclass can draw extra layers there.
     */
    public void drawExtras(Graphics g){
    }
    public void drawForeground(Graphics g){
    }
    
    // Z-ordered world draw: sky, background, map tiles, decoration, and the level 3 finish flag once it comes into view
    private final void drawWorld(Graphics g){
        // Sky: the top three quarters in one colour and the bottom quarter in another, filled
        // before any layer.
        g.setColor(72,0,255);
        g.fillRect(0, 0, viewWidth, viewHeight-viewHeight/4);
        g.setColor(141,169,231);
        g.fillRect(0, viewHeight-viewHeight/4, viewWidth, viewHeight/4);
        drawExtras(g);
        if(background!=null){
            background.paint(g,cameraX,cameraY,viewWidth,viewHeight);
    }
        drawForeground(g);
        if(tileMap!=null){
            tileMap.paint(g, cameraX, cameraY, viewWidth, viewHeight);
        }
        if(tileLayer != null){
            tileLayer.paint(g, cameraX, cameraY, viewWidth, viewHeight);
        }
        // Level 3 finish line at world x 10000, the same value interactWithMap tests. Once the
        // view's right edge reaches it, it is drawn every 32 pixels down the map height, switching
        // between two looks with animFrame.
        if(level ==3){
            if(fox!=null&&cameraX+viewWidth>=10000){
                for(int py=0;py<tileMap.getPixelHeight();py+=32){
                    if(animFrame==0){
                        itemImages.drawRect(g, 10000-cameraX, py-cameraY, 12);
                    }
                    else{
                       itemImages.drawRect(g, 10000-cameraX, py-cameraY, 22);
                       itemImages.drawRect(g, 10000-cameraX+3, py-cameraY+1, 24);    
                       itemImages.drawRect(g, 10000-cameraX+10, py-cameraY+2, 23);
                    }
                }
            }
        }
    }

    public final void armTarget() {
        if (this.tileLayer != null) this.tileLayer.armed = true;
    }

    /**
     * Stops sound 5 and clears the menu. The menu command is created on first use and kept until
     * openMenu hands it over.
     */
    public final void resumeGame(){
        midlet.stopSound(5);
        if(fox!=null){
            state = STATE_PLAY;
        }
        else{
            // With no fox, for example after a death, the level is reloaded through the goal
            // screen instead of resuming play.
            state = STATE_NEWLEVEL;
        }
        menuScreen=null;
        if(backCommand==null){
            backCommand = screen.createCommand(strings.getText(Texts.MENU), Command.EXIT, 1);
        }
    }

    /**
     * Resets progress to level 0, stage 0, three lives and no deaths. NEWLEVEL then makes paint
     * show the first goal and, since lastLevel is -1, load level 0.
     */
    public final void newGame(){
       midlet.stopSound(5);
        // Clearing the fox and setting lastLevel to -1 forces a full level load with a new
        // player.
        fox = null;
        lastLevel=-1;
        level=0;
        stage=0;
        score=0;
        displayedScore=0;
        deaths=0;lives=3;healTimer=0;
        state=STATE_NEWLEVEL;   
        if(backCommand==null){
            backCommand = screen.createCommand(strings.getText(Texts.MENU), Command.EXIT, 1);
        }
    }

    public final void quitGame(){
        midlet.stopSound(5);
        midlet.quit();        
    }

    // Keypad router that escapes into the menu mode and drives gameplay or menu focus based on current state
    public final void keyPressed(int key){
            // Raw key codes -22 and -7 open the menu in any state except loading, before the game
            // action is looked up.
            if(state != STATE_LOADING){
                if(key == -22 || key==-7){
                    openMenu();
                }
            }
            int gameAction = canvas.getGameAction(key);
            // Dead and completed states ignore game actions; they are left only through the menu
            // key or the EXIT command.
            if(state != STATE_COMPLETED && state != STATE_DIED && state != STATE_LOADING){
                if(state == STATE_PLAY){
                    if(fox!=null){
                        fox.triggerAction(gameAction);
                    }
                }
                else if(state == STATE_MENU || state == STATE_LOGO){
                    if(menuScreen!=null){
                        menuScreen.handleKey(gameAction);
                    }
                }
                else if(state==STATE_START){
                    if(gameAction==Canvas.FIRE){
                        state=STATE_PLAY;
                    }
                }
            }
    }

    public final void keyReleased(int key){
        if(state==STATE_PLAY){
            int gameAction=canvas.getGameAction(key);
            if(fox!=null){
                fox.releaseAction(gameAction);
            }
        }
    }

    // Pickup resolver: converts items into points, spawns another fish every 50 points, and otherwise draws the item
    public final int collectOrDrawItem(Graphics g,int x,int y,int mode,int countdown,boolean collect){
        int inc=0;

        // An item is collected when a 39 by 75 box starting 14 pixels left of the player overlaps
        // the 16 by 16 item. Both are compared in screen coordinates, so the camera is subtracted
        // from the player position. Only modes 0, 1 and 2 score, worth 2, 3 and 5.
        if(collect&&mode>=0&&fox!=null&&Fixed.intersects(fox.player.x - 14-cameraX,fox.player.y -cameraY,39, 75,x-0,y-0,16,16)){
            if(mode ==0){
                inc=2;
            }
            else if(mode ==1){
                inc=3;
            }
            else if(mode ==2){
                inc=5;
            }
            score+=inc;
            if(soundOn){
                midlet.playSound(2);
            }
            if(score>=50&&stage ==0){
                advanceStage();
            }
            // One extra fish is added each time score crosses a multiple of 50, seen as a drop in
            // the remainder: 48 plus 3 is 51, and 48 > 1. No fish is added once 16 exist.
            if(fishes!=null&&fishes.size()<16&&(score-inc)%50>score%50){
                Walker nw;
                nw = new Walker(this);
                nw.spawn(cameraX+viewWidth, cameraY-viewHeight, viewWidth*2, viewHeight*3, false, 0);
                fishes.addElement(nw);
            }
        }
        // An item not collected in this call is drawn: mode 0 uses frame (0,0), mode 1 frame
        // (0,1), and mode 2 frame (1,0) above frame (1,1), 16 pixels lower.
        if(inc<=0&&mode>=0){
            if(goldImages!=null){
                    
                    if(mode==0){
                        goldImages.drawFrame(g,x,y,0,0);
                    }
                    else if(mode==1){
                        goldImages.drawFrame(g,x,y,0,1);
                    }
                    else if(mode==2){
                        goldImages.drawFrame(g,x,y,1,0);
                        goldImages.drawFrame(g,x,y+16,1,1);
                    }
            }
        }
        else{
            // A negative mode is not a pickup. When countdown is positive, -mode is drawn as a
            // number at the item position.
            if (countdown>0){
                drawNumber(g,-mode,x,y);
            }
        }
        // Returns the points added, or 0 when nothing was collected.
        return inc;
    }

    // Marks a tile as blown up; with bomb set it also clears the surrounding 5x5 block of the map and trims the tiles bordering it
    public final void explodeAt(int y,int x,boolean bomb){
        try{
            // The tileLayer cell is set to -109 for every explosion. An out-of-range cell throws
            // here and the catch leaves everything else unchanged.
            tileLayer.tiles[y][x]=-109;
            if(bomb){
                int y2,x2;
                // A bomb restarts the layer's phase at 0 with a countdown of 3; a plain explosion
                // uses phase 1 instead.
                tileLayer.phase = 0;
                tileLayer.phaseCountdown=3;
                // Clears the 5 by 5 block of tileMap centred on (x, y), skipping cells outside the
                // map.
                for(y2=y-2;y2<=y+2;y2++){
                    for(x2=x-2;x2<=x+2;x2++){
                        if(y2>=0&&x2>=0&&y2<tileMap.tiles.length&&x2<tileMap.tiles[0].length){
                            tileMap.tiles[y2][x2]=0;
                        }
                    }
                }
                // Row just above the block: 2, 3 and 4 become 0, and 8, 9 and 10 become 14, 15 and
                // 16.
                if((y-3)>=0){
                    for(x2=x-2;x2<=x+2;x2++){
                        if(x2>=0&&x2<tileMap.tiles[0].length){
                            if(tileMap.tiles[y-3][x2]==2||tileMap.tiles[y-3][x2]==3||tileMap.tiles[y-3][x2]==4){
                                    tileMap.tiles[y-3][x2]=0;
                            }
                            else if(tileMap.tiles[y-3][x2]==8){
                                    tileMap.tiles[y-3][x2]=14;
                            }
                            else if(tileMap.tiles[y-3][x2]==9){
                                    tileMap.tiles[y-3][x2]=15;
                            }
                            else if(tileMap.tiles[y-3][x2]==10){
                                    tileMap.tiles[y-3][x2]=16;
                            }
                        }
                    }
                }
                // Row just below the block: 14, 15 and 16 become 0, and 8, 9 and 10 become 2, 3
                // and 4.
                if((y+3)<tileMap.tiles.length){
                    for(x2=x-2;x2<=x+2;x2++){
                        if(x2>=0&&x2<tileMap.tiles[0].length){
                            if(tileMap.tiles[y+3][x2]==14||tileMap.tiles[y+3][x2]==15||tileMap.tiles[y+3][x2]==16){
                                    tileMap.tiles[y+3][x2]=0;
                            }
                            else if(tileMap.tiles[y+3][x2]==8){
                                    tileMap.tiles[y+3][x2]=2;
                            }
                            else if(tileMap.tiles[y+3][x2]==9){
                                    tileMap.tiles[y+3][x2]=3;
                            }
                            else if(tileMap.tiles[y+3][x2]==10){
                                    tileMap.tiles[y+3][x2]=4;
                            }
                        }
                    }
                }
                // Column left of the block: 2, 8 and 14 become 0, and 3, 9 and 15 become 4, 10 and
                // 16.
                if((x-3)>=0){
                    for(y2=y-2;y2<=y+2;y2++){
                        if(y2>=0&&y2<tileMap.tiles.length){
                            if(tileMap.tiles[y2][x-3]==2||tileMap.tiles[y2][x-3]==8||tileMap.tiles[y2][x-3]==14){
                                    tileMap.tiles[y2][x-3]=0;
                            }
                            else if(tileMap.tiles[y2][x-3]==3){
                                    tileMap.tiles[y2][x-3]=4;
                            }
                            else if(tileMap.tiles[y2][x-3]==9){
                                    tileMap.tiles[y2][x-3]=10;
                            }
                            else if(tileMap.tiles[y2][x-3]==15){
                                    tileMap.tiles[y2][x-3]=16;
                            }
                        }
                    }
                }
                // Column right of the block: 4, 10 and 16 become 0, and 3, 9 and 15 become 2, 8
                // and 14.
                if((x+3)<tileMap.tiles[0].length){
                    for(y2=y-2;y2<=y+2;y2++){
                        if(y2>=0&&y2<tileMap.tiles.length){
                                if(tileMap.tiles[y2][x+3]==4||tileMap.tiles[y2][x+3]==10||tileMap.tiles[y2][x+3]==16){
                                    tileMap.tiles[y2][x+3]=0;
                            }
                            else if(tileMap.tiles[y2][x+3]==3){
                                    tileMap.tiles[y2][x+3]=2;
                            }
                            else if(tileMap.tiles[y2][x+3]==9){
                                    tileMap.tiles[y2][x+3]=8;
                            }
                            else if(tileMap.tiles[y2][x+3]==15){
                                    tileMap.tiles[y2][x+3]=14;
                            }
                        }
                    }
                }
                if(soundOn){
                    midlet.playBlast();
                }
            }
            else{
                tileLayer.phase = 1;
                tileLayer.phaseCountdown=3;
            }
        }
        catch(Exception e){
        }
    }

    // Collision probe that tests projectile pixels against every fish and returns the first hit
    public final Walker findFishAt(int fx,int fy,int fwidth,int fheight){
        Walker result=null;
        if(fishes!=null){
            Walker nw;
            for(int i=0;i<fishes.size();i++){
                nw=(Walker)(fishes.elementAt(i));
                if(nw!=null){
                    // A fish's box is the fish sheet's frame size at its body position; edges that
                    // only touch do not count.
                    if(nw.body.x+fishImages.frameWidth-fx>0&&(nw.body.x)-fx<fwidth&&nw.body.y+fishImages.frameHeight-fy>0&&(nw.body.y)-fy<fheight){
                        return nw;
                    }
                }
            }
        }
        return result;
    }

    // Collision probe that tests projectile pixels against every boss and returns the first hit
    public final Enemy findBossAt(int fx,int fy,int fwidth,int fheight){
        Enemy result=null;
        if(bosses!=null){
            Enemy nw;
            for(int i=0;i<bosses.size();i++){
                nw=(Enemy)(bosses.elementAt(i));
                if(nw!=null){
                    int bx,ex,by,ey;
                    bx=nw.body.x;by=nw.body.y;
                    // The boss hit box is 67 pixels narrower than its body and covers only the top
                    // half: a 108 by 74 body gives a 41 by 37 box.
                    ex=nw.body.width - 67;ey=nw.body.height/2;
                        if(bx+ex-fx>0&&fx+fwidth-bx>0&&by+ey-fy>0&&fy+fheight-by>0){
                        return nw;
                    }
                }
            }
        }
        return result;
    }

    // Applies a hit to the first fish and the first boss overlapping the rectangle
    public final boolean applyDamage(int vel,int fx,int fy,int fwidth,int fheight,int blastLevel){
        boolean found=false;
        Walker nw;
        // Fish and boss are checked separately, so one call can hit one of each and play the sound
        // twice; only the first match of each kind is hit.
        if((nw=findFishAt(fx,fy,fwidth,fheight))!=null){
            nw.kick(vel,blastLevel);
                if(soundOn){
                    midlet.playSound(1);
                }
            found=true;
        }
        Enemy boss;
        if((boss=findBossAt(fx,fy,fwidth,fheight))!=null){
            boss.push(vel,blastLevel);
                if(soundOn){
                    midlet.playSound(1);
            }
            found=true;
        }
        return found;
    }

    // Spawns an arrow unless the active arrow limit is reached
    public final void fireArrow(int x,int y,int dir){
        // While arrows is null, as on levels 0 and 1, nothing is fired.
        if(arrows!=null&&arrows.size()<maxArrows){	       
        try{
            Fireball ne;
            ne = new Fireball();           
            ne.start(x,y, tileMap, dir, arrowImages,this);
            arrows.addElement(ne);
                if(soundOn){
                    midlet.playSound(1);
                }
        }
        catch(Exception e){
        }
        }

    }

    /**
     * Only bumps the stage and enters NEWLEVEL. paint reloads the level only when level differs
     * from lastLevel; otherwise it moves straight to START.
     */
    public final void advanceStage(){
        stage++;
        state=STATE_NEWLEVEL;
    }

    // Rolls the stage back to its checkpoint after a death, or resets the game after three deaths, and drops the fox
    public final void updateStage(){
        // Checkpoints by stage: 0 to 2 go to 0 and zero the score, 3 to 5 to 3, 6 to 9 to 6, 10
        // and 11 to 10, 12 to 16 to 12, and 17 or more to 17; level is left as it is. A death at
        // stage 8, for example, returns to stage 6 with lastLevel 1.
        if(deaths<3){
            if(stage<3){
                stage=0;
                lastLevel=-1;
                score=0;
            }
            else if(stage<6){
                stage=3;
                lastLevel=0;
            }
            else if(stage<10){
                stage=6;
                lastLevel=1;
            }
            else if(stage<12){
                stage=10;
                lastLevel=0;
            }
            else if(stage<17){
                stage=12;
                lastLevel=1;
            }
            else{
                stage=17;
                lastLevel=2;
            }
        }
        else{
            // A third death goes back to level 0, stage 0 with a score of 0.
            stage=0;
            level=0;
            score=0;
        }
        // Dropping the fox makes resumeGame go through STATE_NEWLEVEL and makes loadLevel build
        // a fresh FoxController.
        fox=null;
    }

    // Level 3: completes the game at the finish line. Otherwise checks the touched tiles for level exits and the stage's target tile
    public final boolean interactWithMap(int wx,int wy,int wwidth,int wheight){
        boolean found=false;
        int tiletarget1=-1,tiletarget2=-1;
        int tx,ty,tc,tr;
        if(level ==3){
            // Level 3 is completed by x position alone, the same 10000 that the finish line and
            // the HUD bar use; saveState then stores the result.
            if(fox.player.x>=10000){
                state=STATE_COMPLETED;
                saveState();
                if(soundOn){
                    midlet.playSound(5);
                }
            }
        }
        else if(tileLayer != null&&state == STATE_PLAY){
            tileLayer.cursorCol=-1;tileLayer.cursorRow=-1;
            // Target tile value for the current stage. Stages without an entry keep -1, which a
            // masked tile value between 0 and 63 never equals.
            if(stage ==1){
                tiletarget1=18;
            }
            if(stage ==4){
                tiletarget1=23;
            }
            else if(stage ==6){
                tiletarget1=19;
            }
            else if(stage ==7){
                tiletarget1=20;
            }
            else if(stage ==8){
                tiletarget1=18;
            }
            else if(stage==12){
                tiletarget1=25;
            }
            else if(stage==13){
                tiletarget1=23;
                tiletarget2=24;
            }
            else if(stage==14){
                tiletarget1=19;
            }
            else if(stage==15){
                tiletarget1=24;
            }
            // Scans the tiles the rectangle covers, with an exclusive end index: x 32 with width
            // 32 and 16-pixel tiles scans columns 2 and 3.
            for(ty=wy/tileLayer.tileSize;ty<(wy+wheight)/tileLayer.tileSize;ty++){
                for(tx=wx/tileLayer.tileSize;tx<(wx+wwidth)/tileLayer.tileSize;tx++){
                    if(tileLayer.tiles!=null&&ty>=0&&tx>=0){
                        try{
                            tc=tileLayer.tiles[ty][tx];
                            // Only the low six bits of a cell name its kind: 21 moves to the next
                            // level and 22 back to the previous one.
                            tr=tc&0x3f;
                            if(tr==21){
                                lastLevel=level;
                                level++;
                                advanceStage();
                            }
                            else if(tr==22){
                                lastLevel=level;
                                level--;
                                advanceStage();
                            }
                            else if(tr==tiletarget1||tr==tiletarget2){
                                tileLayer.cursorCol=tx;
                                tileLayer.cursorRow=ty;
                                found=true;
                            }
                        }
                        catch(Exception e){
                        }
                    }
                    // After a level change the scan stops, so one call changes the level at most
                    // once.
                    if(state==STATE_NEWLEVEL){
                        break;
                    }
                }
                if(state==STATE_NEWLEVEL){
                    break;
                }
            }
            if(found&&soundOn){
                midlet.playSound(2);
            }
        }
        return found;
    }
}
