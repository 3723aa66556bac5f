/*
 * Shows the challenges the user has sent for one game and lets each one be cancelled. onStart
 * requests the list through the shared DataManager, and a row's refuse button starts a cancel
 * request. Both requests register this fragment as the DataManager listener, and
 * onLoadDataComplete tells the two answers apart by their query key. Each answer edits listData in
 * place and then notifies the adapter. positionClick carries the clicked row from the click
 * handler to the cancel answer.
 */
package vn.synovo.gamedt.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.InviteChallengeListViewAdapter;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

/**
 * Fragment  thách đấu gửi đi
 */
public class ChallengeListSendFragment extends Fragment implements AdapterView.OnItemClickListener, OnLoadDataCompleteListener  {

    private ListView lvContent;// list view chứa nội dung chi tiết
    private InviteChallengeListViewAdapter adapter;// Adapter cho listview
    private List<JSONObject> listData;// mảng chứa danh sách thách đấu
    private Activity activity;// activity chứa fragment
    /**
     * Holds -1 while no cancel is pending. It indexes listData directly, which works because the
     * list has only a footer and no header, so row positions start at 0.
     */
    private int positionClick;// biến chứa vị trí của item muốn hủy  thách đấu
    private String IDGame;// biến chứa id gamepla muốn hủy thách đấu
    private View formLoading;// form loading
    private TextView tvMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        IDGame = "";
        positionClick = -1;
        listData = new ArrayList<JSONObject>();
        adapter = new InviteChallengeListViewAdapter(activity, listData);
        // Sets the rows up for sent challenges: the accept button is hidden and the refuse button
        // is relabelled with the cancel string, so cancel is the only action on a row.
        adapter.setTypeDisplay(InviteChallengeListViewAdapter.TypeDisplay.SEND_CHALLENGE);
        adapter.setVisbleButtomAccept(View.GONE);
        adapter.setTextButtomRefuse(getString(R.string.text_label_cane));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_list_send, container, false);
        formLoading = view.findViewById(R.id.view_loading_data_form_loading);
        lvContent = (ListView) view.findViewById(R.id.fragment_challenge_list_send_lvContent);
        View viewFooter = activity.getLayoutInflater().inflate(R.layout.view_footer_notifcation_listview, null);
        tvMsg = (TextView) viewFooter.findViewById(R.id.view_footer_notification_listview_tvMsg);
        // Passing false as isSelectable keeps the footer message row from being clicked or
        // selected. It stays below all rows and carries the empty-list text.
        lvContent.addFooterView(viewFooter, null, false);
        OverScrollDecoratorHelper.setUpOverScroll(lvContent);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list stays hidden behind the loading form until an answer arrives, and
        // onLoadDataComplete reverses both. Because this runs on every start, returning to the
        // fragment reloads the list.
        lvContent.setVisibility(View.GONE);
        formLoading.setVisibility(View.VISIBLE);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(this);
        Typeface typeTextview = Typeface.createFromAsset(getActivity().
                getAssets(), "fonts/Facebook.ttf");
        tvMsg.setTypeface(typeTextview);
        // When offline no request is made, so the loading form is hidden and the list shown here.
        if (!Connect.isOnline()) {
            Toast.makeText(getActivity(), R.string.
                    text_no_have_connect_internet, Toast.LENGTH_LONG).show();
            formLoading.setVisibility(View.GONE);
            lvContent.setVisibility(View.VISIBLE);
        } else {
            Bundle params = getArguments();
            // The "id" argument names the game. Without it, the empty string is sent as the id.
            IDGame = params.getString("id", "");
            getChallengeResponse(IDGame);
        }
    }

    /**
     * Hàm tải danh sách thách đấu gửi đi
     * @param IDGame
     */
    private void getChallengeResponse(String IDGame) {
        DataManager dataManager = DataManager.getIntanse(activity);
        HashMap<String, String> paramst = new HashMap<String, String>();
        paramst.put("TokenUser", dataManager.getToken());
        paramst.put("id", IDGame);
        // The listener is set before loadData so that the answer reaches this fragment. The key
        // "ChallengeResponse" is what onLoadDataComplete switches on.
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("ChallengeResponse", paramst);
    }
    
    /**
     * Hàm hủy thách đấu
     * @param IDGame
     * @param IDMember
     */
    private void canelChallenge(String IDGame, String IDMember) {
        DataManager dataManager = DataManager.getIntanse(activity);
        HashMap<String, String> paramst = new HashMap<String, String>();
        paramst.put("TokenUser", dataManager.getToken());
        paramst.put("id", IDGame);
        // The member to uninvite is sent as "idinvite" next to the game id. The answer comes back
        // under the key "ChallengeCanel".
        paramst.put("idinvite", IDMember);
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("ChallengeCanel", paramst);
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        try {
            // Acts only when the clicked view carries the refuse button's id; any other click does
            // nothing. For example, a refuse on row 2 stores 2, reads that row's "memberid" and
            // sends it as text. A row without an integer "memberid" throws, the exception is
            // printed, and no request is sent.
            if (view.getId() == R.id.row_listview_invite_challenge_btRefuse) {
                positionClick = position;
                JSONObject data = (JSONObject) adapter.getItemAtPosition(position);
                int IDMember = data.getInt("memberid");
                canelChallenge(IDGame, String.valueOf(IDMember));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
        // Both kinds of answer end the loading state, so the form is hidden first whatever the
        // key.
        formLoading.setVisibility(View.GONE);
        lvContent.setVisibility(View.VISIBLE);
        switch (keyQuery) {
            case "ChallengeResponse":
                // A result that is not a list leaves the current rows untouched.
                if (dataReslust instanceof List<?>) {
                    @SuppressWarnings("unchecked")
                    List<JSONObject> listSendChallenge = (List<JSONObject>) dataReslust;
                    // Replaces the existing rows. listData is the list the adapter was built
                    // with in onCreate, so notifying the adapter redraws it.
                    listData.clear();
                    listData.addAll(listSendChallenge);
                    adapter.notifyDataSetChanged();
                    if (listData.size() == 0) {
                        tvMsg.setText("Không có thách đấu gửi đi");
                    }
                }
                break;
            case "ChallengeCanel":
                if (dataReslust instanceof String) {
                    // Only status "200" removes the row at positionClick and resets it to -1. For
                    // example, cancelling row 2 of 3 leaves 2 rows and no message, while
                    // cancelling the last remaining row sets the empty message.
                    if ("200".equals(status)) {// hủy thành công
                        listData.remove(positionClick);
                        adapter.notifyDataSetChanged();
                        positionClick = -1;
                        if (listData.size() == 0) {
                            tvMsg.setText("Không có thách đấu gửi đi");
                        }
                    } else {
                        // On failure the server's error text is shown as the message.
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }

    }
}
