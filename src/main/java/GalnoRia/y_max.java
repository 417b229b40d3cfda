package GalnoRia;

// the per-strand maxima of a wiggle track
class y_max {
    double plusStrand;
    double minusStrand;

    y_max(double plusStrand, double minusStrand){
        this.plusStrand = plusStrand;
        this.minusStrand = minusStrand;
    }
}
