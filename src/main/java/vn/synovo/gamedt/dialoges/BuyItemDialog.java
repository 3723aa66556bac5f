/*
 * Shows the outcome of one purchase request in a dialog. onStart reads the game id, item id, type
 * and point value from the fragment arguments. When online, it sends a "BuyItem" request through
 * DataManager, with this fragment registered as the completion listener. The loading form stays up
 * until onLoadDataComplete swaps it for the main form and decides the message, whether OK offers
 * the top-up dialog, and whether the dialog closes itself after three seconds. The reply map from
 * a 200 status is kept in a field and handed to whichever listeners were set once the dialog is
 * dismissed.
 */
package vn.synovo.gamedt.dialoges;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.BuyItemListViewAdapter;
import vn.synovo.gamedt.interfaces.OnBuyItemAnswerFalseListener;
import vn.synovo.gamedt.interfaces.OnBuyItemSpecialQuestion;
import vn.synovo.gamedt.interfaces.OnLoadDataCompleteListener;
import vn.synovo.gamedt.models.DataManager;
import vn.synovo.gamedt.utils.CheckData;
import vn.synovo.gamedt.utils.Connect;

/**
 * The same instance is the click target of both buttons and the receiver of the BuyItem reply, so
 * all of the flow below runs through this object.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
@SuppressLint("InflateParams")
public class BuyItemDialog extends DialogFragment implements OnClickListener, OnLoadDataCompleteListener {

    /**
     * Cast in onCreate, so the host must be an ActionBarActivity or the cast throws.
     */
    private ActionBarActivity activity;
    private Button btOk, btCancel;
    /**
     * fromMain holds the message and buttons, and formLoading holds the loading view; onStart
     * shows only formLoading, and each BuyItem reply reverses that.
     */
    private View fromMain, formLoading;
    private TextView tvNotifilecation;
    private ListView lvContent;
    private BuyItemListViewAdapter adapter;
    /**
     * Backs the adapter and is filled only from the "data" list of a type "1" reply.
     */
    private List<JSONObject> listData;
    /**
     * Copied from the arguments in onStart and read when the asynchronous reply arrives to choose
     * the type branch.
     */
    private String Type;
    /**
     * Copied into the reply map under "point" so that listeners receive it together with the
     * result.
     */
    private int Point;
    private OnBuyItemAnswerFalseListener onBuyItemAnswerFalse;
    /**
     * Reply map of a 200 BuyItem answer; it stays null for every other outcome, which keeps
     * onDismiss from calling either listener.
     */
    private HashMap<String, Object> paramst;
    private OnBuyItemSpecialQuestion onBuyItemSpecialQuestion;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Looks up the platform title divider by name; the null check below covers themes that
        // have no such view.
        int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        if (null != divider) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.setTitle("Thông báo ! ");
        Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
        TextView tvTitle = (TextView) dialog.findViewById(android.R.id.title);
        if (null != tvTitle) {
            tvTitle.setTypeface(typeTextview);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActionBarActivity) getActivity();
        listData = new ArrayList<JSONObject>();
        adapter = new BuyItemListViewAdapter(activity, listData);
    }

    public void setOnBuyItemAnswerFalseListener(OnBuyItemAnswerFalseListener onBuyItemAnswerFalse) {
        this.onBuyItemAnswerFalse = onBuyItemAnswerFalse;
    }

    public void setOnBuyItemSpecialQuestion(OnBuyItemSpecialQuestion onBuyItemSpecialQuestion) {
        this.onBuyItemSpecialQuestion = onBuyItemSpecialQuestion;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_buy_item, container, false);
        lvContent = (ListView) view.findViewById(R.id.fragment_dialog_buy_item_lvContent);
        formLoading = view.findViewById(R.id.view_loading_data_form_loading);
        fromMain = view.findViewById(R.id.fragment_dialog_buy_item_llMain);
        tvNotifilecation = (TextView) view.findViewById(R.id.fragment_dialog_buy_item_tvNotifilecation);
        btOk = (Button) view.findViewById(R.id.fragment_dialog_buy_item_btOk);
        btCancel = (Button) view.findViewById(R.id.fragment_dialog_buy_item_btCanel);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        // Both buttons start hidden and only the reply handler reveals them; offline, the user
        // sees just the toast while the loading form stays.
        btCancel.setVisibility(View.INVISIBLE);
        btOk.setVisibility(View.INVISIBLE);
        fromMain.setVisibility(View.GONE);
        formLoading.setVisibility(View.VISIBLE);
        Typeface typeTextview = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
        btCancel.setTypeface(typeTextview);
        btOk.setTypeface(typeTextview);
        tvNotifilecation.setTypeface(typeTextview);
        lvContent.setAdapter(adapter);
        if (!Connect.isOnline()) {
            Toast.makeText(activity, R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
        } else {
            // This local Bundle shadows the paramst field, so reading the arguments leaves the
            // field null until a reply arrives. Missing keys fall back to "" and 0; with no
            // arguments at all, no request is sent and the loading form stays.
            Bundle paramst = getArguments();
            if (null != paramst) {
                String IDGame = paramst.getString("id", "");
                String IDItem = paramst.getString("IDItem", "");
                Type = paramst.getString("Type", "");
                Point = paramst.getInt("point", 0);
                buyItem(IDGame, IDItem, Type);
            }
        }
    }

    /**
     * Builds the request from the stored token and device id plus the three argument values;
     * registering this fragment right before loadData routes the reply to onLoadDataComplete under
     * the key "BuyItem".
     */
    private void buyItem(String IDGame, String IDItem, String Type) {
        DataManager dataManager = DataManager.getIntanse(activity);
        HashMap<String, String> paramst = new HashMap<String, String>();
        paramst.put("TokenUser", dataManager.getToken());
        paramst.put("idItem", IDItem);
        paramst.put("type", Type);
        paramst.put("id", IDGame);
        paramst.put("iddevice", dataManager.getIDDevice());
        dataManager.setOnLoadDataCompleteListener(this);
        dataManager.loadData("BuyItem", paramst);
    }

    @Override
    public void onClick(View v) {
        // OK opens the top-up dialog on the same fragment manager and then closes this one,
        // whichever reply made OK visible; Cancel only dismisses.
        switch (v.getId()) {
            case R.id.fragment_dialog_buy_item_btOk:
                TopUpCardDialog topUpCardDialog = new TopUpCardDialog();

                topUpCardDialog.show(getFragmentManager(), "TOP_UP_CARD_DIALOG");
                this.dismiss();
                break;
            case R.id.fragment_dialog_buy_item_btCanel:
                this.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Both listeners get the same reply map, answer-false first. Each is called only if it was
        // set and only after a 200 reply stored paramst, so closing after an error reply notifies
        // neither.
        if (null != onBuyItemAnswerFalse && null != paramst) {
            onBuyItemAnswerFalse.onBuyItemAnswerFalse(paramst);
        }

        if (onBuyItemSpecialQuestion != null && paramst != null) {
            onBuyItemSpecialQuestion.onBuyItemSpecial(paramst);
        }
        super.onDismiss(dialog);
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, so the dismiss runs on that
     * thread 3000 ms later; the success branch of the reply handler is its caller.
     */
    private void dimissDialog(final DialogFragment dialog) {
        Handler hander = new Handler();
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }

    @Override
    public void onLoadDataComplete(String keyQuery, String status, String error, Object dataReslust) {
        // Only "BuyItem" replies are handled; any other key leaves the loading form showing.
        switch (keyQuery) {
            case "BuyItem":
                try {
                    switch (status) {
                        case "200":
                            // A 200 whose result is not a map changes nothing except the form swap
                            // below, and paramst stays null.
                            if (dataReslust instanceof HashMap<?, ?>) {
                                paramst = (HashMap<String, Object>) dataReslust;
                                paramst.put("point", Point);
                                // The reply's "error" entry, passed through CheckData.checkString
                                // with the success text as the second argument, becomes the
                                // message; that exact success text is compared below to pick the
                                // outcome.
                                String Notifilecation = CheckData.checkString((String) paramst.get("error"), "Đã mua thành công");
                                tvNotifilecation.setText(Notifilecation);
                                switch (Type) {
                                    case "1":
                                        // A missing or differently typed "data" entry makes the
                                        // cast or addAll throw, which the catch below absorbs.
                                        List<JSONObject> listItem = (List<JSONObject>) paramst.get("data");
                                        listData.addAll(listItem);
                                        adapter.notifyDataSetChanged();
                                        break;
                                    case "2":
                                        // Type "2" is what BuySpecialQuestionDialog sends; it adds
                                        // no rows to the list.
                                        paramst.put("point", Point);
                                        break;

                                    default:
                                        break;
                                }
                                // Success hides OK and closes the dialog after three seconds. Any
                                // other message leaves OK visible, and OK then opens the top-up
                                // dialog.
                                if ("Đã mua thành công".equals(Notifilecation)) {
                                    btOk.setVisibility(View.GONE);
                                    dimissDialog(this);
                                } else {
                                    btOk.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        // 405 reveals both buttons and relabels OK with the top-up label, so the
                        // user can choose to top up or cancel.
                        case "405":
                            tvNotifilecation.setText(error);
                            btCancel.setVisibility(View.VISIBLE);
                            btOk.setVisibility(View.VISIBLE);
                            btOk.setText(R.string.text_label_top_up_card);
                            break;
                        default:
                            // Any other status shows the error text with both buttons still
                            // hidden.
                            tvNotifilecation.setText(error);
                            break;
                    }

                } catch (Exception e) {
                    // Cast failures and a null status land here, because a switch on a null String
                    // throws; OK is shown in that case.
                    e.printStackTrace();
                    btOk.setVisibility(View.VISIBLE);
                }

                // Runs for every BuyItem reply, failures included, so the loading form is always
                // replaced once a reply comes.
                formLoading.setVisibility(View.GONE);
                fromMain.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }
}
