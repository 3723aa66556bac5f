package vn.synovo.gamedt.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.ListOfPlayerListViewAdapter;
import vn.synovo.gamedt.dialoges.ProfileDialog;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.ChangeFragment;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.Connect;

/**
 * Fragment hiển thị danh sách người chơi
 */
@SuppressLint("InflateParams")
@TargetApi(12)
public class ListOfPlayerFragment extends RootFragment implements OnLoadDataCompleteListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView lvContent;// list view chứa nội dung nội dung
    private ListOfPlayerListViewAdapter adapter;// adapter cho list view
    private List<JSONObject> listData;// mảng chứa danh sách người chơi
    private View formLoadingData;// view form loading
    private View viewFooterListView;// view dành cho listView
    private ProgressBar prbLoadMore;// progress bar hiển thị load thêm dữ liệu
    private ImageView imvLoadMore;// ảnh mũi tên hiển thị load thêm dữ liệu
    private boolean LoadingMoreData;// biến cho biết có đang load dữ liệu hay ko
    private String IDGame;// biến lưu id game
    private ActionBarActivity activity;// biến lưu activity của fragment này
    private boolean reLoadFragment;// biến cho biết có load lại fragment hay ko
    private int countRecoredRelust;// số recrod hiển thị
    private String filter;// filter tìm kiếm

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page size sent as "c". It is also used to detect the last page.
        countRecoredRelust = 10;
        filter = "";
        activity = (ActionBarActivity) getActivity();
        listData = new ArrayList<JSONObject>();
        adapter = new ListOfPlayerListViewAdapter(activity, listData);
        Bundle paramst = this.getArguments();
        if (paramst != null) {
            // With arguments but no "id", IDGame is null. It is "" only when there are no
            // arguments at all.
            IDGame = paramst.getString("id", null);
        } else {
            IDGame = "";
        }
        reLoadFragment = false;
        LoadingMoreData = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_of_player, container, false);
        formLoadingData = view.findViewById(R.id.view_loading_data_form_loading);
        lvContent = (ListView) view.findViewById(R.id.fragment_list_of_player_lv_content);
        // khởi tạo cho footer của listView
        viewFooterListView = activity.getLayoutInflater().inflate(R.layout.row_load_more_listview, null);
        prbLoadMore = (ProgressBar) viewFooterListView.findViewById(R.id.row_load_more_listview_prb_loadmore);
        imvLoadMore = (ImageView) viewFooterListView.findViewById(R.id.row_load_more_listview_imv_load_more);
        imvLoadMore.setVisibility(View.GONE);
        // The footer is added before setAdapter, because older Android versions only accept
        // footers added before an adapter is set.
        lvContent.addFooterView(viewFooterListView);
        lvContent.setAdapter(adapter);
        lvContent.setOnScrollListener(this);
        lvContent.setOnItemClickListener(this);
        viewFooterListView.setVisibility(View.INVISIBLE);
        OverScrollDecoratorHelper.setUpOverScroll(lvContent);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        int startPage = 1;
        viewFooterListView.setTag(startPage);
        formLoadingData.setVisibility(View.VISIBLE);
        lvContent.setVisibility(View.GONE);
        // After the first reply reLoadFragment is true. A later start reuses the rows already held
        // instead of fetching again.
        if (reLoadFragment) {// nếu đã load fragment rồi thì 
            // hiển thị lại nội dung cũ
            // The footer tag goes on from the pages held, so the next scroll asks for the page
            // after them.
            viewFooterListView.setTag(listData.size() / countRecoredRelust);
            formLoadingData.setVisibility(View.GONE);
            lvContent.setVisibility(View.VISIBLE);
        } else if (!Connect.isOnline()) {// ko có internet , thì ko tải dữ liệu
            Toast.makeText(getActivity(), R.string.
                    text_no_have_connect_internet, Toast.LENGTH_LONG).show();
            formLoadingData.setVisibility(View.GONE);
            lvContent.setVisibility(View.VISIBLE);
        } else {// có internet, tải dữ liệu
            dowloadData(String.valueOf(startPage));
        }
    }

    /**
     * hàm tải danh sách thí sinh tham gia
     * @param page
     */
    private void dowloadData(String page) {
        DataManager dataManager = DataManager.getIntanse(activity);
        HashMap<String, String> paramst = new HashMap<String, String>();
        paramst.put("TokenUser", dataManager.getToken());
        paramst.put("filter", filter);
        // "s" carries the page number and "c" the page size.
        paramst.put("s", page);
        paramst.put("c", countRecoredRelust + "");
        paramst.put("id", IDGame);
        paramst.put("Type", dataManager.getTypeGame());
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("ListOfPlay", paramst);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the footer gives a null item. The exception that follows is caught below, and no
        // dialog opens.
        JSONObject itemAtPosition = (JSONObject) parent.getItemAtPosition(position);
        try {
            int IDMember = itemAtPosition.getInt("id");
            Bundle paramst = new Bundle();
            paramst.putString("id", IDMember + "");
            paramst.putString("gameplay", IDGame);
            DialogFragment dialogProfile = new ProfileDialog();
            dialogProfile.setArguments(paramst);
            // Opens the member's profile with the member id and game id, shown through the child
            // fragment manager.
            dialogProfile.show(getChildFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Fires when the last row, counting the footer, is on screen. LoadingMoreData blocks
        // repeat requests while one is in flight, and it is left true to stop paging for good.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
                && LoadingMoreData == false) {// kéo tới cuối
            LoadingMoreData = true;
            // The footer tag holds the last requested page number. onStart sets it to 1 (or to the
            // pages already held), so the first scroll to the end requests page 2.
            int startPage = (int) viewFooterListView.getTag() + 1;
            viewFooterListView.setTag(startPage);
            prbLoadMore.setVisibility(View.VISIBLE);
            dowloadData(String.valueOf(startPage));
        }
    }

    @Override
    public void onLoadDataComplete(String keyQuery, String status, String error, Object objectData) {
        // Cleared first. It may be set back to true below when paging must end.
        LoadingMoreData = false;// biến cho biết là đã load dữ liệu xong
        reLoadFragment = true;
        prbLoadMore.setVisibility(View.GONE);
        formLoadingData.setVisibility(View.GONE);
        lvContent.setVisibility(View.VISIBLE);
        if (objectData != null) {
            try {
                // kiểm tra xem tokenuser có hết hạn không, hết hạn thì bắt đăng nhập lại
                if (CheckData.checkTokenUserMissing(objectData)) {
                    ChangeFragment.moveLoginActivity(activity, "intent_main", null);
                } else {
                    @SuppressWarnings("unchecked")
                    List<JSONObject> listDataRelust = (List<JSONObject>) objectData ;
                    listData.addAll(listDataRelust);
                    adapter.notifyDataSetChanged();
                    // kiểm tra xem đã hết dự liệu load,
                    // để xóa foolter trong list hiển thị dữ liệu đi tránh load lại lần nữa
                    int recordReciver = (int) viewFooterListView.getTag() * countRecoredRelust;
                    if (listData.size() < recordReciver) {// ko còn dữ liệu load
                        lvContent.removeFooterView(viewFooterListView);
                        LoadingMoreData = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {// ko tải được dữ liệu, dừng tải dữ liệu
            // A null payload ends paging, removes the footer and shows the not-found message.
            LoadingMoreData = true;
            Toast.makeText(activity, R.string.text_recored_not_fount, Toast.LENGTH_LONG).show();
            lvContent.removeFooterView(viewFooterListView);
        }
    }

}
