/*
 * Shows "Loading" with a growing row of dots, then hands the display to the screen given at
 * construction. The constructor makes itself current. When the screen is shown, one timer adds a
 * dot every 500 ms starting at 100 ms, and after 3 s it switches screens and cancels both tasks.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends Canvas {

    private Display display;
    private Displayable nextScreen;
    int width;
    int height;
    private Font font;
    /**
     * Cancelling this single timer in switchToNext stops the dot task as well.
     */
    private Timer timer = new Timer();

    private String dots;

    public LoadingScreen(Display display, Displayable nextScreen) {
        dots = ".";
        // Size is read once here, and paint fills only this cached area.
        width = this.getWidth();
        height = this.getHeight();

        if (height < 150)
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        else
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);


        this.display = display;
        this.nextScreen = nextScreen;
        this.display.setCurrent(this);
    }
    /**
     * Key and pointer input are ignored, so the screen cannot be skipped.
     */
    protected void keyPressed(int keyCode) {
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        // fill background with black
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        // print Loading at the left, halfway down the screen
        g.setColor(0xffffff); // white   		
        g.drawString("Loading" + dots, 3, height / 2, Graphics.BOTTOM | Graphics.LEFT);
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void showNotify() {
        timer.schedule(new SwitchScreenTask(this), 3000); // 3 seconds pause
        timer.schedule(new DotTask(this), 100, 500);
    }

    private void switchToNext() {
        timer.cancel();
        display.setCurrent(nextScreen);
    }

    private static class SwitchScreenTask extends TimerTask {

        private final LoadingScreen loadingScreen;

        private SwitchScreenTask(LoadingScreen loadingScreen) {
            this.loadingScreen = loadingScreen;
        }

        public void run() {
            loadingScreen.switchToNext();
        }
    }

    private static class DotTask extends TimerTask {

        private final LoadingScreen loadingScreen;

        private DotTask(LoadingScreen loadingScreen) {
            this.loadingScreen = loadingScreen;
        }

        public void run() {
            // Runs on the timer thread; about six dots are added before the 3 s switch.
            loadingScreen.dots += ".";
            loadingScreen.repaint();
        }
    }
}
