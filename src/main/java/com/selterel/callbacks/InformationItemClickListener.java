/*
 * Callback that receives the list item a user chose and its position.
 */
package com.selterel.callbacks;

import com.melvania.interfaces.IListItem;

public interface InformationItemClickListener {
	public void onInformationItemSelected(IListItem informationListItem, int position);
}
