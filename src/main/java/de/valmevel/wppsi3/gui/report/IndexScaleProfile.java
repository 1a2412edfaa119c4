/*
 * Draws an index-scale profile chart once, in the constructor, into an 840 px tall RGB image that
 * the getters and writeImageToPNG expose. The chart sits on a point grid with 150 px per scale
 * column and 30 px per row. Rows 0–2 hold the header with scale names and values, and rows 3–27
 * form a score axis from 160 down to 40 in steps of 5. Each scale's value, interval, connecting
 * line and dots sit on an axis 125 px right of its column's grid x. Exceptions are caught per
 * entry, so a bad entry drops only its own mark.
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
 * Erzeugt graphische Darstellungen der ermittelten Skalenwerte im Profil auf einem Graphics2D - Objekt.
 */
public class IndexScaleProfile {
	
	
	
	private static final long serialVersionUID = 6840336626449904458L;
	
	/**
	 * speichert die Koordinaten, an denen gezeichnet wird.
	 */
	private Point[][] coordinates;
	
	private static final Font HEADLINE = new Font("Dialog", Font.PLAIN, 25);
	
	private static final Font NORMAL = new Font("Dialog", Font.PLAIN, 22);
	
	/**
	 * Each scale column is three times this unit wide, 150 px.
	 */
	private static final int FACTOR = 50;
	
