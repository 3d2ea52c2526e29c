/*
 * Base for screens paged by horizontal flicks. Every touch goes to a GestureDetector before normal
 * dispatch, and onFling turns a clear horizontal flick into next() or previous(), which subclasses
 * implement.
 */
package lanlatix.jp.secondarchnew.workbook;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 横方向のフリックで前後の画面に移動するアクティビティ。
 * 右から左へのフリックで next()、左から右へのフリックで previous() を呼ぶ。
 */
public abstract class SwipeActivity extends AppCompatActivity {

	// フリックと判定する最小の距離(px)と速度(px/s)
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Either event can be null when the detector missed the down event; such flings
				// are ignored.
				if (e1 == null || e2 == null) return false;
				float dx = e2.getX() - e1.getX();
				// 縦方向の動きが大きい場合はスクロールとみなす
				if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())
						|| Math.abs(dx) < SWIPE_MIN_DISTANCE
						|| Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
					return false;
				}
				if (dx < 0) {
					next();
				} else {
					previous();
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 子ビュー(スクロールビューなど)と並行してフリックを判定する
		if (mGestureDetector != null) {
			// The return value is ignored and super always runs, so detecting a fling never takes
			// events away from the views.
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	protected abstract void next();

	protected abstract void previous();
}
