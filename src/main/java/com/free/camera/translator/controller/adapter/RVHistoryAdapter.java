/*
 * Lists saved translations in a RecyclerView and gives each row actions on the translated text.
 * Each bound row shows both languages' flag and name, looked up from LangConstants, along with the
 * source and result text. It also wires four buttons: delete after a confirmation dialog, speak
 * through SpeechAsync, copy to the clipboard and share through a chooser. Deleting goes to
 * HistoryHelper first and only then changes the list and redraws. When the list becomes empty, the
 * owning HistoryFragment is asked to refresh.
 */
package com.free.camera.translator.controller.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.async.SpeechAsync;
import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.model.History;
import com.free.camera.translator.model.LangConstants;
import com.free.camera.translator.view.fragment.main.HistoryFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class RVHistoryAdapter extends RecyclerView.Adapter<RVHistoryAdapter.ViewHolder> {
    /**
     * Held by reference rather than copied; delete removes entries from this same list object.
     */
    private ArrayList<History> list;
    /**
     * Used to build the confirmation dialog, reach the clipboard, show toasts and start the share
     * chooser.
     */
    private Context context;
    private HistoryFragment fragment;

    public RVHistoryAdapter(Context context, HistoryFragment fragment, ArrayList<History> list) {
        this.context = context;
        this.fragment = fragment;
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLang, tvLangR, tvSource, tvResult;
        public ImageView ivFlag, ivFlagR, ivDelete, ivVolume, ivCopy, ivShare;

        public ViewHolder(View v) {
            super(v);
            tvLang = v.findViewById(R.id.tvLang);
            tvLangR = v.findViewById(R.id.tvLangR);
            ivFlag = v.findViewById(R.id.ivFlag);
            ivFlagR = v.findViewById(R.id.ivFlagR);
            ivDelete = v.findViewById(R.id.ivDelete);
            ivVolume = v.findViewById(R.id.ivVolume);
            ivCopy = v.findViewById(R.id.ivCopy);
            ivShare = v.findViewById(R.id.ivShare);
            tvSource = v.findViewById(R.id.tvSource);
            tvResult = v.findViewById(R.id.tvResult);
        }
    }

    @Override
    public RVHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recycler_history, parent, false);
        return new RVHistoryAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final History history = list.get(position);

        // The position of each language code in arrCode is reused as the index into arrFlag and
        // arrLang, so the three arrays must list languages in the same order; a code found at
        // index 5 takes flag 5 and name 5.
        int indexIn = Arrays.asList(LangConstants.arrCode).indexOf(history.getInCode());
        int indexOut = Arrays.asList(LangConstants.arrCode).indexOf(history.getOutCode());
        holder.ivFlag.setImageResource(LangConstants.arrFlag[indexIn]);
        holder.ivFlagR.setImageResource(LangConstants.arrFlag[indexOut]);
        holder.tvLang.setText(LangConstants.arrLang[indexIn]);
        holder.tvLangR.setText(LangConstants.arrLang[indexOut]);
        holder.tvSource.setText(history.getInText());
        holder.tvResult.setText(history.getOutText());

        // when user click on ivDelete
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes and No share this listener and are told apart by the button
                        // constant; any other button does nothing.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // yes, delete it
                                delete(history);
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // no, keep it
                                dialog.dismiss();
                                break;

                            default:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Do you want to delete it?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        // when user click on ivVolume
        holder.ivVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the translated text aloud in the output language, not the source text.
                SpeechAsync speech = new SpeechAsync(context, history.getOutText(), history.getOutCode());
                // Running on the thread pool lets playback start without queuing behind other
                // AsyncTasks on the default serial executor.
                speech.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // when user click on ivCopy
        holder.ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label and the confirmation toast both use the copied string; only the
                // result text goes on the clipboard.
                ClipData clip = ClipData.newPlainText(context.getString(R.string.copied), history.getOutText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
            }
        });

        // when user click on ivShare
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = history.getOutText();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The plain text MIME type lets any app that accepts shared text appear in the
                // chooser, which is titled with the share_app string plus an ellipsis.
                sendIntent.setType("text/plain");

                context.startActivity(Intent.createChooser(sendIntent,
                        context.getString(R.string.share_app) + "..."));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Removes one history entry from storage and, only when HistoryHelper reports success, from
     * the displayed list; on failure the list is left unchanged and a cannot_delete toast is
     * shown.
     */
    private void delete(History history){
        HistoryHelper helper = HistoryHelper.getInstance(context);
        if (helper.delete(history)) {
            list.remove(history);
            // The whole list is redrawn rather than a single removed row, so every remaining row
            // is rebound.
            notifyDataSetChanged();

            // if there is no item, refresh fragment
            if (list.size() <= 0) {
                // Calling the fragment's onResume directly reruns its resume logic, letting it
                // react to the list becoming empty.
                fragment.onResume();
            }

        } else {
            Toast.makeText(context, context.getString(R.string.cannot_delete), Toast.LENGTH_SHORT).show();
        }
    }
}
