/*
 * Drives the running window through JUnit. start launches main once and keeps the genome frame,
 * and home resets the locus before each test so every test begins at chr1:1000-9000. Helpers find
 * a track's image by its setting and its stacked canvas position, read tooltip names and boxes,
 * count pixels of a colour, run SQL on the program's connection, and capture and close a dialog's
 * message. The tests cover locus parsing, stacking, colours per track kind, tooltips, error
 * dialogs and drag reordering. Tests that change the track list or the strip setting restore them
 * in finally blocks.
 */
package GalnoRia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs the program on the example database (db/setup) under a display (xvfb-run).
class genome_test {
    /**
     * main builds the window itself, so start picks it out of the open frames.
     */
    static genome window;

    /**
     * Each string must equal an entry of the tracks property exactly, because track() looks
     * settings up with indexOf.
     */
    static final String SNO = "sno_mirna_hg19_housekeeping";
    static final String TXS = "refGene_hg19_housekeeping";
    static final String BED = "peaks_bed bed linear";
    static final String WIGGLE = "liver_rnaseq_hg19_wig,brain_rnaseq_hg19_wig wiggle linear";
    static final String COMBINED = "tissues_expr_hg19_wig combinedwiggle logscale";

    @BeforeAll
    static void start() throws Exception{
        genome.main(new String[]{"genome.properties"});
        for (Frame frame : Frame.getFrames()) if (frame instanceof genome) window = (genome) frame;
    }

    @BeforeEach
    void home(){
        // go also rebuilds every track image, so each test reads a fresh draw.
        window.go("chr1:1000-9000");
    }

    // the drawn track for a track setting, wherever it now stands
    static track_image track(String setting){
        // This stays correct after a reorder because both lists move together; an unknown setting
        // gives index -1, and get then throws.
        return genome.track_image_lst.get(window.tracks.indexOf(setting));
    }

    // the canvas y where a track starts, stacked as canvas.paintComponent does
    static int y_pos(String setting){
        int y_pos = 0;
        // Sums the height plus INTERVAL of every track above, as genome's release handler does.
        for (int i = 0; i < window.tracks.indexOf(setting); i++) y_pos += genome.track_image_lst.get(i).rect.height + genome.INTERVAL;
        return y_pos;
    }

    static List<String> names(track_image ti){
        return ti.MouseOver.stream().map(rt -> rt.str).collect(Collectors.toList());
    }

    static List<RectText> tips(track_image ti, String name){
        return ti.MouseOver.stream().filter(rt -> rt.str.equals(name)).collect(Collectors.toList());
    }

    static int count(track_image ti, Rectangle area, Color color){
        int n = 0;
        // Full ARGB values are compared, so a pixel counts only if it is opaque and exactly that
        // colour.
        for (int x = area.x; x < area.x + area.width; x++)
            for (int y = area.y; y < area.y + area.height; y++)
                if (ti.image.getRGB(x, y) == color.getRGB()) n++;
        return n;
    }

