/*
 * Runs a one- or two-player pinball game on a MIDP Canvas. The constructor converts the table
 * geometry, kept as coordinate tables, into screen pixels scaled by 256 and loads the images. A
 * java.util.Timer then runs a TimerEvent built on this canvas every 100 ms. roop advances a mode
 * state machine through title, start banner, play, help, high-score update and result, and during
 * play it hands each step to the current player's inner Game, which moves the ball against
 * LinePart segments and handles flippers, spring, targets and the bonus drain. paint draws the
 * screen for the current mode, key and command handlers change the mode or per-game input flags,
 * and five high scores persist as one 20-byte record in the store "rec".
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all game state (mode, scores, players, images, games) is held in static fields and so is
 * shared by every instance, while the geometry tables are per instance and are overwritten in
 * place by the constructor.
 */
class PinBallCanvas extends Canvas implements CommandListener{

	/**
	 * The owning MIDlet; exit calls notifyDestroyed on it.
	 */
	private PinBall app;

	//---------------変換用-------------------

	private int FlipCenter   [][]     = {{-320,-610},{280,-610},{-220,-10}};

	/**
	 * Trigger segments in table units, one pair of endpoints per row: row 0 is the launch lane
	 * top, rows 1 to 3 the right checkers, row 4 the left checker, rows 5 to 7 the three slits and
	 * row 8 the special lane, as Game.roop reads the index. The 0xffff row ends the table for
	 * every loop that walks it.
	 */
	private int SArea        [][][]   = {
		{ {650,620},{800,620} },// 0 ---発射昇降---
		{ {330,700},{430,600} },// 1 ---Ｓステージ---
		{ {420,570},{520,470} },// 2 ---Ｓステージ---
		{ {510,440},{610,340} },// 3 ---Ｓステージ---
		{ {-440,800},{-540,700} },// 4 ---Ｓステージ---
		{ {-70,600},{-170,600} },// 5 ---Ｉステージ---
		{ {-20,600},{80,600} },// 6 ---Ｉステージ---
		{ {130,600},{230,600} },// 7 ---Ｉステージ---
		{ {-750,440},{-580,490} },// 8 ---スペシャル・ゲーム---
		{ {0xffff,0xffff},{0xffff,0xffff} }
	};

	/**
	 * FlipData[flipper][pose][end][axis], where pose 0 is the rest line and pose 1 the raised line
	 * of the left, right and third flipper; Game.roop copies one pose into lineP[0..2] each tick.
	 * FlipCenter above holds the three pivots used by the kick test, and the constructor converts
	 * both tables to fixed-point screen coordinates.
	 */
	private int FlipData     [][][][] = {
		{{{-320, -610}, {-50, -680}}  ,{{-320, -610}, {-125, -475}}},
		{{{10, -680}  , {280, -610}}  ,{{85, -475}  ,   {280, -610}}},
		{{{-220, -10} , {-490, -80}}  ,{{-220, -10} , {-420, 135}}},
	};

	/**
	 * Collision segments as {x, y, type} in table units; only the type on the first endpoint
	 * reaches LinePart, 0 for a plain wall and 1 to 4 for the S bumper, B bumper, left and right
	 * string. Rows 0 to 3 are the three flippers at rest and the spring top, whose LineParts
	 * Game.roop rewrites every tick; row 4 is the stopper that can be switched off. The 0xffff row
	 * ends the table, and the row count must stay below Game's 200 LinePart slots.
	 */
	private int PanelData    [][][]   = {
		{{-320, -610,   0}  ,{-50, -680,   0}},
		{{10, -680,   0}  ,{280, -610,   0}},
		{{-220, -10,   0}  ,{-490, -80,   0}},
		{{650, -630,   0}  ,{800, -630,   0}},
		//------------------------------------------------------
		{{-695,  -80,   0}  ,{-510, -240,  0}},// 0 ストッパー
		{{-195,  382,   1}  ,{-245,  370,  1}},// 1 Ｓバンバー
		{{-245,  370,   1}  ,{-277,  340,  1}},// 1 Ｓバンバー
		{{-277,  340,   1}  ,{-295,  292,  1}},// 1 Ｓバンバー
		{{-295,  292,   1}  ,{-280,  235,  1}},// 1 Ｓバンバー
		{{-280,  235,   1}  ,{-240,  205,  1}},// 1 Ｓバンバー
		{{-240,  205,   1}  ,{-195,  195,  1}},// 1 Ｓバンバー
		{{-195,  195,   1}  ,{-147,  210,  1}},// 1 Ｓバンバー
		{{-147,  210,   1}  ,{-115,  240,  1}},// 1 Ｓバンバー
		{{-115,  240,   1}  ,{ -95,  287,  1}},// 1 Ｓバンバー
		{{ -95,  287,   1}  ,{-115,  345,  1}},// 1 Ｓバンバー
		{{-115,  345,   1}  ,{-152,  375,  1}},// 1 Ｓバンバー
		{{-152,  375,   1}  ,{-195,  382,  1}},// 1 Ｓバンバー
		{{ 140,  322,   2}  ,{  82,  310,  2}},// 2 Ｂバンバー
		{{ 82,  310,   2}  ,{  20,  265,  2}},// 2 Ｂバンバー
		{{ 20,  265,   2}  ,{  -5,  200,  2}},// 2 Ｂバンバー
		{{ -5,  200,   2}  ,{  12,  120,  2}},// 2 Ｂバンバー
		{{ 12,  120,   2}  ,{  65,   70,  2}},// 2 Ｂバンバー
		{{ 65,   70,   2}  ,{ 137,   55,  2}},// 2 Ｂバンバー
		{{ 137,   55,   2}  ,{ 197,   70,  2}},// 2 Ｂバンバー
		{{ 197,   70,   2}  ,{ 260,  115,  2}},// 2 Ｂバンバー
		{{ 260,  115,   2}  ,{ 285,  180,  2}},// 2 Ｂバンバー
		{{ 285,  180,   2}  ,{ 267,  260,  2}},// 2 Ｂバンバー
		{{ 267,  260,   2}  ,{ 215,  310,  2}},// 2 Ｂバンバー
		{{ 215,  310,   2}  ,{ 140,  322,  2}},// 2 Ｂバンバー
		{{-160, -490,   3}  ,{-320, -180,  3}},// 3 Ｌストリング
		{{-320, -180,   0}  ,{-410, -240,  0}},// 3 Ｌストリング
		{{-410, -240,   0}  ,{-410, -450,  0}},// 3 Ｌストリング
		{{-410, -450,   0}  ,{-240, -540,  0}},// 3 Ｌストリング
		{{-240, -540,   0}  ,{-160, -490,  0}},// 3 Ｌストリング
		{{ 310, -180,   4}  ,{ 150, -490,  4}},// 4 Ｒストリング
		{{ 150, -490,   0}  ,{ 230, -540,  0}},// 4 Ｒストリング
		{{ 230, -540,   0}  ,{ 400, -450,  0}},// 4 Ｒストリング
		{{ 400, -450,   0}  ,{ 400, -240,  0}},// 4 Ｒストリング
		{{ 400, -240,   0}  ,{ 310, -180,  0}},// 4 Ｒストリング
		//------------------------------------------------------
		{{ 530,  725,   0}  ,{405,  775,   0}},// 5-L2 ヒレ
		{{ 405,  775,   0}  ,{375,  720,   0}},// 5-L2 ヒレ
		{{ 375,  720,   0}  ,{595,  400,   0}},// 5-L2 ヒレ
		{{ 595,  400,   0}  ,{595,  290,   0}},// 5-L2 ヒレ
		{{ 595,  290,   0}  ,{475,  170,   0}},// 5-L2 ヒレ
		{{ 475,  170,   0}  ,{475,  20,   0}},// 5-L2 ヒレ
		{{ 475,  20,   0}  ,{615,  -110,  0}},// 5-L2 ヒレ
		{{ 615,  -110,  0}  ,{615,  -480,  0}},// 5-L2 ヒレ
		{{ 615,  -480,  0}  ,{705,  -525,  0}},// 5-L2 ヒレ
		{{ 705,  -525,  0}  ,{705,  480,   0}},// 5-L2 ヒレ
		{{ 705,  480,   0}  ,{640,  620,   0}},// 5-L2 ヒレ
		{{ 640,  620,   0}  ,{530,  725,   0}},// 5-L2 ヒレ
		//------------------------------------------------------
		{{-200,  725,   0}  ,{-150,  675,   0}},// 6-L3 アーチ左
		{{-150,  675,   0}  ,{-150,  550,   0}},// 6-L3 アーチ左
		{{-150,  550,   0}  ,{-200,  500,   0}},// 6-L3 アーチ左
		{{-200,  500,   0}  ,{-250,  550,   0}},// 6-L3 アーチ左
		{{-250,  550,   0}  ,{-250,  675,   0}},// 6-L3 アーチ左
		{{-250,  675,   0}  ,{-200,  725,   0}},// 6-L3 アーチ左
		{{ -50,  725,   0}  ,{ 0,    675,   0}},// 7-L4 アーチ中
		{{   0,  675,   0}  ,{ 0,    550,   0}},// 7-L4 アーチ中
		{{   0,  550,   0}  ,{-50,   500,   0}},// 7-L4 アーチ中
		{{ -50,  500,   0}  ,{-100,  550,   0}},// 7-L4 アーチ中
		{{-100,  550,   0}  ,{-100,  675,   0}},// 7-L4 アーチ中
		{{-100,  675,   0}  ,{-50,   725,   0}},// 7-L4 アーチ中
		{{ 100,  725,   0}  ,{ 150,  675,   0}},// 8-L5 アーチ右
		{{ 150,  675,   0}  ,{ 150,  550,   0}},// 8-L5 アーチ右
		{{ 150,  550,   0}  ,{ 100,  500,   0}},// 8-L5 アーチ右
		{{ 100,  500,   0}  ,{ 50,   550,   0}},// 8-L5 アーチ右
		{{  50,  550,   0}  ,{ 50,   675,   0}},// 8-L5 アーチ右
		{{  50,  675,   0}  ,{ 100,  725,   0}},// 8-L5 アーチ右
		{{ 250,  725,   0}  ,{ 300,  675,   0}},// 9-R5 アーチ左
		{{ 300,  675,   0}  ,{ 300,  550,   0}},// 9-R5 アーチ左
		{{ 300,  550,   0}  ,{ 250,  500,   0}},// 9-R5 アーチ左
		{{ 250,  500,   0}  ,{ 200,  550,   0}},// 9-R5 アーチ左
		{{ 200,  550,   0}  ,{ 200,  675,   0}},// 9-R5 アーチ左
		{{ 200,  675,   0}  ,{ 250,  725,   0}},// 9-R5 アーチ左
		//------------------------------------------------------
		{{-305, -740,   0}  ,{-255,  -710,   0}},// 10-Ｅストッパー
		{{-255, -710,   0}  ,{-255,  -630,   0}},// 10-Ｅストッパー
		{{-255, -630,   0}  ,{-465,  -520,   0}},// 10-Ｅストッパー
		{{-465, -520,   0}  ,{-465,  -320,   0}},// 10-Ｅストッパー
		{{-465, -320,   0}  ,{-535,  -230,   0}},// 10-Ｅストッパー
		{{-535, -230,   0}  ,{-585,  -290,   0}},// 10-Ｅストッパー
		{{-585, -290 ,  0}  ,{-585,  -610,   0}},// 10-Ｅストッパー
		{{-585, -610,   0}  ,{-305,  -740,   0}},// 10-Ｅストッパー
		//------------------------------------------------------
		{{ 755, -825,   0}  ,{ 755,  560,   0}},// 11-外周
		{{ 755,  560,   0}  ,{ 735,  650,   0}},// 11-外周
		{{ 735,  650,   0}  ,{ 680,  735,   0}},// 11-外周
		{{ 680,  735,   0}  ,{ 605,  795,   0}},// 11-外周
		{{ 605,  795,   0}  ,{ 525,  840,   0}},// 11-外周
		{{ 525,  840,   0}  ,{ 415,  880,   0}},// 11-外周
		{{ 415,  880,   0}  ,{ 285,  900,   0}},// 11-外周
		{{ 275,  900,   0}  ,{   0,  900,   0}},// 11-外周
		{{   0,  900,   0}  ,{-285,  870,   0}},// 11-外周
		{{-285,  870,   0}  ,{-280,  790,   0}},// 11-外周
		{{-280,  790,   0}  ,{-415,  820,   0}},// 11-外周
		{{-415,  820,   0}  ,{-525,  790,   0}},// 11-外周
		{{-525,  790,   0}  ,{-575,  660,   0}},// 11-外周
		{{-575,  660,   0}  ,{-575,  520,   0}},// 11-外周
		{{-575,  520,   0}  ,{-535,  400,   0}},// 11-外周
		{{-535,  400,   0}  ,{-465,  300,   0}},// 11-外周左
		{{-535,  400,   0}  ,{-395,  220,   0}},// 11-外周右
		{{-395,  220,   0}  ,{-405,  160,   0}},// 11-外周
		{{-405,  160,   0}  ,{-480,  170,   0}},// 11-外周
		{{-480,  170,   0}  ,{-590,  310,   0}},// 11-外周
		{{-590,  310,   0}  ,{-670,  490,  0}},// 11-外周
		{{-670,  490,  0}  ,{-690,  670,  0}},// 11-外周
		{{-690,  670,  0}  ,{-650,  800,  0}},// 11-外周
		{{-650,  800,  0}  ,{-570,  900,  0}},// 11-外周
		{{-570,  900,  0}  ,{-440,  970,  0}},// 11-外周
		{{-440,  970,  0}  ,{-370,  950,  0}},// 11-外周
		{{-370,  950,  0}  ,{-290,  970,  0}},// 11-外周
		{{-290,  970,  0}  ,{-290, 1040,  0}},// 11-外周
		{{-290, 1040,  0}  ,{-490, 1040,  0}},// 11-外周
		{{-490, 1040,  0}  ,{-640,  970,  0}},// 11-外周
		{{-640,  970,  0}  ,{-740,  850,  0}},// 11-外周
		{{-740,  850,  0}  ,{-790,  670,  0}},// 11-外周
		{{-790,  670,  0}  ,{-780,  460,  0}},// 11-外周
		{{-780,  460,  0}  ,{-710,  280,  0}},// 11-外周
		{{-710,  280,  0}  ,{-600,  130,  0}},// 11-外周
		{{-600,  130,  0}  ,{-595,   40,  0}},// 11-外周
		{{-595,   40,  0}  ,{-695,  -70,  0}},// 11-外周
		{{-695,  -70,  0}  ,{-695, -160,  0}},// 11-外周
		{{-695, -160,  0}  ,{-625, -240,  0}},// 11-外周
		{{-625, -240,  0}  ,{-695, -300,  0}},// 11-外周
		{{-695, -300,  0}  ,{-695, -660,  0}},// 11-外周
		{{-695, -660,  0}  ,{-345, -840,  0}},// 11-外周
		{{-345, -840,  0}  ,{-345, -1000, 0}},// 11-外周
		{{-345, -1000, 0}  ,{ 265, -1000, 0}},// 11-外周
		{{ 265, -1000, 0}  ,{ 265, -810,  0}},// 11-外周
		{{ 265, -810,  0}  ,{ 325, -810,  0}},// 11-外周
		{{ 325, -810,  0}  ,{ 325, -730,  0}},// 11-外周
		{{ 325, -730,  0}  ,{ 245, -740,  0}},// 11-外周
		{{ 245, -740,  0}  ,{ 225, -680,  0}},// 11-外周
		{{ 225, -680,  0}  ,{ 235, -620,  0}},// 11-外周
		{{ 235, -620,  0}  ,{ 455, -510,  0}},// 11-外周
		{{ 455, -510,  0}  ,{ 455, -190,  0}},// 11-外周
		{{ 455, -190,  0}  ,{ 515, -120,  0}},// 11-外周
		{{ 515, -120,  0}  ,{ 545, -160,  0}},// 11-外周
		{{ 545, -160,  0}  ,{ 545, -510,  0}},// 11-外周
		{{ 545, -510,  0}  ,{ 705, -600,  0}},// 11-外周
		{{ 705, -600,  0}  ,{ 705, -825,  0}},// 11-外周
		{{0xffff,0xffff, 0},  {0xffff,0xffff, 0}} // 11-End!
	};

