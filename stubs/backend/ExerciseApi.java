/*
 * Backend replacement, practice area: exercises by chapter, knowledge point or error book and
 * their grading and reports, mastery, the error book, knowledge trees, QNT knowledge cards and
 * notes.
 */
package backend;

final class ExerciseApi {

    static void register(final BackendServer srv) {
    }
}
