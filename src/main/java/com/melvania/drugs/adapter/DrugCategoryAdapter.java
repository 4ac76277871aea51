/*
 * Reuses DrugAdapter's rows and letter index, but reads each row's text from the drug's category
 * name, so both what is shown and how it is indexed go by the category.
 */
package com.melvania.drugs.adapter;

import android.content.Context;

import com.melvania.drugs.dto.Drug;
import com.melvania.drugs.utils.DrugUtility;

/**
 * Rows of drug categories: each item is a drug row of the category, shown by its category name.
 */
public class DrugCategoryAdapter extends DrugAdapter {

	public DrugCategoryAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(Drug drug) {
		return DrugUtility.camelCase(drug.getSuper1DrugName());
	}
}
