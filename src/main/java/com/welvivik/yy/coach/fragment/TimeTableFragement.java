/*
 * Shows a vertical list of schedule entries. The fragment reads two string lists and a course
 * detail string from its arguments and hands them to a TimeTableAdapter in a RecyclerView.
 */
package com.welvivik.yy.coach.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvivik.yy.R;
import com.welvivik.yy.coach.adapter.TimeTableAdapter;

import java.util.ArrayList;

public class TimeTableFragement extends Fragment {
    private RecyclerView recyclerView;
    private TimeTableAdapter adapter;
    private String courseDetail;
    /**
     * These empty initial lists are replaced by the argument values in onCreateView.
     */
    private ArrayList<String> dateList = new ArrayList<String>();
    private ArrayList<String> timeList = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_timetable, container, false);
        // Arguments are required and must contain a "timeList" list; without them the lookups or
        // the size check below throw.
        Bundle bundle = getArguments();
        timeList = bundle.getStringArrayList("timeList");
        dateList = bundle.getStringArrayList("dateList");
        courseDetail = bundle.getString("courseDetail");
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_time);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());  //传入context
        recyclerView.setLayoutManager(linearLayoutManager);

        // An empty timeList leaves the RecyclerView without an adapter, so nothing is drawn;
        // dateList is not checked here.
        if(timeList.size()>0){
            adapter = new TimeTableAdapter(getActivity(), dateList, timeList, courseDetail);
            recyclerView.setAdapter(adapter);
        }

        return v;
    }
}
