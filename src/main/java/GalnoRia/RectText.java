package GalnoRia;

import java.awt.Rectangle;

// a hover rectangle and its tooltip text
class RectText {
    Rectangle rect;
    String str;

    RectText(Rectangle rect, String str){
        this.rect = rect;
        this.str = str;
    }
}
