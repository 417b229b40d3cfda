/*
 * Holds one feature of a bed track. The nine-argument constructor fills the shared fields and tags
 * the feature "bed"; the twelve-argument one first delegates to it, then retags it "bed12" and
 * adds the block count with the block size and start strings as given.
 */
package GalnoRia;

// one feature of a bed track; only the 12-argument form has blocks
class bed {
    String type;
    locus_range loci;
    String name;
    int score;
    String strand;
    int thickStart, thickStop;
    String itemRgb;
    int blockCount;
    /**
     * On the nine-argument form these stay null and blockCount stays 0.
     */
    String blockSizes, blockStarts;

    bed(String chr, int chromStart, int chromEnd, String name, int score, String strand,
            int thickStart, int thickStop, String itemRgb){
        this.type = "bed";
        this.loci = new locus_range(chromStart, chromEnd);
        this.name = name;
        this.score = score;
        this.strand = strand;
        this.thickStart = thickStart;
        this.thickStop = thickStop;
        this.itemRgb = itemRgb;
    }

    bed(String chr, int chromStart, int chromEnd, String name, int score, String strand,
            int thickStart, int thickStop, String itemRgb, int blockCount, String blockSizes, String blockStarts){
        this(chr, chromStart, chromEnd, name, score, strand, thickStart, thickStop, itemRgb);
        // This runs after the delegated call has set "bed", so type ends up naming the constructor
        // that built the feature.
        this.type = "bed12";
        this.blockCount = blockCount;
        this.blockSizes = blockSizes;
        this.blockStarts = blockStarts;
    }
}
