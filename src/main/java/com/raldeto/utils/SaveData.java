/*
 * Persists lists of ActiveAndroid models, one database transaction per call.
 * setTransactionSuccessful is reached only if every save returns without throwing. endTransaction
 * in finally then commits the batch, or rolls all of it back if a save threw.
 */
package com.raldeto.utils;

import com.activeandroid.ActiveAndroid;
import com.raldeto.models.GradeChild;
import com.raldeto.models.GradeParent;
import com.raldeto.models.Instructor;
import com.raldeto.models.Major;
import com.raldeto.models.Ranker;

import java.util.List;

public class SaveData {

    /**
     * An empty list still opens and commits a transaction that writes nothing.
     */
    public static void saveData(List<Ranker> baseModels) {
        ActiveAndroid.beginTransaction();
        try {
            for (Ranker baseModel : baseModels) {
                baseModel.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void saveDataMajor(List<Major> baseModels) {
        ActiveAndroid.beginTransaction();
        try {
            for (Major major : baseModels) {
                major.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void saveDataInstructors(List<Instructor> baseModels) {
        ActiveAndroid.beginTransaction();
        try {
            for (Instructor instructor : baseModels) {
                instructor.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void saveDataGrades(List<GradeParent> parents) {
        ActiveAndroid.beginTransaction();
        try {
            for (GradeParent gradeParent : parents) {
                // Grades come nested. Each GradeChild is given its parent's name as term before it
                // is saved, so a parent named X with three children stores three rows whose term
                // is X. The parent is not saved itself, and a null list in any parent throws and
                // rolls back every grade.
                List<GradeChild> baseModels = gradeParent.list;
                for (GradeChild gradeChild : baseModels) {
                    gradeChild.term = gradeParent.name;
                    gradeChild.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
