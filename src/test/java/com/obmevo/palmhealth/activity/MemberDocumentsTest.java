/*
 * Follows one family member's records under Robolectric, from the category list of
 * FamilyMemberActivity through each list screen to its detail screen. The @Before step logs in as
 * the father and resets the server's family list for a fixed udid to the mother and the child.
 * open() launches the member screen the same way the app does and waits for its categories. next()
 * taps a category and returns the intent it started. Each test builds the next screen from that
 * intent and waits for the asynchronous load. shown() flattens the nested template lists into
 * "label=value" strings. laidOutFields() also checks that the rendered rows do not overlap.
 */
package com.obmevo.palmhealth.activity;

import static android.os.Looper.getMainLooper;
import static com.obmevo.palmhealth.activity.FamilyMembersTest.category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.palmhealth.Accounts;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.ServerTest;
import com.obmevo.palmhealth.bean.FamilyMember;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.FamilyApi;

/** One family member's documents of each kind, from his record categories to each detail screen. */
public class MemberDocumentsTest extends ServerTest {
    /**
     * Key of this test's family list in the server's families map; every test starts by resetting
     * that entry.
     */
    private static final String UDID = "udid-docs";

    @Before
    public void logIn() {
        Accounts.loggedIn(server, FamilyApi.SFZH_FATHER, "王建国", "13800000001", "pw");
        App.getApp().setUdid(UDID);
        App.getApp().setIdcard(FamilyApi.SFZH_FATHER);
        // computeIfAbsent creates the list on first use; clearing it before adding makes each test
        // see exactly two relatives, whatever earlier tests left on the shared server.
        List<String> family = FamilyApi.of(server).families.computeIfAbsent(UDID, k -> new ArrayList<>());
        family.clear();
        family.add(FamilyApi.SFZH_MOTHER);
        family.add(FamilyApi.SFZH_CHILD);
    }

    @Test
    public void myCategoriesGroupLabAndExamReportsAndBothKindsOfPhysicalExams() throws Exception {
        FamilyMemberActivity me = open(FamilyApi.SFZH_FATHER, "王建国");
        ListView categories = (ListView) me.findViewById(R.id.family_member_list);
        // When the opened member is the logged-in person, the title reads "我" instead of his name.
        assertEquals("我", me.getTitle().toString());
        assertEquals("检验检查报告", category(categories, 0));
        assertEquals("就诊信息", category(categories, 1));
        assertEquals("体检报告", category(categories, 2));
        // documents() counts the parcelable list handed over in the intent, not what the next
        // screen later loads.
        assertEquals(2, documents(me, 0, InspectionListActivity.class).size());
        assertEquals(2, documents(me, 1, MedicalInformationActivity.class).size());
        assertEquals(2, documents(me, 2, HealthReportActivity.class).size());
    }

