/*
 * Wraps an exercise-question response on ResultUtils, where the JSON key data becomes an
 * ExerciseQuestion holding an exerciseId and its list of Question objects.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.ArrayList;

public class ExerciseQuestionResult extends ResultUtils {
    @SerializedName("data")
    ExerciseQuestion data;

    public ExerciseQuestion getData() {
        return data;
    }

    public void setData(ExerciseQuestion data) {
        this.data = data;
    }

    /**
     * ExerciseQuestion is a non-static inner class, so each instance is tied to an enclosing
     * ExerciseQuestionResult.
     */
    public class ExerciseQuestion {

        private long exerciseId;
        /**
         * Stays null when the data object carries no questionVoList key, so callers must check it
         * before iterating.
         */
        private ArrayList<Question> questionVoList;

        public long getExerciseId() {
            return exerciseId;
        }

        public void setExerciseId(long exerciseId) {
            this.exerciseId = exerciseId;
        }

        public ArrayList<Question> getQuestionVoList() {
            return questionVoList;
        }

        public void setQuestionVoList(ArrayList<Question> questionVoList) {
            this.questionVoList = questionVoList;
        }
    }
}
