package GalnoRia;

import java.awt.Rectangle;
import java.util.ArrayList;

// one drawn track: its image, the area it covers and its tooltips
class track_image {
    myBufferedImage image;
    Rectangle rect;
    ArrayList<RectText> MouseOver;

    track_image(myBufferedImage image, Rectangle rect, ArrayList<RectText> MouseOver){
        this.image = image;
        this.rect = rect;
        this.MouseOver = MouseOver;
    }
}
