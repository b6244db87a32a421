/**
 * Receives the values GameLoop.saveState copies out; its arrays are the loop's own.
 */
public class GameState {

    public Sprite[] sprites;
    public Bird[] birds;
    public Bomber bigBird;

    public int state, score, timeLeft, shots;

}
