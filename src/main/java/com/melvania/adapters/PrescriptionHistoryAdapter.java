/*
 * Backs a two-level expandable list of medication history. Group 0 lists each dosage of the
 * current regimen held in mPreNDosages. Group 1 has one child per entry of mPreNDosagesList, and
 * each of those children is drawn as its own nested CustomExpandableListView driven by a
 * SecondLevelAdapter. Both levels inflate the same dosage row layout: the first line is built from
 * quantity, unit, route and a time, and the second names who gave or charted it. The nested
 * adapter shows one header row for the regimen's prescription and one child row per dosage.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.entities.Dosage;
import com.melvania.entities.Prescription;
import com.melvania.interfaces.OnRefresh;
import com.melvania.pojo.PrescriptionHistoryInfo;
import com.melvania.utility.Helper;
import com.melvania.widget.CustomExpandableListView;
import com.selterel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PrescriptionHistoryAdapter extends BaseExpandableListAdapter {
	private Context 						mContext;
	private OnRefresh						mlayoutRefresh;
	private LayoutInflater 	 				mInflater;
	/**
	 * Set to mPreNDosages each time a group 0 child view is built, and returned by getChild for
	 * group 0.
	 */
	private PrescriptionHistoryInfo 			prescriptionNDosages;
	private PrescriptionHistoryInfo 			mPreNDosages;
	/**
	 * Previous regimens, one per child of group 1; each becomes a nested list of its own.
	 */
	private ArrayList<PrescriptionHistoryInfo> mPreNDosagesList;
	private CustomExpandableListView mParenExpLV;

		
	/**
	 * The prescriptionNDosages argument is stored as mPreNDosages, the current regimen, and the
	 * list of previous regimens is kept by reference, not copied.
	 */
	public PrescriptionHistoryAdapter(Context context,PrescriptionHistoryInfo prescriptionNDosages,ArrayList<PrescriptionHistoryInfo> mPreNDosagesList) {
		this.mPreNDosagesList	= mPreNDosagesList;
		this.mContext 			= context;
		mInflater 				= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPreNDosages			= prescriptionNDosages;
	}
	
	public void setLayoutRefreshListener(OnRefresh layoutRefresh){
		mlayoutRefresh = layoutRefresh;
	}
	public void setParenExpandableList(CustomExpandableListView lv){
		mParenExpLV = lv;
	}
    
    @Override 
    public Object getChild(int groupPosition, int childPosition) {
    	Object obj = null;
    	switch (groupPosition) {
		case 0:
			obj = prescriptionNDosages ;
			break;
		 
		case 1:
			obj = mPreNDosagesList.get(childPosition) ;
			break;
		}
		return obj; 
    } 
    
	@Override
	public long getChildId(int groupPosition, int childPosition) { 
		// Group 0 children all share the current prescription's id, while group 1 children each
		// take the id of their own regimen's prescription; any other group yields 0.
		long  childID = 0;
		switch (groupPosition) {
		case 0:
			childID = mPreNDosages.getPrescription().getId();
			break;
		 
		case 1:
			childID = mPreNDosagesList.get(childPosition).getPrescription().getId();
			break;
		}
		 
        return childID;
	}
 
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View childVw = null;
		if(groupPosition == 0){
			prescriptionNDosages = mPreNDosages;
			Dosage		dosage = prescriptionNDosages.getDosages().get(childPosition);
			Prescription prescription = prescriptionNDosages.getPrescription();
			
			// Example: quantity 5, unit "mg" and route "oral" give "5mg oral- " followed by the
			// dosage time as formatted by Helper.getNotesDateTime; no space is put between
			// quantity and unit.
			String presscText = prescription.getQuantity()+prescription.getUnit() +" " +prescription.getRoute()+"- "+ Helper.getNotesDateTime(dosage.getDosageTime());
			String ghivenBY = "Given by: "+dosage.getGivenBy();
			
			// Inflated with a null parent on each call, so convertView is not reused here.
			View row = mInflater.inflate(R.layout.pms_v_medication_cv_doasage, null);
			
			TextView tvOne,tvTwo;
			tvOne = (TextView)row.findViewById(R.id.tv_1);
			tvTwo = (TextView)row.findViewById(R.id.tv_2);
			
			tvOne.setText(presscText);
			tvTwo.setText(ghivenBY);
			childVw = row;
		}else{
			// Each previous regimen is shown as its own nested expandable list
			SecondLevelAdapter adapter  =  new SecondLevelAdapter(mContext, mPreNDosagesList.get(childPosition));
			// A new nested list is built on each call; the null indicators keep it from drawing
			// its own expand arrows.
			CustomExpandableListView lv = new CustomExpandableListView(mContext);
			lv.setGroupIndicator(null);
			lv.setChildIndicator(null); 
			lv.setAdapter(adapter);
			lv.setSelector(R.drawable.patienlist); 
			
			childVw = lv;
		}
		
		return childVw;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		
		// Group 0 has one child per dosage of the current regimen; group 1 has one child per
		// previous regimen, since each child there is a whole nested list rather than a single
		// dosage.
		if(groupPosition == 0){
			count = mPreNDosages.getDosages().size();
		}else{
			count =  mPreNDosagesList.size();
		}
		
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	} 

	@Override
	public int getGroupCount() {
		// Fixed at two groups, 0 for the current regimen and 1 for the previous ones, matching the
		// position checks in the other methods.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition ;
	} 

	@Override 
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		
        View tmpVw = mInflater.inflate(R.layout.pms_v_medication_historygv, null);
         
        TextView categoryName = (TextView) tmpVw.findViewById(R.id.tv_categoryname);
        ImageView arrowImg= (ImageView) tmpVw.findViewById(R.id.arrow); 

        // Any position other than 0 is labelled as the previous regimens.
        if (groupPosition   == 0 ) {
        	categoryName.setText("Current Regimen");
        }else{
        	categoryName.setText("Previous Regimens");
        }        
          
        // The arrow points up while the group is expanded and down while collapsed; the row is
        // inflated anew on each call, so the state is read afresh every time.
        if (isExpanded)
        {
            arrowImg.setImageDrawable (this.mContext.getResources().getDrawable(R.drawable.img_arrow_up));
        }else{
             arrowImg.setImageDrawable (this.mContext.getResources().getDrawable(R.drawable.img_arrow_down));
        }
 
        return tmpVw;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Adapter for one previous regimen: a single group whose header summarises the prescription
	 * and whose children are that regimen's dosages.
	 */
	class SecondLevelAdapter extends BaseExpandableListAdapter {
		private Context mContext;
    	private String	TAG = SecondLevelAdapter.class.getSimpleName();
		private LayoutInflater mInflater;
		private PrescriptionHistoryInfo mPrenDosagesList;
		
		public SecondLevelAdapter(Context context, PrescriptionHistoryInfo object) {
			super();
			this.mContext = context;
			this.mPrenDosagesList = object;	
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mPrenDosagesList.getDosages().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are simply positions within the one group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
			PrescriptionHistoryInfo prescriptionNDosages = mPrenDosagesList;
			Dosage		dosage = prescriptionNDosages.getDosages().get(childPosition);
			Prescription prescription = prescriptionNDosages.getPrescription();
			
			String presscText = prescription.getQuantity()+prescription.getUnit() +" " +prescription.getRoute()+"- "+ Helper.getNotesDateTime(dosage.getDosageTime());
			String ghivenBY = "Given by: "+dosage.getGivenBy();
			
			View row = mInflater.inflate(R.layout.pms_v_medication_cv_doasage, null);
			// A left padding of medium_margin indents dosage rows under the regimen header, which
			// uses the same layout without padding.
			row.setPadding((int)mContext.getResources().getDimension(R.dimen.medium_margin), 0, 0, 0);
			TextView tvOne,tvTwo;
			tvOne = (TextView)row.findViewById(R.id.tv_1);
			tvTwo = (TextView)row.findViewById(R.id.tv_2);
			
			tvOne.setText(presscText);
			tvTwo.setText(ghivenBY);
			
			return row;
		} 

		@Override
		public int getChildrenCount(int groupPosition) {
			return mPrenDosagesList.getDosages().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// One group only, the regimen header, so the nested list shows a single expandable
			// row.
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) { 
			PrescriptionHistoryInfo prescriptionNDosages = mPrenDosagesList;
			Prescription prescription = prescriptionNDosages.getPrescription();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(prescription.getStartDate());
			// The dd/MM/yy pattern gives day, month and two-digit year, read in the default time
			// zone of Calendar.getInstance().
			String starteDate = new SimpleDateFormat("dd/MM/yy").format(cal.getTime());
			
			String endDate = "";
			// An end date of 0 marks a prescription with no end, and the indefinite string
			// resource is shown in place of a date.
			if(prescription.getEndDate() == 0){
				endDate = mContext.getResources().getString(R.string.indefinite);
			}else{
				cal = Calendar.getInstance();
				cal.setTimeInMillis(prescription.getEndDate());
				endDate =  new SimpleDateFormat("dd/MM/yy").format(cal.getTime());
			}
			
			
			// Example: quantity 5, unit "mg" and route "iv" with no end date give "5mg iv- "
			// followed by the start date, a dash and the indefinite text.
			String presscText = prescription.getQuantity()+prescription.getUnit() +" " +prescription.getRoute()+"- "+ starteDate+"-"+endDate;
			String chartedBY = "Charted by: "+prescription.getCreatedBy();
			
			View row = mInflater.inflate(R.layout.pms_v_medication_cv_doasage, null);
			TextView tvOne,tvTwo;
			tvOne = (TextView)row.findViewById(R.id.tv_1);
			tvTwo = (TextView)row.findViewById(R.id.tv_2);
			
			tvOne.setText(presscText);
			tvTwo.setText(chartedBY);
			
			return row;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
