/*
 * Paints the genome tracks and handles mouse hover over them, sharing state through static fields
 * of genome. paintComponent stacks each track image vertically with genome.INTERVAL gaps, then
 * overlays genome.drag_region. contains is used as a hover hook. When no drag is in progress, it
 * replays the same vertical layout to find the track under the pointer. It then either selects
 * that track for dragging or shows a tooltip.
 */
package GalnoRia;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class canvas extends JPanel {
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Each track starts below the previous one's height plus INTERVAL; contains must repeat
        // this arithmetic exactly.
        int y_pos = 0;
        for (track_image key : genome.track_image_lst){
            g.drawImage(key.image,1,y_pos,this);
            y_pos+=key.rect.height+ genome.INTERVAL;
        }
        // The drag region is drawn last so it sits over the tracks.
        g.drawImage(genome.drag_region,1,1,this);
    }

    @Override
    public boolean contains(int x, int y) {
        if (!genome.inDrag){
            // Rectangles are stored relative to their track and shifted by y_pos. For example,
            // with heights of 50 and INTERVAL 10, the second track's rectangles move down 60.
            int y_pos = 0;
            // only when not dragging
            int track_no = 0;
            // Once one tooltip rectangle matches, later tracks skip the tooltip search.
            boolean focused = false;
            for (track_image key : genome.track_image_lst) {
                // A pointer in the top-left corner clears any drag highlight.
                if (y<30 && x<genome.LEFT_MARGIN) {
                    genome.drag_region = null;
                    this.repaint();
                }
                if (y>30) {
                    // The strip between x=15 and LEFT_MARGIN selects the track for dragging and
                    // records its index.
                    if (x>15 && x<genome.LEFT_MARGIN) {
                        Rectangle shifted_rect = new Rectangle(key.rect.x, key.rect.y + y_pos, key.rect.width, key.rect.height);
                        if (shifted_rect.contains(x,y)) {
                            genome.mouseStoppedTrack = track_no;
                            genome.drag_region = new myBufferedImage(genome.canvas_width,genome.canvas_height,BufferedImage.TYPE_INT_ARGB,shifted_rect);
                            this.repaint();
                        }
                    }
                    else {
                        if (!focused) {
                            for (RectText rectText : key.MouseOver){
                                Rectangle shifted_rect = new Rectangle(rectText.rect.x, rectText.rect.y + y_pos,
                                        rectText.rect.width, rectText.rect.height);
                                if (shifted_rect.contains(new Point(x,y))){
                                    this.setToolTipText(rectText.str);
                                    focused = true;
                                    break;
                                }
                            }

                            // Hovering outside the strip drops any existing drag highlight.
                            if (genome.drag_region!=null) {
                                genome.drag_region = null;
                                this.repaint();
                            }
                        }
                    }
                }
                y_pos+=key.rect.height+ genome.INTERVAL;
                track_no ++;
            }
        }
        return super.contains(x, y);
    }
}
