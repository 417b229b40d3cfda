package GalnoRia;

// one block of a feature, start relative to the feature start
class block {
    int start;
    int length;

    block(int start, int length){
        this.start = start;
        this.length = length;
    }
}
