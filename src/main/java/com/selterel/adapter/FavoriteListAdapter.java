/*
 * Binds a list of IListItem favourites to rows that show a name, a type icon and a star for
 * removal. Row views are inflated once and their child views are cached in a ViewHolder stored as
 * the view's tag. Tapping a star deletes the item's key from the "bookmarks" preferences, reports
 * it through Utils and removes the item from the adapter. In tablet mode with a selected key set,
 * the row whose key matches is coloured blue and every other row black on white.
 */
package com.selterel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.interfaces.IListItem;
import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.util.List;

public class FavoriteListAdapter extends ArrayAdapter<IListItem> {

	/**
	 * Static, so it is created once from the application context on the first construction and
	 * then shared by every instance.
	 */
	private static LayoutInflater mInflater;
	private int mCurrentMode = AppContants.PHONE_MODE;
	private String mSelectedKeyname;

	public class ViewHolder {

		TextView displayName;
		ImageView starImage;
		ImageView typeIcon;
		RelativeLayout backgroundRel;

	}

	private Context mContext;
	private SharedPreferences sp;

	public FavoriteListAdapter(Context context, int textViewResourceId,
			List<IListItem> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		if (mInflater == null) {
			mInflater = (LayoutInflater) context.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		sp = context.getApplicationContext().getSharedPreferences("bookmarks",
				Context.MODE_PRIVATE);

	}

	// TABLET_MODE highlights the item matching the selected key
	public void setMode(int mode) {
		mCurrentMode = mode;
	}

	public void setSelectedKey(String key) {
		mSelectedKeyname = key;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.medi_fav_listitem, null);

			holder.displayName = (TextView) convertView
					.findViewById(R.id.bookmark_text);

			holder.starImage = (ImageView) convertView.findViewById(R.id.star);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.favorite_type_icon);
			holder.backgroundRel = (RelativeLayout) convertView
					.findViewById(R.id.favorite_bg_rel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The views are refilled on every call because the holder may belong to a recycled row
		// that showed another item.
		IListItem info = getItem(position);

		holder.displayName.setText(info.getDisplayName());

		// getItem(position) is called again at click time, so it uses whatever item sits at that
		// position when the star is tapped.
		holder.starImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext.getApplicationContext(),
						"Removed from Favourites", Toast.LENGTH_LONG).show();
				SharedPreferences.Editor ed = sp.edit();
				ed.remove(getItem(position).getKey());
				ed.commit();
				Utils.notifyFavoriteRemoved(
						mContext, getItem(position).getKey());
				remove(getItem(position));
				notifyDataSetChanged();
			}
		});

		// Type id 2 gets the antibiotics icon and type id 1 the calculator icon; any other id
		// keeps the icon already in the row.
		if (info.getTypeId() == 2) {
			holder.typeIcon.setImageResource(R.drawable.ic_antibiotics);
		} else if (info.getTypeId() == 1) {
			holder.typeIcon.setImageResource(R.drawable.ic_calculator);
		}

		// In phone mode, or when no key is selected, the colours are not set here, so a recycled
		// row keeps the colours it had before.
		if (mCurrentMode == AppContants.TABLET_MODE
				&& !TextUtils.isEmpty(mSelectedKeyname)) {
			if (mSelectedKeyname.equalsIgnoreCase(info.getKey())) {
				holder.displayName.setTextColor(mContext.getResources()
						.getColor(R.color.holo_blue_text));
				holder.backgroundRel.setBackgroundColor(mContext.getResources()
						.getColor(R.color.holo_blue_light));
			} else {
				holder.displayName.setTextColor(mContext.getResources()
						.getColor(android.R.color.black));
				holder.backgroundRel.setBackgroundColor(mContext.getResources()
						.getColor(R.color.white));

			}
		}

		return convertView;
	}
}
