/*
 * Checks LinePart's static math against known values: angle from a vector, integer square root and
 * segment crossing. It also checks that HitLine on a diagonal wall turns a ball that meets it and
 * moves one that misses by its full step.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** LinePart の数学と当たり判定 (位置は 1/256 ドット、角度は 0=上 90=右) */
public class LinePartTest{

	@Test
	public void arcGivesBackEveryDirection(){
		for(int d=0; d<360; d++){
			// Negating SIN and COS of each degree must give that degree back, so arc and the
			// tables agree all round the circle.
			assertEquals(d, LinePart.arc(-LinePart.SIN[d], -LinePart.COS[d]));
		}
		assertEquals(0, LinePart.COS[0]);
		assertEquals(180, LinePart.arc(0, 0));
		assertEquals(135, LinePart.arc(-30000000, 30000000));
	}

	@Test
	public void sqrt(){
		assertEquals(9, LinePart.sqrt(99));
		assertEquals(10, LinePart.sqrt(100));
		// 46340 squared is 2147395600, close to the int limit, and a negative input gives 0.
		assertEquals(46340, LinePart.sqrt(2147395600L));
		assertEquals(0, LinePart.sqrt(-5));
	}

	@Test
	public void segmentsMeet(){
		assertTrue(LinePart.XLine2Line(0, 0, 10, 10, 0, 10, 10, 0));
		assertFalse(LinePart.XLine2Line(0, 0, 10, 0, 0, 5, 10, 5));
		// Touching at an endpoint counts as meeting, but collinear segments that do not overlap do
		// not.
		assertTrue(LinePart.XLine2Line(0, 0, 10, 0, 10, 0, 10, 10));
		assertFalse(LinePart.XLine2Line(0, 0, 10, 0, 20, 0, 30, 0));
		// Products of these coordinates exceed int range, so crossing must still be found at this
		// scale.
		assertTrue(LinePart.XLine2Line(0, 0, 120000, 120000, 0, 120000, 120000, 0));
	}

	@Test
	public void hitLine(){
		// 「/」の壁: 右へ進むボールは上へ
		LinePart wall = new LinePart(0, 2560, 2560, 0, 0);
		// Moving right at speed 2560 from (0,1280), the ball meets the wall at its midpoint
		// (1280,1280) and leaves heading 0.
		assertEquals(1, wall.HitLine(0, 1280, 90, 2560));
		assertEquals(0, wall.BallD);
		assertEquals(1280, wall.BallX);
		assertEquals(1280, wall.BallY);

		// The return value follows the last constructor argument: 0 gives 1 and 4 gives 5.
		assertEquals(5, new LinePart(0, 2560, 2560, 0, 4).HitLine(0, 1280, 90, 2560));

		// Heading 270 from the origin misses the wall, so HitLine returns 0 and the ball moves its
		// full 256 to the left.
		assertEquals(0, wall.HitLine(0, 0, 270, 256));
		assertEquals(-256, wall.BallX);
		assertEquals(0, wall.BallY);
	}
}
