/*
 * Renders one genome-browser track into the image's own pixels while the object is being
 * constructed. The constructors choose the renderer: a translucent highlight box; the header,
 * sno-miR or transcript tracks; or custom bed, wiggle and combined-wiggle tracks. Each renderer
 * reads the shared state behind genome (chr, loci_start, loci_stop, ratio, LEFT_MARGIN,
 * browser_width, conn) and queries the track tables for the visible window. It turns bases into
 * pixel x through loci2pos, appends hover rectangles to MouseOver, and writes the height it used
 * back into pos_rect for the caller. Database reads go through query, which keeps a single
 * prepared statement open at a time, so each result set must be fully read before the next query
 * call.
 */
package GalnoRia;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JOptionPane;

// draws the track images, which are stored and displayed afterwards
public class myBufferedImage extends BufferedImage{
    /**
     * Width of the gray bar drawn at x=1 down the left side of every track; its height is whatever
     * height the track ends up using.
     */
    int WIDTH_LEFT_BOX = 7;
    /**
     * Pixel height given to each strand half of a wiggle track. Bar heights are scaled to it, and
     * the baseline moves down by it when plus-strand data exists.
     */
    int WIG_HEIGHT = 28;
    /**
     * Vertical pitch of bed rows. Each extra row sits this far below the previous one, and a
     * track's total height is the last row's y plus this value.
     */
    int BED_HEIGHT = 18;
    /**
     * Height of coding (thick) blocks, centred in the bed row.
     */
    int BED_EXON_HEIGHT = 14;
    /**
     * Height of UTR blocks, which are drawn thinner than coding blocks and centred on the same row
     * middle.
     */
    int BED_UTR_HEIGHT = 8;
    /**
     * Space reserved at the top for the track title; the title baseline and the first bed row both
     * start at this y.
     */
    int INTERVAL_HEIGHT = 14;
    /**
     * Cap on the exponent in log scaling, so values and maxima above 16 are treated as 16.
     */
    int MAX_EXPR = 16;
    /**
     * Cap used in linear scaling, so values and maxima above 65536 are treated as 65536.
     */
    int MAX_READS=65536;
    /**
     * Named flags passed to draw_wig, so its call sites read as words instead of bare true and
     * false.
     */
    final boolean hasToolTip = true;
    final boolean noToolTip = false;
    final boolean isTransparency = true;
    final boolean notTransparency = false;
    
