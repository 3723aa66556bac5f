/*
 * Shows a full-screen dialog for editing the user's profile: email, phone, ID number, birthday,
 * first and last name, and an avatar. It is prefilled from a JSON profile string and avatar bytes
 * passed in the arguments. Pressing update sends up to three requests: an "UpdateInfo" load
 * through DataManager when isUpdate is 0, an "UpdateFullName" load when both names are filled, and
 * an UploadImage start when a cropped avatar was set. The two loads report back to
 * onLoadDataComplete, which shows an alert; a success alert closes itself and this dialog after
 * two seconds. Picking an avatar runs gallery pick, then onActivityResult, then CropImageDialog,
 * then onBitmapCrop, which sets the flag updateAvatar reads.
 */
package vn.synovo.gamedt.dialoges;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnBitmapCropListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.webservice.UploadImage;
import vn.synovo.gamedt.widget.CircleImageView;

/**
 * The dialog is its own click, focus, crop, load and global-layout listener, so each callback
 * branches on a view id or a query key.
 */
@SuppressLint("NewApi")
public class UpdateInfoDialog extends DialogFragment implements
		OnClickListener, OnLoadDataCompleteListener, OnFocusChangeListener,
		OnBitmapCropListener,OnGlobalLayoutListener {
	/**
	 * Cast in onCreate; the ActionBarActivity type is needed for getSupportFragmentManager when
	 * the crop dialog is shown.
	 */
	private ActionBarActivity activity;
	/**
	 * updateInfo hides formRegister and shows formLoadingData; only the Close button of an error
	 * alert swaps them back.
	 */
	private View formLoadingData, formRegister, llMain;
	private TextView tvTitleActivity;
	private EditText edtCMT, edtEmail, edtDateOfBirth, edtPhoneNumber,
			edtFirstName, edtLastName;
	private Button btUpdate;
	private CircleImageView imvAvatar;

	/**
	 * Request code for both gallery pick intents; onActivityResult acts only on this code.
	 */
	private final int RESULT_LOAD_IMAGE = 64;
	/**
	 * Read from the profile's "IsUpdate" value. At 1, filled fields after the two name fields are
	 * disabled, UpdateInfo is not sent, and the UpdateFullName reply is the one that raises the
	 * alert.
	 */
	private int isUpdate;// 0 cho upadte ,1 khong cho update

	/**
	 * Stays null until the first onStart, which uses that null as its first-start test.
	 */
	private Calendar calendar;
	/**
	 * Set only by onBitmapCrop; updateAvatar uploads only while it is true.
	 */
	private boolean changeAvatar;

	/**
	 * Set whenever an alert is shown, so a later UpdateFullName reply does not open a second
	 * alert.
	 */
	private boolean isShowDialogNotification;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title feature is requested here, before the framework sets the dialog's content,
		// since requestFeature fails after that. The transparent background lets the layout's own
		// background show.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle takes effect only if called before the dialog is created, which is why it sits
		// in onCreate.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		activity = (ActionBarActivity) getActivity();
		isUpdate = 0;
		isShowDialogNotification=false;
		changeAvatar=false;
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_info, container,
				false);
		edtCMT = (EditText) view.findViewById(R.id.fragment_update_info_edt_cmt);
		edtEmail = (EditText) view.findViewById(R.id.fragment_update_info_edt_email);
		edtDateOfBirth = (EditText) view.findViewById(R.id.fragment_update_info_edt_date_of_birth);
		edtPhoneNumber = (EditText) view.findViewById(R.id.fragment_update_info_edt_phone_number);
		edtFirstName = (EditText) view.findViewById(R.id.fragment_update_info_edt_firstName);
		edtLastName = (EditText) view.findViewById(R.id.fragment_update_info_edt_lastName);
		imvAvatar=(CircleImageView) view.findViewById(R.id.fragment_update_info_imvAvatar);
		view.findViewById(R.id.fragment_update_info_btUpdateAvatar).setOnClickListener(this);
		btUpdate = (Button) view
				.findViewById(R.id.fragment_update_info_btUpdate);
		tvTitleActivity = (TextView) view
				.findViewById(R.id.fragment_update_info_tvTitleForm);
		formRegister = view.findViewById(R.id.fragment_update_info_form_update);
		formLoadingData = view.findViewById(R.id.view_loading_data_form_loading);
		llMain = view.findViewById(R.id.fragment_update_info_llMain);
		btUpdate.setOnClickListener(this);
		// One font asset is loaded per view creation and shared by all six fields, the title and
		// the button.
		Typeface typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");
		edtCMT.setTypeface(typeTextview);
		edtPhoneNumber.setTypeface(typeTextview);
		edtEmail.setTypeface(typeTextview);
		edtDateOfBirth.setTypeface(typeTextview);
		edtFirstName.setTypeface(typeTextview);
		edtLastName.setTypeface(typeTextview);
		tvTitleActivity.setTypeface(typeTextview);
		btUpdate.setTypeface(typeTextview);
		// The form slides in on creation; updateInfo plays push_up_out on the same view when the
		// request starts.
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.push_up_in);
		formRegister.startAnimation(animation);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered on every start; onGlobalLayout removes it on its first call, so the
		// background loads once per start.
		ViewTreeObserver viewTreeObserver=btUpdate.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
		// The fields and the calendar are filled on the first start only, so what the user typed
		// or picked stays when the dialog starts again, e.g. after the gallery pick.
		boolean firstStart = calendar == null;
		if (firstStart) {
			calendar = Calendar.getInstance();
		}
		edtEmail.setHint(R.string.text_hint_email);
		edtPhoneNumber.setHint(R.string.text_hint_phone_number);
		edtCMT.setHint(R.string.text_hint_personal_code);
		edtDateOfBirth.setHint(R.string.text_hint_birthday);
		edtFirstName.setHint(R.string.text_hint_first_name);
		edtLastName.setHint(R.string.text_hint_last_name);
		imvAvatar.setOnClickListener(this);
		edtDateOfBirth.setOnClickListener(this);
		// On either branch, both the click listener and the focus listener open the date picker.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			edtDateOfBirth.setRawInputType(InputType.TYPE_CLASS_TEXT);
			edtDateOfBirth.setTextIsSelectable(true);
		} else {
			edtDateOfBirth.setRawInputType(InputType.TYPE_NULL);
			edtDateOfBirth.setFocusable(true);
		}
		edtDateOfBirth.setOnFocusChangeListener(this);
		
		

		// get value form argument
		Bundle bundle = getArguments();
		// The avatar bytes under "byte_arrya_bitmap" must be present. The JSON getString and
		// getInt calls throw when a key is missing, and all values are read before any field is
		// set. So a profile without "mobile" leaves every field empty.
		if (bundle != null && firstStart) {
			byte[] byteBitmap=bundle.getByteArray("byte_arrya_bitmap");
			Bitmap bmAvatar=BitmapFactory.decodeByteArray(byteBitmap, 0, byteBitmap.length);
			imvAvatar.setImageBitmap(bmAvatar);
			try {
				JSONObject objectProfileUser = new JSONObject(
						bundle.getString("profile_user", "{}"));
				String firstName = CheckData.checkString(
						objectProfileUser.getString("firstname"), "");
				String lastName = CheckData.checkString(
						objectProfileUser.getString("Lastname"), "");
				String userEmail = CheckData.checkString(
						objectProfileUser.getString("email"), "");
				String phone = CheckData.checkString(
						objectProfileUser.getString("mobile"), "");
				String CMT = CheckData.checkString(
						objectProfileUser.getString("idpassport"), "");
				String birthday = CheckData.checkString(
						objectProfileUser.getString("bornyear"), "");
				isUpdate = objectProfileUser.getInt("IsUpdate");
				// values and viewContent are parallel arrays, and indexes 0 and 1 are the names.
				// With isUpdate 1 and email "a@b", the email field is filled and disabled, an
				// empty phone stays enabled, and the names stay editable.
				String[] values = { firstName, lastName, userEmail, phone,
						birthday, CMT };
				EditText[] viewContent = { edtFirstName, edtLastName, edtEmail,
						edtPhoneNumber, edtDateOfBirth, edtCMT };
				for (int i = 0; i < values.length; i++) {
					String value = values[i];
					if (!value.isEmpty()) {
						viewContent[i].setText(value);
						if(isUpdate==1&&i>1){
							viewContent[i].setEnabled(false);
						}
					}
				}
				// Seeding the calendar makes the date picker open on the stored birthday instead
				// of today.
				if (!birthday.isEmpty()) {
					setCalendarByDate(birthday);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects day/month/year text, for example "5/3/1990" gives day 5, MONTH 2 and year 1990.
	 * Parts are set one by one, so "5/3" sets the day and month and then throws on the missing
	 * year. That exception is caught, leaving the calendar partly changed.
	 */
	private void setCalendarByDate(String date) {
		try {
			String[] arrayDate = date.trim().split("/");
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arrayDate[0]));
			// the text shows months from 1, Calendar counts them from 0
			calendar.set(Calendar.MONTH, Integer.parseInt(arrayDate[1]) - 1);
			calendar.set(Calendar.YEAR, Integer.parseInt(arrayDate[2]));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			showDatePicker();
		}
	}
	/**
	 * An error alert has a Close button that returns from the loading view to the form. A success
	 * alert has no button; after 2000 ms it closes itself and then this dialog.
	 * dismissAllowingStateLoss lets that run even if the state was already saved.
	 */
	private void showDialogNotifileCation(String msg,boolean error){
		isShowDialogNotification=true;
		AlertDialog.Builder builder= new AlertDialog.Builder(activity);
		builder.setTitle(R.string.text_label_notification);
		builder.setMessage(msg);
		if(error){
			builder.setNegativeButton(R.string.text_label_close_dialog, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					formLoadingData.setVisibility(View.GONE);
					formRegister.setVisibility(View.VISIBLE);
				}
			});
		}
		final AlertDialog dialog =builder.create();
		dialog.show();
		if(!error){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dialog.dismiss();
					dismissAllowingStateLoss();
				}
			}, 2000);
		}
				
		
	}

	@Override
	public void onClick(View view) {
		// The avatar image and the avatar button both start the same gallery pick.
		switch (view.getId()) {
		case R.id.fragment_update_info_edt_date_of_birth:
			showDatePicker();
			break;
		case R.id.fragment_update_info_imvAvatar:
			Intent pickImage = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickImage, RESULT_LOAD_IMAGE);
			break;
		case R.id.fragment_update_info_btUpdateAvatar:
			Intent pickAvatar = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickAvatar, RESULT_LOAD_IMAGE);
			break;
		case R.id.fragment_update_info_btUpdate:
			// When offline only a toast is shown and nothing is sent. Online, the two DataManager
			// loads and the avatar upload are started one after another from this single press.
			if (!Connect.isOnline()) {
				Toast.makeText(getActivity(), R.string.text_no_have_connect_internet,Toast.LENGTH_LONG).show();
			} else {
			
					if(isUpdate==0){	
						updateInfo();
					}
					updateFullName();
					updateAvatar();
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The bitmap is read back from the view, so the upload sends whatever onBitmapCrop last
	 * displayed.
	 */
	private void updateAvatar() {
		if(changeAvatar){
			DataManager dataManager= DataManager.getIntanse();
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imvAvatar.getDrawable(); 
			Bitmap bitmap = bitmapDrawable .getBitmap();
			UploadImage uploadImage= new UploadImage();
			uploadImage.setBimapUpload(bitmap);
			uploadImage.setToken(dataManager.getToken());
			uploadImage.start();
		}
	}

	/**
	 * The field texts are sent exactly as shown, under the keys e, m, dateofbirth and cmt, with
	 * the token. On success the whole dialog closes, so the loading view never has to be hidden on
	 * that path.
	 */
	private void updateInfo() {
		String email = edtEmail.getText().toString();
		String phone = edtPhoneNumber.getText().toString();
		String cmt = edtCMT.getText().toString();
		String dateOfbrith = edtDateOfBirth.getText().toString();
		// next to form loading
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.push_up_out);
		formRegister.startAnimation(animation);
		formLoadingData.setVisibility(View.VISIBLE);
		formRegister.setVisibility(View.GONE);
		DataManager dataManager = DataManager.getIntanse(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("TokenUser", dataManager.getToken());
		params.put("e", email);
		params.put("m", phone);
		params.put("dateofbirth", dateOfbrith);
		params.put("cmt", cmt);
		dataManager.setOnLoadDataCompleteListener(this);
		dataManager.loadData("UpdateInfo", params);
	}
	/**
	 * Both names must be non-empty. First name "An" with an empty last name sends nothing, so with
	 * isUpdate 1 no alert appears for the names.
	 */
	private void updateFullName(){
		String lastName=edtLastName.getText().toString();
		String firstName=edtFirstName.getText().toString();
		if(!lastName.isEmpty()&&!firstName.isEmpty()){
			DataManager dataManager = DataManager.getIntanse(activity);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("TokenUser", dataManager.getToken());
			params.put("firstname", firstName);
			params.put("lastname", lastName);
			dataManager.setOnLoadDataCompleteListener(this);
			dataManager.loadData("UpdateFullName", params);
		}
	}

	/**
	 * The picker opens on the calendar's date, which is today or the parsed birthday. It writes
	 * day/(month+1)/year, the same format setCalendarByDate parses; a pick of January 15 in 1990
	 * shows "15/1/1990".
	 */
	private void showDatePicker() {
		DatePickerDialog.OnDateSetListener dataSet = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				edtDateOfBirth.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
			}
		};
		DatePickerDialog datePicker = new DatePickerDialog(activity, dataSet,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.setTitle("Chon ngay thang");
		datePicker.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The image's file path is read from the MediaStore DATA column of the returned URI.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = activity.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			}
			if (cursor != null) {
				cursor.close();
			}
			// A source that gives no path, or no picture there, leaves the avatar as it was.
			Bitmap bmp = BitmapFactory.decodeFile(picturePath);
			if (bmp == null) {
				return;
			}
			// The picture is re-encoded as PNG, where the quality argument has no effect. The
			// bytes go to CropImageDialog under the same key this dialog reads from its own
			// arguments.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			Bundle bundle = new Bundle();
			bundle.putByteArray("byte_arrya_bitmap", byteArray);
			FragmentManager fragmentManager = activity
					.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			CropImageDialog crop = new CropImageDialog();
			crop.setArguments(bundle);
			crop.setOnBitmapCropListener(this);
			crop.show(transaction, "CropImage");
		}
	}

	@Override
	public void onBitmapCrop(Bitmap bitmap) {
		imvAvatar.setImageBitmap(bitmap);
		changeAvatar=true;
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object objectData) {
		// A reply that comes after the dialog was closed has no screen to show on.
		if (getActivity() == null) {
			return;
		}
		// For UpdateInfo, a String payload is taken as the error message and anything else counts
		// as success; status is not checked on this branch.
		switch (keyQuery) {
		case "UpdateInfo":
			if(objectData instanceof String){
				String msg = (String) objectData;
				showDialogNotifileCation(msg, true);
			} else {
				showDialogNotifileCation(getString(R.string.text_label_update_complate),false);
			}
			break;
		case "UpdateFullName":
			// Status "200" counts as success. The alert shows only when isUpdate is 1, because
			// then UpdateInfo was not sent and this is the only reply.
			if("200".equals(status)){
				if(isUpdate==1&&!isShowDialogNotification){
					showDialogNotifileCation("Cap nhat thanh cong !",false);
				}
			} else {
				if(isUpdate==1&&!isShowDialogNotification){
					showDialogNotifileCation(error, true);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onGlobalLayout() {
		// The listener removes itself first so later layout passes do not reload the image. The
		// loaded bitmap becomes llMain's background once ImageLoader delivers it.
		btUpdate.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837628",
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						llMain.setBackgroundDrawable(new BitmapDrawable(
								loadedImage));
						

					}
				});
		
	}

}
