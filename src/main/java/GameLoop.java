/*
 * Drives the shooter. The constructor loads the fixed sprites, the bomber and eight birds, times a
 * busy loop and starts its own thread. Key callbacks from the canvas keep held directions in the
 * actions table and latch the fire key in keyState. run reads both once per frame of about 30 ms
 * to move the crosshair, scroll the scene and resolve shots, and tracks deadlines in roundEnds.
 * saveState copies a snapshot out, consumeRepaint reports the repaint flag, and the static
 * high-score table lasts across rounds.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * Runs the game on its own thread; the state field moves RUNNING to SCORES to GAME_OVER,
 * then a key press starts again.
 */
public class GameLoop implements Runnable {

    /**
     * STATE_READY and STATE_PLAYING share the value 2 with STATE_GAME_OVER, so comparisons cannot
     * tell them apart.
     */
    public static final int STATE_READY = 2;
    public static final int STATE_PLAYING = 2;

    public static final int FRAME_MS = 30;

    /**
     * Score for hitting the bomber; birds add their own hitScore instead.
     */
    public static final int POINTS_PER_HIT = 25;

    public static final int KEY_NONE = 0;

    /**
     * A round lasts 10 s from wipe. The 2 s cooldown is used both for the score display and before
     * a new round may start from GAME_OVER.
     */
    public static final int ROUND_MS = 10000;
    public static final int COOLDOWN_MS = 2000;

    /**
     * Same value as Canvas.FIRE, so the platform fire key and key '5' both shoot.
     */
    public static final int KEY_SPECIAL = 8;

    public static final int SCORE_STEP = 10;

    
    public static final int LIVES_MAX = 3;

    private static final int WAIT_TIMEOUT_MS = 7000;

    private ShooterCanvas canvas;

    public static Option[] highScores = new Option[3];

    // game state

    private int ticks;
    private int shots;
    private long lastKeyTime;

    /**
     * One deadline reused by state: the end of the round while RUNNING, the end of the score
     * display in SCORES, and the end of the cooldown in GAME_OVER.
     */
    private long roundEnds = 0;

    /**
     * Order matters: index 1 is the background, 2 the crosshair and 3 the bullet icon, and they
     * are used by position elsewhere in this class.
     */
    private String[] IMAGES = { "splash", "backgr", "cross", "bullet","over" };
    public Sprite[] sprites = new Sprite[IMAGES.length];
    
    public Bird[] birds = new Bird[8];
    public Bomber bigBird;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_GAME_OVER = 2;
    public static final int STATE_HELP = 3;
    public static final int STATE_SCORES = 4;

    /**
     * speed holds the milliseconds the constructor's calibration loop took.
     */
    private int score, keyState, speed, state;
    /**
     * triggered is the pending-repaint flag, guarded by this object's lock; stopped ends run.
     */
    private boolean triggered, stopped;

    /**
     * Example: a screen 240 wide and a background 200 wide give 20; a background wider than the
     * screen gives 0.
     */
    public static int margin;

    public static Random random = new Random(System.currentTimeMillis());

    /**
     * Held direction actions, keyed by their own value, so a repeated press stores the entry once
     * and the release removes it.
     */
    private Hashtable actions = new Hashtable();

    public GameLoop(ShooterCanvas canvas) {

        this.canvas = canvas;

        canvas.setInput(this);

        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite(IMAGES[i]);
            // center
            sprites[i].posX = ShooterCanvas.screenWidth/2;
            sprites[i].posY = ShooterCanvas.screenHeight/2;
        }

        sprites[3].posX = ShooterCanvas.screenWidth - 22;
        sprites[3].posY = ShooterCanvas.screenHeight - sprites[3].getHeight()/2 - 2;

        bigBird = new Bomber("big");

        // Bomber x positions are drawn from the background width.
        Bomber.maxX = sprites[1].getWidth();

        margin = Math.max(0, ShooterCanvas.screenWidth-sprites[1].getWidth())/2;

        // Runs after margin is set and the bomber exists, since it copies margin into
        // Bird.leftEdge and positions the bomber.
        initBirds();

        keyState = KEY_NONE;
        ticks = 0;
        state = STATE_IDLE;
        stopped = false;
        lastKeyTime = System.currentTimeMillis();

        // measure performance
        int i = 0, j = 0, d = 30000, now = (int) System.currentTimeMillis();
        // Times this empty loop of 30000 steps; run throttles frames only when it took under 100
        // ms.
        for (i = 0; i < d; i++, j++);
        if (j > 0)
            speed = (int) System.currentTimeMillis() - now; // millis for d iterations

