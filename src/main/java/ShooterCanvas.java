/*
 * Renders the game's screens on a MIDP canvas from a GameState and passes each key press or
 * release, with its game action, to a GameLoop. On every paint, game.state picks one screen: help,
 * intro, scores, game over, or the play field. Backgrounds and sprites are drawn into one
 * offscreen image and then copied to the screen, and text is drawn straight onto the screen
 * afterwards. lastState is saved at the end of each paint, so the fixed screens rebuild their
 * background only on the first paint after a state change. setInput must be called before the
 * first key event or paint, because both use input without a null check.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShooterCanvas extends Canvas {
	private Font smallFont, largeFont;
	/**
	 * Set from the canvas size in the constructor and used as the bounds for clearing and
	 * centring.
	 */
	public static int screenWidth, screenHeight;
	private static final int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
	private static final int anchorTopCenter = Graphics.TOP | Graphics.HCENTER;
	
	/**
	 * Back buffer the same size as the screen, so scene parts drawn in order never show
	 * half-built.
	 */
	private Image offscreenImage;
	private Graphics offscreenGraphics;
        public static final int colorWhite = 0xffffff;
        public static final int topMargin = 0;

	/**
	 * Holds game.state from the previous paint; the draw methods compare it with their own state
	 * to decide whether to rebuild the offscreen background.
	 */
	private int lastState, lastScore, lastAmmo;
	
 
	private GameLoop input;
    private GameState game;

	
        private long lastSecond;
	private int frameCount;
	private String fpsText;
	private boolean fpsVisible;
 
	/**
	 * On screens shorter than 150 pixels the small font is used for help, score and game-over
	 * text; taller screens get the medium size.
	 */
	public ShooterCanvas() {
		screenWidth = getWidth();
		screenHeight = getHeight();

		// use larger font for larger screen
		if (screenHeight < 150) {
			smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		} else {
			smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		offscreenImage = Image.createImage(screenWidth, screenHeight);
		offscreenGraphics = offscreenImage.getGraphics();
		
		game = new GameState();
		// set the initial state to nonsense so it gets
		// drawn once when the game starts
		lastState = -1;
		lastScore = -1;
		lastAmmo = -1;
		fpsText = "0";
		fpsVisible = false;
	}
	
	public void setInput(GameLoop input) {
		this.input = input;
	}
	
 
	public void keyPressed(int keyCode) {
		// getGameAction maps the raw key code to a canvas action such as FIRE or UP, so the loop
		// receives both values.
		input.onKeyPressed(keyCode, getGameAction(keyCode));
	}
 
	public void keyReleased(int keyCode) {
		input.onKeyReleased(keyCode, getGameAction(keyCode));
	}

	public boolean isFpsVisible() {
		return fpsVisible;
	}

	public void setFpsVisible(boolean fpsVisible) {
		this.fpsVisible = fpsVisible;
	}
 
	private void clearScreen(Graphics graphics) {
		graphics.setColor(colorWhite);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}
 
	private void drawIntro(Graphics graphics) {
		// The intro background is rebuilt only on a state change, but it is copied to the screen
		// on every paint.
		if (lastState != GameLoop.STATE_IDLE) {
			clearScreen(offscreenGraphics);
			game.sprites[0].draw(offscreenGraphics);
		}
		graphics.drawImage(offscreenImage, 0, 0, anchorTopLeft);
	}
	private void drawHelp(Graphics graphics) {
		if (lastState != GameLoop.STATE_HELP) {
			clearScreen(offscreenGraphics);
			game.sprites[4].draw(offscreenGraphics);
			graphics.drawImage(offscreenImage, 0, 0, anchorTopLeft);
		}
		// Each help line sits one font height below the previous one, starting one pixel below
		// topMargin, and all are centred on the middle of the screen.
		int stringHeight = smallFont.getHeight();
		graphics.setColor(colorWhite);
		int width = screenWidth/2;
		int y = topMargin + 1;
		graphics.drawString("5/fire - shoot", width, y, anchorTopCenter);
		y = topMargin + 1 + 1*stringHeight;
 
		graphics.drawString("2/up - move up", width, y, anchorTopCenter);
		y = topMargin + 1 + 2*stringHeight;
		graphics.drawString("4/left - move left", width, y, anchorTopCenter);
		y = topMargin + 1 + 3*stringHeight;
		graphics.drawString("6/right - move right", width, y, anchorTopCenter);
		y = topMargin + 1 + 4*stringHeight;
		graphics.drawString("8/down - move down", width, y, anchorTopCenter);
		y = topMargin + 1 + 5*stringHeight;
		graphics.drawString("0 - reload", width, y, anchorTopCenter);
		y = topMargin + 1 + 6*stringHeight;
		graphics.drawString("(any key to return)", width, y, anchorTopCenter);

	}	

	private void drawScores(Graphics graphics) {
		if (lastState != GameLoop.STATE_SCORES) {
			clearScreen(offscreenGraphics);
			game.sprites[4].draw(offscreenGraphics);
			graphics.drawImage(offscreenImage, 0, 0, anchorTopLeft);
		}

		graphics.setFont(largeFont);
		int width = screenWidth/2;
		int y = Bird.topEdge + 1;
		graphics.drawString(game.score + " puncte", width, y, anchorTopCenter);

		graphics.setFont(smallFont);
		// Scores are read from static GameLoop fields; if none are loaded, only the current score
		// is shown.
		if (GameLoop.highScores == null) return;
		int rankHeight = smallFont.getHeight()+1; // add explicit space between lines
		for (int i=0; i<GameLoop.highScores.length; i++) {
			// Null or non-positive entries are skipped but keep their row, since the y position
			// uses the index i.
			if (GameLoop.highScores[i] != null && GameLoop.highScores[i].value > 0)
			{
				// The label is right-aligned ending 3 pixels left of centre and the value
				// left-aligned 3 pixels right of it, so the two columns meet at the middle.
				graphics.drawString(GameLoop.highScores[i].label, width-3, Bird.topEdge + 15 + i*rankHeight, Graphics.TOP | Graphics.RIGHT);
				graphics.drawString(" " + GameLoop.highScores[i].value, width+3, Bird.topEdge + 15 + i*rankHeight, anchorTopLeft);
			}
		}
	}
	
	private void drawGameOver(Graphics graphics) {
		if (lastState != GameLoop.STATE_GAME_OVER) {
			clearScreen(offscreenGraphics);
			game.sprites[4].draw(offscreenGraphics);
			graphics.drawImage(offscreenImage, 0, 0, anchorTopLeft);
		}
		graphics.setFont(smallFont);
		int stringHeight = smallFont.getHeight();
		graphics.setColor(colorWhite);
		int width = screenWidth/2;
		int y = Bird.topEdge + stringHeight;
		graphics.drawString("Ai obtinut", width, y, anchorTopCenter);
		y = Bird.topEdge + 2*stringHeight;
		graphics.drawString( game.score + " puncte", width, y, anchorTopCenter);
		y = Bird.topEdge + 3*stringHeight;
		graphics.drawString("(any key to play again)", width, y, anchorTopCenter);
	}
	
	private void drawSprites(Graphics g, Bird[] sprites) {
		for (int i=0; i < sprites.length; i++) {
			sprites[i].draw(g);

			// Update animated sprites here, so that it pauses when not playing
			sprites[i].update();
		}
	}
	
	public void paint(Graphics g) {
		// The game object is handed to the loop's saveState before its state is read below.
		input.saveState(game);
		g.setFont(smallFont);
		g.setColor(0);
		if (game.state == GameLoop.STATE_HELP) {
			drawHelp(g);
		}
		else if (game.state == GameLoop.STATE_IDLE) {
			drawIntro(g);
		} else if (game.state == GameLoop.STATE_SCORES) {
			drawScores(g);
		} else if (game.state == GameLoop.STATE_GAME_OVER) {
			drawGameOver(g);
		} else {
			// Later draws cover earlier ones: sprites[1] first, then birds, bigBird, sprites[3]
			// and sprites[2] on top.
			clearScreen(offscreenGraphics);
                        game.sprites[1].draw(offscreenGraphics);
			
			drawSprites(offscreenGraphics, game.birds);
			game.bigBird.draw(offscreenGraphics);
                        game.sprites[3].draw(offscreenGraphics);
                    game.sprites[2].draw(offscreenGraphics);

			g.drawImage(offscreenImage, 0, 0, anchorTopLeft);
 


			// The score, shots and timer are drawn straight onto the screen after the blit, so
			// they are not kept in the offscreen image.
			if (game.state == GameLoop.STATE_RUNNING)
			{
				g.drawString("" + game.score, screenWidth - 1, 1, Graphics.TOP | Graphics.RIGHT);
                                // The ammo count is placed beside sprites[3], at its x plus half
                                // its width minus 2 and its y minus half its height.
                                g.drawString("x" + game.shots, game.sprites[3].posX + game.sprites[3].getWidth()/2 - 2, game.sprites[3].posY - game.sprites[3].getHeight()/2, anchorTopLeft);

				// timeLeft is treated as seconds: 125 gives "2:" then "0" because 5 is below 10,
				// then "5", so "2:05".
				String timeString = "" + game.timeLeft/60 + ":";
				if ((game.timeLeft % 60) < 10) timeString += "0";
				timeString += game.timeLeft % 60;
				g.drawString(timeString, 1, 1, anchorTopLeft);
			}
		}

		// draw fps
		if (fpsVisible) {
			// Frames are counted per wall-clock second; the text shows the count of the last
			// finished second. Because lastSecond starts at 0, the first frame shows 1.
			frameCount++;
                        long currentSecond = System.currentTimeMillis()/1000;
			if (currentSecond != lastSecond) {
				fpsText = "" + frameCount;
				frameCount = 0;
				lastSecond = currentSecond;
			}
			g.setColor(0);
			g.drawString(fpsText, 5, 3, anchorTopLeft);
		}
		lastState = game.state;
		lastScore = game.score;
		lastAmmo = game.shots;

	}
 
}
