/*
 * Shows one of two list fragments inside a titled dialog, decorates the dialog with images loaded
 * asynchronously, and can share a picture of its whole view. onCreate reads the arguments to
 * choose the window style, and onCreateView inflates the layout and keeps the views it needs.
 * onStart then loads the main background, sets the title and font, and puts the chosen child
 * fragment into the content container. The title's background waits until the first layout pass
 * reaches onGlobalLayout, and onDestroy clears the backgrounds set on the three kept views.
 * Arguments must be set before the dialog is shown, because onCreate and onStart read them without
 * a null check.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.fragments.ListOfPlayerFragment;
import vn.synovo.gamedt.fragments.RootFragment;
import vn.synovo.gamedt.fragments.TableRatingsFragment;
import vn.synovo.gamedt.utils.ShareBitmap;
import vn.synovo.gamedt.utils.Utils;

public class ShowInformationDialog extends DialogFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener{
    private TextView tvTitle;
    private View vMain,vMainSub;
    private Button btShare;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature only works before the window's content is added, so it is called here,
        // before onCreateView supplies the layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own images show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the key is missing or false, the default dialog style stays. If it is true, a
        // fullscreen no-title theme is used, and setStyle has to run here, before the dialog is
        // created.
        boolean fullScreen = getArguments().getBoolean("DialogFullScreen", false);
        if(fullScreen){
            setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vMain     = inflater.inflate(R.layout.fragment_dialog_show_information,container,false);
        vMainSub  = vMain.findViewById(R.id.fragment_dialog_show_information_vMainSub);
        // The close image goes through onClick, which dismisses the dialog.
        vMain.findViewById(R.id.fragment_dialog_show_information_imvClose).setOnClickListener(this); // Button Close
        tvTitle = (TextView) vMain.findViewById(R.id.fragment_dialog_show_information_tvTitle);
        btShare = (Button) vMain.findViewById(R.id.fragment_dialog_show_information_btShare) ;
        return vMain;
    }

    @Override
    public void onStart() {
        super.onStart();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The load is asynchronous, so the main background can appear after onStart has returned.
        // It runs on every onStart, so coming back to the dialog loads the image again.
        imageLoader.loadImage("drawable://2130837627",new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                vMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });

        // The title background is loaded only after layout. The listener is added on each onStart
        // and removes itself on its first call.
        ViewTreeObserver vto = tvTitle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        btShare.setOnClickListener(this);

        Bundle paramst  = getArguments();
        String title    = paramst.getString("title", "");
        // Tag_Fragment selects the child class, and the FragmentData bundle is handed to that
        // child as its arguments.
        String tagFragment = paramst.getString("Tag_Fragment","");
        Bundle data     =paramst.getBundle("FragmentData");

        tvTitle.setText(title.toUpperCase());
        Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
        tvTitle.setTypeface(typeTextview);
        btShare.setTypeface(typeTextview);

        RootFragment fragment =null;
        // "fragment_list_of_player" creates a ListOfPlayerFragment and "fragment_table_rating"
        // creates a TableRatingsFragment.
        switch (tagFragment){
            case "fragment_list_of_player":
                fragment = new ListOfPlayerFragment();
                break;
            case "fragment_table_rating":
                fragment = new TableRatingsFragment();
                break;
        }

        fragment.setArguments(data);
        // The child fragment manager ties the child to this dialog's lifecycle. Because replace is
        // used, each onStart swaps in a fresh child instead of stacking a new one on top.
        FragmentManager myFragmentManager   = getChildFragmentManager();
        FragmentTransaction myTransact      = myFragmentManager.beginTransaction();
        myTransact.replace(R.id.fragment_dialog_show_information_flContent, fragment);
        myTransact.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the backgrounds to null drops the views' references to the bitmaps set by the
        // image loads.
        vMain.setBackgroundDrawable(null);
        vMainSub.setBackgroundDrawable(null);
        tvTitle.setBackgroundDrawable(null);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only passes the call through to the superclass, so transitions behave as they do by
        // default.
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_dialog_show_information_imvClose :
                dismiss();
            break;
            case R.id.fragment_dialog_show_information_btShare :
                // The whole main view is captured, so the shared picture includes the title, the
                // child's content and the buttons.
                shareTableRating(vMain);
            break;
        }
    }

    private void shareTableRating(View viewShare){
        // If the capture returns null, only an error toast is shown. Otherwise the bitmap goes to
        // ShareBitmap.
        Bitmap bitmap = Utils.getBitmapFromView(viewShare);
        if(bitmap!=null) {
            ShareBitmap shareBitmap = new ShareBitmap(getContext());
            shareBitmap.execute(bitmap);
        }else{
            Toast.makeText(getContext(), R.string.text_error_share, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first so that later layout passes do not start more loads of the
        // same title image.
        tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("drawable://2130837875",new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                 tvTitle.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });
    }
}
