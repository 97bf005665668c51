/*
 * Draws the view's drawable as a circle that fills the smaller side of the padded area, scaled
 * center-crop through a bitmap shader, with an optional ring in the AppConfig border width and
 * color. onDraw first gets a bitmap from any drawable through getBitmap. It then computes the
 * center and radius and rebuilds the shader and its matrix on every draw. The border paint is
 * configured once, in the constructor.
 */
package com.dorrorio.swd.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrorio.swd.AppConfig;

/**
 * 圆形图片（头像），图片按中心裁剪成圆形，可带边框
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	private final int mBorderWidth = AppConfig.DEFAULT_BORDER_WIDTH;
	private final int mBorderColor = AppConfig.DEFAULT_BORDER_COLOR;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(mBorderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		// The image circle is inset by the full border width, and the stroke is centered half a
		// width inside the outer radius, so the ring covers exactly the outer band. Example: a
		// 100x80 area with border 4 gives radius 40, image radius 36 and a stroke at 38 that spans
		// 36 to 40.
		float imageRadius = radius - mBorderWidth;

		// 按中心裁剪的方式把图片缩放到圆形区域
		float diameter = imageRadius * 2;
		// Taking the larger ratio makes the shorter bitmap side fill the diameter so the whole
		// circle is covered. Example: a 200x100 bitmap with diameter 72 gives max(0.36, 0.72) =
		// 0.72, so the bitmap becomes 144x72 and its sides are cropped.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		// Moves the scaled bitmap so that its center lands on (cx, cy).
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);

		canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
		if (mBorderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * 取得图片对应的 Bitmap
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as plain color drawables, are rendered at the
		// view's size; a new bitmap is created on each call for any drawable that is not a
		// BitmapDrawable.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
