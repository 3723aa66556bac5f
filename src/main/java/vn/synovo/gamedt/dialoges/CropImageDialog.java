/*
 * Shows an image passed in as encoded bytes, lets the user choose an area on a CropImageView, and
 * hands the cropped bitmap to the listener given through setOnBitmapCropListener. The bytes are
 * read from the "byte_arrya_bitmap" argument and decoded again on every start. Pressing crop
 * passes the result on if a listener is set, then closes the dialog.
 */
package vn.synovo.gamedt.dialoges;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnBitmapCropListener;
import vn.synovo.gamedt.widget.CropImageView;

public class CropImageDialog extends DialogFragment implements OnClickListener,OnGlobalLayoutListener
{
	/**
	 * Optional: when it is null, the crop is still made but dropped, and the dialog still closes.
	 * It must be set before the crop button is pressed to receive anything.
	 */
	private OnBitmapCropListener onBitmapCrop;
	private ImageView imvBackground;
	private CropImageView imgView;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion_2;
		return dialog;
	}
	public void setOnBitmapCropListener(OnBitmapCropListener onBitmapCropListener){
		
		this.onBitmapCrop=onBitmapCropListener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_crop_image, container, false);
		this.imvBackground=(ImageView) view.findViewById(R.id.fragment_crop_image_imvBackground);
		this.imgView=(CropImageView) view.findViewById(R.id.fragment_crop_image_imvMain);
		Button btCrop=(Button) view.findViewById(R.id.fragment_crop_image_btCrop);
		btCrop.setOnClickListener(this);
		Typeface typeTextview=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
		btCrop.setTypeface(typeTextview);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		ViewTreeObserver viewTreeObserver=this.imvBackground.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
		
		// The arguments must hold this byte array, because a missing array throws when its length
		// is read. Bytes that cannot be decoded give a null bitmap and leave the view empty.
		byte[] byteArray=getArguments().getByteArray("byte_arrya_bitmap");
		Bitmap bmp=BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		this.imgView.setImageBitmap(bmp);
		
	}
	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.fragment_crop_image_btCrop:
			 Bitmap bmCrop=imgView.getCroppedBitmap();
			if(this.onBitmapCrop!=null){
				this.onBitmapCrop.onBitmapCrop(bmCrop);
			}
			break;
		}
		this.dismiss();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the background image removes the view's reference to its bitmap.
		this.imvBackground.setImageBitmap(null);
	}
	@Override
	public void onGlobalLayout() {
		this.imvBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
