/*
 * Draws one line of text in a given colour. When the text is longer than the visible width, it
 * shows only a window of charsPerView characters starting at scrollPos. setScale must run before
 * paint to set the draw position and window size. Each clear call moves the window one character
 * on and wraps back to the start at the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText implements Visualizer {
    public String text;
    public int x;
    public int y;
    public int drawX;
    public int drawY;
    public int color;
    public boolean visible;
    public int scrollPos, charsPerView;

    public ScrollingText(String text, int x, int y, boolean visible , int color) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.visible = visible;
        this.color = color;
        scrollPos = 0;
    }

    public final void setEnabled(boolean enabled) {
        this.visible = enabled;
    }

    public final void setScale(double scaleH, double scaleW) {
        // Scales of 1 or less keep the given coordinates; larger scales divide them, e.g. x 100 at
        // scaleW 2 draws at 50.
        if (scaleW <= 1) {
            drawX = x;            
        } else {
            drawX = (int) (x / scaleW);
        }
        if (scaleH <= 1) {
            drawY = y;        
        } else {
            drawY = (int) (y / scaleH);
        }        
        // The window is 34 characters at scale 1; at scaleW 2 it becomes 17.
        charsPerView=(int) (34 / scaleW);
    }

    public final void paint(Graphics g) {
        if(visible){
            int oldColor = g.getColor();
            g.setColor(color);
            String tmp=text;
            // For example, 40 characters, a window of 34 and scrollPos 3 draw characters 3 to 36.
            if(text.length() > charsPerView){
                int end=scrollPos+charsPerView;
                if(end > text.length() ) end=text.length();                
                tmp= text.substring(scrollPos,end);
            }
            g.drawString(tmp, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            g.setColor(oldColor);
        }
    }

    public final void setText(String s) {
        text = s;
        scrollPos = 0;
    }
    public final int getWidth() {
        return -1;
    }

    public final int getHeight() {
        return -1;
    }

    public final void clear() {
        scrollPos += 1;
        // Wraps once the window would pass the end: for 40 characters and a window of 34,
        // positions run 0 to 6, then back to 0.
        if (scrollPos > (text.length() - charsPerView) ) scrollPos = 0;
    }
}
