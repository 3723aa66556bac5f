/*
 * Collects sign-up details and an avatar, then sends a "Register" request through DataManager and
 * hands the result to the login screen. On start, if online, the fields get their hints and the
 * birthday field is wired to a date picker. The avatar comes from the gallery, goes through
 * CropImageDialog as PNG bytes, and returns through onBitmapCrop. Pressing register shows
 * PurviewDialog. Only its acceptance (onAcceptPurview) runs validation and the request. The
 * request's answer comes back in onLoadDataComplete, which either forwards the avatar and
 * credentials to login or restores the form with a toast.
 */
package vn.synovo.gamedt.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.dialoges.CropImageDialog;
import vn.synovo.gamedt.dialoges.PurviewDialog;
import vn.synovo.gamedt.dialoges.PurviewDialog.OnAcceptPurviewListener;
import vn.synovo.gamedt.interfaces.OnBitmapCropListener;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.ChangeFragment;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.widget.CircleImageView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RegisterActivity extends ActionBarActivity implements
		OnClickListener, OnFocusChangeListener, OnLoadDataCompleteListener,
		OnGlobalLayoutListener, OnTouchListener, OnBitmapCropListener,OnAcceptPurviewListener {

	/**
	 * Request code for the gallery pick; onActivityResult acts only on results carrying this code.
	 */
	private final int RESULT_LOAD_IMAGE = 64;
	private CircleImageView imvAvatar;
	private EditText edtEmail, edtPass, edtPassRepeat, edtCMT, edtPhoneNumber,
			edtFistName, edtLastName, edtDateOfBirth;
	/**
	 * Holds the last picked birthday so the next picker opens on it; it is created in onStart only
	 * when online.
	 */
	private Calendar calendar;
	private View formLoadingData;
	private View formRegister;
	private View vMain;
	/**
	 * True while a date picker is open, so repeated touches on the birthday field do not stack
	 * dialogs; set or cancel clears it.
	 */
	private boolean isShowdatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_register);
		init_UI_Fragment(this);
	}

	private void init_UI_Fragment(Activity activity) {
		 vMain = activity.findViewById(R.id.fragment_register_vMain);
		edtEmail = (EditText) activity
				.findViewById(R.id.fragment_register_edt_email);
		edtPass = (EditText) activity
				.findViewById(R.id.fragment_register_edt_password);
		edtPassRepeat = (EditText) activity
				.findViewById(R.id.fragment_register_edt_password_confirm);
		edtPhoneNumber = (EditText) activity
				.findViewById(R.id.fragment_register_edt_phone_number);
		edtCMT = (EditText) activity
				.findViewById(R.id.fragment_register_edt_cmt);

		edtLastName = (EditText) activity
				.findViewById(R.id.fragment_register_edt_lastname);
		edtFistName = (EditText) activity
				.findViewById(R.id.fragment_register_edt_firstname);
		edtDateOfBirth = (EditText) activity
				.findViewById(R.id.fragment_register_edt_date_of_birth);

		formLoadingData = activity
				.findViewById(R.id.view_loading_data_form_loading);
		formRegister = activity
				.findViewById(R.id.fragment_register_form_register);

		activity.findViewById(R.id.fragment_register_btRegister)
				.setOnClickListener(this);

		imvAvatar = (CircleImageView) activity
				.findViewById(R.id.fragment_register_imvAvatar);
		imvAvatar.setOnClickListener(this);
		Typeface typeTextview = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Facebook.ttf");

		edtCMT.setTypeface(typeTextview);
		edtPhoneNumber.setTypeface(typeTextview);
		edtEmail.setTypeface(typeTextview);
		edtPass.setTypeface(typeTextview);
		edtDateOfBirth.setTypeface(typeTextview);
		edtPassRepeat.setTypeface(typeTextview);
		edtFistName.setTypeface(typeTextview);
		edtLastName.setTypeface(typeTextview);
		// The form slides in on creation; userRegister later plays the matching out-animation
		// before hiding it.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_up_in);
		formRegister.startAnimation(animation);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Defers the background image load until the first layout pass of the main view; see
		// onGlobalLayout.
		ViewTreeObserver viewTreeObserver = vMain.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
		// Offline, only a toast is shown: hints stay unset, calendar stays null and the birthday
		// field gets no touch listener, so no picker can open.
		if (!Connect.isOnline()) {
			Toast.makeText(this, R.string.text_no_have_connect_internet,
					Toast.LENGTH_LONG).show();
		} else {
			isShowdatePicker = false;
			calendar = Calendar.getInstance();
			edtEmail.setHint(R.string.text_hint_user_name_or_email);
			edtPass.setHint(R.string.text_hint_password);
			edtPassRepeat.setHint(R.string.text_hint_repassword);
			edtPhoneNumber.setHint(R.string.text_hint_phone_number);
			edtCMT.setHint(R.string.text_hint_personal_code);
			edtFistName.setHint(R.string.text_hint_first_name);
			edtLastName.setHint(R.string.text_hint_last_name);
			edtDateOfBirth.setHint(R.string.text_hint_birthday);
			// The birthday field opens a date picker instead of the keyboard
			edtDateOfBirth.setInputType(InputType.TYPE_NULL);
			// From Honeycomb on, the raw type is text and the field is selectable, so it can show
			// and select the picked date while typing still stays off.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				edtDateOfBirth.setRawInputType(InputType.TYPE_CLASS_TEXT);
				edtDateOfBirth.setTextIsSelectable(true);
			} else {
				edtDateOfBirth.setRawInputType(InputType.TYPE_NULL);
			}
			edtDateOfBirth.setFocusable(true);
			// Touches on this field go to onTouch, which opens the picker.
			edtDateOfBirth.setOnTouchListener(this);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_register_imvAvatar:
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back in onActivityResult under RESULT_LOAD_IMAGE.
			startActivityForResult(i, RESULT_LOAD_IMAGE);

			break;
		case R.id.fragment_register_btRegister:
			if (!Connect.isOnline()) {
				Toast.makeText(this, R.string.text_no_have_connect_internet,
						Toast.LENGTH_LONG).show();
			} else {
				// Registration continues only from onAcceptPurview, after the user accepts
				// the dialog.
				showDialogPurview();
			}

			break;
		default:
			break;
		}

	}
	private void showDialogPurview(){
		PurviewDialog dialog = new PurviewDialog();
		dialog.setOnAcceptPurviewListener(this);
		dialog.show(getSupportFragmentManager(), "PurviewDialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a null intent is ignored.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			// Asks the media store for the file path of the picked content Uri.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}

			Bitmap bmp = picturePath != null ? BitmapFactory.decodeFile(picturePath) : null;
			// A picture with no file path (no cursor, no such column or no value) is read through
			// its Uri; one that cannot be read at all leaves the avatar unchanged.
			if (bmp == null) {
				try {
					InputStream in = getContentResolver().openInputStream(selectedImage);
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bmp == null) {
				return;
			}

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The bitmap is sent to the crop dialog as PNG bytes in a Bundle; PNG is lossless, so
			// the quality value 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			Bundle bundle = new Bundle();
			bundle.putByteArray("byte_arrya_bitmap", byteArray);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			CropImageDialog crop = new CropImageDialog();
			crop.setArguments(bundle);
			// The crop dialog reports back through onBitmapCrop, which sets the avatar.
			crop.setOnBitmapCropListener(this);
			crop.show(transaction, "CropImage");

		}
	}

	@Override
	public void onBackPressed() {
		// Opens the login activity before the default back handling finishes this one.
		ChangeFragment.moveLoginActivity(this, "xxxx", null);
		super.onBackPressed();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Reads every field, but only email, both passwords, first name and last name gate the
	 * request. The checks run in order and stop at the first failure, which is shown as that
	 * field's error. For example, email "abc" fails the six-character check and nothing else is
	 * tested.
	 */
	private void userRegister(final Activity activity) {
		String email = edtEmail.getText().toString();
		String password = edtPass.getText().toString();
		String pass_repeat = edtPassRepeat.getText().toString();
		String phone = edtPhoneNumber.getText().toString();
		String cmt = edtCMT.getText().toString();
		String dateOfbrith = edtDateOfBirth.getText().toString();
		String firstName = edtFistName.getText().toString();
		String lastName = edtLastName.getText().toString();
		// Length checks come first, so by the time checkDataInput runs, email and both passwords
		// are at least six characters long.
		if (email.length() < 6) {
			edtEmail.setError(activity
					.getString(R.string.text_error_length_email));
		} else if (password.length() < 6) {
			edtPass.setError(activity
					.getString(R.string.text_error_length_pass));
		} else if (pass_repeat.length() < 6) {
			edtPassRepeat.setError(activity
					.getString(R.string.text_error_length_pass));
		} else {
			// Argument order sets the status codes: 0 email, 1 password, 2 repeat, 3 first name, 4
			// last name. With both names empty the result is 3, so only the first-name error is
			// shown.
			int status = checkDataInput(email, password, pass_repeat,
					firstName, lastName);
			if (status == -1) {
				// Matching passwords is the last check, made only when no input is empty.
				if (TextUtils.equals(password, pass_repeat)) {

					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.push_up_out);
					formRegister.startAnimation(animation);
					// The loading view replaces the form until onLoadDataComplete decides which
					// view to show.
					formLoadingData.setVisibility(View.VISIBLE);
					formRegister.setVisibility(View.GONE);

					DataManager dataManager = DataManager.getIntanse(this);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("u", email);
					params.put("p", password);
					params.put("m", phone);
					params.put("dateofbirth", dateOfbrith);
					params.put("firstname", firstName);
					params.put("lastname", lastName);
					params.put("cmt", cmt);
					// This activity is set as the listener just before the request, so the answer
					// arrives in onLoadDataComplete with the key "Register".
					dataManager.setOnLoadDataCompleteListener(this);
					dataManager.loadData("Register",
							params);

				} else {
					edtPassRepeat.setError(activity
							.getString(R.string.text_password_input_different));
				}
			} else {
				// The index picks the field that gets the error; cases 5 to 7 cover phone, the
				// "cmt" field and birthday.
				switch (status) {
				case 0:
					edtEmail.setError(activity
							.getString(R.string.text_error_email));
					break;

				case 1:
					edtPass.setError(activity
							.getString(R.string.text_error_password));
					break;
				case 2:
					edtPassRepeat.setError(activity
							.getString(R.string.text_error_password));
					break;

				case 3:
					edtFistName.setError(activity
							.getString(R.string.text_no_have_first_name));
					break;

				case 4:
					edtLastName.setError(activity
							.getString(R.string.text_no_have_last_name));
					break;

				case 5:
					edtPhoneNumber.setError(activity
							.getString(R.string.text_error_phone));
					break;

				case 6:
					edtCMT.setError(activity
							.getString(R.string.text_no_have_cmt));
					break;

				case 7:
					edtDateOfBirth.setError(activity
							.getString(R.string.text_no_have_date_of_birh));
					break;

				default:
					break;
				}
			}
		}

	}

	// Returns the index of the first empty input, or -1 if none is empty
	private int checkDataInput(String... dataInput) {
		int indexEmpty = -1;
		for (int i = 0; i < dataInput.length; i++) {
			if (TextUtils.isEmpty(dataInput[i])) {
				indexEmpty = i;
				break;
			}

		}
		return indexEmpty;
	}

	@Override
	public void onBitmapCrop(Bitmap bitmap) {
		imvAvatar.setImageBitmap(bitmap);

	}

	/**
	 * Builds a picker seeded from calendar and always returns true, which onTouch stores in
	 * isShowdatePicker.
	 */
	private boolean showDatePicker() {
		OnDateSetListener dataSet = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				isShowdatePicker = false;
				// Storing the pick in calendar makes the next picker open on the same date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// The picker's month is zero-based, so it is shown plus one: 5 March 2000 arrives
				// as month 2 and is written "5-3-2000".
				edtDateOfBirth.setText(dayOfMonth + "-" + (monthOfYear + 1)
						+ "-" + year);
			}
		};
		OnCancelListener cancel = new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isShowdatePicker = false;
			}
		};
		DatePickerDialog datePicker = new DatePickerDialog(this, dataSet,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.setOnCancelListener(cancel);
		datePicker.setTitle("Chọn thời gian");
		datePicker.show();
		return true;
	}

	@Override
	public void onLoadDataComplete(String keyQuery, String status,
			String error, Object objectData) {
		try {
			// Success is only the exact status string "200"; any other value, including null,
			// takes the error path.
			if ("200".equals(status)) {
				// The avatar shown, cropped or not, is sent to the login screen as PNG bytes along
				// with the typed email and password.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) imvAvatar
						.getDrawable();
				Bitmap bitmap = bitmapDrawable.getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				Bundle bundle = new Bundle();
				bundle.putByteArray("byte_arrya_bitmap", byteArray);
				bundle.putString("Email", edtEmail.getText().toString());
				bundle.putString("Password", edtPass.getText().toString());
				ChangeFragment.moveLoginActivity(this, "intent_regidter",
						bundle);
				this.overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			} else {
				// On failure the form comes back with its input intact, and the server's error
				// text is toasted when it is non-empty, or else a fixed message.
				formLoadingData.setVisibility(View.GONE);
				formRegister.setVisibility(View.VISIBLE);
				if (error != null && !error.isEmpty()) {
					Toast.makeText(getApplicationContext(), error,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "Có lỗi từ Server",
							Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the backgrounds drops the views' references to the loaded bitmap.
		formRegister.setBackgroundDrawable(null);
		vMain.setBackgroundDrawable(null);
		
	}

	@Override
	public void onGlobalLayout() {
		// The listener removes itself on the first layout, so each onStart registration loads the
		// background once.
		vMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837895", new SimpleImageLoadingListener(){		
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				// The background is set only when loading completes; on failure vMain keeps its
				// current background.
				vMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == edtDateOfBirth) {
			if (!isShowdatePicker) {
				isShowdatePicker = showDatePicker();
			}
		}
		// Returning false lets the field handle the touch as usual after the picker is requested.
		return false;
	}

	@Override
	public void onAcceptPurview() {
		// Validation and the request run only once the user accepts the dialog.
		userRegister(this);
		
	}

}
