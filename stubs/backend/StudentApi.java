/*
 * Backend replacement, student homework area: homework lists, questions, submission and grading,
 * reports, answers, ranking and praise among classmates.
 */
package backend;

final class StudentApi {

    static void register(final BackendServer srv) {
    }

    /** Right rate of a submission in percent: answers awaiting the teacher are left out, unanswered ones count as wrong. */
    static double rate(Store.Submission sub) {
        double credit = 0;
        int counted = 0;
        for (Store.Answer a : sub.answers) {
            if (a.answered && "-1".equals(a.result)) continue;
            counted++;
            credit += Store.credit(a.result, a.rightRate);
        }
        return counted == 0 ? 0 : Math.round(credit / counted * 10) / 10.0;
    }

    /** Average right rate of the class's submissions. */
    static double classRate(Store.Homework hw) {
        if (hw.subs.isEmpty()) return 0;
        double sum = 0;
        for (Store.Submission sub : hw.subs.values()) sum += rate(sub);
        return Math.round(sum / hw.subs.size() * 10) / 10.0;
    }

    /** True while an answered question awaits the teacher. */
    static boolean awaiting(Store.Submission sub) {
        for (Store.Answer a : sub.answers) if (a.answered && "-1".equals(a.result)) return true;
        return false;
    }
}
