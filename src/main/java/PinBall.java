/*
 * Creates the game canvas at construction, makes it the current display and starts it; startApp,
 * pauseApp and destroyApp do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PinBall extends MIDlet{
	private PinBallCanvas PCanvas;

	public PinBall(){
		PCanvas = new PinBallCanvas(this);
		Display dis = Display.getDisplay(this);
		dis.setCurrent(PCanvas);
		PCanvas.start();
	}
	public void startApp () {
	}
	public void pauseApp () {
	}
	public void destroyApp (boolean unconditional) {
	}
}
