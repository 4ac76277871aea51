/*
 * Groups patient notes by admission for an expandable list. Each group is a NotesAdmissionInfo
 * that collects the notes sharing an admission reference id, and it holds the
 * PatientAdmissionDisch looked up through PatientAdmissionDischCntrl. setNotelist rebuilds every
 * group and add merges in one note. Both then sort the groups and move the first one with
 * discharge time 0 to the top, and getGroupView labels position 0 as current only in that case.
 * Child rows show author, time and text, and a tap toggles the description through the adapter's
 * own onClick, with the toggle state kept in each row's ViewHolder.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.entities.NotesNew;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.pojo.NotesAdmissionInfo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class NoteListAdapter extends BaseExpandableListAdapter implements View.OnClickListener{

	private LayoutInflater mInflator;
	private Context mContext;
	/**
	 * Holds one entry per admission. It is null until setNotelist runs, so add and the count
	 * methods need that call first.
	 */
	private ArrayList<NotesAdmissionInfo> mNotesAdmissionInfos;
	private PatientAdmissionDischCntrl c_AdmisionDisCntrl;

	public NoteListAdapter(Context _context) {
		mInflator = LayoutInflater.from(_context);
		mContext = _context;
		c_AdmisionDisCntrl = new PatientAdmissionDischCntrl();
	}

	public void setNotelist(ArrayList<NotesNew> notes_list) {

		
		// Notes are sorted before grouping, so each group receives its notes already in order and
		// needs no sort of its own here, unlike in add.
		Collections.sort(notes_list);

		// The old group list is cleared and a fresh one is built, so no group carries over between
		// calls.
		if (mNotesAdmissionInfos != null) {
			mNotesAdmissionInfos.clear();
			mNotesAdmissionInfos = null;	//free memory
		}

		mNotesAdmissionInfos = new ArrayList<NotesAdmissionInfo>();
		for (int i = 0; i < notes_list.size(); i++) {
			NotesNew notesNew = notes_list.get(i);

			boolean Flag_NotesAdded = false;
			// Existing groups are searched linearly by admission reference, so n notes across g
			// admissions cost about n times g comparisons.
			for (int j = 0; j < mNotesAdmissionInfos.size(); j++) {
				NotesAdmissionInfo notesAdmissionInfo = mNotesAdmissionInfos
						.get(j);

				if (notesAdmissionInfo.getPatientAdmisssionId() == notesNew
						.getAdmissionRefferenceId()) {
					notesAdmissionInfo.addNotes(notesNew);
					Flag_NotesAdded = true;
				}
			}

			// A note with an admission id not seen before starts a new group, and that admission's
			// record is looked up once by local id.
			if (!Flag_NotesAdded) {
				PatientAdmissionDisch patientAdmissionByLocalId = c_AdmisionDisCntrl
						.getPatientAdmissionByLocalId(mContext,
								notesNew.getAdmissionRefferenceId());

				NotesAdmissionInfo notesAdmissionInfo = new NotesAdmissionInfo();
				notesAdmissionInfo.addNotes(notesNew);
				notesAdmissionInfo.setPatientAdmisssionId(notesNew
						.getAdmissionRefferenceId());
				notesAdmissionInfo
						.setPatientAdmissionDischarge(patientAdmissionByLocalId);
				mNotesAdmissionInfos.add(notesAdmissionInfo);
			}
		}

		// Groups are sorted by NotesAdmissionInfo's natural order, then the first one whose
		// discharge time is 0 moves to index 0, so [A discharged, B open, C] becomes [B, A, C].
		// The break means only one group moves.
		Collections.sort(mNotesAdmissionInfos);
		// Placing Current admission at top
		for (int i = 0; i < mNotesAdmissionInfos.size(); i++) {
			if (mNotesAdmissionInfos.get(i).getPatientAdmissionDischarge()
					.getDischargeTime() == 0) {
				NotesAdmissionInfo notesAdmissionInfo = mNotesAdmissionInfos
						.get(i);
				mNotesAdmissionInfos.remove(notesAdmissionInfo);			
				mNotesAdmissionInfos.add(0, notesAdmissionInfo);		
				break;
			}
		}

		notifyDataSetChanged();

	}
	
	/**
	 * Merges one note into the current grouping. The matching group's notes are re-sorted after
	 * the append, or else a new group is made, and then the same sort and open-admission move as
	 * in setNotelist is applied.
	 */
	public void add(NotesNew newItem) {
		boolean Flag_NotesAdded = false;
		for (int j = 0; j < mNotesAdmissionInfos.size(); j++) {
			NotesAdmissionInfo notesAdmissionInfo = mNotesAdmissionInfos
					.get(j);
			
			// IF SAME ADMISSIN THE ADD NOTES
			if (notesAdmissionInfo.getPatientAdmisssionId() == newItem
					.getAdmissionRefferenceId()) {
				notesAdmissionInfo.addNotes(newItem);
				Collections.sort(notesAdmissionInfo.getNotes());
				Flag_NotesAdded = true;
			}
		}

		// IF NOT SAME ADDMISSION KEY THAT TIME MAKE NEW ONE
		if (!Flag_NotesAdded) {
			PatientAdmissionDisch patientAdmissionByLocalId = c_AdmisionDisCntrl
					.getPatientAdmissionByLocalId(mContext,
							newItem.getAdmissionRefferenceId());

			NotesAdmissionInfo notesAdmissionInfo = new NotesAdmissionInfo();
			notesAdmissionInfo.addNotes(newItem);
			notesAdmissionInfo.setPatientAdmisssionId(newItem
					.getAdmissionRefferenceId());
			notesAdmissionInfo
					.setPatientAdmissionDischarge(patientAdmissionByLocalId);
			Collections.sort(notesAdmissionInfo.getNotes());
			mNotesAdmissionInfos.add(notesAdmissionInfo);

		}

		// make it sorted
		Collections.sort(mNotesAdmissionInfos);
		// Placing Current admission at top
		for (int i = 0; i < mNotesAdmissionInfos.size(); i++) {
			if (mNotesAdmissionInfos.get(i).getPatientAdmissionDischarge()
					.getDischargeTime() == 0) {
				NotesAdmissionInfo notesAdmissionInfo = mNotesAdmissionInfos
						.get(i);
				mNotesAdmissionInfos.remove(notesAdmissionInfo);

				// Place in Position at top
				mNotesAdmissionInfos.add(0, notesAdmissionInfo);

				break;
			}
		}
		notifyDataSetChanged();

	}

	@Override
	public int getGroupCount() {
		return mNotesAdmissionInfos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty group list gives 0 instead of indexing into it.
		if(mNotesAdmissionInfos.size() > 0)
			return mNotesAdmissionInfos.get(groupPosition).getNotes().size();
		else
			return 0;
	}

	@Override
	public NotesAdmissionInfo getGroup(int groupPosition) {
			return mNotesAdmissionInfos.get(groupPosition);
	}
	
	@Override
	public NotesNew getChild(int groupPosition, int childPosition) {
		return mNotesAdmissionInfos.get(groupPosition).getNotes()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// A group's id is its admission id, or 0 when there are no groups.
		return mNotesAdmissionInfos.size() > 0 ? mNotesAdmissionInfos
				.get(groupPosition).getPatientAdmisssionId() : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mNotesAdmissionInfos.get(groupPosition).getNotes()
				.get(childPosition).getID();
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not declared stable, because groups are rebuilt and reordered on each update.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
			// Each call inflates a new group row, and convertView is not reused.
			View view = mInflator.inflate(R.layout.pms_v_notes_groupview, null);
	
			LinearLayout llBlackArrow=(LinearLayout)view.findViewById(R.id.ll_blackarrow);
			ImageView blackarrow=(ImageView)view.findViewById(R.id.arrow);
			
			TextView noteCategory = (TextView) view.findViewById(R.id.tv_notes_group_title);
			TextView date = (TextView) view.findViewById(R.id.tv_notes_group_date);
	
			PatientAdmissionDisch patientAdmissionDischarge;
			
			// Only position 0 can be labelled current, and only when its discharge time is 0. Its
			// admission time is then shown with an open end, as "(admitted - )".
			if(groupPosition==0)
			{
				patientAdmissionDischarge= mNotesAdmissionInfos.get(groupPosition)
						.getPatientAdmissionDischarge();
						
			if (patientAdmissionDischarge.getDischargeTime() == 0) {
				noteCategory.setText((mContext.getResources().getString(R.string.current_addmision)));
				if (patientAdmissionDischarge != null) {

					date.setText("("
							+ getDateFormat(patientAdmissionDischarge
									.getAdmissionTime()) + " - )");
				}

			} else {
				noteCategory.setText((mContext.getResources().getString(R.string.previouse_addmision)));
				if (patientAdmissionDischarge != null) {
	
						date.setText("("
							+ getDateFormat(patientAdmissionDischarge
									.getAdmissionTime()) + " - "
							+ getDateFormat(patientAdmissionDischarge.getDischargeTime()) + " )");
					
				}
			}
			
		}
			else
			{
				// Every other position is labelled previous and shows its admission and discharge
				// times as a range.
				patientAdmissionDischarge= mNotesAdmissionInfos.get(groupPosition)
				.getPatientAdmissionDischarge();
				 noteCategory.setText((mContext.getResources().getString(R.string.previouse_addmision)));
				 date.setText("("
							+ getDateFormat(patientAdmissionDischarge
									.getAdmissionTime()) + " - "
							+ getDateFormat(patientAdmissionDischarge.getDischargeTime()) + " )");
				
			}
			
		// The arrow container is visible in both states, and only the image changes: up when
		// expanded, down when collapsed.
		if (isExpanded) {
				llBlackArrow.setVisibility(View.VISIBLE);
				blackarrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_arrow_up));

		} else {
				llBlackArrow.setVisibility(View.VISIBLE);
				blackarrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_arrow_down));
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {


		// Child rows are recycled, and the holder caching their three text views is stored as the
		// row's tag, where onClick reads it back.
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.pms_note_listview, null,false);
			TextView note_auther = (TextView) convertView.findViewById(R.id.pms_notes_auther);
			TextView note_date = (TextView) convertView.findViewById(R.id.pms_note_tv_date);
			TextView note_description = (TextView) convertView.findViewById(R.id.pms_notes_discription);

			viewHolder = new ViewHolder();
			viewHolder.notes_date = note_date;
			viewHolder.note_auther = note_auther;
			viewHolder.note_description = note_description;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NotesNew notes_obj  = mNotesAdmissionInfos.get(groupPosition).getNotes().get(childPosition);

		if(notes_obj!=null)
		{
			// When not logged in, the author shows as "User 1", in line with the generic name the
			// medication list gives logged-out users.
			if(!new AppCredentialPreferences(mContext).isLoggedIn())
				viewHolder.note_auther.setText("User 1");
			else
				viewHolder.note_auther.setText(notes_obj.getAuther());
			
			viewHolder.notes_date.setText(Helper.getNotesDateTime(notes_obj.getCreatedTime()));
			// Binding clears the toggle flag, so the next tap on this row shows the description.
			viewHolder.isVisible=false;
			viewHolder.note_description.setText(notes_obj.getText());

		}
	
		// The adapter itself handles taps on every child row.
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report not selectable, and taps are handled by the row listener set in
		// getChildView.
		return false;
	}

	@Override
	public void onClick(View v) {
		
		// The tapped row's tag is its ViewHolder, whose isVisible records whether the description
		// is shown. Each tap switches the description between GONE and VISIBLE and flips the flag
		// with it.
		if(((ViewHolder)v.getTag()).isVisible)
		{
			((ViewHolder)v.getTag()).note_description.setVisibility(View.GONE);
			((ViewHolder)v.getTag()).isVisible=false;
		}
		else
		{
			((ViewHolder)v.getTag()).note_description.setVisibility(View.VISIBLE);
			((ViewHolder)v.getTag()).isVisible=true;
		}
		
	}
	
	
	class ViewHolder {
		TextView notes_date, note_auther, note_description;
		boolean isVisible;
	}
	
	/**
	 * Formats milliseconds as day/month/year in the default time zone with no zero padding.
	 * Calendar months start at 0, hence the +1, so month index 2 prints as 3.
	 */
	private String getDateFormat(Long dateLong) {
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(dateLong);

		int Day = calender.get(Calendar.DATE);
		int Month = calender.get(Calendar.MONTH) + 1;
		int Year = calender.get(Calendar.YEAR);
		return Day + "/" + Month + "/" + Year;
	}

}
