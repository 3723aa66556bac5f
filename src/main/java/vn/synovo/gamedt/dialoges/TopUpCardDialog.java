/*
 * Takes a card code from the user and sends it, together with the user's token, to DataManager
 * under the query "TopUoCard". On a submit click the code checks connectivity and that the code is
 * not empty, then swaps the input for a loading view. The result arrives in onLoadDataComplete. On
 * success the message is shown and the dialog closes after a delay; in every other case the input
 * comes back with a message. A text watcher groups the typed code with dashes, and a listener set
 * through setOnDialogDimissListener receives this dialog's arguments when it closes.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnDialogDimissListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.Connect;

public class TopUpCardDialog extends DialogFragment implements View.OnClickListener ,OnLoadDataCompleteListener,TextWatcher{
    /**
     * Request parameter name under which the entered code is sent.
     */
    private final String KEY_REQUEST_CODE   ="code";
    private OnDialogDimissListener onDialogDimissListener;
    private EditText edtCode ;
    private TextView tvNotifcation,tvTitle;
    private View btCane,btTopUp,fromLoadingData;
    /**
     * Text length recorded just before each edit. afterTextChanged compares against it to tell
     * additions from deletions.
     */
    int leghtTetxBefore;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog   = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Looks up the platform title divider by its resource name. It may not exist, so the
        // result is checked for null before it is coloured.
        int divierId    = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider    = dialog.findViewById(divierId);
        if(divider!=null)
            divider.setBackgroundColor(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated views are looked up later, in onViewCreated, from the view passed in.
        return inflater.inflate(R.layout.fragment_dialog_top_up_card, container , false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btCane          = view.findViewById(R.id.fragment_dialog_top_up_btCane);
        btTopUp         = view.findViewById(R.id.fragment_dialog_top_up_btTopUpCard);
        edtCode         = (EditText) view.findViewById(R.id.fragment_dialog_top_up_edtCode);
        tvNotifcation   = (TextView) view.findViewById(R.id.fragment_dialog_top_up_tvNotification);
        fromLoadingData = view.findViewById(R.id.view_loading_data_form_loading);
        tvTitle         = (TextView) view.findViewById(R.id.fragment_dialog_top_up_tvTitle);
        // A click that reaches the root view has no matching id, so it falls to the default branch
        // of onClick and dismisses the dialog.
        view.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
        tvNotifcation.setTypeface(typeTextview);
        edtCode.setTypeface(typeTextview);
        tvTitle.setText(R.string.top_up_card);
        tvTitle.setTypeface(typeTextview);
        edtCode.addTextChangedListener(this);

        btTopUp.setOnClickListener(this);
        btCane.setOnClickListener(this);
    }

    public void setOnDialogDimissListener(OnDialogDimissListener onDialogDimissListener){
        this.onDialogDimissListener = onDialogDimissListener;
    }

    private void topupCard(String code){
        // This dialog is registered as the load listener before loadData is called, so the reply
        // is delivered to onLoadDataComplete.
        DataManager dataManager  = DataManager.getIntanse(getActivity());
        HashMap<String,String> paramst = new HashMap<>();
        paramst.put("TokenUser",dataManager.getToken());
        paramst.put(KEY_REQUEST_CODE,code);
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("TopUoCard", paramst);
    }

    /**
     * The 2000 ms delay leaves the success message on screen before the dialog closes. The app
     * may have been left in the meantime, so the close is allowed after the state is saved.
     */
    private void dimissDialog(final DialogFragment dialog){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               dialog.dismissAllowingStateLoss();
            }
        },2000);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.fragment_dialog_top_up_btCane :
                dismiss();
                break;
            case R.id.fragment_dialog_top_up_btTopUpCard :
                // Connectivity is checked before the code, so offline users see the connection
                // message even when the field is empty.
                if(Connect.isOnline()) {
                    String code = edtCode.getText().toString();
                    if (!code.isEmpty()) {
                        // The notice and the input are hidden behind the loading view until
                        // onLoadDataComplete restores them.
                        tvNotifcation.setVisibility(View.GONE);
                        edtCode.setVisibility(View.GONE);
                        fromLoadingData.setVisibility(View.VISIBLE);
                        topupCard(code);
                    } else {
                        Toast.makeText(getActivity(), R.string.text_no_input_point, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional. It receives this dialog's arguments, which are null if none
        // were set.
        if(onDialogDimissListener!=null){
            onDialogDimissListener.onDialogDimiss(getArguments());
        }
    }

    @Override
    public void onLoadDataComplete(String keyQuery, String status, String error, Object objectData) {
        if(objectData!=null){
            // Only status "200" with data counts as success, and the message shown then comes from
            // the error parameter. The return skips the restore steps below, so the input stays
            // hidden while the delayed close runs.
            switch (status){
                case "200" :
                    fromLoadingData.setVisibility(View.GONE);
                    tvNotifcation.setVisibility(View.VISIBLE);
                    tvNotifcation.setText(error);
                    dimissDialog(this);
                return;
            }
        }
        // Any other status shows the server's message, and a reply that could not be read (no data)
        // the no-connection text. Both bring the input back so the code can be corrected and resent.
        fromLoadingData.setVisibility(View.GONE);
        tvNotifcation.setVisibility(View.VISIBLE);
        edtCode.setVisibility(View.VISIBLE);
        tvNotifcation.setText(objectData!=null ? error : getString(R.string.text_no_have_connect_internet));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Reads the length from the field itself rather than from the callback's parameters.
        leghtTetxBefore     = edtCode.getText().length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // While typing, insert a dash after every group of four characters
        if(leghtTetxBefore< s.length()) {
            if(((s.length()+1)%5 ==0))
                s.append("-");
        }
    }
}
