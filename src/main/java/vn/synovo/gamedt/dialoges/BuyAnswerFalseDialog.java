/*
 * Shows a full-screen dialog listing the questions the user answered wrongly, and lets the user
 * pick one to buy. Each start clears the list and shows the loading form. When online, it requests
 * "ListWrongQuestion" from DataManager with the user's token and device id. When offline, it calls
 * onLoadDataComplete directly with null data, so the cached copy is read. A reply with data fills
 * the list and is written to the cache. Tapping a row asks for confirmation and then opens
 * BuyItemDialog with the item id, passing on the buy listener. Background images load once the
 * icon has been laid out.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.abstractes.Dynamics;
import vn.synovo.gamedt.adapter.BuyAnswerFalseListViewAdapter;
import vn.synovo.gamedt.interfaces.OnBuyItemAnswerFalseListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.ConverUnit;

/**
 * The dialog show for user buy after anwer false.
 *
 * @see OnBuyItemAnswerFalseListener
 */
public class BuyAnswerFalseDialog extends DialogFragment implements AdapterView.OnItemClickListener,
    View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, OnLoadDataCompleteListener {
  /**
   * Set in onCreate by casting getActivity(), so the host must be an ActionBarActivity or the cast
   * throws.
   */
  private ActionBarActivity activity;
  private BuyAnswerFalseListViewAdapter adapter;
  /**
   * Holds the rows; the adapter is built on this same list, so every change here is followed by
   * notifyDataSetChanged.
   */
  private List<JSONObject> listData;
  private ListView lvContent;
  private TextView tvTitle;
  private View vBackground;
  private View formLoading;
  private ImageView imvIconAnswerFalse;
  /**
   * Stays null unless setOnBuyItemListener is called; it is only forwarded when set.
   */
  private OnBuyItemAnswerFalseListener onBuyItemAnswerFalse;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Window features must be requested before the dialog's content is set, which is why this runs
    // here and not in onCreateView.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background lets the layout's own background and the dialog's animation
    // show without a default frame.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion_2;
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (ActionBarActivity) getActivity();
    listData = new ArrayList<>();
    adapter = new BuyAnswerFalseListViewAdapter(activity, listData);
    // Called in onCreate so the fullscreen theme is in place before onCreateDialog builds the
    // dialog.
    setStyle(DialogFragment.STYLE_NORMAL,
        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
    View view = layoutInflater.inflate(R.layout.fragment_buy_answer_false, container, false);

    formLoading = view.findViewById(R.id.view_loading_data_form_loading);
    lvContent = (ListView) view.findViewById(R.id.fragment_buy_answer_false_lvContent);
    view.findViewById(R.id.fragment_buy_answer_false_btClose).setOnClickListener(this);
    tvTitle = (TextView) view.findViewById(R.id.fragment_buy_answer_false_tvTitle);
    vBackground = view.findViewById(R.id.fragment_buy_answer_false_llMain);
    imvIconAnswerFalse = (ImageView) view.findViewById(R.id.fragment_buy_anser_false_imvIconAnswerFalse);

    OverScrollDecoratorHelper.setUpOverScroll(lvContent);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    ViewTreeObserver viewTreeObserver = imvIconAnswerFalse.getViewTreeObserver();
    // The listener is added again on each start and removes itself in onGlobalLayout, so the image
    // loads run once per start, after the icon has a size.
    viewTreeObserver.addOnGlobalLayoutListener(this);
    lvContent.setVisibility(View.GONE);
    // The loading form stays up until onLoadDataComplete. When offline no load runs, and the
    // cached rows are shown in its place.
    formLoading.setVisibility(View.VISIBLE);
    lvContent.setAdapter(adapter);
    lvContent.setOnItemClickListener(this);
    tvTitle.setText(R.string.text_label_list_answer_false);
    Typeface typeTextview = Typeface.createFromAsset(activity.getAssets(), "fonts/Facebook.ttf");
    tvTitle.setTypeface(typeTextview);

    // Each start loads the list again in place of the rows already held.
    listData.clear();
    adapter.notifyDataSetChanged();
    if (!Connect.isOnline()) {
      Toast.makeText(activity, R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
      // A null result sends onLoadDataComplete into its cache branch; since the list was just
      // cleared, the cached rows are read.
      onLoadDataComplete("ListWrongQuestion", null, null, null);
    } else {
      getListWrongQuestion(activity);
    }
  }

  /**
   * Set listenter listening event has a item buy
   *
   * @param onBuyItemAnswerFalse The input listener.
   */
  public void setOnBuyItemListener(OnBuyItemAnswerFalseListener onBuyItemAnswerFalse) {
    this.onBuyItemAnswerFalse = onBuyItemAnswerFalse;
  }

  /**
   * Load list wrong question of current user has played.
   *
   * @param activity The active contrainer current dialog.
   */
  private void getListWrongQuestion(Activity activity) {
    DataManager dataManager = DataManager.getIntanse(activity);
    HashMap<String, String> paramst = new HashMap<>();
    paramst.put("TokenUser", dataManager.getToken());
    paramst.put("iddevice", dataManager.getIDDevice());
    // This dialog is registered before the request, so the reply arrives in onLoadDataComplete
    // with the same key.
    dataManager.setOnLoadDataCompleteListener(this);
    dataManager.loadData("ListWrongQuestion", paramst);
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Thông báo !");
    builder.setMessage("Bạn có thật sự muốn mua gói câu hỏi sai ?");
    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Only the neutral "Mua" button starts a purchase; the negative button and any other
        // button just close or do nothing.
        switch (which) {
        case Dialog.BUTTON_NEGATIVE:
          dialog.dismiss();
          break;
        case Dialog.BUTTON_NEUTRAL:
          dialog.dismiss();
          showDialogBuyItem(parent, position, id);
          break;
        default:
          break;
        }
      }
    };
    builder.setNegativeButton("Đóng lại", onClick);
    builder.setNeutralButton("Mua", onClick);
    AlertDialog dialog = builder.create();
    dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_confim;
    dialog.show();
    // Fonts are applied after show(), because the alert's buttons and message view are only
    // reachable once the dialog is shown.
    Typeface typeTextview = Typeface.createFromAsset(activity.getAssets(), "fonts/Facebook.ttf");
    Button btNegative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
    Button btNeutral = dialog.getButton(Dialog.BUTTON_NEUTRAL);
    TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
    // The title view id is looked up by name at runtime; a result of 0 means it was not found, and
    // the title keeps its default font.
    int titleId = getResources().getIdentifier("android:id/alertTitle", null, null);
    if (titleId > 0) {
      TextView dialogTitle = (TextView) dialog.findViewById(titleId);
      if (dialogTitle != null) {
        dialogTitle.setTypeface(typeTextview);
      }
    }

    btNegative.setTypeface(typeTextview);
    btNeutral.setTypeface(typeTextview);
    tvMsg.setTypeface(typeTextview);
    // The message text is set to 16 scaled pixels.
    tvMsg.setTextSize(16);
  }

  @Override
  public void onClick(View view) {
    // The close button is the only view given this listener, so any click here closes the dialog.
    dismiss();
  }

  /**
   * Show a dialog buy item.
   */
  private void showDialogBuyItem(AdapterView<?> parent, int position, long id) {
    // The item id and type are written into this dialog's own arguments bundle, which is then
    // handed to BuyItemDialog.
    Bundle paramst = getArguments();
    // When the adapter gives a real row id it is used directly, for example 42 becomes "42". When
    // the id is -1, the id is read from the row's JSON "id" field instead.
    if (id != -1) {
      paramst.putString("IDItem", String.valueOf(id));
    } else {
      JSONObject itemAtPosition = (JSONObject) parent.getItemAtPosition(position);
      try {
        paramst.putString("IDItem", String.valueOf(itemAtPosition.getInt("id")));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // Type "1" goes to BuyItemDialog with the item id.
    paramst.putString("Type", "1");
    BuyItemDialog dialogBuyItem = new BuyItemDialog();
    if (onBuyItemAnswerFalse != null) {
      dialogBuyItem.setOnBuyItemAnswerFalseListener(onBuyItemAnswerFalse);
    }
    dialogBuyItem.setArguments(paramst);
    dialogBuyItem.show(getChildFragmentManager(), "fragment_dialog_buy_item");
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing the background and icon drops this dialog's references to the loaded bitmaps.
    vBackground.setBackgroundDrawable(null);
    imvIconAnswerFalse.setImageBitmap(null);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onGlobalLayout() {
    // Removing the listener first keeps later layout passes from starting the loads again.
    imvIconAnswerFalse.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    ImageLoader imageLoader = ImageLoader.getInstance();

    // Loads run asynchronously; each callback sets its bitmap only when the load completes.
    imageLoader.loadImage("drawable://2130837630", new SimpleImageLoadingListener() {
      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        vBackground.setBackgroundDrawable(new BitmapDrawable(loadedImage));
      }
    });

    imageLoader.loadImage("drawable://2130837742", new SimpleImageLoadingListener() {
      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        imvIconAnswerFalse.setImageBitmap(loadedImage);
      }
    });
  }

  @Override
  public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
    // A reply that comes after the dialog is gone has nowhere to go.
    if (getActivity() == null) {
      return;
    }
    // The loading form is hidden and the list shown whatever the result, so an empty or failed
    // load leaves an empty list in view.
    formLoading.setVisibility(View.GONE);
    lvContent.setVisibility(View.VISIBLE);
    Animation pullInRight = AnimationUtils.loadAnimation(getContext(), R.anim.pull_in_right);
    // A delay of 0.8 starts each row's slide-in 0.8 of the animation's duration after the row
    // before it.
    LayoutAnimationController rowAnimation = new LayoutAnimationController(pullInRight, 0.8f);
    lvContent.setLayoutAnimation(rowAnimation);
    try {
      // Only the "ListWrongQuestion" key is handled; any other key changes nothing after the list
      // is shown.
      switch (keyQuery) {
      case "ListWrongQuestion":
        DataManager dataManager = DataManager.getIntanse(activity);
        if (dataReslust != null) {
          // A non-empty error message is shown as a toast, and the list stays as it was.
          if (!error.isEmpty()) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
          } else {
            List<JSONObject> listWrongQuestion = (List<JSONObject>) dataReslust;
            listData.addAll(listWrongQuestion);
            adapter.notifyDataSetChanged();
            // Each successful load overwrites the cache under the same key that the offline path
            // reads.
            dataManager.saveListJsonToCache(activity, "ListWrongQuestion", listWrongQuestion);
          }
        } else {// Is null
          // The cache is only read when the list is still empty; if rows are already there, only
          // the not-found toast is shown.
          if (listData.size() == 0) {
            String sData = dataManager.readDataFromCache(activity, "ListWrongQuestion");
            if (!TextUtils.isEmpty(sData)) {
              try {
                JSONArray arrayData = new JSONArray(sData);
                // The cached JSON array text is parsed and converted back into the same row
                // objects the online path adds.
                listData.addAll(ConverUnit.converJSONArrayToList(arrayData));
                adapter.notifyDataSetChanged();
              } catch (JSONException e) {
                e.printStackTrace();
              }
            } else {
              Toast.makeText(activity, R.string.text_recored_not_fount, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(activity, R.string.text_recored_not_fount, Toast.LENGTH_LONG).show();
          }
        }
        break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Each update first adds the distance to the limit times the snap factor to the velocity. It
   * then moves the position by velocity times dt, with dt in milliseconds divided by 1000. Last,
   * it damps the velocity by the friction factor. For example, with velocity 100, distance 10,
   * snap 0.5, dt 16 and friction 0.9: velocity becomes 105, position moves 1.68, and velocity ends
   * at 94.5.
   */
  class SimpleDynamics extends Dynamics {
    private float mFrictionFactor;
    private float mSnapToFactor;

    public SimpleDynamics(float frictionFactor, float snapToFactor) {
      mFrictionFactor = frictionFactor;
      mSnapToFactor = snapToFactor;
    }

    @Override
    protected void onUpdate(int dt) {
      mVelocity += getDistanceToLimit() * mSnapToFactor;
      mPosition += mVelocity * dt / 1000;
      mVelocity *= mFrictionFactor;
    }
  }
}
