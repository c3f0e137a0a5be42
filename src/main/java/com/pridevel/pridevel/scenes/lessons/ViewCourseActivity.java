/*
 * Shows a course's lessons in a RecyclerView backed by LessonAdapter; it closes at once if no
 * course was passed and shows a message if the course has no lessons.
 */
package com.pridevel.pridevel.scenes.lessons;

import ac.topgrade.android.languages.R;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.PaymentChecks;
import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.sceneMakeQuiz.QuizViewHelper;
import com.pridevel.pridevel.scenes.lessons.detail.LessonAdapter;

/**
 * Lists the lessons of the course passed under "courseModel".
 */
public class ViewCourseActivity extends BaseActivity {
    /**
     * Stays null unless a course with lessons is bound.
     */
    private LessonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_course);

        setUpToolbar();

        Course course = (Course) getIntent().getSerializableExtra("courseModel");
        RecyclerView lessonList = (RecyclerView) findViewById(R.id.lessonsRecyclerView);

        // Without a course there is nothing to show, so the activity finishes and returns before
        // any adapter is set.
        if (course == null) {
            finish();
            return;
        }

        // The title follows the same rule as the course grid.
        if (PaymentChecks.isLanguagesPayment()) {
            // In this payment mode the title comes from the course id rather than from the
            // course's own title.
            setTitle(QuizViewHelper.titleForId(course.id));
        } else {
            setTitle(course.title);
        }

        // adapter stays null on this path, and onResume checks for that.
        if (course.lessons == null || course.lessons.isEmpty()) {
            lessonList.setVisibility(View.GONE);
            findViewById(R.id.noLessonsTV).setVisibility(View.VISIBLE);
            return;
        }

        adapter = new LessonAdapter(course, this);
        lessonList.setLayoutManager(new LinearLayoutManager(this));
        lessonList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding shows lessons unlocked after a return from the upgrade screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
