/*
 * Contract for a drawable overlay that is scaled, painted into a Graphics, given text, toggled and
 * cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Visualizer {
    void setScale(double scaleH, double scaleW);

    void paint(Graphics g);


    void setText(String text);

    void setEnabled(boolean enabled);

    void clear();

    int getWidth();

    int getHeight();
}
