/*
 * Shows a full-screen dialog with three pages of challenges for one game (received, sent and
 * accepted) in a ViewPager, with a button above each page. Tapping a button and swiping a page
 * both end in setPageSelectCurrent, which moves the pager and highlights the matching button, so
 * the two stay in step. The pages and their adapter are built in onStart only when Connect reports
 * a connection, and the game id from the arguments goes to the adapter. Background images load
 * once the layout is first drawn, and the outer one is dropped again in onDestroy.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import vn.synovo.gamedt.R;
import vn.synovo.gamedt.adapter.ViewPagerContentAdapter;
import vn.synovo.gamedt.fragments.ChallengeListAcceptFragment;
import vn.synovo.gamedt.fragments.ChallengeListReceiveFragment;
import vn.synovo.gamedt.fragments.ChallengeListSendFragment;
import vn.synovo.gamedt.utils.Connect;

public class ChallengeListDialog extends DialogFragment implements OnClickListener,OnPageChangeListener,OnGlobalLayoutListener
{
	private View llMain;
	private View llMainContent;
	private ViewPager vpContent;
	private Button btAccept;
	private Button btReceive;
	private Button btSend;
	private TextView tvTitle;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must run before the dialog's content exists, so it is called here; the
		// transparent window lets the layout's backgrounds show.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_show_inforamtion;
		return dialog;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the full-screen theme here, because setStyle only takes effect before the dialog is
		// created.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_challenge_list,container, false);
		this.llMain=view.findViewById(R.id.fragment_challenge_list_llMain);
		this.llMainContent=view.findViewById(R.id.fragment_challenge_list_llMainContent);
		this.vpContent = (ViewPager) view.findViewById(R.id.fragment_challenge_list_vpContent);
		this.btAccept = (Button) view.findViewById(R.id.fragment_challenge_list_btAccept);
		this.btReceive = (Button) view.findViewById(R.id.fragment_challenge_list_btReceive);
		this.btSend = (Button) view.findViewById(R.id.fragment_challenge_list_btSend);
		view.findViewById(R.id.fragment_challenge_list_btClose).setOnClickListener(this);
		this.tvTitle = (TextView) view.findViewById(R.id.fragment_challenge_list_tvTitle);
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		ViewTreeObserver viewTreeObserver=this.llMain.getViewTreeObserver();
		// Added on each start and removed by onGlobalLayout after the first layout, so both
		// backgrounds load once per start.
		viewTreeObserver.addOnGlobalLayoutListener(this);
		// Arguments must be set, because getArguments() is used without a null check; a missing
		// "id" falls back to "".
		String IDGame=getArguments().getString("id", "");
		this.btAccept.setOnClickListener(this);
		this.btReceive.setOnClickListener(this);
		this.btSend.setOnClickListener(this);
		
		Typeface typeTextview=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Facebook.ttf");
		this.tvTitle.setTypeface(typeTextview);
		this.btAccept.setTypeface(typeTextview);
		this.btReceive.setTypeface(typeTextview);
		this.btSend.setTypeface(typeTextview);
		
		this.tvTitle.setText(getString(R.string.text_label_challenge).toUpperCase());
		this.btAccept.setText(R.string.text_label_list_challenge_accept);
		this.btReceive.setText(R.string.text_label_list_challenge_reveive);
		this.btSend.setText(R.string.text_label_list_challenge_send);
		
		this.vpContent.setOnPageChangeListener(this);
		
		// Offline, no adapter is set, so the pager stays empty and no button is highlighted until
		// one is tapped.
		if(!Connect.isOnline())
		{
			Toast.makeText(getActivity(), R.string.text_no_have_connect_internet, Toast.LENGTH_LONG).show();
		}
		else
		{
			// List order fixes the page indices (0 received, 1 sent, 2 accepted), which onClick
			// and setPageSelectCurrent both rely on.
			List<Fragment> listFragment=new ArrayList<Fragment>();
			listFragment.add(new ChallengeListReceiveFragment());
			listFragment.add(new ChallengeListSendFragment());
			listFragment.add(new ChallengeListAcceptFragment());
			// A new adapter and new fragments are created on every start, held by this dialog's
			// child fragment manager.
			ViewPagerContentAdapter adapter=new ViewPagerContentAdapter(getActivity(), getChildFragmentManager(),listFragment,IDGame);
			this.vpContent.setAdapter(adapter);
			// Highlights the button for whatever page the pager reports as current once the
			// adapter is set.
			int pageCurrent=this.vpContent.getCurrentItem();
			this.setPageSelectCurrent(pageCurrent);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.fragment_challenge_list_btReceive:
			this.setPageSelectCurrent(0);
			break;
		case R.id.fragment_challenge_list_btSend:
			this.setPageSelectCurrent(1);
			break;
		case R.id.fragment_challenge_list_btAccept:
			this.setPageSelectCurrent(2);
			break;
		case R.id.fragment_challenge_list_btClose:
			this.dismiss();
			break;
		}
	}
	
	/**
	 * Only 0, 1 and 2 do anything. Moving the pager fires onPageSelected, which calls this again
	 * with the same page; that second pass sets the same colours, and the pager, already on that
	 * page, reports nothing more.
	 */
	private void setPageSelectCurrent(int page){
		switch (page)
		{
			case 0:
				this.vpContent.setCurrentItem(page);
				this.btReceive.setBackgroundColor(Color.parseColor("#0974A8"));
				this.btAccept.setBackgroundColor(Color.TRANSPARENT);
				this.btSend.setBackgroundColor(Color.TRANSPARENT);
				break;
			case 1:
				this.vpContent.setCurrentItem(page);
				this.btSend.setBackgroundColor(Color.parseColor("#0974A8"));
				this.btReceive.setBackgroundColor(Color.TRANSPARENT);
				this.btAccept.setBackgroundColor(Color.TRANSPARENT);
				break;
			case 2:
				this.vpContent.setCurrentItem(page);
				this.btAccept.setBackgroundColor(Color.parseColor("#0974A8"));
				this.btReceive.setBackgroundColor(Color.TRANSPARENT);
				this.btSend.setBackgroundColor(Color.TRANSPARENT);
				break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int page) {
		this.setPageSelectCurrent(page);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the outer background is cleared here; the inner one stays on llMainContent.
		this.llMain.setBackgroundDrawable(null);
	}
	@Override
	@SuppressWarnings("deprecation")
	public void onGlobalLayout() {
		// Removed first so each registration loads the two images once. Each result is applied on
		// its own when it arrives: the first to llMain, the second to llMainContent.
		this.llMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ImageLoader imageLoader=ImageLoader.getInstance();
		imageLoader.loadImage("drawable://2130837628", new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				llMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
		imageLoader.loadImage("drawable://2130837626", new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				llMainContent.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}
		});
	}
}
