/*
 * Backend replacement, student homework area: homework lists, questions, submission and grading,
 * reports, answers, ranking and praise among classmates.
 */
package backend;

final class StudentApi {

    static void register(final BackendServer srv) {
    }
}
