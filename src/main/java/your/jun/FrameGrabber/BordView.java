/*
 * Draws one line of text over a filled background at a position the caller sets, so moving that
 * position step by step scrolls the text like a marquee. Each setter stores its value and asks for
 * a redraw. Only setSize also asks for a new layout, because onMeasure reports that stored size.
 */
package your.jun.FrameGrabber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 電光掲示板のように文字を流すためのView．背景を塗り，setPosition の位置から文字を描く．
 */
public class BordView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int width = 0, height = 0;
	private float x = 0, y = 0;
	private int background = Color.TRANSPARENT;
	private String text = "";

	public BordView(Context context) {
		super(context);
		// With fill-and-stroke, the stroke width set by setTextThickness makes each glyph thicker.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	/** このViewが測る大きさ */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		requestLayout();
	}

	/** 文字の描き始め(y はベースライン) */
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		invalidate();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		invalidate();
	}

	public void setTextThickness(float thickness) {
		paint.setStrokeWidth(thickness);
		invalidate();
	}

	public void setTextColor(int a, int r, int g, int b) {
		paint.setColor(Color.argb(a, r, g, b));
		invalidate();
	}

	public void setBackgroundColor(int a, int r, int g, int b) {
		background = Color.argb(a, r, g, b);
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored, so until setSize is called the view measures 0
		// by 0.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(background);
		canvas.drawText(text, x, y, paint);
	}
}
