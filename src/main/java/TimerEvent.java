/*
 * Timer task calling roop on a canvas shared by all instances.
 */
import java.util.TimerTask;

class TimerEvent extends TimerTask{
	private static PinBallCanvas canvas = null;

	public TimerEvent(PinBallCanvas canvas){
		this.canvas=canvas;
	}


	public void run() {
		canvas.roop();
	}
}
