package GalnoRia;

// wiggle class stands for one region of wiggle track
class wiggle {
    String name;
    String chr;
    int start, stop;
    int val;

    public wiggle (String name, String chr, int start, int stop, int val){
        this.name = name;
        this.chr = chr;
        this.start = start;
        this.stop = stop;
        this.val = val;
    }

    public boolean larger(wiggle wg){
        // returns true if this region lies after wg (by chromosome, then start)
        int chr_int = Integer.parseInt(this.chr.replace("chr","").replace("X","23")
                .replace("Y","24").replace("M", "25"));
        int wg_chr_int = Integer.parseInt(wg.chr.replace("chr","").replace("X","23")
                .replace("Y","24").replace("M", "25"));
        if (chr_int>wg_chr_int)
            return true;
        if (chr_int<wg_chr_int)
            return false;
        else {
            // Equal starts return false, and stop and val are ignored.
            if (this.start>wg.start)
                return true;
            else{
                return false;
            }
        }

    }
}
