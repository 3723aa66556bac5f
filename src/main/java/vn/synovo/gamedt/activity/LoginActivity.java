/*
 * Signs a user in, either with a typed name and password or with a Facebook access token, then
 * fetches home data and opens HomeActivity. Credentials come from the form or from the "DataUser"
 * preferences and go to userLogin or loginWithFacebook. Both send a "Login" request through the
 * shared DataManager with this activity as listener, and onLoadDataComplete then acts on the query
 * key. A successful login stores the token via saveProfile, starts UpdateTokenService and requests
 * "DataHome", whose reply opens Home. The remember box writes or clears the stored credentials,
 * and the launching intent's "intent_type" picks the startup path.
 */
package vn.synovo.gamedt.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.synovo.gamedt.MyApp;
import vn.synovo.gamedt.R;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.services.HandleDevice;
import vn.synovo.gamedt.services.UpdateTokenService;
import vn.synovo.gamedt.utils.Connect;
import vn.synovo.gamedt.utils.ContextLocalManager;
import vn.synovo.gamedt.webservice.UploadImage;

/**
 * One instance serves as listener for clicks, editor actions, focus, data replies, the checkbox,
 * the Facebook login result and layout. Each role is wired up in init_UI_frgament or onStart.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LoginActivity extends ActionBarActivity implements OnClickListener,
        OnEditorActionListener, OnFocusChangeListener,OnLoadDataCompleteListener,OnCheckedChangeListener ,
        FacebookCallback<LoginResult> ,ViewTreeObserver.OnGlobalLayoutListener {

    private EditText edtPassWord;
    private AutoCompleteTextView edtEmail;
    private CheckBox cbRememberPassWord;
    private TextView tvNotMember;
    private View formLodingData;
    private View formLogin;
    private LoginButton btLoginWithFb;
    /**
     * Holds the last toast from showAToast so the next call can cancel it first.
     */
    private Toast notification;
    private View llMain;
    /**
     * Created in onCreate before the layout. It is registered with the Facebook button and fed
     * activity results in onActivityResult, which is how the login result reaches onSuccess,
     * onCancel or onError.
     */
    private CallbackManager callbackManager;
    /**
     * Decoded from the bytes a registration intent carries. When it is non-null, saveProfile
     * uploads it after a successful login.
     */
    private Bitmap avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout inflates a Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.fragment_login);
        init_UI_frgament(this);

    }

    /**
     * Finds the views, attaches this activity as listener and pre-fills both fields from
     * "DataUser". It also applies the bundled font to the text widgets and slides the form in.
     */
    private void init_UI_frgament(Activity context) {

        llMain = context.findViewById(R.id.fragment_login_llMain);
        context.findViewById(R.id.fragment_login_btLogin)
                .setOnClickListener(this);
        context.findViewById(R.id.fragment_login_btRegister)
                .setOnClickListener(this);
        cbRememberPassWord = (CheckBox) context
                .findViewById(R.id.fragment_login_cbRemember);

        edtPassWord = (EditText) context
                .findViewById(R.id.fragment_login_edtPass);
        edtEmail = (AutoCompleteTextView) context
                .findViewById(R.id.fragment_login_edtUserName);

        formLodingData = context.findViewById(R.id.view_loading_data_form_loading);
        formLogin = context.findViewById(R.id.fragment_login_form_login);
        tvNotMember = (TextView) context
                .findViewById(R.id.fragment_login_tvNotMember);
        btLoginWithFb = (LoginButton) context.findViewById(R.id.fragment_login_btLoginWithFb);

        context.findViewById(R.id.fragment_login_vIconBottomForm).setOnClickListener(this);

        edtPassWord.setHint(R.string.text_hint_password);
        // getPassWork yields "" when Remember is stored false, so the email can be filled while
        // the password stays blank.
        edtPassWord.setText(getPassWork());
        edtEmail.setHint(R.string.text_hint_user_name_or_email);
        edtEmail.setText(getEmail());
        btLoginWithFb.setReadPermissions("public_profile");
        // Routes the Facebook login result through callbackManager to this activity's onSuccess,
        // onCancel and onError.
        btLoginWithFb.registerCallback(callbackManager, this);
        edtEmail.setOnEditorActionListener(this);
        edtPassWord.setOnEditorActionListener(this);
        edtEmail.setOnFocusChangeListener(this);
        edtPassWord.setOnFocusChangeListener(this);
        cbRememberPassWord.setOnCheckedChangeListener(this);
        Typeface typeTextview = Typeface.createFromAsset(context.getAssets(),"fonts/Facebook.ttf");
        tvNotMember.setTypeface(typeTextview);
        cbRememberPassWord.setTypeface(typeTextview);
        edtEmail.setTypeface(typeTextview);
        edtPassWord.setTypeface(typeTextview);
        btLoginWithFb.setTypeface(typeTextview);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        formLogin.startAnimation(animation);
    }

    /**
     * Runs every time the activity becomes visible. The intent dispatch and auto sign-in can
     * therefore repeat after returning from another screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ViewTreeObserver mViewTree = llMain.getViewTreeObserver();
        // onGlobalLayout removes this listener on its first call, so each registration sets the
        // background once.
        mViewTree.addOnGlobalLayoutListener(this);
        // When offline, only a toast is shown. No automatic or intent-driven sign-in is attempted.
        if (!Connect.isOnline()) {
            Toast.makeText(this,
                    R.string.text_no_have_connect_internet,
                    Toast.LENGTH_LONG).show();
        } else {
            Intent intent = getIntent();
            String intentType = intent.getStringExtra("intent_type");
            if (intentType != null) {
                switch (intentType) {
                    // Registration hand-off: the extras carry credentials and optional avatar
                    // bytes. Ticking the box may first fire onCheckedChanged, which saves whatever
                    // the fields hold. userLogin then saves the handed-over credentials with
                    // Remember set to true.
                    case "intent_regidter":
                        Bundle store = intent.getExtras();
                        if (store != null) {
                            byte[] byteAvatar = store.getByteArray("byte_arrya_bitmap");
                            if (byteAvatar != null) {
                                avatar = BitmapFactory.decodeByteArray(byteAvatar, 0,
                                        byteAvatar.length);
                            }
                            // A missing Email or Password reaches userLogin as null.
                            // checkDataInput then flags that field and no request is sent.
                            String emailUser = store.getString("Email",
                                    null);
                            String passWord = store.getString(
                                    "Password", null);
                            cbRememberPassWord.setChecked(true);
                            userLogin(this, emailUser, passWord);
                        }
                        break;
                    case "intent_notification":
                        checkLoginAuto(this);
                        break;
                    // Forced re-login: shows the form and drops the stored email and password so
                    // checkLoginAuto has nothing to use. The Remember flag is kept.
                    case "intent_relogin":
                        formLogin.setVisibility(View.VISIBLE);
                        formLodingData.setVisibility(View.GONE);
                        SharedPreferences mShap = getSharedPreferences("DataUser", MODE_PRIVATE);
                        SharedPreferences.Editor edit = mShap.edit();
                        edit.remove("Email");
                        edit.remove("Password");
                        edit.commit();
                        break;
                    // Unknown types fall back to automatic sign-in, the same as when no type is
                    // given.
                    default:
                        checkLoginAuto(this);
                        break;
                }

            } else {
                checkLoginAuto(this);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login button's result never reaches onSuccess,
        // onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the app-wide loading view, passing 1000 to MyApp, so it does not outlive this
        // screen.
        if(MyApp.isShowViewLoading()) {
            MyApp.removeViewLoading(1000);
        }
        finish();
    }

    /**
     * Stored credentials win when allowed. Otherwise the current Facebook access token, if any, is
     * used. With neither, nothing happens and the form stays as shown.
     */
    private void checkLoginAuto(Activity context) {
        SharedPreferences mShap = context.getSharedPreferences(
                "DataUser", Context.MODE_PRIVATE);
        String userEmail = mShap.getString("Email", null);
        String userPassWord = mShap.getString("Password", null);

        // Credentials saved by a sign-in with the remember box unticked serve that session's token
        // renewal only; they do not sign in again.
        if (userEmail != null && userPassWord != null && mShap.getBoolean("Remember", true)) {
            edtEmail.setText(userEmail);
            edtPassWord.setText(userPassWord);
            cbRememberPassWord.setChecked(true);
            userLogin(this, userEmail, userPassWord);
        } else {
            // This branch shows the loading view itself because loginWithFacebook, unlike
            // userLogin, does not change the UI.
            AccessToken accessTokenFacebook = AccessToken.getCurrentAccessToken();
            if(accessTokenFacebook != null) {
                MyApp.showViewLoading();
                formLogin.setVisibility(View.GONE);
                formLodingData.setVisibility(View.VISIBLE);
                String tokenApp = accessTokenFacebook.getToken();
                loginWithFacebook(tokenApp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_btLogin:
                if (!Connect.isOnline()) {
                    Toast.makeText(this,
                            R.string.text_no_have_connect_internet,
                            Toast.LENGTH_LONG).show();
                } else {
                    String email = edtEmail.getText().toString();
                    String pass = edtPassWord.getText().toString();
                    userLogin(this, email, pass);
                }
                break;
            case R.id.fragment_login_vIconBottomForm:
                onBackPressed();
                break;
            case R.id.activity_login_bt_canel:
                moveActivityMain(null);
                break;
            // Finishing here keeps Back from returning to this screen after RegisterActivity
            // opens.
            case R.id.fragment_login_btRegister:
                Intent mIntent = new Intent();
                mIntent.setClass(this, RegisterActivity.class);
                startActivity(mIntent);
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Reuses the launching intent, so its extras, including "intent_type", travel to HomeActivity
     * along with any bundle extras added here. CLEAR_TOP drops activities stacked above an
     * existing HomeActivity, and finish removes this screen from the back stack.
     */
    private void moveActivityMain(Bundle bundle) {
        Intent mIntentMain = getIntent();
        if(bundle != null) {
            mIntentMain.putExtras(bundle);
        }
        mIntentMain.setClass(this, HomeActivity.class);
        mIntentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntentMain);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    /**
     * Returns false only when validation fails. True means a "Login" request was sent, not that it
     * succeeded; the outcome arrives in onLoadDataComplete. The credentials are saved before the
     * request, whatever the server later answers.
     */
    private boolean userLogin(Activity context, String userName, String passWord) {
        boolean check = true;
        if (checkDataInput(userName, passWord)) {
            saveDataLogin(userName, passWord);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.push_up_out);
            formLogin.startAnimation(animation);
            MyApp.showViewLoading();
            formLodingData.setVisibility(View.VISIBLE);
            formLogin.setVisibility(View.GONE);
            // The same device id goes into the request as "iddevice" and onto the DataManager.
            String imei = ContextLocalManager.getInstance().readIMEI(LoginActivity.this);
            HashMap<String, String> dataUser = new HashMap<>();
            dataUser.put("u", userName);
            dataUser.put("p", passWord);
            dataUser.put("iddevice", imei);
            // DataManager is shared, so setting the listener here directs the "Login" reply to
            // this activity.
            DataManager dataManager = DataManager.getIntanse(this);
            dataManager.setOnLoadDataCompleteListener(this);
            dataManager.setIDDevice(imei);
            dataManager.loadData("Login", dataUser);
        } else {
            check = false;
        }
        return check;
    }

    /**
     * The password is checked first. When both fields are empty, only the password field gets the
     * error and focus.
     */
    private boolean checkDataInput(String userName, String passWord) {
        boolean checkUserPass = true;
        if (TextUtils.isEmpty(passWord)) {
            edtPassWord.setError(getString(R.string.text_no_have_password));
            edtPassWord.requestFocus();
            checkUserPass = false;
        } else if (TextUtils.isEmpty(userName)) {
            edtEmail.setError(getString(R.string.text_no_have_email));
            edtEmail.requestFocus();
            checkUserPass = false;
        }
        return checkUserPass;
    }

    /**
     * Writes only when both values are non-empty. It records the checkbox state at that moment as
     * Remember, which checkLoginAuto and getPassWork read. commit writes synchronously before the
     * request starts.
     */
    private void saveDataLogin(String userName, String passWord) {
            if(!userName.isEmpty() && !passWord.isEmpty()) {
                SharedPreferences mShap = getSharedPreferences("DataUser",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor mEdit = mShap.edit();
                mEdit.putString("Email", userName);
                mEdit.putString("Password", passWord);
                mEdit.putBoolean("Remember", cbRememberPassWord.isChecked());
                mEdit.commit();
            }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An absent Remember key counts as true, so a password saved without the flag is still
     * returned. Read errors yield "".
     */
    private String getPassWork() {
        String passWork = "";
        try {
            SharedPreferences mShap = getSharedPreferences("DataUser",
                    Context.MODE_PRIVATE);
            passWork = mShap.getBoolean("Remember", true) ? mShap.getString("Password", "") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passWork;
    }


    /**
     * Unlike getPassWork, this ignores Remember, so the email is pre-filled even for unticked
     * sessions.
     */
    private String getEmail() {
        String email = "";
        try {
            SharedPreferences mShap = getSharedPreferences("DataUser",
                    Context.MODE_PRIVATE);
            email = mShap.getString("Email", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * Reads "token", "expire" and "data.id" from the reply. It stores id and token in
     * "ProfileUser", gives the token to DataManager, uploads any avatar and starts HandleDevice
     * with the notification setting. On a JSONException the remaining steps are skipped, but
     * earlier edits still commit and the expire read so far is returned. Example: a reply missing
     * "data" stores nothing yet returns its expire, and a missing "expire" returns 0.
     */
    private int saveProfile(JSONObject objecDataUse) {
        SharedPreferences mShap = getSharedPreferences("ProfileUser",MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mShap.edit();
        Integer sExpire = 0;
        try {
            String sToken = objecDataUse.getString("token");
            sExpire = objecDataUse.getInt("expire");

            JSONObject objectData = objecDataUse.getJSONObject("data");
            int myId = objectData.getInt("id");
            mEdit.putInt("id", myId);
            mEdit.putString("TokenUser", sToken);
            // The no-argument accessor is reached only after userLogin or loginWithFacebook have
            // called the context form.
            DataManager dataManager = DataManager.getIntanse();
            dataManager.setToken(sToken);
            if(avatar != null) {
                UploadAvatar(sToken, avatar);
            }
            HandleDevice handleDevice = new HandleDevice(LoginActivity.this);
            handleDevice.setTokenUser(sToken);
            SharedPreferences prefs = getSharedPreferences("setting_game", MODE_PRIVATE);
            boolean onNotification = prefs.getBoolean("Notification",true);
            String typeNotification;
            // A stored Notification flag, which defaults to on, is sent as "1"; off is sent as
            // "0".
            if(onNotification) {
                typeNotification = "1";
            } else {
                typeNotification = "0";
            }
            handleDevice.setReceiveNotification(typeNotification);
            handleDevice.start();

        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }
        mEdit.commit();
        return sExpire;
    }
    /**
     * Gives the avatar field and the token to a new UploadImage and starts it.
     */
    private void UploadAvatar(String token, Bitmap bitmap) {
        UploadImage uploadImage = new UploadImage();
        uploadImage.setBimapUpload(avatar);
        uploadImage.setToken(token);
        uploadImage.start();
    }

    /**
     * Any editor action on either field tries to sign in with the current text. The result tells
     * the framework whether the action was consumed: true once a request is sent, false when
     * validation fails.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String userName = edtEmail.getText().toString();
        String pass = edtPassWord.getText().toString();
        return userLogin(this, userName, pass);
    }

    public void onDataRelust(Object objectData) {


    }

    /**
     * Cancelling the previous toast first stops rapid messages from queuing up behind each other.
     */
    public void showAToast(String message) {
        if (notification != null) {
            notification.cancel();
        }
        notification = Toast.makeText(this, message,
                Toast.LENGTH_SHORT);
        notification.show();

    }

    /**
     * When the password field gains focus and an email is present, the field is reloaded from
     * storage. This replaces typed text with the saved password, or with "" when Remember is
     * false.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.fragment_login_edtPass:
                if (hasFocus) {
                    String email = edtEmail.getText().toString();
                    if (!TextUtils.isEmpty(email)) {
                        edtPassWord.setText(getPassWork());
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Requests "DataHome" with "s" 0 and "c" 100, using the token saveProfile gave DataManager.
     * The reply is handled under "DataHome" in onLoadDataComplete.
     */
    private void getDataHome() {
        DataManager dataManager = DataManager.getIntanse(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("s", String.valueOf(0));
        params.put("c", String.valueOf(100));
        params.put("TokenUser", dataManager.getToken());
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("DataHome", params);

    }

    /**
     * Ticking saves the current field text, which saveDataLogin skips if either value is empty.
     * Unticking removes the stored email and password but leaves Remember as it was.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            String useName = edtEmail.getText().toString();
            String passWord = edtPassWord.getText().toString();
            saveDataLogin(useName, passWord);
        } else {
           deleteDataLogin();
        }
    }

    private void deleteDataLogin() {
        SharedPreferences mShap = getSharedPreferences("DataUser", MODE_PRIVATE);
        SharedPreferences.Editor edit = mShap.edit();
        edit.remove("Email");
        edit.remove("Password");
        edit.commit();

    }

    /**
     * Sends "Login" with the device id and Facebook token in place of "u" and "p". The reply is
     * handled by the same "Login" branch as a password sign-in.
     */
    private void loginWithFacebook(String tokenApp) {
        HashMap<String, String> params = new HashMap<>();
        String imei = ContextLocalManager.getInstance().readIMEI(this);
        params.put("iddevice", imei);
        params.put("tokenapp", tokenApp);
        DataManager manager = DataManager.getIntanse(this);
        manager.setIDDevice(imei);
        manager.setOnLoadDataCompleteListener(this);
        manager.loadData("Login",params);
    }

    /**
     * With a loaded profile, it posts "Register" with the names and token, and the "Register"
     * reply then triggers the Facebook login. With no profile yet, checkLoginAuto runs; unless
     * stored credentials take precedence, it picks up the now-current access token.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if(profile != null) {
            HashMap<String, String> params = new HashMap<>();
            String imei = ContextLocalManager.getInstance().readIMEI(this);
            String firstName = profile.getFirstName();
            String lastName = profile.getLastName();
            params.put("firstname", firstName);
            params.put("lastname", lastName);
            params.put("iddevice", imei);
            params.put("tokenapp", accessToken.getToken());

            DataManager manager = DataManager.getIntanse(this);
            manager.setOnLoadDataCompleteListener(this);
            manager.loadData("Register",params);
        } else {
            checkLoginAuto(this);
        }

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {
        Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
    }

    /**
     * Dispatches each DataManager reply by its query key. Keys not listed here are ignored.
     */
    @Override
    public void onLoadDataComplete(String keyQuery, String status, String messenger, Object object) {
        switch (keyQuery) {
            case "Login":
                // A null object means no usable reply and shows the server message or a fallback
                // text. With an object, only status "200" counts as success; any other status
                // restores the form with the wrong-credentials toast.
                if (object != null) {
                    if ("200".equals(status)) {
                        JSONObject objectDataJSon = (JSONObject) object;
                        // The expire value from saveProfile is passed to UpdateTokenService as
                        // "time".
                        int timeUpdate = saveProfile(objectDataJSon);
                        Intent upDateToken = new Intent(this, UpdateTokenService.class);
                        upDateToken.putExtra("time",timeUpdate);
                        startService(upDateToken);
                        getDataHome();
                    } else {
                        if(MyApp.isShowViewLoading()) {
                            MyApp.removeViewLoading(100);
                        }
                        formLodingData.setVisibility(View.GONE);
                        formLogin.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),
                                R.string.text_error_user_pass, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    if(MyApp.isShowViewLoading()) {
                        MyApp.removeViewLoading(100);
                    }
                    formLodingData.setVisibility(View.GONE);
                    formLogin.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this,R.anim.push_up_in);
                    formLogin.startAnimation(animation);
                    if (messenger != null && !messenger.isEmpty()) {
                        showAToast(messenger);
                    } else {
                        showAToast("Có lỗi từ Server ! ");
                    }
                }
                break;
            // An Integer or a String reply both lead to loginWithFacebook when a token is current.
            // A String reply without a token shows the message instead.
            case "Register":
                if(object instanceof Integer) {
                    AccessToken accessTokenFacebook = AccessToken.getCurrentAccessToken();
                    if(accessTokenFacebook != null) {
                        String tokenApp = accessTokenFacebook.getToken();
                        loginWithFacebook(tokenApp);
                    }
                }
                if(object instanceof String) {
                    AccessToken accessTokenFacebook = AccessToken.getCurrentAccessToken();
                    if(accessTokenFacebook != null) {
                        String tokenApp = accessTokenFacebook.getToken();
                        loginWithFacebook(tokenApp);
                    } else {
                        Toast.makeText(this,messenger,Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case "DataHome":
                try {
                    if(object instanceof HashMap) {
                        HashMap<String, Object> hashMapData = (HashMap<String, Object>) object;
                        // A missing "gameplay" makes getString throw. The catch below then opens
                        // Home with no bundle. Otherwise its "id" is stored and the bundle goes
                        // along as extras.
                        Bundle gamePlay = (Bundle) hashMapData.get("gameplay");
                        String IDGamePlay;
                        IDGamePlay = gamePlay.getString("id", "");
                        DataManager dataManager = DataManager.getIntanse();
                        dataManager.setIDGamePlay(IDGamePlay);
                        moveActivityMain(gamePlay);
                    }
                    // A reply without home data, or one that cannot be read, still opens Home,
                    // with no contest.
                    if(!(object instanceof HashMap)) {
                        moveActivityMain(null);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    moveActivityMain(null);
                }
                break;

        }
    }

    /**
     * Removes itself on the first layout pass, then loads a drawable through ImageLoader. The
     * loaded bitmap becomes llMain's background once loading completes.
     */
    @Override
    public void onGlobalLayout() {
        llMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage("drawable://2130837629", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                llMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
            }
        });
    }
}
