/*
 * Animates a TextView's text color. A ValueAnimator uses ArgbEvaluator to interpolate across a
 * default list of colors and calls onAnimationUpdate every frame, which sets the current color on
 * the view. Call setTextViewColorChange before start(), because the update callback uses that view
 * directly.
 */
package vn.synovo.gamedt.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.widget.TextView;

public class ChangeTextColor implements ValueAnimator.AnimatorUpdateListener{
	private TextView textView;
	private ValueAnimator colorAnimation = 
			ValueAnimator.ofObject(new ArgbEvaluator(), Color.RED , Color.DKGRAY,Color.WHITE , Color.GREEN,Color.LTGRAY, Color.CYAN , Color.MAGENTA,Color.BLUE);
	public ChangeTextColor() {
		colorAnimation.addUpdateListener(this);
	}
	public void setTextViewColorChange(TextView textView){
		this.textView = textView;
	}
	/**
	 * @param color Mảng màu cần thay đổi
	 */
	public void setColorChange(int... color){		
	 colorAnimation.setIntValues(color);	
	}
	public void setRepeatCount(int count){
		colorAnimation.setRepeatCount(count);
	}
	public void setDuration(long time){
		colorAnimation.setDuration(time);
	}
	public void setRepeatMode(int mode){
	colorAnimation.setRepeatMode(mode);	
	}
	public void start(){
		colorAnimation.start();
	}
	public void cancel(){
		colorAnimation.cancel();
	}
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animated value is an ARGB int produced by the evaluator, so it can be cast and
		// applied as a color.
		textView.setTextColor((int)animation.getAnimatedValue());		
	}
}
