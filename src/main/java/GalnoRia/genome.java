/*
 * Opens a database connection from a properties file, then builds a window whose top bar takes a
 * locus and toggles stripes, and whose scrollable canvas stacks one drawn image per configured
 * track. go parses a chr:start-stop locus, stores it with the pixels-per-base ratio in static
 * fields, then calls draw_tracks, which rebuilds every image through draw_track and resizes the
 * canvas. Track settings and their images sit in two lists with matching indices, so a mouse drag
 * must move both together. go sets the view fields before any drawing starts.
 */
package GalnoRia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

// main window: the locus field, the strip checkbox and the stacked tracks
public class genome extends JFrame {
    // shared state read by canvas and myBufferedImage
    static ArrayList<track_image> track_image_lst = new ArrayList<>();
    static int INTERVAL = 10; // pixels between tracks
    static int LEFT_MARGIN = 120; // room for labels and scales
    static myBufferedImage drag_region; // highlight of the selected track
    static boolean inDrag = false;
    static int mouseStoppedTrack = -1; // the selected track
    static int canvas_width, canvas_height;
    static boolean hasStrip = true;
    static String chr = "";
    static int loci_start, loci_stop;
    static double ratio; // pixels per base
    static int browser_width = 1000;
    static int browser_height = 1000; // height of each track image
    static Connection conn;

    ArrayList<String> tracks = new ArrayList<>(); // track settings in display order
    JTextField locus_field = new JTextField(25);
    JCheckBox strip = new JCheckBox("strip", hasStrip);
    canvas panel = new canvas();

    genome(Properties settings) throws SQLException{
        super("GalnoRia");
        // The connection is static and is never closed here; url, user and password are read from
        // the properties.
        conn = DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
        // The property is split on semicolons and each entry trimmed, so "a ; b" gives "a" and
        // "b".
        for (String track : settings.getProperty("tracks").split(";")) tracks.add(track.trim());
        JButton go_button = new JButton("Go");
        // Enter in the field and the Go button share this one listener, so both take the same path
        // through go.
        ActionListener go_action = e -> go(locus_field.getText());
        locus_field.addActionListener(go_action);
        go_button.addActionListener(go_action);
        // This redraws every track rather than only repainting, because the stripes are drawn into
        // each track's image.
        strip.addActionListener(e -> { hasStrip = strip.isSelected(); draw_tracks(); });
        JPanel bar = new JPanel();
        bar.add(locus_field);
        bar.add(go_button);
        bar.add(strip);
        add(bar, BorderLayout.NORTH);
        panel.setBackground(Color.white);
        panel.addMouseListener(new MouseAdapter() {
            // pressing while canvas.contains highlights a track starts a drag
            public void mousePressed(MouseEvent e){
                // A drag starts only if a highlight exists at press time; otherwise inDrag is
                // false and the release does nothing.
                inDrag = drag_region != null;
            }

            // releasing over a track, stacked as canvas.paintComponent does, moves the dragged one there
            public void mouseReleased(MouseEvent e){
                if (!inDrag) return;
                // y_pos becomes the bottom of each slot in turn. For example, heights 30 and 40
                // give bottoms 40 and 90, so a release at y=60 targets index 1.
                int y_pos = 0;
                for (int i = 0; i < track_image_lst.size(); i++) {
                    y_pos += track_image_lst.get(i).rect.height + INTERVAL;
                    if (e.getY() >= 0 && e.getY() < y_pos) {
                        // Removing and then inserting at i moves the dragged entry in both lists,
                        // keeping them aligned. A release below the last slot matches no i and
                        // leaves the order unchanged.
                        tracks.add(i, tracks.remove(mouseStoppedTrack));
                        track_image_lst.add(i, track_image_lst.remove(mouseStoppedTrack));
                        break;
                    }
                }
                inDrag = false;
                drag_region = null;
                panel.repaint();
            }
        });
        add(new JScrollPane(panel), BorderLayout.CENTER);
        go(settings.getProperty("locus"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(browser_width + 40, 700);
        setVisible(true);
    }

    public static void main(String[] args) throws IOException, SQLException{
        Properties settings = new Properties();
        try (FileReader reader = new FileReader(args.length > 0 ? args[0] : "genome.properties")) {
            settings.load(reader);
        }
        new genome(settings);
    }

    // shows chr:start-stop; a locus that does not parse, or whose stop is not past its start, gives a message
    void go(String locus){
        // The start and stop are limited to nine digits, so parseInt cannot overflow. "chr1 1000"
        // fails to match and ends in the message.
        Matcher m = Pattern.compile("(\\w+):(\\d{1,9})-(\\d{1,9})").matcher(locus.trim());
        loci_region region = m.matches() ? new loci_region(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
        // A reversed or empty range such as 5000-1000 or 1000-1000 is refused before any field
        // changes, so the previous view stays.
        if (region == null || region.stop <= region.start) {
            JOptionPane.showMessageDialog(this, "Not a locus: " + locus + " (chr:start-stop, stop past start)");
            return;
        }
        chr = region.chr;
        loci_start = region.start;
        loci_stop = region.stop;
        // For 1000-9000 this is (1000-120)/8000 = 0.11 pixels per base across the area right of
        // the labels.
        ratio = (browser_width - LEFT_MARGIN) / (double) (loci_stop - loci_start);
        draw_tracks();
        locus_field.setText(region.toString());
    }

    // redraws every track at the current locus
    void draw_tracks(){
        // The new images go into a fresh list that is swapped in at the end, so track_image_lst
        // holds the old images until every track is drawn.
        ArrayList<track_image> images = new ArrayList<>();
        canvas_height = 0;
        for (String track : tracks) {
            track_image ti = draw_track(track);
            images.add(ti);
            // This uses the same height-plus-INTERVAL sum as the release handler, so slots and
            // canvas size agree.
            canvas_height += ti.rect.height + INTERVAL;
        }
        track_image_lst = images;
        canvas_width = browser_width;
        drag_region = null;
        panel.setPreferredSize(new Dimension(canvas_width, canvas_height));
        panel.revalidate();
        panel.repaint();
    }

    // a table name alone is a housekeeping track, "tables type scale" a custom one
    track_image draw_track(String track){
        // A custom setting is "tables type scale", so words[1] is the type and words[2] the scale;
        // they reach myBufferedImage in the order scale, then type.
        String[] words = track.split("\\s+");
        Rectangle rect = new Rectangle();
        ArrayList<RectText> MouseOver = new ArrayList<>();
        myBufferedImage image = null;
        try {
            if (words.length == 1) image = new myBufferedImage(browser_width, browser_height, BufferedImage.TYPE_INT_ARGB, words[0], rect, MouseOver);
            else image = new myBufferedImage(browser_width, browser_height, BufferedImage.TYPE_INT_ARGB, words[0], words[2], words[1], rect, MouseOver);
        } catch (SQLException ex) {
            // After the error the track still gets an entry, with a null image and the empty rect,
            // so the indices still line up with tracks.
            JOptionPane.showConfirmDialog(null, "track DB "+words[0]+" access error", "ERROR", JOptionPane.DEFAULT_OPTION);
        }
        return new track_image(image, rect, MouseOver);
    }
}