	/**
	 * Replaced by a new Timer on each constructor call.
	 */
	static Timer timer;
	/**
	 * Canvas size read once during field initialisation; every conversion centres on width/2 and
	 * height/2, so a later size change is not picked up.
	 */
	private final int width = this.getWidth();
	private final int height = this.getHeight();
	/**
	 * Screen state stepped by roop: 0 sets up title commands, 1 title, 2 start banner, 3 play, 4
	 * sets up help, 5 help, 6 high-score update, 7 result.
	 */
	private static int mode=0;

	/**
	 * Images are static and loaded in the constructor; if one load throws, the rest of the block
	 * is skipped and the remaining fields stay null.
	 */
	private static Image BaseImg;
	private static Image FrameImg;
	private static Image BallImg;
	/**
	 * Flipper frames indexed by Game.LFlip and Game.RFlip, 0 to 3.
	 */
	private static Image[] LFImg = new Image[4];
	private static Image[] RFImg = new Image[4];
	private static Image[] StringLImg = new Image[2];
	private static Image[] StringRImg = new Image[2];
	private static Image[] BumperSImg = new Image[2];
	private static Image[] BumperBImg = new Image[2];
	private static Image LTitleImg;
	private static Image ZouLImg;
	private static Image ZouRImg;
	private static Image ZouBallImg;
	private static Image HighScoreImg;
	private static Image RBackImg;
	/**
	 * Digit images for NumPaint: indices 0 to 9 are digits and 10 is the separator drawn between
	 * groups of three.
	 */
	private static Image[] BNumImg = new Image[11];
	private static Image[] SNumImg = new Image[11];
	/**
	 * Index 0 is the unlit lamp and 1 to 3 the lit colours, picked by slit state or by (1 or 2 +
	 * Action) % 4 for the side lights.
	 */
	private static Image[] LightImg = new Image[4];
	private static Image[] ScoreImg = new Image[4];
	private static Image[]  player1Img = new Image[2];
	private static Image[]  player2Img = new Image[2];
	private static Image PlayerFrameImg;
	private static Image[] LTriangleImg = new Image[2];
	private static Image[] RTriangleImg = new Image[2];
	private static Image[] Bai02Img = new Image[2];
	private static Image[] Bai04Img = new Image[2];
	private static Image[] Bai08Img = new Image[2];
	private static Image[] Bai16Img = new Image[2];
	private static Image[] YaImg = new Image[4];
	private static Image[] CheckerR = new Image[2];
	private static Image[] CheckerL = new Image[2];
	private static Image[] StickImg = new Image[2];
	private static Image StopperImg;
	private static Image TitleImg;
	private static Image CurtainImg;
	private static Image ZouShadowImg;
	private static Image[] TPlayer1Img = new Image[2];
	private static Image[] TPlayer2Img = new Image[2];
	private static Image TamaImg;
	private static Image BouImg;
	private static Image BallHitImg;
	private static Image NobiImg;
	private static Image ChidimiImg;
	private static Image FullBaneImg;
	private static Image BStrStartImg;
	private static Image[] BStrPlayerImg = new Image[2];
	private static Image BStrFinishImg;
	private static Image[] BStrWinImg = new Image[2];
	private static Image BStrDrawImg;
	/**
	 * PielotImg[player][face]: faces 0 and 1 alternate on the banner and follow Game.PielotFace in
	 * play, and face 2 is shown in the losing player's box on the result screen.
	 */
	private static Image[][] PielotImg = new Image[2][3];
	/**
	 * Off-screen layer holding the base board with lamps, checkers, spare balls and stopper; it is
	 * redrawn only when DrawChange is set and copied to the screen every play frame.
	 */
	static Image bImg = null;
	static Graphics bg = null;

	/**
	 * commandAction matches commands by identity, so these single static instances are what gets
	 * added and removed: exit and help on the title, back from the start of play and on help.
	 */
	private static final Command com_exit = new Command("終了", Command.EXIT, 0);
	private static final Command com_help    = new Command("ヘルプ", Command.HELP, 0);
	private static final Command com_reset    = new Command("リセット", Command.SCREEN, 0);
	private static final Command com_back    = new Command("戻る", Command.SCREEN, 0);

	/**
	 * Table units map to pixels as value*kake/dev, so 100 table units become 10 pixels; shiftX and
	 * shiftY move the board off the exact canvas centre.
	 */
	private static int devX = 100;
	private static int kakeX =  10;
	private static int devY = 100;
	private static int kakeY =  10;
	private static int shiftX =   1;
	private static int shiftY =   6;

	/**
	 * One slot per number key 0 to 9, 1 while held; Game.roop reads slots 1, 4, 7 for the left
	 * flipper and 3, 6, 9 for the right.
	 */
	private int[] keys = new int[10];

	/**
	 * Source for the stopper's random drop and return.
	 */
	private static Random rand = new Random();

	///---------------スレッド---------------------
	public static int repFlg = -1;

	///---------------変数定義---------------------
	private static int HighScore[] = new int[5];
	/**
	 * 1 or 2, chosen with UP and DOWN on the title screen.
	 */
	private static int PlayerNum = 1;
	/**
	 * Index into game of the player whose turn it is, 0 or 1.
	 */
	private static int Player=0;
	/**
	 * Ticks since the last reset; mode changes set it to 0 so the 20-tick banner and the 30-tick
	 * result wait count from there, and its parity and quarter rate drive blinking and face
	 * animation.
	 */
	private static int TickCnt=0;
	/**
	 * Set when the board layer must be redrawn into bImg; paint clears it after a play frame, and
	 * it also forces the score panel redraw.
	 */
	private static boolean DrawChange=true;

