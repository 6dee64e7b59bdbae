/**
 * Builds fixed-point sine and cosine tables and uses them to step a ball along its heading and
 * test it against one stored segment. HitLine computes the move's end point and calls XLine2Line
 * on it. On a crossing it stores the contact point and a mirrored heading in the ball fields; on a
 * miss it stores the end point and returns 0.
 */
class LinePart{

	///---------------三角関数表---------------------
	// 角度は度 (0=上, 90=右, 180=下, 270=左)、値は256倍
	// 1回の移動: x -= COS[D]*S>>8, y += SIN[D]*S>>8
	static int[] COS = new int[360];
	static int[] SIN = new int[360];
	private static int QSin[] = {
		0,4,9,13,18,22,27,31,36,40,44,49,53,58,62,66,71,75,79,83,88,92,96,100,104,108,112,116,120,124,
		128,132,136,139,143,147,150,154,158,161,165,168,171,175,178,181,184,187,190,193,196,199,202,204,207,210,212,215,217,219,
		222,224,226,228,230,232,234,236,237,239,241,242,243,245,246,247,248,249,250,251,252,253,254,254,255,255,255,256,256,256,256
	};
	static {
		for(int i=0; i<360; i++){
			// Folds i into 0..90 by symmetry, so QSin's 91 entries cover each half-turn; the
			// second half is then negated.
			COS[i] = -QSin[90-Math.abs(90-i%180)];
			if(180<=i){ COS[i] = -COS[i]; }
		}
		for(int i=0; i<360; i++){
			// Shifting by 90 degrees turns the cosine table into the sine table.
			SIN[i] = COS[(i+90)%360];
		}
	}

	///---------------座標---------------------
	public int Line1X, Line1Y, Line2X, Line2Y;
	private int Kind;

	///---------------当たり判定の結果---------------------
	public int BallX, BallY, BallD;

	///---------------初期化---------------------
	public LinePart(int x1, int y1, int x2, int y2, int kind){
		Line1X = x1; Line1Y = y1;
		Line2X = x2; Line2Y = y2;
		Kind = kind;
	}

	///---------------平方根 (負は0)---------------------
	static int sqrt(long n){
		if(n<=0){ return 0; }
		long x = n, y = (n+1)/2;
		// Newton iteration descends from above and stops once y no longer decreases, giving the
		// floor root, e.g. 10 gives 3.
		while(y<x){ x = y; y = (x+n/x)/2; }
		return (int)x;
	}

	///---------------角度 (cos:sin = c:s)---------------------
	static int arc(int c, int s){
		// A zero vector has no direction and falls back to 180.
		if(c==0 && s==0){ return 180; }
		int ret = 0;
		long min = Long.MAX_VALUE;
		for(int i=0; i<360; i++){
			// (-SIN[i], -COS[i]) が i 度の (cos, sin)
			long dot   = -(long)c*SIN[i] - (long)s*COS[i];
			long cross = Math.abs((long)s*SIN[i] - (long)c*COS[i]);
			// Requiring a positive dot product picks the one of two opposite candidates that
			// points the same way.
			if(0<dot && cross<min){ min = cross; ret = i; }
		}
		return ret;
	}

	///---------------線分の交差 (端点を含む)---------------------
	static boolean XLine2Line(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4){
		// Bounding boxes are compared first, so collinear but disjoint segments are rejected.
		if(Math.max(x1,x2)<Math.min(x3,x4) || Math.max(x3,x4)<Math.min(x1,x2)
		|| Math.max(y1,y2)<Math.min(y3,y4) || Math.max(y3,y4)<Math.min(y1,y2)){ return false; }
		return side(x1,y1,x2,y2,x3,y3)*side(x1,y1,x2,y2,x4,y4)<=0
			&& side(x3,y3,x4,y4,x1,y1)*side(x3,y3,x4,y4,x2,y2)<=0;
	}

	private static int side(int x1, int y1, int x2, int y2, int x, int y){
		long c = (long)(x2-x1)*(y-y1) - (long)(y2-y1)*(x-x1);
		if(c<0){ return -1; }
		if(0<c){ return 1; }
		return 0;
	}

	///---------------当たり判定---------------------
	// 当たれば種類+1 (交点と反射角), 外れれば0 (移動後の位置)
	public int HitLine(int BallX, int BallY, int BallD, int BallS){
		int x2 = BallX-((COS[BallD]*BallS)>>8);
		int y2 = BallY+((SIN[BallD]*BallS)>>8);
		if(!XLine2Line(BallX,BallY,x2,y2, Line1X,Line1Y,Line2X,Line2Y)){
			this.BallX = x2; this.BallY = y2;
			return 0;
		}
		// a and t are cross products with the line direction; t/a is the fraction of the move
		// reached at the crossing.
		long a = (long)(x2-BallX)*(Line2Y-Line1Y) - (long)(y2-BallY)*(Line2X-Line1X);
		long t = (long)(Line1X-BallX)*(Line2Y-Line1Y) - (long)(Line1Y-BallY)*(Line2X-Line1X);
		this.BallX = BallX; this.BallY = BallY;
		// When a is 0 the move is parallel to the line, and the ball stays at its start.
		if(a!=0){
			this.BallX += (int)((x2-BallX)*t/a);
			this.BallY += (int)((y2-BallY)*t/a);
		}
		// arc receives (-dy, dx) of the segment, which is its heading in this angle scheme, and D
		// is mirrored across it. For a horizontal line (90) and D=180, the result is 0.
		this.BallD = (720 + 2*arc(Line1Y-Line2Y, Line2X-Line1X) - BallD)%360;
		return Kind+1;
	}
}
