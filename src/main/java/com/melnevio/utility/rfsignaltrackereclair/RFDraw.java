/*
 * Draws signal levels in an Android View, either as one or two line graphs with labelled marker
 * ticks or as pairs of bars above and below a center line. Callers hand over tables and label
 * strings through setData and setLabels, or by writing the public fields directly. onDraw reads
 * those fields on every draw, and nothing here calls invalidate, so the caller must ask for a
 * redraw. Samples are looked up by integer keys counting down from startIndex, with the first key
 * at the left edge. Levels are mapped to height through minLevel..maxLevel, and bar heights
 * through scaleMax.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Hashtable;
import java.util.Map;

public class RFDraw extends View {
	/**
	 * onDraw reads keys startIndex, startIndex-1, and so on, plotting one step to the right for
	 * each key.
	 */
	public int startIndex;
	/**
	 * Mode 0 draws line graphs and mode 1 draws bars; any other value leaves only the grid and
	 * axis labels.
	 */
	public int mode = 0;
	public String label;
	/**
	 * A value of 0 means no sample, and that point is skipped when drawing.
	 */
	public Hashtable<Integer, Integer> primaryValues = new Hashtable<Integer, Integer>();
	/**
	 * Each value is a plot position counted from the left edge, not a sample key.
	 */
	public Hashtable<String, Integer> primaryMarkers = new Hashtable<String, Integer>();
	/**
	 * Keys are comma-separated, and only the text before the first comma is drawn.
	 */
	public Hashtable<String, Integer> secondaryMarkers = new Hashtable<String, Integer>();
	public Hashtable<String, Integer> tertiaryMarkers = new Hashtable<String, Integer>();
	/**
	 * A value of -200 marks a missing secondary sample.
	 */
	public Hashtable<Integer, Integer> secondaryValues = new Hashtable<Integer, Integer>();
	/**
	 * Each entry is a comma-separated string; fields 2 and 3 are parsed as integers for the bars
	 * below and above the center.
	 */
	public Hashtable<Integer, String> barValues = new Hashtable<Integer, String>();
	public String[] xLabels = new String[0];
	public String[] yLabels = new String[0];
	public String statusText = new String();
	public String infoText = new String();
	public String detailText = new String();
	public String footerText = new String();
	public boolean showLabels = true;
	public boolean showMarkers = true;
	public int baseIndex = 0;
	public int textPosition = -1;
	/**
	 * Theme 1 paints a white background; any other value keeps the black one.
	 */
	public int theme = 1; // default to light theme
	public int textSize = 10;
	public int margin = 25;
	/**
	 * A bar value equal to scaleMax fills half of the plot height.
	 */
	public int scaleMax = 4000;
	public int markerLength = 50;
	/**
	 * With the defaults the level span is 70; a level of -85 sits at half the plot height.
	 */
	public float minLevel = -120.0f;
	public float maxLevel = -50.0f;
	/**
	 * These paints are reconfigured on every onDraw call.
	 */
	Paint infoPaint = new Paint();
	Paint detailPaint = new Paint();
	Paint footerPaint = new Paint();
	Paint axisPaint = new Paint();
	Paint markerTextPaint = new Paint();
	Paint primaryMarkerPaint = new Paint();
	Paint secondaryMarkerPaint = new Paint();
	Paint tertiaryMarkerPaint = new Paint();
	Paint primaryLinePaint = new Paint();
	Paint secondaryLinePaint = new Paint();

	public RFDraw(Context context) {
		this(context, null);
	}

	public RFDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Get the max strength
	 */
	private float getMax() {
		// Reads size() consecutive keys starting at baseIndex. A missing key returns null, and
		// unboxing it throws. An empty table yields Integer.MIN_VALUE.
		int i = 0;
		int max = Integer.MIN_VALUE;

		for (i = 0; i < primaryValues.size(); i++) {
			int n = primaryValues.get(baseIndex + i);

			if (n > max)
				max = n;
		}
		return max;
	}

	/**
	 * Get the minimum strength
	 */
	private float getMin() {
		// Same key scan as getMax; an empty table yields Integer.MAX_VALUE.
		int i = 0;
		int min = Integer.MAX_VALUE;

		for (i = 0; i < primaryValues.size(); i++) {
			int n = primaryValues.get(baseIndex + i);
			if (n < min)
				min = n;
		}
		return min;

	}

	public void setLabels(String status, String info, String footer,
			String detail) {
		statusText = status;
		infoText = info;
		footerText = footer;
		detailText = detail;
	}

	public void setData(Hashtable<Integer, Integer> data2,
			String[] xlabel, String[] ylable, int mode, int startIndex,
			Hashtable<String, Integer> markers,
			Hashtable<String, Integer> secondaryMarkers,
			Hashtable<Integer, Integer> secondaryValues,
			Hashtable<String, Integer> tertiaryMarkers, int theme,
			Hashtable<Integer, String> barValues, int scaleMax) {
		// Only references are stored, so later changes the caller makes to these tables appear on
		// the next draw. baseIndex is not set here.
		this.primaryValues = data2;
		this.xLabels = xlabel;
		this.yLabels = ylable;
		this.mode = mode;
		this.startIndex = startIndex;
		this.primaryMarkers = markers;
		this.secondaryMarkers = secondaryMarkers;
		this.secondaryValues = secondaryValues;
		this.tertiaryMarkers = tertiaryMarkers;
		this.theme = theme;
		this.barValues = barValues;
		this.scaleMax = scaleMax;

	}

	/**
	 * Render the Detail View.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Margin around the content
		float x = margin;
		float y = 0;
		// The left band, 2 * margin wide, holds the y labels.
		float labelWidth = 2 * margin;
		float contentHeight = 0;
		float contentWidth = 0;
		int index = 0;
		int foreground = Color.WHITE;
		int axis = Color.rgb(130, 130, 130);
		int info = Color.argb(170, 255, 255, 0);
		int detail = Color.argb(170, 0, 192, 0);
		int footer = Color.argb(170, 255, 0, 255);
		int tertiary = Color.argb(200, 64, 255, 255);
		int primaryLine = Color.GREEN;
		int secondaryLine = Color.MAGENTA;

		// set the size of the content visible content area
		contentHeight = getHeight() - margin;
		// The bottom margin strip holds the x labels. For example, a view 480 wide leaves 480 - 1
		// - 50 = 429 pixels of plot width.
		contentWidth = getWidth() - 1 - 2 * margin;

		float width = maxLevel - minLevel;

		// Black is painted first; theme 1 covers it with white.
		canvas.drawColor(Color.BLACK);

		if (theme == 1) {
			canvas.drawColor(Color.WHITE);
			foreground = Color.BLACK;
			axis = Color.rgb(90, 90, 90);
			info = Color.argb(170, 0, 0, 128);
			detail = Color.argb(220, 0, 192, 0);
			footer = Color.argb(200, 255, 0, 255);
			tertiary = Color.argb(200, 0, 180, 178);
			primaryLine = Color.rgb(0, 128, 0);
			secondaryLine = Color.rgb(128, 0, 128);
			primaryLinePaint.setStrokeWidth(8);
			secondaryLinePaint.setStrokeWidth(8);
		}

		primaryLinePaint.setColor(primaryLine);
		primaryLinePaint.setStrokeWidth(5);
		primaryLinePaint.setAntiAlias(true);
		secondaryLinePaint.setColor(secondaryLine);
		secondaryLinePaint.setStrokeWidth(5);
		secondaryLinePaint.setAntiAlias(true);

		axisPaint.setTextAlign(Paint.Align.LEFT);
		axisPaint.setTextSize(textSize);
		axisPaint.setAntiAlias(true);

		// Draw the Axis labels
		for (x = 0, y = 0, index = 0; index < yLabels.length; index++) {
			axisPaint.setColor(axis);
			// Grid rows are evenly spaced; 5 labels on a height of 400 give rows at 0, 100, 200,
			// 300 and 400.
			y = (contentHeight / (yLabels.length - 1)) * index;
			canvas.drawLine(labelWidth, y, labelWidth + contentWidth, y,
					axisPaint);
			axisPaint.setColor(foreground);
			// keep the top label inside the view
			if (y == 0) {
				// A baseline at 0 would put the text above the view, so it is moved down by one
				// text height.
				y = axisPaint.getTextSize();
			}

			canvas.drawText(yLabels[index], 0, y, axisPaint);
		}

		// From here x starts at the left edge of the plot area.
		x += labelWidth;
		y = 0;

		// Draw the data
		axisPaint.setTextAlign(Paint.Align.CENTER);
		markerTextPaint.setColor(foreground);
		markerTextPaint.setTextSize(textSize);
		primaryMarkerPaint.setColor(Color.RED);
		primaryMarkerPaint.setStrokeWidth(2);
		secondaryMarkerPaint.setColor(Color.BLUE);
		secondaryMarkerPaint.setStrokeWidth(2);
		tertiaryMarkerPaint.setColor(tertiary);
		tertiaryMarkerPaint.setStrokeWidth(2);
		infoPaint.setTextSize(textSize);
		detailPaint.setTextSize(textSize);
		footerPaint.setTextSize(textSize);

		float prevy = 0;
		float prevz = 0;
		int count = primaryValues.size();
		int barCount = barValues.size();
		float xinc = 0.0f;
		float dive = 0.0f;
		// Each sample gets an equal slice of the width, and markerx centers points in their slice;
		// for example, 429 / 60 gives 7.15. Mode 1 also uses this primary count for bar widths.
		xinc = (contentWidth) / count;
		int markCount = 0;
		// Each drawn marker flips its sign, so neighbouring labels are offset alternately by
		// +textSize and -textSize. Primary and tertiary markers share this value; secondary
		// markers use their own.
		int orientation = -1;
		int secondaryOrientation = -1;
		int orientation2 = -1;
		float markerx = xinc / 2;

		switch (mode) {
		case 0:
			if (showLabels) {
				infoPaint.setColor(info);
				detailPaint.setColor(detail);
				footerPaint.setColor(footer);
				// Status and detail text both use the info paint, at fixed baselines.
				canvas.drawText(statusText, x + 30, 55, infoPaint);
				canvas.drawText(detailText, x + 30, 110, infoPaint);
				canvas.drawText(infoText, x + 30, 165, detailPaint);
				canvas.drawText(footerText, x + 30, 215, footerPaint);
			}
			// Each pass joins the previous point to the current one, so index 0 only sets the
			// starting height.
			for (index = 0; index < (count - 1); index++) {
				try {
					// A missing key unboxes null and throws; the catch below then ends the whole
					// loop.
					int secondaryValue = secondaryValues.get(startIndex - index);

					// -200 marks a missing secondary sample
					if (secondaryValue != -200) {
						dive = contentHeight * ((secondaryValue - minLevel) / width);

						// Markers are drawn at prevX/prevY, the previous point.
						float prevX = (index - 1) * xinc + (1 + labelWidth) + markerx;
						float prevY = contentHeight - prevz;
						x = index * xinc + (1 + labelWidth) + markerx;
						y = contentHeight - dive;

						// Draw the lines first so they are behind the markers
						if (index > 0) {
							canvas.drawLine(prevX, prevY, x, y, secondaryLinePaint);
						}
						// A skipped -200 sample leaves prevz unchanged, so the next line starts
						// from the last drawn height.
						prevz = dive;

						// Levels above -55.5 give +1, which turns markers downward; for example,
						// -50 gives signum(-5.5) = -1, negated to +1. Levels below give -1, so
						// markers point upward.
						int tempsign = (int) Math.signum(-55.5f - secondaryValue);
						tempsign = -tempsign;

						if (showMarkers) {
							// draw markers on the secondary marker line
							for (Map.Entry<String, Integer> m : tertiaryMarkers
									.entrySet()) {
								markCount = m.getValue();
								if (index == markCount) {
									orientation2 = (textSize * orientation); // offset the marker text
									canvas.drawText(m.getKey(), prevX - 2,
											prevY + tempsign
											* (markerLength + 2 - orientation2),
											markerTextPaint);
									canvas.drawLine(prevX, prevY
											+ tempsign * 2, prevX, prevY
											+ tempsign
											* (markerLength - orientation2),
											tertiaryMarkerPaint);
									orientation *= -1;
								}
							}
						}
					}

					// A primary value of 0 is skipped, and prevy keeps the last drawn height.
					int ival = primaryValues.get(startIndex - index);

					if (ival != 0) {
						// Figure out the point
						dive = contentHeight * ((ival - minLevel) / width);

						// Set the coordinates
						float prevX = (index - 1) * xinc + (1 + labelWidth) + markerx;
						float prevY = contentHeight - prevy;
						x = index * xinc + (1 + labelWidth) + markerx;
						y = contentHeight - dive;

						// Draw the lines first so they are behind the markers
						if (index > 0) {
							canvas.drawLine(prevX, prevY, x, y, primaryLinePaint);
						}
						prevy = dive;

						if (showMarkers) {
							// draw markers on the primary marker line
							for (Map.Entry<String, Integer> m : primaryMarkers
									.entrySet()) {
								markCount = m.getValue();
								// The index > 0 check ensures prevX belongs to a drawn point.
								if (index == markCount && index>0) {
									orientation2 = (textSize * orientation); // offset the marker text
									// Primary markers rise above the line, with their text past
									// the end of the tick.
									canvas.drawText(m.getKey(), prevX - 2,
											prevY - (markerLength + 2) + orientation2,
											markerTextPaint);
									canvas.drawLine(prevX, prevY - 2, prevX,
											prevY - markerLength + orientation2,
											primaryMarkerPaint);
									orientation *= -1;
								}
							}
	
							// draw markers on the secondary marker line
							for (Map.Entry<String, Integer> m : secondaryMarkers
									.entrySet()) {
								String out = "";
								String[] vals = m.getKey().split(",");
								out = vals[0];
								markCount = m.getValue();
								if (index == markCount && index>0) {
									orientation2 = (textSize * secondaryOrientation); // offset the marker text
									// Secondary markers hang below the line, with their text below
									// the end of the tick.
									canvas.drawText(out, prevX - 2,
											markerLength + textSize + prevY
											+ orientation2, markerTextPaint);
									canvas.drawLine(prevX, prevY + 2, prevX,
											markerLength + prevY + orientation2,
											secondaryMarkerPaint);
									secondaryOrientation *= -1;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			break;
		case 1:
			Paint markPaint = primaryMarkerPaint;
			int scale = scaleMax;
			// Bars grow up and down from this center line.
			float divy = contentHeight / 2;

			if (showLabels) {
				infoPaint.setColor(info);
				detailPaint.setColor(detail);
				canvas.drawText(infoText, x+15, margin, infoPaint);
				canvas.drawText(statusText, x+15, contentHeight - margin,
						infoPaint);
			}
			// Bars span from the previous x to the current x, so index 0 only parses its string.
			// For example, a field 3 value of 2000 with scaleMax 4000 rises divy / 2 above the
			// center.
			for (index = 0; index < (barCount - 1); index++) {
				String values = barValues.get(startIndex - index);
				String[] valArray = values.split(",");
				if (index > 0) {
					// Draw the bars above and below the center line
					canvas.drawRect((index - 1) * xinc + (1 + labelWidth) + markerx,
							divy - (float) Integer.parseInt(valArray[3]) / scale * divy,
							index * xinc + (1 + labelWidth) + markerx, divy, markPaint);
					canvas.drawRect((index - 1) * xinc + (1 + labelWidth) + markerx, divy,
							index * xinc + (1 + labelWidth) + markerx,
							(float) Integer.parseInt(valArray[2]) / scale * divy + divy,
							secondaryMarkerPaint);
				}
			}
			break;
		default:
			break;
		}

		// Draw the Axis labels
		for (x = 0, y = 0, index = 0; index < xLabels.length; index++) {
			axisPaint.setColor(axis);
			// Grid columns are evenly spaced across the plot area, starting at labelWidth.
			x = (contentWidth / (xLabels.length - 1)) * index;
			x += labelWidth;
			canvas.drawLine(x, contentHeight, x, 0, axisPaint);
			// Labels are centered by default; the first is left-aligned and the last right-aligned
			// so neither is clipped at the edges.
			axisPaint.setTextAlign(Paint.Align.CENTER);

			// Handle end and beginning text alignment to keep all visible
			if (index == xLabels.length - 1) {
				axisPaint.setTextAlign(Paint.Align.RIGHT);
			}

			if (index == 0) {
				axisPaint.setTextAlign(Paint.Align.LEFT);
			}

			axisPaint.setColor(foreground);

			// Baselines sit 4 pixels above the bottom edge, inside the margin strip.
			canvas.drawText(xLabels[index], x, getHeight() - 4, axisPaint);
		}

	}

	public void setTextPosition(int position) {
		// Only stores the value; onDraw does not read it.
		textPosition = position;
		return;
	}
}
