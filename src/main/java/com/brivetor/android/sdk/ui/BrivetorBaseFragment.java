/*
 * Base dialog fragment with helpers shared by the SDK's screens: pixel conversion,
 * "BRIVETOR_"-prefixed preferences, localized strings, RTL checks and a country list.
 * onActivityCreated starts a CountryLoader and takes the current order as payRequest. The loader
 * reads an asset file on a background thread and, on the main thread, stores the result in the
 * static countries list that every instance and subclass reads. Until that first load finishes,
 * countries is null, so readers must check it or run later. onCreate, onCreateView and onResume
 * set the dialog's theme, hide its title, block outside-touch cancel and stretch the window to the
 * display width.
 */
package com.brivetor.android.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.BrivetorConfig;
import com.brivetor.android.sdk.constant.LocalizedStrings;
import com.brivetor.android.sdk.model.Country;
import com.brivetor.android.sdk.model.PayRequest;
import com.brivetor.android.sdk.model.PopularPayment;
import com.brivetor.android.sdk.model.PrefsManager;
import com.brivetor.android.sdk.util.DeviceInfo;
import com.brivetor.android.sdk.util.LayoutFactory;
import com.brivetor.android.sdk.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BrivetorBaseFragment extends DialogFragment {

	/**
	 * Static, so one list serves all fragments; each finished CountryLoader replaces it wholesale.
	 */
	protected static List<Country> countries;
	/**
	 * A weak reference does not keep the activity from being collected; once cleared,
	 * selectPopularPayment records the choice but starts no payment.
	 */
	protected static WeakReference<BrivetorActivity> activityRef;

	/**
	 * Assigned in onActivityCreated, so it is null in any method that runs before that callback.
	 */
	protected PayRequest payRequest;

	/**
	 * Per-instance index from Country.getCode() to every country with that code, in file order;
	 * filled from the loader's background thread.
	 */
	private SparseArray<ArrayList<Country>> countriesByCode = new SparseArray<ArrayList<Country>>();

	private final static Class dialogClass = DialogFragment.class;

	public int dpToPx(float dp) {
		return DeviceInfo.dpToPx(getActivity(), dp);
	}

	/**
	 * The arguments are scale factors, not target sizes: a 100x50 bitmap with (2, 0.5) comes back
	 * as the filtered 200x25 copy made by createBitmap.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final int sourceWidth = bitmap.getWidth();
		final int sourceHeight = bitmap.getHeight();

		final Canvas canvas = new Canvas(output);
		final Matrix matrix = new Matrix();
		matrix.postScale(width, height);
		Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
		canvas.drawBitmap(
				temp,
				new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, sourceWidth, sourceHeight),
				null);
		return temp;
	}

	protected View createEmptyView() {
		final TextView textView = new TextView(getActivity());
		final LinearLayout.LayoutParams params = LayoutFactory.createLinearParamsWithGravity(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		textView.setTextSize(16.0F);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(0, dpToPx(50), 0, dpToPx(20));
		textView.setText("\n" + "No payment options available" + "\n");

		textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		textView.setLayoutParams(params);
		return textView;
	}

	/**
	 * Each preference key gets the "BRIVETOR_" prefix, so getStringPreference("X") reads what
	 * setStringPreference("X", v) stored under "BRIVETOR_X".
	 */
	public String getStringPreference(String key) {
		return PrefsManager.getInstance(getActivity()).getString("BRIVETOR_" + key);
	}

	/**
	 * Returns at once; countries is filled later on the main thread.
	 */
	protected void loadCountries(final Context context) {
		new CountryLoader(context).execute();
	}

	public void showDialog(FragmentManager manager, String tag) {
		try {
			// Sets DialogFragment's private mDismissed field to false through reflection; if the
			// field is missing, the stack trace is printed and the method continues.
			Field field = dialogClass.getDeclaredField("mDismissed");
			field.setAccessible(true);
			field.set(this, false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		try {
			Field field = dialogClass.getDeclaredField("");
			field.setAccessible(true);
			field.set(this, true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Unlike commit(), this does not throw once the host's state is saved, but the add can
		// then be lost when the host is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * The id is added to the recent list before the activity check, so it is recorded even when no
	 * payment starts.
	 */
	protected void selectPopularPayment(PopularPayment payment) {
		DeviceInfo.getRecentList().add(payment.getPMId());
		payRequest.setPMId(payment.getPMId()).setPMName(payment.getName());
		if (activityRef.get() != null) {
			activityRef.get().startPayment(payRequest, false);
		}
	}

	public void setStringPreference(String key, String value) {
		PrefsManager.getInstance(getActivity()).putString("BRIVETOR_" + key, value);
	}

	public void setBooleanPreference(String key, boolean value) {
		PrefsManager.getInstance(getActivity()).putBoolean("BRIVETOR_" + key, value);
	}

	public int spToPx(float sp) {
		return DeviceInfo.dpToPx(getActivity(), sp);
	}

	/**
	 * Layout-direction APIs such as setMarginEnd and the START/END rules exist only from API 17.
	 */
	public boolean isRtlSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public boolean getBooleanPreference(String key) {
		return PrefsManager.getInstance(getActivity()).getBoolean("BRIVETOR_" + key);
	}

	/**
	 * Linear, case-insensitive scan with no early exit, so for a duplicated ISO code the last
	 * match wins; with no match or no list loaded yet, it returns an empty name.
	 */
	public String getCountryNameByCode(String isoCode) {
		String name = "";
		if (countries != null) {
			for (Country country : countries) {
				if (country.getIsoCode().equalsIgnoreCase(isoCode)) {
					name = country.getLocalName();
				}
			}
		}
		return name;
	}

	public boolean isRtlUsed() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return false; // Android Version < 17
		} else {
			return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		}
	}

	public int getAccentColor() {
		return DeviceInfo.getAccentColor();
	}

	/**
	 * Language priority: DeviceInfo's language code if non-blank, then the configured
	 * BrivetorConfig language, then the default locale.
	 */
	protected String getLocalizedString(final String key) {

		if (StringUtils.hasNonBlank(new String[]{DeviceInfo.getLanguageCode()})) {
			return LocalizedStrings.getString(getActivity(), key, DeviceInfo.getLanguageCode());
		}
		if (StringUtils.hasNonBlank(new String[]{BrivetorConfig.getLanguage()})) {
			return LocalizedStrings.getString(getActivity(), key, BrivetorConfig.getLanguage());
		}

		String deviceLanguage = Locale.getDefault().getLanguage();
		if (deviceLanguage.equals("")) {
			String cnCode = Locale.getDefault().getCountry().toLowerCase();
			if (cnCode.equals("")
					|| cnCode.equals("")
					|| cnCode.equals("")) {
				deviceLanguage = "";
			}
		}

		return LocalizedStrings.getString(getActivity(), key, deviceLanguage);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Reloads the country list each time the host activity is created; payRequest is cast from
		// the stored current order.
		loadCountries(getActivity());
		payRequest = (PayRequest) DeviceInfo.getCurrentOrder();
		super.onActivityCreated(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Material dialog theme from API 21, Holo below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
		} else {
			setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
		}

	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature must be requested before the dialog's content view is set, which
		// happens after onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Taps outside do not close the dialog.
		getDialog().setCanceledOnTouchOutside(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		int width;
		// Run on every resume, so the dialog always spans the full display width in pixels, with
		// its height wrapping its content, centered.
		Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setGravity(Gravity.CENTER);

	}

	/**
	 * A task to load countries from the assets directory
	 */
	protected class CountryLoader extends AsyncTask<Void, Void, ArrayList<Country>> implements Comparator<Country> {
		private Context context;

		/** Construct for a given context */
		public CountryLoader(final Context context) {
			this.context = context;
		}

		/** {@inheritDoc} */
		@Override
		public int compare(final Country left, final Country right) {
			return left.getName().compareTo(right.getName());
		}

		/** {@inheritDoc} */
		@Override
		protected ArrayList<Country> doInBackground(final Void... params) {
			// 233 is only an initial capacity; the list grows past it if the file has more lines.
			final ArrayList<Country> countries = new ArrayList<Country>(233);
			BufferedReader sourceReader = null;
			try {
				sourceReader = new BufferedReader(new InputStreamReader(
						context.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));

				// Each line becomes one Country whose raw id is its 0-based line index: the third
				// line gets 2.
				int rawId = 0;
				String line;
				while ((line = sourceReader.readLine()) != null) {
					final Country country = new Country(context, line, rawId++);
					countries.add(country);
					// Groups countries sharing a code; the first country with a code creates its
					// bucket.
					ArrayList<Country> countriesWithSameCode = countriesByCode.get(country.getCode());
					if (countriesWithSameCode == null) {
						countriesWithSameCode = new ArrayList<Country>();
						countriesByCode.put(country.getCode(), countriesWithSameCode);
					}
					countriesWithSameCode.add(country);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (sourceReader != null) {
					try {
						sourceReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return countries;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(final ArrayList<Country> countries) {
			// Runs on the main thread and publishes the list to every fragment through the static
			// field.
			BrivetorBaseFragment.countries = countries;
		}
	}
}
