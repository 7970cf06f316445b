/*
 * Fragment base holding a preferences field that stays null until a subclass assigns it.
 */
package com.renraro.version.doxue.activity;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

/**
 * Base of the course list tabs: the "DOUXUE" preferences, which each tab opens in onCreateView.
 */
public class BaseFragment extends Fragment {

	protected SharedPreferences preferences;
}