    // highlight covered area
    public myBufferedImage(int width, int height, int imageType, Rectangle rect) {
        // Builds an image of the given size; the constructor then paints only the highlight box.
        super(width, height, imageType);
        
        Graphics g = super.getGraphics();
        final Graphics2D g2d = (Graphics2D)g;
        // Half-alpha SRC_OVER, so the gray fill lets whatever is composited beneath the image show
        // through.
        final Composite translucent = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f);
        g2d.setComposite(translucent);
        g2d.setColor (Color.lightGray); 
        // The box is drawn one pixel higher than rect.y; the fill and the red outline use the same
        // shifted coordinates.
        g2d.fillRect (rect.x, rect.y-1, rect.width, rect.height);
        g2d.setColor (Color.RED); 
        g2d.drawRect (rect.x, rect.y-1, rect.width, rect.height);
        // The Graphics is disposed here only; the other constructors leave theirs open.
        g2d.dispose();
    }
    
    // header, sno_miRNA and gene region
    public myBufferedImage (int width, int height, int imageType, String houseKeepTrack,  Rectangle pos_rect, ArrayList<RectText> MouseOver) throws SQLException{
        // Dispatches on the track string: "header" in any case, a name starting with "sno_mirna"
        // (case-sensitive), and anything else is read as a transcript table.
        super(width, height, imageType);
        // Drawing goes straight onto this image's own raster, so the finished object is the
        // rendered track.
        Graphics g = super.getGraphics();
        if(houseKeepTrack.equalsIgnoreCase("header")) draw_header(g, pos_rect);
        else if (houseKeepTrack.startsWith("sno_mirna")) show_miR(g, pos_rect, houseKeepTrack, MouseOver);
        else show_TXs(g,  pos_rect, houseKeepTrack, MouseOver);
    }
    
    /**
     * Builds a custom track. trackType must match "bed", "wiggle" or "combinedwiggle" exactly. Any
     * other value leaves the image blank and pos_rect unchanged.
     */
    public myBufferedImage (int width, int height, int imageType, String track_DB, String scaleType, String trackType,Rectangle pos_rect, ArrayList<RectText> MouseOver  ){
        super(width, height, imageType);
        Graphics g = super.getGraphics();
        // A false return means the renderer has already shown its error dialog. The image keeps
        // whatever was drawn before the failure, and pos_rect keeps the values it was passed in
        // with.
        if(trackType.equals("bed")) if(!show_custom_bed(g, track_DB, pos_rect, MouseOver) ) return;
        if(trackType.equals("wiggle")) if(!show_custom_wiggle(g, track_DB, scaleType, pos_rect, MouseOver) ) return;
        if(trackType.equals("combinedwiggle")) if(!show_multi_wig(g, track_DB, scaleType, pos_rect, MouseOver) ) return;
    }

    /**
     * Draws the optional background strip and the chromosome tick labels, then reports the
     * header's fixed size through pos_rect.
     */
    private void draw_header(Graphics g, Rectangle pos_rect){
        // The strip is drawn first so the tick labels paint over it.
        if(genome.hasStrip) draw_strip(g);
        // With no chromosome selected, no tick labels are drawn; the header still reports its
        // 30-pixel size.
        if(!genome.chr.isEmpty()) {
            draw_chr_loci(g);
        }
        // The header takes 30 pixels.
        pos_rect.x=1; pos_rect.y=1; pos_rect.width=genome.browser_width; pos_rect.height=30;
    }
    
    private void draw_strip(Graphics g){
        for(int i = genome.LEFT_MARGIN; i < this.getWidth(); i += 15){
            g.setColor(new Color(210,210,230));
            g.drawLine(i, 0,i, this.getHeight() );        
        }
    }
    
    /**
     * Draws the chromosome name at x=0 and four position ticks at 1/5, 2/5, 3/5 and 4/5 of the
     * window. A zero or negative ratio draws nothing.
     */
    private void draw_chr_loci(Graphics g){
        g.setColor(Color.black);
        if(genome.ratio > 0) {
            g.drawString(genome.chr, 0, 10);
            // Integer division truncates. For example, loci_start 1000 and loci_stop 2000 give
            // interval 200 and ticks at 1200, 1400, 1600 and 1800.
            int interval = (genome.loci_stop -genome.loci_start) / 5;
            for(int i = 1; i < 5 ; i++){
                long pos = interval * i + genome.loci_start;
                String pos_str = String.format("|%d",pos);
                // Window-relative base times ratio, plus the margin. With ratio 0.5, the tick at
                // 1200 lands at LEFT_MARGIN + 100.
                int panel_loci = (int) ((pos - genome.loci_start) * genome.ratio) + genome.LEFT_MARGIN;
                g.drawString(pos_str, panel_loci, 10);            
            }
        }
    }
    
    /**
     * Turns a comma-separated list of table names into display names. Each name is split on '_'
     * and the first token is kept. If the last token is "bed" or "housekeeping" (any case), only
     * that token is dropped; otherwise the last two tokens are dropped. For example,
     * "mylib_sample_1_wig" becomes "mylib_sample", "genes_x_bed" becomes "genes_x", and "abc"
     * stays "abc". The names are rejoined with commas in their original order, so index i still
     * matches table i.
     */
    private String coreName(String DB_name){
        String result ="";
        String [] files = DB_name.split(",");
        String str[] = files[0].split("_");
        result += str[0];
        // For names that don't end in bed or housekeeping, the loop stops two tokens short of the
        // end; for those that do, it stops one short.
        if((!str[str.length-1].equalsIgnoreCase("bed")) && (!str[str.length-1].equalsIgnoreCase("housekeeping")) ) for(int j=1; j< str.length-2; j++ ) result+="_"+ str[j];
        else for(int j=1; j< str.length-1; j++ ) result+="_"+ str[j];
        // Handles the remaining comma-separated names the same way, putting a comma before each.
        for (int i=1; i<files.length; i++ ){
            result +=",";
            str = files[i].split("_");
            result += str[0];
            if((!str[str.length-1].equalsIgnoreCase("bed")) && (!str[str.length-1].equalsIgnoreCase("housekeeping")) ) for(int j=1; j< str.length-2; j++ ) result+="_"+ str[j];
            else for(int j=1; j< str.length-1; j++ ) result+="_"+ str[j];
        }
        return result;
    }
    
    /**
     * Draws the centred title: each table's display name, followed by a 10x10 square in that
     * table's colour and a ", " separator. The colour is read from the first row of each table.
     */
    private void draw_title(Graphics g, String track_name, int offset ) throws SQLException{
        // draw track name
        String [] DB_name = track_name.split(",");
        // A table with no rows leaves its entry null, and setColor then paints its square white.
        String[] colors = new String[DB_name.length];
        // A single Statement is reused for every table. Under JDBC, running the next query closes
        // the previous result set, and try-with-resources closes the statement at the end.
        try (Statement statement = genome.conn.createStatement()) {
            for(int i=0; i< DB_name.length; i++){
                String SQL = "select color from "+ DB_name[i]+" limit 1";
                ResultSet resultSet = statement.executeQuery(SQL);
                if(resultSet.next()){
                    colors[i] = resultSet.getString("color");
                }
            }
        }
        // coreName keeps one entry per table, so pureNames[i] pairs with colors[i].
        String[] pureNames = coreName(track_name).split(",");
        // The width is measured on the comma-joined display names.
        int length_title =g.getFontMetrics().stringWidth(coreName(track_name)); // get title length according to current font size on graphics
        // Centre of the data area to the right of the margin. For example, width 800 and
        // LEFT_MARGIN 100 give 450.
        int central_x = (int) ((this.getWidth() + genome.LEFT_MARGIN )/ 2.0);
        // Leaves 10 pixels per colour mark. With a 120-pixel title and two tables, drawing starts
        // at 450 - 140/2 = 380.
        int start_pos = central_x - (length_title + 10*DB_name.length)/2; // room for the color marks
        for(int i=0; i< pureNames.length; i++){
            g.setColor(Color.black);
            g.drawString(pureNames[i], start_pos, offset);
            start_pos += g.getFontMetrics().stringWidth(pureNames[i]); //title
            setColor(g, colors[i]);
            // The square's bottom edge sits on the text baseline.
            g.fillRect(start_pos, offset-10, 10, 10); //color mark
            start_pos += 10;
            String stop_mark = ", ";
            g.drawString(stop_mark, start_pos, offset); //separator
            start_pos += g.getFontMetrics().stringWidth(stop_mark);
        }
    }
    
    /**
     * Labels a strand's maximum on the left of the margin and draws a 5-pixel tick that ends at
     * LEFT_MARGIN.
     */
    private void write_scale(Graphics g, double scale_val, int offset){
        // One decimal place; for example, 12.345 prints as "12.3".
        DecimalFormat twoPlaces = new DecimalFormat("0.0");
        String scale_str = twoPlaces.format(scale_val);
        // Right-aligns the label so its right edge falls 7 pixels left of the margin.
        int x_start = genome.LEFT_MARGIN - g.getFontMetrics().stringWidth(scale_str);
        g.setColor(Color.black); 
        // Adding a third of the font height lowers the baseline so the text sits roughly centred
        // on the tick's y.
        g.drawString(scale_str, x_start-7, offset + g.getFontMetrics().getHeight() / 3);
        g.drawLine(genome.LEFT_MARGIN -5, offset, genome.LEFT_MARGIN, offset);
    }
    
    /**
     * Draws one or more wiggle tables over a shared baseline, with plus-strand bars rising above
     * it and minus-strand bars hanging below it. The layout is title, then an optional plus band,
     * then the baseline, then an optional minus band. With data on both strands the height is 14 +
     * 28 + 28 = 70.
     */
    private boolean show_custom_wiggle (Graphics g,  String track_name, String scaleType, Rectangle pos_rect, ArrayList<RectText> MouseOver){
        try {
            int offset = 0;
            g.setColor(Color.black);
            offset += INTERVAL_HEIGHT;
            // The title's colour marks let the user tell the overlaid tables apart.
            draw_title(g, track_name, offset);
            
            // The maxima are taken across every listed table, so all tables share one vertical
            // scale.
            y_max max_height=max_wig_height(track_name);
            // With no positive plus-strand maximum, no plus band is reserved and the baseline
            // stays directly under the title.
            if(max_height.plusStrand > 0){ // no highest to display if no wig
                write_scale(g, max_height.plusStrand, offset);
                offset += WIG_HEIGHT;
            }
            // The baseline goes at the current offset. All bars in this track are measured from
            // it.
            draw_line_wig(g, offset); 
            

            String[] DB_name = track_name.split(","); // different tracks
            // Each table is drawn twice, once for each strand, all on the same baseline.
            for(int i=0 ; i<DB_name.length; i++) {
                String [] myStrand = {"+","-"}; // plus and minus strand for one chrom
                for (int strand_no=0; strand_no<2; strand_no++ ){
                    // Finds the leftmost start among features that end inside the window, so
                    // features beginning left of loci_start but reaching into it are still
                    // fetched.
                    String SQL = "select min(chromStart) from "+DB_name[i]+
                                 " where chrom=?"+
                                 " and strand='"+myStrand[strand_no]+ "' and chromEnd between "+ genome.loci_start +" and "+ genome.loci_stop;
                    ResultSet resultSet = query(SQL, genome.chr);
                    long   first_wiggle_start = genome.loci_start;
                    // A min over no rows is SQL NULL, which getInt reads as 0, so an empty match
                    // leaves the start at loci_start.
                    if (resultSet.next() && resultSet.getInt(1) > 0 ){
                        first_wiggle_start = resultSet.getInt(1);
                    }

                    // Features that end at or beyond loci_stop can span the whole window. Only the
                    // first ten such rows returned are examined, and any whose start lies inside
                    // or before the window may lower the fetch start.
                    SQL = "select chromStart from "+DB_name[i]+
                                 " where chrom=? and strand='"+myStrand[strand_no]+ "' and chromEnd >= "+ genome.loci_stop +" limit 10";
                    resultSet = query(SQL, genome.chr);
                    while(resultSet.next()){
                        if( resultSet.getInt(1) > 0 && resultSet.getInt(1) <= genome.loci_stop   ){  
                            if(first_wiggle_start > resultSet.getInt(1) ) first_wiggle_start = resultSet.getInt(1);
                        }
                    }

                    // Fetches every row whose start lies between the widened start and loci_stop.
                    // For example, a window of 1000-2000 and a feature at 900-1100 give a fetch
                    // range of 900-2000.
                    SQL = "select * from "+DB_name[i]+" where chrom=? and strand='"+ myStrand[strand_no]+"' and chromStart between "+ first_wiggle_start +" and "+ genome.loci_stop;
                    resultSet = query(SQL, genome.chr);

                    // Table 0 is drawn opaque and later tables at alpha 125, so bars that overlap
                    // the first table's bars stay visible.
                    draw_one_wigTrack(i, resultSet, g, offset, max_height, scaleType, MouseOver);
                }
            }
            // The minus band is reserved only when some minus value exists. Its label sits at the
            // band's bottom, with 2 added for the baseline's width.
            if(max_height.minusStrand > 0){ // no highest to display if no wig on this strand
                offset += WIG_HEIGHT;
                write_scale(g, max_height.minusStrand, offset + 2);
            }// add baseline width
            
            g.setColor(Color.black);
            
            // draw track region
            g.setColor(Color.LIGHT_GRAY);
            // The left box covers the whole height the track used.
            g.fillRect(1, 1, WIDTH_LEFT_BOX, offset ); 
            g.setColor(Color.gray);
            g.drawRect(1, 1, WIDTH_LEFT_BOX, offset  ); 
            
            // The caller reads pos_rect to learn how tall this track is.
            pos_rect.x=1; pos_rect.y=1; pos_rect.width=genome.browser_width; pos_rect.height=offset;
            return true;
        } catch (SQLException ex) {
            // On any SQL failure the user sees a dialog, and false tells the constructor to stop.
            JOptionPane.showConfirmDialog(null, "wiggle track DB "+track_name+" access error", "ERROR", JOptionPane.DEFAULT_OPTION);
            return false;
        }

    }
    
    // for draw custom wiggle
    private long draw_one_wigTrack(int table_no, ResultSet resultSet, Graphics g,int offset, y_max max_height, String scaleType, ArrayList<RectText> MouseOver) throws SQLException{
        // Placeholder for the pending bar. The first flush passes it to draw_wig, which draws only
        // when loci.x1 is above 0.
        wig previous_wig = new wig("", "", "+", 0L, 0L,0.0, "0,0,0");
        long last_wiggle_start = genome.loci_start; // assume wiggle_start not < loci_start
        while(resultSet.next()){ //base on chromStart first
            String name = resultSet.getString(1);
            String chr = resultSet.getString(2);
            String strand = resultSet.getString(3);
            int start = resultSet.getInt(4);
            int stop = resultSet.getInt(5);
            // Tracks the largest start seen; this is the method's return value.
            if(last_wiggle_start < start) last_wiggle_start = start;
            double value = resultSet.getDouble(6);
            // A negative value is drawn at its absolute size on the opposite strand.
            // max_wig_height counts negatives the same way, so such bars fit the scale.
            if(value < 0) {
                value = Math.abs(value);
                if(strand.equals("+") ) strand = "-"; else strand="+";
            }
            String color = resultSet.getString(7);
            
            // Positions are made window-relative and converted to pixels before the comparison, so
            // rows that land on the same pixels collapse. For example, at ratio 0.01, relative
            // ranges 0-50 and 50-99 both map to LEFT_MARGIN..LEFT_MARGIN+1.
            locus_range lr = new locus_range(start-genome.loci_start, stop-genome.loci_start);
            loci2pos(lr);
            // Same pixel range: keep one bar at the higher value instead of overdrawing it.
            if(lr.equal(previous_wig.loci)) {
                previous_wig.value=Math.max(previous_wig.value, value);
            }
            else{
                // A new pixel range first flushes the pending bar, using the opacity chosen for
                // this table.
                if(table_no==0) draw_wig(g, previous_wig, offset, max_height, scaleType, hasToolTip, MouseOver, notTransparency);
                else draw_wig(g, previous_wig, offset, max_height, scaleType, hasToolTip, MouseOver, isTransparency);
                
                // The pending object is overwritten in place; each earlier bar was already drawn
                // by the flush above.
                previous_wig.name = name;
                previous_wig.chr = chr;
                previous_wig.strand = strand;
                previous_wig.loci.x1=lr.x1;
                previous_wig.loci.x2 = lr.x2;
                previous_wig.value = value;
                previous_wig.color = color;

            }
        }
        // Flushes the last pending bar, which the loop never reaches.
        if(table_no == 0) draw_wig(g, previous_wig, offset, max_height, scaleType , hasToolTip, MouseOver, notTransparency);
        else draw_wig(g, previous_wig, offset, max_height, scaleType , hasToolTip, MouseOver, isTransparency);

        return last_wiggle_start;
    }
    
    /**
     * Draws a bed table as packed rows of features. The table's column count decides whether thick
     * bounds, colour and blocks are read. Returns false after showing a dialog if any query fails.
     */
    private boolean show_custom_bed(Graphics g, String track_name, Rectangle pos_rect, ArrayList<RectText> MouseOver )  {
        try {
            // draw track name
            g.setColor(Color.black);
            // Centres the display name in the data area at the title baseline.
            g.drawString(coreName(track_name),(this.getWidth() + genome.LEFT_MARGIN -g.getFontMetrics().stringWidth(coreName(track_name))) / 2, INTERVAL_HEIGHT);
            // count the columns of the track table
            String SQL ="SELECT column_name,data_type FROM INFORMATION_SCHEMA.COLUMNS WHERE (TABLE_NAME = ?)";
            // Counts the columns of the table named exactly track_name. The count selects the bed
            // layout below: 6 or fewer columns, 7 to 9, or more than 9.
            ResultSet resultSet1 = query(SQL, track_name);
            int numCols = 0;
            while(resultSet1.next()) numCols++;
            
            
            // Widens the fetch start the same way as the wiggle tracks, so features starting left
            // of the window are included.
            SQL = "select min(chromStart) from "+track_name+" where chrom=? and chromEnd between "+ genome.loci_start +" and "+ genome.loci_stop;
                ResultSet resultSet = query(SQL, genome.chr);
                long first_wiggle_start = genome.loci_start;
                if (resultSet.next() && resultSet.getInt(1) > 0 ){
                    first_wiggle_start = resultSet.getInt(1);
                }
                // find the left most downstream element  
                SQL = "select chromStart from "+track_name+" where chrom=? and chromEnd >= "+ genome.loci_stop +" limit 10";
                resultSet = query(SQL, genome.chr);
                while(resultSet.next()){
                    if( resultSet.getInt(1) > 0 && resultSet.getInt(1) <= genome.loci_stop   ){  
                        if(first_wiggle_start > resultSet.getInt(1) ) first_wiggle_start = resultSet.getInt(1);
                    }
                }
                
                SQL = "select * from "+track_name+" where chrom=? and chromStart between "+ first_wiggle_start +" and "+ genome.loci_stop;
                resultSet = query(SQL, genome.chr);
                
                ArrayList<bed_track_position> track_positions = new ArrayList<>();
                // The first row sits at the title height. Its rightmost pixel starts at
                // Integer.MIN_VALUE, so any feature fits on it.
                track_positions.add(new bed_track_position(INTERVAL_HEIGHT, Integer.MIN_VALUE));
                
                while(resultSet.next()){ //base on chromStart first
                    String chr = resultSet.getString(1);
                    int tx_start = resultSet.getInt(2);
                    int tx_stop = resultSet.getInt(3);
                    // Only features that overlap the window strictly are drawn; one ending exactly
                    // at loci_start is skipped.
                    if(tx_start < genome.loci_stop && tx_stop > genome.loci_start ){ // show only the visible portion
                        int thick_start = tx_start;
                        int thick_stop = tx_stop;
                        String name = resultSet.getString(4);
                        int score = resultSet.getInt(5);
                        // Tables without a colour column shade features by score: 0.255 * 1000
                        // gives 255 (white), and 500 gives 127.
                        String gray_degree = Integer.toString( (int) (0.255 * score) );
                        String itemRgb = gray_degree + "," + gray_degree + "," + gray_degree;
                        String strand = resultSet.getString(6);
                        bed b;
                        // More than 6 columns: columns 7-9 supply thickStart, thickEnd and
                        // itemRgb. More than 9 columns: columns 10-12 also supply block data.
                        if(numCols > 6)  {
                            thick_start = resultSet.getInt(7);
                            thick_stop = resultSet.getInt(8);
                            itemRgb = resultSet.getString(9);
                            // A colour of "0" is stored as a single number, but setColor needs
                            // three parts, so it becomes black.
                            if(itemRgb.equalsIgnoreCase("0")) itemRgb = "0,0,0";
                            if(numCols > 9)  {
                                int blockCount = resultSet.getInt(10);
                                String blockSizes = resultSet.getString(11);
                                String blockStarts = resultSet.getString(12); 
                                b = new bed(chr,tx_start, tx_stop, name, score, strand,thick_start, thick_stop,itemRgb,blockCount,blockSizes,blockStarts);
                            }
                            else b = new bed(chr,tx_start, tx_stop, name, score, strand,thick_start, thick_stop,itemRgb);
                        }
                        else b = new bed(chr,tx_start, tx_stop, name, score, strand,thick_start, thick_stop,itemRgb);

                        // draw features
                        String[] strands;
                        // An unstranded feature is drawn twice, once as minus and once as plus.
                        // Each copy goes through row placement separately, and each gets its own
                        // arrows.
                        if(b.strand.equals(".")){
                            strands = new String[]{"-","+"};
                        }
                        else strands = new String[]{b.strand};

                        for(int strand_no =0; strand_no< strands.length; strand_no++ ){
                            b.strand = strands[strand_no];
                            draw_bed(g, track_positions, b, hasToolTip, MouseOver);
                        }
                    }

                }
                
                // draw track background
                g.setColor (Color.lightGray);
                // The track height is the last row's y plus one row. For example, three rows at y
                // 14, 32 and 50 give a height of 68.
                int last_line_y = track_positions.get(track_positions.size()-1).y;
                g.fillRect (1, 1, WIDTH_LEFT_BOX, last_line_y+BED_HEIGHT ); 
                g.setColor(Color.gray);
                
                g.drawRect (1, 1, WIDTH_LEFT_BOX, last_line_y+BED_HEIGHT  ); 
                pos_rect.x=1; pos_rect.y=1; pos_rect.width=genome.browser_width; pos_rect.height= last_line_y+BED_HEIGHT;

        } catch (SQLException ex) {
            JOptionPane.showConfirmDialog(null, "bed track: DB "+track_name+" access error", "ERROR", JOptionPane.DEFAULT_OPTION);
            return false;
        }
        
        
        return true;
    }
    
    /**
     * Draws the sno/miRNA table as packed rows under the fixed title "sno-miR". Every feature uses
     * score 960 and red, and it is built without block data.
     */
    private void show_miR(Graphics g, Rectangle pos_rect, String sno_miR_name, ArrayList<RectText> MouseOver ) throws SQLException{
        // draw track name
        g.setColor(Color.black);
        String sno_miR = "sno-miR";
        g.drawString(sno_miR,(this.getWidth() + genome.LEFT_MARGIN -g.getFontMetrics().stringWidth(sno_miR)) / 2, INTERVAL_HEIGHT);
        // draw features

            String SQL = "select min(chromStart) from "+sno_miR_name+" where chrom=? and chromEnd between "+ genome.loci_start +" and "+ genome.loci_stop;
            // Same window-start widening as the other tracks: the leftmost start of features
            // ending inside the window.
            ResultSet resultSet = query(SQL, genome.chr);
            long first_wiggle_start = genome.loci_start;
            if (resultSet.next() && resultSet.getInt(1) > 0 ){
                first_wiggle_start = resultSet.getInt(1);
            }
            // find the left most downstream element  
            SQL = "select chromStart from "+sno_miR_name+" where chrom=? and chromEnd >= "+ genome.loci_stop +" limit 10";
            // Only the first ten returned rows ending at or beyond loci_stop are checked for an
            // earlier start.
            resultSet = query(SQL, genome.chr);
            while(resultSet.next()){
                if( resultSet.getInt(1) > 0 && resultSet.getInt(1) <= genome.loci_stop   ){  
                    if(first_wiggle_start > resultSet.getInt(1) ) first_wiggle_start = resultSet.getInt(1);
                }
            }

            // Columns are named here, so this table's column order does not matter.
            SQL = "select name,strand,chromStart,chromEnd,thickStart,thickEnd from "+sno_miR_name+" where chrom=? and chromStart between "+ first_wiggle_start +" and "+ genome.loci_stop;
            resultSet = query(SQL, genome.chr);
            
            ArrayList<bed_track_position> track_positions = new ArrayList<>();
            // The first row sits at the title height with no occupied pixels.
            track_positions.add(new bed_track_position(INTERVAL_HEIGHT, Integer.MIN_VALUE));
            while(resultSet.next()){ 
                String tmp_name = resultSet.getString(1);
                String tmp_strand = resultSet.getString(2); 
                int tmp_txStart = resultSet.getInt(3);
                int tmp_txStop = resultSet.getInt(4);
                int tmp_cdsStart = resultSet.getInt(5);
                int tmp_cdsStop = resultSet.getInt(6);
                
                // Only features overlapping the window are drawn.
                if(tmp_txStart < genome.loci_stop && tmp_txStop > genome.loci_start ){
                    bed b = new bed(genome.chr,tmp_txStart, tmp_txStop, tmp_name, 960, tmp_strand,tmp_cdsStart, tmp_cdsStop, "255,0,0");
                    draw_bed(g, track_positions, b, hasToolTip, MouseOver);
                }
            }
            // background
            g.setColor (Color.lightGray);
            // The height comes from the last row added while drawing.
            int last_line_y = track_positions.get(track_positions.size()-1).y;
            g.fillRect (1, 1, WIDTH_LEFT_BOX, last_line_y+BED_HEIGHT  ); 
            g.setColor(Color.gray);
            g.drawRect (1, 1, WIDTH_LEFT_BOX, last_line_y+BED_HEIGHT  ); 
            pos_rect.x=1; pos_rect.y=1; pos_rect.width=genome.browser_width; pos_rect.height= last_line_y+BED_HEIGHT;
    }

    /**
     * Draws a transcript table as packed gene models with exons and coding regions. The title
     * colour depends on the table name prefix: magenta for aceview, blue for ref, black otherwise.
     */
    private void show_TXs(Graphics g, Rectangle pos_rect, String TX_name, ArrayList<RectText> MouseOver ) throws SQLException{
        if(TX_name.startsWith("aceview")) g.setColor(Color.MAGENTA); // aceview
        else if(TX_name.startsWith("ref")) g.setColor(Color.blue); // refseq
        else g.setColor(Color.black); // others
        
        // draw track name
        g.drawString(coreName(TX_name),(this.getWidth() + genome.LEFT_MARGIN -g.getFontMetrics().stringWidth(coreName(TX_name))) / 2, INTERVAL_HEIGHT);
        // find left most TX
            String SQL = "select min(txStart) from "+TX_name+" where chrom=? and txEnd between "+ genome.loci_start +" and "+ genome.loci_stop;
            // Widens the fetch start using txStart and txEnd, the same way as for chromStart and
            // chromEnd in the other tracks.
            ResultSet resultSet = query(SQL, genome.chr);
            long first_wiggle_start = genome.loci_start;
            if (resultSet.next() && resultSet.getInt(1) > 0 ){
                first_wiggle_start = resultSet.getInt(1);
            }
            // find the left most downstream element  
            SQL = "select txStart from "+TX_name+" where chrom=? and txEnd >= "+ genome.loci_stop +" limit 10";
            // Only the first ten returned rows ending at or beyond loci_stop are checked.
            resultSet = query(SQL, genome.chr);
            while(resultSet.next()){
                if( resultSet.getInt(1) > 0 && resultSet.getInt(1) <= genome.loci_stop   ){  
                    if(first_wiggle_start > resultSet.getInt(1) ) first_wiggle_start = resultSet.getInt(1);
                }
            }
            // aceview tables are labelled by name; all other tables use name2.
            if(TX_name.startsWith("aceview")) SQL = "select name,strand,txStart,txEnd,cdsStart,cdsEnd,exonCount,exonStarts,exonEnds from "+TX_name+" where chrom=? and txStart between "+ first_wiggle_start +" and "+ genome.loci_stop;// aceview
            else SQL = "select name2,strand,txStart,txEnd,cdsStart,cdsEnd,exonCount,exonStarts,exonEnds from "+TX_name+" where chrom=? and txStart between "+ first_wiggle_start +" and "+ genome.loci_stop;// ref
            resultSet = query(SQL, genome.chr);
            
            ArrayList<bed_track_position> track_positions = new ArrayList<>();
            track_positions.add(new bed_track_position(INTERVAL_HEIGHT, Integer.MIN_VALUE));
            // Each transcript's absolute exon lists are turned into bed12 block lists, so draw_bed
            // can draw them.
            while(resultSet.next()){ 
                String tmp_name = resultSet.getString(1);
                String tmp_strand = resultSet.getString(2); 
                int tmp_txStart = resultSet.getInt(3);
                int tmp_txStop = resultSet.getInt(4);
                int tmp_cdsStart = resultSet.getInt(5);
                int tmp_cdsStop = resultSet.getInt(6);
                int tmp_numExon = resultSet.getInt(7);
                if(tmp_txStart < genome.loci_stop && tmp_txStop > genome.loci_start ){
                    String tmp_exonStarts = resultSet.getString(8);
                    // Exon lists are absolute positions separated by commas; a trailing comma
                    // produces no extra element.
                    String [] S = tmp_exonStarts.split(",");
                    String tmp_exonEnds = resultSet.getString(9);
                    String [] E = tmp_exonEnds.split(",");
                    // Builds block starts relative to txStart and sizes as end minus start. For
                    // example, txStart 1000 with exons "1000,1500" and "1200,1700" gives
                    // blockStarts "0,500" and blockSizes "200,200". Both lists need at least
                    // exonCount entries, and the first entry is read even when the count is 0.
                    String blockStarts= Integer.toString(Integer.parseInt(S[0]) - tmp_txStart);
                    String blockSizes = Integer.toString(Integer.parseInt(E[0]) - Integer.parseInt(S[0]));
                    for(int i=1; i< tmp_numExon; i++){
                        blockStarts += "," + Integer.toString(Integer.parseInt(S[i]) - tmp_txStart);
                        blockSizes +=  "," + Integer.toString(Integer.parseInt(E[i]) - Integer.parseInt(S[i]));
                    }
                    
                    // Passed in black with score 960. The coding bounds become the thick range,
                    // which splits exons into tall and short parts.
                    bed b = new bed(genome.chr,tmp_txStart, tmp_txStop, tmp_name, 960, tmp_strand,tmp_cdsStart, tmp_cdsStop, "0,0,0", tmp_numExon, blockSizes,blockStarts);
                    draw_bed(g, track_positions, b, hasToolTip, MouseOver);
                }
            }
            // background
            g.setColor (Color.lightGray);
            int last_line_y = track_positions.get(track_positions.size()-1).y;
            g.fillRect (1, 1, WIDTH_LEFT_BOX, last_line_y+BED_HEIGHT  ); 
            g.setColor(Color.gray);
            g.drawRect (1, 1, WIDTH_LEFT_BOX, last_line_y+BED_HEIGHT  ); 
            pos_rect.x=1; pos_rect.y=1; pos_rect.width=genome.browser_width; pos_rect.height= last_line_y+BED_HEIGHT;
    }
    
    /**
     * Places a feature on the first row with room and draws it. For bed12 features it draws each
     * block, tall in the coding range and short in UTRs; otherwise it draws one tall box. Hover
     * rectangles are added when tooltip is set.
     */
    private void draw_bed(Graphics g, ArrayList<bed_track_position> track_positions, bed bed1, boolean tooltip, ArrayList<RectText> MouseOver){
        // find out which line to draw
        int which_line=-1;
        for(int i=0; i< track_positions.size(); i++ ){
            // A row has room when its rightmost used pixel lies left of this feature's start minus
            // its label width, because the label is drawn to the left of the feature. For example,
            // ratio 0.1, loci_start 1000, a start of 2000 and a 30-pixel name give 70, so a row
            // used up to 60 accepts the feature.
            if(genome.ratio * (bed1.loci.x1 - genome.loci_start) - g.getFontMetrics().stringWidth(bed1.name)  > track_positions.get(i).x_most_right){
                which_line = i; 
                break;
            }
        }
        // No row has room, so a new row is appended one BED_HEIGHT below the current last row.
        if (which_line ==-1 ){ //add one line
            which_line = track_positions.size(); 
            bed_track_position new_bed_line = new bed_track_position(track_positions.get(which_line-1).y + BED_HEIGHT,Integer.MIN_VALUE);
            track_positions.add(new_bed_line);
        }
        // Marks the row as used up to the feature's end, in the same margin-free pixel units that
        // the test above uses. In the example, the end at 3000 gives 200.
        track_positions.get(which_line).x_most_right = (int) (genome.ratio * (bed1.loci.x2  - genome.loci_start));
         
        // The label and the thin connecting line are drawn before the blocks, so the blocks paint
        // over the line.
        draw_line_bed(g, track_positions.get(which_line).y, bed1);
        
        setColor(g, bed1.itemRgb);
        //draw features
        if(bed1.type.equalsIgnoreCase("bed12")){
            // Thick bounds are made relative to the feature start, the same frame as blockStarts.
            int UTR_left = bed1.thickStart - (int) bed1.loci.x1;
            int UTR_right = bed1.thickStop - (int) bed1.loci.x1;
            // The blocks come back split at the thick edges, so each piece is wholly coding or
            // wholly UTR.
            ArrayList<block> blocks = separate_block_on_UTR(bed1);
            for(block b : blocks){
                // Each block's start is converted from feature-relative to window-relative before
                // the pixel conversion.
                int myStart = (int) (b.start + bed1.loci.x1 - genome.loci_start);
                locus_range lr = new locus_range(myStart , myStart+b.length);
                loci2pos(lr);
                // loci2pos sets x1 to -1 for pieces off screen, and such pieces are skipped.
                if(lr.x1 > 0){
                    // A piece counts as coding only if it lies fully inside the thick range.
                    if((b.start >= UTR_left) && (b.start + b.length <= UTR_right)){ //CDS
                        g.fillRect((int) lr.x1, track_positions.get(which_line).y + BED_HEIGHT/2 - BED_EXON_HEIGHT/2, (int)lr.width(), BED_EXON_HEIGHT);
                        if (tooltip){
                            Rectangle rt = new Rectangle((int) lr.x1, track_positions.get(which_line).y + BED_HEIGHT/2 - BED_EXON_HEIGHT/2, (int)lr.width(), BED_EXON_HEIGHT);
                            MouseOver.add(new RectText(rt,  bed1.name));
                        }
                        // A single coding block covers the whole connecting line, so white arrows
                        // are redrawn on top to show direction.
                        if (bed1.blockCount == 1){
                            g.setColor(Color.white);
                            draw_arrow(g, track_positions.get(which_line).y + BED_HEIGHT/2, bed1, (int)lr.x1, (int) lr.x2);
                            setColor(g, bed1.itemRgb);
                        }
                    }
                    else{ // UTR 
                        g.fillRect((int) lr.x1, track_positions.get(which_line).y + BED_HEIGHT/2 - BED_UTR_HEIGHT/2, (int)lr.width(), BED_UTR_HEIGHT);
                        if (tooltip){
                            Rectangle rt = new Rectangle((int) lr.x1, track_positions.get(which_line).y + BED_HEIGHT/2 - BED_UTR_HEIGHT/2, (int)lr.width(), BED_UTR_HEIGHT);
                            MouseOver.add(new RectText(rt,  bed1.name));
                        }
                    }
                }

            }
        }
        else{ // no blocks, repreat bed regions
            
            // Features without blocks are drawn as one tall box spanning the whole feature, with
            // white arrows on it.
            locus_range lr = new locus_range(bed1.loci.x1 - genome.loci_start, bed1.loci.x2 - genome.loci_start);
            loci2pos(lr);
            if(lr.x1 > 0){
                g.fillRect((int) lr.x1, track_positions.get(which_line).y + BED_HEIGHT/2 - BED_EXON_HEIGHT/2, (int)lr.width(), BED_EXON_HEIGHT);
                if (tooltip){
                    Rectangle rt = new Rectangle((int) lr.x1, track_positions.get(which_line).y + BED_HEIGHT/2 - BED_EXON_HEIGHT/2, (int)lr.width(), BED_EXON_HEIGHT);
                    MouseOver.add(new RectText(rt,  bed1.name));
                }
                g.setColor(Color.white);
                draw_arrow(g, track_positions.get(which_line).y + BED_HEIGHT/2, bed1, (int) lr.x1, (int) lr.x2);
                setColor(g, bed1.itemRgb);
            }	
        }
    }
            
    
    // draw name and line of BED blocks
    protected void draw_line_bed(Graphics g, int y, bed bed1){
        g.setColor(Color.black);
       locus_range lr = new locus_range(bed1.loci.x1 - genome.loci_start, bed1.loci.x2 - genome.loci_start);
       loci2pos(lr);
       if (lr.x1 > 0){
            // At least 20 pixels are reserved for the label, so tiny features still keep their
            // label clear of the box.
            int word_width = Math.max(20, g.getFontMetrics().stringWidth(bed1.name)); // minimum width for small features
            int word_start_pos = (int) (lr.x1 - word_width);
            // The label normally ends where the feature starts. If that would push it past the
            // margin, it is moved so it ends at LEFT_MARGIN. For example, x1 = LEFT_MARGIN+10 with
            // a 40-pixel name would start at LEFT_MARGIN-30, so the label is placed at
            // LEFT_MARGIN-40 instead.
            if(word_start_pos < genome.LEFT_MARGIN) word_start_pos = genome.LEFT_MARGIN - word_width;
            g.drawString(bed1.name,word_start_pos , y + g.getFontMetrics().getHeight() );
            setColor(g,bed1.itemRgb);
            // The line spans the whole feature, so gaps between blocks show as a thin connector.
            g.drawLine((int) lr.x1, y + BED_HEIGHT / 2, (int) lr.x2, y+BED_HEIGHT / 2 );// the line
            draw_arrow(g, y+BED_HEIGHT / 2,bed1, (int) lr.x1, (int) lr.x2);

       }
        
    }

    /**
     * Draws 3-pixel chevrons every 10 pixels between start and stop, in the current colour. They
     * point right for "+" and left for any other strand. Chevrons at or left of LEFT_MARGIN are
     * skipped.
     */
    private void draw_arrow(Graphics g, int y, bed bed1 , int start, int stop){
        if (bed1.strand.equalsIgnoreCase("+")){ //arrow
            for(int i=start; i< stop; i+=10){
                if(i > genome.LEFT_MARGIN) {g.drawLine(i, y -3, i + 3,y);
                g.drawLine( i, y + 3, i+3,y);
                }
            }
        }
        else{ 
            for(int i=start; i< stop; i+=10){
                if(i > genome.LEFT_MARGIN) {g.drawLine(i + 3,  y - 3 , i,y);
                g.drawLine( i + 3,y+3, i,y);
                }
            }
        }
    }
        

    /**
     * Draws one bar for a wiggle value, scaled against the strand maximum. Plus bars rise from
     * offset; other bars hang from offset+1. A bar is drawn only if its pixel start is above 0.
     * The colour string must hold at least three integer parts.
     */
    private void draw_wig(Graphics g, wig wig1, int offset,  y_max max_height, String scaleType, boolean tooltip, ArrayList<RectText> MouseOver, boolean transparency){
        String[] colors = wig1.color.split(",");
        Color color;
        // Alpha 125 lets bars of later tables show the bars beneath them.
        if(transparency) color = new Color(Integer.parseInt(colors[0]),Integer.parseInt(colors[1]),Integer.parseInt(colors[2]),125);
        else color = new Color(Integer.parseInt(colors[0]),Integer.parseInt(colors[1]),Integer.parseInt(colors[2]));
        Color edgeColor;
        if((Integer.parseInt(colors[0]) > Integer.parseInt(colors[1])) && (Integer.parseInt(colors[0]) > Integer.parseInt(colors[2]))) edgeColor=Color.red;
        else if(Integer.parseInt(colors[1]) > Integer.parseInt(colors[2])) edgeColor=Color.green;
        else edgeColor=Color.blue;
        g.setColor(color);
        if(wig1.loci.x1 > 0){
            y_max height = new y_max(0,0);
            // Log scaling: height = WIG_HEIGHT * 2^(min(16, value) - min(16, max)). For example,
            // value 8 with max 10 gives 28 * 2^-2 = 7 pixels.
            if(scaleType.equalsIgnoreCase("logscale")){
                height.plusStrand= WIG_HEIGHT * Math.pow(2,Math.min(MAX_EXPR, wig1.value) - Math.min(MAX_EXPR, max_height.plusStrand)); // strands diff
                height.minusStrand= WIG_HEIGHT * Math.pow(2,Math.min(MAX_EXPR, wig1.value) - Math.min(MAX_EXPR, max_height.minusStrand)); // strands diff   
            }
            else{
                // Linear scaling: WIG_HEIGHT * value / max, with both capped at 65536. For
                // example, value 5 with max 20 gives 7 pixels. Both strand heights are computed,
                // but only the one matching the bar's strand is used.
                height.plusStrand= WIG_HEIGHT * Math.min(MAX_READS, wig1.value) / Math.min(MAX_READS, max_height.plusStrand); // strands diff
                height.minusStrand= WIG_HEIGHT * Math.min(MAX_READS, wig1.value) / Math.min(MAX_READS, max_height.minusStrand); // strands diff
            }
            if(wig1.strand.equals("+")){
                // The plus bar's bottom edge sits on the baseline at offset.
                g.fillRect( (int) wig1.loci.x1, offset - (int) height.plusStrand, (int)wig1.loci.width(),(int) height.plusStrand );
                //tip
                g.fillRect( (int) wig1.loci.x1, offset - (int) height.plusStrand, (int)wig1.loci.width(),Math.min(2, (int) height.plusStrand) );
                if (tooltip){ 
                    // The hover area is a 4-pixel strip at the bar's top.
                    Rectangle tooltip_rect = new Rectangle((int)wig1.loci.x1, offset - (int) height.plusStrand, (int)wig1.loci.width(),4);// for mouse over
                    MouseOver.add(new RectText(tooltip_rect, wig1.name));
                }
            }
            else{
                // Minus bars start one pixel below the baseline, so the baseline stays visible.
                g.fillRect( (int) wig1.loci.x1, offset+1, (int)wig1.loci.width(),(int) height.minusStrand );
                //tip
                g.fillRect( (int) wig1.loci.x1, offset+1 +(int) height.minusStrand, (int)wig1.loci.width(),Math.min(2, (int) height.minusStrand) );
                if (tooltip){
                    // The hover area is a 4-pixel strip just past the minus bar's lower end.
                    Rectangle tooltip_rect = new Rectangle((int)wig1.loci.x1, offset+1 +(int) height.minusStrand,(int)wig1.loci.width(),4); // for mouse over   
                    MouseOver.add(new RectText(tooltip_rect, wig1.name));
                }
            }
        } 
    }
    

    /**
     * Draws the black baseline from the margin to the right edge at y.
     */
    private void draw_line_wig(Graphics g, int y){
        setColor(g, "0,0,0");
        g.drawLine(genome.LEFT_MARGIN, y, this.getWidth(), y);
    }
    

    /**
     * Returns the largest value per strand across every listed table within the window, using the
     * same window-start widening as the drawing code. A negative minimum counts toward the
     * opposite strand's maximum at its absolute size, matching the flip in draw_one_wigTrack.
     * Strands with no values stay 0.
     */
    y_max max_wig_height(String db_name) throws SQLException{
        y_max result = new y_max(0,0);
        String [] DB_files = db_name.split(",");
        
        for(int i=0; i< DB_files.length; i++){
            String SQL = "select min(chromStart) from "+DB_files[i]+
                         " where chrom=? and strand = '+'"+
                         " and chromEnd between "+ genome.loci_start +" and "+ genome.loci_stop;
            ResultSet resultSet = query(SQL, genome.chr);
            long   first_wiggle_start = genome.loci_start;
            if (resultSet.next() && resultSet.getInt(1) > 0 ){
                first_wiggle_start = resultSet.getInt(1);
            }
            SQL = "select chromStart from "+DB_files[i]+
                         " where chrom=? and strand='"+"+"+ "' and chromEnd >= "+ genome.loci_stop +" limit 10";
            resultSet = query(SQL, genome.chr);
            while(resultSet.next()){
                if( resultSet.getInt(1) > 0 && resultSet.getInt(1) <= genome.loci_stop   ){  
                    if(first_wiggle_start > resultSet.getInt(1) ) first_wiggle_start = resultSet.getInt(1);
                }
            }
            
            SQL = "select max(value), min(value) from "+DB_files[i]+
                         " where chrom=? and strand = '+'"+
                         " and chromStart between "+ first_wiggle_start +" and "+ genome.loci_stop;
            resultSet = query(SQL, genome.chr);
            // A max over no rows is NULL, which getDouble reads as 0, so empty strands leave the
            // result unchanged.
            if(resultSet.next() ){
                if(result.plusStrand < resultSet.getDouble(1)) result.plusStrand = resultSet.getDouble(1);
                double min_value = resultSet.getDouble(2);
                if(min_value < 0 && result.minusStrand <  Math.abs(min_value)  ) result.minusStrand = Math.abs(min_value);
            }

            SQL = "select min(chromStart) from "+DB_files[i]+
                         " where chrom=? and strand = '-'"+
                         " and chromEnd between "+ genome.loci_start +" and "+ genome.loci_stop;
            resultSet = query(SQL, genome.chr);
            first_wiggle_start = genome.loci_start;
            if (resultSet.next() && resultSet.getInt(1) > 0 ){
                first_wiggle_start = resultSet.getInt(1);
            }
            SQL = "select chromStart from "+DB_files[i]+
                         " where chrom=? and strand='"+"-"+ "' and chromEnd >= "+ genome.loci_stop +" limit 10";
            resultSet = query(SQL, genome.chr);
            while(resultSet.next()){
                if( resultSet.getInt(1) > 0 && resultSet.getInt(1) <= genome.loci_stop   ){  
                    if(first_wiggle_start > resultSet.getInt(1) ) first_wiggle_start = resultSet.getInt(1);
                }
            }

            SQL = "select max(value),min(value) from "+DB_files[i]+
                     " where chrom=? and strand = '-' "+
                     " and chromStart between "+ first_wiggle_start +" and "+ genome.loci_stop;
            resultSet = query(SQL, genome.chr);
            if(resultSet.next() ){
                // A minus-strand maximum feeds the minus scale directly; a negative minimum on the
                // minus strand feeds the plus scale.
                if(result.minusStrand < resultSet.getDouble(1) ) result.minusStrand = resultSet.getDouble(1);
                double min_value = resultSet.getDouble(2);
                if( min_value < 0 && result.plusStrand <  Math.abs(min_value) )  result.plusStrand = Math.abs(min_value);
            }
        }
        return result;
    }
    
    //find max for multi_wig
    private y_max max_multiWig_height(String db_name) throws SQLException{

            // find the first of all above 0 elements  
            String SQL = "select min(chromStart) from "+db_name+
                     " where chrom=?"+
                     " and chromEnd between "+ genome.loci_start +" and "+ genome.loci_stop;
            // Unlike max_wig_height, this window-start search ignores strand.
            ResultSet resultSet = query(SQL, genome.chr);
            long first_wiggle_start = genome.loci_start;
            if (resultSet.next() && resultSet.getInt(1) > 0 ){
                first_wiggle_start = resultSet.getInt(1);
            }
            // find the left most downstream element  
            SQL = "select chromStart from "+db_name+
                     " where chrom=? and chromEnd >= "+ genome.loci_stop +" limit 10";
            // Only the first ten returned rows ending at or beyond loci_stop are checked.
            resultSet = query(SQL, genome.chr);
            while(resultSet.next()){
                if( resultSet.getInt(1) > 0 && resultSet.getInt(1) <= genome.loci_stop   ){  
                    if(first_wiggle_start > resultSet.getInt(1) ) first_wiggle_start = resultSet.getInt(1);
                }
            }

            // multi_expr holds several comma-separated numbers per row, and every one of them
            // counts toward the maximum.
            SQL = "select multi_expr, strand from "+db_name+" where chrom=? and chromStart between "+ first_wiggle_start +" and "+ genome.loci_stop;
            resultSet = query(SQL, genome.chr);
            
            y_max result = new y_max(0,0);
            
            while(resultSet.next()){
                String [] str = resultSet.getString("multi_expr").split(",");
                String strand = resultSet.getString("strand");
                // Any strand other than "+" counts toward the minus maximum.
                if(strand.equals("+")){
                    for(int i=0; i<str.length; i++){
                        if(result.plusStrand < Double.parseDouble(str[i])) result.plusStrand = Double.parseDouble(str[i]);
                    }
                }
                else{
                    for(int i=0; i<str.length; i++){
                        if(result.minusStrand < Double.parseDouble(str[i])) result.minusStrand = Double.parseDouble(str[i]);
                    }
                }
            }
            return result;
    }

    /**
     * Draws a combined-wiggle table. Each row's span is split into equal parts, one per value in
     * multi_expr, and each part is drawn as a bar in a fixed palette colour. The layout and height
     * follow the wiggle track: title, optional plus band, baseline, optional minus band.
     */
    private boolean show_multi_wig(Graphics g,  String db_name, String scaleType, Rectangle pos_rect, ArrayList<RectText> MouseOver){
        try {
            int offset = 0;
            g.setColor(Color.black);
            // draw track-name
            g.drawString(coreName(db_name),(this.getWidth() + genome.LEFT_MARGIN -g.getFontMetrics().stringWidth(coreName(db_name))) / 2, offset + INTERVAL_HEIGHT);// track name
            offset += INTERVAL_HEIGHT;
            
            // The scale comes from every value in every row of the window.
            y_max max_height=max_multiWig_height(db_name);
            if(max_height.plusStrand > 0){ // no data to display if no wig
                write_scale(g, max_height.plusStrand, offset);
                offset += WIG_HEIGHT;
            }
            draw_line_wig(g, offset); 
            

                String SQL = "select min(chromStart) from "+db_name+
                             " where chrom=?"+
                             " and chromEnd between "+ genome.loci_start +" and "+ genome.loci_stop;
                // Same widening of the fetch start, ignoring strand.
                ResultSet resultSet = query(SQL, genome.chr);
                long first_wiggle_start = genome.loci_start;
                if (resultSet.next() && resultSet.getInt(1) > 0 ){
                    first_wiggle_start = resultSet.getInt(1);
                }
                // find the left most downstream element  
                SQL = "select chromStart from "+db_name+
                         " where chrom=? and chromEnd >= "+ genome.loci_stop +" limit 10";
                // Only the first ten returned rows ending at or beyond loci_stop are checked.
                resultSet = query(SQL, genome.chr);
                while(resultSet.next()){
                    if( resultSet.getInt(1) > 0 && resultSet.getInt(1) <= genome.loci_stop   ){  
                        if(first_wiggle_start > resultSet.getInt(1) ) first_wiggle_start = resultSet.getInt(1);
                    }
                }

                SQL = "select name,strand,chromStart,chromEnd,multi_expr from "+db_name+
                         " where chrom=?"+
                         " and chromStart between "+ first_wiggle_start +" and "+ genome.loci_stop;
                resultSet = query(SQL, genome.chr);
                // Each row adds one hover area and then draws one bar per value.
                while(resultSet.next()){
                    String tmp_name = resultSet.getString("name");
                    String tmp_strand = resultSet.getString("strand");
                    int tmp_start = resultSet.getInt("chromStart");
                    int tmp_stop = resultSet.getInt("chromEnd");
                    String tmp_expr = resultSet.getString("multi_expr");
                    String [] str = tmp_expr.split(",");

                    // The hover area covers the row's whole span and the full band height, above
                    // the baseline for plus and below it otherwise, and shows the name with the
                    // raw value list.
                    locus_range lr_mouseOver = new locus_range(tmp_start-genome.loci_start, tmp_stop-genome.loci_start);
                    loci2pos(lr_mouseOver);
                    g.setColor(Color.black);
                    if(lr_mouseOver.x1 > 0){
                        if(tmp_strand.equals("+")  ){ // tooltip above the baseline
                            Rectangle tooltip_rect = new Rectangle((int) lr_mouseOver.x1, offset-WIG_HEIGHT, (int) lr_mouseOver.width(), WIG_HEIGHT);
                            MouseOver.add(new RectText(tooltip_rect, tmp_name+"("+tmp_expr+")"));
                        }
                        else{ // tooltip below the baseline
                            Rectangle tooltip_rect = new Rectangle((int) lr_mouseOver.x1, offset, (int) lr_mouseOver.width(), WIG_HEIGHT);
                            MouseOver.add(new RectText(tooltip_rect, tmp_name+"("+tmp_expr+")"));
                        }
                    }

                    // draw splited peaks
                    String[] color = new String[]{"0,0,255","0,0,200","255,0,0","255,20,147" ,"0,255,0", "150,255,0" }; // blue, red and green shades
                    // The span is divided equally among the values. For example, 1000-1300 with 3
                    // values gives 100 bases each: 1000-1100, 1100-1200 and 1200-1300.
                    int sub_interval = (int) Math.ceil((tmp_stop-tmp_start) / str.length);
                    for (int i=0; i<str.length ; i++ ){
                        // Spreads the values across the six palette colours by integer division.
                        // Three values get a step of 2 and indices 0, 2 and 4; two values get a
                        // step of 3. More than six values give a step of 0, so every bar uses the
                        // first colour.
                        int color_interval = (int) Math.floor(color.length/str.length);
                        double tmp_value = Double.parseDouble(str[i]);
                        locus_range lr_interval = new locus_range (tmp_start+sub_interval*i,tmp_start+sub_interval*(i+1));
                        wig wig1 = new wig(tmp_name, genome.chr, tmp_strand, lr_interval, tmp_value, color[i * color_interval]);
                        // Sub-intervals are built in absolute bases and must be made
                        // window-relative before the pixel conversion.
                        wig1.loci.x1-=genome.loci_start;wig1.loci.x2-=genome.loci_start;
                        loci2pos(wig1.loci);
                        // No per-bar tooltip is added, because the row's hover area already covers
                        // all its bars.
                        draw_wig(g, wig1, offset,  max_height, scaleType , noToolTip, MouseOver, notTransparency);
                    }
                }
            
            
            // Reserves the minus band only if a minus value exists, and labels its bottom.
            if(max_height.minusStrand > 0){ // no to be displayed if no wig on this strand
                offset += WIG_HEIGHT;
                write_scale(g, max_height.minusStrand, offset + 2);
            }// add baseline width
            
            
            // draw background area
            g.setColor(Color.lightGray);
            g.fillRect(1,1, WIDTH_LEFT_BOX, offset);
            g.setColor(Color.gray);
            g.drawRect(1, 1, WIDTH_LEFT_BOX, offset);
                        
            // The caller reads the track height from pos_rect.
            pos_rect.x=1; pos_rect.y=1; pos_rect.width=genome.browser_width; pos_rect.height=offset;
            return true;
        } catch (SQLException ex) {
            JOptionPane.showConfirmDialog(null, "combinedWiggle track: DB "+db_name+" access error", "ERROR", JOptionPane.DEFAULT_OPTION);
            return false;
        }
    }
    
    /**
     * This binds value to the single ? placeholder, so the SQL must contain exactly one.
     * Each result set is read before the next query, which closes the statement behind it.
     */
    private static PreparedStatement last_statement;
    /**
     * The field is static, so every instance shares it, and a query from any image closes the
     * statement from the previous one.
     */
    private ResultSet query(String SQL, String value) throws SQLException{
        if(last_statement != null) last_statement.close();
        PreparedStatement statement = genome.conn.prepareStatement(SQL);
        last_statement = statement;
        // Binds the chromosome or table name as a string parameter instead of pasting it into the
        // SQL.
        statement.setString(1, value);
        return statement.executeQuery();
    }
    
    /**
     * Sets the Graphics colour from an "r,g,b" string. Parts beyond the third are ignored. A
     * non-numeric part throws NumberFormatException, and a value outside 0-255 makes Color throw
     * IllegalArgumentException.
     */
    private void setColor(Graphics g,  String Rgb){
        String [] RGB = Rgb == null ? new String[0] : Rgb.split(",");
        int R, G, B;
        // No colour (an empty table has none) or fewer than three comma-separated parts fall back to white.
        if(RGB.length < 3){R=255; G=255; B=255;}
        else{
            R = Integer.parseInt(RGB[0]); 
            G = Integer.parseInt(RGB[1]); 
            B = Integer.parseInt(RGB[2]); 
        }
        g.setColor(new Color(R,G,B));
    }
    
    /**
     * Splits each bed12 block at the feature's thickStart and thickEnd, so every returned piece is
     * wholly coding or wholly UTR. Piece starts are relative to the feature start. blockSizes and
     * blockStarts must each hold at least blockCount comma-separated integers.
     */
    ArrayList<block> separate_block_on_UTR(bed bed1){
        // Thick bounds are made relative to the feature start, the same frame as blockStarts.
        int UTR_left = bed1.thickStart - (int) bed1.loci.x1;
        int UTR_right = bed1.thickStop - (int) bed1.loci.x1;
        int [] length_block = new int[bed1.blockCount];
        int [] start_block = new int[bed1.blockCount];
        String[] str = bed1.blockSizes.split(",");
        for(int i =0; i<bed1.blockCount; i++ ) length_block[i] = Integer.parseInt(str[i]);
        str =  bed1.blockStarts.split(",");
        for(int i=0; i< bed1.blockCount; i++) start_block[i] = Integer.parseInt(str[i]);
         ArrayList<block> blocks = new ArrayList<block>();
         int i;
        for(i=0; i < bed1.blockCount; i++){
            // The block contains the left thick edge. If it ends before the right edge, it yields
            // two pieces: UTR, then coding.
            if (start_block[i] < UTR_left && UTR_left < start_block[i]+length_block[i]){
                if(start_block[i]+length_block[i] < UTR_right){
                    blocks.add(new block(start_block[i], UTR_left - start_block[i] ));
                    blocks.add(new block(UTR_left,   length_block[i] - (UTR_left - start_block[i]) ));
                }
                else{
                    blocks.add(new block(start_block[i], UTR_left - start_block[i] ));
                    blocks.add(new block(UTR_left,  UTR_right - UTR_left   ));
                    blocks.add(new block(UTR_right,  length_block[i]  - (UTR_right - start_block[i])  ));
                }
            }
            else if (start_block[i] < UTR_right && UTR_right < start_block[i]+length_block[i]){
                blocks.add(new block(start_block[i],    UTR_right - start_block[i] ));
                blocks.add(new block(UTR_right, length_block[i] - (UTR_right - start_block[i])  ));
            }
            else blocks.add(new block(start_block[i],    length_block[i] ));
        }
        return blocks;
    }
    
    // convert loci to panel position(pixels)
    private void loci2pos(locus_range range){
        long x1 = range.x1;
        long x2 = range.x2;

        long xx1 = (long) (x1 * genome.ratio ) ;
        // A start past the right edge means nothing is visible.
        if (xx1 > this.getWidth()) {range.x1=-1; return;}//no display
        // A start left of the window is clamped to the margin. For example, ratio 0.5 and range
        // -200..400 give a start of LEFT_MARGIN and an end of LEFT_MARGIN+200.
        xx1 = Math.max(0,xx1) +  genome.LEFT_MARGIN;
        
        long xx2 = (long) (x2 * genome.ratio ) ;
        // An end left of the window means nothing is visible.
        if (xx2 < 0) { range.x1=-1; return;}
        // The end is clamped to the image's right edge.
        xx2 = Math.min( xx2 +  genome.LEFT_MARGIN, this.getWidth());
        
        // Each range is at least one pixel wide, so very short features at low zoom stay visible.
        range.x1 = xx1;  range.x2 = Math.max(xx1+1, xx2); 
    
    }

}
