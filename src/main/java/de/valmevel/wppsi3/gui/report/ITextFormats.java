/*
 * Bundles the iText fonts, colours and paragraph and cell factories used for PDF reports, with a
 * user preference choosing coloured or grey-scale output. Field initializers read the preference
 * first. The constructor then recolours the headline shades and the fonts meant for white text, so
 * every factory called afterwards uses the chosen scheme. Each instance creates its own Font and
 * Color objects, so recolouring in one instance leaves the others unchanged.
 */
package de.valmevel.wppsi3.gui.report;

import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import de.valmevel.wppsi3.WPPSI3;

import java.awt.Color;
import java.util.prefs.Preferences;

public class ITextFormats {
	public final Font BIG_HEADLINE = new Font(Font.HELVETICA, 24, Font.BOLD);
	public final Font HEADLINE = new Font(Font.HELVETICA, 12, Font.BOLD);
	public final Font SMALL_HEADLINE = new Font(Font.HELVETICA, 11, Font.BOLD);
	public final Font BIG_TEXT = new Font(Font.HELVETICA, 11, Font.NORMAL);
	/**
	 * Starts without an explicit colour; the constructor sets it to white in coloured mode or
	 * black in grey-scale mode.
	 */
	public final Font BIG_TEXT_WHITE = new Font(Font.HELVETICA, 11, Font.NORMAL);
	public final Font WHITE_TABLE_HEADLINE = new Font(Font.HELVETICA, 9, Font.BOLD);
	public final Font TEXT = new Font(Font.HELVETICA, 8, Font.NORMAL);
	public final Font BOLD_TEXT = new Font(Font.HELVETICA, 8, Font.BOLD); 
	public final Font SMALL_TEXT = new Font(Font.HELVETICA, 6, Font.NORMAL);
	public final Font FOOTER = new Font(Font.HELVETICA, 6, Font.ITALIC);
	
	
	public Color WHITE = new Color(255, 255, 255);
	public Color HEADLINE_COLOR_DARK = new Color(200, 130, 100);
	public Color HEADLINE_COLOR_LIGHT = new Color(225, 150, 120);
	public Color HEADLINE_COLOR_ULTRALIGHT = new Color(255, 220, 200);
	public Color LIGHT_GRAY = new Color(215, 215, 215);
	public Color ULTRALIGHT_GRAY = new Color(235, 235, 235);
	private Preferences prefs = Preferences.userNodeForPackage(WPPSI3.class);
	/**
	 * Field initializers run before the constructor body, so the check in the constructor sees the
	 * stored value; a missing key means coloured output.
	 */
	private boolean color = prefs.getBoolean("color", true);
	
	
	public ITextFormats() {
		// Grey-scale mode swaps the coloured headline shades for black and the two grays, and
		// turns the white-text fonts black so they stay readable on light gray.
		if(!color) {
			HEADLINE_COLOR_DARK = Color.BLACK;
			HEADLINE_COLOR_LIGHT = LIGHT_GRAY;
			HEADLINE_COLOR_ULTRALIGHT = ULTRALIGHT_GRAY;
			BIG_TEXT_WHITE.setColor(Color.BLACK);
			WHITE_TABLE_HEADLINE.setColor(Color.BLACK);
			BIG_TEXT_WHITE.setColor(Color.BLACK);
		} else {
			BIG_TEXT_WHITE.setColor(Color.WHITE);
			WHITE_TABLE_HEADLINE.setColor(Color.WHITE);
		}
		// Runs after the branch, so the three headline fonts take whichever dark colour the chosen
		// scheme ended with.
		HEADLINE.setColor(HEADLINE_COLOR_DARK);
		BIG_HEADLINE.setColor(HEADLINE_COLOR_DARK);
		SMALL_HEADLINE.setColor(HEADLINE_COLOR_DARK);
	}
	
	public Paragraph getHeadline(String text) {
		Paragraph p = new Paragraph(text, HEADLINE);
		p.setAlignment(Paragraph.ALIGN_CENTER);
		return p;
	}	
	
	public Paragraph getBigHeadline(String text) {
		Paragraph p = new Paragraph(text, BIG_HEADLINE);
		p.setAlignment(Paragraph.ALIGN_CENTER);
		return p;
	}
	
	public Paragraph getSmallHeadline(String text) {
		Paragraph p = new Paragraph(text, SMALL_HEADLINE);
		p.setAlignment(Paragraph.ALIGN_CENTER);
		return p;
	}
	
	public Paragraph getText(String text, int alignment) {
		Paragraph p = new Paragraph(text, TEXT);
		p.setAlignment(alignment);
		return p;
	}
	
	public Paragraph getBigText(String text, int alignment) {
		Paragraph p = new Paragraph(text, BIG_TEXT);
		p.setAlignment(alignment);
		return p;
	}
	
	public Paragraph getSmallText(String text, int alignment) {
		Paragraph p = new Paragraph(text, SMALL_TEXT);
		p.setAlignment(alignment);
		return p;
	}
	
	public PdfPCell getCellContent(String text, int alignment) {
		PdfPCell cell = new PdfPCell(getText(text, alignment));
		// The border is drawn in white, while the getBorderCell variants keep iText's default
		// border colour.
		cell.setBorderColor(Color.WHITE);
		// Alignment goes on both the paragraph and the cell, so the text is aligned whichever of
		// the two the cell uses.
		cell.setHorizontalAlignment(alignment);
		return cell;
	}
	
	public PdfPCell getCellContentSmall(String text, int alignment) {
		PdfPCell cell = new PdfPCell(getSmallText(text, alignment));
		cell.setBorderColor(Color.WHITE);
		cell.setHorizontalAlignment(alignment);
		return cell;
	}
	
	public PdfPCell getBorderCellSmall(String text, int alignment) {
		PdfPCell cell = new PdfPCell(getSmallText(text, alignment));
		cell.setHorizontalAlignment(alignment);
		return cell;
	}
	
	public PdfPCell getBorderCell(String text, int alignment) {
		PdfPCell cell = new PdfPCell(getText(text, alignment));
		cell.setHorizontalAlignment(alignment);
		return cell;
	}
	
	public PdfPCell getHeadlineCell(String text) {
		PdfPCell cell = new PdfPCell(getBigText(text, Paragraph.ALIGN_CENTER));
		// Only grey-scale mode sets a black border; coloured mode keeps the default.
		if(!color)
			cell.setBorderColor(Color.BLACK);
		return cell;
	} 
}
