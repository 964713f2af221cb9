/*
 * Renders text, optionally HTML, into a white-on-transparent ARGB bitmap for native code and
 * returns its pixels and sizes in a NativeTextData. renderText builds a Paint from the font and
 * size, lays the text out as a wrapped block or as one line, and applies a cut type that lets the
 * box grow, shrinks the font to fit (fitText, fitLine) or sizes the box to the text. It then
 * applies horizontal and vertical alignment by translating the canvas and copies the pixels into a
 * direct buffer. setContext must be called first, since fonts are loaded through the stored
 * context.
 */
package com.elravo.lgengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.cocos2dx.lib.Cocos2dxTypefaces;

public class NativeText {
	/**
	 * Used to load font files; set by setContext before rendering.
	 */
	private static Context _context = null;

	/**
	 * Horizontal alignment codes received in hAlignment.
	 */
	private static final int kCCTextAlignmentLeft = 0;
	private static final int kCCTextAlignmentCenter = 1;
	private static final int kCCTextAlignmentRight = 2;

	/**
	 * Vertical alignment codes received in vAlignment.
	 */
	private static final int kCCVerticalTextAlignmentTop = 0;
	private static final int kCCVerticalTextAlignmentCenter = 1;
	private static final int kCCVerticalTextAlignmentBottom = 2;
	
	/**
	 * Values of cutType; TEXT_CUT_CUT has no case of its own, so the box keeps the given size and
	 * text outside it is clipped by the bitmap.
	 */
	private static final int TEXT_CUT_GROW = 0;
	private static final int TEXT_CUT_CUT = 1;
	private static final int TEXT_CUT_FIT = 2;
	private static final int TEXT_CUT_RESIZE = 3;
	
	public static void setContext(Context context) {
		_context = context;
	}
	
