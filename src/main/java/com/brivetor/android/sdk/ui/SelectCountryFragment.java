/*
 * Country picker dialog: a title, a search field and a list of the shared country list, filtered
 * as the user types. onCreateView copies BrivetorBaseFragment.countries into filteredCountries and
 * binds a CountryAdapter to that same list object, so filterCountries refills it in place and then
 * notifies the adapter. Prefix matches on the English or local name are listed before substring
 * matches. Tapping a row hides the keyboard and, when a listener is set, sends it the local name
 * and ISO code and dismisses the dialog. Rows come from createRowView, whose new views are passed
 * to getView through fragment fields.
 */
package com.brivetor.android.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetor.android.sdk.model.Country;
import com.brivetor.android.sdk.util.BitmapLoader;
import com.brivetor.android.sdk.util.DeviceInfo;
import com.brivetor.android.sdk.util.LayoutFactory;
import com.brivetor.android.sdk.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Created with newInstance, given a listener with setCountryPickListener and shown with
 * showDialog.
 */
public class SelectCountryFragment extends BrivetorBaseFragment {

	public static final String TAG = SelectCountryFragment.class.getSimpleName();

	private CountryPickListener listener;

	private ListView listView;

	/**
	 * The adapter holds this exact list; assigning a new list here after binding would leave the
	 * adapter showing the old one.
	 */
	private List<Country> filteredCountries;

	/**
	 * flagView, nameView and subNameView point only at the views of the row built most recently;
	 * getView copies them into a ViewHolder at once.
	 */
	private ImageView flagView;

	private TextView nameView, subNameView;

	private CountryAdapter adapter;

	/**
	 * Reused buffers for the two rank groups; filterCountries clears both each time.
	 */
	private List<Country> containsMatches = new ArrayList<Country>();
	private List<Country> startsWithMatches = new ArrayList<Country>();


	private View createRowView() {
		final int minLeft = spToPx(5);
		final int rowPadding = spToPx(10);
		final RelativeLayout contentView = new RelativeLayout(getActivity());
		contentView.setGravity(Gravity.CENTER_VERTICAL);
		if (isRtlUsed()) {
			contentView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		contentView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.setPadding(rowPadding, rowPadding, 0, rowPadding);

		flagView = new ImageView(getActivity());
		// The id only lets the name block be placed RIGHT_OF/END_OF the flag; it needs to be
		// unique just within this row.
		flagView.setId(1);
		RelativeLayout.LayoutParams flagParams = LayoutFactory.createRelativeParams(
				spToPx(40), ViewGroup.LayoutParams.WRAP_CONTENT);
		flagParams.rightMargin = minLeft;
		flagParams.addRule(RelativeLayout.CENTER_VERTICAL);
		flagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Left-based rules are always set; start/end versions are added on API 17+ so the flag
		// sits at the start in RTL layouts.
		if (isRtlSupported()) {
			flagParams.setMarginEnd(minLeft);
			flagParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		}
		contentView.addView(flagView, flagParams);

		LinearLayout nameLayout = new LinearLayout(getActivity());
		nameLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams nameLayoutParams = LayoutFactory.createRelativeParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nameLayoutParams.addRule(RelativeLayout.RIGHT_OF, flagView.getId());
		if (isRtlSupported()) {
			nameLayoutParams.addRule(RelativeLayout.END_OF, flagView.getId());
		}
		contentView.addView(nameLayout, nameLayoutParams);

		LinearLayout.LayoutParams textParams = LayoutFactory.createLinearParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

		nameView = new TextView(getActivity());
		nameView.setTextSize(16.0F);
		nameView.setTextColor(Color.BLACK);
		nameView.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
		nameLayout.addView(nameView, textParams);

		subNameView = new TextView(getActivity());
		subNameView.setTextColor(Color.BLACK);
		subNameView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		nameLayout.addView(subNameView, textParams);

		return contentView;
	}

	/**
	 * Query "ger": "Germany" starts with it and goes into the first group; "Niger" only contains
	 * it and follows. Within each group, source order is kept. An empty query matches every
	 * country as a prefix, restoring the full list in source order.
	 */
	private void filterCountries(String query) {
		filteredCountries.clear();
		containsMatches.clear();
		startsWithMatches.clear();
		for (Country country : BrivetorBaseFragment.countries) {
			// Both names and the query are lowercased with Locale.ENGLISH, so matching does not
			// depend on the device locale.
			String name = country.getName().toLowerCase(Locale.ENGLISH);
			String subName = country.getLocalName().toLowerCase(Locale.ENGLISH);
			String str = query.toLowerCase(Locale.ENGLISH);
			if (name.contains(str) || subName.contains(str)) {
				if (name.startsWith(str) || subName.startsWith(str)) {
					startsWithMatches.add(country);
				} else {
					containsMatches.add(country);
				}
			}
		}
		filteredCountries.addAll(startsWithMatches);
		filteredCountries.addAll(containsMatches);
		adapter.notifyDataSetChanged();
	}

	private View createContentView() {

		final int headerPadding = spToPx(5);
		final int contentPadding = spToPx(17);
		final int contentLeftRightPadding = spToPx(15);

		final LinearLayout contentView = LayoutFactory.createSizedLinearLayout(getActivity(), LinearLayout.VERTICAL,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setPadding(contentLeftRightPadding, contentPadding, contentLeftRightPadding, contentPadding);

		final TextView titleText = new TextView(getActivity());
		titleText.setText(getLocalizedString("SELECT_COUNTRY"));
		titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(20f);
		titleText.setPadding(0, headerPadding, 0, headerPadding);

		titleText.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
		contentView.addView(titleText);

		final AutoCompleteTextView searchField = new AutoCompleteTextView(getActivity());
		searchField.setFocusable(true);
		searchField.setHint(getLocalizedString("SEARCH"));
		searchField.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		ViewUtils.setTint(searchField, getAccentColor());

		BitmapDrawable search = new BitmapDrawable(BitmapLoader.loadSdkBitmap(getActivity(), "search_icon"));
		// setCompoundDrawables draws the drawable with the bounds it is given, so the icon gets an
		// 80x80 pixel box; the relative call places it at the start in RTL.
		search.setBounds(0, 0, 80, 80);
		searchField.setCompoundDrawables(search, null, null, null);
		searchField.setCompoundDrawablesRelative(search, null, null, null);
		searchField.setCompoundDrawablePadding(10);
		// Filtering runs after every edit, including deletions.
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterCountries(s.toString());
			}
		});
		contentView.addView(searchField, LayoutFactory.createLinearParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		listView = LayoutFactory.createListView(getActivity());
		contentView.addView(listView);
		return contentView;
	}

