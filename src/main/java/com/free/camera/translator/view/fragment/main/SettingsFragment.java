/*
 * Shows two spinners for the camera's source and target languages, fills them from
 * LangConstants.arrLang and preselects them from the saved preferences. Each pick is written
 * straight back to the shared preferences, so no save step or later call is needed.
 */
package com.free.camera.translator.view.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.utils.Utils;
import com.free.camera.translator.model.LangConstants;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Arrays;

/**
 * The camera's source and target language, stored as indexes into Const.arrCode. The target list
 * leaves out "Auto Detect", so its position p is index p + 1.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialSpinner spFrom = view.findViewById(R.id.spFrom);
        MaterialSpinner spTo = view.findViewById(R.id.spTo);
        spFrom.setItems(LangConstants.arrLang);
        // Copying from index 1 drops the first name, so the target spinner holds one item fewer
        // than the source spinner.
        spTo.setItems(Arrays.copyOfRange(LangConstants.arrLang, 1, LangConstants.arrLang.length));
        spFrom.setSelectedIndex(Utils.getSelectedFrom(getActivity()));
        // Converts the stored index back to a list position: a stored 5 selects position 4.
        spTo.setSelectedIndex(Utils.getSelectedTo(getActivity()) - 1);

        spFrom.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The source list matches arrLang one to one, so the position is stored unchanged;
                // apply() writes in the background.
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_FROM_CODE, position).apply();
            }
        });
        spTo.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Adds one to undo the shift of the shortened list: position 0 is stored as 1.
                Utils.getSharedPrefs(getActivity()).edit().putInt(Utils.LANGUAGE_TO_CODE, position + 1).apply();
            }
        });
    }
}
