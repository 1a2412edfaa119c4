/*
 * Draws a profile chart of scaled subtest values into an in-memory image, which can then be saved
 * as PNG or handed out as an Image. The constructor does all the drawing on a grid of points with
 * 50-pixel columns and 35-pixel rows: headers and value text at the top, a value scale from 19
 * down to 1 below, black dots for the values and lines joining them within each group.
 */
package de.valmevel.wppsi3.gui.report;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Erzeugt ein Werteprofil
 */
public class ValuepointProfile {
	private static final long serialVersionUID = -761289607955700060L;
	private BufferedImage image;

	/**
	 * scale, subtest and values are parallel: group i has the name scale[i], the labels subtest[i]
	 * and the values values[i][j], one per label. A value of -1 is not printed and 0 is printed
	 * but not plotted.
	 */
	public ValuepointProfile(String[] scale, String[][] subtest, int[][] values, int small) {
		int FACTOR = 50; 
		// Calculate two-dimensional Arrays
		int length = 1;
		for (int i=0;i<subtest.length;i++) {
			length = length + subtest[i].length;
		}
		Point[][] coordinates = new Point[length+1][26];
		for(int i = 0; i < coordinates.length; i++) { 
		    for(int j = 0; j < coordinates[i].length; j++) {
		    	// Column i sits at x = 50*i and row j at y = 35*j.
		    	coordinates[i][j] = new Point(i * FACTOR, j * (int)(FACTOR * .7f));
		    }
		}
		int columns = length;
		// The graphic is at least 12 columns wide
		if (length < 13) {
			columns = 12;
		}
		// Height fits 22 rows: 35*22+15 = 785 pixels.
		image = new BufferedImage(FACTOR * columns + 10, (int)(FACTOR * .7f) * 22 + 15, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.white);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		g2.setColor(new Color(255, 220, 200));
		// A shaded band starting just above row 10 and 212 pixels high lies behind the dots of
		// values 13 down to 8.
		g2.fillRect(coordinates[0][10].x-FACTOR/4*3-5, coordinates[1][10].y-FACTOR/2+2, FACTOR*(length+1)-6, FACTOR*4+12);
		
		g2.setColor(Color.black);
		// Rahmen Hintergrund
		g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f));
		g2.setFont(new Font("Dialog", Font.PLAIN, 18));
		int index = 0;
		FontMetrics fm = g2.getFontMetrics();
		for (int i=0; i<scale.length;i++) {
			for (int j=0;j<subtest[i].length;j++){
				int fw = fm.stringWidth(subtest[i][j]);
				// The subtest label goes into row 2 and its value into row 3, each centered in its
				// 50-pixel column.
				g2.drawString(subtest[i][j], coordinates[index+1][2].x+(FACTOR-fw)/2, coordinates[index+1][2].y-6);
				if (values[i][j] > -1) {
					fw = fm.stringWidth(values[i][j] + "");
					g2.drawString(values[i][j] + "", coordinates[index+1][3].x+(FACTOR-fw)/2, coordinates[index+1][3].y-10);
				}
				index = index + 1;
			}
			// After each group, a thick vertical line is drawn at the right edge of its last
			// column.
			g2.drawLine(coordinates[index][0].x+FACTOR, coordinates[index][0].y-FACTOR, 
					coordinates[index][23].x+FACTOR, coordinates[index][23].y-FACTOR/2);
		}
		g2.drawLine(coordinates[0][0].x+FACTOR, coordinates[0][0].y-FACTOR, 
				coordinates[0][23].x+FACTOR, coordinates[0][23].y-FACTOR/2);
		g2.drawLine(coordinates[0][0].x+FACTOR, coordinates[0][0].y+1, 
				coordinates[length-1][0].x+FACTOR, coordinates[length-1][0].y+1);
		g2.drawLine(coordinates[0][23].x+FACTOR, coordinates[0][23].y-FACTOR/2, 
				coordinates[length-1][23].x+FACTOR, coordinates[length-1][23].y-FACTOR/2);
		// konturierte Zeile
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f));
		g2.drawLine(coordinates[0][2].x+FACTOR, coordinates[0][2].y, coordinates[length-1][2].x+FACTOR, coordinates[length-1][2].y);
		g2.drawLine(coordinates[0][3].x+FACTOR, coordinates[0][3].y, coordinates[length-1][3].x+FACTOR, coordinates[length-1][3].y);
		// konturierte Spalte
		for (int i=0; i<length; i++) {
			g2.drawLine(coordinates[i][2].x+FACTOR, coordinates[i][2].y, coordinates[i][3].x+FACTOR, coordinates[i][3].y);
		}
		// Legendenzeile
		fm = g2.getFontMetrics();
		// Rows 4 to 22 are labelled 19 down to 1, the same mapping used to plot values.
		for  (int i=4; i<23; i++) {
			String label = (23-i) + "";
			int fw = fm.stringWidth(label) + 10;
			g2.drawString(label, coordinates[1][i].x-fw, coordinates[0][i].y - 15);
		}
		// Bereichsbezeichnung
		g2.setFont(new Font("Dialog", Font.PLAIN, 25));
		fm = g2.getFontMetrics();
		index = 1;
		// Each group name is centered over the combined width of its subtest columns.
		for (int i=0; i<scale.length; i++) {
			int totalWidth = FACTOR * subtest[i].length;
			int fw = fm.stringWidth(scale[i]);
			g2.drawString(scale[i], coordinates[index][1].x+(totalWidth-fw)/2, coordinates[index][1].y-3);
			index = index + subtest[i].length;
		}
		// Messwerte eintragen
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f));
		index = 0;
		for (int i=0;i<subtest.length;i++) {
			for (int j=0;j < subtest[i].length;j++){
				if (values[i][j] > 0) {
					// passenden Wert in y-Richtung finden/schwarzer Punkt
					int point = 5 + (18 - values[i][j]);
					// The lookahead finds the next positive value within the same group only, so
					// connecting lines never join groups. It is bounded by subtest[i].length, so no line
					// runs to a value beyond the group's columns.
					if (j<subtest[i].length-1) { // nicht letztes Element
						// nächster Punkt! Falls nicht vorhanden, dann so lange ein Element weiter bis einer da ist.
						int k=1;
						// In the group {9, 12, 7, -1, 18}, the 7 skips the -1 and is joined to 18.
						// In {10, 8, 17, 9, -1} the 9 finds only -1 at the group's end, so no line
						// is drawn from it.
						while (values[i][j+k] <= 0 && subtest[i].length-1 > j+k) {
							k++;
						}
						int point2 = 5 + (18 - values[i][j+k]);
						if (values[i][j+k] > 0) {
							// verbindende Linie
							g2.drawLine(coordinates[index+1][point].x + FACTOR/2+2, coordinates[index+1][point].y-FACTOR/2+2, 
									coordinates[index+k+1][point2].x + FACTOR/2+2, coordinates[index+k+1][point2].y-FACTOR/2+2);
						}
					}
					g2.fillOval(coordinates[index+1][point].x + FACTOR/2-4, coordinates[index+1][point].y-FACTOR/2-4, 16, 16);
				}
				index++;
			}
		}
		// rote Punkte
		g2.setColor(Color.RED);
		// One red dot for each subtest column and each scale row from 19 to 1.
		for (int i=1; i<coordinates.length-1; i++) {
			for (int j=4; j<coordinates[i].length-3; j++) {
				g2.fillOval(coordinates[i][j].x + FACTOR/2 , coordinates[i][j].y-FACTOR/2, 8, 8);
			}
		}
	}

	public void writeImageToPNG(File file) throws IOException {
		ImageIO.write(image, "png", file);
	}
	
	public int getWidth() {
		return image.getWidth();
	}
	
	public int getHeight() {
		return image.getHeight();
	}
	
	public Image getImage() {
		return image;
	}
	/**
	 * Renders sample data with four groups, including -1 gaps, to test.png in the working
	 * directory.
	 */
	public static void main(String[] args) {
		String[] scale = {"Verbalteil", "Handlungsteil", "VG", "AS"};
		String[][] subtest = {{"AW", "WT", "BEN", "AV", "GF"},{"MT", "MZ", "BK", "BE"},{"SYS","SK"},{"PW","AK"}};
		int[][] values = {{10, 8, 17, 9, -1},{9, 12, 7, -1, 18},{13, 10},{12,8}};
		ValuepointProfile vp = new ValuepointProfile(scale, subtest, values, 1);
		try {
			vp.writeImageToPNG(new File("test.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
