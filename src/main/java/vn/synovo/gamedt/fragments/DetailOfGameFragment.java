/*
 * Shows the details of one game: its title, description, content, start and end time, and an
 * image. onStart records this screen through StateFragment and applies the bundled font. When
 * online, it then requests "InfoOfGame" for the "id" argument through the shared DataManager, with
 * this fragment as the listener. onLoadDataComplete reads the "game" object from the answer and
 * fills the views. The scroll view stays hidden behind the loading form until that answer arrives,
 * or is shown at once with a toast when offline.
 */
package vn.synovo.gamedt.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.models.StateFragment;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.TimeUtil;

@SuppressLint("InflateParams")
@TargetApi(11)
public class DetailOfGameFragment extends RootFragment implements OnLoadDataCompleteListener {

    private ScrollView scvMain;// scrollview chứa nội dung
    private TextView tvTitle, tvDesc, tvContent, tvDateStart,
            tvDateEnd;// các text view nội dung
    private ImageView imvThum;// hình ảnh của game
    private View formLoading;// form loading
    private ActionBarActivity activity;// activity của fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActionBarActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_of_game, container, false);
        formLoading = view.findViewById(R.id.view_loading_data_form_loading);
        scvMain = (ScrollView) view.findViewById(R.id.fragment_detail_of_contest_scv_main);
        tvTitle = (TextView) view.findViewById(R.id.fragment_detail_of_contest_tv_title);
        tvDesc = (TextView) view.findViewById(R.id.fragment_detail_of_contest_tv_desc);
        tvContent = (TextView) view.findViewById(R.id.fragment_detail_of_contest_tv_content);
        tvDateStart = (TextView) view.findViewById(R.id.fragment_detail_of_contest_tv_date_start);
        tvDateEnd = (TextView) view.findViewById(R.id.fragment_detail_of_contest_tv_date_end);
        imvThum = (ImageView) view.findViewById(R.id.fragment_detail_of_contest_imv_thum);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        formLoading.setVisibility(View.VISIBLE);
        scvMain.setVisibility(View.GONE);
        // lưu lại fragment hiện tại vô prefence
        StateFragment.saveStateFragmentCurrent(activity, "fragment_detail_of_contest", "", "");
        // The font is loaded from assets on each start and applied to all five text views.
        Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
        tvDateEnd.setTypeface(typeTextview);
        tvDateStart.setTypeface(typeTextview);
        tvDesc.setTypeface(typeTextview);
        tvContent.setTypeface(typeTextview);
        tvTitle.setTypeface(typeTextview);
        if (!Connect.isOnline()) {
            Toast.makeText(getActivity(), R.string.
                    text_no_have_connect_internet, Toast.LENGTH_LONG).show();
            formLoading.setVisibility(View.GONE);
            scvMain.setVisibility(View.VISIBLE);
        } else {
            Bundle bundle = getArguments();
            // A missing "id" argument is sent as the empty string.
            String id = bundle.getString("id", "");
            dowloadData(id);
        }
    }

    /**
     * Hàm tải thông tin sự kiện giải đấu
     * @param id
     */
    private void dowloadData(String id) {
        DataManager dataManager = DataManager.getIntanse(activity);
        HashMap<String, String> paramst = new HashMap<String, String>();
        paramst.put("TokenUser", dataManager.getToken());
        paramst.put("id", id);
        // The listener is set before loadData so this fragment's onLoadDataComplete receives the
        // answer. keyQuery is not checked there, so any answer delivered to it is read as game
        // details.
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("InfoOfGame", paramst);
    }

    @Override
    public void onLoadDataComplete(String keyQuery, String status, String error, Object objectData) {
        try {
            // The code throws if the result is not a JSONObject, or if it lacks "game" or any of
            // the string keys read below. The exception is printed, and the text views set before
            // it keep their new values.
            JSONObject objectRoot = (JSONObject) objectData;
            JSONObject object = objectRoot.getJSONObject("game");
            tvTitle.setText(object.getString("title"));
            tvDesc.setText(Html.fromHtml(object.getString("desc")));
            String content = object.getString("content");
            // Jsoup keeps only the text of the HTML content, so tags and line breaks are dropped
            // before Html.fromHtml renders it.
            content = Jsoup.parse(content).text();
            tvContent.setText(Html.fromHtml(content));
            String dateStart = object.getString("datestart");
            String dateEnd = object.getString("dateend");
            // TimeUtil reformats both times as hour:minute followed by day/month/year before they
            // are prefixed with their labels.
            dateStart = TimeUtil.converDateTimeToStringByFormat(dateStart, "HH:mm dd/MM/yyyy");
            dateEnd = TimeUtil.converDateTimeToStringByFormat(dateEnd, "HH:mm dd/MM/yyyy");
            tvDateEnd.setText("Thời gian kết thúc: " + dateEnd);
            tvDateStart.setText("Thời gian bắt đầu: " + dateStart);
            String imgPath = object.getString("imgpath");
            // When CheckData.checkString gives a non-empty path, Universal Image Loader loads it
            // into the thumbnail. Otherwise the image view is removed from the layout.
            if (!CheckData.checkString(imgPath, "").isEmpty()) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(imgPath, imvThum);
            } else {
                imvThum.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so the loading form is dismissed even when parsing fails.
        formLoading.setVisibility(View.GONE);
        scvMain.setVisibility(View.VISIBLE);
    }

}
