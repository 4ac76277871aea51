package com.melvania.interfaces;

import android.view.View;

/**
 * 
 * 
 *         A interace which will be used for listening click event of certain
 *         footer.
 * 
 */
public interface FooterListener {

    int FOOTER_TYPE_DATAIL = 0;
    int FOOTER_TYPE_TASK = 1;
    int FOOTER_TYPE_NOTES = 2;
    int FOOTER_TYPE_MEDICATION = 3;
    int FOOTER_TYPE_TOOLS = 4;

    /**
     * fragment_id takes one of the FOOTER_TYPE_ values, 0 through 4, alongside the patient id.
     */
    public void onFooterClick(View v, int fragment_id, long patient_id);
}
