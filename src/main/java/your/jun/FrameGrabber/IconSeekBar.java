/*
 * A SeekBar whose thumb is a drawable resource looked up by name and whose track is painted by a
 * custom Drawable. The constructor loads the bitmap and installs both drawables, which read the
 * outer fields at each draw. The setters only change those fields, so new values show on the next
 * redraw. The BackColor, ProgressColor and image flags switch parts off, ProgressType chooses how
 * the range is shaded, and x1 and x2 give fractional bounds for the modes that use them.
 */
package your.jun.FrameGrabber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

/**
 * つまみにアイコンを表示するSeekBar
 */
public class IconSeekBar extends SeekBar {
	private Bitmap bmp;
	/**
	 * Lets the inner drawables read the bar's height and padding.
	 */
	private final SeekBar seekBar = this;
	/**
	 * Only the RGB part is used; Progress replaces the alpha with 0x30.
	 */
	private int color = 0xffff0000;

	boolean BackColor = true;
	boolean image = true;
	boolean ProgressColor = true;

	/**
	 * Recognized values are left, right, trim, crop, split, Xleft and Xright; any other value
	 * shades no range.
	 */
	String ProgressType = "left";

	public IconSeekBar(Context c, String BMP) {
		super(c);
		bmp = readBitmap(c, BMP);
		// The drawables are installed after bmp is loaded because Thumb.draw reads it.
		this.setThumb(new Thumb());
		this.setProgressDrawable(new Progress());
	}

	public void setColor(int color) {
		this.color = color;
	}

	void setImage(boolean image) {
		this.image = image;
	}

	void setBackColor(boolean BackColor) {
		this.BackColor = BackColor;
	}

	void setProgressColor(boolean ProgressColor) {
		this.ProgressColor = ProgressColor;
	}

	void setProgressType(String ProgressType) {
		this.ProgressType = ProgressType;
	}

	/**
	 * Fractions of the track width, 0 to 1, used by the trim, crop, split, Xleft and Xright modes.
	 */
	double x1 = 0;
	double x2 = 0;

	void setX1(double x1) {
		this.x1 = x1;
	}

	void setX2(double x2) {
		this.x2 = x2;
	}

	/**
	 * つまみにアイコン画像を描くDrawable
	 */
	private class Thumb extends Drawable {

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public boolean isStateful() {
			return true;
		}

		@Override
		public int getIntrinsicHeight() {
			// The thumb is square with the padded content height, so a 100-pixel bar with 10
			// pixels of padding above and below gives 80x80.
			return seekBar.getHeight() - seekBar.getPaddingTop()
					- seekBar.getPaddingBottom();
		}

		@Override
		public int getIntrinsicWidth() {
			return this.getIntrinsicHeight();
		}

		@Override
		public void draw(Canvas canvas) {
			// With image off, nothing is painted, but the thumb keeps its size and still takes
			// touches.
			if (image == true) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				Rect src = new Rect(0, 0, w, h);
				Rect dst = new Rect();
				dst.set(getBounds());
				// The whole bitmap is stretched to the thumb bounds, whatever its aspect ratio.
				canvas.drawBitmap(bmp, src, dst, null);
			}
		}
	}

	/**
	 * 基線と進捗範囲をProgressTypeに応じて描くDrawable
	 */
	private class Progress extends Drawable {

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void draw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Rect rect = new Rect();
			rect.set(getBounds());
			if (BackColor == true) {
				// A 2-pixel line centered vertically: bounds with top 0 and bottom 80 give y from
				// 39 to 41.
				RectF baseRect = new RectF(
						rect.left + 0,
						(float) (Math.abs(((rect.bottom + 0) - (rect.top + 0)) / 2.0) - 1 + rect.top),
						rect.right + 0,
						(float) (Math.abs(((rect.bottom + 0) - (rect.top + 0)) / 2.0) + 1 + rect.top));
				paint.setColor(0x907FFFD4);
				canvas.drawRoundRect(baseRect, 10, 10, paint);
			}
			if (ProgressColor == true) {
				if (ProgressType.equals("left")) {
					RectF progressRect = new RectF(rect.left, rect.top, rect
							.width() * getLevel() / 10000, rect.bottom);
					// Keeps the colour's RGB and forces alpha 0x30; yellow 0xFFFFFF00 becomes
					// 0x30FFFF00.
					paint.setColor(0x30000000 + (0x00FFFFFF & color));
					canvas.drawRoundRect(progressRect, 5, 5, paint);
				} else if (ProgressType.equals("right")) {
					RectF progressRect = new RectF(rect.width() * getLevel()
							/ 10000, rect.top, rect.right, rect.bottom);
					paint.setColor(0x30000000 + (0x00FFFFFF & color));
					canvas.drawRoundRect(progressRect, 5, 5, paint);
				} else if (ProgressType.equals("trim")) {
					// Shades between the two fractions; x1 0.2 and x2 0.6 on a 500-pixel width
					// cover 100 to 300.
					RectF progressRect = new RectF(
							(int) (rect.width() * (x1)),
							rect.top, (int) (rect.width() * (x2)), rect.bottom);
					paint.setColor(0x30000000 + (0x00FFFFFF & color));
					canvas.drawRoundRect(progressRect, 5, 5, paint);
				} else if (ProgressType.equals("crop")) {
					// Shades the two outer parts, before x1 and after x2, leaving the middle
					// clear.
					RectF progressRect = new RectF(
							rect.left,
							rect.top, (int) (rect.width() * (x1)), rect.bottom);
					paint.setColor(0x30000000 + (0x00FFFFFF & color));
					canvas.drawRoundRect(progressRect, 5, 5, paint);
					RectF progressRect2 = new RectF(
							(int) (rect.width() * (x2)),
							rect.top,
							rect.right, rect.bottom);
					paint.setColor(0x30000000 + (0x00FFFFFF & color));
					canvas.drawRoundRect(progressRect2, 5, 5, paint);
				} else if (ProgressType.equals("split")) {
					// The part before x1 uses the set colour and the rest uses a fixed translucent
					// red.
					RectF progressRect = new RectF(
							rect.left,
							rect.top, (int) (rect.width() * (x1)), rect.bottom);
					paint.setColor(0x30000000 + (0x00FFFFFF & color));
					canvas.drawRoundRect(progressRect, 5, 5, paint);
					RectF progressRect2 = new RectF(
							(int) (rect.width() * (x1)),
							rect.top,
							rect.right, rect.bottom);
					paint.setColor(0x30FF0000);
					canvas.drawRoundRect(progressRect2, 5, 5, paint);
				} else if (ProgressType.equals("Xleft")) {
					RectF progressRect = new RectF(
							rect.left,
							rect.top, (int) (rect.width() * (x1)), rect.bottom);
					paint.setColor(0x30000000 + (0x00FFFFFF & color));
					canvas.drawRoundRect(progressRect, 5, 5, paint);
				} else if (ProgressType.equals("Xright")) {
					RectF progressRect2 = new RectF(
							(int) (rect.width() * (x2)),
							rect.top,
							rect.right, rect.bottom);
					paint.setColor(0x30000000 + (0x00FFFFFF & color));
					canvas.drawRoundRect(progressRect2, 5, 5, paint);
				}
			}
		}
	}

	/**
	 * drawableリソースを名前から探してBitmapとして読み込む
	 */
	private static Bitmap readBitmap(Context context, String name) {
		// Finds the resource ID by name in the app's drawable resources, as with "play" or "min"
		// in FrameGrab.
		int resID = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), resID);
	}
}
