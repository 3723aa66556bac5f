package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader.TileMode;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import vn.synovo.gamedt.R;

/**
 * An helper class provides shows popup display the value of adding point of the user
 * The easy of usage:
 * <b>step1: Create object of the class with the constructor: new AddPointPopup(Activity)</b>
 * <b>step1: Call method addPoint(String) to set value of point adding</b>
 * <b>setp2: Call method: setTimeDimiss(long) to set time before dismiss popup</b>
 * <b>setp3: Call method: setAnimationStyle(int) to set style animation for popup</b>
 * <b>step5: Call method: show(View) to dislay popup</b>
 */
public class AddPointPopup implements Runnable {
  private PopupWindow popupAddPoint;
  private TextView tvAddPoint;
  private GifImageView imvBackground;
  private String addPoint;
  private long timeDimiss;

  /**
   * Contructor with Activity.
   *
   * @param activity The input activity.
   */
  public AddPointPopup(Activity activity) {
    // getViewAddPoint also assigns tvAddPoint and imvBackground, so it must run before anything
    // touches them.
    View contentView = getViewAddPoint(activity);
    popupAddPoint = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    addPoint = "";
    // Defaults are empty text and a 1000 ms display time.
    timeDimiss = 1000;
  }

  /**
   * Get view to display to checked point.
   *
   * @param activity The activity to get view for checked point.
   * @return Return view to be checked point.
   */
  private View getViewAddPoint(Activity activity) {
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(R.layout.view_popup_add_point, null);
    tvAddPoint = (TextView) view.findViewById(R.id.view_popup_add_point_tvPoint);
    imvBackground = (GifImageView) view.findViewById(R.id.view_popup_add_point_imvBackground);

    try {
      GifDrawable gifFromResource = new GifDrawable(activity.getResources(),
          R.drawable.background_test2);
      imvBackground.setImageDrawable(gifFromResource);
    } catch (IOException e) {
      e.printStackTrace();
    }

    int[] colors = { Color.parseColor("#fff000"), Color.parseColor("#ff9c00"),
        Color.parseColor("#ffc600") };
    float[] positions = { 0.7f, 0.3f, 0.3f };
    TileMode tileMode = TileMode.CLAMP;
    // Vertical gradient from y=0 down to one text size in pixels. CLAMP repeats the edge colours
    // past that height.
    LinearGradient linearGradient = new LinearGradient(0, 0, 0, tvAddPoint.getTextSize(), colors,
        positions, tileMode);
    tvAddPoint.getPaint().setShader(linearGradient);

    // The GIF is loaded above but stays hidden.
    imvBackground.setVisibility(View.GONE);

    return view;
  }

  /**
   * Set point add.
   *
   * @param addPoint
   */
  public void addPoint(String addPoint) {
    this.addPoint = addPoint;
  }

  /**
   * Set time dimiss to display checked point.
   *
   * @param timeDimiss Time to dimiss to display checked point.
   */
  public void setTimeDimiss(long timeDimiss) {
    this.timeDimiss = timeDimiss;
  }

  /**
   * Set animation style for popup.
   *
   * @param animationStyleID The Id animation to display popup.
   */
  public void setAnimationStyle(int animationStyleID) {
    popupAddPoint.setAnimationStyle(animationStyleID);
  }

  /**
   * Show to display checked point.
   *
   * @param view The parent of popup.
   */
  public void show(View view) {
    // Anchored at the top of the window, pushed down by the anchor view's height.
    popupAddPoint.showAtLocation(view, Gravity.TOP, 0, view.getHeight());
    // The Handler uses the calling thread's Looper, so show must be called on a thread that has
    // one. Each call posts another dismiss and none is cancelled.
    Handler handler = new Handler();
    handler.postDelayed(this, timeDimiss);
    // The text is read at show time, so addPoint must be called before show.
    tvAddPoint.setText(addPoint);
  }

  @Override
  public void run() {
    popupAddPoint.dismiss();
  }
}