	/**
	 * Font hinting is set only on Ice Cream Sandwich and later; older versions keep the default.
	 */
	@SuppressLint("InlinedApi")
	private static void enableHinting(Paint paint) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			paint.setHinting(Paint.HINTING_ON);
		}
	}

	/**
	 * Returns a bitmap dimensions_x wide (possibly changed by GROW or RESIZE on one line) and
	 * resultingHeight high, with ARGB_8888 pixels at 4 bytes each. originalWidth and
	 * originalHeight report the text's own extent for one line, or the box width and final height
	 * for multiline.
	 */
	public static NativeTextData renderText(String text, String fontName, boolean bold, boolean italic, float fontSize, int dimensions_x, int dimensions_y, int hAlignment, int vAlignment, float indent, float leading, boolean multiline, int cutType) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		enableHinting(paint);
		
		int attrib = Typeface.NORMAL;
		
		// The style is used only when the system typeface is created as the fallback.
		if (bold && !italic) attrib = Typeface.BOLD;
		else if (!bold && italic) attrib = Typeface.ITALIC;
		else if (bold && italic) attrib = Typeface.BOLD_ITALIC;

		// The font name maps to a lowercase file under assets, e.g. "Arial" becomes
		// "assets/arial.ttf".
		String newFontName = "assets/" + fontName.toLowerCase() + ".ttf";
		if (newFontName.endsWith(".ttf")) {
			try {
				Typeface typeFace = Cocos2dxTypefaces.get(_context, newFontName);
				paint.setTypeface(typeFace);
			} catch (Exception e) {
				Log.v("Cocos2dxBitmap", "error to create ttf type face: " + newFontName);

				// The file may not be found, use system font.
				paint.setTypeface(Typeface.create(newFontName, attrib));
			}
		} else {
			paint.setTypeface(Typeface.create(newFontName, attrib));
		}
		paint.setTextSize(fontSize);

		TextPaint textPaint = new TextPaint(paint);
		int resultingHeight = dimensions_y;
		int offsetX = 0;
		int offsetY = 0;
		
		SpannableString ss;
		// Text with any '<' is parsed as HTML so tags become spans; other text is drawn literally.
		if (text.contains("<")) {
			Spanned ssFormatted = Html.fromHtml(text);
			ss = new SpannableString(ssFormatted);
		} else {
			ss = new SpannableString(text);
		}
		StaticLayout textLayout = null;
		// Left maps to ALIGN_NORMAL, right to ALIGN_OPPOSITE, and every other value to centered.
		Layout.Alignment dstal = Layout.Alignment.ALIGN_CENTER;
		if (hAlignment == kCCTextAlignmentLeft) dstal = Layout.Alignment.ALIGN_NORMAL;
		else if (kCCTextAlignmentRight == hAlignment) dstal = Layout.Alignment.ALIGN_OPPOSITE;
		
		int originalWidth = 0;
		int originalHeight = 0;
		if (multiline) {
			// The first line is indented by indent pixels; later lines have no margin.
			ss.setSpan(new LeadingMarginSpan.Standard((int)indent, 0), 0, ss.length(), 0);
			// Wraps at dimensions_x; leading is added to each line's height.
			textLayout = new StaticLayout(ss, textPaint, dimensions_x, dstal, 1.0f, leading, true);
			// GROW raises the height to the text's when it is taller but never lowers it; FIT
			// keeps the height and shrinks the font; RESIZE makes the height exactly the text's.
			switch (cutType) {
				case TEXT_CUT_GROW:
				{
					int newHeight = getTextHeight(textLayout);
					if (newHeight > resultingHeight) {
						resultingHeight = newHeight;
					}					
				}
				break;
				case TEXT_CUT_FIT:
				{
					int newHeight = getTextHeight(textLayout);
					if (newHeight > resultingHeight) {
						// fitText changes the size of textPaint, which the layout shares, and
						// returns a layout built at the new size.
						textLayout = fitText(textLayout, resultingHeight);
					}
				}
				break;
				case TEXT_CUT_RESIZE:
					resultingHeight = getTextHeight(textLayout);
				break;
			}
			
			// For multiline output the original size is the box itself, after any height change.
			originalWidth = dimensions_x;
			originalHeight = resultingHeight;
		} else {
			// The single line's natural width and its height from font ascent to descent (ascent
			// is negative, so the difference is positive).
			int fullWidth = (int)Layout.getDesiredWidth(ss, textPaint);
			int fullHeight = textPaint.getFontMetricsInt().descent - textPaint.getFontMetricsInt().ascent;
			switch (cutType) {
				case TEXT_CUT_GROW:
					if (fullWidth > dimensions_x) dimensions_x = fullWidth;
				break;
				case TEXT_CUT_FIT:
					// fitLine changes textPaint's size in place, so both sizes are measured again
					// afterwards.
					if (fullWidth > dimensions_x) fitLine(textPaint, ss, dimensions_x);
					fullWidth = (int)Layout.getDesiredWidth(ss, textPaint);
					fullHeight = textPaint.getFontMetricsInt().descent - textPaint.getFontMetricsInt().ascent;					
					break;
				case TEXT_CUT_RESIZE:
					dimensions_x = fullWidth;
					dimensions_y = fullHeight;
					resultingHeight = fullHeight;
					break;
			}
			switch (hAlignment) {
				case kCCTextAlignmentLeft:
					break;
				// Offsets place the line within the bitmap: width 200 and text 120 give 40 when
				// centered, 80 when right-aligned. Text wider than the box gives a negative
				// offset, e.g. box 100 and text 150 centered gives -25, so both ends are clipped.
				case kCCTextAlignmentCenter:
					offsetX = dimensions_x / 2 - fullWidth / 2;
					break;
				case kCCTextAlignmentRight:
					offsetX = dimensions_x - fullWidth;
					break;
			}	
			
			int resultingWidth = fullWidth;
			
			originalWidth = resultingWidth;
			originalHeight = fullHeight;
			
			// a very wide layout keeps the single line from being wrapped; offsetX aligns it in the bitmap
			resultingWidth = dimensions_x > resultingWidth ? dimensions_x : resultingWidth * 10;
			
			// Drawn with ALIGN_NORMAL because offsetX already positions the line.
			textLayout = new StaticLayout(ss, textPaint, resultingWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, leading, true);
		}

		// Vertical offsets apply only when the text is shorter than the bitmap: height 100 and
		// text 40 give 30 when centered and 60 at the bottom; taller text starts at the top and is
		// clipped below.
		switch (vAlignment) {
		case kCCVerticalTextAlignmentTop:
			break;
		case kCCVerticalTextAlignmentCenter:
		{
			int textHeight = getTextHeight(textLayout);
			if (textHeight < resultingHeight) offsetY = (resultingHeight - textHeight) / 2;
			break;
		}	
		case kCCVerticalTextAlignmentBottom:
		{
			int textHeight = getTextHeight(textLayout);
			if (textHeight < resultingHeight) offsetY = resultingHeight - textHeight;
			break;
		}	
		}

		// Width and height must be positive here or createBitmap throws.
		Bitmap bmp = Bitmap.createBitmap(dimensions_x, resultingHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bmp);

		// The canvas is moved only when needed and restored after drawing.
		if (offsetX != 0 || offsetY != 0) {
			canvas.save();
			canvas.translate(offsetX, offsetY);
		}
			
		textLayout.draw(canvas);
			
			
		if (offsetX != 0 || offsetY != 0) {
			canvas.restore();
		}
		
		NativeTextData ret = new NativeTextData();
		ret.resultingWidth = dimensions_x;
		ret.resultingHeight = resultingHeight;
		// Direct buffer in native byte order sized for 4 bytes per pixel, so copyPixelsToBuffer
		// fills it exactly.
		ret.bitmap = ByteBuffer.allocateDirect(dimensions_x * resultingHeight * 4);
		ret.bitmap.order(ByteOrder.nativeOrder());
		ret.originalWidth = originalWidth;
		ret.originalHeight = originalHeight;
		bmp.copyPixelsToBuffer(ret.bitmap);
		return ret;
	}


	/**
	 * Binary search on the font size between 0 and the current size until the layout's height
	 * equals height or the next size differs from the last one tried by less than 0.05. Each step
	 * rebuilds the layout with the same text, width, alignment and extra spacing. It changes the
	 * paint shared with the given layout and returns the last layout built, which fits whenever
	 * the search found a fitting size.
	 */
	private static StaticLayout fitText(StaticLayout layout, int height) {
		final float epsilon = 0.05f;
		
		TextPaint textPaint = layout.getPaint();
		int th = getTextHeight(layout);
		
		float maxSize = textPaint.getTextSize();
		float minSize = 0.0f;
		
		int iterationsCount = 0;
		
		while (th != height) {
			float mid = (maxSize + minSize) * 0.5f;
			// we found it
			if (Math.abs(mid - textPaint.getTextSize()) < epsilon) {
				break;
			}
			
			textPaint.setTextSize(mid);
			float newLeading = layout.getSpacingAdd();
			// A StaticLayout is fixed once built, so each size needs a new layout to measure.
			layout = new StaticLayout(layout.getText(), textPaint, layout.getWidth(), layout.getAlignment(), 1.0f, newLeading, true);
			th = getTextHeight(layout);
			
			Log.v("NativeText", "Trying " + mid + " got " + th + " to fit " + height);
			
			// Too tall lowers the upper bound; fitting raises the lower bound, so minSize is the
			// largest size seen to fit (0 if none did).
			if (th > height) {
				maxSize = mid;
			} else {
				minSize = mid;
			}
			iterationsCount++;
		}
		// the last size tried overflows: take the largest one that fitted
		if (th > height) {
			// Rebuilds at the largest size that fitted, so the returned layout is not taller than
			// height unless no tried size fitted.
			textPaint.setTextSize(minSize);
			layout = new StaticLayout(layout.getText(), textPaint, layout.getWidth(), layout.getAlignment(), 1.0f, layout.getSpacingAdd(), true);
		}
		Log.v("NativeText", "Iterations = " + iterationsCount + " resulting size = " + textPaint.getTextSize());
		return layout;		
	}
	
	/**
	 * Same search as fitText on the width of one line: it shrinks the paint's size in place until
	 * the desired width equals width, or successive sizes differ by less than 0.05, and ends at
	 * the largest size seen to fit when the last one tried is too wide.
	 */
	private static void fitLine(TextPaint textPaint, CharSequence text, int width) {
		final float epsilon = 0.05f;
		
		int tw = (int)Layout.getDesiredWidth(text, textPaint);
		
		float maxSize = textPaint.getTextSize();
		float minSize = 0.0f;
		
		int iterationsCount = 0;
		
		while (tw != width) {
			float mid = (maxSize + minSize) * 0.5f;
			// we found it
			if (Math.abs(mid - textPaint.getTextSize()) < epsilon) {
				break;
			}
			
			textPaint.setTextSize(mid);
			tw = (int)Layout.getDesiredWidth(text, textPaint);
			
			Log.v("NativeText", "Trying " + mid + " got " + tw + " to fit " + width);
			
			if (tw > width) {
				maxSize = mid;
			} else {
				minSize = mid;
			}
			iterationsCount++;
		}
		// minSize is the largest size that fitted, or 0 when none did.
		if (tw > width) textPaint.setTextSize(minSize);
		Log.v("NativeText", "Iterations = " + iterationsCount + " resulting size = " + textPaint.getTextSize());		
	}	
	
	/**
	 * Height of the laid-out text: the top of the last line plus one line's ascent-to-descent
	 * height, the bottom padding and 1 pixel. For example, last line top 60 and ascent-to-descent
	 * 28 give 89 plus the padding. The metrics come from the paint's current size, so they follow
	 * size changes made by fitText.
	 */
	private static int getTextHeight(StaticLayout layout) {
	    int prevHeight = layout.getLineTop(layout.getLineCount() - 1);
	    Paint.FontMetricsInt fm = layout.getPaint().getFontMetricsInt();
	    int actualLeading = fm.descent - fm.ascent;
	    return prevHeight + actualLeading + layout.getBottomPadding() + 1;
	}	
}
