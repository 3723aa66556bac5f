/*
 * Runs one quiz round on screen: it asks the shared data manager for a question, shows the
 * question, its image and its answer options, then sends back the chosen answer or a skip, and
 * onLoadDataComplete routes each result by its request key. Two countdowns drive the flow.
 * TimePlay counts the remaining play time the server reports and ends the game. TimeAnswer counts
 * each question and, when it runs out, reloads (game type "2") or skips. In type "2" games a
 * CheckQuestionResult is started for each question and reports when a member answered right, which
 * starts a wait before the next question. Purchase dialogs report back through listener callbacks
 * that update the counters and may reload the question.
 */
package vn.synovo.gamedt.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.AnswerGridViewAdapter;
import vn.synovo.gamedt.dialoges.AddPointPopup;
import vn.synovo.gamedt.dialoges.BuyAnswerFalseDialog;
import vn.synovo.gamedt.dialoges.BuySpecialQuestionDialog;
import vn.synovo.gamedt.dialoges.GameOverDialog;
import vn.synovo.gamedt.dialoges.HintDialog;
import vn.synovo.gamedt.dialoges.HintPopup;
import vn.synovo.gamedt.dialoges.NotificationPopup;
import vn.synovo.gamedt.dialoges.SettingDialog;
import vn.synovo.gamedt.dialoges.ZoomImageDialog;
import vn.synovo.gamedt.interfaces.OnBuyItemAnswerFalseListener;
import vn.synovo.gamedt.interfaces.OnBuyItemSpecialQuestion;
import vn.synovo.gamedt.interfaces.OnDataRelustListener;
import vn.synovo.gamedt.interfaces.OnDialogDimissListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.interfaces.OnSoundChangeListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.ChangeTextColor;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.CheckQuestionResult;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.DowloadImage;
import vn.synovo.gamedt.utils.ShareBitmap;
import vn.synovo.gamedt.utils.Utils;

/**
 * This one activity is the listener for clicks, grid clicks and long clicks, purchase dialogs,
 * settings, hint dismissal, data results, image downloads and the result checker, so all those
 * callbacks share the fields below.
 */
