/*
 * Lists the special questions on sale for one game in a full-screen dialog. onStart clears the
 * rows and then either requests "SpecialQuestion" through DataManager or, when offline, calls
 * onLoadDataComplete with no data so that the cached copy is shown. On both paths, the first item
 * of the received list is dropped when more than one is present. Tapping a row asks for
 * confirmation, then opens BuyItemDialog with type "2" and the row's id and point, and passes on
 * the listener set here. The background and icon bitmaps load once the icon is laid out and are
 * cleared in onDestroy.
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
import android.support.v7.app.AlertDialog.Builder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import vn.synovo.gamedt.adapter.BuySpecialQuestionListViewAdapter;
import vn.synovo.gamedt.interfaces.OnBuyItemSpecialQuestion;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.ConverUnit;

/**
 * Acts as its own row, close-button, layout and data listener, so every callback below reaches
 * this one instance.
 */
public class BuySpecialQuestionDialog extends DialogFragment implements OnItemClickListener,
        OnClickListener, OnGlobalLayoutListener, OnLoadDataCompleteListener {

    private ActionBarActivity activity;
    private ListView lvContent;
    private View formLoading;
    private BuySpecialQuestionListViewAdapter adapter;
    private List<JSONObject> listData;
    private View vBackground;
    /**
     * Handed to each BuyItemDialog opened from a row, which calls it with the purchase reply map
     * when that dialog is dismissed.
     */
    private OnBuyItemSpecialQuestion onBuyItemSpecialQuestion;
    /**
     * Text inside the list footer, used for the empty-list message.
     */
    private TextView tvMsg;
    private TextView tvTitle;
    private ImageView imvIconBuySpecialQuestion;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested before any content is set, and the transparent window
        // background lets the layout draw the whole screen.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion_2;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActionBarActivity) getActivity();
        listData = new ArrayList<JSONObject>();
        adapter = new BuySpecialQuestionListViewAdapter(activity, listData);
        // Called in onCreate so the style is in place before onCreateDialog builds the dialog,
        // which gives a full-screen theme without a title.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_special_question, container, false);
        formLoading = view.findViewById(R.id.view_loading_data_form_loading);
        lvContent = (ListView) view.findViewById(R.id.fragment_buy_special_question_lvContent);
        view.findViewById(R.id.fragment_buy_special_question_btClose).setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.fragment_buy_special_question_tvTitle);
        View viewFooter = activity.getLayoutInflater().inflate(R.layout.view_footer_notifcation_listview, null);
        tvMsg = (TextView) viewFooter.findViewById(R.id.view_footer_notification_listview_tvMsg);
        // The footer is added as not selectable, so taps on it do not reach onItemClick.
        lvContent.addFooterView(viewFooter, null, false);
        vBackground = view.findViewById(R.id.fragment_buy_special_question_vBackground);
        imvIconBuySpecialQuestion = (ImageView) view.findViewById(R.id.fragment_buy_special_imvIconSpecialQiestion);
        OverScrollDecoratorHelper.setUpOverScroll(lvContent);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Image loading waits for the icon's first layout pass; onGlobalLayout removes the
        // listener, so each start triggers one load.
        ViewTreeObserver viewTreeObserver = imvIconBuySpecialQuestion.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
        lvContent.setVisibility(View.GONE);
        formLoading.setVisibility(View.VISIBLE);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(this);
        // The arguments must carry "id", since getArguments() is not null-checked here; the id is
        // kept in the list's tag for showDialogBuyItem to read back.
        String IDGame = getArguments().getString("id");
        lvContent.setTag(IDGame);
        Typeface typeTextview = Typeface.createFromAsset(activity.getAssets(), "fonts/Facebook.ttf");
        tvTitle.setText(R.string.text_label_list_special_qiestion);
        tvTitle.setTypeface(typeTextview);
        tvMsg.setTypeface(typeTextview);
        // Each start loads the list again in place of the rows already held. When offline no
        // request is sent, and the cached rows are shown in place of the loading form.
        listData.clear();
        adapter.notifyDataSetChanged();
        if (!Connect.isOnline()) {
            Toast.makeText(activity, R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
            onLoadDataComplete("SpecialQuestion", null, null, null);
        } else {
            dowloadData(activity, IDGame);
        }
    }

    public void setOnBuyItemListener(OnBuyItemSpecialQuestion onBuyItemSpecialQuestion) {
        this.onBuyItemSpecialQuestion = onBuyItemSpecialQuestion;
    }

    /**
     * Sends the token, game id and device id; the reply arrives at onLoadDataComplete under the
     * key "SpecialQuestion".
     */
    private void dowloadData(Activity activity, String IDGame) {
        DataManager dataManager = DataManager.getIntanse(activity);
        HashMap<String, String> paramst = new HashMap<String, String>();
        paramst.put("TokenUser", dataManager.getToken());
        paramst.put("id", IDGame);
        paramst.put("iddevice", dataManager.getIDDevice());
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("SpecialQuestion", paramst);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
        // The confirmation has a negative and a neutral button, and only the neutral one leads to
        // the purchase; the shared handler ignores every other value of which.
        Builder builder = new Builder(activity);
        builder.setTitle("Thông báo !");
        builder.setMessage("Bạn có thật sự muốn mua câu hỏi đặc biệt ?");

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        // The confirmation closes first, then the purchase dialog opens for the
                        // tapped row.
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

        // Fonts are applied after show(), because AlertDialog creates its buttons and message view
        // only then.
        Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSerif-Regular.ttf");
        Button btNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button btNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
        // The title view has no public id, so it is found by name; getIdentifier returns 0 when
        // the name is unknown, and the check skips that case.
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId > 0) {
            TextView dialogTitle = (TextView) dialog.findViewById(titleId);
            if (null != dialogTitle) {
                dialogTitle.setTypeface(typeTextview);
            }
        }
        btNegative.setTypeface(typeTextview);
        btNeutral.setTypeface(typeTextview);
        tvMsg.setTypeface(typeTextview);
        tvMsg.setTextSize(16);

    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    /**
     * Builds BuyItemDialog's arguments: the game id from the list tag, the row's "id" as a string
     * and its "point" as an int. If the row lacks either key, the JSONException skips both puts,
     * and BuyItemDialog falls back to "" and 0. The dialog is shown on the child fragment manager,
     * so it is nested in this fragment.
     */
    private void showDialogBuyItem(AdapterView<?> parent, int position, long id) {
        Bundle paramst = new Bundle();
        String IDGame = (String) lvContent.getTag();
        paramst.putString("id", IDGame);
        JSONObject object = (JSONObject) parent.getItemAtPosition(position);
        try {
            int IDItem = object.getInt("id");
            int point = object.getInt("point");
            paramst.putString("IDItem", String.valueOf(IDItem));
            paramst.putInt("point", point);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramst.putString("Type", "2");
        BuyItemDialog dialogBuyItem = new BuyItemDialog();
        if (null != onBuyItemSpecialQuestion) {
            dialogBuyItem.setOnBuyItemSpecialQuestion(onBuyItemSpecialQuestion);
        }
        dialogBuyItem.setArguments(paramst);
        dialogBuyItem.show(getChildFragmentManager(), "fragment_dialog_buy_item");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the references to the loaded bitmaps when the fragment is destroyed.
        vBackground.setBackgroundDrawable(null);
        imvIconBuySpecialQuestion.setImageBitmap(null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes start no more loads.
        imvIconBuySpecialQuestion.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("drawable://" + R.drawable.bg_horizontal_define, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vBackground.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });

        imageLoader.loadImage("drawable://" + R.drawable.ic_technology_of_the_future, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imvIconBuySpecialQuestion.setImageBitmap(loadedImage);
            }
        });
    }

    @Override
    public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
        // A reply that comes after the dialog is gone has nowhere to go.
        if (getActivity() == null) {
            return;
        }
        formLoading.setVisibility(View.GONE);
        lvContent.setVisibility(View.VISIBLE);
        // Rows slide in with pull_in_right, and each row starts after 0.8 of the animation's
        // duration past the previous one.
        LayoutAnimationController rowAnimation = new LayoutAnimationController((AnimationUtils.loadAnimation(getContext(), R.anim.pull_in_right)), 0.8f);
        lvContent.setLayoutAnimation(rowAnimation);
        switch (keyQuery) {
            case "SpecialQuestion":
                DataManager dataManager = DataManager.getIntanse(activity);
                if (dataReslust != null) {
                    // onStart cleared listData, so index 0 below is the reply's first item. For
                    // example, four received items leave three rows, and a single item stays as
                    // the only row. The full received list, first item included, is written to the
                    // cache.
                    List<JSONObject> listSpecialQuestion = (List<JSONObject>) dataReslust;
                    listData.addAll(listSpecialQuestion);
                    if (listData.size() > 1) {
                        listData.remove(0);
                    }
                    dataManager.saveListJsonToCache(activity, "SpecialQuestion", listSpecialQuestion);
                    adapter.notifyDataSetChanged();
                } else {
                    // A null result, as passed by the offline call in onStart, falls back to the
                    // cache only while no rows are shown; otherwise the not-found toast appears
                    // and the existing rows stay.
                    if (listData.size() == 0) {
                        String sData = dataManager.readDataFromCache(activity, "SpecialQuestion");
                        if (!TextUtils.isEmpty(sData)) {
                            try {
                                // A malformed cache entry throws before anything is added, so the
                                // list stays empty and the footer message below applies.
                                JSONArray arrayData = new JSONArray(sData);
                                listData.addAll(ConverUnit.converJSONArrayToList(arrayData));
                                // The cache holds the list as received, so its first item is
                                // dropped here as on a live reply.
                                if (listData.size() > 1) {
                                    listData.remove(0);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity, R.string.text_recored_not_fount, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, R.string.text_recored_not_fount, Toast.LENGTH_LONG).show();
                    }

                }
                // Covers every path that ends with no rows: an empty reply, and a missing or
                // unreadable cache; the footer then shows the out-of-questions text.
                if (listData.size() == 0) {
                    tvMsg.setText("Hết câu hỏi ");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Spring-and-friction motion built on the position and velocity that Dynamics holds; both
     * factors are fixed at construction.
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
