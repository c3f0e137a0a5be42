/*
 * Shows lessons from a database cursor as RecyclerView rows and opens ViewLessonActivity for the
 * tapped one. Each row's position is also its cursor row: bindLesson moves the cursor there and
 * reads the _ID, lesson_name and lesson_order columns. The row's id string goes into the view tag
 * under indexTag and into the launch intent as an extra keyed by the indexTag string resource. The
 * adapter keeps the cursor it was given for its whole life and never closes or replaces it.
 */
package com.pridevel.pridevel.scenes.lessons.cursor;

import ac.topgrade.android.languages.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;

public class LessonCursorAdapter extends RecyclerView.Adapter{

        /**
         * Must be non-null, because getItemCount and bindLesson read it with no null check.
         */
        private Cursor cursor;

        public LessonCursorAdapter(Cursor cursor){
            this.cursor = cursor;
        }

        @Override
        public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLesson((LessonViewHolder)holder,position);
        }

    /**
     * Every row uses the same item_lesson layout, and viewType is ignored here, so the types from
     * getItemViewType never change the inflated view.
     */
    public LessonViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            /* create and return view holder */
            ViewGroup mView = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lesson, parent, false);
            mView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    Intent intent = new Intent(view.getContext(),ViewLessonActivity.class);
                    intent.putExtra(view.getResources().getString(R.string.indexTag),(String)view.getTag(R.string.indexTag));
                    view.getContext().startActivity(intent);
                }
            });
            LessonViewHolder holder = new LessonViewHolder(mView);
            holder.progressBar = (ProgressBar)mView.findViewById(R.id.progressBar) ;
            return holder;
        }


        public void bindLesson(LessonViewHolder holder, final int position){
            // Below Lollipop the spinner is tinted in code with green_mid; SRC_IN keeps the
            // drawable's shape and replaces its colour.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.progressBar.getIndeterminateDrawable().setColorFilter(holder.progressBar.getContext().getResources().getColor(R.color.green_mid), android.graphics.PorterDuff.Mode.SRC_IN);
            }

            /* fetch the lesson */
            cursor.moveToPosition(position);
            final String lessonId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));

            /* set tag */
            holder.itemLayout.setTag(R.string.indexTag,lessonId);

            TextView lessonTV = (TextView)holder.itemLayout.findViewById(R.id.titleTV);

            lessonTV.setText(cursor.getString(cursor.getColumnIndex("lesson_name")));

            TextView lessonOrderTV = (TextView)holder.itemLayout.findViewById(R.id.lessonOrderTV);

            // One is added before display, so a lesson_order of 0 shows as "1" and 4 shows as "5".
            lessonOrderTV.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("lesson_order"))+1) );

            // Replaces any earlier listener on this view, so a recycled row opens the lesson it is
            // now bound to; lessonId is captured fresh on each bind.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = holder.itemLayout.getContext();
                    Intent intent = new Intent(context,ViewLessonActivity.class);
                    intent.putExtra(context.getResources().getString(R.string.indexTag),lessonId);
                    context.startActivity(intent);
                }
            });

        }


        public static class LessonViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ViewGroup itemLayout;

            public LessonViewHolder(ViewGroup itemView) {
                super(itemView);
                itemLayout = itemView;
            }
        }

    @Override
    public int getItemCount() {
            return cursor.getCount();
    }

    @Override
        public int getItemViewType(int position) {
            // The timeline library picks the type from where the position sits among getItemCount
            // rows, so the first and last rows can get types different from the middle ones.
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }
    }
