/*
 * Runs the questionnaire. initData loads the questions, a shared default answer set and the
 * habitus definitions from the chinese_medicine_habitus.xml asset. An expandable list shows one
 * question per group, with its answer radio buttons as the single child. A grid of numbers marks
 * which questions are answered and jumps to a question when tapped. Answering stores the chosen
 * index in Question.check, advances to the next question and refreshes the grid. The title-right
 * button checks that all questions are answered, sums each habitus's score and opens
 * HabitusResultActivity. Question and Habitus are Parcelable so the lists can travel in intents.
 */
package com.obmevo.palmhealth.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obmevo.framework.util.XmlUtil;
import com.obmevo.palmhealth.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HabitusTestActivity extends BaseActivity {
	private ExpandableListView elvList;
	private GridView gvIndex;

	private Adapter adapter;
	private GridAdapter gridAdapter;

	private ArrayList<Question> questions;
	private ArrayList<Habitus> habituses;

	@Override
	protected int getLayout() {
		return R.layout.habitus_test;
	}

	@Override
	protected void initView() {
		super.initView();
		getSupportActionBar().show();
		setTitleRight("确定");

		elvList = (ExpandableListView) findViewById(R.id.habitus_test_list);
		gvIndex = (GridView) findViewById(R.id.habitus_test_index);

		// A blank footer of dp110 height leaves space after the last question, and a dp5_33 header
		// leaves a gap before the first.
		View v = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp110));
		v.setLayoutParams(params);
		elvList.addFooterView(v);

		v = new View(this);
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp5_33));
		v.setLayoutParams(params);
		elvList.addHeaderView(v);

		gvIndex.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	protected void initData() {
		try {
			Element rootElement = XmlUtil.getDocumentElement(getAssets().open("chinese_medicine_habitus.xml"));

			// normal_answer elements give the default answers for questions that have no child
			// nodes. All those questions share this one list instance.
			List<String> normalAnswers = new ArrayList<String>();
			NodeList nodeList = rootElement.getElementsByTagName("normal_answer");
			for (int i = 0; i < nodeList.getLength(); i++) {
		        Element element = (Element)nodeList.item(i);
				String answer = element.getAttribute("content");
				normalAnswers.add(answer);
		    }

			questions = new ArrayList<Question>();
			nodeList = rootElement.getElementsByTagName("question");
			for (int i = 0; i < nodeList.getLength(); i++) {
		        Element element = (Element) nodeList.item(i);
				Question question = new Question();
		        String content = element.getAttribute("content");
		        question.content = content;
				if (element.hasChildNodes()) {
					NodeList answers = element.getElementsByTagName("answer");
					for (int j = 0; j < answers.getLength(); j++) {
				        Element answerElement = (Element) answers.item(j);
						String answer = answerElement.getAttribute("content");
						question.answers.add(answer);
					}
				}
				else {
					question.answers = normalAnswers;
				}
				questions.add(question);
		    }

			habituses = new ArrayList<Habitus>();
			nodeList = rootElement.getElementsByTagName("habitus");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element element = (Element) nodeList.item(i);
				Habitus habitus = new Habitus();
				String name = element.getAttribute("name");
				habitus.name = name;
				// The indices in these attributes are 1-based in the XML and stored 0-based, so
				// "1,3" becomes [0, 2]. questions_reverse may be absent or empty.
				String questions = element.getAttribute("questions");
				for (String question: questions.split(",")) {
					habitus.questions.add(Integer.parseInt(question) - 1);
				}
				String questions_reverse = element.getAttribute("questions_reverse");
				if (!TextUtils.isEmpty(questions_reverse)) {
					for (String question: questions_reverse.split(",")) {
						habitus.questions_reverse.add(Integer.parseInt(question) - 1);
					}
				}
				habituses.add(habitus);
			}

			adapter = new Adapter();
			elvList.setAdapter(adapter);
			// The first question starts expanded.
			elvList.expandGroup(0);

			gridAdapter = new GridAdapter();
			gvIndex.setAdapter(gridAdapter);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onTitleRightPressed() {
		// j tracks the position of the first unanswered question so that the list can open it.
		int j = 0;
		for (Question question : questions) {
			if (question.check == -1) {
				Toast.makeText(this, "还有题目未完成", Toast.LENGTH_SHORT).show();
				goToQuestion(j);
				return;
			}

			j++;
		}

		// Each normal question adds check + 1 and each reversed one adds 5 - check. With check
		// from 0 to 4, answers count 1 to 5 normally and 5 to 1 reversed; e.g. the second answer
		// (check 1) adds 2 normally and 4 reversed. Scores are reset first so that pressing again
		// does not accumulate.
		for (Habitus habitus : habituses) {
			habitus.score = 0;
			for (int i : habitus.questions) {
				habitus.score += questions.get(i).check + 1;
			}
			for (int i : habitus.questions_reverse) {
				habitus.score += 5 - questions.get(i).check;
			}
		}
		Intent intent = new Intent(this, HabitusResultActivity.class);
		intent.putParcelableArrayListExtra(HabitusResultActivity.INTENT_QUESTIONS, questions);
		intent.putParcelableArrayListExtra(HabitusResultActivity.INTENT_HABITUSES, habituses);
		startActivity(intent);
	}

	private void goToQuestion(int position) {
		// Collapsing every group first leaves only the target question open before the list
		// scrolls to it.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			elvList.collapseGroup(i);
		}
		elvList.expandGroup(position);
		elvList.setSelectedGroup(position);
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			goToQuestion(position);
		}
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.habitus_test_index, null);
			}

			CheckedTextView ctvIndex = (CheckedTextView) convertView.findViewById(R.id.habitus_test_index_index);

			Question question = (Question) getItem(position);
			// A grid cell is checked once its question has an answer. notifyDataSetChanged after
			// each answer refreshes the cells.
			if (question.check == -1) {
				ctvIndex.setChecked(false);
			}
			else {
				ctvIndex.setChecked(true);
			}
			ctvIndex.setText(String.valueOf(position + 1));

			return convertView;
		}
	}

	/**
	 * Each question is a group with exactly one child row, the radio group of its answers.
	 */
	private class Adapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return questions.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return questions.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.habitus_test_group, null);
			}

			CheckedTextView ctvContent = (CheckedTextView) convertView.findViewById(R.id.habitus_test_group_content);

			Question question = (Question) getGroup(groupPosition);
			ctvContent.setText("(" + (groupPosition + 1) + ")" + question.content);

			ctvContent.setChecked(isExpanded);
			// Expanded questions show their full text. Collapsed ones are cut to one line with a
			// bottom gap of dp5_33.
			if (isExpanded) {
				ctvContent.setSingleLine(false);
				convertView.setPadding(0, 0, 0, 0);
			}
			else {
				ctvContent.setSingleLine(true);
				convertView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp5_33));
			}

			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.habitus_test_child, null);
			}

			final Question question = (Question) getGroup(groupPosition);

			RadioGroup rgAnswers = (RadioGroup) convertView.findViewById(R.id.habitus_test_child_answer);
			// Buttons get the id R.id.habitus_test_child_answer_1 + i + 1, so the third button (i
			// = 2) gets base + 3 and maps back to check 2 in the listener. The question needs at
			// least as many answers as the group has buttons.
			for (int i = 0; i < rgAnswers.getChildCount(); i++) {
				RadioButton rbAnswer = (RadioButton) rgAnswers.getChildAt(i);
				rbAnswer.setId(R.id.habitus_test_child_answer_1 + i + 1);
				rbAnswer.setText(question.answers.get(i));
			}
			// The listener is removed before clearCheck and before the saved choice is restored.
			// This row view may be recycled from another question, and those calls would otherwise
			// fire the old listener, overwrite that question's answer and jump the list.
			rgAnswers.setOnCheckedChangeListener(null);
			rgAnswers.clearCheck();
			if (question.check != -1) {
				rgAnswers.check(R.id.habitus_test_child_answer_1 + question.check + 1);
			}
			rgAnswers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					question.check = checkedId - R.id.habitus_test_child_answer_1 - 1;
					// After the last question there is no further group, so the list stays where
					// it is.
					if (groupPosition < getGroupCount() - 1) {
						goToQuestion(groupPosition + 1);
					}

					gridAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * check is -1 while the question is unanswered, otherwise the 0-based index of the chosen
	 * answer.
	 */
	public static class Question implements Parcelable {
		private String content;
		private List<String> answers;
		public int check;

		Question() {
			answers = new ArrayList<String>();
			check = -1;
		}

		/**
		 * Reads the fields in the order writeToParcel writes them: content, answers, check.
		 */
		public Question(Parcel in) {
			content = in.readString();
			answers = new ArrayList<String>();
			in.readStringList(answers);
			check = in.readInt();
		}

		public static final Creator<Question> CREATOR = new Creator<Question>() {
			@Override
			public Question createFromParcel(Parcel in) {
				return new Question(in);
			}

			@Override
			public Question[] newArray(int size) {
				return new Question[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(content);
			dest.writeStringList(answers);
			dest.writeInt(check);
		}
	}

	/**
	 * level is 0 for neither, or LEVEL_TREND or LEVEL_MAIN, as set by HabitusResultActivity.
	 * questions and questions_reverse hold 0-based question indices.
	 */
	public static class Habitus implements Parcelable {
	    public static final int LEVEL_TREND = 1;
	    public static final int LEVEL_MAIN = 2;

	    public String name;
		private List<Integer> questions;
		private List<Integer> questions_reverse;

		public int score;
		public int level;

		/**
		 * This constructor leaves both index lists null.
		 */
		public Habitus(String name, int score) {
			this.name = name;
			this.score = score;
		}

		Habitus() {
			questions = new ArrayList<Integer>();
			questions_reverse = new ArrayList<Integer>();
		}

		/**
		 * Reads in writeToParcel's order, and reads the lists with the Integer class loader.
		 */
		public Habitus(Parcel in) {
			name = in.readString();
			questions = in.readArrayList(Integer.class.getClassLoader());
			questions_reverse = in.readArrayList(Integer.class.getClassLoader());
			score = in.readInt();
			level = in.readInt();
		}

		public static final Creator<Habitus> CREATOR = new Creator<Habitus>() {
			@Override
			public Habitus createFromParcel(Parcel in) {
				return new Habitus(in);
			}

			@Override
			public Habitus[] newArray(int size) {
				return new Habitus[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeList(questions);
			dest.writeList(questions_reverse);
			dest.writeInt(score);
			dest.writeInt(level);
		}
	}
}
