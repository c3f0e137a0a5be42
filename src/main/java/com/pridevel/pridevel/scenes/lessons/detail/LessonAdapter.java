/*
 * Lists a Course's lessons from memory and fetches a lesson's full data when its row is tapped.
 * bindLesson fills each row from course.lessons and decides whether the row is locked; tapping a
 * locked row shows a dialog, and tapping an unlocked one calls loadLesson. loadLesson shows the
 * row's spinner and asks a lazily created LessonRepository to load by docId, passing this adapter
 * as the LessonCallback along with the holder. onLessonLoaded then hides that holder's spinner and
 * either starts ViewLessonActivity with the lesson or shows an alert.
 */
package com.pridevel.pridevel.scenes.lessons.detail;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.pridevel.pridevel.application.PaymentChecks;
import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.data.model.Lesson;
import com.pridevel.pridevel.network.lesson.LessonCallback;
import com.pridevel.pridevel.network.lesson.LessonRepository;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;
import com.pridevel.pridevel.util.DialogHelper;
import com.pridevel.pridevel.utils.DialogUtils;

public class LessonAdapter extends RecyclerView.Adapter implements LessonCallback{

        private Course course;
        /**
         * Created on the first tap by loadLesson and then shared by every row for later loads.
         */
        private LessonRepository loader;
        /**
         * Used to start ViewLessonActivity and as the host for the locked and error dialogs.
         */
        private AppCompatActivity activity;



        public LessonAdapter(Course course, AppCompatActivity activity){
            this.course = course;
            this.activity = activity;
        }

        @NonNull
        @Override
        public DetailedLessonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindLesson((DetailedLessonViewHolder)holder,position);
        }
        @NonNull
        public DetailedLessonViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
            /* create and return view holder */
            ViewGroup mView = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lesson, parent, false);
            // viewType from getItemViewType is ignored, so every row inflates item_lesson.
            DetailedLessonViewHolder holder = new DetailedLessonViewHolder(mView);
            return holder;
        }

        /**
         * The spinner stays on until onLessonLoaded runs for the same holder, which is the only
         * place besides rebinding that turns it off.
         */
        private void loadLesson(final DetailedLessonViewHolder holder, LessonCallback callback, String docId, Context context){
            /* turn on loading */
            toggleLoading(true, holder.lessonLayout,holder.loadingLayout);

            /* fetch the lesson */
            if (loader == null){
                 loader = new LessonRepository(context);
             }
            // The holder goes to the repository and comes back in onLessonLoaded, which is how the
            // callback knows which row's spinner to hide.
            loader.loadLesson(docId,holder.itemLayout.getContext(),callback,holder);

        }



        public void bindLesson(@NonNull DetailedLessonViewHolder holder, final int position){
            TextView lessonTV = (TextView)holder.itemLayout.findViewById(R.id.titleTV);
            TextView lessonOrderTV = (TextView)holder.itemLayout.findViewById(R.id.lessonOrderTV);
            TextView subTitleTV = (TextView)holder.itemLayout.findViewById(R.id.subTitleTV);
            Boolean locked = false;
            // Only rows after the first can be locked, and only when the languages payment check
            // is on and ConnectivityUtils.hasAccess reports no access. For example, position 0 is
            // never locked, while position 3 is locked when both conditions hold.
            if(PaymentChecks.isLanguagesPayment()&&(position > 0)&&(!ConnectivityUtils.hasAccess(lessonTV.getContext()))){
                locked = true;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.progressBar.getIndeterminateDrawable().setColorFilter(holder.progressBar.getContext().getResources().getColor(R.color.green_mid), android.graphics.PorterDuff.Mode.SRC_IN);
            }

            /* a recycled row may still show another lesson's spinner */
            toggleLoading(false, holder.lessonLayout, holder.loadingLayout);

            /* fetch the lesson */
            final Lesson lesson = course.lessons.get(position);

            /* set tag */
            holder.itemLayout.setTag(R.string.indexTag,lesson.index);
            lessonTV.setText(lesson.title);
            // Shown as stored, without the +1 that LessonCursorAdapter adds.
            lessonOrderTV.setText(String.valueOf(lesson.order));
            // The lock state is captured at bind time, so a tap keeps the old behaviour until the
            // row is bound again, even if access has changed since.
            final Boolean isLocked = locked;
            final LessonAdapter adapter = this;
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLocked){
                        DialogUtils.showLockedDialog(activity);
                    } else {
                        // Passes this adapter as the callback, so the result lands in
                        // onLessonLoaded.
                        loadLesson(holder,adapter,lesson.docId, view.getContext());
                    }
                }
            });

            if (locked){
                /* this is a locked language we're trying to show */
                subTitleTV.setText("Locked");
                subTitleTV.setTextColor(subTitleTV.getResources().getColor(R.color.topgrade_language_red));
            } else {
                subTitleTV.setText("Unlocked");
                subTitleTV.setTextColor(subTitleTV.getResources().getColor(R.color.green_mid));
            }

        }

    @Override
    public int getItemCount() {
            return course.lessons.size();
    }

    @Override
        public int getItemViewType(int position) {
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }


        /**
         * turns on and off the darkened quiz layout and loading circle.
         */
        private void toggleLoading(Boolean loading, LinearLayout quizLayout, LinearLayout loadingLayout ){
            // After either branch exactly one of the two layouts is visible; callers pass the
            // row's lesson layout as quizLayout.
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
        public void onLessonLoaded(Context context, int statusCode, Lesson lesson, DetailedLessonViewHolder holder){
             /* turn off loading art */
            if(holder != null) {
                toggleLoading(false, holder.lessonLayout, holder.loadingLayout);
            }
            // Both checks must pass: a 200 with a null lesson, or any other status, falls through
            // to the alert.
            if (statusCode==200 && lesson != null){
                /* launch new activity */
                Intent intent = new Intent(context,ViewLessonActivity.class);
                intent.putExtra("lessonModel",lesson);
                activity.startActivity(intent);
            } else {
                /* pop an alert to inform that the lesson couldn't be loaded */
                String title = "Lesson Unavailable";
                String message = "Unable to fetch lesson, please check your internet connection.";
                DialogHelper.showAlert(activity, title, message);
            }
        }

        public static class DetailedLessonViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ViewGroup itemLayout;
            LinearLayout loadingLayout;
            LinearLayout lessonLayout;

            public DetailedLessonViewHolder(ViewGroup itemView) {
                super(itemView);
                itemLayout = itemView;

                // These views are looked up once per holder and reused on every bind, so
                // item_lesson must contain lessonLL, loadingLL and progressBar for toggleLoading
                // and the tinting to work.
                lessonLayout = (LinearLayout) itemView.findViewById(R.id.lessonLL);
                loadingLayout = (LinearLayout) itemView.findViewById(R.id.loadingLL);
                progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar) ;
            }
        }

    }
