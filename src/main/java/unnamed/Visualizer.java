package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Visualizer {
    void setScale(double scalex, double scaley);

    void paint(Graphics g);


    void setText(String text);

    void setEnabled(boolean recording);

    void clear();

    int getWidth();

    int getHeight();
}