	private static final BasicStroke MINIMUM_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10);
	
	private static final BasicStroke MEDIUM_STROKE = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10);
	
	private static final BasicStroke THICK_STROKE = new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10);
	
	private BufferedImage image;
	
	
	
	/**
	 * The four arrays are matched by index. scale sets the column count, a value of 0 or less is
	 * not drawn, and lowervalues and uppervalues give the interval ends on the same score axis.
	 */
	public IndexScaleProfile(String[] scale , int[] values, int[] lowervalues, int[] uppervalues) {
		
		// One column more than there are scales gives the grid the x of the right border; 28 rows
		// at 30 px match the 840 px image height.
		coordinates = new Point[scale.length+1][28];
		 
		//HauptKoordinaten berechnen
		for(int i = 0; i < scale.length+1; i++) {
			for(int j = 0; j < 28; j++) {
				coordinates[i][j] = new Point(i*FACTOR*3, j*30);
			}
		}
		
		int length1 = scale.length;
		
		// Fewer than five scales use the width of four: 50 × 4 × 3.25 + 10 = 660 px, while five
		// scales give 822 px.
		if(length1 < 5) length1 = 4;
		
		image  = new BufferedImage((int)(FACTOR*length1*3.25) + 10, 840, BufferedImage.TYPE_INT_RGB);
		
		
		
		Graphics2D g2 = image.createGraphics();
		
		g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		g2.setColor(Color.white);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		g2.setColor(new Color(255, 220, 200));
		// The pale band starts 25 px above row 12 and is 180 px tall, so it reaches from the tick
		// for 115 (y 335) to the tick for 85 (y 515).
		g2.fillRect(coordinates[0][12].x-36-5, coordinates[1][12].y-25, FACTOR*scale.length*3+100-10, 180);
		
		g2.setColor(Color.black);
		
		
		
		//senkrechte Hauptlinie zeichnen
		g2.setStroke(MEDIUM_STROKE);
		g2.drawLine(coordinates[0][0].x + 50, coordinates[0][0].y, coordinates[0][27].x + 50, coordinates[0][27].y);
		
		//Zeichnen Trennlinien
		for(int i = 1; i < scale.length-1; i++) {
			g2.drawLine(	coordinates[i][0].x + 50,
					coordinates[i][0].y + 5, 
					coordinates[i][2].x + 50, 
					coordinates[i][2].y);	
		}
		
		g2.drawLine(	coordinates[scale.length][0].x + 50,
				coordinates[scale.length][0].y + 5, 
				coordinates[scale.length][27].x + 50, 
				coordinates[scale.length][27].y);
		
		//Zeichnen Gesamt-IQ
		g2.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10));
		g2.drawLine(coordinates[scale.length-1][0].x+50, coordinates[scale.length-1][0].y, coordinates[scale.length-1][27].x+50, coordinates[scale.length-1][27].y);
		
		g2.setStroke(MEDIUM_STROKE);
		//rechte senkrechte Randlinie zeichnen
		g2.drawLine(	coordinates[scale.length][0].x + 50,
				coordinates[scale.length][0].y - 10, 
				coordinates[scale.length][27].x + 50, 
				coordinates[scale.length][27].y - 10);
		
		//erste waagrechte Hauptlinie
		g2.drawLine(coordinates[0][0].x + 50, coordinates[0][0].y + 1, coordinates[scale.length][0].x+50, coordinates[scale.length][0].y + 1);
		
		//zweite waagrechte Hauptlinie
		g2.drawLine(coordinates[0][27].x + 50, coordinates[0][27].y, coordinates[scale.length][27].x+50, coordinates[scale.length][27].y);
		
		//dritte waagrechte Hauptlinie
		g2.drawLine(coordinates[0][1].x + 50, coordinates[0][1].y, coordinates[scale.length][1].x+50, coordinates[scale.length][1].y );
		
		//vierte lange waagrechte Hauptlinie
		g2.drawLine(coordinates[0][2].x + 50, coordinates[0][2].y + 2, coordinates[scale.length][2].x+50, coordinates[scale.length][2].y+2);
		
		
		//senkrechte Hilfslinien zeichnen
		
		g2.setStroke(MINIMUM_STROKE);
		
		for(int i = 0; i < scale.length; i++)
		{
			g2.drawLine(coordinates[i][3].x+125, coordinates[i][3].y-25, coordinates[i][27].x+125, coordinates[i][27].y-25);
		}
		
		//Zeichnen der Beschriftungen der Skalen
		
		g2.setFont(HEADLINE);
		FontMetrics fm = g2.getFontMetrics();
		// Vertical offset that places header text inside its 30 px row; the same formula is reused
		// for the value row.
		int height = (35 - fm.getHeight())+5;		
	
		
		
		for(int i = 0; i < scale.length; i++) {
			// Centres each name in a 50 px slot that starts 100 px into the column, so the name
			// sits over the axis at +125.
			int width = 100 + (50 - fm.stringWidth(scale[i]))/2;
			
			g2.drawString(scale[i], coordinates[i][1].x + width, coordinates[i][1].y-height);
			
		}
		
		//Zeichnen von Beschreibung der Skala
		
		int label = 160;
		
		g2.setFont(NORMAL);
		fm = g2.getFontMetrics();
		
		for(int i = 3; i < 28; i++) {
			if(label % 10 == 0) {
				int width = (37 - fm.stringWidth(label+"")) / 2 +8;
			
				g2.drawString(label+"", coordinates[0][i].x + width, coordinates[0][i].y - 12 - 4);
			}
			
			
			
			label = label - 5;
			
			for(int j = 0; j < scale.length; j++) {
				g2.drawLine(	coordinates[j][i].x + 125 - 5,
								coordinates[j][i].y - 25, 
								coordinates[j][i].x + 125 + 5, 
								coordinates[j][i].y - 25);
			
			}
		}
		
		//Zeichnen Ergebnisse
		
		fm = g2.getFontMetrics();
		height = (35 - fm.getHeight())+5;
		// Loops over values.length rather than scale.length; an index past the grid throws and the
		// catch skips that entry.
		for(int i = 0; i < values.length; i++) {
			try {
				if(values[i] > 0) {
					int width = (50 - fm.stringWidth(values[i]+""))/2+100;
					
					g2.drawString(values[i]+"", coordinates[i][2].x+width, coordinates[i][2].y-height+3);
				}
			} catch(Exception e) {
				
			}
		}
		
		
		//Zeichnen der Linien zwischen den Skalen
		for(int i = 1; i < values.length; i++) {
			int value1 = values[i-1];
			int value2 = values[i];
			try {
				if(value1 > 0 && value2 > 0) {
					// Maps a value to pixels from row 3 (y 90). For v = 100, (60 × 30) / 5 − 24 =
					// 336, so y = 426, next to the tick for 100 at y 425.
					int point1 = ((160-value1)*30)/5 - 24;
					int point2 = ((160-value2)*30)/5 - 24;
					// These row indexes only pick the column's x, which is the same in every row.
					// A value below 40 or above 179 yields a row outside 0–27, so the access
					// throws and that segment is skipped.
					int point3 = 35 - value1/5;
					int point4 = 35 - value2/5;
					g2.drawLine( coordinates[i-1][point3].x+125, coordinates[i-1][3].y + point1, coordinates[i][point4].x+125, coordinates[i][3].y+point2);
				}
			} catch(Exception e) {
				
			}
		
			
		}
		
		
		// Zeichnen der Vertrauensintervall für obere und untere Grenze
		g2.setColor(new Color(100, 0, 0));
		g2.setStroke(THICK_STROKE);
		for(int i = 0; i < scale.length; i++) {
			try {
				//Horizontale Linien
				if(lowervalues[i] > 0) {	
					// Interval ends use −27 instead of −24. For example, a lower bound of 95 gives
					// (65 × 30) / 5 − 27 = 363, so y = 453.
					int point = ((160-lowervalues[i])*30)/5 - 27;
					
					g2.drawLine(coordinates[i][3].x+125-10, coordinates[i][3].y+point, coordinates[i][3].x+125+10, coordinates[i][3].y+point);
				}
				if(uppervalues[i] > 0) {	
					int point = ((160-uppervalues[i])*30)/5-27;
					
					g2.drawLine(coordinates[i][3].x+125-10, coordinates[i][3].y+point, coordinates[i][3].x+125+10, coordinates[i][3].y+point);
				}
				//Vertikale Linien
				if(lowervalues[i] > 0 && uppervalues[i] > 0) {
					int point1 = ((160-lowervalues[i])*30)/5 - 27;
					int point2 = ((160-uppervalues[i])*30)/5 - 27;
					
					g2.drawLine(coordinates[i][3].x+125, coordinates[i][3].y+point1, coordinates[i][3].x+125, coordinates[i][3].y+point2);					
				}
				
			} catch(Exception e) {
				
			}
			
					
		}
			
		
		
		
		g2.setStroke(MEDIUM_STROKE);
		
		g2.setColor(Color.BLACK);
		
		//Zeichnen der IQ-Kreise
		for(int i = 0; i < scale.length; i++) {
			try {
				if(values[i] > 0) { 
					// The 18 px black disc and, later, the 8 px red dot share one centre. For v =
					// 100 their tops are at y 418 and 423, and both centre at y 427.
					int point = ((160-values[i])*30) / 5 - 32;
					
					
					g2.fillOval(coordinates[i][3].x+125-9, coordinates[i][3].y+point, 18, 18);
				}
					
			} catch(Exception e) {
				
			}
			
		}
		
		// Drawn after the black discs so each red dot sits on top of its disc.
		g2.setColor(Color.red);
		
		//Zeichnen der IQ-Punkte in Rot
		for(int i = 0; i < scale.length; i++) {
			try {
				if(values[i] > 0) { 
					int point = ((160-values[i])*30) / 5 - 27;
					g2.fillOval(coordinates[i][3].x+125-4, coordinates[i][3].y+point, 8, 8);
				}
					
			} catch(Exception e) {
				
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
	 * Demo entry point that renders a fixed four-scale sample to test.png in the working directory
	 * and prints the stack trace on an IOException.
	 */
	public static void main(String[] args) {
		String[] scale = { "VT-IQ", "HT-IQ", "AS-IQ", "Gesamt-IQ" } ;
		
		int[] values = { 153, 94, 105, 126 };
		int[] lowervalues = { 133, 74, 95, 116 } ;
		int[] uppervalues = { 163, 99, 115, 134 };
		
		
		IndexScaleProfile isp = new IndexScaleProfile(scale, values, lowervalues, uppervalues);
		
		try {
			isp.writeImageToPNG(new File("test.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
		
	
	
}
