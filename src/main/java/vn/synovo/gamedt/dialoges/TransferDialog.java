/*
 * Offers a fullscreen menu of four buttons. Three of them open another dialog (card top-up,
 * ChallengeDialog, TransferHistoryDialog) on the same fragment manager and then dismiss this one;
 * the fourth only closes. onCreateView keeps the views, and onStart sets a fixed title, the font,
 * two-colour backgrounds and the click listeners. The main layout's background image is loaded
 * once the first layout pass reaches onGlobalLayout.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.utils.Utils;

public class TransferDialog extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener,View.OnClickListener {

    private View layoutMain;
    private TextView tvTitle;
    private Button btTopupCard,btGiftOwl,btTranferHistory,btClose;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog   = super.onCreateDialog(savedInstanceState);
        // The title feature is removed before any content is set, which the window requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike ShowInformationDialog, the fullscreen theme is applied here without checking any
        // argument.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view           = inflater.inflate(R.layout.fragment_dialog_transfer, container, false);
        layoutMain    = view.findViewById(R.id.fragment_dialog_transfer_llMain);
        tvTitle             = (TextView) view.findViewById(R.id.fragment_dialog_transfer_tvTitle);
        btClose             = (Button) view.findViewById(R.id.fragment_dialog_transfer_btClose);
        btGiftOwl           = (Button) view.findViewById(R.id.fragment_dialog_transfer_btGiftOwl);
        btTranferHistory    = (Button) view.findViewById(R.id.fragment_dialog_transfer_btTransferHistory);
        btTopupCard         = (Button) view.findViewById(R.id.fragment_dialog_transfer_btTopupCard);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added on each onStart and removes itself on its first layout callback,
        // so each registration starts exactly one background load.
        ViewTreeObserver vto = layoutMain.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        // The title is a fixed literal rather than a string resource, so it is not localised.
        String title = "Giao Dịch";
        Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
        tvTitle.setText(title);
        tvTitle.setTypeface(typeTextview);
        btGiftOwl.setTypeface(typeTextview);
        btTopupCard.setTypeface(typeTextview);
        btTranferHistory.setTypeface(typeTextview);
        btClose.setTypeface(typeTextview);

        // The three action buttons get the same pair of colours through Utils.backgoundDrawable.
        // The close button keeps whatever background its layout gives it.
        btGiftOwl.setBackgroundDrawable(Utils.backgoundDrawable(new ColorDrawable(Color.parseColor("#000d31")),new ColorDrawable(Color.parseColor("#003988"))));
        btTopupCard.setBackgroundDrawable(Utils.backgoundDrawable(new ColorDrawable(Color.parseColor("#000d31")),new ColorDrawable(Color.parseColor("#003988"))));
        btTranferHistory.setBackgroundDrawable(Utils.backgoundDrawable(new ColorDrawable(Color.parseColor("#000d31")),new ColorDrawable(Color.parseColor("#003988"))));

        btGiftOwl.setOnClickListener(this);
        btTopupCard.setOnClickListener(this);
        btTranferHistory.setOnClickListener(this);
        btClose.setOnClickListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before loading so that later layout passes do not load the image
        // again.
        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("drawable://2130837902",new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                layoutMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_dialog_transfer_btTopupCard :
                TopUpCardDialog topUpCardDialog = new TopUpCardDialog();
                // The new dialog is shown before this one is dismissed, and on the same fragment
                // manager. It gets no arguments and no dismiss listener.
                topUpCardDialog.show(getFragmentManager(),"TOP_UP_CARD_DIALOG");
                dismiss();
                break;
            case R.id.fragment_dialog_transfer_btGiftOwl :
                ChallengeDialog challenge = new ChallengeDialog();
                Bundle paramst = new Bundle();
                // Forwards the "id" argument to the challenge dialog, or an empty string if it is
                // absent. This needs this dialog's arguments to have been set, since
                // getArguments() is read without a null check.
                paramst.putString("id",getArguments().getString("id",""));
                challenge.setArguments(paramst);
                challenge.show(getFragmentManager(),"Challengen");
                dismiss();
                break;
            case R.id.fragment_dialog_transfer_btTransferHistory :
                // Opened with no arguments, on the same manager as the other targets.
                TransferHistoryDialog transferHistoryDialog = new TransferHistoryDialog();
                transferHistoryDialog.show(getFragmentManager(), "TRANSFER_HISTORY_DIALOG");
                dismiss();
                break;
            case R.id.fragment_dialog_transfer_btClose :
                dismiss();
                break;
        }
    }
}