	/**
	 * Precondition: the shared country list must already be loaded, since it is copied here.
	 */
	private List<Country> resetCountries() {
		filteredCountries = new ArrayList<Country>();
		filteredCountries.addAll(BrivetorBaseFragment.countries);
		return filteredCountries;
	}

	public static SelectCountryFragment newInstance() {
		return new SelectCountryFragment();
	}

	public interface CountryPickListener {
		/**
		 * name is the country's local name, as shown in bold on the row.
		 */
		public void onCountryPicked(String name, String isoCode);
	}

	public void setCountryPickListener(final CountryPickListener listener) {
		this.listener = listener;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Called for the base setup (no title, no outside-touch cancel); the view it returns is
		// ignored.
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = createContentView();

		// Must follow createContentView, which creates listView, and come before the adapter is
		// built so both share one list.
		resetCountries();
		adapter = new CountryAdapter(filteredCountries);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps that DeviceInfo reports as too close together.
				if (DeviceInfo.isRapidClick()) {
					return;
				}
				// Hide the keyboard and return the result
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Without a listener the keyboard hides but the dialog stays open.
				if (listener != null) {
					// position indexes filteredCountries, the same list the adapter displays, so
					// it matches the tapped row even while filtered.
					Country country = filteredCountries.get(position);
					listener.onCountryPicked(country.getLocalName(), country.getIsoCode());
					dismiss();
				}
			}
		});
		return view;
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		super.onDestroy();
		listView = null;
		flagView = null;
		subNameView = null;
		nameView = null;
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard shown for the search field whenever the dialog resumes.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public class CountryAdapter extends BaseAdapter {
		List<Country> countries;

		public CountryAdapter(List<Country> countries) {
			super();
			this.countries = countries;
		}

		/** {@inheritDoc} */
		@Override
		public int getCount() {
			return countries.size();
		}

		@Override
		public Country getItem(int position) {
			return countries.get(position);
		}

		/** {@inheritDoc} */
		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		/** {@inheritDoc} */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final Country country = getItem(position);
			final View view;
			final ViewHolder holder;
			// createRowView overwrites the fragment's view fields, so they are copied into the
			// holder before another row can be built; recycled rows keep their holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = createRowView();
				holder.flag = flagView;
				holder.subName = subNameView;
				holder.name = nameView;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			holder.name.setText(country.getLocalName());
			// Visibility is set in both branches because rows are recycled: a row that hid its
			// sub-name may next show a country that needs it.
			if (country.getName().equals(country.getLocalName())) {
				holder.subName.setVisibility(View.GONE);
			} else {
				holder.subName.setText(country.getName());
				holder.subName.setVisibility(View.VISIBLE);
			}
			String countryCode = String.format(new Locale(""), "", country.getId());
			// The flag is loaded from a code built from the country's id; when none loads, the
			// view is hidden so a recycled row does not show an earlier country's flag.
			Bitmap flagBitmap = BitmapLoader.loadCountryFlag(getActivity(), countryCode);
			if (flagBitmap != null) {
				holder.flag.setImageBitmap(flagBitmap);
				holder.flag.setVisibility(View.VISIBLE);
			} else {
				holder.flag.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/** View holder for the countries */
	static class ViewHolder {
		public ImageView flag;
		public TextView subName, name;
	}
}