	/**
	 * One Game per player, both created fresh when play starts from the title.
	 */
	private static Game game[] = new Game[2];
	///---------------初期化---------------------
	public PinBallCanvas(PinBall app) {
		// Routes command presses to commandAction.
		this.setCommandListener(this);// コマンド入力とこのクラスを連携させる

		// Runs a TimerEvent built on this canvas at a fixed rate every 100 ms, starting without
		// delay.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerEvent(this),0,100);

		this.app = app;
		//-----------データ座標系の変換-----------
		for(int i=0; i<12; i++) {
			// Each endpoint becomes (x/10 + width/2 + shiftX) << 8, and the shift applies to the
			// whole sum because + binds tighter than <<. i walks all 12 points: i/4 picks the
			// flipper, i/2%2 the pose and i%2 the end. Example: x = -320 on a 240-pixel-wide
			// canvas gives (-32 + 120 + 1) << 8 = 22784, which is pixel 89.
			FlipData[i/4][i/2%2][i%2][0] = FlipData[i/4][i/2%2][i%2][0]*kakeX/devX + this.width/2 + shiftX << 8;
			// Y is negated because table y grows upward and screen y downward; -610 becomes 61 +
			// height/2 + 6 before the shift.
			FlipData[i/4][i/2%2][i%2][1] = -FlipData[i/4][i/2%2][i%2][1]*kakeY/devY + this.height/2 + shiftY << 8;
		}

		//---------フリッパー中心---
		for(int i=0; i<3 ; i++) {
			// Pivots get the same conversion, so the kick test measures distances in the same
			// fixed-point scale as BallX and BallY.
			FlipCenter[i][0] = FlipCenter[i][0]*kakeX/devX + this.width/2 + shiftX << 8;
			FlipCenter[i][1] = -FlipCenter[i][1]*kakeY/devY + this.height/2 + shiftY << 8;
		}

		//---------エリア---
		for(int i=0; SArea[i/2][i%2][0]!=0xffff ; i++) {
			// i counts points, not rows: SArea[i/2][i%2] visits both ends of each row, and the
			// loop stops at the first endpoint of the 0xffff row, which stays unconverted as the
			// end marker.
			SArea[i/2][i%2][0] = SArea[i/2][i%2][0]*kakeX/devX + this.width/2 + shiftX << 8;
			SArea[i/2][i%2][1] = -SArea[i/2][i%2][1]*kakeY/devY + this.height/2 + shiftY << 8;
		}

		//---------パネル---
		for(int i=0; PanelData[i][0][0]!=0xffff; i++) {
			// Both endpoints are converted while the type value stays as written; the sentinel row
			// is left at 0xffff so later loops still stop on it.
			PanelData[i][0][0] = PanelData[i][0][0]*kakeX/devX + this.width/2 + shiftX << 8;
			PanelData[i][0][1] = -PanelData[i][0][1]*kakeY/devY + this.height/2 + shiftY << 8;
			PanelData[i][1][0] = PanelData[i][1][0]*kakeX/devX + this.width/2 + shiftX << 8;
			PanelData[i][1][1] = -PanelData[i][1][1]*kakeY/devY + this.height/2 + shiftY << 8;
		}

		//----------Image----------
		try{
			// Bitmaps come from the JAR root and its Flipper, SNum and BNum folders; a failure is
			// caught below with no action, leaving later images null.
			BaseImg        = Image.createImage("/base.png");
			FrameImg       = Image.createImage("/frame.png");
			BallImg        = Image.createImage("/ball.png");
			LFImg[0]       = Image.createImage("/Flipper/L2.png");
			LFImg[1]       = Image.createImage("/Flipper/L3.png");
			LFImg[2]       = Image.createImage("/Flipper/L4.png");
			LFImg[3]       = Image.createImage("/Flipper/L5.png");
			RFImg[0]       = Image.createImage("/Flipper/R2.png");
			RFImg[1]       = Image.createImage("/Flipper/R3.png");
			RFImg[2]       = Image.createImage("/Flipper/R4.png");
			RFImg[3]       = Image.createImage("/Flipper/R5.png");
			StringLImg[0]  = Image.createImage("/stringLOff.png");
			StringLImg[1]  = Image.createImage("/stringLOn.png");
			StringRImg[0]  = Image.createImage("/stringROff.png");
			StringRImg[1]  = Image.createImage("/stringROn.png");
			BumperSImg[0]  = Image.createImage("/bumperSOff.png");
			BumperSImg[1]  = Image.createImage("/bumperSOn.png");
			BumperBImg[0]  = Image.createImage("/bumperBOff.png");
			BumperBImg[1]  = Image.createImage("/bumperBOn.png");
			LTitleImg      = Image.createImage("/LTitle.png");
			ZouLImg        = Image.createImage("/ZouL.png");
			ZouRImg        = Image.createImage("/ZouR.png");
			ZouBallImg     = Image.createImage("/ZouBall.png");
			HighScoreImg   = Image.createImage("/HighScore.png");
			ScoreImg[0]    = Image.createImage("/2nd.png");
			ScoreImg[1]    = Image.createImage("/3rd.png");
			ScoreImg[2]    = Image.createImage("/4th.png");
			ScoreImg[3]    = Image.createImage("/5th.png");
			RBackImg       = Image.createImage("/RBack.png");
			SNumImg[0]     = Image.createImage("/SNum/SNum0.png");
			SNumImg[1]     = Image.createImage("/SNum/SNum1.png");
			SNumImg[2]     = Image.createImage("/SNum/SNum2.png");
			SNumImg[3]     = Image.createImage("/SNum/SNum3.png");
			SNumImg[4]     = Image.createImage("/SNum/SNum4.png");
			SNumImg[5]     = Image.createImage("/SNum/SNum5.png");
			SNumImg[6]     = Image.createImage("/SNum/SNum6.png");
			SNumImg[7]     = Image.createImage("/SNum/SNum7.png");
			SNumImg[8]     = Image.createImage("/SNum/SNum8.png");
			SNumImg[9]     = Image.createImage("/SNum/SNum9.png");
			SNumImg[10]    = Image.createImage("/SNum/SNumC.png");
			BNumImg[0]     = Image.createImage("/BNum/BNum0.png");
			BNumImg[1]     = Image.createImage("/BNum/BNum1.png");
			BNumImg[2]     = Image.createImage("/BNum/BNum2.png");
			BNumImg[3]     = Image.createImage("/BNum/BNum3.png");
			BNumImg[4]     = Image.createImage("/BNum/BNum4.png");
			BNumImg[5]     = Image.createImage("/BNum/BNum5.png");
			BNumImg[6]     = Image.createImage("/BNum/BNum6.png");
			BNumImg[7]     = Image.createImage("/BNum/BNum7.png");
			BNumImg[8]     = Image.createImage("/BNum/BNum8.png");
			BNumImg[9]     = Image.createImage("/BNum/BNum9.png");
			BNumImg[10]    = Image.createImage("/BNum/BNumC.png");
			LightImg[0]    = Image.createImage("/LightOff.png");
			LightImg[1]    = Image.createImage("/YLight.png");
			LightImg[2]    = Image.createImage("/BLight.png");
			LightImg[3]    = Image.createImage("/GLight.png");
			Bai02Img[0]    = Image.createImage("/Bai02Off.png");
			Bai02Img[1]    = Image.createImage("/Bai02On.png");
			Bai04Img[0]    = Image.createImage("/Bai04Off.png");
			Bai04Img[1]    = Image.createImage("/Bai04On.png");
			Bai08Img[0]    = Image.createImage("/Bai08Off.png");
			Bai08Img[1]    = Image.createImage("/Bai08On.png");
			Bai16Img[0]    = Image.createImage("/Bai16Off.png");
			Bai16Img[1]    = Image.createImage("/Bai16On.png");
			player1Img[0]  = Image.createImage("/player1On.png");
			player1Img[1]  = Image.createImage("/player1Off.png");
			player2Img[0]  = Image.createImage("/player2On.png");
			player2Img[1]  = Image.createImage("/player2Off.png");
			PlayerFrameImg = Image.createImage("/PlayerFrame.png");
			RTriangleImg[0] = Image.createImage("/RTriangleOff.png");
			RTriangleImg[1] = Image.createImage("/RTriangleOn.png");
			LTriangleImg[0] = Image.createImage("/LTriangleOff.png");
			LTriangleImg[1] = Image.createImage("/LTriangleOn.png");
			YaImg[0]        = Image.createImage("/YaOff.png");
			YaImg[1]        = Image.createImage("/YaY.png");
			YaImg[2]        = Image.createImage("/YaB.png");
			YaImg[3]        = Image.createImage("/YaG.png");
			CheckerR[0]     = Image.createImage("/CheckerROff.png");
			CheckerR[1]     = Image.createImage("/CheckerROn.png");
			CheckerL[0]     = Image.createImage("/CheckerLOff.png");
			CheckerL[1]     = Image.createImage("/CheckerLOn.png");
			StickImg[0]     = Image.createImage("/StickOff.png");
			StickImg[1]     = Image.createImage("/StickOn.png");
			StopperImg      = Image.createImage("/Stopper.png");
			TitleImg        = Image.createImage("/Title.png");
			CurtainImg      = Image.createImage("/Curtain.png");
			ZouShadowImg    = Image.createImage("/ZouShadow.png");
			TPlayer1Img[0]  = Image.createImage("/TPlayer1Off.png");
			TPlayer1Img[1]  = Image.createImage("/TPlayer1On.png");
			TPlayer2Img[0]  = Image.createImage("/TPlayer2Off.png");
			TPlayer2Img[1]  = Image.createImage("/TPlayer2On.png");
			TamaImg         = Image.createImage("/Tama.png");
			BouImg          = Image.createImage("/Bou.png");
			BallHitImg      = Image.createImage("/BallHit.png");
			NobiImg         = Image.createImage("/Nobi.png");
			ChidimiImg      = Image.createImage("/Chidimi.png");
			FullBaneImg     = Image.createImage("/FullBane.png");
			PielotImg[0][0] = Image.createImage("/Pielot1_0.png");
			PielotImg[0][1] = Image.createImage("/Pielot1_1.png");
			PielotImg[0][2] = Image.createImage("/Pielot1_2.png");
			PielotImg[1][0] = Image.createImage("/Pielot2_0.png");
			PielotImg[1][1] = Image.createImage("/Pielot2_1.png");
			PielotImg[1][2] = Image.createImage("/Pielot2_2.png");
			BStrStartImg    = Image.createImage("/Start.png");
			BStrPlayerImg[0]= Image.createImage("/Player1.png");
			BStrPlayerImg[1]= Image.createImage("/Player2.png");
			BStrFinishImg   = Image.createImage("/Finish.png");
			BStrWinImg[0]   = Image.createImage("/Win1.png");
			BStrWinImg[1]   = Image.createImage("/Win2.png");
			BStrDrawImg     = Image.createImage("/Draw.png");

			// Off-screen buffer the size of the base image; paint copies it centred 16 pixels
			// above the canvas middle.
			bImg = Image.createImage(BaseImg.getWidth(),BaseImg.getHeight());
			bg = bImg.getGraphics();
		} catch (Exception e) {
		}
		// Fills HighScore from the record store; with no saved store it keeps its zeros.
		load();
	}


