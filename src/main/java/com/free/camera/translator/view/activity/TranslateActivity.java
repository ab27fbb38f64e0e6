/*
 * Hosts a SimpleTransFragment built from the "translate" extra in a single frame. openFragment
 * looks fragments up with their simple class name as the tag, so a fragment already in the manager
 * is shown again rather than added twice. Back and the Up arrow both finish the activity.
 */
package com.free.camera.translator.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

public class TranslateActivity extends AppCompatActivity {

    private SimpleTransFragment simpleTransFragment;
    private FragmentManager manager;
    private Fragment mLastOpenedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        manager = getSupportFragmentManager();
        String translate = getIntent().getStringExtra("translate");
        simpleTransFragment = SimpleTransFragment.getInstance(translate);
        openFragment(R.id.frame_translate, simpleTransFragment);
    }

    private void openFragment(int id, Fragment fragment) {
        mLastOpenedFragment = fragment;
        // On first launch nothing has this tag, so the add branch runs. After recreation the
        // restored fragment is found and shown, and the newly built instance is never attached.
        Fragment f = manager.findFragmentByTag(fragment.getClass().getSimpleName());
        FragmentTransaction transaction = manager.beginTransaction();
        if (f != null && mLastOpenedFragment instanceof SimpleTransFragment) {
            for (Fragment fragment1 : manager.getFragments()) {
                if (fragment1 != null && !(f instanceof SimpleTransFragment)) {
                    transaction.hide(fragment1);
                }
            }
            f.onResume();
            transaction.show(f);
        } else if (f == null) {
            for (Fragment fragment1 : manager.getFragments()) {
                if (fragment1 != null) {
                    transaction.hide(fragment1);
                }
            }
            // The back stack entry uses the same name as the tag.
            transaction.add(id, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName());
        } else {
            transaction.show(f);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // finish() already ends the activity; onBackPressed then reaches finish again
                // through its own branch.
                this.onBackPressed();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onBackPressed() {
        // openFragment runs in onCreate, so this field is non-null and Back finishes the activity
        // instead of popping the fragment's back stack entry.
        if (mLastOpenedFragment == null) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
