package com.tordetec.mobileums.integrate.liveviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import com.tordetec.libumsc.UMSCControl;
import com.tordetec.libumsc.UMSCSize;

/**
 * Shows the picture of one decoder of the control, scaled to the view's size (or stretched to
 * the full size when LiveView asks for it), redrawn while it is shown. Pinch zoom enlarges the
 * picture; a tap shows the quality overlay, and a tap on the shown overlay is a quality click.
 */
public class MySurfaceView extends View {

	private static final long REDRAW_MILLIS = 100;
	private static final float MAX_SCALE = 4f;
	private static final float QUALITY_TEXT_SIZE = 24f;

	/** Pictures drawn since LiveView last cleared it. */
	public int drawCount = 0;
	/** True while the picture is zoomed in. */
	public boolean mIsZoom = false;
	/** True when the last tap landed on the shown quality overlay. */
	public boolean mQualityClick = false;
	/** Whether the quality overlay (size and frame rate) is shown. */
	public boolean m_showQuality = false;

	private final UMSCControl mControl;
	private final int mDecoder;
	private final boolean mScaleFull;
	private final Point mSurfaceSize = new Point();
	private final UMSCSize mImageSize = new UMSCSize();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mQualityBoxPaint = new Paint();
	private final Rect mQualityRect = new Rect();
	private final ScaleGestureDetector mScaleDetector;

	private Bitmap mBitmap;
	private int mScreenIndex;
	private float mScale = 1f;
	private float mTranslateX = 0f;
	private float mTranslateY = 0f;

	public MySurfaceView(Context context, UMSCControl control, Point displaySize, int decoder, boolean scaleFull) {
		super(context);
		mControl = control;
		mDecoder = decoder;
		mScaleFull = scaleFull;
		setSurfaceSize(displaySize);
		mTextPaint.setColor(Color.YELLOW);
		mQualityBoxPaint.setColor(0xA0000000);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				mTranslateX = detector.getFocusX() * (1f - mScale);
				mTranslateY = detector.getFocusY() * (1f - mScale);
				mIsZoom = mScale > 1f;
				invalidate();
				return true;
			}
		});
		syncData();
	}

	public void setSurfaceSize(Point size) {
		mSurfaceSize.set(size.x, size.y);
		setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
	}

	public void setScreenIndex(int index) {
		mScreenIndex = index;
	}

	public int getScreenIndex() {
		return mScreenIndex;
	}

	/**
	 * One-channel view draws as the split view does: the picture of decoder 0, which LiveView
	 * points at the channel shown.
	 */
	public void setOneChannel(boolean oneChannel) {
	}

	/**
	 * Draws again after the decoder's channel changed; the quality overlay reads the channel as
	 * it draws.
	 */
	public void syncData() {
		invalidate();
	}

	public void resetScaleAndTranselate() {
		mScale = 1f;
		mTranslateX = 0f;
		mTranslateY = 0f;
		mIsZoom = false;
		invalidate();
	}

	/**
	 * Saves the shown picture through ImageCapture.
	 */
	public void capture() {
		if (mBitmap != null) {
			new ImageCapture(getContext()).imageCaptureStart(mBitmap.copy(Bitmap.Config.ARGB_8888, false));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !mScaleDetector.isInProgress()) {
			mQualityClick = m_showQuality && mQualityRect.contains((int) event.getX(), (int) event.getY());
			m_showQuality = true;
			invalidate();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		mControl.getImageDimension(mDecoder, mImageSize);
		if (!mImageSize.isEmpty()) {
			if (mBitmap == null || mBitmap.getWidth() != mImageSize.width || mBitmap.getHeight() != mImageSize.height) {
				mBitmap = Bitmap.createBitmap(mImageSize.width, mImageSize.height, Bitmap.Config.ARGB_8888);
			}
			if (mControl.fillImage(mDecoder, mBitmap, 0, 0, 0) >= 0) {
				drawCount++;
			}
			canvas.save();
			canvas.translate(mTranslateX, mTranslateY);
			canvas.scale(mScale, mScale);
			Matrix matrix = pictureMatrix();
			canvas.drawBitmap(mBitmap, matrix, mPaint);
			canvas.restore();
			if (m_showQuality) {
				// The channel as it is now: surfaces are made before the split is set up.
				String quality = "CH" + (mControl.getChannelOfDecoder(mDecoder) + 1) + " " + mImageSize.width + "x" + mImageSize.height
						+ " " + mControl.getFrameRate(mDecoder) + "fps";
				// One line at the top left of the picture, which the header leaves clear, made
				// smaller where the picture is narrower than the line.
				RectF picture = new RectF(0, 0, mImageSize.width, mImageSize.height);
				matrix.mapRect(picture);
				mTextPaint.setTextSize(QUALITY_TEXT_SIZE);
				float room = picture.width() - 16;
				float width = mTextPaint.measureText(quality);
				if (width > room) {
					mTextPaint.setTextSize(QUALITY_TEXT_SIZE * room / width);
				}
				int x = (int) picture.left + 8, y = (int) picture.top + 8;
				mTextPaint.getTextBounds(quality, 0, quality.length(), mQualityRect);
				mQualityRect.offsetTo(x, y);
				mQualityRect.inset(-4, -4);
				canvas.drawRect(mQualityRect, mQualityBoxPaint);
				canvas.drawText(quality, x, y - mTextPaint.ascent(), mTextPaint);
			}
		}
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(REDRAW_MILLIS);
		}
	}

	/**
	 * Fits the picture into the view keeping its aspect, or stretches it when asked to scale to
	 * the full size.
	 */
	private Matrix pictureMatrix() {
		float width = getWidth() > 0 ? getWidth() : mSurfaceSize.x;
		float height = getHeight() > 0 ? getHeight() : mSurfaceSize.y;
		float sx = width / mImageSize.width;
		float sy = height / mImageSize.height;
		Matrix matrix = new Matrix();
		if (mScaleFull) {
			matrix.setScale(sx, sy);
		} else {
			float s = Math.min(sx, sy);
			matrix.setScale(s, s);
			matrix.postTranslate((width - mImageSize.width * s) / 2, (height - mImageSize.height * s) / 2);
		}
		return matrix;
	}
}