	///---------------開始---------------------
	public void start(){
		// Returns to title set-up and lets the next paint run.
		mode=0; repFlg=1;
	}


	///---------------時間経過---------------------
	public void roop(){
		// One tick of the screen state machine; the branches are exclusive, so each tick makes one
		// transition or draws one frame.
		TickCnt++;
		// Mode 0 lasts one tick: it adds the title commands and resets the choice to one player.
		if(mode==0){
			this.addCommand(com_exit);
			this.addCommand(com_help);
			mode=1;
			PlayerNum=1;
		}
		else if(mode==1){
			// The title only repaints; the last paint left repFlg at 0, which still lets paint
			// run.
			repaint();
		}
		else if(mode==2){
			// When both players are below zero spares the game ends, and when only the current
			// player is out the turn passes to the other one.
			if(PlayerNum==2){
				if(game[0].Spare<0 && game[1].Spare<0){
					mode=6;TickCnt=0;
				}
				if(game[Player].Spare<0){
					// -(Player-1) maps 0 to 1 and 1 to 0.
					Player = -(Player-1);
				}
			}
			// Re-enables paint for the start banner.
			repFlg=1;
			repaint();
			// After 20 ticks the banner gives way to play; the mode check keeps a switch to 6 made
			// above from being overwritten.
			if(20<TickCnt && mode==2){
				mode=3;
			}
		}
		else if(mode==3){
			repFlg=1;
			// The current player's Game takes one step and requests its own repaint.
			game[Player].roop();
		}
		else if(mode==4){
			// One-tick help set-up after commandAction set mode 4.
			this.addCommand(com_back);
			mode=5;
		}
		else if(mode==5){
			repaint();
		}
		else if(mode==6){
			// Inserts player 1's score into the descending top five by walking up from the last
			// slot and moving each beaten entry down one: [500,400,300,200,100] with 350 becomes
			// [500,400,350,300,200]. A score equal to an entry goes below it, and the old fifth
			// entry drops out.
			for(int i=4; 0<=i; i--){
				if(HighScore[i]<game[0].Score){
					if(i<4){
						HighScore[i+1]=HighScore[i];
					}
					HighScore[i] = game[0].Score;
				}
			}
			// Player 2's score is inserted the same way after player 1's, so it can push player
			// 1's new entry down.
			if(PlayerNum==2){
				for(int i=4; 0<=i; i--){
					if(HighScore[i]<game[1].Score){
						if(i<4){
							HighScore[i+1]=HighScore[i];
						}
						HighScore[i] = game[1].Score;
					}
				}
			}
			// Scores are written before the result shows; mode 7 then repaints every tick until
			// Back or a key release after 30 ticks.
			save();
			mode=7;
		}
		else if(mode==7){
			repaint();
		}
	}