public class PlayGameActivity extends ActionBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		OnBuyItemAnswerFalseListener, OnBuyItemSpecialQuestion,
		ViewTreeObserver.OnGlobalLayoutListener, OnSoundChangeListener,
		OnDialogDimissListener, AdapterView.OnItemLongClickListener,
		OnLoadDataCompleteListener, OnDataRelustListener,
		CheckQuestionResult.OnMemberAnswerTrueListener {
	private TextView tvPoint;
	private ImageButton btSetting;
	private TextView tvTimeQuestion;
	private TextView tvAnswerFalse;
	private TextView tvSpecial;
	private TextView tvTitleQuestion;
	private TextView tvContentQuestion;
	private GridView gvAnser;

	private ImageButton imvAnswerFalse;

	private ImageButton imvSpecial;

	private ImageButton btSubmit;
	private TextView tvCountAnser;
	private ImageButton btHint;
	private View layoutMain;
	private ImageView imvQuestion;

	private Typeface typeTextview;
	private AnswerGridViewAdapter adapterListview;
	private LayoutAnimationController animationListview;

	/**
	 * Becomes false once the server reports zero play time or the play timer ends, and the
	 * special-question buttons then do nothing; onStart sets it back to true.
	 */
	private boolean buySpecialQuestion;
	/**
	 * Game id from the launching intent's "id" extra, sent with every request and passed to every
	 * dialog.
	 */
	private String IDGame;
	/**
	 * Id of the tapped answer as text, set by onItemClick; submit needs it to be non-null.
	 */
	private String IDAnswer;
	/**
	 * Current question id, set by displayQuestion; a wrong answer in a type "2" game sets it back
	 * to null, so submit is refused until the next question arrives.
	 */
	private String IDQuestion;

	/**
	 * Play-time countdown, rebuilt from the server's remaining time each time question info
	 * arrives.
	 */
	private TimePlay timePlay;
	/**
	 * Per-question countdown, also reused for the wait before the next question; most places that
	 * start a new one cancel the old one first.
	 */
	private TimeAnswer timeAnswer;

	private MediaPlayer playerBackground;
	private MediaPlayer playerAnswertrue;
	private MediaPlayer playerAnserFalse;
	private MediaPlayer playerSelectAnswer;

	private ZoomImageDialog zoomImageView;

	/**
	 * Sound setting, read from the "setting_game" preferences in onStart and changed by
	 * onSoundChange; the effect sounds play only while it is true.
	 */
	private boolean sound;
	/**
	 * True only between tapping an answer and submitting it, so one selection allows one
	 * submission.
	 */
	private boolean selectAnswer;

	/**
	 * Milliseconds left on the answer countdown, written on each TimeAnswer tick and handed to the
	 * hint dialog so the countdown can resume from there.
	 */
	private AtomicLong timeFinished;

	private HintPopup popupHint;
	/**
	 * Hint token of the current question, passed to the hint dialog; it stays empty until a
	 * question loads.
	 */
	private String tokenHint;
	private View rlQuesttion;
	/**
	 * Flashes the wrong-answer counter between colours while exactly one wrong answer is left.
	 */
	private ChangeTextColor waringAnswerFalse;
	/**
	 * Backing list shared with the grid adapter; it is cleared and refilled in place, so the
	 * adapter always sees the same list object.
	 */
	private List<JSONObject> listAnswer;

	/**
	 * Progress maximum, in seconds, that TimeAnswer counts toward.
	 */
	private final int MAX_TIME_ANSWER = 60;
	/**
	 * Default answer time in milliseconds, used when a question carries neither "Time" nor
	 * "timeanswer". A countdown longer than this switches TimeAnswer to a minutes:seconds display.
	 */
	private final int SECOND_TIME_ANSWER = 60 * 1000;
	/**
	 * Key of the last data result handled; onLoadDataComplete drops a result whose key equals it,
	 * except in type "2" games.
	 */
	private String keyQueryBefore;
	/**
	 * One-shot timer that reveals the time-warning text when it runs out.
	 */
	private CountDownTimer cdtTimeWarimng;
	private TextView vWaringTime;
	private BuyAnswerFalseDialog buyAnswerFalseFragment;
	private BuySpecialQuestionDialog buySpecialQuestionFragment;
	private CheckQuestionResult checkQuestionResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so the window setup
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen on for as long as this window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_game);
		// Only view lookups happen here; listeners, fonts, sounds and the first data load are set
		// up in onStart.
		layoutMain = findViewById(R.id.fragment_play_game_llMain);
		tvPoint = (TextView) findViewById(R.id.fragment_play_game_tv_time_point);
		tvTimeQuestion = (TextView) findViewById(R.id.fragment_play_game_tv_time_question);
		tvAnswerFalse = (TextView) findViewById(R.id.fragment_play_game_tv_answer_false);
		tvSpecial = (TextView) findViewById(R.id.fragment_play_game_tv_special);
		tvContentQuestion = (TextView) findViewById(R.id.fragment_play_game_tv_question_content);
		tvTitleQuestion = (TextView) findViewById(R.id.fragment_play_game_tv_question_title);
		gvAnser = (GridView) findViewById(R.id.fragment_play_game_gv_answer);
		imvAnswerFalse = (ImageButton) findViewById(R.id.fragment_play_game_imv_answer_false);
		imvSpecial = (ImageButton) findViewById(R.id.fragment_play_game_imv_special);
		btSubmit = (ImageButton) findViewById(R.id.fragment_play_game_bt_submit);
		tvCountAnser = (TextView) findViewById(R.id.fragment_play_game_tv_count_answer);
		btSetting = (ImageButton) findViewById(R.id.fragment_play_game_bt_setting);
		findViewById(R.id.fragment_play_game_btShare).setOnClickListener(this);
		btHint = (ImageButton) findViewById(R.id.fragment_play_game_btHint);
		imvQuestion = (ImageView) findViewById(R.id.fragment_play_game_imv_question_content);
		rlQuesttion = findViewById(R.id.activity_play_game_rlQuestion);
		vWaringTime = (TextView) findViewById(R.id.fragment_play_game_tvWaringTime);
	}

	/**
	 * Khoi tao gia tri ban dau, set gia tri len view, khoi tao cac su kien cho
	 * view.
	 * */
	@Override
	public void onStart() {
		super.onStart();
		// The loading overlay stays up until the main background image has loaded in
		// onGlobalLayout, or until back is pressed.
		if (!MyApp.isShowViewLoading()) {
			MyApp.showViewLoading();
		}
		// Without a connection it only shows a message and returns, leaving the listeners,
		// adapter, timers and question load unset.
		if (!Connect.isOnline()) {
			Toast.makeText(this, R.string.text_no_have_connect_internet,
					Toast.LENGTH_LONG).show();
			return;
		}
		Animation imvRebounding = AnimationUtils.loadAnimation(
				PlayGameActivity.this, R.anim.rebounding);
		btHint.startAnimation(imvRebounding);
		Intent intent = getIntent();
		// Assumes the launching intent has extras; the game id falls back to empty when "id" is
		// missing.
		IDGame = intent.getExtras().getString("id", "");
		// onStart runs each time the screen becomes visible again, so the list, adapter, flags,
		// sound and a fresh question load are all redone here.
		listAnswer = new ArrayList<JSONObject>();
		typeTextview = Typeface.createFromAsset(getAssets(),
				"fonts/Facebook.ttf");
		// The adapter is attached to the grid only later, in onGlobalLayout, once the grid has
		// been laid out.
		adapterListview = new AnswerGridViewAdapter(this, listAnswer,
				tvCountAnser);
		btSubmit.setOnClickListener(this);
		// Rows slide up one after another, each starting half of the animation's duration after
		// the previous one.
		animationListview = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.slide_up), 0.5f);
		ViewTreeObserver viewTreeObserverListView = gvAnser
				.getViewTreeObserver();
		// The listener runs once, because onGlobalLayout removes it on its first call.
		viewTreeObserverListView.addOnGlobalLayoutListener(this);
		imvAnswerFalse.setOnClickListener(this);
		tvAnswerFalse.setOnClickListener(this);
		tvSpecial.setOnClickListener(this);
		imvSpecial.setOnClickListener(this);
		btSetting.setOnClickListener(this);
		btHint.setOnClickListener(this);
		imvQuestion.setOnClickListener(this);
		tvTitleQuestion.setTypeface(typeTextview);
		tvContentQuestion.setTypeface(typeTextview);
		tvTimeQuestion.setTypeface(typeTextview);
		tvAnswerFalse.setTypeface(typeTextview);
		tvPoint.setTypeface(typeTextview);
		tvSpecial.setTypeface(typeTextview);
		vWaringTime.setTypeface(typeTextview);
		selectAnswer = false;
		buySpecialQuestion = true;
		tokenHint = "";
		keyQueryBefore = "";
		// Starts at zero, so a hint opened before the first answer tick receives 0 as the
		// remaining time.
		timeFinished = new AtomicLong();
		// Starts the first question request; its result comes back through onLoadDataComplete.
		dowloadDataQuestion();
		sound = getSharedPreferences("setting_game", MODE_PRIVATE).getBoolean(
				"Sound", true);
		if (sound) {
			playBackgroundSound(R.raw.sound_background_play_game, true);
		}
		waringAnswerFalse = new ChangeTextColor();
		waringAnswerFalse.setDuration(10000L);
		// The colours alternate between yellow and red, for a warning on the wrong-answer counter,
		// with a ten-second duration set above.
		waringAnswerFalse
				.setColorChange(0xffffff00, 0xffff0000, 0xffffff00, 0xffff0000,
						0xffffff00, 0xffff0000, 0xffffff00, 0xffff0000,
						0xffffff00, 0xffff0000);
		// INFINITE repeats the colour cycle until cancel() is called.
		waringAnswerFalse.setRepeatCount(ValueAnimator.INFINITE);
		waringAnswerFalse.setTextViewColorChange(tvAnswerFalse);
		// The shadow colour is read as its resource string and parsed, then applied to each text
		// drawn over the background.
		String colorShadow = getResources().getString(R.color.color_shadow);
		tvTitleQuestion.setShadowLayer(2f, 2f, 5f,
				Color.parseColor(colorShadow));
		tvContentQuestion.setShadowLayer(2f, 2f, 5f,
				Color.parseColor(colorShadow));
		tvPoint.setShadowLayer(2f, 2f, 5f, Color.parseColor(colorShadow));
		tvAnswerFalse.setShadowLayer(2f, 2f, 5f, Color.parseColor(colorShadow));
		tvCountAnser.setShadowLayer(2f, 2f, 5f, Color.parseColor(colorShadow));
		tvSpecial.setShadowLayer(2f, 2f, 5f, Color.parseColor(colorShadow));
		// Starts the warning timer again on every start.
		countTimePlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is registered in onResume and removed here, so it is only registered while
		// the screen is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				dataReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataManager.getIntanse().setStateApp(true);
		IntentFilter intentFilter = new IntentFilter(
				"vn.synovo.action.NOTIFICATION");
		LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver,
				intentFilter);
	}

	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * Creates the warning timer once and reuses it on later calls. onTick does nothing; only
	 * onFinish matters, and it shows the warning text.
	 */
	private void countTimePlay() {
		if (cdtTimeWarimng == null) {
			cdtTimeWarimng = new CountDownTimer(10200000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					vWaringTime.setVisibility(View.VISIBLE);
				}
			};
		}
		cdtTimeWarimng.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the backgrounds held by these three views when the screen goes away.
		layoutMain.setBackgroundDrawable(null);
		tvTimeQuestion.setBackgroundDrawable(null);
		btHint.setBackgroundDrawable(null);
		// Cancelling the warning timer keeps its onFinish from touching the views after destroy.
		if (cdtTimeWarimng != null) {
			cdtTimeWarimng.cancel();
		}
		// The question and play timers, the result polling and the warning colours stop with the
		// screen, and the short sounds still held are released.
		if (timeAnswer != null) {
			timeAnswer.cancel();
		}
		if (timePlay != null) {
			timePlay.cancel();
		}
		if (checkQuestionResult != null) {
			checkQuestionResult.cancelCheckQuestionResult();
		}
		if (waringAnswerFalse != null) {
			waringAnswerFalse.cancel();
		}
		if (playerAnswertrue != null) {
			playerAnswertrue.release();
		}
		if (playerAnserFalse != null) {
			playerAnserFalse.release();
		}
		if (playerSelectAnswer != null) {
			playerSelectAnswer.release();
		}
	}

	/**
	 * Any earlier player is stopped, released and dropped first, so only one background loop
	 * plays at a time.
	 */
	private void playBackgroundSound(int idSound, boolean loop) {
		if (playerBackground != null) {
			playerBackground.stop();
			playerBackground.release();
			playerBackground = null;
		}
		// A new player is made on each call; onStop and onSoundChange(false) are where it is
		// released.
		playerBackground = MediaPlayer.create(this,
				R.raw.sound_background_play_game);
		playerBackground.start();
		playerBackground.setLooping(loop);
	}

	/**
	 * Each effect sound keeps at most one player: the previous one is stopped and released before
	 * a new one is made, so a quick repeat restarts the sound instead of stacking players.
	 */
	private void playAnswerTrueSound() {
		if (playerAnswertrue != null) {
			playerAnswertrue.stop();
			playerAnswertrue.release();
			playerAnswertrue = null;
		}
		playerAnswertrue = MediaPlayer.create(this,
				R.raw.sound_answer_true);
		playerAnswertrue.start();
	}

	/**
	 * Same replace-then-play pattern as the right-answer sound, used for a wrong answer.
	 */
	private void playAnswerFalseSound() {
		if (playerAnserFalse != null) {
			playerAnserFalse.stop();
			playerAnserFalse.release();
			playerAnserFalse = null;
		}
		playerAnserFalse = MediaPlayer.create(this,
				R.raw.sound_answer_false);
		playerAnserFalse.start();
	}

	/**
	 * Same pattern, played on every answer tap while sound is on.
	 */
	private void playSelectAnswerSound() {
		if (playerSelectAnswer != null) {
			playerSelectAnswer.stop();
			playerSelectAnswer.release();
			playerSelectAnswer = null;
		}
		playerSelectAnswer = MediaPlayer.create(this,
				R.raw.sound_select_answer);
		playerSelectAnswer.start();
	}

	@Override
	public void onClick(View v) {
		// The image and the text of each purchase item share one action, so four ids map to two
		// behaviours.
		switch (v.getId()) {
		case R.id.fragment_play_game_imv_special:
			// Ignored once play time is over.
			if (buySpecialQuestion) {
				buySpecialQuestion(IDGame);
			}
			break;
		case R.id.fragment_play_game_imv_answer_false:
			buyAnswerFalse();
			break;
		case R.id.fragment_play_game_tv_special:
			if (buySpecialQuestion) {
				buySpecialQuestion(IDGame);
			}
			break;
		case R.id.fragment_play_game_tv_answer_false:
			buyAnswerFalse();
			break;
		case R.id.fragment_play_game_imv_question_content:
			// Assumes the question image view holds a bitmap drawable; the zoom dialog gets that
			// bitmap.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imvQuestion
					.getDrawable();
			Bitmap bitmap = bitmapDrawable.getBitmap();
			showDialogZoomImage(bitmap);
			break;
		case R.id.fragment_play_game_btHint:
			// Opening a hint pauses the answer countdown: the timer is dropped here, and
			// onDialogDimiss starts a new one from the remaining time the dialog returns.
			if (timeAnswer != null) {
				timeAnswer.cancel();
				timeAnswer = null;
			}
			HintDialog Hint = new HintDialog();
			Hint.setOnDialogDimissListener(this);
			FragmentManager fragmentManager = getSupportFragmentManager();
			Bundle paramst = new Bundle();
			paramst.putString("idquestion", IDQuestion);
			paramst.putString("id", IDGame);
			paramst.putString("TOKEN_HINT", tokenHint);
			// Remaining answer time in milliseconds, as of the last tick.
			paramst.putLong("time", timeFinished.get());
			Hint.setArguments(paramst);
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			Hint.show(transaction, "Hint");
			break;
		case R.id.fragment_play_game_btShare:
			shareCurrentScreen(layoutMain);
			break;
		case R.id.fragment_play_game_bt_submit:
			// Both ids must be known and an answer tapped since the last submit. The flag is
			// cleared before sending, so a second tap cannot resend the same selection.
			if (IDAnswer != null && IDQuestion != null) {
				if (selectAnswer) {
					selectAnswer = false;
					submitAnswer(IDQuestion, IDAnswer);
				} else {
					Toast.makeText(this, R.string.text_no_select_answer,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.text_no_select_answer,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fragment_play_game_bt_setting:
			// The settings popup reports sound changes back through onSoundChange.
			SettingDialog setting = new SettingDialog(this);
			setting.setOnSoundChangeListener(this);
			setting.setIDGame(IDGame);
			setting.showPopupSetting(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Mua quyen tra loi sai
	 * */
	private void buyAnswerFalse() {
		// The dialog is kept in a field so that onBuyItemAnswerFalse can dismiss it after a
		// successful purchase.
		buyAnswerFalseFragment = new BuyAnswerFalseDialog();
		Bundle paramst = new Bundle();
		paramst.putString("id", IDGame);
		buyAnswerFalseFragment.setOnBuyItemListener(this);
		buyAnswerFalseFragment.setArguments(paramst);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		buyAnswerFalseFragment.show(transaction, "fragment_buy_answer_false");
	}

	/**
	 * Kiem tra type game
	 * */
	private void checkGameType() {
		// Only type "2" games get a result checker, one for the screen, which each new question
		// restarts (dropping the last poll and answer dialog). Elsewhere checkQuestionResult stays
		// null, and every use of it is guarded by a null check.
		if (DataManager.getIntanse().getTypeGame().equals("2") && checkQuestionResult == null) {
			checkQuestionResult = new CheckQuestionResult(this);
			checkQuestionResult.setIDGame(IDGame);
			checkQuestionResult.setOnMemberAnswerTrueListener(this);
		}
	}

	/**
	 * Mua cau hoi dac biet
	 * */
	private void buySpecialQuestion(String IDGame) {
		// Kept in a field so that onBuyItemSpecial can dismiss it once the special question is
		// shown.
		buySpecialQuestionFragment = new BuySpecialQuestionDialog();
		Bundle paramst = new Bundle();
		paramst.putString("id", IDGame);
		buySpecialQuestionFragment.setArguments(paramst);
		buySpecialQuestionFragment.setOnBuyItemListener(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		buySpecialQuestionFragment.show(transaction, "fragment_special_question");
	}

	/**
	 * Tai du lieu cau hoi tu server.
	 * */
	private void dowloadDataQuestion() {
		// The old question text and answer controls animate out first; displayDataQuestion brings
		// them back when the result arrives.
		checkDisplayViewInformation();
		checkGameType();
		DataManager dataManager = DataManager.getIntanse(this);
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("id", IDGame);
		paramst.put("iddevice", dataManager.getIDDevice());
		paramst.put("Type", dataManager.getTypeGame());
		// This screen registers itself as the listener before each request, and the result comes
		// back in onLoadDataComplete under the key "Question".
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("Question", paramst);
	}

	/**
	 * Gui cau tra loi len server.
	 * */
	private void submitAnswer(String idQuestion, String idAnswer) {
		DataManager dataManager = DataManager.getIntanse(this);
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("id", IDGame);
		paramst.put("answerid", idAnswer);
		paramst.put("idquestion", idQuestion);
		paramst.put("Type", dataManager.getTypeGame());
		dataManager.setOnLoadDataCompleteListener(this);
		// The result arrives under "SubmitAnswer" and goes on to displayDataAnswer.
		dataManager.loadData("SubmitAnswer", paramst);
	}

	/**
	 * Bo qua cau hoi
	 * */
	private void skipQuestion(String idQuestion) {
		DataManager dataManager = DataManager.getIntanse(this);
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("id", IDGame);
		paramst.put("idq", idQuestion);
		paramst.put("Type", dataManager.getTypeGame());
		dataManager.setOnLoadDataCompleteListener(this);
		// The result arrives under "SkipQuestion", and a "200" there triggers a new question load.
		dataManager.loadData("SkipQuestion", paramst);
	}

	/**
	 * Hien thi du lieu cau hoi len View.
	 * 
	 * @param status
	 *            : Mã code server. 200 - thành công. 405 - chờ lấy câu hỏi
	 *            tiếp theo.
	 * @param error
	 *            : Thông điệp lỗi
	 * @param objectData
	 *            Dữ liệu được trả về
	 * 
	 * */
	private void displayDataQuestion(String status, String error,
			Object objectData) {
		switch (status) {
		case "200":
			// A "200" result must be a map holding "infor", "question" and "options" entries;
			// anything else is ignored.
			if (!(objectData instanceof HashMap)) {
				return;
			}
			try {
				HashMap<String, Object> dataQuestion = (HashMap<String, Object>) objectData;
				JSONObject objectInfor = (JSONObject) dataQuestion.get("infor");
				// The question is shown only when the info reports play time left; otherwise the
				// end-of-time text replaces it.
				boolean playGame = displayInformation(objectInfor);
				if (playGame) {
					JSONObject objectQuestion = (JSONObject) dataQuestion
							.get("question");
					if (objectQuestion != null) {
						displayQuestion(objectQuestion);
						// The answer time comes from the question in seconds, times 1000. "Time"
						// is checked first, then "timeanswer", and when both are present the
						// second call cancels the first timer, so "timeanswer" wins. For example,
						// Time 30 gives 30000 ms; with neither key, 60000 ms is used.
						boolean playDefaultTime = true;
						if (objectQuestion.has("Time")) {
							int secondAnswer = objectQuestion.getInt("Time") * 1000;
							checkDisplayViewAnswer(listAnswer, secondAnswer);
							playDefaultTime = false;
						}
						if (objectQuestion.has("timeanswer")) {
							int secondAnswer = objectQuestion
									.getInt("timeanswer") * 1000;
							checkDisplayViewAnswer(listAnswer, secondAnswer);
							playDefaultTime = false;
						}
						if (playDefaultTime) {
							checkDisplayViewAnswer(listAnswer, SECOND_TIME_ANSWER);
						}
					} else {
						// A map without a question is shown as an error with the result's message;
						// since the status here is "200", the dialog offers to buy wrong answers
						// rather than to log in.
						setupErro(error, status);
					}
					// Options are handled apart from the question; when the list is missing, the
					// previous options stay in the grid.
					List<JSONObject> listAnsers = (List<JSONObject>) dataQuestion
							.get("options");
					if (listAnsers != null) {
						displayListAnswer(listAnsers);
					}
				} else {
					tvTitleQuestion.setText(R.string.text_end_time_play_game);
					btSubmit.setVisibility(View.INVISIBLE);
					gvAnser.setVisibility(View.INVISIBLE);
					tvContentQuestion.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
				btSubmit.setVisibility(View.GONE);
				listAnswer.clear();
				adapterListview.notifyDataSetChanged();
				tvContentQuestion.setText("");
				tvTitleQuestion.setText(error);
			}
			return;
		case "405":
			// On "405" the next question is not ready yet: the result check is cancelled and a
			// countdown of "timespan" seconds is shown, after which TimeAnswer.onFinish moves on.
			try {
				if (checkQuestionResult != null) {
					checkQuestionResult.cancelCheckQuestionResult();
				}
				JSONObject dataQuesttion = (JSONObject) objectData;
				int time = dataQuesttion.getInt("timespan");
				waitingGetQuestion(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		default:
			break;
		}
		// Other statuses with an empty message are dropped silently; otherwise the question area
		// is cleared and an error dialog is shown.
		if (error == null || error.isEmpty()) {
			return;
		}
		setupErro(error, status);
	}

	/**
	 * Cho lay cau hoi tiep theo
	 * */
	private void waitingGetQuestion(int time) {
		// The wait reuses the answer timer, so when it runs out TimeAnswer.onFinish requests the
		// next question (or skips, outside type "2"). For example, a time of 15 gives a 15000 ms
		// countdown shown in seconds.
		tvTitleQuestion.setText("Đang chờ lấy câu hỏi");
		tvTitleQuestion.clearAnimation();
		tvTitleQuestion.setVisibility(View.VISIBLE);
		if (timeAnswer != null) {
			timeAnswer.cancel();
			timeAnswer = null;
		}
		timeAnswer = new TimeAnswer(time * 1000, 1000);
		timeAnswer.setTextViewDisplay(tvTimeQuestion);
		timeAnswer.start();
	}

	/**
	 * Hien thi loi tu server
	 * */
	private void setupErro(String error, String status) {
		tvTitleQuestion.setText("");
		tvTitleQuestion.clearAnimation();
		// A shown count of exactly "+1" is reset to "+0"; any other count stays as it is.
		if ("+1".equals(tvAnswerFalse.getText().toString())) {
			tvAnswerFalse.setText("+0");
		}
		tvContentQuestion.setText("");
		gvAnser.setVisibility(View.GONE);
		btSubmit.setVisibility(View.GONE);
		// The answer timer is stopped so it cannot move to another question while the error dialog
		// is up.
		if (timeAnswer != null) {
			timeAnswer.cancel();
			timeAnswer = null;
		}
		showDialogError(error, status);
	}

	private void showDialogError(String error, final String status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.text_label_notification);
		builder.setMessage(error);
		// The dialog cannot be cancelled, so the user has to pick one of its buttons.
		builder.setCancelable(false);
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEUTRAL:
					// For status "404" the neutral button sends the user to log in again and
					// closes this screen; for any other status it opens the wrong-answer purchase.
					if ("404".equals(status)) {
						Intent intent = new Intent();
						intent.setClass(PlayGameActivity.this,
								LoginActivity.class);
						intent.putExtra("intent_type", "intent_relogin");
						startActivity(intent);
						finish();
					} else {
						buyAnswerFalse();
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					Bundle paramst = new Bundle();
					paramst.putString("id", IDGame);
					// Going back home passes the game id along and closes this screen.
					Intent intent = new Intent();
					intent.setClass(PlayGameActivity.this, HomeActivity.class);
					intent.putExtras(paramst);
					startActivity(intent);
					finish();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		builder.setNegativeButton(R.string.text_label_back_home, onClick);
		if ("404".equals(status)) {
			builder.setNeutralButton(R.string.text_label_login, onClick);
		} else {
			builder.setNeutralButton(R.string.text_label_buy_answer_false,
					onClick);
		}
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.windowAnimations = R.style.animation_dialog_confim;
		dialog.show();
		// The message view is looked up after show, when the dialog's views exist.
		TextView textView = (TextView) dialog
				.findViewById(android.R.id.message);
		textView.setGravity(Gravity.START);
		textView.setTextSize(16.f);
	}

	/**
	 * Hien thi noi dung cau hoi len view
	 * 
	 * @return Gia tri tra ve la kieu cau hoi. -1 - Loi
	 * */
	private int displayQuestion(JSONObject objectQuestion) {
		try {
			// Any missing key among "tokenhint", "id", "title", "Content", "type" and "imgpath"
			// throws; the method then returns -1, with whatever was read before the failure
			// already applied.
			tokenHint = objectQuestion.getString("tokenhint");
			IDQuestion = objectQuestion.getLong("id") + "";
			// Each new question restarts the result check for its own id.
			if (checkQuestionResult != null) {
				checkQuestionResult.setIDQuestion(IDQuestion);
				checkQuestionResult.start();
			}
			String titleQuestion = CheckData.checkString(
					objectQuestion.getString("title"), "");
			tvTitleQuestion.setText(titleQuestion);
			String contentQuestion = CheckData.checkString(
					objectQuestion.getString("Content"), "");
			tvContentQuestion.setText(contentQuestion);
			Animation anim = AnimationUtils.loadAnimation(PlayGameActivity.this,
					android.R.anim.slide_in_left);
			tvTitleQuestion.startAnimation(anim);
			tvContentQuestion.startAnimation(anim);
			int typeQuestion = objectQuestion.getInt("type");
			if (titleQuestion.isEmpty()) {
				tvTitleQuestion.setVisibility(View.GONE);
			} else {
				tvTitleQuestion.setVisibility(View.VISIBLE);
			}
			if (contentQuestion.isEmpty()) {
				tvContentQuestion.setVisibility(View.GONE);
			} else {
				tvContentQuestion.setVisibility(View.VISIBLE);
			}
			String imgPath = CheckData.checkString(
					objectQuestion.getString("imgpath"), "");
			// The image loads in the background and arrives in onDataRelust. With a path the image
			// view is shown, without one it is hidden.
			if (!imgPath.isEmpty()) {
				imvQuestion.setVisibility(View.VISIBLE);
				DowloadImage dowloadImage = new DowloadImage(this);
				dowloadImage.setImageUrl(imgPath);
				dowloadImage.setOnDataRelustListener(PlayGameActivity.this);
				dowloadImage.start();
			} else {
				imvQuestion.setVisibility(View.GONE);
			}
			// A zoom dialog left open from the previous question is closed.
			if (zoomImageView != null
					&& zoomImageView.getDialog().isShowing()) {
				zoomImageView.dismiss();
			}
			return typeQuestion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Hien thi danh sach cau tra loi len View
	 * 
	 * @param listAnswers
	 *            : Danh sach cau tra loi
	 * */
	private void displayListAnswer(List<JSONObject> listAnswers) {
		// A new option list clears any pending selection and highlight, so an answer from the
		// earlier list cannot be submitted.
		selectAnswer = false;
		listAnswer.clear();
		listAnswer.addAll(listAnswers);
		// The count line appears only for more than four options; six options, for example, show
		// "Chọn 1 trong 6 đáp án sau.".
		if (listAnswer.size() > 4) {
			tvCountAnser.setText("Chọn 1 trong " + listAnswer.size()
					+ " đáp án sau.");
			tvCountAnser.setVisibility(View.VISIBLE);
		} else {
			tvCountAnser.setVisibility(View.GONE);
		}
		gvAnser.setLayoutAnimation(animationListview);
		adapterListview.setColorRowSelect(-1);
		try {
			if (listAnswer.size() > 0) {
				// The first option's "type" picks the layout for the whole list: 0 gives a
				// one-column list, 1 a two-column grid, and any other value keeps the current
				// layout.
				int type = listAnswers.get(0).getInt("type");
				switch (type) {
				case 0:
					adapterListview.setTypeDisplay(AnswerGridViewAdapter.DISPLAY_LIST);
					gvAnser.setNumColumns(1);
					break;
				case 1:
					adapterListview.setTypeDisplay(AnswerGridViewAdapter.DISPLAY_GRID);
					gvAnser.setNumColumns(2);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		gvAnser.setVisibility(View.VISIBLE);
		adapterListview.notifyDataSetChanged();
	}

	/**
	 * Hien thi thong tin len View
	 */
	private boolean displayInformation(JSONObject objectInfor) {
		try {
			String point = objectInfor.getString("point");
			String WrongTime = objectInfor.getString("wrongtimes");
			// The previous count is read back from the label by dropping its leading "+"; "+2",
			// for example, gives "2".
			String answerFalseBefore = tvAnswerFalse.getText().toString()
					.trim().substring(1);
			tvPoint.setText(point);
			tvAnswerFalse.setText("+" + WrongTime);
			// With exactly one wrong answer left, the counter starts flashing, and a popup warns
			// when the count has just changed or was "0" before. Any other count stops the
			// flashing and sets the text white.
			if (1 == Integer.parseInt(WrongTime)) {
				waringAnswerFalse.start();
				if (!answerFalseBefore.equals(WrongTime) || "0".equals(answerFalseBefore)) {
					NotificationPopup notificationPopup = new NotificationPopup(this);
					notificationPopup.setTextNotification("Sắp hết lượt trả lời sai ! Hãy mua quền trả lời sai để có thể chơi được nhiều hơn");
					notificationPopup.setTimeDimiss(5000);
					notificationPopup.showPopupNotification(imvAnswerFalse);
				}
			} else {
				waringAnswerFalse.cancel();
				tvAnswerFalse.setTextColor(Color.WHITE);
			}
			// Remaining play time arrives in seconds. Zero disables special questions and returns
			// false; otherwise the play timer is rebuilt from it (300 gives 300000 ms, for
			// example) and the method returns true.
			int Timeremain = objectInfor.getInt("timeremain") * 1000;
			if (Timeremain == 0) {
				buySpecialQuestion = false;
			} else {
				if (timePlay != null) {
					timePlay.cancel();
					timePlay = null;
					timePlay = new TimePlay(Timeremain, 1000);
					timePlay.start();
				} else {
					timePlay = new TimePlay(Timeremain, 1000);
					timePlay.start();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Animates the current question out before a new load. The text slides right and stays there.
	 * The grid and submit button slide down and are hidden when that ends. The special-question
	 * bonus label resets to "+0".
	 */
	private void checkDisplayViewInformation() {
		tvSpecial.clearAnimation();
		Animation slide_out_right = AnimationUtils.loadAnimation(this,
				R.anim.slide_right);
		slide_out_right.setFillAfter(true);
		tvContentQuestion.startAnimation(slide_out_right);
		tvTitleQuestion.startAnimation(slide_out_right);
		Animation slide_dow = AnimationUtils.loadAnimation(this,
				R.anim.slide_dow);
		slide_dow.setFillAfter(true);
		slide_dow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gvAnser.clearAnimation();
				btSubmit.clearAnimation();
				tvCountAnser.setVisibility(View.INVISIBLE);
				gvAnser.setVisibility(View.INVISIBLE);
				btSubmit.setVisibility(View.INVISIBLE);
			}
		});
		gvAnser.startAnimation(slide_dow);
		btSubmit.startAnimation(slide_dow);
		tvSpecial.setText("+0");
	}

	/**
	 * Kiem tra hien thi danh sach cau tra loi len View
	 * */
	private void checkDisplayViewAnswer(List<JSONObject> listAnswer,
			int secondTimeAnswer) {
		// With options present, the grid scrolls back to its first row.
		if (listAnswer.size() > 0) {
			gvAnser.setSelection(0);
		} else {
			btSubmit.setVisibility(View.INVISIBLE);
			gvAnser.setVisibility(View.INVISIBLE);
		}
		// Restarts the answer countdown at secondTimeAnswer milliseconds, replacing any countdown
		// still running.
		if (timeAnswer != null) {
			timeAnswer.cancel();
			timeAnswer = null;
		}
		timeAnswer = new TimeAnswer(secondTimeAnswer, 1000);
		timeAnswer.setTextViewDisplay(tvTimeQuestion);
		timeAnswer.start();
		btSubmit.setVisibility(View.VISIBLE);
		gvAnser.setVisibility(View.VISIBLE);
		Animation slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		gvAnser.startAnimation(slide_up);
		btSubmit.startAnimation(slide_up);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any tap marks a selection, plays the tap sound when sound is on, and highlights the row.
		selectAnswer = true;
		if (sound) {
			playSelectAnswerSound();
		}
		adapterListview.setColorRowSelect(position);
		try {
			// An id of -1 means the adapter gives no row id, so the answer id is read from the
			// row's JSON "id"; any other id is used as the answer id directly.
			if (id == -1) {
				JSONObject object = (JSONObject) parent
						.getItemAtPosition(position);
				IDAnswer = object.getLong("id") + "";
			} else {
				IDAnswer = id + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		// The background loop is released whenever the screen leaves view; onStart creates a new
		// one if sound is on.
		if (playerBackground != null) {
			playerBackground.stop();
			playerBackground.release();
			playerBackground = null;
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The loading overlay is removed before the quit prompt is built.
		if (MyApp.isShowViewLoading()) {
			MyApp.removeViewLoading(1000);
		}
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setTitle(R.string.text_label_notification);
		buider.setMessage(R.string.text_label_quit_game);
		buider.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming stops both countdowns and shows the game-over dialog with the game id
				// and type; this screen stays open underneath it.
				System.gc();
				dialog.dismiss();
				if (timeAnswer != null) {
					timeAnswer.cancel();
				}
				if (timePlay != null) {
					timePlay.cancel();
				}
				GameOverDialog gameover = new GameOverDialog();
				Bundle paramst = new Bundle();
				paramst.putString("id", IDGame);
				paramst.putString("Type", DataManager.getIntanse().getTypeGame());
				gameover.setArguments(paramst);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				gameover.show(transaction, "GameOver");
			}
		});
		buider.setNeutralButton("Tiếp tục", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = buider.create();
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.windowAnimations = R.style.animation_dialog_confim;
		dialog.show();
		// The dialog's buttons and message view exist only once it is shown, so the font is
		// applied after show.
		Typeface typeTextview = Typeface.createFromAsset(getAssets(),
				"fonts/Facebook.ttf");
		Button btNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button btNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
		// The platform title view is found by its name; when it is absent, the title keeps its
		// default font.
		int titleId = getResources().getIdentifier("alertTitle", "id",
				"android");
		if (titleId > 0) {
			TextView dialogTitle = (TextView) dialog.findViewById(titleId);
			if (dialogTitle != null) {
				dialogTitle.setTypeface(typeTextview);
			}
		}
		btNegative.setTypeface(typeTextview);
		btNeutral.setTypeface(typeTextview);
		tvMsg.setTypeface(typeTextview);
		tvMsg.setTextSize(16);
	}

	/**
	 * Xu ly ket qua mua quyen tra loi sai
	 * */
	@Override
	public void onBuyItemAnswerFalse(HashMap<String, Object> data) {
		if (data == null) {
			return;
		}
		// Only a "200" purchase result changes anything; any other status leaves the dialog open.
		String status = (String) data.get("status");
		if ("200".equals(status)) {
			try {
				JSONObject information = (JSONObject) data.get("infor");
				String numberAnserFalse = information.getString("wrongtimes");
				tvAnswerFalse.setText("+" + numberAnserFalse);
				waringAnswerFalse.cancel();
				tvAnswerFalse.setTextColor(Color.WHITE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both question texts being empty means an error or an expired timer cleared the
			// question area, so a new question is loaded. keyQueryBefore is reset first so the
			// result is not dropped as a repeat of the last "Question" key.
			if (tvContentQuestion.getText().toString().isEmpty()
					&& tvTitleQuestion.getText().toString().isEmpty()) {
				keyQueryBefore = "";
				dowloadDataQuestion();
			}
			if (buyAnswerFalseFragment != null) {
				buyAnswerFalseFragment.dismiss();
				buyAnswerFalseFragment = null;
			}
		}
	}

	/**
	 * Xu ly ket qua mua cau hoi dac biet
	 * */
	@Override
	public void onBuyItemSpecial(HashMap<String, Object> data) {
		if (data == null) {
			return;
		}
		try {
			// A special-question result is shaped like a question result, so it is fed to
			// displayDataQuestion as status "200", and its "point" must be an Integer. A missing
			// options list throws and is caught, which leaves the dialog open.
			List<JSONObject> listOptions = (List<JSONObject>) data.get("options");
			if (listOptions.size() > 0) {
				displayDataQuestion("200", "", data);
				int point = (Integer) data.get("point");
				tvSpecial.setText("+" + point);
				tvSpecial.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.blink));
			}
			// An empty options list still closes the dialog, without showing anything.
			if (buySpecialQuestionFragment != null) {
				buySpecialQuestionFragment.dismiss();
				buySpecialQuestionFragment = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on first use and kept for every later point popup.
	 */
	private AddPointPopup addPointPopup;

	/**
	 * Hien thi Popup so diem duoc them
	 * */
	private void showPopupAddPoint(View view, String point) {
		// Set up only once; each call afterwards just sets the new text and shows the popup at the
		// given view.
		if (addPointPopup == null) {
			addPointPopup = new AddPointPopup(this);
			addPointPopup.setAnimationStyle(R.style.animation_dialog_confim);
			addPointPopup.setTimeDimiss(1500);
		}
		addPointPopup.addPoint(point);
		addPointPopup.show(view);
	}

	private void shareCurrentScreen(View viewMain) {
		// The whole main layout is captured as a bitmap; if that fails, a share error message is
		// shown instead.
		Bitmap bitmap = Utils.getBitmapFromView(viewMain);
		if (bitmap != null) {
			ShareBitmap shareBitmap = new ShareBitmap(this);
			shareBitmap.execute(bitmap);
		} else {
			Toast.makeText(this, R.string.text_error_share, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Xu ly khi su kien thay doi Sound dc gui ve
	 */
	@Override
	public void onSoundChange(boolean stateSound) {
		// Turning sound off stops, releases and drops all four players. Turning it on restarts only
		// the background loop.
		if (stateSound) {
			sound = stateSound;
			playBackgroundSound(R.raw.sound_background_play_game, true);
		} else {
			sound = stateSound;
			if (playerBackground != null) {
				playerBackground.stop();
				playerBackground.release();
				playerBackground = null;
			}
			if (playerAnswertrue != null) {
				playerAnswertrue.stop();
				playerAnswertrue.release();
				playerAnswertrue = null;
			}
			if (playerAnserFalse != null) {
				playerAnserFalse.stop();
				playerAnserFalse.release();
				playerAnserFalse = null;
			}
			if (playerSelectAnswer != null) {
				playerSelectAnswer.stop();
				playerSelectAnswer.release();
				playerSelectAnswer = null;
			}
		}
	}

	/**
	 * Khi Dialog duoc dong lai, chay tiep thoi gian tra loi
	 */
	@Override
	public void onDialogDimiss(Bundle data) {
		// The hint dialog returns the remaining milliseconds under "time", and a new answer
		// countdown starts from that value. A value above 60000 switches the display to
		// minutes:seconds, and 0 ends the question at once.
		long timeRemain = data.getLong("time");
		this.timeAnswer = new TimeAnswer(timeRemain, 1000);
		this.timeAnswer.setTextViewDisplay(tvTimeQuestion);
		this.timeAnswer.start();
	}

	@Override
	public void onGlobalLayout() {
		// Removes itself first, so the setup below runs only once, after the grid's first layout.
		gvAnser.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		gvAnser.setAdapter(adapterListview);
		gvAnser.setOnItemClickListener(this);
		gvAnser.setOnItemLongClickListener(this);
		// The three backgrounds load asynchronously, and the loading overlay comes down only when
		// the main background is ready.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837895",
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						layoutMain.setBackgroundDrawable(new BitmapDrawable(
								loadedImage));
						if (MyApp.isShowViewLoading()) {
							MyApp.removeViewLoading(1000);
						}
					}
				});
		imageLoader.loadImage("drawable://2130837713",
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						tvPoint.setBackgroundDrawable(new BitmapDrawable(
								loadedImage));
					}
				});
		imageLoader.loadImage("drawable://2130837716",
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						tvTimeQuestion.setBackgroundDrawable(new BitmapDrawable(
								loadedImage));
					}
				});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		// A long press zooms the option's image; a row without a bitmap image throws and is
		// ignored. Returning true consumes the press, so no normal item click follows.
		try {
			ImageView imvAnser = (ImageView) view
					.findViewById(R.id.row_gridview_answer_imvImageAnser);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imvAnser
					.getDrawable();
			Bitmap bitmap = bitmapDrawable.getBitmap();
			showDialogZoomImage(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void showDialogZoomImage(Bitmap bitmap) {
		try {
			// The bitmap goes to the dialog as PNG bytes under "byte_arrya_bitmap"; PNG is
			// lossless, so the quality value 100 has no effect.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			Bundle paramst = new Bundle();
			paramst.putByteArray("byte_arrya_bitmap", byteArray);
			// One zoom dialog instance is reused, and displayQuestion closes it when a new
			// question arrives.
			if (zoomImageView == null) {
				zoomImageView = new ZoomImageDialog();
			}
			zoomImageView.setArguments(paramst);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			zoomImageView.show(transaction, "ZOOM_IMAGE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales each axis separately to the target size; going from 100x150 to 300x450, for example,
	 * gives factors of 3.0 and 3.0. The source bitmap is left as it is.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		System.gc();
		return resizedBitmap;
	}

	/**
	 * Lang nghe ket qua lay du lieu ve.
	 * */
	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object data) {
		// A result whose key matches the previous one is dropped, except in type "2" games, where
		// repeats pass; two "Question" results in a row, for example, show only the first. A
		// submit or skip result in between breaks the match, because each one stores its own key.
		if (!keyQueryBefore.equals(keyQuery)
				|| DataManager.getIntanse().getTypeGame().equals("2")) {
			keyQueryBefore = keyQuery;
		} else {
			return;
		}
		switch (keyQuery) {
		case "Question":
			displayDataQuestion(status, error, data);
			break;
		case "SubmitAnswer":
			displayDataAnswer(status, error, data);
			break;
		// A skip triggers a new question only on success; otherwise the question area stays empty.
		case "SkipQuestion":
			if ("200".equals(status)) {
				dowloadDataQuestion();
			}
			break;
		}
	}

	/**
	 * Hien thi ket qua tra loi dung hay sai
	 * */
	private void displayDataAnswer(String status, String error, Object data) {
		try {
			boolean isAnswerTrue = false;
			// Right or wrong is worked out from the numbers rather than from a flag. A rise over
			// the shown score means right: "40" to "50" pops up "+10". Otherwise a drop in
			// remaining wrong answers means wrong: 3 to 2 pops up "-1".
			if (data instanceof JSONObject) {
				JSONObject objectInfor = ((JSONObject) data);
				String point = objectInfor.getString("point");
				String WrongTime = objectInfor.getString("wrongtimes");
				if (status.equals("200")) {
					try {
						String pointBefore = tvPoint.getText().toString();
						int before = Integer.parseInt(pointBefore);
						int apter = Integer.parseInt(point);
						if (before < apter) {
							String pointAdd = "+" + (apter - before);
							if (sound) {
								playAnswerTrueSound();
							}
							isAnswerTrue = true;
							showPopupAddPoint(tvTimeQuestion, pointAdd);
						} else {
							String countAnswerFalseBefore = tvAnswerFalse.getText()
									.toString().substring(1);
							int falseBefore = Integer.parseInt(countAnswerFalseBefore);
							int falseAfter = Integer.parseInt(WrongTime);
							if (falseBefore > falseAfter) {
								String pointAdd = "-" + (falseBefore - falseAfter);
								if (sound) {
									playAnswerFalseSound();
								}
								isAnswerTrue = false;
								showPopupAddPoint(tvTimeQuestion, pointAdd);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Error ---> conver point");
					}
				}
				// On "405" the old title moves to the content line, the title shows the error code
				// in pink, and the row highlight is cleared.
				if (status.equals("405")) {
					tvContentQuestion.setText(tvTitleQuestion.getText());
					tvContentQuestion.setVisibility(View.VISIBLE);
					tvTitleQuestion.setText("Loi 405");
					tvTitleQuestion.setTextColor(Color.parseColor("#EE1289"));
					adapterListview.setColorRowSelect(-1);
				}
				tvPoint.setText(point);
			}
			// In type "2" games a right answer loads the next question at once. A wrong one leaves
			// the question up, drops its id so submit is refused, and waits for the answer
			// countdown or the result check. Other game types always load the next question.
			switch (DataManager.getIntanse().getTypeGame()) {
			case "2":
				tvTitleQuestion.setTextColor(Color.parseColor("#EE1289"));
				tvContentQuestion.setText(tvTitleQuestion.getText());
				tvContentQuestion.setVisibility(View.VISIBLE);
				if (isAnswerTrue) {
					tvTitleQuestion
							.setText("Chúc mừng ! Bạn đã trả lời đúng câu hỏi");
					dowloadDataQuestion();
				} else {
					tvTitleQuestion
							.setText("Bạn đã trả lời sai, hãy đợi hết thời gian để lấy câu hỏi tiếp theo");
					adapterListview.setColorRowSelect(-1);
					IDQuestion = null;
				}
				return;
			}
			dowloadDataQuestion();
		} catch (Exception e) {
			e.printStackTrace();
			tvTitleQuestion.setText(status + "\n" + error);
		}
	}

	/**
	 * Lang nghe ket qua tai anh ve.
	 * */
	@Override
	public void onDataRelust(Object data) {
		try {
			if (data instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) data;
				int heightLayout = rlQuesttion.getHeight();
				int widthLayout = rlQuesttion.getWidth();
				int heightBitmap = bitmap.getHeight();
				int widthBimap = bitmap.getWidth();
				// Only bitmaps smaller than the question area in both dimensions are scaled up. Any
				// other one, and every one while the area is unmeasured (size 0), is shown as it is,
				// and the view fits it into the area.
				if (heightBitmap >= heightLayout
						|| widthBimap >= widthLayout) {
					imvQuestion.setImageBitmap(bitmap);
					return;
				}
				// The scale is a whole number, taken by integer division along the image's longer
				// side. A 150-high, 100-wide image in a 500 by 800 area, for example, gives 500 /
				// 150 = 3 and a 450 by 300 result.
				long proportion;
				if (heightBitmap >= widthBimap) {
					proportion = heightLayout / heightBitmap;
				} else {
					proportion = widthLayout / widthBimap;
				}
				int heightBitmapNew = (int) (heightBitmap * proportion);
				int widthBimapNew = (int) (widthBimap * proportion);
				Bitmap bmNew = getResizedBitmap(bitmap, widthBimapNew,
						heightBitmapNew);
				imvQuestion.setImageBitmap(bmNew);
			}
		} catch (Exception e) {
			// Any failure while scaling or showing the image shows the no-image icon instead.
			imvQuestion.setImageResource(R.drawable.icon_no_image);
		}
	}

	/**
	 * Lang nghe su kien co nguoi tra loi dung
	 * */
	@Override
	public void onMemberAnserTrue(JSONObject data) {
		try {
			// When the result check reports a right answer by a member, the wait countdown of
			// "timespan" seconds starts and the options are cleared, so nothing more can be picked
			// for this question.
			int timeSpace = data.getInt("timespan");
			waitingGetQuestion(timeSpace);
			listAnswer.clear();
			adapterListview.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Thoi gian tra loi cau hoi
	 * */
	private class TimeAnswer extends CountDownTimer {
		/**
		 * Minutes are padded to two characters with a space, seconds with a zero.
		 */
		private static final String FORMAT = "%2d:%02d";
		private TextView tvDisplay;
		private ProgressBar pbDisplay;
		private boolean isdisplayfull;

		/**
		 * Countdowns longer than 60000 ms show minutes:seconds; shorter ones show whole seconds
		 * only.
		 */
		public TimeAnswer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			isdisplayfull = false;
			if (millisInFuture > SECOND_TIME_ANSWER) {
				isdisplayfull = true;
			}
		}

		public void setProgressBarDisplay(ProgressBar pbDisplay) {
			this.pbDisplay = pbDisplay;
		}

		public void setTextViewDisplay(TextView tvDisplay) {
			this.tvDisplay = tvDisplay;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining time is stored first, so the hint button always reads the latest tick.
			timeFinished.set(millisUntilFinished);
			// Seconds are truncated, so 59999 ms shows 59; the progress bar counts up from 0
			// toward 60 as this value falls.
			int seconds = (int) TimeUnit.MILLISECONDS
					.toSeconds(millisUntilFinished);
			if (pbDisplay != null) {
				pbDisplay.setProgress(MAX_TIME_ANSWER - seconds);
			}
			if (tvDisplay != null) {
				if (isdisplayfull) {
					// Shows the minutes within the hour and the seconds within the minute; 95000
					// ms, for example, gives " 1:35".
					String display = String.format(
							FORMAT,
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
									- TimeUnit.HOURS
											.toMinutes(TimeUnit.MILLISECONDS
													.toHours(millisUntilFinished)),
							TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes(millisUntilFinished)));
					tvDisplay.setText(display);
				} else {
					tvDisplay.setText(String.valueOf(seconds));
				}
			}
		}

		@Override
		public void onFinish() {
			if (pbDisplay != null) {
				pbDisplay.setProgress(MAX_TIME_ANSWER);
			}
			if (tvDisplay != null) {
				tvDisplay.setText(String.valueOf(0));
			}
			// On expiry the question text is cleared and the flow moves on: type "2" games request
			// a new question directly, while others report a skip whose success result requests
			// the next one.
			tvContentQuestion.setText("");
			tvTitleQuestion.setText("");
			tvTitleQuestion.setTextColor(Color.WHITE);
			if (DataManager.getIntanse().getTypeGame().equals("2")) {
				dowloadDataQuestion();
			} else {
				skipQuestion(IDQuestion);
			}
		}
	}

	/**
	 * Thoi gian choi game
	 * */
	private class TimePlay extends CountDownTimer {
		/**
		 * Zero-padded minutes and seconds with whole hours dropped; 3725000 ms, for example, shows
		 * "02:05".
		 */
		private static final String FORMAT = "%02d:%02d";
		private TextView tvDisplay;

		public TimePlay(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void setTextViewDisplay(TextView textViewDisplay) {
			this.tvDisplay = textViewDisplay;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (tvDisplay != null) {
				tvDisplay
						.setText(String
								.format(FORMAT,
										TimeUnit.MILLISECONDS
												.toMinutes(millisUntilFinished)
												- TimeUnit.HOURS
														.toMinutes(TimeUnit.MILLISECONDS
																.toHours(millisUntilFinished)),
										TimeUnit.MILLISECONDS
												.toSeconds(millisUntilFinished)
												- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
														.toMinutes(millisUntilFinished))));
			}
		}

		@Override
		public void onFinish() {
			try {
				if (tvDisplay != null) {
					tvDisplay.setText("End Time");
				}
				// Play time is over: special questions are disabled, the game-over dialog opens,
				// the answer countdown stops, and the answer controls and counters are hidden.
				buySpecialQuestion = false;
				GameOverDialog gameover = new GameOverDialog();
				Bundle paramst = new Bundle();
				paramst.putString("id", IDGame);
				gameover.setArguments(paramst);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				gameover.show(transaction, "GameOver");
				tvTitleQuestion.setText(R.string.text_end_time_play_game);
				if (timeAnswer != null) {
					timeAnswer.cancel();
				}
				if (popupHint != null) {
					popupHint.dismissPopupHint();
				}
				gvAnser.setVisibility(View.INVISIBLE);
				btSubmit.setVisibility(View.INVISIBLE);
				tvAnswerFalse.setVisibility(View.INVISIBLE);
				tvSpecial.setVisibility(View.INVISIBLE);
				tvPoint.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
