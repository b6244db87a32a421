/*
 * Runs the large bomber through a timed cycle that is driven only from draw, so it progresses only
 * while drawn. At each deadline (under 3 s at first) it is armed at a random x and shown. After 6
 * s, or at once when hit, fire reverses its three frames to play the exit animation and sets the
 * next deadline 1 to 4 s later. Once the drawn sprite reaches its last frame the bomber hides.
 * checkHit tests a per-frame box and swaps in the shared hit animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bomber extends Sprite {

    private boolean active = false;
    private long nextActionTime = 0; // next activation

    private boolean triggered = false;
    private boolean firing = false;

    private static final int MIN_DELAY = 3000, MAX_DELAY = 6000;
    // shared by all bombers
    public static int maxX = 0;

    /**
     * Hit box bounds per frame, relative to the top-left anchor. For frame 2 a point counts if x
     * lies strictly between posX+15 and posX+39 and y lies between posY and posY+35.
     */
    private static final int[][] hitBoxX =  {{0,31},{7,36},{15,39}};
    private static final int[][] hitBoxY =  {{28,35},{11,35},{0,35}};
    private static Sprite hitSprite;

    public Bomber(String imgPrefix) {
        super(imgPrefix, 3);
        looping = false;
        anchor = Graphics.LEFT | Graphics.TOP;
        nextActionTime = System.currentTimeMillis() + Math.abs(GameLoop.random.nextInt()%MIN_DELAY);
        startAnimation();
        hitSprite = new Sprite("hit", 3);
        hitSprite.startAnimation();
        hitSprite.anchor = Graphics.LEFT | Graphics.TOP;
    }

    /**
     * Exchanging the first and last of three frames and restarting at 0 plays the animation in
     * reverse, and a second call restores the order.
     */
    public void swapImages() {
        if (images.length < 3) return;
        Image img = images[0];
        images[0] = images[2];
        images[2] = img;
        setFrame(0);
    }

    public void draw(Graphics g) {
        Sprite s = null;

        if (active){
            if (triggered){
                hitSprite.draw(g);
                s = hitSprite;
            }else{
                super.draw(g);
                s = this;
            }

            if (firing && s.isLastFrame()){
                active = false;
                triggered = false;
                swapImages();
            }
        }

        long now = System.currentTimeMillis(); // later passed to fire()
        if (now > nextActionTime){

                if (active)
                    fire(now);
                else
                    arm(now);
            }
    }

    // Initialize state before actually launching
    public void arm(long now) {
        // maxX must exceed the width, since a zero divisor would throw.
        posX  = Math.abs(GameLoop.random.nextInt() % (maxX - getWidth()));
        active = true;
        firing = false;
        nextActionTime = now + MAX_DELAY;
    }

    // Playing animation, time for evacuation
    public void fire(long now) {
        swapImages();
        firing = true;
        nextActionTime = now + 1000 + Math.abs(GameLoop.random.nextInt()%MIN_DELAY);
    }

    public boolean checkHit(Sprite sprite) {
        if (firing) return false;

        if (sprite.posX > (posX + hitBoxX[currentFrame][0])
                && sprite.posX < (posX + hitBoxX[currentFrame][1])
                && sprite.posY > (posY + hitBoxY[currentFrame][0])
                && sprite.posY < (posY + hitBoxY[currentFrame][1]) ){
            

            hitSprite.posX = posX;
            hitSprite.posY = posY;
            triggered = true;
            fire(System.currentTimeMillis());
            return true;

        }else
            return false;

    }

}
