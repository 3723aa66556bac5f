/*
 * Runs the home screen of a quiz game. It reads the current game's id, status and type from the
 * launching intent, keeps a copy in the "game_current_information" preferences, and dims the play
 * button when that game cannot be played. Tapping play, or arriving with type "2", sends a
 * "JoinGame" request through DataManager. onLoadDataComplete then either plays exit animations
 * whose zoom-out end opens PlayGameActivity, or shows an error dialog and starts a countdown that
 * brightens the play button again. Other buttons open dialog fragments keyed by the game id, and a
 * local broadcast receiver, registered between onResume and onPause, toggles badge icons.
 */
package vn.synovo.gamedt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import org.json.JSONObject;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.dialoges.BuyAnswerFalseDialog;
import vn.synovo.gamedt.dialoges.ChallengeDialog;
import vn.synovo.gamedt.dialoges.ChallengeListDialog;
import vn.synovo.gamedt.dialoges.GameMainContentDialog;
import vn.synovo.gamedt.dialoges.ListGameDialog;
import vn.synovo.gamedt.dialoges.MyProfileDialog;
import vn.synovo.gamedt.dialoges.NotificationServerDialog;
import vn.synovo.gamedt.dialoges.RewardDialog;
import vn.synovo.gamedt.dialoges.ShowInformationDialog;
import vn.synovo.gamedt.interfaces.OnBuyItemAnswerFalseListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.services.UpdateTokenService;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.CountDownTime;
import vn.synovo.gamedt.utils.Utils;

/**
 * The activity is its own listener for view clicks, the zoom-out animation end, DataManager load
 * results, purchase results, alert dialog buttons, countdown finish and the first layout pass, so
 * all these callbacks share the fields below.
 */
