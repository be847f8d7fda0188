/*
 * Runs the front end as a small state machine with two entry points: paint draws the current frame
 * and handleKey changes state for one key. The order of precedence is fixed: the exit prompt
 * (exitConfirm) overrides everything, then the title scene, then the menu chosen by screen (0
 * main, 1 mode select, 2 settings), with selectedIndex as the highlighted row. Most choices leave
 * the menus by writing MainCanvas.nextState, MainCanvas.dialogOpen or GameConfig fields. Images
 * come from loadImages in the constructor. bgImages and both bitmap fonts are static, so every
 * instance shares them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and handles keys for the animated title scene (while MainCanvas.titleShowing is set),
 * the exit prompt and three menu screens, all laid out for a fixed 240x320 canvas.
 */
public class MenuScreen {
    // 菜单屏幕状态
    private byte screen = 0;
    /**
     * Row index within the current screen. handleKey clamps it to 0–5, 0–2 or 0–1 and resets it to
     * 0 on each screen change, so a new screen opens on its first row.
     */
    private byte selectedIndex = 0;
    // 资源
    private Image fontImage;  // 字体图像
    private Image titleImage; // 标题图像
    // 初始化状态
    public static int initState = 1;  // 初始化状态

    /**
     * Pixel shift applied to both axes of the tiled background. It runs from 0 up to the tile
     * width and then wraps, so the tiles drift diagonally.
     */
    private int scrollOffset = 0;    // 滚动偏移量
    // 动画位置
    private int[] animPos = new int[] { 240, 320, 1 };
    // 帧计数
    private byte frame = 0;
    /**
     * Counts 0 to 27 to pick the fish image. The fish position lives in animPos as x, y and a step
     * that grows by one each frame.
     */
    private byte fishFrame = 0;
    // 背景图像
    private Image backgroundImage;
    private Image landImage;
    // 动物图像数组
    private Image[] animalImages;
    private Image[] batImages;
    private Image[] birdImages;
    private Image[] fishImages;
    // 背景图像
    public static Image[] bgImages;
    // 位图字体
    public static BitmapFont menuFont; 
    public static BitmapFont hintFont;
    // 退出确认标志
    private boolean exitConfirm = false;

