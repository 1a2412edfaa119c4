/*
 * Swing panel that draws one image, centred horizontally and 10 px below the top, inside a gray
 * frame. It can mark the image's left or right edge strip with a translucent gray band and a black
 * triangle. Each paint recomputes the strip bounds into the left and right arrays, which getLeft
 * and getRight return. Those values are therefore valid only after the panel has been painted at
 * its current size.
 */
package de.valmevel.wppsi3.gui.report;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

public class ImageComponent extends JPanel  {

	private static final long serialVersionUID = -2077784274430624977L;

	/**
	 * Null until one is supplied; while it is null, paintComponent draws only the border.
	 */
	private Image image = null;
	
	private boolean rightRect = false;
	
	private boolean leftRect = false;
	
	/**
	 * X bounds of the left edge strip: index 0 is the image's left edge and index 1 is that edge
	 * plus the margin.
	 */
	private final int[] left = new int[2];
	
	/**
	 * X bounds of the right edge strip: index 0 is the right edge minus the margin and index 1 is
	 * the right edge.
	 */
	private final int[] right = new int[2];
	
	private boolean highlight = false;
	
	public ImageComponent(Image image) {
		this.image = image;
	}
	
	public ImageComponent() {
		
	}	

	

	/**
	 * The new image must not be null because its size is read at once. The old image is flushed to
	 * free its resources, and the preferred height adds 20 px for the 10 px gaps above and below.
	 */
	public void setImage(Image image) {
		if(this.image != null)
				this.image.flush();
		this.image = image;
		setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)+20));
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Drawing on a copy keeps these hints and the alpha composite out of the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D)g.create();
	
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        
		
		if(image != null) {	
			// Example: a 660 px image in an 800 px panel gives margin 33 and offset 70, so left =
			// {70, 103} and right = {697, 730}.
			int margin = image.getWidth(null)/20;
			int width = (getWidth()-image.getWidth(null))/2;
			left[0] = width;
			left[1] = width+margin;
			right[1] = left[0]+image.getWidth(null);
			right[0] = right[1]-margin;
			
			
			g2.drawImage(image, width, 10, image.getWidth(null), image.getHeight(null), null);
			g2.setColor(Color.gray);
			g2.drawLine(width, 10, width+image.getWidth(null), 10);
			g2.drawLine(width, image.getHeight(null)+10, width+image.getWidth(null), image.getHeight(null)+10);
			g2.drawLine(width, 10, width, image.getHeight(null)+10);
			g2.drawLine(image.getWidth(null)+width, 10, image.getWidth(null)+width, image.getHeight(null)+10);
			
			if(rightRect || leftRect) {				
				// Highlight raises the band's opacity from 10 % to 30 %, and the triangle drawn
				// next uses the same composite.
				if(highlight)
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.3));
				else
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.1));
				g2.setColor(Color.gray);
				// When both flags are set, only the left strip is filled, and getShape also picks
				// the left triangle.
				if(leftRect) 
					g2.fillRect(width, 10, margin, image.getHeight(null));
				
				else if(rightRect) {
					g2.fillRect(width+image.getWidth(null)-margin, 10, margin, image.getHeight(null));
					
				}
				g2.setColor(Color.black);
				g2.fill(getShape());
				
			}
		}
		super.paintBorder(g2);
		g2.dispose();
	}

	/**
	 * setRight and setLeft repaint only when the flag actually changes, while setHighlight always
	 * repaints.
	 */
	public void setRight(boolean right) {
		if(right != rightRect) {
			rightRect = right;
			repaint();
		}
	}
	public void setLeft(boolean left) {
		if(left != leftRect) {
			leftRect = left;
			repaint();
		}
	}
	
	public int getLeft(int i) {
		return left[i]; 
	}
	
	public int getRight(int i) {
		return right[i];
	}

	public void setHighlight(boolean b) {
		highlight = b;
		repaint();
	}

	/**
	 * Triangle marker pointing outwards on the highlighted edge.
	 */
	private Shape getShape() {
		GeneralPath path = new GeneralPath();
		int center = image.getHeight(null)/2 + 10;
		
		// Triangle size is the margin minus 10 px. With margin 33 it is 23 px tall, running from
		// the vertical centre down 23 px, with its point 11 px down and 5 px inside the image's
		// outer edge.
		int width = left[1]-left[0]-10;
		if(leftRect) {
			path.moveTo(left[0]+5, width/2+center);
			path.lineTo(left[0]+width+5, center);
			path.lineTo(left[0]+width+5, width+center);
			path.lineTo(left[0]+5, width/2+center);
		}	
		else {
			path.moveTo(right[0]+5, center);
			path.lineTo(right[0]+width+5, width/2+center);
			path.lineTo(right[0]+5, width+center);
			path.lineTo(right[0]+5, center);
		}
			
		
		path.closePath();
		
		return path;
	}
}
