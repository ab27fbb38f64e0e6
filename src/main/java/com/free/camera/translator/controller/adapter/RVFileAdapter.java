/*
 * Shows a list of MyFile items in a RecyclerView, one inflated row per file with an icon, a name
 * and a size. Rows are bound from a list held by reference. A tap on a row goes back to the owning
 * FileFragment through clickItem, so the fragment decides what selecting a file does.
 */
package com.free.camera.translator.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.model.MyFile;
import com.free.camera.translator.view.fragment.file.FileFragment;

import java.util.List;

public class RVFileAdapter extends RecyclerView.Adapter<RVFileAdapter.ViewHolder> {
    private List<MyFile> list;
    /**
     * Receiver of row taps; the adapter never handles a selection itself.
     */
    private FileFragment fragment;

    public RVFileAdapter(FileFragment fragment, List<MyFile> list) {
        this.fragment = fragment;
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llClick;
        public ImageView ivThumb;
        public TextView tvName, tvSize;

        public ViewHolder(View v) {
            super(v);
            llClick = v.findViewById(R.id.ll_click);
            ivThumb = v.findViewById(R.id.iv_thumb);
            tvName = v.findViewById(R.id.tv_name);
            tvSize = v.findViewById(R.id.tv_size);
        }
    }

    @Override
    public RVFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recycler_file, parent, false);
        return new RVFileAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so that the click listener below captures the file for this binding; a
        // recycled holder gets a fresh listener with its new item on the next bind.
        final MyFile item = list.get(position);

        holder.llClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.clickItem(item);
            }
        });

        // The extension is lower-cased before comparing, so ".PDF" and ".Docx" also get their
        // icons.
        if(item.getFileType().toLowerCase().equals(".pdf"))
            holder.ivThumb.setImageResource(R.drawable.ic_file_pdf);
        else if(item.getFileType().toLowerCase().equals(".doc")
                || item.getFileType().toLowerCase().equals(".docx"))
            holder.ivThumb.setImageResource(R.drawable.ic_file_doc);

        holder.tvName.setText(item.getName());
        // Integer division truncates: 1536 bytes shows as "1 KB", and anything under 1024 bytes
        // shows as "0 KB".
        holder.tvSize.setText(item.getSize()/1024L +" KB");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