    // runs action and closes the dialog it opens; returns the dialog's message, or null
    static String dialog_text(Runnable action) throws InterruptedException{
        String[] text = {null};
        boolean[] done = {false};
        // showMessageDialog blocks the caller until the dialog closes, so a second thread polls
        // every 50 ms, takes the first showing dialog's message and disposes it on the event
        // thread.
        Thread closer = new Thread(() -> {
            // The loop ends once a message is taken or once action has returned without one.
            while (!done[0] && text[0] == null) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && text[0] == null) {
                        // This expects the dialog's first content component to be its JOptionPane.
                        text[0] = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                        SwingUtilities.invokeLater(w::dispose);
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        closer.start();
        action.run();
        // The flag is set only after action returns; join then waits for the poller before text is
        // read.
        done[0] = true;
        closer.join();
        return text[0];
    }

    static void sql(String... statements) throws SQLException{
        // The statements run on the program's own connection, so the tables made here are in the
        // database the tracks read.
        try (Statement statement = genome.conn.createStatement()) {
            for (String s : statements) statement.execute(s);
        }
    }

    @Test
    void start_opens_the_window_with_the_configured_tracks(){
        assertTrue(window.isShowing());
        // "header" is the first configured track, ahead of the five setting constants.
        assertEquals(List.of("header", SNO, TXS, BED, WIGGLE, COMBINED), window.tracks);
        assertEquals(6, genome.track_image_lst.size());
        int height = 0;
        for (track_image ti : genome.track_image_lst) {
            assertTrue(ti.rect.height > 0);
            height += ti.rect.height + genome.INTERVAL;
        }
        assertEquals(height, genome.canvas_height);
        assertEquals("chr1:1000-9000", window.locus_field.getText());
    }

    @Test
    void enter_goes_to_the_typed_locus(){
        window.locus_field.setText("chr1:2000-6000");
        window.locus_field.postActionEvent();
        assertEquals("chr1", genome.chr);
        assertEquals(2000, genome.loci_start);
        assertEquals(6000, genome.loci_stop);
        // 4000 bases spread over the width right of LEFT_MARGIN.
        assertEquals((genome.browser_width - genome.LEFT_MARGIN) / 4000.0, genome.ratio);
        assertEquals("chr1:2000-6000", window.locus_field.getText());
        // At 2000-6000 only two of the three features seen at the home locus remain.
        assertEquals(List.of("hsa-mir-101", "SNORD12"), names(track(SNO)));
    }

    @Test
    void going_to_loci_leaves_no_statement_open() throws SQLException{
        Connection conn = genome.conn;
        // statements prepared on the server show in its Prepared_stmt_count
        genome.conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/galnoria?useServerPrepStmts=true&cachePrepStmts=false", "galnoria", "galnoria");
        try (Statement statement = conn.createStatement()) {
            window.go("chr1:2000-6000");
            window.go("chr1:1000-9000");
            ResultSet count = statement.executeQuery("show global status like 'Prepared_stmt_count'");
            // One prepared statement may remain, so the two go calls must not accumulate them.
            assertTrue(count.next() && count.getInt(2) <= 1);
        } finally {
            genome.conn = conn; // left open: the last query's statement is closed by the next
        }
    }

    @Test
    void a_bad_locus_gives_a_message_and_keeps_the_view() throws InterruptedException{
        ArrayList<track_image> before = genome.track_image_lst;
        // One reversed range and one that lacks the colon and dash form.
        for (String locus : new String[]{"chr1:5000-1000", "chr1 1000"}) {
            assertTrue(dialog_text(() -> window.go(locus)).startsWith("Not a locus"));
            // assertSame shows the list object was not replaced, so no redraw happened.
            assertSame(before, genome.track_image_lst);
            assertEquals(1000, genome.loci_start);
            assertEquals(9000, genome.loci_stop);
        }
    }

    @Test
    void header_shows_ticks_and_strip_toggles_the_stripes(){
        track_image header = track("header");
        assertEquals(30, header.rect.height);
        // the first tick, "|2600", stands at 1600 bases * ratio right of LEFT_MARGIN
        int tick = (int) (1600 * genome.ratio) + genome.LEFT_MARGIN;
        assertTrue(count(header, new Rectangle(tick, 0, 4, 12), Color.black) > 0);
        Color stripe = new Color(210, 210, 230);
        // A one-pixel column at LEFT_MARGIN, rows 100 to 109, must be entirely stripe colour.
        assertTrue(count(header, new Rectangle(genome.LEFT_MARGIN, 100, 1, 10), stripe) == 10);
        window.strip.doClick();
        try {
            assertFalse(genome.hasStrip);
            // The header is fetched again because the toggle's redraw replaced every image.
            assertEquals(0, count(track("header"), new Rectangle(genome.LEFT_MARGIN, 0, 1, 200), stripe));
        } finally {
            // The second click restores stripes for later tests.
            window.strip.doClick();
        }
        assertTrue(genome.hasStrip);
    }

    @Test
    void sno_mirna_features_are_red_with_names(){
        track_image sno = track(SNO);
        assertEquals(List.of("hsa-mir-101", "SNORD12", "hsa-mir-7"), names(sno));
        for (RectText rt : sno.MouseOver) assertTrue(count(sno, rt.rect, Color.red) > 0);
    }

    @Test
    void transcripts_draw_coding_and_utr_blocks(){
        track_image txs = track(TXS);
        // GENEA gives five boxes: 8-pixel ends around three 14-pixel blocks.
        assertEquals(List.of(8, 14, 14, 14, 8), tips(txs, "GENEA").stream().map(rt -> rt.rect.height).collect(Collectors.toList()));
        // GENEC overlaps GENEB and is packed on the next line
        assertTrue(tips(txs, "GENEC").get(0).rect.y > tips(txs, "GENEB").get(0).rect.y);
        // The top 14 rows hold the first packed line of features.
        assertTrue(count(txs, new Rectangle(0, 0, genome.browser_width, 14), Color.blue) > 0);
    }

    @Test
    void aceview_transcripts_are_named_by_name_in_magenta() throws SQLException{
        // This copy of the transcript table has an aceview name, which the test expects to be
        // labelled by name and drawn in magenta.
        sql("drop table if exists aceview_test_housekeeping",
            "create table aceview_test_housekeeping as select * from refGene_hg19_housekeeping");
        track_image ace = window.draw_track("aceview_test_housekeeping");
        // distinct is needed because each transcript gives one tooltip per box.
        assertEquals(List.of("NM_000001", "NM_000002", "NM_000003"), names(ace).stream().distinct().collect(Collectors.toList()));
        assertTrue(count(ace, new Rectangle(0, 0, genome.browser_width, 14), Color.magenta) > 0);
    }

    @Test
    void bed12_draws_blocks_and_unstranded_features_once_per_strand(){
        track_image bed = track(BED);
        // peak1's four boxes follow the same 8/14 pattern, and its second box uses the item colour
        // 0,128,0.
        assertEquals(List.of(8, 14, 14, 8), tips(bed, "peak1").stream().map(rt -> rt.rect.height).collect(Collectors.toList()));
        assertTrue(count(bed, tips(bed, "peak1").get(1).rect, new Color(0, 128, 0)) > 0);
        List<RectText> peak2 = tips(bed, "peak2");
        // peak2 has two boxes on different rows, one per strand.
        assertEquals(2, peak2.size());
        assertNotEquals(peak2.get(0).rect.y, peak2.get(1).rect.y);
    }

    @Test
    void bed6_is_grey_from_score_and_bed9_takes_its_colour() throws SQLException{
        // six_bed has only six columns; nine_bed keeps the first nine columns of peaks_bed.
        sql("drop table if exists six_bed", "drop table if exists nine_bed",
            "create table six_bed (chrom varchar(16), chromStart int, chromEnd int, name varchar(64), score int, strand char(1))",
            "insert into six_bed values ('chr1', 2000, 3000, 'six', 500, '+')",
            "create table nine_bed as select chrom, chromStart, chromEnd, name, score, strand, thickStart, thickEnd, itemRgb from peaks_bed");
        track_image six = window.draw_track("six_bed bed linear");
        assertEquals(1, six.MouseOver.size());
        // The test expects a score of 500 to give grey 127.
        assertTrue(count(six, six.MouseOver.get(0).rect, new Color(127, 127, 127)) > 0);
        track_image nine = window.draw_track("nine_bed bed linear");
        // without blocks each feature is one 14-pixel box
        assertEquals(List.of(14), tips(nine, "peak1").stream().map(rt -> rt.rect.height).collect(Collectors.toList()));
        assertTrue(count(nine, tips(nine, "peak1").get(0).rect, new Color(0, 128, 0)) > 0);
    }

    @Test
    void unreadable_tables_give_the_error_dialogs() throws InterruptedException{
        // Each track kind words its message differently, so exact strings are compared.
        assertEquals("bed track: DB no_such_bed access error", dialog_text(() -> window.draw_track("no_such_bed bed linear")));
        assertEquals("wiggle track DB no_such_wig access error", dialog_text(() -> window.draw_track("no_such_wig wiggle linear")));
        // Adding the setting to the list makes the next go draw it last.
        window.tracks.add("no_such_housekeeping");
        try {
            assertEquals("track DB no_such_housekeeping access error", dialog_text(() -> window.go("chr1:1000-9000")));
            // Seven entries show that the failing track still takes a slot and does not stop the
            // other tracks.
            assertEquals(7, genome.track_image_lst.size());
            assertEquals(3, track(SNO).MouseOver.size());
        } finally {
            window.tracks.remove("no_such_housekeeping");
        }
    }

    @Test
    void wiggle_overlays_tables_on_both_strands(){
        track_image wiggle = track(WIGGLE);
        // title, plus band, minus band
        assertEquals(14 + 28 + 28, wiggle.rect.height);
        Rectangle title = new Rectangle(0, 0, genome.browser_width, 14);
        assertTrue(count(wiggle, title, Color.red) > 0);
        assertTrue(count(wiggle, title, Color.blue) > 0);
        // The baseline lies below the 14-pixel title and the 28-pixel plus band; plus bars sit
        // above it and minus bars below it.
        int baseline = 14 + 28;
        assertTrue(tips(wiggle, "liver_1").get(0).rect.y < baseline);
        assertTrue(tips(wiggle, "brain_3").get(0).rect.y > baseline);
        // a negative minus-strand value is drawn on the plus strand
        assertTrue(tips(wiggle, "liver_5").get(0).rect.y < baseline);
    }

    @Test
    void wiggle_minus_scale_counts_features_spanning_the_window_and_an_empty_table_is_drawn() throws SQLException{
        // span_test holds a plus bar inside the view and a minus bar from 500 to 9000 that covers
        // all of 1000-5000; empty_test has no rows.
        sql("drop table if exists span_test_hg19_wig",
            "create table span_test_hg19_wig like liver_rnaseq_hg19_wig",
            "drop table if exists empty_test_hg19_wig",
            "create table empty_test_hg19_wig like liver_rnaseq_hg19_wig",
            "insert into span_test_hg19_wig values ('plus', 'chr1', '+', 1200, 1300, 10, '255,0,0'), ('span', 'chr1', '-', 500, 9000, 8, '0,0,255')");
        window.go("chr1:1000-5000");
        track_image wiggle = window.draw_track("span_test_hg19_wig wiggle linear");
        assertEquals(70, wiggle.rect.height);
        // The spanning minus bar starts one pixel below the baseline at 14+28.
        assertEquals(14 + 28 + 1 + 28, tips(wiggle, "span").get(0).rect.y);
        // an empty table has no colour for its title mark
        wiggle = window.draw_track("span_test_hg19_wig,empty_test_hg19_wig wiggle linear");
        // Adding the empty table does not change the height.
        assertEquals(70, wiggle.rect.height);
    }

    @Test
    void combined_wiggle_slices_each_feature_by_value(){
        track_image combined = track(COMBINED);
        // Each name carries that feature's value for each tissue.
        assertEquals(List.of("GENEA(5,12,3)", "GENEB(7,2,9)", "GENEC(4,6,1)"), names(combined));
        // GENEB (minus, 4500-8000) is cut into three slices: blue 7, red 2, green 9 (the maximum)
        int baseline = 14 + 28;
        // A slice is 3500/3 = 1166 bases, and at 0.11 pixels per base that gives 128 pixels.
        int slice = (int) (3500 / 3 * genome.ratio);
        // GENEB starts at 4500, which is 3500 bases past the locus start 1000.
        int first = (int) (3500 * genome.ratio) + genome.LEFT_MARGIN;
        // A 5-pixel inset on each side keeps slice edges out; the blue slice spans 7 rows under
        // the baseline.
        assertTrue(count(combined, new Rectangle(first + 5, baseline + 1, slice - 10, 7), Color.blue) > 0);
        assertTrue(count(combined, new Rectangle(first + 2 * slice + 5, baseline + 1, slice - 10, 28), Color.green) > 0);
    }

    @Test
    void hovering_a_feature_shows_its_tooltip(){
        Rectangle rect = tips(track(SNO), "SNORD12").get(0).rect;
        // The pointer is given in canvas coordinates, the track's y_pos plus the box's y, and the
        // tooltip is read back afterwards.
        window.panel.contains(rect.x + 1, y_pos(SNO) + rect.y + 1);
        assertEquals("SNORD12", window.panel.getToolTipText());
    }

    static void mouse(int id, int x, int y){
        // dispatchEvent delivers the event at once, as button 1 with one click.
        window.panel.dispatchEvent(new MouseEvent(window.panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void dragging_a_track_moves_it_and_the_order_holds(){
        List<String> order = new ArrayList<>(window.tracks);
        try {
            // the top-left corner clears a highlight
            window.panel.contains(60, y_pos(BED) + 10);
            assertNotNull(genome.drag_region);
            window.panel.contains(5, 5);
            assertNull(genome.drag_region);
            // releasing below every track leaves the order
            window.panel.contains(60, y_pos(BED) + 10);
            // The press follows a highlight, so inDrag is set; the release below the canvas
            // matches no slot.
            mouse(MouseEvent.MOUSE_PRESSED, 60, y_pos(BED) + 10);
            mouse(MouseEvent.MOUSE_RELEASED, 60, genome.canvas_height + 50);
            assertEquals(order, window.tracks);

            window.panel.contains(60, y_pos(BED) + 10);
            // mouseStoppedTrack holds the index of the highlighted track.
            assertEquals(window.tracks.indexOf(BED), genome.mouseStoppedTrack);
            mouse(MouseEvent.MOUSE_PRESSED, 60, y_pos(BED) + 10);
            assertTrue(genome.inDrag);
            mouse(MouseEvent.MOUSE_RELEASED, 60, y_pos(SNO) + 10);
            assertFalse(genome.inDrag);
            assertNull(genome.drag_region);
            // BED moved into SNO's slot at index 1, which pushes SNO down.
            assertEquals(List.of("header", BED, SNO, TXS, WIGGLE, COMBINED), window.tracks);
            window.go("chr1:2000-6000");
            assertEquals(List.of("header", BED, SNO, TXS, WIGGLE, COMBINED), window.tracks);
            // go redrew the images in the new order, so index 2 now holds SNO's image with its two
            // features at 2000-6000.
            assertEquals(List.of("hsa-mir-101", "SNORD12"), names(genome.track_image_lst.get(2)));
        } finally {
            // The configured order is restored for later tests.
            window.tracks.clear();
            window.tracks.addAll(order);
        }
    }

    @Test
    void wiggle_regions_order_by_chromosome_then_start(){
        // Chromosome is compared before start: chrX ranks above chr2 even with the smaller start,
        // and chrX is not above chrM. On one chromosome the larger start wins, and equal starts
        // give false even when the end is larger.
        assertTrue(new wiggle("a", "chrX", 1, 2, 0).larger(new wiggle("b", "chr2", 500, 600, 0)));
        assertFalse(new wiggle("a", "chrX", 1, 2, 0).larger(new wiggle("b", "chrM", 1, 2, 0)));
        assertTrue(new wiggle("a", "chr1", 200, 300, 0).larger(new wiggle("b", "chr1", 100, 900, 0)));
        assertFalse(new wiggle("a", "chr1", 100, 300, 0).larger(new wiggle("b", "chr1", 100, 200, 0)));
    }
}
