package GalnoRia;

// the per-strand maxima of a wiggle track
class y_max {
    double plueStrand;
    double minusStrand;

    y_max(double plueStrand, double minusStrand){
        this.plueStrand = plueStrand;
        this.minusStrand = minusStrand;
    }
}
