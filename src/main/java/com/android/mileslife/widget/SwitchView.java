/*
 * Draws a toggle switch on a canvas: a stadium track, a white inner fill that grows or shrinks,
 * and a round knob with a drop shadow that slides and stretches. A released tap moves it to a
 * pressed state (OFF2 or ON2) and calls the OnStateChangedListener; toggleSwitch then sets the
 * final side and arms two countdowns, sAnim for the fill and bAnim for the knob. onDraw reads
 * state, lastState and both countdowns, drains them and redraws until both are zero. Only isOpened
 * is saved and restored.
 */
package com.android.mileslife.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class SwitchView extends View {
	private final Paint paint = new Paint();
	private final Path sPath = new Path();
	private final Path bPath = new Path();
	private final RectF bRectF = new RectF();
	/**
	 * Factor 2 gives the input to the fourth power, so the draining countdown draws as 0.66, 0.41,
	 * 0.24 and so on: fast first, slow finish.
	 */
	private final AccelerateInterpolator aInterpolator = new AccelerateInterpolator(
			2.0f);

	private int mWidth;
	private int mHeight;
	private float sLeft;
	private float sTop;
	private float sRight;
	private float sBottom;
	private float sWidth;
	private float sHeight;
	private float sCenterX;
	private float sCenterY;
	private float bLeft;
	private float bTop;
	private float bRight;
	private float bBottom;
	private float bWidth;
	private float bRadius;
	private float bStrokeWidth;
	private RadialGradient shadowGradient;
	private float shadowHeight;
	private float bOffset;
	private float bOnLeftX;
	private float bOffLeftX;
	private float bOn2LeftX;
	private float bOff2LeftX;
	private float sAnim;
	private float bAnim;
	private float sScale;
	/**
	 * Order matters: calcBTranslate switches on state minus lastState, e.g. OFF2 to ON is 4 - 2 =
	 * 2. OFF2 and ON2 are pressed states held until the listener answers.
	 */
	public static final int STATE_SWITCH_OFF = 1;
	public static final int STATE_SWITCH_OFF2 = 2;
	public static final int STATE_SWITCH_ON = 4;
	public static final int STATE_SWITCH_ON2 = 3;

	private int state = STATE_SWITCH_OFF;
	private int lastState = state;

	private boolean isOpened = false;
	private OnStateChangedListener listener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.listener = defaultListener;
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width only: 100 px wide measures 65 px tall.
		int height = (int) (width * 0.65f);
		setMeasuredDimension(width, height);
	}

	/**
	 * For 100 x 65: track height 59.15, shadow strip 5.85, knob diameter 59.15, stretch 5.62, knob
	 * on-x 40.85. The stroke is always 5% of track height, so sScale is always 0.95.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;

		sTop = 0f;
		sLeft = 0f;
		sRight = mWidth;
		sBottom = mHeight * 0.91f;
		sWidth = sRight - sLeft;
		sHeight = sBottom - sTop;
		this.sCenterX = (sRight + sLeft) / 2;
		this.sCenterY = (sBottom + sTop) / 2;

		this.shadowHeight = mHeight - sBottom;

		bTop = 0f;
		bLeft = 0f;
		bRight = bBottom = sBottom;
		bWidth = bRight - bLeft;
		float _sLayerHeightEx2 = (sBottom - sTop) / 2;
		bRadius = 0.95f * _sLayerHeightEx2;
		bOffset = bRadius * 0.2f;
		bStrokeWidth = (_sLayerHeightEx2 - bRadius) * 2;
		bOnLeftX = sWidth - bWidth;
		bOn2LeftX = bOnLeftX - bOffset;
		bOffLeftX = 0;
		bOff2LeftX = 0;
		this.sScale = 1.0f - bStrokeWidth / sHeight;
		// Stadium outline from two half circles of the track's height; the left square assumes
		// sLeft and sTop are 0.
		RectF s_arcRectF = new RectF(sLeft, sTop, sBottom, sBottom);
		sPath.reset();
		sPath.arcTo(s_arcRectF, 90, 180);
		s_arcRectF.left = sRight - sBottom;
		s_arcRectF.right = sRight;
		sPath.arcTo(s_arcRectF, 270, 180);
		sPath.close();
		bRectF.left = bLeft;
		bRectF.right = bRight;
		bRectF.top = bTop + bStrokeWidth / 2;
		bRectF.bottom = bBottom - bStrokeWidth / 2;
		shadowGradient = new RadialGradient(bWidth / 2, bWidth / 2,
				bWidth / 2, 0xFF000000, 0, Shader.TileMode.CLAMP);
	}

	/**
	 * The right half is shifted by bOffset * _f, so _f from 0 to 1 stretches the round knob into a
	 * pill bOffset wider.
	 */
	private void calcBPath(float _f) {
		this.bPath.reset();
		this.bRectF.left = bLeft + bStrokeWidth / 2;
		this.bRectF.right = bRight - bStrokeWidth / 2;
		this.bPath.arcTo(bRectF, 90, 180);
		this.bRectF.left = bLeft + bOffset * _f + bStrokeWidth / 2;
		this.bRectF.right = bRight + bOffset * _f - bStrokeWidth / 2;
		this.bPath.arcTo(bRectF, 270, 180);
		this.bPath.close();
	}

	/**
	 * Picks the knob x from the transition code and _f, which falls from 1 to 0 as bAnim drains;
	 * e.g. OFF2 to ON (code 2) goes from bOff2LeftX to bOnLeftX. Code 0 keeps the knob at rest on
	 * its side.
	 */
	private float calcBTranslate(float _f) {
		float t = 0;
		int code = state - lastState;
		switch (code) {
		case -3:
			t = bOffLeftX + (bOnLeftX - bOffLeftX) * _f;

			break;
		case -2:
			if (state == STATE_SWITCH_OFF) {
				t = bOffLeftX + (bOn2LeftX - bOffLeftX) * _f;
			} else if (state == STATE_SWITCH_OFF2) {
				t = bOff2LeftX + (bOnLeftX - bOff2LeftX) * _f;
			}

			break;
		case 1:
			if (state == STATE_SWITCH_OFF2) {
				t = bOff2LeftX - (bOff2LeftX - bOffLeftX) * _f;
			} else if (state == STATE_SWITCH_ON) {
				t = bOnLeftX - (bOnLeftX - bOn2LeftX) * _f;
			}
			break;
		case 2:
			if (state == STATE_SWITCH_ON) {
				t = bOnLeftX - (bOnLeftX - bOff2LeftX) * _f;
			} else if (state == STATE_SWITCH_ON) {
				t = bOn2LeftX - (bOn2LeftX - bOffLeftX) * _f;
			}
			break;
		case 3:
			t = bOnLeftX - (bOnLeftX - bOffLeftX) * _f;

			break;
		// ON to ON2: the knob moves left by bOffset while calcBPath widens it by bOffset, so its
		// right edge stays put.
		case -1:
			if (state == STATE_SWITCH_ON2) {
				t = bOn2LeftX + (bOnLeftX - bOn2LeftX) * _f;
			} else if (state == STATE_SWITCH_OFF) {
				t = bOffLeftX + (bOff2LeftX - bOffLeftX) * _f;
			}
			break;
		default:
			if (state == STATE_SWITCH_ON) {
				t = bOnLeftX;
			}
			break;
		}
		return t - bOffLeftX;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.paint.setAntiAlias(true);
		boolean isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2;
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(isOn ? 0xFF4BD763 : 0xFFE3E3E3);
		canvas.drawPath(sPath, paint);
		// Both countdowns drop 0.1 per frame before drawing, so an animation lasts about ten
		// frames.
		sAnim = sAnim - 0.1f > 0 ? sAnim - 0.1f : 0;
		bAnim = bAnim - 0.1f > 0 ? bAnim - 0.1f : 0;
		float _dbAnim = 0, _dsAnim = 0;
		_dsAnim = aInterpolator.getInterpolation(sAnim);
		_dbAnim = aInterpolator.getInterpolation(bAnim);
		// Fill scale sScale leaves a thin grey rim when off; scale 0 leaves the track all green
		// when on. Meanwhile the pivot moves by tx, so the fill grows from, or shrinks into, the
		// point under the knob's on position.
		float sf = sScale * (isOn ? _dsAnim : (1 - _dsAnim));
		float tx = (bOnLeftX + bRadius - sCenterX) * (isOn ? (1 - _dsAnim) : _dsAnim);
		canvas.save();
		canvas.scale(sf, sf, sCenterX + tx, sCenterY);
		this.paint.setColor(0xffffffff);
		canvas.drawPath(sPath, paint);
		canvas.restore();

		canvas.save();
		float bTranslateX = calcBTranslate(_dbAnim);
		canvas.translate(bTranslateX, shadowHeight);
		boolean isDirectState2 = (state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2);
		float _f = isDirectState2 ? (1 - _dbAnim) : _dbAnim;
		calcBPath(_f);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(0xff333333);
		// Shadow: the knob shape with a black-to-transparent radial gradient, drawn shadowHeight
		// lower; the knob is then drawn back up at 98% size.
		this.paint.setShader(shadowGradient);
		canvas.drawPath(bPath, paint);
		// ----------------> draw shadow
		this.paint.setShader(null);
		canvas.translate(0, -shadowHeight);
		canvas.scale(0.98f, 0.98f, bWidth / 2, bWidth / 2);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(0xffffffff);
		canvas.drawPath(bPath, paint);
		// ----------------> border
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(bStrokeWidth * 0.5f);
		this.paint.setColor(isOn ? 0xFF4ADA60 : 0xFFBFBFBF);
		canvas.drawPath(bPath, paint);
		canvas.restore();
		this.paint.reset();

		if (sAnim > 0 || bAnim > 0) {
			invalidate();
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean c = true;
		// Taps count only at rest and when at least one countdown is 0. ACTION_DOWN returns true
		// so the release arrives. If the listener never calls toggleSwitch(int), the switch stays
		// pressed and ignores later taps.
		if ((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF)
				&& sAnim * bAnim == 0) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return c;
			case MotionEvent.ACTION_UP:
				lastState = state;
				if (state == STATE_SWITCH_OFF) {
					refreshState(STATE_SWITCH_OFF2);
				} else if (state == STATE_SWITCH_ON) {
					refreshState(STATE_SWITCH_ON2);
				}
				 bAnim = 1;
				invalidate();
				if (state == STATE_SWITCH_OFF2) {
					listener.toggleToOn(this);
				} else if (state == STATE_SWITCH_ON2) {
					listener.toggleToOff(this);
				}
				break;
			default:
				break;
			}
		}
		c = super.onTouchEvent(ev);
		return c;
	}

	private void refreshState(int _state) {
		if (!isOpened && _state == STATE_SWITCH_ON) {
			isOpened = true;
		} else if (isOpened && _state == STATE_SWITCH_OFF) {
			isOpened = false;
		}
		lastState = state;
		state = _state;
		postInvalidate();
	}

	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * Jumps to the side without arming the countdowns, so it does not animate if none is running.
	 */
	public void setOpened(boolean _isOpened) {
		refreshState(_isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
	}

	/**
	 * isOpened changes at once; the drawn state follows 300 ms later.
	 */
	public void toggleSwitch(final boolean _isOpened) {
		this.isOpened = _isOpened;
		postDelayed(new Runnable() {
			public void run() {
				toggleSwitch(_isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
			}
		}, 300);
	}

	public synchronized void toggleSwitch(int _state) {
		if (_state == STATE_SWITCH_ON || _state == STATE_SWITCH_OFF) {
			// The fill animates only when changing sides; the knob always animates.
			if ((_state == STATE_SWITCH_ON && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2))
					|| (_state == STATE_SWITCH_OFF && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2))) {
				sAnim = 1;
			}
			bAnim = 1;
			refreshState(_state);
		}
	}

	/**
	 * Replacing the default listener leaves finishing each tap to the caller.
	 */
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("empty listener");
		}
		this.listener = listener;
	}

	static final class SavedState extends BaseSavedState {
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			isOpened = 1 == in.readInt();
		}

		private boolean isOpened;

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(isOpened ? 1 : 0);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		SavedState ss = new SavedState(superState);
		ss.isOpened = this.isOpened;

		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {

		// The cast assumes the state came from onSaveInstanceState; lastState is not restored, but
		// with both countdowns at 0 the knob is drawn at rest on the restored side.
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		this.isOpened = ss.isOpened;
		this.state = this.isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
	}

	/**
	 * Completes each tap at once by toggling to the new side.
	 */
	private OnStateChangedListener defaultListener = new OnStateChangedListener() {
		public void toggleToOn(View view) {
			toggleSwitch(STATE_SWITCH_ON);
		}

		public void toggleToOff(View view) {
			toggleSwitch(STATE_SWITCH_OFF);
		}
	};

	public interface OnStateChangedListener {
		public void toggleToOn(View view);

		public void toggleToOff(View view);
	}
}
