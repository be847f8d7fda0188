/*
 * Runs one level of a match-three game on a 10x10 int grid whose border holds -1 and whose rows
 * and columns 1 to 8 hold tile kinds 1 to 7, with 0 for the five-in-a-row special tile and +10,
 * then +20, marking a tile earned by four in a row. Each paint call drives everything in a fixed
 * order: changeState applies the state set by requestState, input is handled, update advances the
 * logic, and paintBoard composes the frame in the shared static backBuffer before it is copied to
 * the screen. A player swap or a fall is planned in tileOrder, turned into the next board in
 * savedGrid, shown as sprites moving 8 px per frame, and copied into grid when the move ends.
 * resolveMatches then scores any runs and starts the fall, or swaps back a move that matched
 * nothing. drawHud turns the score into the progress bar and sets phase 7 (won) or 8 (lost), which
 * paint handles with its own transition screens, while cleared tiles feed a pool of ParticleSystem
 * objects and floating point numbers.
 */
import com.syribex.ParticleSystem;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameBoard {

	// 数据成员

	// 网格矩阵
	protected int[][] grid;

	/**
	 * Entry y*10+x holds the source cell index row*10+col of the tile that ends up at (x, y) after
	 * the planned move; entries whose tenth is 0 or less make rebuildGrid deal a new random tile
	 * there.
	 */
	protected int[] tileOrder;

	/**
	 * The board as it will be once the current move ends; update copies it into grid when the
	 * sprite animation is over.
	 */
	protected int[][] savedGrid;
	// 主画面坐标
	protected int originX, originY;
	// 选择格子坐标
	protected int selCol, selRow;
	// 制定对换坐标
	protected int swapCol, swapRow;
	// 光标坐标
	protected int cursorCol, cursorRow;
	// 子状态
	protected int subState;
	// 本节连击数
	protected int combo = 1;
	// hint timer
	protected int hintTimer;
	// 精灵数据
	protected int[] spriteActive;
	/**
	 * Slot i moves a tile from cell spriteFrom[i] to spriteTo[i], both {col, row}; spriteActive[i]
	 * holds the tile value, with -1 meaning the slot is free. Start rows can be negative for tiles
	 * entering from above the board.
	 */
	protected int[][] spriteFrom;
	protected int[][] spriteTo;
	// 图片数据
	protected Image[][] tileImages;
	/**
	 * Four frames for the special tile of value 0, stepped once every 2 frames by drawTile.
	 */
	protected Image[] animTiles;
	protected Image tileFrame;
	/**
	 * Strip of 33 px wide frames; drawCursor shows one at a time by clipping a 33x34 box and
	 * shifting the image.
	 */
	protected Image cursorImage;
	private Image background;
	private Image headerImage;
    private Image footerImage;
    private Image rightCorner;
    private Image centerBadge; 
    private Image footerOverlay;
    /**
     * Drawn once per pixel column of the bar, the track from x 1 and the fill from x 2.
     */
    private Image progressBack;
    private Image progressFill;
    /**
     * Needed only to build scoreFont and set to null right after.
     */
    private Image digitSheet;
    private BitmapFont scoreFont;
    
    /**
     * Static, so every GameBoard shares one 240x320 buffer; all board drawing goes here and paint
     * copies it to the screen in a single drawImage.
     */
    public static Image backBuffer;
    public static Graphics backGraphics;
    
    /**
     * Counts frames within the win or loss sequence in paint: the board shakes for loss frames 0
     * to 10, and the win message holds for 50 frames.
     */
    private int transitionFrame = 0; // 转场动画帧计数
    
	// 状态数据
	public int prevState;
	/**
	 * 0 intro drop or loss scatter move, 1 selection reset that passes straight on to 2, 2 idle, 3
	 * tile selected, 4 pause after a clear, 6 swap or fall move in progress.
	 */
	public int state;
    /**
     * Target written by requestState and applied by changeState at the start of the next game
     * step.
     */
    public int nextState;
  //动画帧计数
    protected int frame;
  	/**
  	 * Length of the current sprite move in frames, set by computeMoveTime and waited out by update
  	 * and the loss sequence.
  	 */
  	public int moveFrames;
  	    /**
  	     * 0 while playing, 7 once the bar is full (won), 8 when the bar empties or no legal swap
  	     * is left (lost); paint runs a separate sequence for 7 and 8.
  	     */
  	    private int phase=0;
  	    /**
  	     * Kind of the first plain tile cleared in a round, or -1; changeState turns it into a
  	     * sound when state 4 is entered.
  	     */
  	    private byte pendingSound=-1;
  		protected boolean animating;
  		//提示交换
  		int[] swapHint = new int[] { -1000, -1000 };
  		/**
  		 * {selCol, selRow, swapCol, swapRow} of the swap being played: stored on the frame it is
  		 * chosen, kept through the move, and cleared once a run confirms it or the swap-back move
  		 * has used it.
  		 */
  		private int [] pendingSwap;
  		/**
  		 * Cells of the runs found in one scan, as {x, y} pairs, rows and columns kept apart; they
  		 * are merged for scoring and reset to null after it.
  		 */
  		private int[][] horizontalMatches;
  		private int[][] verticalMatches;
  		/**
  		 * Animation counter for the live cursor, cycling 0 to 6.
  		 */
  		int cursorFrame=0;
  		/**
  		 * Pixel offsets from the board origin of three trailing cursors, each easing toward the
  		 * one ahead of it.
  		 */
  		int[] trailX = new int[3];
  		int[] trailY = new int[3];
  		/**
  		 * Frames per glow step; a rising glow counter ends when it reaches 3 * glowDuration.
  		 */
  		private byte glowDuration = 5;
  		private int[][] backupGrid = null;
  		/**
  		 * Tiles cleared this level, shown on the win screen.
  		 */
  		private int clearedCount = 0;
  		/**
  		 * Counts drawHud calls in timed mode; every 31st call adds 1 to GameConfig.timed.
  		 */
  		private byte timeTick=0;
  		/**
  		 * Width of the progress fill in pixels, 0 to 236, recomputed on every drawHud; buyHint
  		 * needs more than 10.
  		 */
  		private int progressWidth=0;
  		/**
  		 * Added to the bar width; each hint bought lowers it by 10, so the bar keeps that loss for
  		 * the rest of the level.
  		 */
  		private int progressOffset=0;
  		/**
  		 * True during the first loss frames, making drawGlow nudge each tile by up to 1 px.
  		 */
  		private boolean shaking=false;
  		int[] reservedData = null;
  		protected int[] reservedValues = null;
		// 闪烁格子, 以 [列][行] 索引
		private byte[][] glowGrid=new byte[10][10];
	    // 随机数
	    protected static Random random = new Random();
	    

    
    /** 初始化游戏数据与资源 */
	public void initResources() {
		// Allocates the board arrays and 100 sprite slots, loads every image the board draws,
		// creates the back buffer and the particle pool, then deals the first board. An exception
		// at any step is printed and the remaining steps are skipped.
		try {
			this.grid = new int[10][10];
			this.savedGrid = new int[10][10];
			this.tileOrder = new int[100];

			this.spriteActive = new int[100];
			this.spriteFrom = new int[100][2];
			this.spriteTo = new int[100][2];
			//背景图片
	        background = Image.createImage("/game/ui/BG1.png");
	        //界面资源
	        headerImage = Image.createImage("/game/ui/UIa.png");
	        footerImage = Image.createImage("/game/ui/UIb.png");
	        
	        panelImage = Image.createImage("/game/ui/caidan.png");
	        rightCorner = Image.createImage("/game/ui/UI01.png");
	        centerBadge = Image.createImage("/game/ui/UI02.png");
	        footerOverlay = Image.createImage("/game/ui/UI03.png");
	        progressBack = Image.createImage("/game/ui/UI1.png");
	        progressFill= Image.createImage("/game/ui/UI2.png");
	        //数字图片
	        digitSheet= Image.createImage("/game/ui/s2.png");
	        // Glyph order is "0123456789:" with 12x15 cells; after this line the digits are
	        // reached only through scoreFont.
	        scoreFont = new BitmapFont(digitSheet, "0123456789:",12,15);
	        hitImage= Image.createImage("/game/hit/0.png");
	        digitSheet = null;
	        
	        // 格子图块
	        tileImages=new Image[7][5];
	        // Kind k (1 to 7) uses row k-1; the row and image index are joined as text, so row 2
	        // image 4 is /game/tile/24.png. drawTile uses images 0 to 3 for glow steps and overlay
	        // strips and image 4 for a marked tile.
	        for(int i=0;i<7;i++){
	        tileImages[i][0] = Image.createImage("/game/tile/"+i+ 0 + ".png");
	        tileImages[i][1] = Image.createImage("/game/tile/"+i+ 1 + ".png");
	        tileImages[i][2] = Image.createImage("/game/tile/"+i+ 2 + ".png");
	        tileImages[i][3] = Image.createImage("/game/tile/"+i+ 3 + ".png");
	        tileImages[i][4] = Image.createImage("/game/tile/"+i+ 4 + ".png");}
	        //animtile
	        animTiles = new Image[4];
	        for(int i=0;i<4;i++){
		    animTiles[i] = Image.createImage("/game/tile/"+(i+1)+".png");}
		   //框
	        tileFrame = Image.createImage("/game/tile/frame.png");
	      //cursor图片
	        cursorImage = Image.createImage("/game/tile/x.png");
	        
	        backBuffer = Image.createImage(240, 320);
	        backGraphics = backBuffer.getGraphics();
	        
	        loadImageSets();

			this.resetBoard(true);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Resets score, timers, hint, cleared count, best combo and glow for a new level, then deals a
	 * board, repeating the whole deal until findPossibleSwap reports at least one move.
	 */
	public void resetBoard(boolean isContinue) {
		try {
			// 重置棋盘数据
			//连击
			this.clearedCount=0;
			this.maxCombo=0;
			
		    playTime=0;
			timeTick=0;
			//进度条
			this.progressWidth=0;
			this.progressOffset=0;
			//分数初始化
			this.score=0;
			
			//帧
			frame=0;
			//提示数据
			this.swapHint[0] = -1000;
			this.swapHint[1] = -1000;
			this.hintTimer = 0;
			//待处理的对换
			  pendingSwap = null;
			  //横竖消除记录
		     horizontalMatches = null;
	         verticalMatches = null;
		    //光标参考
			this.cursorFrame=0;
			this.trailX = new int[3];
			this.trailY = new int[3];
			//glowgrid初始化
		    this.glowGrid=new byte[10][10];
			this.glowDuration = 5;
			
			do {
				// 边框为 -1, 内部随机 1~7, 初始不允许出现三连
				for (int y = 0; y < 10; y++) {
					for (int x = 0; x < 10; x++) {
						this.grid[y][x] = -1;
					}
				}
				// Each interior cell is rerolled until it no longer completes a three-run with the
				// two cells to its left or the two above. Rows 1 and 2 test only the horizontal
				// run and columns 1 and 2 only the vertical one, since the other run would reach
				// the border or past the array.
				for (int y = 1; y < 9; y++) {
					for (int x = 1; x < 9; x++) {
						int block = randomInt(1, 7);
						grid[y][x] = block;

						if (y < 3) {
							if (x >= 3) {
								while (grid[y][x] == grid[y][x - 1]
										&& grid[y][x] == grid[y][x - 2]) {
									grid[y][x] = randomInt(1, 7);
								}
							}
						} else {
							if (x < 3) {
								while (grid[y][x] == grid[y - 1][x]
										&& grid[y][x] == grid[y - 2][x]) {
									grid[y][x] = randomInt(1, 7);
								}
							} else {
								while (grid[y][x] == grid[y - 1][x]
										&& grid[y][x] == grid[y - 2][x]
										|| grid[y][x] == grid[y][x - 1]
										&& grid[y][x] == grid[y][x - 2]) {
									grid[y][x] = randomInt(1, 7);
								}
							}
						}
					}
				}

				// A board without any legal swap would be lost on the first idle frame, because
				// update treats -1000 as loss, so such a deal is thrown away and redone.
				this.swapHint = this.findPossibleSwap(this.grid);
			} while (this.swapHint[0] == -1000);

			// 设置游戏画面
			this.cursorCol = 4;
			this.cursorRow = 4;
			this.setupLayout();
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * state is set to -1, which no state uses, so the next changeState always sees a change to 0
	 * and builds the intro drop sprites and their timing.
	 */
	public void setupLayout() {
		try {
			// 设置初始状态为开场动画
			this.state = -1;
			this.requestState(0);
			
			// originX and originY are the pixel center of cell (1, 1); cell (c, r) is centered at
			// originX + (c-1)*30, originY + (r-1)*30, so centers run from x 15 to 225 and y 35 to
			// 245.
			this.originX = 15;
			this.originY = 35;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once per displayed frame with that frame's key and pointer values. Phase 8 plays the
	 * loss sequence, phase 7 the win sequence, and otherwise one game step runs and the result is
	 * copied to g.
	 */
	public void paint(Graphics g, int key, int keyType, int pointerX,
			int pointerY) {
		try {
			// Loss: for transitionFrame 0 to 10 no state changes or input run, only the board is
			// redrawn with jitter. At 10 state 0 is requested, and since phase is still 8,
			// changeState builds scatter sprites that fly the tiles off the board.
			if (this.phase == 8) {
	            // 底板晃动
	            if (transitionFrame <= 10) {
	            	if(transitionFrame==0){SoundManager.stopMusic(); SoundManager.playMusic(2, 1);}
	                shaking=true;
	            paintBoard(GameBoard.backGraphics);
	   		    g.setClip(0, 0, 240, 320);
	   		    g.drawImage(GameBoard.backBuffer, 0, 0, 0);
	   		    if(transitionFrame==10){
	   		    	shaking=false;
	   		    	this.frame=0;
	                this.requestState(0);}
	            } else {

	            	
	            // From transitionFrame 11 on, the state machine runs without input, so only the
	            // scatter move advances; the sequence ends 8 frames before moveFrames by resetting
	            // phase and counters and setting MainCanvas.nextState to 1.
	            frame++;
	            
	        	this.changeState();
	            this.update();
	            this.paintBoard(GameBoard.backGraphics);
	            this.drawSpritesWithHud(GameBoard.backGraphics, frame);
	            g.setClip(0, 0, 240, 320);
	            g.drawImage(GameBoard.backBuffer, 0, 0, 0);
	            // 结束转场
                if (frame >= moveFrames-8) {
                    phase = 0;
                    this.frame = 0;
                    transitionFrame=0;
                    MainCanvas.nextState=1;}
                    
	        
	            }
	 
	            // transitionFrame keeps counting through the whole loss, and the message box below
	            // is drawn over every loss frame, including the last one.
	            transitionFrame++;

	        	MainCanvas.drawNineSlice(g, MenuScreen.bgImages[1], 60, 120, 120, 70);
	    		g.setClip(0, 0, 240, 320);
	    		g.setColor(0x000000);
	    		g.drawString("游戏失败!", 120, 160,Graphics.HCENTER | Graphics.BOTTOM);
	            return;
	        }
			if (this.phase != 7) {
				//切换状态并处理输入
				this.playTime++;
				this.changeState();
				this.handleKey(key, keyType);
				this.handlePointer(pointerX, pointerY);
				//根据按键更新
				this.update();

			   this.paintBoard(GameBoard.backGraphics);
	    	    // 将主画布内容绘制屏幕
	    	    g.setClip(0, 0, 240, 320);
	    	    g.drawImage(GameBoard.backBuffer, 0, 0, 0);

				this.frame++;
				
				
				// Keeps frame from going negative if the increment ever wraps past the largest
				// int.
				if (this.frame < 0) {
					this.frame = 0;
				}
			} else {
				//通关
			    if(transitionFrame == 0){SoundManager.stopMusic(); SoundManager.playMusic(3, 1);
			    
				// Runs on the first win frame only: marked tiles are reduced to their base kind
				// and every interior cell bursts into particles of its kind, while paintBoard
				// leaves tiles out in phase 7, so the board appears to burst.
				clearedCells=null;
			    for(int y=1;y<9;y++){
			    	for(int x=1;x<9;x++){
			    		if(this.grid[y][x]>10) this.grid[y][x] =this.grid[y][x]%10;
			    		this.spawnParticles(this.grid[y][x], x, y);
			    	}
			    }}
			   //强制停留50帧
			   transitionFrame++;  		
			   this.updateParticles();
			   this.paintBoard(GameBoard.backGraphics);
	    	   g.setClip(0, 0, 240, 320);
	    	   g.drawImage(GameBoard.backBuffer, 0, 0, 0);
	    	   MainCanvas.drawNineSlice(g, MenuScreen.bgImages[1], 60, 120, 120, 70);
	    	   g.setClip(0, 0, 240, 320);
	    	   g.setColor(0x000000);
	    	   g.drawString("恭喜过关!", 120, 160,Graphics.HCENTER | Graphics.BOTTOM);

		   // The message holds for 50 frames. After that, while MainCanvas.pendingPress is 0,
		   // transitionFrame is pinned at 50 and the results panel is drawn; otherwise the next
		   // level starts.
		   if(transitionFrame<50) return;
		    if (MainCanvas.pendingPress == 0) {
		    	transitionFrame=50;
		    	MainCanvas.drawNineSlice(g, MenuScreen.bgImages[1], 10, 30, 220, 220);	
		    	int x0 = 30;
	            int y0 = 45;
	            int lineGap = 40;
	            MenuScreen.menuFont.drawText(g, "关卡", x0,  y0);
	            MenuScreen.menuFont.drawText(g, "分数", x0,  y0 + lineGap);
	            MenuScreen.menuFont.drawText(g, "时间", x0,  y0 + lineGap * 2);
	            MenuScreen.menuFont.drawText(g, "消除", x0,  y0 + lineGap * 3);
	            MenuScreen.menuFont.drawText(g, "连击", x0,  y0 + lineGap * 4); 
	            scoreFont.setHAlign(2);
	            scoreFont.drawText(g, "" + GameConfig.level,210,y0);      
	            scoreFont.drawText(g, "" + score, 210, y0 + lineGap);       
	            // Dividing by 15 treats 15 steps as one second: 1350 steps give 90 s, drawn as
	            // "1:30".
	            scoreFont.drawText(g, "" + playTime/15L/60L +":"+playTime/15L%60L , 210, y0 + lineGap * 2);     
	            scoreFont.drawText(g, "" + clearedCount,210, y0 + lineGap * 3); 
	            scoreFont.drawText(g, "" + maxCombo,210,y0 + lineGap * 4);
	            
		    }else{ 
		    	// Next level: level goes up, the music track becomes level % 4, the board is
		    	// regenerated and every particle is killed.
		    	this.phase=0;
		    	transitionFrame=0;
		    	GameConfig.level++;
		    	SoundManager.stopMusic(); SoundManager.playMusic(GameConfig.level%4, -1);
		    	this.resetBoard(true);
		    	for (int i = 0; i < particleCount; i++)
				{
					particles[i].setAlive(0, false);
				}
		    	

		    }}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Draw order sets the layering: background, then tiles (still ones through drawGlow, moving
	 * ones through drawMovingTiles) and the cursor, then HUD, particles and floating scores on
	 * top. In a win the tiles and cursor are left out so only the particles remain.
	 */
	public void paintBoard(Graphics g) {
		try {
			this.drawBackground(g);
			if(phase != 7){
			
			this.drawGlow(g);
				

			this.drawMovingTiles(g);
			
			
			this.drawCursor(g);}
			// 顶栏、底部
			this.drawHud(g);
			g.setClip(0, 0, 240, 320);
			this.drawParticles(g);
			this.drawClearEffects(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 事件
	protected void handleKey(int keyCode, int keyType) {
		// Input is ignored during a win or loss sequence. Only keyType 0 or above 4 acts; -1 to -4
		// or the number pad move the cursor, -5 or 5 selects, -6 sets MainCanvas.nextState to 2
		// and -7 buys a hint.
		if(phase == 7||phase == 8) return;
		try {
			int tile = 0;
			switch (this.state) {
			case 2:
				if (keyType == 0 || keyType > 4) {

					switch (keyCode) {
					case -1:
					case GameCanvas.KEY_NUM2:
						this.moveCursorUp();
						break;
					case -3:
					case GameCanvas.KEY_NUM4:
						this.moveCursorLeft();
						break;
					case -4:
					case GameCanvas.KEY_NUM6:
						this.moveCursorRight();
						break;
					case -2:
					case GameCanvas.KEY_NUM8:
						this.moveCursorDown();
						break;
					case GameCanvas.KEY_NUM5:
					case -5:
						// Border and empty cells hold negative values and cannot be selected.
						tile = this.grid[this.cursorRow][this.cursorCol];
						if (tile < 0) {
							return;
						}

						this.selCol = this.cursorCol;
						this.selRow = this.cursorRow;

						requestState(3);
						break;
					case -6:
						MainCanvas.nextState = 2;
						break;
					case -7:
						buyHint();
						break;
					default:
						break;
					}
				}
				break;
			case 3:
				if (keyType == 0 || keyType > 4) {

					switch (keyCode) {
					case -1:
					case GameCanvas.KEY_NUM2:
						this.moveCursorUp();
						break;
					case -3:
					case GameCanvas.KEY_NUM4:
						this.moveCursorLeft();
						break;
					case -4:
					case GameCanvas.KEY_NUM6:
						this.moveCursorRight();
						break;
					case -2:
					case GameCanvas.KEY_NUM8:
						this.moveCursorDown();
						break;
					case GameCanvas.KEY_NUM5:
					case -5:
						// A select on a neighbour of the selected tile starts the swap: state 6
						// with subState 2 makes changeState plan and animate it. Any other tile,
						// including the selected one itself, just becomes the new selection.
						if (this.isAdjacent(this.selCol, this.selRow,
								this.cursorCol, this.cursorRow)) {
							// 移动到的就在当前格子附近则开始交换动画
							this.swapCol = this.cursorCol;
							this.swapRow = this.cursorRow;
							this.subState = 2;
							requestState(6);
						} else {
							tile = this.grid[this.cursorRow][this.cursorCol];
							if (tile >= 0) {
								// 选择新的块
								this.selCol = this.cursorCol;
								this.selRow = this.cursorRow;
							}

						}
						break;
					case -7:
						buyHint();
						break;
					case -6:
						MainCanvas.nextState = 2; 	
						break;
					default:
						break;
					}
				}
				break;
			case 5:
				// 目前不需要特殊处理
				if (frame > this.endDelay) {
					
				}
				break;
			default:
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A hint costs 10 px of bar and is allowed only when none is showing and the bar is wider than
	 * 10 px, so buying alone cannot push it below 0. hintTimer = 1 makes drawTile blink the
	 * swapHint tile until the next clear resets it to 0.
	 */
	private void buyHint() {
		if(hintTimer==0 &&progressWidth>10){
			
		progressOffset-=10;
		hintTimer=1;}
	}
	/**
	 * 判断指定坐标的格子是否在当前选择格子的附近
	 * 
	 * @param selCol
	 * @param selRow
	 * @param cursorCol
	 * @param cursorRow
	 * @return
	 */
	private boolean isAdjacent(int selCol, int selRow, int cursorCol,
			int cursorRow) {
		// True only for exactly one step along a row or a column: (3, 4) and (4, 4) pass, while
		// the diagonal (4, 5) and the same cell fail.
		if (Math.abs(selCol - cursorCol) == 1
				&& Math.abs(selRow - cursorRow) == 0)
			return true;
		if (Math.abs(selCol - cursorCol) == 0
				&& Math.abs(selRow - cursorRow) == 1)
			return true;
		return false;
	}

	/**
	 * Maps a touch to a board cell, moves the cursor there and, on a tile, sends the select key,
	 * so two taps on neighbouring tiles swap them just as keys do.
	 */
	protected void handlePointer(int pointerX, int pointerY) {
		if(phase == 7||phase == 8) return;
		try {
			int cellX = -1;
			int cellY = -1;

			switch (this.state) {
			case 2:
			case 3:
				// Subtracting originX - 45 shifts by one extra cell so the quotient is the 1-based
				// index: with origin (15, 35), a touch at (100, 200) gives (100 + 30) / 30 = 4 and
				// (200 + 10) / 30 = 7, cell (4, 7).
				cellX = pointerX - (this.originX-45);
				cellY = pointerY - (this.originY-45);
				cellX /= 30;
				cellY /= 30;

				if (cellX > 0 && cellX < 9 && cellY > 0 && cellY < 9) {
					// cursor move
					this.cursorCol = cellX;
					this.cursorRow = cellY;
					// 空格不操作
					if (this.grid[this.cursorRow][this.cursorCol] >= 0) {
						this.handleKey(-5, 0);// select
					}
				}
				// 底部菜单
				int posx = 124;
				int posy = 283;
				for (int i = 0; i < 3; i++) {
					if (pointerX > posx + i * 36
							&& pointerX < posx + i * 36 + 28
							&& pointerY > posy
							&& pointerY < posy + 28) {
						if (i == 0) {
							this.handleKey(GameCanvas.KEY_STAR, 0);
						} else if (i == 1) {
							this.handleKey(GameCanvas.KEY_NUM0, 0);
						} else if (i == 2) {
							this.handleKey(GameCanvas.KEY_POUND, 0);
						}
					}
				}
				
				
				// 左右软键区域
				if (pointerY > 288) {
					if (pointerX < 73) {
						this.handleKey(-6, 0);
						break;
					}
					if (pointerX > 167) {
						this.handleKey(-7, 0);
					}
				}
				break;
			case 5:
				if (this.frame > this.endDelay) {
					if (pointerX > 0 && pointerX < 240
							&& pointerY > 0
							&& pointerY < 320) {
						this.handleKey(-5, 0);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* state与对应逻辑 */
	protected void update() {
		// Per-step logic for the current state. frame restarts at 0 on each state change, so the
		// waits below count frames since entry: state 0 waits out the intro drop, 4 pauses 5
		// frames after a clear and 6 waits out a move. Particles step in every state.
		try {
			switch (this.state) {
			case 0://init
				if (this.frame > this.moveFrames) {
					this.menuTime = 0;
					this.requestState(1);
				}
				break;
			case 2:
			case 3:
				// Recomputed every idle frame; when no legal swap is left the level is lost
				// through phase 8.
				this.swapHint = this.findPossibleSwap(this.grid);
				//无法消除
				if (this.swapHint[0] == -1000)	 {
					 this.phase = 8;
				}
				// Glow and the match scan run every idle frame, so both the check after a swap and
				// the cascades after a fall happen here.
				spawnGlow();
				this.resolveMatches(this.grid);
				break;
			// changeState leaves subState at 0 after every entry into state 6, so this request
			// normally takes the gravity branch and the cleared holes fall.
			case 4:// 帧差来动作
				// 4->6
				if (frame > 4) {
					// 开始下落
					this.requestState(6);
				}
				break;
			case 6:
				switch (this.subState) {
				case 0:
					// The move is over once frame passes moveFrames; savedGrid, built when the
					// move started, becomes the live board and the idle state checks it for runs.
					if (this.frame > this.moveFrames) {
						this.copyGrid(this.savedGrid, this.grid);
						this.requestState(2);
					}
					break;
				case 1:
					if (this.frame > 20) {
						this.requestState(this.prevState);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			this.updateParticles();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only records the request; changeState applies it at the start of the next step, so requests
	 * made during input or update take effect one frame later, and the last request in a step
	 * wins.
	 */
	public void requestState(int state) {
		this.nextState = state;
	}

	/**
	 * Runs entry actions once per state change: frame is reset to 0, the actions for nextState
	 * run, then prevState and state move on. Entering 1 redirects nextState to 2, so state never
	 * holds 1.
	 */
	protected void changeState() {
		try {
			if (this.state != this.nextState) {
				this.frame = 0;

				switch (this.nextState) {
				case 0:
					// A loss re-enters state 0 to send the tiles off the board; otherwise state 0
					// drops the board in from 8 rows above.
					if(this.phase  ==8) {
						buildScatterSprites();
					}else
					{
					this.buildDropSprites();}
					this.computeMoveTime();
					break;
				case 1:
					this.selCol = -1;
					this.selRow = -1;
					this.swapCol = -1;
					this.swapRow = -1;
					//直接进入空闲状态
					this.nextState = 2;
					break;
				case 2:
					this.selCol = -1;
					this.selRow = -1;
					this.swapCol = -1;
					this.swapRow = -1;
					break;
				case 3:
					SoundManager.playSound(0, 1);
					break;
				case 4:
					// Kinds above 6 are capped at 6, so sound ids run from 4 to 9; the value is
					// reset to -1 so the next round can set it again.
					if(this.pendingSound>0){
						if(this.pendingSound>=7){
							this.pendingSound=6;
						}
					SoundManager.playSound(this.pendingSound+3, 1);
					pendingSound=-1;
					}
					break;
				case 6:
					switch (this.subState) {
					case 0:
						// Gravity plans the fall in tileOrder, rebuildGrid makes the settled board
						// with random refills, and sprites animate the change. grid keeps its -1
						// holes until update copies savedGrid over it.
						this.applyGravity(this.grid);
						this.savedGrid = this.rebuildGrid(this.grid);
						this.buildMoveSprites(true);
						this.computeMoveTime();
						break;
					// buildMoveSprites reads subState to choose start cells, so it must run while
					// subState is still 2 or 3. subState becomes 0 only afterwards, and update
					// then waits for the move as it does for a fall.
					case 2:
						// Exchanging two entries of an identity tileOrder makes rebuildGrid return
						// grid with just these two cells traded.
						this.swapOrder(this.selCol, this.selRow,
								this.swapCol, this.swapRow);
						this.savedGrid = this.rebuildGrid(this.grid);
						this.buildMoveSprites(true);
						this.computeMoveTime();
						this.subState = 0;						break;
					case 3:
						SoundManager.playSound(3, 1);
						// Swap back: the same two cells are exchanged again from the coordinates
						// kept in pendingSwap, which is then cleared so the next scan does not
						// undo it a second time.
						this.swapOrder(this.pendingSwap[0], this.pendingSwap[1], this.pendingSwap[2], this.pendingSwap[3]);
						this.savedGrid = this.rebuildGrid(this.grid);
						this.buildMoveSprites(true);
						this.computeMoveTime();
						this.pendingSwap=null;
						
						this.subState = 0;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

				this.prevState = this.state;
				this.state = this.nextState;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The four cursor moves keep the cursor on cells 1 to 8 and wrap at the edges: up from row 1
	 * lands on row 8, right from column 8 on column 1.
	 */
	protected void moveCursorUp() {
		this.cursorRow--;
		if (this.cursorRow < 1) {
			this.cursorRow = 8;
		}
	}

	protected void moveCursorDown() {
		this.cursorRow++;
		if (this.cursorRow > 8) {
			this.cursorRow = 1;
		}
	}

	protected void moveCursorLeft() {
		this.cursorCol--;
		if (this.cursorCol < 1) {
			this.cursorCol = 8;
		}
	}

	protected void moveCursorRight() {
		this.cursorCol++;
		if (this.cursorCol > 8) {
			this.cursorCol = 1;
		}
	}
	/**
	 * True if three equal kinds line up anywhere in rows or columns 1 to 8. Kinds compare by % 10,
	 * so a marked tile matches its plain kind: 3, 13 and 23 in a row count.
	 */
	private boolean hasMatch(int[][] grid) {
		for (int row = 1; row < 9; row++) {
			for (int col = 1; col < 9; col++) {
				// 横向 ≥3 连
				if (col + 2 < 9
						&& grid[row][col + 1] % 10 == grid[row][col] % 10
						&& grid[row][col + 2] % 10 == grid[row][col] % 10)
					return true;
				// 纵向 ≥3 连
				if (row + 2 < 9
						&& grid[row + 1][col] % 10 == grid[row][col] % 10
						&& grid[row + 2][col] % 10 == grid[row][col] % 10)
					return true;
			}
		}
		return false;
	}
	/**
	 * Returns {col, row} of the first interior cell, row by row, for which some swap with a
	 * neighbour makes hasMatch true, or {-1000, -1000} when none does. Each trial copies all 100
	 * cells into tmp and swaps there, so grid is never changed; the result serves both as hint
	 * cell and as loss test.
	 */
	private int[] findPossibleSwap(int[][] grid) {
		int[] arr = new int[] { -1000, -1000 };
		int[][] tmp = new int[10][10];

		for (int row = 1; row < 9; row++) {
			for (int col = 1; col < 9; col++) {
				// 向下交换并判断
				if (row < 8) {
					for (int y = 0; y < 10; y++) {
						for (int x = 0; x < 10; x++) {
							tmp[y][x] = grid[y][x];
						}
					}
					int t = tmp[row][col];
					tmp[row][col] = tmp[row + 1][col];
					tmp[row + 1][col] = t;
					if (hasMatch(tmp)) {
						arr[0] = col;
						arr[1] = row;
						return arr;
					}
				}
				// 向上交换并判断
				if (row > 1) {
					for (int y = 0; y < 10; y++) {
						for (int x = 0; x < 10; x++) {
							tmp[y][x] = grid[y][x];
						}
					}
					int t = tmp[row][col];
					tmp[row][col] = tmp[row - 1][col];
					tmp[row - 1][col] = t;
					if (hasMatch(tmp)) {
						arr[0] = col;
						arr[1] = row;
						return arr;
					}
				}
				// 向右交换并判断
				if (col < 8) {
					for (int y = 0; y < 10; y++) {
						for (int x = 0; x < 10; x++) {
							tmp[y][x] = grid[y][x];
						}
					}
					int t = tmp[row][col];
					tmp[row][col] = tmp[row][col + 1];
					tmp[row][col + 1] = t;
					if (hasMatch(tmp)) {
						arr[0] = col;
						arr[1] = row;
						return arr;
					}
				}
				// 向左交换并判断
				if (row > 1) {
					for (int y = 0; y < 10; y++) {
						for (int x = 0; x < 10; x++) {
							tmp[y][x] = grid[y][x];
						}
					}
					int t = tmp[row][col];
					tmp[row][col] = tmp[row][col - 1];
					tmp[row][col - 1] = t;
					if (hasMatch(tmp)) {
						arr[0] = col;
						arr[1] = row;
						return arr;
					}
				}
			}
		}
		return arr;
	}
	/**
	 * Called every idle frame. It first settles a finished player swap that involved the special 0
	 * tile; otherwise it scans for runs of 5, 4 and 3, marks the special tile a run earns, scores
	 * all found cells and requests state 4. When nothing matched it either records the swap just
	 * chosen or requests the swap back.
	 */
	private void resolveMatches(int[][] grid) {
		try {

			// 对换，有炸弹化
			if (pendingSwap != null) {
				// Swapping the special tile with a neighbour clears every tile of the neighbour's
				// kind: all cells whose value % 10 equals it are collected, the special cell takes
				// that kind so scoreCells clears it too, and the round ends in state 4.
				if (this.grid[pendingSwap[1]][pendingSwap[0]] == 0) {
					int[][] tmp = null;
					for (int y = 1; y < 9; y++) {
						for (int x = 0; x < 10; x++) {
							if (this.grid[y][x] % 10 == this.grid[pendingSwap[3]][pendingSwap[2]] % 10) {
								tmp = this.appendCells(tmp,
										new int[][] { { x, y } });
							}
						}
					}
					this.grid[pendingSwap[1]][pendingSwap[0]] = this.grid[pendingSwap[3]][pendingSwap[2]] % 10;
					this.scoreCells(this.appendCells(tmp, new int[][] { {
							pendingSwap[0], pendingSwap[1] } }));
					this.requestState(4);
					
					pendingSwap = null;
					return;
				}
				// Same as above with the roles reversed, for when the special tile sits at the
				// second coordinate pair.
				if (this.grid[pendingSwap[3]][pendingSwap[2]] == 0) {
					int[][] tmp = null;
					for (int y = 1; y < 9; y++) {
						for (int x = 0; x < 10; x++) {
							if (this.grid[y][x] % 10 == this.grid[pendingSwap[1]][pendingSwap[0]] % 10) {
								tmp = this.appendCells(tmp,
										new int[][] { { x, y } });
							}
						}
					}
					
					this.grid[pendingSwap[3]][pendingSwap[2]] = this.grid[pendingSwap[1]][pendingSwap[0]] % 10;
					this.scoreCells(this.appendCells(
							tmp,
							new int[][] { { pendingSwap[2],
									pendingSwap[3] } }));
					this.requestState(4);
					
					pendingSwap = null;
					return;
				}
			}
			// 遍历矩阵，已记录的格子跳过
			for (int y = 1; y < 9; y++) {
				for (int x = 1; x < 9; x++) {
					if (horizontalMatches != null) {
						boolean repeat = false;
						for (int i = 0; i < horizontalMatches.length; i++) {
							if (horizontalMatches[i][0] == x && horizontalMatches[i][1] == y) {
								repeat = true;
							}
						}
						if (repeat) {
							continue;
						}
					}
					// 横向消除判断
					if (x + 4 < 9
							&& grid[y][x + 1] % 10== grid[y][x] % 10
							&& grid[y][x + 2] % 10 == grid[y][x] % 10
							&& grid[y][x + 3] % 10 == grid[y][x] % 10
							&& grid[y][x + 4] % 10 == grid[y][x] % 10) {
						// Five in a row: in a cascade, with no player swap pending, the middle
						// cell becomes the special 0; after a player swap the cell that took part
						// in it becomes 0. The cell stays in the list, but scoreCells leaves 0 on
						// the board.
						int[][] tmp = new int[5][2];
						for (int i = 0; i < 5; i++) {
							if (this.pendingSwap == null) {
								if (i == 2) {
									tmp[i][0] = x + i;
									tmp[i][1] = y;
									this.grid[y][x + i] = 0;
								} else {
									tmp[i][0] = x + i;
									tmp[i][1] = y;
								}
							} else if (this.pendingSwap[0] == x + i
									&& this.pendingSwap[1] == y
									|| this.pendingSwap[2] == x + i
									&& this.pendingSwap[3] == y) {
								tmp[i][0] = x + i;
								tmp[i][1] = y;
								this.grid[y][x + i] = 0;
							} else {
								tmp[i][0] = x + i;
								tmp[i][1] = y;
							}
						}
						horizontalMatches = this.appendCells(
								horizontalMatches, tmp);
					} else if (x + 3 < 9
							&& grid[y][x + 1] % 10 == grid[y][x] % 10
							&& grid[y][x + 2] % 10 == grid[y][x] % 10
							&& grid[y][x + 3] % 10 == grid[y][x] % 10) {
						// Four in a row: the second cell (cascade) or the swapped cell gets +10;
						// scoreCells then adds 10 more instead of clearing it, so a kind-3 tile
						// ends as 23, which clears its 3x3 block the next time it is in a run.
						int[][] tmp2 = new int[4][2];
						for (int i = 0; i < tmp2.length; i++) {
							if (this.pendingSwap == null) {
								if (i == 1) {
									tmp2[i][0] = x + i;
									tmp2[i][1] = y;
									this.grid[y][x + i] = this.grid[y][x + i] + 10;
								} else {
									tmp2[i][0] = x + i;
									tmp2[i][1] = y;
								}
							} else if (this.pendingSwap[0] == x + i
									&& this.pendingSwap[1] == y
									|| this.pendingSwap[2] == x + i
									&& this.pendingSwap[3] == y) {
								tmp2[i][0] = x + i;
								tmp2[i][1] = y;

								this.grid[y][x + i] = this.grid[y][x + i] + 10;
							} else {
								tmp2[i][0] = x + i;
								tmp2[i][1] = y;
							}
						}
						horizontalMatches = this.appendCells(
								horizontalMatches, tmp2);
					} else if (x + 2 < 9
							&& grid[y][x + 1] % 10 == grid[y][x] % 10
							&& grid[y][x + 2] % 10 == grid[y][x] % 10) {
						int[][] tmp2 = new int[3][2];
						for (int i = 0; i < tmp2.length; i++) {
							tmp2[i][0] = x + i;
							tmp2[i][1] = y;
						}

						horizontalMatches = this.appendCells(
								horizontalMatches, tmp2);
					}
				}
			}
			// 竖排消除
			for (int x = 1; x < 9; x++) {
				for (int y = 1; y < 9; y++) {
					if (verticalMatches != null) {
						boolean repeat = false;
						for (int i = 0; i < verticalMatches.length; i++) {
							if (verticalMatches[i][0] == x && verticalMatches[i][1] == y) {
								repeat = true;
							}
						}
						if (repeat) {
							continue;
						}
					}
					if (y + 4 < 9
							&& grid[y + 1][x] % 10 == grid[y][x] % 10
							&& grid[y + 2][x] % 10 == grid[y][x] % 10
							&& grid[y + 3][x] % 10 == grid[y][x] % 10
							&& grid[y + 4][x] % 10 == grid[y][x] % 10) {
						int[][] tmp = new int[5][2];
						for (int i = 0; i < tmp.length; i++) {
							if (this.pendingSwap == null) {
								if (i == 2) {
									tmp[i][0] = x;
									tmp[i][1] = y + i;
									this.grid[y + i][x] = 0;
								} else {
									tmp[i][0] = x;
									tmp[i][1] = y + i;
								}
							} else if (this.pendingSwap[0] == x
									&& this.pendingSwap[1] == y + i
									|| this.pendingSwap[2] == x
									&& this.pendingSwap[3] == y + i) {
								tmp[i][0] = x;
								tmp[i][1] = y + i;

								this.grid[y + i][x] = 0;
							} else {
								tmp[i][0] = x;
								tmp[i][1] = y + i;
							}
						}
						verticalMatches = this.appendCells(
								verticalMatches, tmp);
					} else if (y + 3 < 9
							&& grid[y + 1][x] % 10 == grid[y][x] % 10
							&& grid[y + 2][x] % 10 == grid[y][x] % 10
							&& grid[y + 3][x] % 10 == grid[y][x] % 10) {
						int[][] tmp2 = new int[4][2];
						for (int i = 0; i < tmp2.length; i++) {
							if (this.pendingSwap == null) {
								if (i == 1) {
									tmp2[i][0] = x;
									tmp2[i][1] = y + i;
								    this.grid[y + i][x] = this.grid[y + i][x] + 10;
								} else {
									tmp2[i][0] = x;
									tmp2[i][1] = y + i;

								}
							} else if (this.pendingSwap[0] == x
									&& this.pendingSwap[1] == y + i
									|| this.pendingSwap[2] == x
									&& this.pendingSwap[3] == y + i) {

								tmp2[i][0] = x;
								tmp2[i][1] = y + i;
								this.grid[y + i][x] = this.grid[y + i][x] + 10;
							} else {
								tmp2[i][0] = x;
								tmp2[i][1] = y + i;
							}
						}
						verticalMatches = this.appendCells(
								verticalMatches, tmp2);

					} else if (y + 2 < 9
							&& grid[y + 1][x] % 10 == grid[y][x] % 10
							&& grid[y + 2][x] % 10 == grid[y][x] % 10) {
						int[][] tmp2 = new int[3][2];
						for (int i = 0; i < tmp2.length; i++) {

							tmp2[i][0] = x;
							tmp2[i][1] = y + i;

						}

						verticalMatches = this.appendCells(
								verticalMatches, tmp2);

					}
				}

			}

			// Nothing matched: combo is saved into maxCombo if higher and reset to 1. swapCol is
			// set only on the frame a swap is chosen, so that swap is stored for the checks after
			// its move; a pendingSwap that reaches here later matched nothing, and subState 3 with
			// state 6 swaps it back.
			if (horizontalMatches == null && verticalMatches == null) {
				if (combo > this.maxCombo) {
					this.maxCombo = combo;
				}
				combo = 1;

				if (this.swapCol != -1) {
					this.pendingSwap = new int[4];
					this.pendingSwap[0] = this.selCol;
					this.pendingSwap[1] = this.selRow;
					this.pendingSwap[2] = this.swapCol;
					this.pendingSwap[3] = this.swapRow;
				} else {
					if (this.pendingSwap != null
							&& this.pendingSwap[0] != -1) {
						// 无法消除，撤销对换
						this.subState = 3;
						this.requestState(6);
					}
				}
			} else {

				// Each round with runs raises combo before scoring, and points per tile are
				// combo*10: the first clear after a swap pays 20 per tile, the cascade after it
				// 30.
				combo++;

				// Both lists are merged for scoring and then dropped, and pendingSwap is cleared
				// so a swap that produced a run is never undone.
				this.horizontalMatches = this.appendCells(
						this.horizontalMatches, this.verticalMatches);
				this.scoreCells(this.horizontalMatches);
				this.horizontalMatches = null;
				this.verticalMatches = null;
				pendingSwap = null;
				// 重置提示时间
				hintTimer = 0;
				this.requestState(4);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*数据处理*/
	private void swapOrder(int ix1, int iy1, int ix2, int iy2) {
		// tileOrder starts as the identity, every cell keeping its own tile, and the two entries
		// trade places, so rebuildGrid and buildMoveSprites move only these two tiles.
		try {
			for (int y = 0; y < 10; y++) {
				for (int x = 0; x < 10; x++) {
					tileOrder[y * 10 + x] = y * 10 + x;
				}
			}

			int tmp = tileOrder[iy1 * 10 + ix1];
			tileOrder[iy1 * 10 + ix1] = tileOrder[iy2 * 10 + ix2];
			tileOrder[iy2 * 10 + ix2] = tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds tileOrder so that entry y*10+x names the cell (row*10+col) whose tile ends up at (x,
	 * y) after falling. Columns are scanned bottom-up. Each empty cell takes the nearest tile
	 * above it, and that source is marked empty in a scratch copy, so grid itself is not changed
	 * here. When the search reaches row 0 the cell gets a refill value below zero. In column 4
	 * with two cells to fill, the lower gets 4 - 10 = -6 and the upper 4 - 20 = -16. rebuildGrid
	 * turns these into random tiles, and buildMoveSprites starts them at rows 0 and -1, stacked
	 * above the board.
	 */
	private void applyGravity(int[][] grid) {
		try {
			// 序号表初始化为原位置
			for (int y = 0; y < 10; y++) {
				for (int x = 0; x < 10; x++) {
					tileOrder[y * 10 + x] = y * 10 + x;
				}
			}
			// 模拟移动块数组，方便查找可下落的碎片块
			int[][] cachedItems = new int[grid.length][grid[0].length];
			for (int i = 0; i < cachedItems.length; i++) {
				for (int j = 0; j < cachedItems[0].length; j++) {
					cachedItems[i][j] = grid[i][j];
				}
			}

			int[] tmp = new int[10];
			for (int y = 8; y >= 1; y--) {
				for (int x = 8; x >= 1; x--) {
					if (cachedItems[y][x] == -1) {
						int block = tileOrder[y * 10 + x];

						int i = y;
						while (true) {
							i--;
							if (i == 0) {
								tmp[x]++;
								tileOrder[y * 10 + x] = tileOrder[0 * 10
										+ x]
										- tmp[x] * 10;
								break;
							}

							if (cachedItems[i][x] > -1) {
								break;
							}
						}

						// The empty cell's own entry moves up to the source cell, which is now
						// empty in the scratch copy, so when the scan reaches that higher row it
						// searches above it again.
						if (i > 0) {
							tileOrder[y * 10 + x] = tileOrder[i * 10 + x];
							tileOrder[i * 10 + x] = block;
							cachedItems[i][x] = -1;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the settled board from tileOrder: each cell copies the tile at source row entry/10,
	 * column entry%10, and cells whose entry/10 is 0 or less get a random kind 1 to 7. Java
	 * division truncates toward zero, so refill codes -6 and -16 give 0 and -1, and row 0 entries
	 * 0 to 9 give 0. The input is only read.
	 */
	protected int[][] rebuildGrid(int[][] grid) {
		int[][] savedGrid = new int[10][10];
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				if (tileOrder[y * 10 + x] / 10 <= 0) {
					// 当前位置为新填充块，随机 1~7
					savedGrid[y][x] = randomInt(1, 7);
				} else {
					savedGrid[y][x] = grid[tileOrder[y * 10 + x] / 10][tileOrder[y * 10 + x] % 10];
				}
			}
		}

		return savedGrid;
	}
	// 合并两组坐标
	private int[][] appendCells(int[][] a, int[][] b) {
		// Concatenates two lists of {x, y} pairs into a new array, a first. A null b returns a
		// itself rather than a copy, a null a returns a copy of b, and two nulls give null.
		if (b == null) {
			return a;
		}

		if (a == null) {
			int[][] tmp = new int[b.length][2];
			for (int i = 0; i < b.length; i++) {
				tmp[i][0] = b[i][0];
				tmp[i][1] = b[i][1];
			}

			return tmp;
		}

		int[][] tmp = new int[a.length + b.length][2];
		for (int i = 0; i < tmp.length; i++) {
			if (i < a.length) {
				tmp[i][0] = a[i][0];
				tmp[i][1] = a[i][1];
			} else {
				tmp[i][0] = b[i - a.length][0];
				tmp[i][1] = b[i - a.length][1];
			}
		}

		return tmp;
	}

	/**
	 * Copies all 100 cells, border included; target must already be 10x10.
	 */
	protected void copyGrid(int[][] source, int[][] target) {
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				target[y][x] = source[y][x];
			}
		}
	}
	
	/**
	 * Applies one clearing round to grid. pointsPerTile is fixed at combo*10 and the
	 * floating-number animation restarts. Per listed cell: 20 or more clears its 3x3 block, 10 to
	 * 19 gains 10 and stays, 1 to 9 is cleared for points, 0 or less is left alone. Later entries
	 * see earlier changes, so a plain cell listed twice is cleared once and then skipped.
	 */
	protected void scoreCells(int[][] arrayToScore) {
		try {
			if (arrayToScore == null) {
				return;
			}
			this.pointsPerTile = combo*10;
			this.animating = true;
			this.animStep = 0;
			for (int i = 0; i < arrayToScore.length; i++) {
				// The nine cells from x-1 to x+1 and y-1 to y+1 are cleared if they hold a tile,
				// with particles and a count, but they add no points.
				if (this.grid[arrayToScore[i][1]][arrayToScore[i][0]] >= 20) {	
					for (int j = 0; j < 9; j++) {
						int xx = arrayToScore[i][0] + j % 3 - 1;
						int yy = arrayToScore[i][1] + j / 3 - 1;
						if (!(xx > 0 && xx < 10 && yy > 0 && yy < 10)) {
							continue;
						}
						if (this.grid[yy][xx] > 0) {
							// value % 10 - 1 maps kinds 1 to 7 onto particle kinds 0 to 6.
							spawnParticles(this.grid[yy][xx]%10-1,xx,yy);
							this.clearedCells = this.appendCells(this.clearedCells, new int[][] { { xx, yy } });
							this.grid[yy][xx] = -1;
							this.clearedCount++;
						}
					}
				} else if (this.grid[arrayToScore[i][1]][arrayToScore[i][0]] >= 10) {
					this.grid[arrayToScore[i][1]][arrayToScore[i][0]] = this.grid[arrayToScore[i][1]][arrayToScore[i][0]] + 10;
				} else if (this.grid[arrayToScore[i][1]][arrayToScore[i][0]] > 0) {
					spawnParticles(this.grid[arrayToScore[i][1]][arrayToScore[i][0]]%10-1,
							arrayToScore[i][0],
							arrayToScore[i][1]);
					this.clearedCells = this.appendCells(this.clearedCells,
							new int[][] { { arrayToScore[i][0], arrayToScore[i][1] } });
					//delay
					if(pendingSound==-1) pendingSound=(byte)this.grid[arrayToScore[i][1]][arrayToScore[i][0]];
					this.grid[arrayToScore[i][1]][arrayToScore[i][0]] = -1;
					this.clearedCount++;
					this.score += pointsPerTile;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes one sprite per destination cell carrying the tile value that ends there. For a swap
	 * (subState 2 or 3) it starts at the source cell; for a fall it starts in its own column at
	 * the source row, 0 or negative for refills. Cells sourced from themselves get start equal to
	 * end and stay still. A -1 value leaves the slot free, so border cells make no sprite.
	 */
	public void buildMoveSprites(boolean withSwap) {
		try {
			this.clearSprites();
			for (int oi = 0; oi < 100; oi++) {
				int ix = this.tileOrder[oi] % 10;
				int iy = this.tileOrder[oi] / 10;
				//目标格子坐标
				int xx = oi % 10;
				int yy = oi / 10;
				
				if (withSwap) {
					if (this.subState != 2 
					     && this.subState != 3) {
						this.addSprite(this.savedGrid[yy][xx], xx, iy, xx, yy);
					} else {
						// 当前方块对应的旧矩阵数据序号
						this.addSprite(this.savedGrid[yy][xx], ix, iy, xx, yy);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every cell holding a tile starts 8 rows above its place, so computeMoveTime finds 8 rows and
	 * sets moveFrames to 8*30/8 = 30.
	 */
	protected void buildDropSprites() {
		try {
			// 清空精灵
			this.clearSprites();

			for (int y = 0; y < 10; y++) {
				for (int x = 0; x < 10; x++) {
					if (this.grid[y][x] >= 0) {
						this.addSprite(this.grid[y][x], x, y-8, x, y);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each tile flies from its cell to a random target in columns -3 to -1 or 10 to 12 and
	 * likewise for rows, each side picked about half the time by randomInt(0, 100) > 50, so tiles
	 * leave past one of the four corners; a move from column 1 to 12 spans 11 cells, 41 frames.
	 */
	public void buildScatterSprites(){
		try {
			this.clearSprites();

			for (int y = 0; y < 10; y++) {
				for (int x = 0; x < 10; x++) {
					if (this.grid[y][x] >= 0) {
						int xx = randomInt(-3,-1)+ ((randomInt(0, 100)>50) ? 0 :13) ;
						int yy = randomInt(-3,-1)+ ((randomInt(0, 100)>50) ? 0 :13) ;
						this.addSprite(this.grid[y][x], x, y, xx, yy);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * moveFrames is the largest single-axis distance in cells over all active sprites, times 30 px
	 * per cell, divided by 8 px per frame and truncated: 1 cell gives 3 frames, 8 cells give 30.
	 * update waits for frame > moveFrames, so a 1-cell move still gets frame 4, where drawSprites
	 * reaches 32 px and clamps at 30.
	 */
	public void computeMoveTime() {
		try {
			// 横向/纵向各移动的方格数里最多的那一个
			int maxDistance = 0;

			for (int i = 0; i < 99; i++) {
				for (int j = i; j < 99; j++) {
					if (this.spriteActive[i] >= 0) {
						if (Math.abs(this.spriteTo[i][0] - this.spriteFrom[i][0]) > maxDistance) {
							maxDistance = Math.abs(this.spriteTo[i][0]
									- this.spriteFrom[i][0]);
						}

						if (Math.abs(this.spriteTo[i][1] - this.spriteFrom[i][1]) > maxDistance) {
							maxDistance = Math.abs(this.spriteTo[i][1]
									- this.spriteFrom[i][1]);
						}
					}
				}
			}



			// 每格 30 像素, 每帧移动 8 像素
			this.moveFrames = maxDistance * 30
					/ 8;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks all 100 slots free; addSprite fills them again from slot 0.
	 */
	protected void clearSprites() {
		for (int i = 0; i < 100; i++) {
			this.spriteActive[i] = -1;
		}
	}

	/**
	 * Fills the first free slot with the tile value and the start and end cells; when all 100
	 * slots are taken the sprite is dropped.
	 */
	protected void addSprite(int spriteIndex, int fromX, int fromY, int toX,
			int toY) {
		int i = 0;
		for (i = 0; i < 100; i++) {
			if (this.spriteActive[i] == -1) {
				this.spriteActive[i] = spriteIndex;
				this.spriteFrom[i][0] = fromX;
				this.spriteFrom[i][1] = fromY;
				this.spriteTo[i][0] = toX;
				this.spriteTo[i][1] = toY;
				break;
			}
		}
	}
	/*画背景*/
	protected void drawBackground(Graphics g) {
		//背景ui
		g.drawImage(background, this.originX-15, this.originY-15, 0);


	}
	/* 画指针 */
	protected void drawCursor(Graphics g) {
		// Draws only in states 2 and 3. Each draw clips a 33x34 box centered on a cell and shifts
		// cursorImage left by frame*33 to show one frame: the selected tile shows frame 2, the
		// three trailing cursors frames 3 to 5, and the live cursor cycles 0, 0, 1, 1, 2, 2, 1 as
		// cursorFrame runs 0 to 6.
		try {
				switch (this.state) {
				case 2:
				case 3:

					this.cursorFrame =  (this.cursorFrame<6)? this.cursorFrame+1 : 0;// each frame delay 

					
					if (this.selCol >= 0 && this.selRow >= 0) {
						g.setClip(this.originX + (this.selCol - 1) * 30-17, this.originY + (this.selRow - 1) * 30 - 17, 33, 34);
						g.drawImage(this.cursorImage, this.originX
								+ (this.selCol - 1) * 30 - 2 * 33-17, this.originY
								+ (this.selRow - 1) * 30 - 17, 0);
				        }
				        // Trail 0 chases the cursor and trail i follows trail i-1, halving the gap
				        // each frame and snapping once within 15 px of the cursor: moving from
				        // column 1 to 4 (0 to 90 px), trail 0 goes 0, 45, 67, 78, then 90. A trail
				        // sitting on its leader is neither drawn nor moved.
				        for (int i = 0; i < 3; i++) {
					    if (i != 0 ? this.trailX[i] == this.trailX[i - 1] && this.trailY[i] == this.trailY[i - 1]
							       : this.trailX[i] == (this.cursorCol - 1) * 30 && this.trailY[i] == (this.cursorRow - 1) * 30)
							       continue;
					    g.setClip(this.originX + this.trailX[i]-17, this.originY + this.trailY[i]- 17, 33, 34);
						g.drawImage(this.cursorImage, this.originX+ this.trailX[i] -(3+i) *33-17, this.originY+ this.trailY[i]-17, 0);
						if (i == 0) {
							 if(Math.abs((this.cursorCol - 1) * 30 - this.trailX[i])<15){
								 this.trailX[i] = (this.cursorCol - 1) * 30;
							 }else{this.trailX[i] += ((this.cursorCol - 1) * 30 -
								this.trailX[i])/2;
							 }
							 if(Math.abs((this.cursorRow - 1) * 30 - this.trailY[i])<15){
								 this.trailY[i] = (this.cursorRow - 1) * 30;
							 }else{ this.trailY[i] += ((this.cursorRow - 1) * 30 -
								this.trailY[i])/2;}
							
						} else {
							if(Math.abs((this.cursorCol - 1) * 30 - this.trailX[i])<15){
								 this.trailX[i] = trailX[i-1];
							 }else{ this.trailX[i] +=(trailX[i-1] -  this.trailX[i])/2;
							}
							 if(Math.abs((this.cursorRow - 1) * 30 - this.trailY[i])<15){
								 this.trailY[i] = trailY[i-1];
							 }else{  this.trailY[i] += (trailY[i - 1] -
								this.trailY[i])/2;
							 }
						}
						}
					
				g.setClip(this.originX+ (this.cursorCol - 1) * 30-17, this.originY+ (this.cursorRow - 1)* 30 - 17, 33, 34);
				if (this.cursorFrame /2 == 3) {
				g.drawImage(this.cursorImage, this.originX
						             + (this.cursorCol - 1) * 30 - 33-17, this.originY
						             + (this.cursorRow - 1) * 30- 17, 0);
						
				        } else {
						//序号0-2
				g.drawImage(this.cursorImage, this.originX
						              + (this.cursorCol - 1) * 30 - this.cursorFrame /2*33-17, this.originY
						              + (this.cursorRow - 1) * 30 - 17, 0);
						
					}
                      break;
				default:
					break;
				}
			g.setClip(0, 0, 240, 320);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both bottom corner panels side by side in one image; drawHud shows each half in its own
	 * corner.
	 */
	private Image panelImage;
	/**
	 * Digit sheet for the floating points of drawClearEffects, drawn in style 1 (9x16 cells).
	 */
	private Image hitImage;
	/**
	 * Highest combo reached this level, shown on the win screen; combo starts at 1, so a single
	 * clear with no cascade records 2.
	 */
	protected int maxCombo;
	protected int endDelay;
	protected long menuTime;
	//时间
	protected long playTime;
	
	/**
	 * Also decides win and loss, on every paint through paintBoard. Bar width = progressOffset +
	 * 80 + score * 236 / (GameConfig.level * 3000), minus GameConfig.timed in timed mode. With
	 * level 1 the bar fills (236) once score * 236 / 3000 reaches 156, which is at score 1984.
	 * A width below 0 sets phase 8 (lost); a full bar sets phase 7 (won).
	 */
	private void drawHud(Graphics g) {
	    try {
	    	int centerY;
	        int rightX;
	        int bottomY;
	        int fullWidth=236;
	        // In timed mode GameConfig.timed grows by 1 every 31 calls and is subtracted from the
	        // width, so the bar shrinks 1 px per 31 calls.
	        if(GameConfig.timed>0){
	        	this.timeTick++;
	        	if(this.timeTick>30) {timeTick=0;GameConfig.timed++;}
	        	progressWidth=progressOffset+80+score*fullWidth/(GameConfig.level*3000)-GameConfig.timed;
		         }else{progressWidth=progressOffset+80+score*fullWidth/(GameConfig.level*3000);}
	        // level -1 pins the bar at 80 px, so neither end is reached.
	        if(GameConfig.level==-1){progressWidth=80;}
	        if(progressWidth<0){progressWidth = 0; this.phase = 8;}
	        else if(progressWidth>=fullWidth){if(GameConfig.timed>0) GameConfig.timed = 1;progressWidth=fullWidth; this.phase = 7;}
	        
	        // 顶栏
	        g.drawImage(headerImage, 0, 0, 0);
	        
	        // 底部栏
	        g.drawImage(footerImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
	        g.drawImage(footerOverlay, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
	        
	        // 居中图标
	        centerY = 320 - centerBadge.getHeight() - 4;
	        g.drawImage(centerBadge, 240 / 2,centerY, Graphics.TOP | Graphics.HCENTER);        
	        
	        // 右下角元素
	        rightX = 240;
	        bottomY = 320;
	        g.drawImage(rightCorner, rightX, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
	        


	        // 进度条
	        for(int i=0;i<fullWidth+2;i++)
	        g.drawImage(progressBack, 1+i, 320-footerImage.getHeight()+10, Graphics.TOP | Graphics.LEFT);
	        // In timed mode a fill narrower than 30 px blinks, drawn only on frames where frame %
	        // 6 / 3 is 0, three of every six.
	        if((GameConfig.timed<=0)||(progressWidth>=30)){
	        for(int i=0;i<progressWidth;i++)
	        g.drawImage(progressFill, 1+1+i, 320-footerImage.getHeight()+11, Graphics.TOP | Graphics.LEFT);
	        }else if(frame%6/3==0){
	        	  for(int i=0;i<progressWidth;i++)
	        	    g.drawImage(progressFill, 1+1+i, 320-footerImage.getHeight()+11, Graphics.TOP | Graphics.LEFT);
	        }
	        // panelImage holds both bottom panels side by side: the left half is clipped into the
	        // bottom-left corner, and the image is shifted so its right half shows in the
	        // bottom-right corner, 3 px from the sides and 5 px above the bottom.
	        int panelMarginX=3;
	        int panelMarginY=5;
	        // 底部菜单栏
	        g.setClip(panelMarginX, 320 - panelImage.getHeight()-panelMarginY, panelImage.getWidth()/2, panelImage.getHeight());
	        g.drawImage(panelImage, panelMarginX, 320 - panelImage.getHeight()-panelMarginY,0);
	        
	        // 底部菜单栏
	        g.setClip(240-panelImage.getWidth()/2-panelMarginX, 320 - panelImage.getHeight()-panelMarginY, panelImage.getWidth()/2, panelImage.getHeight());
	        g.drawImage(panelImage, 240-panelImage.getWidth()-panelMarginX, 320 - panelImage.getHeight()-panelMarginY,0);
	        scoreFont.setHAlign(1);
	        scoreFont.drawText(g, "" + score,  120, 292);
	        scoreFont.drawText(g,""+GameConfig.level,114,3);

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	

	// 画单个矩阵块
	private void drawTile(Graphics g, int gridX, int gridY, int offsetX, int offsetY ,int block,int subFrame) {
		
		// Draws a tile value centered on cell (gridX, gridY) plus a pixel offset. subFrame 0 to 3
		// picks a glow image from the kind's row, kind 1 ordering them differently, and a negative
		// subFrame draws a base image with an animated overlay band. Marked tiles and the special
		// 0 ignore subFrame and use their own animations.
		try {
			int blk=block%10;
			// 闪烁提示
			if(this.hintTimer>0 && this.swapHint[0] == gridX && this.swapHint[1] == gridY){
				this.hintTimer=hintTimer<30?this.hintTimer+1:1;
				if(frame%6/3==0)
				return;
			}
			// A marked tile uses image 4 and bobs as frame % 8 / 2 runs 0, 1, 2, 3: y offsets -1,
			// 0 and +1, then 0 again through the early draw.
			if(block>10){
				
				if(this.frame%8/2 == 3){
				g.drawImage(this.tileImages[blk-1][4],
						this.originX + (gridX - 1) * 30 + offsetX,
						this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
				 return;
				}
				g.drawImage(this.tileImages[blk-1][4],
						this.originX + (gridX - 1) * 30 + offsetX,
						this.originY + (gridY - 1) * 30 + offsetY-1+this.frame%8/2, Graphics.HCENTER | Graphics.VCENTER);
				return;
				
			}
			
			
				if(blk==0){
					g.drawImage(this.animTiles[this.frame%8/2],
						this.originX + (gridX - 1) * 30 + offsetX,
						this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
		         } else if (blk==1){
			     if( subFrame==3||subFrame==0)g.drawImage(this.tileImages[blk-1][1],
						this.originX + (gridX - 1) * 30 + offsetX,
						this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
			     else if (subFrame == 1)
					g.drawImage(this.tileImages[blk-1][0],
							this.originX + (gridX - 1) * 30 + offsetX,
							this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
			     else if (subFrame == 2)
						g.drawImage(this.tileImages[blk-1][2],
								this.originX + (gridX - 1) * 30 + offsetX,
								this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
			     else if (subFrame < 0){
						g.drawImage(this.tileImages[blk-1][1],
								this.originX + (gridX - 1) * 30 + offsetX,
								this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
					    // The overlay image is a stack of bands and a clip one band high shows
					    // one. For negative subFrame Java's remainder is 0 or negative: -2 % 4 / 2
					    // = -1 moves the image up 2 px and shows the second band, while -1 gives 0
					    // and shows the first.
					    int xx = this.originX + (gridX - 1) * 30 - 15 + offsetX+8;
					    int yy = this.originY + (gridY - 1) * 30 - 15 + offsetY+8;
					    int ww = 14;
						int hh = 2;
					    g.setClip(xx, yy, ww,hh);
					    g.drawImage(this.tileImages[blk-1][3], xx, yy+hh*(subFrame % 4/2), 0);
					    g.setClip(0, 0, 240, 320);
					    
					    }
					      
		    } else {
		    	if(subFrame==3){g.drawImage(this.tileImages[blk-1][1],
						this.originX + (gridX - 1) * 30 + offsetX,
						this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);}
		    	else if (subFrame < 0){      g.drawImage(this.tileImages[blk-1][0],
						this.originX + (gridX - 1) * 30 + offsetX,
						this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
		    	int xx = 0;
		    	int yy =0;
		    	int ww = 0;
		    	int hh = 0;
		    	// Each kind has its own overlay window inside the cell, band height and band
		    	// count, and the image moves up one band per step: kind 3 with subFrame -3 is
		    	// raised 21 px and shows band index 3 of its 7 px bands.
		    	if(blk==2){
		    	xx = this.originX + (gridX - 1) * 30 - 15 + offsetX+9;
				yy = this.originY + (gridY - 1) * 30 - 15 + offsetY+22;
				ww = 14;
				hh =5;
		    	g.setClip(xx,yy,ww,hh);
			    g.drawImage(this.tileImages[blk-1][3], xx, yy+hh*(subFrame % 6), 0);}
		    	else if(blk==3){
			    xx = this.originX + (gridX - 1) * 30 - 15 + offsetX+9;
				yy = this.originY + (gridY - 1) * 30 - 15 + offsetY+9;
				ww = 13;
		        hh = 7;
			    g.setClip(xx, yy,ww,hh);
			    g.drawImage(this.tileImages[blk-1][3], xx, yy+hh*(subFrame % 8), 0);
			    }else if(blk==4){
			     xx = this.originX + (gridX - 1) * 30 - 15 + offsetX+11;
				 yy = this.originY + (gridY - 1) * 30 - 15 + offsetY+14;
				 ww = 8;
				 hh =2;
			    g.setClip(xx, yy,ww,hh);
			    g.drawImage(this.tileImages[blk-1][3], xx, yy+hh*(subFrame % 4/2), 0);
			    }else if(blk == 5){
			     xx = this.originX + (gridX - 1) * 30 - 15 + offsetX+6;
				 yy = this.originY + (gridY - 1) * 30 - 15 + offsetY+8;
		         ww = 10;
				 hh = 10;
			    g.setClip(xx, yy,ww,hh);
			    g.drawImage(this.tileImages[blk-1][3], xx, yy+hh*(subFrame % 8), 0);
			    }else if(blk == 6){
			     xx = this.originX + (gridX - 1) * 30 - 15 + offsetX+8;
				 yy = this.originY + (gridY - 1) * 30 - 15 + offsetY+17;
				 ww = 14;
				 hh = 6;
			    g.setClip(xx, yy,ww,hh);
			    g.drawImage(this.tileImages[blk-1][3], xx, yy+hh*(subFrame % 10), 0);
			    }else if(blk == 7){
			     xx = this.originX + (gridX - 1) * 30 - 15 + offsetX+7;
				 yy = this.originY + (gridY - 1) * 30 - 15 + offsetY+7;
				 ww = 16;
				 hh = 8;
			    g.setClip(xx, yy,ww,hh);
			    g.drawImage(this.tileImages[blk-1][3], xx, yy+hh*(subFrame % 10), 0);
			      }
			    // The clip goes back to the full screen so later draws are not cut to the overlay
			    // window.
			    g.setClip(0, 0, 240, 320);
		    }
		    else
				g.drawImage(this.tileImages[blk-1][subFrame],
						this.originX + (gridX - 1) * 30 + offsetX,
						this.originY + (gridY - 1) * 30 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
		 }
		   
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * True when every glow counter has run out to 0; spawnGlow waits for this before starting a
	 * new batch.
	 */
	private boolean isGlowGridEmpty() {
	    for (int y = 0; y < 10; y++)
	        for (int x = 0; x < 10; x++)
	            if (this.glowGrid[y][x] != 0)
	                return false;
	    return true;
	}
	/**
	 * When every counter is 0, sets 8 random free cells to 1 (rising) and 8 more to -1 (falling);
	 * a cell is redrawn until it is free, so all 16 are distinct, taken from rows and columns 1 to
	 * 9. The selected cell and swap target are restarted at 1 whenever their counter is not
	 * rising.
	 */
	private void spawnGlow() {
	    try {
			int count=0;
	        if (isGlowGridEmpty()) {
	            // 生成 8 个暖色闪烁格子 (值=1)
	            while (count < 8) {
	                int x = randomInt(1, 9);
	                int y = randomInt(1, 9);
	                if (this.glowGrid[y][x] == 0) {
	                    this.glowGrid[y][x] =1;
	                    count++;
	                }
	            }
				 while (count < 16) {
					int x = randomInt(1, 9);
					int y = randomInt(1, 9);
					if (this.glowGrid[y][x] == 0) {
						this.glowGrid[y][x] = -1;
						count++;
					}
				}
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    if (selCol > 0&&glowGrid[selCol][selRow]<=0) {this.glowGrid[selCol][selRow] = 1;}
	    if (swapCol > 0&&glowGrid[swapCol][swapRow]<=0) {this.glowGrid[swapCol][swapRow] = 1;}
	}

	/**
	 * Advances every glow counter and draws each cell holding a tile in states 2, 3 and 4, the
	 * only board drawing in those states. A rising counter resets on reaching 15, giving steps 1-4
	 * → 0, 5-9 → 1, 10-14 → 2; a falling one resets at -10 and is passed to drawTile unchanged.
	 * While shaking, tiles move by -1 to 1 px per axis.
	 */
	private void drawGlow(Graphics g) {

	    try {

	        for (int y = 0; y < 10; y++) {

	            for (int x = 0; x < 10; x++) {
	                if (this.glowGrid[x][y] > 0) {
	                    this.glowGrid[x][y]++;
	                    if (this.glowGrid[x][y] >=3 * this.glowDuration) {
	                        this.glowGrid[x][y] = 0;

	                    }
               
	                } else if(this.glowGrid[x][y] < 0){
						this.glowGrid[x][y]--;
						if (this.glowGrid[x][y] <= -10) {
							this.glowGrid[x][y] = 0;
						}
					}
					int block = this.grid[y][x];
	                if(block>=0){

						switch (this.state) {
							case 2:
							case 3:
							case 4:
								int glowFrame= 0;
								 if(this.glowGrid[x][y] >=0){
		                               glowFrame = this.glowGrid[x][y] / this.glowDuration;	                         
									 }else {
		                           	glowFrame =this.glowGrid[x][y];
									 }
								int offsetX=0;
								int offsetY=0;
								if(shaking){ offsetX = randomInt(-1, 1);offsetY = randomInt(-1, 1);}
								       this.drawTile(g, x, y, offsetX, offsetY, block, glowFrame);
								break;
							default:
								break;
						}}
		             }
	        }
		} catch (Exception e) {
	     e.printStackTrace();
		}
	}

	// 画下落中的方块与顶底栏
    private void drawSpritesWithHud(Graphics g, int spriteFrame) {
         // Used only during the loss scatter: background, then the sprites at spriteFrame, then
         // the HUD over them.
         this.drawBackground(g);
         this.drawSprites(g,spriteFrame);
         this.drawHud(g);
    }
    
	// 画下落，移动的方块
	protected void drawMovingTiles(Graphics g) {
		// Sprites stand in for the board in state 0 (intro drop or loss scatter) and in state 6
		// once subState is 0, which changeState sets at the start of every swap and fall; drawGlow
		// draws no tiles in these states.
		try {
			switch (this.state) {
			case 0:
				// 画转场
				this.drawSprites(g,this.frame);

				break;
			case 6:
				switch (this.subState) {
				case 0:
					this.drawSprites(g, this.frame);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Number of digits of |num| in the given base, with 0 counted as one digit: 305 in base 10
	 * gives 3.
	 */
	public static int digitCount(int num, int base) {
        int rest = Math.abs(num);
        if (rest == 0) return 1;
        int count = 0;
        while (rest > 0) {
            rest /= base;
            count++;
        }
        return count;
    }
	//数字显示
	public static void drawNumber(Graphics g, Image img, int style, int num,
            int x, int y, int anchor) {
        // Draws |num| from a sheet of digits 0 to 9 left to right: style 0 uses 10x18 cells with a
        // 1 px gap, other styles 9x16 without. The last digit is placed first at the right end, so
        // 305 in style 1 with LEFT at x puts 5 at x+18, 0 at x+9, 3 at x; HCENTER starts at x -
        // 27/2, RIGHT puts 5 at x-9. VCENTER or BOTTOM raise y by half or all of the height.
        try {
        	int rest = Math.abs(num);
        	  int digits = digitCount(rest, 10);
        	int digitWidth = 0;
        	int digitHeight = 0;
        	  switch (style) {
              case 0:
                  digitWidth = 10;
                  digitHeight = 18;
                  break;
              default:
                  digitWidth = 9;
                  digitHeight = 16;
                  break;
          }
              if ((anchor & Graphics.VCENTER) != 0) {
                  y -= digitHeight / 2;
              } else if ((anchor & Graphics.BOTTOM) != 0) {
                  y -= digitHeight;
              }
              for (byte k = 0; k < digits; k++) {
            	  if ((anchor & Graphics.LEFT) != 0) {
                      if(style == 0)
                    	  drawClipped(g, img, (rest % 10) * digitWidth, 0, digitWidth, digitHeight, x+(digits-1-k)*(digitWidth+1), y);
                      else
                    	  drawClipped(g, img, (rest % 10) * digitWidth, 0, digitWidth, digitHeight, x+(digits-1-k)*digitWidth, y);                
                  } else if ((anchor & Graphics.HCENTER) != 0) {
                	  if(style == 0)
                    	  drawClipped(g, img, (rest % 10) * digitWidth, 0, digitWidth, digitHeight, x-(digits*(digitWidth+1))/2+(digits-1-k)*(digitWidth+1), y); 
                      else
                    	  drawClipped(g, img, (rest % 10) * digitWidth, 0, digitWidth, digitHeight, x-(digits*digitWidth)/2+(digits-1-k)*digitWidth, y);
                      // 右对齐
                  } else  if ((anchor & Graphics.RIGHT) != 0) {    
                	  if(style == 0)
                    	  drawClipped(g, img, (rest % 10) * digitWidth, 0, digitWidth, digitHeight, x-digitWidth-k*(digitWidth+1), y); 
                      else
                    	  drawClipped(g, img, (rest % 10) * digitWidth, 0, digitWidth, digitHeight, x-digitWidth-k*digitWidth, y); 
                  }
                 
                  rest /= 10;
              }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Shows the w x h region at (sx, sy) of img at (x, y) by clipping to the target box and
	 * offsetting the image, then restores the full 240x320 clip.
	 */
	public static void drawClipped(Graphics g, Image img, int sx, int sy,
	        int w, int h, int x, int y)
	{
	    g.setClip(x, y, w, h);
	    g.drawImage(img, x - sx, y - sy, 0);
	    g.setClip(0, 0, 240, 320);
	}
	
	/**
	 * combo*10 at the latest scoreCells; added to score per plain tile and shown as the floating
	 * number.
	 */
	protected int pointsPerTile;
	protected int score;
	/**
	 * Steps of the floating-number animation, 0 to 10, restarted by each scoreCells.
	 */
	protected int animStep;
	/**
	 * Cells cleared since the floating-number animation last ended, as {x, y}; drawClearEffects
	 * sets it back to null after 10 frames.
	 */
	protected int [][] clearedCells;
	
	/**
	 * For 10 frames after a scoreCells, draws pointsPerTile above each cleared cell, rising 4 px
	 * per frame from the cell center (0 to 36 px). clearedCells gathers cells from every
	 * scoreCells call until the run ends, and each call restarts animStep at 0, so a quick cascade
	 * shares one run.
	 */
	protected void drawClearEffects(Graphics g) {
		try {
			if (this.clearedCells == null) {
				return;
			}
			// animStep 0..9
			if (this.animating && this.animStep < 10) {
				// 清除，一闪而过
				for (int i = 0; i < this.clearedCells.length; i++) {
					int x = this.originX + (this.clearedCells[i][0] - 1) * 30;
					int y = this.originY + (this.clearedCells[i][1] - 1) * 30;
					 drawNumber(g, hitImage, 1, pointsPerTile,
							x, y - this.animStep * 4, Graphics.TOP | Graphics.HCENTER);
				}

				this.animStep++;
				if (this.animStep == 10) {
					this.animating = false;
					this.clearedCells = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 画出多个精灵
	protected void drawSprites(Graphics g,int spriteFrame) {
		// Moves each sprite from its start cell toward its end at 8 px per frame per axis,
		// clamping once it would pass the end: falling from row -1 to row 3 (120 px) reaches 80 px
		// at frame 10 and 120 px at frame 15, then stays. An axis with equal start and end clamps
		// to 0 at once.
		try {
			for (int i = 0; i < 100; i++) {
				if (this.spriteActive[i] >= 0) {
					int offsetX = (this.spriteTo[i][0] >= this.spriteFrom[i][0] ? 8
							: -8)
							* spriteFrame;
					int offsetY = (this.spriteTo[i][1] >= this.spriteFrom[i][1] ? 8
							: -8)
							* spriteFrame;
					if ((this.spriteTo[i][0] >= this.spriteFrom[i][0] && this.spriteFrom[i][0] * 30
							+ offsetX > this.spriteTo[i][0]
							* 30)
							|| (this.spriteTo[i][0] <= this.spriteFrom[i][0] && this.spriteFrom[i][0] * 30
									+ offsetX < this.spriteTo[i][0]
									* 30)) {
						offsetX = (this.spriteTo[i][0] - this.spriteFrom[i][0])
								* 30;
					}
					if ((this.spriteTo[i][1] >= this.spriteFrom[i][1] && this.spriteFrom[i][1] * 30
							+ offsetY > this.spriteTo[i][1]
							* 30)
							|| (this.spriteTo[i][1] <= this.spriteFrom[i][1] && this.spriteFrom[i][1] * 30
									+ offsetY < this.spriteTo[i][1]
									* 30)) {
						offsetY = (this.spriteTo[i][1] - this.spriteFrom[i][1])
								* 30;
					}
					
					int block = this.spriteActive[i];
					
					this.drawTile(g, this.spriteFrom[i][0], this.spriteFrom[i][1],
							offsetX, offsetY, block,0);
				}
			}

		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

	}
	/* 随机数生成 */

	public static int randomInt(int lowerNum, int upperNum) {
		// Returns lowerNum to upperNum inclusive: randomInt(1, 7) takes |nextInt()| % 7, giving 0
		// to 6, then adds 1.
		return Math.abs(random.nextInt()) % (upperNum - lowerNum + 1)
		+ lowerNum;
	}

	//粒子
	public static Image particleSet0[],particleSet1[],particleSet2[],particleSet3[],particleSet4[],particleSet5[],particleSet6[];
	/**
	 * Frame counts of the seven particle image sets, indexed by set number; loadImageSets sizes
	 * each set from them.
	 */
	protected byte imageCounts[]={3,7,4,6,7,2,4};

	/**
	 * Size of the particles pool, 64 once loadImageSets has run; spawnParticles takes the first
	 * entry with no live particle.
	 */
	protected int particleCount  ;
	protected ParticleSystem[] particles  ;
	/**
	 * Set n has imageCounts[n] frames named "/game/go/" + n + frame, so set 2 frame 3 is "23.png".
	 * set += 1 inside the index moves to the next set. A load failure is swallowed, but the
	 * 64-entry particle pool is still created after the catch.
	 */
	protected void loadImageSets()
	{
		try
		{	int set=0;	
			particleSet0=new Image[imageCounts[set]];
			for(int q=0;q<imageCounts[set];q++)
				particleSet0[q]=Image.createImage("/game/go/"+set+q+".png");
			particleSet1=new Image[imageCounts[set+=1]];
			for(int q=0;q<imageCounts[set];q++)
				particleSet1[q]=Image.createImage("/game/go/"+set+q+".png");
			particleSet2=new Image[imageCounts[set+=1]];
			for(int q=0;q<imageCounts[set];q++)
				particleSet2[q]=Image.createImage("/game/go/"+set+q+".png");
			particleSet3=new Image[imageCounts[set+=1]];
			for(int q=0;q<imageCounts[set];q++)
				particleSet3[q]=Image.createImage("/game/go/"+set+q+".png");
			particleSet4=new Image[imageCounts[set+=1]];
			for(int q=0;q<imageCounts[set];q++)
				particleSet4[q]=Image.createImage("/game/go/"+set+q+".png");
			particleSet5=new Image[imageCounts[set+=1]];
			for(int q=0;q<imageCounts[set];q++)
				particleSet5[q]=Image.createImage("/game/go/"+set+q+".png");
			particleSet6=new Image[imageCounts[set+=1]];
			for(int q=0;q<imageCounts[set];q++)
				particleSet6[q]=Image.createImage("/game/go/"+set+q+".png");

		}catch(Exception e){}
			particleCount=32+32;
		      particles = new ParticleSystem[particleCount] ;
		      for (int q = 0; q < particleCount; ++q)
			  particles[q] = new ParticleSystem(1);
	}
	//爆炸
	protected void spawnParticles(int kind,int tx,int ty){
		// Takes the first pool entry with no live particle and starts each of its particles at the
		// center of cell (tx, ty) with kind as its image set, then stops; with all 64 entries busy
		// nothing happens. Kinds 0 and 1 get vy -7 to -5 and ay 1, kinds 2 and 3 start at rest
		// with ay 1, kind 4 gets vy -12 to -8, and any other kind vx -10 to 10 with ay -1.
		try{
		    for (int i = 0; i < particleCount; ++i)
			{
				if (!particles[i].anyAlive())
				{
					for(int j = 0; j< particles[i].getCount(); ++j){
					particles[i].setKind(j,kind);
					particles[i].resetFrames(j);
					particles[i].setAlive(j,true);
					particles[i].setX(j,this.originX + (tx-1) * 30);
					particles[i].setY(j,this.originY + (ty-1) * 30);
                     if(particles[i].getKind(j)==0||particles[i].getKind(j)==1){
						 particles[i].setVx(j,randomInt(-3,3));
				         particles[i].setVy(j,randomInt(-7,-5));
						 particles[i].setAx(j,0);
						 particles[i].setAy(j,1);
					   }
                    else if(particles[i].getKind(j)==2||particles[i].getKind(j)==3){
						 particles[i].setVx(j,0);
						 particles[i].setVy(j,0);
						 particles[i].setAx(j,0);
						 particles[i].setAy(j,1);
				   		}
					  else if(particles[i].getKind(j)==4){
						  particles[i].setVx(j,randomInt(-3,3));
						  particles[i].setVy(j,randomInt(-12,-8));
						  particles[i].setAx(j,0);
						  particles[i].setAy(j,1);
					   }else  {
							particles[i].setVx(j,randomInt(-10,10));
							particles[i].setVy(j,randomInt(-3,0));
							particles[i].setAx(j,0);
							particles[i].setAy(j,-1);
						 }
						}
					break;
				}
			}
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Steps only entries that still have a live particle; called through update every game step
	 * and directly in the win sequence, where update does not run.
	 */
	protected void updateParticles()
	{
		try{
			  for (int i = 0; i < particleCount; ++i){
		    	if(particles[i].anyAlive()){
		    		particles[i].step();
				}}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Draws each pool entry that still has a live particle, passing all seven image sets.
	 */
	protected void drawParticles(Graphics g)
	{
		try{
		for (int i = 0; i < particleCount; ++i){
	    	if(particles[i].anyAlive()){
	    		particles[i].draw(g,particleSet0,particleSet1,particleSet2,particleSet3,particleSet4,particleSet5,particleSet6);}
		}
	}catch(Exception e){e.printStackTrace();}
	}
}
