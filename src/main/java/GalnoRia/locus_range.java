package GalnoRia;

// a range from x1 to x2, in bases or, after loci2pos, in pixels
class locus_range {
    long x1, x2;

    locus_range(long x1, long x2){
        this.x1 = x1;
        this.x2 = x2;
    }

    long width(){
        return x2 - x1;
    }

    boolean equal(locus_range lr){
        return x1 == lr.x1 && x2 == lr.x2;
    }
}
