/*
 * Shows a grid of courses and, when one is tapped, loads that course through CourseRepository
 * before opening ViewCourseActivity. bindCourse fills each row from the list, taking the title and
 * icon from QuizViewHelper by course id when the languages payment check is on, or from the Course
 * itself otherwise. A tap shows the row's spinner and calls loadCourse with this adapter as the
 * CourseCallback and the holder passed along. onCourseLoaded hides that spinner and either
 * launches the course screen or shows an alert.
 */
package com.pridevel.pridevel.scenes.mainMenu.courses;

import ac.topgrade.android.languages.R;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevel.pridevel.application.PaymentChecks;
import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.data.model.CourseList;
import com.pridevel.pridevel.network.course.CourseCallback;
import com.pridevel.pridevel.network.course.CourseRepository;
import com.pridevel.pridevel.sceneMakeQuiz.QuizViewHelper;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;
import com.pridevel.pridevel.util.DialogHelper;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter implements CourseCallback {
    /**
     * Read by position in bindCourse and getItemCount, so any change to it shows only after the
     * RecyclerView is notified.
     */
    public List<Course> courses;
    private AppCompatActivity activity;

    private CourseRepository loader;

    /**
     * Each adapter builds one repository from the application context and reuses it for every
     * row's tap.
     */
    CourseAdapter(AppCompatActivity activity, List<Course> courses) {
        if (loader == null){
            loader = new CourseRepository(activity.getApplicationContext());
        }
        this.activity = activity;
        this.courses = courses;
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCourse((CourseViewHolder)holder,position);
    }


    /**
     * Non-static, so each holder keeps a reference to its adapter; every id it looks up must exist
     * in item_course, or later calls on that field fail.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        TextView title;
        ImageView icon;
        TextView subtitle;
        LinearLayout loadingLayout;
        LinearLayout courseLayout;
        ProgressBar progressBar;
        CourseViewHolder(View v) {
            super(v);
            container = (FrameLayout) v.findViewById(android.support.design.R.id.container);
            title = (TextView) v.findViewById(R.id.quizTitle);
            icon = (ImageView) v.findViewById(R.id.quizIcon);
            subtitle = (TextView) v.findViewById(R.id.quizSubTitle);
            loadingLayout = v.findViewById(R.id.loadingLL);
            courseLayout = v.findViewById(R.id.courseLL);
            progressBar = (ProgressBar)v.findViewById(R.id.progressBar) ;
        }
    }

    @NonNull
    public CourseViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        /* create and return view holder */
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course, parent, false);

        return new CourseViewHolder(v);
    }

    public void bindCourse(@NonNull CourseViewHolder holder, final int position){
        /* get associated course */
        final Course course = courses.get(position);
        // The subtitle is hidden and the spinner reset on every bind, so a recycled row does not
        // keep state from the course it showed before.
        holder.subtitle.setVisibility(View.GONE);
        toggleLoading(false, holder.courseLayout,holder.loadingLayout);

        if (PaymentChecks.isLanguagesPayment()){
            QuizViewHelper.setIconForId(course.id,holder.icon);
            holder.title.setText(QuizViewHelper.titleForId(course.id));
        }else {
            QuizViewHelper.loadIcon(course.icon,holder.icon);
            holder.title.setText(course.title);
        }

        final CourseAdapter adapter = this;
        holder.courseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner stays until onCourseLoaded gets this holder back; meanwhile
                // courseLayout, which holds this listener, is gone and cannot take another tap.
                toggleLoading(true, holder.courseLayout,holder.loadingLayout);
                loader.loadCourse(course.id,view.getContext(),adapter, holder);
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.progressBar.getIndeterminateDrawable().setColorFilter(holder.progressBar.getContext().getResources().getColor(R.color.green_mid), android.graphics.PorterDuff.Mode.SRC_IN);
        }

    }




    /**
     * turns on and off the darkened quiz layout and loading circle.
     */
    private void toggleLoading(Boolean loading, LinearLayout quizLayout, LinearLayout loadingLayout ){
        if (loading) {
                /* turn the quiz off, loading on*/

            quizLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
                /* turn the quiz on, loading off*/
            quizLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return courses.size();
    }


    @Override
    public void getCoursesStart(View progressBar) {

    }


    @Override
    public void onCourseListLoaded(Context context, int statusCode, CourseList courseList) {

    }

    @Override
    public void onCourseLoaded(Context context, int statusCode, Course course, CourseViewHolder holder){
        /* turn off loading art */
        if(holder != null) {
            toggleLoading(false, holder.courseLayout, holder.loadingLayout);
        }
        // Both a 200 status and a non-null course are needed; for example, a 200 with a null
        // course shows the alert.
        if (statusCode==200 && course != null){
            /* launch new activity */
            Intent intent = new Intent(context,ViewCourseActivity.class);
            intent.putExtra("courseModel",course);
            // Unlike the alert, which uses the stored activity, this starts the screen from the
            // context the repository passed back.
            context.startActivity(intent);
        } else {
            /* pop an alert to inform that the course couldn't be loaded */
            String title = "Course Unavailable";
            String message = "Unable to fetch course, please check your internet connection.";
            DialogHelper.showAlert(activity, title, message);
        }
    }
}
