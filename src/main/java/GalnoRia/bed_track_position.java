/*
 * Pairs a y value with an x_most_right value, both set by the constructor.
 */
package GalnoRia;

class bed_track_position {
    int y;
    int x_most_right;

    bed_track_position(int y, int x_most_right){
        this.y = y;
        this.x_most_right = x_most_right;
    }
}