    @Test
    public void labAndExamReportsListNewestFirstAndOpenTheirReport() throws Exception {
        FamilyMemberActivity me = open(FamilyApi.SFZH_FATHER, "王建国");
        InspectionListActivity reports = Robolectric.buildActivity(InspectionListActivity.class,
                next(me, 0, InspectionListActivity.class)).setup().get();
        ListView list = (ListView) reports.findViewById(R.id.inspection_list_list);
        // The list is filled asynchronously, so the test polls until both reports are in before
        // reading rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The newest report comes first: "11月6日" leads and the older report sits at position 1.
        assertEquals("11月6日", rowText(list, 0, R.id.inspection_list_item_date));
        assertEquals("胸部正位片", rowText(list, 0, R.id.inspection_list_item_name));
        assertEquals("检验机构：舟山市定海区人民医院", rowText(list, 1, R.id.inspection_list_item_organization));

        // The click passes a null view, so the item listener must work from the position alone.
        list.performItemClick(null, 1, 0);
        // Row 1 is a lab report and opens InspectionActivity; row 0 below opens
        // CheckInspectionActivity, so the kind of row decides which detail screen starts.
        InspectionActivity lab = Robolectric.buildActivity(InspectionActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        assertEquals("舟山市定海区人民医院检验报告单", text(lab, R.id.inspection_name));
        assertEquals("报告日期：20241105", text(lab, R.id.inspection_report_date));
        ListView rows = (ListView) lab.findViewById(R.id.inspection_list);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("142", rowText(rows, 2, R.id.inspection_item_result));
        // The grid adapter's first cell holds the patient's name line; getView is called with no
        // parent because only the text is read.
        assertEquals("姓名：王建国", ((TextView) ((android.widget.GridView) lab.findViewById(R.id.inspection_grid)).getAdapter()
                .getView(0, null, null).findViewById(R.id.check_item_text)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent exam = shadowOf(reports).getNextStartedActivity();
        assertEquals(CheckInspectionActivity.class.getName(), exam.getComponent().getClassName());
        CheckInspectionActivity check = Robolectric.buildActivity(CheckInspectionActivity.class, exam).setup().get();
        assertEquals("胸部正位片", text(check, R.id.inspection_name));
        assertEquals("清晰，未见实质性病变", rowText((ListView) check.findViewById(R.id.inspection_list), 0, R.id.inspection_item_result));
    }

    @Test
    public void visitRecordsOpenTheirDetailFromTheTemplate() throws Exception {
        FamilyMemberActivity me = open(FamilyApi.SFZH_FATHER, "王建国");
        MedicalInformationActivity visits = Robolectric.buildActivity(MedicalInformationActivity.class,
                next(me, 1, MedicalInformationActivity.class)).setup().get();
        ListView list = (ListView) visits.findViewById(R.id.inspection_list_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("3月10日", rowText(list, 0, R.id.inspection_list_item_date));
        assertEquals("原发性高血压", rowText(list, 0, R.id.inspection_list_item_name));

        list.performItemClick(null, 0, 0);
        MedicalInformationDetailActivity detail = Robolectric.buildActivity(MedicalInformationDetailActivity.class,
                shadowOf(visits).getNextStartedActivity()).setup().get();
        ListView sections = (ListView) detail.findViewById(R.id.medical_information_list);
        ListAdapter adapter = sections.getAdapter();
        // header, 3 sections, footer
        assertEquals(5, adapter.getCount());
        // Position 2 is the second section because the header takes position 0.
        View diagnosis = adapter.getView(2, null, sections);
        assertEquals("诊断", ((TextView) diagnosis.findViewById(R.id.medical_information_item_title)).getText().toString());
        ListView fields = (ListView) diagnosis.findViewById(R.id.medical_information_item_list);
        // Field row 1 of the diagnosis section holds the outpatient diagnosis label and its value.
        View row = fields.getAdapter().getView(1, null, fields);
        assertEquals("门诊诊断：", ((TextView) row.findViewById(R.id.medical_information_item_child_title)).getText().toString());
        assertEquals("原发性高血压", ((TextView) row.findViewById(R.id.medical_information_item_child_text)).getText().toString());
    }

    @Test
    public void physicalExamsShowTheServersTemplateOrTheOtherItemsSection() throws Exception {
        FamilyMemberActivity me = open(FamilyApi.SFZH_FATHER, "王建国");
        HealthReportActivity exams = Robolectric.buildActivity(HealthReportActivity.class,
                next(me, 2, HealthReportActivity.class)).setup().get();
        ListView list = (ListView) exams.findViewById(R.id.listview_health_report);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("6月18日", rowText(list, 0, R.id.tv_medical_date));
        assertEquals("体检有异常", rowText(list, 0, R.id.tv_medical_symptom));
        assertEquals("体检无异常", rowText(list, 1, R.id.tv_medical_symptom));

        list.performItemClick(null, 0, 0);
        HealthReportDetailActivity annual = Robolectric.buildActivity(HealthReportDetailActivity.class,
                shadowOf(exams).getNextStartedActivity()).setup().get();
        // The detail screen fills its templates and its out map asynchronously, so the test waits
        // for three templates and the "ssy" key before asserting; reading earlier would race the
        // load.
        waitFor(() -> annual.templateList.size() == 3 && annual.adapter.getOutMap().containsKey("ssy"));
        assertEquals("成人健康体检表", annual.getTitle().toString());
        List<String> shown = shown(annual.lvList);
        // Values are shown with their unit joined on, for example "收缩压=148mmHg".
        assertTrue(shown.toString(), shown.contains("收缩压=148mmHg"));
        assertTrue(shown.toString(), shown.contains("健康指导=低盐饮食,规律运动,定期复查"));
        assertEquals("辅助检查", rowText((ListView) annual.findViewById(R.id.list_healthdetail_menu), 1, R.id.tv_item_menu_medication));

        list.performItemClick(null, 1, 0);
        HealthReportDetailActivity other = Robolectric.buildActivity(HealthReportDetailActivity.class,
                shadowOf(exams).getNextStartedActivity()).setup().get();
        // This exam has no template sections from the server, so the screen shows only the single
        // other-items section.
        assertEquals(1, other.templateList.size());
        assertEquals("其他体检项目", rowText((ListView) other.findViewById(R.id.list_healthdetail_menu), 0, R.id.tv_item_menu_medication));
        List<String> items = shown(other.lvList);
        assertTrue(items.toString(), items.contains("视力=正常,左眼5.0,右眼4.9"));
        assertTrue(items.toString(), items.contains("口腔=龋齿一颗"));
    }

    @Test
    public void maternalFilesListNewestFirstAndOpenTheTemplateOfTheirKind() throws Exception {
        FamilyMemberActivity mother = open(FamilyApi.SFZH_MOTHER, "李秀英");
        MaternalFileActivity files = Robolectric.buildActivity(MaternalFileActivity.class,
                next(mother, 1, MaternalFileActivity.class)).setup().get();
        ListView list = (ListView) files.findViewById(R.id.listview_maternal_file);
        // The six maternal files are listed newest first, from the 42-day postnatal check at
        // position 0 to the prenatal follow-up at position 5.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("产后42天健康检查", rowText(list, 0, R.id.tv_medical_symptom));
        assertEquals("8月12日", rowText(list, 0, R.id.tv_medical_date));
        assertEquals("产后访视新生儿", rowText(list, 1, R.id.tv_medical_symptom));
        assertEquals("分娩登记", rowText(list, 3, R.id.tv_medical_symptom));
        assertEquals("产前随访访问", rowText(list, 5, R.id.tv_medical_symptom));
        assertEquals("2月10日", rowText(list, 5, R.id.tv_medical_date));

        list.performItemClick(null, 5, 0);
        MaternalFileDetailActivity prenatal = Robolectric.buildActivity(MaternalFileDetailActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().visible().get();
        // Thirteen field rows must be laid out across all sections, each with real height and none
        // overlapping.
        assertEquals(13, laidOutFields(prenatal.lvList));
        List<String> shown = shown(prenatal.lvList);
        assertTrue(shown.toString(), shown.contains("随访日期=2024-2-10"));
        assertTrue(shown.toString(), shown.contains("保健指导=个人卫生、营养"));
        assertTrue(shown.toString(), shown.contains("胎心率=148次/分"));

        list.performItemClick(null, 0, 0);
        MaternalFileDetailActivity checkup = Robolectric.buildActivity(MaternalFileDetailActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        // This detail screen is built without visible(), because shown() uses getView and needs no
        // layout.
        assertTrue(shown(checkup.lvList).contains("处理意见=已恢复，结案"));

        files.findViewById(R.id.ll_toyunfuweight).performClick();
        assertEquals(YunfuWeightActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
        // The two shortcut rows on the file list open the weight screen and the health screen.
        files.findViewById(R.id.ll_toyunfuhealth).performClick();
        assertEquals(YunfuHealthActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void childArchiveListsVisitsByAgeAndOpensEachWithItsTitleAndTemplate() throws Exception {
        FamilyMemberActivity child = open(FamilyApi.SFZH_CHILD, "王小宝");
        ListView categories = (ListView) child.findViewById(R.id.family_member_list);
        assertEquals("儿童保健档案", category(categories, 0));
        ChildArchivesActivity archive = Robolectric.buildActivity(ChildArchivesActivity.class,
                next(child, 0, ChildArchivesActivity.class)).setup().visible().get();
        ListView list = (ListView) archive.findViewById(R.id.child_archives_list);
        // The adapter is set only once the archive data arrives, so the test waits for it to be
        // non-null rather than for a row count.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("7天访视记录", rowText(list, 0, R.id.archives_type));
        assertEquals("新生儿", rowText(list, 0, R.id.archives_report_date));
        assertEquals("3岁访视记录", rowText(list, 3, R.id.archives_type));
        assertEquals("体检时间: 2024-9-18", rowText(list, 3, R.id.archives_time));
        // rows bound again (scrolling) must not shift the titles
        rowText(list, 0, R.id.archives_type);

        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(archive).getNextStartedActivity();
        // The title of the tapped row is passed as the "title" extra, and the detail screen uses
        // it as its title.
        assertEquals("18月访视记录", next.getStringExtra("title"));
        ChildArchivesDetailActivity detail = Robolectric.buildActivity(ChildArchivesDetailActivity.class, next).setup().get();
        assertEquals("18月访视记录", detail.getTitle().toString());
        List<String> shown = shown(detail.lvList);
        assertTrue(shown.toString(), shown.contains("出牙数=8颗"));
        assertTrue(shown.toString(), shown.contains("下次随访日期=2023-9-15"));
    }

    /** FamilyMemberActivity as FamilyHealthFragment opens it for a member, with its categories loaded. */
    private static FamilyMemberActivity open(String idcard, String name) throws Exception {
        FamilyMember member = new FamilyMember();
        member.idcard = idcard;
        member.name = name;
        member.label = "居民健康档案";
        // Fills detail from the resident record's grdabz field on the server, as the family screen
        // passes it in.
        member.detail = FamilyApi.of(server).residents.get(idcard).grdabz;
        FamilyMemberActivity activity = Robolectric.buildActivity(FamilyMemberActivity.class,
                new Intent(App.getApp(), FamilyMemberActivity.class).putExtra(FamilyMemberActivity.INTENT_FAMILY_MEMBER, member)).setup().get();
        ListView categories = (ListView) activity.findViewById(R.id.family_member_list);
        // Categories load asynchronously; tapping before any arrive would hit an empty list.
        waitFor(() -> categories.getAdapter().getCount() > 0);
        return activity;
    }

    private static Intent next(FamilyMemberActivity member, int category, Class<?> screen) {
        ListView categories = (ListView) member.findViewById(R.id.family_member_list);
        // Taps with a null view and id 0; the category is chosen only by its position.
        categories.performItemClick(null, category, 0);
        Intent next = shadowOf(member).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<?> documents(FamilyMemberActivity member, int category, Class<?> screen) {
        // The document list is read from the intent extra, so it reflects only what the member
        // screen handed over.
        return next(member, category, screen).getParcelableArrayListExtra(FamilyMemberActivity.INTENT_DOCUMENT_LIST);
    }

    /** Counts the field rows each section lays out, scrolled into view: each above zero high and below the one before. */
    private static int laidOutFields(ListView templates) {
        int fields = 0;
        for (int i = 0; i < templates.getAdapter().getCount(); i++) {
            templates.setSelection(i);
            shadowOf(getMainLooper()).idle();
            ListView section = templates.getChildAt(i - templates.getFirstVisiblePosition()).findViewById(R.id.template_list_list);
            // fields grows once per checked row in the loop update, and bottom starts at zero for
            // each section so rows are compared only within it.
            for (int j = 0, bottom = 0; section != null && j < section.getChildCount(); j++, fields++) {
                View row = section.getChildAt(j);
                // Each row must have positive height and start at or below the previous row's
                // bottom; either failure means the rows were stacked on top of each other or
                // collapsed.
                assertTrue("field " + fields + " at " + row.getTop() + " high " + row.getHeight() + ", the one before ends at " + bottom,
                        row.getHeight() > 0 && row.getTop() >= bottom);
                bottom = row.getBottom();
            }
        }
        return fields;
    }

    /** "label=value" of every field the template list shows, sections opened. */
    static List<String> shown(ListView templates) {
        List<String> shown = new ArrayList<>();
        collect(templates, shown);
        return shown;
    }

    /**
     * Walks the adapter views depth first. A row holding a nested template list is searched in
     * turn. A ViewGroup with exactly two children is read as a label and a value, for example
     * "胎心率=148次/分". Any other row, such as a section heading, is skipped.
     */
    private static void collect(ListView list, List<String> into) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            ListView nested = row.findViewById(R.id.template_list_list);
            if (nested != null) {
                collect(nested, into);
            } else if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 2) {
                into.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText() + "=" + ((TextView) ((ViewGroup) row).getChildAt(1)).getText());
            }
        }
    }
}
