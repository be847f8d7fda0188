/*
 * Keeps a fixed number of particles in parallel arrays indexed by slot, each slot with a position,
 * velocity, acceleration, frame count, live flag, kind and tag. Callers fill a slot through the
 * setters. They call step once per tick to move every slot and retire slots that leave the bounds,
 * and call draw to paint each slot by its kind from the image arrays passed in. anyAlive reports
 * whether any slot is still marked live.
 */
package com.syribex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ParticleSystem {
    /**
     * Slot capacity, fixed at construction; the setters ignore an index at or above it, but a
     * negative index still reaches the array and throws.
     */
    protected int count;
    protected int[] xs, ys;
    protected int[] vxs, vys;
    protected int[] axs, ays;
    protected int[] frames;
    protected boolean[] alive;
    protected int[] kinds;
    protected int[] tags;

    public ParticleSystem(int numParticles) {
        this.count = numParticles;

        // 初始化粒子数组
        xs = new int[count];
        for (int i = 0; i < count; i++)
            xs[i] = 0;
        ys = new int[count];
        for (int i = 0; i < count; i++)
            ys[i] = 0;
        vxs = new int[count];
        for (int i = 0; i < count; i++)
            vxs[i] = 0;
        // vys starts at -1000, the same value step writes when a particle leaves the bounds; kinds
        // start at -1, which matches no branch in draw, so a fresh slot draws nothing.
        vys = new int[count];
        for (int i = 0; i < count; i++)
            vys[i] = -1000;
        axs = new int[count];
        for (int i = 0; i < count; i++)
            axs[i] = 0;
        ays = new int[count];
        for (int i = 0; i < count; i++)
            ays[i] = 0;
        frames = new int[count];
        for (int i = 0; i < count; i++)
            frames[i] = 0;
        alive = new boolean[count];
        for (int i = 0; i < count; i++)
            alive[i] = false;
        kinds = new int[count];
        for (int i = 0; i < count; i++)
            kinds[i] = -1;
        tags = new int[count];
        for (int i = 0; i < count; i++)
            tags[i] = 0;

    }

    public void step() {
        // Every slot is moved, alive or not. Position takes the old velocity before the
        // acceleration is added, so with vy 0 and ay 2, y moves by 0, then 2, then 4.
        for (int i = 0; i < count; i++) {
            // 更新位置
            xs[i] += vxs[i];
            ys[i] += vys[i];
            // 更新速度
            vxs[i] += axs[i];
            vys[i] += ays[i];
            // 更新帧号
            frames[i]++;

            // 检查是否离屏
            if (xs[i] < 0 - 60 || xs[i] > 240 + 60) {
                setVy(i, -1000);
                setAlive(i, false);
            }
            // The y range runs from -320 up to 380, so a particle may travel far above the top
            // edge but only 60 below 320; x is kept within -60 to 300.
            if (ys[i] < 0 - 320 || ys[i] > 320 + 60) {
                setVy(i, -1000);
                setAlive(i, false);
            }
        }
    }

    public void draw(Graphics g,
            Image[] kind0Images,
            Image[] kind1Images,
            Image[] kind2Images,
            Image[] kind3Images,
            Image[] kind4Images,
            Image[] kind5Images,
            Image[] kind6Images) {

        // Chooses images by kind alone, without checking alive, so each kind's array must be long
        // enough for the indexes used below.
        for (int i = 0; i < count; i++) {
            int x = xs[i];
            int y = ys[i];

            // Kind 0 needs three images, played 0, 1, 2, 1.
            if (kinds[i] == 0) {
                // 帧序列 0,1,2,1 循环
                if (frames[i] % 4 == 3) {
                    g.drawImage(kind0Images[1], x, y, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(kind0Images[frames[i] % 4], x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if (kinds[i] == 1) {
                // Kinds 1, 2, 3 and 6 loop through 7, 4, 6 and 4 images.
                g.drawImage(kind1Images[frames[i] % 7], x, y, Graphics.HCENTER | Graphics.VCENTER);
            } else if (kinds[i] == 2) {
                g.drawImage(kind2Images[frames[i] % 4], x, y, Graphics.HCENTER | Graphics.VCENTER);
            } else if (kinds[i] == 3) {
                g.drawImage(kind3Images[frames[i] % 6], x, y, Graphics.HCENTER | Graphics.VCENTER);
            } else if (kinds[i] == 4) {
                // Kind 4 plays once: frames 0 to 20 divided by 3 give images 0 to 6, three ticks
                // each, and image 6 then holds until resetFrames restarts it.
                if (frames[i] < 21) {
                    g.drawImage(kind4Images[frames[i] / 3], x, y, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(kind4Images[6], x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if (kinds[i] == 5) {
                // Kind 5 switches between two images every two frames: frames 0, 1, 2, 3 give 0,
                // 0, 1, 1.
                g.drawImage(kind5Images[(frames[i] % 4) / 2], x, y, Graphics.HCENTER | Graphics.VCENTER);
            } else if (kinds[i] == 6) {
                g.drawImage(kind6Images[frames[i] % 4], x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    public void setX(int index, int x) {
        if (index < count) {
            xs[index] = x;
        }
    }

    public void setY(int index, int y) {
        if (index < count) {
            ys[index] = y;
        }
    }

    public void setVx(int index, int vx) {
        if (index < count) {
            vxs[index] = vx;
        }
    }

    public void setVy(int index, int vy) {
        if (index < count) {
            vys[index] = vy;
        }
    }

    public void setAx(int index, int ax) {
        if (index < count) {
            axs[index] = ax;
        }
    }

    public void setAy(int index, int ay) {
        if (index < count) {
            ays[index] = ay;
        }
    }

    public void setAlive(int index, boolean isAlive) {
        if (index < count) {
            alive[index] = isAlive;
        }
    }

    public void setKind(int index, int kind) {
        if (index < count) {
            kinds[index] = kind;
        }
    }

    public void resetFrames(int index) {
        if (index < count) {
            frames[index] = 0;
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Stops at the first live slot; with count 0 it returns false.
     */
    public boolean anyAlive() {
        for (int i = 0; i < count; i++) {
            if (alive[i]) {
                return true;
            }
        }
        return false;
    }

    public int getKind(int index) {
        // Unlike the setters, there is no bound check here.
        return kinds[index];
    }
}
