/*
 * Lists a month's assessment questions, each with a yes or no icon, after one header row. Row 0
 * shows the month title and hides the icon; row i shows questions[i-1] with an icon picked from
 * answers[i-1]. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.obmevo.palmhealth.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevo.palmhealth.R;

public class AssessmentResultAdapter extends android.widget.BaseAdapter {
	private Context context ;
	private String[] questions;
	private String[] answers;
	private String month;
	private ViewHolder viewHolder;
	
	public AssessmentResultAdapter(Context context,String[] questions,String[] answers,String month){
		this.context = context;
		this.questions = questions;
		this.answers = answers;
		this.month = month;
	}
	
	public int getCount() {
		// One more than the question count, leaving room for the header at position 0; answers
		// must be at least as long as questions.
		return questions.length+1;
	}

	
	public Object getItem(int position) {
		return position;
	}

	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.assessment_result_list, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_assessment_result = (TextView) convertView.findViewById(R.id.tv_assessment_result_list);
			viewHolder.img_assessment_result = (ImageView) convertView.findViewById(R.id.img_assessment_result_list);
			viewHolder.tv_assessment_result2 = (TextView) convertView.findViewById(R.id.tv_assessment_result_list2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(position == 0){
			viewHolder.tv_assessment_result.setText(month+"月宝宝行为标准");
			viewHolder.tv_assessment_result2.setText("您家宝宝");
			viewHolder.img_assessment_result.setVisibility(View.GONE);
		}else{
			// The icon is made visible again because a recycled view may have been the header,
			// which hid it.
			viewHolder.tv_assessment_result.setText(questions[position-1]);
			viewHolder.img_assessment_result.setVisibility(View.VISIBLE);
			// Only the exact lowercase string "true" selects the yes icon; any other answer shows
			// the no icon.
			if(answers[position-1].equals("true")){
				viewHolder.img_assessment_result.setImageResource(R.drawable.baby_yes);
			}else{
				viewHolder.img_assessment_result.setImageResource(R.drawable.baby_no);
			}
		}
		return convertView;
	}

	private class ViewHolder{
		private TextView tv_assessment_result;
		private TextView tv_assessment_result2;
		private ImageView img_assessment_result;
	}
}
