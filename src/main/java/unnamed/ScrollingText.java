package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText implements Visualizer {
    public String text;
    public int maxWidth;
    public int maxHeight;
    public int scaledWidth;
    public int scaledHeight;
    public int color;
    public boolean visible;
    public int scrollPos, charsPerView;

    public ScrollingText(String text, int w, int h, boolean visible , int color) {
        this.maxWidth = w;
        this.maxHeight = h;
        this.text = text;
        this.visible = visible;
        this.color = color;
        scrollPos = 0;
    }

    public final void setEnabled(boolean enabled) {
        this.visible = enabled;
    }

    public final void setScale(double w, double h) {
        if (h <= 1) {
            scaledWidth = maxWidth;            
        } else {
            scaledWidth = (int) (((double) maxWidth) / ((double) h));
        }
        if (w <= 1) {
            scaledHeight = maxHeight;        
        } else {
            scaledHeight = (int) (((double) maxHeight) / ((double) w));
        }        
        charsPerView=(int) (34 / h);
    }

    public final void paint(Graphics g) {
        if(visible){
            int oldColor = g.getColor();
            g.setColor(color);
            String tmp=text;
            if(text.length() > charsPerView){
                int end=scrollPos+charsPerView;
                if(end > text.length() ) end=text.length();                
                tmp= text.substring(scrollPos,end);
            }
            g.drawString(tmp, scaledWidth, scaledHeight, Graphics.TOP | Graphics.LEFT);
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
        if (scrollPos > (text.length() - charsPerView) ) scrollPos = 0;
    }
}
