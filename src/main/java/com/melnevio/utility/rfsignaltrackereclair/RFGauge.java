/*
 * Draws a signal-strength dial as an Android View: a 270-degree scale from -125 at lower left to
 * -35 at lower right, with nine coloured bands, tick marks, two pointers and rows of text around
 * and below the face. Other code writes the public text fields and the rfLevel and wifiLevel
 * targets. On every frame onDraw reads them, moves each pointer a little toward its target and
 * then requests the next frame with invalidate, so the dial animates without further calls. Every
 * constructor runs initPaints, which must build all paints and default strings before the first
 * onDraw. The mode field picks the night or day colour set, which is reapplied each frame, and the
 * pointer shape is built only on the first draw, from that frame's centre.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class RFGauge extends View {

    /**
     * Drawn as the third centred line under the face with smallPaint; setLevelAndLabel replaces
     * it.
     */
    public String signalText = "xxx";
    /**
     * Drawn as the value under the left-hand caption taken from R.string.asu2.
     */
    public String asuText = "--";
    public String carrierName;
    public String mccCode;
    public String lacCode;
    public String cellIdCode;
    public String supplicantText;

    /**
     * pathLength is the distance in pixels from the centre to the pointer tip. initPaints sets it
     * to 480, and the path is built from it only on the first draw, so changing it later has no
     * visible effect.
     */
    float spareLevel, spareAngle, spareScale, pathLength;
    /**
     * rfLevel and wifiLevel are targets written by other code. The two display angles are the
     * eased values actually drawn: onDraw steps them toward the targets and keeps them within -125
     * to -35. Both targets are also printed through an int cast, which truncates toward zero, so
     * -85.7 shows as -85.
     */
    float rfLevel, wifiLevel, rfDisplayAngle, wifiDisplayAngle;

    /**
     * onDraw turns this into the extra redraw delay by integer division: 10000 / 100 gives 100 ms,
     * and a value of 0 would throw ArithmeticException.
     */
    int refreshDivisor = 100;
    /**
     * mode 0 selects the night colours and any other value selects the day colours;
     * setRFGaugeParameters writes it.
     */
    int mode = 1;
    int level = 0;

    /**
     * Milliseconds after construction during which onDraw also posts the delayed redraw.
     */
    long refreshInterval = 10000L;
    Matrix translateMatrix = new Matrix();
    /**
     * True until the first onDraw builds the pointer path. Nothing sets it back, so the path stays
     * tied to the first frame's centre even if the view is later given a different size.
     */
    boolean firstDraw = true;
    boolean showIp;

    /**
     * Supplies toRadians for the tick and label positions and the isBlank and roundTo helpers used
     * in the pointer calculations.
     */
    GeoUtils angleCalculator = new GeoUtils();

    /**
     * Both rotations are rebuilt each frame about the dial centre. wifiRotation is concatenated
     * after rfRotation, so the Wi-Fi pointer turns by the sum of the two angles.
     */
    Matrix rfRotation = new Matrix();
    Matrix wifiRotation = new Matrix();

    private Paint rfPathPaint, rfPathPaint2, tickPaint, centerPaint, facePaint;
    private Paint scalePaint, rfLevelPaint, bigTextPaint, shadowTextPaint;
    private Paint labelPaint, dbmPaint, captionPaint, valuePaint, wifiLevelPaint;
    private Paint band1Paint, band2Paint, band3Paint, band4Paint, band5Paint, band6Paint, band7Paint, band8Paint, band9Paint;
    private Paint arcPaint, gridPaint, smallPaint, detailPaint;

    /**
     * Construction time; onDraw subtracts it from the current time to decide whether the extra
     * delayed redraw is still posted.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Pointer outline in view coordinates, pointing along the positive x axis. After the first
     * draw all three fields refer to one Path object, so both pointers share the same shape.
     */
    private Path rfPath, rfPathDraw, rfPathBase;

    /**
     * Scale labels 10 units apart: index 0 sits at the lower-right end and index 9 at the
     * lower-left end. onDraw also passes them to roundTo as thresholds for the pointer
     * corrections, so editing a label moves both the text and those thresholds.
     */
    String[] labelTexts;

    /**
     * Strings drawn by onDraw. initPaints gives each drawn one a placeholder so the first frame
     * has text before any caller sets it; callers then assign the fields directly.
     */
    public String rfLabelValue, wifiValue, mccValue, mncValue, lacValue, ipText,
            wifiStateText, bssid, macAddress, cellIdValue, batteryValue, speedText, timeText,
            fifthRowText, sixthRowText, fourthRowText, spareText;

    /**
     * Horizontal shifts, in pixels to the left of centre, for the six text rows below the face.
     * They default to 0, which leaves each row centred by its CENTER-aligned paint.
     */
    public float sixthRowOffset, wifiStateOffset, fifthRowOffset, fourthRowOffset, supplicantOffset, macAddressOffset;
    public float extraTextOffset;

    float minAngleValue, midAngleValue, lowAngleValue, highAngleValue;

    /**
     * Each constructor requests a redraw and then builds the paints. The redraw happens only after
     * the constructor has returned, so onDraw finds the paints ready.
     */
    public RFGauge(Context context) {
        super(context);
        postInvalidate();
        initPaints();
    }

    /**
     * Same setup as the other constructors; defStyle is passed to View unchanged.
     */
    public RFGauge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        postInvalidate();
        initPaints();
    }

    public RFGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInvalidate();
        initPaints();
    }

    /**
     * Creates every Paint, the scale labels, the empty pointer paths and the placeholder texts.
     * The first frame replaces the colours given here to the paints that onDraw recolours for
     * night and day. The band, grid, arc, dBm and centre paints keep the colours set here.
     */
    private void initPaints() {

        int rfPaintColor = Color.argb(255, 149, 149, 149);

        // The shadow layer set here stays in force after onDraw changes this paint's colour,
        // because setColor leaves the shadow untouched.
        rfPathPaint = new Paint();
        rfPathPaint.setAntiAlias(true);
        rfPathPaint.setColor(Color.argb(190, 58, 58, 252));
        rfPathPaint.setShadowLayer(8f, 0.1f, 0.1f, rfPaintColor);
        rfPathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rfPathPaint.setStrokeWidth(5f);

        pathLength = 480f;

        rfPathPaint2 = new Paint();
        rfPathPaint2.setAntiAlias(true);
        rfPathPaint2.setColor(Color.argb(190, 201, 68, 197));
        rfPathPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
        rfPathPaint2.setStrokeWidth(5f);

        Paint rfPathPaint3 = new Paint();
        rfPathPaint3.setAntiAlias(true);
        rfPathPaint3.setColor(Color.argb(80, 133, 125, 210));
        rfPathPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
        rfPathPaint3.setStrokeWidth(5f);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(Color.BLACK);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(6f);

        facePaint = new Paint();
        facePaint.setAntiAlias(true);
        facePaint.setColor(Color.WHITE);
        facePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        facePaint.setStrokeWidth(3f);

        scalePaint = new Paint();
        scalePaint.setStyle(Paint.Style.FILL);
        scalePaint.setColor(Color.BLUE);
        scalePaint.setAntiAlias(true);
        scalePaint.setTextSize(42f);
        scalePaint.setTextAlign(Paint.Align.CENTER);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        scalePaint.setTypeface(font);

        Typeface gaugeFont = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

        rfLevelPaint = new Paint();
        rfLevelPaint.setStyle(Paint.Style.FILL);
        rfLevelPaint.setColor(Color.argb(240, 48, 48, 128));
        rfLevelPaint.setAntiAlias(true);
        rfLevelPaint.setTextSize(115f);
        rfLevelPaint.setTextAlign(Paint.Align.CENTER);
        rfLevelPaint.setTypeface(gaugeFont);

        wifiLevelPaint = new Paint();
        wifiLevelPaint.setStyle(Paint.Style.FILL);
        wifiLevelPaint.setColor(Color.argb(240, 150, 54, 148));
        wifiLevelPaint.setAntiAlias(true);
        wifiLevelPaint.setTextSize(115f);
        wifiLevelPaint.setTextAlign(Paint.Align.CENTER);
        wifiLevelPaint.setTypeface(gaugeFont);

        bigTextPaint = new Paint();
        bigTextPaint.setStyle(Paint.Style.FILL);
        bigTextPaint.setColor(Color.DKGRAY);
        bigTextPaint.setAntiAlias(true);
        bigTextPaint.setTextSize(150f);
        bigTextPaint.setTextAlign(Paint.Align.CENTER);
        bigTextPaint.setTypeface(gaugeFont);

        shadowTextPaint = new Paint();
        shadowTextPaint.setStyle(Paint.Style.FILL);
        shadowTextPaint.setColor(rfPaintColor);
        shadowTextPaint.setAntiAlias(true);
        shadowTextPaint.setTextSize(115f);
        shadowTextPaint.setTextAlign(Paint.Align.CENTER);
        shadowTextPaint.setTypeface(gaugeFont);

        dbmPaint = new Paint();
        dbmPaint.setStyle(Paint.Style.FILL);
        dbmPaint.setColor(Color.RED);
        dbmPaint.setAntiAlias(true);
        dbmPaint.setTextSize(51f);
        dbmPaint.setTextAlign(Paint.Align.CENTER);
        dbmPaint.setTypeface(gaugeFont);

        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(Color.DKGRAY);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(56f);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(gaugeFont);

        detailPaint = new Paint();
        detailPaint.setStyle(Paint.Style.FILL);
        detailPaint.setColor(Color.BLACK);
        detailPaint.setAntiAlias(true);
        detailPaint.setTextSize(55f);
        detailPaint.setTextAlign(Paint.Align.CENTER);
        detailPaint.setTypeface(gaugeFont);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(48f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        Typeface font2 = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
        labelPaint.setTypeface(font2);

        captionPaint = new Paint();
        captionPaint.setStyle(Paint.Style.FILL);
        captionPaint.setColor(Color.DKGRAY);
        captionPaint.setAntiAlias(true);
        captionPaint.setTextSize(54f);
        captionPaint.setTextAlign(Paint.Align.CENTER);
        font2 = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        captionPaint.setTypeface(font2);

        smallPaint = new Paint();
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(Color.BLACK);
        smallPaint.setAntiAlias(true);
        smallPaint.setTextSize(45f);
        smallPaint.setTextAlign(Paint.Align.CENTER);
        smallPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        // Nine sector fills, ordered from the weak end: three reds, three yellow-greens and three
        // greens, each trio going from darker to lighter. onDraw draws band1 at 135 degrees and
        // each following band 30 degrees further clockwise.
        band1Paint = new Paint();
        band1Paint.setStyle(Paint.Style.FILL);
        band1Paint.setColor(Color.argb(255, 199, 0, 10));
        band1Paint.setStrokeWidth(20);
        band1Paint.setAntiAlias(true);

        band2Paint = new Paint();
        band2Paint.setStyle(Paint.Style.FILL);
        band2Paint.setColor(Color.argb(255, 222, 27, 37));
        band2Paint.setStrokeWidth(20);
        band2Paint.setAntiAlias(true);

        band3Paint = new Paint();
        band3Paint.setStyle(Paint.Style.FILL);
        band3Paint.setColor(Color.argb(255, 255, 59, 68));
        band3Paint.setStrokeWidth(20);
        band3Paint.setAntiAlias(true);

        band4Paint = new Paint();
        band4Paint.setStyle(Paint.Style.FILL);
        band4Paint.setColor(Color.argb(255, 146, 168, 2));
        band4Paint.setStrokeWidth(20);
        band4Paint.setAntiAlias(true);

        band5Paint = new Paint();
        band5Paint.setStyle(Paint.Style.FILL);
        band5Paint.setColor(Color.argb(255, 200, 219, 24));
        band5Paint.setStrokeWidth(20);
        band5Paint.setAntiAlias(true);

        band6Paint = new Paint();
        band6Paint.setStyle(Paint.Style.FILL);
        band6Paint.setColor(Color.argb(255, 236, 255, 64));
        band6Paint.setStrokeWidth(20);
        band6Paint.setAntiAlias(true);

        band7Paint = new Paint();
        band7Paint.setStyle(Paint.Style.FILL);
        band7Paint.setColor(Color.argb(255, 7, 199, 0));
        band7Paint.setStrokeWidth(20);
        band7Paint.setAntiAlias(true);

        band8Paint = new Paint();
        band8Paint.setStyle(Paint.Style.FILL);
        band8Paint.setColor(Color.argb(255, 36, 227, 30));
        band8Paint.setStrokeWidth(20);
        band8Paint.setAntiAlias(true);

        band9Paint = new Paint();
        band9Paint.setStyle(Paint.Style.FILL);
        band9Paint.setColor(Color.argb(255, 65, 252, 58));
        band9Paint.setStrokeWidth(20);
        band9Paint.setAntiAlias(true);

        // Together with arcPaint it traces the inner edge of the face: arcPaint covers the first
        // 107 degrees and this paint the remaining 163.
        gridPaint = new Paint();
        // STROKE so it draws curves, not a solid wedge.
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.argb(255, 148, 148, 148));
        gridPaint.setStrokeWidth(5f);
        gridPaint.setAntiAlias(false);

        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(4f);
        arcPaint.setAntiAlias(false);

        labelTexts = new String[10];
        labelTexts[0] = "-35";
        labelTexts[1] = "-45";
        labelTexts[2] = "-55";
        labelTexts[3] = "-65";
        labelTexts[4] = "-75";
        labelTexts[5] = "-85";
        labelTexts[6] = "-95";
        labelTexts[7] = "-105";
        labelTexts[8] = "-115";
        labelTexts[9] = "-125";

        // The paths start empty; onDraw fills rfPath on the first frame.
        rfPath = new Path();
        rfPathDraw = new Path();
        rfPathBase = new Path();

        translateMatrix.postTranslate(150f, 100f);
        rfPath.transform(translateMatrix);
        rfPathDraw.transform(translateMatrix);
        rfPathBase.transform(translateMatrix);

        // Fills the hub that is drawn over both pointers at the pivot.
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.GRAY);

        // getResources needs the Context passed to the View constructor, so initPaints must run
        // after super(...), as every constructor does.
        rfLabelValue = getResources().getString(R.string.unknown);
        lacValue = "---";
        cellIdValue = "--";
        batteryValue = "--";
        speedText = "0Mbps";
        wifiValue = getResources().getString(R.string.unknown);
        mccValue = "Unk";
        mncValue = "Unk";
        supplicantText = getResources().getString(R.string.unknown);
        macAddress = "00:00:00:00:00:00";
        bssid = "00:00:00:00:00:00";
        ipText = "?? ID";
        wifiStateText = getResources().getString(R.string.unknown);
        fifthRowText = "0";
        sixthRowText = "0";
        fourthRowText = "0";
        timeText = "00:00:00";

        minAngleValue = -125f;
        midAngleValue = -50f;
        lowAngleValue = -100f;
        highAngleValue = -25f;
    }

    /**
     * Stores the values without redrawing. The text shows on the next frame, which the
     * unconditional invalidate in onDraw supplies without a further call.
     */
    public void setLevelAndLabel(int signalLevel, String cellDetails) {
        level = signalLevel;
        signalText = cellDetails;
    }

    public void setCellInfo(String carrierName, String mcc, String lac, String cellId) {
        this.carrierName = carrierName;
        this.mccCode = mcc;
        this.lacCode = lac;
        this.cellIdCode = cellId;
    }

    /**
     * Draws one frame in a fixed order: background and theme, ticks, bands, face, labels and text
     * rows, footer, and last the two pointers and the hub so they sit on top. It also advances the
     * eased pointer values by one step, so the animation speed depends on how often frames run.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Saved here and restored at the end so the two rotations concatenated for the pointers do
        // not stay on the canvas.
        canvas.save();
        // Used only at the end of the frame, where it is compared with refreshInterval.
        long elapsed = System.currentTimeMillis() - startTime;

        // ---------------- Theme Colours ----------------
        if (mode == 0) {
            // Night mode (black background with yellow accents)
            canvas.drawColor(Color.BLACK);
            // Every paint recoloured here is recoloured again in the day branch, so switching mode
            // flips all of these colours on the next frame.
            rfPathPaint.setColor(Color.argb(180, 153, 255, 204));   // pale green RF pointer
            rfPathPaint2.setColor(Color.argb(180, 255, 153, 0));    // amber Wi-Fi pointer
            wifiLevelPaint.setColor(Color.argb(255, 128, 76, 0));   // dark amber text
            rfLevelPaint.setColor(Color.argb(255, 75, 125, 102));   // muted green
            tickPaint.setColor(Color.LTGRAY);
            scalePaint.setColor(Color.YELLOW);
            detailPaint.setColor(Color.WHITE);
            facePaint.setColor(Color.DKGRAY);
            labelPaint.setColor(Color.LTGRAY);
            valuePaint.setColor(Color.LTGRAY);
            captionPaint.setColor(Color.LTGRAY);
            smallPaint.setColor(Color.LTGRAY);
            bigTextPaint.setColor(Color.CYAN);
            shadowTextPaint.setColor(Color.rgb(173, 173, 173));

        } else {
            // Day mode (light background with blue accents)
            canvas.drawColor(Color.WHITE);
            rfPathPaint.setColor(Color.argb(170, 58, 58, 252));     // blue RF pointer
            rfPathPaint2.setColor(Color.argb(170, 201, 68, 197));   // pink Wi-Fi pointer
            wifiLevelPaint.setColor(Color.argb(255, 150, 54, 148)); // magenta text
            rfLevelPaint.setColor(Color.argb(255, 48, 48, 128));    // indigo text
            tickPaint.setColor(Color.BLACK);
            scalePaint.setColor(Color.BLUE);
            detailPaint.setColor(Color.BLACK);
            facePaint.setColor(Color.argb(255, 215, 239, 237));     // light cyan face
            labelPaint.setColor(Color.BLACK);
            valuePaint.setColor(Color.BLACK);
            captionPaint.setColor(Color.BLACK);
            smallPaint.setColor(Color.BLACK);
            bigTextPaint.setColor(Color.DKGRAY);
            shadowTextPaint.setColor(Color.rgb(180, 191, 194));      // light gray text shadow
        }

        // ---------------- Meter Geometry ----------------
        float screenWidth = canvas.getWidth();
        float screenHeight = canvas.getHeight();

        // The dial size comes from the width only. On a 1080 px wide canvas the band radius is 432
        // px and the face radius is 0.76 of that, 328.32 px.
        float radius = screenWidth * 0.4f;
        float facePadding = radius * 0.76f;
        float horizontalOffset = screenWidth * 0.015f;

        // The centre sits 1.5% of the width right of the middle and 14% of the height above it;
        // for example, 1080 by 1920 gives a centre of (556.2, 691.2).
        float centerX = (screenWidth / 2.0f) + horizontalOffset;
        float centerY = (screenHeight / 2.0f) + (screenHeight * -0.14f);

        float left = centerX - radius;
        float top = centerY - radius;
        float right = centerX + radius;
        float bottom = centerY + radius;

        // ---------------- Ticks ----------------
        // The first tick of each 30 degree segment is longer than the rest.
        int tickInset = 47;
        // Nine loops each cover one 30-degree segment in 6-degree steps, drawing from the centre
        // at screen angle 45 minus the scale angle. Scale angle 0 therefore lies at lower right
        // and 270 at lower left, passing over the top. Each loop's last tick is redrawn as the
        // next loop's 453 px first tick, so every 30-degree boundary ends up long. Lengths are
        // fixed pixels, not scaled with the radius.
        for (float angle = 0f; angle <= 30f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        tickInset = 47;
        for (float angle = 30f; angle <= 60f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        tickInset = 47;
        for (float angle = 60f; angle <= 90f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        tickInset = 47;
        for (float angle = 90f; angle <= 120f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        tickInset = 47;
        for (float angle = 120f; angle <= 150f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        tickInset = 47;
        for (float angle = 150f; angle <= 180f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        tickInset = 47;
        for (float angle = 180f; angle <= 210f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        tickInset = 47;
        for (float angle = 210f; angle <= 240f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        tickInset = 47;
        for (float angle = 240f; angle <= 270f; angle += 6f) {
            canvas.drawLine(centerX, centerY,
                    (float) ((500.0 - tickInset) * Math.cos(angleCalculator.toRadians(45f - angle)) + centerX),
                    (float) (centerY + (500.0 - tickInset) * Math.sin(angleCalculator.toRadians(45f - angle))), tickPaint);
            tickInset = 60;
        }
        // The long tick for scale angle 270, the lower-left end, which the last loop drew short.
        canvas.drawLine(centerX, centerY,
                (float) ((500.0 - 47) * Math.cos(angleCalculator.toRadians(45f - 270f)) + centerX),
                (float) (centerY + (500.0 - 47) * Math.sin(angleCalculator.toRadians(45f - 270f))), tickPaint);

        // Outer arc for the signal scale
        canvas.drawArc(left, top, right, bottom, 135f, 270f, true, tickPaint);

        // ---------------- Signal Bands ----------------
        canvas.drawArc(left, top, right, bottom, 135f, 30f, true, band1Paint);
        // Each band is a filled 30-degree sector reaching from the centre out to radius. The bands
        // are drawn after the ticks and the outer arc, so they cover the inner parts of those
        // lines. The nine sweeps add up to exactly the 270 degrees from 135 to 405, that is, 45.
        canvas.drawArc(left, top, right, bottom, 135f + 30f, 30f, true, band2Paint);
        canvas.drawArc(left, top, right, bottom, 135f + 60f, 30f, true, band3Paint);
        canvas.drawArc(left, top, right, bottom, 135f + 90f, 30f, true, band4Paint);
        canvas.drawArc(left, top, right, bottom, 135f + 120f, 30f, true, band5Paint);
        canvas.drawArc(left, top, right, bottom, 135f + 150f, 30f, true, band6Paint);
        canvas.drawArc(left, top, right, bottom, 135f + 180f, 30f, true, band7Paint);
        canvas.drawArc(left, top, right, bottom, 135f + 210f, 30f, true, band8Paint);
        canvas.drawArc(left, top, right, bottom, 135f + 240f, 30f, true, band9Paint);

        // ---------------- Inner face and grid ----------------
        float innerLeft = centerX - facePadding;
        float innerTop = centerY - facePadding;
        float innerRight = centerX + facePadding;
        float innerBottom = centerY + facePadding;

        // The face sector at facePadding radius covers the inner part of the bands, leaving them
        // as a ring between facePadding and radius.
        canvas.drawArc(innerLeft, innerTop, innerRight, innerBottom, 135f, 270f, true, facePaint);

        // Inner RF arc
        canvas.drawArc(innerLeft, innerTop, innerRight, innerBottom, 135f, 107f, false, arcPaint);

        // Grey arc for the rest of the face (no sector fill)
        canvas.drawArc(innerLeft, innerTop, innerRight, innerBottom, 242f, 163f, false, gridPaint);

        // ---------------- Labels ----------------
        canvas.drawText(labelTexts[0], (float) (Math.cos(angleCalculator.toRadians(45)) * 500.0 + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45)) * 500.0 + centerY + 20), scalePaint);
        // Each label sits 500 px from the centre at the same screen angle as its long tick, 45
        // minus 30 times its index, and 20 px lower. For example, index 3 (-65) lands at screen
        // angle -45, upper right. Indices 5, 7, 8 and 9 use slightly different radii.
        canvas.drawText(labelTexts[1], (float) (Math.cos(angleCalculator.toRadians(45 - 30.0f)) * 500.0 + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 30.0f)) * 500.0 + centerY + 20), scalePaint);
        canvas.drawText(labelTexts[2], (float) (Math.cos(angleCalculator.toRadians(45 - 60.0f)) * 500.0 + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 60.0f)) * 500.0 + centerY + 20), scalePaint);
        canvas.drawText(labelTexts[3], (float) (Math.cos(angleCalculator.toRadians(45 - 90.0f)) * 500.0 + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 90.0f)) * 500.0 + centerY + 20), scalePaint);
        canvas.drawText(labelTexts[4], (float) (Math.cos(angleCalculator.toRadians(45 - 120.0f)) * 500.0 + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 120.0f)) * 500.0 + centerY + 20), scalePaint);
        canvas.drawText(labelTexts[5], (float) (Math.cos(angleCalculator.toRadians(45 - 150.0f)) * (500.0 - 2) + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 150.0f)) * (500.0 - 2) + centerY + 20), scalePaint);
        canvas.drawText(labelTexts[6], (float) (Math.cos(angleCalculator.toRadians(45 - 180.0f)) * 500.0 + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 180.0f)) * 500.0 + centerY + 20), scalePaint);
        canvas.drawText(labelTexts[7], (float) (Math.cos(angleCalculator.toRadians(45 - 210.0f)) * (500.0 + 14) + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 210.0f)) * (500.0 + 10) + centerY + 20), scalePaint);
        canvas.drawText(labelTexts[8], (float) (Math.cos(angleCalculator.toRadians(45 - 240.0f)) * (500.0 + 14) + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 240.0f)) * (500.0 + 10) + centerY + 20), scalePaint);
        canvas.drawText(labelTexts[9], (float) (Math.cos(angleCalculator.toRadians(45 - 270.0f)) * (500.0 + 14) + centerX),
                (float) (Math.sin(angleCalculator.toRadians(45 - 270.0f)) * (500.0 + 10) + centerY + 20), scalePaint);

        // Fixed unit caption centred just above the hub, at 0.7 of the face radius.
        canvas.drawText(getResources().getString(R.string.dbm), centerX - 10,
                centerY - 0.7f * facePadding, dbmPaint);

        // Battery appears on the right and ASU on the left, 195 px from centre. Each is a caption
        // with its value 50 px lower, both measured from one sixth of the radius above the centre.
        canvas.drawText(getResources().getString(R.string.battery), 195 + centerX,
                centerY - radius / 6.0f + 90, captionPaint);
        canvas.drawText(batteryValue, 195 + centerX,
                centerY - radius / 6.0f + 140, valuePaint);

        canvas.drawText(getResources().getString(R.string.asu2), centerX - 195,
                centerY - radius / 6.0f + 90, captionPaint);
        canvas.drawText(asuText, centerX - 195,
                centerY - radius / 6.0f + 140, valuePaint);

        // Each target level is drawn twice: first in the shadow colour 6 px left and 6 px lower,
        // then in its own colour on top, which gives the drop-shadow effect.
        canvas.drawText(String.valueOf((int) rfLevel), (centerX - 160) - 6,
                centerY - radius / 6.0f + 6f, shadowTextPaint);
        canvas.drawText(String.valueOf((int) rfLevel), centerX - 160,
                centerY - radius / 6.0f, rfLevelPaint);

        canvas.drawText(String.valueOf((int) wifiLevel), (160 + centerX) - 6,
                centerY - radius / 6.0f + 6f, shadowTextPaint);
        canvas.drawText(String.valueOf((int) wifiLevel), 160 + centerX,
                centerY - radius / 6.0f, wifiLevelPaint);

        canvas.drawText(getResources().getString(R.string.rflabel), centerX - 120,
                centerY - 0.41f * radius, labelPaint);
        canvas.drawText(getResources().getString(R.string.wifilabel), 160 + centerX,
                centerY - 0.41f * radius, labelPaint);

        // The paints are CENTER aligned, so x is the text midpoint. Subtracting half the character
        // count shifts it only slightly, for example 5 px for a 10-character string. These three
        // lines sit at 0.7, 0.85 and 1.0 face radii below the centre.
        canvas.drawText(rfLabelValue, centerX - rfLabelValue.length() / 2.0f,
                centerY + 0.7f * facePadding, labelPaint);
        canvas.drawText(wifiValue, centerX - wifiValue.length() / 2.0f,
                centerY + 0.85f * facePadding, smallPaint);
        canvas.drawText(signalText, centerX - signalText.length() / 2.0f,
                centerY + 1.0f * facePadding, smallPaint);

        // Six lower rows start at 1.75 face radii and are 0.15 apart, all moved 55 px up; each
        // row's offset field shifts it left. Concatenating with an empty string draws a null
        // wifiStateText as the word null.
        canvas.drawText("" + wifiStateText, centerX - wifiStateOffset,
                centerY + -55 + 1.75f * facePadding, smallPaint);

        canvas.drawText(supplicantText, centerX - supplicantOffset,
                centerY + -55 + 1.9f * facePadding, smallPaint);

        canvas.drawText(macAddress, centerX - macAddressOffset,
                centerY + -55 + 2.05f * facePadding, smallPaint);

        canvas.drawText(fourthRowText, centerX - fourthRowOffset,
                centerY + -55 + 2.20f * facePadding, smallPaint);

        canvas.drawText(fifthRowText, centerX - fifthRowOffset,
                centerY + -55 + 2.35f * facePadding, smallPaint);

        canvas.drawText(sixthRowText, centerX - sixthRowOffset,
                centerY + -55 + 2.5f * facePadding, smallPaint);

        // ---------------- RF pointers ----------------
        // Base pointer path – defined once and stored.
        if (firstDraw) {
            // Built once from this frame's centre: a thin diamond running from 90 px behind the
            // pivot to pathLength px ahead along +x, 30 px wide at the pivot, plus a 25 px circle
            // round the pivot. The rotations are applied to the canvas, so the path itself never
            // changes.
            rfPath.moveTo(centerX - 90, centerY);
            rfPath.lineTo(centerX, centerY - 15);
            rfPath.lineTo(pathLength + centerX, centerY);
            rfPath.lineTo(centerX, 15 + centerY);
            rfPath.lineTo(centerX - 90, centerY);
            rfPath.addCircle(centerX, centerY, 25, Path.Direction.CW);
            rfPath.close();
            // Both other fields now refer to this same Path, so the Wi-Fi pointer is drawn with
            // exactly this outline.
            rfPathDraw = rfPath;
            rfPathBase = rfPath;
            firstDraw = false;
        }

        // Reset the displayed levels if they became NaN
        if (angleCalculator.isBlank(rfDisplayAngle)) rfDisplayAngle = -35.0f;
        // -35 is the top of the scale, so a reset pointer restarts from the strong end and eases
        // down from there.
        if (angleCalculator.isBlank(wifiDisplayAngle)) wifiDisplayAngle = -35.0f;

        // Smooth movement towards target values
        if (rfDisplayAngle > rfLevel) {
            // Each frame closes 2% of the gap to the target: moving from -35 toward -85, the first
            // step is 1.0, to -36, and later steps shrink with the gap. Each branch clamps only in
            // its own direction, which keeps the value within -125 to -35 even when the target
            // lies outside that range.
            rfDisplayAngle = rfDisplayAngle - (Math.abs(rfDisplayAngle - rfLevel)) * 0.02f;
            if (rfDisplayAngle < -125.0f) rfDisplayAngle = -125.0f;
        }
        if (rfDisplayAngle < rfLevel) {
            rfDisplayAngle = rfDisplayAngle + (Math.abs(rfDisplayAngle - rfLevel)) * 0.02f;
            if (rfDisplayAngle > -35.0f) rfDisplayAngle = -35.0f;
        }
        // Snaps once within 0.02, since the 2% steps alone would keep approaching the target
        // without ever reaching it.
        if ((Math.abs(rfDisplayAngle - rfLevel)) <= 0.02f) rfDisplayAngle = rfLevel;

        // The checks below are independent ifs, not else-if. Each passing test overwrites the
        // earlier result, so the last passing one decides; reordering them or adding else would
        // change which correction applies.
        float adjustedAngle = rfDisplayAngle;

        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[0], 0))
            adjustedAngle = -35.0f;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[1], 0))
            adjustedAngle = rfDisplayAngle - angleCalculator.roundTo(labelTexts[0], 0) - rfDisplayAngle * 0.06f;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[2], 0))
            adjustedAngle = rfDisplayAngle - angleCalculator.roundTo(labelTexts[1], 0) - rfDisplayAngle * -0.05f;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[3], 0))
            adjustedAngle = rfDisplayAngle;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[4], 0))
            adjustedAngle = rfDisplayAngle - angleCalculator.roundTo(labelTexts[3], 0) - rfDisplayAngle * 0.03f;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[5], 0))
            adjustedAngle = rfDisplayAngle - angleCalculator.roundTo(labelTexts[4], 0) + rfDisplayAngle * 0.04f;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[6], 0))
            adjustedAngle = rfDisplayAngle;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[7], 0))
            adjustedAngle = rfDisplayAngle - angleCalculator.roundTo(labelTexts[6], 0) - rfDisplayAngle * 0.04f;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[8], 0))
            adjustedAngle = rfDisplayAngle - angleCalculator.roundTo(labelTexts[7], 0) - rfDisplayAngle * -0.05f;
        if (rfDisplayAngle > angleCalculator.roundTo(labelTexts[9], 0))
            adjustedAngle = rfDisplayAngle;
        // Values at or below the threshold taken from the last label are pinned to -125.
        if (rfDisplayAngle <= angleCalculator.roundTo(labelTexts[9], 0))
            adjustedAngle = -125.0f;

        // Map the level onto the dial angle
        float rfAngle = ((0.0f - 270.0f) * (adjustedAngle - -125.0f) / (-125.0f - -35.0f) + 0.0f + 180.0f - 45.0f) % 360.0f;

        // The formula above is 3 degrees per unit starting at 135: -125 maps to 135, -80 to 270,
        // and -35 to 405, which the modulo turns into 45. Results strictly between 45 and 135
        // would point into the empty bottom quarter, so these two lines push them to the nearer
        // end. Exactly 90 meets the first rule and becomes 45.
        if (rfAngle > 45.0f && rfAngle <= 90.0f) rfAngle = 45.0f;
        if (rfAngle >= 90.0f && rfAngle < 135.0f) rfAngle = 135.0f;

        // Only sets the matrix. It is applied to the canvas later, after all the text and the
        // footer are drawn, so none of that text is rotated.
        rfRotation.setRotate(Math.abs(rfAngle), centerX, centerY);
        // -------------------- Footer labels --------------------

        // ---------- MCC ----------
        canvas.drawText(
                getResources().getString(R.string.mcc),
                0.27f * screenWidth + horizontalOffset,
                (float) (centerY + 404.0),
                smallPaint);

        // ---------- MNC ----------
        canvas.drawText(
                getResources().getString(R.string.mnc),
                0.405f * screenWidth + horizontalOffset,
                (float) (centerY + 404.0),
                smallPaint);

        // ---------- LAC ----------
        canvas.drawText(
                getResources().getString(R.string.lac),
                0.54f * screenWidth + horizontalOffset,
                (float) (centerY + 404.0),
                smallPaint);

        // ---------- Cell ID ----------
        canvas.drawText(
                getResources().getString(R.string.cellid),
                0.71f * screenWidth + horizontalOffset,
                (float) (centerY + 404.0),
                smallPaint);

        // ---------- MCC value ----------
        canvas.drawText(
                mccValue,
                0.27f * screenWidth + horizontalOffset,
                (float) (centerY + 404.0 + 60.0),
                detailPaint);

        // ---------- MNC value ----------
        canvas.drawText(
                mncValue,
                0.405f * screenWidth + horizontalOffset,
                (float) (centerY + 404.0 + 60.0),
                detailPaint);

        // ---------- LAC value ----------
        canvas.drawText(
                lacValue,
                0.54f * screenWidth + horizontalOffset,
                (float) (centerY + 404.0 + 60.0),
                detailPaint);

        // ---------- Cell ID value ----------
        canvas.drawText(
                cellIdValue,
                0.71f * screenWidth + horizontalOffset,
                (float) (centerY + 404.0 + 60.0),
                detailPaint);


        // ---------------- Wi-Fi pointer ----------------
        if (wifiDisplayAngle > wifiLevel) {
            // The same 2% easing, directional clamps and final snap as the RF pointer, applied to
            // the Wi-Fi values.
            wifiDisplayAngle = wifiDisplayAngle - (Math.abs(wifiDisplayAngle - wifiLevel)) * 0.02f;
            if (wifiDisplayAngle < -125.0f) wifiDisplayAngle = -125.0f;
        }
        if (wifiDisplayAngle < wifiLevel) {
            wifiDisplayAngle = wifiDisplayAngle + (Math.abs(wifiDisplayAngle - wifiLevel)) * 0.02f;
            if (wifiDisplayAngle > -35.0f) wifiDisplayAngle = -35.0f;
        }
        if ((Math.abs(wifiDisplayAngle - wifiLevel)) <= 0.02f) wifiDisplayAngle = wifiLevel;

        // The same overwrite order as the RF checks, with different correction terms; again, only
        // the last passing test counts.
        float adjustedWifiAngle = wifiDisplayAngle;

        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[0], 0))
            adjustedWifiAngle = wifiDisplayAngle;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[1], 0))
            adjustedWifiAngle = wifiDisplayAngle + (angleCalculator.roundTo(labelTexts[0], 0) - wifiDisplayAngle) * 0.06f;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[2], 0))
            adjustedWifiAngle = wifiDisplayAngle + (angleCalculator.roundTo(labelTexts[1], 0) - wifiDisplayAngle) * 0.04f;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[3], 0))
            adjustedWifiAngle = wifiDisplayAngle;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[4], 0))
            adjustedWifiAngle = wifiDisplayAngle - (angleCalculator.roundTo(labelTexts[3], 0) - wifiDisplayAngle) * 0.04f;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[5], 0))
            adjustedWifiAngle = wifiDisplayAngle + (angleCalculator.roundTo(labelTexts[4], 0) - wifiDisplayAngle) * 0.04f;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[6], 0))
            adjustedWifiAngle = wifiDisplayAngle;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[7], 0))
            adjustedWifiAngle = wifiDisplayAngle - (angleCalculator.roundTo(labelTexts[6], 0) - wifiDisplayAngle) * 0.04f;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[8], 0))
            adjustedWifiAngle = wifiDisplayAngle - (angleCalculator.roundTo(labelTexts[7], 0) - wifiDisplayAngle) * 0.04f;
        if (wifiDisplayAngle > angleCalculator.roundTo(labelTexts[9], 0))
            adjustedWifiAngle = wifiDisplayAngle;

        // Relative to the RF pointer, since the Wi-Fi rotation is applied on top of it
        float wifiAngle = ((adjustedWifiAngle - adjustedAngle - -125.0f) * (0.0f - 270.0f) / (-125.0f - -35.0f) + 0.0f + 30.0f - 45.0f) % 360.0f;
        // This angle is relative because wifiRotation is applied on top of rfRotation: 3 times
        // (Wi-Fi minus RF plus 125), less 15. For example, RF at -80 gives rfAngle 270, and Wi-Fi
        // at -50 gives 450, which becomes 90. The total of 360 matches mapping -50 on its own (3
        // times 75 plus 135).
        wifiRotation.setRotate(Math.abs(wifiAngle), centerX, centerY);

        // The RF path is drawn with rfRotation alone; the Wi-Fi path is drawn with both rotations,
        // which is why wifiAngle is computed relative to the RF angle.
        canvas.concat(rfRotation);
        canvas.drawPath(rfPath, rfPathPaint);
        canvas.concat(wifiRotation);
        canvas.drawPath(rfPathDraw, rfPathPaint2);

        // The hub is drawn after the rotations, but it is centred on the pivot, so it appears
        // unmoved and covers both pointer bases.
        canvas.drawCircle(centerX, centerY, 16, centerPaint);

        // During the first refreshInterval after construction, this also posts a redraw 100 ms
        // later (10000 / refreshDivisor).
        if (elapsed < refreshInterval)
            postInvalidateDelayed(10000 / refreshDivisor);
        // Undoes the save from the start of onDraw, removing both rotations before the next frame.
        canvas.restore();
        // Requests the next frame unconditionally. This keeps the easing running and makes values
        // set by callers appear.
        invalidate();
    }

    /**
     * Stores the theme; the next frame applies it, because onDraw recolours the paints every time
     * it runs.
     */
    public void setRFGaugeParameters(int mode) {
        this.mode = mode;
    }
}
