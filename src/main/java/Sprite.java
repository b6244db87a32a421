/*
 * Base drawable for every on-screen object: one or more PNG frames loaded from resources at
 * construction, a position with an anchor, and time-based frame stepping. draw paints the current
 * frame and then advances it once animation is on and frameDelay ms have passed. At the end it
 * wraps or holds at the last frame according to looping. Collision is a closeness test on
 * positions, not on image bounds.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public int posX, posY;

    protected Image[] images;

    public int anchor = Graphics.HCENTER | Graphics.VCENTER;
    public static final int FRAME_LIMIT = 5;

    // animated
    public int frameCount = 1, currentFrame = 0;
    public boolean looping = true;

    // only activated after setting to true, to allow for animations in general
    private boolean animationOn = false;
    private long lastFrameTime = 0;

    // ms until next animated frame
    public int frameDelay = 200;

    public Sprite(String imgName) {
        images = new Image[1];
        try {
            images[0] = Image.createImage("/" + imgName + ".png");
        } catch (IOException e) {
            throw new RuntimeException("Cannot load /" + imgName + ".png");
        }
    }

    /**
     * Frames are named prefix0 to prefix(num-1), so birdr with 3 loads /birdr0.png to /birdr2.png.
     * res sits outside the loop so the error names the file that failed.
     */
    public Sprite(String imgPrefix, int num) {
        images = new Image[num];
        String res = "/";
        try {
            for (int i = 0; i < num; i++) {
                res = "/" + imgPrefix + i + ".png";
                images[i] = Image.createImage(res);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot load " + res);
        }
        frameCount = num;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void move(int x, int y) {
        posX += x;
        posY += y;
    }

    public void draw(Graphics g) {
        try{
        if (images != null){
                g.drawImage(images[currentFrame], posX, posY, anchor);
        }
        }catch (ArrayIndexOutOfBoundsException ae){
            
        }

        // Advancing after painting means a new frame shows on the next draw, and sprites that are
        // not drawn do not animate.
        advanceFrame();
    }

    private void advanceFrame() {
        if (!animationOn)
            return;

        long now = System.currentTimeMillis();

        if (now - lastFrameTime < frameDelay)
            return;

        currentFrame++;

        // Example with 3 frames: step 3 wraps to 0 when looping, or stays at 2 otherwise.
        if (currentFrame > frameCount - 1) {
            if (looping)
                currentFrame = 0;
            else
                currentFrame = frameCount - 1;
        }

        lastFrameTime = now;
    }

    public void startAnimation() {
        animationOn = true;
    }

    public void stopAnimation() {
        animationOn = false;
        currentFrame = 0;
    }

    public void setFrame(int i) {
        currentFrame = i;
    }

    public int getWidth() {
        // Measured on the current frame's image.
        return images[currentFrame].getWidth();
    }

    public int getHeight() {
        return images[currentFrame].getHeight();
    }

    public boolean collidesWith(Sprite s) {
        // Strict 5 px on both axes: offsets (4, 4) collide, (5, 0) do not.
        return Math.abs(posX - s.posX) < 5 && Math.abs(posY - s.posY) < 5;
    }

    public Sprite findCollision(Sprite[] others) {

        // Skips the sprite itself and returns the first match in array order.
        for (int i = 0; i < others.length; i++)
            if (this != others[i] && collidesWith(others[i]))
                return others[i];

        return null;
    }

    public boolean isLastFrame() {
        return currentFrame + 1 == frameCount;
    }

}