public class HomeActivity extends ActionBarActivity implements View.OnClickListener,
                       Animation.AnimationListener,
                       OnLoadDataCompleteListener,
                       OnBuyItemAnswerFalseListener,
                       DialogInterface.OnClickListener,
                       CountDownTime.OnFinishListener,
                       ViewTreeObserver.OnGlobalLayoutListener{

    private View layoutRoot;
    private ImageView imvbackground;
    private View imvPlay;
    private ImageButton imvSound;
    private TextView tvNameContest;
    private ImageView imvLogo;
    /**
     * Created only on the first failed join while no error dialog is open, and never cleared here,
     * so later failures reuse it rather than starting a second countdown.
     */
    private CountDownTime countDownTime;
    private View viewBottom;
    private View llButtomMain;
    private View llButtomMore;
    private AlertDialog dialogNotifile;
    /**
     * Background music player, null until checkSound turns sound on; every stop path releases and
     * nulls it, so the lifecycle methods only touch a live player.
     */
    private MediaPlayer media;
    /**
     * Set by the first back press and cleared by refreshCloseApp after three seconds; a second
     * press while it is true closes the app.
     */
    private boolean closeApp;
    /**
     * Game id taken from the launching intent, left empty when absent; "-1" or empty means there
     * is no playable game. It is passed to every dialog and to JoinGame.
     */
    private String IDGamePlay;
//    Notification Dialog
    private NotificationServerDialog notificationServerDialog;
    /**
     * Cached and reused across taps; the broadcast receiver reads its visibility to decide whether
     * the challenge badge is needed.
     */
    private ChallengeListDialog challengeListDialog;
    /**
     * Replaced on each reward tap, so the receiver always checks the most recently shown reward
     * dialog.
     */
    private RewardDialog rewardDialog;
    /**
     * Extras of the launching intent; null when the activity was started without extras, in which
     * case nothing is saved to preferences.
     */
    private Bundle paramst;
    /**
     * Preference file name shared by saveInformationGameCurrent and getInformationGameCurrent.
     */
    private final String GAME_CURRENT_INFOMATION = "game_current_information";

    /**
     * Badge icons shown over the buttons; they are made visible from stored counts or broadcasts,
     * and hidden when the matching dialog opens.
     */
    private ImageView imvNotificationChallenge;
    private ImageView imvNotificationChipment;
    private ImageView imvNotificationServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        layoutRoot = findViewById(R.id.activity_home_rlRoot);
        imvbackground = (ImageView) findViewById(R.id.activity_home_imvBackground);

        // imvPlay and imvSound get their listeners only in onStart when the device is online, so
        // offline they do not respond to taps.
        findViewById(R.id.activity_home_imvSendChallenge).setOnClickListener(this);
        findViewById(R.id.activity_home_imvInformation).setOnClickListener(this);
        findViewById(R.id.activity_home_imvMore).setOnClickListener(this);
        imvPlay = findViewById(R.id.activity_home_imvPlay);
        findViewById(R.id.activity_home_imvReward).setOnClickListener(this);
        findViewById(R.id.activity_home_imvShare).setOnClickListener(this);
        findViewById(R.id.activity_home_imvWatchChallenge).setOnClickListener(this);
        findViewById(R.id.activity_home_imvTableRating).setOnClickListener(this);
        findViewById(R.id.activity_home_imvHistiory).setOnClickListener(this);
        findViewById(R.id.activity_home_imvBack).setOnClickListener(this);
        findViewById(R.id.activity_home_imvProfile).setOnClickListener(this);
        findViewById(R.id.activity_home_imvWatchNotificationServer).setOnClickListener(this);

        imvLogo = (ImageView)findViewById(R.id.activity_home_imvLogo);
        tvNameContest = (TextView) findViewById(R.id.activity_home_tvNameContest);
        viewBottom = findViewById(R.id.activity_home_ll_bottom);
        //Notification
        imvNotificationChallenge = (ImageView)findViewById(R.id.activity_home_imvNotificationChallenge);
        imvNotificationChipment = (ImageView)findViewById(R.id.activity_home_imvNotificationChipment);
        imvNotificationServer = (ImageView)findViewById(R.id.activity_home_imvNotificationServer);
        llButtomMain =  findViewById(R.id.activity_home_llButtom_Main);
        llButtomMore =  findViewById(R.id.activity_home_llButtom_More);
        imvSound = (ImageButton)findViewById(R.id.activity_home_imvSound);
    }

    /**
     * Writes only when the id or the status differs from the saved copy. A missing status defaults
     * to the saved one for the comparison, but to "" when written: with saved id "5" and status
     * "1", a bundle with id "5" and no status writes nothing, while id "6" with no status stores
     * status "".
     */
    private void saveInformationGameCurrent(Bundle paramst){
        SharedPreferences shap = getSharedPreferences(GAME_CURRENT_INFOMATION, MODE_PRIVATE);
        Editor edit = shap.edit();
        String IDGameSave = shap.getString("id","");
        String IDGame = paramst.getString("id","");
        String statusGameSave = shap.getString("status","");
        String statusGame = paramst.getString("status",statusGameSave);
        if(!IDGame.equals(IDGameSave) || !statusGameSave.equals(statusGame)){
            String Title = paramst.getString("title","");
            String DateStart = paramst.getString("datestart","");
            String DateEnd = paramst.getString("dateend","");
            String Status = paramst.getString("status","");
            String TypeGame = paramst.getString("Type","");
            edit.putString("id",IDGame );
            edit.putString("title", Title);
            edit.putString("datestart", DateStart);
            edit.putString("dateend", DateEnd);
            edit.putString("status", Status);
            edit.putString("Type", TypeGame);
            edit.commit();
        }
    }

    /**
     * Rebuilds the saved game info into a new Bundle, with "" for any key never stored.
     */
    private Bundle getInformationGameCurrent(){
        Bundle paramst = new Bundle();
        SharedPreferences shap = getSharedPreferences(GAME_CURRENT_INFOMATION, MODE_PRIVATE);
        String IDGame = shap.getString("id","");
        String Title = shap.getString("title", "");
        String DateStart = shap.getString("datestart", "");
        String DateEnd = shap.getString("dateend", "");
        String Status = shap.getString("status", "");
        String Type= shap.getString("Type", "");
        paramst.putString("id",IDGame );
        paramst.putString("title", Title);
        paramst.putString("datestart", DateStart);
        paramst.putString("dateend", DateEnd);
        paramst.putString("status", Status);
        paramst.putString("Type", Type);
        return paramst;
    }

    @Override
    public void onStart(){
        super.onStart();
        // The custom font is loaded from assets on each start and again in showDialogInfomation.
        Typeface typeTextview = Typeface.createFromAsset(getAssets(), "fonts/Facebook.ttf");
        tvNameContest.setTypeface(typeTextview);
        // The loading overlay stays up until onGlobalLayout finishes loading the background image,
        // or until back is pressed.
        if(!MyApp.isShowViewLoading()){
            MyApp.showViewLoading();
        }
        // A listener is added on every start; onGlobalLayout removes it after its first call, so
        // the image load runs once per start.
        ViewTreeObserver viewTreeObserver = imvLogo.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);

        // When offline, only the toast is shown: the intent is not read, nothing is saved, and
        // play and sound stay unwired.
        if (!Connect.isOnline()) {
            Toast.makeText(this, R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
        } else {
            closeApp = false;
            Intent intent = getIntent();
            System.out.println("Class Call --- >" + intent.getComponent().getClassName());
            IDGamePlay = "";
            String status = "";
            String typeGame = "";
            paramst = intent.getExtras();
            if (paramst != null) {
                IDGamePlay = paramst.getString("id", "");
                // With extras present, a missing status counts as "1", which is playable. Without
                // extras the status stays "" and the play button is dimmed.
                status = paramst.getString("status", "1");
                typeGame = paramst.getString("Type","");
                if(!typeGame.isEmpty()) {
                    DataManager dataManager = DataManager.getIntanse();
                    dataManager.setTypeGame(typeGame);
                }
            }

            imvPlay.setOnClickListener(this);
            imvSound.setOnClickListener(this);

            // Dimming is only visual, and the click still calls joinGame. Example: id "7" with
            // status "0" dims the button but keeps the name; id "-1" dims it and also hides the
            // contest name.
            if ("-1".equals(IDGamePlay) || IDGamePlay.isEmpty() || !"1".equals(status)) {
                imvPlay.setAlpha(0.5f);
                if ("-1".equals(IDGamePlay)) {
                    tvNameContest.setVisibility(View.INVISIBLE);
                }
            }
            Animation zoom = AnimationUtils.loadAnimation(this, R.anim.zoom_in_and_zoom_out);
            imvPlay.startAnimation(zoom);
            // The title shown comes from preferences after saving, so if the id and status are
            // unchanged the earlier saved title is displayed.
            if(paramst != null) {
                saveInformationGameCurrent(paramst);
                String Title = getSharedPreferences(GAME_CURRENT_INFOMATION, MODE_PRIVATE).getString("title", "");
                tvNameContest.setText(Title);
            }
            // Only the icon follows the "Sound" preference, which defaults to true; no music is
            // started here.
            SharedPreferences shap = getSharedPreferences("setting_game", Activity.MODE_PRIVATE);
            boolean onSound = shap.getBoolean("Sound", true);
            if (onSound) {
                imvSound.setImageResource(R.drawable.ic_sound_on);
            } else {
                imvSound.setImageResource(R.drawable.ic_mute);
            }
            // A notification intent opens its dialog directly, which also hides that badge.
            // Otherwise badges are shown from the counts stored in "sate_current".
            if ("intent_notification".equals(intent.getStringExtra("intent_type"))) {
                String typeIntent = intent.getStringExtra("intent_notification");
                switch (typeIntent) {
                    case "intent_notification_server":
                        showNotificationServerDialog(IDGamePlay);
                        break;

                    case "intent_notification_challenge":
                        showChallengeListDialog(IDGamePlay);
                        break;
                    default:
                        break;
                }
            }else {
                if (getCountNotificationChallenge() > 0) {
                    imvNotificationChallenge.setVisibility(View.VISIBLE);
                }
                if (getCountNotificationServer() > 0) {
                    imvNotificationServer.setVisibility(View.VISIBLE);
                }
            }
            // Type "2" joins the game at once, without waiting for the play tap.
            if(typeGame.equals("2")){
                joinGame(IDGamePlay);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing music and unregistering the receiver mirror onResume, so badges only change
        // while the screen is in the foreground.
        if (media != null)
            media.pause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music paused in onPause goes on again.
        if (media != null)
            media.start();
        // With no token the user is sent to LoginActivity and this screen finishes.
        DataManager dataManager = DataManager.getIntanse();
        if(dataManager.getToken() == null){
            Intent intent = new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
        //Register ...
        IntentFilter intentFilter = new IntentFilter("vn.synovo.action.NOTIFICATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        // Back also removes a loading overlay still on screen, with the same 1000 argument used
        // after the image loads.
        if(MyApp.isShowViewLoading()) {
            MyApp.removeViewLoading(1000);
        }
        // On the second press within the window, the "ProfileUser" preferences are cleared, the
        // app state is set to false, UpdateTokenService is stopped and the activity finishes.
        if (closeApp) {
            clearProfileUser(this);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            DataManager dataManager = DataManager.getIntanse();
            dataManager.setStateApp(false);
            stopService(new Intent(this,UpdateTokenService.class));
            finish();
        } else {
            Toast.makeText(this, R.string.text_close_app, Toast.LENGTH_SHORT).show();
            closeApp = true;
            refreshCloseApp(3000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (media != null) {
            media.stop();
            media.release();
            media = null;
        }
        layoutRoot.setBackgroundDrawable(null);
        imvbackground.setImageBitmap(null);
        imvLogo.setImageBitmap(null);
    }

    /**
     * The Handler is created on the calling thread, here the UI thread, so the reset runs there
     * after timeRefresh milliseconds (3000 from onBackPressed).
     */
    private void refreshCloseApp(int timeRefresh) {
        try {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    closeApp = false;
                }
            }, timeRefresh);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("refreshCloseApp ---> closeApp error");
        }
    }

    /**
     * Removes every key in "ProfileUser", not just the login fields.
     */
    private void clearProfileUser(Activity activty) {
        SharedPreferences mShap = activty.getSharedPreferences("ProfileUser", Activity.MODE_PRIVATE);
        Editor mEdit = mShap.edit();
        mEdit.clear();
        mEdit.commit();
    }

    /**
     * Any previous player is released first, so at most one MediaPlayer exists at a time.
     */
    private void playSoundBackground(int idSound,boolean repeat){
        if(media != null){
            media.release();
            media = null;
        }
        media = MediaPlayer.create(this,idSound);
        media.start();
        media.setLooping(repeat);
    }

    /**
     * Sends the token, game id and stored type under "JoinGame". The activity registers as the
     * DataManager listener, so the reply arrives in onLoadDataComplete.
     */
    private void joinGame(String IDGame){
        DataManager dataManager = DataManager.getIntanse(this);
        HashMap<String,String> paramst = new HashMap<>();
        paramst.put("TokenUser", dataManager.getToken());
        paramst.put("id",IDGame);
        paramst.put("Type",dataManager.getTypeGame());
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("JoinGame", paramst);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dialog gets a title, the tag of the fragment to host, a full-screen flag and a
            // nested "FragmentData" bundle holding the game id.
            case R.id.activity_home_imvTableRating: {
                ShowInformationDialog dialogTableRating = new ShowInformationDialog();
                Bundle paramst = new Bundle();
                paramst.putString("title", getResources().getString(R.string.text_label_table_rating));
                paramst.putString("Tag_Fragment", "fragment_table_rating");
                paramst.putBoolean("DialogFullScreen", true);
                Bundle data = new Bundle();
                data.putString("id", IDGamePlay);
                paramst.putBundle("FragmentData", data);

                dialogTableRating.setArguments(paramst);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                dialogTableRating.show(transaction, "fragment_table_rating");
                break;
            }

            // Music is stopped before joining because a successful join leaves for
            // PlayGameActivity.
            case R.id.activity_home_imvPlay:
                if (media != null) {
                    media.stop();
                    media.release();
                    media = null;
                }
                joinGame(IDGamePlay);
                break;

            case R.id.activity_home_imvSendChallenge:
                ChallengeDialog challenge = new ChallengeDialog();
                Bundle paramchallenge = new Bundle();
                paramchallenge.putString("id", IDGamePlay);
                challenge.setArguments(paramchallenge);
                FragmentManager fragmentChallengeManager = getSupportFragmentManager();
                FragmentTransaction transactionChallengeDialog = fragmentChallengeManager.beginTransaction();
                challenge.show(transactionChallengeDialog, "LIS_OF_PLAY");
                break;
            case R.id.activity_home_imvWatchChallenge:
                showChallengeListDialog(IDGamePlay);
                break;

            case R.id.activity_home_imvReward:
                rewardDialog = new RewardDialog();
                FragmentManager fragmentManagerReward = getSupportFragmentManager();
                FragmentTransaction transactionReward = fragmentManagerReward.beginTransaction();
                rewardDialog.show(transactionReward,"REWARD_DIALOG");
                break;
            // The information dialog gets the game info saved in preferences, not the intent
            // extras.
            case R.id.activity_home_imvInformation:
                GameMainContentDialog gameMainContentFragment = new GameMainContentDialog();
                gameMainContentFragment.setArguments(getInformationGameCurrent());
                FragmentManager fragmentManagerInformation = getSupportFragmentManager();
                FragmentTransaction transactionInformation = fragmentManagerInformation.beginTransaction();
                gameMainContentFragment.show(transactionInformation, "GAME_MAIN_CONTENT_FRAGMENT");
                break;

            case R.id.activity_home_imvWatchNotificationServer:
                showNotificationServerDialog(IDGamePlay);
                break;
            // More and Back swap the two bottom button rows; Back acts only while the More row is
            // visible.
            case R.id.activity_home_imvMore:
                llButtomMain.setVisibility(View.GONE);
                llButtomMore.setVisibility(View.VISIBLE);
                llButtomMore.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                break;
            case R.id.activity_home_imvShare:
                shareApp();
                break;
            case R.id.activity_home_imvHistiory:
                ListGameDialog listGameFragment = new ListGameDialog();
                FragmentManager fragmentManagerHistory = getSupportFragmentManager();
                FragmentTransaction transactionHistory = fragmentManagerHistory.beginTransaction();
                listGameFragment.show(transactionHistory, "ListGameFragment");
                break;
            case R.id.activity_home_imvSound:
                checkSound();
                break;
            case R.id.activity_home_imvProfile: {
                MyProfileDialog myProfile = new MyProfileDialog();
                Bundle paramst = new Bundle();
                paramst.putString("id",IDGamePlay);
                myProfile.setArguments(paramst);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                myProfile.show(transaction, "MY_PROFILE");
                break;
            }

            case R.id.activity_home_imvBack:
                if (llButtomMore.getVisibility() == View.VISIBLE) {
                    llButtomMore.setVisibility(View.GONE);
                    llButtomMain.setVisibility(View.VISIBLE);
                    llButtomMain.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shares a text message with a subject through the system chooser.
     */
    private void shareApp(){
        String sharerUrl = "Tải về ngay để thử tài trí của bạn và ring về những phần quà bất ngờ \n"+
                "https://play.google.com/store/apps/details?id=vn.synovo.gamedt";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Game Đấu Trí");
        intent.putExtra(Intent.EXTRA_TEXT, sharerUrl);
        intent.putExtra(Intent.EXTRA_STREAM, R.drawable.ic_launcher);
        startActivity(Intent.createChooser(intent, "Chia sẻ"));
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Only the zoom-out animation from a successful join has this listener. Its end opens
     * PlayGameActivity with the game id, clears the activities above it in the task and finishes
     * this screen.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Bundle paramst = new Bundle();
        paramst.putString("id", IDGamePlay);
        Intent intent = new Intent();
        intent.setClass(this, PlayGameActivity.class);
        intent.putExtras(paramst);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Hides the server badge, reuses the cached dialog and gives it fresh arguments with the
     * current id before showing it.
     */
    private void showNotificationServerDialog(String IDGamePlay){
        imvNotificationServer.setVisibility(View.GONE);
        if(notificationServerDialog == null){
            notificationServerDialog = new NotificationServerDialog();
        }
        Bundle paramst = new Bundle();
        paramst.putString("id", IDGamePlay);
        notificationServerDialog.setArguments(paramst);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        notificationServerDialog.show(transaction, "NOTIFICATION_SERVER_DIALOG");
    }

    /**
     * Both buttons call back into onClick(DialogInterface, int). Fonts are applied after show()
     * because the buttons and message view exist only once the dialog is shown.
     */
    private void showDialogInfomation(String textMsg) {
        Builder builder = new Builder(this);
        builder.setTitle(R.string.text_label_notification);
        builder.setMessage(textMsg);
        builder.setNegativeButton(R.string.text_label_close_dialog, this);
        builder.setNeutralButton(R.string.text_label_buy_answer_false, this);
        dialogNotifile = builder.create();
        // The window animation is set before show() so it applies to the opening transition.
        dialogNotifile.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_confim;
        dialogNotifile.show();
        Button btClose = dialogNotifile.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button btBuyAnswerFalse = dialogNotifile.getButton(AlertDialog.BUTTON_NEUTRAL);
        Typeface typeTextview = Typeface.createFromAsset(getAssets(), "fonts/Facebook.ttf");
        TextView tvMsg = (TextView) dialogNotifile.findViewById(android.R.id.message);
        btBuyAnswerFalse.setTypeface(typeTextview);
        btClose.setTypeface(typeTextview);
        tvMsg.setTypeface(typeTextview);
        TextView tvTitle = Utils.getAlertDialogTitle(dialogNotifile);
        if(tvTitle != null){
            tvTitle.setTypeface(typeTextview);
        }
    }

    /**
     * The purchase result comes back through onBuyItemAnswerFalse.
     */
    private void buyAnswerFalse(){
        BuyAnswerFalseDialog buyAnswerFalseFragment = new BuyAnswerFalseDialog();
        Bundle paramst = new Bundle();
        paramst.putString("id", IDGamePlay);
        buyAnswerFalseFragment.setOnBuyItemListener(this);
        buyAnswerFalseFragment.setArguments(paramst);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        buyAnswerFalseFragment.show(transaction, "fragment_buy_answer_false");
    }

    /**
     * Only status "200" brightens the play button; any other status leaves it dimmed.
     */
    @Override
    public void onBuyItemAnswerFalse(HashMap<String, Object> data) {
        String status =(String)data.get("status");
        if ("200".equals(status)) {
            imvPlay.setAlpha(1.0f);
        }
    }

    /**
     * Close nulls dialogNotifile, so the next error builds a fresh dialog. Buy dismisses without
     * nulling it, so the next error goes through the dismiss-and-replace branch in
     * onLoadDataComplete.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_NEGATIVE:
                dialog.dismiss();
                dialogNotifile = null;
                break;
            case AlertDialog.BUTTON_NEUTRAL:
                dialog.dismiss();
                buyAnswerFalse();
                break;
            default:
                break;
        }
    }

    /**
     * The outer catch absorbs exceptions from the error branch, such as a missing "timeremain" or
     * a non-JSONObject payload. In that case the dialog is already shown but no countdown starts.
     */
    @Override
    public void onLoadDataComplete(String keyQuery,String status,String error,Object objectData) {
        try {
            switch (status) {
                case "200":
                    // A "200" reply with no real game id dims the button and skips the exit
                    // animations.
                    if ("-1".equals(IDGamePlay) || IDGamePlay.isEmpty()) {
                        imvPlay.setAlpha(0.5f);
                        return;
                    }
                    imvPlay.setAlpha(1.0f);
                    Animation zoomOut = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                    Animation slide_dow = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_dow);
                    Animation slide_dowTextView = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_dow);
                    Animation slide_left_out = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_left_out);
                    Animation slide_right = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_right);
                    Animation slide_top_out = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_top_out);

                    // These three animations keep their end state until the activity finishes; the
                    // rest snap back after playing.
                    slide_dow.setFillAfter(true);
                    slide_dowTextView.setFillAfter(true);
                    slide_right.setFillAfter(true);

                    zoomOut.setAnimationListener(this);

                    imvPlay.startAnimation(zoomOut);
                    findViewById(R.id.activity_home_imvTableRating).startAnimation(slide_left_out);
                    findViewById(R.id.activity_home_imvSendChallenge).startAnimation(slide_right);

                    viewBottom.startAnimation(slide_dow);
                    tvNameContest.startAnimation(slide_dowTextView);
                    imvLogo.startAnimation(slide_top_out);
                    // Hides the challenge badge along with the rest of the screen during the exit
                    // animation.
                    imvNotificationChallenge.setVisibility(View.GONE);
                    break;
                default:
                    imvPlay.setAlpha(0.5f);
                    // On the first error the countdown starts from "timeremain" seconds, taken as
                    // an absolute value. For example, -90 becomes 90000 ms with 1000 ms ticks, and
                    // onFinish brightens the play button.
                    if (dialogNotifile == null) {
                        showDialogInfomation(error);
                        JSONObject jsonObject = (JSONObject) objectData;
                        if(countDownTime == null){
                            int timeRemain = jsonObject.getInt("timeremain");
                            timeRemain = Math.abs(timeRemain) * 1000;
                            countDownTime = new CountDownTime(timeRemain, 1000L);
                            countDownTime.setOnFinishListener(this);
                            countDownTime.start();
                        }
                    } else {
                        dialogNotifile.dismiss();
                        dialogNotifile = null;
                        showDialogInfomation(error);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called when the countdown ends; brightening the button is the only effect.
     */
    @Override
    public void onFinish() {
        imvPlay.setAlpha(1.0f);
    }

    /**
     * Runs after the first layout pass and removes itself first. It then loads the background
     * through ImageLoader; when loading completes it sets the bitmap and removes the loading
     * overlay.
     */
    @Override
    public void onGlobalLayout() {
        imvLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("drawable://2130837895", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imvbackground.setImageBitmap(loadedImage);
                if(MyApp.isShowViewLoading()){
                    MyApp.removeViewLoading(1000);
                }
            }
        });
    }

    /**
     * Hides the challenge badge, reuses the cached dialog and resets its id argument before
     * showing it.
     */
    private void showChallengeListDialog(String IDGamePlay){
        imvNotificationChallenge.setVisibility(View.GONE);
        if(challengeListDialog == null){
            challengeListDialog = new ChallengeListDialog();
        }
        Bundle paramst = new Bundle();
        paramst.putString("id", IDGamePlay);
        challengeListDialog.setArguments(paramst);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        challengeListDialog.show(transaction, "ListChallenge");
    }

    /**
     * Flips the stored "Sound" flag. Turning it off stops and releases the player; turning it on
     * starts the home track on loop. The new value is committed last.
     */
    private void checkSound(){
        SharedPreferences shap = getSharedPreferences("setting_game",Activity.MODE_PRIVATE);
        boolean onSound = shap.getBoolean("Sound",true);
        if(onSound){
            onSound = false;
            imvSound.setImageResource(R.drawable.ic_mute);
            if(media != null){
                media.stop();
                media.release();
                media = null;
            }
        }else {
            imvSound.setImageResource(R.drawable.ic_sound_on);
            onSound = true;
            playSoundBackground(R.raw.sound_home,true);
        }
        Editor edit = shap.edit();
        edit.putBoolean("Sound",onSound);
        edit.commit();
    }

    //Notifition

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        // For each known type, the badge is shown unless the matching dialog exists and is
        // visible; unknown types change nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("intent_type");
            switch (type) {
                case "notification_challenge":
                    if(challengeListDialog == null){
                        imvNotificationChallenge.setVisibility(View.VISIBLE);
                    }else {
                        if (challengeListDialog.isVisible()) {
                            imvNotificationChallenge.setVisibility(View.GONE);
                        } else {
                            imvNotificationChallenge.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // This type drives imvNotificationChipment and is checked against rewardDialog.
                case "notification_rooftop_owl":
                    if(rewardDialog == null){
                        imvNotificationChipment.setVisibility(View.VISIBLE);
                    }else {
                        if (rewardDialog.isVisible()) {
                            imvNotificationChipment.setVisibility(View.GONE);
                        } else {
                            imvNotificationChipment.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case "notification_server":
                    if(notificationServerDialog == null){
                        imvNotificationServer.setVisibility(View.VISIBLE);
                    }else {
                        if (notificationServerDialog.isVisible()) {
                            imvNotificationServer.setVisibility(View.GONE);
                        } else {
                            imvNotificationServer.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Counts come from "sate_current" and default to 0, so badges start hidden when nothing is
     * stored.
     */
    private int getCountNotificationChallenge(){
        return getSharedPreferences("sate_current",Activity.MODE_PRIVATE).getInt("notification_challenge",0);
    }
    private int getCountNotificationServer(){
        return getSharedPreferences("sate_current",Activity.MODE_PRIVATE).getInt("notification_server",0);
    }
}
