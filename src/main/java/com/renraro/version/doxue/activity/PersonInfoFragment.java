/*
 * Shows the signed-in user's profile card (nickname, email, head photo) read from the "DOUXUE"
 * shared preferences, plus a menu of rows that open other screens. onCreateView loads the
 * preferences and image options, then initView binds views and starts the photo load, and initData
 * switches between signed-in and signed-out layout and writes the app version. Screens started
 * with request code 100 report back through result codes, which onActivityResult maps to
 * re-reading preferences and updating the same views. Photos go through the application-wide image
 * loader, whose listener fades in each URL only on its first display, tracked in a static list
 * shared by every instance.
 */
package com.renraro.version.doxue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.doxue.personalcenter.AboutDoxue;
import com.renraro.version.doxue.login.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PersonInfoFragment extends Fragment implements View.OnClickListener
{
	private View view;
	private String photoUrl;
	private String uid;
	private String nickname;
	private String email;
	private String title;
	private RelativeLayout change_info_item;
	private RelativeLayout set_item;
	private RelativeLayout feedback_item;
	private ImageView photo_image;
	private ImageView login_image;
	private TextView user_name;
	private TextView user_email;
	private TextView version_text;
	private RelativeLayout evaluation_item;
	private RelativeLayout about_item;
	private RelativeLayout data_manager_item;
	private RelativeLayout help_item;
	private SharedPreferences preferences;
	/**
	 * Created with the fragment; as a non-static inner class it belongs to this fragment, but the
	 * set of already shown URLs it checks is the static displayedImages.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private PersonInfoFragment instance;

	public static PersonInfoFragment newInstance()
	{
		PersonInfoFragment newFragment = new PersonInfoFragment();
		return newFragment;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.version_person_info, container, false);
		instance= this;
		preferences = getActivity().getSharedPreferences("DOUXUE",
				Context.MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		nickname = preferences.getString("nickname", "");
		email = preferences.getString("email", "");
		photoUrl = preferences.getString("headimg", "");
		
		// The loader is shared application-wide; options must be built before initView, because
		// initView calls initPhoto, which uses both imageLoader and options.
		imageLoader= MyApplication.getInstance().imageLoader;
		// The user_photo drawable covers loading, empty URI and failure; RGB_565 stores 2 bytes
		// per pixel instead of 4, and IN_SAMPLE_INT decodes at a reduced size by a whole-number
		// sample factor.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_photo)
				.showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(true).build();
		// initView must come first: initData writes to the views that initView looks up, and would
		// fail on null fields otherwise.
		initView();
		initData();
		return view;
	}

	private void initData()
	{
		// A non-empty uid counts as signed in. When signed out, only set_item is hidden and the
		// other rows keep the visibility given by the layout.
		if (!TextUtils.isEmpty(uid))
		{
			change_info_item.setVisibility(View.VISIBLE);
			data_manager_item.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.VISIBLE);
			user_email.setVisibility(View.VISIBLE);
			login_image.setVisibility(View.GONE);
			user_name.setText(nickname);
			user_email.setText(email);
		} else
		{
			set_item.setVisibility(View.GONE);
		}
		// With versionName "2.1" the label reads "V 2.1"; if the package lookup fails it reads "V
		// " with nothing after it.
		version_text.setText("V " + getAPKVersion());
		
	}

	/**
	 * Looks up the package by the literal name "com.example.doxue" rather than the running
	 * context's package name, and returns an empty string when that name is not installed.
	 */
	private String getAPKVersion()
	{
		String versionName = "";
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo = null;

		try
		{
			packInfo = packageManager.getPackageInfo(
					"com.example.doxue", 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	private void initView()
	{
		photo_image = (ImageView) view.findViewById(R.id.photo_image);
		login_image = (ImageView) view.findViewById(R.id.login_image);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_email = (TextView) view.findViewById(R.id.user_email);
		version_text = (TextView) view.findViewById(R.id.version_text);
		change_info_item = (RelativeLayout) view
				.findViewById(R.id.change_info_item);
		set_item = (RelativeLayout) view.findViewById(R.id.set_item);
		feedback_item = (RelativeLayout) view.findViewById(R.id.feedback_item);
		evaluation_item = (RelativeLayout) view
				.findViewById(R.id.evaluation_item);
		about_item = (RelativeLayout) view.findViewById(R.id.about_item);
		data_manager_item = (RelativeLayout) view.findViewById(R.id.data_manager_item);
		help_item = (RelativeLayout) view.findViewById(R.id.help_item);
		login_image.setOnClickListener(this);
		change_info_item.setOnClickListener(this);
		set_item.setOnClickListener(this);
		feedback_item.setOnClickListener(this);
		evaluation_item.setOnClickListener(this);
		about_item.setOnClickListener(this);
		data_manager_item.setOnClickListener(this);
		help_item.setOnClickListener(this);
		
		initPhoto(photoUrl);
	}

	private void initPhoto(String url)
	{
		// An empty URL leaves the ImageView untouched, so it keeps whatever image it already
		// shows; loader exceptions are only logged.
		if (!TextUtils.isEmpty(url))
		{
			try
			{
				imageLoader.displayImage(url, photo_image, options, animateFirstListener);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * True only when there is an active network and it reports connected; a null from
	 * getActiveNetworkInfo, meaning no active network, gives false.
	 */
	public boolean checkNetWorkStatus(Context context)
	{
		boolean netStatus = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected())
		{
			netStatus = true;
		}
		return netStatus;
	}

	@Override
	public void onClick(View v)
	{
		// Login, profile, profile manager and settings wait for a result with request code 100,
		// which onActivityResult ignores. Feedback, rating, help and about return nothing.
		switch (v.getId())
		{
			case R.id.login_image:
				Intent loginActivity = new Intent(getActivity(),
						LoginActivity.class);
				startActivityForResult(loginActivity, 100);
			break;
			case R.id.change_info_item:
				Intent changePersonInfoActivity = new Intent(getActivity(),
						ChangePersonInfoActivity.class);
				startActivityForResult(changePersonInfoActivity, 100);
			break;
			case R.id.set_item:
				Intent appSetActivity = new Intent(getActivity(),
						AppSetActivity.class);
				startActivityForResult(appSetActivity, 100);
			break;
			case R.id.feedback_item:
				Intent appFeedBackActivity = new Intent(getActivity(),
						AppFeedBackActivity.class);
				startActivity(appFeedBackActivity);
			break;
			case R.id.evaluation_item:
				Intent evaluationActivity = new Intent(getActivity(),
						EvaluationActivity.class);
				startActivity(evaluationActivity);
			break;
			case R.id.data_manager_item:
				Intent personalDataManager = new Intent(getActivity(),
						PersonalDataManager.class);
				startActivityForResult(personalDataManager, 100);
			break;
			case R.id.help_item:
				Intent helpDoc = new Intent(getActivity(),
						HelpDoc.class);
				startActivity(helpDoc);
			break;
			case R.id.about_item:
				Intent aboutDoxue = new Intent(getActivity(),
						AboutDoxue.class);
				startActivity(aboutDoxue);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{  
	    // Branches on resultCode only. 10 refreshes name and email; 20 reloads the whole session
	    // after login, and so does 21 (back from the profile manager); 23 reloads the photo;
	    // 30 resets to signed out; 200 ends the process.
	    switch (resultCode)
		{
		case 10:
			nickname = preferences.getString("nickname", "");
			email = preferences.getString("email", "");
			user_name.setText(nickname);
			user_email.setText(email);
			break;
		case 21:
		case 20:
			uid = preferences.getString("uid", "");
			nickname = preferences.getString("nickname", "");
			email = preferences.getString("email", "");
			photoUrl = preferences.getString("headimg", "");
			
			// An empty headimg after login does not reset the photo, so a previously shown image
			// stays.
			if(!TextUtils.isEmpty(photoUrl)){
				initPhoto(photoUrl);
			}
			// If uid is still empty, nothing changes visibility, so a signed-out layout stays
			// signed out.
			if (!TextUtils.isEmpty(uid))
			{
				change_info_item.setVisibility(View.VISIBLE);
				data_manager_item.setVisibility(View.VISIBLE);
				set_item.setVisibility(View.VISIBLE);
				user_name.setVisibility(View.VISIBLE);
				user_email.setVisibility(View.VISIBLE);
				login_image.setVisibility(View.GONE);
				user_name.setText(nickname);
				user_email.setText(email);
			}
			break;
		case 23:
			String other_photoUrl = preferences.getString("headimg", "");
			// The comparison uses photoUrl as last shown; a new photo becomes it.
			if(!other_photoUrl.equals(photoUrl)){
				photoUrl = other_photoUrl;
				initPhoto(other_photoUrl);
			}
			break;
		case 30:
			change_info_item.setVisibility(View.GONE);
			data_manager_item.setVisibility(View.GONE);
			set_item.setVisibility(View.GONE);
			user_name.setVisibility(View.GONE);
			user_email.setVisibility(View.GONE);
			login_image.setVisibility(View.VISIBLE);
			// Resets the photo directly, since initPhoto does nothing for an empty URL and could
			// not clear it.
			photo_image.setImageResource(R.drawable.user_photo);
			break;
		case 200:
			getActivity().finish();
			// finish alone would only close the activity; System.exit then stops the whole
			// process.
			System.exit(0);
			break;

		default:
			break;
		}
	    
	    
	    
	    // The parent is called after the switch, for every result code, including the ones handled
	    // above.
	    super.onActivityResult(requestCode, resultCode, data); 
	}	
	 class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	   {

	      @Override
	      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	      {
	         // A failed or empty load leaves the placeholder set by the display options and
	         // records nothing.
	         if (loadedImage != null)
	         {
	            ImageView imageView = (ImageView) view;
	            // Each URL fades in for 500 ms only the first time; after that, even in a new
	            // fragment, it appears at once because the list is static.
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay)
	            {
	               FadeInBitmapDisplayer.animate(imageView, 500);
	               displayedImages.add(imageUri);
	            }
	         }
	      }
	   }
	 /**
	  * Synchronized because the loader's callback may touch it from more than one fragment;
	  * nothing here removes entries, so it grows by one per new URL.
	  */
	 static final List<String> displayedImages = Collections
	         .synchronizedList(new LinkedList<String>());
}
