/*
 * Polls the server every ten seconds for the result of a question. start() cancels any pending
 * poll, dismisses the previous player dialog and posts run() after TIME_REQUEST. run() sends a
 * "QuestionResult" request with the game and question IDs, the stored token and the game type. A
 * "402" status posts another poll, while "200" stops polling, shows a dialog with the answering
 * player's name, avatar and answer, and passes the data to the OnMemberAnswerTrueListener. Set
 * both IDs before start(), because run() reads them when it fires.
 */
package vn.synovo.gamedt.utils;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import java.util.HashMap;

import org.json.JSONObject;

import vn.synovo.gamedt.dialoges.InfoPlayerAnswerDialog;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;

public class CheckQuestionResult implements OnLoadDataCompleteListener,Runnable {
	private String IDGame;
	private String IDQuestion;
	private OnMemberAnswerTrueListener onMemberAnserTrue;
	private ActionBarActivity activity;
	private InfoPlayerAnswerDialog infoPlayerAnswerDialog;
	/**
	 * Created on the constructing thread and used both to post and to cancel polls.
	 */
	private Handler hander = new Handler();
	private static final int TIME_REQUEST = 1000 * 10; // 10 giây
	public CheckQuestionResult(ActionBarActivity activit) {
	activity =activit;	
	}
	/**Đặt ID của game
	 * @param ID ID của game
	 */
	public void setIDGame(String ID){		
		IDGame = ID;
	}
	/**Xét ID Câu hỏi
	 * @param ID Đặt ID của câu hỏi.
	 */
	public void setIDQuestion(String ID){
		IDQuestion = ID;
	}
	public void start(){
		// Cancelling first keeps a repeated start() from leaving two polls queued.
		cancelCheckQuestionResult();
		if(infoPlayerAnswerDialog !=null){
			infoPlayerAnswerDialog.dismiss();
			infoPlayerAnswerDialog = null;
		}
	hander.postDelayed(this, TIME_REQUEST);
	}
	public void setOnMemberAnswerTrueListener(OnMemberAnswerTrueListener onMemberAnswerTrueListener){
	onMemberAnserTrue = onMemberAnswerTrueListener;	
	}
	public void cancelCheckQuestionResult(){
		try {
			hander.removeCallbacks(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object dataReslust) {
		// Statuses other than "200" and "402" neither notify nor repost, so polling stops without
		// any callback.
		switch (status) {
		case "200":
			cancelCheckQuestionResult();
			// Without a listener a "200" result is dropped: no dialog is shown and nothing is
			// passed on.
			if(onMemberAnserTrue != null){
				cancelCheckQuestionResult();
				JSONObject data = (JSONObject) dataReslust;
					parseInforPlayerAnser(data);				
				onMemberAnserTrue.onMemberAnserTrue(data);
			}
			break;
		case "402":
			hander.postDelayed(this, TIME_REQUEST);
			break;

		}
		
	}
	@Override
	public void run() {
		getQuestionResult(IDGame, IDQuestion);
	}
	
	private void getQuestionResult(String IDGame,String IDQuestion){
		DataManager dataManager = DataManager.getIntanse(activity);
		HashMap<String, String> paramst = new HashMap<String, String>();
		paramst.put("idquestion",IDQuestion);
		paramst.put("id", IDGame);
		paramst.put("TokenUser", dataManager.getToken());
		paramst.put("Type", dataManager.getTypeGame());
		// Registering this object right before loadData routes the response back to
		// onLoadDataComplete.
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("QuestionResult", paramst);
	}
	public interface OnMemberAnswerTrueListener{
		public void onMemberAnserTrue(JSONObject data);
	}
	//_________________Parse Json data
	private void parseInforPlayerAnser(JSONObject objRoot){
		try {
			// A missing nested "data" object or key skips the dialog, but the listener is still
			// notified afterwards.
			JSONObject	  data = objRoot.getJSONObject("data");
			String name = data.getString("fullname");
			String answer = data.getString("optiontitle");
			String avatar = data.getString("avatarmedium");
			// An empty avatar falls back to a fixed drawable reference, so the dialog always gets
			// an image source.
			avatar = avatar.isEmpty() ? "drawable://2130837771" : avatar;
			showDialogInfoPlayer(name, avatar,answer);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	private void showDialogInfoPlayer(String namePlayer,String avatr,String Answer){
		infoPlayerAnswerDialog = new InfoPlayerAnswerDialog();
		Bundle paramst = new Bundle();
		paramst.putString("fullname", namePlayer);
		paramst.putString("answer", Answer);
		paramst.putString("avatar", avatr);
		infoPlayerAnswerDialog.setArguments(paramst);
		// Kept in the field so the next start() can dismiss it.
		infoPlayerAnswerDialog.show(activity.getSupportFragmentManager(), "InfoPlay");
	}
}