    // 构造函数
    public MenuScreen(MainCanvas canvas) {
        if (initState == 0) {
            initState = 1;
        }

        // Which images load depends on MainCanvas.titleShowing at construction time; see
        // loadImages.
        loadImages();  // 加载图像
    }
    /**
     * Tiles bgImages[0] across the canvas and advances scrollOffset by one pixel per call, so the
     * pattern drifts down and to the right. A shift of exactly one tile looks the same as no
     * shift, so the wrap from imgWidth back to 0 is seamless.
     */
    private void drawScrollingBackground(Graphics graphics) {
        int imgWidth = bgImages[0].getWidth();
        int imgHeight = imgWidth; // 假设是正方形图块

        // 更新滚动偏移
        scrollOffset = scrollOffset < imgWidth ? scrollOffset + 1 : 0;

        // Rows and columns start at -1 and run two tiles past the screen so the shifted grid
        // leaves no gap at any edge. With a 40-pixel tile, x runs from -1 to 7, covering
        // -40+offset up to 320+offset.
        for (int x = -1; x < (240 / imgWidth) + 2; x++) {
            for (int y = -1; y < (320 / imgWidth) + 2; y++) {
                graphics.drawImage(bgImages[0], 
                                  x * (imgWidth) + scrollOffset, 
                                  y * (imgHeight) + scrollOffset, 
                                  Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // 绘制方法
    public void paint(Graphics graphics) {
        // The exit prompt replaces the whole screen and returns early, so no menu or title is
        // drawn beneath it.
        if (exitConfirm) {
            // 黑色背景
            int screenW = 240, screenH = 320;
            graphics.setClip(0, 0, screenW, screenH);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenW, screenH);
            
            // 确认对话框
            graphics.setFont(GameConfig.smallFont);
            graphics.setColor(0xffffff);
            graphics.drawString("更多精彩游戏", 120, 135, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString("请先退出游戏", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
            // Corner labels for the soft keys. handleKey treats key code 6 as yes (open more
            // games, then exit) and 7 as no.
            graphics.drawString("是", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("否", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }

        // Shared layout for the fixed 240x320 canvas: rows sit 40 pixels apart starting at y 40.
        // Labels start at 120 - 2*23 = 74, so a four-glyph label of 23-pixel glyphs is centred on
        // x 120.
        int offsetX = 40;  // 水平偏移量
        int offsetY = 40;  // 垂直偏移量
        int spacing = 40;  // 项目间距
        int charWidth = 23;  // 字符宽度

        // Resets the clip to the full canvas so no clip left from earlier drawing limits this
        // frame.
        graphics.setClip(0, 0, 240, 320);

      // Title scene; any key clears MainCanvas.titleShowing in handleKey and switches to the menus.
      if (MainCanvas.titleShowing) {

            // frame runs 0..120 and then wraps. The bird and bat use frame % 4, and the ground
            // animal uses frame % 6.
            frame = frame < 120 ? (byte)(frame + 1) : 0;

            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            
            graphics.drawImage(landImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
            
            graphics.drawImage(birdImages[frame % 4], 80, 120, Graphics.HCENTER | Graphics.VCENTER);
            
            graphics.drawImage(batImages[frame % 4], 160, 120, Graphics.HCENTER | Graphics.VCENTER);            

            // The six-step cycle shows animal images 0,1,2,3,0,0, because steps 4 and 5 fall back
            // to image 0. The animal's bottom edge sits one pixel below the top of the
            // bottom-anchored land strip.
            int animIndex = frame % 6;
            if (animIndex > 3) {
                graphics.drawImage(animalImages[0], 120, 320 - landImage.getHeight() + 1, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                graphics.drawImage(animalImages[animIndex], 120, 320 - landImage.getHeight() + 1, Graphics.HCENTER | Graphics.BOTTOM);
            }

            // The fish jump restarts once y reaches 240; the initial y of 320 forces a restart on
            // the first frame. A restart sets the position to (180, 220), the step to 1 and
            // fishFrame to 0, and the update below still runs in the same frame.
            if (animPos[1] >= 240) {
                animPos[0] = 180;
                animPos[1] = 220;
                animPos[2] = 1;
                fishFrame = 0;
            } else {
                animPos[2]++;
            }

            // Each frame x moves 5 left and y changes by step - 15, so y rises while step < 15 and
            // falls after it. From a restart y goes 206, 193, 181, ..., levels off at step 15 and
            // passes 240 at step 31 (y 251, x 25), and the next frame restarts the jump.
            animPos[0] -= 5;
            animPos[1] = animPos[1] - 15 + animPos[2];

            int fishX = animPos[0];
            int fishY = animPos[1];

            // fishFrame runs 0..27, and 27 % 27 is 0, so (fishFrame % 27) / 3 yields 0..8. Image 0
            // gets four of the 28 ticks and each other image gets three.
            fishFrame = fishFrame < 27 ? (byte)(fishFrame + 1) : 0;

            // The else branch covers counts 24–26 and draws image 8. Anchor 0 is treated as
            // TOP|LEFT, so (fishX, fishY) is the image's top-left corner.
            if ((fishFrame % 27) / 3 < 8) {
                graphics.drawImage(fishImages[(fishFrame % 27) / 3], fishX, fishY, 0);
            } else {
                graphics.drawImage(fishImages[8], fishX, fishY, 0);
            }

            // Drawn after the animals so the title sits on top of them.
            graphics.drawImage(titleImage, 120, 5, Graphics.HCENTER | Graphics.TOP);
            
            // The hint starts at 120 - 3*23 = 51, centring six 23-pixel glyphs on x 120.
            hintFont.drawWave(graphics, "按任意键继续", 120 - charWidth * 3, 280);
            MainCanvas.sleep(60);
        }

        else {
            // All menu screens share the drifting tiled background behind their panels.
            drawScrollingBackground(graphics);

            if (screen == 0) {
                // 主菜单
                MainCanvas.drawNineSlice(graphics, bgImages[1], offsetX, 30, 160, 250);

                // Each row is drawn with the plain slot image, then the selected row is redrawn on
                // top with bgImages[3]. For example, selectedIndex 2 highlights y = 40 + 2*40 =
                // 120.
                for (int i = 0; i < 6; i++) {
                    MainCanvas.drawNineSlice(graphics, bgImages[2], offsetX + 10, offsetY + i * spacing, 140, 30);
                }

                MainCanvas.drawNineSlice(graphics, bgImages[3], offsetX + 10, offsetY + selectedIndex * spacing, 140, 30);

                // Only the selected label uses drawWave; the rest use drawText at the same
                // position, 3 pixels below the top of their slot.
                if (selectedIndex == 0) {
                    menuFont.drawWave(graphics, "开始游戏", 120 - charWidth * 2, offsetY + 3);
                } else {
                    menuFont.drawText(graphics, "开始游戏", 120 - charWidth * 2, offsetY + 3);
                }

                if (selectedIndex == 1) {
                    menuFont.drawWave(graphics, "游戏设定", 120 - charWidth * 2, offsetY + spacing * 1 + 3);
                } else {
                    menuFont.drawText(graphics, "游戏设定", 120 - charWidth * 2, offsetY + spacing * 1 + 3);
                }

                if (selectedIndex == 2) {
                    menuFont.drawWave(graphics, "教程帮助", 120 - charWidth * 2, offsetY + spacing * 2 + 3);
                } else {
                    menuFont.drawText(graphics, "教程帮助", 120 - charWidth * 2, offsetY + spacing * 2 + 3);
                }

                if (selectedIndex == 3) {
                    menuFont.drawWave(graphics, "关于游戏", 120 - charWidth * 2, offsetY + spacing * 3 + 3);
                } else {
                    menuFont.drawText(graphics, "关于游戏", 120 - charWidth * 2, offsetY + spacing * 3 + 3);
                }

                if (selectedIndex == 4) {
                    menuFont.drawWave(graphics, "更多有喜", 120 - charWidth * 2, offsetY + spacing * 4 + 3);
                } else {
                    menuFont.drawText(graphics, "更多有喜", 120 - charWidth * 2, offsetY + spacing * 4 + 3);
                }

                if (selectedIndex == 5) {
                    menuFont.drawWave(graphics, "退出游戏", 120 - charWidth * 2, offsetY + spacing * 5 + 3);
                } else {
                    menuFont.drawText(graphics, "退出游戏", 120 - charWidth * 2, offsetY + spacing * 5 + 3);
                }
            } 
            
            else if (screen == 1) {
                // 游戏模式选择菜单
                MainCanvas.drawNineSlice(graphics, bgImages[1], offsetX, 40, 160, 190);

                // Mode rows sit 30 pixels lower than the main menu rows, at y 70, 110 and 150.
                for (int i = 0; i < 3; i++) {
                    MainCanvas.drawNineSlice(graphics, bgImages[2], offsetX + 10, offsetY + 30 + i * spacing, 140, 30);
                }

                MainCanvas.drawNineSlice(graphics, bgImages[3], offsetX + 10, offsetY + 30 + selectedIndex * spacing, 140, 30);

                if (selectedIndex == 0) {
                    menuFont.drawWave(graphics, "经典模式", 120 - charWidth * 2, offsetY + 30 + 3);
                } else {
                    menuFont.drawText(graphics, "经典模式", 120 - charWidth * 2, offsetY + 30 + 3);
                }

                if (selectedIndex == 1) {
                    menuFont.drawWave(graphics, "计时模式", 120 - charWidth * 2, offsetY + 30 + spacing * 1 + 3);
                } else {
                    menuFont.drawText(graphics, "计时模式", 120 - charWidth * 2, offsetY + 30 + spacing * 1 + 3);
                }

                if (selectedIndex == 2) {
                    menuFont.drawWave(graphics, "无限模式", 120 - charWidth * 2, offsetY + 30 + spacing * 2 + 3);
                } else {
                    menuFont.drawText(graphics, "无限模式", 120 - charWidth * 2, offsetY + 30 + spacing * 2 + 3);
                }

                // Static label; key code 7 returns to the main menu from this screen.
                menuFont.drawText(graphics, "返回", 145, 195);
            } 
            
            else if (screen == 2) {
                // 游戏设定菜单
                MainCanvas.drawNineSlice(graphics, bgImages[1], offsetX, 60, 160, 190);

                // Only two slots are drawn, at y 110 and 150, one row spacing below where screen
                // 1's rows start.
                MainCanvas.drawNineSlice(graphics, bgImages[2], offsetX + 10, offsetY + spacing + 30, 140, 30);
                MainCanvas.drawNineSlice(graphics, bgImages[2], offsetX + 10, offsetY + 30 + 2 * spacing, 140, 30);

                // The extra + spacing maps selectedIndex 0 to y 110 and 1 to y 150, matching the
                // two slots above.
                MainCanvas.drawNineSlice(graphics, bgImages[3], offsetX + 10, offsetY + 30 + spacing * selectedIndex + spacing, 140, 30);

                // The labels read the SoundManager flags on every frame, so a toggle made in
                // handleKey shows on the next paint.
                if (selectedIndex == 0) {
                    if (SoundManager.musicEnabled) {
                        menuFont.drawWave(graphics, "音乐 开", 120 - charWidth * 2, offsetY + 30 + spacing + 3);
                    } else {
                        menuFont.drawWave(graphics, "音乐 关", 120 - charWidth * 2, offsetY + 30 + spacing + 3);
                    }
                } else {
                    if (SoundManager.musicEnabled) {
                        menuFont.drawText(graphics, "音乐 开", 120 - charWidth * 2, offsetY + 30 + spacing + 3);
                    } else {
                        menuFont.drawText(graphics, "音乐 关", 120 - charWidth * 2, offsetY + 30 + spacing + 3);
                    }
                }

                if (selectedIndex == 1) {
                    if (SoundManager.effectsEnabled) {
                        menuFont.drawWave(graphics, "音效 开", 120 - charWidth * 2, offsetY + 30 + spacing * 2 + 3);
                    } else {
                        menuFont.drawWave(graphics, "音效 关", 120 - charWidth * 2, offsetY + 30 + spacing * 2 + 3);
                    }
                } else {
                    if (SoundManager.effectsEnabled) {
                        menuFont.drawText(graphics, "音效 开", 120 - charWidth * 2, offsetY + 30 + spacing * 2 + 3);
                    } else {
                        menuFont.drawText(graphics, "音效 关", 120 - charWidth * 2, offsetY + 30 + spacing * 2 + 3);
                    }
                }

                menuFont.drawText(graphics, "返回", 145, 215);
            }
        }
    }

    // 释放图像
    public void releaseImages() {
        // Drops the per-screen image references. bgImages, menuFont and hintFont are static and
        // stay in place, so the menus can still draw afterwards.
        fontImage = null;
        backgroundImage=null;
        landImage=null;
        titleImage = null;
        // Title-scene arrays are dropped only while MainCanvas.titleShowing is still set; otherwise
        // they stay referenced.
        if(MainCanvas.titleShowing){
        // Each array is null-checked because it exists only if loadImages ran while the title was
        // showing.
        for (int i = 0; i < 4; i++) {
            if (animalImages != null) animalImages[i] = null;
            if (batImages != null) batImages[i] = null;
            if (birdImages != null) birdImages[i] = null;
            if (fishImages != null) fishImages[i] = null;
        }
        // 最后释放整个数组
          animalImages = null;
          batImages = null;
            birdImages = null;
          fishImages = null;
    }

    }

    // 加载图像
    public void loadImages() {
        try {
            // bgImages is static and is created only in this branch, so the menu screens rely on a
            // load that ran while MainCanvas.titleShowing was set.
            if(MainCanvas.titleShowing){
                backgroundImage = Image.createImage("/menu/bg/bg.png");
                landImage = Image.createImage("/menu/bg/Land.png");
                
                
                titleImage = Image.createImage("/menu/menu.png");
                
                animalImages = new Image[4];
                batImages = new Image[4];
                birdImages = new Image[4];
                bgImages = new Image[4];
    
                // Files are numbered from 1, so index i loads (i + 1).png. As paint uses them,
                // bgImages[0] is the scrolling tile, [1] the menu panel, [2] an unselected row and
                // [3] the selected row.
                for (int i = 0; i < 4; i++) {
                    animalImages[i] = Image.createImage("/menu/Animals/" + (i + 1) + ".png");
                    batImages[i] = Image.createImage("/menu/Bat/" + (i + 1) + ".png");
                    birdImages[i] = Image.createImage("/menu/Bird/" + (i + 1) + ".png");
                    bgImages[i] = Image.createImage("/menu/bg/" + (i + 1) + ".png");
                }
    
                // Nine fish frames, matching the 0..8 index range computed in paint.
                fishImages = new Image[9];
                for (int i = 0; i < 9; i++) {
                    fishImages[i] = Image.createImage("/menu/Fish/" + (i + 1) + ".png");
                }
            }  
             // Both fonts load whatever the title state is. fontImage serves as a temporary and is
             // cleared after each BitmapFont is built.
             fontImage = Image.createImage("/ui/zi.png");
             menuFont = new BitmapFont(fontImage, "开始游戏设定教程帮助关于退出经典模式计时无限音乐开关效分数关卡时间消除连击返回菜单更多有喜", 23, 23);
            fontImage = null;

            fontImage = Image.createImage("/ui/zi1.png");
            hintFont = new BitmapFont(fontImage, "按任意键继续", 23, 22);
fontImage = null;
        } catch (Exception e) {
            // Any failure, such as a missing resource, lands here. Every image and font after the
            // failing one is then not created and stays null.
            System.out.println("noImage");
        }
    }

    // 处理按键输入
    public void handleKey(int keyCode) {
        // While the exit prompt is up, every key is consumed here: code 6 opens the more-games
        // page and then exits, code 7 closes the prompt, and any other key is ignored.
        if (exitConfirm) {
            if (keyCode == 6) {
                Midlet.instance.openMoreGames();
                // 退出游戏
                Midlet.instance.exitGame();
            } else if (keyCode == 7) {
                exitConfirm = false;
            }
            return;
        }

        // A key pressed on the title scene only dismisses it; the same key does not also act on
        // the main menu.
        if(MainCanvas.titleShowing){
            MainCanvas.titleShowing=false;
            return;
        }

         
        if (screen == 0) {
            // Up decrements and then clamps. The move sound plays only when the index actually
            // changed, so pressing up on row 0 is silent.
            if (keyCode == GameConfig.keyUp2 || keyCode == GameConfig.keyUpAlt1 ||
                keyCode == GameConfig.keyUp4 || keyCode == GameConfig.keyUpAlt2) {
                selectedIndex = (byte)(selectedIndex - 1);
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                } else {
                    SoundManager.playSound(2, 1);
                    System.out.println("2");
                }
            } 
            
            else if (keyCode == GameConfig.keyDown8 || keyCode == GameConfig.keyDownAlt1 ||
                     keyCode == GameConfig.keyDown6 || keyCode == GameConfig.keyDownAlt2) {
                selectedIndex = (byte)(selectedIndex + 1);
                if (selectedIndex > 5) {
                    selectedIndex = 5;
                } else {
                    SoundManager.playSound(2, 1);
                    System.out.println("3");
                }
            } 
            
            else if (keyCode == GameConfig.keyFire5 || keyCode == GameConfig.keyFireAlt) {
                // Rows 0 and 1 switch screens within this class, and rows 2 and 3 request
                // MainCanvas.nextState 3 and 4. Row 4 sets exitConfirm to the result of
                // openMoreGames, so a true result brings up the exit prompt. Row 5 opens
                // MainCanvas's dialog at step 0.
                if (selectedIndex == 0) {
                    // 开始
                    selectedIndex = 0;
                    screen = 1;
                } 
                
                else if (selectedIndex == 1) {
                    // 游戏设定
                    selectedIndex = 0;
                    screen = 2;
                } 
                
                else if (selectedIndex == 2) {
                    // 帮助
                    selectedIndex = 0;
                    MainCanvas.nextState = 3;
                } 
                
                else if (selectedIndex == 3) {
                    // 关于游戏
                    selectedIndex = 0;
                    MainCanvas.nextState = 4;
                } 

                else if (selectedIndex== 4) {
                    // 更多游戏
                      exitConfirm = Midlet.instance.openMoreGames();
                }

                else if (selectedIndex == 5) {
                    // 退出
                    selectedIndex = 0;
                    MainCanvas.dialogOpen = true;
                    MainCanvas.dialogStep = 0;
                }
            }
        } 
        
        else if (screen == 1) {
            if (keyCode == GameConfig.keyUp2 || keyCode == GameConfig.keyUpAlt1 ||
                keyCode == GameConfig.keyUp4 || keyCode == GameConfig.keyUpAlt2) {
                selectedIndex = (byte)(selectedIndex - 1);
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                } else {
                    SoundManager.playSound(2, 1);
                }
            } 
            
            else if (keyCode == GameConfig.keyDown8 || keyCode == GameConfig.keyDownAlt1 ||
                     keyCode == GameConfig.keyDown6 || keyCode == GameConfig.keyDownAlt2) {
                selectedIndex = (byte)(selectedIndex + 1);
                if (selectedIndex > 2) {
                    selectedIndex = 2;
                } else {
                    SoundManager.playSound(2, 1);
                }
            } 
            
            else if (keyCode == GameConfig.keyFire5 || keyCode == GameConfig.keyFireAlt) {
                // Every mode sets both GameConfig.level and GameConfig.timed before requesting
                // state 9, so nothing from an earlier choice carries over: classic is 1/0, timed
                // is 1/1, endless is -1/0.
                if (selectedIndex == 0) {
                    // 经典模式
                    GameConfig.level = 1;
                    GameConfig.timed = 0;
                    MainCanvas.nextState = 9;
                } 
                
                else if (selectedIndex == 1) {
                    // 计时模式
                    GameConfig.level = 1;
                    GameConfig.timed = 1;
                    MainCanvas.nextState = 9;
                } 
                
                else if (selectedIndex == 2) {
                    // 无限模式
                    GameConfig.level = -1;
                    GameConfig.timed = 0;
                    MainCanvas.nextState = 9;
                }
            } 
            
            else if (keyCode == 7) {
                // 返回到主菜单
                selectedIndex = 0;
                screen = 0;
            }
        } 
        
        else if (screen == 2) {
            // Settings navigation clamps to rows 0..1 and, unlike the other screens, plays no move
            // sound.
            if (keyCode == GameConfig.keyUp2 || keyCode == GameConfig.keyUpAlt1 ||
                keyCode == GameConfig.keyUp4 || keyCode == GameConfig.keyUpAlt2) {
                selectedIndex = (byte)(selectedIndex - 1);
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
            } 
            
            else if (keyCode == GameConfig.keyDown8 || keyCode == GameConfig.keyDownAlt1 ||
                     keyCode == GameConfig.keyDown6 || keyCode == GameConfig.keyDownAlt2) {
                selectedIndex = (byte)(selectedIndex + 1);
                if (selectedIndex > 1) {
                    selectedIndex = 1;
                }
            } 
            
            else if (keyCode == GameConfig.keyFire5 || keyCode == GameConfig.keyFireAlt) {

                // Flipping musicEnabled changes only the flag; SoundManager.playMusic checks it on
                // its next call.
                if (selectedIndex == 0) {
                    // 音乐开关

                    if (SoundManager.musicEnabled) {
                        SoundManager.musicEnabled = false;
                    } 
                    
                    else {
                        SoundManager.musicEnabled = true;
                    }
                } 
                
                else if (selectedIndex == 1) {
                    // 音效开关

                    if (SoundManager.effectsEnabled) {
                        SoundManager.effectsEnabled = false;
                    } 
                    
                    else {
                        SoundManager.effectsEnabled = true;
                    }
                } 
            } 
            
            else if (keyCode == 7) {
                // 返回到主菜单
                selectedIndex = 0;
                // Back resets selectedIndex, so the main menu reopens on its first row rather than
                // on the row last used.
                screen = 0;
            }
        }
    }
}
