/*
 * Holds a chromosome interval and renders it as chr:start-stop, e.g. chr1:100-200.
 */
package GalnoRia;

class loci_region {
    String chr;
    int start, stop;

    public loci_region(String chr, int start, int stop){
        this.chr = chr;
        this.start = start;
        this.stop = stop;
    }

    public String toString(){
        return (this.chr + ':' + this.start + '-' + this.stop);
    }
}