        // start the game loop
        new Thread(this).start();
    }

    private void initBirds() {

        int num = 8;

        Bird.canvas = canvas;
        Bird.leftEdge = margin;
        // Vertical offset of the centred background, or 0 if the background is taller than the
        // screen.
        Bird.topEdge = Math.max(0, (ShooterCanvas.screenHeight - sprites[1].getHeight())/2 ); 
        // Keeps the bomber above the bottom background edge by topEdge.
        bigBird.posY = ShooterCanvas.screenHeight - Bird.topEdge - bigBird.getHeight();

        int r = -1;
        for (int i = 0; i < num; i++) {

            // Each bird independently goes right (r 0) or left (r 1); abs folds the remainder -1
            // into 1.
            r = Math.abs((random.nextInt()) % 2);
            if (r == 0)
                birds[i] = new Bird("birdr",3,1);
            else
                birds[i] = new Bird("birdl",3,-1);


            birds[i].respawn();
        }
    }

    private void moveBirds() {
        for (int i = 0; i < birds.length; i++) {
            birds[i].respawn();
        }
    }

    private void wipe() {
        ticks = 0;
        shots = 10;
        score = 0;
        roundEnds = System.currentTimeMillis() + ROUND_MS;
        // Every bird returns to a spawn point off its edge for the new round.
        moveBirds();
        refresh();
    }

    private void requestRepaint() {
        synchronized (this) {
            triggered = true;
        }

        canvas.repaint();
        canvas.serviceRepaints();
    }

    private void refresh() {
        requestRepaint();
    }

    private void tick() {
        ticks++;
        refresh();
    }

    public void onKeyPressed(int k, int action) {

        //the time for the last key press
        lastKeyTime = System.currentTimeMillis();

        // Toggles the frame-rate display and consumes the key, so it is neither held nor starts a
        // round.
        if (k == '1' || action == Canvas.GAME_B){
            canvas.setFpsVisible(!canvas.isFpsVisible());
            return;
        }

        if (k == '0' && shots == 0){
            shots = 10; // refill - cheat
            return;
        }

        // Number keys override the platform game action, and a 0 from the mapping keeps the action
        // the canvas passed.
        int newAction = mapKeyToAction(k);
        if (newAction > 0) action = newAction;

        // Directions stay in the table until release. Fire is a latch that run clears after one
        // shot, so holding it fires once.
        if (action != KEY_SPECIAL){
            actions.put(new Integer(action), new Integer(action));
        }else{
            keyState = KEY_SPECIAL;
        }

        // Any key starts a round from idle, or once the GAME_OVER cooldown has passed.
        if (state == STATE_IDLE
                || (state == STATE_GAME_OVER && System.currentTimeMillis() > roundEnds)) {
                wipe();
                state = STATE_RUNNING;
        }else if (state == STATE_HELP) {
                state = STATE_IDLE;
                canvas.addCommand(Prepelix.helpCommand);
        }
    }

    public void onKeyReleased(int k, int action) {

        // Maps keys the same way as onKeyPressed, so the release removes the entry the press
        // stored.
        int newAction = mapKeyToAction(k);
        if (newAction > 0) action = newAction;
        if (action != KEY_SPECIAL){
            actions.remove(new Integer(action));
        }else{
            keyState = KEY_NONE;
        }
    }

    // maps the number keys to game actions
    private int mapKeyToAction(int k) {
        int result = KEY_NONE;
        if (k == '4'){
            result = Canvas.LEFT;
        }
        if ( k == '6'){
            result = Canvas.RIGHT;
        }
        if (k == '2'){
            result = Canvas.UP;
        }
        if ( k == '8'){
            result = Canvas.DOWN;
        }
        if ( k == '5'){
            result = KEY_SPECIAL;
        }

        return result;
    }

    
    public void saveState(GameState state) {
        state.state = this.state;
        state.score = score;
        state.shots = shots;
        state.sprites = sprites;
        state.birds = birds;
        state.bigBird = bigBird;
        // Whole seconds left, truncated toward zero, so 4500 ms gives 4; after the deadline the
        // value goes negative.
        state.timeLeft = (int) (roundEnds - System.currentTimeMillis()) / 1000;
    }

    // returns and clears the pending repaint flag
    public synchronized boolean consumeRepaint() {
        // Pairs with the synchronized block in requestRepaint, so each request is reported once.
        boolean old = triggered;
        triggered = false;
        return old;
    }

    public void stopGame() {
        stopped = true;
    }

    public void run() {

        long time = System.currentTimeMillis();

        while (!stopped) {

            // After SCORES, the loop waits until roundEnds, then enters GAME_OVER with a fresh
            // 2000 ms cooldown.
            if (state == STATE_SCORES && roundEnds < System.currentTimeMillis()) {
                state = STATE_GAME_OVER;
                roundEnds = System.currentTimeMillis() + COOLDOWN_MS;
                continue;
            } else if (state == STATE_RUNNING) { // round running
                if (roundEnds < System.currentTimeMillis()) {
                    // The round's score takes its place among the three best, pushing lower ones
                    // down.
                    int value = score;
                    // Example: a table of 50, 30, 0 and a score of 40 gives 50, 40, 30, since 40
                    // is carried down and 30 displaces 0. Equal scores do not displace.
                    for (int i = 0; i < highScores.length; i++) {
                        if (highScores[i] == null)
                            highScores[i] = new Option((i + 1) + ".", 0);
                        if (value > highScores[i].value) {
                            int lower = highScores[i].value;
                            highScores[i].value = value;
                            value = lower;
                        }
                    }
                    state = STATE_SCORES;
                    // Scores stay up for 2 s before run moves on to GAME_OVER.
                    roundEnds = System.currentTimeMillis() + COOLDOWN_MS;
                    continue;
                } else {

                    Sprite cross = sprites[2];
                    Sprite background = sprites[1];

                    int action;
                    // Every held direction applies this frame at 2 px each, so LEFT and UP
                    // together move diagonally.
                    for (Enumeration keys = actions.elements(); keys.hasMoreElements(); ) {
                        action = ((Integer) keys.nextElement()).intValue();
                        switch (action) {
                            case Canvas.LEFT:
                                cross.move(-2, 0);
                                // At the left limit the crosshair stays put and the scene scrolls
                                // instead.
                                if (cross.posX <= 2+margin){
                                    cross.posX = 2+margin;
                                    scrollBackground(false);
                                }
                                break;
                            case Canvas.RIGHT:
                                cross.move(2, 0);
                                // Example: with a screen 240 wide and margin 20, the crosshair
                                // stops at x 218 and the scene scrolls.
                                if (ShooterCanvas.screenWidth <= cross.posX + 2+margin){
                                    cross.posX = ShooterCanvas.screenWidth - 2 - margin;
                                    scrollBackground(true);
                                }
                                break;
                            case Canvas.UP:
                                cross.move(0, -2);
                                // Crosshair y is clamped to the background's vertical span, centred
                                // on the screen.
                                cross.posY = Math.max((ShooterCanvas.screenHeight-background.getHeight())/2, cross.posY);
                                break;
                            case Canvas.DOWN:
                                cross.move(0, 2);
                                // Example: a screen 320 high and a background 200 high keep y
                                // within 60 to 260.
                                cross.posY = Math.min((ShooterCanvas.screenHeight+background.getHeight())/2, cross.posY);
                                break;
                        }
                    }

                    if (keyState == KEY_SPECIAL){

                        // Each shot spends one; at zero the count is clamped and the shot has no
                        // effect.
                        shots--;
                        if (shots >= 0) {

                            // The bomber is tested first, so one shot scores at most one target.
                            if (bigBird.checkHit(cross)) {

                                score += POINTS_PER_HIT;

                            }else {

                                // Only the first bird within 5 px of the crosshair on both axes is
                                // tested, and a falling one yields no score.
                                Bird hit = (Bird) cross.findCollision(birds);
                                if (hit != null && !hit.falling) {

                                    hit.die();
                                    score = score + hit.hitScore;

                                }
                            }

                        }else
                            shots = 0;

                        keyState = KEY_NONE;
                    }
                }
            }

            // Repaint is requested on every pass in any state, without waiting for it.
            canvas.repaint();

            int delta = (int) (System.currentTimeMillis() - time);

            if (delta < FRAME_MS && speed < 100) { // desired - last frame time

                try {
                    // Example: a 12 ms frame sleeps 18 ms, and a frame over 30 ms runs the next
                    // one at once.
                    Thread.sleep(FRAME_MS - delta);
                } catch (InterruptedException ie) {
                }
            }

            time = System.currentTimeMillis();
        }
    }

    private void scrollBackground(boolean right){

        try{
        Sprite background = sprites[1];
        int oldX, offset = 0;
        if (right){
            oldX = background.posX;
            // The background is centre-anchored, so this keeps its right edge at or beyond
            // screenWidth - margin. For example, width 400, screen 240 and margin 0 keep posX
            // between 40 and 200.
            background.posX = Math.max(background.posX-2, (-background.getWidth()/2+ShooterCanvas.screenWidth) - margin);
            if (background.posX != oldX) offset = -2;
        }else{
            oldX = background.posX;
            background.posX = Math.min(background.posX+2, background.getWidth()/2+margin);
            if (background.posX != oldX) offset = 2;
        }

        // Birds and bomber move only when the background did, which keeps them fixed to it, and
        // shiftBy leaves bird speed timing unaffected.
        if (offset != 0) {
            for (int i = 0; i < birds.length; i++) {
                birds[i].shiftBy(offset, 0);
            }
            bigBird.move(offset, 0);
        }

        }catch(ArrayIndexOutOfBoundsException ai){

        }
    }

    public void setState(int state) {
        this.state = state;
        if (state == STATE_HELP) {
            canvas.removeCommand(Prepelix.helpCommand);
        }
    }

    public class Option {
        public String label;
        /**
         * Mutated in place when a new score pushes this row down.
         */
        public int value;

        public Option(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }
}
