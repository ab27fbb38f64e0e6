/*
 * Translation screen where the user picks source and target languages from two spinners, enters
 * text by typing, speech or an imported file, and runs a remote translation into a result panel
 * with speak, copy and share actions. The chosen languages live in two mutable Language objects.
 * Spinner callbacks and swap rewrite them in place, onPause saves them to private preferences, and
 * onResume rebuilds them from there. A translation runs at once when Const reports remote config
 * as ready; otherwise the config is fetched and activated first. Importing a file goes from
 * FileActivity (request 4) to CropActivity (request 3) and then to CameraActivity with the cropped
 * path.
 */
package com.free.camera.translator.view.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import auto.capture.translate.travel.tool.pack.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.camera.translator.MyApplication;
import com.free.camera.translator.controller.async.SpeechAsync;
import com.free.camera.translator.controller.async.TranslateAsync;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.controller.utils.KeyboardUtils;
import com.free.camera.translator.controller.utils.Utils;
import com.free.camera.translator.model.LangConstants;
import com.free.camera.translator.model.Language;
import com.free.camera.translator.view.activity.CameraActivity;
import com.free.camera.translator.view.activity.CropActivity;
import com.free.camera.translator.view.activity.file.FileActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SimpleTransFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Text passed in through getInstance. It may be null; when it has content it is placed in the
     * input and translated as soon as the view is set up.
     */
    private String translate;
    private LinearLayout view;
    private MaterialSpinner spSource, spResult;
    private ImageView ivFlag, ivSwap, ivClear, ivRun, ivFlagR, ivCamera
            , ivFile, ivVolume, ivCopy, ivShare;
    private EditText etSource;
    private TextView tvLang, tvResult, tvLangR;
    private View vResult;
    private ImageView ivSpeak;

    /**
     * The target arrays are the shared tables without their first entry, so position p in the
     * target spinner maps to index p + 1 of the full tables.
     */
    private String[] arrLang, arrCode, arrLangR, arrCodeR;
    private int[] arrFlag, arrFlagR;
    /**
     * Current source and target selections. onLoad creates them, and they are changed field by
     * field, so every reader sees the latest choice.
     */
    private Language cLang, cLangR;
    /**
     * Request code for speech input; file picking and cropping use the literal codes 4 and 3.
     */
    private final int REQUEST_SPEECH = 1;

    int countToShowAds = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs arguments to be set, so the fragment must be created through getInstance.
        translate = (String) getArguments().getSerializable("translate");

    }

    public static SimpleTransFragment getInstance(String translate) {
        SimpleTransFragment fragment = new SimpleTransFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("translate", translate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_trans, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initData needs the views found by initView. It also calls onLoad, so both languages
        // exist before any click can read them.
        initData();

    }

    private void initView(View view) {
        spSource = view.findViewById(R.id.spSource);
        spResult = view.findViewById(R.id.spResult);
        this.view = view.findViewById(R.id.view);
        ivFlag = view.findViewById(R.id.ivFlag);
        tvLang = view.findViewById(R.id.tvLang);
        ivFlagR = view.findViewById(R.id.ivFlagR);
        tvLangR = view.findViewById(R.id.tvLangR);
        ivSwap = view.findViewById(R.id.ivSwap);
        ivSwap.setOnClickListener(this);
        etSource = view.findViewById(R.id.etSource);
        etSource.setOnEditorActionListener(this);
        ivClear = view.findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);
        ivSpeak = view.findViewById(R.id.ivSpeak);
        ivSpeak.setOnClickListener(this);
        ivRun = view.findViewById(R.id.ivRun);
        ivRun.setOnClickListener(this);
        ivCamera = view.findViewById(R.id.ivCamera);
        ivCamera.setOnClickListener(this);
        ivFile = view.findViewById(R.id.ivFile);
        ivFile.setOnClickListener(this);
        vResult = view.findViewById(R.id.vResult);
        // The result panel stays hidden until a translation starts.
        vResult.setVisibility(View.INVISIBLE);
        tvResult = view.findViewById(R.id.tvResult);
        ivVolume = view.findViewById(R.id.ivVolume);
        ivVolume.setOnClickListener(this);
        ivCopy = view.findViewById(R.id.ivCopy);
        ivCopy.setOnClickListener(this);
        ivShare = view.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(this);
    }

    private void initData() {
        arrLang = LangConstants.arrLang;
        arrCode = LangConstants.arrCode;
        arrFlag = LangConstants.arrFlag;

        // With N entries in the full tables, each target array holds N - 1.
        arrLangR = Arrays.copyOfRange(LangConstants.arrLang, 1, LangConstants.arrLang.length);
        arrCodeR = Arrays.copyOfRange(LangConstants.arrCode, 1, LangConstants.arrCode.length);
        arrFlagR = Arrays.copyOfRange(LangConstants.arrFlag, 1, LangConstants.arrFlag.length);

        spSource.setItems(arrLang);
        spResult.setItems(arrLangR);

        spSource.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The source spinner shows the full arrays, so position indexes them directly.
                cLang.setCode(arrCode[position]);
                cLang.setLang(arrLang[position]);
                cLang.setFlag(arrFlag[position]);
                setLang();
            }
        });

        spResult.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The target spinner shows the shortened arrays, so position indexes those and not
                // the full tables.
                cLangR.setFlag(arrFlagR[position]);
                cLangR.setLang(arrLangR[position]);
                cLangR.setCode(arrCodeR[position]);
                setLangR();
            }
        });

        // The languages are loaded here so that the auto-translate below can read their codes.
        onLoad();

        // The keyboard listener is registered only when text was passed in. From then on, showing
        // the keyboard hides the result panel and hiding the keyboard shows it again.
        if (!TextUtils.isEmpty(translate) && !translate.equals("")) {
            KeyboardUtils.addKeyboardToggleListener(getActivity(), new KeyboardUtils.SoftKeyboardToggleListener() {
                @Override
                public void onToggleSoftKeyboard(boolean isVisible) {
                    setVisibleBottom(isVisible);
                }
            });

            etSource.setText(translate);
            translate();
        }
    }

    long currentTimeMillis;
    long lastTimeMillis;

    private void showInterstitialAd() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        currentTimeMillis = System.currentTimeMillis();
        lastTimeMillis = sharedPreferences.getLong("lastTimeMillis", 0);

        if ((currentTimeMillis - lastTimeMillis) < 60000) {
        }

        // Each call overwrites the stored timestamp with the current time, so the next call
        // measures the time elapsed since this tap.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastTimeMillis", currentTimeMillis);
        editor.apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCamera:
                // The camera, file and speech actions record the timestamp before starting; the
                // other actions do not.
                showInterstitialAd();
                startCamera();
                break;
            case R.id.ivClear:
                clear();
                break;
            case R.id.ivCopy:
                copyText();
                break;
            case R.id.ivFile:
                showInterstitialAd();
                pickFile();
                break;
            case R.id.ivRun:
                translate();
                break;
            case R.id.ivShare:
                share();
                break;
            case R.id.ivSpeak:
                showInterstitialAd();
                speakToText();
                break;
            case R.id.ivSwap:
                swapLang();
                break;
            case R.id.ivVolume:
                speech();
                break;
            default:
                break;
        }
    }

    private void swapLang() {
        if (cLang != null && cLangR != null) {
            // Swapping is skipped while the source is Auto Detect, so that name is never moved
            // into the target selection.
            if (!cLang.getLang().equals("Auto Detect")) {
                String tempCode = cLang.getCode();
                String tempLang = cLang.getLang();
                int tempFlag = cLang.getFlag();

                // Both objects are changed in place, so the source values are kept in temporaries
                // before being overwritten.
                cLang.setCode(cLangR.getCode());
                cLang.setLang(cLangR.getLang());
                cLang.setFlag(cLangR.getFlag());

                cLangR.setCode(tempCode);
                cLangR.setLang(tempLang);
                cLangR.setFlag(tempFlag);

                setLang();
                setLangR();
            }
        }
    }

    private void setLang() {
        // The spinner index is found by display name, so names in each table must be unique. A
        // name missing from the table yields -1.
        spSource.setSelectedIndex(Arrays.asList(arrLang).indexOf(cLang.getLang()));
        ivFlag.setImageResource(cLang.getFlag());
        tvLang.setText(cLang.getLang());
    }

    private void setLangR() {
        // The lookup uses the shortened target list, which matches the target spinner's positions.
        spResult.setSelectedIndex(Arrays.asList(arrLangR).indexOf(cLangR.getLang()));
        ivFlagR.setImageResource(cLangR.getFlag());
        tvLangR.setText(cLangR.getLang());
    }


    private void clear() {
        etSource.setText("");
    }


    /**
     * Showing google speech input dialog
     */
    private void speakToText() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The source code is passed to the recognizer as both language and preference, whatever
        // source is selected.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, cLang.getCode());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, cLang.getCode());


        try {
            // The recognized text comes back in onActivityResult under REQUEST_SPEECH.
            startActivityForResult(intent, REQUEST_SPEECH);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    public void translate() {
        hideKeyboard();
        // Input is trimmed, so blank or whitespace-only text does nothing apart from hiding the
        // keyboard.
        String input = etSource.getText().toString().trim();
        if (!input.equals("")) {
            // remote config already loaded: translate right away, otherwise fetch it first
            if (Const.checkFirebaseSuccessful()) {
                TranslateAsync trans = new TranslateAsync(getActivity(), input,
                        cLang.getCode(), cLangR.getCode(),
                        tvResult);
                trans.translate();
                // The panel is made visible as soon as the request starts, while TranslateAsync
                // writes its output into tvResult.
                vResult.setVisibility(View.VISIBLE);
            } else {
                fetchCallback(getActivity(), input);
            }
        }
    }

    public void fetchCallback(Activity activity, final String input) {
        // The value is in seconds: cached remote config younger than an hour is reused rather than
        // fetched again.
        long cacheExpiration = 3600; // 1 hour in seconds.
        if (MyApplication.mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 3600;
        }

        // Binding the listener to the activity drops it once that activity stops. A failed fetch
        // shows nothing and leaves the result panel unchanged.
        MyApplication.mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {

                    // After config data is successfully fetched, it must be activated before newly fetched values are returned.
                    Const.activateFetchedEndpoints();
                    Log.i("SimpletransFragment", Const.TRANSLATE_GOOGLE);
                    // The input is captured when the call is made, but both language codes are
                    // read when the fetch completes, so a language change made during the fetch is
                    // used.
                    TranslateAsync trans = new TranslateAsync(getActivity(), input,
                            cLang.getCode(), cLangR.getCode(),
                            tvResult);
                    trans.translate();
                    vResult.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void hideKeyboard() {
        // Any exception, such as the fragment having no activity, is caught and logged, so hiding
        // the keyboard never interrupts a translation.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = getActivity().getCurrentFocus();
            //If no view currently has focus, use the layout view to grab a window token
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                // this.view is the layout field found in initView, used when no view in the window
                // has focus.
                imm.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void speech() {
        // Reads the shown result aloud in the target language code; an empty result does nothing.
        String input = tvResult.getText().toString().trim();
        if (!input.equals("")) {
            SpeechAsync speech = new SpeechAsync(getActivity(), input, cLangR.getCode());
            speech.execute();
        }
    }

    private void copyText() {
        String output = tvResult.getText().toString().trim();
        if (!output.equals("")) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The same string resource is used as the clip label and the toast text.
            ClipData clip = ClipData.newPlainText(getString(R.string.copied), output);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getString(R.string.copied), Toast.LENGTH_SHORT).show();
        }
    }

    private void share() {
        // The text is shared even when it is empty.
        String text = tvResult.getText().toString().trim();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_app) + "..."));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SPEECH: {
                    if (data != null) {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // Only the first recognition hypothesis is used. It fills the input but
                        // does not start a translation.
                        etSource.setText(result.get(0));
                    }
                    break;
                }

                // Result from CropActivity: the cropped image path under key_crop is forwarded to
                // CameraActivity as "path".
                case 3: {
                    if (data != null) {
                        try {
                            String result = data.getStringExtra("key_crop");
                            new File(result);
                            Intent i = new Intent(getActivity(), CameraActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("path", result);
                            i.putExtras(bundle);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                // Result from FileActivity: an image path under key_pdf_out_image is sent to
                // cropping only if the file exists, and that leads to request 3. A null intent or
                // path ends in the caught exception.
                case 4: {
                    try {
                        String result = data.getStringExtra("key_pdf_out_image");
                        assert result != null;
                        File file = new File(result);
                        if (file.exists()) {
                            sendCrop(result);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.file_not_found),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoad();
    }

    private void onLoad() {
        SharedPreferences preferences = getActivity().getSharedPreferences("example.translator.simple.settings",
                Context.MODE_PRIVATE);
        // On first run the defaults are Auto Detect and English. Each saved name is looked up in
        // its own table, full or shortened, and that index is used directly for the code and the
        // flag.
        String lang = preferences.getString("lang", "Auto Detect");
        int index = Arrays.asList(arrLang).indexOf(lang);
        String code = arrCode[index];
        int flag = arrFlag[index];
        // New Language objects are built on every load and replace those the listeners were
        // changing.
        cLang = new Language(lang, code, flag);

        String langR = preferences.getString("langR", "English");
        int indexR = Arrays.asList(arrLangR).indexOf(langR);
        String codeR = arrCodeR[indexR];
        int flagR = arrFlagR[indexR];
        cLangR = new Language(langR, codeR, flagR);

        // The spinners, flags and labels are refreshed to match the loaded selection.
        setLang();
        setLangR();

    }

    @Override
    public void onPause() {
        super.onPause();
        onSave();
    }

    private void onSave() {
        SharedPreferences preferences = getActivity().getSharedPreferences("example.translator.simple.settings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Clearing removes every key in this preferences file, so only the two language names
        // remain after the write.
        editor.clear();
        editor.putString("lang", cLang.getLang());
        editor.putString("langR", cLangR.getLang());

        // commit writes synchronously, so the next onLoad reads the saved names.
        editor.commit();
    }

    private void startCamera() {
        // Opening the camera requires a network connection; without one, only a toast is shown.
        if (Utils.isNetworkConnected(getActivity())) {
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            translate();

            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
        // Returning false lets the system apply its default handling of the action as well.
        return false;
    }

    private void pickFile() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.pick_file)
                .iconRes(R.mipmap.ic_launcher)
                .items(R.array.arr_pick_file)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Only the first dialog item is handled; picking any other one just closes
                        // the dialog.
                        if (which == 0) {
                            callFileDevice();
                        }
                    }
                }).show();
    }

    private void callFileDevice() {
        // Without read permission, the request is made through the activity with code 212 and no
        // file screen is opened.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // With permission granted, the file screen is opened only when online, and its result
            // returns as request 4.
            if (Utils.isNetworkConnected(getActivity())) {
                Intent i = new Intent(getActivity(), FileActivity.class);
                startActivityForResult(i, 4);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.network), Toast.LENGTH_SHORT).show();
            }
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    212);
        }
    }

    private void sendCrop(String path) {
        Intent i = new Intent(getActivity(), CropActivity.class);
        i.putExtra("key_crop", path);
        // The cropped path returns in onActivityResult as request 3.
        startActivityForResult(i, 3);
    }

    private void setVisibleBottom(boolean isExpand) {
        // Driven by keyboard visibility: a visible keyboard removes the panel from the layout, and
        // a hidden one shows it, even before any translation.
        if (isExpand) {
            vResult.setVisibility(View.GONE);
        } else {
            vResult.setVisibility(View.VISIBLE);
        }
    }
}
