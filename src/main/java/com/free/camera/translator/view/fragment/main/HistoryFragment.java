/*
 * Shows the saved translation history as a list with the most recently stored entry on top, or an
 * empty-state panel when nothing is stored. Views are looked up once when the view is created,
 * while the data is queried again from the history helper on every resume, so entries saved from
 * other screens appear when the user comes back. Tapping the prompt text moves the host activity's
 * pager to its first page.
 */
package com.free.camera.translator.view.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.adapter.RVHistoryAdapter;
import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.model.History;
import com.free.camera.translator.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryFragment extends Fragment implements View.OnClickListener {

    private View vgEmpty;
    private RecyclerView rvHistory;
    private TextView tvLetTrans;

    private HistoryHelper helper;
    private ArrayList<History> listTrans;

    public HistoryFragment() {

    }

    /**
     * Returns a new fragment on each call, so no page outlives the activity that shows it.
     */
    public static HistoryFragment getInstance() {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The helper is set after the views and before onResume, which is the first place initData
        // uses it.
        helper = HistoryHelper.getInstance(getActivity());
    }

    private void initView(View view) {
        vgEmpty = view.findViewById(R.id.v_empty);

        tvLetTrans = view.findViewById(R.id.tvLetTrans);
        tvLetTrans.setOnClickListener(this);

        rvHistory = view.findViewById(R.id.rv_history);
        rvHistory.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvHistory.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        listTrans = helper.getAll();
        // When the query returns nothing, the empty panel replaces the list. Otherwise the list is
        // reversed in place before binding, so the element returned last by getAll is drawn first.
        if (listTrans.size() <= 0) {
            vgEmpty.setVisibility(View.VISIBLE);
            rvHistory.setVisibility(View.GONE);
        } else {
            Collections.reverse(listTrans);
            vgEmpty.setVisibility(View.GONE);
            rvHistory.setVisibility(View.VISIBLE);
            // A new adapter is built on every resume instead of updating the old one, so the list
            // always reflects the latest query.
            RVHistoryAdapter adapter = new RVHistoryAdapter(getActivity(), this, listTrans);
            rvHistory.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLetTrans:
                letTrans();
                break;
            default:
                break;
        }
    }

    /**
     * This cast requires the host to be MainActivity, whose public pager is moved to index 0.
     */
    private void letTrans() {
        ((MainActivity) getActivity()).viewPager.setCurrentItem(0);
    }
}
