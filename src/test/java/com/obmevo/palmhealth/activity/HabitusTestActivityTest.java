/*
 * Runs the constitution questionnaire and the two screens after it. answer fills the question list
 * through its adapter and submits it. HabitusResultActivity reads the scores from the
 * INTENT_HABITUSES extra and names the main and leaning constitutions. HabitusGuideActivity lists
 * the advice for the care types checked. judge skips the questionnaire and builds the result
 * screen from chosen scores, to test the thresholds.
 */
package com.obmevo.palmhealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Constitution test: the questionnaire, the scores and main/leaning constitutions, and the guide texts. */
public class HabitusTestActivityTest extends ServerTest {

    /** Answers every question with the given answer index and presses 确定; returns the result screen's intent. */
    private static Intent answer(int... answers) {
        HabitusTestActivity test = Robolectric.buildActivity(HabitusTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HabitusTestActivity.class)).setup().get();
        ExpandableListView list = (ExpandableListView) test.findViewById(R.id.habitus_test_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // One answer per question: the number of answers must equal the number of question groups.
        assertEquals(answers.length, adapter.getGroupCount());
        // The 确定 button sits in the action bar's custom title view.
        View confirm = test.getSupportActionBar().getCustomView().findViewById(R.id.common_title_right);
        assertEquals("确定", ((TextView) confirm).getText().toString());
        for (int q = 0; q < answers.length; q++) {
            // Pressing 确定 before the last answer checks the refusal while exactly one question is
            // still open.
            if (q == answers.length - 1) {
                // with a question left open the test does not go on
                confirm.performClick();
                assertEquals("还有题目未完成", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(test).getNextStartedActivity());
            }
            // A question's choices are in its first child row, built fresh; the answer is the
            // index of the RadioButton clicked, 0 being 没有.
            View child = adapter.getChildView(q, 0, true, null, list);
            RadioGroup group = (RadioGroup) child.findViewById(R.id.habitus_test_child_answer);
            ((RadioButton) group.getChildAt(answers[q])).performClick();
        }
        confirm.performClick();
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(HabitusResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Collects name and score in the order the extra lists them; LinkedHashMap keeps that order
     * for the toString comparison.
     */
    private static Map<String, Integer> scores(Intent result) {
        Map<String, Integer> scores = new LinkedHashMap<>();
        ArrayList<HabitusTestActivity.Habitus> habituses = result.getParcelableArrayListExtra(HabitusResultActivity.INTENT_HABITUSES);
        for (HabitusTestActivity.Habitus h : habituses) {
            scores.put(h.name, h.score);
        }
        return scores;
    }

    @Test
    public void answersGiveScoresMainAndLeaningConstitutionsAndTheirGuide() {
        // 精力 有一点; 气虚 经常 x3; 阳虚 没有; 阴虚 没有/有时/有时; 痰湿 有时/有时/经常; the rest 没有
        Intent next = answer(1, 3, 3, 3, 0, 0, 0, 0, 2, 2, 2, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Each choice scores its index plus one per item: 气虚质 answered 经常 (index 3) three times
        // gives 4 × 3 = 12, 阴虚质 gives 1 + 3 + 3 = 7, 痰湿质 gives 3 + 3 + 4 = 10, and three answers
        // of 没有 give 3.
        Map<String, Integer> scores = scores(next);
        assertEquals("{平和质=19, 气虚质=12, 阳虚质=3, 阴虚质=7, 痰湿质=10, 湿热质=3, 血瘀质=3, 气郁质=3, 特禀质=3}", scores.toString());

        HabitusResultActivity result = Robolectric.buildActivity(HabitusResultActivity.class, next).setup().get();
        // 气虚质's 12 makes it the main constitution and 痰湿质's 10 the leaning one.
        assertEquals("主要体质是：气虚质", text(result, R.id.habitus_result_main));
        assertEquals("倾向体质是：痰湿质", text(result, R.id.habitus_result_trend));

        ViewGroup types = (ViewGroup) result.findViewById(R.id.habitus_result_type);
        // Asking for the guide with no care type checked is refused.
        result.findViewById(R.id.habitus_result_guide).performClick();
        assertEquals("请选择调养类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(result).getNextStartedActivity());
        ((CheckBox) types.getChildAt(1)).setChecked(true);
        ((CheckBox) types.getChildAt(3)).setChecked(true);
        // The two checked types, children 1 and 3, give the guide list its two rows, 饮食调养 then
        // 运动保健.
        result.findViewById(R.id.habitus_result_guide).performClick();
        Intent guideIntent = shadowOf(result).getNextStartedActivity();
        assertEquals(HabitusGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        HabitusGuideActivity guide = Robolectric.buildActivity(HabitusGuideActivity.class, guideIntent).setup().get();
        assertEquals("您的主要体质是：气虚质", text(guide, R.id.habitus_guide_main));
        assertEquals("您的倾向体质是：痰湿质", text(guide, R.id.habitus_guide_trend));
        ListView list = (ListView) guide.findViewById(R.id.habitus_guide_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("饮食调养", ((TextView) row.findViewById(R.id.habitus_guide_item_type)).getText().toString());
        assertEquals("宜食益气健脾之品，如小米、山药、大枣。\n少食生冷寒凉、油腻之物。",
                ((TextView) row.findViewById(R.id.habitus_guide_item_content)).getText().toString());
        assertEquals("运动保健", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.habitus_guide_item_type)).getText().toString());
    }

    @Test
    public void reversedItemsMakeTheBalancedConstitution() {
        Intent allNo = answer(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // All 没有 gives 平和质 21 and all top answers give it 9, so its score falls as answers rise,
        // while 特禀质 rises to 5 × 3 = 15.
        assertEquals(Integer.valueOf(21), scores(allNo).get("平和质"));
        HabitusResultActivity result = Robolectric.buildActivity(HabitusResultActivity.class, allNo).setup().get();
        assertEquals("主要体质是：平和质", text(result, R.id.habitus_result_main));
        // With nothing leaning, the text ends at the colon.
        assertEquals("倾向体质是：", text(result, R.id.habitus_result_trend));

        Intent always = answer(4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4);
        assertEquals(Integer.valueOf(9), scores(always).get("平和质"));
        assertEquals(Integer.valueOf(15), scores(always).get("特禀质"));
    }

    /**
     * Takes alternating name and score arguments and opens the result screen on them, without the
     * questionnaire.
     */
    private static HabitusResultActivity judge(Object... nameScore) {
        ArrayList<HabitusTestActivity.Habitus> habituses = new ArrayList<>();
        for (int i = 0; i < nameScore.length; i += 2) {
            habituses.add(new HabitusTestActivity.Habitus((String) nameScore[i], (Integer) nameScore[i + 1]));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HabitusResultActivity.class)
                .putParcelableArrayListExtra(HabitusResultActivity.INTENT_HABITUSES, habituses);
        return Robolectric.buildActivity(HabitusResultActivity.class, intent).setup().get();
    }

    @Test
    public void thresholdsOfMainAndLeaning() {
        // Here 11 makes 阳虚质 main, 10 and 9 are leaning, and 8 is neither.
        HabitusResultActivity a = judge("平和质", 17, "气虚质", 8, "阳虚质", 11, "阴虚质", 10, "痰湿质", 9);
        assertEquals("主要体质是：阳虚质", text(a, R.id.habitus_result_main));
        assertEquals("倾向体质是：阴虚质、痰湿质", text(a, R.id.habitus_result_trend));

        // 平和质 at 17 is main while every other score stays at 8.
        a = judge("平和质", 17, "气虚质", 8, "阳虚质", 8);
        assertEquals("主要体质是：平和质", text(a, R.id.habitus_result_main));
        // With other scores at 9 and 10, nothing is main and 平和质 itself is listed as leaning.
        a = judge("平和质", 17, "气虚质", 9, "阳虚质", 10);
        assertEquals("主要体质是：", text(a, R.id.habitus_result_main));
        assertEquals("倾向体质是：平和质、气虚质、阳虚质", text(a, R.id.habitus_result_trend));
        // 平和质 at 16 is neither main nor leaning.
        a = judge("平和质", 16, "气虚质", 3);
        assertEquals("主要体质是：", text(a, R.id.habitus_result_main));
        assertEquals("倾向体质是：", text(a, R.id.habitus_result_trend));
    }
}
