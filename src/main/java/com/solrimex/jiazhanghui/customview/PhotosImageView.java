package com.solrimex.jiazhanghui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片。图片按setImageWidth/setImageHeight给出的大小居中显示，
 * 缩放和拖动由所在的PhotosGallery根据手势调用zoom和move
 */
public class PhotosImageView extends ImageView {

	// 最大放大倍数
	private static final float MAX_SCALE = 3f;

	int imageWidth = 0;		// 适配屏幕后的图片宽度
	int imageHeight = 0;	// 适配屏幕后的图片高度
	float scale = 1f;		// 当前放大倍数
	Matrix matrix = new Matrix();

	public PhotosImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/**
	 * 回到原始大小，图片居中
	 */
	private void reset() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		scale = 1f;
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, imageWidth, imageHeight), Matrix.ScaleToFit.FILL);
		matrix.postTranslate((getWidth() - imageWidth) / 2f, (getHeight() - imageHeight) / 2f);
		setImageMatrix(matrix);
	}

	public boolean isZoomed() {
		return scale > 1f;
	}

	/**
	 * 以(focusX, focusY)为中心缩放，倍数限制在1到MAX_SCALE之间
	 */
	public void zoom(float factor, float focusX, float focusY) {
		// 图片还在下载中
		if (getDrawable() == null) {
			return;
		}
		float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
		factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		RectF r = getImageRect();
		matrix.postTranslate(fit(r.left, r.right, getWidth()), fit(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * 把图片移动(dx, dy)，图片边缘不离开视图边缘；返回水平方向没能移动的距离
	 */
	public float move(float dx, float dy) {
		RectF r = getImageRect();
		float tx = dx + fit(r.left + dx, r.right + dx, getWidth());
		float ty = dy + fit(r.top + dy, r.bottom + dy, getHeight());
		matrix.postTranslate(tx, ty);
		setImageMatrix(matrix);
		return dx - tx;
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	/**
	 * 图片在一个方向上从start到end，返回使它在该方向上合适所需的移动：
	 * 比视图小时居中，比视图大时边缘不留空
	 */
	private float fit(float start, float end, int size) {
		if (end - start <= size) {
			return (size - start - end) / 2f;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
