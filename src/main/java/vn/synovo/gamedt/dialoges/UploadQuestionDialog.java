/*
 * Shows a full-screen, titleless dialog with a transparent window, where the user types a question
 * and four answers and sends them to the server. onCreateView binds the views. onStart applies an
 * asset font, sets hints and click handlers, and registers a one-shot layout listener that loads a
 * background image into the main layout. Tapping upload hides the form behind a loading view,
 * joins the texts into one content string and asks the shared DataManager to run "UploadQuestion".
 * onLoadDataComplete brings the form back and shows a success or failure toast based on the
 * status. The uploaded-questions link opens a MyUploadedQuestion dialog as a child fragment.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Utils;

public class UploadQuestionDialog extends DialogFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, OnLoadDataCompleteListener {
    private EditText edtQuestion;
    private EditText edtAnswer1;
    private EditText edtAnswer2;
    private EditText edtAnswer3;
    private EditText edtAnswer4;

    private LinearLayout layoutMain;
    private Button btCanel;
    private Button btUpload;
    private TextView tvTitle;
    private TextView tvMyUploadedQuestion;

    /**
     * formUpload and pbLoading are shown one at a time: the form while editing, the loading view
     * while an upload is waiting for its reply.
     */
    private View formUpload;
    private View pbLoading;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which is why
        // it is done here on the freshly built dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own background be the only
        // one visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if it is called before onCreateDialog, so it is done in
        // onCreate; the theme makes the dialog fill the screen without a title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_upload_question, container, false);
        edtQuestion = (EditText) view.findViewById(R.id.fragment_dialog_upload_question_edtQuestion);
        edtAnswer1 = (EditText) view.findViewById(R.id.fragment_dialog_upload_question_edtAnswer1);
        edtAnswer2 = (EditText) view.findViewById(R.id.fragment_dialog_upload_question_edtAnswer2);
        edtAnswer3 = (EditText) view.findViewById(R.id.fragment_dialog_upload_question_edtAnswer3);
        edtAnswer4 = (EditText) view.findViewById(R.id.fragment_dialog_upload_question_edtAnswer4);
        btCanel = (Button) view.findViewById(R.id.fragment_dialog_upload_question_btClose);
        btUpload = (Button) view.findViewById(R.id.fragment_dialog_upload_question_btUpload);
        layoutMain = (LinearLayout) view.findViewById(R.id.fragment_dialog_upload_question_llMain);
        pbLoading = view.findViewById(R.id.view_loading_data_form_loading);
        tvTitle = (TextView) view.findViewById(R.id.fragment_dialog_upload_question_tvTitle);
        tvMyUploadedQuestion = (TextView) view.findViewById(R.id.fragment_dialog_upload_question_tvMyUploadedQuestion);
        formUpload = view.findViewById(R.id.fragment_dialog_upload_formUpload);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The background image is loaded only after the main layout has been laid out. Because
        // onStart runs on every start, the listener is added again each time and the image is
        // reloaded.
        ViewTreeObserver viewTreeObserver = layoutMain.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
        Typeface typeTextview=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Facebook.ttf");
        tvTitle.setTypeface(typeTextview);
        tvTitle.setText(R.string.text_label_upload_question);
        btUpload.setTypeface(typeTextview);
        btCanel.setTypeface(typeTextview);
        edtAnswer1.setTypeface(typeTextview);
        edtAnswer2.setTypeface(typeTextview);
        edtAnswer3.setTypeface(typeTextview);
        edtAnswer4.setTypeface(typeTextview);
        edtQuestion.setTypeface(typeTextview);
        tvMyUploadedQuestion.setTypeface(typeTextview);
        edtQuestion.setHint("Câu hỏi");
        edtAnswer1.setHint("Đáp án 1");
        edtAnswer2.setHint("Đáp án 2");
        edtAnswer3.setHint("Đáp án 3");
        edtAnswer4.setHint("Đáp án 4");
        btCanel.setOnClickListener(this);
        btUpload.setOnClickListener(this);
        tvMyUploadedQuestion.setOnClickListener(this);
        tvMyUploadedQuestion.setText("Câu hỏi đã gửi >>");
        btUpload.setBackgroundDrawable(Utils.backgoundDrawable(
                new ColorDrawable(Color.parseColor("#000d31")),
                new ColorDrawable(Color.parseColor("#003988"))
        ));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_dialog_upload_question_tvMyUploadedQuestion:
                MyUploadedQuestion myUploadedQuestion=new MyUploadedQuestion();
                myUploadedQuestion.show(getChildFragmentManager(),"MyUploadedQuestion");
                break;
            case R.id.fragment_dialog_upload_question_btUpload:
                // Only the question text is required. Empty answers are still sent and appear as
                // empty slots in the content string.
                if(edtQuestion.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(), "Chưa nhập câu hỏi ", Toast.LENGTH_LONG).show();
                }else{
                    // The form stays hidden until onLoadDataComplete restores it, so the user
                    // cannot tap upload again while a request is pending.
                    formUpload.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.VISIBLE);
                    String question = edtQuestion.getText().toString();
                    String answer1 = edtAnswer1.getText().toString();
                    String answer2 = edtAnswer2.getText().toString();
                    String answer3 = edtAnswer3.getText().toString();
                    String answer4 = edtAnswer4.getText().toString();
                    this.uploadQuestion(question,answer1,answer2,answer3,answer4);
                }
                break;
            case R.id.fragment_dialog_upload_question_btClose:
                dismiss();
            default:break;
        }
    }

    private void uploadQuestion(String question, String answer1, String answer2, String answer3, String answer4) {
        DataManager dataManager=DataManager.getIntanse(getActivity());
        HashMap<String,String> paramst=new HashMap<>();
        paramst.put("TokenUser",dataManager.getToken());
        // The question and answers are sent as one string. For question "Q" and answers a, b, c,
        // d, the content is "Q A. a B. b C. c D. d".
        String content=question+" A. "+answer1+" B. "+answer2+" C. "+answer3+" D. "+answer4;
        paramst.put("content",content);
        // DataManager is obtained through getIntanse, and this dialog is registered as the
        // receiver of its result just before the query is started.
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("UploadQuestion",paramst);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bitmap background set in onGlobalLayout so the layout no longer holds it once
        // the fragment is destroyed.
        layoutMain.setBackgroundDrawable(null);
    }

    @Override
    public void onGlobalLayout() {
        // Global layout events fire on many layout passes, so the listener removes itself first
        // and the image load runs once per registration.
        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ImageLoader imageLoader=ImageLoader.getInstance();
        // ImageLoader delivers the bitmap asynchronously. The background is set only in
        // onLoadingComplete, so a failed load leaves the layout unchanged.
        imageLoader.loadImage("drawable://2130837902", new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                layoutMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });
    }

    @Override
    public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
        // A reply that comes after the dialog was closed has no screen to show on.
        if (getActivity() == null) {
            return;
        }
        // The form is restored whatever the outcome, so a failed upload can be edited and sent
        // again.
        pbLoading.setVisibility(View.GONE);
        formUpload.setVisibility(View.VISIBLE);
        // Status is compared as a string. Only "200" counts as success; every other value gets the
        // failure toast.
        switch (status){
            case "200":
                Toast.makeText(getContext(), "Đăng câu hỏi thành công ", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(getContext(), "Có lỗi đăng câu hỏi ", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
