/*
 * Scans external storage in a background task for files whose path ends with a suffix given at
 * creation, then lists them in a RecyclerView or shows an empty view. getInstance puts the suffix
 * in the arguments and onCreate reads it back. onViewCreated binds the views and then starts
 * LoadFile, whose doInBackground fills the list through walkdir and whose onPostExecute shows it
 * on the main thread. Choosing a PDF opens PDFViewActivity, and the image path it returns is
 * handed to the host activity, which is then finished.
 */
package com.free.camera.translator.view.fragment.file;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.adapter.RVFileAdapter;
import com.free.camera.translator.model.MyFile;
import com.free.camera.translator.view.activity.file.PDFViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFragment extends Fragment {
    /**
     * init replaces this on each new view, and a LoadFile keeps whichever list exists when it is
     * constructed.
     */
    private List<MyFile> list = new ArrayList<>();
    private RecyclerView rvFile;
    private RelativeLayout rlEmpty;
    private String pattern = "";
    private LoadFile loadFile;

    public static FileFragment getInstance(String pattern) {
        FileFragment fileFragment = new FileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pattern", pattern);
        fileFragment.setArguments(bundle);
        return fileFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are present when the fragment was made through getInstance, and Android
        // keeps them when it recreates the fragment.
        pattern = getArguments().getString("pattern");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // init must come first, because the task copies the list at construction and onPostExecute
        // uses rvFile and rlEmpty.
        initData();
    }

    private void init(View view) {
        list = new ArrayList<>();
        rvFile = view.findViewById(R.id.rv_file);
        rvFile.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvFile.setLayoutManager(mLayoutManager);
        rlEmpty = view.findViewById(R.id.rl_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        loadFile = new LoadFile(getActivity());
        // THREAD_POOL_EXECUTOR lets this scan run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        loadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scan belongs to this view: a new view starts its own, so this one's result and its
        // dialog go with the view.
        loadFile.cancel(true);
        loadFile.pd.dismiss();
    }

    /**
     * Walks the tree depth first, adding each matching file's name, path and byte length.
     * Directories whose path contains VideoDownloader are not entered. An exception ends the loop
     * for the current directory only; files already added stay, and a parent directory goes on,
     * because each recursive call catches its own.
     */
    private void walkdir(File dir, List<MyFile> list) {
        try {
            File listFile[] = dir.listFiles();

            for (File inFile : listFile) {
                if (inFile.isDirectory()) {
                    if (!inFile.getAbsolutePath().contains("VideoDownloader")) {
                        walkdir(inFile, list);
                    }
                }

                if (inFile.isFile()) {
                    // The match is a case-sensitive suffix test on the full path, so with ".pdf"
                    // the path /x/a.pdf matches and /x/a.PDF does not.
                    if (inFile.getAbsolutePath().endsWith(pattern)) {
                        String name = inFile.getName();
                        String path = inFile.getPath();
                        long size = inFile.length();

                        MyFile f = new MyFile(name, path, size);
                        list.add(f);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clickItem(MyFile f) {
        // The type is lower-cased before comparing, so ".PDF" also opens the viewer.
        if (f.getFileType().toLowerCase().equals(".pdf")) {
            openPDF(f.getPath());
        } else if (f.getFileType().toLowerCase().equals(".doc")) {

        } else if (f.getFileType().toLowerCase().equals(".docx")) {

        }
    }

    private void openPDF(String path) {
        Intent i = new Intent(getActivity(), PDFViewActivity.class);
        i.putExtra("key_pdf_file_path", path);
        // Request code 5 is what onActivityResult checks for.
        startActivityForResult(i, 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 is the request code openPDF uses. The image path goes back to the host activity only
        // when the file exists. A missing file or any exception, such as null data, just finishes
        // the host with no result.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            try {
                String outPath = data.getStringExtra("key_pdf_out_image");
                File f = new File(outPath);
                if (f.exists()) {
                    Intent intent = new Intent();
                    intent.putExtra("key_pdf_out_image", outPath);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            } catch (Exception e) {
                getActivity().finish();
            }

        }
    }

    private class LoadFile extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd;
        private Context context;
        /**
         * This initializer runs inside the constructor, so files is the list the fragment holds
         * when initData creates the task.
         */
        private List<MyFile> files = list;

        public LoadFile(Context context) {
            this.context = context;
            pd = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. The dialog cannot be cancelled by the
            // user, so it stays up until onPostExecute cancels it or onDestroyView dismisses it.
            pd.show();
            pd.setTitle("Please wait");
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String root = Environment.getExternalStorageDirectory().toString();
            File f = new File(root);
            // This fills the list this view had when the scan began, on a worker thread. The list
            // is read on the main thread only in onPostExecute, after the scan has finished.
            walkdir(f, files);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask calls this only for a task that was not cancelled, so after onDestroyView
            // cancels the task the old views are not touched.
            pd.cancel();

            if (list != null && list.size() > 0) {
                rlEmpty.setVisibility(View.GONE);
                rvFile.setVisibility(View.VISIBLE);
                // A new adapter is built after every finished scan, from this fragment and the
                // filled list.
                RVFileAdapter adapter = new RVFileAdapter(FileFragment.this, list);
                rvFile.setAdapter(adapter);
            } else {
                rlEmpty.setVisibility(View.VISIBLE);
                rvFile.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }
    }
}
