/*
 * Shows the cached course list from CourseRepository in a grid, or a "no courses" layout when the
 * list is null or empty. loadCourses runs when the view is created and again on each refresh,
 * building a fresh CourseAdapter and GridLayoutManager every time. The fragment is registered with
 * RefreshRegistry only between onResume and onPause, so refresh calls reach it only while it is
 * resumed.
 */
package com.pridevel.pridevel.scenes.mainMenu.courses;

import ac.topgrade.android.languages.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.core.events.RefreshRegistry;
import com.pridevel.pridevel.core.events.Refreshable;
import com.pridevel.pridevel.network.course.CourseRepository;
import com.pridevel.pridevel.utils.DimensionUtils;

import java.util.List;

public class CoursesFragment extends Fragment implements Refreshable{
    /**
     * Measured in dp, and columnCount converts it to pixels before dividing; when there is no
     * activity, the same number is also used as a fallback screen width in pixels.
     */
    private final int defaultColumnWidth = 300;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume(){
        super.onResume();
        RefreshRegistry.register(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        RefreshRegistry.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_public_courses, container, false);
        loadCourses();
        return rootView;
    }

    private void loadCourses(){
        // A refresh can arrive before onCreateView has set rootView, and in that case nothing
        // happens.
        if (rootView != null){
            List<Course> courses = CourseRepository.courses;
            
            if ((courses != null)&&(courses.size() > 0)){
                // If the list is non-empty but the host is not an AppCompatActivity, neither
                // layout's visibility is changed.
                if (getActivity() instanceof AppCompatActivity){
                    CourseAdapter adapter = new CourseAdapter((AppCompatActivity) getActivity(),courses);
                    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.publicCoursesGridView);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount()));
                    recyclerView.setAdapter(adapter);

                    rootView.findViewById(R.id.showCoursesLL).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.noCoursesLL).setVisibility(View.GONE);

                }
            } else {
                rootView.findViewById(R.id.showCoursesLL).setVisibility(View.GONE);
                rootView.findViewById(R.id.noCoursesLL).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Determines the number of columns that can fit on a screen. Scales to the width of
     * the device being used.
     * @return the number of columns that will fit width of the screen
     */
    private int columnCount(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        int screenWidth = defaultColumnWidth;
        if(this.getActivity() != null) {
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
        }

        // Integer division rounds down; for example, if dpToPx(300) gives 600, a 1440-pixel-wide
        // screen gets 2 columns and a 1080-pixel one gets 1.
        int columns = screenWidth / DimensionUtils.dpToPx(defaultColumnWidth);
        // Keeps at least one column when the screen, or the 300 fallback, is narrower than one
        // column.
        if (columns <= 0){
            columns = 1;
        }
        return columns;
    }

    @Override
    public void refresh() {
        loadCourses();
    }
}
