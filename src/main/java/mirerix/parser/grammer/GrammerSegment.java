/*
 * Splits a grammar string into an ordered list of plain-text pieces and %{...;} grammar blocks,
 * and joins such lists back into strings. getSubGrammers does the splitting. The three static join
 * methods concatenate all segments, only the grammar blocks, or only the text.
 */
package mirerix.parser.grammer;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a grammer segment. It can be either a grammer or text.
 */
public class GrammerSegment {

	public static final int TYPE_GRAMMER = 0;
	public static final int TYPE_TEXT = 1;

	public String Text;
	public int Type;

	public boolean isText() {
		return (Type == TYPE_TEXT);	
	}

	public boolean isGrammer() {
		return (Type == TYPE_GRAMMER);
	}

	/**
	 * getSubGrammers keeps every character in its original order, so joining all of its segments
	 * returns the input unchanged.
	 */
	public static String getGrammerWithText(GrammerSegment[] gs) {
		StringBuffer grm = new StringBuffer();
		for (int i=0; i<gs.length; i++) {
			grm.append(gs[i].Text);
		}
		return grm.toString();
	}

	public static String getGrammerOnly(GrammerSegment[] gs) {
		StringBuffer grm = new StringBuffer();
		for (int i=0; i<gs.length; i++) {
			if (gs[i].isGrammer()) {
				grm.append(gs[i].Text);
			}
		}
		return grm.toString();
	}

	public static String getTextOnly(GrammerSegment[] gs) {
		StringBuffer grm = new StringBuffer();
		for (int i=0; i<gs.length; i++) {
			if (gs[i].isText()) {
				grm.append(gs[i].Text);
			}
		}
		return grm.toString();
	}

	public static GrammerSegment[] getSubGrammers(String inputGrammer) {

		GrammerSegment gs;

		// A block is "%{", then at least one character other than ';' and '}', then ";}". So
		// "%{;}", or a block whose body holds a ';', stays part of the surrounding text.
		Pattern regex = Pattern.compile("%\\{[^;}]+;}");
		Matcher matcher = regex.matcher(inputGrammer);

		Vector<GrammerSegment> segments = new Vector<GrammerSegment>();

		// split the input into text and grammer segments.
		int sp = 0;
		// Example: "a%{x;}b" yields TEXT "a", GRAMMER "%{x;}", TEXT "b"; the empty text between
		// two adjacent blocks is not stored.
		while(matcher.find()) {
			int fp = matcher.start();
			int lp = matcher.end();
			
			String staticText = inputGrammer.substring(sp, fp);
			String matchGrm = inputGrammer.substring(fp, lp);

			if (staticText.length() > 0) {
				gs = new GrammerSegment();
				gs.Type = GrammerSegment.TYPE_TEXT;
				gs.Text = staticText;
				segments.add(gs);
			}

			if (matchGrm.length() > 0) {
				gs = new GrammerSegment();
				gs.Type = GrammerSegment.TYPE_GRAMMER;
				gs.Text = matchGrm;
				segments.add(gs);
			}

			sp = lp;
		}

		// store the rest of the text.
		String staticText = inputGrammer.substring(sp, inputGrammer.length());
		// Text after the last block, or the whole input when there is no block, becomes the final
		// segment; an empty input gives an empty array.
		if (staticText.length() > 0) {
			gs = new GrammerSegment();
			gs.Type = GrammerSegment.TYPE_TEXT;
			gs.Text = staticText;
			segments.add(gs);
		}

		// convert and return the segments.
		return segments.toArray(new GrammerSegment[0]);
	}		
}
