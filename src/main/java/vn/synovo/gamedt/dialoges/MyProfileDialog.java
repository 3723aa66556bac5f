/*
 * Shows the signed-in player's profile as a full-screen dialog and fills it from asynchronous
 * loads. onStart shows a loading form, then asks DataManager for the "Profile" and "Owl" queries;
 * results come back through onLoadDataComplete, which fills the text views, starts a countdown
 * that drives onTich and onFinish, and reveals four information rows one after another through
 * StartAnimationView. Clicks open child dialogs for buying wrong-answer items, topping up,
 * transfer history and question upload; two of these call back here to refresh the shown values. A
 * bottom-edge swipe panel sets typeSwipe, and onUpdate uses it to show or hide two extra rows.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnBuyItemAnswerFalseListener;
import vn.synovo.gamedt.interfaces.OnDialogDimissListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.CountDownTime;
import vn.synovo.gamedt.widget.CircleImageView;

/**
 * Implements several listener interfaces so that a single instance receives data loads, clicks,
 * child-dialog results, the Graph user request, countdown ticks, the first layout pass and swipe
 * events.
 */
public class MyProfileDialog extends DialogFragment implements OnLoadDataCompleteListener, View.OnClickListener,
        OnBuyItemAnswerFalseListener, GraphRequest.GraphJSONObjectCallback, CountDownTime.OnFinishListener,
        CountDownTime.OnTickListener, ViewTreeObserver.OnGlobalLayoutListener, OnDialogDimissListener,
        SwipeLayout.SwipeListener {
    /**
     * Bound in onCreateView and used from onStart onward; the callbacks check only tvTimePlay for
     * null, because the countdown can outlive the view.
     */
    private TextView tvEmail, tvTransferHistory1, tvUploadQuestion1, tvUserName, tvPosititon,
            tvPoint, tvMoney, tvBuyAnswerFlase, tvNumberAnswerFalse, tvNumberAnswerTrue,
            tvTimePlay, tvPointNow, tvTimeRemain, tvUploadQuestion, tvTransferHistory;
    private Button btUpdateInfo;
    /**
     * Game id taken from the "id" argument, or "" when no arguments were given; it is forwarded to
     * BuyAnswerFalseDialog under the same key.
     */
    private String IDGame;
    /**
     * viewInforamtion_1 to _4 start INVISIBLE in onStart and are revealed by StartAnimationView;
     * _5 and _6 are toggled by the swipe callbacks.
     */
    private View llMain, viewInforamtion_1, viewInformation_2, viewInformation_3, viewInformation_4,
            viewInformation_5, viewInformation_6, viewInformation_7, viewInformation_8,
            vIconTimePlay, vIconTableRating, vIconOwl, vIconAnswerFalse, vIconTransferHistory, vIconUploadQuestion;
    private CircleImageView imvAvatar;
    /**
     * Built once in onCreate and reused for every avatar load, so both avatar sources show the
     * same default image while loading.
     */
    private DisplayImageOptions diOption;
    /**
     * Two forms that are swapped: fromLoading is visible until a Profile or Relust result arrives,
     * then fromData replaces it.
     */
    private View fromData, fromLoading;

    /**
     * Empty public constructor, needed so the framework can re-create the fragment; inputs come
     * through setArguments instead.
     */
    public MyProfileDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent so only the inflated
        // layout is drawn, and attaches a custom show/hide window animation.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen, no-title theme so the dialog covers the whole screen rather than a
        // centred box.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // A missing "id" key and missing arguments both leave IDGame as "", never null.
        Bundle args = getArguments();
        if (args != null) {
            IDGame = args.getString("id", "");
        } else {
            IDGame = "";
        }
        // The default avatar drawable is shown both while the image loads and when the URI is
        // empty.
        DisplayImageOptions.Builder diBuilder = new DisplayImageOptions.Builder();
        diBuilder.showImageOnLoading(R.drawable.icon_avatar_default);
        diBuilder.showImageForEmptyUri(R.drawable.icon_avatar_default);
        diBuilder.showImageForEmptyUri(R.drawable.icon_avatar_default);
        diOption = diBuilder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        tvEmail = (TextView) view.findViewById(R.id.fragment_my_profile_tvEmail);
        tvTransferHistory1 = (TextView) view.findViewById(R.id.fragment_my_profile_tvTransferHistory1);
        tvUploadQuestion1 = (TextView) view.findViewById(R.id.fragment_my_profile_tvUploadQuestion1);
        tvUserName = (TextView) view.findViewById(R.id.fragment_my_profile_tvUserName);
        imvAvatar = (CircleImageView) view.findViewById(R.id.fragment_my_profile_imvAvata);
        tvPosititon = (TextView) view.findViewById(R.id.fragment_my_profile_tvPosstion);
        tvPoint = (TextView) view.findViewById(R.id.fragment_my_profile_tvpoint);
        tvMoney = (TextView) view.findViewById(R.id.fragment_my_profile_tvMoneyCurrent);
        tvBuyAnswerFlase = (TextView) view.findViewById(R.id.fragment_my_profile_tvBuyAnswerFlase);
        tvNumberAnswerFalse = (TextView) view.findViewById(R.id.fragment_my_profile_tvAnswerFalse);
        tvNumberAnswerTrue = (TextView) view.findViewById(R.id.fragment_my_profile_tvAnswertrue);
        tvTimeRemain = (TextView) view.findViewById(R.id.fragment_my_profile_tvTimeRemain);
        tvPointNow = (TextView) view.findViewById(R.id.fragment_my_profile_tvNumberPointNow);
        tvTimePlay = (TextView) view.findViewById(R.id.fragment_my_profile_tvTimePlay);
        view.findViewById(R.id.fragment_my_profile_btClose).setOnClickListener(this);
        btUpdateInfo = (Button) view.findViewById(R.id.fragment_my_profile_btUpdateInfo);
        llMain = view.findViewById(R.id.fragment_my_profile_llMain);
        fromData = view.findViewById(R.id.fragment_my_profile_fromData);
        fromLoading = view.findViewById(R.id.view_loading_data_form_loading);
        vIconTableRating = view.findViewById(R.id.fragment_my_profile_vIconTableRating);
        vIconAnswerFalse = view.findViewById(R.id.fragment_my_profile_vIconAnswerFalse);
        vIconOwl = view.findViewById(R.id.fragment_my_profile_vIconOwl);
        vIconTimePlay = view.findViewById(R.id.fragment_my_profile_vTimePlay);
        vIconTransferHistory = view.findViewById(R.id.fragment_my_profile_vIconTransferHistory);
        vIconUploadQuestion = view.findViewById(R.id.fragment_my_profile_vIconUploadQuestion);
        tvTransferHistory = (TextView) view.findViewById(R.id.fragment_my_profile_tvTransferHistory);
        tvUploadQuestion = (TextView) view.findViewById(R.id.fragment_my_profile_tvUploadQuestion);
        viewInforamtion_1 = view.findViewById(R.id.fragment_my_profile_llInformation_1);
        viewInformation_2 = view.findViewById(R.id.fragment_my_profile_llInformation_2);
        viewInformation_3 = view.findViewById(R.id.fragment_my_profile_llInformation_3);
        viewInformation_4 = view.findViewById(R.id.fragment_my_profile_llInformation_4);
        viewInformation_5 = view.findViewById(R.id.fragment_my_profile_llInformation_5);
        viewInformation_6 = view.findViewById(R.id.fragment_my_profile_llInformation_6);
        viewInformation_7 = view.findViewById(R.id.fragment_my_profile_llInformation_7);
        viewInformation_8 = view.findViewById(R.id.fragment_my_profile_llInformation_8);
        // The sub-information panel is dragged up from the bottom edge and lies under the main
        // content; this dialog listens so it can track the drag direction in typeSwipe.
        SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.view_sub_infor_my_profile_swipe);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Bottom);
        swipeLayout.addSwipeListener(this);
        return view;
    }

    /**
     * Runs on every start, so the loading form, the hidden rows and both data requests are
     * repeated whenever the dialog becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loads a drawable resource through ImageLoader off the UI thread and sets it as the main
        // background only once decoding finishes.
        imageLoader.loadImage("drawable://2130837628", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                llMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });
        // Icon backgrounds are loaded in onGlobalLayout, after the first layout pass, not here.
        ViewTreeObserver viewTreeObserver = vIconTimePlay.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
        // The font is read from assets once per start and applied to every text view that shows
        // profile values.
        Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
        tvBuyAnswerFlase.setTypeface(typeTextview);
        tvEmail.setTypeface(typeTextview);
        tvTransferHistory1.setTypeface(typeTextview);
        tvMoney.setTypeface(typeTextview);
        tvNumberAnswerFalse.setTypeface(typeTextview);
        tvNumberAnswerTrue.setTypeface(typeTextview);
        tvPoint.setTypeface(typeTextview);
        tvPosititon.setTypeface(typeTextview);
        tvTimePlay.setTypeface(typeTextview);
        tvUserName.setTypeface(typeTextview);
        tvPointNow.setTypeface(typeTextview);
        tvTimeRemain.setTypeface(typeTextview);
        tvTransferHistory.setTypeface(typeTextview);
        tvUploadQuestion.setTypeface(typeTextview);
        tvTransferHistory1.setTypeface(typeTextview);
        tvUploadQuestion1.setTypeface(typeTextview);
        // Each of these views routes to onClick, which dispatches on the view id.
        tvUploadQuestion1.setOnClickListener(this);
        tvTransferHistory1.setOnClickListener(this);
        vIconAnswerFalse.setOnClickListener(this);
        vIconOwl.setOnClickListener(this);
        btUpdateInfo.setOnClickListener(this);
        vIconTransferHistory.setOnClickListener(this);
        tvTransferHistory.setOnClickListener(this);
        vIconUploadQuestion.setOnClickListener(this);
        tvUploadQuestion.setOnClickListener(this);

        // The loading form stays visible until onLoadDataComplete handles a Profile or Relust
        // result; an Owl result alone does not switch forms.
        fromData.setVisibility(View.GONE);
        fromLoading.setVisibility(View.VISIBLE);

        // The gradient shader depends on the current text size of tvPoint, so it is set after the
        // font has been applied.
        setColorTextViewPoint(tvPoint);
        // The first four rows start INVISIBLE rather than GONE, so they keep their space and
        // StartAnimationView can fade them in without the layout shifting.
        viewInforamtion_1.setVisibility(View.INVISIBLE);
        viewInformation_2.setVisibility(View.INVISIBLE);
        viewInformation_3.setVisibility(View.INVISIBLE);
        viewInformation_4.setVisibility(View.INVISIBLE);
        // When offline, only a toast is shown and nothing is requested, so the loading form stays
        // on screen.
        if (!Connect.isOnline()) {
            Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
        } else {
            // Both requests register this dialog as the listener; onLoadDataComplete tells their
            // results apart by key.
            getProfile(getContext());
            getOwl(getContext());
        }
    }

    /**
     * Opens the purchase dialog as a child fragment, passing the game id under "id"; the result
     * returns through onBuyItemAnswerFalse.
     */
    private void buyAnswerFalse(String IDGame) {
        BuyAnswerFalseDialog buyAnswerFalseFragment = new BuyAnswerFalseDialog();
        buyAnswerFalseFragment.setOnBuyItemListener(this);
        Bundle args = new Bundle();
        args.putString("id", IDGame);
        buyAnswerFalseFragment.setArguments(args);
        buyAnswerFalseFragment.show(getChildFragmentManager(), "fragment_buy_answer_false");
    }

    /**
     * Requests the "Profile" query with the stored user token; the result is handled in the
     * "Profile" case of onLoadDataComplete.
     */
    private void getProfile(Context context) {
        DataManager dataManager = DataManager.getIntanse(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("TokenUser", dataManager.getToken());
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("Profile", params);
    }

    /**
     * Requests the "Owl" query, whose result only updates tvMoney; it is also called again after
     * the top-up dialog closes.
     */
    private void getOwl(Context context) {
        DataManager dataManager = DataManager.getIntanse(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("TokenUser", dataManager.getToken());
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("Owl", params);
    }

    /**
     * Requests the "Relust" query for one game id together with the token; that case of
     * onLoadDataComplete fills the score, rank and countdown with per-field defaults.
     */
    private void getResult(Context context, String IDGame) {
        DataManager dataManager = DataManager.getIntanse(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", IDGame);
        params.put("TokenUser", dataManager.getToken());
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("Relust", params);
    }

    /**
     * Dispatches on the clicked view's id; child dialogs are shown through getChildFragmentManager
     * so they belong to this dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_my_profile_btClose:
                dismiss();
                break;
            case R.id.fragment_my_profile_vIconAnswerFalse:
                buyAnswerFalse(IDGame);
                break;
            case R.id.fragment_my_profile_vIconOwl:
                // The top-up dialog reports its dismissal through onDialogDimiss, which reloads
                // the balance.
                TopUpCardDialog topUpCardDialog = new TopUpCardDialog();
                topUpCardDialog.setOnDialogDimissListener(this);
                topUpCardDialog.show(getChildFragmentManager(), "TOP_UP_CARD_DIALOG");
                break;
            // Requires a finished Profile load: the avatar drawable must be a BitmapDrawable and
            // the tag must hold the profile JSON set in onLoadDataComplete, otherwise the casts or
            // toString fail.
            case R.id.fragment_my_profile_btUpdateInfo:
                UpdateInfoDialog updateInfoDialog = new UpdateInfoDialog();
                Bundle args = new Bundle();
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imvAvatar.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the whole avatar is
                // passed to the next dialog as bytes inside the arguments bundle.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                args.putByteArray("byte_arrya_bitmap", byteArray);
                args.putString("profile_user", ((JSONObject) imvAvatar.getTag()).toString());
                updateInfoDialog.setArguments(args);
                // Shown through the parent fragment manager instead of the child one, because this
                // dialog dismisses itself right after and its child fragments would go with it.
                updateInfoDialog.show(getFragmentManager(), "UpdateInforDialog");
                updateInfoDialog.setShowsDialog(true);
                dismiss();
                break;
            // The icon and the first history label open the same dialog; tvTransferHistory has its
            // own case with the same effect.
            case R.id.fragment_my_profile_tvTransferHistory1:
            case R.id.fragment_my_profile_vIconTransferHistory:
                TransferHistoryDialog transferHistoryDialog = new TransferHistoryDialog();
                transferHistoryDialog.show(getChildFragmentManager(), "TransferHistoryDialog");
                break;
            case R.id.fragment_my_profile_tvTransferHistory:
                TransferHistoryDialog transferHistoryDialog1 = new TransferHistoryDialog();
                transferHistoryDialog1.show(getChildFragmentManager(), "TransferHistoryDialog");
                break;
            case R.id.fragment_my_profile_tvUploadQuestion1:
                OptionUploadQuestionDialog optionUploadQuestionDialog = new OptionUploadQuestionDialog();
                optionUploadQuestionDialog.show(getChildFragmentManager(), "OptionUploadQuestion");
                break;
            case R.id.fragment_my_profile_tvUploadQuestion:
            case R.id.fragment_my_profile_vIconUploadQuestion:
                UploadQuestionDialog uploadQuestionDialog = new UploadQuestionDialog();
                uploadQuestionDialog.show(getChildFragmentManager(), "UploadQuestion");
                break;
        }
    }

    /**
     * Receives the purchase result; only the string status "200" updates the counter, and a
     * missing "infor" object or "wrongtimes" key is printed and ignored.
     */
    @Override
    public void onBuyItemAnswerFalse(HashMap<String, Object> data) {
        String status = (String) data.get("status");
        if ("200".equals(status)) {
            try {
                String numberAnserFalse = ((JSONObject) data.get("infor")).getString("wrongtimes");
                tvBuyAnswerFlase.setText(String.format("%s", numberAnserFalse));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts a vertical linear gradient on the text paint, running from y=0 to one text height, so
     * the digits are painted in gradient colours; CLAMP extends the end colours beyond that band.
     */
    private void setColorTextViewPoint(TextView tvPoint) {
        int colors[] = {Color.parseColor("#fff000"), Color.parseColor("#ff9c00"), Color.parseColor("#ffc600")};
        float position[] = {0.7f, 0.3f, 0.3f};
        Shader shader = new LinearGradient(0f, 0f, 0f, tvPoint.getTextSize(),
                colors, position, Shader.TileMode.CLAMP);
        tvPoint.getPaint().setShader(shader);
    }

    /**
     * Graph callback for the "me" request sent from the Profile case; it replaces the server
     * avatar with the account's large profile picture, built from the returned user id.
     */
    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        try {
            // A response without "id" throws JSONException, which is printed, and the avatar
            // already shown stays.
            String userID = (String) object.get("id");
            String linkImager = "https://graph.facebook.com/" + userID + "/picture?type=large";
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(linkImager, imvAvatar, diOption);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the countdown reaches zero; it shows all zeros instead of leaving the last tick
     * value.
     */
    @Override
    public void onFinish() {
        if (tvTimePlay != null) {
            tvTimePlay.setText("00:00:00");
        }
    }

    /**
     * Splits the remaining milliseconds into hours, minutes within the hour and seconds within the
     * minute; for example 3723000 ms gives 1 h, 62-60=2 min, 3723-3720=3 s, shown as "01:02:03".
     */
    @Override
    public void onTich(long millisUntilFinished) {
        if (tvTimePlay != null) {
            String FORMAT = "%02d:%02d:%02d";
            tvTimePlay.setText("" + String.format(FORMAT,
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
        }
    }

    /**
     * Single handler for all three DataManager queries, chosen by keyQuery; a null data object is
     * ignored, and any exception, including a missing JSON key, is printed and ends the rest of
     * that case.
     */
    @Override
    public void onLoadDataComplete(String keyQuery, String status, String error, Object data) {
        if (data != null) {
            try {
                switch (keyQuery) {
                    case "Profile":
                        // A Profile result is a map with an "infor" object for the user and a
                        // "game" object for the current game's statistics.
                        HashMap<String, JSONObject> dataMap = (HashMap<String, JSONObject>) data;
                        JSONObject objectProfile = dataMap.get("infor");
                        // getString throws when a key is absent, so a profile missing any of these
                        // six fields leaves the loading form on screen.
                        String userName = objectProfile.getString("username");
                        String email = objectProfile.getString("email");
                        String fullName = objectProfile.getString("fullname");
                        String lastName = objectProfile.getString("Lastname");
                        String firstName = objectProfile.getString("firstname");
                        String avatar = objectProfile.getString("avatar");
                        firstName = CheckData.checkString(firstName, "");
                        lastName = CheckData.checkString(lastName, "");
                        // When the username is blank, its fallback is built from first and last
                        // name, after those two have been passed through the same check.
                        userName = CheckData.checkString(userName, firstName + " " + lastName);
                        email = CheckData.checkString(email, "");
                        fullName = CheckData.checkString(fullName, "");
                        tvUserName.setText(fullName);
                        tvEmail.setText(email);
                        // Stores the profile JSON on the avatar view; the update-info click reads
                        // it back from here.
                        imvAvatar.setTag(objectProfile);
                        if (email.isEmpty()) {
                            tvEmail.setVisibility(View.GONE);
                        }
                        if (userName.isEmpty()) {
                            tvUserName.setVisibility(View.GONE);
                        }
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(avatar, imvAvatar, diOption);
                        // The plain labels are set first, so they still show when the game object
                        // is empty.
                        tvNumberAnswerTrue.setText(R.string.text_label_number_answer_true);
                        tvNumberAnswerFalse.setText(R.string.text_label_number_answer_false);
                        JSONObject objectGame = dataMap.get("game");
                        // An empty game object "{}" skips the statistics and the countdown but
                        // still falls through to the form switch and row animation.
                        if (!objectGame.toString().equals("{}")) {
                            String wrongQuestion = getString(R.string.text_label_number_answer_false) + "\n"
                                    + CheckData.checkString(objectGame.getString("wrongquestion"), "0");
                            String rightQuestion = getString(R.string.text_label_number_answer_true) + "\n"
                                    + CheckData.checkString(objectGame.getString("rightquestion"), "0");
                            // getInt throws when a key is missing or not a number; that aborts the
                            // case before the forms are switched.
                            int wrongTime = objectGame.getInt("wrongtimes");
                            int point = objectGame.getInt("point");
                            int timeRemain = objectGame.getInt("timeremain");
                            int rank = objectGame.getInt("rank");

                            tvPosititon.setText(String.valueOf(point));
                            tvNumberAnswerTrue.setText(rightQuestion);
                            tvNumberAnswerFalse.setText(wrongQuestion);
                            tvBuyAnswerFlase.setText(String.valueOf(wrongTime));
                            tvPoint.setText(String.valueOf(point));
                            tvPosititon.setText(String.valueOf(rank));
                            // The absolute value of timeremain is passed to CountDownTime
                            // unchanged, with a tick every 1000 ms.
                            timeRemain = Math.abs(timeRemain);
                            CountDownTime countDownTime = new CountDownTime(timeRemain, 1000);
                            countDownTime.setOnFinishListener(this);
                            countDownTime.setOnTickListener(this);
                            countDownTime.start();
                        }
                        fromLoading.setVisibility(View.GONE);
                        fromData.setVisibility(View.VISIBLE);
                        // Reveals rows one to four one after another; this call uses the default
                        // execute, unlike the Relust case.
                        StartAnimationView startAnimationView = new StartAnimationView(getActivity());
                        startAnimationView.execute(viewInforamtion_1, viewInformation_2, viewInformation_3, viewInformation_4);

                        // Only when a Graph access token exists is the user's Graph id requested;
                        // onCompleted then swaps in that avatar.
                        AccessToken accessTokenFacebook = AccessToken.getCurrentAccessToken();
                        if (accessTokenFacebook != null) {
                            GraphRequest request = GraphRequest.newMeRequest(accessTokenFacebook, this);
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,link,birthday,picture");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                        break;
                    case "Relust":
                        // A Relust result is a map holding the rank as an Integer under "pos" and
                        // the game data under "infor"; every field read from "infor" is optional
                        // and defaults to "0".
                        HashMap<String, Object> dataMap1 = (HashMap<String, Object>) data;
                        int position = (int) dataMap1.get("pos");
                        JSONObject Infor = (JSONObject) dataMap1.get("infor");
                        String point = "0", WrongTime = "0", WrongQuetstion = "0", RightQuestion = "0";
                        int TimeRemanin = 0;
                        if (Infor.has("point")) {
                            point = Infor.getString("point");
                        }
                        if (Infor.has("wrongtimes")) {
                            WrongTime = Infor.getString("wrongtimes");
                        }
                        if (Infor.has("wrongquestion")) {
                            WrongQuetstion = Infor.getString("wrongquestion");
                        }
                        if (Infor.has("rightquestion")) {
                            RightQuestion = Infor.getString("rightquestion");
                        }
                        if (Infor.has("timeremain")) {
                            // The server value is in seconds and is converted to milliseconds,
                            // with negatives clamped to 0; for example 90 becomes 90000 ms and the
                            // first tick shows "00:01:30".
                            TimeRemanin = Infor.getInt("timeremain") * 1000;
                            if (TimeRemanin < 0) {
                                TimeRemanin = 0;
                            }
                        }
                        tvPoint.setText(point);
                        tvPosititon.setText(String.valueOf(position));
                        // A rank of 0 hides the position label but keeps its space.
                        if (position == 0) {
                            tvPosititon.setVisibility(View.INVISIBLE);
                        }
                        tvMoney.setText("?????");
                        tvBuyAnswerFlase.setText("+" + WrongTime);
                        // The countdown starts even when timeremain is absent; with 0 ms it should
                        // go straight to onFinish and show "00:00:00".
                        CountDownTime countDownTime = new CountDownTime(TimeRemanin, 1000);
                        countDownTime.setOnFinishListener(this);
                        countDownTime.setOnTickListener(this);
                        countDownTime.start();
                        String textLabelAnswerTrue = getString(R.string.text_label_number_answer_true) + "\n" + RightQuestion;
                        String textLabelAnswerFalse = getString(R.string.text_label_number_answer_false) + "\n" + WrongQuetstion;
                        tvNumberAnswerTrue.setText(textLabelAnswerTrue);
                        tvNumberAnswerFalse.setText(textLabelAnswerFalse);

                        fromLoading.setVisibility(View.GONE);
                        fromData.setVisibility(View.VISIBLE);
                        StartAnimationView startAnimationView1 = new StartAnimationView(getActivity());
                        // From Honeycomb on, execute runs AsyncTasks one at a time, so the thread
                        // pool is used to let this reveal run alongside other tasks; older
                        // versions already run them in parallel.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            startAnimationView1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    viewInforamtion_1, viewInformation_2, viewInformation_3, viewInformation_4);
                        } else {
                            startAnimationView1.execute(viewInforamtion_1, viewInformation_2, viewInformation_3, viewInformation_4);
                        }
                        break;
                    case "Owl":
                        // An Owl result is a single JSON object whose "amount" string is shown as
                        // the current balance.
                        JSONObject objectData = (JSONObject) data;
                        String amount = objectData.getString("amount");
                        tvMoney.setText(amount);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches background drawables from the views so they no longer hold the bitmaps that
     * ImageLoader decoded; views 7 and 8 are cleared in onClose instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        llMain.setBackgroundDrawable(null);
        viewInforamtion_1.setBackgroundDrawable(null);
        viewInformation_2.setBackgroundDrawable(null);
        viewInformation_3.setBackgroundDrawable(null);
        viewInformation_4.setBackgroundDrawable(null);
        vIconAnswerFalse.setBackgroundDrawable(null);
        vIconOwl.setBackgroundDrawable(null);
        vIconTableRating.setBackgroundDrawable(null);
        vIconTimePlay.setBackgroundDrawable(null);
        vIconTransferHistory.setBackgroundDrawable(null);
        vIconUploadQuestion.setBackgroundDrawable(null);
        viewInformation_5.setBackgroundDrawable(null);
        viewInformation_6.setBackgroundDrawable(null);
    }

    /**
     * Runs once: the listener removes itself first, because global layout fires again on every
     * later layout pass and would reload the icons each time.
     */
    @Override
    public void onGlobalLayout() {
        vIconTimePlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Each icon resource is decoded asynchronously by ImageLoader and set as a background only
        // when loading completes.
        imageLoader.loadImage("drawable://2130837714", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vIconTableRating.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });

        imageLoader.loadImage("drawable://2130837744", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vIconOwl.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });

        imageLoader.loadImage("drawable://2130837760", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vIconAnswerFalse.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });

        imageLoader.loadImage("drawable://2130837728", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A single decoded bitmap is wrapped in two BitmapDrawables, so the time-play and
                // transfer-history icons share the same image.
                vIconTimePlay.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                vIconTransferHistory.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });

        imageLoader.loadImage("drawable://2130837863", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vIconUploadQuestion.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });
    }

    /**
     * Called when the top-up dialog closes, so the balance shown in tvMoney is requested again.
     */
    @Override
    public void onDialogDimiss(Bundle data) {
        getOwl(getContext());
    }

    /**
     * Swipe direction seen by onUpdate: 1 while the panel opens or is open, -1 while it closes or
     * is closed, and 0 before any swipe, when onUpdate does nothing.
     */
    private int typeSwipe;

    @Override
    public void onStartOpen(SwipeLayout layout) {
        typeSwipe = 1;
    }


    @Override
    public void onOpen(SwipeLayout layout) {
        typeSwipe = 1;
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
        typeSwipe = -1;
    }

    /**
     * When the panel is fully closed, the backgrounds of the four sub-rows are released.
     */
    @Override
    public void onClose(SwipeLayout layout) {
        typeSwipe = -1;
        viewInformation_5.setBackgroundDrawable(null);
        viewInformation_6.setBackgroundDrawable(null);
        viewInformation_7.setBackgroundDrawable(null);
        viewInformation_8.setBackgroundDrawable(null);
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

    }

    /**
     * Called on every drag step; once the panel has moved more than 600 px upward, rows five and
     * six are shown when opening and hidden when closing. For example, topOffset -650 while
     * opening makes them visible, while -500 leaves them as they are.
     */
    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        switch (typeSwipe) {
            case -1:
                if (topOffset < -600) {
                    viewInformation_5.setVisibility(View.INVISIBLE);
                    viewInformation_6.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (topOffset < -600) {
                    viewInformation_5.setVisibility(View.VISIBLE);
                    viewInformation_6.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Reveals the given views one by one: the background thread only waits and publishes each
     * view, and onProgressUpdate does the visibility and animation on the UI thread.
     */
    private class StartAnimationView extends AsyncTask<View, View, Void> {
        private Context context;

        public StartAnimationView(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(View... params) {
            // Waits 500 ms before the first view and 300 ms after each one, so with four views the
            // last starts about 500+3*300=1400 ms after the first.
            SystemClock.sleep(500);
            for (int i = 0; i < params.length; i++) {
                publishProgress(params[i]);
                SystemClock.sleep(300);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(View... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes exactly one view, so only values[0] is used.
            final View view = values[0];
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left_zoom_out);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }
}
