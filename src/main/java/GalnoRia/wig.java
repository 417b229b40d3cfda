/*
 * Holds one wiggle bar: a named, stranded range with a value and a colour string. The start/stop
 * constructor wraps the pair in a locus_range and delegates to the other constructor.
 */
package GalnoRia;

// one bar of a wiggle track
class wig {
    String name;
    String chr;
    String strand;
    locus_range loci;
    double value;
    String color;

    wig(String name, String chr, String strand, long start, long stop, double value, String color){
        this(name, chr, strand, new locus_range(start, stop), value, color);
    }

    wig(String name, String chr, String strand, locus_range loci, double value, String color){
        this.name = name;
        this.chr = chr;
        this.strand = strand;
        this.loci = loci;
        this.value = value;
        this.color = color;
    }
}