	///---------------ハイスコアのロード---------------------
    public static void load(){
		// Reads record 1 of "rec" as five big-endian 32-bit ints. The store is opened without
		// creation, so on a first run the open throws, the catch closes anything opened, and
		// HighScore keeps its previous values.
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("rec", false);
			byte b[] = rs.getRecord(1);

			for(int i=0; i<5; i++){
				// Each byte is shifted into place and masked because Java bytes are signed and a
				// shifted negative byte would fill the higher bits with ones; bytes 00 01 86 A0
				// give 100000.
				HighScore[i] = ((b[i*4+0]<<24) & 0xff000000) | ((b[i*4+1]<<16) & 0x00ff0000)
						| ((b[i*4+2]<<8) & 0x0000ff00) | (b[i*4+3] & 0x000000ff);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			// 除外した際にすでにclose処理がされているものがある場合例外が発生してしまうがその場合は無視
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e1) {}
			}
		}
		rs = null;
    }

    ///---------------ハイスコアのセーブ---------------------
    public static void save(){
		RecordStore rs = null;
		try {
			// Writes HighScore as 20 bytes, four per score with the most significant first, which
			// is the layout load reads; the store is created if missing.
			rs = RecordStore.openRecordStore("rec", true);
			byte b[] = new byte[20];

		for(int i=0; i<5; i++){
			b[i*4+0] = (byte)((HighScore[i]>>24) & 0x00ff);
			b[i*4+1] = (byte)((HighScore[i]>>16) & 0x00ff);
			b[i*4+2] = (byte)((HighScore[i]>>8)  & 0x00ff);
			b[i*4+3] = (byte)((HighScore[i]>>0)  & 0x00ff);
		}

			// A fresh store has no records, so addRecord there yields record ID 1, the ID that
			// setRecord and load use afterwards.
			if(rs.getNumRecords() < 1) {
				rs.addRecord(b, 0, b.length);//データ追加
			} else {
				rs.setRecord(1, b, 0, b.length);//データ置き換え
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			// 除外した際にすでにclose処理がされているものがある場合例外が発生してしまうがその場合は無視
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e1) {}
			}
		}
		rs = null;
	}

	///---------------数値描写---------------------
	private void NumPaint(Graphics g, boolean BigNum, int score, int x, int y, boolean center){
		// Draws score right-aligned with at most nine digits, so larger values are clamped to
		// 999,999,999. It first clears a black box, 118 by 20 for big digits or 69 by 14 for small
		// ones, and then moves x to the rightmost digit cell.
		if(999999999<score){
			score=999999999;
		}
		int i=0; g.setColor(0);
		if(BigNum){ g.fillRect(x,y,118,20); x+=106; }
		else{       g.fillRect(x,y,69,14);  x+=62;  }

    	int num = score;

		// For centred output, i becomes the digit count minus one, and x moves left by half the
		// box and back right by half a digit width per extra digit. Example with big digits: 12345
		// gives i = 4, so x moves by -53 + 24 = -29.
		if(center){
			for(i=0; i<9; i++){
				num/=10;
				if(num==0){break;}
			}
			if(BigNum){x+=-53+i*12/2;}
			else      {x+=-31+i*7/2; }
		}

		// Digits are drawn from the least significant end, stepping left 12 or 7 pixels each; the
		// loop stops once the remainder is 0, so a score of 0 draws a single 0.
		for(i=0; i<9; i++){
			int shou = score%10;
			if(BigNum){g.drawImage(BNumImg[shou],x,y,Graphics.LEFT|Graphics.TOP);}
			else      {g.drawImage(SNumImg[shou],x,y,Graphics.LEFT|Graphics.TOP);}

			score/=10;
			if(score==0){break;}
			// After the third and sixth digit, when more digits follow, the separator image is
			// drawn lower in the row and takes a few extra pixels.
			if(i==2 || i==5){
				if(BigNum){
					x-=4;
					g.drawImage(BNumImg[10],x,y+16,Graphics.LEFT|Graphics.TOP);
					x-=1;
				}else{
					x-=1;
					g.drawImage(SNumImg[10],x,y+10,Graphics.LEFT|Graphics.TOP);
					x-=1;
				}
			}


			if(BigNum){x-=12;}else{x-=7;}
		}
	}


	/**
	 * Draws the screen for the current mode. repFlg gates it: at -1 nothing is drawn, the method
	 * sets -1 on entry and 0 on exit, and roop sets 1 before repainting in modes 2 and 3.
	 */
	public void paint(Graphics g){
		if(repFlg==-1){return;}
		repFlg=-1;

		///---------------------タイトル----------------------
		if(mode==1){
			g.setColor(0);
			g.fillRect(0,0,this.width,this.height);
			g.setColor(0xceaa73);
			g.fillRect(0,0,this.width, this.height-31);

			g.drawImage(CurtainImg,   this.width/2,     0    ,Graphics.TOP|Graphics.HCENTER);
			g.drawImage(TitleImg,     this.width/2,     10   ,Graphics.TOP|Graphics.HCENTER);
			// 2-PlayerNum and PlayerNum-1 light the row of the chosen count: one player gives
			// TPlayer1 index 1 and TPlayer2 index 0.
			g.drawImage(TPlayer1Img[2-PlayerNum],this.width/2-30,this.height/2+35,Graphics.LEFT|Graphics.TOP);
			g.drawImage(TPlayer2Img[PlayerNum-1],this.width/2-30,this.height/2+55,Graphics.LEFT|Graphics.TOP);
			// The chosen row's marker shows only on even ticks, and on odd ticks both markers are
			// off, so it blinks.
			if(TickCnt%2==0){
				g.drawImage(RTriangleImg[2-PlayerNum],this.width/2-50,this.height/2+35,Graphics.LEFT|Graphics.TOP);
				g.drawImage(RTriangleImg[PlayerNum-1],this.width/2-50,this.height/2+55,Graphics.LEFT|Graphics.TOP);
			}else{
				g.drawImage(RTriangleImg[0],this.width/2-50,this.height/2+35,Graphics.LEFT|Graphics.TOP);
				g.drawImage(RTriangleImg[0],this.width/2-50,this.height/2+55,Graphics.LEFT|Graphics.TOP);
			}
			g.drawImage(ZouShadowImg,this.width/2-150,   155    ,Graphics.TOP|Graphics.HCENTER);
			g.drawImage(ZouShadowImg,this.width/2+150,   155    ,Graphics.TOP|Graphics.HCENTER);
			g.drawImage(ZouBallImg,    this.width/2-150,    130   ,Graphics.TOP|Graphics.HCENTER);
			g.drawImage(ZouBallImg,    this.width/2+150,    130   ,Graphics.TOP|Graphics.HCENTER);
			g.drawImage(ZouLImg,       this.width/2+150,    80    ,Graphics.TOP|Graphics.HCENTER);
			g.drawImage(ZouRImg,       this.width/2-150,    80    ,Graphics.TOP|Graphics.HCENTER);
		}
		///---------------------プレイヤー開始----------------------
		else if(mode==2){
			g.setColor(0);
			g.fillRect(0,0,this.width,this.height);
			// The start banner redraws both side panels in full (title, high-score list, side
			// lights, player rows), then blanks the board area and shows the start text, the
			// player's animated face and the player label.
			g.drawImage(LTitleImg,    this.width/2-85-152,     this.height/2-16-101    ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(ZouLImg,      this.width/2-85-93,      this.height/2-16-99  ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(ZouBallImg,   this.width/2-85-112,      this.height/2-16-78    ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(HighScoreImg, this.width/2-85-148,      this.height/2-16-10 ,Graphics.LEFT|Graphics.TOP);
			// Neighbouring lamps use (1+Action)%4 and (2+Action)%4, so each column alternates;
			// with Action at 0 the images are 1 and 2, and while Action counts they cycle through
			// all four.
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+30 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+42 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+54 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+66 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+78 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+90 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+30 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+42 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+54 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+66 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+78 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+90 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(ScoreImg[0],  this.width/2-85-125,      this.height/2-16+28    ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(ScoreImg[1],  this.width/2-85-125,      this.height/2-16+48    ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(ScoreImg[2],  this.width/2-85-125,      this.height/2-16+68    ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(ScoreImg[3],  this.width/2-85-125,      this.height/2-16+88    ,Graphics.LEFT|Graphics.TOP);
			NumPaint(g,true,  HighScore[0],  this.width/2-85-132,  this.height/2-16+1    ,false);
			NumPaint(g,false, HighScore[1],  this.width/2-85-100,  this.height/2-16+28    ,false);
			NumPaint(g,false, HighScore[2],  this.width/2-85-100,  this.height/2-16+48    ,false);
			NumPaint(g,false, HighScore[3],  this.width/2-85-100,  this.height/2-16+68    ,false);
			NumPaint(g,false, HighScore[4],  this.width/2-85-100,  this.height/2-16+88    ,false);
			g.drawImage(RBackImg,     this.width/2+85-2,     this.height/2-16-101   ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(PlayerFrameImg,this.width/2+85+4,     this.height/2-16+58    ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(RTriangleImg[1],this.width/2+85+10,   this.height/2-16+63    ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(player1Img[0],this.width/2+85+30,     this.height/2-16+64    ,Graphics.LEFT|Graphics.TOP);
			if(PlayerNum==2){
				g.drawImage(PlayerFrameImg,this.width/2+85+4,     this.height/2-16+82    ,Graphics.LEFT|Graphics.TOP);
				g.drawImage(RTriangleImg[1],this.width/2+85+10,   this.height/2-16+87    ,Graphics.LEFT|Graphics.TOP);
				g.drawImage(player2Img[0],this.width/2+85+30,     this.height/2-16+88    ,Graphics.LEFT|Graphics.TOP);
			}
			g.setColor(0,0,0);
			g.fillRect((this.width-BaseImg.getWidth())/2,(this.height-BaseImg.getHeight())/2-16,BaseImg.getWidth(),BaseImg.getHeight());

			g.drawImage(BStrStartImg, this.width/2, this.height/2-60, Graphics.VCENTER|Graphics.HCENTER);
			// (TickCnt/4)%2 switches the face every four ticks.
			g.drawImage(PielotImg[Player][(TickCnt/4)%2], this.width/2, this.height/2-20, Graphics.VCENTER|Graphics.HCENTER);
			g.drawImage(BStrPlayerImg[Player], this.width/2, this.height/2+25, Graphics.VCENTER|Graphics.HCENTER);

		}
		///--------------------------ゲーム--------------------------
		else if(mode==3){
			// A play frame draws the side lights first, then the board, where only moving parts
			// are drawn directly and the rest comes from bImg.
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+30 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+42 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+54 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+66 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+78 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-145,this.height/2-16+90 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+30 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+42 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+54 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+66 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(2+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+78 ,Graphics.LEFT|Graphics.TOP);
			g.drawImage(LightImg[(1+game[Player].Action)%4],this.width/2-85-18 ,this.height/2-16+90 ,Graphics.LEFT|Graphics.TOP);

			// The board layer is rebuilt only when DrawChange is set; the local width and height
			// here shadow the fields and hold the BaseImg size.
			if(DrawChange==true){
				int width = BaseImg.getWidth();
				int height = BaseImg.getHeight();

				bg.drawImage(BaseImg,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);

				// slitFlg serves as the image index for the slit arrows and lamps, 0 unlit and 1
				// lit.
				bg.drawImage(YaImg[game[Player].slitFlg[0]], width/2-15, height/2-46,Graphics.LEFT|Graphics.BOTTOM);
				bg.drawImage(YaImg[game[Player].slitFlg[1]], width/2-0 , height/2-46,Graphics.LEFT|Graphics.BOTTOM);
				bg.drawImage(YaImg[game[Player].slitFlg[2]], width/2+15, height/2-46,Graphics.LEFT|Graphics.BOTTOM);
				bg.drawImage(LightImg[game[Player].slitFlg[0]], width/2-16, height/2-66,Graphics.LEFT|Graphics.BOTTOM);
				bg.drawImage(LightImg[game[Player].slitFlg[1]], width/2-1 , height/2-66,Graphics.LEFT|Graphics.BOTTOM);
				bg.drawImage(LightImg[game[Player].slitFlg[2]], width/2+14, height/2-66,Graphics.LEFT|Graphics.BOTTOM);
				// 1-checkerFlg inverts the state, so an unhit checker uses image 1 and a hit one
				// image 0.
				bg.drawImage(CheckerR[1-game[Player].checkerFlg[0]],width/2+36 ,height/2-53 ,Graphics.LEFT|Graphics.BOTTOM);
				bg.drawImage(CheckerR[1-game[Player].checkerFlg[1]],width/2+45 ,height/2-40 ,Graphics.LEFT|Graphics.BOTTOM);
				bg.drawImage(CheckerR[1-game[Player].checkerFlg[2]],width/2+54 ,height/2-27 ,Graphics.LEFT|Graphics.BOTTOM);
				bg.drawImage(CheckerL[1-game[Player].checkerFlg[3]], width/2-54 ,height/2-63 ,Graphics.LEFT|Graphics.BOTTOM);

				// Up to three spare-ball icons, one for each spare above zero.
				if(0<game[Player].Spare)      { bg.drawImage(BallImg,width/2+60,height/2+85,Graphics.LEFT|Graphics.BOTTOM); }
				if(1<game[Player].Spare)      { bg.drawImage(BallImg,width/2+52,height/2+85,Graphics.LEFT|Graphics.BOTTOM); }
				if(2<game[Player].Spare)      { bg.drawImage(BallImg,width/2+44,height/2+85,Graphics.LEFT|Graphics.BOTTOM); }
				if(game[Player].StopperOn==true)         { bg.drawImage(StopperImg,width/2-67,height/2+33,Graphics.LEFT|Graphics.BOTTOM); }
			}
			g.drawImage(bImg,this.width/2,this.height/2-16,Graphics.VCENTER|Graphics.HCENTER);

			// 発射台上のボールはバネと一緒に描く
			if(78500<game[Player].BallX && 46300<game[Player].BallY){
				// Beyond fixed-point x 78500 and y 46300 (about pixel 306 and 180) the ball sits
				// on the spring, so it is drawn at the midpoint of lineP[3]: the two ends summed
				// and shifted by 9 give their average in pixels, and it is raised 20 pixels to
				// rest on top.
				g.drawImage(BallImg,   game[Player].lineP[3].Line1X+game[Player].lineP[3].Line2X>>9,
										-20+(game[Player].lineP[3].Line1Y+game[Player].lineP[3].Line2Y>>9),
										Graphics.VCENTER|Graphics.HCENTER);
			}else{
				// The fixed-point position becomes pixels, raised 16 to match the board drawn at
				// height/2-16.
				g.drawImage(BallImg,   game[Player].BallX>>8,-16+(game[Player].BallY>>8),Graphics.VCENTER|Graphics.HCENTER);
			}
			g.setColor(0);
			// Clears the strip below the board.
			g.fillRect(this.width/2-85,this.height/2-16+102,170 ,31);

			// Strings and bumpers use their hit state as both image index and offset, so a hit
			// shows the lit image shifted one or two pixels.
			g.drawImage(StringLImg[game[Player].LString],-37+this.width/2+game[Player].LString,60+this.height/2-16,Graphics.LEFT|Graphics.BOTTOM);
			g.drawImage(StringRImg[game[Player].RString],20+this.width/2-game[Player].RString,60+this.height/2-16,Graphics.LEFT|Graphics.BOTTOM);
			g.drawImage(BumperSImg[game[Player].SBumper],this.width/2-28,-17+this.height/2+game[Player].SBumper*2-16,Graphics.LEFT|Graphics.BOTTOM);
			g.drawImage(BumperBImg[game[Player].BBumper],this.width/2+1, -3+this.height/2+game[Player].BBumper*2-16,Graphics.LEFT|Graphics.BOTTOM);

			// Bane 10 is the spring at rest and shows the full image. When pulled, the plunger and
			// cap move down 10-Bane pixels and the five coil images are spaced (Bane*100+1500)/500
			// apart, for example 4 pixels at Bane 5 and 3 at Bane 0.
			if(game[Player].Bane!=10){
				g.drawImage(BouImg,     this.width/2+71     ,     80+this.height/2-game[Player].Bane+10, Graphics.LEFT|Graphics.BOTTOM);
				for(int i=0; i<5; i++){
					g.drawImage(NobiImg, this.width/2+69     ,70+this.height/2-game[Player].Bane+(game[Player].Bane*100+1500)*i/500, Graphics.LEFT|Graphics.BOTTOM);
				}
				g.drawImage(BallHitImg, this.width/2+69,      57+this.height/2-game[Player].Bane+10, Graphics.LEFT|Graphics.BOTTOM);
			}else{
				g.drawImage(FullBaneImg,this.width/2+69     ,80+this.height/2, Graphics.LEFT|Graphics.BOTTOM);
			}

			g.drawImage(FrameImg,this.width/2,this.height/2-16,Graphics.VCENTER|Graphics.HCENTER);
			g.drawImage(LFImg[game[Player].LFlip],this.width/2-34,86+this.height/2-16,Graphics.LEFT|Graphics.BOTTOM);
			g.drawImage(RFImg[game[Player].RFlip],this.width/2+3 ,86+this.height/2-16,Graphics.LEFT|Graphics.BOTTOM);
			// The third flipper reuses the right flipper's images and frame, since the right keys
			// raise it too.
			g.drawImage(RFImg[game[Player].RFlip],this.width/2-47,25+this.height/2-15,Graphics.LEFT|Graphics.BOTTOM);

			g.drawImage(TamaImg,  this.width/2+68 , 88+this.height/2-game[Player].Bane+10, Graphics.LEFT|Graphics.BOTTOM);

			// The score panel is redrawn only if the score changed since the last draw, while
			// Action counts, or after a board change; ScoreBack records the score that was drawn.
			if(game[Player].Score!=game[Player].ScoreBack || 0<game[Player].Action || DrawChange==true){
				game[Player].ScoreBack = game[Player].Score;
				NumPaint(g,false, game[0].Score, this.width/2+85+74, this.height/2-16+62,false);
				if(PlayerNum==2){
					NumPaint(g,false, game[1].Score, this.width/2+85+74, this.height/2-16+86,false);
				}
				NumPaint(g,false, game[Player].Bonus, this.width/2+85+38, this.height/2-16-22,false);


				// BaiCnt lights the 2x, 4x, 8x and 16x lamps in turn, matching the 1<<BaiCnt
				// factor applied to the bonus.
				if(0<game[Player].BaiCnt){ g.drawImage(Bai02Img[1],  this.width/2+85+3              , this.height/2-16-76,Graphics.LEFT|Graphics.TOP); }
				else                     { g.drawImage(Bai02Img[0],  this.width/2+85+3              , this.height/2-16-76,Graphics.LEFT|Graphics.TOP); }
				if(1<game[Player].BaiCnt){ g.drawImage(Bai04Img[1],  this.width/2+85+38             , this.height/2-16-98,Graphics.LEFT|Graphics.TOP); }
				else                     { g.drawImage(Bai04Img[0],  this.width/2+85+38             , this.height/2-16-98,Graphics.LEFT|Graphics.TOP); }
				if(2<game[Player].BaiCnt){ g.drawImage(Bai08Img[1],  this.width/2+85+81             , this.height/2-16-98,Graphics.LEFT|Graphics.TOP); }
				else                     { g.drawImage(Bai08Img[0],  this.width/2+85+81             , this.height/2-16-98,Graphics.LEFT|Graphics.TOP); }
				if(3<game[Player].BaiCnt){ g.drawImage(Bai16Img[1],  this.width/2+85+116            , this.height/2-16-76,Graphics.LEFT|Graphics.TOP); }
				else                     { g.drawImage(Bai16Img[0],  this.width/2+85+116            , this.height/2-16-76,Graphics.LEFT|Graphics.TOP); }

				g.setColor(83,83,83);
				g.fillRect(this.width/2+85+44,this.height/2-16-5,61,47);
				g.drawImage(PielotImg[Player][game[Player].PielotFace], this.width/2+85+44, this.height/2-16-5,Graphics.LEFT|Graphics.TOP);
			}
			g.setColor(255);
			// The board layer is now current, and any later change must set DrawChange again.
			DrawChange=false;

		}
		///--------------------------ヘルプ--------------------------
		else if(mode==5){
			help(g);
		}
		else if(mode==7){
			// The result screen blanks the board and shows the finish banner, the scores (the big
			// one blinking on even ticks) and the high-score list with the new entries.
			g.setColor(0,0,0);
			g.fillRect((this.width-BaseImg.getWidth())/2,0,BaseImg.getWidth(),BaseImg.getHeight()+16);

			g.setColor(83,83,83);
			g.fillRect(this.width/2+85+44,this.height/2-16-5,61,47);
			NumPaint(g,false, game[Player].Bonus, this.width/2+85+38, this.height/2-16-22,false);

			if(PlayerNum==1){
				g.drawImage(BStrFinishImg, this.width/2, this.height/2-60, Graphics.VCENTER|Graphics.HCENTER);
				g.drawImage(PielotImg[Player][(TickCnt/4)%2], this.width/2, this.height/2-20, Graphics.VCENTER|Graphics.HCENTER);
				if(TickCnt%2==0){
					NumPaint(g,true, game[0].Score, this.width/2-59, this.height/2+5,true);
				}
				NumPaint(g,false, game[0].Score, this.width/2+85+74, this.height/2-16+62,false);
			}else{
				NumPaint(g,false, game[0].Score, this.width/2+85+74, this.height/2-16+62,false);
				NumPaint(g,false, game[1].Score, this.width/2+85+74, this.height/2-16+86,false);
				// A strictly higher score wins and the loser's box shows face 2; equal scores fall
				// to the draw branch.
				if(game[1].Score<game[0].Score){
					g.drawImage(BStrWinImg[0], this.width/2, this.height/2-60, Graphics.VCENTER|Graphics.HCENTER);
					g.drawImage(PielotImg[0][(TickCnt/4)%2], this.width/2, this.height/2-20, Graphics.VCENTER|Graphics.HCENTER);
					if(TickCnt%2==0){
						NumPaint(g,true, game[0].Score, this.width/2-59, this.height/2+5,true);
					}
					g.setColor(83,83,83);
					g.fillRect(this.width/2+85+44,this.height/2-16-5,61,47);
					g.drawImage(PielotImg[1][2], this.width/2+85+44, this.height/2-16-5,Graphics.LEFT|Graphics.TOP);
				}else if(game[0].Score<game[1].Score){
					g.drawImage(BStrWinImg[1], this.width/2, this.height/2-60, Graphics.VCENTER|Graphics.HCENTER);
					g.drawImage(PielotImg[1][(TickCnt/4)%2], this.width/2, this.height/2-20, Graphics.VCENTER|Graphics.HCENTER);
					if(TickCnt%2==0){
						NumPaint(g,true, game[1].Score, this.width/2-59, this.height/2+5,true);
					}
					g.setColor(83,83,83);
					g.fillRect(this.width/2+85+44,this.height/2-16-5,61,47);
					g.drawImage(PielotImg[0][2], this.width/2+85+44, this.height/2-16-5,Graphics.LEFT|Graphics.TOP);
				}else{
					// On a draw both faces animate out of step, (1+TickCnt/4)%2 against
					// (TickCnt/4)%2, and player 1's score is shown as the shared score.
					g.drawImage(BStrDrawImg, this.width/2, this.height/2-60, Graphics.VCENTER|Graphics.HCENTER);
					g.drawImage(PielotImg[0][(1+TickCnt/4)%2], this.width/2-40, this.height/2-20, Graphics.VCENTER|Graphics.HCENTER);
					g.drawImage(PielotImg[1][(TickCnt/4)%2],   this.width/2+40, this.height/2-20, Graphics.VCENTER|Graphics.HCENTER);
					if(TickCnt%2==0){
						NumPaint(g,true, game[0].Score, this.width/2-59, this.height/2+5,true);
					}
				}
			}

			NumPaint(g,true,  HighScore[0],  this.width/2-85-132,  this.height/2-16+1    ,false);
			NumPaint(g,false, HighScore[1],  this.width/2-85-100,  this.height/2-16+28    ,false);
			NumPaint(g,false, HighScore[2],  this.width/2-85-100,  this.height/2-16+48    ,false);
			NumPaint(g,false, HighScore[3],  this.width/2-85-100,  this.height/2-16+68    ,false);
			NumPaint(g,false, HighScore[4],  this.width/2-85-100,  this.height/2-16+88    ,false);
		}

		// Re-opens paint for the next repaint request.
		repFlg=0;
	}


	///---------------終了---------------------
	public void exit(){
		// Ends the MIDlet through the owning app.
		System.gc();
		this.app.notifyDestroyed();
	}



	///***************************************************************************************************
	///         -----------------------------------コマンド入力-----------------------------------
	///***************************************************************************************************

	public final void commandAction(Command c, Displayable d) {
		// Back returns to mode 0 from play, help or the result, and the next tick re-adds Exit and
		// Help; in other modes Back does nothing.
		if(c==com_exit) {
			this.exit();
		}
		else if(c==com_help){
			// Leaving the title for help; mode 4 adds Back on the next tick.
			this.removeCommand(com_exit);
			this.removeCommand(com_help);
			mode=4;
		}
		else if(c==com_back){
			if(mode==3){ this.removeCommand(com_back); mode=0; }
			else if(mode==5){ this.removeCommand(com_back); mode=0; }
			else if(mode==7){ this.removeCommand(com_back); mode=0; }
		}
	}


	///***************************************************************************************************
	///         -----------------------------------キー入力-----------------------------------
	///***************************************************************************************************

	///---------------キー押下---------------------
	public void keyPressed(int keyCode){
		// Number keys set their slot whatever the mode.
		if(KEY_NUM0 <= keyCode && keyCode <= KEY_NUM9) {
			keys[keyCode-KEY_NUM0] = 1;
		}
		if(mode==1){
			// FIRE starts a match: new Game objects for both players even in one-player play,
			// player 1 first, Back added and TickCnt reset. repFlg -1 stops painting until mode 2
			// sets it again.
			if(this.getGameAction(keyCode)==this.FIRE){
				repFlg=-1;
				this.removeCommand(com_exit);
				this.removeCommand(com_help);
				game[0] = new Game();
				game[1] = new Game();
				Player=0;
				this.addCommand(com_back);TickCnt=0;mode=2;
			}
			else if(this.getGameAction(keyCode)==this.UP){
				// UP chooses one player and DOWN two.
				PlayerNum=1;
			}
			else if(this.getGameAction(keyCode)==this.DOWN){
				PlayerNum=2;
			}
		}
		else if(mode==3){
			// # pulls the spring while held; Game.roop lowers it one step per tick.
			if(keyCode==KEY_POUND){ game[Player].BaneHiki=1; }
		}
	}


	///---------------キーアップ---------------------
	public void keyReleased(int keyCode){
		// Releasing a number key clears its slot, which lowers that flipper on the next tick.
		if(KEY_NUM0 <= keyCode && keyCode <= KEY_NUM9) {
			keys[keyCode-KEY_NUM0] = 0;
		}
		if(mode==3){
			if(keyCode==KEY_POUND){ game[Player].BaneHiki=0; }
		}
		if(mode==7){
			// On the result screen a key release returns to the title only after more than 30
			// ticks; earlier releases are ignored.
			if(30<TickCnt){
				this.removeCommand(com_back); mode=0;
			}
		}
	}


	///------------ヘルプ----------------------
	private void help(Graphics g){
		// Fills the screen, draws two frames, clears a gap in each frame's top edge for its
		// heading, then writes the rules and key text. The fill uses the width and height fields,
		// while the frames use getWidth.
		g.setColor(0xceaa73);
		g.fillRect(0,0,width,height);
		g.setColor(0,127,0);
		g.drawRect(5,8,this.getWidth()-10,97);
		g.drawRect(5,118,this.getWidth()-10,77);

		g.setColor(0xceaa73);
		g.fillRect(10,0,80,16);
		g.fillRect(10,110,96,16);

		g.setColor(0,0,0);
		g.drawString("■ルール■",10,0,Graphics.LEFT|Graphics.TOP);
		g.drawString("・ボールをフリッパーでうまく弾いて、高得点を狙おう。", 10, 20, Graphics.LEFT|Graphics.TOP);
		g.drawString("　持ち球は全部で３球。全て無くなったらゲームオーバーです。", 10, 40, Graphics.LEFT|Graphics.TOP);
		g.drawString("・以下のポイントをクリアーするとボーナス倍率が増加します。", 10, 60, Graphics.LEFT|Graphics.TOP);
		g.drawString("　　全ゲート/右の全チェッカー/左のチェッカー", 10, 80, Graphics.LEFT|Graphics.TOP);
		g.drawString("■操作説明■", 10, 110, Graphics.LEFT|Graphics.TOP);
		g.drawString("・「１」or「４」or「７」＝左フリッパー跳ね上げ", 10, 130, Graphics.LEFT|Graphics.TOP);
		g.drawString("　「３」or「６」or「９」＝右フリッパー跳ね上げ", 10, 150, Graphics.LEFT|Graphics.TOP);
		g.drawString("　　　　　　　　　「＃」＝ボール発射", 10, 170, Graphics.LEFT|Graphics.TOP);

	}



	///***************************************************************************************************
	///         -----------------------------------処理-----------------------------------
	///***************************************************************************************************


	class Game{

		///***************************************************************************************************
		///         -----------------------------------変数定義-----------------------------------
		///***************************************************************************************************

		///---------------座標---------------------
		public int BallX=0;
		/**
		 * BallX and BallY are pixel positions times 256, the same fixed-point scale as the
		 * converted tables.
		 */
		public int BallY=0;
		/**
		 * Direction in degrees, taken mod 360 where it is recomputed and used to index
		 * LinePart.COS and LinePart.SIN.
		 */
		private int BallD=0;
		/**
		 * Speed magnitude in the scale of the velocity components computed from it; it is set to 0
		 * when the ball drains.
		 */
		private int BallS=0;

		/**
		 * Flipper frames: 3 while raised, then counting down one per tick to 0 after release.
		 */
		public int RFlip=0;
		public int LFlip=0;
		/**
		 * 1 only for the tick a string or bumper was hit; used as image index and offset.
		 */
		public int RString=0;
		public int LString=0;

		public int BBumper=0;
		public int SBumper=0;


		///---------------パネル---------------------
		private LinePart[] lineP = new LinePart[200];

		///---------------ヤ---------------------
		public int[] checkerFlg = new int[4];
		/**
		 * checkerFlg 0 to 2 are the right checkers and 3 the left one, and slitFlg holds the three
		 * slits; 1 means hit.
		 */
		public int[] slitFlg    = new int[3];
		public int stopperFlg = 0;
		public int Score = 0;
		/**
		 * ScoreBack is the last painted score; ScoreBack1 is the score at the start of a tick,
		 * used for the extra ball.
		 */
		public int ScoreBack = -1, ScoreBack1 = -1;
		public int Bonus = 0;
		/**
		 * Cleared-target count from 0 to 4; the bonus is paid times 1<<BaiCnt.
		 */
		public int BaiCnt = 0;

		/**
		 * SAreaFlg[0] marks a launch-lane curve in progress and SAreaFlg[1] a special-lane curve;
		 * SAreaSpeed[0] keeps the speed restored after the launch curve.
		 */
		private int[] SAreaFlg = {0,0};
		private int[] SAreaSpeed = {0,0};

		/**
		 * 0 when idle; once set to 1 it counts up each tick and wraps to 0 after 30. While nonzero
		 * it animates the lights, forces score redraws and blocks the 10000-point zone.
		 */
		public int Action=0;

		/**
		 * 10 at rest, down to 0 at full pull.
		 */
		public int Bane=10;
		public int BaneHiki=0;

		/**
		 * The stopper segment blocks the ball only while this is true.
		 */
		public boolean StopperOn=true;

		/**
		 * 0 while the ball is in play; after a drain it grows by one each tick and sets how much
		 * bonus moves to the score.
		 */
		private int BonusAdd=0;
		/**
		 * Face index; PielotTime counts ticks until face 1 returns.
		 */
		public int PielotFace=1;
		public int PielotTime=0;

		/**
		 * Each drain spends one, the game ends below zero, and crossing each 500,000 points adds
		 * one up to 3.
		 */
		public int Spare=0;
		/**
		 * 0, or a count from 1 to 10 after a target set is completed; while nonzero, checker and
		 * slit hits light nothing new.
		 */
		public int ClearCnt=0;



		///---------------初期化---------------------
		public Game(){
			// Resets scoring and target state, places the ball in the launch lane and builds this
			// game's own LineParts from PanelData, which the canvas constructor must already have
			// converted.
			ClearCnt=0;
			SAreaFlg[0]=0;
			SAreaFlg[1]=0;
			SAreaSpeed[0]=0;
			SAreaSpeed[1]=0;
			checkerFlg[0]=0;
			checkerFlg[1]=0;
			checkerFlg[2]=0;
			checkerFlg[3]=0;
			slitFlg   [0]=0;
			slitFlg   [1]=0;
			slitFlg   [2]=0;
			stopperFlg  =0;
			Score    =0;
			Bonus    =0;
			BaiCnt   =0;
			// With Spare at 2, the third drain brings it below zero and ends this player's game.
			Spare=2;
			BallX = 730;
			BallY = -625;
			//-----------データ座標系の変換-----------
			BallX = BallX*kakeX/devX + width/2 + shiftX << 8;
			BallY = -BallY*kakeY/devY + height/2 + shiftY << 8;

			BallD = 0;
			BallS = 0;
			// Forces the board layer to be drawn for the new game.
			DrawChange=true;
			//---------パネル---
			for(int i=0; PanelData[i][0][0]!=0xffff; i++) {
				// Each game owns its LineParts because segments 0 to 3 (flippers and spring) are
				// rewritten during play.
				lineP[i] = new LinePart(PanelData[i][0][0],PanelData[i][0][1], PanelData[i][1][0],PanelData[i][1][1],PanelData[i][0][2]);
			}
		}

	///***************************************************************************************************
	///         ---------------------------------処理メイン---------------------------------
	///***************************************************************************************************

	///---------------時間経過---------------------
	public void roop(){
		// One physics and rules step, in order: counters, the 10000-point zone, bonus drain,
		// collisions, velocity with gravity, stopper, trigger areas, repaint, spring, flippers and
		// kicks, extra ball and the drain check.
		int leftC=0,leftS=0,rightC=0,rightS=0,r1=0,r2=0,i=0;
		int abs=0;
		long naga=0;

		System.gc();
		// Score before this tick's additions, compared at the end for the extra ball.
		ScoreBack1=Score;

		// Action and ClearCnt are started at 1 by target hits, run to 30 and 10 ticks, then reset
		// to 0.
		if(0<Action){
			Action++;
			if(30<Action){ Action=0; }
		}
		if(0<ClearCnt){
			ClearCnt++;
			if(10<ClearCnt){ ClearCnt=0; }
		}

		// When Action is 0 and the ball is right of about 38 pixels left of centre and above about
		// 90 pixels above centre, it earns 10000 points and 3000 bonus and is moved to a set spot
		// heading 270 at speed 1000.
		if(-9800+width*256/2<BallX && BallY<-23052+height*256/2 && Action==0){
			Score+=10000; Bonus+=3000;
			BallX = -9189+width*256/2;
			BallY = -23513+height*256/2;
			BallD = 270;
			BallS = 1000;
		}

		///---------------ボーナス加算---------------------
		if(0<BonusAdd){
			// The drain starts when the ball passes fixed-point y 55000 (about pixel 214) at the
			// end of a tick; step n moves 10n bonus into the score times 1<<BaiCnt. Example with
			// Bonus 50 and BaiCnt 1: the steps add 20, 40 and 60 while Bonus goes 40, 20, -10.
			Score+=BonusAdd*10*(1<<BaiCnt);Bonus-=BonusAdd*10;BonusAdd++;
			if(Bonus<=0){
				// The overshoot is taken back at the same factor, so the total paid equals the
				// starting bonus times 1<<BaiCnt (20 + 40 + 60 - 20 = 100 in the example), and a
				// zero bonus nets 0. Then a spare is spent and the targets, multiplier and ball
				// are reset.
				Score+=Bonus*(1<<BaiCnt);Spare--;Bonus=0;BonusAdd=0;
				checkerFlg[0]=checkerFlg[1]=checkerFlg[2]=checkerFlg[3]=0;
				slitFlg[0]   =slitFlg[1]=   slitFlg[2]=0;
				BaiCnt=0;DrawChange=true;
				// Back to the launch lane at table 730, -625, with y already negated here.
				BallX   = 730*kakeX/devX + width/2 + shiftX << 8;
				BallY   = 625*kakeY/devY + height/2 + shiftY << 8;
				BallD = 0; BallS = 0;
				// In two-player play the turn goes to the other player through the start banner;
				// repFlg -1 holds painting until mode 2 sets it, and mode 2 then ends the game or
				// skips a player who is out.
				if(PlayerNum==2){
					if(Player==0){ Player=1; mode=2; TickCnt=0; }
					else         { Player=0; mode=2; TickCnt=0; }
					repFlg=-1;
				}else if(Spare<0){
					// With one player, going below zero spares ends the game.
					mode=6; TickCnt=0;
				}
			}
		}

		///---------------パネル判定----------------------
		int HitFlg=0,Bai=0,ret=0;int crashMinX = Integer.MAX_VALUE,crashMinY=crashMinX;
		// Tests the ball against every segment: HitFlg keeps the last hit's return value, Bai the
		// last one above 1, and crashMin the contact position of the first hit.
		for(i=0; PanelData[i][0][0]!=0xffff; i++) {

			// Row 4, the stopper, lets the ball through while it is down.
			if(StopperOn==false && i==4){ continue; }		//ストッパー
			ret = lineP[i].HitLine(BallX,BallY,BallD,BallS);
			if(0<ret) {
				// The direction is taken from the hitting LinePart, and a later hit in the same
				// tick overrides an earlier one.
				BallD = lineP[i].BallD;
				HitFlg=ret;
				if(1<HitFlg){ Bai=HitFlg; }
				if(crashMinX==Integer.MAX_VALUE){ crashMinX=lineP[i].BallX; crashMinY=lineP[i].BallY; }
			}
		}
		// With no hit, the new position is the one lineP[0] holds after its HitLine call.
		if(HitFlg==0 ){ BallX=lineP[0].BallX; BallY=lineP[0].BallY; }

		///---------------速度、角度計算---------------------
		long speedx = (LinePart.COS[BallD]*BallS)>>8;
		// Velocity components from direction and speed; gravity adds 200 to the y part only in
		// ticks with no hit.
		long speedy = (LinePart.SIN[BallD]*BallS)>>8;
		if(HitFlg==0){ speedy+=200; }
		// The sum is shifted right 10 before the root and the result left 5 after, since
		// sqrt(v/1024)*32 = sqrt(v), which keeps the argument small. With an integer root,
		// components 3000 and 4000 give 25,000,000, then 24414, root 156, times 32 = 4992.
		BallS = LinePart.sqrt((speedx*speedx+speedy*speedy)>>10)<<5;	//距離
		// The floor of 1 keeps the next line from dividing by zero.
		if(BallS<1){ BallS=1; }
		// Both components are scaled to 256 per unit of speed and negated before LinePart.arc
		// turns them into the new direction.
		BallD=LinePart.arc((int)(-(speedy<<8)/BallS),(int)(-(speedx<<8)/BallS))%360; //角度
		// A wall takes away 1700 of speed, down to no less than 400; a bumper or string sets 3000;
		// any speed under 256 becomes 200.
		if(HitFlg==1){ BallS -= 1700; if(BallS<400){ BallS=400; } }		//壁
		if(1<HitFlg) { BallS  = 3000; }		//バンパー・ストリング
		if(BallS<256){ BallS  = 200;  }		//これ以上落ちない

		// Hit lamps last one tick and Bai chooses which one lights; any bumper or string hit also
		// adds 100 points and 50 bonus.
		SBumper=0; BBumper=0; LString=0; RString=0;
		if(Bai==2){ SBumper=1; }
		else if(Bai==3){ BBumper=1; }
		else if(Bai==4){ LString=1; }
		else if(Bai==5){ RString=1; }


		///---------------点数---------------------
		if(1<HitFlg){ Score+=100; Bonus+=50; }


		///---------------ボールの位置---------------------
		if(0<HitFlg){ r1=BallX; r2=BallY; BallX=crashMinX; BallY=crashMinY;}


		if(StopperOn==false){
			// A stopper that is down comes back with about a 1 in 50 chance each tick.
			if(Math.abs(rand.nextInt()%50) == 0){ DrawChange=true; StopperOn=true; }
		}else{
			int intD=0;
			// A raised stopper drops with about a 1 in 1000000/Score chance per tick, never rarer
			// than at score 0 (1 in 1000000) and never more often than 1 in 50: at score 5000 it
			// is 1 in 200, and from 20000 on it is 1 in 50.
			if(Score==0){ intD=1000000; }
			else        { intD=1000000/Score; }
			if(intD<=50){ intD=50; }
			if(Math.abs(rand.nextInt()%intD) == 0){ DrawChange=true; StopperOn=false; }
		}


		///---------------エリア
		for(i=0; SArea[i][0][0]!=0xffff; i++) {
			// Each area line is tested against the segment from the ball to a point one velocity
			// step away (x minus, y plus); in a hit tick the ball position here is the first
			// contact point.
			if(LinePart.XLine2Line(BallX,BallY, BallX-((LinePart.COS[BallD]*BallS)>>8),BallY+((LinePart.SIN[BallD]*BallS)>>8), SArea[i][0][0],SArea[i][0][1], SArea[i][1][0],SArea[i][1][1])){
				// In the launch lane only a ball heading exactly 0 counts; it moves to a fixed
				// spot, its speed is saved and the curve starts.
				if(i==0 && BallD==0){
					SAreaFlg[0]=1; SAreaSpeed[0]=BallS;
					BallX = 18816+width  *256/2;
					BallY = -12144+height*256/2;
				}
				else if( 0<i && i<5){
					// The first hit on a checker, outside the ClearCnt window, lights it and
					// starts the animation and face. When all three right checkers are lit they
					// clear and BaiCnt rises; the left one raises BaiCnt as soon as it lights and
					// stays lit.
					if(checkerFlg[i-1]==0 && ClearCnt==0){
						Action=1;
						PielotFace=0;
						PielotTime=20;
						checkerFlg[i-1]=1;DrawChange=true;
						if(BaiCnt<4){
							if(checkerFlg[0]*checkerFlg[1]*checkerFlg[2]!=0 && i!=4){ ClearCnt=1; checkerFlg[0]=checkerFlg[1]=checkerFlg[2]=0; Action=1; BaiCnt++; }
							if(checkerFlg[3]            !=0 && i==4){ ClearCnt=1; Action=1; BaiCnt++; }
							// Points grow with the multiplier count, and none are given once
							// BaiCnt is 4.
							Score+=BaiCnt*100; Bonus+=BaiCnt*50;
						}
					}
				}
				else if( 4<i && i<8){
					Action=1;
					PielotFace=0;
					PielotTime=20;
					DrawChange=true;
					// Any slit pass turns the left checker off so it can be earned again, and
					// scores while BaiCnt is below 4; a slit lights once per round, and lighting
					// all three raises BaiCnt and clears them.
					checkerFlg[3]=0;
					if(BaiCnt<4){
						if(slitFlg[i-5]==0 && ClearCnt==0){
							slitFlg[i-5]=1;
							if(slitFlg[0]*slitFlg[1]*slitFlg[2]!=0){ Action=1; BaiCnt++; ClearCnt=1; slitFlg[0]=slitFlg[1]=slitFlg[2]=0; }
						}
						Score+=BaiCnt*100; Bonus+=BaiCnt*50;
					}
				}
				else if( i==8 && (300<BallD || BallD<20)){
					Action=1;
					SAreaFlg[1]=1;
					// The special lane takes only a ball heading above 300 or below 20; it is
					// centred on the lane line at direction 330 and its curve starts.
					BallD = 330;
					BallX = (SArea[8][0][0]+SArea[8][1][0])/2;
					BallY = (SArea[8][0][1]+SArea[8][1][1])/2;
				}
			}
		}
		// Launch curve: each tick sets speed 3000 and turns 17 degrees down from the tick's
		// direction. Starting at 0 with nothing else turning it, the direction goes 343, 326, 309,
		// 292, then 275, which ends the curve at 282 with the saved launch speed.
		if(SAreaFlg[0]==1){
			int dosa = 17;
			BallS = 3000;
			BallD=(360+ BallD-dosa)%360;
			if(BallD<290){ BallD=282; SAreaFlg[0]=0; BallS=SAreaSpeed[0]; }
		}
		// Special curve: speed 2400 with a 13-degree turn upward each tick, so from 330 the
		// direction goes 343, 356, 9 and on to 74 and 87; any direction between 80 and 180 ends it
		// at speed 256.
		if(SAreaFlg[1]==1){
			int dosa = 13;
			BallS = 2400;
			BallD=(360+ BallD+dosa)%360;
			if(80<BallD && BallD<180){ BallS = 256; SAreaFlg[1]=0; }
		}

		if(0<PielotTime){
			// Face 1 returns on the countdown's last tick.
			if(PielotTime==1){ PielotFace=1; DrawChange=true; }
			PielotTime--;
		}

		// Requests a redraw. Right after this, a hit tick restores the position that was set aside
		// for the area tests above, which ran at the first contact point.
		repaint();



		///---------------ボールの位置---------------------
		if(0<HitFlg){ BallX=r1; BallY=r2; }


		///---------------バネ---------------------
		if( BaneHiki==1 && 0<Bane){
			// Each tick with # held lowers Bane by 1 and the spring segment by one pixel (256),
			// for at most 10 steps.
			Bane--; lineP[3].Line1Y +=256; lineP[3].Line2Y +=256;
		}
		else if( BaneHiki==0){
			// On release, a ball resting in the launch spot (x above 77000, y above 45000) is
			// moved to the spring top and launched at direction 0 with speed 5000-Bane*200: 5000
			// at full pull, 4000 at Bane 5. The spring segment then goes back to y 47616 (pixel
			// 186).
			if(Bane!=10 && (77000<BallX && 45000<BallY)){
				BallX = 730;
				BallY   = -600;
				BallX   = BallX*kakeX/devX + width/2 + shiftX << 8;
				BallY   = -BallY*kakeY/devY + height/2 + shiftY << 8;
				BallD = 0; BallS = 5000-Bane*200;
			}
			Bane=10; lineP[3].Line1Y = 47616; lineP[3].Line2Y = 47616;
		}



		///---------------フリッパー---------------------
		if(0<keys[1]+keys[4]+keys[7]){
			// leftC is set only on the tick the flipper goes up, so there is one kick test per
			// press; while the key is held it stays at frame 3 on the raised line.
			if(LFlip!=3){ leftC=1; }
			LFlip=3;
			lineP[0].Line1X = FlipData[0][1][0][0];
			lineP[0].Line1Y = FlipData[0][1][0][1];
			lineP[0].Line2X = FlipData[0][1][1][0];
			lineP[0].Line2Y = FlipData[0][1][1][1];
		} else{
			// After release the segment returns to rest at once, while the frame counts down one
			// per tick.
			if(0<LFlip){ LFlip--; }
			lineP[0].Line1X = FlipData[0][0][0][0];
			lineP[0].Line1Y = FlipData[0][0][0][1];
			lineP[0].Line2X = FlipData[0][0][1][0];
			lineP[0].Line2Y = FlipData[0][0][1][1];
		}
		// The right keys move both lineP[1] and the third flipper, lineP[2].
		if(0<keys[3]+keys[6]+keys[9]){
			if(RFlip!=3){ rightC=1; }
			RFlip=3;
			lineP[1].Line1X = FlipData[1][1][0][0];
			lineP[1].Line1Y = FlipData[1][1][0][1];
			lineP[1].Line2X = FlipData[1][1][1][0];
			lineP[1].Line2Y = FlipData[1][1][1][1];

			lineP[2].Line1X = FlipData[2][1][0][0];
			lineP[2].Line1Y = FlipData[2][1][0][1];
			lineP[2].Line2X = FlipData[2][1][1][0];
			lineP[2].Line2Y = FlipData[2][1][1][1];

		} else{
			if(0<RFlip){ RFlip--; }
			lineP[1].Line1X = FlipData[1][0][0][0];
			lineP[1].Line1Y = FlipData[1][0][0][1];
			lineP[1].Line2X = FlipData[1][0][1][0];
			lineP[1].Line2Y = FlipData[1][0][1][1];

			lineP[2].Line1X = FlipData[2][0][0][0];
			lineP[2].Line1Y = FlipData[2][0][0][1];
			lineP[2].Line2X = FlipData[2][0][1][0];
			lineP[2].Line2Y = FlipData[2][0][1][1];
		}


		int leftB,rightB;
		leftB = rightB = 0;

		///---------------左フリッパー当たり判定---------------------
		if(leftC==1){
			// Kick test: squared fixed-point distance from the pivot; 48037888 is about 6931
			// squared, so the ball must be within about 27 pixels.
			naga = (long)(BallX-FlipCenter[0][0])*(BallX-FlipCenter[0][0])+(long)(BallY-FlipCenter[0][1])*(BallY-FlipCenter[0][1]);
			if(naga<48037888L){
				// The pivot-to-ball vector, scaled to 256 over its length, gives the ball's angle
				// around the pivot; leftC, the press flag, is reused here as the y part.
				abs = LinePart.sqrt(naga>>10)<<5;
				if(abs<1){abs=1;}
				leftS  = 256*(BallX-FlipCenter[0][0])/abs;
				leftC  = 256*(BallY-FlipCenter[0][1])/abs;
				leftS  = LinePart.arc(leftC,leftS);
				// The left flipper kicks only for angles strictly between 40 and 120, and the
				// right ones for 240 to 320.
				if(40<leftS && leftS<120){ leftB=1; }
			}
		}
		///---------------右フリッパー当たり判定---------------------
		if(rightC==1){
			naga = (long)(BallX-FlipCenter[1][0])*(BallX-FlipCenter[1][0])+(long)(BallY-FlipCenter[1][1])*(BallY-FlipCenter[1][1]);
			if(naga<48037888L){
				abs = LinePart.sqrt(naga>>10)<<5;
				if(abs<1){abs=1;}
				rightC  = 256*(BallX-FlipCenter[1][0])/abs;
				rightS  = 256*(BallY-FlipCenter[1][1])/abs;
				rightS  = LinePart.arc(rightS,rightC);
				if(240<rightS && rightS<320){ rightB=1; }
			}

			// The third flipper shares the right press flag; when the ball is near it, its angle
			// replaces rightS.
			naga = (long)(BallX-FlipCenter[2][0])*(BallX-FlipCenter[2][0])+(long)(BallY-FlipCenter[2][1])*(BallY-FlipCenter[2][1]);
			if(naga<48037888L){
				abs = LinePart.sqrt(naga>>10)<<5;
				if(abs<1){abs=1;}
				rightC  = 256*(BallX-FlipCenter[2][0])/abs;
				rightS  = 256*(BallY-FlipCenter[2][1])/abs;
				rightS  = LinePart.arc(rightS,rightC);
				if(240<rightS && rightS<320){ rightB=1; }
			}
		}
		///---------------フリッパー反射---------------------
		if( leftB==1){ BallS+=5000; BallD = (360+leftS -50)%360;}
		// A kick adds 5000 speed and sends the ball along its pivot angle turned 50 degrees, minus
		// for the left flipper and plus for the right.
		if(rightB==1){ BallS+=5000; BallD = (360+rightS+50)%360;}

		// The remainder drops only when the score crossed a multiple of 500,000 this tick: going
		// from 499,900 to 500,100 gives 100 < 499,900, which adds one spare up to 3.
		if(Score%500000<ScoreBack1%500000){
			if(Spare<3){ Spare++; }
			ScoreBack1=Score;
		}

		//---------------落ちたとき---------------------
		if(55000<BallY && BonusAdd==0){ BallS=0;BonusAdd=1; }
	}}
}
