/*
 * Walks through each screen and action of PinBall running in MicroEmulator: title size and
 * commands, player choice, start delay, plunger launch, flippers, bumper scoring, losing a ball,
 * high-score storage, game over, help, leaving and exit. Each test starts from the title after
 * EmulatorTest boots the game, and checks mode, command labels and Game fields.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** 遊び方の流れを一つずつ: MicroEmulator が起動した PinBall を通して */
public class PinBallTest extends EmulatorTest{

	@Test
	public void start() throws Exception{
		assertEquals(480, canvas.getWidth());
		assertEquals(234, canvas.getHeight());
		assertEquals(1, mode());
		// The title offers the exit and help commands.
		assertEquals("終了 ヘルプ", labels());
		paint();
	}

	@Test
	public void choosePlayers() throws Exception{
		key(Canvas.DOWN);
		assertEquals(2, get(null, "PlayerNum"));
		key(Canvas.UP);
		assertEquals(1, get(null, "PlayerNum"));
	}

	@Test
	public void beginGame() throws Exception{
		key(Canvas.FIRE);
		assertEquals(2, mode());
		assertEquals("戻る", labels());
		tick(20);
		paint();
		assertEquals(2, mode());
		tick(1);
		assertEquals(3, mode());
		paint();
	}

	@Test
	public void launch() throws Exception{
		PinBallCanvas.Game g = play();
		// Holding the pound key pulls the plunger. After 12 frames Bane is 0 and lineP[3] has
		// dropped 10 dots (10*256).
		canvas.keyPressed(35);
		tick(12);
		assertEquals(0, g.Bane);
		LinePart bane = ((LinePart[])get(g, "lineP"))[3];
		assertEquals(y(-630) + 10*256, bane.Line1Y);
		canvas.keyReleased(35);
		// On release the ball fires at speed 5000 and the plunger line returns to y(-630).
		tick(1);
		assertEquals(5000, get(g, "BallS"));
		assertEquals(y(-630), bane.Line1Y);
		tick(20);
		assertTrue("on the table", g.BallX < x(650) && g.BallY < 55000);
	}

	@Test
	public void flippers() throws Exception{
		PinBallCanvas.Game g = play();
		ball(g, x(-170), y(-635), 180, 0);
		// 49 and 51 are the MIDP keys 1 and 3. One frame of key 1 takes LFlip to 3, lifts
		// lineP[0]'s end to y(-475), and hits the resting ball to a speed above 5000.
		canvas.keyPressed(49);
		tick(1);
		assertEquals(3, g.LFlip);
		assertEquals(y(-475), ((LinePart[])get(g, "lineP"))[0].Line2Y);
		assertTrue((Integer)get(g, "BallS") > 5000);
		canvas.keyReleased(49);

		ball(g, x(130), y(-635), 180, 0);
		canvas.keyPressed(51);
		tick(1);
		assertEquals(3, g.RFlip);
		assertTrue((Integer)get(g, "BallS") > 5000);
	}

	@Test
	public void tableScoring() throws Exception{
		PinBallCanvas.Game g = play();
		// A ball sent up here hits a bumper, giving 100 points, 50 bonus and one SBumper count.
		ball(g, x(-190), y(290), 0, 3000);
		tick(1);
		assertEquals(100, g.Score);
		assertEquals(50, g.Bonus);
		assertEquals(1, g.SBumper);
	}

	@Test
	public void ballLost() throws Exception{
		PinBallCanvas.Game g = play();
		// The lost ball pays 4000 from bonus 1000 at multiplier 2, clears bonus, multiplier and
		// marks, and sets the next ball at x(730), y(-625).
		g.Bonus = 1000; g.BaiCnt = 2; g.checkerFlg[0] = 1; g.slitFlg[1] = 1;
		g.BallY = 56000;
		for(int i=0; i<30 && g.Spare==2; i++){ tick(1); }
		assertEquals(1, g.Spare);
		assertEquals(4000, g.Score);
		assertEquals(0, g.Bonus + g.BaiCnt + g.checkerFlg[0] + g.slitFlg[1]);
		assertEquals(x(730), g.BallX);
		assertEquals(y(-625), g.BallY);
		assertEquals(3, mode());
	}

	@Test
	public void highScores() throws Exception{
		int[] high = (int[])get(null, "HighScore");
		java.util.Arrays.fill(high, 0);
		PinBallCanvas.Game g = play();
		g.Score = 1234;
		gameOver(g);
		assertEquals(1234, high[0]);
		RecordStore rs = RecordStore.openRecordStore("rec", false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		// Record 1 of store "rec" is 20 bytes, room for five ints. The first four hold 1234
		// big-endian (0x04d2).
		assertEquals(20, b.length);
		assertArrayEquals(new byte[]{0, 0, 4, (byte)0xd2}, java.util.Arrays.copyOf(b, 4));
		high[0] = 0;
		// load() reads the stored table back over the cleared entry.
		PinBallCanvas.load();
		assertEquals(1234, high[0]);
	}

	@Test
	public void gameOverScreen() throws Exception{
		gameOver(play());
		assertEquals(7, mode());
		paint();
		// A pound release right after game over is ignored, and only after 31 frames does it
		// return to the title.
		canvas.keyReleased(35);
		assertEquals(7, mode());
		tick(31);
		canvas.keyReleased(35);
		tick(1);
		assertEquals(1, mode());
		assertEquals("終了 ヘルプ", labels());
	}

	@Test
	public void help() throws Exception{
		command("ヘルプ");
		tick(1);
		// Help is mode 5 and offers only Back.
		assertEquals(5, mode());
		assertEquals("戻る", labels());
		paint();
		command("戻る");
		tick(1);
		assertEquals(1, mode());
		assertEquals("終了 ヘルプ", labels());
	}

	@Test
	public void leaveGame() throws Exception{
		play();
		command("戻る");
		tick(1);
		assertEquals(1, mode());
		assertEquals("終了 ヘルプ", labels());
	}

	@Test
	public void exit() throws Exception{
		command("終了");
		// After exit the bridge no longer holds a context for the MIDlet.
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}
}
