package at.grabner.circleprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circle progress view library's CircleProgressView (not served by Maven
 * Central). It keeps a value from 0 to 100, moves it over time with a ValueAnimator, reports its
 * states (ANIMATING, then IDLE when the target is reached; SPINNING between e() and d()) and each
 * value to its listeners, and draws a plain arc with the value as text. Members are named as the
 * app's code calls them.
 */
public class CircleProgressView extends View {

	private static final float MAX_VALUE = 100f;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();

	private float value;
	private int textSize = 40;
	private boolean unitVisible = true;
	private boolean showTextWhileSpinning = true;
	private d state = d.IDLE;
	private ValueAnimator animator;
	private e stateListener;
	private h progressListener;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(10f);
		arcPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.DKGRAY);
	}

	public void setOnAnimationStateChangedListener(e listener) {
		stateListener = listener;
	}

	public void setOnProgressChangedListener(h listener) {
		progressListener = listener;
	}

	public void setShowTextWhileSpinning(boolean show) {
		showTextWhileSpinning = show;
		invalidate();
	}

	/** The text size in pixels. */
	public int b() {
		return textSize;
	}

	public void setTextSize(int size) {
		textSize = size;
		invalidate();
	}

	public void setUnitVisible(boolean visible) {
		unitVisible = visible;
		invalidate();
	}

	/** Sets the value at once, ending any animation. */
	public void setValue(float newValue) {
		cancelAnimation();
		applyValue(newValue);
	}

	/** Moves the value from its current one to the target over the duration in ms. */
	public void setValueAnimated(float target, long duration) {
		setValueAnimated(value, target, duration);
	}

	/** Moves the value from start to the target over the duration in ms. */
	public void setValueAnimated(float start, float target, long duration) {
		cancelAnimation();
		final ValueAnimator next = ValueAnimator.ofFloat(start, target);
		next.setDuration(duration);
		next.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyValue((Float) animation.getAnimatedValue());
			}
		});
		next.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animator == next) {
					animator = null;
				}
				if (!cancelled) {
					changeState(d.IDLE);
				}
			}
		});
		animator = next;
		changeState(d.ANIMATING);
		next.start();
	}

	/** Starts spinning without a value. */
	public void e() {
		cancelAnimation();
		changeState(d.SPINNING);
	}

	/** Stops spinning; the view becomes idle. */
	public void d() {
		if (state == d.SPINNING) {
			changeState(d.IDLE);
		}
	}

	private void cancelAnimation() {
		ValueAnimator running = animator;
		animator = null;
		if (running != null) {
			running.cancel();
		}
	}

	private void applyValue(float newValue) {
		value = Math.max(0f, Math.min(MAX_VALUE, newValue));
		if (progressListener != null) {
			progressListener.a(value);
		}
		invalidate();
	}

	private void changeState(d newState) {
		if (state != newState) {
			state = newState;
			if (stateListener != null) {
				stateListener.a(newState);
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = arcPaint.getStrokeWidth();
		arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		boolean spinning = state == d.SPINNING;
		float sweep = spinning ? 90f : 360f * value / MAX_VALUE;
		canvas.drawArc(arcBounds, -90f, sweep, false, arcPaint);
		if (textSize > 0 && (!spinning || showTextWhileSpinning)) {
			textPaint.setTextSize(textSize);
			String text = Math.round(value) + (unitVisible ? "%" : "");
			canvas.drawText(text, getWidth() / 2f, (getHeight() + textSize) / 2f, textPaint);
		}
	}
}
