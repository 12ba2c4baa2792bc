/*
 * Draws a square color picker and keeps the chosen color in one HSV array shared by drawing, touch
 * handling and saved state. The center holds a hue/saturation wheel. Outside it, a left half-ring
 * is filled with the current color, and a right half-ring shades from black at the top to the
 * full-value color at the bottom. A line and a triangular marker on the right ring show the value.
 * Touches inside the wheel set hue and saturation, and touches on the right side outside the inner
 * ring radius set value. onSizeChanged builds the bitmap, radii and paths that onDraw and
 * onTouchEvent read, so it must run before either.
 */
package com.ralbetro.bts_lockscreen.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {
	/**
	 * Index 0 is hue in degrees, 1 is saturation from 0 to 1, and AXIS_Z is value from 0 to 1; the
	 * default is white.
	 */
	private float[] hsv = new float[] { 0, 0, 1 };

	private static final int AXIS_Z = 2;

	private int innerGap;
	private int outerMargin;
	private int ringWidth;
	private int markerLength;
	private final int handleStrokeWidth = 2;
	private final int touchSlop = 5;
	private final int cornerRadius = 10;
	private final int padding = 4;

	private Paint ringPaint;
	private Paint wheelPaint;
	private Paint valueRingPaint;
	private Paint markerPaint;
	private Paint linePaint;
	private Paint selectorPaint;

	private Path ringPath;
	private Path valueRingPath;
	private Path trianglePath;

	private RectF outerRect;
	private RectF innerRect;
	private RectF selectorRect;

	private Bitmap wheelBitmap;
	private Matrix valueRingMatrix;

	private int ringOuterRadius;
	private int ringInnerRadius;
	private int wheelRadius;

	public ColorPicker(Context context) {
		super(context);
		initPaints();
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Hue sweeps around the center starting at 180 at angle 0 (right), so red lands on the left;
	 * step is 360 / 12 = 30, and the 13th stop is set equal to the first so the sweep closes
	 * without a seam. A radial white-to-transparent gradient drawn over it fades the rim's pure
	 * hues to white at the center, matching saturation = distance / wheelRadius in onTouchEvent.
	 */
	private Bitmap createWheelBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
											Bitmap.Config.ARGB_8888);

		int count = 13;
		int colors[] = new int[count];
		int colorCount = 12;

		float angle = 180;
		float step = 360 / colorCount;

		float hsvColor[] = new float[] { 0, 1, 1 };

		for (int i = 0; i < count; i++) {
			hsvColor[0] = angle % 360;
			colors[i] = Color.HSVToColor(hsvColor);
			angle += step;
		}
		colors[colors.length - 1] = colors[0];

		SweepGradient sweepGradient = new SweepGradient(width/2, height/2, colors, null);
		RadialGradient radialGradient = new RadialGradient(width/2, height/2, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

		wheelPaint.setShader(composeShader);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(width / 2, height / 2, wheelRadius, wheelPaint);

		return bitmap;
	}

	private void initPaints() {
		selectorPaint = new Paint();
		selectorPaint.setStyle(Paint.Style.STROKE);
		selectorPaint.setStrokeWidth(handleStrokeWidth);
		selectorPaint.setARGB(0x80, 0x00, 0x00, 0x00);

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);

		markerPaint = new Paint();

		wheelPaint = new Paint();
		wheelPaint.setAntiAlias(true);
		wheelPaint.setDither(true);

		valueRingPaint = new Paint();
		valueRingPaint.setAntiAlias(true);
		valueRingPaint.setDither(true);

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);

		ringPath = new Path();
		valueRingPath = new Path();
		trianglePath = new Path();

		outerRect = new RectF();
		innerRect = new RectF();
		selectorRect = new RectF();
	}

	private void drawTriangle(Canvas canvas) {
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;

		double x, y;

		// Value maps to an angle from -PI/2 (top, value 0) through 0 (right, value 0.5) to PI/2
		// (bottom, value 1), the same mapping onTouchEvent inverts.
		double top = (hsv[AXIS_Z] - 0.5f) * Math.PI;
		x = ringOuterRadius * Math.cos(top);
		y = ringOuterRadius * Math.sin(top);

		// the marker's base spans a small angle on each side of its tip
		double left = top + Math.PI / 96;
		double right = top - Math.PI / 96;

		double ltx = (ringOuterRadius + markerLength) * Math.cos(left);
		double lty = (ringOuterRadius + markerLength) * Math.sin(left);

		double rtx = (ringOuterRadius + markerLength) * Math.cos(right);
		double rty = (ringOuterRadius + markerLength) * Math.sin(right);

		trianglePath.reset();

		trianglePath.moveTo((float) x+centerX, (float) y+centerY);
		trianglePath.lineTo((float) ltx+centerX, (float) lty+centerY);
		trianglePath.lineTo((float) rtx+centerX, (float) rty+centerY);
		trianglePath.lineTo(centerX+(float) x, centerY+(float) y);

		// The marker is filled with the current color first, then outlined in black on top of the
		// fill.
		markerPaint.setColor(Color.HSVToColor(hsv));
		markerPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(trianglePath, markerPaint);

		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeJoin(Paint.Join.ROUND);
		markerPaint.setColor(Color.BLACK);
		canvas.drawPath(trianglePath, markerPaint);
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;

		// The bitmap is 2 * wheelRadius square, so this offset centers it on the view.
		canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);

		// ring
		ringPaint.setColor(Color.HSVToColor(hsv));
		canvas.drawPath(ringPath, ringPaint);

		// The ring gradient uses the current hue and saturation at full value, so its bright end
		// does not darken as value drops.
		float[] hsv2 = { hsv[0], hsv[1], 1 };

		SweepGradient sweepGradient = new SweepGradient(centerX, centerY, new int[] {
			Color.BLACK, Color.HSVToColor(hsv2), Color.WHITE}
		, null);
		// The matrix from onSizeChanged rotates the sweep by 270 degrees, so black starts at the
		// top and the full-value color falls at the bottom of the right half-ring.
		sweepGradient.setLocalMatrix(valueRingMatrix);

		valueRingPaint.setShader(sweepGradient);
		canvas.drawPath(valueRingPath, valueRingPaint);

		float hue = (float) Math.toRadians(hsv[0]);
		// The sign is flipped because touch stores the hue as atan2 + 180; hue 0 with saturation 1
		// puts the selector at the wheel's left edge, matching the red side of the bitmap.
		int colorPickerX = (int) (-Math.cos(hue) * hsv[1] * wheelRadius) + centerX;
		int colorPickerY = (int) (-Math.sin(hue) * hsv[1] * wheelRadius) + centerY;

		// With wheelRadius 145 the selector circle is about 10.9 pixels across.
		float rectWidth = 0.075f * wheelRadius;
		int left = (int) (colorPickerX - rectWidth / 2);
		int top = (int) (colorPickerY - rectWidth / 2);
		selectorRect.set(left, top, left + rectWidth, top + rectWidth);
		canvas.drawOval(selectorRect, selectorPaint);

		// The line is drawn in gray at 1 - value so it contrasts with the ring beneath it; at
		// value 0 it is white on black.
		linePaint.setColor(Color.HSVToColor(new float[] { 0, 0, 1 - hsv[AXIS_Z] }));
		float cos = (float) (Math.cos((hsv[AXIS_Z] - 0.5f) * Math.PI));
		float sin = (float) (Math.sin((hsv[AXIS_Z] - 0.5f) * Math.PI));
		canvas.drawLine(centerX + ringInnerRadius * cos,
						centerY + ringInnerRadius * sin,
						centerX + ringOuterRadius * cos,
						centerY + ringOuterRadius * sin, linePaint);

		// markerLength is w * 4 / 100, so no marker is drawn below a width of 25 pixels.
		if (markerLength > 0) {
			drawTriangle(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller of the two spec sizes is used for both sides, so onSizeChanged can take w as
		// the diameter.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
							MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// The restored array replaces hsv; it is the one onSaveInstanceState stored under
			// "color".
			hsv = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putFloatArray("color", hsv);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int centerX = w / 2;
		int centerY = h / 2;

		// Example with w = 500: gap 25, margin 10, marker 20, ring width 50, giving ring radii 220
		// and 170 and a wheel radius of 145.
		innerGap = w * 5 / 100;
		outerMargin = w * 2 / 100;
		markerLength = w * 4 / 100;
		ringWidth = w * 10 / 100;

		ringOuterRadius = w / 2 - outerMargin - markerLength;
		ringInnerRadius = ringOuterRadius - ringWidth;
		wheelRadius = ringInnerRadius - innerGap;

		outerRect.set(centerX - ringOuterRadius, centerY - ringOuterRadius,
					  centerX + ringOuterRadius, centerY + ringOuterRadius);
		innerRect.set(centerX - ringInnerRadius, centerY - ringInnerRadius,
					  centerX + ringInnerRadius, centerY + ringInnerRadius);

		wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);

		valueRingMatrix = new Matrix();
		// A new matrix is made on each size change, so the rotation does not pile up.
		valueRingMatrix.preRotate(270, w / 2, h / 2);

		ringPath.reset();
		// The left half-ring goes from the top anticlockwise to the bottom along the outer edge,
		// then back along the inner edge; the value ring at 280 mirrors it on the right.
		ringPath.arcTo(outerRect, 270, -180);
		ringPath.arcTo(innerRect, 90, 180);
		valueRingPath.reset();
		valueRingPath.arcTo(outerRect, 270, 180);
		valueRingPath.arcTo(innerRect, 90, -180);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean update = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();

			int cx = x - getWidth() / 2;
			int cy = y - getHeight() / 2;
			double d = Math.sqrt(cx * cx + cy * cy);
			// Inside the wheel, the touch angle becomes the hue (atan2 + 180, giving 0 to 360) and
			// the distance from the center becomes the saturation, clamped to 1.
			if (d <= wheelRadius) {
				hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
				hsv[1] = Math.max(0f, Math.min(1f, (float) (d / wheelRadius)));
				update = true;
			} else {
				// Only the right half outside the inner ring radius sets value, so touches in the
				// gap between the wheel and the ring are ignored.
				if (x < getWidth() / 2 || d < ringInnerRadius)
					break;
				// Top of the ring gives 0.5 + (-0.5) = 0, right gives 0.5, bottom gives 1; the
				// clamp keeps the result in 0 to 1.
				double value = Math.max(0, Math.min(1,
													0.5 + Math.atan2(cy, cx) / Math.PI));
				hsv[AXIS_Z] = (float) value;
				update = true;
			}
			break;
		default:
			return super.onTouchEvent(event);
		}
		if (update) {
			invalidate();
		}

		return true;
	}

	public void setColor(int newColor) {
		// Writes the converted hue, saturation and value into the existing hsv array in place.
		Color.colorToHSV(newColor, hsv);
	}
}
