package com.gallador.rgb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Colour wheel drawn behind its children (the lamp preview imaa): the hue turns clockwise from red
 * at three o'clock, and the colour fades to white towards the centre. A touch reports the colour
 * under the finger: onMoveColor while it moves, onColorChanged when it is released.
 */
public class ColorPickerView extends FrameLayout {

	/** Red, yellow, green, cyan, blue, magenta and red again, evenly around the wheel. */
	private static final int[] HUES = new int[] { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };

	private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener listener;

	public ColorPickerView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public interface OnColorChangedListener {
		/** The finger left the wheel at this colour. */
		void onColorChanged(int r, int g, int b);

		/** The finger is on the wheel at this colour. */
		void onMoveColor(int r, int g, int b);
	}

	public void setOnColorChangedListenner(OnColorChangedListener listener) {
		this.listener = listener;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == 0 || h == 0) {
			return;
		}
		huePaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
		whitePaint.setShader(new RadialGradient(w / 2f, h / 2f, radius(), Color.WHITE,
				Color.TRANSPARENT, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), huePaint);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), whitePaint);
	}

	/**
	 * The colour drawn at (x, y), or Color.TRANSPARENT outside the wheel.
	 */
	public int getColor(float x, float y) {
		float dx = x - getWidth() / 2f;
		float dy = y - getHeight() / 2f;
		double distance = Math.hypot(dx, dy);
		if (radius() <= 0 || distance > radius()) {
			return Color.TRANSPARENT;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360;
		}
		double position = angle / 60;
		int from = (int) position;
		double part = position - from;
		int a = HUES[from];
		int b = HUES[Math.min(from + 1, HUES.length - 1)];
		double saturation = distance / radius();
		int red = toWhite(Color.red(a) + (Color.red(b) - Color.red(a)) * part, saturation);
		int green = toWhite(Color.green(a) + (Color.green(b) - Color.green(a)) * part, saturation);
		int blue = toWhite(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * part, saturation);
		return Color.rgb(red, green, blue);
	}

	private static int toWhite(double channel, double saturation) {
		return (int) Math.round(255 - (255 - channel) * saturation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int color = getColor(event.getX(), event.getY());
		if (color == Color.TRANSPARENT || listener == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			listener.onMoveColor(Color.red(color), Color.green(color), Color.blue(color));
			break;
		case MotionEvent.ACTION_UP:
			listener.onColorChanged(Color.red(color), Color.green(color), Color.blue(color));
			break;
		}
		return true;
	}
}
