/*
 * Moves one bird across the background band and drops it when it is shot. update advances the bird
 * by its direction, but only once enough time has passed for its speed. checkBounds then sends it
 * back off-screen through respawn once it is fully past the far edge or below the screen. Each
 * bird keeps its side for life, and respawn picks a new step of 1 or 2 pixels, a height and a
 * score.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bird extends Sprite {

    public int direction = 0;
    int savedDirection = 0; // direction before dying
    public static int leftEdge = 0;
    public static int topEdge = 0;

    // canvas taken from GameLoop
    public static ShooterCanvas canvas = null;
    public boolean falling = false;
    public int hitScore = 0;

    public static Image dead; // shared among all birds

    public boolean movesLeft = false;

    public long lastMoveTime = 0;
    public int speed = 15; // pixels per second
    /**
     * Holds posX as of the bird's own last move. shiftBy adds scroll offsets to both values, so
     * scrolling does not count toward the speed gate.
     */
    private int lastX; // x at the last move

    public Bird(String imgPrefix, int num, int dir) {
        super(imgPrefix, num);
        direction = dir;
        movesLeft = dir < 0;
        startAnimation();

        try {
            dead = Image.createImage("/die.png");
        } catch (IOException e) {
            throw new RuntimeException("Cannot load /die.png");
        }
    }

    public void shiftBy(int x, int y) {
        move(x, y);
        lastX += x;
    }

    public void update() {

        // ms since last move
        long now = System.currentTimeMillis();
        // At 15 px/s a step of 1 waits until 15*elapsed/1000 reaches 1, about 67 ms, and a step of
        // 2 waits about 134 ms. While falling only y changes, so the gate stops holding the bird
        // back.
        if ((speed * (now - lastMoveTime)) / 1000 < Math.abs(posX - lastX))
            return;

        lastX = posX;

        lastMoveTime = now;

        if (falling) {
            // dead, animation stopped
            move(0, direction);
        } else
            move(direction, 0);

        checkBounds();

    }

    public void checkBounds() {

        if (falling) {
            if (posY > ShooterCanvas.screenHeight){
                respawn();
            }
        } else {

            if (movesLeft) {
               if ((posX + getWidth() / 2) < leftEdge)
                respawn();   
            } else {
               if (posX - getWidth() / 2 > ShooterCanvas.screenWidth - leftEdge)
                respawn();   
            }
        }

    }

    // bombed, falling down
    public void die() {
        stopAnimation();
        falling = true;
        savedDirection = direction;
        // While falling, direction is the downward step in pixels per update.
        direction = 2;
    }

    public void draw(Graphics g) {

        if (falling)
            g.drawImage(dead, posX, posY, anchor);
        else
            super.draw(g);

    }

    public void respawn() {

        int side = Math.abs(GameLoop.random.nextInt() % 2);

        if (movesLeft) {
            direction = -1 - side;
            posX = ShooterCanvas.screenWidth - leftEdge
                    + Math.abs(GameLoop.random.nextInt() % 30) + getWidth() / 2;
        } else {
            direction = 1 + side;
            posX = leftEdge - Math.abs(GameLoop.random.nextInt() % 30) - getWidth() / 2;
        }

        lastX = posX;

        posY = topEdge + 10 + Math.abs(GameLoop.random.nextInt() % 25);

        // Birds in the lower part of the band, with posY more than 22 below topEdge, score 5;
        // higher ones score 10.
        hitScore = posY > (topEdge + 10 + 12) ? 5 : 10;

        falling = false;
        startAnimation();

    }

}
