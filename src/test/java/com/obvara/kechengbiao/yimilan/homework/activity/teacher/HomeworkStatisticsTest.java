package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The numbers of the teacher's report come from the submissions the server holds: a photo answer
 * awaiting correction is left out of a rate, an unanswered question counts as wrong, a partly right
 * answer counts its score, the class's rate is the mean of its students'.
 */
public class HomeworkStatisticsTest {

    /**
     * Each test gets a fresh server, started in publishAndSubmit and stopped in stop.
     */
    BackendServer server;
    String teacher, homeworkId, classId;

    /**
     * Three questions (single choice 30001 = A, multiple choice 30003 = A,C, worked answer 30007) for
     * a class of three: 张三 answers 1 right, 2 wrong, 3 a photo; 李四 leaves 1 out, answers 2 right,
     * 3 a photo; 王五 does not submit.
     */
    @Before
    public void publishAndSubmit() throws Exception {
        server = BackendServer.start();
        // The teacher signs in by password without signing up, so a freshly started server must
        // already hold this account.
        teacher = Backend.ok(Backend.post(server, null, "mapi/userinfo/loginByPWD", "loginName", "13800000001", "password", "123456",
                "roleType", "1")).get("token").getAsString();
        JsonObject c = Backend.ok(Backend.post(server, teacher, "mapi/classinfo/add", "gradeId", "27", "tag", "1班", "isDefine", "0"))
                .getAsJsonObject("data");
        classId = c.get("id").getAsString();
        String code = c.get("code").getAsString();
        String zhang = Backend.studentJoins(server, "13900000011", "张三", code);
        String li = Backend.studentJoins(server, "13900000012", "李四", code);
        // 王五 joins but never submits, which makes studentCount 3 and submitCount 2.
        Backend.studentJoins(server, "13900000013", "王五", code);
        // The deadline is 86400000 ms (24 h) ahead, with the seconds set to 00, so the homework is
        // still open when the students submit.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 86400000L));
        Backend.ok(Backend.post(server, teacher, "mapi/homework/arrangeHomework", "name", "第一次作业", "deadLine", tomorrow, "classIds", classId,
                "questionMaps", "30001:0:0:1002:0,30003:0:1:1002:0,30007:0:2:1003:0,", "sectionSubject", "22"));
        // This test publishes only one homework, so the first in the teacher's list is this one.
        homeworkId = homework().get("id").getAsString();
        Backend.submit(server, zhang, code, "30001", "A", "30003", "A", "30007", null);
        // "C,A" must count as right for 30003 (= A,C); the class statistics list it as "A,C".
        Backend.submit(server, li, code, "30003", "C,A", "30007", null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void accuracyAndCountsComeFromTheSubmissions() throws Exception {
        JsonObject hw = homework();
        assertEquals(2, hw.get("submitCount").getAsInt());
        assertEquals(3, hw.get("studentCount").getAsInt());
        // The rate is the mean of the submitters only (50 + 50) / 2. Counting 王五's 0 would give
        // 33.3.
        assertEquals(50.0, hw.get("rightRate").getAsDouble(), 0);
        // The two photo answers have not yet been corrected.
        assertTrue(hw.get("isAwaitingApproval").getAsBoolean());

        // per question: rate, right answers, submissions, corrected ones (the report's tiles)
        assertQuestion(0, 50.0, 1, 2);
        assertQuestion(1, 50.0, 1, 2);
        // the tile asks to correct while corrected answers fall short of the submissions
        assertQuestion(2, 0.0, 0, 0);

        // per student, awaiting answers left out: 张三 (100 + 0) / 2, 李四 (0 + 100) / 2
        JsonArray students = get("mapi/homework/getStudentsByHomeworkId");
        assertStudent(students, 0, "张三", true, 50.0);
        assertStudent(students, 1, "李四", true, 50.0);
        // A student who did not submit lists with rate 0.
        assertStudent(students, 2, "王五", false, 0.0);

        // the objective questions' answers, as ViewChoiceQuestionActivity shows them
        JsonArray choices = get("mapi/homeworkquestions/getClassStatisticsInfo");
        // Only the two objective questions appear here; the worked answer does not.
        assertEquals(2, choices.size());
        JsonObject first = choices.get(0).getAsJsonObject();
        assertEquals(2, first.get("submitCount").getAsInt());
        assertEquals(1, first.get("rightCount").getAsInt());
        // 李四 left this question out, so only 张三's "A" is listed.
        assertEquals("[{\"questionResult\":\"A\",\"count\":1}]", first.get("statisticsInfoList").toString());
        assertEquals("[{\"questionResult\":\"A\",\"count\":1},{\"questionResult\":\"A,C\",\"count\":1}]",
                choices.get(1).getAsJsonObject().get("statisticsInfoList").toString());
    }

    @Test
    public void aPartlyRightAnswerCountsItsScore() throws Exception {
        // Entry 0 is 张三's photo; his studentId fetches his report below, which gives 43.3.
        JsonArray photos = get("mapi/homework/getAllSubResult");
        // Result "2" without a score is refused with this message, so plain post is used. approve
        // then sends a score of 30.
        assertEquals("请选择得分", Backend.post(server, teacher, "mapi/approvalhomework/approvalHomework", "classId", classId,
                "homeworkId", homeworkId, "studentId", photos.get(0).getAsJsonObject().get("studentId").getAsString(), "no", "3",
                "doQuestionResult", "2").get("msg").getAsString());
        approve(photos.get(0).getAsJsonObject(), "2", "30");
        // Only the corrected answer enters the rate, 30 / 1. The uncorrected one keeps the
        // homework awaiting.
        assertQuestion(2, 30.0, 0, 1);
        assertTrue(homework().get("isAwaitingApproval").getAsBoolean());

        // With result "1" and no score, 李四's answer counts 100, so the rate is (30 + 100) / 2 = 65
        // and one answer is right.
        approve(photos.get(1).getAsJsonObject(), "1", null);
        assertQuestion(2, 65.0, 1, 2);
        JsonArray students = get("mapi/homework/getStudentsByHomeworkId");
        // 张三 (100 + 0 + 30) / 3, 李四 (0 + 100 + 100) / 3; the class (43.3 + 66.7) / 2
        assertStudent(students, 0, "张三", true, 43.3);
        assertStudent(students, 1, "李四", true, 66.7);
        JsonObject hw = homework();
        // The class rate is 55 = (43.3 + 66.7) / 2, from 130/3 and 200/3. Again, 王五 is not
        // counted.
        assertEquals(55.0, hw.get("rightRate").getAsDouble(), 0);
        assertFalse(hw.get("isAwaitingApproval").getAsBoolean());

        // 张三's own report: a partly right answer is no right one
        JsonObject report = Backend.ok(Backend.post(server, teacher, "mapi/homework/getStudentHomeworkStatistics", "classId", classId,
                "homeworkId", homeworkId, "studentId", photos.get(0).getAsJsonObject().get("studentId").getAsString())).getAsJsonObject("data");
        // 张三's 30-point answer is not counted among his right ones.
        assertEquals(1, report.get("rightCount").getAsInt());
        assertEquals(3, report.get("totalCount").getAsInt());
        assertEquals(43.3, report.get("rightRate").getAsDouble(), 0);
        assertEquals(55.0, report.get("rightRateOfClass").getAsDouble(), 0);
    }

    /**
     * The call is made without any form fields and is not checked with ok.
     */
    JsonObject homework() throws Exception {
        return Backend.post(server, teacher, "mapi/homework/getHomeWorksByTeacherId").getAsJsonArray("data").get(0).getAsJsonObject();
    }

    JsonArray get(String path) throws Exception {
        return Backend.ok(Backend.post(server, teacher, path, "classId", classId, "homeworkId", homeworkId)).getAsJsonArray("data");
    }

    /** Grades a photo answer as HomeworkCorrectingActivity posts it (the photo as it stands). */
    void approve(JsonObject answer, String result, String rate) throws Exception {
        // Only the answer's first attachment is sent. A missing score goes as the text "null",
        // since post cannot encode a null value.
        String[] kv = {"classId", classId, "homeworkId", homeworkId, "studentId", answer.get("studentId").getAsString(),
                "no", answer.get("no").getAsString(), "doHomeworkId", answer.get("doHomeworkId").getAsString(),
                "attachmentsIds", answer.getAsJsonArray("attachmentList").get(0).getAsJsonObject().get("id").getAsString(),
                "doQuestionResult", result, "rightRate", rate == null ? "null" : rate};
        Backend.ok(Backend.post(server, teacher, "mapi/approvalhomework/approvalHomework", kv));
    }

    /** A question's rate, right answers and corrected (or unanswered) ones of the two submissions. */
    void assertQuestion(int i, double rate, int right, int corrected) throws Exception {
        // The statistics are fetched anew on each call, so they reflect the latest correction.
        JsonObject q = get("mapi/homework/getHomeworkStatisticsForTeacher").get(i).getAsJsonObject();
        assertEquals(rate, q.get("rightRate").getAsDouble(), 0);
        assertEquals(right, q.get("rightCount").getAsInt());
        // Every question has the same two submissions in this fixture.
        assertEquals(2, q.get("submitCount").getAsInt());
        assertEquals(corrected, q.get("approvalCount").getAsInt());
    }

    /**
     * Students are matched by position in the list, not by name.
     */
    static void assertStudent(JsonArray list, int i, String name, boolean submitted, double rate) {
        JsonObject s = list.get(i).getAsJsonObject();
        assertEquals(name, s.get("studentName").getAsString());
        assertEquals(submitted, s.get("isSubmit").getAsBoolean());
        assertEquals(rate, s.get("rightRate").getAsDouble(), 0);
    }
}
