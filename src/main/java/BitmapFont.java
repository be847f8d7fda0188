/*
 * Draws strings in a fixed-width bitmap font whose glyphs sit side by side in one image strip, in
 * the same order as chars. Both drawing methods first align the whole string by hAlign and vAlign.
 * Then, for each character that is not a space, they clip to one cell and draw the strip shifted
 * so only that glyph shows, and restore the caller's clip at the end. drawWave also steps a
 * private frame counter on each call so the glyphs bob up and down.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    public Image glyphs;
    public String chars;
    public int charWidth;
    public int charHeight;
    public int spacing;
    public int hAlign;
    public int vAlign;
    /**
     * Wave phase for drawWave, counting up to 100 and then back to 0, one step per call.
     */
    private int frame;

    public BitmapFont(Image image, String characters, int width, int height) {
        this.frame = 0;
        this.glyphs = image;
        this.chars = characters;
        this.charWidth = width;
        this.charHeight = height;
    }

    public void setHAlign(int align) {
        this.hAlign = align;
    }

    public void drawText(Graphics g, String text, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int length = text.length();
        // Spacing falls only between glyphs: charWidth 8, spacing 2 and five chars give 10*5-2 =
        // 48, so hAlign 1 moves x left by 24 and hAlign 2 by 48, while any other value keeps x as
        // the left edge.
        int totalWidth = ((this.charWidth + this.spacing) * length) - this.spacing;

        switch (this.hAlign) {
            case 1: // 居中
                x -= totalWidth / 2;
                break;
            case 2: // 右对齐
                x -= totalWidth;
                break;
        }

        // vAlign has no setter and is read from the public field: 1 centres the text on y, 2 puts
        // its bottom on y.
        switch (this.vAlign) {
            case 1: // 居中
                y -= this.charHeight / 2;
                break;
            case 2: // 底部对齐
                y -= this.charHeight;
                break;
        }

        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            // A space draws nothing but still takes its cell, because drawX comes from i.
            if (c != ' ') {
                int charIndex = this.chars.indexOf(c);
                int drawX = x + (this.charWidth + this.spacing) * i;
                // The clip limits drawing to one cell, and shifting the strip left by
                // charWidth*charIndex lines that glyph up with the cell.
                g.setClip(drawX, y, this.charWidth, this.charHeight);
                g.drawImage(this.glyphs, drawX - (this.charWidth * charIndex), y, 0);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void drawWave(Graphics g, String text, int x, int y) {
        if (this.frame < 100) {
            this.frame++;
        } else {
            this.frame = 0;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int length = text.length();
        int totalWidth = ((this.charWidth + this.spacing) * length) - this.spacing;

        switch (this.hAlign) {
            case 1: // 居中
                x -= totalWidth / 2;
                break;
            case 2: // 右对齐
                x -= totalWidth;
                break;
        }

        switch (this.vAlign) {
            case 1: // 居中
                y -= this.charHeight / 2;
                break;
            case 2: // 底部对齐
                y -= this.charHeight;
                break;
        }

        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c != ' ') {
                int charIndex = this.chars.indexOf(c);
                int drawX = x + (this.charWidth + this.spacing) * i;
                // 按帧和字符位置计算上下浮动偏移 (0..3)
                int offset = ((this.frame + i) % 8) / 2;

                // Offset 3 draws at y, while 0, 1 and 2 draw at y-1, y and y+1, so each glyph
                // stays within one pixel of the line.
                if (offset == 3) {
                    g.setClip(drawX, y, this.charWidth, this.charHeight);
                    g.drawImage(this.glyphs, drawX - (this.charWidth * charIndex), y, 0);
                } else {
                    g.setClip(drawX, y + offset - 1, this.charWidth, this.charHeight);
                    g.drawImage(this.glyphs, drawX - (this.charWidth * charIndex), y + offset - 1, 0);
                }
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
