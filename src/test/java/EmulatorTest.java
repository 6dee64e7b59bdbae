/*
 * Boots the PinBall MIDlet in a headless MicroEmulator before every test, cancels the game's own
 * timer, and lets each test step the frame loop itself through tick(). Subclasses drive the canvas
 * with key(), command() and ball(). They read or write private fields of PinBallCanvas and its
 * Game through get() and set(). boot() runs first and fills canvas, which every helper relies on.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** PinBall を MicroEmulator (Headless) で起動し、タイマーを止めて roop() を手で進める */
abstract class EmulatorTest{
	MIDlet midlet;
	PinBallCanvas canvas;

	@Before
	public void boot() throws Exception{
		Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--device", "device/pinball.xml", "PinBall"});
		midlet = MIDletBridge.getCurrentMIDlet();
		// With the static timer cancelled, roop() runs only when tick() calls it, so the frame
		// counts that tests assert stay exact.
		PinBallCanvas.timer.cancel();
		Displayable d;
		// Polls every 10 ms until the display shows the PinBall canvas, and waits forever if it
		// never does.
		while(!((d = Display.getDisplay(midlet).getCurrent()) instanceof PinBallCanvas)){ Thread.sleep(10); }
		canvas = (PinBallCanvas)d;
		Thread.sleep(150);
		tick(1);
	}

	/** 描画を待ってから次へ (MicroEmulator の描画要求の合併は別スレッドと競合する) */
	void tick(int n){
		for(int i=0; i<n; i++){ canvas.roop(); canvas.serviceRepaints(); }
	}

	void key(int gameAction){
		// getKeyCode maps the game action to this device's key code, and a press followed by a
		// release counts as one tap.
		canvas.keyPressed(canvas.getKeyCode(gameAction));
		canvas.keyReleased(canvas.getKeyCode(gameAction));
	}

	/** タイトルから FIRE で始め、2秒後の台まで */
	PinBallCanvas.Game play() throws Exception{
		key(PinBallCanvas.FIRE);
		tick(21);
		return game(0);
	}

	/** 最後の球を落とし、ゲームオーバー画面 (mode 7) まで */
	void gameOver(PinBallCanvas.Game g) throws Exception{
		// With Spare 0 this is the last ball, so losing it ends the game. The loop gives up after
		// 60 frames even if mode 7 never comes, so callers should check mode.
		g.Spare = 0;
		g.BallY = 56000;
		for(int i=0; i<60 && mode()!=7; i++){ tick(1); }
	}

	void command(String label) throws Exception{
		for(Object c : commands()){
			// Only the first command with a matching label is sent, with the canvas as its
			// displayable.
			if(((Command)c).getLabel().equals(label)){ canvas.commandAction((Command)c, canvas); return; }
		}
		throw new AssertionError("no command " + label);
	}

	String labels() throws Exception{
		String s = "";
		for(Object c : commands()){ s += ((Command)c).getLabel() + " "; }
		return s.trim();
	}

	private Vector commands() throws Exception{
		// The command list is read through Displayable's declared getCommands by reflection, with
		// access checks turned off.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector)m.invoke(canvas);
	}

	void paint(){
		// Paints into an offscreen image the size of the canvas, so the drawing code runs without
		// the display.
		canvas.paint(Image.createImage(480, 234).getGraphics());
	}

	/**
	 * A null target makes get() read a static field of PinBallCanvas.
	 */
	int mode() throws Exception{ return (Integer)get(null, "mode"); }
	PinBallCanvas.Game game(int i) throws Exception{ return ((PinBallCanvas.Game[])get(null, "game"))[i]; }

	/** データ座標 (canvas と同じ変換) */
	static int x(int x){ return x*10/100 + 480/2 + 1 << 8; }
	/**
	 * + binds tighter than <<, so x(0) = (0 + 240 + 1) << 8 = 61696 and y(-625) = (62 + 117 + 6)
	 * << 8 = 47360, both in 1/256 dot.
	 */
	static int y(int y){ return -y*10/100 + 234/2 + 6 << 8; }

	/** ボールを置く: 位置、向き、速さ */
	void ball(PinBallCanvas.Game g, int x, int y, int d, int s) throws Exception{
		// BallX and BallY are set directly, while BallD and BallS go through reflection.
		g.BallX = x; g.BallY = y;
		set(g, "BallD", d); set(g, "BallS", s);
	}

	static Object get(Object o, String name) throws Exception{
		// The field is looked up only on that exact class, not on its superclasses.
		Field f = (o == null ? PinBallCanvas.class : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object v) throws Exception{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}
}
