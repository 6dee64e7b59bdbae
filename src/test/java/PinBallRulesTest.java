/*
 * Plays rule scenarios on the emulated game by placing the ball by hand and stepping frames. The
 * scenarios are multiplier lanes, turn order between two players, high-score insertion, a wall
 * with a stopper, the top-right hole with its extra ball, and harmless wrong inputs. pass() reads
 * area end points from the canvas and puts the ball one step short of the area's line.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** ゲームの決まり: 倍率、手番、ハイスコア、壁とストッパー、穴、ボール追加、誤操作 */
public class PinBallRulesTest extends EmulatorTest{

	/** エリア i の線の中点へ下から上がってきて、次の一歩で線にかかるボール */
	private void pass(PinBallCanvas.Game g, int i) throws Exception{
		// SArea is an instance field of the canvas, and each area holds two end points.
		int[][] a = ((int[][][])get(canvas, "SArea"))[i];
		// The ball starts 1024 below the midpoint, heading 0 (up) at speed 1024, so the next step
		// reaches the line.
		ball(g, (a[0][0]+a[1][0])/2, (a[0][1]+a[1][1])/2 + 1024, 0, 1024);
		tick(1);
	}

	@Test
	public void gatesAndCheckersRaiseMultiplier() throws Exception{
		PinBallCanvas.Game g = play();
		// Areas 5 and 6 alone leave the multiplier unchanged. Area 7 raises it to 1, scores 100
		// and clears all three slitFlg.
		pass(g, 5); pass(g, 6);
		assertEquals(0, g.BaiCnt);
		pass(g, 7);
		assertEquals(1, g.BaiCnt);
		assertEquals(100, g.Score);
		assertEquals(0, g.slitFlg[0] + g.slitFlg[1] + g.slitFlg[2]);
		pass(g, 1);
		assertEquals("no mark just after a clear", 0, g.checkerFlg[0]);
		// Ten frames pass before the checkers are marked again, because a mark just after a clear
		// is not taken.
		tick(10);
		pass(g, 1); pass(g, 2); pass(g, 3);
		assertEquals(2, g.BaiCnt);
		tick(10);
		pass(g, 4);
		assertEquals(3, g.BaiCnt);
		// Area 8 sets the ball to a fixed heading of 343 and a speed of 2400.
		pass(g, 8);
		assertEquals(343, get(g, "BallD"));
		assertEquals(2400, get(g, "BallS"));
	}

	@Test
	public void turnPassesAndSkipsPlayerWithoutBalls() throws Exception{
		// DOWN on the title selects two players.
		key(Canvas.DOWN);
		PinBallCanvas.Game g0 = play(), g1 = game(1);
		g0.BallY = 56000;
		for(int i=0; i<30 && mode()==3; i++){ tick(1); }
		assertEquals(1, get(null, "Player"));
		assertEquals(2, mode());
		paint();
		// As beginGame shows, the start screen holds for 20 frames and play (mode 3) begins on the
		// 21st.
		tick(21);
		assertEquals(3, mode());
		g1.Spare = 0;
		g1.BallY = 56000;
		for(int i=0; i<30 && mode()==3; i++){ tick(1); }
		assertEquals(0, get(null, "Player"));
		tick(21);
		g0.BallY = 56000;
		for(int i=0; i<30 && mode()==3; i++){ tick(1); }
		// Player 2 now has no balls, so after player 1 loses the turn is not passed and stays with
		// player 0.
		tick(1);
		assertEquals("player 2 has no ball", 0, get(null, "Player"));
		assertEquals(0, g0.Spare);
	}

	@Test
	public void highScoresInsertInOrder() throws Exception{
		int[] high = (int[])get(null, "HighScore");
		System.arraycopy(new int[]{50, 40, 30, 20, 10}, 0, high, 0, 5);
		key(Canvas.DOWN);
		PinBallCanvas.Game g0 = play(), g1 = game(1);
		// Spare -1 leaves player 2 out, so g0's last ball ends the game. 60 goes on top, 35 lands
		// between 40 and 30, and 20 and 10 drop off.
		g0.Score = 35; g1.Score = 60; g1.Spare = -1;
		gameOver(g0);
		assertArrayEquals(new int[]{60, 50, 40, 35, 30}, high);
		paint();
	}

	@Test
	public void wallsSlowAndOpenStopperLetsThrough() throws Exception{
		PinBallCanvas.Game g = play();
		// The ball starts 2048 right of the midpoint of PanelData[4], heading 270 (left).
		int[][] s = ((int[][][])get(canvas, "PanelData"))[4];
		int mx = (s[0][0]+s[1][0])/2 + 2048, my = (s[0][1]+s[1][1])/2;
		g.StopperOn = true;
		ball(g, mx, my, 270, 3000);
		tick(1);
		// With the stopper on, the ball keeps its X and loses speed. With it off, the ball passes
		// more than 2048 to the left.
		assertEquals(mx, g.BallX);
		assertTrue((Integer)get(g, "BallS") < 1400);
		g.StopperOn = false;
		ball(g, mx, my, 270, 3000);
		tick(1);
		assertTrue(g.BallX < mx - 2048);
	}

	@Test
	public void topRightHoleAndExtraBall() throws Exception{
		PinBallCanvas.Game g = play();
		g.Score = 490000;
		// A still ball here falls in the top-right hole, which takes the score from 490000 to
		// 500000, sets Bonus to 3000 and adds a spare.
		ball(g, 205 << 8, 22 << 8, 0, 0);
		tick(1);
		assertEquals(500000, g.Score);
		assertEquals(3000, g.Bonus);
		assertEquals(3, g.Spare);
	}

	@Test
	public void harmlessMistakes() throws Exception{
		key(Canvas.FIRE);
		command("戻る");
		assertEquals("Back on the start screen", 2, mode());
		tick(21);
		PinBallCanvas.Game g = game(0);
		ball(g, x(0), y(0), 0, 0);
		// 35 is the MIDP pound key, used as the plunger key. With the ball on the table, Bane is
		// back at 10 after release and no shot is fired.
		canvas.keyPressed(35);
		tick(1);
		canvas.keyReleased(35);
		tick(1);
		assertEquals(10, g.Bane);
		assertTrue("no shot from the table", g.BallX < x(650));
		gameOver(g);
		// Back on the game-over screen returns to the title (mode 1).
		command("戻る");
		tick(1);
		assertEquals("Back on game over", 1, mode());
	}
}
