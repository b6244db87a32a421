import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point: builds the canvas, hooks its commands to this listener, and starts the game loop
 * thread inside startApp.
 */
public class Prepelix extends MIDlet implements CommandListener {

    private static final String APP_NAME = "PrepelixME";

    public static Command exitCommand, helpCommand;
    public static Display display;
    private GameLoop game;

    public void startApp() {
        // A resume after pauseApp goes on with the game already built.
        if (game != null) return;
        display = Display.getDisplay(this);

        exitCommand = new Command("Exit", Command.EXIT, 1);
        helpCommand = new Command("Help", Command.SCREEN, 1);

        ShooterCanvas gameCanvas = new ShooterCanvas();
        gameCanvas.setCommandListener(this);
        gameCanvas.addCommand(exitCommand);
        gameCanvas.addCommand(helpCommand);

        game = new GameLoop(gameCanvas);

        new LoadingScreen(display, gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Stopping the loop first lets its thread leave run() at the next pass; nothing else ends
        // it.
        game.stopGame();
        Display.getDisplay(this).setCurrent(null);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        }

        if (command == helpCommand) {
            // Help switches the loop to STATE_HELP, which also removes the Help command until a key
            // press returns to idle.
            game.setState( GameLoop.STATE_HELP);
        }

    }

}
